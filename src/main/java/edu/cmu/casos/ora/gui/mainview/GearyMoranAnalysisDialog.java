package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.reports.panels.components.AttributeComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.MetaMatrixAndSingleGraphSelector;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog for Moran's I and Geary's C analysis of a proximity network
 * for a vector of values.
 */
public class GearyMoranAnalysisDialog extends OkayCancelCasosDialog {
	private static String TITLE = "<html>Computes Moran's I and Geary's C statistics " +
			"that relate a proximity network to a vector of values.";
	private static String INSTRUCTIONS1 = "Select Proximity Network";
	private static String INSTRUCTIONS2 = "Create Values Vector";

	private final OraController controller;
	private MetaMatrixAndSingleGraphSelector inputSelector;

	private JRadioButton attributeRadioButton;
	private AttributeComponent attributeComponent;
	private JRadioButton loadRadioButton;
	private CasosFileChooserTextField loadBrowser;
	private JRadioButton degreeCentralityRadioButton;
	private GraphSelectorComponent degreeCentralityGraphSelector;
    
	private JTextField moranI;
	private JTextField gearyC;

	/**
	 * Creates a dialog that has the given frame as its owner.
	 * @param oraFrame the owner frame, which supplies the controller
	 * @param prefs the preferences model
	 */
	public GearyMoranAnalysisDialog(final OraFrame oraFrame, final PreferencesModel prefs) {
		super(oraFrame, prefs);
		this.controller = oraFrame.getController();
		setTitle("Moran's I and Geary's C Statistics");
		// The dialog stays open after Compute so the statistics written to the Results fields stay
		// visible.
		setCloseAfterOkay(false);

		createControls();
		layoutControls();
	}

	/**
	 * Resets the values of the controls so they are consistent with the network
	 * dataset table.
	 */
	@Override
	public void reset() {
		inputSelector.reset();
		attributeComponent.reset();
		degreeCentralityGraphSelector.reset();
	}

