/*
 * Orders WbMgrInfo objects by name with String.compareTo, which is case-sensitive and compares
 * character codes. Other types throw ClassCastException, and a null name throws
 * NullPointerException.
 */
package dranovel.jobserver.access;

import java.util.Comparator;

import dranovel.jobserver.core.flow.WbMgrInfo;

public class WbMgrInfoComparator implements Comparator
{

	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object o1, Object o2)
	{
		WbMgrInfo s1 = (WbMgrInfo)o1;
		WbMgrInfo s2 = (WbMgrInfo)o2;
		return s1.getName().compareTo(s2.getName());
		
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return false;
	}

}
