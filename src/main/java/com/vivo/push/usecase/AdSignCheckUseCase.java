/*
 * Runs twelve signature-check cases for ad monitoring links. Each test method holds one fixed url
 * and hands it to checkAdUrlSign. That method sends a rewritten, signed copy of the url over HTTP
 * and blocks until a callback has stored a code or the wait ends. Ids 1 to 6 use a /display path
 * ending in push_show=__SHOW__, and ids 7 to 12 use a /click path ending in
 * push_loc_x_y=__LOC_X_Y__. Within each group the urls vary the make value, and some also vary
 * cvr, to hold raw spaces, '#', '@', '&', '%', '$' or '<>'. No state is shared between calls,
 * since each call makes its own latch and result holder.
 */
package com.vivo.push.usecase;

import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ad.memory.AdMonitor;

import app.callback3.TaskCallback;

import app.http.HttpRequest;

import app.util2.Logger2;

/**
 * Marks the class as a use case whose VivoTest methods take no arguments and each return the int
 * that checkAdUrlSign produced for its url.
 */
@VivoUseCase(name = "商业化监测链接验签测试用例")
public class AdSignCheckUseCase {
    /**
     * Log tag shared by every Logger2 line in checkAdUrlSign, for both callbacks and the interrupt
     * path.
     */
    private static final String TAG = "LogUtil_AD_AdSignCheckUseCase";

    /**
     * Turns one asynchronous HTTP round trip into a blocking int, waiting at most five seconds.
     * The url must still carry its double-underscore tokens (__TS__, __SIGN__ and the like),
     * because the same string is rewritten for the request and passed unchanged to checkSignCode.
     * The result is checkSignCode's code when onMessage runs, -1 when onStatus runs, and the
     * initial 0 when neither has run by the time the wait ends.
     */
    private int checkAdUrlSign(String url) {
        // A count of one means the first callback to run releases the waiting thread. A second
        // countDown on a latch already at zero has no further effect.
        final CountDownLatch mLatch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback write a value that this method reads,
        // since captured locals must be effectively final. Its starting 0 is what the method
        // returns when no callback runs in time.
        final int[] result = new int[]{0};
        // The request goes to the url after replaceMacro with "-1" and then signUrl. The
        // untouched url is kept for the check in onMessage.
        HttpRequest.create(AdMonitor.getInstance().signUrl(AdMonitor.getInstance().replaceMacro(url, "-1")), "",
                new TaskCallback() {
                    @Override
                    public void onMessage(String message) {
                        // The check uses the url as passed in, not the macro-replaced and signed
                        // copy that was requested, together with the message the callback
                        // received.
                        int checkSignCode = AdMonitor.getInstance().checkSignCode(url, message);
                        // The result is stored before countDown, so the waiting thread is sure to
                        // see it once await returns after the latch reaches zero.
                        result[0] = checkSignCode;
                        Logger2.d(TAG, "onResponSucceed: checkSignCode:" + checkSignCode + " url:" + url);
                        // Releases await in checkAdUrlSign, and the method then returns the code
                        // stored just above.
                        mLatch.countDown();
                    }

                    @Override
                    public void onStatus(int i, String s) {
                        // Both the status number i and the text s only go to the log and never
                        // reach the result.
                        Logger2.d(TAG, "onResponError:" + url + "," + i + ":" + s);
                        // Every status callback counts as a failure. For example, a status of 404
                        // and a status of 500 both give -1.
                        result[0] = -1;
                        // Counting down here as well keeps an error from holding the caller for
                        // the full five seconds.
                        mLatch.countDown();
                    }
                }).get(2);
        // wait at most 5 seconds for the response callback
        try {
            // The boolean from await is ignored. When the five seconds pass without a callback,
            // the method returns result as it stands, which is 0 unless a callback has written to
            // it.
            mLatch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt is only logged. The method still returns result, so an interrupted
            // wait before any callback gives 0.
            Logger2.info(TAG, "checkAdShowUrlSign exception:" + e);
        }
        // The value read here is the one a callback stored before counting down, or the initial 0.
        return result[0];
    }


    /**
     * Baseline display case. Its parameter values hold no special characters, so the other display
     * cases can be read as this url with make and cvr changed.
     */
    @VivoTest(id = 1, name = "测试展示监测-url中无特殊字符")
    public int checkAdShowUrl1() {
        //url中无特殊字符
        String url = "https://adlog-test.example/billing/push/log/display?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=acme&cvr=0.0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_show=__SHOW__&push_sign=__SIGN__";
        // The test's outcome is checkAdUrlSign's code, returned unchanged.
        return checkAdUrlSign(url);
    }

