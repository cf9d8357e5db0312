/*
 * Fills Echo SelectFields with job groups, processing domains or agents, and returns an id array
 * that runs parallel to the field's entries, so selected index i maps to the id at index i. Each
 * generator builds the name and id arrays side by side, optionally starting with fixed entries
 * that have negative ids. It then replaces the field's model, keeping the old selected index when
 * it still fits. Lists come from the access classes, and their ServerTxException propagates to the
 * caller.
 */
package dranovel.jobserver.webapp.common;

import java.util.List;

import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.SelectField;
import nextapp.echo.SelectFieldModel;

import dranovel.jobserver.access.AgentAccess;
import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.JobGroupModel;
import dranovel.jobserver.core.flow.NodeWbMgrDetail;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.wgf.base.AuthInstance;

/**
 * This Util Class creates and updates SelectFields such
 * as Job Groups, DP and Agents
 * 
 */
public class JobGuiUtil 
{


	public static long[] generateJobGroupModel(SelectField oField, boolean bAddAllOption)
	throws ServerTxException
	{
		// The non-admin form filters the list for the signed-in user.
		return generateJobGroupModel(oField, bAddAllOption, false);
	}
	
	
	public static long[] generateJobGroupModel(SelectField oField, boolean bAddAllOption, boolean bAdmin)
	throws ServerTxException
	{
		UserAccess oAccess = null;
		oAccess = new UserAccess();
		String stGroup = null;
		// With bAdmin true the filter stays null; otherwise it is the user's name, unless the user
		// has rights to all groups, which also sets it to null.
		if (!bAdmin)
		{
			stGroup = AuthInstance.getAuthInstance().getUser().getName();
			// a user with rights to all groups sees every group
			if (AuthInstance.getAuthInstance().getUser().isRightsAllGroups())
				stGroup = null;
		}
		
		List<JobGroupModel> vModels = null;
		vModels = oAccess.getAvailableJobGroups(stGroup);
		int iSize = vModels.size();
		// The optional "-- All Listed --" entry takes index 0 with id -1 and shifts every group by
		// one; three groups, for example, give arrays of four with the groups at 1 to 3.
		if (bAddAllOption)
			iSize++;
		String[] stTmp = new String[iSize];
		long[] lTmp = new long[iSize];
		int iPtr = 0;
		if (bAddAllOption)
		{
			iPtr = 1;
			stTmp[0] = "-- All Listed --";
			lTmp[0] = -1;
		}
		JobGroupModel oModel = null;
		int ii=0;
		for(ii = 0;ii<vModels.size();ii++)
		{
			oModel = vModels.get(ii);
			stTmp[ii+iPtr] = oModel.stName;
			lTmp[ii+iPtr] = oModel.lId;
		}
		
		SelectFieldModel oListModel = new DefaultSelectFieldModel(stTmp);
		// The selection is kept by index, not by value: index 2 stays 2 if the new list has at
		// least three entries and otherwise becomes 0; with no prior selection none is set.
		if (oField.getSelectedIndex() >= 0)
		{
			int iSelectIndex = oField.getSelectedIndex();
			oField.setModel(oListModel);
			if (iSelectIndex >= oListModel.size())
			{
				iSelectIndex = 0;
			}
		    oField.setSelectedIndex(iSelectIndex);	
		}
		else
		{
			oField.setModel(oListModel);
		}
		
		
		return lTmp;
	}



	public static long[] generateProcDomainModel(SelectField oField, boolean bAddAllOption)
	throws ServerTxException
	{
		return generateProcDomainModel(oField, bAddAllOption, false);
	}
	
	
	public static long[] generateProcDomainModel(SelectField oField, boolean bAddAllOption, boolean bAdmin)
	throws ServerTxException
	{
		DomainProcAccess oAccess = null;
		oAccess = new DomainProcAccess();
		String stDp = null;
		// Works like the job group filter, except that the rights-to-all-partitions flag clears
		// it; ids come from each entry's group id.
		if (!bAdmin)
		{
			stDp = AuthInstance.getAuthInstance().getUser().getName();
			// a user with rights to all partitions sees every partition
			if (AuthInstance.getAuthInstance().getUser().isRightsAllPartitions())
				stDp = null;
		}
		
		List<WbMgrInfo> vModels = null;
		vModels = oAccess.getDpInfoListRO(stDp);
		int iSize = vModels.size();
		if (bAddAllOption)
			iSize++;
		String[] stTmp = new String[iSize];
		long[] lTmp = new long[iSize];
		int iPtr = 0;
		if (bAddAllOption)
		{
			iPtr = 1;
			lTmp[0] = -1;
			stTmp[0] = "-- All Listed --";
		}
		WbMgrInfo oModel = null;
		int ii=0;
		for(ii = 0;ii<vModels.size();ii++)
		{
			oModel = vModels.get(ii);
			stTmp[ii+iPtr] = oModel.getName();
			lTmp[ii+iPtr] = oModel.getGrpId();
		}
		
		SelectFieldModel oListModel = new DefaultSelectFieldModel(stTmp);
		
		if (oField.getSelectedIndex() >= 0)
		{
			int iSelectIndex = oField.getSelectedIndex();
			oField.setModel(oListModel);
			if (iSelectIndex >= oListModel.size())
			{
				iSelectIndex = 0;
			}
		    oField.setSelectedIndex(iSelectIndex);	
		}
		else
		{
			oField.setModel(oListModel);
		}
		
		
		
		
		return lTmp;
	}

	public static long[] generateAgentModel(SelectField oField)
	throws ServerTxException
	{
		AgentAccess oAccess = null;
		oAccess = new AgentAccess();
		NodeWbMgrDetail oWbMgrDetail = null;
		List<NodeWbMgrDetail> vModels = null;
		vModels = oAccess.getAgentAllRO(true);
		int iSize = vModels.size();
		// The five fixed entries take indexes 0 to 4 with ids -1 to -5, so two agents give arrays
		// of seven, with the agents at 5 and 6 holding their node ids.
		iSize += 5;
		String[] stTmp = new String[iSize];
		long[] lTmp = new long[iSize];
		int iPtr = 0;
		lTmp[iPtr] = -1;
		stTmp[iPtr++] = "-- All Listed --";
		lTmp[iPtr] = -2;
		stTmp[iPtr++] = "-- Primary/Secondary --";
		lTmp[iPtr] = -3;
		stTmp[iPtr++] = "-- Primary Only --";
		lTmp[iPtr] = -4;
		stTmp[iPtr++] = "-- Secondary Only --";	
		lTmp[iPtr] = -5;
		stTmp[iPtr++] = "-- Agents Only --";
		int ii=0;
		for(ii = 0;ii<vModels.size();ii++)
		{
			oWbMgrDetail = vModels.get(ii);
			stTmp[ii+iPtr] = oWbMgrDetail.getHostname();
			lTmp[ii+iPtr] = oWbMgrDetail.getNodeID();
		}
		
		SelectFieldModel oListModel = new DefaultSelectFieldModel(stTmp);
		
		if (oField.getSelectedIndex() >= 0)
		{
			int iSelectIndex = oField.getSelectedIndex();
			oField.setModel(oListModel);
			if (iSelectIndex >= oListModel.size())
			{
				iSelectIndex = 0;
			}
		    oField.setSelectedIndex(iSelectIndex);	
		}
		else
		{
			oField.setModel(oListModel);
		}
		
		return lTmp;
	}

}
