/*
 * Holds one row of the persistent queue as read by PerQueueReader, with read-only getters. The
 * constructor turns the raw freeze code into a flag and negates the order.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;

public class PerQueueModel implements Serializable, Cloneable {
        
    private long    _lRunId = -1;
    private long    _lJobId = -1;
    private long    _lResGrp = -1;
    private int     _iOrder = -1;
    private boolean _bFrozen = false;

    
    public PerQueueModel(long alRunId, long alJobId, long alResGrp, int aiOrder, int aiFrozen){
        _lRunId = alRunId;
        _lJobId = alJobId;
        _lResGrp = alResGrp;
        // The order is stored negated, so an iorder of 5 gives getOrder() -5.
        _iOrder = -aiOrder;
        // Only the freeze code 2 marks the entry frozen. Any other code leaves it unfrozen.
        if (aiFrozen == 2) { 
            _bFrozen = true;
        }
    }

    private PerQueueModel() { 
    }
    
    public long getRunId(){ 
        return _lRunId;
    }
    public long getJobId(){ 
        return _lJobId;
    }
    public long getResGroup(){ 
        return _lResGrp;
    }
    
    public int getOrder(){ 
        return _iOrder;
    }

    public boolean getFrozen(){ 
        return _bFrozen;
    }
}
