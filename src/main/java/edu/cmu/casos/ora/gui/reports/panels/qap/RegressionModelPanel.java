/*
 * Lets the user pick one of three regression setups (the default model, one model built from
 * listed variables, or every combination of listed variables) and turns that pick into
 * RegressionModelParameters. The constructor only sets the layout: initialize must run before any
 * other method, since it creates every control and field used later. populate then fills both
 * variable panels with default names X1..Xn. Typing in the combinations panel triggers, through a
 * document timer, a recount of the combinations shown under it. getRegressionModels yields an
 * empty list when the default model is chosen and one entry otherwise.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.gui.controls.DocumentTimerDecorator;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RegressionModelPanel extends JPanel {
	private JRadioButton runBaselineModel;
	private JRadioButton runSpecificModels;
	private SpecificModelPanel specificModelPanel;
	private JRadioButton runCombinationModels;
	private SpecificModelPanel combinationsModelPanel;
	private JLabel combinationsCountLabel;

	public RegressionModelPanel() {
		super(new BorderLayout());
	}

	public void initialize() {
		runBaselineModel = new JRadioButton("Run the default model", true);
		runSpecificModels = new JRadioButton("Run the models specified below:", false);
		runCombinationModels = new JRadioButton("Run all combinations of the variables below:", false);
		// The three buttons are passed together so the three isRun methods below can be read as
		// one choice; the default model starts selected.
		WindowUtils.createButtonGroup(runBaselineModel, runSpecificModels, runCombinationModels);

		specificModelPanel = new SpecificModelPanel();
		combinationsModelPanel = new SpecificModelPanel();
		combinationsCountLabel = new JLabel();

		// Only the combinations panel gets a listener, because only its count label depends on
		// what is typed.
		combinationsModelPanel.addModelChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				updateCombinationsCountLabel();
			}
		});

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft(runBaselineModel);
		panel.strut(5);
		panel.alignLeft(runSpecificModels);
		panel.strut(5);
		// The 20-pixel indent places each variable panel under the radio button it belongs to.
		panel.alignLeft(20, specificModelPanel);
		panel.strut(5);
		panel.alignLeft(runCombinationModels);
		panel.strut(5);
		panel.alignLeft(20, combinationsModelPanel);
		panel.strut(5);
		panel.alignLeft(20, combinationsCountLabel);

		add(panel, BorderLayout.NORTH);
	}

	private void updateCombinationsCountLabel() {
		// Each linear variable and each quadratic pair counts as one term; for example "X1, X2,
		// X3" plus "X1X1, X1X2" gives 5 terms and 2^5 = 32 combinations.
		long combinationVariableCount = (long) combinationsModelPanel.getLinearVars().size() + combinationsModelPanel.getQuadraticPairs().size();
		// Below 20 terms the power of two is small enough to print as a plain number; from 20
		// upward it is shown as 2 with the term count as a superscript.
		if (combinationVariableCount < 20) {
			double powerSet = Math.pow(2.0, combinationVariableCount);
			combinationsCountLabel.setText("<html>There are approximately this many combinations: " + (int)powerSet);
		} else {
			combinationsCountLabel.setText("<html>There are approximately this many combinations: 2<sup>" + combinationVariableCount);
		}
	}

	/**
	 * Both panels receive the same defaults, so switching between specific and combination runs
	 * starts from identical variable lists.
	 */
	public void populate(int networkCount) {
		specificModelPanel.populateDefaults(networkCount);
		combinationsModelPanel.populateDefaults(networkCount);
	}

	public boolean isRunDefault() {
		return runBaselineModel.isSelected();
	}

	public boolean isRunSpecific() {
		return runSpecificModels.isSelected();
	}

	public boolean isRunCombinations() {
		return runCombinationModels.isSelected();
	}

	/**
	 * Returns null when the default model is selected; otherwise it returns fresh parameters from
	 * the matching panel, with allCombinations marking which of the two panels they came from.
	 */
	public RegressionModelParameters getSpecificModel() {
		RegressionModelParameters parameters = null;
		if (isRunSpecific()) {
			parameters = specificModelPanel.getParameters();
			parameters.allCombinations = false;
		}
		if (isRunCombinations()) {
			parameters = combinationsModelPanel.getParameters();
			parameters.allCombinations = true;
		}
		return parameters;
	}

	/**
	 * Holds no model for the default run and exactly one otherwise.
	 */
	public List<RegressionModelParameters> getRegressionModels() {
		List<RegressionModelParameters> models = new ArrayList<>();

		RegressionModelParameters specificModel = getSpecificModel();
		if (specificModel != null) {
			models.add(specificModel);
		}

		return models;
	}

	/**
	 * A two-column form with the column captions in the first row and the two text fields in the
	 * second; the typed text is the only state.
	 */
	static class SpecificModelPanel extends WindowUtils.VerticalFormPanel {
		private JTextField linearCombinationVars;
		private JTextField quadraticCombinationVars;

		SpecificModelPanel() {
			super(5, 5, 0.5, 0.5);
			this.linearCombinationVars = new JTextField();
			this.quadraticCombinationVars = new JTextField();

			super.addRow("Linear variables:", "Quadratic pairs:");
			super.addRow(linearCombinationVars, quadraticCombinationVars);
		}

		/**
		 * Accepts any text, since the text is parsed leniently when it is read.
		 */
		public boolean validateControls() {
			return true;
		}

		/**
		 * Builds a new object from the current text on each call, so the result does not change if
		 * the fields are edited later.
		 */
		public RegressionModelParameters getParameters() {
			RegressionModelParameters parameters = new RegressionModelParameters();
			parameters.linearVars = getLinearVars();
			parameters.quadraticVars = getQuadraticPairs();
			return parameters;
		}

		public void addModelChangeListener(final ChangeListener listener) {
			DocumentTimerDecorator.decorate(linearCombinationVars.getDocument(), new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A null event is passed, so listeners must not read it.
					listener.stateChanged(null);
				}
			});

			DocumentTimerDecorator.decorate(quadraticCombinationVars.getDocument(), new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					listener.stateChanged(null);
				}
			});
		}

		/**
		 * For a networkCount of 3 the linear field becomes "X1, X2, X3" and the quadratic field
		 * "X1X1, X1X2, X1X3, X2X2, X2X3, X3X3". Pairs use j >= i so no pair appears twice, and
		 * only the first three variables are paired, which keeps the list short. A count of 0
		 * leaves both fields empty.
		 */
		public void populateDefaults(int networkCount) {
			// populate linear model
			String indVariablePrefix = "X";
			String DELIM = ", ";
			StringBuilder builder = new StringBuilder();
			for (int i=1; i<=networkCount; i++) {
				if (builder.length() > 0) builder.append(DELIM);
				builder.append(indVariablePrefix + i);
			}
			linearCombinationVars.setText(builder.toString());

			// populate quadratic terms
			int numberOfInputVariablesToUse = Math.min(networkCount, 3);
			StringBuilder pairsBuilder = new StringBuilder();
			for (int i=1; i<=numberOfInputVariablesToUse; i++) {
				for (int j=i; j<=numberOfInputVariablesToUse; j++) {
					if (pairsBuilder.length() > 0) pairsBuilder.append(DELIM);
					pairsBuilder.append(indVariablePrefix + i).append(indVariablePrefix + j);
				}
			}
			quadraticCombinationVars.setText(pairsBuilder.toString());
		}

		private List<String> getDelimitedStrings(String item) {
			List<String> combinatonList = new ArrayList<>();
			// Any run of commas, semicolons or spaces separates items, so " X1;X2,, X3" yields
			// [X1, X2, X3]. Empty pieces, such as the one produced by a leading separator or by
			// blank text, are dropped.
			for (String buf : item.split("[,; ]+")) {
				String tmp = buf.trim();
				if (!tmp.isEmpty()) {
					combinatonList.add(tmp.trim());
				}
			}
			return combinatonList;
		}

		public List<String> getLinearVars() {
			return getDelimitedStrings(linearCombinationVars.getText());
		}

		public List<String> getQuadraticPairs() {
			return getDelimitedStrings(quadraticCombinationVars.getText());
		}
	}

	/**
	 * Plain public fields that RegressionModelPanel fills in and then marks with allCombinations.
	 */
	public static class RegressionModelParameters {
		public boolean allCombinations = false;
		public List<String> linearVars;
		public List<String> quadraticVars;
	}
}
