package dranovel.jobserver.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Can ask this muftah (key) object to tell you what is in it
 * Check to make sure key is not fake
 * and display its contents
 *
 */

public class Muftah
{
    /**
     * If this is null, parseMuftah reports "no key found".
     */
    private String muftahKey = null;
    /**
     * Both stay -1 until parseMuftah gets past the checks that parse them, so -1 means those
     * checks were not reached.
     */
    private int iHajim = -1;
    private int iCpuSize = -1;
    /**
     * This is set true only as the last step of parseMuftah. Every failed check returns first,
     * leaving it false and putting the reason in stMuftahParseMsg.
     */
    private boolean isMuftahValid = false;
    private String stMuftahParseMsg = "";

    /**
     * These fields read "n/a" until a key is parsed, and are reset to "n/a" when the key has fewer
     * than ten fields.
     */
    private String stShirika = "n/a";
    private String stRukamComp = "n/a";
    private String stHash = null;
    private String stBithaIsim = "n/a";
    private String stBithaMudal = "n/a";
    private String stHajim = "n/a";
    private String stCpuSize = "n/a";
    private String stTarikk = "n/a";
    private String stDbSupport = "n/a";
    private String stLicenseType = "n/a";

    private String stTargetMachine = null;

    private Muftah()
    {

    }

    public Muftah(String muftahKey)
    {
        this.muftahKey = muftahKey;
    }

    public Muftah(String muftahKey, String stMuftahParseMsg)
    {
        this.muftahKey = muftahKey;
        this.stMuftahParseMsg = stMuftahParseMsg;
    }

    public String getTargetMachine()
    {
        return stTargetMachine;
    }

    public static String getHostMachineName(String muftah)
    {
        // Position 2 is the same field parseMuftah reads into stRukamComp, the host restriction.
        return getElementFromMuftah(muftah, 2);
    }

    /**
     * Positions count from 1 over "&"-separated fields. StringTokenizer skips empty fields, so
     * "a&&b" has only two. A position past the last field gives null.
     */
    public static String getElementFromMuftah(String muftah, int position)
    {
        StringTokenizer stTok = new StringTokenizer(muftah, "&");
        int iCount = 1;
        String stEle = null;
        while (stTok.hasMoreTokens())
        {
            stEle = stTok.nextToken();
            if (iCount == position)
            {
                return stEle;
            }
            iCount++;
        }

        return null;
    }

    static boolean isMuftahContainsWildCardHost(String muftah)
    {
        boolean isContainsWildCardHost = false;
        // A wildcard is ".*" (prefix match) or "*." (suffix match) found anywhere in the second
        // field.
        String stEle = getElementFromMuftah(muftah, 2);
        if (stEle == null)
        {
            return false;
        }

        //
        //  See if find domain/ip restriction
        //
        if (stEle.lastIndexOf(".*") != -1)
        {
            //
            //  Key uses wildcard to match
            //
            return true;
        }

        if (stEle.indexOf("*.") != -1)
        {
            //
            //  Key uses wildcard to match
            //
            return true;
        }

        return isContainsWildCardHost;
    }

