/*
 * Keeps, for each app identity (a package name plus a user id), the recall instructions received
 * for push messages, and decides whether an arriving stored message should be recalled. There are
 * two stores. msgIdPool holds bare message ids, at most 3 per app and at most 20 apps.
 * instructionPool holds detailed instructions in deques bounded by a server-config size.
 * buildRecycleRequest tries four checks in order: notify id, strategy message id, keyword
 * ("fuzzy"), then the simple message id. Each check pairs a has* test, which prunes expired
 * entries, with a matching getter, which builds the result and removes one-shot instructions
 * (recycling frequency 1). Both pools are filled from the message database when the pool is built,
 * and again on onDelay.
 */
package app.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.IPushInterface.AppIdentity;
import com.vivo.push.docking.ArrivedMessageStore;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callback.StatusListener;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.recycle.RecycleInstructionMsg;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.NumberParser;
import recycle.RecycleDispatcher;
import recycle.RecycleInstruction;

/**
 * Lazily created singleton that serves as both the recall dispatcher and a status listener; all
 * state lives in the two maps keyed by AppIdentity.
 */
public class RecycleMsgPool implements RecycleDispatcher, StatusListener {
   /**
    * Assigned only inside the synchronized getInstance, so only one pool is ever built.
    */
   private static volatile RecycleMsgPool instance;
   /**
    * Becomes true only after a database load runs to the end. It lets a non-forced load be
    * skipped, while onDelay passes isOutside=true to reload anyway.
    */
   private volatile boolean initialized = false;
   /**
    * Per-app list of the most recent bare recall message ids, oldest at index 0. The lists are
    * CopyOnWriteArrayList, so containsMsgId can read them without a lock.
    */
   private Map<AppIdentity, List<Long>> msgIdPool = new ConcurrentHashMap<>();
   /**
    * Per-app deque of detailed instructions. ArrayDeque is not thread-safe, so every method that
    * reads or changes a deque first synchronizes on that deque object.
    */
   private Map<AppIdentity, Deque<RecycleInstructionMsg>> instructionPool = new ConcurrentHashMap<>();

   /**
    * Drops every instruction whose effectiveTime is positive and already past, whatever its
    * recycling frequency; an effectiveTime of 0 or less never expires here. For example,
    * effectiveTime 1000 at time 1500 is removed.
    */
   private void clearExpiredItems() {
      long currentTime = System.currentTimeMillis();
      int removedCount = 0;

      for (Map.Entry<AppIdentity, Deque<RecycleInstructionMsg>> entry : instructionPool.entrySet()) {
         AppIdentity appIdentity = entry.getKey();
         Deque<RecycleInstructionMsg> dequeList = entry.getValue();
         if (!CollectionUtils.isEmpty(dequeList)) {
            List<RecycleInstructionMsg> toRemoveList = new ArrayList<>();

            // Items are collected during iteration and removed only after it ends, because
            // changing an ArrayDeque while iterating over it throws
            // ConcurrentModificationException.
            synchronized (dequeList) {
               Iterator<RecycleInstructionMsg> iterator = dequeList.iterator();

               while (true) {
                  if (!iterator.hasNext()) {
                     if (!toRemoveList.isEmpty()) {
                        dequeList.removeAll(toRemoveList);
                        removedCount += toRemoveList.size();
                        Logger2.debug(
                           "RecycleMsgPool", "clearExpiredItems: removed ", toRemoveList.size(), " expired items from ", appIdentity
                        );
                     }
                     break;
                  }

                  RecycleInstructionMsg item = iterator.next();
                  if (item != null && item.getEffectiveTime() > 0L && currentTime > item.getEffectiveTime()) {
                     toRemoveList.add(item);
                  }
               }
            }
         }
      }

      if (removedCount > 0) {
         Logger2.debug("RecycleMsgPool", "clearExpiredItems: total removed ", removedCount, " expired items");
      }
   }

   /**
    * Used only while the caller holds the deque's lock. It scans for the item with the smallest
    * positive timestamp; items with a timestamp of 0 or less are never chosen. For timestamps [0,
    * 300, 200] it removes the 200 item. It returns false when no item qualifies, and
    * registerCallback then falls back to pollFirst.
    */
   private boolean removeOldestItem(Deque<RecycleInstructionMsg> dequeList) {
      RecycleInstructionMsg oldestItem = null;
      Iterator<RecycleInstructionMsg> iterator = dequeList.iterator();

      while (iterator.hasNext()) {
         RecycleInstructionMsg item = iterator.next();
         if (item.getTimestamp() > 0L && (oldestItem == null || item.getTimestamp() < oldestItem.getTimestamp())) {
            oldestItem = item;
         }
      }

      if (oldestItem == null) {
         return false;
      } else {
         dequeList.remove(oldestItem);
         return true;
      }
   }

