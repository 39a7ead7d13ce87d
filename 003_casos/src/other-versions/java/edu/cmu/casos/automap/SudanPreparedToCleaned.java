/*
 * Command-line batch job that applies one change list to every prepared meta-matrix file under a
 * base directory. main loads changelist.xml from the directory given as the first argument. For
 * each .xml file in the prepared subdirectory it calls run and writes the changed matrix under the
 * same name in the cleaned subdirectory.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.io.FileFilter;

public class SudanPreparedToCleaned {

    public static void main(String[] args) {
        File baseDir = new File(args[0]);
        File preparedDir = new File(baseDir + OraConstants.FILE_SEPARATOR + "prepared" + OraConstants.FILE_SEPARATOR);
        File cleanedDir = new File(baseDir + OraConstants.FILE_SEPARATOR + "cleaned" + OraConstants.FILE_SEPARATOR);

        File changeListFile = new File(baseDir + OraConstants.FILE_SEPARATOR + "changelist.xml");

        ChangeList changeList = new ChangeList();
        try {
        	// A load failure is printed and no files are processed.
        	changeList.loadFromDynetml(changeListFile);
        } catch (Exception exception) {
        	exception.printStackTrace();
        	return;
        }

        for (File file: preparedDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".xml");
			}
		})) {
        	System.out.println("Working on file: " + file.getName());
        	// A failure on one file is printed, and the remaining files are still processed.
        	try {
        		Result result = run(changeList, file);

        		System.out.println("saving...");
            	File output = new File(cleanedDir + OraConstants.FILE_SEPARATOR + file.getName());
            	result.metaMatrix.writeToFile(output);
        	} catch (Exception e) {
        		System.out.println("Error with file: " + file);
        		e.printStackTrace();
        	}
        }

	}


    /**
     * Loads the file in reduced form, applies the change list through an
     * AutomapChangeListApplicator, and returns the changed matrix with the applicator's
     * statistics. Both reduced-form checks only print a message, and processing continues either
     * way.
     */
    public static Result run(ChangeList changeList, File file) throws Exception {
    	System.out.println("loading...");
        MetaMatrix metaMatrix = SudanUtils.loadMetaMatrixAsReducedForm(file);
        if (!AutomapUtilities.isReducedForm(metaMatrix)) {
        	System.out.println("Error! Not in reduced form");
        }
        System.out.println("Applying changelist...");
        ChangeListApplicator changeListApplicator = new AutomapChangeListApplicator();
        changeListApplicator.run(changeList, metaMatrix);
        if (!AutomapUtilities.isReducedForm(metaMatrix)) {
        	System.out.println("Error! Not in reduced form after applying changelist");
        }
        return new Result(metaMatrix, changeListApplicator.getChangeStats());
    }

    /**
     * Pairs the changed matrix with its change statistics; main uses only the matrix.
     */
    public static class Result {
    	public final MetaMatrix metaMatrix;
    	public final ChangeListApplicatorStats changeStats;

    	public Result(MetaMatrix metaMatrix, ChangeListApplicatorStats changeStats) {
    		this.metaMatrix = metaMatrix;
    		this.changeStats = changeStats;
		}
    }

}
