package dranovel.jobserver.core.flow;

/**
 * Class that carries the remote WbManagerThread Status.
 *
 *  Keeps a snapshot of the node stats (used for the node capacity check) and whether the
 *  node agent and its partition configuration are active, so that nodes with an outdated
 *  configuration can be skipped.
 */
class RemoteWbManagerStatus
{
    private String _stNodeName = null;
	private String _stNodeHostname = null;
	private int _iNodeMaxSize = 0;

	/**
	 * A new status starts as not responding, so the node is neither available nor has capacity
	 * until its first successful ping.
	 */
	private boolean _bResponding = false;

	private boolean _bIsActiveAgent = true;
        private boolean _bIsActiveAgentPartitionRel = true;
        
	//
	// node stats snap shot
	private int _iNodeCurrentSize = 0;

	//
	// ids of the latest heartbeat
	private long _lNodeServerRunID = 0;
	/**
	 * Together with the server run id, this orders heartbeats. The run id is compared first, then
	 * this count.
	 */
	private long _lNodeRunCountID = 0;

	/**
	 * Counts jobs sent to the node but not yet seen in its reported size. hasCapacity and
	 * getCurrentSize both add it in.
	 */
	private int _iNodePendingJobs = 0;
    
	
	private RemoteWbManagerStatus ()
	{
		super ();
	}

    RemoteWbManagerStatus (String nodeName,
                   String nodeHostname,
                   int maxSize,
                   boolean agentPartitionRelActive,
                   boolean agentActive)
	{
		super ();
		_stNodeName = nodeName;
		_stNodeHostname = nodeHostname;
		_iNodeMaxSize = maxSize;
                _bIsActiveAgent = agentActive;
                _bIsActiveAgentPartitionRel = agentPartitionRelActive;
	}

	//
	// Send jobs within
	public void incPendingJobs ()
	{
			_iNodePendingJobs++;
	}

	public void decPendingJobs ()
	{
			// Never goes below 0.
			if (_iNodePendingJobs == 0)
				return;
			_iNodePendingJobs--;
	}

	public void cleaerPendingJobs ()
	{
			_iNodePendingJobs = 0;
	}

	/**
	 * With a stored pair of (5,10): (4,99) and (5,9) are rejected, while (5,10) and (6,0) are
	 * accepted. An equal pair is treated as most recent.
	 */
	public boolean isMostRecentMsg (long serverID, long msgID)
	{
		if (_lNodeServerRunID > serverID)
			return false;

		if (_lNodeServerRunID == serverID)
		{
			if (_lNodeRunCountID > msgID)
				return false;

			return true;
		}
		else
		{
			return true;
		}
	}

	public void updateLatestMsg (long serverID, long msgID)
	{
		_lNodeServerRunID = serverID;
		_lNodeRunCountID = msgID;
	}

	/****************************************************************************
	*It checks if the node is available according to its latest ping status
	****************************************************************************/
	public boolean isAvailable ()
	{
		if (isActiveMaster () == false)
			return false;       

		if (_bResponding == false)
			return false;
		return true;
	}

	/****************************************************************************
	*It checks if we can schedule a route on the current node. this is being
	*updated each time the thread is pinging the node to schedule a run.
	****************************************************************************/
	public boolean hasCapacity ()
	{
		if (_bResponding == false)
			return false;

		// With current 3, pending 1 and max 5: 4 < 5, so there is capacity. A max of 0 never has
		// capacity.
		if ( (_iNodeCurrentSize + _iNodePendingJobs) < _iNodeMaxSize)
			return true;
		else
			return false;
	}

	public String getNodeName ()
	{
		return _stNodeName;
	}

	public String getNodeHostname ()
	{
		return _stNodeHostname;
	}

	public void setCurrentSize (int currentSize)
	{
		_iNodeCurrentSize = currentSize;
	}

	public int getCurrentSize ()
	{
		// Returns the reported size plus pending jobs, not just the stored size.
		return _iNodeCurrentSize + _iNodePendingJobs;
	}

	public void setMaxSize (int maxSize)
	{
		_iNodeMaxSize = maxSize;
	}

	public int getMaxSize ()
	{
		return _iNodeMaxSize;
	}

	public boolean isNodeResponding ()
	{
		return _bResponding;
	}

	public void setNodeResponding (boolean responding)
	{
		_bResponding = responding;
	}

        /**
         * this is "true" only if both the local agent is active and the local
         * partition relationship configuration is up to date.
         */
        public boolean isActiveMaster ()
        {
            if (_bIsActiveAgent == true && _bIsActiveAgentPartitionRel == true)
                return true;
            else
                return false;
        }
        
        /**
         * This is "true" if local agent is working properly.
         */
        public boolean isActiveAgent ()
        {
            return _bIsActiveAgent;
        }

        public void setActiveAgent (boolean isActive)
        {
            _bIsActiveAgent = isActive;
        }

        
        public boolean isActiveAgentPartitionRel ()
        {
            return _bIsActiveAgentPartitionRel;
        }

        public void setActiveAgentPartitionRel (boolean active)
        {
            _bIsActiveAgentPartitionRel = active;
        }

}
