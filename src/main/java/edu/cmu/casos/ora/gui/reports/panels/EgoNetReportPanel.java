/*
 * Builds an ego-network report wizard panel. The user picks how egos are found: chosen directly,
 * with each meta-network treated as an ego network, or matched by an attribute value. The user
 * also picks which node attributes and link types to analyze, plus extraction options. Three radio
 * buttons drive updateBySelectedMethod, which swaps the ExtractionPanel view and adjusts the
 * dependent options. updatePanel repopulates every selector from the parent's current meta-network
 * series. The public getters then report the chosen settings by reading the widgets' live state.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedPanel;
import edu.cmu.casos.ora.gui.mainview.egonet.EgoOptionsPanel;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.AttributeComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.NodesetPropertyTabbedSelector;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class EgoNetReportPanel extends ReportPagelistPanel implements ActionListener
{
	private final String INSTRUCTIONS = "<html>Select how to extract ego networks from each meta-network, and which node attributes to " +
			"analyze.";
	/**
	 * The select-egos button starts selected, and all three are later put in one button group, so
	 * exactly one method is selected from construction on.
	 */
	private JRadioButton selectEgosButton = new JRadioButton("Select ego nodes directly", true);
	private JRadioButton eachMetaNetworkIsEgonetButton = new JRadioButton("Each meta-network is an ego network", false);
	private JRadioButton matchEgosButton = new JRadioButton("Find ego nodes based on an attribute value", false);
	/**
	 * The inner panel's contents are swapped by setMainPanel whenever the method changes, so this
	 * single instance serves all three methods.
	 */
	private ExtractionPanel extractionPanel = new ExtractionPanel();
	private EgoOptionsPanel egoOptionsPanel = new EgoOptionsPanel();
	private NodesetPropertyTabbedSelector attributeAnalysisSelector = new NodesetPropertyTabbedSelector();
	private CheckboxItemSelector<Graph> graphAnalysisSelector = new CheckboxItemSelector<>(BorderLayout.SOUTH);

	/**
	 * These checkboxes are read by the getters below; two of those getters also require the box to
	 * be enabled, so disabling a box overrides a stale checkmark.
	 */
	private JCheckBox egoNodesetsAreComparableCheckbox = new JCheckBox("Ego networks are based on the same nodesets", false);
	private JCheckBox createSeparateAnalysisPerEgoCheckbox = new JCheckBox("Create a separate analysis for each selected ego", false);
	private JCheckBox returnEgonets = new JCheckBox("Return ego networks to the main interface", false);

	/**
	 * Only widgets are built here; data-dependent content is filled later by updatePanel.
	 */
	public EgoNetReportPanel(final OldWizardMainPanel wizardMainPanel, final GenerateReportsDialog generateReportsDialog)
	{
		super(wizardMainPanel, generateReportsDialog);
		layoutControls();
	}

	/**
	 * Clears the ego node selection and attribute choice held by the inner panel after the
	 * parent's own cleanup.
	 */
	public void release()
	{
		super.release();
		if (extractionPanel != null)
		{
			extractionPanel.reset();
		}
	}

	/**
	 * Builds the shared header block, wires the method buttons and creates four lazily initialized
	 * pages. The addPage order fixes the page order, and the options page is registered as the
	 * final one.
	 */
	private void layoutControls()
	{
		// Limits the attribute selector to categorical and numeric property identities.
		attributeAnalysisSelector.setValidIdentityTypes(IPropertyIdentity.Type.CATEGORY_NUMBER, IPropertyIdentity.Type.CATEGORY_TEXT,
				IPropertyIdentity.Type.NUMBER);

		egoNodesetsAreComparableCheckbox.setToolTipText("<html>Check this to indicate that the ego networks are all based on the same " +
				"nodesets<br> and therefore the intersection and union of the ego networks is well-defined.");

		createSeparateAnalysisPerEgoCheckbox.setToolTipText("<html>Check this to create a separate analysis for each selected ego.<br>Un-check " +
				"to create a combined analysis.");

		final WindowUtils.VerticalBoxPanel north = new WindowUtils.VerticalBoxPanel();
		north.alignLeft(INSTRUCTIONS);
		north.strut(15);
		north.alignLeft("<html>Select how to compute ego networks:");
		north.strut(5);
		north.alignLeft(selectEgosButton);
		north.alignLeft(eachMetaNetworkIsEgonetButton);
		north.alignLeft(matchEgosButton);
		north.strut(5);
		// Grouping makes the three buttons mutually exclusive, which getMethod relies on to return
		// a single method.
		WindowUtils.createButtonGroup(eachMetaNetworkIsEgonetButton,
				selectEgosButton,
				matchEgosButton);

		// Runs once before the listeners exist, so the extraction panel and option states already
		// match the default select-egos method.
		updateBySelectedMethod();
		// One listener is shared by all three buttons; each click re-derives the method from the
		// button states rather than from the event source.
		final ActionListener methodListener = new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				updateBySelectedMethod();
			}
		};
		selectEgosButton.addActionListener(methodListener);
		eachMetaNetworkIsEgonetButton.addActionListener(methodListener);
		matchEgosButton.addActionListener(methodListener);

		final WindowUtils.VerticalBoxPanel optionsPanel = new WindowUtils.VerticalBoxPanel();
		optionsPanel.alignLeft(egoNodesetsAreComparableCheckbox);
		optionsPanel.alignLeft(returnEgonets);
		optionsPanel.alignLeft(createSeparateAnalysisPerEgoCheckbox);

		// The options panel's controls are created before it is laid out in its simple form.
		egoOptionsPanel.create();
		egoOptionsPanel.layoutSimple();

		// Select ego nodes directly

		final PageListPanel.Page selectEgosPage = new PageListPanel.Page("Select Egos")
		{
			@Override
			public void lazyInitialize()
			{
				super.lazyInitialize();
				setLayout(new BorderLayout());
				add(north, BorderLayout.NORTH);
				final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
				panel.alignLeft(5, extractionPanel);
				panel.strut(10);
				add(panel, BorderLayout.CENTER);
			}

			// Only the active method is checked: selecting directly needs at least one node,
			// attribute matching needs an attribute id, and the each-meta-network method always
			// passes.
			public boolean validateUserInput()
			{
				// must have at least one ego selected
				if (getMethod() == Method.SELECT_EGOS && getSelectedEgos().isEmpty())
				{
					JOptionPane.showMessageDialog(getGenerateReportsDialog(), "Please select at least one ego node.", "No Ego Nodes Selected",
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else if (getMethod() == Method.FIND_EGOS_BY_ATTRIBUTE_VALUE && getEgoAttributeId().isEmpty())
				{
					JOptionPane.showMessageDialog(getGenerateReportsDialog(), "Please select an attribute to identify ego nodes.",
							"No Ego Node Attribute Selected", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				return true;
			}

			// Page-level refresh and cleanup are empty because the outer panel's updatePanel and
			// release handle the data for all pages.
			public void updatePanel()
			{
			}

			public void release()
			{
			}
		};

		// Select node attributes

		final PageListPanel.Page attributesPage = new PageListPanel.Page("Select Attributes")
		{
			@Override
			public void lazyInitialize()
			{
				super.lazyInitialize();
				setLayout(new BorderLayout(5, 5));
				add(new JLabel("<html>Select the attributes to analyze within each ego network."), BorderLayout.NORTH);
				add(attributeAnalysisSelector, BorderLayout.CENTER);
			}

			public boolean validateUserInput()
			{
				return true;
			}

			public void updatePanel()
			{
			}

			public void release()
			{
			}
		};

		// Select link types

		final PageListPanel.Page linkTypesPage = new PageListPanel.Page("Select Link Types")
		{
			@Override
			public void lazyInitialize()
			{
				super.lazyInitialize();
				setLayout(new BorderLayout(5, 5));
				add(new JLabel("<html>Select the links to analyze within each ego network."), BorderLayout.NORTH);
				add(graphAnalysisSelector, BorderLayout.CENTER);
			}

			public boolean validateUserInput()
			{
				return true;
			}

			public void updatePanel()
			{
			}

			public void release()
			{
			}
		};

		// Other options

		final PageListPanel.Page otherOptionsPage = new PageListPanel.Page("Other Options")
		{
			@Override
			public void lazyInitialize()
			{
				super.lazyInitialize();
				setLayout(new BorderLayout());
				final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
				panel.alignLeft("<html>Ego options:");
				panel.strut(5);
				// This is the same options panel that setOptionsBasedOnExtractionMethod hides when
				// each meta-network is the ego network.
				panel.alignLeft(10, egoOptionsPanel);
				panel.strut(5);
				panel.alignLeft("<html>Other options:");
				panel.strut(5);
				panel.alignLeft(10, optionsPanel);
				add(panel, BorderLayout.NORTH);
			}

			public boolean validateUserInput()
			{
				return true;
			}

			public void updatePanel()
			{
			}

			public void release()
			{
			}
		};

		addPage(selectEgosPage);
		addPage(attributesPage);
		addPage(linkTypesPage);
		addFinalPage(otherOptionsPage);
	}

	/**
	 * Update the interface when the user changes the method of ego net extraction.
	 *
	 * @param extractionMethod the new extraction method
	 */
	protected void setOptionsBasedOnExtractionMethod(final Method extractionMethod)
	{
		// ego net returns are not supported if the meta-networks themselves are the ego nets
		returnEgonets.setEnabled(extractionMethod != Method.EACH_META_NETWORK);

		// the nodesets are assumed comparable only if egos are extracted from a single meta-network
		egoNodesetsAreComparableCheckbox.setSelected(extractionMethod != Method.EACH_META_NETWORK && getMetaMatrixSeries().size() == 1);

		// hide/show the ego-net extraction options as appropriate
		egoOptionsPanel.setVisible(extractionMethod != Method.EACH_META_NETWORK);
	}

	/**
	 * Tests the buttons in turn; null is returned only when no button is selected.
	 */
	private Method getMethod()
	{
		if (eachMetaNetworkIsEgonetButton.isSelected())
		{
			return Method.EACH_META_NETWORK;
		}
		if (selectEgosButton.isSelected())
		{
			return Method.SELECT_EGOS;
		}
		if (matchEgosButton.isSelected())
		{
			return Method.FIND_EGOS_BY_ATTRIBUTE_VALUE;
		}
		return null;
	}

	/**
	 * Swaps the extraction view first, then enables, selects or hides the dependent options for
	 * the same method.
	 */
	private void updateBySelectedMethod()
	{
		extractionPanel.setMainPanel(getMethod());
		setOptionsBasedOnExtractionMethod(getMethod());
	}

	/**
	 * Rebuilds the node selector, the attribute selector and the link selector from the parent's
	 * current meta-network series. The link selector is fed from super.getGraphsToAnalyze because
	 * this class overrides that method to return the user's checked subset. Calling the override
	 * instead would feed the selector its own previous selection.
	 */
	public void updatePanel()
	{
		super.updatePanel();

		// update the panel that allows the user to select which nodes should serve as egos
		extractionPanel.initialize();

		// update the panel that allows the user to select which node attributes to analyze within each ego network
		try
		{
			// Merges the types across all meta-networks in the series, so each nodeset offers the
			// union of its properties. If this throws, the trace is printed and the attribute
			// selector keeps its previous contents.
			final UnionMetaMatrix.MetaMatrixUnionTypes types = new UnionMetaMatrix.MetaMatrixUnionTypes(super.getMetaMatrixSeries());
			attributeAnalysisSelector.initialize(types.getNodesetPropertyIdentityMap());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// links panel
		graphAnalysisSelector.initialize(super.getGraphsToAnalyze(), true);
	}

	/**
	 * The box is disabled under the each-meta-network method, so this returns false there even if
	 * it was checked earlier.
	 */
	public boolean isReturnEgonets()
	{
		return returnEgonets.isEnabled() && returnEgonets.isSelected();
	}

	public boolean isEachMetaNetworkIsEgonet()
	{
		return getMethod() == Method.EACH_META_NETWORK;
	}

	public boolean isFindEgosByAttributeValue()
	{
		return getMethod() == Method.FIND_EGOS_BY_ATTRIBUTE_VALUE;
	}

	/**
	 * Reads the inner panel's private combo directly, which Java allows from the enclosing class;
	 * null results if the combo is empty.
	 */
	public String getEgoAttributeNodesetId()
	{
		return (String) extractionPanel.egoAttributeNodesetId.getSelectedItem();
	}

	/**
	 * Also used by the egos page's validation to require an attribute when matching by value.
	 */
	public String getEgoAttributeId()
	{
		return extractionPanel.egoAttributeComponent.getId();
	}

	public String getEgoAttributeValue()
	{
		return extractionPanel.egoAttributeComponent.getValue();
	}

	public boolean isEgosSpecifiedDirectly()
	{
		return getMethod() == Method.SELECT_EGOS;
	}

	/**
	 * Also used by the egos page's validation to require at least one ego when selecting directly.
	 */
	public List<OrgNode> getSelectedEgos()
	{
		return extractionPanel.egoSelector.getSelectedNodes();
	}

	/**
	 * The shown code never disables this box, only resets its checkmark on each method change. It
	 * ends up checked only when egos are extracted from a single meta-network, unless the user
	 * changes it.
	 */
	public boolean areEgonetNodesetsComparable()
	{
		return egoNodesetsAreComparableCheckbox.isEnabled() && egoNodesetsAreComparableCheckbox.isSelected();
	}

	/**
	 * Unlike the two enabled-gated getters, this reads the checkmark alone.
	 */
	public boolean isEgonetCreateSeparateAnalysisPerEgo()
	{
		return createSeparateAnalysisPerEgoCheckbox.isSelected();
	}

	public Map<Nodeset, List<IPropertyIdentity>> getAttributeIdsToAnalyze()
	{
		return attributeAnalysisSelector.getSelectedProperties();
	}

	/**
	 * Overrides the parent's method to return only the link types checked in this panel's
	 * selector.
	 */
	public List<Graph> getGraphsToAnalyze()
	{
		return graphAnalysisSelector.getSelectedItems();
	}

	/**
	 * The radius and the in/out neighbor flags come straight from the ego options panel, even when
	 * it is hidden.
	 */
	public int getEgoRadius()
	{
		return egoOptionsPanel.getRadius();
	}

	public boolean getEgoUseInEdges()
	{
		return egoOptionsPanel.isInNeighbors();
	}

	public boolean getEgoUseOutEdges()
	{
		return egoOptionsPanel.isOutNeighbors();
	}

	/**
	 * This panel allows the user to specify how the ego nodes are identified.
	 */
	class ExtractionPanel extends JPanel
	{
		/**
		 * Lists the nodeset ids to analyze; the chosen id determines which attributes the
		 * attribute component offers.
		 */
		private JComboBox<String> egoAttributeNodesetId = new JComboBox<>();
		private AttributeComponent egoAttributeComponent = new AttributeComponent();
		private NodeSelectorTabbedPanel egoSelector = new NodeSelectorTabbedPanel();

		/**
		 * Kept as a field so initialize can detach and reattach the same listener instance.
		 */
		private ItemListener egoAttributeNodesetItemListener;

		/**
		 * Configures the attribute component to accept non-categorical attributes and lay out
		 * horizontally.
		 */
		public ExtractionPanel()
		{
			super(new BorderLayout());
			egoAttributeComponent.setCategoricalOnly(false);
			egoAttributeComponent.setDisplayVertical(false);
			egoAttributeComponent.setLabel("Attribute ID:");
			egoAttributeNodesetItemListener = new ItemListener()
			{
				public void itemStateChanged(final ItemEvent event)
				{
					// Changing the selection also fires a DESELECTED event for the old item;
					// reacting only to SELECTED repopulates once per change.
					if (event.getStateChange() == ItemEvent.SELECTED)
					{
						// if the nodeset combo box changes, then re-populate the attribute component
						// from the selected nodeset
						egoAttributeComponent.populateControls(getMetaMatrixSeries(), getSelectedAttributeNodesetId());
					}
				}
			};
		}

		/**
		 * Wraps the single selected id in a one-element list; when the combo is empty, that
		 * element is null.
		 */
		protected List<String> getSelectedAttributeNodesetId()
		{
			return Arrays.asList((String) egoAttributeNodesetId.getSelectedItem());
		}

		/**
		 * The listener is removed while the combo is refilled, so that refilling does not
		 * repopulate the attribute component for each intermediate item. One explicit populate
		 * follows from the final selection.
		 */
		public void initialize()
		{
			egoSelector.initialize(getNodesetsToAnalyze());
			egoAttributeNodesetId.removeItemListener(egoAttributeNodesetItemListener);
			ComboBoxUtils.populate(egoAttributeNodesetId, getNodesetIdsToAnalyze());
			egoAttributeNodesetId.addItemListener(egoAttributeNodesetItemListener);
			egoAttributeComponent.populateControls(getMetaMatrixSeries(), getSelectedAttributeNodesetId());
		}

		/**
		 * Replaces all children with the view for the method: the node selector, the nodeset combo
		 * with the attribute and value fields, or an explanatory note. Revalidate and repaint are
		 * needed because the children of a possibly visible container change.
		 */
		protected void setMainPanel(final Method method)
		{
			removeAll();
			switch (method)
			{
				case SELECT_EGOS:
					add(egoSelector, BorderLayout.CENTER);
					break;
				case FIND_EGOS_BY_ATTRIBUTE_VALUE:
				{
					final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
					panel.alignLeft("Nodeset:", 3, egoAttributeNodesetId);
					panel.strut(5);
					panel.alignLeft(egoAttributeComponent);
					add(panel, BorderLayout.NORTH);
				}
				break;
				// The note explains the optional Ego-Nodeset-ID::Ego-Node-ID naming convention for
				// meta-network ids.
				case EACH_META_NETWORK:
					add(WindowUtils.wrapTop(
							"<html>Each selected meta-network is assumed to be an Ego network. You can specify the Ego within the ID of the " +
									"meta-network as follows: Ego-Nodeset-ID::Ego-Node-ID.<br><br>" +
									"For example: agent::student, agent::teacher, or knowledge::typing.<br><br>" +
									"The report can still be run without specifying the Ego nodes in this manner, but with reduced " +
									"functionality."
					));
					break;
			}
			this.revalidate();
			this.repaint();
		}

		/**
		 * Clears the user's choices in the node selector and the attribute component.
		 */
		public void reset()
		{
			egoSelector.reset();
			egoAttributeComponent.reset();
		}
	}

	/**
	 * One constant per radio button, as mapped by getMethod.
	 */
	enum Method
	{
		EACH_META_NETWORK,
		SELECT_EGOS,
		FIND_EGOS_BY_ATTRIBUTE_VALUE
	}
}
