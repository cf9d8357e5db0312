/*
 * Orders JobModelRO objects by the time of getNext(), earliest first, returning 0 when the times
 * are equal.
 */
package dranovel.jobserver.webapp.common;

import java.util.Comparator;

import dranovel.jobserver.core.flow.dba.JobModelRO;

public class JobModelROComparator implements Comparator
{
	public int compare(Object job1, Object job2)
	{
		int iResult = 0;
		JobModelRO oJob1 = (JobModelRO)job1;
		JobModelRO oJob2 = (JobModelRO)job2;

		// The explicit branches compare long values directly and never cast a long difference to
		// int, which could overflow.
		if(oJob1.getNext().getTime() == oJob2.getNext().getTime())
		{
			iResult = 0;
		}
		else if(oJob1.getNext().getTime() < oJob2.getNext().getTime())
		{
			iResult = -1;
		}
		else
		{
			iResult = 1;
		}
		return iResult;
	}

	public boolean equals(Object oJob)
	{
		return false;
	}
}
