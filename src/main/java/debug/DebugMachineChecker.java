package debug;

import android.content.Context;
import android.os.Build;

/**
 * Upstage commands (push mode, reset, log dump) are accepted only on a debug build of the system.
 */
public class DebugMachineChecker {

    private static final DebugMachineChecker INSTANCE = new DebugMachineChecker();

    public static DebugMachineChecker getInstance() {
        return INSTANCE;
    }

    /**
     * True on an "eng" or "userdebug" build; the calling package does not change the answer.
     */
    public boolean isDebugMachine(Context context, String packageName) {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
