/*
 * Turns a retry request into a delay and a pending alarm: startRetry stores the request id,
 * computeRetryDelay counts the attempt and picks a delay, and scheduleNextAlarm either runs
 * onAlarmTimeout at once or books a ClockingManager task. On timeout, unless
 * RetryFrequencyController reports a block, a retry or push-state command goes out through
 * PushRegistrar. attemptLock guards the attempt counter, which is mirrored to PushPreferences so
 * restoreRetryState can reload it.
 */
package app.push.retry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.callback.OperationListener;
import app.crypto.ClockingManager;
import app.crypto.ConnectionStatus;
import app.crypto.WakeLockManager;
import app.monitor.MonitorIndex;
import app.message.OfflineMessage;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.push.command.RetryCommand;
import app.push.command2.PushStateInfo;
import registrar.PushRegistrar;
import app.report6.ReportManager;
import app.util2.CollectionUtils;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.PushPreferences;
import app.util2.ThreadPools;
import push.mode.PushModeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmRetrySender {

	/**
	 * Instance fields take the static defaults of 15 and 1 because static fields are initialized
	 * before any instance is built.
	 */
	private volatile int fixedDelay = defaultDelay;
	private int pendingRequestId = -1;
	/**
	 * Id of the outstanding ClockingManager task, or -1 when none is scheduled.
	 */
	private int scheduledAlarmId = -1;
	private int attemptCount = 0;
	private Context context;
	private volatile int reconnectPolicy = defaultPolicy;
	private Object attemptLock = new Object();
	
	private static int defaultDelay = 15;
	private static int defaultPolicy = 1;

	public AlarmRetrySender(Context context) {
		this.context = ContextDelegate.getContext(context);
	}
	private void notifyListeners(int retryCount , long interval){
		List<OperationListener> listeners = ListenerRegistry.getInstance().getOperationCache().getItems();
		if (listeners != null && listeners.size() > 0) {
			for (final OperationListener listener : listeners) {
				if (listener != null) {
					listener.onDelayed(retryCount , interval);
				}
			}
		}
	}
	private void reportRetryFrequently() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("retry_frequently", "1");
		OfflineMessage msg = new OfflineMessage("00183|050", parameters);
		ReportManager.getInstance().reportMessage(msg);
	}

	/**
	 * Returns milliseconds. With the screen off and either power-save bit set it returns 300000 at
	 * once, skipping the attempt count and the saved delay; otherwise a screen-off multiplier from
	 * "PCST" (default 1, unparsable keeps 1, non-positive becomes 1) scales the base seconds.
	 */
	private int computeRetryDelay() {
		int retries = 1;//默认值 1
		int savePowerMode = ServerConfigManagerImpl.getInstance(context).getSavePowerMode();
		if (!DeviceInfo.isScreenInteractive(context)) {
			if ((savePowerMode & 0x10) != 0 || (savePowerMode & 0x20) != 0) {
				return 300000;
			}
			String valueByKey = ServerConfigManagerImpl.getInstance(this.context).getValueByKey("PCST");
			if (!TextUtils.isEmpty(valueByKey)) {
				try {
					retries = Integer.parseInt(valueByKey);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if(retries <=0) {
				retries = 1;
			}
			Logger2.report(context, "当前处于灭屏状态 重试的请求间隔倍数为：" + retries);
		}


		// Incrementing and persisting under attemptLock keeps the stored count equal to the
		// in-memory one; the first attempt after a reset is 1.
		int i;//attemptCount
		synchronized (this.attemptLock) {
			this.attemptCount++;
			PushPreferences.getInstance(this.context).putInt("com.vivo.push.attempts", this.attemptCount);
			i = this.attemptCount;
		}
    	int timeout=0;
    	switch (this.reconnectPolicy) {
	        case 1:
	            String sp = ServerConfigManagerImpl.getInstance(this.context).getValueByKey("RTI");
				if (sp ==null){
					sp = "1~4-0~10;5~8-10~30;9~12-30~60;13~-60~180";
				}
	    		// Each ';'-separated rule is countFrom~countTo-timeFrom~timeTo in seconds; with
	    		// the default, attempt 6 matches 5~8 and draws 10 to 29 seconds, and from attempt
	    		// 13 the open rule "13~" draws 60 to 179.
	    		List<RetryRange> rrs=new ArrayList<RetryRange>();
	    		String[] split = sp.split(";");
	    		for (String s : split) {
					rrs.add(RetryRange.parse(s));
				}
	        	// 3600 seconds stays when no rule matches or when drawing a delay throws.
	        	timeout=3600;
	            try {
	    			for (RetryRange rr : rrs) {
	    				if (rr.matchesCount(i)) {
	    					timeout = rr.randomDelay();
	    					break;
	    				}
	    			}
	    		} catch (Exception e2) {
	    			Logger2.error("AlarmRetrySender", e2);
	    		}
	            break;
	        case 2:
	        	timeout=fixedDelay;
	            break;
	        default:
	            throw new AssertionError("Unknown reconnection policy " + this.reconnectPolicy);
	    }
    	Logger2.debug("AlarmRetrySender", "retry times : "  + retries);
    	// Seconds become milliseconds: a 20-second draw with a screen-off multiplier of 3 gives
    	// 60000, which is saved and then passed to PushModeManager for the final value.
    	timeout = timeout*1000*retries;
		PushPreferences.getInstance(this.context).putInt("com.vivo.push.fixed_delay", timeout);
		return PushModeManager.getInstance().adjustRetryInterval(timeout);
	}

	public void cancelAlarm() {
		if (scheduledAlarmId != -1) {
			ClockingManager.getInstance().cancelTask(scheduledAlarmId);
			scheduledAlarmId = -1;
		}
	}

	protected void onAlarmTimeout(Context context) {
		Logger2.debug("AlarmRetrySender", "Retry alarm time out!");
		Logger2.report(this.context, "重试定时器时间到达..");
		// A failure in the reconnect-type report is only logged so it cannot stop the retry.
		try {
			MonitorIndex.getInstance().reportReconnectType(this.pendingRequestId);
		} catch (Exception e) {
			Logger2.report(this.context, "重试异常埋点错误...");
		}
		RetryCommand cmd;
		// Unless a block is already active, this check also records the current attempt, so each
		// timeout counts toward the throttle.
		if (RetryFrequencyController.isReconnectBlocked()) {
			Logger2.debug("AlarmRetrySender", "retry frequently");
			reportRetryFrequently();
		} else {
			int savePowerMode = ServerConfigManagerImpl.getInstance(this.context).getSavePowerMode();
            if ((savePowerMode & 0x10) != 0 || (savePowerMode & 0x20) != 0) {
            	// Uses the parameter context for the screen check; in power-save mode with the
            	// screen off only a RetryCommand is sent and the push-state command is skipped.
            	if(!DeviceInfo.isScreenInteractive(context)){ // 灭屏的话 ,只重连
					Logger2.info("cur mode is not need ");
					cmd = new RetryCommand(this.pendingRequestId);
					PushRegistrar.sendCommand(this.context, this.context.getPackageName(), cmd);
					return;
				}
            }
            PushStateInfo pushStateInfo = new PushStateInfo();
			PushRegistrar.sendCommand(this.context, this.context.getPackageName(), pushStateInfo);
		}
	}

	/**
	 * Clears both persisted attempt counters, restores the default policy and cancels any alarm,
	 * so the next computeRetryDelay starts again at attempt 1.
	 */
	public void resetRetryState() {
		PushPreferences.getInstance(this.context).putInt("com.vivo.push.ips_attempts", 0);
		synchronized (this.attemptLock) {
			this.attemptCount = 0;
			PushPreferences.getInstance(this.context).putInt("com.vivo.push.attempts", this.attemptCount);
		}
		this.reconnectPolicy = defaultPolicy;
		PushPreferences.getInstance(this.context).putInt("com.vivo.push.fixed_delay", this.reconnectPolicy);
		cancelAlarm();
	}

	/**
	 * Reloads the saved delay and attempt count, so a restarted process continues the backoff
	 * sequence instead of starting over.
	 */
	public void restoreRetryState() {
		this.fixedDelay = PushPreferences.getInstance(this.context).getInt("com.vivo.push.fixed_delay",
				defaultDelay);
		synchronized (this.attemptLock) {
			this.attemptCount = PushPreferences.getInstance(this.context).getInt("com.vivo.push.attempts", 0);
		}
	}

	@SuppressLint({"NewApi"})
	public void scheduleNextAlarm(final long delay) {
		long i = System.currentTimeMillis() + delay;
		synchronized (this.attemptLock) {
			Logger2.debug("AlarmRetrySender", "Schedule next alarm at " + i + "; delay "
					+ CollectionUtils.formatDuration(delay) + ", 重试次数 : " + this.attemptCount);
			Logger2.info("Schedule next alarm at " + i + "; delay " + CollectionUtils.formatDuration(delay)
					+ ", 重试次数 : " + this.attemptCount);
			Logger2.report(this.context, " 重试次数 : " + this.attemptCount + " ; " + "下次重试时间将在 "
					+ CollectionUtils.formatDuration(delay) + " 后触发 ; 即 :" + CollectionUtils.formatTime(i));
			ConnectionStatus.getInstance().setRetryCount(this.attemptCount);
			ConnectionStatus.getInstance().setRetryInterval(delay);
			ThreadPools.runOnLongLinkThread(new Runnable() {
				@Override
				public void run() {
					// Runs later on the long-link thread and reads attemptCount when it runs, not
					// when posted.
					notifyListeners(AlarmRetrySender.this.attemptCount, delay);
				}
			});
		}
		cancelAlarm();
		long retryImmediatelyThreshold = DependencyManager.getInstance().getServerConfig().getRetryImmediatelyThreshold();
		// Short delays skip the alarm: the wake lock is taken and onAlarmTimeout runs on the
		// calling thread before returning.
		if (delay < retryImmediatelyThreshold) {
			Logger2.debug("AlarmRetrySender", "delay time < " + retryImmediatelyThreshold + ", exec immediately");
			WakeLockManager.getInstance().acquire();
			onAlarmTimeout(this.context);
			return;
		}
		Logger2.debug("AlarmRetrySender", "delay time >= " + retryImmediatelyThreshold + ", exec by alarm");
		// The task fires at the wall-clock time computed above; it clears scheduledAlarmId after
		// handling so cancelAlarm does not target a finished task.
		scheduledAlarmId = ClockingManager.getInstance().scheduleTask(new ClockingManager.ClockTask(i) {
			@Override
			protected void execute() {
				WakeLockManager.getInstance().acquire();
				Logger2.info("start doRetryAction");
				AlarmRetrySender.this.onAlarmTimeout(AlarmRetrySender.this.context);
				scheduledAlarmId = -1;
			}
		});
	}

	public void startRetry(int pendingRequestId) {
		this.pendingRequestId = pendingRequestId;
		scheduleNextAlarm(computeRetryDelay());
	}
}
