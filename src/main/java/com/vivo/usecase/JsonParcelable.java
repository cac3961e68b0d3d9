/*
 * Serializes objects to JSON strings; a Creator rebuilds them from one.
 */
package com.vivo.usecase;

public interface JsonParcelable {
    public interface Creator<T> {
        T createFromJsonStr(String jsonStr);
    }

    /**
     * parce数据转换为json字符串
     * @return 返回json字符串
     */
    String writeToJsonStr();
}
