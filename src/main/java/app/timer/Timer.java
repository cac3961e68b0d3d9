/*
 * Contract shared by both timers: schedule returns an id for the delayed Runnable, cancel takes
 * that id, and both implementations return -1 on failure.
 */
package app.timer;

public interface Timer {

    /**
     * 添加定时器
     */
    public int schedule(Runnable runnable, long delayTime);

    /**
     * 取消定时器
     */
    public int cancel(int id);
}
