/*
 * Delivers badge messages by calling the base dispatcher's dispatchBadge with argument 2, with
 * archival and package checks on and the install check off; doDispatch only applies
 * checkHidden(msg, false) and returns its nonzero code.
 */
package dispatch;

import app.util2.Logger2;

import com.vivo.push.docking.MessageStore.StoredMessage;

class BadgePenetrateDispatch extends BaseDispatcher {
    
    @Override
    protected boolean isArchivalCheckEnabled() {
        return true;
    }

    @Override
    protected boolean isInstallCheckEnabled() {
        return false;
    }

    @Override
    protected boolean isPackageCheckEnabled() {
        return true;
    }

    @Override
    protected int doDispatch(StoredMessage msg) {
        int ret = checkHidden(msg, false);
        if (ret != 0) {
            return ret;
        }
        return 0;
    }

    @Override
    protected void onDispatch(StoredMessage msg) {
        int code = super.dispatchBadge(msg, 2);
        Logger2.d("BadgeDispatcher", "BADGE_PENETRATE handBadge code = " + code + ", pkgName = " + msg.getLargeIconUrl());
        Logger2.trace("BadgeDispatcher", "BADGE_PENETRATE handBadge code = " + code + ", pkgName = " + msg.getLargeIconUrl());
        // The callback gets 0 whatever code dispatchBadge returned.
        if (callback != null) {
            callback.onResult(0);
        }
    }

}
