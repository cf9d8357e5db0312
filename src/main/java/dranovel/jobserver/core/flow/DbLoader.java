/*
 * Loads job rows from the database into the SuperScheduler singleton and applies per-job commands
 * to jobs already held there. Each loaded or new job is wrapped in a WbFacade, handed to the
 * scheduler and registered with LazyLoader by job id. Commands look the job up by id and return
 * false, or -1, when it is absent. Updates change the job under its own lock, then post it again
 * or move it to another partition.
 */
package dranovel.jobserver.core.flow;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.JobReader;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

public class DbLoader
{
	private SuperScheduler _oSched = null;
	/**
	 * Passed to JobReader; it is null when the no-argument constructor is used.
	 */
	private DbConnection _oDbCon = null;


	public DbLoader()
	{
		_oSched = SuperScheduler.getInstance();
	}


	public DbLoader(DbConnection oDbCon)
	{
		_oSched = SuperScheduler.getInstance();
		_oDbCon = oDbCon;
	}


	/**
	 * Only removes the job from the scheduler, returning true when it was found.
	 */
	public boolean deleteJob(long lJobId)
	{
		WbFacade oJob = null;
		oJob = _oSched.getJob(lJobId);

		if (oJob != null)
		{
			_oSched.removeJob(oJob);
			return true;
		}
		return false;
	}


	public void reloadJobs() throws SQLException
	{
		SuperScheduler.getInstance().tmpDisableSched();

		// Every job is cleared before the reload, so jobs no longer in the database are gone
		// afterwards.
		SuperScheduler.getInstance().clearAllJobs();
		loadAllEJs();
		SuperScheduler.getInstance().tmpEnableSched();

		SysLog.getInstance().logMsg("Reloading all EJs");
	}



	public void getJobs() throws SQLException
	{
		loadAllEJs();
		StartupLog.getInstance().logMsg("Loaded all jobs from DB and put in Scheduler");

		_oSched.wakeUpSched();
		Debug.print_1("woke up the scheduler", this);
	}


	private void loadAllEJs() throws SQLException
	{
		Debug.print_3("DbLoader.getJobs: Enter", this);
		JobModelRaw jobRaw = null;
		WbFacade oEJ = null;

		JobReader jobReader = new JobReader(_oDbCon, false);
		// The cap on loaded jobs comes from getHajim: -1 becomes 5, and 0 removes the cap.
		int iHajim = ResourceFactory.getInstance().getMuftah().getHajim();
		int iCount = 0;
		if (iHajim == -1)
		{
			iHajim = 5;
		}

		while (jobReader.next())
		{
			jobRaw = jobReader.getJobModelRaw();
			oEJ = new WbFacade(jobRaw);
			_oSched.internalPostJob(oEJ);
			LazyLoader.getInstance().add(oEJ.getJobId());
			Debug.print_1("job posted jobid=" + oEJ.getJobId(), this);

			iCount++;
			// The check runs after posting, so with a cap of 5 the sixth job is posted and
			// registered before the loop breaks with a warning.
			if ((iCount > iHajim) && (iHajim != 0))
			{
				SysLog.getInstance().logWarn("Not able to load all Jobs - License only allows for " + iHajim + " jobs");
				break;
			}
		}
		jobReader.close();
	}



	public boolean stopJob(long lJobId)
	{
		WbFacade oJob = null;
		oJob = _oSched.getJob(lJobId);

		if (oJob == null)
		{
			return false;
		}

		oJob.stop();
		return true;
	}


	public boolean stopAndRetireJob(long lJobId)
	{
		WbFacade oJob = null;
		oJob = _oSched.getJob(lJobId);

		if (oJob == null)
		{
			return false;
		}

		// The job is stopped before it is retired.
		oJob.stop();
		oJob.retire();

		return true;
	}


	public boolean unretireJob(long lJobId)
	{
		WbFacade oJob = null;
		oJob = _oSched.getJob(lJobId);

		if (oJob == null)
		{
			return false;
		}

		oJob.unretire();
		return true;
	}


	public boolean pauseJob(long lJobId)
	{
		int iOverallStatus = 0;
		WbFacade oJob = null;

		oJob = _oSched.getJob(lJobId);
		if (oJob == null)
		{
			return false;
		}

		oJob.pause();

		return true;
	}


	public void pauseAll()
	{
		WbFacade oJob = null;
		Collection cJobs = null;
		Iterator it = null;

		cJobs = _oSched.getAllJobs().values();
		it = cJobs.iterator();
		while (it.hasNext())
		{
			oJob = (WbFacade)it.next();
			pauseJob(oJob.getJobId());
		}
	}


	public void pauseGroup(long lGroup)
	{
		WbFacade oJob = null;
		Collection cJobs = null;
		Iterator it = null;

		cJobs = _oSched.getAllJobs().values();
		it = cJobs.iterator();
		while (it.hasNext())
		{
			oJob = (WbFacade)it.next();
			// Only jobs whose model's resource group equals lGroup are paused.
			if (oJob.getJobModel().lResourceGrp == lGroup)
			{
				pauseJob(oJob.getJobId());
			}
		}
	}


