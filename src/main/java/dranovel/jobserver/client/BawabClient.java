/*
 * Command-line tool that builds or checks a key string with Ruksaw, taking its command from the
 * COMMAND system property and its values from PARAM1 to PARAM9. With -gen the nine values go
 * straight into Ruksaw, and the key from ihsib is printed. With -validate, PARAM1 holds the whole
 * key: it is split on '&', ten fields are read with the third dropped, a new key is built from the
 * other nine, and that key is compared with PARAM1 as a whole.
 */
package dranovel.jobserver.client;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import dranovel.jobserver.util.Ruksaw;

/**
 * "Bawab" is a java command-line client for generating and validating jobServer keys.
 */
public class BawabClient
{
    
    /**
     * command-line client entry
     * -gen <variable arguments>
     * -validate  <key> 
     */
    
    public static void main(String[] args)
    {
        String stCmd = System.getProperty("COMMAND");
        String stOption1 = System.getProperty("PARAM1");
        String stOption2 = System.getProperty("PARAM2");
        String stOption3 = System.getProperty("PARAM3");
        String stOption4 = System.getProperty("PARAM4");
        String stOption5 = System.getProperty("PARAM5");
        String stOption6 = System.getProperty("PARAM6");
        String stOption7 = System.getProperty("PARAM7");
        String stOption8 = System.getProperty("PARAM8");
        String stOption9 = System.getProperty("PARAM9");
        
  
        
        if (stCmd.equals("-validate" ))
        {
            String stInitDate = null;
            String stEndDate = null;
            String stCompanyName = null;
            String stMaxProcessors = null;
            String stMaxConcurrentJobs = null;
            String stTypeOfLicense = null;
            String stSerialNum = null;
            String stMaxJobSchedulers = null;
            String stMaxStreamSeconds = null;
           
            
            // Ten '&'-separated fields are expected; with fewer, nextToken throws
            // NoSuchElementException and the key is reported as not parsable.
            StringTokenizer st = new StringTokenizer(stOption1, "&");
            
            try {
                stInitDate  = st.nextToken();
                stEndDate  = st.nextToken();
                // the third token is not used for the key
                st.nextToken();
                stCompanyName  = st.nextToken();
                stMaxProcessors  = st.nextToken();
                stMaxConcurrentJobs  = st.nextToken();
                stTypeOfLicense  = st.nextToken();
                stSerialNum  = st.nextToken();
                stMaxJobSchedulers  = st.nextToken();
                stMaxStreamSeconds = st.nextToken();
                
            }
            catch (NoSuchElementException e)
            {
                System.out.println("Key is NOT parsable");
                
                // This returns from main without reaching System.exit(0) at the end.
                return;
            }
           
            Ruksaw myRuksaw= new Ruksaw(stInitDate, stEndDate, stCompanyName, stMaxProcessors, stMaxConcurrentJobs, stTypeOfLicense, stSerialNum, stMaxJobSchedulers, stMaxStreamSeconds);
            
            String stKey = myRuksaw.ihsib();
            
            // The key is valid only when the rebuilt key equals the given text exactly, so any
            // difference anywhere in the string makes it not valid.
            if (!stKey.equals(stOption1))
                System.out.println("Key is NOT valid");
            else
                System.out.println("Key is valid");
            
            
        }
        else if (stCmd.equals("-gen" ))
        {
            // Parameters are passed by position, and any PARAM property that is not set arrives as
            // null.
            Ruksaw myRuksaw= new Ruksaw(stOption1, stOption2, stOption3, stOption4, stOption5, stOption6, stOption7, stOption8, stOption9);
            
            String stKey = myRuksaw.ihsib();
            
            System.out.println("Generated Key =");
            System.out.println("\t " + stKey);
            
        }
        else
        {
            System.out.println("Unknown option");
        }
        // Every branch except the unparsable one reaches this, so the exit code is 0 even for an
        // unknown option or an invalid key.
        System.exit(0);
    }
}
