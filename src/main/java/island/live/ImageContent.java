package island.live;

import com.vivo.push.core.proto.MqttPublishPayload;

/**
 * One image of a live notification: its type, the name (path) inside the app package, an optional
 * uri and the corner scale used when it is rounded.
 */
public class ImageContent {
    private final int type;
    private final String name;
    private final String uri;
    private final int scale;

    public ImageContent(int type, String name, String uri, int scale) {
        this.type = type;
        this.name = name;
        this.uri = uri;
        this.scale = scale;
    }

    public ImageContent(MqttPublishPayload.CustomImageContent content) {
        this(content.getImgType().getNumber(), content.getImgPath(), content.getImgUri(), content.getScale());
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public int getScale() {
        return scale;
    }

    @Override
    public String toString() {
        return "ImageContent{type=" + type + ", name=" + name + ", uri=" + uri + ", scale=" + scale + "}";
    }
}
