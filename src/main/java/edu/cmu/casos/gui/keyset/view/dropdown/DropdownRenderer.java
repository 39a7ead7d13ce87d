package edu.cmu.casos.gui.keyset.view.dropdown;

/**
 * HeaderLabel that can be initialized from a generic value.
 *
 */
class DropdownRenderer extends HeaderLabel {



	/**
	 * Any value that is not DropdownData, including null, leaves the label showing its previous
	 * contents.
	 */
	public void setValue(Object value) {
		if (value instanceof DropdownData) {
			super.initialize((DropdownData) value);
		}
	}

}
