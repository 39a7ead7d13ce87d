package edu.cmu.casos.drilldown;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.visualizer.AbstractOptionsParser;

import java.util.Set;

/**
 * Command-line options for a drill-down run: -rootID, -input and -output, none with a default
 * value.
 */
public class DrillDownOptionsParser extends AbstractOptionsParser {


    /**
     * The root ID for drilldown
     */
    private static final String ROOT_OPTION = "-rootID";
    /**
     * The inputfile
     */
    private static final String INPUT_OPTION = "-input";
    /**
     * The outputfile
     */
    private static final String OUTPUT_OPTION = "-output";

    /**
     * Each row is {keyword, default}; the null defaults mean an option left off the command line
     * has no value.
     */
    private static final String[][] VALID_OPTIONS = {
            {ROOT_OPTION, null},
            {INPUT_OPTION, null},
            {OUTPUT_OPTION, null}
    };


    public DrillDownOptionsParser(String[] args) {
        super(args);
    }

    public DrillDownOptionsParser(String arg) {
        super(arg);
    }

    /**
     * @return an array containing the keys, and default values.
     *         key[i][j], j = 0 is the keyword string.
     *         key[i][j] where i >= 0 and j = 1 is the default value of that keyword.
     */
    public String[][] getDefaultOptionValues() {
        return VALID_OPTIONS;
    }

    /**
     * Routine checks the set of options entered to verify the required
     * parameters have been entered.
     *
     * @param options the set of options entred via command line.
     * @return true if all required options are found and the output is a .png file, false otherwise.
     */
    protected boolean checkRequiredOptions(Set options) {
        if (!options.contains(INPUT_OPTION)) {
            trace.out("Missing option: " + INPUT_OPTION);
            return false;
        }
        if (!options.contains(OUTPUT_OPTION)) {
            trace.out("Missing option: " + OUTPUT_OPTION);
            return false;
        }
        String outputFilename = getOptionValue(OUTPUT_OPTION);
        if (!outputFilename.endsWith(".png")) {
            return false;
        }
        return true;
    }

    /**
     * rootID may be null when -rootID was not given.
     */
    public AbstractOptionsParser.OptionsParameters getImageParameters() {
        DrillDownParameters oparams = new DrillDownParameters();
        oparams.outputFilename = getOptionValue(OUTPUT_OPTION);
        oparams.inputFilename = getOptionValue(INPUT_OPTION);
        oparams.rootID= getOptionValue(ROOT_OPTION);
        return oparams;
    }

    /**
     * Parameters for the drill-down image
     */
    public static class DrillDownParameters extends AbstractOptionsParser.OptionsParameters {
        /**
         * Filename of the output image
         */
        public String outputFilename;

         /**
        * Filename of the input file
        */
        public String inputFilename;

        /**
         * Root ID
         */
        public String rootID;

    }

}
