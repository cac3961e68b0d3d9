package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;

/**
 * Tracks one request to the server (connect, subscribe, unsubscribe, ping, disconnect) until its
 * answer arrives or it fails. Waiters are released by notifyComplete; the action callback is
 * called by whoever completes the token.
 */
public class MqttToken {
    private final Object lock = new Object();
    private final String clientId;
    private volatile boolean completed;
    private MqttWireMessage response;
    private MqttException exception;
    private MqttActionListener actionCallback;
    private Object userContext;
    private String[] topics;
    private int[] grantedQos;
    private long messageId;

    public MqttToken(String clientId) {
        this.clientId = clientId;
    }

    public void waitForCompletion() throws MqttException {
        waitForCompletion(-1L);
    }

    /**
     * Waits up to timeout ms (forever when negative). A timeout throws reason 32000; a failed
     * request throws its exception.
     */
    public void waitForCompletion(long timeout) throws MqttException {
        synchronized (this.lock) {
            long end = System.currentTimeMillis() + timeout;
            while (!this.completed) {
                try {
                    if (timeout < 0) {
                        this.lock.wait();
                    } else {
                        long left = end - System.currentTimeMillis();
                        if (left <= 0) {
                            break;
                        }
                        this.lock.wait(left);
                    }
                } catch (InterruptedException e) {
                    throw new MqttException(e);
                }
            }
            if (this.exception != null) {
                throw this.exception;
            }
            if (!this.completed) {
                throw new MqttException(32000);
            }
        }
    }

    public void markComplete(MqttWireMessage response, MqttException exception) {
        synchronized (this.lock) {
            this.response = response;
            this.exception = exception;
            if (response != null) {
                this.messageId = response.getMessageId();
            }
        }
    }

    public void notifyComplete() {
        synchronized (this.lock) {
            this.completed = true;
            this.lock.notifyAll();
        }
    }

    public boolean isComplete() {
        return this.completed;
    }

    public MqttException getException() {
        return this.exception;
    }

    public MqttWireMessage getResponse() {
        return this.response;
    }

    public MqttActionListener getActionCallback() {
        return this.actionCallback;
    }

    /** A callback set after the answer came (the ping's, set once it is sent) is told at once. */
    public void setActionCallback(MqttActionListener actionCallback) {
        synchronized (this.lock) {
            if (!this.completed || actionCallback == null) {
                this.actionCallback = actionCallback;
                return;
            }
        }
        if (this.exception == null) {
            actionCallback.onSuccess(this);
        } else {
            actionCallback.onFailure(this, this.exception);
        }
    }

    public Object getUserContext() {
        return this.userContext;
    }

    public void setUserContext(Object userContext) {
        this.userContext = userContext;
    }

    public String[] getTopics() {
        return this.topics;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    public int[] getGrantedQos() {
        return this.grantedQos;
    }

    public void setGrantedQos(int[] grantedQos) {
        this.grantedQos = grantedQos;
    }

    public long getMessageId() {
        return this.messageId;
    }

    void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getClient() {
        return this.clientId;
    }

    public boolean getSessionPresent() {
        return this.response instanceof MqttConnack && ((MqttConnack) this.response).getSessionPresent();
    }

    @Override
    public String toString() {
        return "MqttToken{client=" + this.clientId + ", complete=" + this.completed + ", response="
                + this.response + ", exception=" + this.exception + "}";
    }
}