	public boolean activateJobFromPause(long lJobId)
	{
		int iOverallStatus = 0;
		WbFacade oJob = null;

		oJob = _oSched.getJob(lJobId);
		if (oJob == null)
		{
			return false;
		}

		// The lock keeps the state change and the next-next reset together. Only an enabled job
		// has its next-next cleared and its id queued with LazyLoader.
		synchronized (oJob)
		{
			oJob.activateFromPaused();
			if (oJob.isEnabled())
			{
				oJob.clearNextNext();
				LazyLoader.getInstance().add(lJobId);
			}
		}
		// re-queued so that the scheduler sorts it as enabled again
		_oSched.postJob(oJob);
		return true;
	}


	public void activateJobFromPauseAll()
	{
		WbFacade oJob = null;
		Collection cJobs = null;
		Iterator it = null;

		cJobs = _oSched.getAllJobs().values();
		it = cJobs.iterator();
		while (it.hasNext())
		{
			oJob = (WbFacade)it.next();
			activateJobFromPause(oJob.getJobId());
		}
	}


	public void activateJobFromPauseGroup(long lGroup)
	{
		WbFacade oJob = null;
		Collection cJobs = null;
		Iterator it = null;

		cJobs = _oSched.getAllJobs().values();
		it = cJobs.iterator();
		while (it.hasNext())
		{
			oJob = (WbFacade)it.next();
			if (oJob.getJobModel().lResourceGrp == lGroup)
			{
				activateJobFromPause(oJob.getJobId());
			}
		}
	}


	public boolean noSchedImpactUpdateJob(JobModelRaw jobModel)
	{
		WbFacade oJob = null;
		oJob = _oSched.getJob(jobModel.lJobId);

		if (oJob == null)
		{
			return false;
		}


		// Checked before the update, so the job's current group is compared with the incoming one.
		boolean bIsPartitionMove = isJobPartitionMove(oJob, jobModel);

		synchronized (oJob)
		{
			// Basic fields only; there is no next-next reset and no re-post.
			oJob.markJobBasicDirty();
			oJob.updateJobBasicOnly(jobModel);
		}

		if (bIsPartitionMove)
		{
			Debug.print_1("Moving to new Partition", this);
			_oSched.moveJob(oJob);
		}
		return true;

	}


	public boolean schedImpactUpdateJobNoDates(JobModelRaw jobModel)
	{
		WbFacade oJob = null;
		oJob = _oSched.getJob(jobModel.lJobId);

		if (oJob == null)
		{
			return false;
		}

		boolean bIsPartitionMove = isJobPartitionMove(oJob, jobModel);

		synchronized (oJob)
		{
			oJob.markJobBasicDirty();
			oJob.updateJobBasicOnly(jobModel);
			// Only an enabled job gets its next-next cleared and its id queued with LazyLoader.
			if (oJob.isEnabled())
			{
				oJob.clearNextNext();
				LazyLoader.getInstance().add(jobModel.lJobId);
			}
		}

		// A group change under per-partition scheduling moves the job; otherwise it is posted
		// again.
		if (bIsPartitionMove)
		{
			_oSched.moveJob(oJob);
		} 
		else
		{

			_oSched.postJob(oJob);
		}

		return true;
	}


	public boolean schedImpactUpdateJobWithDates(JobModelRaw jobModel)
	{
		WbFacade oJob = null;
		oJob = _oSched.getJob(jobModel.lJobId);

		if (oJob == null)
		{
			return false;
		}

		boolean bIsPartitionMove = isJobPartitionMove(oJob, jobModel);

		synchronized (oJob)
		{
			// Unlike schedImpactUpdateJobNoDates, this marks and updates the whole job rather than
			// only its basic fields.
			oJob.markJobDirty();
			oJob.updateJob(jobModel);
			if (oJob.isEnabled())
			{
				oJob.clearNextNext();
				LazyLoader.getInstance().add(jobModel.lJobId);
			}
		}
		if (bIsPartitionMove)
		{
			_oSched.moveJob(oJob);
		} 
		else
		{

			_oSched.postJob(oJob);
		}
		return true;
	}


	/**
	 * Returns -1 for an unknown job and 0 otherwise. The tasks are only marked dirty, and the id
	 * is queued with LazyLoader.
	 */
	public int updateAllTasks(long lJobId)
	{
		int ireturn = 0;
		WbFacade oJob = null;
		oJob = _oSched.getJob(lJobId);

		if (oJob == null)
		{
			return -1;
		}

		oJob.markAllTasksDirty();
		LazyLoader.getInstance().add(lJobId);

		return ireturn;
	}


	public int updateTask(long lJobId, long lTaskId)
	{
		int ireturn = 0;
		WbFacade oJob = null;
		oJob = _oSched.getJob(lJobId);

		if (oJob == null)
		{
			return -1;
		}

		oJob.markTaskDirty(lTaskId);
		LazyLoader.getInstance().add(lJobId);
		return ireturn;
	}




	public void newJob(JobModelRaw jobModelRaw)
	{
		WbFacade oEJ = null;

		oEJ = new WbFacade(jobModelRaw);
		// Uses addNewJob, unlike loading, which uses internalPostJob.
		_oSched.addNewJob(oEJ);
		LazyLoader.getInstance().add(oEJ.getJobId());
	}


	private boolean isJobPartitionMove(WbFacade wbFacade, JobModelRaw jobModenew)
	{
		// True only when one scheduler runs per partition and the job's group differs from the
		// incoming model's.
		if (ResourceFactory.getInstance().getSchedulerPerPartition())
		{
			if (wbFacade.getGroup() != jobModenew.lResourceGrp)
			{
				return true;
			}
			return false;
		} 
		else
		{

			return false;
		}
	}
}
