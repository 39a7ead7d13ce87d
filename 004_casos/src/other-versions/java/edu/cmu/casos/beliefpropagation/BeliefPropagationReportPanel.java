/*
 * Builds a report-wizard panel where the user sets belief propagation parameters and picks which
 * belief nodes to propagate. The constructor gathers three centrality measures as alpha choices,
 * hands them to an AlgorithmSelector, then builds the layout. onMetaMatrixSelection stores the
 * report's meta-network and fills the node selector from its belief node class, and it must run
 * before any getter that reads the meta-network. Only the Friedkin parameter control is placed on
 * screen. The belief selector is a two-tab pane: the Automatic tab holds a count of top beliefs,
 * the Manual tab holds an explicit node selection, and the selected tab tells which of the two
 * applies.
 */
package edu.cmu.casos.beliefpropagation;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RankedEntitiesReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AlgorithmTabComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.controls.NodeSelectorPanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel for selecting parameters of a belief propagation report. Currently
 * only supports Friedkin's model.
 */
public class BeliefPropagationReportPanel extends RankedEntitiesReportPanel
{
	/**
	 * Built in the constructor before initUI runs, because initUI reads it to fetch the Friedkin
	 * parameter control.
	 */
	private AlgorithmSelector algorithmSelector;
	/**
	 * Cast from the selector's control for FRIEDKIN, which createControl builds as a plain
	 * FriedkinControl.
	 */
	private AlgorithmSelector.FriedkinControl friedkinParameters;
	/**
	 * Null until onMetaMatrixSelection stores the report's meta-network; getBeliefsNodeset and
	 * getNodesetList dereference it.
	 */
	private MetaMatrix metaMatrix;
	private BeliefNodeSelectorControl beliefNodeSelectorPanel;

	public BeliefPropagationReportPanel(OldWizardMainPanel nextPanel, Window owner)
	{
		super(nextPanel, owner);
		
		// Measures are looked up by ID string, and each result becomes an entry of the
		// alpha-from-measure combo box in this order.
		final OraMeasuresModel measuresModel = getGenerateReportsDialog().getOraFrame().getController().getOraMeasuresModel();
		final List<OraMeasure> defaultAlphaMeasures = new ArrayList<OraMeasure>();
		defaultAlphaMeasures.add((OraMeasure)measuresModel.getMeasureByID("betweennessCentrality"));
		defaultAlphaMeasures.add((OraMeasure)measuresModel.getMeasureByID("totalDegreeCentrality"));
		defaultAlphaMeasures.add((OraMeasure)measuresModel.getMeasureByID("closenessCentrality"));
		// Must be assigned before initUI, which calls setTitle and initUI on it.
		this.algorithmSelector = new AlgorithmSelector(defaultAlphaMeasures);
		initUI();
	}

	public void onMetaMatrixSelection()
	{
		super.onMetaMatrixSelection();
		// Refreshed on each selection, so the belief node lists follow the currently chosen
		// meta-network.
		this.metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
		if (metaMatrix != null)
		{
			// Both tabs receive the belief node class of the newly selected meta-network.
			this.beliefNodeSelectorPanel.populate(getBeliefsNodeset());
		}
	}

	public void initUI()
	{
		super.initUI();
		algorithmSelector.setTitle("Algorithms");
		algorithmSelector.initUI();
		// The cast relies on createControl returning a FriedkinControl for FRIEDKIN.
		this.friedkinParameters = (AlgorithmSelector.FriedkinControl) algorithmSelector.getParametersComponent(Algorithm.FRIEDKIN);
		
		// friedkin will be the only algorithm for now. don't let
		// the user select one.
		friedkinParameters.setEnabled(true);
		
		// Friedkin parameters sit in NORTH at their preferred height, and the belief selector in
		// CENTER takes any remaining space.
		final JPanel parametersPanel = new JPanel(new BorderLayout());
		JPanel friedkinPanel = new JPanel();
		friedkinPanel.setBorder(new TitledBorder("Friedkin Algorithm Parameters"));
		friedkinPanel.add(this.friedkinParameters);
		parametersPanel.add(friedkinPanel, BorderLayout.NORTH);

		this.beliefNodeSelectorPanel = new BeliefNodeSelectorControl();
		final Box box = new Box(BoxLayout.Y_AXIS);
		box.setBorder(new TitledBorder("Select the beliefs to propagate:"));
		box.add(WindowUtils.alignLeft(beliefNodeSelectorPanel));
		parametersPanel.add(box, BorderLayout.CENTER);
		
		this.getContentPanel().add(WindowUtils.alignLeft(parametersPanel), BorderLayout.CENTER);
	}

