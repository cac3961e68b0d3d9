/*
 * Keeps one connection's process timeline as a single AlveTec holding one LongLinkRecord, and
 * every ConnectRecord, RetryRecord and OnlineRecord made here is appended to that LongLinkRecord.
 * Each OperationListener callback first closes the open records it ends, using the current time
 * and an error code, and then may open a new record of one kind. Each kind has one field that
 * holds its latest record. The restoring constructor instead builds an AlveTec with given times
 * plus one record copied from a previous record. updateRecord closes the AlveTec itself.
 */
package alvetec;

import netmonitor2.ConnectRecord;
import netmonitor2.LongLinkRecord;
import netmonitor2.AlveTec;
import netmonitor2.OnlineRecord;
import netmonitor2.ProcessRecord;
import netmonitor2.RetryRecord;

import com.vivo.push.restructure.PushCoreController;

import app.callback.OperationListener;
import app.push.PushConfig;
import app.util2.NetUtils;

/**
 * 网络记录管理器
 */
public class AlveTecManager implements OperationListener {
    /**
     * Static, so ids keep rising across every manager in the process; each new record takes the
     * current value, which is then incremented.
     */
    private static int nextId = 0;

    /**
     * The LongLinkRecord added to connectRecord in each constructor; records are appended to it in
     * the order they are created.
     */
    private LongLinkRecord reporter;
    /**
     * Latest ConnectRecord, opened by onClear or the restoring constructor and closed by onCancel,
     * onClear and onUpdate.
     */
    private ConnectRecord sessionRecord;
    /**
     * Latest RetryRecord, opened by onDelayed or the restoring constructor; the next onDelayed
     * closes it with -1007, and onClear and onUpdate close it with 0.
     */
    private RetryRecord sendRecord;
    /**
     * Latest OnlineRecord, opened by onUpdate or the restoring constructor; onCancel and onRemove
     * close it, and onClear and onUpdate close it with -1006.
     */
    private OnlineRecord stopRecord;
    private AlveTec connectRecord;

    /**
     * A fresh AlveTec with one LongLinkRecord. Every process record below is added to that
     * reporter.
     */
    public AlveTecManager() {
        this.connectRecord = new AlveTec();
        this.reporter = new LongLinkRecord();
        this.connectRecord.addLongLinkRecord(this.reporter);
    }

    /**
     * Skips a null or already finished record, so a record that several callbacks close keeps the
     * first stop time and code it got.
     */
    private void closeRecord(ProcessRecord record, long stopTime, int errorCode) {
        if (record != null && !record.isFinished()) {
            record.finish(stopTime, errorCode);
        }
    }

    public AlveTec getConnectRecord() {
        return this.connectRecord;
    }

    /**
     * The id fills the RetryRecord slot that the restoring constructor fills from getRetryTimes;
     * the old retry record is closed before it is replaced.
     */
    @Override
    public synchronized void onDelayed(int id, long delay) {
        long currTime = System.currentTimeMillis();
        this.closeRecord(this.sendRecord, currTime, -1007);
        this.sendRecord = new RetryRecord(nextId++, id, currTime, delay);
        this.reporter.addRecord(this.sendRecord);
    }

    /**
     * Ends the connect and online records with the given code, but opens nothing and leaves the
     * retry record and the AlveTec open.
     */
    @Override
    public synchronized void onCancel(int errorCode) {
        long currTime = System.currentTimeMillis();
        this.closeRecord(this.sessionRecord, currTime, errorCode);
        this.closeRecord(this.stopRecord, currTime, errorCode);
    }

    /**
     * One timestamp serves all closes and the new record, so the new ConnectRecord starts exactly
     * when the others stop.
     */
    @Override
    public synchronized void onClear() {
        long currTime = System.currentTimeMillis();
        this.closeRecord(this.sendRecord, currTime, 0);
        this.closeRecord(this.sessionRecord, currTime, -1006);
        this.closeRecord(this.stopRecord, currTime, -1006);
        // The network type name is read now and stored in the record, so later network changes do
        // not alter it.
        String net = NetUtils.getNetWorkTypeName(PushCoreController.getInstance().getContext());
        this.sessionRecord = new ConnectRecord(nextId++, currTime, net);
        this.reporter.addRecord(this.sessionRecord);
    }

    /**
     * 连接记录是否已结束
     */
    public boolean hasActiveRecord() {
        // True once the AlveTec has been finished; false while it is still open or when it is
        // null.
        return this.connectRecord != null && this.connectRecord.isFinished();
    }

    /**
     * Connect and retry records end with 0 and a previous online record with -1006, and a new
     * OnlineRecord starts at the same instant.
     */
    @Override
    public synchronized void onUpdate(int badgeNum) {
        long currTime = System.currentTimeMillis();
        this.closeRecord(this.sessionRecord, currTime, 0);
        this.closeRecord(this.sendRecord, currTime, 0);
        this.closeRecord(this.stopRecord, currTime, -1006);
        this.stopRecord = new OnlineRecord(nextId++, currTime);
        this.reporter.addRecord(this.stopRecord);
    }

    /**
     * Ends only the online record with the given code; no new record follows.
     */
    @Override
    public synchronized void onRemove(int errorCode) {
        long currTime = System.currentTimeMillis();
        this.closeRecord(this.stopRecord, currTime, errorCode);
    }

    public synchronized void updateRecord(long stopTime, int errorCode, PushConfig preference) {
        // The whole AlveTec is finished only once. A given config then replaces the error code
        // that finish set.
        if (this.connectRecord != null && !this.connectRecord.isFinished()) {
            this.connectRecord.finish(stopTime, errorCode);
            if (preference != null) {
                this.connectRecord.setErrorCode(preference.getDeviceStateToBigData());
            }

        }
    }

    /**
     * The AlveTec gets stopTime and startTime as given, and one new record of the same kind as
     * record is built from stopTime, startNextTime and errorCode, copying either the net type or
     * the retry count and expected interval.
     */
    public AlveTecManager(long stopTime, long startTime, long startNextTime, int errorCode, ProcessRecord record) {
        this.connectRecord = new AlveTec(stopTime, startTime);
        this.reporter = new LongLinkRecord();
        this.connectRecord.addLongLinkRecord(this.reporter);
        // A null record or an OnlineRecord goes to the else branch; a record that is neither a
        // ConnectRecord nor a RetryRecord adds no record.
        if (record != null && !(record instanceof OnlineRecord)) {
            if (record instanceof ConnectRecord) {
                this.sessionRecord = new ConnectRecord(nextId++, stopTime, startNextTime, errorCode, ((ConnectRecord)record).getNetType());
                this.reporter.addRecord(this.sessionRecord);
            } else if (record instanceof RetryRecord) {
                RetryRecord retryRecord = (RetryRecord)record;
                this.sendRecord = new RetryRecord(nextId++, retryRecord.getRetryTimes(), stopTime, startNextTime, errorCode, retryRecord.getExpectedInterval());
                this.reporter.addRecord(this.sendRecord);
            }

        } else {
            // Example: with record null, the restored AlveTec still gets one OnlineRecord built
            // from stopTime, startNextTime and errorCode.
            this.stopRecord = new OnlineRecord(nextId++, stopTime, startNextTime, errorCode);
            this.reporter.addRecord(this.stopRecord);
        }
    }
}
