package dranovel.jobserver.util;

public class ResourceFactoryUMO
{
	
	/**
	 * 
	 * @return
	 * true = default embedded HSQL setup used
	 * false = assume real database
	 * 
	 */
	public boolean isHSQL()
	{
		if ( ResourceFactory.getInstance().getMuftah().isStandardProduct() )
		{
			return true ;
		} // end-if
		return false ;
	}

}
