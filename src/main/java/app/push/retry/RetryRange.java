/*
 * Parses one "count-time" rule such as "5~8-10~30" into two Range halves and answers whether an
 * attempt number falls in the count range and a random delay from the time range.
 */
package app.push.retry;

import java.util.Random;

public class RetryRange {
	private RetryRange() {
	};

	private Range mCountRange;
	private Range mTimeRange;

	public static RetryRange parse(String s) {
		RetryRange rr = new RetryRange();
		String[] split = s.split("-");
		rr.setCountRange(Range.parse(split[0]));
		rr.setTimeRange(Range.parse(split[1]));
		return rr;
	}

	/**
	 * @return 随机数
	 */
	public int randomDelay() {
		int f = Integer.parseInt(mTimeRange.getFrom());
		int t = Integer.parseInt(mTimeRange.getTo());
		// Draws from [from, to): for 10~30 the result is 10 to 29; to must exceed from, or nextInt
		// throws.
		return f + new Random().nextInt(t - f);
	}

	public boolean matchesCount(int c) {
		int f = Integer.parseInt(mCountRange.getFrom());
		if (mCountRange.getTo() != null) {
			int t = Integer.parseInt(mCountRange.getTo());
			return c >= f && c <= t;
		} else {
			return c >= f;
		}
	}

	public void setCountRange(Range countRange) {
		this.mCountRange = countRange;
	}

	public void setTimeRange(Range timeRange) {
		this.mTimeRange = timeRange;
	}

	@Override
	public String toString() {
		return "RetryRanage [mCountRange=" + mCountRange + ", mTimeRange=" + mTimeRange + "]";
	}

}
