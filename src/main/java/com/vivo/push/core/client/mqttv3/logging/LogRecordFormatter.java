/*
 * Turns java.util.logging records into one tab-separated text line: level name, date and time from
 * the record's millis, source class name, method name padded to 23 characters, thread id and the
 * formatted message, ending with the platform line separator. When the record carries a throwable,
 * its stack trace follows that line.
 */
package com.vivo.push.core.client.mqttv3.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogRecordFormatter extends Formatter {
    private static final String LINE_SEPARATOR =
            System.getProperty("line.separator");

    /**
     * Pads on the right only. Input already at or past size comes back unchanged, and a null input
     * throws on length(). For "run" with size 6 the loop runs for i = 2, 1, 0, giving "run   ".
     */
    public static String padRight(String stringToPad, int size, char padChar) {
        if (stringToPad.length() >= size) {
            return stringToPad;
        } else {
            StringBuffer sb = new StringBuffer(size);
            sb.append(stringToPad);

            for (int i = size - stringToPad.length() - 1; i >= 0; --i) {
                sb.append(padChar);
            }

            return sb.toString();
        }
    }

    @Override
    public String format(LogRecord record) {
        StringBuffer sb = new StringBuffer();
        sb.append(record.getLevel().getName());
        sb.append("\t");
        sb.append(MessageFormat.format("{0, date, yy-MM-dd} {0, time, kk:mm:ss.SSSS} ", new Date(record.getMillis())));
        sb.append("\t");
        String className = "";
        String classNameFq = record.getSourceClassName();
        if (classNameFq != null) {
            int length = classNameFq.length();
            // Names over 20 characters keep only their last 19, so a 30-character name keeps
            // substring(11). Shorter names get one trailing space, and a null source class leaves
            // the field empty.
            if (length > 20) {
                className = record.getSourceClassName().substring(length - 19);
            } else {
                char[] paddingBuffer = {' '};
                StringBuffer sbx = new StringBuffer();
                sbx.append(classNameFq).append(paddingBuffer, 0, 1);
                className = sbx.toString();
            }
        }

        sb.append(className);
        sb.append("\t");
        sb.append(" ");
        sb.append(padRight(record.getSourceMethodName(), 23, ' '));
        sb.append("\t");
        sb.append(record.getThreadID());
        sb.append("\t");
        sb.append(formatMessage(record));
        sb.append(LINE_SEPARATOR);
        if (null != record.getThrown()) {
            sb.append("Throwable occurred: ");
            Throwable t = record.getThrown();
            PrintWriter pw = null;

            try {
                StringWriter sw = new StringWriter();
                pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                // The writer's text is read before the finally block closes the PrintWriter.
                sb.append(sw.toString());
            } finally {
                if (pw != null) {
                    try {
                        pw.close();
                    } catch (Exception ex) {
                        // ignore all exception
                    }
                }
            }
        }

        return sb.toString();
    }
}
