package edu.cmu.casos.scm.worker;

/**
 * Status class passed from worker thread to gui thread about calculation
 * process.
 */
public class WorkerStatus {
    public float minkowski;
    public float attenuation;
    public WorkerCellOutput output;

    public WorkerStatus(float minkowski, float attenuation, WorkerCellOutput output) {
        this.output = output;

        // The constructor arguments are ignored; the values shown are those of the cell's best
        // result so far, which is never null after addCellResult.
        this.minkowski = output.bestChiSquareResult.minkowski;
        this.attenuation = output.bestChiSquareResult.attenuation;
    }
}
