package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.IKeySetFilterController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetModelListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetColumnHeaderGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;
import edu.cmu.casos.OraUI.MatrixEditor.ExcelDropdown;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.JGrid;
import net.sf.jeppers.grid.JScrollGrid;

/**
 * An IKeySetGridView implementation that uses a JGrid to show a collection of
 * items. It relies on a KeySetModel to get the items
 * and provide row headers.
 */
public abstract class KeySetGridView<ItemType> extends JPanel implements IKeySetGridView<ItemType>,
        IKeySetFilterController<ItemType>, ExcelDropdown.ExcelDropdownListener,
        KeySetGridModel.IGridModelEditableListener {

    /**
     * Model used by the view.
     */
    protected final KeySetModel<ItemType> keySetModel;

    /**
     * Grid model.
     */
    protected KeySetGridModel<ItemType> keySetGridModel;

    /**
     * Column header grid model.
     */
    protected KeySetColumnHeaderGridModel<ItemType> keySetColumnHeaderGridModel;

    /**
     * Grid filter view.
     */
    private IKeySetFilterView<ItemType> gridFilterView;

    /**
     * Grid to display elements.
     */
    protected KeySetGrid<ItemType> keySetGrid;

    /**
     * Scroll grid containing the key set.
     */
    protected JScrollGrid keySetScrollGrid;

    /**
     * Row header for this grid.
     */
    protected KeySetRowHeader<ItemType> keysetRowHeader;

    /**
     * Column header.
     */
    protected KeySetColumnHeader<ItemType> keySetColumnHeader;

    /**
     * Selection control panel.
     */
    protected SelectionControlPanel<ItemType> selectionControlPanel;

    /**
     * Keeps track of connections between filters.
     */
    private FilterFactory.Connector filterConnect = FilterFactory.Connector.OR;

    /**
     * Creates a KeySetGridView from an already populated IKeySetModel.
     *
     * @param model the key set model.
     */
    public KeySetGridView(KeySetModel<ItemType> model) {
        super(new BorderLayout());
        // The listener below is registered on this model, so the model must be assigned first.
        keySetModel = model;
        // Redraw this component when selection changes.
        addKeySetSelectionListener(new IKeySetSelectionListener<ItemType>() {
            public void keySetSelectionPerformed(ItemType element, boolean selected) {
                // Repainting this view also resizes the headers and refreshes the status panel,
                // through the repaint override.
                KeySetGridView.this.repaint();
            }

            public void keySetSelectionPerformed(Collection<ItemType> elements, boolean selected) {
                KeySetGridView.this.repaint();
            }
        });
    }

    /**
     * Creates a KeySetGridView (a default IKeySetModel will be created by calling createKeySetModel()).
     */
    public KeySetGridView() {
        super(new BorderLayout());
        // Calls an abstract method from the constructor, so subclass fields are not yet
        // initialised when createKeySetModel runs.
        keySetModel = createKeySetModel();
        // Redraw this component when selection changes.
        addKeySetSelectionListener(new IKeySetSelectionListener<ItemType>() {
            public void keySetSelectionPerformed(ItemType element, boolean selected) {
                KeySetGridView.this.repaint();
            }

            public void keySetSelectionPerformed(Collection<ItemType> elements, boolean selected) {
                KeySetGridView.this.repaint();
            }
        });
    }

    /**
     * Method to intitalize the key set grid view.
     */
    public void initialize() {
        updateGrid();
    }

    public boolean isInitialized() {
        // The grid is created only in createGrid, so a null grid means the controls have not been
        // built.
        return keySetGrid != null;
    }

    /**
     * Get the column names.
     *
     * @return column names.
     */
    public List<IPropertyIdentity> getColumnNames() {
        return keySetModel.getPropertyNames();
    }

    public IPropertyIdentity getColumnPropertyIdentity(int columnIndex) {
        return keySetColumnHeader.getKeySetColumnHeaderGridModel().getColumnName(columnIndex);
    }

    protected abstract KeySetModel<ItemType> createKeySetModel();

    protected abstract void populateKeySetModel(KeySetModel<ItemType> model);

    public List<ItemType> getSelectedItems() {
        // Relies on keySetGridModel, which is null until the view is initialised.
        return keySetGridModel.getKeySetModel().getSelectedItems();
    }

    public List<ItemType> getVisibleItems() {
        return keySetGridModel.getKeySetModel().getVisibleItems();
    }

    /**
     * Scrolls the grid to the given item.
     */
    public void scrollIntoView(ItemType item) {
        keySetGrid.scrollIntoView(item);
    }

    public void addKeySetSelectionListener(IKeySetSelectionListener<ItemType> listener) {
        keySetModel.addKeySetSelectionListener(listener);
    }

    public void addKeySetModelListener(IKeySetModelListener listener) {
        keySetModel.addKeySetModelListener(listener);
    }

    /**
     * Update the status of the selection control panel.
     */
    public void updateStatus() {
        selectionControlPanel.updateStatus();
    }

    /**
     * Creates the grid the view is showing.
     */
    private void createGrid() {
        if (keySetModel.isEmpty()) {
            // A model passed in already populated is used as is; only an empty one is filled here.
            populateKeySetModel(this.keySetModel);
        }
        // Controls must exist before layout, and both must exist before repaint, which
        // dereferences the headers and status panel.
        createControls();
        layoutControls();
        validate();
        repaint();
    }

    /**
     * Updates the grid the view is showing.
     */
    public void updateGrid() {

        // Initialize the grid if it is not initialized.
        if (!isInitialized()) {
            // The first call builds every control; later calls only repopulate and resize.
            createGrid();
        } else {

            // Stop the editing in columnheader and grid before update or will cause exceptions.
            GridUtilities.stopCurrentCellEditing(keySetGrid);
            GridUtilities.stopCurrentCellEditing(keySetColumnHeader);

            // Save old information to be able to resize grid to appropriate size.
            int oldRowCount = this.keySetModel.getSize();
            int oldColumnCount = this.keySetColumnHeaderGridModel.getColumnCount();

            //Populate the model.
            populateKeySetModel(this.keySetModel);

            // Resize the grid.
            updateGridSize(oldRowCount, oldColumnCount);

            // Clean up any selection in case the models have changed.
            keySetGrid.getSelectionModel().clearSelection();
            keySetColumnHeader.getSelectionModel().clearSelection();
            keysetRowHeader.getSelectionModel().clearSelection();

            // Validate and repaint.
            validate();
            repaint();
        }
    }

    public void updateProperties() {
        if (!isInitialized()) {
            updateGrid();
        } else {
            // Passes the current size as both old and new row count, so only column changes take
            // effect here.
            updateGridSize(keySetModel.getSize(), keySetColumnHeaderGridModel.getColumnCount());
            validate();
            repaint();
        }
    }

    private void createControls() {
        List<IPropertyIdentity> columnNames = getColumnNames();
        keySetGridModel = createKeySetGridModel();
        keySetColumnHeaderGridModel = createKeySetColumnHeaderGridModel();
        // Column names must be set before the grid model gets the header model and before the grid
        // is sized from it.
        keySetColumnHeaderGridModel.setColumnNames(columnNames);
        keySetGridModel.setHeaderModel(keySetColumnHeaderGridModel);
        keySetGrid = createKeySetGrid();
        // Must come after createKeySetGrid, since the grid's listeners and renderer need the key
        // set model this installs.
        keySetGrid.setGridModel(keySetGridModel);
        // The main row headers on the left.
        keysetRowHeader = createKeySetRowHeader();
        keySetColumnHeader = createKeySetColumnHeader();
        keySetScrollGrid = new JScrollGrid(keySetGrid);
        keySetScrollGrid.setColumnHeader(keySetColumnHeader);
        keySetScrollGrid.setRowHeader(keysetRowHeader);
        // Lets the scroll grid track row and column size changes in its headers and viewport.
        keySetGrid.getRowModel().addRulerModelListener(keySetScrollGrid);
        keySetGrid.getColumnModel().addRulerModelListener(keySetScrollGrid);
        selectionControlPanel = new SelectionControlPanel<ItemType>();
        // Set the controller.
        selectionControlPanel.setController(this);
        selectionControlPanel.setSelectionButtonsVisible(true);
    }

    private void layoutControls() {

        // Make the scroll grid non-opaque so that, when scrolling horizontally, the
        // viewport background color does not show up as a distinct color.
        WindowUtils.setOpaqueRecursive(keySetScrollGrid, false);

        // Layout the Grid and the selection control panel.
        double size[][] = {{TableLayout.FILL}, {TableLayout.FILL, TableLayout.PREFERRED}};
        // One column and two rows: the grid fills the space, and the selection panel takes its
        // preferred height below, 3 pixels apart.
        TableLayout tableLayout = new TableLayout(size);
        tableLayout.setVGap(3);
        JPanel pane = new JPanel(tableLayout);
        pane.add(keySetScrollGrid, "0,0");
        pane.add(selectionControlPanel, "0,1");
        this.add(pane, BorderLayout.CENTER);
    }

    public  void setGridFilterViewControl(IKeySetFilterViewControl<ItemType> gridFilterView) {
        this.gridFilterView = gridFilterView;
        // The controller is set before initializeFilters, which receives this view as well.
        gridFilterView.setKeySetFilterController(this);
        gridFilterView.initializeFilters(this);
        // Adding again to NORTH replaces any earlier filter panel in the BorderLayout.
        this.add(gridFilterView.getPanel(), BorderLayout.NORTH);
    }

    /**
     * Resize the grid based on the number of rows and columns.
     *
     * @param oldRowCount    old row count.
     * @param oldColumnCount old column count.
     */
    private void updateGridSize(int oldRowCount, int oldColumnCount) {
        // Reset the column names. Will add any new columns in the model.
        List<IPropertyIdentity> columnNames = getColumnNames();
        // Both models get the same names, so the header and body columns stay aligned.
        this.keySetColumnHeaderGridModel.setColumnNames(columnNames);
        keySetGridModel.setColumnNames(columnNames);

        // Get the new row and column count.
        int newColumnCount = this.keySetColumnHeaderGridModel.getColumnCount();
        int newRowCount = this.keySetModel.getSize();

        // Resize the grid.
        GridUtilities.resizeGrid(keySetGrid, keySetScrollGrid, oldRowCount, newRowCount, oldColumnCount, newColumnCount);
    }

    /**
     * Creates the KeySetGridModel used by this grid.
     */
    protected KeySetGridModel<ItemType> createKeySetGridModel() {
        // This view is passed as the editable listener, so every cell is read-only unless a
        // subclass overrides it.
        return new KeySetGridModel<ItemType>(this.keySetModel, this);
    }

    /**
     * Creates the KeySetGrid used by this view.
     */
    protected KeySetGrid<ItemType> createKeySetGrid() {
        // Sizes the grid from the grid model, so that model must be created first.
        return new KeySetGrid<ItemType>(keySetGridModel.getRowCount(), keySetGridModel.getColumnCount());
    }

    /**
     * Creates the column header grid model.
     */
    private KeySetColumnHeaderGridModel<ItemType> createKeySetColumnHeaderGridModel() {
        return new KeySetColumnHeaderGridModel<ItemType>(this);
    }

    /**
     * Creates the row header to be used by this view.
     */
    private KeySetRowHeader<ItemType> createKeySetRowHeader() {
        return new KeySetRowHeader<ItemType>(keySetGrid, keySetModel, this);
    }

    /**
     * Creates the KeySetColumnHeader.
     */
    protected KeySetColumnHeader<ItemType> createKeySetColumnHeader() {
        return new KeySetColumnHeader<ItemType>(this);
    }

    /**
     * Resets the width of the given column.
     */
    public void autoSizeColumnWidth(int colIndex) {
        keySetColumnHeader.resetColumnSize(colIndex);
    }

    // Need to overwrite repaint to be able to resize and repaint the
    // row header. The viewport is a JPanel by default and is OPAQUE therefore
    // it must be manually repaint() to display.
    public void repaint() {
        // Swing may call repaint during super construction, before any controls exist, so the
        // header and panel calls are skipped until the grid is built.
        if (!(keySetGrid == null)) {
            keysetRowHeader.resizeAndRepaint();
            keySetGrid.resizeAndRepaint();
            keySetColumnHeader.resizeAndRepaint();
            selectionControlPanel.updateStatus();
        }
        super.repaint();
    }

    public KeySetModel<ItemType> getKeySetModel() {
        return keySetModel;
    }

    public KeySetColumnHeaderGridModel<ItemType> getKeySetColumnHeaderModel() {
        return keySetColumnHeaderGridModel;
    }

    public KeySetGrid<ItemType> getGrid() {
        return keySetGrid;
    }

    public KeySetGridModel<ItemType> getKeySetGridModel() {
        return keySetGridModel;
    }

    public JGrid getKeySetGrid() {
        return keySetGrid;
    }

    /**
     * Get the filters from the column headers.
     */
    public List<KeySetFilter<ItemType>> getFilters() {
        List<KeySetFilter<ItemType>> List = new ArrayList<KeySetFilter<ItemType>>();
        for (int i = 0; i < keySetColumnHeaderGridModel.getColumnCount(); i++) {
            // Columns without a filter give null and are skipped, so an unfiltered view returns an
            // empty list.
            KeySetFilter<ItemType> filter = keySetColumnHeaderGridModel.getFilter(i);
            if (filter != null) {
                List.add(filter);
            }
        }
        return List;
    }

    /**
     * Set the filter connector.
     */
    public void setFilterConnector(FilterFactory.Connector connector) {
        this.filterConnect = connector;
    }

    /**
     * Get the filter connector.
     */
    public FilterFactory.Connector getFilterConnector() {
        // An attached filter view overrides any connector stored by setFilterConnector.
        if (gridFilterView != null) {
            return gridFilterView.getFilterConnector();
        }
        return filterConnect;
    }

    /**
     * Called when the filters should be applied to the model and the model needs to update its sources accordingly.
     */
    public void runFilters() {
        // Stops the active edit first so its value is committed before filters are read.
        GridCellEditor currentCellEditor = getGrid().getCurrentCellEditor();
        if (currentCellEditor != null) {
            currentCellEditor.stopCellEditing();
        }

        List<KeySetFilter<ItemType>> filters = new ArrayList<KeySetFilter<ItemType>>();
        // Get the filters from the column headers (default), joined by the connector set with setFilterConnector.
        filters.addAll(getFilters());
        // If an external filter is in use, include the filters and the connectors from it as well.
        FilterFactory.Connector filterConnection = getFilterConnector();
        if (this.gridFilterView != null) {
            filters.addAll(gridFilterView.getFilters());
        }

        // Create a CompoundFilter from the filters.
        FilterFactory.CompoundFilter<ItemType> compoundFilter =
                new FilterFactory.CompoundFilter<ItemType>(filters, filterConnection);
        // Apply the filter to the Grid
        keySetModel.applyFilter(compoundFilter);
        // If the filter is empty set all items as visible.
        if (compoundFilter.isEmpty()) {
            // An empty compound filter makes every item visible again.
            keySetModel.setAllItemsVisible(true);
        }
        // Repaint the view.
        repaint();
    }


    /**
     * Clear all filters from column headers and grid filters.
     */
    public void resetFilters() {
        // Reset all cells from table.
        this.keySetModel.setAllItemsVisible(true);
        // Reset filter on column if column header model is present.
        if (keySetColumnHeaderGridModel != null) {
            this.keySetColumnHeaderGridModel.resetFilters();
        }
        // Reset the filter from the grid filter, if it exists.
        if (gridFilterView != null) {
            gridFilterView.resetFilters();
        }
        // Repaint keyset.
        repaint();
    }

    // IGridModelEditableListener implementation

    public boolean isCellEditable(int row, int col) {
        // Cells and identities are read-only by default; subclasses override these to allow
        // editing.
        return false;
    }

    public boolean isEditableIdentity(IPropertyIdentity identity) {
        return false;
    }

    public boolean changeIdentity(IPropertyIdentity propertyIdentity, String oldIdentifier,
                                  IPropertyIdentity.Type identityType) {
        return false;
    }
}
