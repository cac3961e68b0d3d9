/*
 * Decides whether a light-screen picture message may be shown, and records what was shown. State
 * is the last shown message in a PictureMsgCache plus per-day lists of cover URL hashes.
 * saveControlData writes both into one JSON array in PushSettings, and loadControlData reads it
 * back at construction. checkShowRule applies its checks in a fixed order and returns 0 or an
 * interception code. onMessageShow and onMessageClear update the state and persist it again. Every
 * method that touches the cache or the map synchronizes on lock.
 */
package push.showrule;

import ad.util.MessageIdentity;
import android.text.TextUtils;
import app.callback.MessageStatusListener;
import app.push.PushSettings;
import app.util.HashUtil;
import app.util2.CollectionUtils;
import app.util2.DateUtils2;
import app.util2.Logger2;
import com.vivo.push.docking.MessageStore.StoredMessage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;

/**
 * 执行图片消息展示频控策略
 */
class PictureShowRuleControl implements MessageStatusListener {
    private PictureMsgCache pictureCache;
    /**
     * Keyed by the day string from DateUtils2.getToday. removeOtherDates trims the map back to
     * today's key before each rule check.
     */
    private Map<String, List<String>> shownMd5ByDate = new HashMap<>();
    private PushSettings storage;
    /**
     * Methods that already hold this monitor call getTodayMd5List, saveControlData or reset, which
     * lock it again. Java monitors are reentrant, so this nesting does not deadlock.
     */
    private Object lock = new Object();

    public PictureShowRuleControl(PushSettings storage) {
        this.storage = storage;
        loadControlData();
    }

    /**
     * 增加图片到缓存
     */
    private void addShownCoverMd5(StoredMessage msg) {
        if (msg == null) {
            Logger2.warn("PictureShowRuleControl", "addShownUrl  msg is null");
            return;
        }
        // Only messages whose isDownload is true add hashes, which matches checkShowRule: it
        // consults the hashes only for such messages.
        if (!msg.isDownload()) {
            Logger2.warn("PictureShowRuleControl", "addShownUrl  notNeedCheckBitmapMd5!!!");
            return;
        }
        String coverUrl = msg.getCoverUrl();
        synchronized (this.lock) {
            List<String> cachedMd5List = getTodayMd5List();
            if (cachedMd5List != null) {
                if (!TextUtils.isEmpty(coverUrl)) {
                    Logger2.debug("PictureShowRuleControl", "add coverUrl to cache");
                    // A repeated cover adds its hash again; this is harmless because
                    // checkShownToday only needs contains to find one copy.
                    cachedMd5List.add(HashUtil.sha256(coverUrl));
                }
            } else {
                Logger2.warn("PictureShowRuleControl", "addShownUrl cachedMd5List is null, please generate today cache list first");
            }
        }
    }

    /**
     * 本地频控检测消息的图片缓存，如果和已经展示过的消息，一样，本地频控拦截。
     * @return 本地频控结果
     */
    private int checkShownToday(StoredMessage msg) {
        if (msg == null) {
            return 0;
        }

        String coverUrl = msg.getCoverUrl();
        if (TextUtils.isEmpty(coverUrl)) {
            return 0;
        }

        synchronized (this.lock) {
            List<String> cachedMd5List = getTodayMd5List();
            // With no hashes recorded today the message passes without the cover URL being hashed.
            if (CollectionUtils.isEmpty(cachedMd5List)) {
                return 0;
            }
            if (!TextUtils.isEmpty(coverUrl)) {
                if (cachedMd5List.contains(HashUtil.sha256(coverUrl))) {
                    return 2329;
                }
            }
            return 0;
        }
    }

    /**
     * 从map对象中清除非当天的数据
     */
    private void removeOtherDates() {
        synchronized (this.lock) {
            String curData = DateUtils2.getToday();
            if (TextUtils.isEmpty(curData)) {
                Logger2.warn("PictureShowRuleControl", "curData is empty!!!");
                return;
            }

            if (CollectionUtils.isMapEmpty(shownMd5ByDate)) {
                Logger2.debug("PictureShowRuleControl", "mCachedUrlMd5 is empty!!!");
                return;
            }

            // Entries are removed through the iterator, because removing through the map while
            // iterating its key set would throw ConcurrentModificationException. Entries with an
            // empty date key are kept.
            Iterator<String> keySet = shownMd5ByDate.keySet().iterator();
            while (keySet.hasNext()) {
                String date = keySet.next();
                if (!TextUtils.isEmpty(date) && !date.equals(curData)) {
                    Logger2.debug("PictureShowRuleControl", "delete " + date + " all cached picture md5 values");
                    keySet.remove();
                }
            }
        }
    }

