/*
 * Keeps a list of measure identities with no two equal under MeasureIdentity.equals.
 * getOrCreateMeasureIdentity builds a query identity, scans the list from the start, and appends
 * the query only if no stored identity equals it; the call returns the query. The copy constructor
 * rebuilds each identity from the other container's id, elements and parameters.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentity;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentityContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MeasureIdentityContainer implements IMeasureIdentityContainer {

  private final List<IMeasureIdentity> identities = new ArrayList<IMeasureIdentity>();

  public MeasureIdentityContainer() {
  }

  public MeasureIdentityContainer(IMeasureIdentityContainer container) {
    for (IMeasureIdentity otherIdentity : container.getMeasureIdentities()) {
      identities.add(new MeasureIdentity(otherIdentity.getId(), otherIdentity.getElements(), otherIdentity.getParameters()));
    }
  }
  
  @Override
  public IMeasureIdentity getOrCreateMeasureIdentity(String id, List<IDynamicMetaNetworkElement> elements, Map<String, String> parameters) {
    IMeasureIdentity queryIdentity = new MeasureIdentity(id, elements, parameters);

    boolean found = false;
    for (IMeasureIdentity currentIdentity : identities) {
      if (currentIdentity.equals(queryIdentity)) {
        found = true;
        break;
      }
    }
    if (!found) {
      identities.add(queryIdentity);
    }
    
    return queryIdentity;
  }

  @Override
  public boolean removeMeasureIdentity(IMeasureIdentity identity) {
    // List.remove uses equals, so the first stored identity that compares equal is removed, even
    // if it is a different object.
    return identities.remove(identity);
  }

  @Override
  public Collection<IMeasureIdentity> getMeasureIdentities() {
    // Returns the list itself, so callers see later changes and can change the container's
    // contents through it.
    return identities;
  }

  @Override
  public void clearMeasureIdentities() {
    identities.clear();
  }
}
