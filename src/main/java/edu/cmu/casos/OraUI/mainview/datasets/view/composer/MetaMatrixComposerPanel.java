/*
 * Shows and edits one meta-network in the dataset editor. The panel holds an ID field, a date
 * control, a filename browse field, a row of report, visualize and chart buttons, and a statistics
 * block of counts and overall density. loadEditor stores the element, then either fills every
 * control through updateEditor or blanks them through clearPanel. updateEditor also rebuilds the
 * Visualize drop-down so its items match the meta-network shown. Edits go back to the model
 * through setId and the date listener, which change metaMatrix directly, and the date listener is
 * detached while the controls are being refilled.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view.composer;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.ora.OraMenuIcons;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.datasets.view.MetaMatrixTreeCellRenderer;
import edu.cmu.casos.Utils.CasosIconManager;
import edu.cmu.casos.Utils.CasosMenuManager;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DateControls;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

import softhema.system.toolkits.ToolkitString;

/**
 * Data entry panel for a MetaMatrix.
 */
public class MetaMatrixComposerPanel extends AbstractComposerPanel {

	/**
	 * Start directory handed to the filename browse field.
	 */
	protected final String DEFAULT_PATH = OraConstants.USER_HOME_DIRECTORY;

	protected DateControls.BasicDateControl dateControl;
	protected DateControls.DateControlListener dateControlListener;
	protected BrowseField filenameControl;

	protected SplitButton visualizeMetaMatrixButton;
	protected JButton reportsButton;
	protected JButton chartsButton;

	/**
	 * Same object as metaMatrix, held in the interface type so getEditorElement can return it;
	 * null when nothing is loaded.
	 */
	protected IDynamicMetaNetworkElement editorElement;
	protected MetaMatrix metaMatrix;
	protected JLabel sourceCountLabel;
	protected JLabel entityCountLabel;
	protected JLabel edgeCountLabel;
	protected JLabel nodesetCountLabel;
	protected JLabel graphCountLabel;
	protected JLabel densityLabel;


	/**
	 * The order matters here. The ID, date and filename rows and the button row go into the first
	 * subpanel, two blank rows separate it from the statistics subpanel, and fillPanel runs only
	 * after every component has been added. The title starts with the no-selection text.
	 */
	public MetaMatrixComposerPanel(OraFrame ui) {
		super(ui.getController());
		setTitle(null);

		// Basic properties subpanel.
		JPanel subPanel = addSubPanel("");

		configureIdControl(subPanel);
		configureDateControl(subPanel);
		configureFilenameControl(subPanel);

		configureButtons(subPanel);

		skipRows(2);

		// Statistics subpanel.
		configureStatisticsPanel();

		fillPanel(this);
	}

	protected void configureIdControl(JPanel subPanel) {
		addLabeledComponent(subPanel, "ID", idControl);
	}

	protected void configureDateControl(JPanel subPanel) {
		dateControl = new DateControls.DateCreateControl();
		// Writes a new date into metaMatrix only when it differs from the stored one, so picking
		// the same date again changes nothing; setTriggeredEvent is true only while setDate runs.
		dateControlListener = new DateControls.DateControlListener() {
			public void dateChanged(Date date) {
				if (metaMatrix != null) {
					Date currentDate = metaMatrix.getDate();
					if (currentDate == null || !currentDate.equals(date)) {
						setTriggeredEvent(true);
						metaMatrix.setDate(date);
						setTriggeredEvent(false);
					}
				}
			}

			// Sets the date to null only if one was set, and does nothing when no meta-network is
			// loaded.
			public void dateCleared() {
				if (metaMatrix != null) {
					if (metaMatrix.getDate() != null)
						metaMatrix.setDate(null);
				}
			}
		};
		addLabeledComponent(subPanel, "Date", WindowUtils.wrapLeft(dateControl));
	}

	protected void configureFilenameControl(JPanel subPanel) {
		filenameControl = addBrowseField(subPanel, "Filename", 0, DEFAULT_PATH, OraFileFormats.DYNETML_FORMAT, oraController.getOraFrame(), oraController);
		filenameControl.configureBrowseButton("Load...", CasosIconManager.getSmallIcon(OraMenuIcons.OPEN_META_NETWORK));
	}

