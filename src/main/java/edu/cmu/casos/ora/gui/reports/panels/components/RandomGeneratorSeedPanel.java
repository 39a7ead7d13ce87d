package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;

import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * initialize must run before any getter; the controls are null until then.
 */
public class RandomGeneratorSeedPanel extends WindowUtils.VerticalBoxPanel {
	protected JRadioButton useFixedSeed;
	protected JRadioButton useRandomSeed;
	protected JTextField randomSeedField;

	public void initialize() {
		createControls();
		layoutControls();
	}

	protected void createControls() {
		useFixedSeed = new JRadioButton("Seed the random number generator with Zero", true);
		useRandomSeed = new JRadioButton("Seed the random number generator with:", false);
		WindowUtils.createButtonGroup(useFixedSeed, useRandomSeed);

		NumberFormat seedFormat = NumberFormat.getIntegerInstance();
		seedFormat.setGroupingUsed(false);
		JFormattedTextField seedField = new JFormattedTextField(seedFormat);
		// The default text is Math.round(1000 * [0,1)), so it ranges from 0 to 1000. For example,
		// 999.6 rounds to 1000.
		seedField.setValue(Math.round(1000 * Math.random()));
		randomSeedField = seedField;
		// Links the field's enabled state to useRandomSeed.
		ButtonTriggerEnable.Create(useRandomSeed, randomSeedField);
	}
	protected void layoutControls() {
		alignLeft(useFixedSeed);
		alignLeft(useRandomSeed, randomSeedField);
	}
	public boolean isSeedWithZero() {
		return useFixedSeed.isSelected();
	}
	public long getRandomSeed() {
		// Long.parseLong throws NumberFormatException if the field text is not a whole number.
		return isSeedWithZero() ? 0 : Long.parseLong(randomSeedField.getText());
	}

	/**
	 * Get the seed to use.<br>
	 * If the user specified that a seed of zero be used, then zero is returned; otherwise,<br>
	 * it is the same as the <code>getRandomSeed</code> method.
	 * @return the seed value
	 */
	public long getSeedValue() {
		return isSeedWithZero() ? 0 : getRandomSeed();
	}
}
