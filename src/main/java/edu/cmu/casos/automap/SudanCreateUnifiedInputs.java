/*
 * Command-line step that takes a root directory as its first argument. It loads each .xml file in
 * the root's "cleaned" folder as a reduced-form meta-matrix without sources. It removes the
 * nodeset with id "unknown" if one exists, then saves the result under the same file name in
 * "union_ready". A failure on one file is printed and the loop moves on to the next file.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.OraConstants;

import java.io.File;
import java.io.FileFilter;

public class SudanCreateUnifiedInputs {

    public static void main(String[] args) {
        File cleanedDir;
        File unionReadyDir;

        File rootDir = new File(args[0]);
        // Paths are built by joining the root path, the folder name and the separator; the output
        // folder is not created here.
        cleanedDir = new File(rootDir + OraConstants.FILE_SEPARATOR + "cleaned" + OraConstants.FILE_SEPARATOR);
        unionReadyDir = new File(rootDir + OraConstants.FILE_SEPARATOR + "union_ready" + OraConstants.FILE_SEPARATOR);

        for (File file : cleanedDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".xml");
            }
        })) {
            System.out.println("Working on file: " + file.getName());
            try {
                System.out.println("loading...");
                MetaMatrix metamatrix = SudanUtils.loadMetaMatrixAsReducedFormNoSources(file);
                // This only prints a warning; the file is still processed and saved.
                if (!AutomapUtilities.isReducedForm(metamatrix)) {
                    System.out.println("Error! Not in reduced form");
                }
                Nodeset unknown = metamatrix.getNodeset("unknown");
                if (unknown != null) {
                    metamatrix.removeNodeset(unknown);
                } else {
                    System.out.println("There is no Unknown nodeset.");
                }
                
                System.out.println("saving...");
                metamatrix.writeToFile(new File(unionReadyDir + OraConstants.FILE_SEPARATOR + file.getName()));
            } catch (Exception e) {
                System.out.println("Error with file: " + file);
                e.printStackTrace();
            }
        }
    }
}
