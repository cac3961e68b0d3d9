/*
 * Switches the push service to another server environment. execute checks that the requesting
 * package is allowed, syncs the logger's debug mode from server config, and sends an HTTP request
 * carrying the service type and environment. The response goes through responseParser, which turns
 * the body into a JSONObject, then through responseListener, which stores the new push and log
 * domains, resets dependent configuration and reports back to the requester. The environment and
 * service type fields are written by execute and read by the listener, while the package name and
 * user id captured by the constructor address the reply.
 */
package app.push.task;

import android.content.Context;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.PushTask;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.ConfigItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.PackageSelector;
import app.util2.PreferenceUtils;
import app.util2.Logger2;
import app.util2.DeviceInfo;
import push.message.PushCommand;
import app.push.command2.DispatcherCommand;
import app.push.command2.DispatcherResultCommand;
import sender.CommandSender;
import app.result.BaseResult;
import app.request.RequestParams;
import app.crypto.DeviceStateUtils;
import app.request.ConnectConfigManager;
import sysnotify.NotifyCallbackManager;
import push.security.SecurityStrategyManager;
import monitor.SurRateStatistics;
import net.ConnectTask;
import net.ParserBase;
import whitelist.ClientWhitelist;

/**
 * <p>请求调度服务器的环境查询处理</p>
 *
 */
public class DispatcherTask extends PushTask
{
    /**
     * Target environment; stays -1 until execute copies it from the command.
     */
    private int environment = -1;
    /**
     * Service type sent as header p; stays 1 until execute overwrites it.
     */
    private int serviceType = 1;
    /**
     * The package name and user id taken at construction are where the DispatcherResultCommand is
     * sent.
     */
    private String packageName = "";
    private int userId = -1;

    /**
     * 构造函数
     *
     * @param command 命令：DispatcherCommand
     */
    public DispatcherTask(PushCommand command)
    {
        super(command);
        packageName = command.getPackageName();
        userId = command.getUserId();
    }

    /**
     * 请求切换环境
     *
     * @param context     上下文
     * @param environment 服务环境
     * @param serviceType 服务类型
     */
    private void requestEnvSwitch(Context context, int environment, int
            serviceType)
    {
        // Invalid environments stop here with a log and a toast, and no request is sent.
        if (!DispatcherCommand.isValidEnvironment(environment))
        {
            Logger2.debug("DispatcherTask",
                    "切换环境失败，非法的环境：" + environment);
            Logger2.toast(PushCoreController.getInstance().getContext(), "切换环境失败，非法的环境：" + environment);

            return;
        }

        // The base URL comes from a device property with a built-in default, and the path /env is
        // appended.
        String url = DeviceStateUtils.getInstance().getProperty("com.vivo.push_env_key", "https://env-dispatch.example") + "/env";
        // Service type and environment travel as headers p and e; for example, serviceType 1 and
        // environment 2 give p=1 and e=2.
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("p", String.valueOf(serviceType));
        headerMap.put("e", String.valueOf(environment));

        ConnectTask task = new ConnectTask(context,
                responseListener, responseParser, url, headerMap, 1)
        {
            @Override
            protected void appendParams(Map<String, String> paramsMap)
            {
                // Each request also adds the device model, truncated by RequestParams, as
                // parameter m.
                paramsMap.put("m", RequestParams.truncateParam(DeviceInfo
                        .getDeviceModel()));
            }
        };

        task.execute();
    }

    /**
     * 请求数据获取失败
     */
    private void onDispatcherFail()
    {
        // Failure only logs and toasts; nothing already stored is rolled back.
        Logger2.debug("DispatcherTask", "dispatcherFail: 获取dispathcer数据失败");
        Logger2.toast(PushCoreController.getInstance().getContext(), "dispatcherFail: 获取dispathcer数据失败");
    }

