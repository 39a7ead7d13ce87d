/*
 * Form panel of four spinners whose current values getParameters copies into a new Parameters
 * object.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.VerticalFormPanel;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class ParametersControl extends VerticalFormPanel {
    private final JSpinner beta;
    private final JSpinner iterations;
    private final JSpinner stepSize;
    private final JSpinner numberOfTopics;

    public ParametersControl() {
        super(3);

        // Ranges are beta 0.0001 to 10 in steps of 0.1, iterations 1 to 10,000,000 in steps of
        // 1000, step size 1 to 10,000,000 in steps of 100, and topics 2 to 1000.
        beta = new JSpinner(new SpinnerNumberModel(0.1, 0.0001, 10, 0.1));
        iterations = new JSpinner(new SpinnerNumberModel(1000, 1, 10000000, 1000));
        stepSize = new JSpinner(new SpinnerNumberModel(100, 1, 10000000, 100));
        numberOfTopics = new JSpinner(new SpinnerNumberModel(3, 2, 1000, 1));

        add("Number of topics:", numberOfTopics);
        add("Number of iterations:", iterations);
        add("Step size:", stepSize);
        add("Beta:", beta);
    }

    public Parameters getParameters() {
        Parameters parameters = new Parameters();
        // The casts hold because beta's model was built from double values and the other three
        // from int values, so their values are Double and Integer.
        parameters.beta = (Double) beta.getValue();
        parameters.iterations = (Integer) iterations.getValue();
        parameters.stepSize = (Integer) stepSize.getValue();
        parameters.numberOfTopics = (Integer) numberOfTopics.getValue();
        return parameters;
    }
}
