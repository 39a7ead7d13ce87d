package edu.cmu.casos.neartermanalysis.core.datastructure.strategy;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.neartermanalysis.core.dynetML.MetaMatrixUtility;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @class IntelligenceReport
 *
 * IntelligenceReport data structure is a summary of the measure information of the nodesets contained in a dynetML
 * file. Given the meta-matrix, whose file is read again, we are able to initialize the data structure.
 *
 * The measures extracted, their order and the nodesets used are set by measures[], nodeSetNameInXML[] and
 * nodeSetName[].
 */

public class IntelligenceReport {
    public File inputFile;

    public Document doc;
    public Element root;

    // nodeSetName will be the string be seen in the display
    public static final String[] nodeSetName = {"Agent", "Organization", "Knowledge", "Resource"};
    // nodeSetNameInXML will be the string be seen in the dynetML files
    public static final String[] nodeSetNameInXML = {"agent", "organization", "knowledge", "resource"};

    public Vector<IntelNodeSet> intelNodes;
    /**
     * Every measure is computed for each matching nodeset; activeMeasures has one flag per entry
     * of this array, in the same order.
     */
    public String[] measures = {"totalDegreeCentrality", "cognitiveDemand", "cliqueCount", "betweennessCentrality",
        "taskExclusivity", "knowledgeExclusivity"};
    public boolean[] activeMeasures;

    public String filenamePrefix;

    public IntelligenceReport(MetaMatrix meta) {
        intelNodes = new Vector<IntelNodeSet>();

        // The data file is read again by the meta-matrix's file name, so the report reflects the
        // file on disk rather than the passed object.
        MetaMatrix metaMatrix = MetaMatrixUtility.readDataFile(meta.getFileName());
        for (int i = 0; i < metaMatrix.getNodesetCount(); i ++) {
            Nodeset curNodeset = metaMatrix.getNodeset(i);

            for (int j = 0; j < nodeSetName.length; j++) {
                if (curNodeset.getId().equalsIgnoreCase(nodeSetName[j]) == true) {
                    IntelCSVFile tmpCSVFile = new IntelCSVFile(metaMatrix, curNodeset, measures);
                    IntelNodeSet tmpNodeSet = new IntelNodeSet(tmpCSVFile, curNodeset.getType(), curNodeset);

                    intelNodes.add(tmpNodeSet);
                    break;
                }
            }
        }

        activeMeasures = new boolean[measures.length];
        resetActiveMeasure();
    }

    /**
     * Reset the selected measures. It sets all of those will be used to be active.
     */
    public void resetActiveMeasure() {
        for (int i = 0; i < activeMeasures.length; i ++)
            activeMeasures[i] = true;
    }

    /**
     * Return if the selected measure is active or not.
     *
     * @param mea_str measure name.
     * @return boolean value.
     */
    public boolean isMeasureActive(String mea_str) {
        // A name not in measures reads as inactive.
        boolean ret = false;

        for (int i = 0; i < measures.length; i++)
            if (mea_str.equalsIgnoreCase(measures[i])) {
                ret = activeMeasures[i];
                break;
            }

        return ret;
    }
}
