package dranovel.wgf.base;

public interface SelectableViewListener {
	
	/**
	 * Lets the listener know that a panel has been selected
	 * @param selected TRUE if selected, FALSE if not selected
	 */
	public void selectionChange(boolean selected);
	
}
