/*
 * Builds one scrollable key-set grid: a row header of selection checkboxes, a column header, the
 * data grid and a selection status panel below it. Nothing is built until initialize or updateGrid
 * runs. createGrid then takes the model from the controller, lets the subclass populate it, and
 * wires the models and components made by the factory methods. Later updateGrid calls repopulate
 * the same model and resize the existing grid, and updateProperties only resizes. Selection
 * listeners added before the grid exists are held in the inherited listener list and attached once
 * the controls exist.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetColumnHeaderGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.sf.jeppers.grid.JScrollGrid;
import net.sf.jeppers.grid.SelectionModelListener;

/**
 * BaseClass for object/agents/locations/etc Panels
 *
 *
 */
public abstract class KeySetGridView<KeySetModelType extends KeySetModel<?>, KeySetControllerType extends KeySetController<KeySetModelType>>
        extends JPanel
        implements IKeySetGridView<KeySetModelType> {

    /**
     * The parent object; used to notify selections through the {@code keySetSelectionPerformed} API.
     */
    protected KeySetGridTabbedView<KeySetModelType, KeySetControllerType> parent = null;

    /**
     * Holds the items shown. It is created from the controller either in setController, when a
     * parent exists, or lazily in createGrid.
     */
    protected KeySetModelType keySetModel;
    protected KeySetControllerType keySetController;

    /**
     * Built in createControls; on every resize it gets the same column names as keySetGridModel.
     */
    protected KeySetColumnHeaderGridModel keySetColumnHeaderGridModel;
    protected KeySetGridModel<?> keySetGridModel;

    /**
     * Stays null until createControls runs; isInitialized and repaint use that null to tell
     * whether the view has been built.
     */
    protected KeySetGrid keySetGrid;
    protected JScrollGrid keySetScrollGrid;

    protected KeySetColumnHeader keySetColumnHeader;
    protected KeySetRowHeader keysetRowHeader;

    protected SelectionControlPanel selectionControlPanel;

    public KeySetGridView() {
        super();
    }

    public KeySetGridView(KeySetGridTabbedView<KeySetModelType, KeySetControllerType> parent) {
        super();
        this.parent = parent;
    }

    /**
     * With a parent, the model is created at once and the parent is registered as its selection
     * listener, so selections reach KeySetGridTabbedView.keySetSelectionPerformed. Without a
     * parent, createGrid creates the model later and no such listener is added. Calling this again
     * replaces the model.
     */
    public void setController(KeySetControllerType keySetController) {
        this.keySetController = keySetController;
        if (parent != null) {
            keySetModel = (KeySetModelType) keySetController.createKeySetModel();
            keySetModel.addKeySetSelectionListener(parent);
        }
    }

    public abstract List<IPropertyIdentity> getColumnNames();


    public abstract void populateKeySetModel();

    /**
     * Data is not loaded into the corresponding data models until the view is first shown to the user.
     */
    public void initialize() {
        updateGrid();
    }

    //adds a SelectionModelListener to all of the panels
    public void addSelectionModelListener(SelectionModelListener listener) {
        // Removing before adding keeps a listener from being registered twice on the same
        // selection model when it is added again.
        if(null != keySetGrid) {
            keySetGrid.getSelectionModel().removeSelectionModelListener(listener);
            keySetGrid.getSelectionModel().addSelectionModelListener(listener);
        } else {
            // Before the grid exists, the listener is held in the component's own listener list;
            // createControls replays it through this method.
            listenerList.add(SelectionModelListener.class, listener);
        }
    }

    public KeySetItem<?> getSelectedItem() {
        // The anchor row indexes the visible, filtered items, not the whole model.
        int idx = keySetGrid.getSelectionModel().getAnchorRow();
        return keySetGridModel.getKeySetModel().getVisibleElementAt(idx);
    }

    public void updateStatus() {
        selectionControlPanel.updateStatus();
    }

    protected boolean isInitialized() {
        return keySetGrid != null;
    }

    /**
     * Initializes the entire view.
     */
    protected void createGrid() {
        // Keeps a model already set through setController or setKeySetModel; if there is none, a
        // controller must be set.
        if (keySetModel == null) {
            keySetModel = (KeySetModelType) keySetController.createKeySetModel();
        }
        populateKeySetModel();
        createControls();
        layoutControls();
        validate();
        repaint();
    }

    /**
     * Updates grid data without removing and initializing the entire grid.
     */
    public void updateGrid() {
        if (keySetModel != null && isInitialized()) {
            // Open cell editors in the grid and column header are stopped before the rows and
            // columns under them change.
            GridUtilities.stopCurrentCellEditing(keySetGrid);
            GridUtilities.stopCurrentCellEditing(keySetColumnHeader);

            // Sizes are read before repopulating so updateGridSize can compare old and new counts.
            // For example, 10 rows becoming 7 after populateKeySetModel lets resizeGrid drop 3
            // rows.
            int initialRowCount = keySetModel.getSize();
            int initialColumnCount = keySetColumnHeaderGridModel.getColumnCount();

            // Repopulate key set model
            populateKeySetModel();
            updateGridSize(initialRowCount, initialColumnCount);

            validate();
            repaint();
        } else {
            createGrid();
        }
    }

    /**
     * Updates only grid properties. Used to update grid when viewing/changing properties. Faster than updateGrid().
     */
    public void updateProperties() {
        if (keySetModel != null && isInitialized()) {
            updateGridSize(keySetModel.getSize(), keySetColumnHeaderGridModel.getColumnCount());
            validate();
            repaint();
        } else {
            // Until the grid exists there is nothing to resize, so this falls back to updateGrid,
            // which builds it.
            updateGrid();
        }
    }

    protected void createControls() {

        List columnNames = getColumnNames();

        // Order matters here: the column header model reads keySetGridModel, and the grid, row
        // header and column header each read fields set just before them.
        keySetGridModel = createKeySetGridModel();
        keySetColumnHeaderGridModel = createKeySetColumnHeaderGridModel();

        keySetColumnHeaderGridModel.setColumnNames(columnNames);

        keySetGridModel.setHeaderModel(keySetColumnHeaderGridModel);

        keySetGrid = createKeySetGrid();
        keySetGrid.setGridModel(keySetGridModel);

        keysetRowHeader = createKeySetRowHeader();
        keySetColumnHeader = createKeySetColumnHeader();

        keySetScrollGrid = new JScrollGrid(keySetGrid);
        keySetScrollGrid.setColumnHeader(keySetColumnHeader);
        keySetScrollGrid.setRowHeader(keysetRowHeader);

        // The scroll grid listens to the row and column rulers, so it follows later size changes.
        keySetGrid.getRowModel().addRulerModelListener(keySetScrollGrid);
        keySetGrid.getColumnModel().addRulerModelListener(keySetScrollGrid);

        //add selection listeners, if any were created before createControls()
        for(SelectionModelListener selectionListener : this.listenerList.getListeners(SelectionModelListener.class)) {
            this.addSelectionModelListener(selectionListener);
        }
        
        selectionControlPanel = new SelectionControlPanel();
        selectionControlPanel.setController(keySetController);
        // The bulk selection buttons are hidden in single selection mode.
        selectionControlPanel.setSelectionButtonsVisible(!keySetModel.isSingleSelectionMode());
    }

    /**
     * Resizes grid on data change.
     *
     * @param initialRowCount    Number of rows before update.
     * @param intialColumnCount Number of columns before update.
     */
    protected void updateGridSize(int initialRowCount, int intialColumnCount) {
        // Column names are fetched again because a property change can add or drop columns. Both
        // models get the same list so the header and the grid stay aligned.
        List columnNames = getColumnNames();

        keySetColumnHeaderGridModel.setColumnNames(columnNames);
        keySetGridModel.setColumnNames(columnNames);

        int newColumnCount = keySetColumnHeaderGridModel.getColumnCount();
        int newRowCount = keySetModel.getSize();

        GridUtilities.resizeGrid(
                keySetGrid,
                keySetScrollGrid,
                initialRowCount,
                newRowCount,
                intialColumnCount,
                newColumnCount);
    }


    /**
     * Each factory runs inside createControls and relies on the fields set before it; subclasses
     * may override them to supply their own parts.
     */
    protected KeySetGridModel<KeySetModelType> createKeySetGridModel() {
        return new KeySetGridModel<KeySetModelType>(keySetModel);
    }

    protected KeySetGrid createKeySetGrid() {
        return new KeySetGrid(keySetGridModel.getRowCount(), keySetGridModel.getColumnCount());
    }

    protected KeySetColumnHeaderGridModel createKeySetColumnHeaderGridModel() {
        return new KeySetColumnHeaderGridModel(keySetGridModel, keySetGridModel.getKeySetModel());
    }

    protected KeySetRowHeader createKeySetRowHeader() {
        return new KeySetRowHeader(keySetGrid, keySetModel, this);
    }

    protected KeySetColumnHeader createKeySetColumnHeader() {
        return new KeySetColumnHeader(keySetGrid, keySetColumnHeaderGridModel, keySetController);
    }

    /**
     * Column widths are reset only when the header has fewer columns than newSize. With 3 columns
     * and newSize 5, every column of the header model is reset; with 5 or more, nothing changes.
     */
    protected void setDefaultColumnSizes(int newSize) {
        int initialSize = keySetColumnHeader.getColumnCount();
        if (initialSize < newSize) {
            for (int i = 0; i < keySetColumnHeaderGridModel.getColumnCount(); i++) {
                keySetColumnHeader.resetColumnSize(i);
            }
        }
    }

    @Override
    public void repaint() {
        // Repaint can run before the controls exist. Once they do, all three grids are resized and
        // the status panel is refreshed.
        if(keySetGrid != null) {
            keysetRowHeader.resizeAndRepaint();
            keySetGrid.resizeAndRepaint();
            keySetColumnHeader.resizeAndRepaint();

            selectionControlPanel.updateStatus();
        }
        super.repaint();
    }

    protected void layoutControls() {
        // Clearing first lets createGrid run again without stacking an old scroll grid beside the
        // new one.
        this.removeAll();
        this.setLayout(new BorderLayout());
        this.add(keySetScrollGrid, BorderLayout.CENTER);
        this.add(WindowUtils.wrapLeft(selectionControlPanel), BorderLayout.SOUTH);

        WindowUtils.setOpaqueRecursive(keySetScrollGrid, false);
    }

    public KeySetModelType getKeySetModel() {
        return keySetModel;
    }

    public void setKeySetModel(KeySetModelType keySetModel) {
        this.keySetModel = keySetModel;
    }

    public KeySetColumnHeaderGridModel getKeySetColumnHeaderModel() {
        return keySetColumnHeaderGridModel;
    }

    public KeySetGrid getGrid() {
        return keySetGrid;
    }

    public KeySetGridModel<?> getKeySetGridModel() {
        return keySetGridModel;
    }

    public KeySetController<?> getKeySetController() {
        return keySetController;
    }

    public List<KeySetFilter> getFilters() {
        List<KeySetFilter> filters = new ArrayList<>();
        // Collects only the columns that have a filter, in column order. For example, four columns
        // with filters on columns 1 and 3 give a list of two.
        for(int i = 0; i < keySetColumnHeaderGridModel.getColumnCount(); i++) {
            KeySetFilter filter = keySetColumnHeaderGridModel.getFilter(i);
            if(filter != null) {
                filters.add(filter);
            }
        }

        return filters;
    }

    @Override
    public void resetFilters() {
        // Needs createControls to have run; before that the header model is null.
        this.keySetColumnHeaderGridModel.resetFilters();
    }

}
