/*
 * Reads each .xml file in the root's "raw" folder, passes it through run, and saves the result
 * under the same name in "prepared". run loads a reduced-form meta-matrix with sources and strips
 * a fixed list of property identities from every nodeset. It then combines node type properties
 * for SPECIFIC, merges nodeset None into Unknown, removes classified concepts and moves the
 * remaining concepts into Unknown. Steps run in the order written, and the reduced-form checks
 * only print warnings.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.OraConstants;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class SudanRawToPrepared {

    public static void main(String[] args) {
        File rawDir;
        File preparedDir;

        File rootDir = new File(args[0]);
        rawDir = new File(rootDir + OraConstants.FILE_SEPARATOR + "raw" + OraConstants.FILE_SEPARATOR);
        preparedDir = new File(rootDir + OraConstants.FILE_SEPARATOR + "prepared" + OraConstants.FILE_SEPARATOR);

        for (File file : rawDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".xml");
            }
        })) {
            System.out.println("Working on file: " + file.getName());
            try {
                // Any exception from run or from saving is caught per file, so one bad file does
                // not stop the batch.
                MetaMatrix metamatrix = run(file);                
                
                System.out.println("saving...");
                metamatrix.writeToFile(new File(preparedDir + OraConstants.FILE_SEPARATOR + file.getName()));
                
            } catch (Exception e) {
                System.out.println("Error with file: " + file);
                e.printStackTrace();
            }
        }
    }

    public static MetaMatrix run(File file) throws Exception {
        System.out.println("loading...");
        MetaMatrix metamatrix = SudanUtils.loadMetaMatrixAsReducedForm(file);

        if (!AutomapUtilities.isReducedForm(metamatrix)) {
            System.out.println("Error! Not in reduced form");
        }

        System.out.println("removing unwanted attriubtes...");
        // Each of these property identity ids is removed from every nodeset in the meta-matrix.
        String[] attrsToRemove = {"attribute", "casosWhat", "casosWhy", "Action",
            "relative_frequency", "number_of_texts", "Evaluation",
            "Potency"};
        for (Nodeset nodeset : metamatrix.getNodesets()) {
            for (String attr : attrsToRemove) {
                nodeset.removePropertyIdentity(attr);
            }
        }

        System.out.println("combining node type properties...");
        AutomapUtilities.combineNodeTypePropertyIds(metamatrix, AutomapConstants.MetaType.SPECIFIC);


        System.out.println("merging nodeset None into Unknown...");
        AutomapUtilities.mergeNodesetNoneIntoUnknown(metamatrix);

        System.out.println("removing classified Concept nodes...");
        AutomapUtilities.removeClassifiedConcepts(metamatrix, false, false);

        System.out.println("merging unclassified concept nodes into Unknown...");
        AutomapUtilities.moveConceptsToUnknown(metamatrix);

        // Second check confirms the transformations kept reduced form; the matrix is returned even
        // when the check fails.
        if (!AutomapUtilities.isReducedForm(metamatrix)) {
            System.out.println("Error! Not in reduced form after transformations");
        }
        return metamatrix;
    }    
}