   /**
    * The first call runs the constructor, which registers the listener and loads the database
    * before the instance is returned.
    */
   public static synchronized RecycleMsgPool getInstance() {
      if (instance == null) {
         instance = new RecycleMsgPool();
      }

      return instance;
   }

   private RecycleMsgPool() {
      // Registering here routes status callbacks (onDelay, onNotify) to this pool. The load that
      // follows always runs, because initialized is still false on a new instance.
      ListenerRegistry.getInstance().getStatusCache().register(this);
      this.loadFromDatabase(false);
   }

   /**
    * Decides whether a keyword-type instruction (type 2 or 3) applies to a message. It checks, in
    * order: identity, expiry, the optional time window, the filter bits, and then the type's own
    * rule. Any other type returns false.
    */
   private boolean isFuzzyMatch(
      RecycleInstructionMsg instructionItem,
      String pkgName,
      int userId,
      long msgTimeStamp,
      String title,
      String content,
      String coreSdkVer,
      StoredMessage storedMessage,
      boolean checkExpiry
   ) {
      if (!TextUtils.equals(pkgName, instructionItem.getPkgName()) || userId != instructionItem.getUserId()) {
         return false;
      } else if (instructionItem.getRecyclingFrequency() != 1 && instructionItem.getEffectiveTime() > 0L && System.currentTimeMillis() > instructionItem.getEffectiveTime()) {
         return false;
      } else if (checkExpiry) {
         if (instructionItem.getStartTime() > 0L && msgTimeStamp < instructionItem.getStartTime()) {
            return false;
         }

         if (instructionItem.getEndTime() > 0L && msgTimeStamp > instructionItem.getEndTime()) {
            return false;
         }
      }

      // passesFilter returning true means the message is excluded. A filterType of -1 or 0 turns
      // filtering off.
      if (instructionItem.getFilterType() != -1 && instructionItem.getFilterType() != 0 && this.passesFilter(instructionItem.getFilterType(), storedMessage)) {
         Logger2.debug("RecycleMsgPool", "isTargetFuzzyItem filtered by filterType=", instructionItem.getFilterType());
         return false;
      } else if (instructionItem.isRevokeType3()) {
         String keyword = instructionItem.getKeyword();
         if (TextUtils.isEmpty(keyword)) {
            return false;
         } else {
            boolean titleMatch = !TextUtils.isEmpty(title) && title.contains(keyword);
            boolean contentMatch = !TextUtils.isEmpty(content) && content.contains(keyword);
            return titleMatch || contentMatch;
         }
      } else if (instructionItem.isRevokeType2()) {
         // A type-2 instruction needs a non-empty core SDK version equal to the caller's value.
         // Its keyword is optional: when the keyword is empty, the version match alone is enough.
         String pkgProp = instructionItem.getCoreSdkVer();
         if (TextUtils.isEmpty(pkgProp)) {
            return false;
         } else if (!TextUtils.equals(pkgProp, coreSdkVer)) {
            return false;
         } else {
            String keyword = instructionItem.getKeyword();
            if (!TextUtils.isEmpty(keyword)) {
               boolean titleMatch = !TextUtils.isEmpty(title) && title.contains(keyword);
               boolean contentMatch = !TextUtils.isEmpty(content) && content.contains(keyword);
               if (!titleMatch && !contentMatch) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Matches a message-id instruction on package, user and exact message id, then applies the
    * filter bits, then validity. Frequency 1 is always valid. Otherwise effectiveTime must be 0,
    * or positive and not yet passed. A negative effectiveTime, such as -5, fails both checks and
    * returns false.
    */
   private boolean isMsgIdMatch(
      RecycleInstructionMsg instructionItem, String packageName, long msgId, int userId, StoredMessage storedMessage
   ) {
      if (!TextUtils.equals(packageName, instructionItem.getPkgName())) {
         return false;
      } else if (userId != instructionItem.getUserId()) {
         return false;
      } else if (msgId != instructionItem.getMessageId()) {
         // No null check on storedMessage is needed here, because passesFilter returns false for
         // null.
         return false;
      } else if (instructionItem.getFilterType() != -1 && instructionItem.getFilterType() != 0 && this.passesFilter(instructionItem.getFilterType(), storedMessage)) {
         Logger2.debug("RecycleMsgPool", "isTargetMsgItem filtered by filterType=", instructionItem.getFilterType());
         return false;
      } else if (instructionItem.getRecyclingFrequency() == 1) {
         return true;
      } else if (instructionItem.getEffectiveTime() > 0L && System.currentTimeMillis() <= instructionItem.getEffectiveTime()) {
         return true;
      } else {
         return instructionItem.getEffectiveTime() == 0L;
      }
   }

   /**
    * Same validity rules as isMsgIdMatch, except that the notification id replaces the message id,
    * and the filter is skipped outright when storedMessage is null.
    */
   private boolean isNotifyIdMatch(
      RecycleInstructionMsg recycleInstruction, String packageName, int notifyId, int userId, StoredMessage storedMessage
   ) {
      if (!TextUtils.equals(packageName, recycleInstruction.getPkgName())) {
         return false;
      } else if (notifyId != recycleInstruction.getNotifyId()) {
         return false;
      } else if (userId != recycleInstruction.getUserId()) {
         return false;
      } else if (storedMessage != null
         && recycleInstruction.getFilterType() != -1
         && recycleInstruction.getFilterType() != 0
         && this.passesFilter(recycleInstruction.getFilterType(), storedMessage)) {
         Logger2.debug("RecycleMsgPool", "isTargetNotifyIdItem filtered by filterType=", recycleInstruction.getFilterType());
         return false;
      } else if (recycleInstruction.getRecyclingFrequency() == 1) {
         return true;
      } else if (recycleInstruction.getEffectiveTime() > 0L && System.currentTimeMillis() <= recycleInstruction.getEffectiveTime()) {
         return true;
      } else {
         return recycleInstruction.getEffectiveTime() == 0L;
      }
   }

   /**
    * 根据 filterType 与 StoredMessage 的属性判断消息是否应被过滤（返回 true 表示过滤）
    *
    * filterType 是按位 OR 组合，任一位命中即过滤：
    * - 0x01：透传消息（isTransparent()==true）且不是聚合消息（isGroupSummary()==false）
    * - 0x02：isWorking()==true
    * - 0x04：是聚合消息（isGroupSummary()==true）
    */
   private boolean passesFilter(int filterType, StoredMessage storedMessage) {
      // A missing message is never filtered, so instructions still match when no stored message is
      // supplied.
      if (storedMessage == null) {
         return false;
      } else {
         // 三个属性判断（来自 StoredMessage）
         boolean isTransparent = storedMessage.isTransparent();
         boolean isWorking = storedMessage.isStyleActive();
         boolean isGroupSummary = storedMessage.isGroupSummary();
         // Each set bit is tested on its own. For example, filterType 5 (bits 1 and 4) filters a
         // group-summary message through bit 4, and a transparent non-summary message through bit
         // 1.
         if ((filterType & 1) != 0 && isTransparent && !isGroupSummary) {
            return true;
         } else if ((filterType & 2) != 0 && isWorking) {
            return true;
         } else {
            return (filterType & 4) != 0 && isGroupSummary;
         }
      }
   }

   /**
    * Synchronized on the pool so that concurrent calls cannot both create a list for the same app.
    * Invalid identities and duplicate ids are ignored. The list keeps the last 3 ids: [1,2,3] plus
    * 4 gives [2,3,4].
    */
   @Override
   public synchronized void handleRecycle(String packageName, long messageId, int userId) {
      AppIdentity appIdentity = new AppIdentity(packageName, userId);
      if (!appIdentity.isValid()) {
         return;
      }
      List<Long> uidMessageIds = this.msgIdPool.get(appIdentity);
      if (uidMessageIds == null) {
         uidMessageIds = new CopyOnWriteArrayList<>();
      }
      if (uidMessageIds.contains(messageId)) {
         Logger2.info("RecycleMsgPool", "recycle message is already in pool, abort put.");
         return;
      }
      while (uidMessageIds.size() >= 3) {
         uidMessageIds.remove(0);
      }
      uidMessageIds.add(messageId);
      // An existing list has already been changed in place, so only a newly created list has to be
      // put into the map.
      if (this.msgIdPool.containsKey(appIdentity)) {
         return;
      }
      // At 20 apps the whole map is cleared, not just one entry, so every app loses its stored ids
      // before the new list is added.
      if (this.msgIdPool.size() >= 20) {
         Logger2.info("RecycleMsgPool", "message recycle pool size has up to limit, clear pool.");
         this.msgIdPool.clear();
      }
      this.msgIdPool.put(appIdentity, uidMessageIds);
   }

   @Override
   public RecycleDispatcher.InstructionPair buildRecycleRequest(StoredMessage kStoredMessage) {
      if (kStoredMessage == null) {
         return null;
      } else {
         // The package name for every lookup is taken from getLargeIconUrl(), and the strategy and
         // fuzzy checks read it again in the same way.
         String packageName = kStoredMessage.getLargeIconUrl();
         int userId = kStoredMessage.getUserId();
         // A message id that cannot be parsed becomes -1, so it can only equal an instruction id
         // or pool id that is itself -1.
         long msgId = NumberParser.parseLongOr(kStoredMessage.getMessageId(), -1L);
         int notifyId = kStoredMessage.getNotifyId();
         // A notify id of -1 skips the notify-id path entirely.
         if (notifyId != -1 && this.hasNotifyIdRecycle(packageName, notifyId, userId, kStoredMessage)) {
            Logger2.debug("RecycleMsgPool", "checkRecycleMatch: hit NotifyId path, notifyId=", notifyId);
            RecycleInstruction instructionMsg = this.createRecycleInstruction(packageName, notifyId, userId, kStoredMessage);
            return new RecycleDispatcher.InstructionPair(instructionMsg, "notifyId");
         } else if (this.hasStrategyMsgIdRecycle(kStoredMessage, msgId)) {
            Logger2.debug("RecycleMsgPool", "checkRecycleMatch: hit strategy MsgId path, msgId=", msgId);
            RecycleInstruction instructionMsg = this.getMatchedMsgIdInstruction(packageName, msgId, userId, kStoredMessage);
            return new RecycleDispatcher.InstructionPair(instructionMsg, "msgId");
         } else {
            // The fixed value 6800, as a string, is what type-2 instructions must carry as their
            // core SDK version to match.
            String coreSdkVer = String.valueOf(6800L);
            if (this.hasFuzzyRecycle(kStoredMessage, coreSdkVer)) {
               Logger2.debug("RecycleMsgPool", "checkRecycleMatch: hit fuzzy path, msgId=", msgId);
               RecycleInstruction instructionMsg = this.getMatchedFuzzyInstruction(kStoredMessage, coreSdkVer);
               return new RecycleDispatcher.InstructionPair(instructionMsg, "fuzzy");
            } else if (this.containsMsgId(packageName, msgId, userId)) {
               Logger2.debug("RecycleMsgPool", "checkRecycleMatch: hit simple MsgId path, msgId=", msgId);
               RecycleInstruction instructionMsg = this.getMatchedMsgIdInstruction(packageName, msgId, userId, kStoredMessage);
               return new RecycleDispatcher.InstructionPair(instructionMsg, "msgId");
            } else {
               return null;
            }
         }
      }
   }

   @Override
   public RecycleInstruction createRecycleInstruction(String packageName, int notifyId, int userId, StoredMessage kStoredMessage) {
      AppIdentity appIdentity = new AppIdentity(packageName, userId);
      if (!appIdentity.isValid()) {
         return null;
      }
      Deque<RecycleInstructionMsg> instructions = this.instructionPool.get(appIdentity);
      if (CollectionUtils.isEmpty(instructions)) {
         return null;
      }
      synchronized (instructions) {
         RecycleInstructionMsg target = null;
         RecycleInstruction matchedInstruction = null;
         for (RecycleInstructionMsg item : instructions) {
            if (item != null && item.isRevokeType4() && this.isNotifyIdMatch(item, packageName, notifyId, userId, kStoredMessage)) {
               target = item;
               RecycleInstruction instructionMsg = new RecycleInstruction();
               instructionMsg.setPkgName(packageName);
               instructionMsg.setUserId(userId);
               instructionMsg.setNotifyId(notifyId);
               instructionMsg.setRevokeType(4);
               instructionMsg.setEffectiveTime(item.getEffectiveTime());
               instructionMsg.setRecyclingFrequency(item.getRecyclingFrequency());
               instructionMsg.setFilterType(item.getFilterType());
               instructionMsg.setInstructionMsgId(item.getInstructionMsgId());
               matchedInstruction = instructionMsg;
               break;
            }
         }

         // A one-shot instruction is consumed here, so a later message with the same notify id no
         // longer matches it.
         if (target != null && target.getRecyclingFrequency() == 1) {
            instructions.remove(target);
            Logger2.debug("RecycleMsgPool", "getMatchedNotifyIdInstruction hit and remove, notifyId=", notifyId);
         }
         return matchedInstruction;
      }
   }

   @Override
   public void registerCallback(AppIdentity appIdentity, RecycleInstructionMsg instructionMsg) {
      Logger2.debug("RecycleMsgPool", "put appIdentity=", appIdentity, " instructionMsg=", instructionMsg);
      if (appIdentity != null && appIdentity.isValid() && instructionMsg != null) {
         int maxPoolSize = DependencyManager.getInstance().getServerConfig().getMaxPoolSizePerPackageMsgId();
         if (this.instructionPool.size() >= 20) {
            Logger2.info("RecycleMsgPool", "message recycle pool size has up to limit, clear pool.");
            this.instructionPool.clear();
         }
         // compute is atomic per key in ConcurrentHashMap. The deque lock is still taken inside
         // it, because the match methods use the deque outside compute.
         this.instructionPool.compute(appIdentity, (packageName, instructions) -> {
            if (instructions == null) {
               instructions = new ArrayDeque<>();
            }
            synchronized (instructions) {
            // Duplicates are detected with contains, that is, by the instruction's equals, so
            // reloading the same rows adds nothing.
            if (instructions.contains(instructionMsg)) {
               Logger2.info("RecycleMsgPool", "put message is already in pool, abort put.");
               return instructions;
            } else {
               // The deque is trimmed until there is room for one more item. For example, with
               // maxPoolSize 3 and timestamps [500, 0, 100], the 100 item is removed before the
               // new one is added.
               while (instructions.size() >= maxPoolSize) {
                  if (!this.removeOldestItem(instructions)) {
                     instructions.pollFirst();
                  }
                  Logger2.debug("RecycleMsgPool", "put remove oldest item due to pool size limit, maxSize=", maxPoolSize);
               }
               instructions.add(instructionMsg);
               return instructions;
            }
            }
         });
         Logger2.debug("RecycleMsgPool", "put success, size=", this.instructionPool.size());
      }
   }

   @Override
   public void onDelay(int code) {
      Logger2.debug("RecycleMsgPool", "onLongConnectSuccess code=", code, ", reload recycle instructions from database");
      this.loadFromDatabase(true);
   }

   /**
    * Builds the keyword-path result with the same arguments that hasFuzzyRecycle checks, copying
    * every keyword, window and validity field. Without notification info, title and content stay
    * null, so only a type-2 instruction with an empty keyword can match.
    */
   public RecycleInstruction getMatchedFuzzyInstruction(StoredMessage storedMessage, String coreSdkVer) {
      if (storedMessage == null) {
         return null;
      }
      String packageName = storedMessage.getLargeIconUrl();
      int userId = storedMessage.getUserId();
      long msgTimeStamp = storedMessage.getTimeStamp();
      String title = null;
      String content = null;
      if (storedMessage.getNotificationInfo() != null) {
         title = storedMessage.getNotificationInfo().getTitle();
         content = storedMessage.getNotificationInfo().getContent();
      }
      AppIdentity appIdentity = new AppIdentity(packageName, userId);
      if (!appIdentity.isValid()) {
         return null;
      }
      Deque<RecycleInstructionMsg> instructions = this.instructionPool.get(appIdentity);
      if (CollectionUtils.isEmpty(instructions)) {
         return null;
      }
      synchronized (instructions) {
         RecycleInstructionMsg target = null;
         RecycleInstruction matchedInstruction = null;
         for (RecycleInstructionMsg item : instructions) {
            if (item != null && item.isRevokeType2Or3() && this.isFuzzyMatch(item, packageName, userId, msgTimeStamp, title, content, coreSdkVer, storedMessage, true)) {
               target = item;
               RecycleInstruction instructionMsg = new RecycleInstruction();
               instructionMsg.setPkgName(packageName);
               instructionMsg.setUserId(userId);
               instructionMsg.setRevokeType(item.getRevokeType());
               instructionMsg.setKeyword(item.getKeyword());
               instructionMsg.setCoreSdkVer(item.getCoreSdkVer());
               instructionMsg.setStartTime(item.getStartTime());
               instructionMsg.setEndTime(item.getEndTime());
               instructionMsg.setEffectiveTime(item.getEffectiveTime());
               instructionMsg.setRecyclingFrequency(item.getRecyclingFrequency());
               instructionMsg.setFilterType(item.getFilterType());
               instructionMsg.setInstructionMsgId(item.getInstructionMsgId());
               matchedInstruction = instructionMsg;
               break;
            }
         }

         // A one-shot keyword instruction is removed once it has produced a result.
         if (target != null && target.getRecyclingFrequency() == 1) {
            instructions.remove(target);
            Logger2.debug("RecycleMsgPool", "getMatchedFuzzyInstruction hit and remove, revokeType=", target.getRevokeType());
         }
         return matchedInstruction;
      }
   }

   /**
    * Works in two phases. First it looks for a type-0 or type-1 instruction with the same message
    * id that is neither expired nor filtered; the first one found gives a result whose revoke type
    * is always 1. If there is none, it falls back to the bare id in msgIdPool.
    */
   public RecycleInstruction getMatchedMsgIdInstruction(String packageName, long messageId, int userId, StoredMessage storedMessage) {
      AppIdentity appIdentity = new AppIdentity(packageName, userId);
      if (!appIdentity.isValid()) {
         return null;
      }
      Deque<RecycleInstructionMsg> instructions = this.instructionPool.get(appIdentity);
      if (!CollectionUtils.isEmpty(instructions)) {
         synchronized (instructions) {
            RecycleInstructionMsg matchedItem = null;
            RecycleInstruction result = null;

            for (RecycleInstructionMsg item : instructions) {
               if (item != null && item.isRevokeType0Or1() && item.getMessageId() == messageId) {
                  // An instruction with recycling frequency 1 is never treated as expired here.
                  // Expired entries are only skipped here, not removed.
                  if (item.getRecyclingFrequency() != 1 && item.getEffectiveTime() > 0L && System.currentTimeMillis() > item.getEffectiveTime()) {
                     Logger2.debug("RecycleMsgPool", "getMatchedMsgIdInstruction expired, msgId=", messageId);
                  } else {
                     // 按 filterType 过滤
                     if (storedMessage != null
                        && item.getFilterType() != -1
                        && item.getFilterType() != 0
                        && this.passesFilter(item.getFilterType(), storedMessage)) {
                        Logger2.debug("RecycleMsgPool", "getMatchedMsgIdInstruction filtered by filterType=", item.getFilterType());
                     } else {
                        result = new RecycleInstruction();
                        result.setPkgName(packageName);
                        result.setUserId(userId);
                        result.setRecycleMsgId(messageId);
                        result.setRevokeType(1);
                        result.setEffectiveTime(item.getEffectiveTime());
                        result.setRecyclingFrequency(item.getRecyclingFrequency());
                        result.setFilterType(item.getFilterType());
                        result.setInstructionMsgId(item.getInstructionMsgId());
                        matchedItem = item;
                        break;
                     }
                  }
               }
            }

            // A one-shot instruction that matched is removed, so the same message id cannot be
            // recalled through it twice.
            if (matchedItem != null && matchedItem.getRecyclingFrequency() == 1) {
               instructions.remove(matchedItem);
               Logger2.debug("RecycleMsgPool", "getMatchedMsgIdInstruction hit and remove (strategy), msgId=", messageId);
            }

            if (result != null) {
               return result;
            }
         }
      }

      // Also reached when the deque exists but nothing in it matched. The returned instruction
      // carries only package, user, message id and revoke type 1.
      List<Long> uidMessageIds = this.msgIdPool.get(appIdentity);
      if (!CollectionUtils.isEmpty(uidMessageIds) && uidMessageIds.contains(messageId)) {
         RecycleInstruction instructionMsg = new RecycleInstruction();
         instructionMsg.setPkgName(packageName);
         instructionMsg.setUserId(userId);
         instructionMsg.setRecycleMsgId(messageId);
         instructionMsg.setRevokeType(1);
         return instructionMsg;
      }
      return null;
   }

   /**
    * Reports whether any type-2 or type-3 instruction fits the message. The instruction itself is
    * left in place; getMatchedFuzzyInstruction is what consumes it.
    */
   public boolean hasFuzzyRecycle(StoredMessage storedMessage, String coreSdkVer) {
      if (storedMessage == null) {
         return false;
      } else {
         String pkgName = storedMessage.getLargeIconUrl();
         int userId = storedMessage.getUserId();
         long msgTimeStamp = storedMessage.getTimeStamp();
         String title = null;
         String content = null;
         if (storedMessage.getNotificationInfo() != null) {
            title = storedMessage.getNotificationInfo().getTitle();
            content = storedMessage.getNotificationInfo().getContent();
         }
         Logger2.debug(
            "RecycleMsgPool",
            "hasFuzzyRecycle pkgName=",
            pkgName,
            " userId=",
            userId,
            " msgTimeStamp=",
            msgTimeStamp,
            " title=",
            title,
            " coreSdkVer=",
            coreSdkVer
         );
         AppIdentity appIdentity = new AppIdentity(pkgName, userId);
         if (!appIdentity.isValid()) {
            return false;
         }
         Deque<RecycleInstructionMsg> instructions = this.instructionPool.get(appIdentity);
         if (CollectionUtils.isEmpty(instructions)) {
            return false;
         }
         boolean hasFuzzy = false;
         synchronized (instructions) {
            List<RecycleInstructionMsg> toRemoveList = new ArrayList<>();
            for (RecycleInstructionMsg item : instructions) {
               if (item != null && item.isRevokeType2Or3()) {
                  if (this.isFuzzyMatch(item, pkgName, userId, msgTimeStamp, title, content, coreSdkVer, storedMessage, true)) {
                     hasFuzzy = true;
                     break;
                  }
                  // Pruning only covers non-matching items visited before the loop breaks, so
                  // expired items after the first match stay in the deque.
                  if (item.getRecyclingFrequency() != 1 && item.getEffectiveTime() > 0L && System.currentTimeMillis() > item.getEffectiveTime()) {
                     toRemoveList.add(item);
                     Logger2.debug("RecycleMsgPool", "hasFuzzyRecycle expired and remove, revokeType=", item.getRevokeType());
                  }
               }
            }
            if (!toRemoveList.isEmpty()) {
               instructions.removeAll(toRemoveList);
            }
         }
         return hasFuzzy;
      }
   }

   /**
    * Same pattern as hasFuzzyRecycle, but for type-4 notify-id instructions. It prunes expired,
    * non-one-shot entries seen before the first match.
    */
   public boolean hasNotifyIdRecycle(String packageName, int notifyId, int userId, StoredMessage storedMessage) {
      Logger2.debug("RecycleMsgPool", "hasNotifyIdRecycle pkgName.", packageName, " notifyId= ", notifyId, " userId= ", userId);
      AppIdentity appIdentity = new AppIdentity(packageName, userId);
      if (!appIdentity.isValid()) {
         return false;
      }
      Deque<RecycleInstructionMsg> recycleMsgList = this.instructionPool.get(appIdentity);
      Logger2.debug("RecycleMsgPool", "hasNotifyIdRecycle. recycleMsgList= ", recycleMsgList);
      if (CollectionUtils.isEmpty(recycleMsgList)) {
         return false;
      }
      boolean isRecycle = false;
      synchronized (recycleMsgList) {
         List<RecycleInstructionMsg> toRemoveList = new ArrayList<>();
         for (RecycleInstructionMsg item : recycleMsgList) {
            if (item != null && item.isRevokeType4()) {
               if (this.isNotifyIdMatch(item, packageName, notifyId, userId, storedMessage)) {
                  isRecycle = true;
                  break;
               }
               if (item.getRecyclingFrequency() != 1 && item.getEffectiveTime() > 0L && System.currentTimeMillis() > item.getEffectiveTime()) {
                  toRemoveList.add(item);
               }
            }
         }
         if (!toRemoveList.isEmpty()) {
            recycleMsgList.removeAll(toRemoveList);
         }
         Logger2.debug("RecycleMsgPool", " hasNotifyIdRecycle remove recycleMsgList=", recycleMsgList);
      }
      return isRecycle;
   }

   /**
    * This status callback is left empty, so notify codes have no effect on the pool.
    */
   @Override
   public void onNotify(int code) {
   }

   /**
    * Checks only the bare-id pool, which has no expiry. An id stays there until 3 newer ids for
    * the app, or a full clear at 20 apps, push it out.
    */
   public boolean containsMsgId(final String packageName, long msgId, int userId) {
      AppIdentity appIdentity = new AppIdentity(packageName, userId);
      if (!appIdentity.isValid()) {
         return false;
      }
      List<Long> uidMessageIds = this.msgIdPool.get(appIdentity);
      return CollectionUtils.isEmpty(uidMessageIds) ? false : uidMessageIds.contains(msgId);
   }

   /**
    * Same pattern as hasNotifyIdRecycle, but for type-0 and type-1 message-id instructions. The
    * message id arrives already parsed from the caller.
    */
   public boolean hasStrategyMsgIdRecycle(final StoredMessage storedMessage, final long msgId) {
      if (storedMessage == null) {
         return false;
      } else {
         String pkgName = storedMessage.getLargeIconUrl();
         int userId = storedMessage.getUserId();
         Logger2.debug("RecycleMsgPool", "hasStrategyMsgIdRecycle pkgName=", pkgName, " msgId=", msgId, " userId=", userId);
         AppIdentity appIdentity = new AppIdentity(pkgName, userId);
         if (!appIdentity.isValid()) {
            return false;
         }
         Deque<RecycleInstructionMsg> instructions = this.instructionPool.get(appIdentity);
         if (CollectionUtils.isEmpty(instructions)) {
            return false;
         }
         boolean isRecycle = false;
         synchronized (instructions) {
            List<RecycleInstructionMsg> toRemoveList = new ArrayList<>();
            for (RecycleInstructionMsg item : instructions) {
               if (item != null && item.isRevokeType0Or1()) {
                  if (this.isMsgIdMatch(item, pkgName, msgId, userId, storedMessage)) {
                     isRecycle = true;
                     break;
                  }
                  if (item.getRecyclingFrequency() != 1 && item.getEffectiveTime() > 0L && System.currentTimeMillis() > item.getEffectiveTime()) {
                     toRemoveList.add(item);
                     Logger2.debug("RecycleMsgPool", "hasStrategyMsgIdRecycle expired and remove, msgId=", item.getMessageId());
                  }
               }
            }
            if (!toRemoveList.isEmpty()) {
               instructions.removeAll(toRemoveList);
            }
         }
         return isRecycle;
      }
   }

   /**
    * Fills both pools from the stored recall instructions after first pruning expired in-memory
    * items. A null context, a missing store, an empty result or any exception ends the load early
    * and leaves initialized false, so a later non-forced call tries again.
    */
   public void loadFromDatabase(boolean isOutside) {
      if (!isOutside && this.initialized) {
         Logger2.info("RecycleMsgPool", "loadFromDatabase: already initialized, skip");
      } else {
         try {
            this.clearExpiredItems();
            Context context = PushCoreController.getInstance().getContext();
            if (context == null) {
               Logger2.info("RecycleMsgPool", "loadFromDatabase: context is null");
               return;
            }
            // The message cache is cast to ArrivedMessageStore. If it is some other type, the
            // ClassCastException is caught below and logged.
            ArrivedMessageStore dbStore = (ArrivedMessageStore) MqttPushConnection.getInstance(context).getMessageCache();
            if (dbStore == null) {
               Logger2.info("RecycleMsgPool", "loadFromDatabase: dbStore is null");
               return;
            }
            List<RecycleInstruction> dbInstructions = dbStore.queryValidRecycleInstructions();
            if (CollectionUtils.isEmpty(dbInstructions)) {
               Logger2.info("RecycleMsgPool", "loadFromDatabase: no valid instructions found");
               return;
            }
            Logger2.debug("RecycleMsgPool", "loadFromDatabase: found ", dbInstructions.size(), " instructions");
            long currentTime = System.currentTimeMillis();
            for (RecycleInstruction dbInstruction : dbInstructions) {
               if (dbInstruction == null) {
                  continue;
               }
               // The database expiry check ignores recycling frequency, so a one-shot row past its
               // effectiveTime is not loaded, even though the in-memory match checks would exempt
               // it.
               if (dbInstruction.getEffectiveTime() > 0L && currentTime > dbInstruction.getEffectiveTime()) {
                  Logger2.debug("RecycleMsgPool", "loadFromDatabase: skip expired instruction, effectiveTime=", dbInstruction.getEffectiveTime(), " revokeType=", dbInstruction.getRevokeType());
                  continue;
               }
               int actualRevokeType = dbInstruction.getRevokeType();
               AppIdentity appIdentity = new AppIdentity(dbInstruction.getPkgName(), dbInstruction.getUserId());
               // A row that has a notify id goes to the notify-id path first, whatever its revoke
               // type says.
               if (dbInstruction.hasNotifyId()) {
                  RecycleInstructionMsg instructionMsg = RecycleInstructionMsg.createNotifyRevoke(dbInstruction.getRecycleMsgId(), dbInstruction.getNotifyId(), dbInstruction.getPkgName(), dbInstruction.getUserId(), dbInstruction.getEffectiveTime(), dbInstruction.getRecyclingFrequency(), dbInstruction.getFilterType(), dbInstruction.getInstructionMsgId());
                  // The row's creation time becomes the timestamp that removeOldestItem uses to
                  // choose which item to evict.
                  instructionMsg.setTimestamp(dbInstruction.getCreateTime());
                  this.registerCallback(appIdentity, instructionMsg);
                  Logger2.debug("RecycleMsgPool", "loadFromDatabase: loaded NotifyId path instruction, notifyId=", dbInstruction.getNotifyId());
                  continue;
               }
               if (actualRevokeType == 3 || actualRevokeType == 2) {
                  RecycleInstructionMsg instructionMsg = RecycleInstructionMsg.createKeywordRevoke(actualRevokeType, dbInstruction.getKeyword(), dbInstruction.getCoreSdkVer(), dbInstruction.getStartTime(), dbInstruction.getEndTime(), dbInstruction.getEffectiveTime(), dbInstruction.getRecyclingFrequency(), dbInstruction.getFilterType(), dbInstruction.getPkgName(), dbInstruction.getUserId(), dbInstruction.getInstructionMsgId());
                  instructionMsg.setTimestamp(dbInstruction.getCreateTime());
                  this.registerCallback(appIdentity, instructionMsg);
                  Logger2.debug("RecycleMsgPool", "loadFromDatabase: loaded fuzzy path instruction, revokeType=", actualRevokeType, " keyword=", dbInstruction.getKeyword(), " coreSdkVer=", dbInstruction.getCoreSdkVer());
               } else if (dbInstruction.isRevokable()) {
                  RecycleInstructionMsg instructionMsg = RecycleInstructionMsg.createMessageIdRevoke(dbInstruction.getRecycleMsgId(), dbInstruction.getFilterType(), dbInstruction.getEffectiveTime(), dbInstruction.getRecyclingFrequency(), dbInstruction.getPkgName(), dbInstruction.getUserId(), dbInstruction.getInstructionMsgId());
                  instructionMsg.setTimestamp(dbInstruction.getCreateTime());
                  this.registerCallback(appIdentity, instructionMsg);
                  Logger2.debug("RecycleMsgPool", "loadFromDatabase: loaded MsgId path instruction, recycleMsgId=", dbInstruction.getRecycleMsgId(), " filterType=", dbInstruction.getFilterType());
               } else {
                  // A row that is neither keyword-type nor revokable becomes a bare id in
                  // msgIdPool, subject to the 3-per-app and 20-app limits.
                  this.handleRecycle(dbInstruction.getPkgName(), dbInstruction.getRecycleMsgId(), dbInstruction.getUserId());
                  Logger2.debug("RecycleMsgPool", "loadFromDatabase: loaded simple MsgId path instruction, recycleMsgId=", dbInstruction.getRecycleMsgId());
               }
            }
            // Reached only after every row has been handled without an exception.
            this.initialized = true;
            Logger2.info("RecycleMsgPool", "loadFromDatabase: initialization completed");
         } catch (Exception e) {
            Logger2.error("RecycleMsgPool", "loadFromDatabase error", e);
         }
      }
   }
}
