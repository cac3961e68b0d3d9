/*
 * Plain mutable holder for one package's notification counters: a click count, an exposure count
 * and a long show time, each kept twice as an older set and a newer set. No setter checks or links
 * the values, so callers must keep each pair consistent themselves; toString prints every field
 * for logging.
 */
package app.notify2;

public class AbeNotifyBean {

    /**
     * Null until setPkg is called; string concatenation in toString then prints the text null
     * rather than failing.
     */
    private String pkg;
    private int clickNotify;
    private int exposed;
    private long showTime;
    private int newClickNotify;
    private int newExposed;
    private long newShowTime;

    public int getClickNotify() {
        return clickNotify;
    }

    public int getExposed() {
        return exposed;
    }

    public int getNewClickNotify() {
        return newClickNotify;
    }

    public int getNewExposed() {
        return newExposed;
    }

    public long getNewShowTime() {
        return newShowTime;
    }

    public String getPkg() {
        return pkg;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setClickNotify(int clickNotify) {
        this.clickNotify = clickNotify;
    }

    public void setExposed(int exposed) {
        this.exposed = exposed;
    }

    public void setNewClickNotify(int newClickNotify) {
        this.newClickNotify = newClickNotify;
    }

    public void setNewExposed(int newExposed) {
        this.newExposed = newExposed;
    }

    public void setNewShowTime(long newShowTime) {
        this.newShowTime = newShowTime;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    @Override
    public String toString() {
        // Fields are printed in declaration order, older set first, so log lines compare old
        // against new values side by side.
        return "AbeNotifyBean{pkg='" + this.pkg + "', clickNotify=" + this.clickNotify + ", exposed=" + this.exposed + ", showTime=" + this.showTime + ", newClickNotify=" + this.newClickNotify + ", newExposed=" + this.newExposed + ", newShowTime=" + this.newShowTime + '}';
    }
}
