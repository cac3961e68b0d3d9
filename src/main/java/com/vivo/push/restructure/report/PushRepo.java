package com.vivo.push.restructure.report;

import com.vivo.push.stat.if_.do_.for_;
import com.vivo.push.stat.if_.if__2;
import com.vivo.vivoannotations.NoPorGuard;

import java.util.HashMap;

/**
 * 负责流量事件上报
 */
@NoPorGuard
public class PushRepo implements if_ {

    /**
     * Holder idiom: the instance is built on first call, and class initialization makes that
     * creation thread-safe.
     */
    public static if_ getInstance() {
        return PushRepo.Holder.INSTANCE;
    }

    private static final class Holder {
        private static if_ INSTANCE = new PushRepo();
    }

    private PushRepo() {

    }

    /**
     * The static and instance overloads build the same event under the same event ID. Only the
     * instance form returns early on null input.
     */
    public static void reportFunCallResult(int remoteApiName, String packageName, int requestId
            , int resultCode, HashMap<String, String> paramsBundle) {
        do_ funCallResult
                = new do_(remoteApiName, resultCode, packageName, requestId, paramsBundle);

        for_ usageEvent = new for_("00046|050", funCallResult.do__5());
        if__2.do__3();
        if__2.do__9(usageEvent);
    }

    public void reportFunCallResult(do_ funCallResult) {
        if (funCallResult == null) {
            return;
        }

        for_ usageEvent = new for_("00046|050", funCallResult.do__5());
        if__2.do__3();
        if__2.do__9(usageEvent);
    }


}
