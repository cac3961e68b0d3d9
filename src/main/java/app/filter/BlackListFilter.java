/*
 * Drops a report message from the filter chain when it is null or when its event code is
 * black-listed in the report configuration.
 */
package app.filter;

import android.content.Context;

import app.util2.Logger2;

import app.message.ReportMsg;

import app.report6.ReportConfig;

public  class BlackListFilter extends MessageFilter {

    @Override
    public boolean shouldFilter(ReportMsg msg, Context context) {
        if(msg == null){
            return true;
        }
        return isBlackListed(msg.getEventCode());
    }

    public boolean isBlackListed(String key){
        Logger2.e("MsgBlackListFilter", "handleMsg key=: ", key);
        return ReportConfig.isBlackEvent(key);
    }
}
