/*
 * Base for report messages. It holds a type and string params, leaves the event code and validity
 * check to subclasses, and tracks an optional random send delay with the deadline it ends at.
 */
package app.message;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;

import java.util.Map;
import java.util.Random;

import app.push.DependencyManager;

public abstract class ReportMsg {
    private static final Random random = new Random();
    public int type;
    protected Map<String, String> params;
    protected long delay = 0;
    protected long deadline = 0;

    public ReportMsg(int type, Map<String, String> params) {
        this.type = type;
        this.params = params;
    }

    public ReportMsg() {
    }

    public boolean isOverReportLimit(Context context) {
        return false;
    }

    public abstract String getEventCode();

    /**
     * Adds the shared fields through ReportMsgFactory using the core context; does nothing when
     * params is null.
     */
    public void fillCommonParams() {
        if (this.params != null) {
            ReportMsgFactory.addCommonParams(PushCoreController.getInstance().getContext(), this.params);
        }
    }

    public long getDelay() {
        return this.delay;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    /**
     * A message counts as delayed only while its deadline has not passed and the delay is
     * positive; the zero defaults make new messages undelayed.
     */
    public boolean isDelayed() {
        if (this.deadline < System.currentTimeMillis()) {
            return false;
        }
        return this.delay > 0;
    }

    public abstract boolean isValid();

    /**
     * The delay is drawn uniformly from 0 up to, but not including, the configured maximum;
     * Random.nextInt throws if that maximum is not positive.
     */
    protected void scheduleRandomDelay() {
        int reservationMaxDelayTime = DependencyManager.getInstance().getServerConfig().getReservationMaxDelayTime();
        this.delay = (long) random.nextInt(reservationMaxDelayTime);
        this.deadline = System.currentTimeMillis() + this.delay;
    }
}
