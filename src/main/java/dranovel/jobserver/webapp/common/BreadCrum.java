/*
 * Single-method contract; each implementer decides what goBack returns to.
 */
package dranovel.jobserver.webapp.common;

public interface BreadCrum
{
    public void goBack();
}
