/*
 * Holds the decoded value of one dynamic mapping parameter, with one field, single or list, per
 * value kind. MappingParameter.buildValue creates an instance and calls exactly one setter, chosen
 * by the parameter's type number, or none for an unknown number. Every other field keeps its Java
 * default of 0, 0L, 0f, 0.0, false or null. Readers must therefore pick the getter from
 * MappingParameter.getType(), because a primitive getter of the wrong kind returns a default such
 * as 0 instead of failing. Setters store and getters return the same object, without copying.
 */
package island.live;

import android.app.PendingIntent;

import java.util.List;

public class DynamicParamValue {

    /**
     * Primitive fields cannot signal absence: an unset intValue reads as 0, the same as a value of
     * 0 that was actually sent.
     */
    private int intValue;
    /**
     * List fields stay null unless set. buildValue passes the payload's lists straight in for the
     * int, long, string, bool and color kinds, and builds new ArrayLists for the image, skip,
     * text, float, double and bundle kinds.
     */
    private List<Integer> intListValue;
    private long longValue;
    private List<Long> longListValue;
    private String stringValue;
    private List<String> stringListValue;
    private ImageContent imageValue;
    private List<ImageContent> imageListValue;
    /**
     * Tap action built by MappingParameter.createSkipIntent from the payload's skip info, for the
     * sending app's package and user.
     */
    private PendingIntent skipValue;
    private List<PendingIntent> skipListValue;
    private boolean boolValue;
    private List<Boolean> boolListValue;
    /**
     * Colors stay as the payload's strings; nothing in this class parses or checks them.
     */
    private String colorValue;
    private List<String> colorListValue;
    private TextInfo textValue;
    private List<TextInfo> textListValue;
    /**
     * Float and double values arrive as strings and are converted by NumberParser in buildValue,
     * for kinds 17 to 20.
     */
    private float floatValue;
    private List<Float> floatListValue;
    private double doubleValue;
    private List<Double> doubleListValue;
    /**
     * Nested parameters for the bundle kind (21). Each element is itself a MappingParameter with
     * its own key, type and value, so bundles nest as deep as the payload does.
     */
    private List<MappingParameter> bundleValue;

    public void setDoubleListValue(List<Double> paramList) {
        this.doubleListValue = paramList;
    }

    public void setDoubleValue(double paramDouble) {
        this.doubleValue = paramDouble;
    }

    public void setFloatListValue(List<Float> paramList) {
        this.floatListValue = paramList;
    }

    public void setFloatValue(float paramFloat) {
        this.floatValue = paramFloat;
    }

    public void setImageListValue(List<ImageContent> paramList) {
        this.imageListValue = paramList;
    }

    public void setImageValue(ImageContent imageContent) {
        this.imageValue = imageContent;
    }

    public void setIntListValue(List<Integer> paramList) {
        this.intListValue = paramList;
    }

    public void setIntValue(int paramInt) {
        this.intValue = paramInt;
    }

    public void setLongListValue(List<Long> paramList) {
        this.longListValue = paramList;
    }

    public void setLongValue(long paramLong) {
        this.longValue = paramLong;
    }

    public void setSkipListValue(List<PendingIntent> paramList) {
        this.skipListValue = paramList;
    }

    public void setSkipValue(PendingIntent skipIntent) {
        this.skipValue = skipIntent;
    }

    public void setStringListValue(List<String> paramList) {
        this.stringListValue = paramList;
    }

    public void setStringValue(String paramString) {
        this.stringValue = paramString;
    }

    public void setTextListValue(List<TextInfo> paramList) {
        this.textListValue = paramList;
    }

    public void setTextValue(TextInfo paramCustomTextInfo) {
        this.textValue = paramCustomTextInfo;
    }

    public List<Boolean> getBoolListValue() {
        return this.boolListValue;
    }

    public boolean getBoolValue() {
        return this.boolValue;
    }

    public List<MappingParameter> getBundleValue() {
        return this.bundleValue;
    }

    public List<String> getColorListValue() {
        return this.colorListValue;
    }

    public String getColorValue() {
        return this.colorValue;
    }

    public List<Double> getDoubleListValue() {
        return this.doubleListValue;
    }

    public double getDoubleValue() {
        return this.doubleValue;
    }

    public List<Float> getFloatListValue() {
        return this.floatListValue;
    }

    public float getFloatValue() {
        return this.floatValue;
    }

    public List<ImageContent> getImageListValue() {
        return this.imageListValue;
    }

    public ImageContent getImageValue() {
        return this.imageValue;
    }

    public List<Integer> getIntListValue() {
        return this.intListValue;
    }

    public int getIntValue() {
        return this.intValue;
    }

    public List<Long> getLongListValue() {
        return this.longListValue;
    }

    public long getLongValue() {
        return this.longValue;
    }

    public List<PendingIntent> getSkipListValue() {
        return this.skipListValue;
    }

    public PendingIntent getSkipValue() {
        return this.skipValue;
    }

    public List<String> getStringListValue() {
        return this.stringListValue;
    }

    public String getStringValue() {
        return this.stringValue;
    }

    public List<TextInfo> getTextListValue() {
        return this.textListValue;
    }

    public TextInfo getTextValue() {
        return this.textValue;
    }

    public void setBoolListValue(List<Boolean> paramList) {
        this.boolListValue = paramList;
    }

    public void setBoolValue(boolean paramBoolean) {
        this.boolValue = paramBoolean;
    }

    public void setBundleValue(List<MappingParameter> paramList) {
        this.bundleValue = paramList;
    }

    public void setColorListValue(List<String> colorListValue) {
        this.colorListValue = colorListValue;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }
}
