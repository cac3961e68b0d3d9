/*
 * Pairs a to-JSON-string method with a factory that rebuilds an object from that string.
 */
package app.json;

/**
 * Json转换
 */
public interface JsonConvertible {
    /**
     * 转为Json字符串
     */
    String writeToJsonStr();

    /**
     * 从Json字符串创建对象
     */
    interface Factory<T> {
        T createFromJsonStr(String jsonStr);
    }
}
