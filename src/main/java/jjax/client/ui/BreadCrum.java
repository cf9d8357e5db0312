/*
 * Navigation history entry. Subclasses supply the screen widget, each entry may link to a previous
 * one, and two entries match by type when their runtime type names are equal.
 */
package jjax.client.ui;

import com.google.gwt.core.client.GWT;

public abstract class BreadCrum {

	private BreadCrum _oPrevious = null;

	public void setPrevious(BreadCrum oCrum) {
		_oPrevious = oCrum;
	}

	public abstract AppBaseComposite getWidget();

	public AppBaseComposite getWidget(NamedArgs oParams) {
		// The default ignores the arguments and returns null.
		return null;
	}

	public BreadCrum getPrevious() {
		return _oPrevious;
	}

	public final boolean compareType(BreadCrum target) {
		if (this.getUniqueType().equals(target.getUniqueType()))
			return true;
		else
			return false;
	}

	public String getUniqueType() {
		String stType = GWT.getTypeName(this);
		return stType;
	}
}
