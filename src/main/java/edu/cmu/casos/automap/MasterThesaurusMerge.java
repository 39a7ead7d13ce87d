/*
 * Command-line merge of one or more thesaurus files into the path given first: ThesaurusUtils
 * combines them, then conflict removal, cycle detection and the depth-first pass run before
 * writing, and elapsed seconds are printed.
 */
package edu.cmu.casos.automap;

public class MasterThesaurusMerge {
    public static void main(String[] args) {
        if (args.length <= 1) {
            System.out.println("usage: {output File] [thes file] [thes file]...");
            System.exit(1);
        }
        long startTime = System.nanoTime();
        ThesaurusUtils u = new ThesaurusUtils();

        String thesFileOut = args[0];

        String[] thesArray = new String[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            thesArray[i - 1] = args[i];

        }
        MasterThesaurus mt = u.mergeThesauri(thesArray);

        mt.removeConflicts();
        mt.detectCycles();
        mt.depthFirst();

        mt.writeToFile(thesFileOut);

        long endTime = System.nanoTime();
        long delta = endTime - startTime;
        // Nanoseconds to seconds, e.g. 2,500,000,000 becomes 2.5.
        double time = (double) delta / 1e9;
        System.out.println(time);
    }
}
