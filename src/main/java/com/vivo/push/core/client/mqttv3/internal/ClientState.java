package com.vivo.push.core.client.mqttv3.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import app.heartbeat.stat.HbTimeTracker;
import mqtt.MqttToken;

/**
 * Bookkeeping of one connection: bytes and packets seen, the last receive time, the next 8-byte
 * message id and the tokens that wait for an acknowledgement, by id.
 */
public class ClientState implements HbTimeTracker {
    private final AtomicLong nextMsgId = new AtomicLong(1);
    private final Map<Long, MqttToken> outstanding = new ConcurrentHashMap<>();
    private volatile long receivedBytes;
    private volatile long sentBytes;
    private volatile long lastReceiveTime;
    private volatile byte lastMessageType;

    public void notifyReceivedBytes(int count) {
        if (count > 0) {
            this.receivedBytes += count;
            this.lastReceiveTime = System.currentTimeMillis();
        }
    }

    public void notifySentBytes(int count) {
        if (count > 0) {
            this.sentBytes += count;
        }
    }

    public void notifyMessageType(byte type) {
        this.lastMessageType = type;
    }

    @Override
    public long getLastReceiveTime() {
        return this.lastReceiveTime;
    }

    long getNextMessageId() {
        return this.nextMsgId.getAndIncrement();
    }

    void addToken(long msgId, MqttToken token) {
        this.outstanding.put(msgId, token);
    }

    MqttToken removeToken(long msgId) {
        return this.outstanding.remove(msgId);
    }

    /**
     * Empties the table and returns what it held.
     */
    List<MqttToken> drainTokens() {
        List<MqttToken> tokens = new ArrayList<>(this.outstanding.values());
        this.outstanding.clear();
        return tokens;
    }

    @Override
    public String toString() {
        return "received=" + this.receivedBytes + " sent=" + this.sentBytes + " lastType="
                + this.lastMessageType + " lastReceive=" + this.lastReceiveTime + " waiting="
                + this.outstanding.size();
    }
}
