/*
 * Entry-point template: onApplicationLoad runs only setup(), and subclasses decide when
 * createApplication runs.
 */
package jjax.client.ui;

public abstract class BaseApplication {

    public final void onApplicationLoad() {
        setup();
    }
    
    protected abstract void setup();
    
    protected abstract void createApplication();
    
}
