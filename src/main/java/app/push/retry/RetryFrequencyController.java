/*
 * Keeps process-wide static state that throttles reconnects: each unblocked check records a
 * timestamp, entries older than 30 minutes are pruned, and reaching the threshold starts a 4-hour
 * block on the elapsed-realtime clock. loadThreshold may replace the default of 60 from server
 * config.
 */
package app.push.retry;

import android.content.Context;
import android.os.SystemClock;

import com.vivo.push.cache.ServerConfigManagerImpl;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import app.util2.Logger2;

/**
 * 统计重连次数，重连过于频繁时在一段时间内阻止重试
 */
public class RetryFrequencyController {
	private static int maxReconnectCount = 60;//默认60
	private static final int reconnectCheckTime = 30 * 60 * 1000;
	private static final int reconnectBlockTime = 4 * 60 * 60 * 1000;
	private static List<Long> reconnectTimestamps = new LinkedList<Long>();
	private static Long lastBlockTime = null;

	// 以时间戳为计数
	private static void recordReconnect() {
		reconnectTimestamps.add(SystemClock.elapsedRealtime());
		// Clearing the list on a block means counting restarts from zero once the block ends.
		if (isOverReconnectLimit()) {
			lastBlockTime = SystemClock.elapsedRealtime();
			reconnectTimestamps.clear();
		}
	}

	// 获取server配置的异常最大次数
	public static void loadThreshold(Context context) {
		try {
			int v = Integer.parseInt(ServerConfigManagerImpl.getInstance(context)
					.getValueByKey("RECHH"));
			// Zero, negative or unparsable values keep the current threshold.
			if (v > 0) {
				maxReconnectCount = v;
			}
		} catch (Exception e) {
			Logger2.warn("RetryFrequencyController",
					"parse RECONNECT_EXCEPTION_COUNT_HALF_HOUR. " + e.getMessage());
		}
	}

	// 是否过于频繁重试
	public static boolean isReconnectBlocked() {
		if (lastBlockTime != null
				&& (SystemClock.elapsedRealtime() - lastBlockTime) < reconnectBlockTime) {
			return true;
		}
		// 如果reconnect，则记录
		recordReconnect();
		if (lastBlockTime == null) {
			return false;
		}
		// 达到上限后4小时内阻止
		return (SystemClock.elapsedRealtime() - lastBlockTime) < reconnectBlockTime;
	}

	/**
	 * 30分钟内超过了当前限制
	 */
	private static boolean isOverReconnectLimit() {
		long time = SystemClock.elapsedRealtime();
		int count = 0;
		ListIterator<Long> it = reconnectTimestamps.listIterator(reconnectTimestamps.size());
		while (it.hasPrevious()) {
			Long t = it.previous();
			if (t == null) {
				continue;
			}
			// Walking backwards, entries inside the window count and older ones are removed; with
			// threshold 60 the 60th call within 30 minutes starts the block.
			if ((time - t) < reconnectCheckTime) {
				count++;
			} else {
				it.remove();
			}
		}
		return count >= maxReconnectCount;
	}
}
