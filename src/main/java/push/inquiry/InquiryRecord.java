/*
 * Tracks one app's notification history for the inquiry checks: a short list of recent messages, a
 * longer list of time slots spanning several days, a run of consecutive days, and a capped list of
 * notification ids. The manager trims each list by time before appending, so both stay in
 * ascending time order, which the trimming loops rely on. reset() wipes the counting state but
 * keeps the notify ids, reason, enabled flag and last inquiry date.
 */
package push.inquiry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class InquiryRecord {

    /**
     * Time of the oldest message still in messages, or 0 when it is empty; set on the first add
     * and recomputed by trimMessages.
     */
    private long firstTime;
    private List<MessageEntry> messages = new ArrayList<MessageEntry>();

    /**
     * Start-of-day time last passed to updateDayCount; 0 means no day has been recorded yet.
     */
    private long lastDayTime;
    private int dayNum;

    private long lastDate;

    /**
     * Equals timeSlots.size() after each add or removal through this class, though setAllNotifyNum
     * can set it independently.
     */
    private int allNotifyNum;
    private List<TimeSlot> timeSlots = new ArrayList<TimeSlot>();

    /**
     * Synchronized so single calls such as contains and remove take its lock; addNotifyId holds
     * that lock across its whole add-and-trim loop.
     */
    private List<Integer> notifyIds = Collections.synchronizedList(new ArrayList<Integer>());


    private int reason;

    /**
     * Null until setEnabled is called; isEnabled treats null as true.
     */
    private Boolean enabled;

    private long getDayMillis() {
        return 86400000L;
    }

    public void setLastDayTime(long j) {
        this.lastDayTime = j;
    }

    public void setMessages(List<MessageEntry> list) {
        this.messages = list;
    }

    public void setReason(int i) {
        this.reason = i;
    }

    public void setEnabled(boolean z) {
        this.enabled = Boolean.valueOf(z);
    }

    /**
     * Example: lastDayTime D and today D + 86400000 add one to dayNum; the same D returns with no
     * change; a gap of two days (D + 172800000) resets dayNum to 1.
     */
    public void updateDayCount(long todayStartTime) {
        if (this.lastDayTime == 0) {
            this.dayNum = 1;
        } else if (todayStartTime == this.lastDayTime) {
            return;
        } else {
            long spanDay = todayStartTime - this.lastDayTime;
            if (spanDay == getDayMillis()) {
                this.dayNum++;
            } else {
                this.dayNum = 1;
            }
        }
        this.lastDayTime = todayStartTime;
    }

    public void addTimeSlot(long nowTime, long messageId) {
        this.timeSlots.add(new TimeSlot(nowTime, messageId));
        this.allNotifyNum = this.timeSlots.size();
    }

    public void addMessage(long nowTime, long messageId) {
        if (this.messages.isEmpty()) {
            this.firstTime = nowTime;
        }
        this.messages.add(new MessageEntry(nowTime, messageId));
    }

    /**
     * Skips -1, then keeps only the newest maxSize ids by dropping from the front; with maxSize 3
     * and ids [1, 2, 3], adding 4 leaves [2, 3, 4], and a maxSize of 0 or less empties the list.
     */
    public void addNotifyId(int notifyId, int maxSize) {
        if (notifyId == -1) {
            return;
        }
        synchronized (this.notifyIds) {
            this.notifyIds.add(notifyId);
            while (this.notifyIds.size() > maxSize) {
                this.notifyIds.remove(0);
            }
        }
    }

    /**
     * notifyIds, reason, enabled and lastDate are left as they are, so duplicate-id checks and the
     * last inquiry state survive a reset.
     */
    public void reset() {
        this.firstTime = 0;
        this.messages.clear();
        this.lastDayTime = 0;
        this.dayNum = 0;
        this.allNotifyNum = 0;
        this.timeSlots.clear();
    }

    public boolean hasMessage(long messageId) {
        for (MessageEntry next : this.messages) {
            if (next.getMessageId() == messageId) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNotifyId(int notifyId) {
        return this.notifyIds.contains(Integer.valueOf(notifyId));
    }

    public int getAllNotifyNum() {
        return this.allNotifyNum;
    }

    public int getDayNum() {
        return this.dayNum;
    }

    public List<TimeSlot> getTimeSlots() {
        return this.timeSlots;
    }

    public long getFirstTime() {
        return this.firstTime;
    }

    public long getLastDate() {
        return this.lastDate;
    }

    public long getLastDayTime() {
        return this.lastDayTime;
    }

    /**
     * Joins entries as time_id separated by pipes with no trailing separator; messages (1000, 7)
     * and (2000, 9) give "1000_7|2000_9".
     */
    public String serializeMessages() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.messages.size(); i++) {
            sb.append(this.messages.get(i).getTime());
            sb.append("_");
            sb.append(this.messages.get(i).getMessageId());
            if (i < this.messages.size() - 1) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    public int getMessageCount() {
        return this.messages.size();
    }

    public List<MessageEntry> getMessages() {
        return this.messages;
    }

    public int getReason() {
        return this.reason;
    }

    public boolean isEnabled() {
        if (this.enabled == null) {
            return true;
        }
        return this.enabled.booleanValue();
    }

    /**
     * Removes slots from the front while they are older than timeMillis and stops at the first
     * newer one, so it depends on ascending order.
     */
    public void removeTimeSlotsBefore(long timeMillis) {
        Iterator<TimeSlot> iterator = this.timeSlots.iterator();
        while (iterator.hasNext() && iterator.next().getTime() < timeMillis) {
            iterator.remove();
        }
        this.allNotifyNum = this.timeSlots.size();
    }

    /**
     * Drops leading messages older than windowTime; with window 60000, now 100000 and messages at
     * 30000 and 50000, the first goes (age 70000), the loop stops at the second (age 50000), and
     * firstTime becomes 50000.
     */
    public void trimMessages(long windowTime, long nowTime) {
        Iterator<MessageEntry> iterator = this.messages.iterator();
        while (iterator.hasNext() && nowTime - iterator.next().getTime() > windowTime) {
            iterator.remove();
        }
        if (!this.messages.isEmpty()) {
            this.firstTime = this.messages.get(0).getTime();
        } else {
            this.firstTime = 0L;
        }
    }

    public void removeNotifyId(int notifyId) {
        this.notifyIds.remove(Integer.valueOf(notifyId));
    }

    public void setAllNotifyNum(int i) {
        this.allNotifyNum = i;
    }

    public void setDayNum(int i) {
        this.dayNum = i;
    }

    public void setTimeSlots(List<TimeSlot> list) {
        this.timeSlots = list;
    }

    public void setFirstTime(long j) {
        this.firstTime = j;
    }

    public void setLastDate(long j) {
        this.lastDate = j;
    }

    public static class TimeSlot {
        private final long messageId;
        private final long time;

        public TimeSlot(long time, long messageId) {
            this.time = time;
            this.messageId = messageId;
        }

        public long getMessageId() {
            return this.messageId;
        }

        public long getTime() {
            return this.time;
        }
    }

    public static class MessageEntry {
        private final long messageId;
        private final long time;

        public MessageEntry(long j, long j2) {
            this.time = j;
            this.messageId = j2;
        }

        public long getMessageId() {
            return this.messageId;
        }

        public long getTime() {
            return this.time;
        }
    }
}
