/*
 * Process-wide values set by AdMonitor.init; oaid, sdkVersion and clientId go into every report
 * event.
 */
package ad.memory;

public class CommonParams {

    /**
     * appId
     */
    public static String appId = "";

    /**
     * oaid
     */
    public static String oaid = "";

    /**
     * sdk version
     */
    public static String sdkVersion = "";

    /**
     * client id
     */
    public static String clientId = "";
}
