package dranovel.jobserver.core.flow;

/**
 * Constant holder with a private constructor, so it is never instantiated. Each value selects a
 * database sequence, so changing a number changes which sequence is read.
 */
public class SeqType{

	/**
	 * Holds the sequence types used by the db in order to get next id.
	 * Since sequence types are unique and not that many at all this
	 * aggregation of the types in the Class should suffice
	 * 
	 */
    public static final int DATE_SEQ            = 1;
    public static final int JOB_SEQ             = 2;
    public static final int TASK_SEQ            = 3;
    public static final int WFE_SEQ             = 4;
    public static final int WBSTATUS_SEQ        = 5;
    public static final int RESOURCE_GROUP_SEQ  = 6;
    public static final int JOB_GROUP_SEQ       = 7;    
    public static final int NODE_SEQ            = 8;
    public static final int NODE_ENG_SEQ        = 9;
    
    private SeqType(){
    	
    }
}
