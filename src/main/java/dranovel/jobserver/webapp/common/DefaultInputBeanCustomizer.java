package dranovel.jobserver.webapp.common;

import java.io.File;

import nextapp.echo.Label;

/**
 * Customizer shown when no Weblet customizer or input JavaBean is used.
 * @see DefaultInputBean
 */
public class DefaultInputBeanCustomizer extends TaskBeanCustomizer
{
    
    /**
     * Shows a fixed notice only; the bean and customizer state go to TaskBeanCustomizer unchanged.
     */
    public DefaultInputBeanCustomizer(Object beanObj, File filePath, int customizerState)
    {
        super(beanObj, null, customizerState);
        setHorizontalAlignment(4);

        add(new Label("No Weblet Customizer or input JavaBean used"));
    }
        
}
