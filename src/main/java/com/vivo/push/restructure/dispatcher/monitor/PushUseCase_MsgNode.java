/*
 * Test use cases for the node chain and its helpers; each returns 0 on pass and another value on
 * failure. Some build chains with null callbacks and call MessageInterceptorImpl's cache and
 * database methods directly. Others run full dispatches through CoreMessageNodeManager, block on a
 * CountDownLatch until a callback fires, and copy the result code into mCode. Test ids are offsets
 * from s_id.
 */
package com.vivo.push.restructure.dispatcher.monitor;

import android.util.LruCache;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.usecase.BaseUseCase;
import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

import app.crypto.ClockingManager;
import app.util2.CollectionUtils;
import app.util2.DateUtils2;
import app.util2.Logger2;
import dispatch.DispatchManager;
import dispatch.MessageChecker;
import dispatch.ResultCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@VivoUseCase(name = "消息派发用例集合")
public class PushUseCase_MsgNode extends BaseUseCase {

  /**
   * Base id for all tests in this class; for example, addToDB's id is 20000 + 20 = 20020.
   */
  private static final int s_id = 20000;

  /**
   * Written by callbacks and returned by the test that owns them; reset to 0 before each dispatch
   * that uses it.
   */
  private int mCode = 0;

  public PushUseCase_MsgNode() {
    super();
  }

  @VivoTest(id = s_id + 20, name = "node 节点监控插入到db")
  public int addToDB() {
    // Builds a non-low transparent message, since the builder is given false.
    MessageStore.StoredMessage msg = createOpenClientTransparentMessage(createOpenClientTranslateBuilder(false));

    // Null callbacks are enough here because the chain is never executed; it is only handed to
    // addToDb together with the message.
    MessageNode<MessageStore.StoredMessage> cacheNode = new CacheNode(msg, null);
    MessageNode<MessageStore.StoredMessage> saveDbNode = new SaveDbNode(msg, null);
    MessageNode<MessageStore.StoredMessage> dispatchNode = new DispatchNode(msg, null);
    cacheNode.setNext(saveDbNode);
    saveDbNode.setNext(dispatchNode);

    MessageInterceptorImpl storeImpl = new MessageInterceptorImpl();
    long addResult = storeImpl.addToDb(msg, cacheNode);
    // addToDb signals failure with -1, so any other result counts as a pass.
    return (addResult != -1) ? 0 : -1;
  }

  @VivoTest(id = s_id + 40, name = "node 删除数据库")
  public int deleteDB() {
    // Passes only when the monitor database existed and deleteDatabase removed it.
    boolean result = PushCoreController.getInstance().getContext().deleteDatabase("node_monitor.db");
    return (result) ? 0 : -1;
  }

  @VivoTest(id = s_id + 30, name = "node先添加到db，再从db删除")
  public int deleteMsgFromDB() {
    MessageStore.StoredMessage msg = createOpenClientTransparentMessage(createOpenClientTranslateBuilder(false));
    MessageNode<MessageStore.StoredMessage> cacheNode = new CacheNode(msg, null);
    MessageNode<MessageStore.StoredMessage> saveDbNode = new SaveDbNode(msg, null);
    MessageNode<MessageStore.StoredMessage> dispatchNode = new DispatchNode(msg, null);
    cacheNode.setNext(saveDbNode);
    saveDbNode.setNext(dispatchNode);

    MessageInterceptorImpl storeImpl = new MessageInterceptorImpl();

    storeImpl.addToDb(msg, cacheNode);

    // Passes when the row just inserted can be read back by message ID and user ID.
    return (storeImpl.getFromDb(msg.getMessageId(), msg.getUserId()) != null) ? 0 : -1;
  }

  @VivoTest(id = s_id + 80, name = "触发验证低透传")
  public int lowTransParentTest() {
    // Only starts a dispatch through the standard three-node chain; the outcome is never checked,
    // so this always returns 0.
    MessageStore.StoredMessage msg = createOpenClientTransparentMessage(createOpenClientTranslateBuilder(true));
    CoreMessageNodeManager.getInstance().dispatch(msg);
    return 0;
  }

