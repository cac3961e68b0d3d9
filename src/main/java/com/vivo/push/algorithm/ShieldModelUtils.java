package com.vivo.push.algorithm;

/**
 * Native method: its library must be loaded before the call, or UnsatisfiedLinkError is thrown.
 */
public class ShieldModelUtils {
    /**
     * Native model computing the notice shielding probabilities.
     */
    public static native float[] getNoticeShieldProbability(byte[] byteData, String pkg, String msgId, String sciene);
}
