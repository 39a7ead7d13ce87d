package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.WildcardGridFilter;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.keyset.view.GridUtilities;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.MetaMatrixToolPanel;
import edu.cmu.casos.ora.gui.matrixeditor.BinaryCellRenderer;
import edu.cmu.casos.ora.gui.matrixeditor.ClipboardDataArray;
import edu.cmu.casos.ora.gui.matrixeditor.IMatrixEditorView;
import edu.cmu.casos.ora.gui.matrixeditor.NumberCellEditor;
import edu.cmu.casos.ora.gui.matrixeditor.NumberCellRenderer;
import edu.cmu.casos.ora.gui.matrixeditor.grid.GraphGrid;
import edu.cmu.casos.ora.gui.matrixeditor.grid.GraphGridModel;
import edu.cmu.casos.ora.gui.matrixeditor.grid.NodeDegreeMap;
import edu.cmu.casos.ora.gui.matrixeditor.grid.NodeList;
import edu.cmu.casos.ora.gui.matrixeditor.header.GraphHeader;
import edu.cmu.casos.ora.gui.matrixeditor.header.GraphHeaderCellValue;
import edu.cmu.casos.ora.gui.matrixeditor.header.GraphHeaderGridModel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.charts.ChartController;
import edu.cmu.casos.ora.gui.matrixeditor.panel.charts.GraphEditorChartDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.charts.GraphEditorNodeHistogram;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.GraphEditorSearchPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.SelectNodesByDegreeDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.controller.EditorController;

import gnu.trove.set.hash.THashSet;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.DefaultCellStyle;
import net.sf.jeppers.grid.DefaultRulerModel;
import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GenericCellEditor;
import net.sf.jeppers.grid.JGrid;
import net.sf.jeppers.grid.JScrollGrid;

public class GraphEditorPanel extends AbstractEditorPanel implements IMatrixEditorView {
	public enum SelectionType {
		ROW, COLUMN, ALL, NONE;

		/**
		 * Maps each type to its complement: ROW and COLUMN swap, and ALL and NONE swap.
		 */
		public static SelectionType getOpposite(SelectionType type) {
			if (type == ROW) {
				return COLUMN;
			} else if (type == COLUMN) {
				return ROW;
			} else if (type == ALL) {
				return NONE;
			} else if (type == NONE) {
				return ALL;
			}
			return null;
		}
	}

	private enum BinaryValues {
		/**
		 * The binary choices store 1, 0 and -1. toString gives the label shown in the selection
		 * dialog.
		 */
		TRUE_POSITIVE(1, "True (+1)"), FALSE(0, "False (0)"), TRUE_NEGATIVE(-1, "True (-1)");

		Integer v;
		String label;

		BinaryValues(Integer i, String s) {
			v = i;
			label = s;
		}

		@Override
		public String toString() {
			return label;
		}

		public Integer getValue() {
			return v;
		}
	}

	public static class DegreeComparator implements Comparator<String> {
		private final NodeDegreeMap degreeMap;
		private final boolean rowDegree;
		private final boolean ascending;

		DegreeComparator(GraphEditorPanel graphEditor, boolean isRowDegree, boolean isAscending) {
			// The degree map is taken once, when the comparator is built, so edits made later are
			// not reflected in an ongoing sort.
			degreeMap = graphEditor.getGridModel().createNodeDegreeMap();
			rowDegree = isRowDegree;
			ascending = isAscending;
		}

		@Override
		public int compare(String nodeId1, String nodeId2) {
			int diff = 0;
			if (rowDegree) {
				// Row sums are boxed as Float to compare. Descending order is the negated
				// ascending result.
				diff = (Float.valueOf(degreeMap.getRowSum(nodeId1))).compareTo(Float.valueOf(degreeMap.getRowSum(nodeId2)));
			} else {
				diff = (degreeMap.getColSum(nodeId1)).compareTo(degreeMap.getColSum(nodeId2));
			}
			return ascending ? diff : -diff;
		}
	}

	protected MetaMatrixToolPanel parent;

	protected Graph graph;
	private GraphGridModel gridModel;
	private GraphGrid grid;
	private GraphHeaderGridModel rowHeaderGridModel;
	private GraphHeader rowHeader;
	private GraphHeaderGridModel colHeaderGridModel;
	private GraphHeader columnHeader;
	private GraphEditorMenuBar menuBar;

	/**
	 * Search panel at the top of the panel. Allows searching and filtering
	 * nodes by name or attribute.
	 */
	protected final SearchPanel searchPanel;

	protected JScrollGrid scrollGrid;
	protected GraphEditorStatusPanel statusPanel;
	/**
	 * Selection listener invoked whenever a node is selected or deselected.
	 */
	protected IKeySetSelectionListener<String> nodeSelectionListener;

	/**
	 * For context menu selection.
	 */
	private java.awt.Point contextMenuGridPoint;

	public GraphEditorPanel(MetaMatrixToolPanel parent) {
		this(parent.getOraFrame().getController());
		this.parent = parent;
	}

	public GraphEditorPanel(OraController oraController) {
		super(oraController);

		setBorder(new EmptyBorder(5, 5, 0, 5));
		searchPanel = new SearchPanel();
		statusPanel = new GraphEditorStatusPanel();

		menuBar = new GraphEditorMenuBar(this);
		menuBar.createMenus();
		WindowUtils.setOpaqueRecursive(menuBar, false);

		nodeSelectionListener = new IKeySetSelectionListener<String>() {
			@Override
			public void keySetSelectionPerformed(String key, boolean isSelected) {
				// Any change in node selection refreshes the status counts and the menu enabling
				// that depends on them.
				updateStatus();
				updateMenus();
			}

			@Override
			public void keySetSelectionPerformed(Collection<String> keys, boolean isSelected) {
				updateStatus();
				updateMenus();
			}
		};
	}

