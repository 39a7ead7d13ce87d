package edu.cmu.casos.neartermanalysis.core.datastructure.strategy;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;

import java.io.File;

/**
 * @class IntelCSVFile
 *
 * IntelCSVFile is the core data structure of IntelNodeSet. This is an input variable to the IntelNodeSet data
 * structure.
 */

public class IntelCSVFile {
    public int length;
    public double[][] values;  // rows are the nodes; columns are the measures.
    public String[] nodeName;  // nodeName is the title of the particular node.
    public String[] nodeID;  // nodeID is the id of the particular node.
    public String[] headers;  // headers are the names of the computed measures.

    public File csvFile;    // not used here.
    public String type;

    /**
     * Computes each selected measure on the whole meta-matrix and keeps only the values for nodes
     * of this nodeset's type.
     */
    public IntelCSVFile(MetaMatrix metaMatrix, Nodeset nodeset, String[] measure_selected) {
        int i, k, l, m, n;
        Algorithms.MeasureValue[] outvector;

        type = nodeset.getType();
        length = nodeset.size();
        nodeName = new String[nodeset.getSize()];
        nodeID = new String[nodeset.getSize()];

        for (i = 0; i < nodeset.getSize(); i++) {
            String title;
            // An empty or null title falls back to the id, so nodeName always holds something to
            // display.
            if ((nodeset.getNode(i).getTitle() == null) || nodeset.getNode(i).getTitle().equals(""))
                title = nodeset.getNode(i).getId();
            else
                title = nodeset.getNode(i).getTitle();

            nodeName[i] = title;
            nodeID[i] = nodeset.getNode(i).getId();
        }

        values = new double[nodeID.length][measure_selected.length];
        headers = new String[measure_selected.length];

        outvector = new Algorithms.MeasureValue[measure_selected.length];
        for (m = 0; m < measure_selected.length; m++) {
            // 1. Make headers[];
            outvector[m] = Measures.computeMeasure(metaMatrix, measure_selected[m]);

            int info = -1;
            // Only the first node level whose type matches, ignoring case, is used.
            for (l = 0; l < outvector[m].nodeLevel.length; l++) {
                if (outvector[m].nodeLevel[l].type.equalsIgnoreCase(type)) {
                    info = l;
                    break;
                }
            }
            // A measure with no level for this type gets a null header here and is dropped after
            // the loop.
            if (info == -1) { // non exist.
                headers[m] = null;
                continue;
            } else // exist
                headers[m] = measure_selected[m];

            // 2. fill in the data for the m-th measure
            for (k = 0; k < outvector[m].nodeLevel[info].ids.length; k++) {
                String node_tmp = outvector[m].nodeLevel[info].ids[k];
                double value_tmp = outvector[m].nodeLevel[info].values[k];
                // Ids not found in the nodeset are skipped; nodes the measure does not report stay
                // at 0.0.
                for (n = 0; n < nodeID.length; n ++) {
                    if (node_tmp.equals(nodeID[n])) {
                        values[n][m] = value_tmp;
                        break;
                    }
                }
            }
        } // m

        // Delete the empty measures missing from the set.
        int size = 0;
        // Compacting keeps the order of measure_selected, so column i of values still lines up
        // with headers[i].
        for (i = 0; i < headers.length; i ++)
            if (headers[i] != null) size ++;
        double[][] value_tmp = new double[nodeID.length][size];
        String[] headers_tmp = new String[size];
        int counter = 0;
        for (i = 0; i < headers.length; i ++) {
            if (headers[i] != null) {
                // headers
                headers_tmp[counter] = headers[i];
                // values
                for (n = 0; n < nodeID.length; n ++)
                    value_tmp[n][counter] = values[n][i];

                counter ++;
            }
        }
        values = value_tmp;
        headers = headers_tmp;
    }

}