  @VivoTest(id = s_id + 81, name = "触发验证低透传_抖音")
  public int lowTransParentTestDouying() {
    MqttPublishPayload.MessageInfo.Builder lowTransParentBuilder = createOpenClientTranslateBuilder(true);
    // Same flow as lowTransParentTest, but the message carries a fixed appId and package name.
    lowTransParentBuilder.setAppId(10832);
    lowTransParentBuilder.setPackageName("com.ss.android.ugc.aweme");

    MessageStore.StoredMessage msg = createOpenClientTransparentMessage(lowTransParentBuilder);
    CoreMessageNodeManager.getInstance().dispatch(msg);
    return 0;
  }

  @VivoTest(id = s_id + 90, name = "验证低透传超时场景")
  public int lowTranslateTimeout() {
    MqttPublishPayload.MessageInfo.Builder lowTransParentBuilder = createOpenClientTranslateBuilder(true);
    // Sets the message timeout to 0 to build the timeout case; the test passes only when mCode
    // equals 2144 at the return.
    lowTransParentBuilder.setTimeOut(0L);
    MessageStore.StoredMessage msg = createOpenClientTransparentMessage(lowTransParentBuilder);
    mCode = 0;

    // Only onNodeError records anything; a chain that completes leaves mCode at 0, which makes the
    // test return 0 as well.
    NodeCallback callBack = new NodeCallback() {
      @Override
      public void onAllNodeExecuteComplete(Object message) {

      }

      @Override
      public void onNodeError(MessageNode node, Object message, int resultCode) {
        mCode = resultCode;
      }

      @Override
      public void setFirstNode(MessageNode node) {

      }
    };
    CoreMessageNodeManager.getInstance().dispatchWithCallback(msg, callBack);
    return mCode == 2144 ? 0 : mCode;
  }

  @VivoTest(id = s_id + 60, name = "Lru使用用例")
  public int lruUseTest() {
    // With capacity 1, putting "1234" evicts "123", so size stays 1 and the newest value, 2,
    // remains.
    LruCache<String, Integer> cache = new LruCache(1);
    cache.put("123", 1);
    cache.put("1234", 2);
    boolean checkPass = (cache.size() == 1) && (cache.get("1234") == 2);
    return (checkPass ? 0 : -1);
  }

  @VivoTest(id = s_id + 31, name = "node先添加到缓存再从缓存移出")
  public int test() {
    MessageStore.StoredMessage msg = createOpenClientTransparentMessage(createOpenClientTranslateBuilder(true));

    MessageInterceptor store = new MessageInterceptorImpl();

    // Cached under the message ID and user ID, the same pair getFromCache then looks it up by.
    store.addToCache(msg, new AckRecord(msg, "test"));
    AckRecord nodeRecord = store.getFromCache(msg.getMessageId(), msg.getUserId());

    return (nodeRecord != null) ? 0 : -1;
  }

