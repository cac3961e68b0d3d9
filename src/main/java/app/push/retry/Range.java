/*
 * Holds the two halves of a "from~to" string as raw text; parse leaves to null when there is no
 * "~", so "13~" and "13" both give from "13" with no upper end.
 */
package app.push.retry;

public class Range {
	private Range() {
	}
	private String from;
	private String to;
	
	public static Range parse(String s){
		Range rr=new Range();
		String[] split = s.split("~");
		rr.setFrom(split[0]);
		if (split.length>1){
			rr.setTo(split[1]);
		}	
		return rr;
	}
	
	public String getFrom() {
		return from;
	}
	public String getTo() {
		return to;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public void setTo(String to) {
		this.to = to;
	}

	@Override
	public String toString() {
		return "Range [mFrom=" + from + ", mTo=" + to + "]";
	}
	
}
