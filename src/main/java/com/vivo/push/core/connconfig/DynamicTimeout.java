/*
 * Rates recent network requests and keeps a three-state verdict. recordResult turns a result's
 * byte size and elapsed time into a task status from -1 to 4, using longer limits when netType is
 * kMobile, and passes it to updateStatus. updateStatus keeps a ten-slot bit history, a count of
 * consecutive fast small results and the time of the latest in-limit larger result, then moves
 * status between EValuating, Excellent and Bad. reset returns every field to its starting value.
 */
package com.vivo.push.core.connconfig;

import com.vivo.push.core.util.NetType;

import app.util2.Logger2;

public class DynamicTimeout {

     public enum DynamicTimeoutStatus {
        EValuating,
        Excellent,
        Bad
    };

    protected DynamicTimeoutStatus status = DynamicTimeoutStatus.EValuating;
    protected int goodCount = 0;
    protected long goodTime = 0;
    protected long lastUpdateTime = 0;
    protected int resultHistory;
    protected int historyIndex = -1;
    private NetType netType;

    /**
     * Counts 1 bits from bit 0 up to the highest set bit, so 1023 gives 10 and 0 gives 0. A
     * negative value scans all 32 bits.
     */
    private int countSetBits(int n) {
        int count = 0;
        int len = bitLength(n);
        for (int i = 0; i < len; i++)
            if (((n >> i) & 1) == 1)
                count++;
        return count;
    }

