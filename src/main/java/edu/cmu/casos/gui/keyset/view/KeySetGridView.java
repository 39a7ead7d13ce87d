package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.controller.IKeySetFilterController;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.KeySetFilter;
import edu.cmu.casos.gui.keyset.model.IKeySetModelListener;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.keyset.model.KeySetColumnHeaderGridModel;
import edu.cmu.casos.gui.keyset.model.KeySetGridModel;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.dropdown.DropdownListener;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.DefaultCellStyle;
import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.JGrid;
import net.sf.jeppers.grid.JScrollGrid;

/**
 * Base Swing panel that shows a KeySetModel as a scrollable grid with row and column headers and a
 * selection status bar. It also acts as the filter controller. Nothing is built until
 * updateGrid(), addItems() or initialize() runs createGrid(). Until then isInitialized() is false
 * and most accessors return null.
 */
public abstract class KeySetGridView<ItemType> extends JPanel
    implements IKeySetGridView<ItemType>, IKeySetFilterController<ItemType>, DropdownListener,
    KeySetGridModel.IGridModelEditableListener
{
    /**
     * Final because every listener registered through this view is attached here, so replacing the
     * model would orphan them.
     */
    protected final KeySetModel<ItemType> keySetModel;

    protected KeySetColumnHeaderGridModel<ItemType>  keySetColumnHeaderGridModel;
    protected KeySetGridModel<ItemType>              keySetGridModel;
    protected KeySetGrid<ItemType>                   keySetGrid;
    protected JScrollGrid                            keySetScrollGrid;
    protected KeySetColumnHeader<ItemType>           keySetColumnHeader;
    protected KeySetRowHeader<ItemType>              keySetRowHeader;
    protected SelectionControlPanel<ItemType>        selectionControlPanel;
    private IKeySetFilterView<ItemType>         gridFilterView;

    /**
     * Used only while no grid filter view is installed. Once one is installed,
     * getFilterConnector() asks it instead.
     */
    private FilterFactory.Connector filterConnect = FilterFactory.Connector.OR;

    /**
     * Create a key set grid using an existing KeySetModel.
     * @param keySetModel the existing key set model with which the grid will be populated.
     */
    public KeySetGridView(KeySetModel<ItemType> keySetModel)
    {
        // The constructors build no grid, so subclass fields are ready before
        // populateKeySetModel() is first called.
        super(new BorderLayout());
        this.keySetModel = keySetModel;

        // When any selection event occurs, we refresh everything with a repaint.  There's always probably a better way to do this, e.g. just
        // cause the KeySetColumnModel to repaint.  But this guarantees
        // that the client doesn't accidentally miss a call to updateStatus().
        addKeySetSelectionListener(new IKeySetSelectionListener<ItemType>() {
            @Override
            public void keySetSelectionPerformed(ItemType item, boolean selected)
            {
                repaint();
            }

            @Override
            public void keySetSelectionPerformed(Collection<ItemType> items, boolean select)
            {
                repaint();
            }
        });
    }

    /**
     * Create a key set grid model based on an internal KeySetModel that will be
     * created via calls to createKeySetMOdel() and populateKeySetModel().
     * For most implementations, using this constructor is ideal.
     */
    public KeySetGridView()
    {
        super(new BorderLayout());
        // createKeySetModel() is an overridable call made from the constructor, so subclass fields
        // are not yet initialized when it runs.
        this.keySetModel = createKeySetModel();
        // When any selection event occurs, we refresh everything with a repaint.  There's always probably a better way to do this, e.g. just
        // cause the KeySetColumnModel to repaint.  But this guarantees
        // that the client doesn't accidentally miss a call to updateStatus().
        addKeySetSelectionListener(new IKeySetSelectionListener<ItemType>() {
            @Override
            public void keySetSelectionPerformed(ItemType item, boolean selected)
            {
                repaint();
            }

            @Override
            public void keySetSelectionPerformed(Collection<ItemType> items, boolean select)
            {
                repaint();
            }
        });
    }

    /**
     * Resets all established filters and removes all items from the
     * internal KeySetGridModel.
     * Intended for use in implementation classes.
     */
    public void reset()
    {
        getKeySetModel().reset();
    }

    /**
     * Initialize the view by calling the updateGrid() method.
     * NOTE: updateGrid() MUST be called by the client at some point
     * in order for the view to appear
     */
    public boolean initialize()
    {
        // Sample the state before updateGrid(), which creates the grid on the first call. The
        // result is true only on the call that built it.
        boolean isCreate = !isInitialized();
        updateGrid();
        return isCreate;
    }


    /**
     * Add a row header context listener
     * @param listener The context menu listener
     */
    public void addRowHeaderContextMenuEventListener(KeySetRowHeader.ContextMenuEventListener listener)
    {
        // These calls are silently dropped before the grid exists, so register context menu
        // listeners only after initialize() or updateGrid().
        if (isInitialized())
            keySetRowHeader.addContextMenuEventListener(listener);
    }

    /**
     * Remove a row header context listener
     * @param listener The context menu listener to remove
     */
    public void removeRowHeaderContextMenuEventListener(KeySetRowHeader.ContextMenuEventListener listener)
    {
        if (isInitialized())
            keySetRowHeader.removeContextMenuEventListener(listener);
    }

    /**
     * Has the grid been initialized by calling updateGrid()
     */
    public boolean isInitialized()
    {
        return keySetGrid != null;
    }

    /**
     * Get the list of column names associated with the underlying KeySetModel.
     * The grid will be in the same order.
     * @return a list of col names.
     */
    @Override
    public List<IPropertyIdentity> getColumnNames()
    {
        return keySetModel.getPropertyNames();
    }

    public IPropertyIdentity getColumnPropertyIdentity(int col)
    {
        // Requires an initialized grid, otherwise the column header is null.
        return keySetColumnHeader.getKeySetColumnHeaderGridModel().getColumnIdentity(col);
    }

    protected abstract KeySetModel<ItemType> createKeySetModel();

    protected abstract void populateKeySetModel(KeySetModel<ItemType> model);

    public List<ItemType> getSelectedItems()
    {
        return keySetGridModel.getKeySetModel().getSelectedItems();
    }

    /**
     * Get all visible items sorted in the same manner as in the grid.
     * @return A sorted set of items
     */
    public List<ItemType> getVisibleItems()
    {
        return keySetGridModel.getKeySetModel().getVisibleItems();
    }

    public void scrollIntoView(ItemType item)
    {
        keySetGrid.scrollIntoView(item);
    }

    /**
     * Add a listener for key set selection events
     * @param listener How to be notified of selection events
     */
    public void addKeySetSelectionListener(IKeySetSelectionListener<ItemType> listener)
    {
        keySetModel.addKeySetSelectionListener(listener);
    }

    public void removeKeySetSelectionListener(IKeySetSelectionListener<ItemType> listener)
    {
        keySetModel.removeKeySetSelectionListener(listener);
    }

    public void addKeySetModelListener(IKeySetModelListener<ItemType> listener)
    {
        keySetModel.addKeySetModelListener(listener);
    }

    public void updateStatus()
    {
        if (selectionControlPanel != null)
            selectionControlPanel.updateStatus();
    }

    private void createGrid()
    {
        // Populate only an empty model, so a model passed in through the constructor keeps its
        // existing items.
        if (keySetModel.isEmpty())
            populateKeySetModel(keySetModel);

        // Controls must exist before layoutControls() adds the scroll grid to this panel.
        createControls();

        layoutControls();

        validate();
        repaint();
    }

    /**
     * Update the grid based on the underlying KeySetGridModel, which must be
     * created from a call to the constructor.
     */
    public void updateGrid()
    {
        if (!isInitialized())
            createGrid();
        else {
            // Commit any open edits in the body and the column header before the model is
            // repopulated, so an editor does not write into a row that has changed.
            GridUtilities.stopCurrentCellEditing(keySetGrid);
            GridUtilities.stopCurrentCellEditing(keySetColumnHeader);

            // Sizes are captured before repopulating so resizeGrid() can compute the difference.
            // For example, 10 old rows and 14 new rows adds 4.
            int oldRows = keySetModel.getSize();
            int oldColumns = keySetColumnHeaderGridModel.getColumnCount();

            // Here the model is repopulated even when it already has items, unlike createGrid().
            populateKeySetModel(keySetModel);
            updateGridSize(oldRows, oldColumns);
            keySetGrid.getSelectionModel().clearSelection();
            keySetColumnHeader.getSelectionModel().clearSelection();
            keySetRowHeader.getSelectionModel().clearSelection();
            validate();
            repaint();
        }
    }

    /**
     * Add a collection of items to the underlying KeySetModel.
     * @param items the items to add
     */
    public void addItems(Collection<ItemType> items)
    {
        // Adding items to a view that is not yet initialized builds the grid first, which may also
        // populate the model.
        if (!isInitialized())
            createGrid();

        int oldRows = keySetModel.getSize();
        int oldColumns = keySetColumnHeaderGridModel.getColumnCount();

        keySetModel.addItems(items);

        updateGridSize(oldRows, oldColumns);
        validate();
        repaint();
    }

    public void removeItems(Collection<ItemType> items)
    {
        // Removing items before initialization does nothing, because there is no grid to resize.
        if (!isInitialized())
            return;

        int oldRows = keySetModel.getSize();
        int oldColumns = keySetColumnHeaderGridModel.getColumnCount();

        keySetModel.removeItems(items);

        updateGridSize(oldRows, oldColumns);
        validate();
        repaint();
    }

    /**
     * Update the display to match the properties in the KeySetModel
     */
    public void updateProperties()
    {
        if (!isInitialized())
            updateGrid();
        else {
            // The current sizes are passed as the old sizes, so only the column names are
            // refreshed and the row and column counts are unchanged.
            updateGridSize(keySetModel.getSize(), keySetColumnHeaderGridModel.getColumnCount());
            validate();
            repaint();
        }

        // Fired in both branches so the header picks up property changes even right after the
        // first build.
        getKeySetColumnHeaderModel().fireGridModelChanged();

    }

    private void createControls()
    {
        List<IPropertyIdentity> colNames = getColumnNames();

        // The grid model must exist before the header model is attached to it. The grid and the
        // row header are then built from these models.
        keySetGridModel = createKeySetGridModel();

        keySetColumnHeaderGridModel = createKeySetColumnHeaderGridModel();
        keySetColumnHeaderGridModel.setColumnNames(colNames);

        keySetGridModel.setHeaderModel(keySetColumnHeaderGridModel);

        // createKeySetGrid() reads its row and column counts from keySetGridModel, so it has to
        // run after setHeaderModel().
        keySetGrid = createKeySetGrid();
        keySetGrid.setGridModel(keySetGridModel);

        keySetRowHeader = createKeySetRowHeader();
        keySetColumnHeader = createKeySetColumnHeader();

        keySetScrollGrid = new JScrollGrid(keySetGrid);
        keySetScrollGrid.setColumnHeader(keySetColumnHeader);
        keySetScrollGrid.setRowHeader(keySetRowHeader);

        // The scroll grid listens to both ruler models so its viewport follows row height and
        // column width changes.
        keySetGrid.getRowModel().addRulerModelListener(keySetScrollGrid);
        keySetGrid.getColumnModel().addRulerModelListener(keySetScrollGrid);

        // Set a global cell style model for the grid.
        DefaultStyleModel gridStyleModel = new DefaultStyleModel();

        // Create a global cell style for the grid
        CellStyle style = new DefaultCellStyle();
        style.setFont(getFont());
        style.setBackgroundColor(getBackground());
        style.setVerticalAlignment(SwingConstants.CENTER);
        gridStyleModel.setDefaultCellStyle(style);

        // Install a cell renderer
        KeySetCellRenderer renderer = new KeySetCellRenderer(keySetGridModel);
        // The renderer and editor are registered for Object.class, so they act as the fallback for
        // every cell value type.
        gridStyleModel.setRenderer(Object.class, renderer);

        // Install a cell editor
        KeySetCellEditor editor = new KeySetCellEditor(keySetGridModel);
        gridStyleModel.setEditor(Object.class, editor);
        keySetGrid.setStyleModel(gridStyleModel);

        GridUtilities.addFontChangeListener(keySetScrollGrid);

        // Runs on every createGrid(), adding a new status panel at BorderLayout.SOUTH, which
        // replaces any earlier south component.
        setSelectionStatusControl(new SelectionControlPanel<ItemType>());
    }

    protected void layoutControls()
    {
        WindowUtils.setOpaqueRecursive(keySetScrollGrid, false);

        add(keySetScrollGrid, BorderLayout.CENTER);
    }

    public void setGridFilterViewControl(IKeySetFilterViewControl<ItemType> control)
    {
        // Once installed, this control also supplies the connector and extra filters used by
        // runFilters().
        gridFilterView = control;

        control.setKeySetFilterController(this);
        control.initializeFilters(this);

        add(control.getPanel(), BorderLayout.NORTH);
    }

    public void setSelectionStatusControl(SelectionControlPanel<ItemType> selectionControl)
    {
        selectionControlPanel = selectionControl;
        selectionControlPanel.setController(this);
        selectionControlPanel.setSelectionButtonsVisible(true);

        add(selectionControl, BorderLayout.SOUTH);
    }

    private void updateGridSize(int oldRows, int oldColumns)
    {
        // Update the column names
        List<IPropertyIdentity> colNames = getColumnNames();
        keySetColumnHeaderGridModel.setColumnNames(colNames);

        // May cause too many column names to be set on the keySetGridModel but update both
        // because actual model needs to know the name in order to access the correct attribute
        keySetGridModel.setColumnNames(colNames);

        int newColumns = keySetColumnHeaderGridModel.getColumnCount();
        int newRows = keySetModel.getSize();

        GridUtilities.resizeGrid(keySetScrollGrid, oldRows, newRows, oldColumns, newColumns);
    }


    /**
     * Create a KeySetGridModel.  Override this method to provide a subclass
     * of KeySetGridModel, if desired.
     */
    protected KeySetGridModel<ItemType> createKeySetGridModel()
    {
        return new KeySetGridModel<ItemType>(keySetModel, this);
    }

    /**
     * Create a KeySetGrid.  Override this method to provice a subclass
     * of KeySetGrid if desired.
     */
    protected KeySetGrid<ItemType> createKeySetGrid()
    {
        return new KeySetGrid<ItemType>(keySetGridModel.getRowCount(), keySetGridModel.getColumnCount());
    }

    private KeySetColumnHeaderGridModel<ItemType> createKeySetColumnHeaderGridModel()
    {
        return new KeySetColumnHeaderGridModel<ItemType>(this);
    }

    protected KeySetRowHeader<ItemType> createKeySetRowHeader()
    {
        return new KeySetRowHeader<ItemType>(keySetGrid, keySetModel, this);
    }

    protected KeySetColumnHeader<ItemType> createKeySetColumnHeader()
    {
        return new KeySetColumnHeader<ItemType>(this);
    }

    public void autoSizeColumnWidth(int columnIndex)
    {
        keySetColumnHeader.resetColumnSize(columnIndex);
    }

    public void repaint()
    {
        // Before initialization only the panel itself repaints. After it, the headers and grid are
        // resized and the selection status is refreshed.
        if (keySetGrid != null) {
            keySetRowHeader.resizeAndRepaint();
            keySetGrid.resizeAndRepaint();
            keySetColumnHeader.resizeAndRepaint();
            updateStatus();
        }
        super.repaint();
    }

    public KeySetModel<ItemType> getKeySetModel()
    {
        return keySetModel;
    }

    public KeySetColumnHeaderGridModel<ItemType> getKeySetColumnHeaderModel()
    {
        return keySetColumnHeaderGridModel;
    }

    public KeySetGrid<ItemType> getGrid()
    {
        return keySetGrid;
    }

    public KeySetGridModel<ItemType> getKeySetGridModel()
    {
        return keySetGridModel;
    }

    public JGrid getKeySetGrid()
    {
        return keySetGrid;
    }


    public JScrollGrid getScrollGrid()
    {
        return keySetScrollGrid;
    }

    /***********************
     * Filter-related
     ***********************/

    /**
     * Get a list of filters.
     * For the KeySetGrid this includes all column filters that can be set
     * via the KeySetColumnHeader drop-down menu.
     * KeySetGridViews that have additional filter support should override
     * this method and create any additional filters that are required for
     * the particular KeySetGrid's purpose.
     */
    @Override
    public List<KeySetFilter<ItemType>> getFilters()
    {
        List<KeySetFilter<ItemType>> filters = new ArrayList<KeySetFilter<ItemType>>();
        // Only columns whose header filter is non-null are included.
        for( int iColumn=0; iColumn<keySetColumnHeaderGridModel.getColumnCount(); ++iColumn ) {
            KeySetFilter<ItemType> filter = keySetColumnHeaderGridModel.getFilter(iColumn);
            if (filter != null)
                filters.add(filter);
        }

        return filters;
    }


    /**
     * Set the filter connector for the KeySetGrid.  Each filter
     * for the grid will be connected by this operation, unless a
     * grid filter view supplies its own connector.
     * @param connector the connector to use
     */
    public void setFilterConnector(FilterFactory.Connector connector)
    {
        filterConnect = connector;
    }

    public FilterFactory.Connector getFilterConnector()
    {
        if (gridFilterView != null)
            return gridFilterView.getFilterConnector();

        return filterConnect;
    }

    /**
     * Create a compound filter using the filter connect type.
     * Run each filter, tally results, update grid.
     */
    @Override
    public void runFilters()
    {
        if (getGrid() == null)
            return;

        // Stop any cell editing in progress
        GridCellEditor currentEditor = getGrid().getCurrentCellEditor();
        if (currentEditor != null)
            currentEditor.stopCellEditing();

        List<KeySetFilter<ItemType>> filters;

        filters = new ArrayList<KeySetFilter<ItemType>>();
        filters.addAll(getFilters());

        // Without a grid filter view the connector is the one set by setFilterConnector().
        FilterFactory.Connector connect = getFilterConnector();
        if (gridFilterView != null) {
            filters.addAll(gridFilterView.getFilters());
        }

        // Provide all filters with extra keyset desc, a list of names typically.  Possibly all
        // that any filter would need to do its job.
        for (KeySetFilter<ItemType> filter : filters) {
            // Each filter receives the current column properties before it is evaluated.
            filter.setKeySetProperties(getColumnNames());
        }

        // Filter all items in keyset including hidden items, then update the grid.
        FilterFactory.CompoundFilter<ItemType> filter = new FilterFactory.CompoundFilter<ItemType>(filters, connect);
        // With no filters at all, visibility is decided by the compound filter's empty policy
        // instead of by applying it.
        if (filter.isEmpty()) {
            keySetModel.setAllItemsVisible(filter.isAcceptIfEmpty());
        }
        else
            keySetModel.applyFilter(filter);

        updateScrollGrid();
        repaint();
    }

    /**
     * Resets the filter in on every filter in the column headers,
     * resets any filters that were created in KeySetGridViews sublcasses that
     * need to be reset and updates the grid.
     */
    @Override
    public void resetFilters()
    {
        keySetModel.setAllItemsVisible(true);

        if (keySetColumnHeaderGridModel != null)
            keySetColumnHeaderGridModel.resetFilters();

        if (gridFilterView != null)
            gridFilterView.resetFilters();

        updateScrollGrid();
        repaint();
    }


    /*********************************************************************
     *
     * Editable interface
     * Override the gridm model info by default
     * Implementation classes should override the following methods
     * to define the edit behavior.
     *
     *********************************************************************/

    @Override
    public boolean isCellEditable(int item, int column)
    {
        // Read-only by default. Subclasses override these methods to allow editing.
        return false;
    }

    @Override
    public boolean isEditableIdentity(IPropertyIdentity identity)
    {
        return false;
    }

    @Override
    public boolean changeIdentity(IPropertyIdentity identity, String newName, IPropertyIdentity.Type newType, boolean replaceDuplicate)
    {
        return false;
    }


    private void updateScrollGrid()
    {
        if (keySetScrollGrid != null)
            // problem, we must explicitly turn on row header display, even though
            // we already have the row header model installed.
            keySetScrollGrid.setShowRowHeader(true);
    }
}
