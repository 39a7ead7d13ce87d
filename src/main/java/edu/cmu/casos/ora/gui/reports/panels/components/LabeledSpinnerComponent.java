/*
 * Wraps a JSpinner with a JLabel to its left in a two-column TableLayout and reads the spinner
 * value as an int or a double, whichever type the model holds.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class LabeledSpinnerComponent extends JComponent {

    private final JLabel label = new JLabel();
    private final JSpinner spinner = new JSpinner();

    public LabeledSpinnerComponent(String text) {
        init(); 
        this.setText(text);
    }
    
    public LabeledSpinnerComponent() {
        init();        
    }
    

    public LabeledSpinnerComponent(String text, SpinnerModel model) {
        this(text);
        this.spinner.setModel(model);
    }
    
    
    

    public void init() {


        // Two preferred-size columns and two rows are declared, though only row 0 is filled; the
        // 5-pixel gap separates the label from the spinner.
        double[][] size = {{TableLayout.PREFERRED, TableLayout.PREFERRED},
            {TableLayout.PREFERRED, TableLayout.PREFERRED}};

        TableLayout layout = new TableLayout(size);
        layout.setHGap(5);

        this.setLayout(layout);

        this.add(this.label, "0,0"); // 0th column, 0th row
        this.add(this.spinner, "1,0"); // 1st column, 0th row
    }

    /**
     * Returns the spinner this object wraps.
     * @return the spinner this object wraps
     */
    public JSpinner getSpinner() {
        return spinner;
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setModel(SpinnerModel model) {
        this.spinner.setModel(model);
    }

    public void setValue(int value) {
        spinner.setValue(value);
    }

    public int getValue() {
        if(spinner.getValue() instanceof  Double) {
            // Double values are truncated toward zero, e.g. 2.7 gives 2 and -2.7 gives -2; any
            // type other than Double or Integer fails the cast below.
            return ((int) getDoubleValue());
        }
            
        
        return ((Integer) spinner.getValue()).intValue();
    }
    
	public double getDoubleValue() {
        if(spinner.getValue() instanceof Integer) {
            // Integer values widen exactly, e.g. 3 becomes 3.0; the two getters call each other
            // only across these type checks, so neither recurses a second time.
            return getValue();            
        }
		return ((Double) spinner.getValue()).doubleValue();
	}

    @Override
    public void setEnabled(boolean enabled) {
        // Enables the label and the spinner together, so the label greys out along with the
        // control.
        label.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }

}
