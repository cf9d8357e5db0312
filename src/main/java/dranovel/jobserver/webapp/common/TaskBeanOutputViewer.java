package dranovel.jobserver.webapp.common;

import java.io.File;

import nextapp.echo.Panel;

/**
 * User interface for viewing output of a TaskBean.
 * <p>
 * A concrete viewer should be implemented for every distinct TaskBean
 * whose output is to be viewed.
 * <p>
 * Concrete implementations of this class must have a constructor with three arguments:
 * <ul>
 * <li>Object obj - Serializable implementation of the output javabean.</li>
 * <li>java.io.File dir - Path to the persistent directory this TaskBean is associated with.</li>
 * <li>int mode - NORMALX or DEMOX</li>
 * </ul>
 * 
 */
public abstract class TaskBeanOutputViewer extends Panel
{
	/**
	 * Normal viewing mode.
	 */
	public final static int NORMALX = 1;

	/**
	 * In demo mode.
	 */
	public final static int DEMOX = 2;

	// Output bean being viewed
	private Object _oBean = null;

	// java.io.File pointing to the persistent directory for this task
	private File _oPath = null;

	// Viewer mode
	private int _oMode = NORMALX;
	
	/**
	 * Private so that subclasses have to call the three-argument constructor.
	 */
	private TaskBeanOutputViewer()
	{
		// Hide me
	}

	protected TaskBeanOutputViewer(Object obj, File dir, int mode)
	{
		super();
		
		// Stored without checks. Here mode 2 means DEMOX, whereas in TaskBeanCustomizer 2 means
		// VIEWONLYX.
		_oBean = obj;
		_oPath = dir;
		_oMode = mode;
	}

	public final Object getOutputBean()
	{
		return _oBean;
	}

	public final File getPersistentPath()
	{
		return _oPath;
	}

	/**
	 * @return NORMALX or DEMOX
	 */
	public final int getMode()
	{
		return _oMode;
	}
}
