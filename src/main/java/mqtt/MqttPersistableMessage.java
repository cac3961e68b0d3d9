/*
 * Exposes a packet's encoded header and body through the CacheValue interface so the packet can be
 * stored. Both byte arrays are produced by encoding on each call. Any MqttException is rethrown as
 * an MqttPersistenceException that carries only its cause. Offsets and payload length are reported
 * as zero.
 */
package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.client.mqttv3.MqttPersistenceException;

import app.cache.CacheValue;

public abstract class MqttPersistableMessage extends MqttWireMessage implements CacheValue {
    @Override
    public int getHeaderOffset() {
        return 0;
    }

    @Override
    public int getPayloadOffset() {
        return 0;
    }

    @Override
    public int getPayloadLength() {
        return 0;
    }

    public MqttPersistableMessage(byte b) {
        super(b);
    }

    @Override
    public byte[] getPayloadBytes() throws MqttPersistenceException {
        try {
            return getBody();
        } catch (MqttException e) {
            throw new MqttPersistenceException(e.getCause());
        }
    }

    @Override
    public int getHeaderLength() throws MqttPersistenceException {
        return getHeaderBytes().length;
    }

    @Override
    public byte[] getHeaderBytes() throws MqttPersistenceException {
        try {
            return getHeader();
        } catch (MqttException e) {
            throw new MqttPersistenceException(e.getCause());
        }
    }
}
