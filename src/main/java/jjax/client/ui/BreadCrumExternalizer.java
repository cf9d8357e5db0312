/*
 * Implemented by screens that can turn themselves into a BreadCrum.
 */
package jjax.client.ui;

public interface BreadCrumExternalizer {

  public BreadCrum externalizeBreadCrum();
}
