package app.sleepmode;

/**
 * Told when the device enters or leaves sleep mode.
 */
public interface SleepModeListener {

    void onSleepEnter();

    void onSleepExit();
}
