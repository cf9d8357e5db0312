/*
 * Presents a job as a read-only view over a JobModelRaw, whose public fields the getters return
 * unchanged. Instances are built around a raw model from a reader, or around a new raw model that
 * holds only an id and optionally a name. Cloning produces a view over a deep copy of the raw
 * model, so the clone and the original share no dates, custom date list or schedule container.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class JobModelRO implements Serializable, Cloneable {

    /**
     * The wrapped model; being Serializable, it is written out together with this view.
     */
    JobModelRaw _oModel = null;

    public JobModelRO(JobModelRaw model) {
        _oModel = model;
    }

    /**
     * Every field except the id and name keeps its JobModelRaw default, for example status STOP
     * and schedule DAILY_FREQ.
     */
    public JobModelRO(long lJobId, String stName) {
        _oModel = new JobModelRaw();
        _oModel.lJobId = lJobId;
        _oModel.stName = stName;
    }

    JobModelRO(long lJobId) {
        _oModel = new JobModelRaw();
        _oModel.lJobId = lJobId;
    }

    private JobModelRO() {
        _oModel = new JobModelRaw();
    }

    /**
     * super.clone alone would leave both views pointing at one JobModelRaw; replacing it with the
     * raw model's own clone gives the copy an independent model.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        JobModelRO ojmr = (JobModelRO) super.clone();
        ojmr._oModel = (JobModelRaw) _oModel.clone();
        return ojmr;
    }

    /**
     * This returns the same instance this view reads from, not a copy, so changes made through it
     * show up in every getter.
     */
    public JobModelRaw getJobModelRaw() {
        return _oModel;
    }

    public long getJobId() {
        return _oModel.lJobId;
    }

    public String getName() {
        return _oModel.stName;
    }

    public int getStatus() {
        return _oModel.tStatus;
    }

    public String getDescr() {
        return _oModel.stDescr;
    }

    public int getSched() {
        return _oModel.tSched;
    }

    /**
     * The Date returned is the stored object itself, so changing it changes the model; the same
     * holds for getNext, getStart and getEndBy.
     */
    public Date getLast() {
        return _oModel.dtLast;
    }

    public Date getNext() {
        return _oModel.dtNext;
    }

    public Date getStart() {
        return _oModel.dtStart;
    }

    public long getResourceGrp() {
        return _oModel.lResourceGrp;
    }

    public long getJobGroup() {
        return _oModel.lJobGroup;
    }

    public long getExpireInterval() {
        return _oModel.lExpireInterval;
    }

    /**
     * This returns the model's list itself, which is null unless custom dates were loaded or set.
     */
    public ArrayList getCustomDateModel() {
        return _oModel.arCustomDates;
    }

    public SupSchedContainer getSupSchedContainer() {
        return _oModel.oSupSchedContainer;
    }

    public int getChoose() {
        return _oModel.iChoose;
    }

    /**
     * The field is named with an i prefix but holds a long; getField1 through getField3 follow the
     * same pattern and all default to -1.
     */
    public long getField0() {
        return _oModel.iField0;
    }

    public long getField1() {
        return _oModel.iField1;
    }

    public long getField2() {
        return _oModel.iField2;
    }

    public long getField3() {
        return _oModel.iField3;
    }

    public Date getEndBy() {
        return _oModel.dtEndBy;
    }

    public long getEffOffset() {
        return _oModel.lEffOffset;
    }

    public long getPriorEffOffset() {
        return _oModel.lPriorEffOffset;
    }

    public long getSchedMax() {
        return _oModel.lSchedMax;
    }

    public long getSchedCounter() {
        return _oModel.lSchedCounter;
    }

    public long getSchedTotal() {
        return _oModel.lSchedTotal;
    }

    public int getRelative() {
        return _oModel.tRelative;
    }

    public int getSkip() {
        return _oModel.tSkip;
    }

    public String getDepend1() {
        return _oModel.stDepend1;
    }

    public String getDepend2() {
        return _oModel.stDepend2;
    }

    public String getDepend3() {
        return _oModel.stDepend3;
    }

    public String getAlertAddresses() {
        return _oModel.stAlertAddresses;
    }

    public int getPriority() {
        return _oModel.iPriority;
    }

    public int getWorkType() {
        return _oModel.iWorkType;
    }

    public int getJobSchedEnabled() {
        return _oModel.iJobSchedEnabled;
    }

    public int getJobRunMode() {
        return _oModel.iJobRunMode;
    }

    public int getAppLaunchEnabled() {
        return _oModel.iAppLaunchEnabled;
    }

    public int getOneAtTime() {
        return _oModel.tOneAtTime;
    }

    public int getExpireLogging() {
        return _oModel.tExpireLogging;
    }

    public int getExternalJVM() {
        return _oModel.tExternalJVM;
    }

    public int getExtJvmMaxMem() {
        return _oModel.iExtJvmMaxMem;
    }

    public int getExtJvmUseContainerStartupListener() {
        return _oModel.tExtJvmUseContainerStartupListener;
    }

    public int getExtJvmUseMule() {
        return _oModel.tExtJvmUseMule;
    }

    /**
     * Holds NO (1) or YES (2); the retired check in JobFactory matches rows with tRetired=2.
     */
    public int getRetired() {
        return _oModel.tRetired;
    }

    public int getRetryConfig() {
        return _oModel.tRetryConfig;
    }

    public int getRetryLimit() {
        return _oModel.iRetryLimit;
    }
}
