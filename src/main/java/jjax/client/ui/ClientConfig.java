package jjax.client.ui;

import com.google.gwt.user.client.Cookies;

/**
 * ClientConfig holds a singleton instance of client configuration information
 * This instance is initialized with a call to initInstance(), and can 
 * subsequently be accessed via an access to getInstance.  If initInstance is
 * not called, then getInstance get initialized with a preset list of 
 * parameters, retrieved using the hardcoded cookies:
 *    jjax-sys-ver
 *    jjax-app-name
 *    jjax-app-ver
 *
 * The stored values are also use to initialize a global javascript map with
 * the same names.  That map is:
 * <pre>
 *    logoffURI = logoffURI
 *    system_version = system_version
 *    buildDTG = buildDTG
 *    app_name = app_name
 *    app_version = app_version
 * </pre>
 * 
 * The jjax namespace may be populated directly from the parent window with a
 * call to initInstanceLocal.
 *
 */
public class ClientConfig {

  /**
   * Lazily created singleton; whichever initInstance variant runs first wins, and later calls are
   * ignored.
   */
  private static ClientConfig _oSelf = null;

  private String _stSystemVersion = null;
  private String _stAppName = null;
  private String _stAppVersion = null;
  private String _stWebappName = null;
  private String _stLogoffURI = null;
  private String _stDevBuild = null;

  private ClientConfig() {
  }

  /**
   *
   * @param stWebappName String the name of the webapp
   * @param stLogoffURI String the Logoff URI
   */
  private ClientConfig(String stWebappName, String stLogoffURI, String stDevBuild) {
    _stWebappName = stWebappName;
    _stLogoffURI = stLogoffURI;
    _stDevBuild = stDevBuild;
  }

  public static void initInstance() {
    if (_oSelf==null) {
      _oSelf = new ClientConfig();
      _oSelf.load();
    }
  }
  
  public static void initInstance( String stWebappName, String stLogoffURI, String stDevBuild) {
    if (_oSelf==null) {
      _oSelf = new ClientConfig(stWebappName, stLogoffURI, stDevBuild);
      _oSelf.load();
    }
  }
  
  /**
   * Reads from the parent window, which must already have published these properties.
   */
  public static void initInstanceLocal() {
  	if (_oSelf==null) {
	    _oSelf = new ClientConfig();
	    _oSelf.loadFromParent();
	  }
  }

  public static ClientConfig getInstance() {
    // Without prior initialization this falls back to the no-argument form, leaving webapp name,
    // logoff URI and dev build null.
    if (_oSelf==null) initInstance();
    return _oSelf;
  }

  public String getAppName() {
    return _stAppName;
  }

  public String getAppVersion() {
    return _stAppVersion;
  }

  public String getSystemVersion() {
    return _stSystemVersion;
  }
  
  public String getWebappName() {
    return _stWebappName;
  }
  
  public String getLogoffURI() {
    return _stLogoffURI;
  }

  public String getDevBuildName() {
    return _stDevBuild;
  }

  private void load() {
	//attempt to retrieve cookie values if there.
    _stSystemVersion = Cookies.getCookie( "jjax-sys-ver" );
    _stAppName = Cookies.getCookie( "jjax-app-name" );
    _stAppVersion = Cookies.getCookie( "jjax-app-ver" );
    
    //publish the values as window properties
    
    saveAsWindowPropsNative( _stLogoffURI, _stWebappName, _stDevBuild, _stSystemVersion, _stAppName, _stAppVersion );
  }

  /**
   * Publishes all six values on the host window, including any nulls.
   */
  private native static void saveAsWindowPropsNative( String stLogoffURI, String stWebAppName, String stDevBuild, String stSystemVersion, String stAppName, String stAppVersion ) /*-{

    $wnd.logoffURI = stLogoffURI;
    $wnd.buildDTG = stDevBuild;
    $wnd.webappName = stWebAppName;
    $wnd.system_version = stSystemVersion;
    $wnd.app_name = stAppName;
    $wnd.app_version = stAppVersion;

  }-*/;
  
  private void loadFromParent() {
    loadFromParentNative();
  }
  
  /**
   * Copies only logoffURI and buildDTG from the parent; the instance fields stay null, so all
   * getters return null.
   */
  private native static void loadFromParentNative() /*-{
  	$wnd.logoffURI = $wnd.parent.logoffURI;
    $wnd.buildDTG = $wnd.parent.buildDTG;
  }-*/;

}
