/*
 * A fling listener that reports every fling, at any velocity, as not handled.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 不消费 fling，交给默认处理
 */
public class FlingListenerStub extends RecyclerView.OnFlingListener {
    @Override
    public boolean onFling(int velocityX, int velocityY) {
        return false;
    }
}
