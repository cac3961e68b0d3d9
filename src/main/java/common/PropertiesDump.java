/*
 * Formats a Properties object as a banner-framed block of lines for logging: a header naming the
 * source, one key and value line per property name, then a closing rule. padRight left-aligns each
 * key in a 28-character column.
 */
package common;

import com.vivo.push.core.client.mqttv3.internal.ClientComms;
import com.vivo.push.core.client.mqttv3.logging.Logger;
import com.vivo.push.core.client.mqttv3.logging.LoggerFactory;

import java.util.Enumeration;
import java.util.Properties;

/**
 * 将Properties对象格式化为可读的字符串
 */
public class PropertiesDump {

    private static final String className = ClientComms.class.getName();
    private static final Logger logger = LoggerFactory.getLogger("com.vivo.push.core.client.mqttv3.internal.nls.logcat", className);
    private static final String lineSeparator = System.getProperty("line.separator", "\n");

    public static String dumpProperties(Properties properties, String source) {
        StringBuffer sb = new StringBuffer();
        // propertyNames also yields keys from the defaults chain, but get reads only this table,
        // so a key found only in defaults prints as null.
        Enumeration names = properties.propertyNames();
        sb.append(lineSeparator);
        sb.append("==============");
        sb.append(" ");
        sb.append(source);
        sb.append(" ");
        sb.append("==============");
        sb.append(lineSeparator);
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            sb.append(padRight(name, 28, ' '));
            sb.append(":  ");
            sb.append(properties.get(name));
            sb.append(lineSeparator);
        }
        sb.append("==========================================");
        sb.append(lineSeparator);
        return sb.toString();
    }

    /**
     * Keys of 28 characters or more come back unchanged, not cut; padRight("abc", 6, ' ') appends
     * 3 spaces.
     */
    public static String padRight(String string, int length, char pad) {
        if (string.length() >= length) {
            return string;
        }
        StringBuffer sb = new StringBuffer(length);
        sb.append(string);
        for (int i = length - string.length(); i - 1 >= 0; i--) {
            sb.append(pad);
        }
        return sb.toString();
    }
}
