package dranovel.jobserver.access;

/**
	ContainerException is thrown when there is a problem accessing the container,
	perhaps because the container is not running or can not be contacted,
	or other problem.
*/
public class ContainerException extends Exception 
{

	public ContainerException(String s) 
	{
		super(s);
	}

    /**
     * Cause-only form. As with Exception(Throwable), the message becomes the cause's toString().
     */
    public ContainerException(Throwable te)
    {
        super(te);
    }

	public ContainerException(String s, Throwable th )
	{
		super(s,th);
	}
}
