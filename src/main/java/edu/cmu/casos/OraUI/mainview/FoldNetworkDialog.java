/*
 * A modal dialog for one graph that collects a fold method, whether to compare row or column
 * nodes, and a name for the folded network. When the user confirms, it checks that name against
 * the graph's own meta-network. Listeners keep the method description and the suggested network
 * name in step with the two menus. The static foldGraph runs the fold from the same three choices
 * and writes the result into the source graph's meta-network.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * <b>FoldNetworkDialog</b> displays a dialog which allows the user to fold a
 * network.
 */
public
class FoldNetworkDialog
	extends OkayCancelDialog
{
	private final OraFrame oraFrame;
	private       Graph    graph;

	private final JComboBox directionSelector   = new JComboBox();
	/**
	 * The menu holds the enum values themselves, which is why getFoldMethod can cast the selected
	 * item straight back.
	 */
	private final JComboBox foldMethodSelector = new JComboBox(Algorithms.FoldMethod.values());
	private final JLabel foldMethodDescription = new JLabel();
	private final JTextField foldedGraphField  = new JTextField();

	public
	FoldNetworkDialog(OraFrame oraFrame, Graph graph)
	{
		super(oraFrame, true);

		setTitle("Fold Network - " + graph.getId());
		this.oraFrame = oraFrame;
		this.graph = graph;

		super.setOkayButtonText("Fold");
		createAndLayoutControls();

		setSize(400, 400);
	}

	private
	void createAndLayoutControls()
	{
		final Nodeset sourceNodeset = graph.getSourceNodeClass();
		final Nodeset targetNodeset = graph.getTargetNodeClass();

		// Instructions for the user
		String instructions = "<html>Compares all node pairs for the network. Creates a new network in which the value of link (i,j) is the relationship between nodes i and j.";
		setNorthComponent(WindowUtils.alignLeft(instructions));

		// Use FormPanel
		AbstractFormPanel formPanel = new AbstractFormPanel();
		formPanel.skipRows(1);

		// Fold method menu
		formPanel.addLabeledComponent(formPanel, "Fold method:", foldMethodSelector);
		formPanel.addLabeledComponent(formPanel, "", foldMethodDescription);
		formPanel.skipRows(2);

		// Add a listener so that the method description is updated when the menu is changed.
		foldMethodSelector.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				foldMethodDescription.setText("<html>" + getFoldMethod().getDescription());
			}
		});

		// Dropdown to choose whether row nodes or column nodes are compared
		String rowTitle = "Rows (" + sourceNodeset.getId() + ")";
		String colTitle = "Columns (" + targetNodeset.getId() + ")";
		directionSelector.addItem(rowTitle);
		directionSelector.addItem(colTitle);
		directionSelector.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Comparing rows keeps the source node class and folds over the target one;
				// comparing columns swaps them.
				String unwrappedId = isCompareRows() ? sourceNodeset.getId() : targetNodeset.getId();
				String wrappedId   = isCompareRows() ? targetNodeset.getId() : sourceNodeset.getId();
				// update network name
				String networkId = unwrappedId + " x " + unwrappedId + " - Shared " + wrappedId;
				setFoldedGraphId(networkId);
			}
		});
		// The first addItem already selected index 0, but this call fires the action listener
		// again, and that fills in the default network name.
		directionSelector.setSelectedIndex(0);
		formPanel.addLabeledComponent(formPanel, "Compare:", directionSelector);

		// Explanation of what this means
		String explanation = "<html>The folded network compares either row nodes or column nodes. " +
			"Example: folding an Agent x Task network by Agent (rows) creates an Agent x Agent network, " +
			"whereas folding by Task (columns) creates a Task x Task network.";
		formPanel.addLabeledComponent(formPanel, "", WindowUtils.alignLeft(WindowUtils.alignLeft(explanation)));
		formPanel.skipRows(2);

		// Network name
		formPanel.addLabeledComponent(formPanel, "Network Name:", foldedGraphField);
		setCenterComponent(WindowUtils.wrapTop(formPanel));
	}

	public String getFoldedGraphId()
	{
		return foldedGraphField.getText();
	}

	public void setFoldedGraphId(String foldedGraphId)
	{
		foldedGraphField.setText(foldedGraphId);
	}

	public Algorithms.FoldMethod getFoldMethod()
	{
		return (Algorithms.FoldMethod) foldMethodSelector.getSelectedItem();
	}
	
	public void setFoldMethod(Algorithms.FoldMethod method)
	{
		foldMethodSelector.setSelectedItem(method);
	}

	public boolean isCompareRows()
	{
		// Index 0 means rows because the rows title was added first.
		return directionSelector.getSelectedIndex() == 0;
	}

	private MetaMatrix getMetaMatrix()
	{
		return graph.getMetaMatrix();
	}
	
	@Override
	protected boolean isValidControlState()
	{
		// The name is checked against the input graph's meta-network because the folded network is
		// written there too.
		return MetaMatrixGuiUtils.validateNetworkId(this, getMetaMatrix(), getFoldedGraphId());
	}

	public static
	Graph foldGraph(Graph graph, String newGraphName, boolean isRowFold, Algorithms.FoldMethod foldMethod)
	{
		// The source meta-network serves as both input and output, so the new graph lands beside
		// the original. isRowFold true matches "Rows" in the dialog.
		return Algorithms.foldGraph(graph.getMetaMatrix(), graph, isRowFold, newGraphName, foldMethod, graph.getMetaMatrix());
	}
}
