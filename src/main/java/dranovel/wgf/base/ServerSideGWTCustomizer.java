package dranovel.wgf.base;

import java.io.Serializable;

import nextapp.echo.Component;

public class ServerSideGWTCustomizer extends Component implements Serializable {

	private String width = null;
	private String height = null;
	private String frameSrc = null;
	private String gwtIFrameName ="jsgwtiframe";
	private String scrolling = null;
	
	public ServerSideGWTCustomizer() {
		super();		
	}
	
	public ServerSideGWTCustomizer(
			String _gwtIFrameName) {
		super();
		this.gwtIFrameName = _gwtIFrameName;		
	}

	/**
	 * @return the width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * @return the frameSrc
	 */
	public String getFrameSrc() {
		return frameSrc;
	}

	/**
	 * @param frameSrc the frameSrc to set
	 */
	public void setFrameSrc(String frameSrc) {
		this.frameSrc = frameSrc;		
	}

	/**
	 * @return the gwtIFrameName
	 */
	public String getGwtIFrameName() {
		return gwtIFrameName;
	}

	/**
	 * @param scrolling the scrolling to set
	 */
	public void setScrolling(String scrolling) {
		this.scrolling = scrolling;
	}

	/**
	 * @return the scrolling
	 */
	public String getScrolling() {
		return scrolling;
	}
	
	/**
	 * @param gwtIFrameName the gwtIFrameName to set
	 */
	public void setGwtIFrameName(String gwtIFrameName) {
		this.gwtIFrameName = gwtIFrameName;
	}	
	
	
}
