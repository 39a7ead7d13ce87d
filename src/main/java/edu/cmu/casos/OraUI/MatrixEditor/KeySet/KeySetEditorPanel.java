/*
 * Provides the editing panel for a key set: a grid view on the left, and on the right a scrollable
 * column of titled button panels for links and attributes. The constructor asks the subclass for
 * the grid view and then builds the create and delete actions. It registers a selection listener
 * that enables or disables the delete actions, and then lays out the controls. Item creation and
 * deletion are left to subclasses. Attribute creation and deletion go through dialogs that edit
 * the grid model's property identity container. Loading an element hands it to the grid view and
 * reapplies its filters, and most other methods delegate to that same view.
 */
package edu.cmu.casos.OraUI.MatrixEditor.KeySet;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.metamatrixelementselector.KeySetMetaMatrixElementView;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.OraUI.MatrixEditor.ClipboardDataArray;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.AbstractEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.CreateNodePropertyDialog;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.DeleteNodePropertyDialog;
import edu.cmu.casos.OraUI.mainview.datasets.view.IDatasetEditorPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.IDatasetEditorToolPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.JGrid;

/**
 * The editor for key set elements.
 *
 * Title: KeySetEditorPanel
 *
 */
public abstract class KeySetEditorPanel<T extends MetaMatrixElement> extends AbstractEditorPanel
        implements IDatasetEditorPanel {

    /**
     * Built by the subclass's createKeySetGridView during this constructor, so the subclass
     * implementation runs before the subclass's own field initializers have executed.
     */
    protected final KeySetMetaMatrixElementView<T> keySetGridView;
    protected final IDatasetEditorToolPanel toolPanel;
	/**
	 * These actions are static, so each new panel replaces them; each panel keeps its own buttons
	 * and enables only the actions it built.
	 */
	public static AbstractAction CREATE_ITEM_ACTION, DELETE_ITEM_ACTION,
			CREATE_PROPERTY_ACTION, DELETE_PROPERTY_ACTION;

    private final WindowUtils.VerticalBoxPanel commandPanel;
    private final ButtonCommandPanel itemButtonPanel;
    private final ButtonCommandPanel propertyButtonPanel;
    private final ButtonCommandPanel metaMatrixButtonPanel;
    /**
     * Holds this panel's own action instance, so button enabling still targets the right action
     * after another panel reassigns the shared static fields.
     */
    private final AbstractAction deleteItemAction;
    private final AbstractAction deletePropertyAction;

    protected abstract KeySetMetaMatrixElementView<T> createKeySetGridView();
    protected abstract void createItems();
    protected abstract void deleteSelectedItems();

    public KeySetEditorPanel(IDatasetEditorToolPanel toolPanel) {
        super(toolPanel.getOraFrame().getController());
        commandPanel = new WindowUtils.VerticalBoxPanel();
        itemButtonPanel = new ButtonCommandPanel("Links");
        propertyButtonPanel = new ButtonCommandPanel("Attributes");
        metaMatrixButtonPanel = new ButtonCommandPanel("Meta-Networks");
        this.toolPanel = toolPanel;
        // Must come before layoutControls and the selection listener below, which both use the
        // grid view; toolPanel is assigned first so it is already set when the subclass builds the
        // view.
        this.keySetGridView = createKeySetGridView();

        keySetGridView.setGridFilterViewControl(new KeySetToggleableFilterPanel(true));

        //----- Attributes actions
        CREATE_PROPERTY_ACTION = new AbstractAction("Create") {
            public void actionPerformed(ActionEvent arg0) {
                createProperty();
            }
        };
        DELETE_PROPERTY_ACTION = new AbstractAction("Delete") {
            public void  actionPerformed(ActionEvent e) {
                deleteProperty();
            }
        };
        // Starts disabled because no attributes are assumed until a selection event recomputes the
        // state.
        DELETE_PROPERTY_ACTION.setEnabled(false);
        deletePropertyAction = DELETE_PROPERTY_ACTION;

		//----- Item actions
        CREATE_ITEM_ACTION = new AbstractAction("Create") {
            public void actionPerformed(ActionEvent arg0) {
                createItems();
				// Refreshes the grid so that newly created items appear.
				update();
            }
        };
		DELETE_ITEM_ACTION = new AbstractAction("Delete") {
			public void actionPerformed(ActionEvent arg0) {
				deleteSelectedItems();
				update();
			}
		};
        // Enabled only once at least one item is selected; see updateCommandButtonsUponSelection.
        DELETE_ITEM_ACTION.setEnabled(false);
        deleteItemAction = DELETE_ITEM_ACTION;

        keySetGridView.addKeySetSelectionListener(new IKeySetSelectionListener<T>() {
            @Override
            public void keySetSelectionPerformed(T t, boolean isSelected) {
                updateCommandButtonsUponSelection();
            }

            @Override
            public void keySetSelectionPerformed(Collection<T> ts, boolean isSelected) {
                updateCommandButtonsUponSelection();
            }
        });

        layoutControls();

		addCommandPanels();
    }

    public ButtonCommandPanel getItemButtonPanel(){
        return itemButtonPanel;
    }

    public ButtonCommandPanel getPropertyButtonPanel() {
        return propertyButtonPanel;
    }

    public ButtonCommandPanel getMetaNetworkButtonPanel() { return metaMatrixButtonPanel; }

	private void addCommandPanels(){
		// CREATE_ITEM_ACTION is built above but is not placed on the item panel here.
		itemButtonPanel.addButton(DELETE_ITEM_ACTION);
		propertyButtonPanel.addButton(CREATE_PROPERTY_ACTION);
		propertyButtonPanel.addButton(DELETE_PROPERTY_ACTION);
	}

    public void addMenuBar(JMenuBar menuBar){
        add(menuBar, BorderLayout.NORTH);
    }
    /**
     * Adds the given panel to the command column, left-aligned and followed by a 5-pixel gap.
     */
    public void addAttributeCommandPanel(ButtonCommandPanel panel){
        // Only the given panel and the 5-pixel strut are added; nothing else in the command column
        // changes.
        commandPanel.alignLeft(panel);
        commandPanel.strut(5);
    }

    public void loadEditor(IDynamicMetaNetworkElement element) {
        // The cast assumes the element passed in is a MetaMatrixElement; any other implementation
        // throws ClassCastException.
        keySetGridView.setItemContainer((MetaMatrixElement) element);
        // Reapplies the view's filters so the grid shows the new container's items.
        keySetGridView.runFilters();
    }

    public IDynamicMetaNetworkElement getEditorElement() {
        return keySetGridView.getItemContainer();
    }

    public void updateEditor() {
        keySetGridView.validate();
        keySetGridView.repaint();
    }

    public void deleteProperty() {
        DeleteNodePropertyDialog dialog =
                new DeleteNodePropertyDialog(toolPanel.getOraFrame(), getPropertyIdentityContainer());
        dialog.setVisible(true);
        // Reads the result once setVisible returns, so this relies on the dialog blocking until it
        // is closed; when it is cancelled, nothing is removed.
        if (dialog.isOkay()) {
            for (IPropertyIdentity each : dialog.getIdentities()) {
                deletePropertyIdentity(each);
            }
        }
    }

    public void createProperty() {
        final CreateNodePropertyDialog dialog =
                new CreateNodePropertyDialog(toolPanel.getOraFrame(), getPropertyIdentityContainer());
        // Creation happens in the okay-button listener rather than after setVisible, so it runs
        // only when the user confirms.
        dialog.addOkayButtonListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                PropertyIdentity propertyIdentity =
                        new PropertyIdentity(dialog.getName(), dialog.getType_2(), false);
                getPropertyIdentityContainer().addPropertyIdentity(propertyIdentity);
                // Rebuilds the column headers so that the new attribute shows up as a column.
                updateProperties();
            }
        });
        dialog.setVisible(true);
    }


    /**
     * Removes the properties from the object for the identities specified.
     *
     * @param property IPropertyIdentity
     */
    protected void deletePropertyIdentity(IPropertyIdentity property) {
        // A null identity is ignored, so the container and items are left unchanged.
        if (property != null) {
            // Removes the attribute's value from every key set item before removing the identity
            // itself; each item must implement IPropertyContainer, or the cast fails.
            for (MetaMatrixElement elt : keySetGridView.getKeySetModel().getKeySetItems()) {
                ((IPropertyContainer) elt).removeProperty(property);
            } // for
            
            getPropertyIdentityContainer().removePropertyIdentity(property.getId());
            // Notifies listeners of the item container once, after all removals.
            keySetGridView.getItemContainer().fireChangeEvent();
        } // if
    } //  deletePropertyIdentity


    public IPropertyIdentityContainer getPropertyIdentityContainer(){
        return keySetGridView.getKeySetModel().getPropertyIdentityContainer();
    }

    public java.util.List<T> getSelectedItems(){
        return keySetGridView.getKeySetModel().getSelectedItems();
    }

    public java.util.List<T> getVisibleItems(){
        return keySetGridView.getKeySetModel().getVisibleItems();
    }

    private void layoutControls() {
        setLayout(new BorderLayout());

        //---------- Command Panel -----------------------------------------------
        double[][] size = {
                {-1, -2},
                {-1}
        };
        TableLayout layout = new TableLayout(size);
        JPanel innerPanel = new JPanel(layout);

        innerPanel.add(keySetGridView, "0,0");

        commandPanel.add(itemButtonPanel);
        commandPanel.add(propertyButtonPanel);
        JScrollPane commandScrollPane = new JScrollPane(commandPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        commandScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Places the command column in cell (1,0), aligned to the right and top.
        innerPanel.add(commandScrollPane, "1,0,r,t");
        add(innerPanel, BorderLayout.CENTER);
    }

    /***
     * Initialize the grid.
     */
    protected void initialize() {
        // Initializes the grid first, then repaints the dataset view and gives the grid keyboard
        // focus.
        keySetGridView.initialize();

        // Repaint the dataset view and put focus on the grid.
        toolPanel.getOraFrame().getDatasetViewPanel().repaint();
        keySetGridView.getGrid().requestFocusInWindow();
    }

    @Override
    public ClipboardDataArray parseClipboardData(String toPaste) throws NumberFormatException, ClipboardDataArray.FormatException {
        // Pasted text is parsed into String cells, since key set cells are edited as text.
        return new ClipboardDataArray(toPaste, String.class);
    }

    @Override
    public ExpandResult promptExpandPasteFromClipboard() {
        JOptionPane.showMessageDialog(getParent(), "<html>The data you are pasting exceeds the boundaries of the " +
                "pasting region.<br>", "Invalid Paste Region", JOptionPane.ERROR_MESSAGE);
        // Always reports an error and cancels, so a paste larger than the selected region never
        // grows the grid; expand likewise always returns false.
        return ExpandResult.CANCELED;
    }

    @Override
    public JGrid getGrid() {
        return keySetGridView.getGrid();
    }

    @Override
    public AbstractGridModel getGridModel() {
        return keySetGridView.getKeySetGridModel();
    }

    public KeySetMetaMatrixElementView<T> getEditor() {
        return keySetGridView;
    }

    @Override
    public boolean expand(int firstRow, int firstCol, int lastRow, int lastCol) {
        return false;
    }

    @Override
    public void update() {
        keySetGridView.updateGrid();
    }

    /**
     * Updates the property headers.
     */
    protected void updateProperties() {
        keySetGridView.updateProperties();
    }

    //--------------------------------------------------------------------------------------
    // From documentation of parent:
    //
    //  Override this method to change which actions are made available for cell(s) in the
    //  grid. Note that JPopupMenu is used to display the actions.
    //--------------------------------------------------------------------------------------
    @Override
    protected void configureSelectedCellContextMenu(JPopupMenu popupMenu) {
        super.configureSelectedCellContextMenu(popupMenu);
        Region selectedRegion = getSelectedRegion();
        // Looks up the column identity for the leftmost selected column only.
        IPropertyIdentity columnHeaderName = keySetGridView.getKeySetColumnHeaderModel().getColumnName(selectedRegion.firstCol);
        // Compares by reference with the entity-id identity, so the label column gets no set or
        // clear actions.
        boolean isColumnEqualToLabel = (columnHeaderName == KeySetNodeModel.ENTITY_ID) ?
                                       true : false;
        if (!isColumnEqualToLabel) {
            // "Set" is offered only when the selection spans a single column; "clear" is offered
            // for any selection outside the label column.
            if (selectedRegion.firstCol == selectedRegion.lastCol) {
                popupMenu.add(SET_SELECTED_CELLS_ACTION);
            } // if
            popupMenu.add(CLEAR_SELECTED_CELLS_ACTION);
        }
    }

    @Override
    public Object getNewValue() {
        // Starts the input field empty; JOptionPane returns null if the dialog is cancelled.
        return JOptionPane.showInputDialog(this, "<html>Specify a value for the selected cells:<br>",
                "Set Values", JOptionPane.QUESTION_MESSAGE, null, null, new String());
    }
    
    /**
     * Updates the buttons depending if items are selected.
     */
    protected void updateCommandButtonsUponSelection() {
        int nbrItemsSelected = keySetGridView.getKeySetModel().getSelectedCount();
        int nbrAttributes = getPropertyIdentityContainer().getPropertyIdentities().size();
        // Attribute deletion depends only on whether any attributes exist, not on the current item
        // selection.
        deletePropertyAction.setEnabled(nbrAttributes > 0);
        deleteItemAction.setEnabled(nbrItemsSelected > 0);
    }


    /**
     * A titled, single-row button strip; each addButton variant creates the button, appends it and
     * returns it so callers can keep a reference.
     */
    public class ButtonCommandPanel extends ButtonPanel {
        public ButtonCommandPanel(String title) {
            
            super(1, 0);
            setBorder(BorderFactory.createTitledBorder(title));
        }

        public JButton addButton(String title) {
            JButton button = new JButton(title);
            addButton(button);
            return button;
        }
        public JButton addButton(AbstractAction action) {
            JButton button = new JButton(action);
            addButton(button);
            return button;
        }
        public SplitButton addSplitButton(String title) {
            SplitButton button = new SplitButton(title);
            addButton(button);
            return button;
        }
    }


} // KeySetEditorPanel
