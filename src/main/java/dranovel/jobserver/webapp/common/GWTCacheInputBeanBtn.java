/*
 * Button that targets the GWT iframe named IFRAMENAME plus uniqueChar and calls the cache-save
 * function inside it. The one-argument constructor adds no suffix.
 */
package dranovel.jobserver.webapp.common;

import dranovel.wgf.base.JSButton;

public class GWTCacheInputBeanBtn extends JSButton
{

	public GWTCacheInputBeanBtn(String label)
	{
		this(label, "");
	}

	public GWTCacheInputBeanBtn(String label, String uniqueChar)
	{
		super(label);

		setGwtFrame("window.frames['" + GWTSaveInputBeanBtn.IFRAMENAME + uniqueChar + "']");
		setGwtJavascript("window.frames['" + GWTSaveInputBeanBtn.IFRAMENAME + uniqueChar
		  + "'].NorteRaApplication_saveCacheInputBean();");
	}
}
