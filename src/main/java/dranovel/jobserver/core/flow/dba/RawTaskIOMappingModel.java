package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.Map;

/**
 * This class specifies a relation between two Tasklet  input/output property names
 */
public class RawTaskIOMappingModel implements Serializable {

    /**
     * Hides the no-argument constructor, so a mapping is only made through the four-argument
     * constructor with both task ids given.
     */
    private RawTaskIOMappingModel(){}
    //id of task for which output  is generated
    private long inTaskID = -1L;

    //id of task for which some input is is generated
    private long outTaskID = -1L;

    //the name of the output  property that will be sent to tasklet.
    // if this is null then data from the entire output is sent
    private String inName = null;

    // the propertyname from the  outputTasklet for which output is received
    // notice that if this name is null then all the numbered properties  from outOutput
    // independent of their name  will be sent ot inTaskId tasklet
    private String outName = null;

    public RawTaskIOMappingModel(long inTaskID, long outTaskID, String inName, String outName) {
        this.inTaskID = inTaskID;
        this.outTaskID = outTaskID;
        this.inName = inName;
        this.outName = outName;
    }

    /**
     * Remaps the input and output task ids to the new ids found in the map
     *
     * @param oHash The Hash containing the new  (oldid , runtime id)pairs  for which we remap
     *              Input and Output ids
     * @throws TaskletIORemapException If no new id is found for the input or output task
     */
    public void remapTaskIDs(Map oHash) throws TaskletIORemapException {
        // Lookups use Long keys, so a map keyed by Integer or any other type finds nothing and the
        // remap throws.
        Long lOut = (Long) oHash.get(new Long(this.outTaskID));
        Long lIn = (Long) oHash.get(new Long(this.inTaskID));
        // Both ids are checked before either is assigned, so a failed remap leaves this mapping
        // unchanged. The message gives the new id first, then the current one.
        if (lOut == null || lIn == null)
            throw new TaskletIORemapException("TaskIOMapping: new/current OutputTaskID=" + lOut + "/" + this.outTaskID +
                    " : " + "new/current InputTaskID=" + lIn + "/" + this.inTaskID);

        this.inTaskID = lIn.longValue();
        this.outTaskID = lOut.longValue();


    }

    public String getInName() {
        return this.inName;
    }

    public String getOutName() {
        return this.outName;
    }

    public long getInTaskID() {
        return this.inTaskID;
    }

    public long getOutTaskID() {
        return this.outTaskID;
    }

}
