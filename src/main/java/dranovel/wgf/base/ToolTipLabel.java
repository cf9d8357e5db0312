package dranovel.wgf.base;

/**
 * A label that can display a tooltip
 */
public class ToolTipLabel extends dranovel.wgf.base.LinkButton {
    
    public ToolTipLabel(String text,String toolTip) {
        initUI(text,toolTip);
    }
    
    private void initUI(String text,String toolTip) {        
        setText(text);     
        setToolTipText(toolTip);
    }
}
