/*
 * Wizard page where the user picks which networks of the report's meta-matrix the optimizer may
 * change. When the page is shown, the inner VariableControlPanel builds one row per graph, laid
 * out according to the model's optimization method. It rebuilds only when the method or the graph
 * set has changed, so earlier choices survive revisiting the page. Ticking or unticking a graph
 * checkbox re-evaluates the Next button, which stays enabled only while at least one graph is
 * selected. Pressing Next writes the selected Variables into the shared OptimizerModel.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel.OptimizationMethod;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel.Variable;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class OptimizerVariablesReportPanel extends OptimizerPanel
{
	private VariableControlPanel variableControlPanel;

	public OptimizerVariablesReportPanel(
			OldWizardMainPanel generateReportsDialog,
			Window owner,
			OptimizerModel model)
	{
		super(generateReportsDialog, owner, model);
		variableControlPanel = new VariableControlPanel();
		// The listener must be registered before any rows exist, because addControl attaches it to
		// each graph checkbox only as that checkbox is created.
		variableControlPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				updateNextButton();
			}
		});
		setLayout(new BorderLayout());
		getContentPanel().add(
				WindowUtils.alignLeft(
						"<html>Select one or more networks to be variables. " +
						"Only selected networks will have links added and " +
						"removed during the optimization process." +
						"<br>" +
						"<br>"),
				BorderLayout.NORTH);

		JPanel variableControlContainer = new JPanel();
		variableControlContainer.setLayout(new BorderLayout());
		variableControlContainer.add(variableControlPanel, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(variableControlContainer);
		getContentPanel().add(
				scrollPane,
				BorderLayout.CENTER);
	}

	@Override
	public void onSetCurrentPanel()
	{
		// The method and meta-matrix are re-read each time the page becomes current, since earlier
		// wizard pages may have changed either.
		initialize(getOptimizerModel().getOptimizationMethod(),
				getGenerateReportsDialog().getReportMetaMatrix());
		updateNextButton();
	}

	protected void updateNextButton()
	{
		// Runs on entry as well as on checkbox clicks, because reused rows may already have
		// selections.
		getNextButton().setEnabled(variableControlPanel.getSelectedVariables().size() > 0);
	}

	@Override
	public boolean onNextButtonClicked()
	{
		// Always returns true; this page never blocks advancing once Next is enabled.
		getOptimizerModel().setVariables(getVariables());
		return true;
	}

	private void initialize(OptimizationMethod optimizationMethod, MetaMatrix metaMatrix)
	{
		variableControlPanel.initialize(optimizationMethod, metaMatrix);
	}

	private List<Variable> getVariables()
	{
		return variableControlPanel.getSelectedVariables();
	}

	/**
	 * Owns the list of per-graph row controls and remembers the method they were built for, which
	 * isInitialized compares against.
	 */
	class VariableControlPanel extends JPanel
	{
		OptimizationMethod method;
		List<VariableControl> variableControls;
		ActionListener actionListener;

		public VariableControlPanel()
		{
			variableControls = new ArrayList<VariableControl>();
		}

		void clear()
		{
			removeAll();
			variableControls.clear();
		}

		void setMethod(OptimizationMethod method)
		{
			this.method = method;
		}

		/**
		 * Holds a single listener; a later call replaces it only for rows created afterwards.
		 */
		void addActionListener(ActionListener listener)
		{
			actionListener = listener;
		}

		/**
		 * Returns true only if the method matches and every existing row's graph is still in the
		 * meta-matrix with the same count. For example, 3 rows against 3 graphs that are all found
		 * means reuse, but 3 rows against 4 graphs means rebuild.
		 */
		boolean isInitialized(OptimizationMethod optimizationMethod, MetaMatrix metaMatrix)
		{
			if (method != optimizationMethod)
			{
				return false;
			}

			if (metaMatrix.getGraphCount() != variableControls.size())
			{
				return false;
			}

			for(VariableControl variableControl : variableControls)
			{
				if (!metaMatrix.getGraphList().contains(variableControl.variable.graph))
				{
					return false;
				}
			}

			return true;
		}

		void initialize(OptimizationMethod optimizationMethod, MetaMatrix metaMatrix)
		{
			// Skipping the rebuild keeps the existing checkbox, spinner and constraint states.
			if (isInitialized(optimizationMethod, metaMatrix))
			{
				return;
			}

			clear();
			// The method must be stored before createColumnHeaders, which picks the layout from
			// this field.
			setMethod(optimizationMethod);

			createColumnHeaders();

			for(Graph graph : metaMatrix.getGraphList())
			{
				if (optimizationMethod == OptimizationMethod.MonteCarlo)
				{
					addMonteCarlo(graph);
				}
				else
				{
					addSimulatedAnnealing(graph);
				}
			}
		}

		/**
		 * Monte Carlo uses a grid whose first row holds headers; the second header spans two
		 * columns over the density and constraint columns. Any other method gets a plain vertical
		 * stack without headers.
		 */
		void createColumnHeaders()
		{
			if (method == OptimizationMethod.MonteCarlo)
			{
				setLayout(new GridBagLayout());
				GridBagConstraints c = new GridBagConstraints();
				c.anchor = GridBagConstraints.CENTER;
				c.insets = new Insets(0,0,5,0);
				add(new JLabel("<html><b>Network"), c);
				c.gridx = 1;
				c.gridwidth = 2;
				add(new JLabel("<html><b>Network Generation Options"), c);
			}
			else
			{
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			}
		}

		void addMonteCarlo(Graph graph)
		{
			MonteCarloControl control = new MonteCarloControl(graph);
			addControl(control);

			GridBagConstraints c = new GridBagConstraints();
			// The size is read after addControl, so the first graph lands in row 1 below the
			// headers, and the third lands in row 3.
			c.gridy = variableControls.size();
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0;
			add(control.graphCheckbox, c);
			c.gridx = 1;
			// Only the density column gets horizontal weight, so extra width goes there; weightx
			// is reset to 0 for the constraint column.
			c.weightx = 0.5;
			add(control.specificDensity, c);
			c.gridx = 2;
			c.weightx = 0;
			add(control.constraintCheckbox, c);
		}

		void addSimulatedAnnealing(Graph graph)
		{
			SimulatedAnnealingControl control = new SimulatedAnnealingControl(graph);
			addControl(control);
			add(WindowUtils.alignLeft(control));
		}

		/**
		 * Each row is recorded before it is added to the layout, which is why the grid row can be
		 * derived from the list size.
		 */
		void addControl(VariableControl control)
		{
			variableControls.add(control);
			if (actionListener != null)
			{
				control.graphCheckbox.addActionListener(actionListener);
			}
		}

		/**
		 * Builds a fresh list on each call, but the Variable objects are the ones owned by the
		 * rows, refreshed from their widgets by getVariable.
		 */
		List<Variable> getSelectedVariables()
		{
			List<Variable> variables = new ArrayList<Variable>();

			for(VariableControl control : variableControls)
			{
				if (control.isSelected())
				{
					variables.add(control.getVariable());
				}
			}

			return variables;
		}
	};

	/**
	 * Base row holding one Variable for its graph and the checkbox that selects it; subclasses add
	 * and lay out the widgets.
	 */
	class VariableControl extends Box
	{
		Variable variable;
		JCheckBox graphCheckbox;

		public VariableControl(Graph graph)
		{
			super(BoxLayout.X_AXIS);

			variable = new Variable(graph);
			graphCheckbox = new JCheckBox(graph.getId());
		}

		public boolean isSelected()
		{
			return graphCheckbox.isSelected();
		}

		/**
		 * Copies widget state into the same Variable instance before returning it, so repeated
		 * calls return one object updated in place.
		 */
		public Variable getVariable()
		{
			populateVariable();
			return variable;
		}

		/**
		 * No-op for rows that have no extra settings; Monte Carlo rows override it.
		 */
		void populateVariable()
		{
		}
	}

	class SimulatedAnnealingControl extends VariableControl
	{
		public SimulatedAnnealingControl(Graph graph)
		{
			super(graph);
			add(graphCheckbox);
		}
	}

	class MonteCarloControl extends VariableControl
	{
		ButtonLabeledComponent<JCheckBox, JSpinner> specificDensity;
		JCheckBox specificDensityCheckbox;
		JSpinner specificDensitySpinner;
		JCheckBox constraintCheckbox;

		public MonteCarloControl(Graph graph)
		{
			super(graph);
			createControls();
			layoutControls();
		}

		void createControls()
		{
			double density = GraphMeasures.density(variable.graph);

			specificDensityCheckbox = new JCheckBox("Density:");
			// Starts at the graph's current density within 0 to 1 in steps of 0.05; a starting
			// density outside that range makes the SpinnerNumberModel constructor throw.
			specificDensitySpinner = new JSpinner(new SpinnerNumberModel(density, 0.0, 1.0, 0.05));
			specificDensitySpinner.setMaximumSize(new Dimension(75, 22));
			specificDensity = new ButtonLabeledComponent<JCheckBox, JSpinner>(
					specificDensityCheckbox, specificDensitySpinner);
			constraintCheckbox = new JCheckBox("No isolates");
		}

		void layoutControls()
		{
			// The density checkbox, spinner and constraint checkbox are registered as receivers of
			// the graph checkbox, and enableReceivers(false) is applied to them at construction.
			ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(graphCheckbox);
			buttonTriggerEnable.addReceiver(specificDensityCheckbox);
			buttonTriggerEnable.addReceiver(specificDensitySpinner);
			buttonTriggerEnable.addReceiver(constraintCheckbox);
			buttonTriggerEnable.enableReceivers(false);
		}

		@Override
		void populateVariable()
		{
			// When the density box is unticked, only the flag is cleared and any earlier
			// specifiedDensity value stays in the Variable.
			variable.isSpecifiedDensity = specificDensityCheckbox.isSelected();

			if (variable.isSpecifiedDensity)
			{
				// The spinner value is converted through its string form, so 0.25 becomes "0.25"
				// and then the double 0.25.
				variable.specifiedDensity = Double.valueOf(
						specificDensitySpinner.getModel().getValue().toString());
			}

			variable.isConstrained = constraintCheckbox.isSelected();
		}
	}
}
