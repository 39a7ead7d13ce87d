package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.trails.Duration;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel component (not a full wizard-page) that collects the options for creating the transitions meta-network
 * and the trails dynamic meta-network.
 */
public class CreateTrailsOptionPanel extends JPanel {
	private JComboBox<DurationUnit> transitionTimeUnitSelector;	// General selection for unit of time
	private JSpinner transitionTimeAmountSpinner;	// How many time units for the transition duration
	private JCheckBox compressCheckbox; // Whether to remove gaps from filtered states (for fixed transition durations)
	private JSpinner restartTrailSpinner;	// How many slices of duration do you wait before creating a new trail.
	private JCheckBox translateCheckbox;	// Whether to move all trails so they start with time-zero
	private JCheckBox restartCheckbox;
    private JTextField dimensionTextField;
    private JTextField dimensionSeparatorTextField;

	private JCheckBox transitionsCheckbox;	// Whether to create the overall transitions meta-network.
	private JTextField transitionsOutputIdField;	// Naming the transitions meta-network

	private JCheckBox trailsCheckbox;	// Whether to create the trails dynamic meta-network.
	private JTextField trailsOutputIdField;	// Output for a trails dynamic-meta-network

	/**
	 * Sole constructor will contruct and layout this panel to captures all input from user. Various entries
	 * are linked also to handle the combinations of signals coming from checkbox states and other selection boxes.
	 */
	public CreateTrailsOptionPanel() {
		setLayout(new BorderLayout(10, 10));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Create panel for the logic to request how to perform a transition.
		transitionsOutputIdField = new JTextField("Transitions");
		// The checkbox enables or disables the name field next to it.
		transitionsCheckbox = new JCheckBox("Create transitions meta-network:", true);
		// Global output for all transitions.
		ButtonTriggerEnable.Create(transitionsCheckbox, transitionsOutputIdField);

		trailsOutputIdField = new JTextField("Trails");
		trailsCheckbox = new JCheckBox("Create trails dynamic meta-network:", true);
        translateCheckbox = new JCheckBox("Start trails at same timestamp", false);
        // The trails checkbox also controls whether translation can be chosen.
        ButtonTriggerEnable.Create(trailsCheckbox, trailsOutputIdField, translateCheckbox);
		transitionTimeUnitSelector = ComboBoxUtils.createToolTipComboBox(DurationUnit.values());
		transitionTimeUnitSelector.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				handleDurationChanged();
			}
		});
		// Duration amount from 1 to 100000; hidden while the unit is FIXED.
		transitionTimeAmountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100000, 1));
		transitionTimeAmountSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				handleDurationChanged();
			}
		});
        compressCheckbox = new JCheckBox("Remove gaps in the trail from filtered states", false);
        compressCheckbox.setToolTipText("<html>When using fixed duration units and filtering out some states," +
                "<br>gaps are made in the sequential output." +
                "<br>Check this option to remove the gaps and compress the trail." +
                "<br>Keep it un-checked to see skipped states.");
        restartCheckbox = new JCheckBox("Restart trail interval:", false);
        restartTrailSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
        restartTrailSpinner.setToolTipText("<html>Restart the Ego trail each time the interval between consecutive states exceeds the restart interval." +
                                "<br>For Sequential trails, this is the number of states." +
                                "<br>For Dated trails, this is the number of transition durations (e.g. 3-days, 1-month, 2-weeks).");
        // The restart interval can only be edited while restarting is checked.
        ButtonTriggerEnable.Create(restartCheckbox, restartTrailSpinner);

        // Dimensions selection and separator (high dim)
        dimensionTextField = new JTextField("1");
        dimensionTextField.setToolTipText("<html>Specify the dimension of trails to create (dimension 1 is the default)." +
                "<br>Use semi-colons or spaces to separate integer values.");
        dimensionSeparatorTextField = new JTextField("*");
        dimensionSeparatorTextField.setToolTipText("<html>Specify the separator to use between state nodes" +
                "<br>when concatenating them for higher dimensions." +
                "<br>Use the vertical bar (|) to use Markov notation.");

		WindowUtils.VerticalFormPanel params = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED);
		WindowUtils.VerticalFormPanel transitionDurationPanel = new WindowUtils.VerticalFormPanel(5, 5, 0.6, 0.4);
		transitionDurationPanel.addRowFill(transitionTimeUnitSelector, transitionTimeAmountSpinner);
		// Hidden to match the initial unit; handleDurationChanged shows it once a dated unit is
		// selected.
		transitionTimeAmountSpinner.setVisible(false);

        // Should the separator and dimension selections be <em>always</em> visible or only when creating trails?
        params.addRow("Dimensions to create:", WindowUtils.createHorizontalBox(dimensionTextField, 5, "State node separator:", dimensionSeparatorTextField));
		params.addRow("Transition duration:", transitionDurationPanel);
		params.addRow("", compressCheckbox);
		params.addRow(transitionsCheckbox, transitionsOutputIdField);
        params.addRow(trailsCheckbox, trailsOutputIdField);
        params.addRow("", translateCheckbox);
        params.addRow("", WindowUtils.createHorizontalBox(restartCheckbox, restartTrailSpinner));
		add(params, BorderLayout.NORTH);
	}

	/**
	 * Triggered action for when the duration specification changes its unit of time or its amount. Update internal display
	 * of the output for all names involved in the export action.
	 */
	private void handleDurationChanged() {
		Duration transitionDuration = getDuration();
		String durationHint = transitionDuration == null ? DurationUnit.FIXED.toString() : transitionDuration.toString();
		transitionsOutputIdField.setText("Transitions " + durationHint);
		trailsOutputIdField.setText("Trails " + durationHint);

        // Compressing gaps only applies to fixed durations, so it is disabled for dated units.
        compressCheckbox.setEnabled(transitionDuration == null);
        transitionTimeAmountSpinner.setVisible(transitionDuration != null);
        transitionTimeAmountSpinner.setToolTipText("<html>Select the number of " + getDurationUnit().toString() + ".");
	}

	/**
	 * Validates the user's selections, showing an error dialog for the first problem found.
	 * @return True if everything is valid for all components constituting this panel.
	 */
	public boolean validateControlState() {
        // At least one of the two outputs must be chosen.
        if (!trailsCheckbox.isSelected() && !transitionsCheckbox.isSelected()) {
            JOptionPane.showMessageDialog(this, "Please select at least one output to create.",
                    "No Output Selected",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        List<Integer> dimensions = getDimensions();
        // An empty result means no integers could be read from the dimensions field.
        if (dimensions.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please specify at least one dimension to create.", "No Dimension", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        for (Integer dimension : dimensions) {
            if (dimension <= 0) {
                JOptionPane.showMessageDialog(this, "Dimension must be a positive number.", "Illegal Dimension", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
		// An empty separator is rejected even when every dimension is 1.
		if (getDimensionSeparator().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please specify a string to separate states for high dimension trails.",
					"No Dimension Separator",JOptionPane.ERROR_MESSAGE);
			return false;
		}
        return true;
	}

	/** @return A list (splitted from the text string specifying dimensions) of the dimensions to capture. */
    public List<Integer> getDimensions() {
        return StringUtils.splitToIntegers(dimensionTextField.getText());
    }

	/** @return The string that is used to concatenate states when dimension is higher than 1 (e.g. 1st order: A<sup>*</sup>B.) */
	public String getDimensionSeparator() {
		return dimensionSeparatorTextField.getText();
	}

	/** @return The compress trails flag for discarding empty meta-network states in gaps of time transitions. */
	public boolean isCompressTrails() {
        // A stale checked state is ignored while the box is disabled, that is when a dated
        // duration is selected.
        return compressCheckbox.isEnabled() && compressCheckbox.isSelected();
	}

	/** @return The restart interval, or 0 when trails are not restarted. */
    public long getRestartInterval() {
        // The spinner model holds Integers, so the cast is widened to long; 0 means no restart.
        return restartCheckbox.isSelected() ? (int) restartTrailSpinner.getValue() : 0;
    }

	/** @return The translate the starting timestamp for all trails to time zero. */
	public boolean isTranslateTrails() {
        return translateCheckbox.isSelected();
	}

	/** @return The transition duration specification that captures the time unit and how many of those units. */
	public Duration getDuration() {
		DurationUnit unit = getDurationUnit();
		// FIXED has no time increment, so null stands for a fixed, sequential duration.
		if (DurationUnit.FIXED == unit) { return null; }
		return new Duration(unit.dateIncrement, (Integer) transitionTimeAmountSpinner.getValue());
	}

	/** @return The unit of time that specifies a duration such as 'days', 'months', or 'weeks'. */
	public DurationUnit getDurationUnit() { return (DurationUnit) transitionTimeUnitSelector.getSelectedItem(); }

	/**
	 * @return True for capturing the first type of output (transition states and their edges) to create a meta-network
	 * that presents the states and the transitions found in the net stream.
	 */
	public boolean isCreateTransitions() { return transitionsCheckbox.isSelected(); }
	/**
	 * @return True for capturing the second type of output (sequential and timestamps meta-network). In this type of output,
	 * the evolving information is captured in the timestamps and sequential states (e.g. agent i at time t<sub>0</sub>
	 * stay in state s<sub>0</sub>, then at t<sub>1</sub> it moves to state s<sub>1</sub> . . .)
	 */
	public boolean isCreateTrails() { return trailsCheckbox.isSelected(); }
	/** @return The name for the transitions meta-network output's label. */
	public String getTransitionOutputId() { return transitionsOutputIdField.getText(); }
	/** @return The name for the evolving trails' meta-network output. */
	public String getTrailsOutputId() { return trailsOutputIdField.getText(); }
}
