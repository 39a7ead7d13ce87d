/*
 * Builds a Swing panel with one control for each transform operation listed in a
 * TransformParameters, and reads the user's choices back into a new TransformParameters. The
 * constructor makes a control for each listed operation that has one, records it in
 * operationComponentMap under its operation, and stacks the controls vertically in list order.
 * populate must then be called to fill the partition-attribute and graph-id combo boxes.
 * getParameters walks the original operation list, keeps only operations whose control is both
 * enabled and selected, and copies each kept control's extra settings (criteria, cutoff, method,
 * attribute, nodeset or graph id). setEnabled and setSelected push a parameters object's
 * operations back onto the controls, and layoutAsReducedFormPanel swaps the default layout for a
 * grouped subset.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import com.jidesoft.swing.Selectable;
import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.controls.CheckComboBoxControl;
import edu.cmu.casos.gui.controls.labeled.CheckBoxLabeledComponent;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters.ConformMethod;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters.DichotomizeCriteria;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters.Operation;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters.SymmetrizeMethod;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters.TransformNegativeEdgesMethod;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters.UnionIntersectMethod;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TransformParametersControl extends JComponent
{
	/**
	 * Sentinel placed first in every GraphIdComboBox; choosing it means the operation is not tied
	 * to one graph, which getSelectedGraphId reports as an empty string.
	 */
	public static String ENTIRE_META_NETWORK = "Entire meta-network";

	/**
	 * Each control field stays null unless the constructor's parameters list its operation, which
	 * is why populate null-checks the ones it fills; layoutAsReducedFormPanel and getParameters
	 * rely on the operations they touch being present.
	 */
	private DichotomizeControl dichotomize;
	private DichotomizeControl filterEdges;
	private CheckBoxControl binarize;
	private CheckComboBoxControl conform;
	private CheckComboBoxControl symmetrize;
	private CheckBoxControl createImplicitLocationGraphs;
	private CheckComboBoxControl createPartitionGraphs;
	private CheckBoxControl transposeGraphsByPrecedence;
	private CheckComboBoxControl combineUnimodalGraphsByType;
	private CheckComboBoxControl combineBimodalGraphsByType;
	private CheckBoxControl createUnionGraphs;
	private CheckBoxControl transposeGraph;

	private CheckBoxLabeledComponent<GraphIdComboBox> removeIsolates;
	private CheckBoxLabeledComponent<GraphIdComboBox> removePendants;
	private CheckBoxControl removeSelfLoops;
	private CreateMetaMatrixControl createMetaMatrix;
	private NegativeEdgesControl negativeEdgesControl;

	/**
	 * Its operation list decides which controls exist and the order in which getParameters
	 * examines them.
	 */
	private TransformParameters transformParameters;
	/**
	 * Holds only operations that got a control; entries are independent, so the HashMap's
	 * unspecified iteration order does not change what setEnabled or setSelected produce.
	 */
	private final Map<Operation, JComponent> operationComponentMap = new HashMap<Operation, JComponent>();

	public TransformParametersControl(TransformParameters params)
	{
		this.transformParameters = params;
		// Controls must exist and be in the map before layoutControls looks them up.
		createOperationControls(params);
		layoutControls(params);
	}

	public void populate(UnionMetaMatrix.MetaMatrixUnionTypes unionTypes)
	{
		populate(unionTypes.getGraphIds(), unionTypes.getAttributeIds());
	}

	/**
	 * Items are removed first, so calling this again replaces the lists instead of appending; with
	 * no node attributes the partition control is disabled, so getParameters then leaves that
	 * operation out.
	 */
	public void populate(List<String> graphIds, UnionMetaMatrix.AttributeIds nodeAttributeNames)
	{
		if (createPartitionGraphs != null)
		{
			createPartitionGraphs.removeAllItems();
			if (nodeAttributeNames.isEmpty())
			{
				createPartitionGraphs.setEnabled(false);
			}
			else
			{
				// Re-enables the checkbox that an earlier call with an empty attribute list may
				// have disabled.
				createPartitionGraphs.setEnabledCheckbox(true);

				for (String attribute : nodeAttributeNames)
				{
					createPartitionGraphs.addItem(attribute);
				}
			}
		}

		if(removeIsolates != null)
		{ removeIsolates.getComponent().populate(graphIds); }

		if(removePendants != null)
		{ removePendants.getComponent().populate(graphIds); }
	}

	/**
	 * Selects Sum for symmetrize before the rebuild, then removeAll discards the panel built by
	 * layoutControls; controls not placed here are no longer shown but remain in
	 * operationComponentMap.
	 */
	public void layoutAsReducedFormPanel()
	{
		symmetrize.setSelectedItem(SymmetrizeMethod.Sum);

		setLayout(new BorderLayout());
		removeAll();
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft(new TitledSeparator("Unimodal Network Options"));
		panel.strut(3);
        panel.indentLeft(removeSelfLoops, 3);
		panel.indentLeft(symmetrize, 3);
		panel.indentLeft(combineUnimodalGraphsByType, 3);
		panel.strut(3);


		panel.alignLeft(new TitledSeparator("Bimodal Network Options"));
		panel.strut(3);
		panel.indentLeft(transposeGraphsByPrecedence, 3);
		panel.indentLeft(combineBimodalGraphsByType, 3);

		add(panel, BorderLayout.NORTH);
	}

	/**
	 * A control is enabled exactly when params includes its operation; every other mapped control
	 * is disabled.
	 */
	public void setEnabled(TransformParameters params)
	{
		for (Map.Entry<Operation, JComponent> entry : operationComponentMap.entrySet())
		{
			entry.getValue().setEnabled(params.isOperation(entry.getKey()));
		}
	}

	/**
	 * Every mapped control is cast to Selectable and checked or unchecked to mirror whether params
	 * includes its operation.
	 */
	public void setSelected(TransformParameters params)
	{
		for (Map.Entry<Operation, JComponent> entry : operationComponentMap.entrySet())
		{
			((Selectable)entry.getValue()).setSelected(params.isOperation(entry.getKey()));
		}
	}

	public TransformParameters getParameters()
	{
		// Starts from a fresh object so only operations confirmed below are added, never ones
		// carried over from transformParameters.
		TransformParameters params = new TransformParameters(false);
		for (Operation operation : transformParameters.getOperationList())
		{
			JComponent component = operationComponentMap.get(operation);

			// Operations without a control have no map entry and are skipped, so they never reach
			// the result.
			Selectable selectable = component != null ? (Selectable) component : null;
			// Both tests matter: a checked but disabled control, such as partition graphs after an
			// empty populate, is left out.
			if (selectable != null && selectable.isEnabled() && selectable.isSelected())
			{
				params.addOperation(operation);
				if (Operation.DICHOTOMIZE == operation)
				{
					params.setDichotomizeCriteria(dichotomize.getCriteria());
					params.setDichotomizeCutoff(dichotomize.getCutoff());
				}
				else if (Operation.FILTER_EDGES == operation)
				{
					params.setFilterEdgesCriteria(filterEdges.getCriteria());
					params.setFilterEdgesCutoff(filterEdges.getCutoff());
				}
				else if (Operation.COMBINE_BIMODAL_GRAPHS_BY_TYPE == operation)
				{
					params.setCombineBimodalGraphsByTypeMethod((UnionIntersectMethod) combineBimodalGraphsByType.getSelectedItem());
				}
				else if (Operation.COMBINE_UNIMODAL_GRAPHS_BY_TYPE == operation)
				{
					params.setCombineUnimodalGraphsByTypeMethod((UnionIntersectMethod) combineUnimodalGraphsByType.getSelectedItem());
				}
				else if(Operation.CONFORM == operation)
				{
					params.setConformMethod((ConformMethod) conform.getSelectedItem());
				}
				else if(Operation.SYMMETRIZE == operation)
				{
					params.setSymmetrizeMethod((SymmetrizeMethod) symmetrize.getSelectedItem());
				}
				else if (Operation.CREATE_ATTRIBUTE_PARTITION_GRAPHS == operation)
				{
					// Stores the chosen attribute name as text; the combo holds only the names
					// added by populate.
					params.setCreatePartitionGraphsAttribute(createPartitionGraphs.getSelectedItem().toString());
				}
				else if (Operation.CREATE_METAMATRIX == operation)
				{
					params.setCreateMetaMatrixNodesetData(createMetaMatrix.getNodesetData());
				}
				else if (Operation.REMOVE_ISOLATES == operation)
				{
					// An empty string here means the sentinel entry or no entry was chosen.
					params.setRemoveIsolatesGraphId(removeIsolates.getComponent().getSelectedGraphId());
				}
				else if (Operation.REMOVE_PENDANTS == operation)
				{
					params.setRemovePendantsGraphId(removePendants.getComponent().getSelectedGraphId());
				}
				else if(Operation.TRANSFORM_NEGATIVE_EDGES == operation)
				{
					params.setTransformNegativeEdgesMethod(negativeEdgesControl.getMethod());
				}
			}
		}

		return params;
	}

	/**
	 * Operations for which createOperationControl returns null get no map entry and therefore no
	 * visible control.
	 */
	private void createOperationControls(TransformParameters params)
	{
		for (Operation operation : params.getOperationList())
		{
			JComponent comp = createOperationControl(operation);
			if (comp != null)
			{
				operationComponentMap.put(operation, comp);
			}
		}
	}

	/**
	 * Each branch also keeps the new control in its field so getParameters can later read the
	 * extra settings; most controls start unchecked, and the method returns null for any operation
	 * not handled here.
	 */
	private JComponent createOperationControl(Operation operation)
	{
		if (Operation.DICHOTOMIZE == operation)
		{
			dichotomize = new DichotomizeControl();
			// Starts unchecked, which through the trigger in DichotomizeControl also keeps its
			// criteria and value fields disabled.
			dichotomize.setSelected(false);
			return dichotomize;
		}
		else if(Operation.FILTER_EDGES == operation)
		{
			filterEdges = new DichotomizeControl();
			// Reuses the dichotomize control with its own title and tooltip; getParameters reads
			// its criteria and cutoff into the filter-edges settings instead.
			filterEdges.setToolTipText("<html>Remove links according to the specified criteria.");
			filterEdges.setTitle("Remove links");
			filterEdges.setSelected(false);
			return filterEdges;
		}
		else if (Operation.BINARIZE == operation)
		{
			binarize = new CheckBoxControl("Binarize (set link values to one)", false);
			binarize.setToolTipText("<html>Make all existing links have a value of one.<br>" +
					"The resulting network has binary link values.");
			return binarize;
		}
		else if (Operation.REMOVE_ISOLATES == operation)
		{
			removeIsolates = new CheckBoxLabeledComponent<GraphIdComboBox>("Remove isolates based on ",
					new GraphIdComboBox());
			removeIsolates.setToolTipText("<html>Remove nodes that do not have any links.");
			return removeIsolates;
		}
		else if (Operation.REMOVE_PENDANTS == operation)
		{
			removePendants = new CheckBoxLabeledComponent<GraphIdComboBox>("Remove pendants based on ",
					new GraphIdComboBox());
			removePendants.setToolTipText("<html>Remove nodes are linked to exactly one other node.");
			return removePendants;
		}
		else if (Operation.REMOVE_SELF_LOOPS == operation)
		{
			removeSelfLoops = new CheckBoxControl("Remove self loops");
			removeSelfLoops.setToolTipText("<html>Remove self-loops (links on the diagonal) in networks.");
			return removeSelfLoops;
		}
		else if(Operation.CREATE_UNION_GRAPHS == operation)
		{
			createUnionGraphs = new CheckBoxControl("Create union networks", false);
			createUnionGraphs.setToolTipText("<html>Creates new networks that are the union of networks of the same type.<br>" +
					"For example, if there are two Agent x Agent networks <b>communication</b> and <b>kinship</b>,<br>" +
					"then a network is created that is their union.<br>" +
					"The input networks to the union are <b>not<b> deleted.");
			return createUnionGraphs;
		}
		else if(Operation.CREATE_METAMATRIX == operation)
		{
			createMetaMatrix = new CreateMetaMatrixControl();
			createMetaMatrix.setToolTipText("<html>Combine the networks into a single matrix with a single nodeset.</html>");
			return createMetaMatrix;
		}
		else if(Operation.TRANSPOSE == operation)
		{
			transposeGraph = new CheckBoxControl("Transpose the network", false);
			transposeGraph.setToolTipText("<html>Create a new network that is the transpose.");
			return transposeGraph;
		}
		else if (Operation.CREATE_ATTRIBUTE_PARTITION_GRAPHS == operation)
		{
			createPartitionGraphs = new CheckComboBoxControl("Create partition networks by attribute:");
			createPartitionGraphs.setToolTipText("<html>Create new networks based on a node attribute partition.<br>" +
					"For example, an agent node with the attribute <b>gender</b> would partition an Agent x Agent network into<br>" +
					"four new Agent x Agent networks that partition the links.<br>" +
					"The new networks would contains links between male/male, male/female, female/male, and female/female.</html>");
			return createPartitionGraphs;
		}
		else if(Operation.CONFORM == operation)
		{
			conform = new CheckComboBoxControl<ConformMethod>("Conform meta-networks by method:");
			conform.setToolTipText("<html>Makes the nodesets identical across meta-networks.<br><br>" +
					"The <b>union</b> method adds isolate nodes, and the <b>intersect</b><br>" +
					"method removes nodes.<br><br>" +
					"Measure values computed on conformed meta-networks<br>" +
					"may differ from those computed on non-conformed data.");
			// The combo lists every ConformMethod; getParameters casts the chosen item back to
			// that enum.
			conform.addItems(ConformMethod.values());
			return conform;
		}
		else if(Operation.SYMMETRIZE == operation)
		{
			symmetrize = new CheckComboBoxControl<SymmetrizeMethod>("Symmetrize by method:");
			symmetrize.setToolTipText("<html>Make all links bi-directional either by adding or removing uni-directional links.");
			symmetrize.addItems(SymmetrizeMethod.values());
			return symmetrize;
		}
		else if(Operation.CREATE_IMPLICIT_LOCATION_GRAPHS == operation)
		{
			createImplicitLocationGraphs = new CheckBoxControl("Create implicit locations and networks", false);
			createImplicitLocationGraphs.setToolTipText(
					"<html>For a meta-network without a locations nodeset but with Agents or Organizations<br>" +
							"having latitude and longitude attributes, this does the following:<br>" +
							"<ul>" +
							"<li>Creates a location nodeset populated with the agent and organization locations" +
							"<li>Creates networks linking each agent and organization to its location");

			return createImplicitLocationGraphs;
		}
		else if(Operation.TRANSPOSE_BY_NODESET_ORDER == operation)
		{
			transposeGraphsByPrecedence = new CheckBoxControl("Transpose networks according to node precedence", false);

			transposeGraphsByPrecedence.setToolTipText("<html>This transposes bi-modal networks to ensure that certain nodesets appear first.<br>" +
					"The Nodeset Class order, from first to last, is:" +
					"<ul>" +
					"<li>Agent" +
					"<li>Organization" +
					"<li>Knowledge" +
					"<li>Resource" +
					"<li>Belief" +
					"<li>Event" +
					"<li>Task" +
					"<li>Location" +
					"</ul>" +
					"For example: the Knowledge x Agent network would be transposed<br>" +
					"to an Agent x Knowledge network so that the Agent nodeset is first.");
			return transposeGraphsByPrecedence;
		}
		else if(Operation.COMBINE_UNIMODAL_GRAPHS_BY_TYPE == operation)
		{
			combineUnimodalGraphsByType = new CheckComboBoxControl<UnionIntersectMethod>("Combine networks of the same type using method: ");
			combineUnimodalGraphsByType.setToolTipText("<html>This combines (unions) all uni-modal networks of the same type.<br>" +
					"Specifically, the following operations are done:" +
					"<ul>" +
					"<li>Bi-modal networks of the same source and target Nodeset Class are combined using the selected method." +
					"<li>The new union network is called <Nodeset Class> x <Nodeset Class>" +

					"<li>The input networks to the union are deleted.</ul>" +
					"For example: the Agent x Agent networks called Friendship, Work Colleagues, and Family<br>" +
					"would be combined into one Agent x Agent network.");
			combineUnimodalGraphsByType.addItems(UnionIntersectMethod.values());
			return combineUnimodalGraphsByType;
		}
		else if(Operation.COMBINE_BIMODAL_GRAPHS_BY_TYPE == operation)
		{
			combineBimodalGraphsByType = new CheckComboBoxControl<UnionIntersectMethod>("Combine networks of the same type using method: ");
			combineBimodalGraphsByType.setToolTipText("<html>This combines (unions) all bi-modal networks of the same type.<br>" +
					"Specifically, the following operations are done:" +
					"<ul>" +
					"<li>Uni-modal networks of the same source and target Nodeset Class are combined using the selected method." +
					"<li>The new union network is called <Source Class> x <Target Class>" +
					"<li>The input networks to the union are deleted.</ul>" +
					"For example: the Agent x Knowledge networks called Skills, Cognitive Skills, and Special Skills<br>" +
					"would be combined into one Agent x Knowledge network.");
			combineBimodalGraphsByType.addItems(UnionIntersectMethod.values());
			return combineBimodalGraphsByType;
		}
		else if(Operation.TRANSFORM_NEGATIVE_EDGES == operation)
		{
			negativeEdgesControl = new NegativeEdgesControl();
			return negativeEdgesControl;
		}

		return null;

	}

	/**
	 * Panel order follows the operation list, skipping operations without a control; the panel
	 * sits at NORTH so controls keep their preferred heights.
	 */
	private void layoutControls(TransformParameters parameters)
	{
		setLayout(new BorderLayout());

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

		for (Operation operation : parameters.getOperationList())
		{
			JComponent comp = operationComponentMap.get(operation);
			if (comp != null)
			{
				panel.alignLeft(comp);
			}
		}

		add(panel, BorderLayout.NORTH);
	}

	/**
	 * Combo of graph ids in which the first entry stands for the whole meta-network.
	 */
	public static class GraphIdComboBox extends JComboBox<String>
	{
		/**
		 * Returns the selected id, or an empty string when nothing is selected or the selection is
		 * the ENTIRE_META_NETWORK object that populate inserted; that identity test matches
		 * because populate adds that same object.
		 */
		public String getSelectedGraphId()
		{
			Object obj = getSelectedItem();
			if (obj != null && (obj != ENTIRE_META_NETWORK))
			{
				return (String) obj;
			}

			return "";
		}

		/**
		 * Copies the ids so the caller's list is not reordered, sorts them, then puts the sentinel
		 * first; for example, ids [b, a] give [Entire meta-network, a, b].
		 */
		private void populate(List<String> graphIds)
		{
			List<String> items = new ArrayList<String>();
			items.addAll(graphIds);
			Collections.sort(items);
			items.add(0, ENTIRE_META_NETWORK);
			ComboBoxUtils.populate(this, items);
		}
	}

	/**
	 * Plain checkbox that also implements Selectable, so getParameters and setSelected can treat
	 * it like the composite controls.
	 */
	public static class CheckBoxControl extends JCheckBox implements Selectable
	{
		public CheckBoxControl(String label, boolean b)
		{
			super(label, b);
		}

		public CheckBoxControl(String label)
		{
			super(label);
		}

		public void invertSelected()
		{
			setSelected(!isSelected());
		}
	}

	/**
	 * Checkbox with a combo of every TransformNegativeEdgesMethod; getMethod returns the combo's
	 * choice.
	 */
	public static class NegativeEdgesControl extends CheckBoxLabeledComponent<JComboBox<TransformNegativeEdgesMethod>>
			implements Selectable
	{
		public NegativeEdgesControl()
		{
			super("Negative links:", new JComboBox<TransformNegativeEdgesMethod>(TransformNegativeEdgesMethod.values()));
			setToolTipText("<html>&nbsp;Transform negative link values in various ways.");
		}

		/**
		 * Counts as selected only while its checkbox is enabled as well as checked.
		 */
		public boolean isSelected()
		{
			return super.getCheckbox().isEnabled() && getCheckbox().isSelected();
		}

        public TransformNegativeEdgesMethod getMethod()
        {
            return (TransformNegativeEdgesMethod) getComponent().getSelectedItem();
        }

        public void invertSelected()
        {
            setSelected(!isSelected());
        }
	}

	/**
	 * Checkbox, criteria combo and numeric field in one row; the criteria and value fields follow
	 * the checkbox's state.
	 */
	public static class DichotomizeControl extends WindowUtils.VerticalBoxPanel implements Selectable
	{

		/**
		 * These three components form the whole control; the overrides below forward selection,
		 * title, tooltip and enabling to them rather than to the panel.
		 */
		final JCheckBox checkbox = new JCheckBox();
		final JComboBox<DichotomizeCriteria> criteria = new JComboBox<DichotomizeCriteria>(DichotomizeCriteria.values());
		final JFormattedTextField value = CasosNumberFormat.createFormattedTextField(0);

		public DichotomizeControl()
		{
			setToolTipText("<html>&nbsp;Create a binary network with links that satisfy the criteria.");
			this.setTitle("Dichotomize with links ");
			// The trigger links the criteria combo and value field to the checkbox;
			// enableReceivers(false) disables them at first to match the unchecked start.
			ButtonTriggerEnable trigger = new ButtonTriggerEnable(checkbox);
			trigger.addReceiver(criteria);
			trigger.addReceiver(value);
			trigger.enableReceivers(false);
			alignLeft(checkbox, criteria, value);
		}

		public boolean isSelected()
		{
			// A disabled checkbox reads as unselected even if it is still checked.
			return checkbox.isEnabled() && checkbox.isSelected();
		}

		public DichotomizeCriteria getCriteria()
		{
			return (DichotomizeCriteria) criteria.getSelectedItem();
		}

		public void setSelected(boolean selected)
		{
			checkbox.setSelected(selected);
		}

		/**
		 * Reads the field's current value as a float; if an IllegalArgumentException is thrown
		 * while reading, the default 0 is returned, and the field itself starts at 0.
		 */
		public float getCutoff()
		{
			float cutoff = 0.0F;
			try
			{
				Object value = this.value.getValue();
				cutoff = ((Number) value).floatValue();
			}
			catch (IllegalArgumentException ignore)
			{ }
			return cutoff;
		}

		public void setTitle(String title)
		{
			this.checkbox.setText(title);
		}

        /**
         * The tooltip goes on the checkbox and criteria combo instead of the surrounding panel.
         */
        public void setToolTipText(String text)
        {
            checkbox.setToolTipText(text);
            criteria.setToolTipText(text);
        }

        public void invertSelected()
		{
			setSelected(!isSelected());
		}

        /**
         * Only the checkbox and criteria combo are switched here.
         */
        public void setEnabled(boolean flag)
        {
            checkbox.setEnabled(flag);
            criteria.setEnabled(flag);
        }
    }

	/**
	 * Checkbox with a nodeset id field and a nodeset type combo; getNodesetData combines the two
	 * into a NodesetInfo for getParameters.
	 */
	public static class CreateMetaMatrixControl extends WindowUtils.VerticalBoxPanel implements Selectable
	{
		private final String instructions = "<html>Combine all selected nodesets into one:";

		private final JCheckBox createMetaMatrixSelector = new JCheckBox(instructions, false);
		private final JTextField nodesetIdField = new JTextField("Unknown");
		private final JComboBox<NodesetType> nodesetTypeSelector = new JComboBox<NodesetType>(NodesetType.getCanonicalTypes());

		public CreateMetaMatrixControl()
		{
			alignLeft(createMetaMatrixSelector);
			nodesetTypeSelector.setSelectedItem(NodesetType.Unknown);
			// Changing the type overwrites the id field with that type's name, replacing any text
			// typed there.
			nodesetTypeSelector.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					nodesetIdField.setText(getNodesetData().type.getName());
				}
			});

			// Two columns, the labeled id field filling the width and the type combo at its
			// preferred size, separated by a 3-pixel gap in one row.
			JPanel nodesetPanel = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL, 3, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
            nodesetPanel.add(new LabeledComponent("Nodeset:", nodesetIdField), "0,0");
            nodesetPanel.add(nodesetTypeSelector, "2,0");
			indentLeft(nodesetPanel, 25);

			// The id field and type combo are tied to the checkbox through ButtonTriggerEnable.
			ButtonTriggerEnable.Create(createMetaMatrixSelector, nodesetIdField, nodesetTypeSelector);
		}

		/**
		 * Unlike the dichotomize and negative-links controls, this does not consult whether the
		 * checkbox is enabled.
		 */
		public boolean isSelected()
		{
			return createMetaMatrixSelector.isSelected();
		}

		public NodesetInfo getNodesetData()
		{
			return new NodesetInfo(nodesetIdField.getText(), (NodesetType) nodesetTypeSelector.getSelectedItem());
		}

        public void setSelected(boolean selected)
        {
            createMetaMatrixSelector.setSelected(selected);
        }

        public void invertSelected()
        {
            createMetaMatrixSelector.setSelected(!isSelected());
        }
	}
}
