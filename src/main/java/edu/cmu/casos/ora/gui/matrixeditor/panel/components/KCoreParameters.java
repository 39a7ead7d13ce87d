/*
 * Holds the settings that KCoreController.computeKCoreStatistics reads: the starting k, the step
 * added to k after each pass, the degree type and whether edge weights are used.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.measures.largescale.DegreeType;

public class KCoreParameters {
    public int initialK;
    public int incrementK;
    public DegreeType degreeType;
    public boolean useEdgeWeights;
}
