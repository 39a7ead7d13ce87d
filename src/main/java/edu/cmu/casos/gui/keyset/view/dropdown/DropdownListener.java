/*
 * Lets a dropdown ask whether a property identity is editable and request a change to its label
 * and type.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public interface DropdownListener
{
	public boolean isEditableIdentity(IPropertyIdentity identity);
	
	public boolean changeIdentity(IPropertyIdentity identity, String label, IPropertyIdentity.Type type, boolean overwrite);

}
