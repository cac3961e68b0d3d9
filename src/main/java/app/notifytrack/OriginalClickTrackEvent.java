/*
 * Reports a click on an original-message notification as event "00269|050", including the click
 * region. parseParams fills the fields from trace values, and fillParams writes each one only when
 * it is non-empty, renaming the "ap" value to "app". getCheckResult passes only when "iv" and
 * "is_originalmessage" both equal "true", and it bypasses the base check. When the event happens,
 * a scene-103 signal is dispatched with the package.
 */
package app.notifytrack;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import push.scene.SceneSignalManager;
import app.util2.Logger2;

public class OriginalClickTrackEvent extends BaseMessageTrackEvent {
    protected String appPackage6;
    protected String archiveDuration;
    protected String clickRegion;
    protected String isArchive;
    protected String isOriginalMessage;
    protected String isVPush;
    protected String originalTemplate;
    protected String originalType;
    protected String scene;

    public OriginalClickTrackEvent(Map<String, Object> traceParams) {
        super(8, 12, traceParams);
        Logger2.d("VpushOriginalClickTrackEvent", "event create");
    }

    /**
     * The comparison is exact and case-sensitive, and a null flag counts as not true.
     */
    private boolean isClickValid() {
        return "true".equals(this.isVPush) && "true".equals(this.isOriginalMessage);
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        putIfNotEmpty(params, "scene", this.scene);
        putIfNotEmpty(params, "app", this.appPackage6);
        putIfNotEmpty(params, "originalmessage_template", this.originalTemplate);
        putIfNotEmpty(params, "originalmessage_type", this.originalType);
        putIfNotEmpty(params, "is_archive", this.isArchive);
        putIfNotEmpty(params, "archive_duration", this.archiveDuration);
        putIfNotEmpty(params, "click_region", this.clickRegion);
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> hashMap) {
        return ReportMsgFactory.createEvent("00269|050", hashMap, false);
    }

    @Override
    protected int getCheckResult() {
        if (!isClickValid()) {
            // Code 8 rejects the click. The base check is never run for this event.
            return 8;
        }
        return 0;
    }

    @Override
    protected boolean hasTypeField() {
        return true;
    }

    @Override
    protected void onTrackEventHappen() {
        // The base handling runs first. The scene signal then uses whatever appPackage6 holds at
        // that point, which is null if "ap" was absent.
        super.onTrackEventHappen();
        SceneSignalManager.getInstance().dispatchScene103(this.appPackage6, 4);
    }

    @Override
    protected void parseParams(Map<String, Object> traceParams) {
        this.scene = getStringParam(traceParams, "scene");
        // Read from "ap" but reported under "app".
        this.appPackage6 = getStringParam(traceParams, "ap");
        this.originalTemplate = getStringParam(traceParams, "originalmessage_template");
        this.originalType = getStringParam(traceParams, "originalmessage_type");
        this.isArchive = getStringParam(traceParams, "is_archive");
        this.archiveDuration = getStringParam(traceParams, "archive_duration");
        this.clickRegion = getStringParam(traceParams, "click_region");
        this.isOriginalMessage = getStringParam(traceParams, "is_originalmessage");
        this.isVPush = getStringParam(traceParams, "iv");
    }
}
