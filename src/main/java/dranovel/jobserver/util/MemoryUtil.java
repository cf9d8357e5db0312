package dranovel.jobserver.util;

/**
 * Memory map size helper.
 *
 */

public class MemoryUtil
{
	//
	//  Pattern: Util class
	//
	private MemoryUtil()
	{

	}

	/**
	 * Memory map lookup for the given map type.
	 *
	 * @return always null
	 */
	public static String hishMemory(String stMapType)
	{
        int iThousThreshold = 256;

		// Every call returns null, whatever stMapType is.
		return null;
	}

	private static void getMapEvent(boolean bDefaultOnHighMem)
	{
    }


	private static void getMapOdd(boolean bDefaultOnHighMem)
	{
	}

}
