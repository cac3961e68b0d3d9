/*
 * Holds four channel switches and folds them into one int bitmask, where each set bit marks a
 * disabled channel. All switches start true, so a fresh bean reports 0.
 */
package com.vivo.push.restructure.entity;

import com.vivo.vivoannotations.NoPorGuard;

/**
 * 表示渠道状态
 */
@NoPorGuard
public class ChannelStatusBean {

     private boolean mVPushChannel = true;
     private boolean mSystemMsgChannel = true;
     private boolean mCarrierMsgChannel = true;
     private boolean mInstantMsgChannel = true;

    public void setSystemMsgChannel(boolean systemMsgChannel) {
        mSystemMsgChannel = systemMsgChannel;
    }

    public void setCarrierMsgChannel(boolean carrierMsgChannel) {
        mCarrierMsgChannel = carrierMsgChannel;
    }

    public void setInstantMsgChannel(boolean instantMsgChannel) {
        mInstantMsgChannel = instantMsgChannel;
    }

    public void setVPushChannel(boolean vpushChannel) {
        mVPushChannel = vpushChannel;
    }

    /**
     * Bit 0 means VPush is off, bit 1 system, bit 2 carrier and bit 3 instant, so results range
     * from 0 to 15. For example, system and instant off give 2 | 8 = 10.
     */
    public int getChannelStatus() {
        int pushAllow = mVPushChannel ? 0 : 1;
        if (!mSystemMsgChannel) {
            pushAllow |= (1 << 1);
        }

        if (!mCarrierMsgChannel) {
            pushAllow |= (1 << 2);
        }

        if (!mInstantMsgChannel) {
            pushAllow |= (1 << 3);
        }
        return pushAllow;
    }
}
