/*
 * Runs use cases on the thread pool and uploads the outcome as a trace tied to a message id. The
 * package name is checked first and gives code 0, 6002 or 6003. Use cases run only for code 0: the
 * use-case manager is initialized with the push core context, and all use cases are executed
 * synchronously. The results become a JSON array string, which is wrapped with the code in a JSON
 * object. That object is uploaded together with the message id and the channel client id.
 */
package app.usecase;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.core.VivoUseCaseManager;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.usecase.UseCaseResult;

import app.push.DependencyManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.PackageSelector;

import app.logging.MsgTraceInfo;
import app.logging.UploadTraceManager;

import app.util2.Logger2;
import app.util2.ThreadPools;

public class UseCaseRunner {

    /**
     * 执行use-case
     */
    public void execute(final String packageName, final String messageId) {
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                int result = checkPackage(packageName);
                ArrayList<UseCaseResult> resultList = new ArrayList<>();
                // A rejected package still gets a report, with its error code and the content
                // "[]".
                if (result == 0) {
                    VivoUseCaseManager.getInstance().init(PushCoreController.getInstance().getContext());
                    resultList = VivoUseCaseManager.getInstance().executeAllSync();
                }
                Logger2.info("UseCaseType", "execute finish:" + result);
                String content = resultsToJson(resultList);
                sendReport(result, content, messageId);
            }
        });
    }

    private String resultsToJson(ArrayList<UseCaseResult> resultList) {
        JSONArray jsonArray = new JSONArray();
        if (resultList != null) {
            for (UseCaseResult result : resultList) {
                if (result != null) {
                    // Each result goes in as its JSON text, so the array holds strings rather than
                    // nested objects. Null results are dropped.
                    jsonArray.put(result.writeToJsonStr());
                }
            }
        }
        return jsonArray.toString();
    }

    /**
     * 检查包名：0 通过，6002 包名为空，6003 包名不被允许
     */
    private int checkPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 6002;
        }
        Context context = PushCoreController.getInstance().getContext();
        if (!PackageSelector.isAllowedPackage(context, packageName)) {
            return 6003;
        }
        return 0;
    }

    /**
     * 上报执行结果
     */
    private void sendReport(int result, String content, String messageId) {
        Context context = PushCoreController.getInstance().getContext();
        // If building the JSON throws, the upload still happens with this empty log text.
        String resultStr = "";
        try {
            JSONObject json = new JSONObject();
            json.put("code", result);
            json.put("content", content);
            resultStr = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The trace carries the result JSON as its log, the message id, the client id from the
        // channel manager and type 1.
        MsgTraceInfo traceInfo = new MsgTraceInfo.Builder()
            .setLog(resultStr)
            .setMsgId(messageId)
            .setClient(DependencyManager.getInstance().getChannelManager().getClientId())
            .setType(1)
            .build();
        UploadTraceManager.getInstance(context).upload(traceInfo, null);
    }

}
