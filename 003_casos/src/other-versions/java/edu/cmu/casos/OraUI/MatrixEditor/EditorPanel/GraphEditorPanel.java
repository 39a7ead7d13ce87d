/*
 * A Swing panel that shows one Graph as an editable grid: rows are the visible source nodes,
 * columns the visible target nodes, and row and column headers carry the node titles and optional
 * sums. loadEditor resets the two visible-node lists and calls update, which builds the grid on
 * first use and otherwise calls updateGrid to push the lists into the grid and header models.
 * Hiding, sorting, search and highlight operations change the shared NodeList objects or the grid
 * model's highlight sets, then call updateGrid or repaint. Header context-menu actions act on
 * whichever header was last right-clicked, recorded in graphHeaderContextMenuInfo.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.WildcardGridFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.GridUtilities;
import edu.cmu.casos.OraUI.MatrixEditor.BinaryCellRenderer;
import edu.cmu.casos.OraUI.MatrixEditor.ClipboardDataArray;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.GraphEditorSearchPanel;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.NodeList;
import edu.cmu.casos.OraUI.MatrixEditor.Header.GraphHeader;
import edu.cmu.casos.OraUI.MatrixEditor.Header.GraphHeaderGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.IMatrixEditorView;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.view.MetaMatrixToolPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.DefaultCellStyle;
import net.sf.jeppers.grid.DefaultRulerModel;
import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GenericCellEditor;
import net.sf.jeppers.grid.JGrid;
import net.sf.jeppers.grid.JScrollGrid;

@SuppressWarnings("serial")
public class GraphEditorPanel extends AbstractEditorPanel implements IMatrixEditorView {

	/**
	 * Set only by the MetaMatrixToolPanel constructor, after the delegated constructor has
	 * finished; the "Show list" button reads it when clicked, not when the button is built.
	 */
	protected MetaMatrixToolPanel parent;
	/**
	 * Ordered, filterable list of the source nodeset's nodes that supplies the grid rows; hiding,
	 * sorting and searching rows all change this list.
	 */
	protected final NodeList visibleSourceNodes = new NodeList();
	/**
	 * Column counterpart of visibleSourceNodes, drawn from the target nodeset.
	 */
	protected final NodeList visibleTargetNodes = new NodeList();

	protected JScrollGrid scrollGrid;
	protected Graph graph;
	private GraphGrid grid;
	private GraphGridModel gridModel;
	private GraphHeaderGridModel rowHeaderGridModel;
	private GraphHeaderGridModel colHeaderGridModel;
	private GraphHeader rowHeader;
	private GraphHeader columnHeader;

	protected final SearchPanel searchPanel;
	protected final ViewPanel viewPanel;
	private final JMenuBar menuBar = new JMenuBar();

	protected JMenu removeEdgesButton;
	protected JMenu convertEdgesButton;
	private JMenu highlightButton;
	private JMenu hideButton;
	private JMenu viewSettingsMenu;

	/**
	 * Records the header that opened the current context menu, so the header actions below know
	 * whether to act on rows or columns.
	 */
	private GraphHeaderContextMenuInfo graphHeaderContextMenuInfo = new GraphHeaderContextMenuInfo();

	public final AbstractAction HIDE_SELECTED_HEADER_ACTION;

	public final AbstractAction UNHIDE_ALL_HEADER_ACTION;
	public final AbstractAction UNHIDE_ALL_ACTION;

	public final AbstractAction HIGHLIGHT_ISOLATES_HEADER_ACTION;
	public final AbstractAction HIDE_HIGHLIGHTED_ROWS;
	public final AbstractAction HIDE_HIGHLIGHTED_COLUMNS;

	public final AbstractAction HIGHLIGHT_SELECTED_ACTION;
	public final AbstractAction UNHIGHLIGHT_SELECTED_ACTION;
	public final AbstractAction UNHIGHLIGHT_ALL_ACTION;


	public final AbstractAction SORT_ASCENDING_TITLE_ACTION;
	public final AbstractAction SORT_DESCENDING_TITLE_ACTION;
	public final AbstractAction SORT_ASCENDING_LINKS_ACTION;
	public final AbstractAction SORT_DESCENDING_LINKS_ACTION;

	public final AbstractAction REMOVE_SELF_LOOPS_ACTION;
	public final AbstractAction SYMMETRIZE_ACTION;

	/**
	 * Delegates to the controller constructor, so menus and actions already exist when parent is
	 * assigned.
	 */
	public GraphEditorPanel(MetaMatrixToolPanel matrixToolPanel) {
		this(matrixToolPanel.getOraFrame().getController());
		this.parent = matrixToolPanel;

	}

	/**
	 * Builds the view settings, the search panel and all actions before createButtons, because the
	 * menus add these action objects and would otherwise receive null. The grid is not built here;
	 * it waits for the first update call after loadEditor.
	 */
	public GraphEditorPanel(OraController c) {
		super(c);
		setBorder(new EmptyBorder(5, 5, 0, 5));

		viewPanel = new ViewPanel();
		// Any change to the binary/numeric choice or the sum checkboxes re-applies all three
		// settings at once.
		viewPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				configureView(viewPanel.isBinaryView(), viewPanel.isShowRowSums(), viewPanel.isShowColumnSums());
			}
		});

		searchPanel = new SearchPanel();

		HIDE_SELECTED_HEADER_ACTION = new AbstractAction("Hide selected") {
			public void actionPerformed(ActionEvent e) {
				hideSelectedHeader();
			}
		};

		UNHIDE_ALL_HEADER_ACTION = new AbstractAction("Un-hide all") {
			public void actionPerformed(ActionEvent e) {
				unhideHeader();
			}
		};

		// Unlike the header "Un-hide all" action, this restores both rows and columns.
		UNHIDE_ALL_ACTION = new AbstractAction("Show all") {

			@Override
			public void actionPerformed(ActionEvent e) {
				visibleSourceNodes.setAllVisible();
				visibleTargetNodes.setAllVisible();
				updateGrid();
			}
		};

		SORT_ASCENDING_TITLE_ACTION = new AbstractAction("Ascending by Title") {
			public void actionPerformed(ActionEvent e) {
				sortHeaderAscendingByTitle();
			}
		};
		SORT_DESCENDING_TITLE_ACTION = new AbstractAction("Descending by Title") {
			public void actionPerformed(ActionEvent e) {
				sortHeaderDescendingByTitle();
			}
		};
		SORT_DESCENDING_LINKS_ACTION = new AbstractAction("Descending by Link count") {
			public void actionPerformed(ActionEvent e) {
				sortHeaderDescendingByLinkCount();
			}
		};
		SORT_ASCENDING_LINKS_ACTION = new AbstractAction("Ascending by Link count") {
			public void actionPerformed(ActionEvent e) {
				sortHeaderAscendingByLinkCount();
			}
		};

		HIGHLIGHT_SELECTED_ACTION = new AbstractAction("Highlight selected") {
			public void actionPerformed(ActionEvent e) {
				highlightSelected();
			}
		};
		UNHIGHLIGHT_SELECTED_ACTION = new AbstractAction("Clear selected") {
			public void actionPerformed(ActionEvent e) {
				unhighlightSelected();
			}
		};
		UNHIGHLIGHT_ALL_ACTION = new AbstractAction("Clear all") {
			public void actionPerformed(ActionEvent e) {
				clearHighlight();
			}
		};
		HIGHLIGHT_ISOLATES_HEADER_ACTION = new AbstractAction("Highlight isolates") {
			public void actionPerformed(ActionEvent e) {
				highlightIsolates();
			}
		};
		HIDE_HIGHLIGHTED_ROWS = new AbstractAction("Hide highlighted rows") {
			public void actionPerformed(ActionEvent e) {
				hideHighlightedRows();
			}
		};
		HIDE_HIGHLIGHTED_COLUMNS = new AbstractAction("Hide highlighted columns") {
			public void actionPerformed(ActionEvent e) {
				hideHighlightedColumns();
			}
		};

		REMOVE_SELF_LOOPS_ACTION = new AbstractAction("Remove self-loops (diagonal)") {
			public void actionPerformed(ActionEvent e) {
				removeSelfLoops();
			}
		};

		// Used only as the label and enabled state of the symmetrize submenu; JMenu takes both
		// from its action, so updateButtons disabling this action greys out the whole submenu.
		SYMMETRIZE_ACTION = new AbstractAction("<html><b>Symmetrize</b> by method") {
			public void actionPerformed(ActionEvent e) {
				// Don't do anything.
			}
		};
		// -- Create all of the buttons & associated menus
		createButtons();
	}

	/**
	 * Adds or removes the extra header slot for the totals to match the checkboxes. The current
	 * slot count decides the case: a row header with one column gains a second column for row
	 * sums, and one with two columns loses column 1. scrollGrid is given the header again after
	 * the ruler changes.
	 */
	protected void configureView(boolean binaryView, boolean showRowSums, boolean showColumnSums) {
		gridModel.setBinaryView(binaryView);

		// Read before any change, so the 1-or-2 test reflects the header as currently shown.
		int columnCount = rowHeader.getColumnModel().getCount();
		rowHeaderGridModel.setShowTotals(showRowSums);
		if (showRowSums) {
			if (columnCount == 1) {
				((DefaultRulerModel) rowHeader.getColumnModel()).insertColumns(1, 1);
				scrollGrid.setRowHeader(rowHeader);
			}
		} else {
			if (columnCount == 2) {
				((DefaultRulerModel) rowHeader.getColumnModel()).removeColumns(1, 1);
				scrollGrid.setRowHeader(rowHeader);
			}
		}

		// The column header keeps the same rule with its row model: one row means no sum row yet,
		// two rows means one is shown.
		colHeaderGridModel.setShowTotals(showColumnSums);
		int rowCount = columnHeader.getRowModel().getCount();
		if (viewPanel.isShowColumnSums()) {
			if (rowCount == 1) {
				((DefaultRulerModel) columnHeader.getRowModel()).insertRows(0, 1);
				scrollGrid.setColumnHeader(columnHeader);
			}
		} else {
			if (rowCount == 2) {
				((DefaultRulerModel) columnHeader.getRowModel()).removeRows(1, 1);
				scrollGrid.setColumnHeader(columnHeader);
			}
		}
	}

	/**
	 * Replaces the edited element and resets both visible lists to the graph's full nodesets,
	 * which discards earlier hiding and sorting. The search panel is cleared before update
	 * re-initialises it with the new graph.
	 */
	public void loadEditor(IDynamicMetaNetworkElement element) {
		graph = (Graph)element;

		visibleSourceNodes.setContainerAndList(graph.getSourceNodeClass());
		visibleTargetNodes.setContainerAndList(graph.getTargetNodeClass());

		searchPanel.clear();
		update();
	}

	public IDynamicMetaNetworkElement getEditorElement() {
		return graph;
	}

	public void updateEditor() {
		validate();
		repaint();
	}

	/**
	 * Decides how much to refresh from the changed element. A change to the graph's own
	 * meta-matrix or to this graph reloads everything. A node added to or removed from either of
	 * its nodesets also reloads, since row and column counts change. Other node changes and any
	 * other element only revalidate and repaint.
	 */
	public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement changed) {

		if(changed instanceof MetaMatrix){//Metamatrix is a special case where it should only update if the current graph resides in the metamatrix that's changed
			MetaMatrix changedMetaMatrix = (MetaMatrix)changed;
			if(getGraph().getMetaMatrix() == changedMetaMatrix){
				loadEditor(getGraph());
			}
		}else if (changed instanceof Graph) {
			Graph updatedGraph = (Graph)changed;
			if (updatedGraph == getGraph()) {
				loadEditor(updatedGraph);
			}
		} else if (changed instanceof OrgNode) {
			Nodeset changedContainer = ((OrgNode)changed).getContainer();
			if ((changedContainer == getGraph().getSourceNodeClass()) || (changedContainer == getGraph().getTargetNodeClass())) {
				if ((eventType == IDynamicMetaNetworkEventSource.EventType.ADD_EVENT) || (eventType == IDynamicMetaNetworkEventSource.EventType.REMOVE_EVENT)) {
					//rebuild because the grid model is out of date
					loadEditor(getGraph());
				} else {
					updateEditor();
				}
			}
		} else {
			updateEditor();
		}
	}


	private Graph getGraph(){
		return graph;
	}

	private void createMenuItem(JMenu menu, String name, ActionListener listener) {
		JMenuItem temp = new JMenuItem(name);
		temp.addActionListener(listener);

		menu.add(temp);
	}

	/**
	 * Builds the five toolbar menus once; addButtons later places them on the menu bar when the
	 * grid is first created.
	 */
	private void createButtons() {
		convertEdgesButton = new JMenu("Convert Links");
		convertEdgesButton.setToolTipText("<html>Mathematically transform all link values in the network" );
		createConvertEdgesPopupMenuItems();

		removeEdgesButton = new JMenu("Remove Links");

		createMenuItem(removeEdgesButton, "Remove All Links", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				graph.clearLinks();
				validate();
				repaint();
			}
		});

		// Delegates to the controller, which acts on its own selection of graphs rather than on
		// the graph field.
		createMenuItem(removeEdgesButton, "Remove links by value", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.removeEdgesFromSelectedGraphs();
			}
		});

		// Shares REMOVE_SELF_LOOPS_ACTION, so updateButtons disables this item for non-square
		// graphs.
		removeEdgesButton.add(REMOVE_SELF_LOOPS_ACTION);

		highlightButton = new JMenu("Highlight");
		highlightButton.setToolTipText("<html>Highlight rows and columns.");
		createHighlightButtonPopupMenuItems();

		hideButton = new JMenu("Hide");
		hideButton.setToolTipText("<html>Hide rows and columns.");
		createHideButtonPopupMenuItems();

		viewSettingsMenu = new JMenu("Display Options");
		viewSettingsMenu.setToolTipText("<html>Change how the grid looks");
		viewPanel.configureMenu(viewSettingsMenu);
	}

	private void createConvertEdgesPopupMenuItems() {
		
		// The submenu is tied to SYMMETRIZE_ACTION so it can be enabled only for square graphs.
		JMenu subMenu = new JMenu(SYMMETRIZE_ACTION);

		// One item per symmetrize method; each captures its method in a final local for use in the
		// anonymous action.
		for (final TransformParameters.SymmetrizeMethod tmp : TransformParameters.SymmetrizeMethod.values()) {
			final TransformParameters.SymmetrizeMethod method = tmp;

			AbstractAction symmeterizeEdges = new AbstractAction(method.toString()) {
				public void actionPerformed(ActionEvent e) {
					controller.getDatasetController().symmetrizeSelectedGraphs(method);
				}
			};

			subMenu.add(symmeterizeEdges);
		}
		convertEdgesButton.add(subMenu);

		// One item per LinkWeightConversion value; the chosen value is passed to
		// convertLinkWeights with this panel as dialog parent.
		for (Measures.LinkWeightConversion tmp : Measures.LinkWeightConversion.values()) {
			
			final Measures.LinkWeightConversion conversion = tmp;

			JMenuItem item = new JMenuItem(tmp.toString());
			convertEdgesButton.add(item);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					convertLinkWeights(GraphEditorPanel.this, conversion);
				}
			});
		}
	}

	private void createHighlightButtonPopupMenuItems() {
		highlightButton.add(UNHIGHLIGHT_ALL_ACTION);
		highlightButton.add(HIGHLIGHT_ISOLATES_HEADER_ACTION);
	}

	private void createHideButtonPopupMenuItems() {
		hideButton.add(UNHIDE_ALL_ACTION);
		hideButton.add(HIDE_HIGHLIGHTED_ROWS);
		hideButton.add(HIDE_HIGHLIGHTED_COLUMNS);
	}

	/**
	 * Runs only for square graphs. Self-loops are gathered in a separate list first, then removed,
	 * so the graph's link collection is not changed while it is being iterated. A message reports
	 * the count, e.g. "Successfully removed 3 self-loop(s).", or says none were found.
	 */
	protected void removeSelfLoops() {
		if (graph.isSquare()) {
			List<Edge> selfLoops = new ArrayList<Edge>();

			for (Edge tmp : graph.getLinks()) {
				if (tmp.isSelfLoop()) {
					selfLoops.add(tmp);
				}
			}

			for (Edge tmp : selfLoops) {
				graph.removeEdge(tmp);
			}

			String title = "Remove Self-Loops Completed";
			if (!selfLoops.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Successfully removed " + selfLoops.size() + " self-loop(s).", title, JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(this, "The network did not contain any self-links.", title, JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Applies one link-weight conversion to the whole graph. Collapse and the three numeric-input
	 * cases ask the user first and change nothing when the dialog is cancelled. Typed values pass
	 * through Float.valueOf, which throws NumberFormatException for non-numeric text.
	 */
	protected void convertLinkWeights( Component parent, Measures.LinkWeightConversion tmp ) {
		switch (tmp) {
		case BINARIZE:
			Measures.binarize(graph);
			break;
		case COLLAPSE:
			// The dialog is modal, so setVisible blocks until it closes and isOkay can then be
			// read.
			CollapseDialog dialog = new CollapseDialog();
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
			if (dialog.isOkay()) {
				Measures.collapseEdgeWeights(graph, dialog.getLowerBound(), dialog.getUpperBound());
			}
			break;
		case NEGATE:
			Measures.negateEdgeWeights(graph);
			break;
		case INVERT:
			Measures.invertEdgeWeights(graph);
			break;
		case LOG:
			Measures.logorithmEdgeWeights(graph);
			break;
		case ABSOLUTE_VALUE:
			Measures.absoluteValueEdgeWeights(graph);
			break;
		case SCALE: {
			// Passes the typed factor with a zero second argument; entering 3 calls
			// linearTransformEdgeWeights(graph, 3.0f, 0.0f).
			String answer = JOptionPane.showInputDialog(parent, "<html>Set a scaling factor:", new Float(2.0f));
			if (answer != null) {
				Measures.linearTransformEdgeWeights(graph, Float.valueOf(answer), 0.0f);
			}
		}
		break;
		case ROW_NORMALIZE: 
			Measures.rowNormalizeEdgeWeights(graph);
			break;
		case INCREMENT: {
			// Keeps the first argument at 1.0 and passes the typed value second, e.g. 2 gives
			// linearTransformEdgeWeights(graph, 1.0f, 2.0f).
			String answer = JOptionPane.showInputDialog(parent, "<html>Set an increment:",new Float(1.0f));
			if (answer != null) {
				Measures.linearTransformEdgeWeights(graph, 1.0f, Float.valueOf(answer));
			}			
		}
		break;
		case SUBTRACT: {
			// Uses -1.0 as the first argument with the typed constant second; entering 5 calls
			// linearTransformEdgeWeights(graph, -1.0f, 5.0f).
			String answer = JOptionPane.showInputDialog(parent, "<html>Set a constant:", new Float(1.0f));
			if (answer != null) {
				Measures.linearTransformEdgeWeights(graph, -1.0f, Float.valueOf(answer));
			}			
		}
		break;
		}
	}

	/**
	 * Glue between the menus and the list-view button pushes that button to the right edge of the
	 * bar.
	 */
	protected void addButtons() {
		menuBar.add(convertEdgesButton);
		menuBar.add( removeEdgesButton);
		menuBar.add( highlightButton);
		menuBar.add( hideButton);
		menuBar.add( viewSettingsMenu);
		menuBar.add( Box.createGlue());
		menuBar.add( viewPanel.changeToListView);

		WindowUtils.setOpaqueRecursive(menuBar, false);
	}

	/**
	 * Both operations depend on source and target being the same nodeset, so they are enabled only
	 * when graph.isSquare().
	 */
	protected void updateButtons() {
		SYMMETRIZE_ACTION.setEnabled(graph.isSquare());
		REMOVE_SELF_LOOPS_ACTION.setEnabled(graph.isSquare());
	}

	/**
	 * The first call after loadEditor builds the grid; later calls only resize and refill it.
	 * Either way the search panel and the square-only actions are refreshed for the current graph.
	 */
	public void update() {
		if (grid == null) {
			// first run
			createGrid();
		} else {
			updateGrid();
		}

		searchPanel.initialize(graph);

		updateButtons();
		validate();
	}

	/**
	 * Builds the grid, headers and scroll pane, and lays out the panel once. The visible lists are
	 * reset to the full nodesets here too, so the initial row and column counts match the model's
	 * node lists.
	 */
	protected void createGrid() {
		visibleSourceNodes.setContainerAndList(graph.getSourceNodeClass());
		visibleTargetNodes.setContainerAndList(graph.getTargetNodeClass());

		int numberOfRows = visibleSourceNodes.getSize();
		int numberOfColumns = visibleTargetNodes.getSize();
		boolean binaryView = viewPanel.isBinaryView();

		// -- Set up the grid
		gridModel = createGridModel(binaryView);
		gridModel.setSourceNodes(visibleSourceNodes.getList());
		gridModel.setTargetNodes(visibleTargetNodes.getList());

		// Built through the overridable factory so subclasses can supply their own grid type.
		grid = createGrid(numberOfRows, numberOfColumns, binaryView);

		grid.setGridModel(gridModel);
		grid.setToolTipText("");

		DefaultStyleModel styleModel = new DefaultStyleModel();
		JCheckBox component = new JCheckBox();
		component.setNextFocusableComponent(grid);

		// Boolean cells use a checkbox editor that starts on a double click and BinaryCellRenderer
		// for display.
		GenericCellEditor editor = new GenericCellEditor(component);
		editor.setClickCountToStart(2);

		styleModel.setEditor(Boolean.class, editor);
		styleModel.setRenderer(Boolean.class, new BinaryCellRenderer());

		CellStyle style = new DefaultCellStyle();
		style.setBackgroundColor(getBackground());
		styleModel.setDefaultCellStyle(style);

		grid.setStyleModel(styleModel);

		// 1 marks the row header, 0 the column header
		rowHeader = new GraphHeader(grid, 1);
		configureHeader(rowHeader);

		columnHeader = new GraphHeader(grid, 0);
		configureHeader(columnHeader);

		// Header models share the grid's ruler models and the cell model, so row heights, column
		// widths and totals follow the main grid. The last argument chooses rows (1) or columns
		// (0), matching the GraphHeader arguments above.
		rowHeaderGridModel = new GraphHeaderGridModel( grid.getRowModel(), gridModel, graph.getSourceNodeClass(), 1);
		rowHeaderGridModel.setEditable(false);
		rowHeader.setGridModel(rowHeaderGridModel);

		colHeaderGridModel = new GraphHeaderGridModel( grid.getColumnModel(), gridModel, graph.getTargetNodeClass(), 0);
		colHeaderGridModel.setEditable(false);
		columnHeader.setGridModel(colHeaderGridModel);

		scrollGrid = new JScrollGrid(grid);
		scrollGrid.setColumnHeader(columnHeader);
		scrollGrid.setRowHeader(rowHeader);

		// 	-- So scrollgrid can update headers when rulermodels change
		grid.getRowModel().addRulerModelListener(scrollGrid);
		// Lets the scroll grid update its headers when rows or columns are inserted or removed.
		grid.getColumnModel().addRulerModelListener(scrollGrid);

		scrollGrid.setPreferredSize(new Dimension(200, 400));

		// -- SET THE LAYOUT
		WindowUtils.VerticalBoxPanel north = new WindowUtils.VerticalBoxPanel();
		north.alignLeft(menuBar);
		north.strut(5);
		north.alignLeft(searchPanel);

		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(scrollGrid, BorderLayout.CENTER);

		// -- CREATE THE BUTTONS
		addButtons();
		// Makes the scroll grid see-through so the panel background shows behind it.
		WindowUtils.setOpaqueRecursive(scrollGrid, false);
	}

	/**
	 * Pushes the current visible lists into the header and cell models and resizes the grid to
	 * match. Callers change the lists first and then call this; it also clears every selection,
	 * since selected indices refer to the old ordering.
	 */
	private void updateGrid() {
		if (graph == null) {
			//Right now we dont support editing the networks
			add(new JLabel("This network cannot be edited."));
			this.repaint();
			return;
		}

		// Ends any cell edit in progress before the grid's rows and columns change under it.
		GridUtilities.stopCurrentCellEditing(grid);

		// Old sizes come from the header models before they receive the new lists; resizeGrid
		// needs both, e.g. 10 rows before and 7 after hiding three.
		int previousRows = rowHeaderGridModel.getRowCount();
		int previousColumns = colHeaderGridModel.getColumnCount();

		int numberOfRows = visibleSourceNodes.getSize();
		int numberOfColumns = visibleTargetNodes.getSize();

		rowHeaderGridModel.setNodeList(visibleSourceNodes.getList());
		colHeaderGridModel.setNodeList(visibleTargetNodes.getList());

		gridModel.setGraph(graph);
		gridModel.setSourceNodes(visibleSourceNodes.getList());
		gridModel.setTargetNodes(visibleTargetNodes.getList());
		GridUtilities.resizeGrid(grid, scrollGrid, previousRows, numberOfRows, previousColumns, numberOfColumns);

		grid.getSelectionModel().clearSelection();
		rowHeader.getSelectionModel().clearSelection();
		columnHeader.getSelectionModel().clearSelection();

		validate();
		repaint();
	}

	/**
	 * Override this in a subclass to create a GraphGridModel of your own type.
	 *
	 * @return an instance of GraphGridModel.
	 */
	protected GraphGridModel createGridModel(boolean binaryView) {
		return new GraphGridModel(graph, binaryView);
	}

	/**
	 * Override this in a subclass to create a GraphGrid of your own type.
	 *
	 * @return an instance of GraphGrid.
	 */
	protected GraphGrid createGrid(int rows, int columns, boolean binaryView) {
		return new GraphGrid(this, rows, columns,binaryView);
	}

	/**
	 * Writes one user-chosen value into the diagonal cells; a cancelled prompt leaves the grid
	 * unchanged.
	 */
	public void setDiagonalWithUserPrompt() {
		Object answer = getNewValue();
		if (answer == null)
			return;
		grid.setDiagonal(answer);
	}

	/**
	 * Grows the nodesets so a block of the given size placed at the start position fits. Pasting 3
	 * rows at row 4 needs 7 source nodes. Returns true when either nodeset gained nodes, so the
	 * caller knows the grid must be rebuilt.
	 */
	public boolean expand(int columns, int rows, int startColumn, int startRow) {
		boolean answer = false;

		if (expandIfNeeded(graph.getSourceNodeClass(), rows + startRow).size() > 0) {
			answer = true;
		}

		if (expandIfNeeded(graph.getTargetNodeClass(), columns + startColumn).size() > 0) {
			answer = true;
		}
		return answer;
	}

	/**
	 * Resizes the nodeset only when it is too small and returns the nodes created. For a size of 5
	 * and a desired size of 8 it returns the nodes at indices 5, 6 and 7; when no growth is needed
	 * it returns an empty list.
	 */
	private List<OrgNode> expandIfNeeded(Nodeset m, int desiredSize) {
		List<OrgNode> answer = new ArrayList<OrgNode>();
		int currentSize = m.size();
		if (desiredSize > currentSize) {
			m.resize(desiredSize);
			for (int i = currentSize; i < desiredSize; i++) {
				answer.add(m.getNode(i));
			}
		}
		return answer;
	}

	/**
	 * Clipboard text is parsed as Double cells, matching the numeric link values.
	 */
	public ClipboardDataArray parseClipboardData(String data) throws NumberFormatException, ClipboardDataArray.FormatException {
        return new ClipboardDataArray(data, Double.class);
    }

	public JGrid getGrid() {
		return grid;
	}

	public AbstractGridModel getGridModel() {
		return gridModel;
	}

	@Override
	protected void configureSelectedCellContextMenu(JPopupMenu contextMenu) {
		super.configureSelectedCellContextMenu(contextMenu);
		contextMenu.add(SET_SELECTED_CELLS_ACTION);
		contextMenu.add(CLEAR_SELECTED_CELLS_ACTION);
	}

	/**
	 * Choices offered for cells in binary view; toString supplies the label shown in the dialog.
	 */
	private enum BinaryValues {
		TRUE_POSITIVE(1, "True (+1)"),
		FALSE(0, "False (0)"),
		TRUE_NEGATIVE(-1, "True (-1)");

		Integer value;
		String label;

		BinaryValues(Integer value, String label) {
			this.value = value;
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}

		public Integer getValue() {
			return value;
		}
	}

	/**
	 * Returns the value typed or chosen by the user, or null if the dialog was cancelled. In
	 * binary view the chosen choice becomes the text of its integer, so "True (-1)" yields "-1";
	 * in numeric view the typed text is returned as it stands.
	 */
	public Object getNewValue() {
		Object answer;
		if (gridModel.isBinaryView()) {
			answer = JOptionPane.showInputDialog(getRootPane(), "Select the new value for the selected cells", "Set Values", JOptionPane.INFORMATION_MESSAGE, null, BinaryValues.values(), new Boolean(true));
		} else {
			answer = JOptionPane.showInputDialog(getRootPane(), "Enter new value for selected cells:", "Set selected cells", JOptionPane.INFORMATION_MESSAGE);
		}
		if (answer == null) {
			return null;
		}
		if (gridModel.isBinaryView()) {
			answer = ((BinaryValues) answer).getValue().toString();
		}

		return answer;
	}

	/**
	 * Builds one title filter per space-separated word and joins them with the given connector.
	 * Splitting on a single space leaves empty strings between repeated spaces; these are skipped,
	 * so "ab  cd" gives two filters.
	 */
	private FilterFactory.IFilter<OrgNode> createSearchFilter(String input, FilterFactory.Connector condition) {
		String[] searchWords = input.trim().split(" ");
		List<FilterFactory.IFilter<OrgNode>> filters = new ArrayList<FilterFactory.IFilter<OrgNode>>();
		for (String tmp : searchWords) {
			if (!tmp.isEmpty()) {
				filters.add(new NodeTitleFilter(tmp));
			}
		}

		FilterFactory.CompoundFilter<OrgNode> compoundFilter = new FilterFactory.CompoundFilter<OrgNode>(filters, condition);
		compoundFilter.setAcceptIfEmpty(false);
		return compoundFilter;
	}

	/**
	 * Highlights every row whose title passes the search. All hidden rows and columns are shown
	 * again first, so the search covers every source node. Earlier row highlights are replaced,
	 * while column highlights stay.
	 */
	private void runHighlightRowsFilter(String input, FilterFactory.Connector condition) {
		unhideAll();

		FilterFactory.IFilter<OrgNode> compoundFilter = createSearchFilter(input, condition);

		gridModel.clearHighlightedRowNodes();
		for (OrgNode tmp : visibleSourceNodes.getList()) {
			if (compoundFilter.accept(tmp)) {
				gridModel.addHighlightedRowNode(tmp);
			}
		}

		validate();
		repaint();
	}

	/**
	 * Column counterpart of runHighlightRowsFilter, working on the target nodes.
	 */
	private void runHighlightColumnsFilter(String input, FilterFactory.Connector condition) {
		unhideAll();
		FilterFactory.IFilter<OrgNode> compoundFilter = createSearchFilter(input, condition);

		gridModel.clearHighlightedColumnNodes();
		for (OrgNode tmp : visibleTargetNodes.getList()) {
			if (compoundFilter.accept(tmp)) {
				gridModel.addHighlightedColumnNode(tmp);
			}
		}

		validate();
		repaint();
	}

	/**
	 * Shows either the nodes that match the search or those that do not. Highlights are cleared
	 * first. The list is rebuilt from the full nodeset, not from the current visible list, so
	 * earlier hiding on that axis is discarded. A query with no filters shows every node.
	 */
	private void runSearchPanelResultsFilter(GraphEditorSearchPanel.SearchResultsOption showOnlyResults, NodeList nodeList, String input, FilterFactory.Connector condition) {
		clearHighlight();
		final FilterFactory.IFilter<OrgNode> one = createSearchFilter(input, condition);

		// Negates the search result but passes isEmpty through, so an empty query still shows all
		// nodes instead of hiding all of them.
		FilterFactory.IFilter<OrgNode> two = new FilterFactory.IFilter<OrgNode>() {
			public boolean isEmpty() {
				return one.isEmpty();
			}

			public boolean accept(OrgNode node) {
				return !one.accept(node);
			}
		};

		FilterFactory.IFilter<OrgNode> filter = (showOnlyResults == GraphEditorSearchPanel.SearchResultsOption.SHOW_ONLY_RESULTS) ? one : two;

		if (filter.isEmpty()) {
			nodeList.setAllVisible();
		} else {
			List<OrgNode> tempNodeList = new ArrayList<OrgNode>();

			for (OrgNode tmp : nodeList.getContainer().getNodeList()) {
				if (filter.accept(tmp)) {
					tempNodeList.add(tmp);
				}
			}

			nodeList.setList(tempNodeList);
		}
		updateGrid();
	}

	/**
	 * Right-click (button 3) on a header opens its context menu; other clicks are left to the
	 * header itself.
	 */
	private void configureHeader(final GraphHeader header) {
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int button = e.getButton();
				if (button == MouseEvent.BUTTON3) {
					showHeaderContextMenu(e, header);
				}
			}
		});
	}

	/**
	 * Records the header before adding items, because the header actions read that record when
	 * they run. Un-hide appears only when the header's list has hidden nodes, and hide only when
	 * something is selected.
	 */
	protected void configureHeaderContextMenu(GraphHeader header, JPopupMenu contextMenu) {
		graphHeaderContextMenuInfo.setGraphHeader(header);

		if (graphHeaderContextMenuInfo.getNodeList().hasHiddenNode()) {
			contextMenu.add(UNHIDE_ALL_HEADER_ACTION);
		}

		if (graphHeaderContextMenuInfo.getFirstSelected() >= 0) {
			contextMenu.add(HIDE_SELECTED_HEADER_ACTION);
		}

		JMenu sort = new JMenu("Sort");
		sort.add(SORT_ASCENDING_TITLE_ACTION);
		sort.add(SORT_ASCENDING_LINKS_ACTION);
		sort.addSeparator();

		sort.add(SORT_DESCENDING_TITLE_ACTION);
		sort.add(SORT_DESCENDING_LINKS_ACTION);
		contextMenu.add(sort);

		JMenu highlight = new JMenu("Highlight");

		highlight.add(UNHIGHLIGHT_ALL_ACTION);
		highlight.add(UNHIGHLIGHT_SELECTED_ACTION);
		highlight.add(HIGHLIGHT_SELECTED_ACTION);

		contextMenu.add(highlight);
	}

	/**
	 * The menu is placed at the click point converted into this panel's coordinates.
	 */
	private void showHeaderContextMenu(MouseEvent e, final GraphHeader header) {
		Point point = e.getLocationOnScreen();
		Point gridPos = new Point(point);
		JGrid grid = getGrid();
		SwingUtilities.convertPointFromScreen(gridPos, grid);

		JPopupMenu contextMenu = new JPopupMenu();

		configureHeaderContextMenu(header, contextMenu);
		if (contextMenu.getComponentCount() > 0) {
			SwingUtilities.convertPointFromScreen(point, this);
			contextMenu.show(this, point.x, point.y);
			repaint();
		}
	}

	/**
	 * Removes the selected header range from the visible list, working from the last index back to
	 * the first so each removal leaves the lower indices in place. A selection of 2 to 4 removes
	 * index 4, then 3, then 2.
	 */
	private void hideSelectedHeader() {
		int col = graphHeaderContextMenuInfo.getFirstSelected();
		int lastCol = graphHeaderContextMenuInfo.getLastSelected();

		while (lastCol >= col) {
			graphHeaderContextMenuInfo.getNodeList().removeNode(lastCol);
			--lastCol;
		}
		updateGrid();
	}

	private void unhideHeader() {
		graphHeaderContextMenuInfo.getNodeList().setAllVisible();
		updateGrid();
	}

	private void unhideAll() {
		visibleSourceNodes.setAllVisible();
		visibleTargetNodes.setAllVisible();
		updateGrid();
	}

	private void sortHeaderDescendingByTitle() {
		graphHeaderContextMenuInfo.getNodeList().sortDescending();
		updateGrid();
	}

	private void sortHeaderAscendingByTitle() {
		graphHeaderContextMenuInfo.getNodeList().sortAscending();
		updateGrid();
	}

	/**
	 * Link-count sorting ranks by the grid model's row or column sums, chosen by which header
	 * opened the menu.
	 */
	private void sortHeaderDescendingByLinkCount() {
		boolean rows = graphHeaderContextMenuInfo.isRowHeader();
		graphHeaderContextMenuInfo.getNodeList().applyComparator(new DegreeComparator(rows, false));
		updateGrid();
	}

	private void sortHeaderAscendingByLinkCount() {
		boolean rows = graphHeaderContextMenuInfo.isRowHeader();
		graphHeaderContextMenuInfo.getNodeList().applyComparator(new DegreeComparator(rows, true));
		updateGrid();
	}

	private void clearHighlight(){
		gridModel.clearHighlightedNodes();
		validate();
		repaint();
	}
	
	/**
	 * Walks the selected header range and removes each node from the row or column highlight set,
	 * following the header that opened the menu.
	 */
	private void unhighlightSelected() {
		for (OrgNode temp : graphHeaderContextMenuInfo.getSelectedNodes()) {
			if (graphHeaderContextMenuInfo.isRowHeader()) {
				gridModel.removeHighlightedRowNode(temp);
			} else {
				gridModel.removeHighlightedColumnNode(temp);
			}
		}

		validate();
		repaint();
	}

	private void highlightSelected() {
		for (OrgNode temp : graphHeaderContextMenuInfo.getSelectedNodes()) {
			if (graphHeaderContextMenuInfo.isRowHeader()) {
				gridModel.addHighlightedRowNode(temp);
			} else {
				gridModel.addHighlightedColumnNode(temp);
			}
		}

		validate();
		repaint();
	}

	/**
	 * A visible row is highlighted when none of its outgoing neighbours are visible columns, and a
	 * visible column when none of its incoming neighbours are visible rows. Hidden nodes therefore
	 * count as absent: a row linked only to hidden columns is treated as isolated. Existing
	 * highlights are kept and added to.
	 */
	protected void highlightIsolates() {
		for (OrgNode tmp : visibleSourceNodes.getList()) {
			Set<OrgNode> neighbors = graph.getOutgoingNeighbors(tmp);
			neighbors.retainAll(visibleTargetNodes.getList());

			if (neighbors.isEmpty()) {
				gridModel.addHighlightedRowNode(tmp);
			}
		}

		for (OrgNode tmp : visibleTargetNodes.getList()) {
			Set<OrgNode> neighbors = graph.getIncomingNeighbors(tmp);
			neighbors.retainAll(visibleSourceNodes.getList());

			if (neighbors.isEmpty()) {
				gridModel.addHighlightedColumnNode(tmp);
			}
		}

		validate();
		repaint();
	}

	/**
	 * Removes every highlighted row node from the visible source list, then refreshes the grid.
	 */
	protected void hideHighlightedRows() {
		for (OrgNode tmp : gridModel.getHighlightedRowNodes()) {
			visibleSourceNodes.removeNode(tmp);
		}

		updateGrid();
	}

	protected void hideHighlightedColumns() {
		for (OrgNode tmp : gridModel.getHighlightedColumnNodes()) {
			visibleTargetNodes.removeNode(tmp);
		}

		updateGrid();
	}

	public JPanel getPanel(){
		return this;
	}

	/**
	 * Matches a node when its title contains the given word, using the wildcard-to-regex
	 * conversion from WildcardGridFilter. isEmpty records whether the word was blank.
	 */
	private class NodeTitleFilter implements FilterFactory.IFilter<OrgNode> {
		private final Pattern regex;
		private final boolean isEmpty;

		public NodeTitleFilter(String testString) {
			isEmpty = testString.trim().isEmpty();
			regex = WildcardGridFilter.createRegexPattern(testString, FilterFactory.MatchOperation.CONTAINS);
		}

		public boolean accept(OrgNode node) {
			return WildcardGridFilter.isMatch(regex, node.getTitle());
		}

		public boolean isEmpty() {
			return isEmpty;
		}
	}

	/**
	 * Modal dialog that asks for the lower and upper bounds used by the collapse conversion.
	 */
	private class CollapseDialog extends OkayCancelDialog {

		private final LabeledSpinnerComponent lowerControl = new LabeledSpinnerComponent("Lower value:");
		private final LabeledSpinnerComponent upperControl = new LabeledSpinnerComponent("Upper value:");

		public CollapseDialog() {
			super(null, Dialog.ModalityType.APPLICATION_MODAL);
			setTitle("Collapse Link Values");
			setOkayButtonText("Collapse");
			// Both spinners start at 1.0, move in steps of 0.1 and are limited to plus or minus
			// 999999.
			lowerControl.setModel(new SpinnerNumberModel(1.0, -999999.0, 999999.0, 0.1));
			upperControl.setModel(new SpinnerNumberModel(1.0, -999999.0, 999999.0, 0.1));

			Box panel = Box.createVerticalBox();
			panel.add(Box.createVerticalStrut(5));
			panel.add(WindowUtils.wrapLeft(lowerControl));
			panel.add(Box.createVerticalStrut(3));
			panel.add(WindowUtils.wrapLeft(upperControl));

			super.setNorthComponent(WindowUtils.alignLeft("<html>Converts links with values in [lower,upper] into" + "<br>binary valued links (of value one)."));
			super.setCenterComponent(panel);
			pack();
		}

		/**
		 * The spinner's double is narrowed to float for Measures.collapseEdgeWeights.
		 */
		public float getLowerBound() {
			return (float) ((double) lowerControl.getDoubleValue());
		}

		public float getUpperBound() {
			return (float) ((double) upperControl.getDoubleValue());
		}
	}

	/**
	 * Resolves everything a header action needs from the stored header: the node list, the
	 * selected index range and whether it is the row header. setGraphHeader must be called first,
	 * which configureHeaderContextMenu does before the menu appears.
	 */
	private class GraphHeaderContextMenuInfo {

		private GraphHeader header;

		public void setGraphHeader(GraphHeader header) {
			this.header = header;
		}

		public NodeList getNodeList() {
			return isRowHeader() ? visibleSourceNodes : visibleTargetNodes;
		}

		/**
		 * Row headers select rows and column headers select columns, so the index comes from the
		 * matching axis of the header's selection model.
		 */
		public int getFirstSelected() {
			return isRowHeader() ? header.getSelectionModel().getFirstSelectedRow() : header.getSelectionModel().getFirstSelectedColumn();
		}

		public int getLastSelected() {
			return isRowHeader() ? header.getSelectionModel().getLastSelectedRow() : header.getSelectionModel().getLastSelectedColumn();
		}

		/**
		 * Returns the nodes from the first to the last selected index inclusive, e.g. indices 1 to
		 * 3 give three nodes. It relies on header indices matching positions in the visible list,
		 * which updateGrid keeps in step.
		 */
		public List<OrgNode> getSelectedNodes() {
			List<OrgNode> answer = new ArrayList<OrgNode>();

			int first = getFirstSelected();
			int last = getLastSelected();

			for (int i = first; i <= last; i++) {
				answer.add(getNodeList().getNode(i));
			}

			return answer;
		}

		public boolean isRowHeader() {
			return header == rowHeader;
		}
	}

	/**
	 * Orders nodes by their row or column sum in the grid model. The sums are read once at
	 * construction and keyed by node, so the sort does not depend on the positions changing while
	 * it runs.
	 */
	private class DegreeComparator implements Comparator<OrgNode> {

		private final Map<OrgNode, Float> degreeMap = new HashMap<OrgNode, Float>();
		private final boolean ascending;

		DegreeComparator(boolean rows, boolean ascending) {
			this.ascending = ascending;

			// Row or column i of the grid model corresponds to the i-th node of the visible list,
			// so the counter pairs each node with its sum.
			int i = 0;
			if (rows) {
				for (OrgNode tmp : visibleSourceNodes.getList()) {
					degreeMap.put(tmp, gridModel.getRowSum(i++));
				}
			} else {
				for (OrgNode tmp : visibleTargetNodes.getList()) {
					degreeMap.put(tmp, gridModel.getColumnSum(i++));
				}
			}
		}

		/**
		 * Descending order just negates the ascending comparison.
		 */
		public int compare(OrgNode o1, OrgNode o2) {
			int x = degreeMap.get(o1).compareTo(degreeMap.get(o2));
			return ascending ? x : -x;
		}
	}

	/**
	 * Holds the display options shown in the "Display Options" menu and the list-view button; the
	 * binary and numeric items are grouped so exactly one is selected.
	 */
	private class ViewPanel {

		private final JRadioButtonMenuItem binaryView = new JRadioButtonMenuItem("Binary link values", true);
		private final JRadioButtonMenuItem numericView = new JRadioButtonMenuItem("Numeric link values");
		private final JCheckBoxMenuItem showRowSums = new JCheckBoxMenuItem("Display row sums", false);
		private final JCheckBoxMenuItem showColumnSums = new JCheckBoxMenuItem("Display column sums", false);
		private JButton changeToListView = new JButton("Show list");

		public ViewPanel() {
			ButtonGroup group = new ButtonGroup();
			group.add(binaryView);
			group.add(numericView);
		}

		public void configureMenu(JMenu topLevelMenu) {

			topLevelMenu.add(binaryView);
			topLevelMenu.add(numericView);
			topLevelMenu.addSeparator();
			topLevelMenu.add(showRowSums);
			topLevelMenu.add(showColumnSums);

			// The button is given its listener only here, so configureMenu must run once for it to
			// work; createButtons does that.
			changeToListView.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					parent.setGraphEditorListView();
				}
			});
		}

		public boolean isBinaryView() {
			return binaryView.isSelected();
		}

		public boolean isShowRowSums() {
			return showRowSums.isSelected();
		}

		public boolean isShowColumnSums() {
			return showColumnSums.isSelected();
		}

		/**
		 * Every option item fires the same listener, which re-applies all settings through
		 * configureView.
		 */
		public void addActionListener(ActionListener listener) {
			binaryView.addActionListener(listener);
			numericView.addActionListener(listener);
			showRowSums.addActionListener(listener);
			showColumnSums.addActionListener(listener);
		}
	}

	/**
	 * Wraps GraphEditorSearchPanel and routes its events: highlight searches go to the highlight
	 * filters, and the other options go to runSearchPanelResultsFilter for the matching axis.
	 */
	private class SearchPanel extends JPanel {

		private final GraphEditorSearchPanel searchPanel = new GraphEditorSearchPanel();

		public SearchPanel() {
			super(new BorderLayout());
			WindowUtils.setOpaqueRecursive(this, false);

			add(searchPanel, BorderLayout.CENTER);
			add(Box.createVerticalStrut(5), BorderLayout.SOUTH);
			searchPanel.addEventListener(new GraphEditorSearchPanel.EventListener() {

				public void searchRowNodes(GraphEditorSearchPanel.SearchResultsOption option, String input, FilterFactory.Connector condition) {
					if (option == GraphEditorSearchPanel.SearchResultsOption.HIGHLIGHT_RESULTS) {
						runHighlightRowsFilter(input, condition);
					} else {
						runSearchPanelResultsFilter(option, visibleSourceNodes, input, condition);
					}
				}

				public void searchColumnNodes(GraphEditorSearchPanel.SearchResultsOption option, String input, FilterFactory.Connector condition) {
					if (option == GraphEditorSearchPanel.SearchResultsOption.HIGHLIGHT_RESULTS) {
						runHighlightColumnsFilter(input, condition);
					} else {
						runSearchPanelResultsFilter(option, visibleTargetNodes, input, condition);
					}
				}
				
				// Selects and scrolls to the cell for the given source and target. When either
				// node is hidden, the selection is left cleared and nothing is scrolled.
				public void findLink(OrgNode source, OrgNode target){
					//Clear Selection
					grid.getSelectionModel().clearSelection();
					int rowIndex = visibleSourceNodes.getList().indexOf(source);
					//Find nodes if they exist
					if(rowIndex >= 0){
						int columnIndex = visibleTargetNodes.getList().indexOf(target);
						if(columnIndex >= 0){
							grid.ensureCellInVisibleRect(rowIndex, columnIndex);
							grid.getSelectionModel().setSelectionRange(rowIndex, columnIndex, rowIndex, columnIndex);
						}
					}
					grid.repaint();
				}
			});
		}

		public void clear() {
			searchPanel.clear();
		}

		public void initialize(Graph graph){
			searchPanel.initialize(graph);
		}
	}
}
