/*
 * Process-wide cache of alert address lists per job group and per partition, plus one detail
 * object per partition, each kept in a synchronized map keyed by Long id. loadFromDb reads all
 * partition details and available job groups, splits their comma-separated alert addresses, and
 * swaps the new address maps in. The update and create methods change single entries between
 * loads. Lookups return null for ids with no entry, including groups and partitions whose address
 * string was null or blank.
 */
package dranovel.jobserver.core.flow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.acl.JobGroupModel;
import dranovel.jobserver.core.acl.JobGroupView;
import dranovel.jobserver.core.log.SysLog;

public class GroupPartitionEmailCache {

	/**
	 * Created lazily by the synchronized getInstance, so every caller shares one cache.
	 */
	private static GroupPartitionEmailCache _oSelf = null;
	
	private Map _oGroupMap = null;
	private Map _oPartitionMap = null;
    
    private Map _oPartitionDetailMap = null;
	
	private GroupPartitionEmailCache(){
		this._oGroupMap =  Collections.synchronizedMap(new HashMap());
		this._oPartitionMap =  Collections.synchronizedMap(new HashMap());
        this._oPartitionDetailMap = Collections.synchronizedMap(new HashMap());
	}
	
	public static synchronized GroupPartitionEmailCache getInstance(){
		
		if (_oSelf == null){
			_oSelf = new GroupPartitionEmailCache();
		}
		return _oSelf;
	}
	
	
	
	/**
	 * Stores the caller's list object itself, replacing any earlier entry for the group.
	 */
	public void updateGroup(long lGroupId, List oEmails){
		
		Long lGrId = new Long(lGroupId);
        _oGroupMap.put(lGrId, oEmails);
	}
	
	
	public void updatePartition(long lPartitionId, List oEmails){
		
		Long lParId = new Long(lPartitionId);
		_oPartitionMap.put(lParId, oEmails);
		
	}

    /**
     * Merges only the fields that the new detail marks as set into the cached detail object. When
     * no detail is cached for the partition, the call does nothing, so createPartitionDetail or
     * loadFromDb must have added one first.
     */
    public void updatePartitionDetail(long lPartitionId, WbMgrDetail oDetail){

        Long lParId = new Long(lPartitionId);

        WbMgrDetail oOldDetail = (WbMgrDetail) _oPartitionDetailMap.get(lParId);

        // the old detail will be null if it has been removed
        if (oOldDetail != null) {
            // merge in any set elements
            if (oDetail.isSetExtJvMode()) {
                oOldDetail.setExtJvmMode(oDetail.getExtJvmMode());
            }
            if (oDetail.isSetExtJvmMaxMem()) {
                oOldDetail.setExtJvmMaxMem(oDetail.getExtJvmMaxMem());
            }
            if (oDetail.isSetOtherJvmOptions()) {
                oOldDetail.setOtherJvmOptions(oDetail.getOtherJvmOptions());
            }
         }
    }
 

    /**
     * Adds or replaces the detail under its own group id.
     */
    public void createPartitionDetail(WbMgrDetail oDetail){


        Long lParId = new Long(oDetail.getGrpId());
        _oPartitionDetailMap.put(lParId, oDetail);
    }


    


    /**
     * On a miss, logs an error with a new exception for the stack trace and falls back to the
     * detail for partition 1. The result is still null if that one is missing too.
     */
    public WbMgrDetail getWbMgrDetail(long lPartitionId){

        Long lParId = new Long(lPartitionId);
        WbMgrDetail oDtl = (WbMgrDetail) _oPartitionDetailMap.get(lParId);
        if(oDtl == null) {
            SysLog.getInstance().logError("Not able to find WbMgrDetail for Partition: " + lPartitionId,
                                          new Exception("Error looking up WbMgrDetail for Partition"));
            // fall back to the default detail with the wbmgr id of 1
            oDtl = (WbMgrDetail) _oPartitionDetailMap.get(new Long(1));
            
        }
        return oDtl;
    }

    /**
     * Same lookup, without logging or fallback.
     */
    public WbMgrDetail getWbMgrDetailAllowNull(long lPartitionId){

        Long lParId = new Long(lPartitionId);
        return (WbMgrDetail) _oPartitionDetailMap.get(lParId);
    }    
    
	public List getGroupEmail(long lGroupId){
		
		Long lGrId = new Long(lGroupId);
        return ((List)_oGroupMap.get(lGrId));
	}
	
	public List getPartitionEmail(long lPartitionId){
		
		Long lParId = new Long(lPartitionId);
		return ((List)_oPartitionMap.get(lParId));
	}

	/**
	 * The two address maps are replaced once loading completes, so groups and partitions whose
	 * addresses were removed drop out. Detail entries are overwritten per partition rather than cleared.
	 */
	public void loadFromDb(DbConnection dbc) throws SQLException{
		
		Map oNewGroupMap = new HashMap();
		Map oNewPartitionMap = new HashMap();
        
        ArrayList oPartitionDetailList = new PersWbMaster().getWbMgrDetailList(dbc);
        
        Iterator oItr = null;
        StringTokenizer oTok = null;
        ArrayList oEmailList = null;
        WbMgrDetail oPartitionDetail = null;
        
        oItr = oPartitionDetailList.iterator();
        
        while(oItr.hasNext()) {
            oPartitionDetail = (WbMgrDetail) oItr.next();    
            // Details go straight into the live map one put at a time, so readers may see some
            // refreshed before the loop ends, while the address maps are built aside.
            this._oPartitionDetailMap.put(oPartitionDetail.getGrpId(), oPartitionDetail);
            
   
            // load the addresses
            oEmailList = new ArrayList();
            String stAlertAddresses = oPartitionDetail.getAlertAddresses();
            if (stAlertAddresses != null) {
                // A blank string adds nothing, so the partition gets no entry rather than an empty
                // list; tokens are not trimmed.
                if (stAlertAddresses.trim().length() > 0) {
                    oTok = new StringTokenizer(stAlertAddresses, ",");         
                    while(oTok.hasMoreTokens()) {
                        oEmailList.add(oTok.nextToken());
                    }
                }
            }

            if (oEmailList.size() > 0) {
                oNewPartitionMap.put(new Long(oPartitionDetail.getGrpId()), oEmailList);
            }
            
            
        } // while
        
        
       ArrayList oGroupList = JobGroupView.getAvailableJobGroups(dbc, null);
       JobGroupModel oGroup = null; 
       oItr = oGroupList.iterator();
       
       while(oItr.hasNext()) {
           oGroup = (JobGroupModel) oItr.next();
           
           // grab alert addresses
           oEmailList = new ArrayList();
           // Groups follow the same rule: the string is split on commas without trimming, and only
           // a non-empty list is stored.
           String stAlertAddresses = oGroup.stAlertAddresses;
           if (stAlertAddresses != null) {
               if (stAlertAddresses.trim().length() > 0) {
                   oTok = new StringTokenizer(stAlertAddresses, ",");         
                   while(oTok.hasMoreTokens()) {
                       oEmailList.add(oTok.nextToken());
                   }
               }
           }

           if (oEmailList.size() > 0) {
               oNewGroupMap.put(new Long(oGroup.lId), oEmailList);
           }         
           
       } // end while        

       // Locking the synchronized wrapper takes the same lock its get and put use, so no lookup
       // sees the map between clear and putAll.
       synchronized (this._oGroupMap) {
           this._oGroupMap.clear();
           this._oGroupMap.putAll(oNewGroupMap);
       }
       synchronized (this._oPartitionMap) {
           this._oPartitionMap.clear();
           this._oPartitionMap.putAll(oNewPartitionMap);
       }
	}

}
