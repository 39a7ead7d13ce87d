package edu.cmu.casos.neartermanalysis.core.datastructure.strategy;

import edu.cmu.casos.metamatrix.Nodeset;

/**
 * @class IntelNodeSet
 * <p/>
 * IntelNodeSet collects the measure values of one nodeset together with the nodeset itself, so that each nodeset can
 * be addressed conveniently when making recommendations.
 */

public class IntelNodeSet {

    public IntelNodeSet() {
    }

    public IntelNodeSet(IntelCSVFile inputFile, String nodetype, Nodeset nodeset) {
        inputCSVFile = inputFile;
        nodeType = nodetype;
        active = true;
        matNodeset = nodeset;
    }

    public IntelCSVFile inputCSVFile;  // Intel node set is all about the input csv file.
    public String nodeType;
    public boolean active;
    public Nodeset matNodeset;

    /**
     * Get the ids of the top N nodes with respect to the measureid, sorted by descending measure value.
     *
     * @param measureid the selected measureid.
     * @param topn      the number of recommended nodes.
     * @return node list.
     */
    public String[] getTopNNodes(String measureid, int topn) {
        // If headers repeat a name, the last matching column is used; no match returns an empty
        // array.
        int i, j, selected_colunm = -1;
        for (i = 0; i < inputCSVFile.headers.length; i++) {
            if (measureid.equalsIgnoreCase(inputCSVFile.headers[i])) selected_colunm = i;
        }
        if (selected_colunm == -1)
            return new String[0];

        // topn is capped at the node count, so the result can be shorter than asked; a negative
        // topn throws when the array is made.
        if (inputCSVFile.nodeName.length < topn)
            topn = inputCSVFile.nodeName.length;
        String[] ret = new String[topn];

        // Sort the nodes by the corresponding measure values.
        String[] nodelist = new String[inputCSVFile.nodeName.length];
        double[] values = new double[inputCSVFile.nodeName.length];
        for (i = 0; i < inputCSVFile.nodeName.length; i++) {
            nodelist[i] = inputCSVFile.nodeID[i];
            values[i] = inputCSVFile.values[i][selected_colunm];
        }

        // reverse sorting
        for (i = 0; i < nodelist.length; i++) {
            for (j = i + 1; j < nodelist.length; j++)
                if (values[i] < values[j]) {
                    String id_tmp;
                    double value_tmp;

                    value_tmp = values[j];
                    values[j] = values[i];
                    values[i] = value_tmp;

                    id_tmp = nodelist[j];
                    nodelist[j] = nodelist[i];
                    nodelist[i] = id_tmp;
                }
        }

        for (i = 0; i < topn; i++)
            ret[i] = nodelist[i];

        return ret;
    }
}
