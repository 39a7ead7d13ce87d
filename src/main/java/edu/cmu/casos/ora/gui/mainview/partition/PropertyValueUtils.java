/*
 * Static helpers for reading the category attributes of nodes. They list the distinct values of an
 * attribute across nodesets, list one node's values, test nodes for values, and list the category
 * attribute names or identities present. Nodes that lack the attribute are represented by the
 * NO_VALUE marker, so such nodes can still be matched and counted.
 */
package edu.cmu.casos.ora.gui.mainview.partition;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PropertyValueUtils {
	/**
	 * Marker standing for a node that lacks the attribute.
	 */
	public static final String NO_VALUE = "<Blank>";

	public static List<String> getPropertyValues(List<Nodeset> nodesetList, String propertyId) {
		// This overload never adds the blank marker.
		return getPropertyValues(nodesetList, propertyId, false);
	}

	public static List<String> getPropertyValues(List<Nodeset> nodesetList, String propertyId, boolean emptyIfNoProperties) {
		// Values are collected in a set, so a value shared by many nodes or nodesets appears once.
		// Null and empty values are skipped.
		Set<String> propertyValues = new THashSet<>();
		boolean hasNoMissingProperties = true;
		for (Nodeset nodeset : nodesetList) {
			for (OrgNode node : nodeset.getNodes()) {
				List<String> nodePropertyValues = node.getPropertyValues(propertyId);
				// A null list means the node lacks the attribute; this is remembered so the blank
				// marker can be added.
				if (nodePropertyValues == null) {
					hasNoMissingProperties = false;
				}
				else {
					for (String value : nodePropertyValues) {
						if (value != null && value.length() > 0) {
							propertyValues.add(value);
						}
					}
				}
			}
		}
		List<String> list = new ArrayList<>(propertyValues);
    // Alphanumeric order puts, for example, "item2" before "item10". The blank marker is appended
    // after sorting, so it always comes last.
    list.sort(new AlphanumComparator(false));
		if (!hasNoMissingProperties && emptyIfNoProperties) {
			list.add(NO_VALUE);
		}
		return list;
	}

	public static List<String> getPropertyValues(IPropertyContainer node, String propertyId) {
		List<String> listPropertyValues = new ArrayList<>();
		IProperty property = node.getProperty(propertyId);
		// A node without the attribute yields only the blank marker, while one with the attribute
		// but only empty values yields an empty list.
		if (property == null) {
			listPropertyValues.add(NO_VALUE);
		}
		else {
			for (String value : property.getValues()) {
				if (value != null && value.length() > 0) {
					listPropertyValues.add(value);
				}
			}
		}
		return listPropertyValues;
	}

	public static boolean hasAtLeastOnePropertyValue(IPropertyContainer node, String propertyId, Set<String> setPropertyValues) {
		IProperty property = node.getProperty(propertyId);
		if (property == null) {
			// A node lacking the attribute matches only when the blank marker is in the set.
			// Matching of real values is exact and case-sensitive, unlike hasPropertyValue.
			return setPropertyValues.contains(NO_VALUE);
		}
		for (String propertyValue : property.getValues()) {
			if (setPropertyValues.contains(propertyValue)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasPropertyValue(IPropertyContainer node, String propertyId, String propertyValue) {
		IProperty property = node.getProperty(propertyId);
		if (property == null) {
			// This is a reference comparison, so a missing attribute matches only when the
			// NO_VALUE constant itself is passed.
			return propertyValue == NO_VALUE;
		}
		for (String propertyValueValue : property.getValues()) {
			// The comparison ignores case, so "Red" matches "red".
			if (propertyValueValue.equalsIgnoreCase(propertyValue)) {
				return true;
			}
		}
		return false;
	}

	public static List<String> getCategoryPropertyNames(List<Nodeset> nodesetList) {
		// Numeric and text category names are merged and deduplicated, then sorted in natural
		// String order.
		Set<String> propertyNameList = new THashSet<>();
		for (Nodeset nodeset : nodesetList) {
      propertyNameList.addAll(nodeset.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_NUMBER));
      propertyNameList.addAll(nodeset.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_TEXT));
    }
		List<String> sortedPropertyNames = new ArrayList<>(propertyNameList);
		sortedPropertyNames.sort(null);
		return sortedPropertyNames;
	}

	public static List<IPropertyIdentity> getCategoryPropertyIdentities(List<Nodeset> nodesetList) {
    // The TreeSet removes duplicates and orders the identities by their natural ordering, so the
    // returned list is already sorted.
    Set<IPropertyIdentity> propertySet = new TreeSet<>();

		for (Nodeset nodeset : nodesetList) {
			propertySet.addAll(nodeset.getNodePropertyIdentities(IPropertyIdentity.Type.CATEGORY_NUMBER));
      propertySet.addAll(nodeset.getNodePropertyIdentities(IPropertyIdentity.Type.CATEGORY_TEXT));
		}

    List<IPropertyIdentity> sortedPropertyNames = new ArrayList<>(propertySet);

    return sortedPropertyNames;
	}

}