    /**
     * Returns null when the key passes, otherwise the reason. Only format, hash and expiry are
     * checked here; host, product, version, database and CPU are left to parseMuftah.
     */
    public static String isValidMuftahQuick(String muftah)
    {
        String stShirika = null;
        String stRukamComp = null;
        String stHashKey = null;
        String stBithaIsim = null;
        String stBithaMudal = null;
        String stHajim = null;
        String stCpuSize = null;
        String stTarikk = null;
        String stDbSupport = null;
        String stLicenseType = null;

        // Ten fields are read in a fixed order. Fewer fail with NoSuchElementException, and any
        // extra fields are not read.
        StringTokenizer stTok = new StringTokenizer(muftah, "&");
        try
        {
            stShirika = stTok.nextToken();
            stRukamComp = stTok.nextToken();
            stHashKey = stTok.nextToken();
            stBithaIsim = stTok.nextToken();
            stBithaMudal = stTok.nextToken();
            stHajim = stTok.nextToken();
            stCpuSize = stTok.nextToken();
            stTarikk = stTok.nextToken();
            stDbSupport = stTok.nextToken();
            stLicenseType = stTok.nextToken();
        }
        catch (NoSuchElementException e)
        {
            stShirika = "n/a";
            stRukamComp = "n/a";
            stBithaIsim = "n/a";
            stBithaMudal = "n/a";
            stHajim = "n/a";
            stCpuSize = "n/a";
            stTarikk = "n/a";
            stDbSupport = "n/a";
            stLicenseType = "n/a";

            return "Key not formatted properly";
        }

        //
        //  Check the hash
        //
        Ruksaw oRuksaw = new Ruksaw
        (
            stShirika,
            stRukamComp,
            stBithaIsim,
            stBithaMudal,
            stHajim,
            stCpuSize,
            stTarikk,
            stDbSupport,
            stLicenseType
        );

        //
        //  Check the hash
        //
        String stRecoveredHash = oRuksaw.ihsib();
        // The value rebuilt from nine fields must equal the whole key string, so an edit to any
        // field fails here. The third field is not passed in.
        if (!stRecoveredHash.equals(muftah))
        {
            //
            //  Hash does not recover. That is that the string was edited
            //
            return "Key is not valid";
        }

        //
        //  Is product expire
        //
        if (!stTarikk.equals("0"))
        {
            // "0" means no expiry. The date parses to midnight local time at the start of that
            // day, so the key stops working as that day begins.
            Date oTodayDate = new Date();
            SimpleDateFormat oSdf = new SimpleDateFormat("yyyy-MM-dd");
            Date oTarikkDate = null;
            try
            {
                oTarikkDate = oSdf.parse(stTarikk);
            }
            catch (ParseException e)
            {
                return "Key not valid due to product expire date not parsable=" + stTarikk;
            }

            if (oTarikkDate != null)
            {
                if (oTarikkDate.getTime() < oTodayDate.getTime())
                {
                    //
                    //  Product expired
                    //
                    return "Key not valid due to product expiration=" + stTarikk;
                }
            }
            else
            {
                //
                //  Date not parsed
                //
                return "Key not valid due to product expiration=" + stTarikk;
            }
        }

        return null;
    }