    /**
     * Display case with two raw spaces in make (ac m e). They are not written as %20, so signUrl
     * and checkSignCode both receive the literal spaces.
     */
    @VivoTest(id = 2, name = "测试展示监测-url参数中带空格")
    public int checkAdShowUrl2() {
        String url = "https://adlog-test.example/billing/push/log/display?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=ac m e&cvr=0.0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_show=__SHOW__&push_sign=__SIGN__";
        return checkAdUrlSign(url);
    }

    /**
     * Display case with a space in make (ac me) and '#' opening the cvr value. Under standard URL
     * parsing, a raw '#' ends the query and starts the fragment, so cvr and every later parameter,
     * push_sign included, sit after it.
     */
    @VivoTest(id = 3, name = "测试展示监测-url参数中带空格带#号")
    public int checkAdShowUrl3() {
        String url = "https://adlog-test.example/billing/push/log/display?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=ac me&cvr=#0.0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_show=__SHOW__&push_sign=__SIGN__";
        return checkAdUrlSign(url);
    }

    /**
     * Display case with a space in make and '@' inside cvr (0@0). Both characters are left raw in
     * the query.
     */
    @VivoTest(id = 4, name = "测试展示监测-url参数中带空格带@")
    public int checkAdShowUrl4() {
        String url = "https://adlog-test.example/billing/push/log/display?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=ac me&cvr=0@0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_show=__SHOW__&push_sign=__SIGN__";
        return checkAdUrlSign(url);
    }

    /**
     * Display case with '&' inside two values: make=a&cme and cvr=0&0. Split on '&', these give
     * make=a, a bare segment cme, cvr=0 and a bare segment 0, so the query holds two more segments
     * than the baseline.
     */
    @VivoTest(id = 5, name = "测试展示监测-url参数中带&")
    public int checkAdShowUrl5() {
        String url = "https://adlog-test.example/billing/push/log/display?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=a&cme&cvr=0&0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_show=__SHOW__&push_sign=__SIGN__";
        return checkAdUrlSign(url);
    }

    /**
     * Display case where make is a%cme. The '%' is followed by "cm", which is not two hex digits,
     * so it is not a valid percent escape. cvr keeps the 0&0 split seen in case 5.
     */
    @VivoTest(id = 6, name = "测试展示监测-url参数中带%")
    public int checkAdShowUrl6() {
        String url = "https://adlog-test.example/billing/push/log/display?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=a%cme&cvr=0&0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_show=__SHOW__&push_sign=__SIGN__";
        // The outcome is returned unchanged, so a failure shows as -1, as 0 after a timeout, or as
        // whatever code checkSignCode gave.
        return checkAdUrlSign(url);
    }

    /**
     * Baseline click case. It differs from the display baseline in the /click path and in ending
     * with push_loc_x_y=__LOC_X_Y__ where the display url has push_show=__SHOW__.
     */
    @VivoTest(id = 7, name = "测试点击监测-url中无特殊字符")
    public int checkAdClickUrl1() {
        //url中无特殊字符
        String url = "https://adlog-test.example/billing/push/log/click?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=acme&cvr=0.0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_loc_x_y=__LOC_X_Y__&push_sign=__SIGN__";
        // Passes the click url through the same request-and-check path as the display cases, so
        // the two kinds of link are signed and checked by the same code.
        return checkAdUrlSign(url);
    }

    /**
     * Click case with one raw space in make (ac me). It is the click counterpart of display case
     * 2.
     */
    @VivoTest(id = 8, name = "测试点击监测-url参数中带空格")
    public int checkAdClickUrl2() {
        String url = "https://adlog-test.example/billing/push/log/click?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=ac me&cvr=0.0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_loc_x_y=__LOC_X_Y__&push_sign=__SIGN__";
        return checkAdUrlSign(url);
    }

