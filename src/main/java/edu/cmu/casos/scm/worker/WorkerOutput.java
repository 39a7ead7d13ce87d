package edu.cmu.casos.scm.worker;

import edu.cmu.casos.scm.SCMController;
import edu.cmu.casos.scm.SCMInputParameters;

/**
 * Data class that encapsulates SwingWorker output.
 * Ideally this class helps decouple back-end calculations from the
 * front-end.
 */
public class WorkerOutput {
    private SCMInputParameters params;
    /**
     * Indexed [Minkowski index][attenuation index], in the order of the input parameter arrays.
     */
    public WorkerCellOutput[][] cellRepetition;
    public double bestMinkowskiPower;
    public double bestAttenuation;
    /**
     * Starts at the largest double so the first result, whatever its chi-square, becomes the best.
     */
    public double bestChiSquare = Double.MAX_VALUE;
    public double bestDispersion;
    public SCMController.CalculationResult bestCalculationResult;


    public WorkerOutput(SCMInputParameters params) {
        this.params = params;
        // Every cell gets a fresh holder here, so addCellResult never finds a null cell.
        cellRepetition = new WorkerCellOutput[params.minkowskiPowerValues.length][params.attenuationValues.length];
        for (int i = 0; i < cellRepetition.length; i++) {
            for (int j = 0; j < cellRepetition[i].length; j++) {
                cellRepetition[i][j] = new WorkerCellOutput();
            }
        }
    }


    /**
     * TODO: In order to calculate the Wilson-Hilferty transform, the degrees of freedom needs to be found.
     * i.e., the orgNodesets by metamatrix agents by times by topics/concepts matrix dimensions.
     */
    public int degreesOfFreedom() {
        return 0;
    }

    /**
     * Wilson-Hilferty transform of the best chi-square value to a Z score.
     */
    public double calculateWilsonHilfertyTransform() {
        // degreesOfFreedom() returns 0, so this divides by zero and gives NaN or infinity.
        return calculateWilsonHilfertyTransform(degreesOfFreedom(), bestChiSquare);
    }

    /**
     * Wilson-Hilferty transform of a chi-square value to a Z score:
     * Z = ((chi^2/v)^(1/3) - (1 - 0.111111 * 2/v)) / sqrt(0.222222/v)
     */
    public static double calculateWilsonHilfertyTransform(double degreesOfFreedom, double chiSquare) {
        // The constants stand in for 1/3, 1/9 and 2/9. With v = 10 and chi-square = 10 the result
        // is (1 - 0.9778) / 0.1491 ≈ 0.149.
        return (Math.pow(chiSquare / (degreesOfFreedom), 0.333333) - (1 - 0.111111 * (2./degreesOfFreedom)))
                / Math.sqrt(0.222222/degreesOfFreedom);
    }



    public WorkerCellOutput addCellResult(float minkowski, float attenuation, SCMController.CalculationResult bestChiSquareResult) {

        // The first two parameters are not used; the indexes come from the result. A value found
        // in neither array gives -1 and the array access throws.
        int minkowskiIndex = getIndex(bestChiSquareResult.minkowski, params.minkowskiPowerValues);
        int attenuationIndex = getIndex(bestChiSquareResult.attenuation, params.attenuationValues);

        WorkerCellOutput output = cellRepetition[minkowskiIndex][attenuationIndex];
        // The minimum is checked before the new value is added, so a tie with the current best
        // keeps the earlier result.
        if (output.chiSquareStats.getCount() == 0 || bestChiSquareResult.chiSquare < output.chiSquareStats.getMin()) {
            output.bestChiSquareResult = bestChiSquareResult;
        }
        output.chiSquareStats.add(bestChiSquareResult.chiSquare);

        // The same strict test across all cells, so the first of any equal overall minimums wins.
        if (bestChiSquareResult.chiSquare < bestChiSquare) {
            bestChiSquare = bestChiSquareResult.chiSquare;
            bestMinkowskiPower = params.minkowskiPowerValues[minkowskiIndex];
            bestAttenuation = params.attenuationValues[attenuationIndex];
        }

        return output;
    }

    private int getIndex(float value, float[] values) {
        for (int i = 0; i < values.length; i++) {
            // The tolerance of 1e-5 lets values that went through float rounding still match their
            // parameter entry.
            if (Math.abs(value - values[i]) < 1e-5) return i;
        }

        return -1;
    }
}
