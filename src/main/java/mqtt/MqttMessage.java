package mqtt;

/**
 * An application message: payload bytes plus QoS, retained and duplicate flags.
 */
public class MqttMessage {
    private byte[] payload;
    private int qos = 1;
    private boolean retained;
    private boolean duplicate;
    private boolean fromDatabase;

    public MqttMessage() {
        this(new byte[0]);
    }

    public MqttMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public int getQos() {
        return this.qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public boolean isRetained() {
        return this.retained;
    }

    public void setRetained(boolean retained) {
        this.retained = retained;
    }

    public boolean isDuplicate() {
        return this.duplicate;
    }

    protected void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    /**
     * Set on messages read back from the store; their traffic was counted when they arrived.
     */
    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean isFlowReportDisabled() {
        return this.fromDatabase;
    }

    public int getDataLength() {
        return this.payload == null ? 0 : this.payload.length;
    }

    @Override
    public String toString() {
        return "qos=" + this.qos + " retained=" + this.retained + " dup=" + this.duplicate
                + " length=" + getDataLength();
    }
}