	/**
	 * Creates the controls in this dialog.
	 */
	private void createControls() {
		inputSelector = new MetaMatrixAndSingleGraphSelector();
		inputSelector.setBorder(new EmptyBorder(0, 20, 0, 0));
		// Only square graphs are offered as proximity networks. The value vector is built from the
		// graph's source nodeset alone.
		inputSelector.setSquareGraphsOnly(true);
		// Whenever the selected network changes, the attribute list and the candidate
		// degree-centrality networks are rebuilt for that network's nodeset.
		inputSelector.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent event) {
				populateControlsFromGraphSelection();
			}  
		});

		attributeRadioButton = new JRadioButton("Use the values of attribute:", true);
        attributeRadioButton.setToolTipText("<html>Categorical attributes are mapped to ordinal integer values.<br>" +
        		"If there are multiple values per node, then they are averaged.");
		attributeComponent = new AttributeComponent();
		attributeComponent.setDisplayValueCombobox(false);
		attributeComponent.setEmptyBorder();
		attributeComponent.setLabel("");

		loadRadioButton = new JRadioButton("Load values from file:");
        loadRadioButton.setToolTipText("<html>File should have a single value per line.");
		loadBrowser = new CasosFileChooserTextField(controller);
		loadBrowser.setLabel("");

		degreeCentralityRadioButton = new JRadioButton("Use combined degree centrality of the networks:");
        degreeCentralityRadioButton.setToolTipText("<html>Row or column degree centrality is used automatically.");
        degreeCentralityGraphSelector = new GraphSelectorComponent();

        setOkayButtonText("Compute");

        setValidateListener(new OkayCancelCasosDialog.ValidateListener() {
			@Override
			public boolean validate() {
				return validateParameters();
			}
		});
		addOkayButtonListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				compute();
			}
		});

		// Add enable/disable behavior.
		new ButtonTriggerEnable(degreeCentralityRadioButton).addReceiver(degreeCentralityGraphSelector);

		// The group makes the three value sources mutually exclusive, so exactly one of
		// getAttributeX, getGraphIdsX and getFilenameX returns non-null. The attribute source
		// starts selected.
		ButtonGroup group = new ButtonGroup();
		group.add(attributeRadioButton);
		group.add(loadRadioButton);
		group.add(degreeCentralityRadioButton);

		moranI = new JTextField();
		// Results are output only and are overwritten on each successful Compute.
		moranI.setEditable(false);
		gearyC = new JTextField();
		gearyC.setEditable(false);
	}

	/**
	 * Lays out the controls in this dialog.
	 */
	private void layoutControls() {
		Box northBox = Box.createVerticalBox();
		Box titleBox = Box.createVerticalBox();
		titleBox.add(WindowUtils.alignLeft(TITLE));
		titleBox.add(Box.createVerticalStrut(15));
		northBox.add(titleBox);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		inputPanel.setBorder(new TitledBorder(INSTRUCTIONS1));
		inputPanel.add(WindowUtils.wrapLeft(inputSelector));
		inputPanel.add(Box.createVerticalStrut(15));
		northBox.add(inputPanel);
		northBox.add(Box.createVerticalStrut(10));
		this.setNorthComponent(WindowUtils.alignLeft(northBox));

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.setBorder(new TitledBorder(INSTRUCTIONS2));
		Box centerBox1 = Box.createVerticalBox();
		centerBox1.add(WindowUtils.alignLeft(new ButtonLabeledComponent(attributeRadioButton, attributeComponent)));
		centerBox1.add(Box.createVerticalStrut(3));
		centerBox1.add(WindowUtils.alignLeft(new ButtonLabeledComponent(loadRadioButton, loadBrowser)));
		centerBox1.add(Box.createVerticalStrut(3));
		centerPanel.add(centerBox1, BorderLayout.NORTH);
        Box centerBox2 = Box.createVerticalBox();
        centerBox2.add(WindowUtils.alignLeft(degreeCentralityRadioButton));
        centerBox2.add(WindowUtils.alignLeft(degreeCentralityGraphSelector));
    	centerBox2.add(Box.createVerticalStrut(20));
    	degreeCentralityGraphSelector.setBorder(new EmptyBorder(0, 25, 0, 0));
    	centerBox2.add(Box.createVerticalStrut(10));
        centerPanel.add(centerBox2, BorderLayout.CENTER);
    	this.setCenterComponent(WindowUtils.alignLeft(centerPanel));

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
		southPanel.setBorder(new TitledBorder("Results"));
		southPanel.add(new LabeledComponent("Moran's I:", moranI));
		southPanel.add(Box.createHorizontalStrut(20));
		southPanel.add(new LabeledComponent("Geary's C:", gearyC));
		this.setSouthComponent(WindowUtils.alignLeft(southPanel));
	}

	/**
	 * Sets the visiblity of this dialog and repopulate the controls when visible.
	 * @see edu.cmu.casos.gui.dialogs.CasosDialog#setVisible(boolean)
	 */
	@Override
	public void setVisible(final boolean visible) {
		// The selector is filled from the current dataset before the dialog appears, so networks
		// added since the last showing are listed.
		if (visible)
			populate();
		super.setVisible(visible);
	}
	
	/**
	 * Sets the visibility of this dialog, populate the controls when visible, and select the given meta-matrix.
	 * @param visible true if this dialog is visible
	 * @param metaMatrix the metamatrix included in the selection in the input data box.
	 */
	public void setVisible(final boolean visible, final MetaMatrix metaMatrix) {
		setVisible(visible);
		// The selection is applied after setVisible, which repopulates the selector when visible
		// and would otherwise replace it.
		inputSelector.setSelectedMetaMatrix(metaMatrix);
	}
	
	/**
	 * Sets the visibility of this dialog, populate the controls when visible, and select the given graph.
	 * @param visible true if this dialog is visible
	 * @param graph the graph included in the selection in the input data box.
	 */
	public void setVisible(final boolean visible, final Graph graph) {
		setVisible(visible);
		inputSelector.setSelectedGraph(graph);
	}

	/**
	 * Populates the controls in this dialog with the networkdatasets from the current dataset.
	 */
	private void populate() {
		inputSelector.populate(controller.getDatasetModel().getKeyframeSeries());
	}

	/**
	 * Populates the controls in this dialog based on the currently selected network.
	 */
	private void populateControlsFromGraphSelection() {
		Graph graph = getSelectedGraph();
		// With no graph selected, the value controls keep their previous contents.
		if (graph != null) {
			MetaMatrix metaMatrix = graph.getMetaMatrix();
			Nodeset nodeset = graph.getSourceNodeset();

			// Attributes are listed only for the proximity network's source nodeset, because the
			// values must be one per node of that nodeset.
			List<String> nodesetIds = new ArrayList<String>();
			nodesetIds.add(nodeset.getId());
			attributeComponent.setNodesetIds(nodesetIds);
			attributeComponent.populateControls(metaMatrix);

			// Only networks incident to the same nodeset can supply degree centrality for its
			// nodes.
			degreeCentralityGraphSelector.initialize(metaMatrix.getIncidentGraphs(nodeset));
			// Keeps the refilled selector's enabled state consistent with its radio button.
			degreeCentralityGraphSelector.setEnabled(degreeCentralityRadioButton.isSelected());
		}
	}
	
	/**
	 * Returns the currently selected graph or null if no graph is selected.
	 *
	 * @return the currently selected graph or null if no graph is selected.
	 */
	Graph getSelectedGraph() {
		return inputSelector.getSelectedGraph();
	}

	/**
	 * Computes Moran's I and Geary's C and updates the dialog's output controls.
	 */
	private void compute() {
		// Runs only after validateParameters has passed; a selected graph is assumed here.
		final Graph graph = getSelectedGraph();
		MetaMatrix metaMatrix = graph.getMetaMatrix();
		// Exactly one of the attribute ID, graph IDs and filename is non-null, according to the
		// selected radio button.
		Algorithms.Result[] results = Measures.gearyMoranAnalysis(metaMatrix, graph.getId(),
				getAttributeX(), getGraphIdsX(), getFilenameX());
		if ((results == null) || (results.length < 2)) {
			JOptionPane.showMessageDialog(this, "The statistics could not be computed.", "Compute Error", JOptionPane.ERROR_MESSAGE);
		} else if (results[0].success && results[1].success) {
			moranI.setText(Float.toString(results[0].returnValue));
			gearyC.setText(Float.toString(results[1].returnValue));
		} else {
			// The message shown is taken from the first result's error.
			JOptionPane.showMessageDialog(this, "The statistics could not be computed: " + results[0].errorMessage, "Compute Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Validates the parameters for this dialog, i.e., that the controls have valid values.
	 * @return true if the parameters are valid, otherwise false after showing a message
	 */
	boolean validateParameters() {
		if (getSelectedGraph() == null) {
			JOptionPane.showMessageDialog(this, "Please select a proximity network.");
			inputSelector.requestFocus();
			return false;
		}
		// Each check applies only to the selected value source, so input left in the other sources
		// is ignored.
		if (loadRadioButton.isSelected() && loadBrowser.getFilename().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please select a filename.");
			loadBrowser.requestFocus();
			return false;
		}
		if (degreeCentralityRadioButton.isSelected() && (degreeCentralityGraphSelector.getSelectedGraphIds().size() == 0)) {
			JOptionPane.showMessageDialog(this, "Please select one or more networks.");
			degreeCentralityGraphSelector.requestFocus();
			return false;
		}
		// A null or empty attribute value is rejected the same way.
		if (attributeRadioButton.isSelected() &&
				((attributeComponent.getValue() == null) || attributeComponent.getValue().isEmpty())) {
			JOptionPane.showMessageDialog(this, "Please select an attribute.");
			attributeComponent.requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the filename containing the values or null if the loadRadioButton is not selected.
	 * @return a filename or null
	 */
	private String getFilenameX() {
		if (!loadRadioButton.isSelected()) return null;
		return loadBrowser.getFilename();
	}

	/**
	 * Returns the graph IDs for computing the combined degree centrality or null
	 * if the degreeCentralityRadioButton is not selected.
	 * @return the graph IDs for the combined degree centrality
	 */
	private String[] getGraphIdsX() {
		if (!degreeCentralityRadioButton.isSelected()) return null;
		int size = degreeCentralityGraphSelector.getSelectedGraphIds().size();
		// The list's size is read first so that toArray fills an array of exactly that length.
		return degreeCentralityGraphSelector.getSelectedGraphIds().toArray(new String[size]);
	}

	/**
	 * Returns the attribute ID of the attribute containing the values
	 * or null if the attributeRadioButton is not selected.
	 * @return an attribute ID or null
	 */
	private String getAttributeX() {
		if (!attributeRadioButton.isSelected()) return null;
		return attributeComponent.getId();
	}

	/**
	 * Sets the default bounds of this dialog.
	 * @see edu.cmu.casos.gui.dialogs.CasosDialog#setDefaultBounds()
	 */
	@Override
	protected void setDefaultBounds() {
	    setBounds(0, 0, 400, 600);
	}
}
