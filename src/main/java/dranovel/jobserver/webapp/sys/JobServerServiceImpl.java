/*
 * Exposes job-server actions to remote callers: triggering, pausing, stopping, activating,
 * copying, retiring and deleting jobs, changing dependency-rule state, exporting job definitions
 * and reading run reports. Every user-facing method follows the same order. It first checks the
 * username against the isim, then a region right, then for most job actions the right to the
 * specific job or group or partition, and only then calls the access layer. Job actions accept
 * either a numeric id or a name. A name is resolved to an id through a scheduler search before the
 * per-job check. Failures come back either as negative return codes, whose meaning differs between
 * method families, or as a RemoteJobActionException carrying an error type.
 */
package dranovel.jobserver.webapp.sys;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.JobGroupNotFoundException;
import dranovel.jobserver.access.JobNotFoundException;
import dranovel.jobserver.access.JobPartitionNotFoundException;
import dranovel.jobserver.access.LogAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.JobGroupModel;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.core.flow.SchedNextDateCalcException;
import dranovel.jobserver.core.flow.WbMgrDetail;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.view.WbStatusModel;
import dranovel.jobserver.util.JSMonitorFailoverThread;
import dranovel.jobserver.util.JobServerService;
import dranovel.jobserver.wsi.JobExportInfo;
import dranovel.jobserver.wsi.JobRunReport;
import dranovel.jobserver.wsi.RemoteJobActionException;
import dranovel.wgf.acl.UserThreadLocal;
import dranovel.wgf.base.WebLog;

/**
 * The class has no fields, and each call creates its own access objects, so calls share no state
 * through this class. The only per-call side effect outside the access layer is
 * UserThreadLocal.setUsername, which binds the caller to the current thread once all checks have
 * passed.
 */
public class JobServerServiceImpl implements JobServerService {

    public JobServerServiceImpl() {
    }

    /**
     * Runs the job immediately, with no parameters and no scheduling window, by passing nulls to
     * the full overload.
     */
    @Override
    public long triggerJob(String username, String isim, String jobIdentifier) {
        return triggerJob(username, isim, jobIdentifier, null, null, null);
    }

    /**
     * Same as the full overload with both schedule dates left null, so only the parameter map is
     * forwarded.
     */
    @Override
    public long triggerJob(String username,String isim, String jobIdentifier, Map<String, Object> params) {
        return triggerJob(username,isim, jobIdentifier, params, null, null);
    }

    /**
     * Return codes: -4 when the isim check fails or a region or job right is missing, -5 when a
     * check or lookup throws, -2 when the identifier is null or matches no job, -1 on
     * ServerStateException, and otherwise the value runJobTX returns. These codes differ from
     * those of the other job actions, which use -3 and -4.
     */
    @Override
    public long triggerJob(String username,String isim, String jobIdentifier, Map<String, Object> params, Calendar schedStartDate, Calendar schedEndDate) {
        UserAccess uaccess = new UserAccess();
        try {
            // The credential check runs before any rights lookup, so an unknown user never reaches
            // the region or job queries, and a database error here maps to -5.
            if (!uaccess.checkIsim(username, isim)) {
                return -4;
            }
        } catch (SQLException ex) {
            WebLog.getInstance().logError("trigger Job WS failure", ex);
            return -5;
        }

        try {
            // Running a job requires the scheduler run-job region right in addition to the right
            // on the job itself.
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_SCHED_RUNJOB)) {
                return -4;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("trigger Job WS failure", ex);
            return -5;
        }

