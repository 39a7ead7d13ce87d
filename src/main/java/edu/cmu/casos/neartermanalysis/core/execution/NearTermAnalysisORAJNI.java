/*
 * Loads the meta-matrix in embassy.xml, computes its betweenness centrality, scales the result,
 * and prints the id and value of the first node in the first node-level result.
 */
package edu.cmu.casos.neartermanalysis.core.execution;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;

public class NearTermAnalysisORAJNI {
	public static void main(String args[]) {
		edu.cmu.casos.metamatrix.MetaMatrix sp = MetaMatrixUtility
		.readDataFile("embassy.xml");
		Algorithms.MeasureValue output = Measures.computeMeasure(sp, "betweennessCentrality");
		output.scale();
		System.out.println(output.nodeLevel[0].ids[0]+","+ output.nodeLevel[0].values[0]);
	}
}
