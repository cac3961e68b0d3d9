package app.callback;

/**
 * Listener type of ListenerRegistry's schedule registry.
 */
public interface ScheduleListener {
}