    /**
     * Parse the muftah and validate it against the target machine and this product
     */
    public void parseMuftah(String stTargetMachine)
    {
        // This is kept even when parsing fails, so getTargetMachine reflects the last call.
        this.stTargetMachine = stTargetMachine;

        if (muftahKey == null)
        {
            stMuftahParseMsg = "no key found";
            return;
        }

        StringTokenizer stTok = new StringTokenizer(muftahKey, "&");
        try
        {
            stShirika = stTok.nextToken();
            stRukamComp = stTok.nextToken();
            stHash = stTok.nextToken();
            stBithaIsim = stTok.nextToken();
            stBithaMudal = stTok.nextToken();
            stHajim = stTok.nextToken();
            stCpuSize = stTok.nextToken();
            stTarikk = stTok.nextToken();
            stDbSupport = stTok.nextToken();
            stLicenseType = stTok.nextToken();
        }
        catch (NoSuchElementException e)
        {
            stMuftahParseMsg = "Key not formatted properly";
            stShirika = "n/a";
            stRukamComp = "n/a";
            stBithaIsim = "n/a";
            stBithaMudal = "n/a";
            stHajim = "n/a";
            stCpuSize = "n/a";
            stTarikk = "n/a";
            stDbSupport = "n/a";
            stLicenseType = "n/a";

            return;
        }

        //
        //  Check the hash
        //
        Ruksaw oRuksaw = new Ruksaw
        (
            stShirika,
            stRukamComp,
            stBithaIsim,
            stBithaMudal,
            stHajim,
            stCpuSize,
            stTarikk,
            stDbSupport,
            stLicenseType
        );

        //
        //  Check the hash
        //
        String stRecoveredHash = oRuksaw.ihsib();
        if (!stRecoveredHash.equals(muftahKey))
        {
            //
            //  Hash does not recover. That is that the string was edited
            //
            stMuftahParseMsg = "Key is not valid";
            return;
        }

        //
        //  Can we solve the company name/ip range
        //
        if (!stLicenseType.equals("DEMO") && !stLicenseType.equals("DEMO-TRIAL"))
        {

            // DEMO and DEMO-TRIAL keys skip the host check entirely. For other types, a null
            // target machine never matches and the key fails.
            String stEx = "";
            boolean isMatch = false;
            String stInetAddr = "";

            //
            //  See if find domain/ip restriction
            //
            int iInd = -1;
            String stWildCard = null;
            // "10.1.*" gives the prefix "10.1." and "*.corp.local" gives the suffix ".corp.local".
            // The target must match either one, or equal the whole field literally.
            if ((iInd = stRukamComp.lastIndexOf(".*")) != -1)
            {
                //
                //  Looks like we can use wildcard to match IP/domain prefix
                //
                stWildCard = stRukamComp.substring(0, iInd + 1);
            }

            String stWildCard2 = null;
            if ((iInd = stRukamComp.indexOf("*.")) != -1)
            {
                //
                //  Looks like we can use wildcard to match IP/domain suffix
                //
                stWildCard2 = stRukamComp.substring(iInd + 1, stRukamComp.length());
            }

            String stTargetMachineIpaddr = stTargetMachine;

            String stTempVal = stTargetMachineIpaddr + "|" + stInetAddr;

            if (stTargetMachine != null && ((stWildCard != null &&
                stTargetMachineIpaddr.startsWith(stWildCard)) ||
                (stWildCard2 != null && stTargetMachineIpaddr.endsWith(stWildCard2))))
            {
                //
                //  wildcards are a match
                //
                isMatch = true;
            }
            else if (stTargetMachine != null && stTargetMachineIpaddr.equals(stRukamComp))
            {
                //
                //  Literal are a match
                //
                isMatch = true;
            }

            if (!isMatch)
            {
                stMuftahParseMsg = "Key not valid - Can't match domain/ip=" +
                    stTempVal + " to " + stRukamComp;

                stMuftahParseMsg = stMuftahParseMsg + "  exception error=" + stEx;
                return;
            }



        }

        //
        //  Check that product matches the software
        //
        if ("JobServer-Pro".equals("JobServer-Standard"))
        {
            //
            //  Then database HSQL only
            //
            if (!ResourceFactory.getInstance().getDatabaseType().equals("HSQL"))
            {
                //
                //  Closed down, must be hsql
                //
                stMuftahParseMsg = "Key not valid - License database support mismatch: JobServer-Standard can only use HSQL";
                return;
            }
        }

        // A configured HSQL database always passes. Any other type must equal the key's database
        // field unless that field is "ANY".
        if (!stDbSupport.equals("ANY"))
        {
            if (!ResourceFactory.getInstance().getDatabaseType().equals("HSQL") && !stDbSupport.equals(ResourceFactory.getInstance().getDatabaseType()))
            {
                stMuftahParseMsg = "Key not valid - License database support mismatch with configuration which is set for " +
                    ResourceFactory.getInstance().getDatabaseType() + " database type";
                return;
            }
        }

        String stProductName = "JobServer-Pro";
        // The key's product name must equal this build's name exactly.
        if (!stProductName.equals(stBithaIsim))
        {
            stMuftahParseMsg = "Key not valid due to product name mismatch product name=" +
                stProductName + " / " + stBithaIsim;
            return;
        }

        //
        //  product version check (only compare up to first ".")
        //
        String stThisVer = "3.4.26";
        String stThisMajorVer = null;
        // Only the text before the first "." is compared, so "3.4.26" gives "3". A key version
        // without "." gives null and always fails.
        int iInd = stThisVer.indexOf('.');
        if (iInd != -1)
        {
            stThisMajorVer = stThisVer.substring(0, iInd);
        }

        String stKeyMajorVer = null;
        iInd = stBithaMudal.indexOf('.');
        if (iInd != -1)
        {
            stKeyMajorVer = stBithaMudal.substring(0, iInd);
        }

        if (!stThisMajorVer.equals(stKeyMajorVer))
        {
            stMuftahParseMsg = "Key not valid due to product version mismatch product version=" +
                stThisMajorVer + " / " + stKeyMajorVer;
            return;
        }

        try
        {
            // The job count must be a decimal integer. Its value is not range-checked here.
            iHajim = Integer.parseInt(stHajim);
        }
        catch (NumberFormatException e)
        {
            stMuftahParseMsg = "Key not valid due to job count size not parsable=" + stHajim;
            return;
        }

        try
        {
            iCpuSize = Integer.parseInt(stCpuSize);
            // 0 means no CPU limit. Otherwise the limit must be at least the number of processors
            // this JVM reports; for example, a limit of 4 on an 8-processor host fails.
            if (iCpuSize != 0)
            {
                int iNumOfCpu = Runtime.getRuntime().availableProcessors();
                if (iCpuSize < iNumOfCpu)
                {
                    stMuftahParseMsg = "Key not valid due to cpu size exceeds license allowance=" + stCpuSize + "/" + iNumOfCpu;
                    return;
                }
            }
        }
        catch (NumberFormatException e)
        {
            stMuftahParseMsg = "Key not valid due to max cpu size not parsable=" + stCpuSize;
            return;
        }

        //
        //  Is product expire
        //
        if (!stTarikk.equals("0"))
        {
            Date oTodayDate = new Date();
            SimpleDateFormat oSdf = new SimpleDateFormat("yyyy-MM-dd");
            Date oTarikkDate = null;

            try
            {
                oTarikkDate = oSdf.parse(stTarikk);
            }
            catch (ParseException e)
            {
                stMuftahParseMsg = "Key not valid due to product expire date not parsable=" + stTarikk;
                e.printStackTrace();
                return;
            }

            if (oTarikkDate != null)
            {
                if (oTarikkDate.getTime() < oTodayDate.getTime())
                {
                    //
                    //  Product expired
                    //
                    stMuftahParseMsg = "Key not valid due to product expiration=" + stTarikk;
                    return;
                }
            }
            else
            {
                //
                //  Date not parsed
                //
                stMuftahParseMsg = "Key not valid due to product expiration=" + stTarikk;
                return;
            }
        }

        // This is reached only when every check above passed.
        isMuftahValid = true;
    }

