/*
 * Reports how an original-message notification was shown. parseParams reads template, type,
 * archive and operation fields. getCheckResult returns 8 unless both the iv and is_originalmessage
 * inputs are exactly "true", and fillParams adds a flag taken from the cached stored message. That
 * message is looked up in the push connection's message cache by this event's message id and
 * parsed user id.
 */
package app.notifytrack;

import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.PushCoreController;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.util2.Logger2;
import app.util2.NumberParser;

import java.util.HashMap;
import java.util.Map;

public class OriginalShowTrackEvent extends BaseMessageTrackEvent {
  protected String originalTemplate;
  protected String originalType;
  protected String archiveFlag;
  protected String archiveDuration;
  protected String originalFlag;
  protected String operation;
  protected String subReverseSuccess;
  protected String appPackage8;
  protected String ivFlag;

  public OriginalShowTrackEvent(Map<String, Object> map) {
    super(1, 1, map);
    Logger2.d("VpushOriginalShowTrackEvent", "event create");
  }

  private boolean isOriginalMessageShown() {
    // Calling equals on the literal is null-safe, so a missing field counts as not "true".
    return "true".equals(this.ivFlag) && "true".equals(this.originalFlag);
  }

  @Override
  protected int getCheckResult() {
    if (!isOriginalMessageShown()) {
      return 8;
    }
    return 0;
  }

  @Override
  protected boolean hasTypeField() {
    return false;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    // The package read from "ap" is written back under "app" in fillParams.
    this.appPackage8 = getStringParam(map, "ap");
    this.originalTemplate = getStringParam(map, "originalmessage_template");
    this.originalType = getStringParam(map, "originalmessage_type");
    this.archiveFlag = getStringParam(map, "is_archive");
    this.archiveDuration = getStringParam(map, "archive_duration");
    this.originalFlag = getStringParam(map, "is_originalmessage");
    // ivFlag is read only by isOriginalMessageShown and is not copied into the report params.
    this.ivFlag = getStringParam(map, "iv");
    this.operation = getStringParam(map, "originalmessage_operation");
    this.subReverseSuccess = getStringParam(map, "isSubReverseSuccess");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "app", this.appPackage8);
    putIfNotEmpty(params, "originalmessage_template", this.originalTemplate);
    putIfNotEmpty(params, "originalmessage_type", this.originalType);
    putIfNotEmpty(params, "is_archive", this.archiveFlag);
    putIfNotEmpty(params, "archive_duration", this.archiveDuration);
    putIfNotEmpty(params, "is_originalmessage", this.originalFlag);
    putIfNotEmpty(params, "originalmessage_operation", this.operation);
    putIfNotEmpty(params, "isSubReverseSuccess", this.subReverseSuccess);
    // The lookup runs each time fillParams runs, so the flag reflects the cache at report time.
    StoredMessage storeMessage =
        MqttPushConnection.getInstance(PushCoreController.getInstance().getContext())
            .getMessageCache()
            .getMessage(this.messageId, NumberParser.parseInt(this.sysUserId));
    if (storeMessage != null) {
      Logger2.d(
          "VpushOriginalShowTrackEvent",
          "addBusinessParams messageId: "
              + this.messageId
              + " mSysUserId= "
              + this.sysUserId
              + " isLiveNotification= "
              + storeMessage.isExpirable()
              + " isUseMainActivityShowMsg= "
              + storeMessage.isExternal());
      // The flag is added only when the stored message is both expirable and external; a missing
      // message, or either check false, leaves it out.
      if (storeMessage.isExpirable() && storeMessage.isExternal()) {
        putIfNotEmpty(params, "isGoMainAct ", String.valueOf(1));
      }
    }
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createClientMsg(params);
  }
}
