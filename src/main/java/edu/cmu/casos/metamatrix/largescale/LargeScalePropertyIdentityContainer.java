/*
 * Repeats identity changes accepted by the base container on the owning LargeScalePropertyMap,
 * whose constructors register themselves here through setParent.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public class LargeScalePropertyIdentityContainer extends PropertyIdentityContainer {

	private LargeScalePropertyMap parent;

	public LargeScalePropertyIdentityContainer(){
		super();
	}

	public LargeScalePropertyIdentityContainer(LargeScalePropertyIdentityContainer other){
		super(other);
	}

	public void setParent(LargeScalePropertyMap parent){
		this.parent = parent;
	}

	@Override
	public IPropertyIdentity changePropertyIdentity(String oldId, String newId, IPropertyIdentity.Type newType, boolean newChange)
			throws Exception {
		IPropertyIdentity value = super.changePropertyIdentity(oldId, newId, newType, newChange);
		// Only a non-null result from the base container is forwarded, so a rejected change leaves
		// the parent map untouched.
		if (value != null) {
			parent.changePropertyIdentity(oldId, newId, newType, newChange);
		}
		return value;
	}
}