	/**
	 * Configures the view.
	 * 
	 * @param isBinaryView
	 *            true if a binary view should be shown
	 * @param isRowMarginalSums
	 *            true if row totals are displayed
	 * @param isColMarginalSums
	 *            true if column totals are displayed
	 */
	protected void configureView(boolean isBinaryView, boolean isRowMarginalSums, boolean isColMarginalSums) {
		/*
		 * Stop any current cell editing before changing the view.
		 */
		GridUtilities.stopCurrentCellEditing(getGrid());
		gridModel.setBinaryView(isBinaryView);
		// Sums are computed when either axis shows totals. For example, row totals alone still
		// turn on sum computation.
		gridModel.setComputeSums(isRowMarginalSums | isColMarginalSums);

		// row headers
		int rowColumnCount = rowHeader.getColumnModel().getCount();
		rowHeaderGridModel.setShowTotals(isRowMarginalSums);

		if (isRowMarginalSums) {
			// The row header has one column for node names, plus a second 60-pixel column when row
			// totals are shown. The counts 1 and 2 are the only states expected.
			if (rowColumnCount == 1) {
				((DefaultRulerModel) rowHeader.getColumnModel()).insertColumns(1, 1); // Add
				// another
				// column.
				rowHeader.setColumnWidth(1, 60);
				// Setting the same header again makes the viewport pick up its new width. Without
				// it the added or removed column would be clipped or leave a gap.
				scrollGrid.setRowHeader(rowHeader); // Need to reset the header
				// to make sure viewport
				// knows width changes.
			}
			// else column already present
		} else {
			if (rowColumnCount == 2) {
				((DefaultRulerModel) rowHeader.getColumnModel()).removeColumns(1, 1); // Remove
				// second
				// column.
				scrollGrid.setRowHeader(rowHeader); // Need to reset the header
				// to make sure viewport
				// knows width changes.
			}
			// else no column present
		}

		// column headers
		colHeaderGridModel.setShowTotals(isColMarginalSums);

		int colRowCount = columnHeader.getRowModel().getCount();
		if (menuBar.isShowColumnSums()) {
			if (colRowCount == 1) {
				((DefaultRulerModel) columnHeader.getRowModel()).insertRows(0, 1); // Add
				// another
				// row
				scrollGrid.setColumnHeader(columnHeader);
			}
		} else {
			if (colRowCount == 2) {
				((DefaultRulerModel) columnHeader.getRowModel()).removeRows(1, 1); // Remove
				// second
				// row
				scrollGrid.setColumnHeader(columnHeader);
			}
		}
		validate();
		repaint();
	}

	@Override
	public void loadEditor(IDynamicMetaNetworkElement obj) {
		graph = (Graph) obj;
		if (graph != null) {
			searchPanel.clear();
			update();
		}
	}

	@Override
	public void resetEditor() {
		graph = null;
		if (gridModel != null) {
			gridModel.reset();
		}
	}

	@Override
	public IDynamicMetaNetworkElement getEditorElement() {
		return graph;
	}

	@Override
	public void updateEditor() {
		validate();
		repaint();
	}

