package jjax.client.ui;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 
 * GUIManager is a global singleton that tracks all running rpc service calls
 * within a single class loader.  This singleton is not currently ClassLoader
 * aware, and will managed all ServiceAsyncWorker request within the bounds
 * of the class loader.
 * 
 * The GUIManager can be invoked to as an overlay to show waiting to the user,
 * provide a simple loading message, provide a status message to the user.
 * current the GUIManager supports using a default SuspendGuiPanel to handle
 * these task or delegate them to a passed SimplePopupWrapper.
 * 
 * The passed SimplePopupWrapper is responsible for overriding the methods of
 * the default SuspendGuiPanel.  Once created the SimpleGuiWrapper will be
 * updated with tasks from the GUIManager
 *
 */
public class GUIManager {

    /**
     * Singleton; the first initInstance call fixes the delay, image and popup source, and later
     * calls are ignored.
     */
    private static GUIManager _oSelf = null;

    // base anchor timeout
    private static int DEFAULT_SLEEP_TIME = 2000;
    /**
     * Milliseconds before the overlay switches to the progress display; the default is 2000.
     */
    private int _lMSeconds = 0;

    // the default simple popup
    private SuspendGuiPanel _oPopupPanel = null;
    
    // if a lazy popup is passed, after polling for popup info
    // get the attached panel
    private boolean _bIsProcessing = false;
    /**
     * Created once on the first rpcStarted and reused for every later batch.
     */
    private Timer _oTimer = null;
    private SimplePopupWrapper _oLazyPopupPanelCreater = null;

    private List _oWorkerList = null;
    
    // image name
    protected String _stWaitImageName = "busy_rotating.gif";

    /**
     * Base Constructor using default timeout of DEFAULT_SLEEP_TIME milliseconds
     */
    private GUIManager() {
        _lMSeconds = DEFAULT_SLEEP_TIME;
    }
    
    /**
     * Constructor specifies a timeout and wait image for display
     */
    private GUIManager( int lMilliSeconds, String stWaitImageName ) {
        this();
        _lMSeconds = lMilliSeconds;
        // A null image name keeps the default.
        if (stWaitImageName!=null) _stWaitImageName = stWaitImageName;
    }
    
    /**
     * Constructor specifies a timeout and wait image for display, plus 
     * a SimplePopupWrapper implementation to handled delegation of popup panel
     * creation
     */
    private GUIManager( SimplePopupWrapper oLazyPopupPanelCreater, int lMilliSeconds, String stWaitImageName ) {
    	this(lMilliSeconds, stWaitImageName);
    	_oLazyPopupPanelCreater = oLazyPopupPanelCreater;
    }
    
    
    /**
     * Default initInstance use the base DEFAULT_SLEEP_TIME, and no specified
     * wait image
     */
    public static void initInstance() {
        // Uses the three-argument form with no popup wrapper, so the default panel is created.
        initInstance( null, DEFAULT_SLEEP_TIME, null );
    }
    
    /**
     * Initializes the singleton with a timeout and wait image for display
     */
    public static void initInstance( int lMilliSeconds, String stWaitImageName ) {
    	if ( _oSelf == null ) {
			_oSelf = new GUIManager(lMilliSeconds, stWaitImageName);
		}
    }
    
    /**
     * Initializes the singleton with a timeout and wait image for display, plus 
     * a SimplePopupWrapper implementation to handled delegation of popup panel
     * creation
     */
    public static void initInstance( SimplePopupWrapper oLazyPopupPanelCreater, int lMilliSeconds, String stWaitImageName ) {
    	if ( _oSelf == null ) {
			_oSelf = new GUIManager(oLazyPopupPanelCreater, lMilliSeconds, stWaitImageName);
		}
    }


    /**
     * Return an instance of the class.  If no previous instance created,
     * will create a base class instance
     */
    public static GUIManager getInstance() {
        if (_oSelf==null) initInstance();
        return _oSelf;
    }

    /**
     * Notifies the singleton that an rpc call has started on a call back.
     * On getting the first call back, start the timer.  Subsequent calls
     * only register their worker until rpcCompleted or rpcCancel is called
     */
    public void rpcStarted( ServiceAsyncWorker oWorker ) {
    	// Every worker is recorded so that rpcCancel can stop all of them.
    	if (_oWorkerList==null) _oWorkerList = new ArrayList();
    	_oWorkerList.add( oWorker );
        // Only the first call of a batch shows the overlay and starts the timer; later calls just
        // join the list.
        if (!_bIsProcessing) {
            _bIsProcessing = true;
            if ( _oTimer==null ) {
            	// The panel and timer are built together, only once, so the timer's run always has
            	// a panel.
            	_oPopupPanel = createSuspendPanel();
                _oTimer = new Timer() {
                    public void run() {
                        _oPopupPanel.showProgressGUI();
                    }
                };
            }
            // Start timer
            _oPopupPanel.showOverlayPanelOnly();
            // The overlay shows at once; the progress display appears only if the batch outlasts
            // the delay, e.g. 2000 ms.
            _oTimer.schedule( _lMSeconds );
        }
    }
    
    /**
     * Notification to GUIManager that process has completed
     */
    public void rpcCompleted() {
        // Any single completion ends the batch and clears every registered worker.
        if (!_bIsProcessing) return;
        _oTimer.cancel();
        if (_oWorkerList!=null) _oWorkerList.clear();
        _oPopupPanel.hideOverlayPanel();
        _bIsProcessing = false;
    }
    
    /**
     * Notification that all current process should stop.  This is usually called
     * as a result of receiving a failure and will cancel all on going calls within
     * the client class loader.
     */
    public void rpcCancel() {
        // Does nothing when no batch is running.
        if (!_bIsProcessing) return;
        _oTimer.cancel();
    	if (_oWorkerList!=null) {
            for( Iterator i=_oWorkerList.iterator();i.hasNext();) {
            	ServiceAsyncWorker oWorker = (ServiceAsyncWorker)i.next();
            	// Each worker is told to drop its callback before the list is cleared.
            	oWorker.stopCallback();
            }
        	_oWorkerList.clear();
	    }
        _oPopupPanel.hideOverlayPanel();
        _bIsProcessing = false;
    }
    
    /**
     * Return what ever image name is passed in
     */
    public String getBusyImageName() {
    	return _stWaitImageName;
    }
    
    /**
     * Helpder method to return an alert.   On an alert a general RPC cancel is also
     * called
     */
    public void alert( String stMessage ) {
    	// Pending calls are cancelled before the blocking alert is shown.
    	rpcCancel();
    	Window.alert(stMessage);
    }
    
    /**
     * Native method to update status bar of window.
     */
    public native static void updateStatusBar( String stMessage ) /*-{
    	top.status = stMessage;
    }-*/;
    
    /**
     * Create default busy indicator, or delegate its creation to the
     * passed SimplePopupWrapper.
     */
    private SuspendGuiPanel createSuspendPanel() {
    	// Runs once, from the first rpcStarted; a supplied wrapper provides the panel instead of
    	// the default.
    	if (_oLazyPopupPanelCreater==null) {
    		return new SuspendGuiPanel();
    	}
    	else {
    		return _oLazyPopupPanelCreater.getPopup();
    	}
    }
    
}