        // -1 is only a placeholder, because every path that reaches the job-rights check has
        // replaced it with a parsed or looked-up id.
        long lIdJob = -1;
        if (jobIdentifier == null) {
            return -2;
        }
        try {
            // A purely numeric identifier is taken as the job id directly, so "42" becomes 42 with
            // no search. "nightly-load" throws NumberFormatException and is treated as a name
            // instead, which means a job whose name is all digits can only be reached by its id.
            lIdJob = Long.valueOf(jobIdentifier);
        } catch (NumberFormatException e) {
            SchedulerAccess sa = new SchedulerAccess();
            try {
                // The name search is scoped to the caller's username with the three -1 arguments
                // passed unchanged. If several jobs match, the first one in the returned list is
                // used, and an empty result gives -2.
                List<JobModelRO> jobList = sa.searchJobModelListRO(jobIdentifier, username, -1, -1, -1);
                if (jobList.size() == 0) {
                    return -2;
                } else {
                    lIdJob = jobList.get(0).getJobId();
                }

            } catch (ServerTxException ex) {
                WebLog.getInstance().logError("trigger Job WS failure", ex);
                return -5;
            }
        }
        try {
            // The job-level right can only be checked here, after resolution, because it needs the
            // numeric id.
            if (!uaccess.haveRightsToJob(username, lIdJob)) {
                return -4;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("trigger Job WS failure", ex);
            return -5;
        }
        // The username is bound to the thread only after every check has passed, so a rejected
        // call returns without touching the thread-local value.
        UserThreadLocal.setUsername(username);
        JobAccess ja = new JobAccess();
        try {
            // A Calendar that is not given stays a null Date, so runJobTX receives null rather
            // than a default start or end.
            Date start = null;
            Date end = null;
            if (schedStartDate != null) {
                start = schedStartDate.getTime();
            }
            if (schedEndDate != null) {
                end = schedEndDate.getTime();
            }
            // The value from runJobTX is returned unchanged, so any id or code it produces reaches
            // the caller directly.
            return ja.runJobTX(lIdJob, start, end, username, -1, params);
        } catch (ServerStateException ex) {
            WebLog.getInstance().logError("trigger Job WS Problem", ex);
            return -1;
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("triggerJob WS failure", ex);
            return -5;
        }
    }

    /**
     * Allows scheduling with no resume or expiry time, through the six-argument helper with both
     * dates null.
     */
    @Override
    public int setJobSchedulingAllowed(String username, String isim, String sJob) {
        return setDependencyRuleState(username,isim, sJob, true, null, null);
    }

    /**
     * Allows scheduling within an optional window. resume becomes the rule's start date and
     * expires its end date, and either may be null.
     */
    @Override
    public int setJobSchedulingAllowed(String username, String isim, String sJob, Calendar resume, Calendar expires) {
        return setDependencyRuleState(username, isim, sJob, true, resume, expires);
    }

    /**
     * Suspends scheduling through the four-argument helper, which sets no start flag or dates at
     * all.
     */
    @Override
    public int setJobSchedulingSuspended(String username, String isim, String sJob) {
        return setDependencyRuleState(username, isim, sJob, false);
    }

