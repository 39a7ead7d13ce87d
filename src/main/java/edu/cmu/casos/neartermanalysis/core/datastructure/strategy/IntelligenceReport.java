/*
 * Builds a table of measure values for each supported nodeset of a metamatrix. It reads the data
 * again from the file name the matrix reports. Each nodeset whose id matches one of the four
 * names, ignoring case, becomes an IntelCSVFile of the listed measures wrapped in an IntelNodeSet.
 * A parallel flag array lets callers switch measures on or off by name, and all flags start on.
 */
package edu.cmu.casos.neartermanalysis.core.datastructure.strategy;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IntelligenceReport {
    public File inputFile;
    public Document doc;
    public Element root;

    public Vector<IntelNodeSet> intelNodes;		// Intel node sets, one per supported nodeset
    /**
     * Compared against each nodeset's id, ignoring case, to choose which nodesets get an entry in
     * intelNodes.
     */
    public static final String[] nodeSetName = {"Agent", "Organization","Knowledge", "Resource"};
    public static final String[] nodeSetNameInXML = {"agent", "organization", "knowledge", "resource"};
    /**
     * The whole list goes to every IntelCSVFile, which drops any measure with no values for that
     * nodeset's type; index i also names the flag activeMeasures[i].
     */
    public String[] measures = {	"totalDegreeCentrality",
            "cognitiveDemand",
            "cliqueCount",
            "betweennessCentrality",
            "taskExclusivity",
            "knowledgeExclusivity",
    };
    public boolean[] activeMeasures;
    public String filenamePrefix;

    public IntelligenceReport(MetaMatrix mat) {
        intelNodes = new Vector<IntelNodeSet>();
        // The report is built from this fresh read, not from the passed matrix object.
        MetaMatrix data = MetaMatrixUtility.readDataFile(mat.getFileName());
        for (int i = 0; i < data.getNodesetCount(); i++){
            Nodeset nodeset = data.getNodeset(i);
            // The names are distinct, so at most one can match; break ends the scan after it.
            for (int ii = 0; ii < nodeSetName.length; ii++)
                if (nodeset.getId().equalsIgnoreCase(nodeSetName[ii])){
                    IntelCSVFile file = new IntelCSVFile(data, nodeset, measures);
                    IntelNodeSet n = new IntelNodeSet(file, nodeset.getType(), nodeset);
                    intelNodes.add(n);
                    break;
                }
        }

        activeMeasures = new boolean[measures.length];
        resetActiveMeasure();
    }

    public void resetActiveMeasure(){
        for (int i = 0; i < activeMeasures.length; i++) {
            activeMeasures[i] = true;
        }
    }

    /**
     * Returns false for a name not in measures, and otherwise the flag at the first
     * case-insensitive match.
     */
    public boolean isMeasureActive(String measure){
        boolean result = false;
        for (int i = 0; i < measures.length; i++)
            if (measure.equalsIgnoreCase(measures[i])){
                result = activeMeasures[i];
                break;
            }
        return result;
    }
}
