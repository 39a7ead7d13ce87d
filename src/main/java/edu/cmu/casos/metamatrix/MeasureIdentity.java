/*
 * Identifies a measure by an id, the network elements it refers to and a parameter map whose keys
 * compare ignoring case. compareTo orders by id, then by element count and each element's hashCode
 * in list order, then by parameter count and by each key and value in sorted key order. equals
 * means compareTo returns 0, and TreeMap-based containers rely on this order. The constructors
 * copy the given elements and parameters into the identity's own collections, so later changes to
 * the caller's collections do not affect it.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class MeasureIdentity implements IMeasureIdentity {

  private String id;
  private List<IDynamicMetaNetworkElement> elements = new SortedArrayList<IDynamicMetaNetworkElement>();
  /**
   * Keys compare ignoring case, so "Weight" and "weight" end up as one entry and the later put
   * wins.
   */
  private Map<String, String> parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public MeasureIdentity(String id) {
    this.id = id;
  }

  public MeasureIdentity(String id, List<IDynamicMetaNetworkElement> elements, Map<String, String> parameters) {
    this.id = id;
    if (elements != null) {
      this.elements.addAll(elements);
    }
    if (parameters != null) {
      this.parameters.putAll(parameters);
    }
  }

  public MeasureIdentity(String id, IDynamicMetaNetworkElement element, Map<String, String> parameters) {
    // A single element is wrapped in a one-item list; a null element gives an identity with no
    // elements.
    this(id, (element == null ? null : Arrays.asList(element)), parameters);
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof IMeasureIdentity) {
      return compareTo((IMeasureIdentity)obj) == 0;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, elements, parameters);
  }

  @Override
  public int compareTo(IMeasureIdentity o) {
    // getId().compareTo throws NullPointerException when either id is null.
    int id_cmp = getId().compareTo(o.getId());
    if (id_cmp != 0) {
      return id_cmp;
    }

    // Comparing containers gets complicated.
    // Instead, we compare by the number of containers and then by the hash code of each container.
    
    if (elements.size() < o.getElements().size()) {
      return -1;
    } else if (elements.size() > o.getElements().size()) {
      return 1;
    } else {
      for (int i = 0; i < elements.size(); ++i) {
        // Elements are compared only by hashCode at each position, so two lists whose elements
        // have the same hash codes in the same order count as equal here.
        int this_cmp = elements.get(i).hashCode();
        int that_cmp = o.getElements().get(i).hashCode();
        if (this_cmp < that_cmp) {
          return -1;
        } else if (this_cmp > that_cmp) {
          return 1;
        }
      }
    }

    // Compare parameters

    if (parameters.size() < o.getParameters().size()) {
      return -1;
    } else if (parameters.size() > o.getParameters().size()) {
      return 1;
    } else if (!parameters.isEmpty()) {
      Iterator<Map.Entry<String, String>> this_iter = parameters.entrySet().iterator();
      Iterator<Map.Entry<String, String>> that_iter = o.getParameters().entrySet().iterator();
      // The maps have the same size here, so both iterators can advance together; each one walks
      // its own map's key order.
      while (this_iter.hasNext()) {
        Map.Entry<String, String> this_entry = this_iter.next();
        Map.Entry<String, String> that_entry = that_iter.next();
        // Keys and values are compared with case-sensitive String.compareTo, even though each map
        // orders its keys ignoring case.
        int k_cmp = this_entry.getKey().compareTo(that_entry.getKey());
        if (k_cmp != 0) {
          return k_cmp;
        }
        int v_cmp = this_entry.getValue().compareTo(that_entry.getValue());
        if (v_cmp != 0) {
          return v_cmp;
        }
      }
    }

    // Same name, same list of containers, same parameters
    return 0;
  }

  @Override
  public List<IDynamicMetaNetworkElement> getElements() {
    return elements;
  }

  @Override
  public Map<String, String> getParameters() {
    return parameters;
  }

  @Override
  public String toString() {
    return id;
  }
}