    /**
     * 获取当天的图片展示缓存
     */
    private List<String> getTodayMd5List() {
        synchronized (this.lock) {
            String today = DateUtils2.getToday();
            // On the first call of a new day an empty list is created and stored. Lists for older
            // days stay until removeOtherDates runs.
            if (!shownMd5ByDate.containsKey(today)) {
                CopyOnWriteArrayList<String> md5List = new CopyOnWriteArrayList<>();
                shownMd5ByDate.put(today, md5List);
            }
            return shownMd5ByDate.get(today);
        }
    }

    /**
     * 判断已经显示的消息是否展示超时，比如服务没有去删除缓存的通知消息
     */
    private boolean isShowTimeout() {
        synchronized (this.lock) {
            // Every path of loadControlData assigns pictureCache, so it is non-null by the time
            // these helpers run.
            return this.pictureCache.isTimeout();
        }
    }

    private boolean isLastMsgRemoved() {
        synchronized (this.lock) {
            return !this.pictureCache.isShowing();
        }
    }

    private void resetShowState() {
        synchronized (this.lock) {
            this.pictureCache.stopShowing();
        }
    }

    /**
     * 将字符串转成数据结构，进行相应操作。
     */
    private void loadControlData() {
        synchronized (this.lock) {
            // Expected layout: index 0 holds the date, 1 the cache JSON, 2 the hash count, and 3
            // onward the hashes. If the count exceeds the number of hashes, getString throws and
            // the catch wipes everything.
            String jsonStr = storage.getPictureShowControlKey();
            if (TextUtils.isEmpty(jsonStr)) {
                Logger2.debug("PictureShowRuleControl", "sp still not has control data");
                pictureCache = new PictureMsgCache("");
                return;
            }
            Logger2.debug("PictureShowRuleControl", "read jsonStr: " + jsonStr);
            try {
                JSONArray ja = new JSONArray(jsonStr);
                // 0 date, 1 PictureMsgCache json string, 2 MD5 count, 3.. MD5 list;
                String preStoreDate = ja.optString(0);
                String today = DateUtils2.getToday();
                String picCacheStr = ja.optString(1);
                // The stored data is kept as today's when the dates match or either date is empty.
                // Example: ["D","{…}",2,"h1","h2"] loaded on day D restores the cache and puts h1
                // and h2 into today's list.
                if (TextUtils.isEmpty(preStoreDate) || TextUtils.isEmpty(today) || preStoreDate.equals(today)) {
                    pictureCache = new PictureMsgCache(picCacheStr);
                    int count = ja.getInt(2);
                    if (count > 0) {
                        // 今日MD5  列表
                        List<String> todayMd5List = getTodayMd5List();
                        if (todayMd5List != null) {
                            int start = 3;
                            for (int i = 0; i < count; i++) {
                                String md5 = ja.getString(start++);
                                if (!TextUtils.isEmpty(md5)) {
                                    todayMd5List.add(md5);
                                }
                            }
                        }
                    }
                } else {
                    //日期不等，释放空间
                    reset();
                    // reset runs first, while pictureCache may still be null (hence its null
                    // check); it clears the hashes and the stored key. The cache is then rebuilt
                    // from the stored string, so the last show survives the day change, and the
                    // data is saved again with today's date and no hashes.
                    pictureCache = new PictureMsgCache(picCacheStr);
                    saveControlData();
                }
            } catch (Exception e) {
                Logger2.error("PictureShowRuleControl", e);
                // After a parse failure the rule starts blank, and the stored key is cleared so
                // the same bad value is not read again.
                pictureCache = new PictureMsgCache("");
                reset();
                storage.setPictureShowControlKey("");
            }
        }
    }

    /**
     * 保存控制信息到本地
     */
    private void saveControlData() {
        synchronized (this.lock) {
            try {
                String today = DateUtils2.getToday();
                JSONArray ja = new JSONArray();
                ja.put(today);// 0 date
                ja.put(pictureCache.toString());// 1 PictureMsgCache json string
                List<String> md5List = getTodayMd5List(); // 2 MD5's count
                // The count is written before the hashes so loadControlData knows how many entries
                // follow index 2.
                ja.put(!CollectionUtils.isEmpty(md5List) ? md5List.size() : 0);
                if (!CollectionUtils.isEmpty(md5List)) {
                    for (String md5 : md5List) {
                        ja.put(md5);
                    }
                }
                // One write replaces the whole stored value; the cache and hashes are always saved
                // together.
                storage.setPictureShowControlKey(ja.toString());
            } catch (Exception e) {
                Logger2.error("PictureShowRuleControl", e);
            }
        }
    }