    /**
     * Return codes: 0 on success, -2 on a failed isim check or a missing dependency-rule region
     * right, and -3 when a check or changeDependRule throws. sJob goes straight into the
     * DepRuleModel constructor without being resolved to an id here.
     */
    private int setDependencyRuleState(String username, String isim, String sJob, boolean bEnable, Calendar resume, Calendar expires) {
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                return -2;
            }
        } catch (SQLException ex) {
            WebLog.getInstance().logError("setDependencyRuleState WS failure", ex);
            return -3;
        }
        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_DEPENDRULE)) {
                return -2;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("setDependencyRuleState WS failure", ex);
            return -3;
        }
        UserThreadLocal.setUsername(username);
        SchedulerAccess sa = new SchedulerAccess();
        DepRuleModel drm = new DepRuleModel(sJob);

        // bState, bStart and bEnd are set true on every call of this overload, whether or not
        // resume or expires was given. When a Calendar is null, the matching date field keeps
        // whatever the DepRuleModel constructor left in it.
        drm.bState = true;
        drm.bStart = true;
        drm.bEnd = true;
        // 1 = allowed, 2 = suspended
        if (bEnable) {
            drm.tState = 1;
        } else {
            drm.tState = 2;
        }
        if (resume != null) {
            drm.dtStart = resume.getTime();
        }
        if (expires != null) {
            drm.dtEnd = expires.getTime();
        }
        try {
            sa.changeDependRule(drm);
            return 0;
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("setDependencyRuleState WS failure", ex);
            return -3;
        }
    }

    /**
     * Same checks and return codes as the six-argument overload, but only bEnd and tState are set
     * on the model. bState, bStart and both dates keep their constructed values.
     */
    private int setDependencyRuleState(String username, String isim, String sJob, boolean bEnable) {
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                return -2;
            }
        } catch (SQLException ex) {
            WebLog.getInstance().logError("setDependencyRuleState WS failure", ex);
            return -3;
        }
        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_DEPENDRULE)) {
                return -2;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("setDependencyRuleState WS failure", ex);
            return -3;
        }
        UserThreadLocal.setUsername(username);
        SchedulerAccess sa = new SchedulerAccess();
        DepRuleModel drm = new DepRuleModel(sJob);

        drm.bEnd = true;
        // 1 = allowed, 2 = suspended
        if (bEnable) {
            drm.tState = 1;
        } else {
            drm.tState = 2;
        }
        try {
            sa.changeDependRule(drm);
            return 0;
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("setDependencyRuleState WS failure", ex);
            return -3;
        }
    }

    /**
     * Needs no username or isim, and returns the server mode from getServerModeSimple as is.
     */
    @Override
    public int jobserverContainerStatus() {
        ServerAccess sa = new ServerAccess();
        try {
            return sa.getServerModeSimple();
        } catch (ServerTxException ex) {
            // mode reported when the server state cannot be read
            return 7;
        }
    }

    @Override
    public void webserverHeartBeat() {
        //do nothing
    }

    /**
     * Hands the startup action to the singleton failover thread's externalDoTheDeed and always
     * reports 0, because nothing here inspects an outcome.
     */
    @Override
    public int remoteLaunchStartupScript() {
        JSMonitorFailoverThread.getInstance().externalDoTheDeed();
        return 0;
    }

    @Override
    public void preStopWebServer() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Failures are thrown rather than returned: INVALID_USER for a failed isim check,
     * INADEQUATE_RIGHTS_API without the remote-export region right, INADEQUATE_RIGHTS_JOB without
     * the job right, JOB_NOT_FOUND when the access layer cannot find the job, and INTERNAL_ERROR
     * for any database or transaction failure. The job is addressed only by numeric id, with no
     * name lookup.
     */
    @Override
    public JobExportInfo exportJob(String username,String isim, long jobId) throws RemoteJobActionException {
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INVALID_USER);
            }
        } catch (SQLException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }

        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_REMOTE_EXPORT_API)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INADEQUATE_RIGHTS_API);
            }
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }

        try {
            if (!uaccess.haveRightsToJob(username, jobId)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INADEQUATE_RIGHTS_JOB);
            }
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }

        UserThreadLocal.setUsername(username);
        JobAccess jacc = new JobAccess();
        String jobName = null;
        // The exported XML is buffered in memory. exportJobToWriter writes the definition into the
        // writer and returns the job name, and the writer's content then becomes the jobxml field.
        StringWriter sw = new StringWriter();
        try {
            jobName = jacc.exportJobToWriter(jobId, sw);
            JobExportInfo out=new JobExportInfo();
            out.setJobName(jobName);
            out.setJobId(jobId);
            out.setJobxml(sw.toString());
            return out;
        } catch (JobNotFoundException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.JOB_NOT_FOUND);
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        } finally {
            // Closing a StringWriter has no effect on its buffer, and the IOException that close
            // declares is ignored, so the finally block cannot replace an exception already being
            // thrown.
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException ex) {
                }
            }
        }

    }

    /**
     * Same three-step check as exportJob, but the last step checks rights on the named group. A
     * denial is reported as INADEQUATE_RIGHTS_JOB, and an unknown group during export becomes
     * GROUP_NOT_FOUND.
     */
    @Override
    public List<JobExportInfo> exportJobGroup(String username,String isim, String groupName) throws RemoteJobActionException {
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INVALID_USER);
            }
        } catch (SQLException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }

        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_REMOTE_EXPORT_API)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INADEQUATE_RIGHTS_API);
            }
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }

        try {
            if (!uaccess.haveRightsToGroup(username, groupName)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INADEQUATE_RIGHTS_JOB);
            }
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }
        UserThreadLocal.setUsername(username);
        List<JobExportInfo> result = null;
        JobAccess jacc = new JobAccess();
        try {
            // The list built by the access layer is returned as is, with one export entry per job
            // in the group.
            result=jacc.exportJobByGroupToStringList(groupName);
            return result;
        } catch (JobGroupNotFoundException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.GROUP_NOT_FOUND);
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }
    }

    /**
     * Same as exportJobGroup, but keyed by partition name. A partition denial is still reported as
     * INADEQUATE_RIGHTS_JOB, and an unknown partition as PARTITION_NOT_FOUND.
     */
    @Override
    public List<JobExportInfo> exportJobPartition(String username,String isim, String partitionName) throws RemoteJobActionException {
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INVALID_USER);
            }
        } catch (SQLException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }

        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_REMOTE_EXPORT_API)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INADEQUATE_RIGHTS_API);
            }
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }

        try {
            if (!uaccess.haveRightsToPartition(username, partitionName)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INADEQUATE_RIGHTS_JOB);
            }
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }
        UserThreadLocal.setUsername(username);
        List<JobExportInfo> result = null;
        JobAccess jacc = new JobAccess();
        try {
            result=jacc.exportJobByParitionToStringList(partitionName);
            return result;
        } catch (JobPartitionNotFoundException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.PARTITION_NOT_FOUND);
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }
    }

    /*
     retcode definition:
     0:success
     -2:wrong input (n/a job)
     -3:wrong username/isim or missing rights
     -4:exception occurred
     */
    @Override
    public int pauseJob(String username,String isim, String jobIdentifier) {
        // Requires the job-editor region right and then the right on the resolved job, with
        // identifier resolution as in triggerJob.
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                return -3;
            }
        } catch (SQLException ex) {
            WebLog.getInstance().logError("pause Job WS failure", ex);
            return -4;
        }

        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_JOB_EDITOR)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("pause Job WS failure", ex);
            return -4;
        }

        long lIdJob = -1;
        if (jobIdentifier == null) {
            return -2;
        }
        try {
            lIdJob = Long.valueOf(jobIdentifier);
        } catch (NumberFormatException e) {
            SchedulerAccess sa = new SchedulerAccess();
            try {
                List<JobModelRO> jobList = sa.searchJobModelListRO(jobIdentifier, username, -1, -1, -1);
                if (jobList.size() == 0) {
                    return -2;
                } else {
                    lIdJob = jobList.get(0).getJobId();
                }
            } catch (ServerTxException ex) {
                WebLog.getInstance().logError("pause Job WS failure", ex);
                return -4;
            }
        }

        try {
            if (!uaccess.haveRightsToJob(username, lIdJob)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("pause Job WS failure", ex);
            return -4;
        }
        UserThreadLocal.setUsername(username);
        JobAccess ja = new JobAccess();
        try {
            // The call to stopJobTX is made for its effect only. Any normal return is reported as
            // 0, and only a ServerTxException changes the result.
            ja.stopJobTX(lIdJob);
            return 0;
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("pause Job WS failure", ex);
            return -4;
        }

    }

    /*
     retcode definition:
     -2:wrong input (n/a job)
     -3:wrong username/isim or missing rights
     -4:exception occurred
     otherwise the result of the pause operation
     */
    @Override
    public int stopJob(String username,String isim, String jobIdentifier) {
        // Runs the same credential, job-editor region and identifier checks as pauseJob, with the
        // same -2, -3 and -4 codes.
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                return -3;
            }
        } catch (SQLException ex) {
            WebLog.getInstance().logError("pause Job WS failure", ex);
            return -4;
        }

        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_JOB_EDITOR)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("pause Job WS failure", ex);
            return -4;
        }

        long lIdJob = -1;
        if (jobIdentifier == null) {
            return -2;
        }
        try {
            lIdJob = Long.valueOf(jobIdentifier);
        } catch (NumberFormatException e) {
            SchedulerAccess sa = new SchedulerAccess();
            try {
                List<JobModelRO> jobList = sa.searchJobModelListRO(jobIdentifier, username, -1, -1, -1);
                if (jobList.size() == 0) {
                    return -2;
                } else {
                    lIdJob = jobList.get(0).getJobId();
                }
            } catch (ServerTxException ex) {
                WebLog.getInstance().logError("pause Job WS failure", ex);
                return -4;
            }
        }

        try {
            if (!uaccess.haveRightsToJob(username, lIdJob)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("pause Job WS failure", ex);
            return -4;
        }
        UserThreadLocal.setUsername(username);
        JobAccess ja = new JobAccess();
        try {
            // pauseJobTX's result is passed straight back, so its values share the int range with
            // this method's own -2 to -4 codes.
            return ja.pauseJobTX(lIdJob);
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("pause Job WS failure", ex);
            return -4;
        }
    }

    /*
     retcode definition:
     -2:wrong input (n/a job)
     -3:wrong username/isim or missing rights
     -4:exception occurred
     otherwise the result of the activate operation
     */
    @Override
    public int activateJob(String username,String isim, String jobIdentifier) {
        // Activation needs the job-editor region right. The identifier is resolved by id or name
        // the same way as in the other job actions.
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                return -3;
            }
        } catch (SQLException ex) {
            WebLog.getInstance().logError("activate Job WS failure", ex);
            return -4;
        }

        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_JOB_EDITOR)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("activate Job WS failure", ex);
            return -4;
        }

        long lIdJob = -1;
        if (jobIdentifier == null) {
            return -2;
        }
        try {
            lIdJob = Long.valueOf(jobIdentifier);
        } catch (NumberFormatException e) {
            SchedulerAccess sa = new SchedulerAccess();
            try {
                List<JobModelRO> jobList = sa.searchJobModelListRO(jobIdentifier, username, -1, -1, -1);
                if (jobList.size() == 0) {
                    return -2;
                } else {
                    lIdJob = jobList.get(0).getJobId();
                }
            } catch (ServerTxException ex) {
                WebLog.getInstance().logError("activate Job WS failure", ex);
                return -4;
            }
        }

        try {
            if (!uaccess.haveRightsToJob(username, lIdJob)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("activate Job WS failure", ex);
            return -4;
        }
        UserThreadLocal.setUsername(username);
        JobAccess ja = new JobAccess();
        try {
            return ja.activateJobTX(lIdJob);
        } catch (SchedNextDateCalcException ex) {
            WebLog.getInstance().logError("activate Job WS failure", ex);
            return -4;
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("activate Job WS failure", ex);
            return -4;
        }
    }

    /*
     retcode definition:
     n:success (new job id)
     -2:wrong input (n/a job) or copy failed
     -3:wrong username/isim or missing rights
     -4:exception occurred
     */
    @Override
    public long copyJob(String username,String isim, String jobIdentifier) {
        // Returns the new job's id as a long on success. Cloning the job named by the identifier
        // needs the job-editor region right and the right on the source job.
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                return -3;
            }
        } catch (SQLException ex) {
            WebLog.getInstance().logError("copy Job WS failure", ex);
            return -4;
        }

        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_JOB_EDITOR)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("copy Job WS failure", ex);
            return -4;
        }

        long lIdJob = -1;
        if (jobIdentifier == null) {
            return -2;
        }
        try {
            lIdJob = Long.valueOf(jobIdentifier);
        } catch (NumberFormatException e) {
            SchedulerAccess sa = new SchedulerAccess();
            try {
                List<JobModelRO> jobList = sa.searchJobModelListRO(jobIdentifier, username, -1, -1, -1);
                if (jobList.size() == 0) {
                    return -2;
                } else {
                    lIdJob = jobList.get(0).getJobId();
                }
            } catch (ServerTxException ex) {
                WebLog.getInstance().logError("copy Job WS failure", ex);
                return -4;
            }
        }

        try {
            if (!uaccess.haveRightsToJob(username, lIdJob)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("copy Job WS failure", ex);
            return -4;
        }
        UserThreadLocal.setUsername(username);
        JobAccess ja = new JobAccess();
        try {
            long lIdNewJob = ja.cloneJobTX(lIdJob);
            // cloneJobTX signals a failed copy with -1, which is turned into -2. For example, a
            // clone result of 1057 is returned as 1057, while -1 gives -2.
            if (lIdNewJob != -1) {
                return lIdNewJob;
            } else {
                return -2;
            }

        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("copy Job WS failure", ex);
            return -4;
        }
    }

    /*
     retcode definition:
     0:success
     -2:wrong input (n/a job)
     -3:wrong username/isim or missing rights
     -4:exception occurred
     */
    @Override
    public int retireJob(String username,String isim, String jobIdentifier) {
        // Retiring uses its own region right, REGION_JOB_EDITOR_RETIRE, so a plain job-editor
        // right is not enough here.
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                return -3;
            }
        } catch (SQLException ex) {
            WebLog.getInstance().logError("retire Job WS failure", ex);
            return -4;
        }

        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_JOB_EDITOR_RETIRE)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("retire Job WS failure", ex);
            return -4;
        }

        long lIdJob = -1;
        if (jobIdentifier == null) {
            return -2;
        }
        try {
            lIdJob = Long.valueOf(jobIdentifier);
        } catch (NumberFormatException e) {
            SchedulerAccess sa = new SchedulerAccess();
            try {
                List<JobModelRO> jobList = sa.searchJobModelListRO(jobIdentifier, username, -1, -1, -1);
                if (jobList.size() == 0) {
                    return -2;
                } else {
                    lIdJob = jobList.get(0).getJobId();
                }
            } catch (ServerTxException ex) {
                WebLog.getInstance().logError("retire Job WS failure", ex);
                return -4;
            }
        }

        try {
            if (!uaccess.haveRightsToJob(username, lIdJob)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("retire Job WS failure", ex);
            return -4;
        }
        UserThreadLocal.setUsername(username);
        JobAccess ja = new JobAccess();
        try {
            // retireJobTX is called for its effect only. Success is reported as 0, and only a
            // ServerTxException maps to -4.
            ja.retireJobTX(lIdJob);
            return 0;
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("retire Job WS failure", ex);
            return -4;
        }
    }
    /*
     retcode definition:
     -2:wrong input (n/a job)
     -3:wrong username/isim or missing rights
     -4:exception occurred
     otherwise the result of the delete operation
     */

    @Override
    public int deleteJob(String username,String isim, String jobIdentifier) {
        // Deleting needs REGION_JOB_EDITOR_DELETE, which is distinct from the retire and editor
        // rights.
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                return -3;
            }
        } catch (SQLException ex) {
            WebLog.getInstance().logError("delete Job WS failure", ex);
            return -4;
        }

        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_JOB_EDITOR_DELETE)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("delete Job WS failure", ex);
            return -4;
        }

        long lIdJob = -1;
        if (jobIdentifier == null) {
            return -2;
        }
        try {
            lIdJob = Long.valueOf(jobIdentifier);
        } catch (NumberFormatException e) {
            SchedulerAccess sa = new SchedulerAccess();
            try {
                List<JobModelRO> jobList = sa.searchJobModelListRO(jobIdentifier, username, -1, -1, -1);
                if (jobList.size() == 0) {
                    return -2;
                } else {
                    lIdJob = jobList.get(0).getJobId();
                }
            } catch (ServerTxException ex) {
                WebLog.getInstance().logError("delete Job WS failure", ex);
                return -4;
            }
        }

        try {
            if (!uaccess.haveRightsToJob(username, lIdJob)) {
                return -3;
            }
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("delete Job WS failure", ex);
            return -4;
        }
        UserThreadLocal.setUsername(username);
        JobAccess ja = new JobAccess();
        try {
            // deleteJobTX's return value is the method's result, as the retcode block above notes.
            return ja.deleteJobTX(lIdJob);
        } catch (ServerTxException ex) {
            WebLog.getInstance().logError("delete Job WS failure", ex);
            return -4;
        }
    }

    /**
     * Checks the isim and the remote-export region right but not a per-job right. It looks up run
     * records for jobId under the caller's username, with the two -1 arguments passed unchanged.
     */
    @Override
    public JobRunReport getJobRunReport(String username,String isim, long jobId) throws RemoteJobActionException {
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INVALID_USER);
            }
        } catch (SQLException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }

        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_REMOTE_EXPORT_API)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INADEQUATE_RIGHTS_API);
            }
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }
        UserThreadLocal.setUsername(username);
        JobRunReport jrr = null;
        SchedulerAccess sa = new SchedulerAccess();
        try {
            List<WbStatusModel> lastRuns = sa.searchRunIdForJobModelListRO(jobId, username, -1, -1);
            // A report is built only when the search returns exactly one row. With zero rows, or
            // two or more, jrr stays null and null is returned, so callers must handle a null
            // result.
            if (lastRuns.size() == 1) {
               WbStatusModel last=lastRuns.get(0);
               // Each report field is copied from the status model, in the order the JobRunReport
               // constructor takes them.
               jrr=new JobRunReport(last.lIdRun, last.lIdJob, last.dtSched, last.dtRun, last.dtExitwp, last.iExitStatus, last.iExitReason, last.bError, last.bWarn, last.iUserExitStatus, last.stUserExitMsg, last.lResGrp);
            }
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }
        return jrr;
    }

    /**
     * Filters are optional: a null jobName matches by an empty lookup string, and a null groupName
     * or partitionName leaves that filter at -1. A group or partition that is named but not found
     * makes the call throw instead of returning an empty list.
     */
    @Override
    public List<JobRunReport> searchJobRunReport(String username,String isim, String jobName, String partitionName, String groupName, int status, boolean conditionNoIssues, boolean conditionError, boolean conditionWarning, boolean conditionTerminated, boolean conditionExpired, Date datetimeRangeStart, Date datetimeRangeEnd) throws RemoteJobActionException {
        UserAccess uaccess = new UserAccess();
        try {
            if (!uaccess.checkIsim(username, isim)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INVALID_USER);
            }
        } catch (SQLException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }

        try {
            if (!uaccess.haveRightsToRegion(username, RegionView.REGION_REMOTE_EXPORT_API)) {
                throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INADEQUATE_RIGHTS_API);
            }
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }
        UserThreadLocal.setUsername(username);

        List<JobRunReport> jrrList = new ArrayList<JobRunReport>();
        LogAccess la = new LogAccess();
        try {
            // jobId stays -1 and startIX stays 0 for the whole call, so the search is never
            // narrowed to one job id and always starts from the first row.
            long jobId = -1;
            String lookupString = "";
            List jobStatusList = null;
            long partitionId = -1;
            long resGroup = -1;
            int startIX = 0;

            // Whether the server is running is read once, before the search, and passed into it as
            // a filter input.
            boolean bIsServerRunning = new ServerAccess().getServerStatusInfo().bServerRunning;

            if (groupName != null) {
                // The group name is resolved against the groups available to this user, and the
                // first match's lId is used. An empty result throws GROUP_NOT_FOUND, which passes
                // out because only ServerTxException is caught below.
                ArrayList<JobGroupModel> jobGroupList = uaccess.getAvailableJobGroups(username, groupName);
                if (jobGroupList.size() == 0) {
                    throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.GROUP_NOT_FOUND);
                } else {
                    resGroup = jobGroupList.get(0).lId;
                }
            }

            DomainProcAccess dpa = new DomainProcAccess();
            WbMgrDetail dpModel = null;
            if (partitionName != null) {
                // A null detail model means the partition name is unknown, and PARTITION_NOT_FOUND
                // is thrown. Otherwise its group id becomes the partition filter.
                dpModel = dpa.getDpDetailRO(partitionName);
                if (dpModel == null) {
                    throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.PARTITION_NOT_FOUND);
                }
                partitionId = dpModel.getGrpId();
            }

            boolean bShowRunningOnly = false;
            boolean bShowQueuedOnly = false;
            boolean bShowFinishedOnly = false;

            // status: 1 = any, 2 = finished, 3 = running only, 4 = queued only
            if (status == 1) {
                bShowRunningOnly = false;
                bShowQueuedOnly = false;
                bShowFinishedOnly = false;
            } else if (status == 2) {
                bShowRunningOnly = false;
                bShowQueuedOnly = false;
                bShowFinishedOnly = true;
            } else if (status == 3) {
                bShowRunningOnly = true;
                bShowQueuedOnly = false;
                bShowFinishedOnly = false;
            } else if (status == 4) {
                bShowRunningOnly = false;
                bShowQueuedOnly = true;
                bShowFinishedOnly = false;
            }

            // A null jobName becomes the empty lookup string, which is passed on as the name
            // filter.
            lookupString = "";
            if (jobName != null) {
                lookupString = jobName;
            }

            // The full set of resolved filter values, including the username, is joined into one
            // multi-line message and logged through logMsg on every call.
            String sDebugOutput = "";
            sDebugOutput = sDebugOutput + "username=" + username + "\n";
            sDebugOutput = sDebugOutput + "jobid=" + jobId + "\n";
            sDebugOutput = sDebugOutput + "Partition ID=" + partitionId + "\n";
            sDebugOutput = sDebugOutput + "group ID=" + resGroup + "\n";
            sDebugOutput = sDebugOutput + "startRange=" + datetimeRangeStart + "\n";
            sDebugOutput = sDebugOutput + "endRange=" + datetimeRangeEnd + "\n";
            sDebugOutput = sDebugOutput + "conditionNoIssues=" + conditionNoIssues + "\n";
            sDebugOutput = sDebugOutput + "conditionError=" + conditionError + "\n";
            sDebugOutput = sDebugOutput + "conditionWarning=" + conditionWarning + "\n";
            sDebugOutput = sDebugOutput + "conditionTerminated=" + conditionTerminated + "\n";
            sDebugOutput = sDebugOutput + "conditionExpired=" + conditionExpired + "\n";
            sDebugOutput = sDebugOutput + "bIsServerRunning=" + bIsServerRunning + "\n";
            sDebugOutput = sDebugOutput + "bShowRunningOnly=" + bShowRunningOnly + "\n";
            sDebugOutput = sDebugOutput + "bShowQueuedOnly=" + bShowQueuedOnly + "\n";
            sDebugOutput = sDebugOutput + "bShowFinishedOnly=" + bShowFinishedOnly + "\n";

            WebLog.getInstance().logMsg(sDebugOutput);


            // The search returns a raw List, and the -1 arguments are passed through unchanged.
            // startIX sets the offset, which is 0 here.
            jobStatusList = la.getJobStatusModelSearch(username, jobId, -1, lookupString, partitionId, resGroup, datetimeRangeStart, datetimeRangeEnd, conditionNoIssues, conditionError, conditionWarning, conditionTerminated, conditionExpired, bIsServerRunning, bShowRunningOnly, bShowQueuedOnly, bShowFinishedOnly, -1, startIX);
            JobRunReport jrr = null;
            // Each element is cast to WbStatusModel, logged as null or not null, then copied field
            // by field into a JobRunReport and appended in the search's order.
            for (WbStatusModel wbsMod : (List<WbStatusModel>) jobStatusList) {
                if (wbsMod == null) {
                    WebLog.getInstance().logMsg("model is null");
                } else {
                    WebLog.getInstance().logMsg("model is NOT null");
                }
                jrr=new JobRunReport(wbsMod.lIdRun, wbsMod.lIdJob, wbsMod.dtSched, wbsMod.dtRun, wbsMod.dtExitwp, wbsMod.iExitStatus, wbsMod.iExitReason, wbsMod.bError, wbsMod.bWarn, wbsMod.iUserExitStatus, wbsMod.stUserExitMsg, wbsMod.lResGrp);
                jrrList.add(jrr);
            }   
        } catch (ServerTxException ex) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.INTERNAL_ERROR);
        }
        // Unlike getJobRunReport, this returns an empty list rather than null when nothing
        // matches.
        return jrrList;
    }
}