	/**
	 * Checks run in order and stop at the first failure, so at most one dialog is shown. A missing
	 * belief class fails on either tab, while an empty manual selection fails only when the Manual
	 * tab is showing; for example, the Automatic tab with nothing ticked on the Manual tab still
	 * passes.
	 */
	protected boolean validateUserInput()
	{
		boolean valid = true;
		if (this.getBeliefsNodeset() == null)
		{
			super.showMessageDialog("No Belief Node Class",
					"<html>The input meta-network does not have a beliefs node class.<br>There are no beliefs to propagate.");
			valid = false;
		}
		else if (!this.isAutomaticallyComputeBeliefNodes() && (getBeliefNodeList().isEmpty()))
		{
			super.showMessageDialog("No Belief Nodes Selected",
					"<html>Please select at least one belief node to propagate.");
			valid = false;
		}
		return valid;
	}

	/**
	 * Reads the Manual tab's selection even when the Automatic tab is showing; pair it with
	 * isAutomaticallyComputeBeliefNodes to know which one applies.
	 */
	public List<OrgNode> getBeliefNodeList()
	{
		return this.beliefNodeSelectorPanel.getBeliefNodeList();
	}

	/**
	 * True exactly when the Automatic tab is the selected tab.
	 */
	public boolean isAutomaticallyComputeBeliefNodes()
	{
		return beliefNodeSelectorPanel.isAutomatic();
	}

	/**
	 * Value of the Automatic tab's spinner, between 1 and 100 and 3 by default.
	 */
	public int getAutomaticNumberOfNodes()
	{
		return this.beliefNodeSelectorPanel.getAutomaticNumberOfNodes();
	}

	/**
	 * Looks up the node class whose type matches the Belief nodeset type name; metaMatrix must
	 * already be set.
	 */
	public Nodeset getBeliefsNodeset()
	{
		Nodeset nodeset = this.metaMatrix.getNodesetByType(OrganizationFactory.NodesetType.Belief.toString());
		return nodeset;
	}

	/**
	 * Keeps only node classes whose type is agent or organization, ignoring case, in the
	 * meta-network's order; the result is empty if there are none.
	 */
	public List<Nodeset> getNodesetList()
	{
		List<Nodeset> list = new ArrayList<Nodeset>();
		for (Nodeset nodeset : this.metaMatrix.getNodeClassList())
		{
			String type = nodeset.getType();
			if (type.equalsIgnoreCase("agent") || type.equalsIgnoreCase("organization"))
			{
				list.add(nodeset);
			}
		}
		return list;
	}

	/**
	 * Returns a new empty list on every call.
	 */
	public List<BeliefPropagationReport.NodeBeliefTrend> getBeliefTrendList()
	{
		return new ArrayList<BeliefPropagationReport.NodeBeliefTrend>();
	}

	/**
	 * Always true, since the panel offers only the Friedkin algorithm.
	 */
	public boolean isEnabledFriedkin()
	{
		return true;
	}

	public AlgorithmSelector.FriedkinControl getFriedkinParameters()
	{
		return this.friedkinParameters;
	}

	/**
	 * Tab component over all Algorithm values that builds one parameter control per algorithm, and
	 * every control gets the same alpha measure list.
	 */
	public static class AlgorithmSelector extends AlgorithmTabComponent<Algorithm>
	{
		private final List<OraMeasure> alphaMeasures;

		public AlgorithmSelector(List<OraMeasure> alphaMeasures)
		{
			super(Algorithm.values());
			this.alphaMeasures = alphaMeasures;
		}

		/**
		 * FRIEDKIN gets a plain FriedkinControl and FRIEDKIN_EXTENDED gets the subclass with two
		 * extra checkboxes. initUI is called before returning, so the control's layout is already
		 * built.
		 */
		@Override
		public AbstractParametersComponent createControl(Algorithm algorithm)
		{
			FriedkinControl component = null;
			switch (algorithm)
			{
			case FRIEDKIN:
				component = new FriedkinControl(algorithm, this.alphaMeasures);
				break;
			case FRIEDKIN_EXTENDED:
				component = new FriedkinExtendedControl(this.alphaMeasures);
				break;
			default:
				break;
			}
			component.initUI();
			return component;
		}

