package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;

import dranovel.jobserver.util.EpochWrapper;

/** Basic Task model that exists both as object and as data in database.<br>
 * First level of encapsulation.<br>
 *	Public fields should be accessed through {@link TaskModelRO} and {@link TaskModelW}
 *
 *
 */
public class TaskModelRaw implements Serializable, Cloneable {
	/*
	 * TaskModel object is a holder object for Job Task objects stored in DB.	
	 * Field access is handled by TaskModelRO (read-only) and TaskModelW (read-write)
	 */
	public static final int
	 	ACTIVE = 1,
  	 	PAUSED = 2;

	/**
	 * TaskOpRelUpdate compares the mapping type against INPUT_FROM_NONE and
	 * INPUT_FROM_BEFORE_STANDARD, so these numbers must stay as they are.
	 */
	public static final int
	 	INPUT_FROM_CUSTOM = 4,
		INPUT_FROM_NONE = 1,
		INPUT_FROM_BEFORE_STANDARD =2,
		INPUT_FROM_ALL_STANDARD = 3;
	
	public static final int 
		ERROR_STOP = 1,
		ERROR_KEEP_RUNNING = 2;

	public static final int 
		IO_SAVE_NONE = 1,  //saves no input and no output beans
		IO_SAVE_OUTONLY = 2, //saves only the output beans
		IO_SAVE_INONLY = 3, //saves only the input beans
		IO_SAVE_ALL = 4; //saves the input and output beans
	
	public static final int 
		THREAD_JOIN_SYS_DEFAULT = 0, //system default
		THREAD_JOIN_YES = 1,  //this will join the thread
		THREAD_JOIN_NO = 2;  //this will not join the thread
	
	
	
	
	/**Visible only within this package
	 * 
	 */
	TaskModelRaw() {
		super();
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the bean, the epoch wrapper and the char array stay shared with the
		// original.
		return (TaskModelRaw) super.clone();
	}
	
	/**
	 * -1 marks a value not yet set; TaskModelW getters throw while the ids are still -1.
	 */
	long lJobId=-1;
	long lTaskId=-1;
	String stTaskType=null;
	String stTaskName=null;
	String stJarName=null;
	int iTaskSeq=-1;
	int iEnabled=-1; //either enabled or paused.  -1 is not set
	int iUseMuleApi=-1; //if task uses Mule API
	String stDescription=null;
	Object oStateBean=null;
	EpochWrapper oEpochInfo = null;
	char[] oStateBeanCharArray=null;
	
	int iInputType = -1;
	int iErrorDep = -1; //types of error dependencies, see class definition
	int iIOSave = -1; //whether save no beans, in/out only or all, see class definition
	
	int tBlob = -1; //blob presence flag, 2 if blob present
	String stMuleEndpoints=null;
	String stHtmlInject = null;
	
	/**
	 * Unlike the other int fields, this starts at 0, the system default, not at -1.
	 */
	int tThreadJoin = THREAD_JOIN_SYS_DEFAULT;


}
