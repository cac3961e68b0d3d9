/*
 * Forwards flow-status maps to ReportManager as OfflineMessage objects, using one event code for
 * onSuccess and another for onFailure; a null map is logged and nothing is reported.
 */
package push.flowstatus;

import java.util.Map;

import app.callback2.ResultCallback;
import app.message.OfflineMessage;
import app.report6.ReportManager;
import app.util2.AppLogger;

/**
 * 流式状态上报，成功和失败分别以不同事件码上报
 */
public class FlowStatusReporter implements ResultCallback {

	/**
	 * Shared by both callbacks, so the null check and wrapping apply to success and failure alike.
	 */
	private void report(Map<String, String> flowStatusMap, String eventCode) {
		if (flowStatusMap == null) {
			AppLogger.log("PushFlowStatusImpl", " reportFlowStatus error flowStatusMap is null ");
			return;
		}
		OfflineMessage offlineMessage = new OfflineMessage(eventCode, flowStatusMap);
		ReportManager.getInstance().reportMessage(offlineMessage);
	}

	@Override
	public void onSuccess(Map<String, String> contentMap) {
		report(contentMap, "00050|050");
	}
	
	@Override
	public void onFailure(Map<String, String> contentMap) {
		report(contentMap, "00049|050");
	}

}
