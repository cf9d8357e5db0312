/*
 * Lets a screen veto being hidden: returning false stops the navigation change.
 */
package jjax.client.ui;

public interface HideViewListener {
    public boolean onBeforeHideView();
}
