package dranovel.jobserver.webapp.sched;

import nextapp.echo.Container;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.webapp.common.AppBaseException;

/**
 * SchedContainer - Top level Container for Scheduler module GUI.  Provides all common functionality that can be used to interface with Config
 * Schedule Database Objects and Container Hierarchy
 *
 */


public abstract class SchedContainer extends Container {

	/**
	 * Scheduler application instance
	 */
	protected SchedInstance _oAppInstance = null;		// To access common application level data and methods
	
	
	// Private constructor to force correct constructor selection
	@SuppressWarnings("unused")
	private SchedContainer() {
		// Private so every subclass must supply a SchedInstance.
		super();
	}
	
	/**
	 * The hooks below do nothing here. Subclasses override the ones they need.
	 */
	public SchedContainer(SchedInstance oAppInstance) {
		super();
		// Reached by subclasses through the protected field and by others through getAppInstance.
		_oAppInstance = oAppInstance;
	}
	
	/**
	 * Initialize common screen component Layout
	 */
	protected void myInit() {

	}
	
	public SchedInstance getAppInstance() {
		return _oAppInstance;
	}
	
	/**
	 * Populate all fields with sensible defaults - for Add view 
	 * @throws ServerTxException
	 */
	public void populateDefaults(boolean bAutoGenJobAllow) throws ServerTxException {
		
	}
		
	/**
	 * Populate all fields from the given job model
	 * @throws ServerTxException
	 */
	public void populateFromDb(JobModelRO oJobModelView) throws ServerTxException {
		
	}
	
	/**
	 * @param lJobId
	 * @throws ServerTxException
	 * @throws AppBaseException
	 */
	public void save(long lJobId) throws ServerTxException, AppBaseException {
	}
	
	/**
	 * @param oJobModelRW
	 * @throws ServerTxException
	 * @throws AppBaseException
	 */
	public void save(JobModelW oJobModelRW) throws ServerTxException, AppBaseException {
	}
	
	/**
	 * Clear child from previous contents
	 */
	public void clear() {
				
	}
	
}
