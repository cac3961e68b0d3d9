/*
 * Maps a connection result code to a recovery step: disconnect or open a new session, report a
 * statistics event, then start the backoff, stop the local service, or hand over to another push
 * package. A single lazily built instance owns one AlarmRetrySender, so every code shares the same
 * attempt counter and alarm. Every code except -1 first bumps the persisted IP-attempt counter,
 * and only unlisted codes return false.
 */
package app.push.retry;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.pushcommon.model.ConfigItem;
import com.vivo.pushcommon.model.PushPackageInfo;

import app.crypto.PushCorePackageUtils;
import app.push.DependencyManager;
import app.push.command2.PushStateInfo;
import app.push.command2.StatEvent;
import app.push.command2.StopServiceCommand;
import app.push.settings.ClientSubscribeManager;
import app.push.settings.IpsCacheManager;
import registrar.PushRegistrar;
import app.util2.CacheRegistry;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.PackageSelector;
import app.util2.PushPreferences;
import ad.util.MqttAction;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RetryAction {
	private static String logTag = "RetryAction";
	private Context context;
	private static RetryAction instance;
	private AlarmRetrySender alarmSender;

	private RetryAction(Context context) {
		this.context = context;
		this.alarmSender = new AlarmRetrySender(this.context);
	}

	/**
	 * When server config asks for disconnect-before-retry, a live connection gets queryState and a
	 * dead one is left alone; otherwise a new session is started unconditionally.
	 */
	private void disconnectIfNeeded() {
		ServerConfigManagerImpl serverConfig = ServerConfigManagerImpl.getInstance(this.context);
		if (serverConfig.isNeedDisconnectRetry()) {
			if (MqttAction.getInstance(this.context).getClientStore().isConnected()) {
				MqttAction.getInstance(this.context).queryState(3295);
			}
		} else {
			MqttAction.getInstance(this.context).newSession();
		}
	}

	/**
	 * The first context passed in is kept for the life of the process; later callers' contexts are
	 * ignored.
	 */
	public static synchronized RetryAction getInstance(Context paramContext) {
		if (instance == null) {
			instance = new RetryAction(paramContext);
		}
		return instance;
	}

	/**
	 * Cancels any pending retry alarm, reports code -2, then lets the chosen push package take
	 * over.
	 */
	private void reconnectAndSync() {
		alarmSender.cancelAlarm();
		try {
			disconnectIfNeeded();
			StatEvent statEvent = new StatEvent(1003L);
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("logContent", String.valueOf(-2));
			statEvent.setParams(parameters);
			PushRegistrar.sendCommand(this.context, this.context.getPackageName(), statEvent);
		} catch (Exception e) {
			Logger2.error(logTag, e);
		}
		PushPackageInfo pushServer = PackageSelector.getPackageInfo(this.context, true);
		String rightPackage = null;
		// A blacklisted or missing package leaves rightPackage null, so no push-state command is
		// sent.
		if (pushServer != null && !pushServer.getInBlackList()) {
			rightPackage = pushServer.getPackageName();
		}
		if (!TextUtils.isEmpty(rightPackage)) {
			PushStateInfo pushStateInfo = new PushStateInfo();
			PushRegistrar.sendCommand(this.context, rightPackage, pushStateInfo);
		}

		// 停止除选中包以外正在运行的推送服务
		List<String> runningPushServices = PushCorePackageUtils.getRunningPushServices(this.context);
		if (runningPushServices != null && runningPushServices.size() > 0) {
			for (String servicePackage : runningPushServices) {
				// With no chosen package every running push service is stopped; otherwise all but
				// the chosen one.
				if (rightPackage == null || !servicePackage.equals(rightPackage)) {
					StopServiceCommand cmd = new StopServiceCommand(servicePackage);
					PushRegistrar.sendCommand(this.context, servicePackage, cmd);
				}
			}
		}
	}

	/**
	 * Read-increment-write of the persisted counter; resetRetryState in AlarmRetrySender sets it
	 * back to 0.
	 */
	public void incrementIpsAttempts() {
		int attempts = PushPreferences.getInstance(this.context).getInt("com.vivo.push.ips_attempts", 0);
		attempts++;
		PushPreferences.getInstance(this.context).putInt("com.vivo.push.ips_attempts", attempts);
	}

	public void resetAlarmState() {
		this.alarmSender.resetRetryState();
	}

	public void restoreAlarmState() {
		this.alarmSender.restoreRetryState();
	}

	/**
	 * Each branch catches failures of the disconnect and report steps, so the following retry or
	 * stop step still runs.
	 */
	public boolean retryByCode(int code) {
		CacheRegistry.recordAction(this.context, "retryByCode");
		Logger2.info("--RetryAction retry Code is : " + code);
		if (code != -1) {
			incrementIpsAttempts();
		}
		switch (code) {
			// Code -2 hands over to another push package without scheduling a retry.
			case -2:
				reconnectAndSync();
				return true;
			// Code -1 gives up: the alarm is cancelled and the local push service is stopped.
			case -1: {
				try {
					disconnectIfNeeded();
					StatEvent statEvent = new StatEvent(1003L);
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("logContent", String.valueOf(code));
					statEvent.setParams(parameters);
					PushRegistrar.sendCommand(this.context, this.context.getPackageName(), statEvent);
				} catch (Exception e) {
					Logger2.error(logTag, e);
				}
				this.alarmSender.cancelAlarm();
				PushRegistrar.sendCommand(this.context, this.context.getPackageName(), new StopServiceCommand(this.context.getPackageName()));
				return true;
			}
			case 1:
				try {
					disconnectIfNeeded();
					StatEvent statEvent = new StatEvent(1003L);
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("logContent", String.valueOf(code));
					statEvent.setParams(parameters);
					PushRegistrar.sendCommand(this.context, this.context.getPackageName(), statEvent);
					Logger2.info("reconnect. first disconnect, and then report RECONNECT");
				} catch (Exception e) {
					Logger2.error(logTag, e);
				}
				// The code itself becomes the request id carried into the later retry command.
				this.alarmSender.startRetry(code);
				return true;
			case 2:
				try {
					disconnectIfNeeded();
					StatEvent statEvent = new StatEvent(1003L);
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("logContent", String.valueOf(code));
					statEvent.setParams(parameters);
					PushRegistrar.sendCommand(this.context, this.context.getPackageName(), statEvent);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Code 2 drops the first cached IP before backing off.
				IpsCacheManager.getInstance(this.context).removeFirstIp();
				this.alarmSender.startRetry(code);
				return true;
			case 4:
				try {
					disconnectIfNeeded();
					StatEvent statEvent = new StatEvent(1003L);
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("logContent", String.valueOf(code));
					statEvent.setParams(parameters);
					PushRegistrar.sendCommand(this.context, this.context.getPackageName(), statEvent);
				} catch (Exception e) {
					Logger2.error(logTag, e);
				}
				// Code 4 stops the service after resetting counters and cancelling the alarm, so a
				// later start begins at attempt 1.
				this.alarmSender.resetRetryState();
				PushRegistrar.sendCommand(this.context, this.context.getPackageName(), new StopServiceCommand(this.context.getPackageName()));
				return true;
			// Code 5 records this app's version code in the comma-separated "BL" config: an empty
			// entry becomes "300" for version 300, and "100,200" becomes "100,200,300"; an entry
			// already listing 300 is left unchanged.
			case 5:
				String name = "BL";
				ConfigItem configByKey = ServerConfigManagerImpl.getInstance(this.context).getConfigByKey(name);
				long versionCode = CollectionUtils.getVersionCode(this.context, this.context.getPackageName());
				if (configByKey == null || configByKey.getValue() == null
						|| configByKey.getValue().trim().length() <= 0) {
					configByKey = new ConfigItem(name, String.valueOf(versionCode));
					ServerConfigManagerImpl.getInstance(this.context).addConfig(configByKey);
				} else {
					String value = configByKey.getValue();
					boolean flag = false;
					String[] bls = value.split(",");
					for (String bl : bls) {
						try {
							// Unparsable entries are skipped, so a malformed list is still
							// checked.
							if (!TextUtils.isEmpty(bl) && Long.parseLong(bl) == versionCode) {
								flag = true;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (!flag) {
						configByKey.setValue(value + "," + versionCode);
						ServerConfigManagerImpl.getInstance(this.context).addConfig(configByKey);
					}
				}
				// The version code string is removed from subscriptions and backed-up subscriptions
				// before the restart.
				ClientSubscribeManager.getInstance(this.context).removeBlacklisted(Collections.singletonList(String.valueOf(versionCode)));
				DependencyManager.getInstance().getClientState().getSubscribeDao().removeFromBlackList(Collections.singletonList(String.valueOf(versionCode)));
				reconnectAndSync();
				return true;
			// Code 6 is acknowledged with no action, though the IP-attempt counter was still
			// incremented.
			case 6:
				return true;
			// Unknown codes retry like code 1 but return false to the caller.
			default:
				try {
					disconnectIfNeeded();
					StatEvent statEvent = new StatEvent(1003L);
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("logContent", String.valueOf(code));
					statEvent.setParams(parameters);
					PushRegistrar.sendCommand(this.context, this.context.getPackageName(), statEvent);
				} catch (Exception e) {
					Logger2.error(logTag, e);
				}
				this.alarmSender.startRetry(code);
				return false;
		}
	}
}
