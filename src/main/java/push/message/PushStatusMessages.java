/*
 * Maps integer node codes from push message processing to readable status texts for logging. A
 * single lazily created instance builds a ConcurrentHashMap once in its private constructor and
 * fills it, and after that getMessage only reads from it. Codes not in the table give a fixed
 * fallback text instead of null.
 */
package push.message;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class PushStatusMessages {

    private ConcurrentHashMap<Integer, String> messages = null;

    /**
     * Holder idiom: the JVM initializes InstanceHolder only on the first getInstance call, and
     * class initialization is thread-safe, so exactly one instance is built without explicit
     * locking.
     */
    private static class InstanceHolder {
        private final static PushStatusMessages instance = new PushStatusMessages();
    }

    public static PushStatusMessages getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs once from the constructor. put overwrites on a repeated key, so adding a code that is
     * already present replaces its earlier text. The order of entries has no effect on lookups.
     */
    private void fillMessages() {
        messages.put(0, " 消息顺利通过节点: ");
        messages.put(5001, " 解析QOS=1时拦截了 ");
        messages.put(5002, "  消息入库失败storedMessage is null ");
        messages.put(5004, "penetrate pkgName : " + " is not able launch");
        messages.put(5005, " not support openclient penetrate 不支持透传 ");
        messages.put(5006, "此通知已回收，丢弃 ");
        messages.put(5007, " handlePushMsg msg handle error ");
        messages.put(5009, " 接收到通知，需要延时展示 ");
        messages.put(5011, " 无网络连接或者消息只在wifi下展示，不是wifi时，不展示，等待下次触发条件 ");
        messages.put(5012, " onSendNotify msg is intercepted 非伪装通知被拦截 ");
        messages.put(5015, " SceneMultipleTask.handleTask 非伪装通知被拦截 ");
        messages.put(5016, "数据库中消息已读");
        messages.put(5017, " 消息接受者包名为空！ ");
        messages.put(5018, " CommandBridge.sendCommandByAction 校验receiver中不存在该action，拦截MSG，不下发 ");
        messages.put(5019, "startService content对象为空");
        messages.put(5020, " CommandBridge.sendCommandToClient 出现异常 ");
        messages.put(5023, "SceneTask.handleTask 非伪装通知被拦截");
        messages.put(5025, "MessageUtil.sendNotice unsupport app type ");
        messages.put(5029, "拉活通知  ActiveNotifyController.onArrivedMsg 延迟发送");
        messages.put(5030, "OpenControlNotifyController.onArrivedMsg  check fail , del this message  ");
        messages.put(5031, "FakeNotifyController.sendImmediately  非公共类通知被拦截  ");
        messages.put(5032, "FakeNotifySendTask.sendNotice 未展示伪装通知");

        messages.put(1014, "消息解析(CommsCallback)Qos==1  片段异常  ");
        messages.put(1024, "通知内容为空  ");
        messages.put(2110, "系统版本不匹配 isInterceptMsg systemversion Mismatch");
        messages.put(2111, "账号不匹配");
        messages.put(2112, "sdk version不匹配");
        messages.put(2113, "未找到apk信息，基本为应用未安装");
        messages.put(2114, "apk version不匹配");
        messages.put(2107, "订阅信息为空或者应用未订阅");
        messages.put(2106, "快应用暂不支持透传消息");
        messages.put(2108, "消息中包名为空");
        messages.put(2115, "非pushservice展示伪装通知");
        messages.put(2116, "非openclient不能展示为伪装通知");
        messages.put(2109, "激活通知对应的App，接入入push sdk类型与消息不匹配");
        messages.put(2117, "未知msg type");
        messages.put(1023, "client sdk不支持");
        messages.put(2103, "通知未展示，系统版本不支持");
        messages.put(1025, "不支持此消息类型");
        messages.put(1026, "不支持此消息类型");
        messages.put(1011, "发送消息失败，生成秘钥失败");
        messages.put(1012, "发送消息失败，消息加密失败");
        messages.put(1018, "接收消息失败，消息数据为空");
        messages.put(2119, "无SDK不支持自定义跳转消息展示");
        messages.put(1019, "发送消息失败，消息中心未展示通知 ");
        messages.put(1015, ("发送消息失败，系统不支持，删除通知 "));
        messages.put(1016, ("发送消息失败，wlan or 数据网络权限关闭，删除通知 "));
        messages.put(1017, ("发送消息失败，不在窗口期 "));

        messages.put(5033, "消息需要延时显示" + " 清除正在延时中的通知任务 ");
        messages.put(2102, "通知未展示，消息超过有效期");
        messages.put(5034, "通知未展示，开机首次解锁前不展示消息，解锁后自动展示");

        messages.put(2199, "前台不展示消息");

        messages.put(6041, "因为商业化保护期被延迟展示");

        messages.put(6042, "保护期结束，随机延时5分钟内进行展示");

    }

    /**
     * A code with no entry makes get return null, and TextUtils.isEmpty treats null and empty
     * strings alike, so both give the fallback; for example getMessage(5001) returns its stored
     * text, while getMessage(9999) returns the fallback.
     */
    public String getMessage(int nodeCode) {
        String msg = messages.get(nodeCode);
        if (TextUtils.isEmpty(msg)) {
            return " 未知的nodoCode ";
        }
        return msg;
    }

    /**
     * The map must exist before fillMessages runs, since fillMessages writes into it directly.
     */
    private PushStatusMessages() {
        this.messages = new ConcurrentHashMap<Integer, String>();
        fillMessages();
    }
}