	protected void configureButtons(JPanel subPanel) {
		// The chart and report buttons reuse the frame's menu actions by key, so their text and
		// behavior come from those Action objects.
		CasosMenuManager.ActionMap actions = oraController.getOraFrame().getMenuManager().getMenuActionMap();

		// Reports and charts.
		chartsButton = createButton(actions.getAction("charts"));
		reportsButton = createButton(actions.getAction("generateReports"));

		// Visualize button.
		visualizeMetaMatrixButton = new SplitButton("Visualize", OraConstants.VIZ_ICON);
		// Built here while metaMatrix is still null, so the geospatial item stays out until
		// updateEditor rebuilds the menu.
		createVisualizePopupMenuItems();
		visualizeMetaMatrixButton.setMargin(new Insets(2, 10, 3, 10));
		// Through SplitButton.addActionListener, a click left of the arrow area runs the
		// visualizer, while a click on the arrow opens the menu instead.
		visualizeMetaMatrixButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runVisualizer();
			}
		});

		addButtonRow(subPanel, reportsButton, visualizeMetaMatrixButton, chartsButton);
	}

	protected void configureStatisticsPanel() {
		sourceCountLabel = new JLabel("");
		edgeCountLabel = new JLabel("");
		entityCountLabel = new JLabel("");
		nodesetCountLabel = new JLabel("");
		graphCountLabel = new JLabel("");
		densityLabel = new JLabel("");

		JPanel subPanel = addSubPanel("Statistics");
		addLabeledComponent(subPanel, "Source Count: ", sourceCountLabel);
		addLabeledComponent(subPanel, "Node Class Count: ", nodesetCountLabel);
		addLabeledComponent(subPanel, "Node Count: ", entityCountLabel);
		addLabeledComponent(subPanel, "Link Count: ", edgeCountLabel);
		addLabeledComponent(subPanel, "Network Count: ", graphCountLabel);
		addLabeledComponent(subPanel, "Total Density: ", densityLabel);
	}

	/**
	 * The icon is taken from the action's SMALL_ICON value and set on the button explicitly.
	 */
	private JButton createButton(Action action) {
		JButton button = new JButton(action);
		button.setIcon((Icon) action.getValue(Action.SMALL_ICON));
		button.setMargin(new Insets(2, 8, 2, 8));
		return button;
	}

	/**
	 * Covers the ID field, the date control and the three buttons; the filename field is left as
	 * it is.
	 */
	private void enableControls(boolean enabled) {
		idControl.setEnabled(enabled);
		dateControl.setEnabled(enabled);
		visualizeMetaMatrixButton.setEnabled(enabled);
		chartsButton.setEnabled(enabled);
		reportsButton.setEnabled(enabled);
	}

	/**
	 * Update title.
	 *
	 * @param metaMatrix the meta-network shown, or null if none is selected
	 */
	protected void setTitle(MetaMatrix metaMatrix) {
		// There are three outcomes: with no meta-network and at least one loaded, the title reads
		// " No Meta-Network Selected"; with none loaded, it reads " No Meta-Network Loaded";
		// otherwise it reads "Meta-Network: " followed by the ID.
		String title = (metaMatrix == null
				? (oraController.getDatasetModel().getMetaMatrixCount() > 0 ? " No Meta-Network Selected" : " No Meta-Network Loaded")
				: "Meta-Network: " + metaMatrix.getId());
		oraController.getOraFrame().setChildViewTitleBar(OraFrame.ChildView.DATASET_EDITOR, title, MetaMatrixTreeCellRenderer.META_NETWORK_ICON);
	}

	/**
	 * A null element blanks the panel; any other element is cast to MetaMatrix, so it must be one.
	 * Revalidate and repaint follow either path so the changed labels are laid out again.
	 */
	public void loadEditor(IDynamicMetaNetworkElement element) {
		editorElement = element;
		metaMatrix = (editorElement == null ? null : (MetaMatrix) element);
		if (metaMatrix == null)
			clearPanel();
		else
			updateEditor();

		revalidate();
		repaint();
	}

	public IDynamicMetaNetworkElement getEditorElement() {
		return editorElement;
	}

	/**
	 * Stops early when preUpdateEditor returns false, and then no control is touched.
	 */
	public void updateEditor() {
		if (!preUpdateEditor())
			return;

		setTitle(metaMatrix);

		idControl.setText(metaMatrix.getId());
		Date date = metaMatrix.getDate();

		// The listener is removed before setDate so the date written here cannot reach dateChanged
		// and go back into the model; it is added again only after every field is filled.
		dateControl.removeListener(dateControlListener);
		dateControl.setDate(date);

		sourceCountLabel.setText("" + metaMatrix.getSourceCount());
		int selfLoopCount = metaMatrix.getSelfLoopEdgeCount();
		// Self-loops are left out of the link count: 10 edges with 2 self-loops read "8 (excludes
		// 2 self-loops)", and with none the plain edge count is shown.
		if (selfLoopCount > 0)
			edgeCountLabel.setText("" + (metaMatrix.getEdgeCount() - selfLoopCount) + " (excludes " + selfLoopCount + " self-loops)");
		else
			edgeCountLabel.setText("" + (metaMatrix.getEdgeCount() - selfLoopCount));
		entityCountLabel.setText("" + metaMatrix.getNodeCount());
		nodesetCountLabel.setText("" + metaMatrix.getNodesetCount());
		graphCountLabel.setText("" + metaMatrix.getGraphCount());
		// Rebuilt on each update because the geospatial item depends on which meta-network is
		// shown.
		createVisualizePopupMenuItems();

		try {
			// Density is formatted with the arguments 5 and 8; if it cannot be computed, "---" is
			// shown instead of a number.
			densityLabel.setText(ToolkitString.format(new IncrementalMetaMatrixStatistics(metaMatrix).getOverallDensity(), 5, 8));
		} catch (Exception exception) {
			densityLabel.setText("---");
		}

		// For an emulated dynamic meta-network the name comes from the MetaMatrix itself;
		// otherwise it comes from its dynamic meta-network.
		filenameControl.setFilename(metaMatrix.getDynamicMetaMatrix().isMetaMatrixEmulation() ? metaMatrix.getFileName() : metaMatrix.getDynamicMetaMatrix().getFilename());

		enableControls(true);
		dateControl.addListener(dateControlListener);

		postUpdateEditor();
	}

	/**
	 * Every event type and element lead to a full refresh of the current meta-network; both
	 * arguments are ignored.
	 */
	public void updateEditor(IDynamicMetaNetworkEventSource.EventType type, IDynamicMetaNetworkElement element) {
		updateEditor();
	}

	/**
	 * The date listener stays detached after this; only a later updateEditor that gets past
	 * preUpdateEditor attaches it again.
	 */
	private void clearPanel() {
		setTitle(null);

		idControl.setText("");

		dateControl.removeListener(dateControlListener);
		dateControl.clear();
		dateControl.setEnabled(false);

		sourceCountLabel.setText("");
		edgeCountLabel.setText("");
		entityCountLabel.setText("");
		nodesetCountLabel.setText("");
		graphCountLabel.setText("");
		densityLabel.setText("");

		filenameControl.setFilename("");

		enableControls(false);
	}

	/**
	 * Ignored when no meta-network is loaded; otherwise the new ID is written while
	 * setTriggeredEvent is raised.
	 */
	public void setId(String id) {
		if (metaMatrix == null)
			return;
		setTriggeredEvent(true);
		metaMatrix.setId(id);
		setTriggeredEvent(false);
	}

	protected void runVisualizer() {
		oraController.visualizeMetaMatrix(metaMatrix, true);
	}

	/**
	 * Clearing first keeps repeated calls from stacking duplicate entries. The drill-down item
	 * always comes first, the geospatial item appears only for a GIS meta-network, and the other
	 * visualizers sit in a Network Visualizer submenu.
	 */
	private void createVisualizePopupMenuItems() {
		CasosMenuManager.ActionMap actions = oraController.getOraFrame().getMenuManager().getMenuActionMap();
		visualizeMetaMatrixButton.clearMenuItems();
		visualizeMetaMatrixButton.addMenuItem(actions.getAction("networkDrillDown"));
		// Need to show geospatial icon only if we have a gis metamatrix.
		if (metaMatrix != null && OraGIS.isGISMetaMatrix(metaMatrix))
			visualizeMetaMatrixButton.addMenuItem(actions.getAction("geospatial"));
		JMenu networkVisualizerMenu = new JMenu("Network Visualizer");
		visualizeMetaMatrixButton.addMenuItem(networkVisualizerMenu);
		networkVisualizerMenu.add(actions.getAction("visualizer3D"));
		networkVisualizerMenu.add(actions.getAction("visualizer"));
		networkVisualizerMenu.add(actions.getAction("wordCloud"));
		networkVisualizerMenu.addSeparator();
		networkVisualizerMenu.add(actions.getAction("pathFinder"));
		networkVisualizerMenu.add(actions.getAction("sphereOfInfluence"));
		networkVisualizerMenu.add(actions.getAction("keySetSelector"));
	}
}
