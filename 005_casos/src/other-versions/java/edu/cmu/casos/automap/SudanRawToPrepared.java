/*
 * First stage of the batch pipeline: each .xml meta-network in the raw subfolder of the base
 * directory is normalised by run and written under the same name into the prepared subfolder. run
 * loads in reduced form with sources and strips a fixed list of property identities from every
 * nodeset. It then combines node-type properties using the specific meta type and merges the None
 * nodeset into Unknown. Finally it removes classified concepts and moves the remaining concept
 * nodes into Unknown.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.io.FileFilter;

public class SudanRawToPrepared {

  public static void main(String []args) {
    File baseDir = new File(args[0]);
    
    final File rawDir = new File(baseDir + OraConstants.FILE_SEPARATOR + "raw" + OraConstants.FILE_SEPARATOR);
    final File preparedDir = new File(baseDir + OraConstants.FILE_SEPARATOR + "prepared" + OraConstants.FILE_SEPARATOR);
    final FileFilter xmlFilter = new FileFilter() {
      public boolean accept(File f) {
        return f.getName().endsWith(".xml");
      } 
    };
    for(File f: rawDir.listFiles(xmlFilter)) {
      System.out.println("Working on file: " + f.getName());
      try{
        MetaMatrix preparedMm = run(f);
        System.out.println("saving...");
        File preparedFile = new File(preparedDir + OraConstants.FILE_SEPARATOR + f.getName());
        preparedMm.writeToFile(preparedFile);
      }
      catch(Exception ex) {
        System.out.println("Error with file: " + f);
        ex.printStackTrace();
      }
    }
  }
  
  public static MetaMatrix run(File f) throws Exception {
    System.out.println("loading...");
    MetaMatrix mm = SudanUtils.loadMetaMatrixAsReducedForm(f);
    if(!AutomapUtilities.isReducedForm(mm)) System.out.println("Error! Not in reduced form");
    System.out.println("removing unwanted attriubtes...");
    // Property ids to strip; each id is passed to every nodeset, whether or not that nodeset uses
    // it.
    final String []unwantedProperties = {
      "attribute",
      "casosWhat", 
      "casosWhy", 
      "Action", 
      "relative_frequency", 
      "number_of_texts",
      "Evaluation",
      "Potency"
    };

    for(Nodeset ns : mm.getNodesets()) {
      for(String propertyId : unwantedProperties) {
        ns.removePropertyIdentity(propertyId);
      }
    }

    System.out.println("combining node type properties...");
    // The transformations below all act in place on the same meta-network, in the order written,
    // each announced by a printed step name.
    AutomapUtilities.combineNodeTypePropertyIds(mm, AutomapConstants.MetaType.SPECIFIC);

    System.out.println("merging nodeset None into Unknown...");
    AutomapUtilities.mergeNodesetNoneIntoUnknown(mm);

    System.out.println("removing classified Concept nodes...");
    // Both flags are passed as false here.
    AutomapUtilities.removeClassifiedConcepts(mm, false, false);

    System.out.println("merging unclassified concept nodes into Unknown...");
    AutomapUtilities.moveConceptsToUnknown(mm);

    // Only a warning; the transformed meta-network is still returned and saved by the caller.
    if(!AutomapUtilities.isReducedForm(mm)) {
      System.out.println("Error! Not in reduced form after transformations");
    }

    return mm;
  }

}
