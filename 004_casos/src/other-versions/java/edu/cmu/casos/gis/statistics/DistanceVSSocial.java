/*
 * Loads a DynetML file from the working directory and scans each unordered pair of agent nodes
 * that has an edge in the distance network. Each such pair's edge value goes into one of two
 * running totals, depending on whether the pair is socially linked in either direction. It then
 * prints the mean distance for linked pairs and for unlinked pairs.
 */
package edu.cmu.casos.gis.statistics;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.metamatrix.parsers.GraphImporterDynetML;

/**
 * Compares the average distance between agent pairs that are socially linked
 * with the average distance between agent pairs that are not.
 */
public class DistanceVSSocial {

    public static void main(String[] args) {
        // Running distance sums and pair counts, kept apart for linked pairs (Sucs, link1) and
        // unlinked pairs (Fail, link0).
        double distSucs = 0, distFail = 0, link1 = 0, link0 = 0;
        GraphImporter importer = new GraphImporterDynetML();
        MetaMatrix mat = null;
        try {
            importer.read("ct-with-dist.xml");
            mat = importer.getFirstResult().getMetaMatrix();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Loaded--");
        Graph social = mat.getGraph("agent---agent");
        Graph distance = mat.getGraph("Distance network:agent");
        Nodeset set = mat.getNodeset("agent");
        for (int i = 0; i < set.size(); i++) {
            // Starting j at i + 1 visits each unordered pair once and skips pairing a node with
            // itself.
            for (int j = i + 1; j < set.size(); j++) {
                OrgNode n1 = set.getNode(i);
                OrgNode n2 = set.getNode(j);
                Edge s1 = social.getLink(n1, n2);
                Edge s2 = social.getLink(n2, n1);
                // Only the n1-to-n2 direction of the distance network is looked up.
                Edge d = distance.getLink(n1, n2);
                if (d != null) {
                    // A pair counts as linked if a social edge exists in either direction.
                    if ((s1 == null) && (s2 == null)) {
                        distFail += new Double(d.getValue());
                        link0++;
                    } else {
                        distSucs += new Double(d.getValue());
                        link1++;
                    }
                }
            }

        }
        // Pairs without a distance edge are left out of both means, and a count of zero gives 0/0,
        // which prints as NaN.
        System.out.println("When link exist, avg dist : " + distSucs / link1 + " (total " + link1 + " pairs)");
        System.out.println("When link doesn't exist, avg dist : " + distFail / link0 + " (total " + link0 + " pairs)");
    }
}
