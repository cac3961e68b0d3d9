/*
 * Decodes one keyed dynamic parameter of a live-notification payload into a key, a type and a
 * typed DynamicParamValue. The constructor records the key and maps the type number to
 * LiveDynamicParamType. buildValue then switches on the same number to fill the matching field.
 * The skip kinds turn payload skip info into PendingIntents, and the bundle kind recurses by
 * constructing a MappingParameter for each nested entry.
 */
package island.live;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.vivo.push.IPushInterface;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.origin.notice.entity.LiveDynamicParamType;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;

import app.notification4.ButtonIntentManager;
import push.fakenotice.MessageFactory;
import app.util2.NumberParser;

public class MappingParameter {
    private String key;
    private LiveDynamicParamType type;
    private DynamicParamValue value;

    /**
     * The no-argument constructor leaves key, type and value null.
     */
    public MappingParameter() {
    }

    /**
     * Builds the tap PendingIntent for one skip entry. ButtonIntentManager makes the Intent for
     * the package, the numeric message id and the user, the user id is added again as the
     * intent_userId extra, and MessageFactory wraps the result. msgId must parse as a decimal
     * long, or Long.parseLong throws NumberFormatException out of buildValue and the constructor.
     * The request code is uptimeMillis cast to int, which keeps only the low 32 bits, so it turns
     * negative after about 24.8 days of uptime.
     */
    private PendingIntent createSkipIntent(SkipInfo skipInfo, IPushInterface.AppIdentity identity, String msgId) {
        Context context = PushCoreController.getInstance().getContext();
        ButtonIntentManager p = new ButtonIntentManager();
        Intent intent = p.createIntentForSkipType(skipInfo, identity.getPackageName(), Long.parseLong(msgId), identity.getUserId());
        intent.putExtra("intent_userId", identity.getUserId());
        return MessageFactory.getContentPendingIntent(context, skipInfo.getSkipType(), identity.getUserId(), (int) SystemClock.uptimeMillis(), intent);
    }

    public String getKey() {
        return this.key;
    }

    public LiveDynamicParamType getType() {
        return this.type;
    }

    public DynamicParamValue getValue() {
        return this.value;
    }

