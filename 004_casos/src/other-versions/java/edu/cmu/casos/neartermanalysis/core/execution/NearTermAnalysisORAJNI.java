/*
 * Reads the DynetML file embassy.xml, has Measures compute betweennessCentrality on it, and prints
 * the first id and value of the first node-level result as one comma-separated line.
 */
package edu.cmu.casos.neartermanalysis.core.execution;

import edu.cmu.casos.neartermanalysis.core.dynetML.MetaMatrixUtility;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;

public class NearTermAnalysisORAJNI {

    public static void main(String[] args) {
        String dynetFile="embassy.xml";
        String oraMeasure = "betweennessCentrality";

        // Read DynetML network and compute betweenness centrality
        Algorithms.MeasureValue betweennessCen = Measures.computeMeasure(MetaMatrixUtility.readDataFile(dynetFile), oraMeasure);

        // print betweenness centrality
        System.out.println(betweennessCen.nodeLevel[0].ids[0] + "," + betweennessCen.nodeLevel[0].values[0]);
    }

}