    /**
     * 执行任务
     *
     * @param command DispatcherCommand的实例
     */
    @Override
    protected void execute(PushCommand command)
    {
        if (!ClientWhitelist.getInstance().isAllowed(command.getPackageName())
            || !PackageSelector.isAllowedPackage(context, command.getPackageName()))
        {
            Logger2.verbose("DispatcherTask", "dispatcher "
                    + "package name "+ command.getPackageName() + "not permission");
            return;
        }

        // The logger's debug flag is set from server config here, and onParse later acts only
        // while that flag is on.
        boolean isDebugMode = ServerConfigManagerImpl.getInstance(context)
                .isDebug();
        Logger2.setDebug(isDebugMode);
        Logger2.debug("DispatcherTask", "cur debug mode is " + Logger2.isDebug());
        DispatcherCommand switchCommand = (DispatcherCommand) command;
        environment = switchCommand.getEnvironment();
        serviceType = switchCommand.getServiceType();

        requestEnvSwitch(PushCoreController.getInstance().getContext(), environment, serviceType);
        // The interface manager is notified of the switch whatever the environment's validity or
        // the response outcome, since requestEnvSwitch returns no result to check.
        PushInterfaceManager.getInstance().onSwitchEnv(serviceType, environment);
    }

    // 解析返回数据
    private ConnectTask.OnParseListener responseListener =
            new BaseResult()
            {
                // Nothing happens unless debug mode is on. Otherwise a null response, a missing or
                // non-zero code, a missing pUrl or a JSON error each end in onDispatcherFail.
                @Override
                public void onParse(int responseCode, Object response)
                {
                    if (Logger2.isDebug())
                    {
                        if (response == null)
                        {
                            onDispatcherFail();
                            return;
                        }

                        JSONObject json = (JSONObject) response;
                        try
                        {
                            if (json.isNull("code") == false && (json.getInt("code") == 0))
                            {
                                // getJSONObject throws when data is absent, and that is caught
                                // below as a failure.
                                JSONObject data = json.getJSONObject("data");
                                String url = null;
                                String logUrl = null;
                                if (data.isNull("pUrl") == false)
                                {
                                    url = data.getString("pUrl");
                                    // The push domain is saved as soon as it is read, before the
                                    // remaining checks.
                                    PreferenceUtils.getInstance().putString("domain_key", url);
                                }

                                if (url == null)
                                {
                                    onDispatcherFail();
                                    return;
                                }

                                if (data.isNull("stpUrl") == false)
                                {
                                    logUrl = data.getString("stpUrl");
                                }
                                else
                                {
                                    // Without stpUrl the log domain preference receives this fixed
                                    // string instead.
                                    logUrl = "log_domain_key";
                                }
                                PreferenceUtils.getInstance().putString("log_domain_key", logUrl);

                                // An SCS entry with an empty value is added to server config. The
                                // connection config, security strategy and request parameters are
                                // then reset in turn.
                                ConfigItem changeTime = new ConfigItem("SCS", "");

                                ServerConfigManagerImpl.getInstance(context).addConfig(changeTime);
                                ConnectConfigManager.getInstance().clearConfig();
                                SecurityStrategyManager.getInstance().refreshStrategy();
                                RequestParams.initConfig2();

                                // Statistics debugging is on only for environments 1 to 3; for
                                // example, 2 enables it, while 0 or 4 disable it.
                                boolean isDebug = environment >= 4 || environment < 1 ? false : true;
                                SurRateStatistics.debugEnabled = isDebug;

                                Logger2.debug("DispatcherTask", "当前IP配置为：" + url);
                                Logger2.toast(PushCoreController.getInstance().getContext(), "当前IP配置为：" + url);
                                // The chosen environment is persisted under
                                // key_dispatch_environment.
                                PreferenceUtils.getInstance().
                                        putInt("key_dispatch_environment", environment);

                                DispatcherResultCommand resultCommand =
                                        new
                                                DispatcherResultCommand();
                                resultCommand.setEnvironment(environment);
                                resultCommand.setServiceType(serviceType);
                                // The result goes back to the package and user that issued the
                                // command, and only then is the notification callback status
                                // cleared.
                                CommandSender.sendCommandToClient(PushCoreController
                                        .getInstance().getContext(),
                                        resultCommand, packageName, userId);
                                NotifyCallbackManager.getInstance().getCallbackStore().clearStatus();

                            }
                            else
                            {
                                onDispatcherFail();
                            }
                        }
                        catch (JSONException e)
                        {
                            onDispatcherFail();
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        return;
                    }
                }

                /**
                 * 解析到的结果数据
                 * @param type 类型
                 */
                @Override
                public void onResult(BaseResult type)
                {

                }

                @Override
                public int getCode()
                {
                    return 0;
                }
            };

    // 解析HTTP请求返回的Json
    private ParserBase responseParser = new ParserBase()
    {
        // Returns null when the body is not valid JSON, which onParse treats as a failure while
        // debugging.
        @Override
        public Object parse(String json)
        {
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(json);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return jsonObject;
        }
    };
}
