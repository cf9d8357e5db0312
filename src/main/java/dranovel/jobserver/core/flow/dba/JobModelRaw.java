/*
 * Holds one job row as public fields with default values, plus the integer codes those fields use
 * for schedule type, status, yes/no flags, modes and retry settings. JobModelRO wraps an instance
 * and exposes its fields through getters. Cloning copies the mutable members (dates, the custom
 * date list and the schedule container) so a copy can be edited on its own, while primitives,
 * strings and the boolean flags are copied by the shallow super.clone.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class houses all the data relevant to a job row in the _DB.
 */
public class JobModelRaw implements Serializable , Cloneable{
  /**
   * Schedule type codes are not in frequency order: CUSTOM_DATES is 4 and YEARLY_FREQ is 5.
   */
  public static final int DAILY_FREQ = 1, WEEKLY_FREQ = 2, MONTHLY_FREQ = 3, YEARLY_FREQ = 5, CUSTOM_DATES = 4, INTERVAL_FREQ = 6;

  public static final int PAUSED = 1, STOP = 2, ACTIVE = 3;

  /**
   * Yes/no fields such as tRelative, tSkip, tOneAtTime and tRetired store these codes, not Java
   * booleans.
   */
  public static final int NO = 1, YES = 2;

  public static final int JOB_MODE = 1, APP_MODE = 2;

  public static final int JOB_RUN_EDIT_SAVE = 1, JOB_RUN_EDIT = 2, JOB_NO_RUN_EDIT_ONLY = 3;

  public static final int APPLET_LAUNCH_OFF = 1, APPLET_LAUNCH_AUTH = 2, APPLET_LAUNCH_SELF = 3;
  
  /**
   * Unlike the other code groups, the retry codes start at 0, which is also the default of
   * tRetryConfig.
   */
  public static final int RETRY_NOT=0, RETRY_FROM_LAST_INCOMPLETE = 1, RETRY_FROM_START = 2;

  /**
   * Package-private, so code outside this package gets a raw model only through JobModelRO.
   */
  JobModelRaw() {}

  /**
   * super.clone is shallow; dtStart, dtLast, dtNext and dtEndBy, each custom date and the schedule
   * container are copied so the clone can change them without touching the original.
   */
  @Override
    public Object clone() throws CloneNotSupportedException {
    JobModelRaw ojmr = (JobModelRaw) super.clone();
    if(dtStart != null) {
      ojmr.dtStart = (Date) dtStart.clone();
    }
    if(dtLast != null) {
      ojmr.dtLast = (Date) dtLast.clone();
    }
    if(dtNext != null) {
      ojmr.dtNext = (Date) dtNext.clone();
    }
    if(dtEndBy != null) {
      ojmr.dtEndBy = (Date) dtEndBy.clone();
    }

    // Each element is cast to CustomDateModel and cloned, so any other element type makes clone
    // throw a ClassCastException; a null list stays null in the copy.
    if(arCustomDates !=null) {
      ArrayList arCustomDatesClone = new ArrayList();
      for(int i=0;i<arCustomDates.size();i++) {
        arCustomDatesClone.add(((CustomDateModel) arCustomDates.get(i)).clone());
      }
      ojmr.arCustomDates = arCustomDatesClone;
    }    
    if(oSupSchedContainer != null) {
      ojmr.oSupSchedContainer = (SupSchedContainer) oSupSchedContainer.clone();
    }
    return ojmr;
  }
  
  /**
   * An id of -1 marks a model that has not been given a job id.
   */
  public long lJobId = -1;
  public String stName = null;
  public String stDescr = null;
  /**
   * A new model starts as a stopped daily job with no dates set.
   */
  public int tSched = JobModelRaw.DAILY_FREQ;
  public int tStatus = JobModelRaw.STOP;
  public Date dtStart = null;
  public Date dtLast = null;
  public Date dtNext = null;
  public ArrayList arCustomDates = null;
  public SupSchedContainer oSupSchedContainer = null;
  /**
   * Most numeric settings default to -1, while the effective offsets and schedule counters start
   * at 0.
   */
  public long lExpireInterval = -1;
  public long lResourceGrp = 1;
  public long lJobGroup = 1;
  public int iChoose = DAILY_FREQ;
  public long iField0 = -1;
  public long iField1 = -1;
  public long iField2 = -1;
  public long iField3 = -1;
  public Date dtEndBy = null;
  public long lEffOffset = 0;
  public long lPriorEffOffset = 0;
  public long lSchedMax = -1;
  public long lSchedCounter = 0;
  public long lSchedTotal = 0;
  /**
   * A new model is not relative, does skip, keeps expire logging on and is not retired, one at a
   * time or run in an external JVM.
   */
  public int tRelative = JobModelRaw.NO;
  public int tSkip = JobModelRaw.YES;
  public String stDepend1 = null;
  public String stDepend2 = null;
  public String stDepend3 = null;
  public String stAlertAddresses = null;
  public int iPriority = -1;
  public int iWorkType = -1;
  public int iJobSchedEnabled = -1;
  public int iJobRunMode = -1;
  public int iAppLaunchEnabled = -1;
  public int tOneAtTime = JobModelRaw.NO;
  public int tExpireLogging = JobModelRaw.YES;
  public int tExternalJVM = JobModelRaw.NO;
  public int iExtJvmMaxMem = -1;
  public int tExtJvmUseContainerStartupListener = JobModelRaw.NO;
  public int tExtJvmUseMule = JobModelRaw.NO;
  public int tRetired = JobModelRaw.NO;
  public int tRetryConfig = JobModelRaw.RETRY_NOT;
  public int iRetryLimit = 0;

  /**
   * This is the only public flag and the only one that starts true; every package-private flag
   * below starts false and is copied as is by clone.
   */
  public boolean bScheduler = true;
  boolean bJobId = false;
  boolean bName = false;
  boolean bDescr = false;
  boolean bSched = false;
  boolean bStatus = false;
  boolean bStart = false;
  boolean bLast = false;
  boolean bNext = false;
  boolean bCustomDates = false;
  boolean bResourceGrp = false;
  boolean bJobGroup = false;
  boolean bExpireInterval = false;
  boolean bSupSchedContainer = false;
  boolean bChoose = false;
  boolean bField0 = false;
  boolean bField1 = false;
  boolean bField2 = false;
  boolean bField3 = false;
  boolean bEndBy = false;
  boolean bEffOffset = false;
  boolean bPriorEffOffset = false;
  boolean bSchedMax = false;
  boolean bSchedCounter = false;
  boolean bSchedTotal = false;
  boolean bRelative = false;
  boolean bSkip = false;
  boolean bDepend1 = false;
  boolean bDepend2 = false;
  boolean bDepend3 = false;
  boolean bAlertAddresses = false;
  boolean bPriority = false;
  boolean bWorkType = false;
  boolean bJobSchedEnabled = false;
  boolean bJobRunMode = false;
  boolean bAppLaunchEnabled = false;
  boolean bOneAtTime = false;
  boolean bExpireLogging = false;
  boolean bExternalJVM = false;
  boolean bExtJvmMaxMem = false;
  boolean bExtJvmUseContainerStartupListener = false;
  boolean bExtJvmUseMule = false;
  boolean bRetired = false;
  boolean bRetryConfig = false;
  boolean bRetryLimit = false;

}
