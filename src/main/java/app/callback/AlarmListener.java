package app.callback;

/**
 * Called on the repeating eight-hour alarm.
 */
public interface AlarmListener {

    void onAlarm();
}
