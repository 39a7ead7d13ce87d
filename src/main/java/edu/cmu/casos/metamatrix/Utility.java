/*
 * Static checks and a reset over the titles of a nodeset's nodes, where a node counts as titled
 * only if its nodeset names a title property and the node holds a value for it.
 */
package edu.cmu.casos.metamatrix;

public class Utility {

	/**
	 * True when the node holds no value of its nodeset's title property.
	 */
	private static boolean isTitleNull(OrgNode node) {
		String titlePropertyId = node.getContainer().getNodeTitlePropertyId();
		return titlePropertyId == null || node.getPropertyValue(titlePropertyId) == null;
	}

	public static boolean hasNonNullTitle(Nodeset nodeset) {
	    // An empty nodeset yields false.
	    boolean result = false;
            for (OrgNode node : nodeset.getNodeList()) {
                if (!isTitleNull(node)) {
                    result = true;
                    break;
                }
            }
	    return result;
	}

	public static boolean hasDifferentTitle(Nodeset nodeset) {
	    boolean result = false;
            for (OrgNode node : nodeset.getNodeList()) {
                // A node with id "N1" and title "n1" does not count, since id and title are
                // compared ignoring case.
                if (!isTitleNull(node)
                        && !node.getId().equalsIgnoreCase(node.getTitle())) {

                    result = true;
                    break;
                }
            }
	    return result;
	}

	public static void setAllTitlesNull(Nodeset nodeset) {
            for (OrgNode node : nodeset.getNodeList()) {
                node.setTitle(null);
            }
	}

}