    /**
     * If the muftah key is valid, retrieve the maxinum allowed job thread count
     *
     * @return int the maximum job thread count allowed.
     */

    public int getHajim()
    {
        return iHajim;
    }

    /**
     * If the muftah key is valid, retrieve the value of the maximum allowed number of CPU's to be used
     *
     * @return int the maximum number of CPU's allowed.
     */

    public int getMaxCpuSize()
    {
        return iCpuSize;
    }

    /**
     * Is the product the standard version
     * @return boolean true / false
     */
    public boolean isStandardProduct()
    {
        // This reads the key's product name field, which is "n/a" before parsing, so the result is
        // false until then.
        if (stBithaIsim.equals("JobServer-Standard"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Validity of key or not
     *
     * @return boolean true (key is ok) / false (invalid)
     */

    public boolean isMuftahValid()
    {
        return isMuftahValid;
    }

    /**
     * returns the msg why the key is invalid
     *
     * @return string the message as to why the muftah is not valid
     */

    public String muftahParseMsg()
    {
        return stMuftahParseMsg;
    }

    /**
     * Return the muftah string
     * @return String - the muftah key
     */

    public String getMuftahString()
    {
        return muftahKey;
    }

    /**
     * return the shirika (company name)
     * @return String - shirika
     */

    public String getShirikaInfo()
    {
        return stShirika;
    }

    /**
     * return the rukamComp (domain/ip restriction, may use wildcards)
     * @return String - rukamComp
     */
    public String getRuksamCompInfo()
    {
        return stRukamComp;
    }

    /**
     * return the product name
     * @return String - product name
     */
    public String getBithaIsimInfo()
    {
        return stBithaIsim;
    }

    /**
     * return the product version
     * @return String - product version
     */
    public String getBithaMudalInfo()
    {
        return stBithaMudal;
    }

    /**
     * return job count limit
     * @return String - job count limit
     */
    public String getHajimInfo()
    {
        return stHajim;
    }

    /**
     * return the job server cpu limit
     * @return String - the cpu limit
     */
    public String getCpuHajimInfo()
    {
        return stCpuSize;
    }

    /**
     * return the expire date of the product, format as yyyy-mm-dd
     * @return String - tarikk
     */
    public String getTarikkInfo()
    {
        return stTarikk;
    }

    /**
     * return the supported database type
     * @return String - the database support
     */
    public String getDbSupportInfo()
    {
        return stDbSupport;
    }

    /**
     * return the license type (DEMO/DEMO-TRIAL are special)
     * @return String - the license type
     */
    public String getLicenseTypeInfo()
    {
        return stLicenseType;
    }

}