    private int bitLength(int n) {
        String binaryString = Integer.toBinaryString(n);
        return binaryString.length();
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    public DynamicTimeoutStatus getStatus() {
        return status;
    }

    public void reset() {
        Logger2.e("DynamicTimeoutImpl", "reset Status, cur status = ", this.status);
        this.status = DynamicTimeoutStatus.EValuating;
        goodTime = 0;
        goodCount = 0;
        resultHistory = 0;
        lastUpdateTime = 0;
        historyIndex = -1;
    }

    public void setNetType(NetType netType) {
        this.netType = netType;
    }

    protected void updateStatus(String cgiName, int task_status) {
        Long DYNTIME_MAX_CONTINUOUS_GOOD = 10L;
        final Long DYNTIME_BREAK_THRESHOLD = 5 * 60 * 1000L;
        final Long DYNTIME_MIN_NORMAL_PKG_COUNT = 6L;

        // lastUpdateTime is set only here, so a new window starts on the first call or more than
        // five minutes after the last window start. Bad clears the history so that recovery needs
        // fresh results. Other states restart from 1023, ten set bits, and keep historyIndex where
        // it was.
        if (lastUpdateTime == 0 || (currentTime() - lastUpdateTime) > DYNTIME_BREAK_THRESHOLD) {
            lastUpdateTime = currentTime();
            if (status == DynamicTimeoutStatus.Bad) {
                historyIndex = -1;
                resultHistory = 0;
            } else {
                resultHistory = 1023;
            }
        }

        // The index wraps after ten bits, the length of a full history such as 1023.
        historyIndex++;
        if (historyIndex >= DYNTIME_MAX_CONTINUOUS_GOOD) {
            historyIndex = 0;
        }
        switch (task_status) {
            case -1: {
                goodCount = 0;
                goodTime = 0;
                resultHistory &= ~(0x01 << historyIndex);
                break;
            }
            case 1:
                if (status == DynamicTimeoutStatus.EValuating) {
                    goodCount++;
                }
                resultHistory |= 0x01 << historyIndex;
                break;
                // A result over the time limit for its size class still sets the slot bit, but in
                // EValuating it ends the run that counts toward Excellent.
                case 0:
                    if (status == DynamicTimeoutStatus.EValuating) {
                        goodCount = 0;
                        goodTime = 0;
                    }
                    resultHistory |= 0x01 << historyIndex;
                    break;
                // In-limit mid and large results only stamp goodTime and leave the slot bit as it
                // was.
                case 2:
                    case 3:
                    case 4:
                        if (status == DynamicTimeoutStatus.EValuating) {
                            goodTime = currentTime();
                        }
                        break;

                    default:
                        break;
                    }

            switch (status) {
                case EValuating:
                    // Excellent needs a goodCount of ten from status 1 results plus a status 2 to
                    // 4 result stamped within five minutes, with no 0 or -1 result in between,
                    // because those zero both fields. A goodTime of 0 fails the time test.
                    if (((goodCount >= DYNTIME_MAX_CONTINUOUS_GOOD)
                            && (currentTime() - goodTime) <= DYNTIME_BREAK_THRESHOLD)) {
                        Logger2.e("DynamicTimeoutImpl", "max_continuous_good_count:", DYNTIME_MAX_CONTINUOUS_GOOD);
                        status = DynamicTimeoutStatus.Excellent;
                    } else if (countSetBits(resultHistory) <= DYNTIME_MIN_NORMAL_PKG_COUNT) {
                        if (DYNTIME_MIN_NORMAL_PKG_COUNT < bitLength(resultHistory)) {
                            Logger2.e("DynamicTimeoutImpl", "DYNTIME_MIN_NORMAL_PKG_COUNT:", DYNTIME_MIN_NORMAL_PKG_COUNT,
                                    ", dyntime_failed_normal_count_:", bitLength(resultHistory));
                        }
                        status = DynamicTimeoutStatus.Bad;
                        lastUpdateTime = 0;
                    }
                    break;
                case Excellent:
                    // While Excellent, only a -1 result or reset zeroes both fields, since status
                    // 0 resets them only in EValuating.
                    if (goodCount == 0 && goodTime == 0) {
                        status = DynamicTimeoutStatus.EValuating;
                    }
                    break;
                case Bad:
                    // After the Bad window restarts, seven results of status 0 or 1 set seven bits
                    // and bring status back to EValuating with another fresh window.
                    if (countSetBits(resultHistory) > DYNTIME_MIN_NORMAL_PKG_COUNT) {
                        if (DYNTIME_MIN_NORMAL_PKG_COUNT < bitLength(resultHistory)) {
                            Logger2.e("DynamicTimeoutImpl", "DYNTIME_MIN_NORMAL_PKG_COUNT:", DYNTIME_MIN_NORMAL_PKG_COUNT,
                                    ", dyntime_failed_normal_count_:", bitLength(resultHistory));
                        }
                        status = DynamicTimeoutStatus.EValuating;
                        lastUpdateTime = 0;
                    }
                    break;
                default:
                    break;
            }

        Logger2.e("DynamicTimeoutImpl", "task_status:", task_status,
                ", good_count:", goodCount,
                ", good_time:", goodTime,
                ", dyntime_status:", status,
                ", dyntime_failed_normal_count_NORMAL:", countSetBits(resultHistory),
                ", cgi:", cgiName);
    }

    public void recordResult(String cgiName, long _total_size, long _cost_time) {
        int task_status = 0;
        long D2G_TIMEOUT = 2000;
        long D2G_MID_G_TIMEOUT = 4000;
        long D2G_BIG_G_TIMEOUT = 6000;
        long SGW_TIMEOUT = 500;
        if (_total_size == -1 || _cost_time == 0) {
            task_status = -1;
        }

        if (task_status == 0) {
            if (NetType.kMobile == netType) {
                D2G_TIMEOUT = 3000;
                D2G_MID_G_TIMEOUT = 5000;
                D2G_BIG_G_TIMEOUT = 7000;
                SGW_TIMEOUT = 1000;
            }

            // Each size class has its own limit: 500, 2000, 4000 and 6000 by default, and 1000,
            // 3000, 5000 and 7000 on mobile. For example, 8 KB in 1500 on Wi-Fi fails the first
            // test and passes the second, giving 2. A 40 KB result in 6500 matches nothing and
            // stays 0.
            if ((_total_size < (3 * 1024)) && (_cost_time <= SGW_TIMEOUT)) {
                task_status = 1;
            } else if ((_total_size <= (10 * 1024)) && (_cost_time <= D2G_TIMEOUT)) {
                task_status = 2;
            } else if ((_total_size <= (30 * 1024)) && (_cost_time <= D2G_MID_G_TIMEOUT)) {
                task_status = 3;
            } else if ((_total_size > (30 * 1024)) && (_cost_time <= D2G_BIG_G_TIMEOUT)) {
                task_status = 4;
            }
        }
        Logger2.e("DynamicTimeoutImpl", "_total_size:", _total_size,
                ", _cost_time:", _cost_time,
                ", task_status:", task_status);
        updateStatus(cgiName, task_status);
    }
}
