package dranovel.jobserver.core.flow.dba;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import dranovel.jobserver.core.flow.SuperScheduler;
import dranovel.jobserver.core.flow.WbFacade;

/**
 * Factory to retrieve  job models
 */
public class ServerJobFactory {

    /**
     * Reads from the scheduler's in-memory jobs, not the database. An unknown id returns whatever
     * getJob gives for it.
     */
    public WbFacade readJobModel(long lJobId) {
        WbFacade oJob = null;
        //get the job from the scheduler
        SuperScheduler oScheduler = SuperScheduler.getInstance();
        oJob = (oScheduler.getJob(lJobId));
        return oJob;
    }

    /**
     * Copies the scheduler's job values into a new list, so adding to or removing from the result
     * leaves the scheduler's map alone.
     */
    public ArrayList readJobModelList() {
        ArrayList arJobs = new ArrayList();

        WbFacade oJob = null;
        Collection col = null;
        //get all jobs from the scheduler
        SuperScheduler oScheduler = SuperScheduler.getInstance();
        col = oScheduler.getAllJobs().values();

        for (Iterator iterator = col.iterator(); iterator.hasNext();) {
            oJob = (WbFacade) iterator.next();
            arJobs.add(oJob);
        }

        return arJobs;

    }


    /**
     * Passing -1 as the job group means any job group.
     */
    public ArrayList readJobModelList(long resGrp) {
        return readJobModelList(resGrp, -1L);
    }

    /**
     * Gets a list of JobModelRO objects with the specified resource group and job group ids
     *
     * @param resGrpId   The resource group id used for selected models
     * @param jobGrpId   The job group id used for selected models
     * @return a list of JobModelRO-s  objects
     */
    public ArrayList readJobModelList(long resGrpId, long jobGrpId) {
        ArrayList arJobs = new ArrayList();

        WbFacade oJob = null;
        Collection col = null;
        //get all jobs from the scheduler
        SuperScheduler oScheduler = SuperScheduler.getInstance();
        col = oScheduler.getAllJobs().values();
        JobModelRO model;

        for (Iterator iterator = col.iterator(); iterator.hasNext();) {
            oJob = (WbFacade) iterator.next();
            // Unlike the no-argument overload, this list holds JobModelRO wrappers, not WbFacade
            // objects.
            model = new JobModelRO(oJob.getJobModel());
            // -1 works as a wildcard for either id. For example, (5, -1) returns every job of
            // resource group 5 in any job group.
            if ((model.getResourceGrp() == resGrpId || resGrpId == -1L) && (model.getJobGroup() == jobGrpId || jobGrpId == -1L))
                arJobs.add(model);
        }

        return arJobs;

    }


}
