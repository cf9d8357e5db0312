/*
 * Mutable snapshot of a user's rights filled by getUserRightsInfo; lists it does not load stay
 * null.
 */
package dranovel.jobserver.access;

import java.util.List;

public final class UserRightsInfo
{
	public boolean bIsDisabled = true;
	public boolean bAllPartitions = false;
	public boolean bAllGroups = false;
	
	public List oParitionList = null;
	public List oGroupList = null;
	public List oRegionList = null;
}
