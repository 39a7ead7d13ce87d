/*
 * Lists the trail summary attributes; each constant builds one PropertyIdentity from its display
 * label and value type with true as the third argument, returned by getPropertyIdentity.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public enum  TrailSummaryAttribute
{
	EGO_ID("Ego ID", IPropertyIdentity.Type.CATEGORY_TEXT),
	lENGTH("Length",IPropertyIdentity.Type.NUMBER),
	HAS_CYCLE("Has Cycle",IPropertyIdentity.Type.CATEGORY_NUMBER),
	HAS_SELF_LOOP("Has Self Loop",IPropertyIdentity.Type.CATEGORY_NUMBER)
	;
	final IPropertyIdentity identity;
	
	TrailSummaryAttribute(final String name, final IPropertyIdentity.Type type)
	{
		this.identity = new PropertyIdentity(name, type, true);
	}
	public IPropertyIdentity getPropertyIdentity() {return identity;}
}
