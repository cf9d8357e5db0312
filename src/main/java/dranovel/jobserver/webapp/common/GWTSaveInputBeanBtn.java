/*
 * Button that targets the GWT iframe named IFRAMENAME plus uniqueChar and calls the input-bean
 * save function inside it. The one-argument constructor adds no suffix.
 */
package dranovel.jobserver.webapp.common;

import dranovel.wgf.base.JSButton;

public class GWTSaveInputBeanBtn extends JSButton
{
/**
 * GWTCacheInputBeanBtn uses this same name, so both buttons address the same iframe for a given
 * suffix.
 */
public final static String IFRAMENAME = "jsgwtiframe";
    
    public GWTSaveInputBeanBtn(String label)
    {
        this(label, "");
    }

    public GWTSaveInputBeanBtn(String label, String uniqueChar)
    {
        super(label);
        setGwtFrame("window.frames['" + GWTSaveInputBeanBtn.IFRAMENAME + uniqueChar + "']");
        setGwtJavascript("window.frames['" + GWTSaveInputBeanBtn.IFRAMENAME + uniqueChar +
                "'].NorteRaApplication_saveInputBean();");
    }

}
