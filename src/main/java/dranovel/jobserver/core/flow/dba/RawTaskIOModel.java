package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.Map;

/**
 * This class specifies a relation between two Tasklets
 */

public class RawTaskIOModel implements Serializable {

    /**
     * Hides the no-argument constructor, so a dependency always gets its ids and type from the
     * three-argument constructor.
     */
    private RawTaskIOModel() {
    }

    // id of task for which output  is generated
    private long inTaskID = -1L;

    // id of task for which some input is is generated
    private long outTaskID = -1L;

    // the type of the dependency  ( if the input tasklet should be executed (eventually)
    // only if the output tasklet finished successfully or even in the case when it failed
    private int depType = -1;

    public RawTaskIOModel(long inTaskID, long outTaskID, int depType) {
        this.inTaskID = inTaskID;
        this.outTaskID = outTaskID;
        this.depType = depType;
    }

    /**
     * Remaps the input and output task ids to the new ids found in the map
     *
     * @param oHash The Hash containing the new  (oldid , runtime id)pairs  for which we remap
     *              Input and Output ids
     * @throws TaskletIORemapException If no new id is found for the input or output task
     */
    public void remapTaskIDs(Map oHash) throws TaskletIORemapException {
        // Keys must be Long. A missing or differently typed key gives null and leads to the
        // exception.
        Long lOut = (Long) oHash.get(new Long(this.outTaskID));
        Long lIn = (Long) oHash.get(new Long(this.inTaskID));
        // Both ids are checked before either is set, so this object is untouched when the remap
        // fails.
        if (lOut == null || lIn == null)
            throw new TaskletIORemapException("TaskIO: new/current OutputTaskID=" + lOut + "/" + this.outTaskID + " : " +
                    "new/current InputTaskID=" + lIn + "/" + this.inTaskID);

        this.inTaskID = lIn.longValue();
        this.outTaskID = lOut.longValue();
    }

    public int getDepType() {
        return this.depType;
    }

    public long getInTaskID() {
        return this.inTaskID;
    }

    public long getOutTaskID() {
        return this.outTaskID;
    }

}