  @VivoTest(id = s_id + 70, name = "验证ClockingManager 设置定时任务是否生效")
  public int testTimer3S() {
    CountDownLatch latch = new CountDownLatch(1);
    // A one-element array lets the anonymous task write the result; it stays -1 if the task has
    // not run by the return.
    int[] mCode = {-1};
    Logger2.info("testTimer 开始时间: " + DateUtils2.format("yyyy-MM-dd HH:mm:ss"));
    // Scheduled 3000 ms ahead, with up to 7 s of waiting below, leaving about 4 s of slack before
    // the test gives up and returns -1.
    long time = System.currentTimeMillis() + 3000;
    Logger2.info("testTimer 定时器执行时间: " + CollectionUtils.formatTime(time));
    ClockingManager.getInstance().scheduleTask(new ClockingManager.ClockTask(time) {
      @Override
      protected void execute() {

        mCode[0] = 0;
        latch.countDown();
        Logger2.info("testTimer 定时器结束时间: " + DateUtils2.format("yyyy-MM-dd HH:mm:ss"));
      }
    });

    try {
      latch.await(7, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    Logger2.info("testTimer 结束时间: " + DateUtils2.format("yyyy-MM-dd HH:mm:ss"));
    return mCode[0];
  }

  @VivoTest(id = s_id + 11, name = "本地模拟派发Open应用分身透传消息")
  public int transparentCloneOpenClientMessage() {
    // The test package is subscribed before the clone message is built and dispatched.
    makeAppSubscribe("com.vivo.pushdemo.test", 999, false);

    final CountDownLatch latch = new CountDownLatch(1);
    mCode = 0;
    MessageStore.StoredMessage msg = super.createCloneOpenClientTransparentMessage(System.currentTimeMillis());
    // Both callback methods count down the latch, so await returns after either outcome, with
    // mCode holding 0 or the failing node's code.
    NodeCallback<MessageStore.StoredMessage> callBack = new NodeCallback<MessageStore.StoredMessage>() {
      @Override
      public void onAllNodeExecuteComplete(MessageStore.StoredMessage message) {
        latch.countDown();
        mCode = 0;
      }

      @Override
      public void onNodeError(MessageNode node, MessageStore.StoredMessage message, int resultCode) {
        latch.countDown();
        mCode = resultCode;
        Logger2.info("error nodeInfo: " + node.toJson());
      }

      @Override
      public void setFirstNode(MessageNode node) {
      }
    };
    CoreMessageNodeManager.getInstance().dispatchWithCallback(msg, callBack);
    try {
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return mCode;
  }

  @VivoTest(id = s_id + 12, name = "本地模拟派发Inner透传消息")
  public int transparentInnerClientMessage() {
    final CountDownLatch latch = new CountDownLatch(1);
    mCode = 0;
    MessageStore.StoredMessage msg = super.createInnerClientTransparentMessage();
    NodeCallback<MessageStore.StoredMessage> callBack = new NodeCallback<MessageStore.StoredMessage>() {
      @Override
      public void onAllNodeExecuteComplete(MessageStore.StoredMessage message) {
        latch.countDown();
        mCode = 0;
      }

      @Override
      public void onNodeError(MessageNode node, MessageStore.StoredMessage message, int resultCode) {
        latch.countDown();
        mCode = resultCode;
        Logger2.info("error nodeInfo: " + node.toJson());
      }

      @Override
      public void setFirstNode(MessageNode node) {
      }
    };
    CoreMessageNodeManager.getInstance().dispatchWithCallback(msg, callBack);
    try {
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return mCode;
  }

  @VivoTest(id = s_id + 50, name = "内部应用demo透传重复派发兜底")
  public int transparentMsgDispatchCount() {
    MessageStore.StoredMessage msg = super.createInnerClientTransparentMessage();

    // selectNode picks the checker for this message; the same checker then receives the same
    // message twice to exercise repeat dispatch.
    MessageChecker messageChecker = DispatchManager.getInstance().selectNode(msg);

    final int[] resultCodes = {-1, -1};

    ResultCallback firstCallBack = new ResultCallback() {
      @Override
      public void onResult(int resultCode) {

        resultCodes[0] = resultCode;
      }
    };

    ResultCallback secondCallBack = new ResultCallback() {
      @Override
      public void onResult(int resultCode) {
        resultCodes[1] = resultCode;
      }
    };

    // The pass check reads both codes right after these calls, so it relies on each callback
    // having already set its slot.
    messageChecker.dispatch(msg, firstCallBack);
    messageChecker.dispatch(msg, secondCallBack);

    // Passes only when the first dispatch yields 0 and the second yields 2178; an unset slot keeps
    // -1 and fails.
    return (resultCodes[0] == 0) && (resultCodes[1] == 2178) ? 0 : -1;
  }

  @VivoTest(id = s_id + 10, name = "本地模拟派发Open透传消息")
  public int transparentOpenClientMessage() {
    // The test package is subscribed before the Open-client message is built.
    makeAppSubscribe("com.vivo.pushdemo.test", false);

    final CountDownLatch latch = new CountDownLatch(1);
    mCode = 0;
    MessageStore.StoredMessage msg = createOpenClientTransparentMessage(createOpenClientTranslateBuilder(false));
    NodeCallback<MessageStore.StoredMessage> callBack = new NodeCallback<MessageStore.StoredMessage>() {
      @Override
      public void onAllNodeExecuteComplete(MessageStore.StoredMessage message) {
        latch.countDown();
        mCode = 0;
      }

      @Override
      public void onNodeError(MessageNode node, MessageStore.StoredMessage message, int resultCode) {
        latch.countDown();
        mCode = resultCode;
        Logger2.info("error nodeInfo: " + node.toJson());
      }

      @Override
      public void setFirstNode(MessageNode node) {
      }
    };
    // Uses the same latch pattern as the clone test, through dispatchWithCallback so this callback
    // receives the outcome.
    CoreMessageNodeManager.getInstance().dispatchWithCallback(msg, callBack);
    try {
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return mCode;
  }

}
