/*
 * Singleton that follows the system setting is_game_mode and tells registered GameModeListener
 * objects when it flips. The constructor, run on the first getInstance call, takes the starting
 * value. register then attaches an observer once, and each change schedules a re-read on
 * TimerManager's handler timer. Listeners come from ListenerRegistry's game mode cache, not from
 * this class, and leaving the mode also signals SceneSignalManager.
 */
package app.settings;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.restructure.PushCoreController;

import java.util.Iterator;
import java.util.List;

import app.push.ListenerRegistry;
import app.timer.TimerManager;
import app.util2.Logger2;
import push.scene.SceneSignalManager;

/**
 * GAME场景管理类
 */

public class GameModeManager {

    /**
     * Callbacks fire only on transitions: enter when the setting goes from off to on, exit when it
     * goes from on to off.
     */
    public interface GameModeListener {

        void onGameModeEnter();

        void onGameModeExit();

    }

    /**
     * Last known game mode state, shared by isGameMode and the observer's comparison; it is set in
     * the constructor, not in register.
     */
    private boolean enabled;

    /**
     * Stays true until the first register call, so later calls add no second observer.
     */
    private boolean first = true;

    private GameModeManager() {
        Logger2.debug("GameEventManager", "GameEventManager");
        enabled = queryGameMode(PushCoreController.getInstance().getContext());
    }


    private static class InstanceHolder {

        private static final GameModeManager instance = new GameModeManager();

    }

    public static GameModeManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 检查游戏模式是否打开
     *
     * @param context 上下文对象
     * @return 当前处于游戏状态则返回true;否则返回false
     */
    private boolean queryGameMode(Context context) {
        String gameMode = Settings.System.getString(context.getContentResolver(), "is_game_mode");
        Logger2.info("GameEventManager", "gameMode:", gameMode);
        // Only "1" counts as game mode; null (unset) and any other string give false.
        boolean curGameMode = gameMode != null && gameMode.equals("1");
        return curGameMode;
    }

    /**
     * 当前是否处于GAME模式
     *
     * @return 处于GAME模式返回true
     */
    public boolean isGameMode() {
        return enabled;
    }

    public void register() {
        if (first) {
            Logger2.debug("GameEventManager", "register");
            first = false;
            Context context = PushCoreController.getInstance().getContext();
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("is_game_mode")
                    , false
                    , new GameModeObserver(new Handler(Looper.getMainLooper()), context));
        }
    }


    private class GameModeObserver extends ContentObserver {

        private final Context context;

        public GameModeObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        /**
         * 通知进入游戏状态
         */
        private void notifyEnterGameMode() {
            List<GameModeListener> listenerList = ListenerRegistry.getInstance().getGameModeCache().getItems();
            // A null list means there is nobody to notify; null entries are skipped rather than
            // stopping the loop.
            if (listenerList != null) {
                final Iterator<GameModeListener> iterator = listenerList.iterator();
                while (iterator.hasNext()) {
                    final GameModeListener obj = iterator.next();
                    if (obj != null) {
                        obj.onGameModeEnter();
                    }
                }
            }
        }

        /**
         * 通知退出游戏状态
         */
        private void notifyExitGameMode() {
            List<GameModeListener> listenerList =
                ListenerRegistry.getInstance().getGameModeCache().getItems();
            if (listenerList != null) {
                final Iterator<GameModeListener> iterator = listenerList.iterator();

                while (iterator.hasNext()) {
                    final GameModeListener obj = iterator.next();
                    if (obj != null) {
                        obj.onGameModeExit();
                    }
                }
            }
            // Dispatched after every listener has had onGameModeExit, and also when the list is
            // null or empty.
            SceneSignalManager.getInstance().dispatchScene108(3); // 游戏场景结束
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    boolean gameMode = queryGameMode(context);
                    // Changes that leave the value the same (for example "1" rewritten as "1", or
                    // "0" changed to "2") do nothing. Only a real flip updates enabled, and it
                    // does so before notifying, so listeners that read isGameMode see the new
                    // state.
                    if (enabled == gameMode) {
                        return;
                    } else {
                        enabled = gameMode;
                        if (!gameMode) {
                            notifyExitGameMode();
                        } else {
                            notifyEnterGameMode();
                        }
                    }
                }
            }, 0L);

        }
    }

}
