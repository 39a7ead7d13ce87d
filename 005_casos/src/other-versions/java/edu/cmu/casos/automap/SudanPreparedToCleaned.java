/*
 * Second stage of the batch pipeline. It loads one change list from changelist.xml in the base
 * directory and applies it to every .xml meta-network in the prepared subfolder. Each result is
 * written under the same name into the cleaned subfolder. run does the per-file work without
 * touching disk for output and returns both the changed meta-network and the applicator's
 * statistics, so callers such as the GUI worker can reuse it.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.io.FileFilter;

public class SudanPreparedToCleaned {

  /**
   * Pairs the changed meta-network with the statistics gathered while applying the change list, so
   * one run call yields both.
   */
  public static class Result {

    public final MetaMatrix metaMatrix;
    public final ChangeListApplicator.ChangeStats changeStats;

    public Result(MetaMatrix meta, ChangeListApplicator.ChangeStats stats) {
      metaMatrix = meta;
      changeStats = stats;
    }

  }

  public static void main(String []args) {

    final File baseDir = new File(args[0]);
    final File preparedDir = new File(baseDir + OraConstants.FILE_SEPARATOR + "prepared" + OraConstants.FILE_SEPARATOR);
    final File cleanedDir = new File(baseDir + OraConstants.FILE_SEPARATOR + "cleaned" + OraConstants.FILE_SEPARATOR);
    final File clFile = new File(baseDir + OraConstants.FILE_SEPARATOR + "changelist.xml");

    // One change list is loaded before any file is read and is shared by every file in the loop.
    ChangeList cl = new AutomapChangeList();
    try {
      // If the change list fails to load, the error is printed and no files are processed.
      cl.loadFromDynetml(clFile);
    } catch (Exception ex) {
      ex.printStackTrace();
      return;
    }

    final FileFilter xmlFilter = new FileFilter() {
      public boolean accept(File f) {
        return f.getName().endsWith(".xml");
      } 
    };
    // Each file is handled in its own try, so one bad file is logged and the rest are still
    // processed.
    for(File f: preparedDir.listFiles(xmlFilter)) {
      System.out.println("Working on file: " + f.getName());
      try{
        Result result = run(cl, f);
        System.out.println("saving...");
        File cleanedFile = new File(cleanedDir + OraConstants.FILE_SEPARATOR + f.getName());
        result.metaMatrix.writeToFile(cleanedFile);
      }
      catch(Exception ex) {
        System.out.println("Error with file: " + f);
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Loads f with sources kept and applies cl in place through a fresh applicator. Reduced form is
   * checked before and after, and a failed check only prints. Load and apply errors propagate to
   * the caller.
   */
  public static Result run(ChangeList cl, File f) throws Exception {
    System.out.println("loading...");
    MetaMatrix mm = SudanUtils.loadMetaMatrixAsReducedForm(f);
    if(!AutomapUtilities.isReducedForm(mm)) System.out.println("Error! Not in reduced form");
    System.out.println("Applying changelist...");
    ChangeListApplicator applicator = new AutomapChangeListApplicator();
    applicator.run(cl, mm);
    if(!AutomapUtilities.isReducedForm(mm)) System.out.println("Error! Not in reduced form after applying changelist");
    return new Result(mm, applicator.getChangeStats());
  }

}
