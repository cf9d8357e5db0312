package dranovel.wgf.base;

/**
 * Implemented by classes, that can change the current displayed view
 * Used by classes, that are selectable, so that they can request the container to
 * dispay a view other than themselves
 */
public interface SelectableViewChanger {
	
	/**
	 * The view will be selected
	 */
	public void selectView(String viewName);	
}
