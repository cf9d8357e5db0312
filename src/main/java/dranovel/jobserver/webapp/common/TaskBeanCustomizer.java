package dranovel.jobserver.webapp.common;

import java.io.File;

import nextapp.echo.Panel;

/**
 * User interface for editing a TaskBean's input parameters.
 * <p>
 * A concrete TaskBeanCustomizer should be implemented for every distinct TaskBean
 * which expects input from the user.  The customizer is given the Java input
 * bean and is rendered for editing.
 * <p>
 * When the customizer is ready to be saved and removed from view, its saveState
 * method is called.   The subclassed customizer should implement a mechanism inside this
 * method that updates the input bean with the latest GUI state of the user's input.  It should also do 
 * GUI validation checks and return false if the GUI state is incorrect so that the customizer
 * is not closed.
 * <p>
 * Concrete implementations of this customizer must have a constructor with three arguments:
 * <ul>
 * <li>Object obj - Serializable implementation of the input javabean.</li>
 * <li>java.io.File dir - Path to the persistent directory this TaskBean is associated with.</li>
 * <li>int mode - NORMALX, VIEWONLYX or DEMOX</li>
 * </ul>
 * 
 */
public abstract class TaskBeanCustomizer extends Panel
{
	/**
	 * Editing mode for Task GUI design.
	 */
	public final static int NORMALX = 1;

	/**
	 * Editing mode for live, running task, to view input.
	 */
	public final static int VIEWONLYX = 2;

	/**
	 * In demo mode.
	 */
	public final static int DEMOX = 3;

	// Input bean being customized
	private Object _oBean = null;

	// java.io.File pointing to the persistent directory for this task
	private File _oPath = null;

	// Is Customizer in edit mode
	private boolean _bEditMode = false;

	// How is this Customizer being used?
	private int _oMode = NORMALX;
	
	/**
	 * The no-argument constructor is private so every subclass has to pass an input bean, a
	 * persistent directory and a mode through the three-argument constructor.
	 */
	private TaskBeanCustomizer()
	{
		// Hide me
	}

	/**
	 * An efficient way to save the GUI state of this customizer is to use the default
	 * GUI state saving of the implementer instead of maintaining internally its 
	 * own GUI state data.  If default GUI state saving is not stable enough,
	 * the JavaBean could be updated with validated GUI data.
	 * 
	 */
	protected TaskBeanCustomizer(Object obj, File dir, int mode)
	{
		super();
		
		// Values are stored exactly as given with no checks, so a null bean, a null directory or a
		// mode outside NORMALX, VIEWONLYX and DEMOX reaches the getters unchanged.
		_oBean = obj;
		_oPath = dir;
		_oMode = mode;
	}

	/**
	 * Should return true if GUI state was saved successfully.
	 * <br>
	 * The implementing customizer should update the input JavaBean with the GUI state.
	 * 
	 */
	public boolean saveState()
	{
		// By default every GUI state counts as valid, so a customizer that does not override this
		// can always be closed and leaves its input bean untouched.
		return true;
	}

	public final Object getInputBean()
	{
		return _oBean;
	}

	public final File getPersistentPath()
	{
		return _oPath;
	}

	/**
	 * @return NORMALX, VIEWONLYX or DEMOX
	 */
	public final int getMode()
	{
		return _oMode;
	}
}