		/**
		 * Adds two interaction-network options to the Friedkin controls by overriding
		 * getControlList, so the inherited initUI lays them out after the base controls.
		 */
		public class FriedkinExtendedControl extends FriedkinControl
		{
			private JCheckBox knowledgeCheckbox = new JCheckBox("Use Knowledge in the interaction network (W)");
			private JCheckBox beliefsCheckbox = new JCheckBox("Use Beliefs in the interaction network (W)");

			public FriedkinExtendedControl(List<OraMeasure> alphaMeasures)
			{
				super(Algorithm.FRIEDKIN_EXTENDED, alphaMeasures);
				// Non-opaque so the checkboxes show the parent panel's background.
				this.knowledgeCheckbox.setOpaque(false);
				this.beliefsCheckbox.setOpaque(false);
			}

			protected List<JComponent> getControlList()
			{
				List<JComponent> list = super.getControlList();
				list.add(this.knowledgeCheckbox);
				list.add(this.beliefsCheckbox);
				return list;
			}

			public boolean useKnowledgeInteraction()
			{
				return this.knowledgeCheckbox.isSelected();
			}

			public boolean useBeliefsInteraction()
			{
				return this.beliefsCheckbox.isSelected();
			}

			/**
			 * Accepts any state, as the base class does.
			 */
			public boolean validateValues()
			{
				return true;
			}
		}

		/**
		 * Holds the Friedkin inputs: one alpha spinner, a measure combo for per-node alpha, and an
		 * iteration cap. The field initializers run before the constructor body, so the
		 * constructor can set tooltips and combo items.
		 */
		public class FriedkinControl extends AbstractParametersComponent
		{
			/**
			 * Alpha ranges from 0.0 to 1.0 in steps of 0.1 and starts at 0.5.
			 */
			private LabeledSpinnerComponent alphaSpinner = new LabeledSpinnerComponent("Single alpha:",
					new SpinnerNumberModel(0.5, 0.0, 1.0, 0.1));
			private LabeledComponent<JComboBox> alphaByMeasureCombo = new LabeledComponent<JComboBox>(
					"Set alpha from measure:", new JComboBox());
			/**
			 * Iterations range from 1 to 1000 and start at 100.
			 */
			private LabeledSpinnerComponent iterationsSpinner = new LabeledSpinnerComponent("Max iterations:",
					new SpinnerNumberModel(100, 1, 1000, 1));

			public FriedkinControl(Algorithm algorithm, List<OraMeasure> alphaMeasures)
			{
				super(algorithm);
				this.alphaSpinner
						.setToolTipText("<html>The degree to which each node's beliefs are determined<br>by the beliefs of neighboring nodes.<br>0 means not at all<br>1 means completely");
				this.alphaByMeasureCombo
						.setToolTipText("<html>Set each node's susceptibility alpha based on a measure value run on the interaction network.");
				this.iterationsSpinner
						.setToolTipText("<html>The maximum algorithm iterations.<br>The algorithm might terminate in fewer iterations.");

				// The first measure added becomes the combo's initial selection; when the report
				// panel builds it, that is betweenness centrality.
				for (OraMeasure measure : alphaMeasures)
				{
					this.alphaByMeasureCombo.getComponent().addItem(measure);
				}
			}

			/**
			 * Stacks getControlList's components vertically and left-aligned. Because
			 * getControlList is overridable, subclasses add controls without changing this method.
			 */
			public void initUI()
			{
				final Box box = Box.createVerticalBox();
				for (JComponent component : getControlList())
				{
					box.add(WindowUtils.alignLeft(component));
				}
				this.add(box, BorderLayout.NORTH);
			}

			protected List<JComponent> getControlList()
			{
				List<JComponent> controlList = new ArrayList<JComponent>();
				controlList.add(this.alphaSpinner);
				controlList.add(this.alphaByMeasureCombo);
				controlList.add(this.iterationsSpinner);
				return controlList;
			}

			public int getMaxIterations()
			{
				// Stays within 1 to 1000, the bounds of the spinner model.
				return Integer.valueOf(this.iterationsSpinner.getValue());
			}

			public double getAlpha()
			{
				return this.alphaSpinner.getDoubleValue();
			}

			public OraMeasure getAlphaMeasure()
			{
				// Null if the measure list given to the constructor was empty, since the combo
				// then has no selection.
				return (OraMeasure) this.alphaByMeasureCombo.getComponent().getSelectedItem();
			}

