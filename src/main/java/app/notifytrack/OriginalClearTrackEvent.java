/*
 * Reports that an original-message notification was cleared, as event "00277|050". parseParams
 * copies trace values into fields, and fillParams emits the non-empty ones, sending the package
 * read from "ap" under the key "app". getCheckResult accepts the event only when the "iv" and
 * "is_originalmessage" values are both the string "true". It does not consult the base check.
 */
package app.notifytrack;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.util2.Logger2;

public class OriginalClearTrackEvent extends BaseMessageTrackEvent {
    protected String appPackage5;
    protected String archiveDuration;
    protected String isArchive;
    protected String isOriginalMessage;
    protected String isVPush;
    protected String originalTemplate;
    protected String originalType;
    protected String scene;

    public OriginalClearTrackEvent(Map<String, Object> traceParams) {
        super(5, 3, traceParams);
        Logger2.d("VpushOriginalClearTrackEvent", "event create");
    }

    /**
     * The comparison is exact and case-sensitive, so "TRUE" or a null value fails.
     */
    private boolean isOriginalMessageValid() {
        return "true".equals(this.isVPush) && "true".equals(this.isOriginalMessage);
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        putIfNotEmpty(params, "scene", this.scene);
        putIfNotEmpty(params, "app", this.appPackage5);
        putIfNotEmpty(params, "originalmessage_template", this.originalTemplate);
        putIfNotEmpty(params, "originalmessage_type", this.originalType);
        putIfNotEmpty(params, "is_archive", this.isArchive);
        putIfNotEmpty(params, "archive_duration", this.archiveDuration);
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> hashMap) {
        return ReportMsgFactory.createEvent("00277|050", hashMap, false);
    }

    @Override
    protected int getCheckResult() {
        // Returning 0 directly skips super.getCheckResult, so base-level checks never reject this
        // event.
        if (!isOriginalMessageValid()) {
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
        // The trace key "ap" feeds the "app" report key. The other fields keep their key names.
        this.appPackage5 = getStringParam(traceParams, "ap");
        this.originalTemplate = getStringParam(traceParams, "originalmessage_template");
        this.originalType = getStringParam(traceParams, "originalmessage_type");
        this.isArchive = getStringParam(traceParams, "is_archive");
        this.archiveDuration = getStringParam(traceParams, "archive_duration");
        this.isOriginalMessage = getStringParam(traceParams, "is_originalmessage");
        this.isVPush = getStringParam(traceParams, "iv");
    }
}