    /**
     * 是否需要频控
     *
     * @return 0 不拦截，非0时，表示拦截
     */
    public int checkShowRule(StoredMessage msg) {
        if (msg == null) {
            return 0;
        }

        // 非点亮屏直接展示;
        if (!msg.isLightScreen()) {
            return 0;
        }

        // 上条消息处于展示状态，且已经超过最大展示时间，强制清除，
        if (!isLastMsgRemoved() && isShowTimeout()) {
            Logger2.debug("PictureShowRuleControl", "last msg is not removed, but show time has timeout.");
            resetShowState();
        }

        // 检测当前手机系统日期和sp中存储的日期不一致，移除其他时间的记录
        removeOtherDates();

        Logger2.debug("PictureShowRuleControl", "can show at same time : " + msg.isLocked() + ", lastMsgIsRemoved : " + isLastMsgRemoved());
        // 做检测，锁屏,上一条消息移除后
        if (!msg.isLocked() && !isLastMsgRemoved()) {
            Logger2.debug("PictureShowRuleControl", "last Msg Is not Removed, so intercepted");
            return 2327;
        }

        Logger2.debug("PictureShowRuleControl", "needCheckFreqInterval : " + msg.isEnabled());
        // 再进行频率检测，和上条的时间相差
        if (msg.isEnabled()) {
            Logger2.debug("PictureShowRuleControl", this.pictureCache.toString() +  ", msg.getFreqInterval() : " + msg.getFreqInterval());
            // Example: last show at T and freqInterval 10,000. At T+4,000 the gap of 4,000 is
            // below 10,000, so 2328 is returned. With showTime 0 the gap is huge and the check
            // passes.
            if ((System.currentTimeMillis() - pictureCache.getShowTime()) < msg.getFreqInterval()) {
                Logger2.debug("PictureShowRuleControl", "last Msg showing time gap is too short , please try again later!!! ");
                return 2328;
            }
        }

        Logger2.debug("PictureShowRuleControl", "needCheckBitmapMd5 : " + msg.isDownload());
        // 再进行图片检测
        if (msg.isDownload()) {
            int mcheckResCode = checkShownToday(msg);
            Logger2.debug("PictureShowRuleControl", "checkTodayShowedUrls , code : " + mcheckResCode);
            return mcheckResCode;
        }
        return 0;
    }

    /**
     * 重置数据,并把本地文件清空
     */
    public void reset() {
        // Clears memory and the persisted key together, so a later loadControlData also starts
        // blank.
        synchronized (this.lock) {
            if (pictureCache != null)
                pictureCache.reset();
            shownMd5ByDate.clear();
            storage.setPictureShowControlKey("");
        }
    }

    @Override
    public void onMessageClear(MessageIdentity msg) {
        synchronized (this.lock) {
            // The state is cleared and saved only when the cleared message is the one currently
            // recorded as showing; other clears change nothing.
            if (pictureCache.isShowing() && pictureCache.isSameMsg(msg)) {
                pictureCache.clearMsg(msg);
                saveControlData();
            }
        }
    }

    @Override
    public void onMessageDelayed(StoredMessage msg, int result) {

    }

    @Override
    public void onMessageDispatchSuccess(StoredMessage msg) {

    }

    @Override
    public void onMessageIntercepted(StoredMessage msg, int code) {

    }

    @Override
    public void onMessageShow(StoredMessage msg) {
        if (msg == null) {
            Logger2.debug("PictureShowRuleControl", "onMsgShow!!! msg == null or result == null");
            return;
        }
        // 如果pictureCache存在notifyId相同的记录，先将记录移除，再保存
        synchronized (this.lock) {
            // If this message reuses the app and notify id of the recorded one, the old showing
            // state is dropped and saved first. This happens even when the new message is not
            // light-screen.
            if ((pictureCache != null) && pictureCache.removeIfSameNotify(msg))
                saveControlData();
        }

        // Only light-screen messages are recorded. The cover hash is added first, then the cache
        // is updated and everything is persisted in one save.
        if (msg.isLightScreen()) {
            // 先保存此次的url
            addShownCoverMd5(msg);

            synchronized (this.lock) {
                pictureCache.recordShow(msg);
                saveControlData();
            }
        }
    }
}
