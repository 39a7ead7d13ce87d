/*
 * Loads one change list, then for each prepared .xml file loads a reduced-form meta-matrix,
 * applies the change list to it in place and saves the result. main builds every path from the
 * root directory in the first argument, and run handles a single file. run returns the changed
 * matrix with its change statistics, though main uses only the matrix.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.OraConstants;

import java.io.File;
import java.io.FileFilter;

/**
 * Step that takes the prepared files and writes cleaned ones. It applies root/changelist.xml to
 * each file in root/prepared and writes the results to root/cleaned.
 */
public class SudanPreparedToCleaned {

    /**
     * Pairs the changed meta-matrix with the statistics from the applicator that changed it.
     */
    public static class Result {
        public final MetaMatrix metaMatrix;
        public final ChangeListApplicatorStats changeStats;
        
        public Result(MetaMatrix metaMatrix, ChangeListApplicatorStats changeStats) {
            this.metaMatrix = metaMatrix;
            this.changeStats = changeStats;
        }
    }    
    
   
    public static void main(String[] args) {
        File preparedDir;
        File cleanedDir;
        File changelistFile;
        ChangeList changeList;
        
        // args[0] is required; with no argument this throws before any file is read.
        File rootDir = new File(args[0]);
        preparedDir = new File(rootDir + OraConstants.FILE_SEPARATOR + "prepared" + OraConstants.FILE_SEPARATOR);
        cleanedDir = new File(rootDir + OraConstants.FILE_SEPARATOR + "cleaned" + OraConstants.FILE_SEPARATOR);
        changelistFile = new File(rootDir + OraConstants.FILE_SEPARATOR + "changelist.xml");
        // One ChangeList is loaded before the loop and shared by every file.
        changeList = new ChangeList();
        try {
            // If loading fails, the stack trace is printed and no files are processed.
            changeList.loadFromDynetml(changelistFile);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // listFiles returns null when the prepared path is not a readable directory, and the loop
        // then throws; file order is not defined.
        for (File file : preparedDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".xml");
            }
        })) {
            System.out.println("Working on file: " + file.getName());
            try {
                Result result = run(changeList, file);
                               
                System.out.println("saving...");
                // Output keeps the input file name, so a rerun overwrites earlier cleaned files;
                // the cleaned directory must already exist.
                File outFile = new File(cleanedDir + OraConstants.FILE_SEPARATOR + file.getName());
                result.metaMatrix.writeToFile(outFile);
            } catch (Exception e) {
                System.out.println("Error with file: " + file);
                e.printStackTrace();
            }
        }
    }

    /**
     * The reduced-form checks only print a warning. Processing continues even when a check fails.
     */
    public static Result run(ChangeList changeList, File file) throws Exception {
        System.out.println("loading...");
        MetaMatrix metamatrix = SudanUtils.loadMetaMatrixAsReducedForm(file);
        if (!AutomapUtilities.isReducedForm(metamatrix)) {
            System.out.println("Error! Not in reduced form");
        }
        System.out.println("Applying changelist...");
        ChangeListApplicator changeListApplicator = new AutomapChangeListApplicator();
        // Changes the meta-matrix in place, so the same object is checked again and returned.
        changeListApplicator.run(changeList, metamatrix);
        if (!AutomapUtilities.isReducedForm(metamatrix)) {
            System.out.println("Error! Not in reduced form after applying changelist");
        }
        // A new applicator per call means the statistics cover only this file.
        return new Result(metamatrix, changeListApplicator.getChangeStats());
    }
}
