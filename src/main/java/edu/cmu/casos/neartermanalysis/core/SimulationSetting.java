/*
 * Holds the replication count, the time period count, the random seed, the user's output
 * directory, and one on/off flag per output kind indexed by the int constants. The four-argument
 * constructor fills 13 false flags when given null. The two-argument one builds on it with seed 10
 * and turns on two flags.
 */
package edu.cmu.casos.neartermanalysis.core;

import java.io.File;
import java.util.ArrayList;

public class SimulationSetting {
    public ArrayList<Boolean> outputOption;

    public int replication_count;
    public int timeperiod_count;
    public int randomSeed;

    public File users_outputDir;

    /**
     * Indexes into outputOption; OUTPUT_COUNT is the length of the default flag list.
     */
    public static final int BINARYTASKACCURACY=0;
    public static final int ENERGYTASKACCURACY=1;
    public static final int KNOWLEDGEDIFFUSION=2;
    public static final int AUTOMATRIXMATRIX=3;
    public static final int PROBABILITYOFINTERACTION=4;
    public static final int AACOMMUNICATIONRECORD=5;
    public static final int INTERACTION=6;
    public static final int KNOWLEDGEMATRIX=7;
    public static final int TASKASSIGNMENTMATRIX=8;
    public static final int BELIEFSMATRIX=9;
    public static final int TASKCOMPLETION=10;
    public static final int GANTCHART=11;
    public static final int HTMLOUTPUT=12;
    public static final int OUTPUT_COUNT=13;
    public ArrayList<String> outputOptionFilenames;

    /**
     * Counts and seed stay at zero, and users_outputDir and outputOptionFilenames stay null.
     */
    public SimulationSetting() {
        outputOption = new ArrayList();
        for (int i = 0; i < OUTPUT_COUNT; i++) {
            outputOption.add(false);
        }
    }

    public SimulationSetting(int replicationCount, int timePeriodCount, int randomSeed, ArrayList<Boolean> outputOption) {
        this.replication_count = replicationCount;
        this.timeperiod_count = timePeriodCount;
        this.randomSeed = randomSeed;
        this.users_outputDir = new File("");
        if (outputOption == null) {
            this.outputOption = new ArrayList<Boolean>();
            for (int i = 0; i < OUTPUT_COUNT; i++) {
                this.outputOption.add(false);
            }
        }
        else
        {
            // The caller's list is used as given; its size is not checked against OUTPUT_COUNT.
            this.outputOption=outputOption;
        }
    }

    public SimulationSetting(int replicationCount, int timeperiodCount) {
        this (replicationCount,timeperiodCount,10,null);
        // This works only because passing null above filled 13 false flags; a shorter list would
        // make set throw IndexOutOfBoundsException.
        this.outputOption.set(KNOWLEDGEDIFFUSION, true);
        this.outputOption.set(AUTOMATRIXMATRIX, true);
    }

}
