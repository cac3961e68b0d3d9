/*
 * Holds the limits and lists that steer inquiry decisions: six day, count and time values as plain
 * ints, plus three string lists for device models, whitelisted channels and whitelisted packages.
 * The lists are final and start empty, so getters never return null and hand back the live list
 * itself; the list setters replace its contents in place.
 */
package push.inquiry;

import java.util.ArrayList;
import java.util.List;

public class InquiryConfig {

    private int continueNotifyDay;
    private int continueNotify;
    private int minute;

    private int second;
    private int allNotifyDay;
    private int allNotifyNum;
    /**
     * Each list is created once and only its contents change, so a reference taken from a getter
     * sees later setter calls.
     */
    private final List<String> models = new ArrayList<>();
    private final List<String> whiteChannels = new ArrayList<>();
    private final List<String> whitePkgs = new ArrayList<>();

    public int getAllNotifyDay() {
        return this.allNotifyDay;
    }

    public int getAllNotifyNum() {
        return this.allNotifyNum;
    }

    public int getContinueNotifyDay() {
        return this.continueNotifyDay;
    }

    public int getContinueNotify() {
        return this.continueNotify;
    }

    public int getMinute() {
        return this.minute;
    }

    public List<String> getModels() {
        return this.models;
    }

    public int getSecond() {
        return this.second;
    }

    public List<String> getWhitePkgs() {
        return this.whitePkgs;
    }

    public List<String> getWhiteChannels() {
        return this.whiteChannels;
    }

    public void setAllNotifyDay(int i) {
        this.allNotifyDay = i;
    }

    public void setAllNotifyNum(int i) {
        this.allNotifyNum = i;
    }

    public void setContinueNotifyDay(int i) {
        this.continueNotifyDay = i;
    }

    public void setContinueNotify(int i) {
        this.continueNotify = i;
    }

    public void setMinute(int i) {
        this.minute = i;
    }

    /**
     * A null argument leaves the current contents untouched; otherwise the old entries are cleared
     * first, so the list ends up holding the argument's elements in order.
     */
    public void setModels(List<String> list) {
        if (list != null) {
            this.models.clear();
            this.models.addAll(list);
        }
    }

    public void setSecond(int i) {
        this.second = i;
    }

    public void setWhitePkgs(List<String> list) {
        if (list != null) {
            this.whitePkgs.clear();
            this.whitePkgs.addAll(list);
        }
    }

    public void setWhiteChannels(List<String> list) {
        if (list != null) {
            this.whiteChannels.clear();
            this.whiteChannels.addAll(list);
        }
    }
}
