/*
 * Holds the four values ParametersControl reads from its spinners: beta, iterations, step size and
 * topic count.
 */
package edu.cmu.casos.OraUI.mainview;

class Parameters {
    double beta;
    int iterations;
    int stepSize;
    int numberOfTopics;
}
