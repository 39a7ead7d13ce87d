/*
 * Stores measures in a TreeMap keyed by identity, so entries are ordered and found through
 * MeasureIdentity.compareTo rather than hashCode. addMeasure updates the value of an entry whose
 * identity compares equal, or inserts a new one. Lookups by plain id scan every entry and match
 * ignoring case, while lookup by full identity narrows to those id matches and then tests equals.
 * The copy constructor builds new Measure objects that share the source identities, and clear
 * empties the measures together with the properties and sources from the base class.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMeasure;
import edu.cmu.casos.metamatrix.interfaces.IMeasureContainer;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentity;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentityContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class MeasureContainer extends SourceContainer implements IMeasureContainer {

  // Sorted by measure identity
  private Map<IMeasureIdentity, Measure> measureMap = new TreeMap<IMeasureIdentity, Measure>();

  public MeasureContainer() {
    super();
  }

  public MeasureContainer(MeasureContainer m, MetaMatrix owner) {
    super(m, owner);
    for (Measure measure : m.measureMap.values()) {
      measureMap.put(measure.getIdentity(), new Measure(measure.getIdentity(), measure.getValue()));
    }
  }

  @Override
  public IMeasureIdentityContainer getMeasureIdentityContainer() {
    return getMetaMatrix().getMeasureIdentityContainer();
  }

  @Override
  public MetaMatrix getMetaMatrix() {
    // No parent metamatrix
    return null;
  }
  
  @Override
  public String getId() {
    return null;
  }

  @Override
  public IDynamicMetaNetworkElement getContainer() {
    return null;
  }

  @Override
  public IMeasure addMeasure(IMeasureIdentity identity, float value) {
    // The map finds entries through compareTo, so an identity with the same id, the same element
    // hash codes and the same parameters reaches the stored measure even if it is a different
    // object.
    Measure m = measureMap.get(identity);
    if (m != null) {
      m.setValue(value);
    } else {
      m = new Measure(identity);
      measureMap.put(identity, m);
    }
    m.setValue(value);
    return m;
  }

  /**
   * The identity built here has getMetaMatrix() as its only element. Because this class returns
   * null there, the identity ends up with no elements and no parameters.
   */
  @Override
  public IMeasure addMeasure(String id, float value) {
    // add a measure for the owning metamatrix, with no parameters
    return addMeasure(id, getMetaMatrix(), null, value);
  }

  @Override
  public IMeasure addMeasure(String id, IDynamicMetaNetworkElement container, Map<String, String> parameters, float value) {
    return addMeasure(new MeasureIdentity(id, container, parameters), value);
  }

  @Override
  public IMeasure getMeasure(String id) {
    if (measureMap == null) {
      return null;
    }

    // Returns the first match in identity order. If two "Degree" measures differ only by
    // parameters, the one that sorts first is returned.
    for (Map.Entry<IMeasureIdentity, Measure> entry : measureMap.entrySet()) {
      if (entry.getKey().getId().equalsIgnoreCase(id)) {
        return entry.getValue();
      }
    }

    return null;
  }

  /**
   * Gets measures with the specified ID
   * @param id the measure ID, compared case-insensitively
   * @return the matching measures
   */
  public Collection<IMeasure> getMeasures(String id) {
    if (measureMap == null) {
      return null;
    }

    // Collects every measure whose id matches ignoring case, in identity order. The result is a
    // new list, so changing it does not change the map.
    Collection<IMeasure> measures = new ArrayList<IMeasure>();
    for (IMeasure measure : measureMap.values()) {
      if (measure.getIdentity().getId().equalsIgnoreCase(id)) {
        measures.add(measure);
      }
    }
    
    return measures;
  }
  
  @Override
  public Collection<? extends IMeasure> getMeasures() {
    if (measureMap == null) {
      return null;
    }
    // TreeMap.values() is a live view, so later adds and removes show up in the collection the
    // caller holds.
    return measureMap.values();
  }

  public IMeasure getMeasure(IMeasureIdentity id) {
    // Filters by id ignoring case, then requires equals, which goes through compareTo and compares
    // ids case-sensitively.
    return findMeasure(id, getMeasures(id.getId()));
  }

  private IMeasure findMeasure(IMeasureIdentity id, Collection<IMeasure> measures) {
    if (measures == null) {
      return null;
    }
    for (IMeasure m : measures) {
      if (m.getIdentity().equals(id)) {
        return m;
      }
    }
    return null;
  }

  public Set<String> getMeasureIds() {
    // The TreeSet sorts the ids and merges duplicates. It compares case-sensitively, so "a" and
    // "A" both stay.
    Set<String> m = new TreeSet<String>();

    for (IMeasureIdentity id : measureMap.keySet()) {
      m.add(id.getId());
    }

    return m;
  }

  public void clear() {
    // Clear measuremap
    measureMap.clear();
    // Call superclass clear
    clearProperties();
    clearSources();
  }

  @Override
  public boolean removeMeasure(IMeasureIdentity measureIdentity) {
    // Removal matches through compareTo and returns true only if an entry was present.
    return null != measureMap.remove(measureIdentity);
  }


}
