package app.behavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Shield-model features from the shield records: apps blocked (type 2) and apps whose
 * notifications were closed (type 1) in the last hour, day and 30 days, and the record counts.
 */
public class FeatureLists {
    private final List<String> appShieldDay = new ArrayList<>();
    private final List<String> appShieldHour = new ArrayList<>();
    private final List<String> appShield30Day = new ArrayList<>();
    private final List<String> appCloseDay = new ArrayList<>();
    private final List<String> appCloseHour = new ArrayList<>();
    private int appShieldNum;
    private int appCloseNum;

    static FeatureLists from(List<NotifyRecord> records, long now) {
        FeatureLists lists = new FeatureLists();
        for (NotifyRecord record : records) {
            long age = now - record.getTimestamp();
            String pkg = record.getMessageId();
            if (record.getType() == 2) {
                lists.appShieldNum++;
                addIfRecent(lists.appShieldHour, pkg, age, 3600000L);
                addIfRecent(lists.appShieldDay, pkg, age, 86400000L);
                addIfRecent(lists.appShield30Day, pkg, age, 30L * 86400000L);
            } else if (record.getType() == 1) {
                lists.appCloseNum++;
                addIfRecent(lists.appCloseHour, pkg, age, 3600000L);
                addIfRecent(lists.appCloseDay, pkg, age, 86400000L);
            }
        }
        return lists;
    }

    private static void addIfRecent(List<String> list, String pkg, long age, long window) {
        if (age >= 0 && age < window && !list.contains(pkg)) {
            list.add(pkg);
        }
    }

    public List<String> getAppShieldDay() {
        return appShieldDay;
    }

    public List<String> getAppShieldHour() {
        return appShieldHour;
    }

    public int getAppShieldNum() {
        return appShieldNum;
    }

    public List<String> getAppCloseDay() {
        return appCloseDay;
    }

    public List<String> getAppCloseHour() {
        return appCloseHour;
    }

    public int getAppCloseNum() {
        return appCloseNum;
    }

    public List<String> getAppShield30Day() {
        return appShield30Day;
    }
}
