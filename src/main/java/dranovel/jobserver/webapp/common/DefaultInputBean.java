package dranovel.jobserver.webapp.common;

/**
 * Empty default input bean.
 * @see DefaultInputBeanCustomizer
 */
public class DefaultInputBean 
{
    
    /**
     * Holds no state; DefaultInputBeanCustomizer is its paired editor.
     */
    public DefaultInputBean()
    {
    
    }
        
}
