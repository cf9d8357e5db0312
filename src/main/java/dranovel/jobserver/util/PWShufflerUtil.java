/*
 * Gives static wack and unwack entry points backed by one DES and one DESede PWShuffler. Both
 * shufflers share the same key string. Each shuffler is created on first use and then reused for
 * all later calls.
 */
package dranovel.jobserver.util;

/**
 * Common PWShuffler access point within this app
 */
public class PWShufflerUtil
{
	private static String wackMuftah = "PLACEHOLDER_SHUFFLER_ENCRYPTION_KEY_CHANGE_ME";
	private static PWShuffler _oDesShuffler = null ;
	private static PWShuffler _oDesEdeShuffler = null ;

	private static synchronized void initDesEde()
		throws PWShuffleException
	{
		_oDesEdeShuffler = new PWShuffler(PWShuffler.DESEDE_ENCRYPTION_SCHEME, wackMuftah) ;
	}
	
	private static synchronized void initDes()
		throws PWShuffleException
	{
		_oDesShuffler = new PWShuffler(PWShuffler.DES_ENCRYPTION_SCHEME, wackMuftah) ;
	}
	
	private static PWShuffler getShufflerDes()
		throws PWShuffleException
	{
		// If the PWShuffler constructor throws, the field stays null, so the next call tries to
		// create it again.
		if ( _oDesShuffler == null )
			initDes() ;
		return _oDesShuffler ;
	}

	private static PWShuffler getShufflerDesEde()
		throws PWShuffleException
	{
		if ( _oDesEdeShuffler == null )
			initDesEde() ;
		return _oDesEdeShuffler ;
	}
	
	
	public static String wackUsingDesEde(String stPassword) throws PWShuffleException
	{
		return getShufflerDesEde().wack(stPassword) ;
	}
	
	public static String wackUsingDes(String stPassword) throws PWShuffleException
	{
		return getShufflerDes().wack(stPassword) ;
	}
	
	
	public static String unwackUsingDesEde(String stWackedPassword) throws PWShuffleException
	{
		return getShufflerDesEde().unwack(stWackedPassword) ;
	}
	
	public static String unwackUsingDes(String stWackedPassword) throws PWShuffleException
	{
		return getShufflerDes().unwack(stWackedPassword) ;
	}

	
}
