package dranovel.wgf.base;

import java.util.HashMap;
import java.util.Map;

import nextapp.echo.Component;
import nextapp.echo.Container;

/**
 * Holds views by name and shows only the selected one. As in TabbedLazyPane, a view that is a
 * SelectableViewListener gets selectionChange(true) each time it is selected.
 */
public class CardLayoutContainer extends Container {

	private Map<String, Component> views = new HashMap<String, Component>();

	private String selectedViewName = null;

	public void addView(Component view, String name) {
		views.put(name, view);
	}

	/**
	 * @return the selected view, or null when no view has that name (nothing changes then)
	 */
	public Component selectView(String name) {
		Component view = views.get(name);
		if (view == null) {
			return null;
		}
		if (view.getParent() != this) {
			removeAll();
			add(view);
		}
		selectedViewName = name;
		if (view instanceof SelectableViewListener) {
			((SelectableViewListener) view).selectionChange(true);
		}
		return view;
	}

	/**
	 * Forgets the view; if it is shown, the container is left empty.
	 */
	public void removeView(String name) {
		Component view = views.remove(name);
		if (view != null && view.getParent() == this) {
			remove(view);
			selectedViewName = null;
		}
	}

	/**
	 * @return the name of the view shown, null before the first select
	 */
	public String getSelectedViewName() {
		return selectedViewName;
	}
}