			@Override
			public boolean validateValues()
			{
				return true;
			}
		}
	}

	/**
	 * toString returns the label, so Swing components that render these values show, for example,
	 * "Friedkin's" rather than FRIEDKIN.
	 */
	public static enum Algorithm
	{
		FRIEDKIN("Friedkin's"), FRIEDKIN_EXTENDED("Friedkin's Extended");

		String label;

		Algorithm(String label)
		{
			this.label = label;
		}

		public String toString()
		{
			return label;
		}
	}

	/**
	 * Inner class of the panel. The selected tab decides between automatic and manual belief
	 * choice.
	 */
	class BeliefNodeSelectorControl extends JTabbedPane
	{
		final AutomaticPanel automaticPanel = new AutomaticPanel();
		final ManualPanel manualPanel = new ManualPanel();

		public BeliefNodeSelectorControl()
		{
			this.addTab("Automatic", this.automaticPanel);
			this.addTab("Manual", this.manualPanel);
		}

		public void populate(Nodeset nodeset)
		{
			this.automaticPanel.populate(nodeset);
			this.manualPanel.populate(nodeset);
		}

		public boolean isAutomatic()
		{
			// Compares by identity with the Automatic tab's panel.
			return this.getSelectedComponent() == automaticPanel;
		}

		public List<OrgNode> getBeliefNodeList()
		{
			// Always reads the Manual tab, whichever tab is selected.
			return this.manualPanel.getBeliefNodeList();
		}

		public int getAutomaticNumberOfNodes()
		{
			return this.automaticPanel.getNumberOfNodes();
		}

		/**
		 * Wraps a NodeSelectorPanel that is reinitialized with each new belief node class.
		 */
		class ManualPanel extends JPanel
		{
			private final NodeSelectorPanel beliefSelector;

			public ManualPanel()
			{
				super(new BorderLayout());
				this.beliefSelector = new NodeSelectorPanel();
				this.add(this.beliefSelector, BorderLayout.CENTER);
			}

			public void populate(Nodeset nodeset)
			{
				this.beliefSelector.initialize(nodeset);
			}

			public List<OrgNode> getBeliefNodeList()
			{
				return this.beliefSelector.getSelectedNodes();
			}
		}

		/**
		 * Holds only an explanation and the node-count spinner; its populate leaves it unchanged.
		 */
		class AutomaticPanel extends Box
		{
			private final LabeledSpinnerComponent numberOfNodesSpinner;

			public AutomaticPanel()
			{
				super(BoxLayout.Y_AXIS);
				// The count ranges from 1 to 100 and starts at 3.
				this.numberOfNodesSpinner = new LabeledSpinnerComponent("Number of nodes:", new SpinnerNumberModel(3, 1,
						100, 1));
				this.setBorder(new EmptyBorder(10, 10, 10, 10));
				this.add(WindowUtils
						.alignLeft("<html>This computes how contentious each belief is and chooses the top ranked beliefs."));
				this.add(Box.createVerticalStrut(5));
				this.add(WindowUtils.alignLeft(this.numberOfNodesSpinner));
			}

			public void populate(Nodeset nodeset)
			{}

			public int getNumberOfNodes()
			{
				return Integer.valueOf(numberOfNodesSpinner.getValue());
			}
		}

		/**
		 * Lists the node classes whose type is belief, ignoring case.
		 */
		class BeliefsNodesetComboBox extends JComboBox
		{
			public BeliefsNodesetComboBox()
			{
				super();
			}

			public void populate(MetaMatrix metaMatrix)
			{
				// Cleared first so that repeated populate calls do not stack duplicate entries.
				this.removeAllItems();
				for (Nodeset nodeset : metaMatrix.getNodeClassList())
				{
					if (nodeset.getType().equalsIgnoreCase("belief"))
					{
						this.addItem(nodeset);
					}
				}
			}

			public Nodeset getNodeset()
			{
				Object nodeset = this.getSelectedItem();
				// Null when nothing is selected, for example after populate on a meta-network with
				// no belief class.
				return (nodeset == null) ? null : (Nodeset) nodeset;
			}

			public String getNodesetId()
			{
				Nodeset nodeset = this.getNodeset();
				// Returns null instead of throwing when no nodeset is selected.
				return (nodeset == null) ? null : nodeset.getId();
			}
		}
	}
}
