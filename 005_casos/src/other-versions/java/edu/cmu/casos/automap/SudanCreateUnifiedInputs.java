/*
 * Batch step over the directory given as the first argument. Every .xml meta-network in its
 * cleaned subfolder is loaded in reduced form without sources, and its unknown nodeset is dropped
 * if it has one. The result is written under the same name into the union_ready subfolder. A
 * failure is printed for that file and the loop moves on to the next.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.io.FileFilter;

public class SudanCreateUnifiedInputs {

  public static void main(String []args) {
    File baseDir = new File(args[0]);
    
    final File cleanedDir = new File(baseDir + OraConstants.FILE_SEPARATOR + "cleaned" + OraConstants.FILE_SEPARATOR);
    final File unionReadyDir = new File(baseDir + OraConstants.FILE_SEPARATOR + "union_ready" + OraConstants.FILE_SEPARATOR);
    final FileFilter xmlFilter = new FileFilter() {
      public boolean accept(File f) {
        return f.getName().endsWith(".xml");
      } 
    };
    for(File f: cleanedDir.listFiles(xmlFilter)) {
      System.out.println("Working on file: " + f.getName());
      try {
        System.out.println("loading...");
        MetaMatrix mm = SudanUtils.loadMetaMatrixAsReducedFormNoSources(f);
        // The reduced-form check only prints a warning; the file is still changed and saved either
        // way.
        if(!AutomapUtilities.isReducedForm(mm)) System.out.println("Error! Not in reduced form");
        Nodeset unknownNs = mm.getNodeset("unknown");
        // A missing unknown nodeset is reported, but the file is still saved to union_ready
        // unchanged.
        if(unknownNs != null) {
          mm.removeNodeset(unknownNs);
        } else {
          System.out.println("There is no Unknown nodeset.");
        }
        System.out.println("saving...");
        mm.writeToFile(new File(unionReadyDir + OraConstants.FILE_SEPARATOR + f.getName()));
      }
      catch(Exception ex) {
        System.out.println("Error with file: " + f);
        ex.printStackTrace();
      }
    }
  }

}