    /**
     * Click case with '#' inside make (ac#me). Under standard URL parsing, everything after it,
     * from "me" through push_sign=__SIGN__, would fall into the fragment rather than the query.
     */
    @VivoTest(id = 9, name = "测试点击监测-url参数中带#号")
    public int checkAdClickUrl3() {
        String url = "https://adlog-test.example/billing/push/log/click?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=ac#me&cvr=0.0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_loc_x_y=__LOC_X_Y__&push_sign=__SIGN__";
        // The same url string goes both to the request rewrite and to checkSignCode, so any
        // trimming at '#' affects only what the callbacks see.
        return checkAdUrlSign(url);
    }

    /**
     * Click case with '$' in make (ac$me). '$' is one of the delimiter characters that may stand
     * unescaped in a URL query.
     */
    @VivoTest(id = 10, name = "测试点击监测-url参数中带$")
    public int checkAdClickUrl4() {
        String url = "https://adlog-test.example/billing/push/log/click?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=ac$me&cvr=0.0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_loc_x_y=__LOC_X_Y__&push_sign=__SIGN__";
        return checkAdUrlSign(url);
    }

    /**
     * Click case with '<' and '>' around "me" in make. The URI syntax does not allow these
     * characters unescaped anywhere in a URL.
     */
    @VivoTest(id = 11, name = "测试点击监测-url参数中带<>")
    public int checkAdClickUrl5() {
        String url = "https://adlog-test.example/billing/push/log/click?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=ac<me>&cvr=0.0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_loc_x_y=__LOC_X_Y__&push_sign=__SIGN__";
        return checkAdUrlSign(url);
    }

    /**
     * Click case where make is ac%me. "%me" is not a valid percent escape because m is not a hex
     * digit. Unlike display case 6, cvr keeps its baseline value 0.0.
     */
    @VivoTest(id = 12, name = "测试点击监测-url参数中带%")
    public int checkAdClickUrl6() {
        String url = "https://adlog-test.example/billing/push/log/click?cvtp=PwWqMHs%2B8tg%3D&lm=aU14vD5yD6DD4_fS--xg7vNaGb6VC8zXN-B83MJDZRqYleeSEsFuMsWnVeWakR8RMLN09pFK4jt-Ztfzj1ebtJ2yEDRnKqcbRoX-C-I_ppu4byR1ds4rvCnca5BIviAuUo4AP_7_LIrJvfRRt76T9sPq9BxhAIGSOFk-QDhGAVRdqjjA1ol0tW7cfK3J-aDWq7k5oVFrN4ysELvDTwzAuz9zfkmj8XIlvHFlLbrGs5p17be28-kN7I_wd1q_zc62NZ0SKH5c7tKigYDIrDj9P1BclZPnwOOzzGBIFWaR2YRj78hW56HzEz90OOCJo3Ji68N70k_sC-PRvVHNtdX7o3KR7k2-nStbdWQh-JxXDM2x_qbSUdmWJx4l13yEKheGf39FrOscgDj_6VYUAWLXRMdUcJI2zlgDW6VdqHvNo9Kipaxc0erCEvRIQbWUWsOIZCCZiLqI-XWuY7WkAarsVsuxvQjQFKHGUQF160Vkaa20G-X9JLbrGaoMFLPy2bs7&clientPackage=com.example.appstore&clientVersion=28870&mediaId=6cefbeb680b844be8b7079285cbe3dc8&retrieveType=0&display_type=12&make=ac%me&cvr=0.0&timestamp=__TS__&ctr=0.018800221839715435&mediaType=1&al=s000&an=11&aAl=s000&materialsId=36f2b2f8331448159d556ca908395e5d&cAl=s000&p=qGU0yHUBQsc%3D&ex=aSY-4n4uv6UGan1EKnQbKv3koTlxt9GiOaZ0hnnXgmnIMCLceq03qyKFgmHrqaAWlfYQjKxw82JEt8FD-URDTNxAecMtyDYrsHtUOeMz2AGp4V5ZqIvQKkfa02Iunyn71-6LXHNpGA5zT_zeBpPVUQ&adId=36f2b2f8331448159d556ca908395e5d&positionId=bcd88ab284f5489b9651591b6745868f&t=1695295358890_4b52969dfaa84401922a37101c323e37&ecpm=f61ub2GiqNZ9j%2BSO0khdGQ%3D%3D&stage=0&av=30&flowType=1&push_loc_x_y=__LOC_X_Y__&push_sign=__SIGN__";
        // Returns the last case's code as is. As with every case, -1 means onStatus ran and 0
        // means no callback arrived within five seconds, unless checkSignCode itself returned 0.
        return checkAdUrlSign(url);
    }
}
