package dranovel.jobserver.core.view;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

import dranovel.jobserver.util.ResourceFactory;

/**
 * Reads the task log of one operation of one job run.
 */
public class TaskRecordReader {
	
  private XMLLogReaderImp _oReaderImp = null;
  private long _lStart = 0;   //Starting record. 0 is first.
  /**
   * Constructors without start and count keep 0 and -1. Both values are handed unchanged to
   * XMLLogReaderImp.
   */
  private long _lCount = -1;  //Number of records to return.
  private long _lJobId = -1;
  private long _lRunId = -1;
  private long _lOpId = -1;
  
  /**
   Constructor.
   @param lJobId Id of job
   @param lRunId run id of of job
   @param lOpId operation id of the job
   @param lStart record number to start reading from.
   @param lCount number of records required.
  */
  public TaskRecordReader(long lJobId, long lRunId, long lOpId, long lStart, long lCount) {
   _lStart = lStart;
   _lCount = lCount;
   _lJobId = lJobId;
   _lRunId = lRunId;
   _lOpId = lOpId;
  } 
  
  /**
   Constructor.
   @param lJobId Id of job
   @param lRunId run id of of job
   @param lOpId operation id of the job
  */
  public TaskRecordReader(long lJobId, long lRunId, long lOpId) {
   _lJobId = lJobId;
   _lRunId = lRunId;
   _lOpId = lOpId;
  }
  
  /**
   Default constructor.
   */
  private TaskRecordReader() { }
  
  /**
  *  Execute the read operation.
  *
  * @return total number of Task records in the file
  * @throws Exception
  */
  public long execute() throws Exception {
   String stTaskLogFilename = ResourceFactory.getInstance().getTaskLogFilePath(_lJobId, _lRunId, _lOpId);
   
   //Get a handle to the TaskLog file
   File oFile = new File(stTaskLogFilename);
   BufferedInputStream oIn = null;
   if(oFile.exists()) { //If File exists.
       oIn = new BufferedInputStream(new FileInputStream(oFile));
   } else {
      // A missing task log means no task records. _oReaderImp stays null, which close() and
      // getModel() allow for.
      return 0;
   }
   
   //Execute.
   _oReaderImp = new XMLLogReaderImp(oIn, _lStart, _lCount);
   return _oReaderImp.execute();
  }
  
  /**
  * Close the file.
  */
  public void close() {
      // Lets close() follow an execute() that found no file.
      if(_oReaderImp != null) {
        _oReaderImp.close();
      }
  }
  
  /**
  *  Get the model object. This should be called after the execute method.
  *
  * @return LinkedList of model objects.
  */
  public LinkedList getModel() {
      if(_oReaderImp != null) {
        return _oReaderImp.getModel();
      } else {
        // Empty result when execute() found no file or was not called.
        return new LinkedList();
      }
  }  
}