    /**
     * Always returns a new DynamicParamValue. An unknown type number falls to default and returns
     * the value with no field set. Each numbered case calls exactly one setter; for example, type
     * 5 stores getStringValue() and leaves intValue at 0.
     */
    public DynamicParamValue buildValue(MqttPublishPayload.LiveMappingParameter paramMappingParameter, IPushInterface.AppIdentity identity, String msgId) {
        MqttPublishPayload.LiveDynamicValue dynamicValue = paramMappingParameter.getDynamicValue();
        DynamicParamValue dynamicParamValue = new DynamicParamValue();
        // The switch uses the raw type number, the same number the constructor passes to
        // LiveDynamicParamType.fromValue.
        switch (paramMappingParameter.getDynamicType().getNumber()) {
            default:
                return dynamicParamValue;
            case 1:
                dynamicParamValue.setIntValue(dynamicValue.getIntValue());
                return dynamicParamValue;
            case 2:
                dynamicParamValue.setIntListValue(dynamicValue.getIntListValueList());
                return dynamicParamValue;
            case 3:
                dynamicParamValue.setLongValue(dynamicValue.getLongValue());
                return dynamicParamValue;
            case 4:
                dynamicParamValue.setLongListValue(dynamicValue.getLongListValueList());
                return dynamicParamValue;
            case 5:
                dynamicParamValue.setStringValue(dynamicValue.getStringValue());
                return dynamicParamValue;
            case 6:
                dynamicParamValue.setStringListValue(dynamicValue.getStringListValueList());
                return dynamicParamValue;
            case 7:
                // A single image or text is built through the ImageContent or TextInfo constructor
                // that takes the payload message directly.
                dynamicParamValue.setImageValue(new ImageContent(dynamicValue.getImgValue()));
                return dynamicParamValue;
            case 8:
                ArrayList<ImageContent> arrayList = new ArrayList<>();
                for (MqttPublishPayload.CustomImageContent deltaImageContent : dynamicValue.getImgListValueList()) {
                    arrayList.add(new ImageContent(deltaImageContent));
                }
                dynamicParamValue.setImageListValue(arrayList);
                return dynamicParamValue;
            case 9:
                // Each skip entry gets its own PendingIntent; for type 10, a list of three skips
                // builds three intents in payload order.
                dynamicParamValue.setSkipValue(createSkipIntent(new SkipInfo(dynamicValue.getSkipValue()), identity, msgId));
                return dynamicParamValue;
            case 10:
                ArrayList<PendingIntent> arrayList2 = new ArrayList<>();
                for (MqttPublishPayload.ClickSkipInfo clickSkipInfo : dynamicValue.getSkipListValueList()) {
                    arrayList2.add(createSkipIntent(new SkipInfo(clickSkipInfo), identity, msgId));
                }
                dynamicParamValue.setSkipListValue(arrayList2);
                return dynamicParamValue;
            case 11:
                dynamicParamValue.setBoolValue(dynamicValue.getBoolValue());
                return dynamicParamValue;
            case 12:
                dynamicParamValue.setBoolListValue(dynamicValue.getBoolListValueList());
                return dynamicParamValue;
            case 13:
                dynamicParamValue.setColorValue(dynamicValue.getColorValue());
                return dynamicParamValue;
            case 14:
                dynamicParamValue.setColorListValue(dynamicValue.getColorListValueList());
                return dynamicParamValue;
            case 15:
                dynamicParamValue.setTextValue(new TextInfo(dynamicValue.getTextValue()));
                return dynamicParamValue;
            case 16:
                ArrayList<TextInfo> arrayList3 = new ArrayList<>();
                for (MqttPublishPayload.CustomTextContent deltaTextContent : dynamicValue.getTextListValueList()) {
                    arrayList3.add(new TextInfo(deltaTextContent));
                }
                dynamicParamValue.setTextListValue(arrayList3);
                return dynamicParamValue;
            case 17:
                // The float and double kinds (17 to 20) read the payload's string fields, not
                // numeric ones, and pass each string through NumberParser.
                dynamicParamValue.setFloatValue(NumberParser.parseFloat(dynamicValue.getStringValue()));
                return dynamicParamValue;
            case 18:
                ArrayList<Float> arrayList4 = new ArrayList<>();
                for (String parseFloat : dynamicValue.getStringListValueList()) {
                    arrayList4.add(NumberParser.parseFloat(parseFloat));
                }
                dynamicParamValue.setFloatListValue(arrayList4);
                return dynamicParamValue;
            case 19:
                dynamicParamValue.setDoubleValue(NumberParser.parseDouble(dynamicValue.getStringValue()));
                return dynamicParamValue;
            case 20:
                ArrayList<Double> arrayList5 = new ArrayList<>();
                for (String parseDouble : dynamicValue.getStringListValueList()) {
                    arrayList5.add(NumberParser.parseDouble(parseDouble));
                }
                dynamicParamValue.setDoubleListValue(arrayList5);
                return dynamicParamValue;
            case 21:
                // Bundle entries recurse through the three-argument constructor, passing identity
                // and msgId down so that nested skip kinds can build intents as well.
                ArrayList<MappingParameter> arrayList6 = new ArrayList<>();
                for (MqttPublishPayload.LiveMappingParameter bundleMappingParameter : dynamicValue.getBundleValueList()) {
                    arrayList6.add(new MappingParameter(bundleMappingParameter, identity, msgId));
                }
                dynamicParamValue.setBundleValue(arrayList6);
                return dynamicParamValue;
        }
    }

    /**
     * Key and type are assigned before buildValue runs; if buildValue throws, the constructor
     * fails and no instance is returned.
     */
    public MappingParameter(MqttPublishPayload.LiveMappingParameter param, IPushInterface.AppIdentity identity, String msgId) {
        this.key = param.getDynamicKey();
        this.type = LiveDynamicParamType.fromValue(param.getDynamicType().getNumber());
        this.value = buildValue(param, identity, msgId);
    }
}