	@Override
	public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement... elements) {
		// A null element array or a closed editor (no graph) ignores the event entirely.
		if (elements != null && getGraph() != null) {
			/*
			 * Refresh the entire panel if the network has changed, or update
			 * just the grid view (so any label changes are immediately
			 * reflected) if the nodesets change.
			 */
			boolean refreshEditor, reloadEditor;
			refreshEditor = reloadEditor = false;
			Graph graph = getGraph();
			MetaMatrix metamatrix = graph.getMetaMatrix();
			Nodeset sourceNodeset = graph.getSourceNodeset();
			Nodeset targetNodeset = graph.getTargetNodeset();
			// The loop stops as soon as a full reload is needed, because a reload also covers any
			// refresh that later elements would ask for.
			for (int i = 0; i < elements.length && !reloadEditor; i++) {
				IDynamicMetaNetworkElement elem = elements[i];
				if (elem instanceof MetaMatrix) {
					// Elements are matched by identity, not equals(), so only this editor's own
					// network, graph and nodesets trigger work.
					if (metamatrix == elem) {
						reloadEditor = true;
					}
				} else if (elem instanceof Graph) {
					if (graph == elem) {
						reloadEditor = true;
					}
				} else if (elem instanceof Edge) {
					Edge edge = (Edge) elem;
					if (graph == edge.getGraph()) {
						refreshEditor = true;
					}
				} else if (elem instanceof Nodeset) {
					Nodeset nodeset = (Nodeset) elem;
					if (sourceNodeset == nodeset || targetNodeset == nodeset) {
						reloadEditor = true;
					}
				} else if (elem instanceof OrgNode) {
					OrgNode node = (OrgNode) elem;
					Nodeset container = node.getContainer();
					if (sourceNodeset == container || targetNodeset == container) {
						// Adding or removing a node changes the grid's row or column count, so it
						// needs a full reload. Other node events, such as renames, only need a
						// repaint.
						if (eventType == IDynamicMetaNetworkEventSource.EventType.ADD_EVENT || eventType == IDynamicMetaNetworkEventSource.EventType.REMOVE_EVENT) {
							reloadEditor = true;
						} else {
							refreshEditor = true;
						}
					}
				}
			}

			if (reloadEditor) {
				// loadEditor also clears the search panel, so a structural change drops any active
				// text filter.
				loadEditor(getGraph());
			} else if (refreshEditor) {
				updateEditor();
			}
		}
	}

	public Graph getGraph() {
		return graph;
	}

	public boolean isSquareGraph() {
		return graph.isSquare();
	}

	@Override
	public void update() {
		// The grid and its headers are built only once. Later loads reuse them and only swap the
		// graph in the model, so listeners added in createGrid are not registered twice.
		if (grid == null) {
			createGrid();
		} else {
			// Pending edits are stopped before the graph is swapped, so an open editor does not
			// commit into the new graph.
			GridUtilities.stopCurrentCellEditing(grid);
			gridModel.setGraph(graph);
			updateGrid();
		}

		menuBar.updateButtons();
		updateStatus();
		updateMenus();
		validate();
	}

	public NodeList getSourceNodes() {
		return gridModel.getSourceNodes();
	}

	public NodeList getTargetNodes() {
		return gridModel.getTargetNodes();
	}

	protected void createGrid() {
		boolean isBinaryView = menuBar.isBinaryView();

		/*
		 * GraphGridModel is the model for the grid.
		 */
		gridModel = createGridModel(isBinaryView);

		gridModel.getSourceNodes().addKeySetSelectionListener(nodeSelectionListener);
		gridModel.getTargetNodes().addKeySetSelectionListener(nodeSelectionListener);

		/*
		 * GraphGrid is the JGrid that displays the data.
		 */
		grid = createGrid(gridModel.getRowCount(), gridModel.getColumnCount(), isBinaryView);
		grid.setGridModel(gridModel);

		/**
		 * Enable tool tips.
		 */
		grid.setToolTipText("");

		/*
		 * This has to go after the grid is created, because the
		 * ActionMapExtensions invoked here are configured to operate on the
		 * grid.
		 */
		configureActionMapExtensionsAfterGridCreated();

		/*
		 * The editor and renderer for the the cells depends on whether the view
		 * is binary or not, so use this StyleModel to control their type.
		 */
		GenericCellEditor dce = new GenericCellEditor(new JCheckBox());
		// Boolean cells start editing only on a double click, so a single click selects a cell
		// without toggling its checkbox.
		dce.setClickCountToStart(2);

		// DefaultStyleModel is the model for the style of the grid.
		DefaultStyleModel styleModel = new DefaultStyleModel();

		// Configure editor and renderer for BinaryView
		styleModel.setEditor(Boolean.class, dce);
		styleModel.setRenderer(Boolean.class, new BinaryCellRenderer());

		NumberCellEditor numberCellEditor = new NumberCellEditor();
		styleModel.setEditor(Number.class, numberCellEditor);
		NumberCellRenderer numberCellRenderer = new NumberCellRenderer();
		styleModel.setRenderer(Number.class, numberCellRenderer);

		CellStyle cellStyle = new DefaultCellStyle();
		cellStyle.setBackgroundColor(getBackground());
		cellStyle.setHorizontalAlignment(SwingConstants.CENTER);
		cellStyle.setVerticalAlignment(SwingConstants.CENTER);
		cellStyle.setFont(getFont());
		styleModel.setDefaultCellStyle(cellStyle);
		grid.setStyleModel(styleModel);

		// The last argument picks the axis. VERTICAL builds the row header tied to the source nodes,
		// and HORIZONTAL builds the column header tied to the target nodes. The header grid models
		// below use the same values.
		rowHeader = new GraphHeader(grid, SwingConstants.VERTICAL);
		GridUtilities.configureDragToSelect(rowHeader, gridModel.getSourceNodes(), SwingConstants.VERTICAL);
		configureHeader(rowHeader);

		columnHeader = new GraphHeader(grid, SwingConstants.HORIZONTAL);
		GridUtilities.configureDragToSelect(columnHeader, gridModel.getTargetNodes(), SwingConstants.HORIZONTAL);
		configureHeader(columnHeader);

		rowHeaderGridModel = new GraphHeaderGridModel(grid.getRowModel(), gridModel, SwingConstants.VERTICAL);
		rowHeaderGridModel.setEditable(true);
		rowHeader.setGridModel(rowHeaderGridModel);

		colHeaderGridModel = new GraphHeaderGridModel(grid.getColumnModel(), gridModel, SwingConstants.HORIZONTAL);
		colHeaderGridModel.setEditable(true);
		columnHeader.setGridModel(colHeaderGridModel);

		scrollGrid = new JScrollGrid(grid);

		scrollGrid.setColumnHeader(columnHeader);
		scrollGrid.setRowHeader(rowHeader);

		// parent is set only by the MetaMatrixToolPanel constructor, and it is assigned after this
		// constructor returns. This line and the dialogs that use parent therefore need that
		// constructor and a later load.
		configureScrollGridCornerComponent(parent.getOraFrame(), scrollGrid);

		// The scroll grid listens to the ruler models so that header sizes follow row and column
		// count changes.
		grid.getRowModel().addRulerModelListener(scrollGrid);
		grid.getColumnModel().addRulerModelListener(scrollGrid);
		scrollGrid.setPreferredSize(new Dimension(200, 400));

		/*
		 * The menu bar and the search panel go at the top of the editor, one
		 * per row.
		 */
		double[][] layoutSize = { { TableLayout.FILL }, // columns
				{ TableLayout.PREFERRED, // row 0: menubar
						TableLayout.PREFERRED } // row 1: filter
		};
		JPanel topPanel = new JPanel(new TableLayout(layoutSize));
		topPanel.add(menuBar, "0,0");
		topPanel.add(searchPanel, "0,1");

		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(scrollGrid, BorderLayout.CENTER);
		add(statusPanel, BorderLayout.SOUTH);

		WindowUtils.setOpaqueRecursive(scrollGrid, false);
		GridUtilities.addFontChangeListener(scrollGrid);
	}

	/**
	 * Update the grid when the nodesets are changed. This is called both from
	 * direct changes within this editor or by global updates to the network.
	 */
	public void updateGrid() {
		// Without a graph the panel shows a fixed message in place of the grid and skips all model
		// work, which would dereference the missing models.
		if (graph == null) {
			add(new JLabel("This network cannot be edited."));
			repaint();
			return;
		}

		GridUtilities.stopCurrentCellEditing(grid);

		/*
		 * Get current sizes of the grid and headers.
		 */
		int rowHeaderRows = rowHeaderGridModel.getRowCount();
		int colHeaderCols = colHeaderGridModel.getColumnCount();

		/*
		 * Total rows and columns in the grid change with the node filter. So
		 * call recomputeSums() so the GraphGridModel can refresh its internal
		 * row and column counts.
		 */
		gridModel.recomputeSums();

		/*
		 * Set the sizes of the grid and headers to account for changes in the
		 * number of total rows or columns.
		 */
		int newNumRows = gridModel.getRowCount();
		int newNumColumns = gridModel.getColumnCount();
		GridUtilities.resizeGrid(scrollGrid, rowHeaderRows, newNumRows, colHeaderCols, newNumColumns);

		/**
		 * Clear the selection, since node indices can change with the nodeset
		 * or with filtering.
		 */
		grid.getSelectionModel().clearSelection();
		rowHeader.getSelectionModel().clearSelection();
		columnHeader.getSelectionModel().clearSelection();
		validate();
		repaint();
	}

	/**
	 * Called from createGrid()
	 * 
	 * @param isBinaryView
	 *            whether the grid should display a binary view
	 * @return the new GraphGridModel
	 */
	protected GraphGridModel createGridModel(boolean isBinaryView) {
		return new GraphGridModel(graph, isBinaryView);
	}

	/**
	 * Called from createGrid()
	 * 
	 * @param num_rows
	 *            number of rows
	 * @param num_cols
	 *            number of columns
	 * @param isBinaryView
	 *            true if the grid should display a binary view
	 * @return the new GraphGrid
	 */
	protected GraphGrid createGrid(int num_rows, int num_cols, boolean isBinaryView) {
		return new GraphGrid(this, num_rows, num_cols, isBinaryView);
	}

	/**
	 * Implements IMatrixEditorView
	 */
	@Override
	public void setDiagonalWithUserPrompt() {
		Object newval = getNewValue();
		if (newval == null) {
			return;
		}
		grid.setDiagonal(newval);
	}

	@Override
	public boolean expand(int columnStart, int rowStart, int numColumns, int numRows) {

		boolean isChanged = false;
		// The nodeset grows to cover the pasted block's far edge. For rowStart 8 and 5 rows, a
		// 10-node source nodeset grows to 13. The result is true if either axis grew.
		if (expandIfNeeded(graph.getSourceNodeset(), rowStart + numRows).size() > 0) {
			isChanged = true;
		}
		if (expandIfNeeded(graph.getTargetNodeset(), columnStart + numColumns).size() > 0) {
			isChanged = true;
		}

		return isChanged;
	}

	/*
	 * Possibly expand the network nodeset. If the set was actually expanded,
	 * the returned list will be greater than zero.
	 * 
	 * @param ns
	 *            the nodeset to possibily expand
	 * @param newSize
	 *            the size to expand to
	 * @return List of new OrgNode if element added, empty if no
	 *         elements added.
	 */
	private List<OrgNode> expandIfNeeded(Nodeset ns, int newSize) {
		List<OrgNode> newElements = new ArrayList<OrgNode>();
		int oldSize = ns.size();
		// Nodesets only grow here. A smaller requested size returns an empty list and leaves the
		// nodeset unchanged.
		if (newSize > oldSize) {
			ns.resize(newSize);

			for (int i = oldSize; i < newSize; i++) {
				// Only indices from the old size up to the new size are collected, so the list
				// holds just the nodes that resize added.
				newElements.add(ns.getNode(i));
			}
		}
		return newElements;
	}

	/**
	 * Implements IMatrixEditorView.
	 */
	@Override
	public ClipboardDataArray parseClipboardData(String contents) throws NumberFormatException, ClipboardDataArray.FormatException {
		return new ClipboardDataArray(contents, Double.class);
	}

	@Override
	public JGrid getGrid() {
		return grid;
	}

	@Override
	public GraphGridModel getGridModel() {
		return gridModel;
	}

	/**
	 * Called from getOrCreateGridCellContextMenu(). Implement
	 * AbstractEditorPanel abstract method; this add additional menu items to
	 * the default menu.
	 */
	@Override
	protected void configureSelectedCellContextMenu(JPopupMenu popupMenu) {
		popupMenu.add(actionMapExtensions.createCopyMenuItem());

		popupMenu.add(new AbstractAction("Copy With Headers") {
			@Override
			public void actionPerformed(ActionEvent e) {
				copySelectedRegionToClipboard(gridModel, rowHeaderGridModel, colHeaderGridModel);
			}
		});
		popupMenu.add(new AbstractAction("Copy Row Headers") {
			@Override
			public void actionPerformed(ActionEvent evt) {
				copySelectedRegionToClipboard(null, rowHeaderGridModel, null);
			}
		});
		popupMenu.add(new AbstractAction("Copy Column Headers") {
			@Override
			public void actionPerformed(ActionEvent evt) {
				copySelectedRegionToClipboard(null, null, colHeaderGridModel);
			}
		});

		popupMenu.add(actionMapExtensions.createPasteMenuItem());
		if (addFillMenuItems(popupMenu)) {
			popupMenu.addSeparator();
		}
		popupMenu.add(actionMapExtensions.SET_SELECTED_CELLS_ACTION);
		popupMenu.add(actionMapExtensions.CLEAR_SELECTED_CELLS_ACTION);
	}

	/**
	 * Gets a new value from the user for some selected cells. Puts up a dialog
	 * asking the user for new value.
	 * 
	 * @return the new value, or null if the changed was cancelled
	 */
	@Override
	public Object getNewValue() {
		Object v;
		if (gridModel.isBinaryView()) {
			v = JOptionPane.showInputDialog(getRootPane(), "Select the new value for the selected cells", // prompt
					"Set Values", // title
					JOptionPane.INFORMATION_MESSAGE, null, BinaryValues.values(), // options
					new Boolean(true)); // default value

		} else {
			v = JOptionPane.showInputDialog(getRootPane(), "Enter new value for selected cells:", "Set selected cells", JOptionPane.INFORMATION_MESSAGE);
		}

		if (v == null) {
			return null; // Cancelled by user
		}

		if (gridModel.isBinaryView()) {
			// A binary choice is turned into its integer as a string: "1", "0" or "-1". In the
			// text view the typed string is returned as is and is not checked.
			v = ((BinaryValues) v).getValue().toString();
		}
		return v;
	}

	private boolean isAttributeValueSearchText(String s) {
		return s != null && s.startsWith("attribute::") && s.contains("=");
	}

	/**
	 * Creates a filter on the nodes of the specified nodeset, either by
	 * matching the node titles against the search tokens or by matching an
	 * attribute's value. The supported attribute format is as follows:
	 * 
	 * <pre>
	 * attribute::&lt;attribute ID&gt;=&lt;attribute value&gt;
	 * </pre>
	 * 
	 * @param nodeset
	 *            Nodeset being filtered.
	 * @param searchText
	 *            Search text.
	 * @param connector
	 *            And/Or operator combining the token filters.
	 * @return The filter accepting the IDs of the matching nodes.
	 */
	private FilterFactory.IFilter<String> createSearchFilter(Nodeset nodeset, String searchText, final FilterFactory.Connector connector) {
		List<FilterFactory.IFilter<String>> filters = new ArrayList<FilterFactory.IFilter<String>>();
		// Attribute syntax is "attribute::<id>=<value>". The id runs from just after the prefix to
		// the first '='. For "attribute::age=30" the id is "age" and the value is "30". A value
		// may itself contain '=', because only the first one splits.
		if (isAttributeValueSearchText(searchText)) {
			final int attributeIdOffset = "attribute::".length();
			final int equalsIndex = searchText.indexOf('=');

			final String attributeId = searchText.substring(attributeIdOffset, equalsIndex);
			final String attributeValue = searchText.substring(equalsIndex + 1);

			filters.add(new AttributeValueFilter(nodeset, attributeId, attributeValue));
		} else {
			// Title search splits on single spaces, so repeated spaces give empty tokens. Those
			// are skipped so they do not add filters that match everything.
			String[] tokens = searchText.trim().split(" ");
			for (String token : tokens) {
				if (!token.isEmpty()) {
					filters.add(new NodeTitleFilter(nodeset, token));
				}
			}
		}

		FilterFactory.CompoundFilter<String> filter = new FilterFactory.CompoundFilter<String>(filters, connector);
		// With no tokens, for example when the search text is blank, the compound filter accepts
		// nothing instead of everything.
		filter.setAcceptIfEmpty(false);
		return filter;
	}

	/**
	 * From the specified searchText, create a filter on the rows.
	 * 
	 * @param searchText
	 *            Filter search text.
	 * @param connector
	 *            And/Or operator used in the search.
	 */
	private void runSelectRowsFilter(String searchText, final FilterFactory.Connector connector) {
		// Every node is made visible before a select search, so matches hidden by an earlier
		// filter can still be selected.
		unhideAll();
		FilterFactory.IFilter<String> filter = createSearchFilter(graph.getSourceNodeset(), searchText, connector);

		/*
		 * Deselect all rows first.
		 */
		gridModel.setSelectedAllRowNodes(false);

		/*
		 * Conservatively select rows that match the filter. Note: Select nodes
		 * that match the filter. If the filter is empty, then do not select any
		 * nodes.
		 */
		NodeList nodeList = gridModel.getSourceNodes();
		List<String> selectIds = new ArrayList<String>();
		// All nodes are checked, not only the visible ones, and the rows are deselected first so
		// that the new selection replaces the old one.
		for (String nodeId : nodeList.getKeySetItems()) {
			if (filter.accept(nodeId)) {
				selectIds.add(nodeId);
			}
		}

		nodeList.setSelected(selectIds, true);

		validate();
		repaint();
	}

	/**
	 * From the specified searchText, create a filter on the columns.
	 * 
	 * @param searchText
	 *            Filter search text.
	 * @param connector
	 *            And/Or operator used in the search.
	 */
	private void runSelectColumnsFilter(String searchText, final FilterFactory.Connector connector) {
		unhideAll();
		FilterFactory.IFilter<String> filter = createSearchFilter(graph.getTargetNodeset(), searchText, connector);

		/*
		 * Deselect all columns first.
		 */
		gridModel.setSelectedAllColumnNodes(false);

		/*
		 * Conservatively select columns that match the filter.
		 */

		for (String nodeId : gridModel.getTargetNodes().getKeySetItems()) {
			if (filter.accept(nodeId)) {
				gridModel.selectColumnNode(nodeId, true);
			}
		}

		validate();
		repaint();
	}

	/**
	 * From the specified searchText, create a search filter that either show or
	 * hides the results.
	 * 
	 * @param option
	 *            Whether to show or hide the results.
	 * @param nodeList
	 *            NodeList to filter.
	 * @param searchText
	 *            Filter search text.
	 * @param connector
	 *            The And/Or operator used in the search.
	 */
	private void runSearchPanelResultsFilter(GraphEditorSearchPanel.SearchResultsOption option, NodeList nodeList, String searchText, final FilterFactory.Connector connector) {
		GridUtilities.stopCurrentCellEditing(getGrid());
		final FilterFactory.IFilter<String> searchFilter = createSearchFilter(nodeList.getNodeset(), searchText, connector);
		// The inverted filter reports the same emptiness as the search filter, so "hide results"
		// with an empty search also shows every node rather than hiding all of them.
		FilterFactory.IFilter<String> invertedFilter = new FilterFactory.IFilter<String>() {
			@Override
			public boolean isEmpty() {
				return searchFilter.isEmpty();
			}

			@Override
			public boolean accept(String item) {
				return !searchFilter.accept(item);
			}
		};

		FilterFactory.IFilter<String> filter = (option == GraphEditorSearchPanel.SearchResultsOption.SHOW_ONLY_RESULTS ? searchFilter : invertedFilter);
		// An empty filter restores full visibility. Otherwise everything is hidden first and only
		// accepted nodes are made visible again, so visibility from earlier searches does not
		// carry over.
		if (filter.isEmpty()) {
			nodeList.setAllItemsVisible(true);
		} else {
			nodeList.setAllItemsVisible(false);
			nodeList.applyFilter(filter);
		}

		updateGrid();
		updateStatus();
	}

	private void unhideAll() {
		gridModel.getSourceNodes().setAllItemsVisible(true);
		gridModel.getTargetNodes().setAllItemsVisible(true);
		updateGrid();
		updateStatus();
	}

	/**
	 * Select all nodes or the nodes from one axis, i.e. the rows or the
	 * columns.
	 * 
	 * @param selectionType
	 *            The axis being affected.
	 * @param isSelected
	 *            True is select, false is unselect.
	 */
	void setSelectedNodes(SelectionType selectionType, boolean isSelected) {
		/*
		 * first select the nodes
		 */
		if (SelectionType.ALL == selectionType) {
			gridModel.getSourceNodes().setAllItemsSelected(isSelected);
			gridModel.getTargetNodes().setAllItemsSelected(isSelected);
		} else if (SelectionType.ROW == selectionType) {
			gridModel.getSourceNodes().setAllItemsSelected(isSelected);
		} else if (SelectionType.COLUMN == selectionType) {
			gridModel.getTargetNodes().setAllItemsSelected(isSelected);
		}
		validate();
		repaint();
	}

	/**
	 * Copy the node title from under the current context menu.
	 * 
	 * @param selectionType
	 *            The node type, i.e. the row or column node.
	 */
	protected void copyContextMenuNodeTitle(SelectionType selectionType) {
		GraphHeaderCellValue headerValue = null;

		if (SelectionType.ROW == selectionType) {
			// The header cell under the stored point gives the node. A header cell that is not a
			// GraphHeaderCellValue would fail the cast.
			int row = rowHeader.rowAtPoint(contextMenuGridPoint);
			headerValue = (GraphHeaderCellValue) rowHeaderGridModel.getValueAt(row, 0);
		} else if (SelectionType.COLUMN == selectionType) {
			int column = columnHeader.columnAtPoint(contextMenuGridPoint);
			headerValue = (GraphHeaderCellValue) colHeaderGridModel.getValueAt(0, column);
		}

		if (headerValue != null) {
			String title = headerValue.nodeset.getNodeTitle(headerValue.nodeId);
			Clipboard clipboard = getToolkit().getSystemClipboard();
			if (clipboard != null) {
				clipboard.setContents(new StringSelection(title), null);
			}
		}
	}

	/**
	 * Copy the titles of the currently selected nodes to the system clipboard.
	 * 
	 * @param selectionType
	 *            The type of nodes to copy, i.e. row or column.
	 */
	protected void copySelectedNodeTitles(SelectionType selectionType) {
		StringBuilder titles = new StringBuilder();

		if (SelectionType.ALL == selectionType) {
			getNodeTitles(graph.getSourceNodeset(), gridModel.getSelectedRowNodes(), titles);
			getNodeTitles(graph.getTargetNodeset(), gridModel.getSelectedColumnNodes(), titles);
		} else if (SelectionType.ROW == selectionType) {
			getNodeTitles(graph.getSourceNodeset(), gridModel.getSelectedRowNodes(), titles);
		} else if (SelectionType.COLUMN == selectionType) {
			getNodeTitles(graph.getTargetNodeset(), gridModel.getSelectedColumnNodes(), titles);
		}

		Clipboard clipboard = getToolkit().getSystemClipboard();
		if (clipboard != null) {
			clipboard.setContents(new StringSelection(titles.toString()), null);
		}
	}

	/**
	 * Helper method adding all the titles of the nodes to the specified
	 * StringBuilder.
	 * 
	 * @param ns
	 *            The nodeset the nodes belong to.
	 * @param nodeIds
	 *            Collection of nodes IDs.
	 * @param nodeTitles
	 *            The string builder to add each node's title to.
	 */
	private void getNodeTitles(Nodeset ns, Collection<String> nodeIds, StringBuilder nodeTitles) {
		for (String nodeId : nodeIds) {
			// Each title ends with a newline, so the clipboard text holds one title per line. With
			// ALL, row titles come before column titles.
			nodeTitles.append(ns.getNodeTitle(nodeId) + "\n");
		}
	}

	/**
	 * Select isolated nodes from the source or target Nodeset.
	 */
	protected void selectIsolates() {
		NodeDegreeMap degreeMap = gridModel.createNodeDegreeMap();
		List<String> selectIds = new ArrayList<String>();

		// In a square graph rows and columns are the same nodes, so a node is isolated only when
		// both its row sum and its column sum are 0. It is then selected on both axes.
		if (getGraph().isSquare()) {
			for (String row : gridModel.getSourceNodes().getVisibleItems()) {
				// No need to check for empty columns since this is a square
				// matrix.
				if (degreeMap.getRowSum(row) + degreeMap.getColSum(row) == 0) {
					selectIds.add(row);
				}
			}
			gridModel.selectRowNodes(selectIds, true);
			gridModel.selectColumnNodes(selectIds, true);
		} else {
			// In a non-square graph each axis is checked on its own: rows with no outgoing values
			// and columns with no incoming values.
			selectIds.clear();

			// Only select rows that are empty.
			for (String row : gridModel.getSourceNodes().getVisibleItems()) {
				if (0 == degreeMap.getRowSum(row)) {
					selectIds.add(row);
				}
			}
			gridModel.selectRowNodes(selectIds, true);
			selectIds.clear();

			for (String col : gridModel.getTargetNodes().getVisibleNodes()) {
				if (0 == degreeMap.getColSum(col)) {
					selectIds.add(col);
				}
			}
			gridModel.selectColumnNodes(selectIds, true);
		}

		// The cell selection is cleared so that only node selection shows after picking isolates.
		getSelectionModel().clearSelection();
		validate();
		repaint();
	}

	protected void selectRowsBySum() {
		GridUtilities.stopCurrentCellEditing(grid);
		selectVisibleNodesByFilter(gridModel.getSourceNodes(), SelectNodesByDegreeDialog.DegreeType.OUT);
	}

	protected void selectColumnsBySum() {
		GridUtilities.stopCurrentCellEditing(grid);
		selectVisibleNodesByFilter(gridModel.getTargetNodes(), SelectNodesByDegreeDialog.DegreeType.IN);
	}

	/**
	 * Select all visible nodes with the specified NodeList that pass the
	 * specified degree filter.
	 * 
	 * @param nodeList
	 *            The list of nodes to filter.
	 * @param degreeType
	 *            The node degree filter.
	 */
	protected void selectVisibleNodesByFilter(final NodeList nodeList, SelectNodesByDegreeDialog.DegreeType degreeType) {
		NodeDegreeMap degreeMap = gridModel.createNodeDegreeMap();
		SelectNodesByDegreeDialog dialog = new SelectNodesByDegreeDialog(parent.getOraFrame());
		// The dialog gets only the visible nodes, and those same nodes are then selected, so
		// hidden nodes are never picked by degree.
		dialog.initialize(nodeList.getVisibleItems(), degreeType, degreeMap.getRowmap(), degreeMap.getColmap());
		dialog.setVisible(true);

		if (dialog.isOkay()) {
			FilterFactory.IFilter<String> filter = dialog.getFilter();
			List<String> selectedIds = new ArrayList<String>();
			for (String nodeId : nodeList.getVisibleItems()) {
				if (filter.accept(nodeId)) {
					selectedIds.add(nodeId);
				}
			}
			nodeList.setSelected(selectedIds, true);
			updateGrid();
		}
	}

	/**
	 * Show only the nodes from the set of selection types that were previously
	 * selected, such as rows or columns.
	 * 
	 * @param selectionType
	 *            The set of node lists affected.
	 */
	protected void showOnlySelectedNodes(SelectionType selectionType) {
		if (selectionType == SelectionType.ALL || selectionType == SelectionType.ROW) {
			showOnlySelectedNodes(gridModel.getSourceNodes());
		}
		if (selectionType == SelectionType.ALL || selectionType == SelectionType.COLUMN) {
			showOnlySelectedNodes(gridModel.getTargetNodes());
		}
	}

	protected void showOnlySelectedNodes(NodeList nodeList) {
		// Clear everything before we show only the selected nodes.
		nodeList.setAllItemsVisible(false);
		nodeList.setVisible(nodeList.getSelectedItems(), true);
		updateGrid();
		updateStatus();
	}

	/**
	 * Hide the nodes from the set of selection types that were previously
	 * selected, such as rows or columns.
	 * 
	 * @param selectionType
	 *            The set of node lists affected.
	 */
	protected void hideSelectedNodes(SelectionType selectionType) {
		if (selectionType == SelectionType.ALL || selectionType == SelectionType.ROW) {
			hideSelectedNodes(gridModel.getSourceNodes());
		}
		if (selectionType == SelectionType.ALL || selectionType == SelectionType.COLUMN) {
			hideSelectedNodes(gridModel.getTargetNodes());
		}
	}

	protected void hideSelectedNodes(NodeList nodeList) {
		nodeList.setVisible(nodeList.getSelectedItems(), false);
		updateGrid();
		updateStatus();
	}

	protected void hideAllNodes(NodeList nodeList) {
		nodeList.setAllItemsVisible(false);
		updateGrid();
		updateStatus();
	}

	/**
	 * Implements IEditorPanel.getPanel()
	 * 
	 * @return the editor panel
	 */
	@Override
	public JPanel getPanel() {
		return this;
	}

	/*
	 * Configure listeners on the header.
	 */
	private void configureHeader(final GraphHeader header) {
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// Only a right click opens the header menu. The check is on mouseClicked, so a
				// drag does not open it.
				if (evt.getButton() == MouseEvent.BUTTON3) {
					// Right button
					showHeaderContextMenu(evt, header);
				}
			}
		});
	}

	/**
	 * Build and show the context menu for a given header.
	 * 
	 * @param evt
	 *            the MouseEvent that triggered the popup menu
	 * @param header
	 *            the GraphHeader that triggered the popup menu
	 */
	private void showHeaderContextMenu(MouseEvent evt, final GraphHeader header) {
		// Get the point in screen coordinates
		Point screenPoint = evt.getLocationOnScreen();

		// Translate to grid coordinates and save
		contextMenuGridPoint = new Point(screenPoint);
		// The screen point is turned into grid coordinates and stored for the copy-title actions
		// that run after the menu closes.
		SwingUtilities.convertPointFromScreen(contextMenuGridPoint, getGrid());

		JPopupMenu headerContextMenu = menuBar.createHeaderContextMenu(header == rowHeader);
		// An empty menu is not shown at all.
		if (headerContextMenu.getComponentCount() > 0) {
			// The same screen point is turned again, now relative to this panel, to place the
			// popup.
			SwingUtilities.convertPointFromScreen(screenPoint, this);
			headerContextMenu.show(this, screenPoint.x, screenPoint.y);
			repaint();
		}
		// otherwise nothing to display--do not show
	}

	/**
	 * Shows a histogram with the edge values for nodes from the specified
	 * nodeset. This is useful in visualizing the distribution of the edge
	 * values.
	 * 
	 * @param selectionType
	 *            Whether the selected row or column nodes are shown.
	 */
	public void showEdgeValueHistogram(SelectionType selectionType) {
		GraphEditorNodeHistogram histogram = new GraphEditorNodeHistogram(oraController);
		// The histogram uses the selected nodes on one axis against the visible nodes of the
		// opposite axis.
		histogram.setData(getGraph(), selectionType == SelectionType.ROW, getSelectedNodes(selectionType), getVisibleNodes(SelectionType.getOpposite(selectionType)));
		histogram.showHistogramAndBarchart(parent.getOraFrame(), selectionType == SelectionType.ROW, 10);
	}

	/**
	 * Creates new node attributes with property type numeric with the specified
	 * nodeset, filled with the edge values.
	 * 
	 * Returns true if the new attributes were created and false if the process
	 * was cancelled or failed. Notifies the user about the results.
	 * 
	 * @param selectionType
	 *            Whether the selected row or column nodes become attributes.
	 */
	public boolean createNodeAttributes(SelectionType selectionType) {
		List<String> selectedIds = getSelectedNodes(selectionType);
		// Attributes are created on the opposite nodeset: selected rows become attributes of the
		// target nodes, and selected columns become attributes of the source nodes. Each attribute
		// id is the selected node id.
		Nodeset nodeset = (selectionType == SelectionType.ROW ? graph.getTargetNodeset() : graph.getSourceNodeset());

		/*
		 * Check if the attribute exists.
		 */

		List<String> existingAttributes = new ArrayList<String>();
		for (String id : selectedIds) {
			if (null != nodeset.getNodeProperty(id)) {
				existingAttributes.add(id);
			}
		}

		if (existingAttributes.size() > 0) {
			/*
			 * Show the user a dialog box regarding whether to replace the
			 * existing attributes or not.
			 */
			Integer choice = JOptionPane.showConfirmDialog(this, "<html>One or more attributes already exist as a node." + "<br>Would you like to continue and delete the existing attributes?", "Existing Attributes", JOptionPane.YES_NO_OPTION);
			if (choice == null || choice != JOptionPane.YES_OPTION) {
				return false;
			}

			/*
			 * The user has chosen to replace the existing attributes.
			 */
			for (String id : existingAttributes) {
				// Existing attributes with a selected node's id are removed before recreation, so
				// old values do not mix with new ones.
				nodeset.getPropertyIdentityContainer().removePropertyIdentity(id);
			}
		}

		/*
		 * Create the attributes.
		 */

		for (String newNodeId : selectedIds) {
			/*
			 * Create the new node.
			 */
			try {
				nodeset.getOrCreateNodeProperty(newNodeId, IPropertyIdentity.Type.NUMBER, true);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure aborts the remaining nodes, but attributes already created stay in
				// place.
				return false;
			}

			/*
			 * Assign the edge values to the new attribute.
			 */
			for (String otherNodeId : (List<String>) (List) nodeset.getNodeIds()) {
				// For a selected row node, the values are its outgoing links to each target node.
				// For a column node, they are the incoming links from each source node. Missing
				// links leave the attribute unset rather than zero.
				Float value = (selectionType == SelectionType.ROW ? graph.getLinkValue(newNodeId, otherNodeId) : graph.getLinkValue(otherNodeId, newNodeId));
				if (value != null) {
					nodeset.addNodePropertyValue(otherNodeId, newNodeId, value.toString());
				}
			}
		}

		JOptionPane.showMessageDialog(this, "<html>Successfully created " + selectedIds.size() + " new <b>" + nodeset.getId() + "</b> attributes.", "Success", JOptionPane.INFORMATION_MESSAGE);

		return true;
	}

	/**
	 * Delete the selected nodes from the nodeset.
	 * 
	 * @param selectionType
	 */
	public void deleteSelectedNodes(SelectionType selectionType) {
		Nodeset ns = (selectionType == SelectionType.ROW ? graph.getSourceNodeset() : graph.getTargetNodeset());
		List<String> nodesToDeleteIds = getSelectedNodes(selectionType);
		try {
			gridModel.getGraph().getMetaMatrix().removeNodes(ns.getId(), nodesToDeleteIds);
			for (String id : nodesToDeleteIds) {
				// Each deletion is recorded in the change list only after removeNodes succeeds. If
				// it throws, nothing is recorded.
				oraController.getChangeListManager().addDelete(ns, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*
		 * Update the grid for the new nodeset.
		 */
		updateGrid();
	}

	public void deleteAllUnSelectedNodes() {
		Set<String> deleteSourceIdSet = new THashSet<String>();
		deleteSourceIdSet.addAll(gridModel.getSourceNodes().getKeySetItems());
		// The delete sets hold all node ids minus the selected ones, hidden nodes included. Nodes
		// that are not selected are removed even if they are not on screen.
		deleteSourceIdSet.removeAll(gridModel.getSelectedRowNodes());

		Set<String> deleteTargetIdSet = new THashSet<String>();
		deleteTargetIdSet.addAll(gridModel.getTargetNodes().getKeySetItems());
		deleteTargetIdSet.removeAll(gridModel.getSelectedColumnNodes());

		deleteNodes(deleteSourceIdSet, deleteTargetIdSet);
		/*
		 * Update the grid for the new nodeset.
		 */
		updateGrid();
	}

	public void deleteHiddenNodes() {
		Set<String> deleteSourceIdSet = new THashSet<String>();
		deleteSourceIdSet.addAll(gridModel.getSourceNodes().getKeySetItems());
		// Keep only the hidden ids.
		deleteSourceIdSet.removeAll(gridModel.getSourceNodes().getVisibleItems());

		Set<String> deleteTargetIdSet = new THashSet<String>();
		deleteTargetIdSet.addAll(gridModel.getTargetNodes().getKeySetItems());
		deleteTargetIdSet.removeAll(gridModel.getTargetNodes().getVisibleItems());

		deleteNodes(deleteSourceIdSet, deleteTargetIdSet);
		/*
		 * Update the grid for the new nodeset.
		 */
		updateGrid();
	}

	private void deleteNodes(Set<String> sourceIdSet, Set<String> targetIdSet) {
		// Each axis is removed in its own try block, so a failure on the source side still lets
		// the target deletions run.
		try {
			gridModel.getGraph().getMetaMatrix().removeNodes(getSourceNodes().getNodeset().getId(), sourceIdSet);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gridModel.getGraph().getMetaMatrix().removeNodes(getTargetNodes().getNodeset().getId(), targetIdSet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void updateStatus() {
		statusPanel.setRowSelectionStatus(gridModel.getSourceNodes());
		statusPanel.setColSelectionStatus(gridModel.getTargetNodes());
		repaint();
	}

	/**
	 * Update the menus based on the current node selection.
	 */
	protected void updateMenus() {
		// Enable the menu items by the selection counts.
		int numRows = gridModel.getSelectedRowNodes().size();
		int numCols = gridModel.getSelectedColumnNodes().size();
		// Menu items are enabled from the numbers of selected row and column nodes.
		menuBar.enableBySelectionCount(numRows, numCols);
	}

	public Nodeset getNodeset(SelectionType selectionType) {
		if (selectionType == SelectionType.ROW) {
			return gridModel.getSourceNodes().getNodeset();
		} else if (selectionType == SelectionType.COLUMN) {
			// Only ROW and COLUMN map to a nodeset. ALL and NONE return null, and
			// mergeSelectedNodes then does nothing.
			return gridModel.getTargetNodes().getNodeset();
		}

		return null;
	}

	/**
	 * Merge the currently selected nodes from the specified Nodeset.
	 * 
	 * @param selectionType
	 *            SelectionType.ROW for the source or SelectionType.COLUMN for
	 *            the target.
	 */
	public void mergeSelectedNodes(SelectionType selectionType) {
		Nodeset nodeset = getNodeset(selectionType);
		// The grid is refreshed only when the merge reports a change.
		if (nodeset != null && EditorController.mergeSelectedNodes(this, oraController, nodeset, getSelectedNodes(selectionType))) {
			updateGrid();
		}
	}

	public List<String> getSelectedNodes(SelectionType selectionType) {
		// A set is used so that with ALL, a node selected as both row and column (a square graph)
		// appears once. The list order is not defined.
		Set<String> selectedNodesIds = new THashSet<String>();
		if (selectionType == SelectionType.ALL || selectionType == SelectionType.ROW) {
			selectedNodesIds.addAll(gridModel.getSelectedRowNodes());
		}
		if (selectionType == SelectionType.ALL || selectionType == SelectionType.COLUMN) {
			selectedNodesIds.addAll(gridModel.getSelectedColumnNodes());
		}

		return new ArrayList<String>(selectedNodesIds);
	}

	public List<String> getVisibleNodes(SelectionType selectionType) {
		Set<String> visibleIds = new THashSet<String>();
		if (selectionType == SelectionType.ALL || selectionType == SelectionType.ROW) {
			visibleIds.addAll(gridModel.getVisibleRowNodes());
		}
		if (selectionType == SelectionType.ALL || selectionType == SelectionType.COLUMN) {
			visibleIds.addAll(gridModel.getVisibleColumnNodes());
		}

		return new ArrayList<String>(visibleIds);
	}

	public void showChartsDialog() {
		ChartController chartController = new ChartController(getOraController());
		GraphEditorChartDialog dialog = new GraphEditorChartDialog(parent.getOraFrame(), chartController);
		dialog.setVisible(getGraph());
	}

	/**
	 * Holds the search panel shown at the top of the editor.
	 */
	private class SearchPanel extends JPanel {
		private final GraphEditorSearchPanel searchPanel = new GraphEditorSearchPanel();

		public SearchPanel() {
			super(new BorderLayout());
			// Made transparent so the panel background shows through.
			WindowUtils.setOpaqueRecursive(this, false);

			add(searchPanel, BorderLayout.CENTER);
			add(Box.createVerticalStrut(5), BorderLayout.SOUTH);

			GraphEditorSearchPanel.EventListener listener = new GraphEditorSearchPanel.EventListener() {
				@Override
				public void searchRowNodes(GraphEditorSearchPanel.SearchResultsOption searchResults, String searchText, FilterFactory.Connector connector) {
					if (searchResults == GraphEditorSearchPanel.SearchResultsOption.SELECT_RESULTS) {
						runSelectRowsFilter(searchText, connector);
					} else {
						runSearchPanelResultsFilter(searchResults, gridModel.getSourceNodes(), searchText, connector);
					}
				}

				@Override
				public void searchColumnNodes(GraphEditorSearchPanel.SearchResultsOption searchResults, String searchText, FilterFactory.Connector connector) {
					if (searchResults == GraphEditorSearchPanel.SearchResultsOption.SELECT_RESULTS) {
						runSelectColumnsFilter(searchText, connector);
					} else {
						runSearchPanelResultsFilter(searchResults, gridModel.getTargetNodes(), searchText, connector);
					}
				}
			};

			searchPanel.addEventListener(listener);
		}

		public void clear() {
			searchPanel.clear();
		}
	}

	/**
	 * Implements the filter for the node titles.
	 */
	private class NodeTitleFilter implements FilterFactory.IFilter<String> {
		private final Nodeset nodeset;
		private final Pattern pattern;
		private final boolean isEmpty_;

		public NodeTitleFilter(Nodeset nodeset, String token) {
			this.nodeset = nodeset;
			// A token counts as empty only if it is blank after trimming. createSearchFilter
			// already drops empty tokens, so title filters built there are never empty.
			this.isEmpty_ = token.trim().isEmpty();
			this.pattern = WildcardGridFilter.createRegexPattern(token, FilterFactory.MatchOperation.CONTAINS, FilterFactory.Connector.OR);
		}

		@Override
		public boolean accept(String item) {
			String title = nodeset.getNodeTitle(item);
			return WildcardGridFilter.isMatch(pattern, title);
		}

		@Override
		public boolean isEmpty() {
			return isEmpty_;
		}
	}

	/**
	 * Implements the filter for the attribute values.
	 */
	private class AttributeValueFilter implements FilterFactory.IFilter<String> {
		private final Nodeset nodeset;
		private final String attributeId;
		private final String attributeValue;

		AttributeValueFilter(Nodeset nodeset, String attributeId, String attributeValue) {
			this.nodeset = nodeset;
			this.attributeId = attributeId;
			this.attributeValue = attributeValue;
		}

		@Override
		public boolean isEmpty() {
			// This filter always counts as non-empty, so an attribute search always filters nodes,
			// even when the value part is blank.
			return false;
		}

		@Override
		public boolean accept(String item) {
			String value = nodeset.getNodePropertyValue(item, attributeId);

			if (attributeValue.isEmpty()) {
				/*
				 * There is a special case of when user wants to match nodes
				 * without a valid attribute value.
				 */
				return (value == null);
			}

			// An empty value after '=' matches only nodes that have no value for the attribute. A
			// non-empty value is compared ignoring case, so "attribute::role=Leader" also accepts
			// "leader".
			return (value != null && attributeValue.equalsIgnoreCase(value));
		}
	}
}
