/*
 * Holds the monthly push-data settings, a usage limit and two model strings, whose defaults stay
 * in place until a parsed config replaces them through the setters.
 */
package push.flow;

public class MonthConfigBean {
    /**
     * The flow meter compares this with kilobytes from its usage query, so the default 102400.0
     * means 102400 KB.
     */
    private double monthDataUsage = 102400.0d;
    private String modelList = "PD2203,PD2207";
    private String modelBlackList = "PD2201";

    public String getModelBlackList() {
        return this.modelBlackList;
    }

    public double getMonthDataUsage() {
        return this.monthDataUsage;
    }

    public void setModelBlackList(String str) {
        this.modelBlackList = str;
    }

    public void setModelList(String str) {
        this.modelList = str;
    }

    public void setMonthDataUsage(double d2) {
        this.monthDataUsage = d2;
    }

    @Override
    public String toString() {
        return "MonthConfigBean{mouthDataUsage=" + this.monthDataUsage + ", modelList='" + this.modelList + "', modelBlackList='" + this.modelBlackList + "'}";
    }
}
