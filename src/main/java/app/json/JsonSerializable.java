/*
 * Pairs writing an object's fields into a JsonArrayCursor with a creator that reads them back in
 * order.
 */
package app.json;

/**
 * Json序列化
 */
public interface JsonSerializable {
    /**
     * 序列化
     */
    void writeTo(JsonArrayCursor cursor);

    /**
     * 创建器
     */
    interface JsonCreator<T> {
        T create(JsonArrayCursor cursor);
    }
}
