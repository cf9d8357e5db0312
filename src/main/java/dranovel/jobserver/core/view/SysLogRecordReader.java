package dranovel.jobserver.core.view;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import dranovel.jobserver.util.ResourceFactory;

/**
 * Reads either the server's SysLog or one agent's SysLog. Which one depends on the constructor
 * used.
 */
public class SysLogRecordReader {
	
  private XMLLogReaderImp _oReaderImp = null;
  private long _lStart = 0;   //Starting record.
  /**
   * Constructors without start and count keep 0 and -1. Both values are handed unchanged to
   * XMLLogReaderImp.
   */
  private long _lCount = -1;  //Number of records to return.
  private long _lServerId = -1;
  private long _lAgentId = -1;
  /**
   * Set only by the agent constructors. It selects the agent log path in execute().
   */
  private boolean _bUseAgent = false;
  
  /**
   Constructor for the server's own SysLog.
   @param lServerId Id of the server.
   @param lStart record number to start reading from.
   @param lCount number of records required.
  */
  public SysLogRecordReader(long lServerId, long lStart, long lCount) {
   _lStart = lStart;
   _lCount = lCount;
   _lServerId = lServerId;
  }
  
  /**
   Constructor for an Agent's SysLog.
   @param lAgentId Id of the Agent.
   @param lServerId Id of the server.
   @param lStart record number to start reading from.
   @param lCount number of records required. 
  */
  public SysLogRecordReader(long lAgentId, long lServerId, long lStart, long lCount) {
    _lStart = lStart;
   _lCount = lCount;
   _lServerId = lServerId;
   _lAgentId = lAgentId;
   _bUseAgent = true;
  }
  
  /**
   Constructor for the server's own SysLog.
   @param lServerId Id of the server.
  */
  public SysLogRecordReader(long lServerId) {
   _lServerId = lServerId;
  }
  
  /**
   Constructor for an Agent's SysLog.
   @param lAgentId Id of the Agent.
   @param lServerId Id of the server.
  */
  public SysLogRecordReader(long lAgentId, long lServerId) {
   _lServerId = lServerId;
   _lAgentId = lAgentId;
   _bUseAgent = true;
  }
  
  /**
   Default constructor.
   */
  private SysLogRecordReader() { }
  
  /**
  *  Execute the read operation.
  *
  * @return total number of SysLog records in the file
  * @throws FileNotFoundException 
  * @throws SAXException 
  * @throws ParserConfigurationException 
  * @throws IOException 
  */
  public long execute() throws FileNotFoundException, SAXException, ParserConfigurationException, IOException {
   String stSysLogFilename = null; 
   if(_bUseAgent) { //Agent's SysLog.
      stSysLogFilename = ResourceFactory.getInstance().getAgentSysLogFilePath(_lAgentId, _lServerId);
   } else { //Server's own SysLog.
      stSysLogFilename = ResourceFactory.getInstance().getSysLogFilePath(_lServerId);
   }
   
   //Get a handle to the SysLog file
   File oFile = new File(stSysLogFilename);
   BufferedInputStream oIn = null;
   // Unlike TaskRecordReader, a missing SysLog file is an error here, not zero records.
   if(oFile.exists()) { //File already exists.
       // The stream is not closed in this method. It passes to _oReaderImp, and close() is the
       // only release path.
       oIn = new BufferedInputStream(new FileInputStream(oFile));
   } else {
      throw new FileNotFoundException("File does not exist");
   }
   
   //Execute.
   _oReaderImp = new XMLLogReaderImp(oIn, _lStart, _lCount);
   return _oReaderImp.execute();
  }
  /**
  * Close the file.
  */
  public void close() {
      // Requires a successful execute(). Before that, _oReaderImp is null.
      _oReaderImp.close();
  }
  
  /**
  *  Get the model object. This should be called after the execute method.
  *
  * @return LinkedList of model objects.
  */
  public LinkedList getModel() {
     // Requires a successful execute(). Before that, _oReaderImp is null.
     return _oReaderImp.getModel();
  } 
}
