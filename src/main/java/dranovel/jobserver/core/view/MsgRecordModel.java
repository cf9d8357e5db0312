/*
 * Serializable record of one message entry with a sequence number, level, text, time stamp and
 * exception text. All are public fields that the getters simply return.
 */
package dranovel.jobserver.core.view;

import java.io.Serializable;

// ############################################################################
// ### Class MsgRecordModel ###
// ############################################################################
public class MsgRecordModel implements Serializable {

	/** Public access methods */
    public long getSequence() {return sequence;}
    public String getLevel() {return level;}
    public String getMsg() {return msg;}
    public String getTstamp() {return tstamp;}
    public String getExcep() {return excep;}
    
    // *****************************************************
    // ***   Fields      ***
    // *****************************************************
    
    public long sequence = -1L;
    /**
     * Defaults: sequence -1 and level the string "-1" until assigned; the others start null.
     */
    public String level = "-1";
    public String msg = null;
    public String tstamp = null;
    public String excep = null;
} // end of class MsgRecordModel
