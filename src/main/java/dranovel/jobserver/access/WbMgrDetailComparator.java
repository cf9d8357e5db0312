/*
 * Orders WbMgrDetail objects by name with String.compareTo, which is case-sensitive and compares
 * character codes. Other types throw ClassCastException, and a null name throws
 * NullPointerException.
 */
package dranovel.jobserver.access;

import java.util.Comparator;

import dranovel.jobserver.core.flow.WbMgrDetail;

public class WbMgrDetailComparator implements Comparator
{

	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object o1, Object o2)
	{
		WbMgrDetail s1 = (WbMgrDetail)o1;
		WbMgrDetail s2 = (WbMgrDetail)o2;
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
