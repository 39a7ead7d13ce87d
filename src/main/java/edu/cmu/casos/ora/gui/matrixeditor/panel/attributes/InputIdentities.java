/*
 * Holds the attributes chosen as inputs to an operation: one or two single identities, or a list
 * for many. Fields a constructor does not set stay null, and callers read whichever fields their
 * operation uses.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Encapsulates the input identities to one of the {@link edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.OperationInputPanel} inputs.
 * 
 */
public class InputIdentities {
	public IPropertyIdentity first = null;
	public IPropertyIdentity second = null;

	public List<IPropertyIdentity> multi = null;

	public InputIdentities() {
	}

	public InputIdentities(IPropertyIdentity first) {
		this.first = first;
	}

	public InputIdentities(IPropertyIdentity first, IPropertyIdentity second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Copies the given collection into a new list, so later changes to the caller's collection do
	 * not reach this object.
	 */
	public InputIdentities(Collection<IPropertyIdentity> multi) {
		this.multi = new ArrayList<>(multi);
	}
}
