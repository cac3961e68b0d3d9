/*
 * Pairs a numeric skip type with its content string. Both are either given directly or read from a
 * protobuf ClickSkipInfo, whose content bytes are decoded as UTF-8.
 */
package island.live;

import com.vivo.push.core.proto.MqttPublishPayload;

public class SkipInfo {
    /**
     * The fields are package-private, so other island.live classes can write them directly.
     */
    String skipContent;
    int skipType;

    public SkipInfo(int i, String str) {
        this.skipType = i;
        this.skipContent = str;
    }

    public String getSkipContent() {
        return this.skipContent;
    }

    public int getSkipType() {
        return this.skipType;
    }

    public SkipInfo(MqttPublishPayload.ClickSkipInfo clickSkipInfo) {
        this.skipType = clickSkipInfo.getSkipType().getNumber();
        this.skipContent = clickSkipInfo.getSkipContent().toStringUtf8();
    }
}
