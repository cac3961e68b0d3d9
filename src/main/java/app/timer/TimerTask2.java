/*
 * Runnable base class that carries timing data set by AlarmTimer and a cancelled flag; its run
 * does nothing, so work comes from a subclass's run.
 */
package app.timer;

/**
 * 实现Runnable，用于封装定时器中的runnable
 */
public class TimerTask2 implements Runnable {

    private long targetTime;
    private long delayTime;
    private boolean cancelled;
    private int timerId;

    /**
     * Only sets the flag; the alarm timer still calls run after setting it when runTask is called
     * with isExpired true.
     */
    public void cancel() {
        cancelled = true;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public long getTargetTime() {
        return targetTime;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * AlarmTimer writes these once per scheduling, with targetTime on the elapsedRealtime clock
     * and delayTime in ms.
     */
    public void setTimes(int id, long targetTime, long delayTime) {
        this.timerId = id;
        this.targetTime = targetTime;
        this.delayTime = delayTime;
    }

    @Override
    public void run() {}
}
