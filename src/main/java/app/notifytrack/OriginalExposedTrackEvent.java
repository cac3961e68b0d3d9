/*
 * Reports that an original-message notification was exposed, as event "00275|050". parseParams
 * fills the fields from trace values, and fillParams writes the non-empty ones, sending "ap" as
 * "app". fillParams also records the message id and user id with the push connection, so each call
 * to it has that side effect. getCheckResult requires both "iv" and "is_originalmessage" to equal
 * "true" and skips the base check.
 */
package app.notifytrack;

import java.util.HashMap;
import java.util.Map;

import com.vivo.push.PushInterfaceManager;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.push.DependencyManager;
import ad.util.MessageIdentity;
import app.util2.Logger2;
import app.util2.NumberParser;

public class OriginalExposedTrackEvent extends BaseMessageTrackEvent {
    protected String appPackage7;
    protected String archiveDuration;
    protected String isArchive;
    protected String isOriginalMessage;
    protected String isVPush;
    protected String originalTemplate;
    protected String originalType;
    protected String scene;

    public OriginalExposedTrackEvent(Map<String, Object> traceParams) {
        super(9, 13, traceParams);
        Logger2.d("VpushOriginalExposedTrackEvent", "event create");
    }

    /**
     * A null flag, or one in a different letter case, makes the exposure invalid.
     */
    private boolean isExposureValid() {
        return "true".equals(this.isVPush) && "true".equals(this.isOriginalMessage);
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        putIfNotEmpty(params, "scene", this.scene);
        putIfNotEmpty(params, "app", this.appPackage7);
        putIfNotEmpty(params, "originalmessage_template", this.originalTemplate);
        putIfNotEmpty(params, "originalmessage_type", this.originalType);
        putIfNotEmpty(params, "is_archive", this.isArchive);
        putIfNotEmpty(params, "archive_duration", this.archiveDuration);
        // getMyUserId() is passed to parseIntOr as the fallback when sysUserId is parsed.
        int userId = NumberParser.parseIntOr(this.sysUserId, PushInterfaceManager.getInstance().getMyUserId());
        // This registration happens inside fillParams, so it runs whenever the params are built,
        // whatever the map contains.
        DependencyManager.getInstance().getChannelManager().getPushConnection().putMessage(new MessageIdentity(String.valueOf(this.messageId), userId));
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> hashMap) {
        return ReportMsgFactory.createEvent("00275|050", hashMap, false);
    }

    @Override
    protected int getCheckResult() {
        // Code 8. Base-level checks are not applied.
        if (!isExposureValid()) {
            return 8;
        }
        return 0;
    }

    @Override
    protected boolean hasTypeField() {
        return true;
    }

    @Override
    protected void parseParams(Map<String, Object> traceParams) {
        this.scene = getStringParam(traceParams, "scene");
        this.appPackage7 = getStringParam(traceParams, "ap");
        this.originalTemplate = getStringParam(traceParams, "originalmessage_template");
        this.originalType = getStringParam(traceParams, "originalmessage_type");
        this.isArchive = getStringParam(traceParams, "is_archive");
        this.archiveDuration = getStringParam(traceParams, "archive_duration");
        this.isOriginalMessage = getStringParam(traceParams, "is_originalmessage");
        this.isVPush = getStringParam(traceParams, "iv");
    }
}
