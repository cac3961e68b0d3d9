package storage;

import com.vivo.push.core.client.mqttv3.MqttPersistenceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import app.cache.CacheStore;
import app.cache.CacheValue;

/**
 * CacheStore in files: one folder per client and server under the base directory, one file per key
 * holding the header bytes followed by the payload bytes.
 */
public class FilePersistence implements CacheStore {
    private final File base;
    private File dir;

    public FilePersistence(String directory) {
        this.base = new File(directory);
    }

    @Override
    public void init(String clientId, String serverURI) throws MqttPersistenceException {
        String name = (clientId + "-" + serverURI).replaceAll("[^A-Za-z0-9._-]", "");
        this.dir = new File(this.base, name);
        if (!this.dir.isDirectory() && !this.dir.mkdirs()) {
            throw new MqttPersistenceException(0);
        }
    }

    @Override
    public void close() {
        this.dir = null;
    }

    @Override
    public void put(String key, CacheValue value) throws MqttPersistenceException {
        byte[] data = new byte[value.getHeaderLength() + value.getPayloadLength()];
        System.arraycopy(value.getHeaderBytes(), value.getHeaderOffset(), data, 0, value.getHeaderLength());
        if (value.getPayloadBytes() != null) {
            System.arraycopy(value.getPayloadBytes(), value.getPayloadOffset(), data,
                    value.getHeaderLength(), value.getPayloadLength());
        }
        try {
            Files.write(file(key).toPath(), data);
        } catch (IOException e) {
            throw new MqttPersistenceException(e);
        }
    }

    @Override
    public CacheValue get(String key) throws MqttPersistenceException {
        try {
            final byte[] data = Files.readAllBytes(file(key).toPath());
            return new CacheValue() {
                public byte[] getHeaderBytes() {
                    return data;
                }

                public int getHeaderLength() {
                    return data.length;
                }

                public int getHeaderOffset() {
                    return 0;
                }

                public byte[] getPayloadBytes() {
                    return null;
                }

                public int getPayloadLength() {
                    return 0;
                }

                public int getPayloadOffset() {
                    return 0;
                }
            };
        } catch (IOException e) {
            throw new MqttPersistenceException(e);
        }
    }

    @Override
    public void remove(String key) throws MqttPersistenceException {
        file(key).delete();
    }

    @Override
    public Enumeration<String> keys() throws MqttPersistenceException {
        String[] names = open().list();
        return names == null ? Collections.emptyEnumeration() : new Vector<>(Arrays.asList(names)).elements();
    }

    @Override
    public void clear() throws MqttPersistenceException {
        File[] files = open().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    public boolean contains(String key) throws MqttPersistenceException {
        return file(key).exists();
    }

    private File open() throws MqttPersistenceException {
        if (this.dir == null) {
            throw new MqttPersistenceException(32111);
        }
        return this.dir;
    }

    private File file(String key) throws MqttPersistenceException {
        return new File(open(), key);
    }
}
