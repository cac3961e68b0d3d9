/*
 * Builds and sends client error reports for push message handling and for MQTT token failures.
 * Each report method gathers connection details from ConnectionStatus, the client id from the
 * channel manager and the error text into a string map. It then hands the map to ReportManager as
 * event 1062 or 1061. causeText and describeToken turn the throwable's cause and the token into
 * bounded or flat strings for that map. Nothing is sent when the core context is missing or no
 * throwable is given.
 */
package app.stat;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;

import mqtt.MqttMessage;
import mqtt.MqttToken;

import java.util.HashMap;

import app.push.DependencyManager;

import app.crypto.ConnectionStatus;

import app.util2.NetUtils;

import app.report6.ReportManager;

import mqtt.ArrivedMessage;

/**
 * description： 客户端错误上报
 */
public class ErrorReporter {

    /**
     * 返回异常原因的描述，最多 2000 个字符；无原因时返回 null
     */
    public static String causeText(Throwable ex) {
        // Only the cause is described, not ex itself, so an exception without a cause yields null.
        Throwable cause = ex.getCause();
        if (cause == null) {
            return null;
        } else {
            String s = cause.toString();
            // A 2500-character description keeps its first 2000 characters, while one of exactly
            // 2000 is returned whole.
            if (s != null && s.length() > 2000) {
                return s.substring(0, 2000);
            }
            return s;
        }
    }

    /**
     * Flattens the token into "name:value" pairs separated by ";", such as
     * "isComplete:true;getClient:...;getResponse:...", with no separator after the last pair. A
     * null token gives null.
     */
    private static String describeToken(MqttToken token) {
        if (token == null) {
            return null;
        } else {
            String result = "";
            StringBuilder stringBuilder = new StringBuilder(result);
            stringBuilder.append("isComplete:");
            stringBuilder.append(token.isComplete());
            stringBuilder.append(";");
            stringBuilder.append("getClient:");
            stringBuilder.append(token.getClient());
            stringBuilder.append(";");
            stringBuilder.append("getUserContext:");
            stringBuilder.append(token.getUserContext());
            stringBuilder.append(";");
            stringBuilder.append("getMessageId:");
            stringBuilder.append(token.getMessageId());
            stringBuilder.append(";");
            stringBuilder.append("getGrantedQos:");
            stringBuilder.append(token.getGrantedQos());
            stringBuilder.append(";");
            stringBuilder.append("getTopics:");
            stringBuilder.append(token.getTopics());
            stringBuilder.append(";");
            stringBuilder.append("getSessionPresent:");
            stringBuilder.append(token.getSessionPresent());
            stringBuilder.append(";");
            stringBuilder.append("getResponse:");
            stringBuilder.append(token.getResponse());
            return stringBuilder.toString();
        }
    }

    /**
     * 上报消息处理异常（事件 1062）
     * 参数：
     * 【debug_info,连接信息】
     * 【client_id,客户端id】
     * 【exception_msg,异常信息】
     * 【exception_strace,异常原因描述】
     * 【current_ip,当前ip】
     * 【message_id，ArrivedMessage 的消息id】
     * 【nt，网络类型】
     * 【phone_time,手机时间】
     */
    public static void reportMessageError(MqttMessage message, Throwable ex) {
        Context ctx = PushCoreController.getInstance().getContext();
        // A null message stops the report even when an exception was passed.
        if (ctx != null && message != null) {
            HashMap<String, String> arguments = new HashMap<>();
            // The map is filled and sent only when ex is present, so a call without a throwable
            // reports nothing.
            if (ex != null) {
                ConnectionStatus connectStatus = ConnectionStatus.getInstance();
                arguments.put("debug_info", connectStatus.buildDescription(ctx));
                arguments.put("client_id", DependencyManager.getInstance().getChannelManager().getClientId());
                String msg = ex.getMessage();
                // exception_msg and exception_strace can be null values when the throwable has no
                // message or no cause.
                arguments.put("exception_msg", msg);
                String stacktrace = causeText(ex);
                arguments.put("exception_strace", stacktrace);
                arguments.put("current_ip", connectStatus.getConnectIp());
                // Only ArrivedMessage carries a message id, so other MqttMessage types are
                // reported without message_id.
                if (message instanceof ArrivedMessage) {
                    long messageId = ((ArrivedMessage) message).getMessageId();
                    arguments.put("message_id", String.valueOf(messageId));
                }
                String nt = NetUtils.getNetworkTypeName(ctx);
                arguments.put("nt", nt);
                // phone_time is the device clock at report time, in epoch milliseconds.
                String currentTimeMillis = String.valueOf(System.currentTimeMillis());
                arguments.put("phone_time", currentTimeMillis);
                ReportManager.getInstance().reportEvent(ctx, 1062, arguments);
            }
        }
    }


    /**
     * 上报 token 异常（事件 1061）
     * 参数：
     * 【debug_info,连接信息】
     * 【client_id,客户端id】
     * 【exception_msg,异常信息】
     * 【exception_strace,异常原因描述】
     * 【current_ip,当前ip】
     * 【token_desc，token对象描述】
     */
    public static void reportTokenError(MqttToken token, Throwable ex) {
        Context ctx = PushCoreController.getInstance().getContext();
        // Unlike reportMessageError, a null token does not stop the report here; token_desc is
        // then null.
        if (ctx != null) {
            HashMap<String, String> arguments = new HashMap<>();
            if (ex != null) {
                ConnectionStatus connectStatus = ConnectionStatus.getInstance();
                arguments.put("debug_info", connectStatus.buildDescription(ctx));
                arguments.put("client_id", DependencyManager.getInstance().getChannelManager().getClientId());
                String msg = ex.getMessage();
                arguments.put("exception_msg", msg);
                String stacktrace = causeText(ex);
                arguments.put("exception_strace", stacktrace);
                String tokenDesc = describeToken(token);
                arguments.put("token_desc", tokenDesc);
                arguments.put("current_ip", connectStatus.getConnectIp());
                ReportManager.getInstance().reportEvent(ctx, 1061, arguments);
            }
        }
    }
}
