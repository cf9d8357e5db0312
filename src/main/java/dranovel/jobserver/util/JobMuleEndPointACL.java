package dranovel.jobserver.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Manages the Job Mule End Point Access Control List
 */
public class JobMuleEndPointACL
{
    //
    //  Map where key is "juid_jiid" and value is the Set of allowed end point patterns
    //
    private Map _oMap = new HashMap();

    public boolean containsJob(long lJuid, long lJiid)
    {
        // The key is the two ids joined by "_": juid 12 and jiid 7 give "12_7".
        boolean bRc = _oMap.containsKey("" + lJuid + "_" + lJiid);

        return bRc;
    }

    public void addJob(long lJuid, long lJiid, Set oMatchAllowedSet)
    {
        // This replaces any earlier set for the job. The map holds the caller's set itself, so
        // later changes to that set take effect here.
        _oMap.put("" + lJuid + "_" + lJiid, oMatchAllowedSet);
    }

    public boolean containsEndpointMatch(long lJuid, long lJiid, String stEndPoint)
    {
        //
        //  See if there is a matching wildcard
        //
        Set oWildcardStSet = (Set)_oMap.get("" + lJuid + "_" + lJiid);
        // A job with no entry is denied every endpoint, while an empty set allows every endpoint.
        if (oWildcardStSet == null)
        {
            //
            //  Nothing matches
            //
            return false;
        }

        if (oWildcardStSet.isEmpty())
        {
            //
            //  Then everything matches
            //
            return true;
        }

        //
        //  Checking each for wildcard chars
        //
        String stKey = null;
        for (Iterator oKeys = oWildcardStSet.iterator(); oKeys.hasNext();)
        {
            stKey = (String)oKeys.next();
            // Only a trailing "*" is a wildcard. "q.*" matches "q.a" and a lone "*" matches
            // everything, but "*" elsewhere is compared literally.
            if (stKey.endsWith("*"))
            {
                //
                //  Wildcard, check for substring
                //
                if (stEndPoint.startsWith(stKey.substring(0, stKey.length() - 1)))
                {
                    //
                    //  MATCHS!!!
                    //
                    return true;
                }
            }
            else
            {
                //
                //  Straight up string comparison
                //
                if (stEndPoint.equals(stKey))
                {
                    //
                    //  MATCHS!!
                    //
                    return true;
                }
            }
        }

        return false;
    }


}
