/*
 * Builds the first page of a data-import wizard and, from the import type picked there, links
 * together the chain of page managers that follow it. The user picks a leaf in a JTree of import
 * types. Each selection calls resetWizardManager, which creates the needed page managers on first
 * use, keeps them in fields, and wires their next and previous links, usually through a shared
 * meta-matrix selection page. The same selection also refreshes a description label and a tabbed
 * panel of HTML samples. The ImportType enum holds each type's display name, description and
 * whether it accepts several files.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.OraUI.OraMenuIcons;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importdatawizard.database.DatabaseConnectionPageManager;
import edu.cmu.casos.OraUI.importdatawizard.database.DatabaseController;
import edu.cmu.casos.OraUI.importdatawizard.database.DatabaseQueryPageManager;
import edu.cmu.casos.OraUI.importdatawizard.matchQuery.MatchQueryController;
import edu.cmu.casos.OraUI.importdatawizard.matchQuery.MatchQueryFirstPageManager;
import edu.cmu.casos.OraUI.importdatawizard.matchQuery.MatchQuerySecondPageManager;
import edu.cmu.casos.OraUI.importdatawizard.table.TablePageController;
import edu.cmu.casos.OraUI.importdatawizard.table.TablePageMultiModeManager;
import edu.cmu.casos.OraUI.importdatawizard.table.TablePageSingleModeManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.CasosIconManager;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;

/**
 * Page manager for the wizard's opening page; it has no previous page and decides the following
 * pages each time the selected import type changes.
 */
public class IntroductionPageManager extends WizardPageManager {

    /**
     * Dialog hosting the wizard; it may be null, and resetWizardManager checks for that before
     * asking it to reset.
     */
    private ImportWizardDialog wizardDialog;
    private IntroductionPage introductionPage;
    /**
     * Page managers for the individual import types. Each is null until its type is first
     * selected, then kept and reused on later selections.
     */
    private AnalystNotebookPageManager analystNotebookPageManager;
    private NetworkPageManager networkPageManager;
    private AttributePageManager attributePageManager;
    private SelectMetaMatrixPageManager selectMetaMatrixPageManager;
    private ImportDataPageManager importDataPageManager;
    private TrailsPageManager trailsPageManager;
    private HIDTAPageManager hidtaPageManager;
    private THINKPageManager thinkPageManager;
    private ShapefilePageManager shapefilePageManager;
    private TwitterPageManager twitterPageManager;

    //Table Manager
    private TablePageController tablePageController;
    /**
     * The single-mode and multi-mode pages share one tablePageController, whose mode is switched
     * on each selection.
     */
    private TablePageSingleModeManager tablePageSingleModeManager;
    private TablePageMultiModeManager tablePageMultiModeManager;

    // MatchQuery Manager
    private MatchQueryController matchQueryController;
    /**
     * Both match-query pages share matchQueryController and are created together the first time
     * that type is selected.
     */
    private MatchQueryFirstPageManager matchQueryFirstPageManager;
    private MatchQuerySecondPageManager matchQuerySecondPageManager;

    //Database manager
    private DatabaseController databaseController;
    /**
     * Database connection and query pages; selectMetaMatrixPageManager is placed between them in
     * the page chain.
     */
    private DatabaseConnectionPageManager databaseFirstPageManager;
    private DatabaseQueryPageManager databaseSecondPageManager;

    private CreateMetaNetworkPageManager createMetaNetworkPageManager;

    /**
     * Passes null as the previous page, since this is the first page of the wizard.
     */
    public IntroductionPageManager(OraController oraController,
                                   String pageName, ImportWizardDialog wizardDialog) {
        super( oraController, pageName, null/*prevPage*/);
        this.wizardDialog = wizardDialog;
        // The page is built in the constructor, but no type is selected until initialize() runs.
        this.introductionPage = new IntroductionPage( this);
    }

    /**
     * Selects the tree's root row, which fires the selection listener and so runs
     * resetWizardManager once. It should be called after construction, once the wizard manager is
     * in place.
     */
    public void initialize() {
        this.introductionPage.initialize();
    }

    /**
     * Returns the data import type being performed in this session of the
     * wizard.
     */
    public ImportType getImportType() {
        // Returns null while the root or any group node is selected, because only leaf nodes carry
        // an import type.
        return this.introductionPage.getSelectedType();
    }

    @Override
    public boolean clickFinish() {
        // Returns false, so the opening page never completes the wizard by itself.
        return false;
    }

    /**
     * Does nothing; the page that follows is set in advance by resetWizardManager.
     */
    @Override
    public void clickNext() {

    }

    @Override
    public void finishActionPerformed() {

    }

    @Override
    public JComponent getPageComponent() {
        // The IntroductionPage panel is created once in the constructor, so every call returns the
        // same component.
        return this.introductionPage;
    }

    /**
     * See documentation on parent method.
     */
    @Override
    public void resetWizardManager() {

        //Always hook up the Meta-matrix selection page.
        if (this.selectMetaMatrixPageManager == null) {
            // Created on the first call and reused after that. Most type branches below route
            // through this page, so it is created even when the selected type does not use it.
            this.selectMetaMatrixPageManager = new SelectMetaMatrixPageManager(
                    this.oraController, "Select Meta-Matrix", this );
            this.selectMetaMatrixPageManager.setWizardManager( this.wizardManager);
        }
        // Single selection, emulation mode and a previous page of this page are restored on every
        // call before any branch runs. Branches that need other values (Attribute and SHAPEFILE
        // turn multi-selection on, table and database types turn emulation off, Database changes
        // the previous page) override them afterwards. Without this reset, a setting from an
        // earlier selection would carry over to a later one.
        this.selectMetaMatrixPageManager.setMultiSelection(false);
        this.selectMetaMatrixPageManager.setEmulationMode(true);
        this.selectMetaMatrixPageManager.setPreviousPage(this);

        //Connect the next page and meta-matrix selection pages, lazily.
        if ( getImportType() == null) {
            // No type, as when the root or a group node is selected, leaves no next page.
            setNextPage(null);
        } else if ( getImportType() == ImportType.AnalystNotebook) {
            if (analystNotebookPageManager == null) {
                // This type's page takes the meta-matrix page as its previous page, matching the
                // chain this page, then meta-matrix selection, then import page.
                this.analystNotebookPageManager =
                        new AnalystNotebookPageManager(
                                this.oraController,
                                "Import Analyst Notebook Files",
                                this.selectMetaMatrixPageManager, this.wizardManager );
            }
            this.selectMetaMatrixPageManager.setNextPage(this.analystNotebookPageManager);
            setNextPage(this.selectMetaMatrixPageManager);
        } else if ( getImportType() == ImportType.Networks ) {
            if (networkPageManager == null) {
                this.networkPageManager = new NetworkPageManager(
                        this.oraController, "Create Meta-Network from files",
                        this.selectMetaMatrixPageManager, this.wizardManager
                );
            }
            this.selectMetaMatrixPageManager.setNextPage(this.networkPageManager);
            setNextPage(this.selectMetaMatrixPageManager);
        } else if ( getImportType() == ImportType.TABLE_SINGLE_MODE) {
            // The controller is created by whichever table mode is chosen first and is then shared
            // by both modes. It learns the meta-matrix page only at creation time.
            if( tablePageController == null ) {
                this.tablePageController = new TablePageController(this.oraController);
                this.tablePageController.setSelectMetaMatrixManager(this.selectMetaMatrixPageManager);
            }
            if (tablePageSingleModeManager == null) {
                this.tablePageSingleModeManager = new TablePageSingleModeManager(
                        this.tablePageController,
                        "Single-Mode Import", this.selectMetaMatrixPageManager, this.wizardManager );
                this.tablePageController.setSingleModeManager(this.tablePageSingleModeManager);
            }
            // Both table modes use the same controller, so its mode must be set on every
            // selection; otherwise switching from single to multi would keep the old mode.
            this.tablePageController.setMode(TablePageController.Mode.SINGLE);

            // Runs after the reset at the top of the method, so for table imports emulation ends
            // up off.
            this.selectMetaMatrixPageManager.setEmulationMode(false);
            this.selectMetaMatrixPageManager.setNextPage(this.tablePageSingleModeManager);
            setNextPage(this.selectMetaMatrixPageManager);

        } else if ( getImportType() == ImportType.TABLE_MULTI_MODE) {
            if( tablePageController == null ) {
                this.tablePageController = new TablePageController(this.oraController);
                this.tablePageController.setSelectMetaMatrixManager(this.selectMetaMatrixPageManager);
            }
            if (tablePageMultiModeManager == null) {
                this.tablePageMultiModeManager = new TablePageMultiModeManager(
                        this.tablePageController,
                        "Multi-Mode Import", this.selectMetaMatrixPageManager, this.wizardManager );
                this.tablePageController.setMultiModeManager(this.tablePageMultiModeManager);
            }
            this.tablePageController.setMode(TablePageController.Mode.MULTI);

            this.selectMetaMatrixPageManager.setEmulationMode(false);
            this.selectMetaMatrixPageManager.setNextPage(this.tablePageMultiModeManager);
            setNextPage(this.selectMetaMatrixPageManager);

        } else if ( getImportType() == ImportType.Database) {

            // Controller and both database pages are built lazily, one by one, and each page is
            // registered with the controller just after it is created.
            if( this.databaseController == null ) {
                this.databaseController = new DatabaseController(this.oraController);
            }
            if ( this.databaseFirstPageManager == null ) {
                this.databaseFirstPageManager = new DatabaseConnectionPageManager(
                        this.oraController, "Database Connection",
                        this, this.wizardManager, this.databaseController );
                // The connection page takes this page as its previous page, because it comes
                // before the meta-matrix page in this chain.
                this.databaseController.setFirstPageManager(this.databaseFirstPageManager);
            }
            if ( this.databaseSecondPageManager == null ) {
                this.databaseSecondPageManager = new DatabaseQueryPageManager(
                        this.oraController, "Database Query",
                        this.selectMetaMatrixPageManager, this.wizardManager,
                        this.databaseController );
                this.databaseController.setSecondPageManager(this.databaseSecondPageManager);
                this.databaseController.setSelectMetaMatrixPageManager( this.selectMetaMatrixPageManager );
            }
            this.selectMetaMatrixPageManager.setEmulationMode(false);
            // The database chain is this page, then connection, then meta-matrix selection, then
            // query. So the meta-matrix page's previous page points to the connection page instead
            // of to this page.
            this.selectMetaMatrixPageManager.setPreviousPage(this.databaseFirstPageManager);
            this.databaseFirstPageManager.setNextPage(this.selectMetaMatrixPageManager);
            this.selectMetaMatrixPageManager.setNextPage(this.databaseSecondPageManager);
            // Here the next page is the connection page, not the meta-matrix page as in most other
            // branches.
            setNextPage(this.databaseFirstPageManager);
        } else if ( getImportType() == ImportType.MatchQuery ) {
            // The second match-query page is constructed with the first one as its previous page,
            // so the first must already exist; the null checks create them in that order.
            if( this.matchQueryController == null ) {
                this.matchQueryController = new MatchQueryController(this.oraController);
                this.matchQueryController.setSelectMetaMatrixPageManager( this.selectMetaMatrixPageManager );
            }
            if ( this.matchQueryFirstPageManager == null ) {
                this.matchQueryFirstPageManager = new MatchQueryFirstPageManager(
                        this.oraController,
                        "Match Query", this.selectMetaMatrixPageManager, this.wizardManager,
                        this.matchQueryController);
                this.matchQueryController.setFirstPageManager(this.matchQueryFirstPageManager);
            }
            if (this.matchQuerySecondPageManager == null) {
                this.matchQuerySecondPageManager = new MatchQuerySecondPageManager(
                        this.oraController,
                        "Match Query", this.matchQueryFirstPageManager, this.wizardManager,
                        this.matchQueryController);
                this.matchQueryController.setSecondPageManager(this.matchQuerySecondPageManager);
            }
            // Repeats the reset from the top of the method; the chain is this page, then
            // meta-matrix selection, then the first and second match-query pages.
            selectMetaMatrixPageManager.setMultiSelection(false);
            this.selectMetaMatrixPageManager.setNextPage(this.matchQueryFirstPageManager);
            this.matchQueryFirstPageManager.setNextPage(this.matchQuerySecondPageManager);
            setNextPage(this.selectMetaMatrixPageManager);
        } else if ( getImportType() == ImportType.Attribute ) {
            if (attributePageManager == null) {
                this.attributePageManager = new AttributePageManager(
                        this.oraController, "Import Attributes",
                        this.selectMetaMatrixPageManager, this.wizardManager );
            }
            // Attribute import lets the meta-matrix page accept several selections; the next
            // call's reset turns this back off.
            this.selectMetaMatrixPageManager.setMultiSelection(true);
            this.selectMetaMatrixPageManager.setNextPage(this.attributePageManager);
            setNextPage(this.selectMetaMatrixPageManager);
        } else if ( getImportType() == ImportType.Trails ) {
            if (trailsPageManager == null) {
                this.trailsPageManager = new TrailsPageManager(
                        this.oraController, "Import Singapore Trails Data",
                        this, /* Previous page */ this.wizardManager );
            }
            // This type and the last two branches skip the meta-matrix page and go straight from
            // this page to their own page, which is built with this page as its previous page.
            setNextPage(this.trailsPageManager);
        } else if ( getImportType() == ImportType.HIDTA ) {
            if (hidtaPageManager == null) {
                this.hidtaPageManager = new HIDTAPageManager(
                        this.oraController, "Import HIDTA Files",
                        this.selectMetaMatrixPageManager,
                        this.wizardManager );
                // Only done when the page is first created; the page's own table controller is
                // told about the shared meta-matrix page.
                this.hidtaPageManager.getTablePageController().setSelectMetaMatrixManager(this.selectMetaMatrixPageManager);
            }
            this.selectMetaMatrixPageManager.setNextPage(this.hidtaPageManager);
            setNextPage(this.selectMetaMatrixPageManager);
        } else if ( getImportType() == ImportType.THINK ) {
            if (thinkPageManager == null) {
                this.thinkPageManager = new THINKPageManager(
                        this.oraController, "Import THINK Data",
                        this.selectMetaMatrixPageManager,
                        this.wizardManager );
            }
            this.selectMetaMatrixPageManager.setNextPage(this.thinkPageManager);
            setNextPage(this.selectMetaMatrixPageManager);
        } else if ( getImportType() == ImportType.SHAPEFILE ) {
            if (shapefilePageManager == null) {
                this.shapefilePageManager = new ShapefilePageManager(
                        this.oraController, "Import Shapefiles",
                        this.selectMetaMatrixPageManager, this.wizardManager );
            }
            // Shapefile import, like Attribute, allows several meta-matrix selections.
            this.selectMetaMatrixPageManager.setMultiSelection(true);
            this.selectMetaMatrixPageManager.setNextPage(this.shapefilePageManager);
            setNextPage(this.selectMetaMatrixPageManager);
        } else if ( getImportType() == ImportType.TWITTER ) {
            if (twitterPageManager == null) {
                this.twitterPageManager = new TwitterPageManager(
                        this.oraController, "Import Twitter Data",
                        this, // previous page
                        this.wizardManager );
            }
            setNextPage(this.twitterPageManager);
        } else if ( getImportType() == ImportType.CREATE_BLANK) {
            if (createMetaNetworkPageManager == null) {
                this.createMetaNetworkPageManager = new CreateMetaNetworkPageManager(
                        this.oraController, "Create New Meta-Network",
                        this, // previous page
                        this.wizardManager );
            }
            // A blank meta-network needs no file or meta-matrix choice, so its page follows this
            // page directly.
            setNextPage(this.createMetaNetworkPageManager);
        } else {
            // Catches every type without a branch above, such as Dynetml, GraphML, Pajek or
            // PersonalBrain. One shared ImportDataPageManager is set up again for whichever type
            // is selected.
            if ( this.importDataPageManager == null ) {
                this.importDataPageManager = new ImportDataPageManager(
                        this.oraController, "Import Data",
                        this);
                this.importDataPageManager.setWizardManager(this.wizardManager);
            }
            // Type and multi-select are reset on every pass because the same page instance serves
            // many types; for example CMAP, declared with multipleFiles true, allows picking
            // several files, and Pajek does not.
            this.importDataPageManager.setImportType( getImportType() );
            // getImportType() is not null here, since the null case is handled by the first
            // branch.
            this.importDataPageManager.setMultiSelect( getImportType().isMultipleFiles() );
            setNextPage(this.importDataPageManager);
        }

        // Selecting a type never enables Finish directly. If the dialog exists, it is then reset
        // to start from this page again.
        this.wizardManager.setFinishable(false);

        //reset wizard dialog from top
        if( this.wizardDialog != null )
            this.wizardDialog.resetPage();

        // Returns focus to the tree so keyboard navigation keeps working after the wizard is
        // rewired.
        this.introductionPage.typeSelectorPanel.requestFocus();
    }

    /**
     * This class represents the JPanel that is shown as the first welcome page
     * in the wizard.
     */
    public class IntroductionPage extends JPanel {
        private TypeSelectorPanel typeSelectorPanel;
        private TypeDescriptionPanel typeDescriptionPanel;
        private TypeSamplePanel typeSamplePanel;
        /**
         * Outer manager whose resetWizardManager runs on every tree selection.
         */
        private final IntroductionPageManager manager;

        public IntroductionPage(IntroductionPageManager manager) {
            super(new BorderLayout());
            this.manager = manager;
            // Controls must exist before layoutControls adds them to the grid.
            createControls();
            layoutControls();
        }

        /**
         * Sets the default selection for the type selector panel so other
         * components update appropriately.
         */
        public void initialize() {
            // Selecting row 0, the root, fires a selection event, so the description and sample
            // panels get their first content here and not in the constructor.
            this.typeSelectorPanel.setDefaultSelection();
        }

        /**
         * Gets the import type that was selected by the user in this page.
         */
        public ImportType getSelectedType() {
            return this.typeSelectorPanel.getType();
        }

        /*
         * Creates the controls used in the page.
         */
        private void createControls() {
            // The listener is registered before the description and sample panels exist. It must
            // not fire until createControls has finished, which holds because no row is selected
            // until initialize().
            this.typeSelectorPanel = new TypeSelectorPanel(this);
            this.typeSelectorPanel.addSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    // The wizard is rewired first, then the text panels are refreshed from the
                    // newly selected node.
                    manager.resetWizardManager();
                    typeDescriptionPanel.set(typeSelectorPanel.getDescription());
                    typeSamplePanel.set(typeSelectorPanel.getSamples());

                    //keep focus on tree when user selects a tree node
                    typeSelectorPanel.requestFocus();
                }
            });
            // Created after the listener is registered; the listener reads these fields only when
            // it fires, not when it is created.
            this.typeDescriptionPanel = new TypeDescriptionPanel();
            this.typeSamplePanel = new TypeSamplePanel();

        }

        /*
         * Lays out the controls within the page: the type selector on the left,
         * the description above the samples on the right.
         */
        private void layoutControls() {
            setLayout(new BorderLayout());
            // Two columns (the selector's preferred width, then the remaining space) and two rows
            // taking 33% and 67% of the height.
            final double[][] ds = new double[][]{
                    {TableLayout.PREFERRED, TableLayout.FILL}, // Columns.
                    {0.33, 0.67},};
            final TableLayout layout = new TableLayout(ds);
            layout.setHGap(5);
            layout.setVGap(5);
            JPanel panel = new JPanel(layout);
            // The constraint "0,0,0,1" spans column 0 over rows 0 to 1, so the selector fills the
            // left side at full height.
            panel.add(this.typeSelectorPanel, "0,0,0,1");
            panel.add(this.typeDescriptionPanel, "1,0");
            panel.add(this.typeSamplePanel, "1,1");
            add(panel, BorderLayout.CENTER);
        }
    }

    /**
     * GUI Component that displays sample data for an import type.
     */
    private class TypeSamplePanel extends JPanel {
        /**
         * Tabbed pane holding one JLabel per sample; its tabs are rebuilt on every set call.
         */
        private JideTabbedPane tabbedPane = new JideTabbedPane();

        public TypeSamplePanel() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // With one tab the tab header is hidden, so set() adds a titled "Sample" border to
            // label it.
            this.tabbedPane.setHideOneTab(true);
            add(this.tabbedPane);
            add(Box.createGlue());
        }

        /**
         * Sets the samples to be displayed in the GUI component.
         *
         * @param samples An array of sample format files.
         */
        public void set(String[] samples) {
            // Old tabs are cleared before the null check, so passing null empties the panel but
            // leaves the previous border.
            this.tabbedPane.removeAll();
            if (samples == null) {
                return;
            }
            // Exactly one sample gets a titled border because its tab is hidden; zero or several
            // samples get an empty border, since tabs carry the labels when shown.
            if (samples.length == 1) {
                setBorder(BorderFactory.createTitledBorder("Sample"));
            } else {
                setBorder(BorderFactory.createEmptyBorder());
            }
            // Tab titles count from 1, so three samples produce tabs "Sample 1", "Sample 2" and
            // "Sample 3".
            Integer index = 1;
            for (String sample : samples) {
                this.tabbedPane.addTab("Sample " + index++, new JLabel(sample));
            }
        }
    }

    /**
     * GUI Component that displays the description of the import type.
     */
    private class TypeDescriptionPanel extends JPanel {
        private JLabel label = new JLabel();

        public TypeDescriptionPanel() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // A titled "Description" frame with 3-pixel padding inside around the label.
            setBorder(BorderFactory.createCompoundBorder(new TitledBorder(
                            "Description"),
                    new EmptyBorder(3, 3, 3, 3)));
            add(this.label);
            add(Box.createGlue());
        }

        /**
         * Sets the description to be displayed in the GUI component.
         *
         * @param description The description of the import type to display.
         */
        public void set(String description) {
            // Descriptions start with "<html>", so the JLabel renders them as HTML and wraps them.
            this.label.setText(description);
        }
    }

    /**
     * GUI Component that lets the user choose the data format of the data they
     * would like to import.
     */
    private class TypeSelectorPanel extends JScrollPane {
        private JTree tree;
        /**
         * Icon shown next to every leaf node by the renderer below; group nodes get no icon.
         */
        private final Icon ROOT_ICON = CasosIconManager.getSmallIcon(OraMenuIcons.DATA_IMPORT_WIZARD);

        public TypeSelectorPanel(final JPanel parent) {

            setOpaque(false);

            final TreeModel model = createModel();
            this.tree = new JTree(model);
            // Only one node can be selected, so getSelectedNode works on one selection path.
            this.tree.getSelectionModel().setSelectionMode(
                    DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
            this.tree.setRootVisible(true);
            this.tree.setEditable(false);
            this.tree.setShowsRootHandles(true);
            // Renderer that takes the default look and changes only the icon based on whether the
            // node is a leaf.
            this.tree.setCellRenderer(new DefaultTreeCellRenderer() {
                @Override
                public Component getTreeCellRendererComponent(JTree tree,
                                                              Object value, boolean selected, boolean expanded,
                                                              boolean leaf, int row, boolean hasFocus) {
                    super.getTreeCellRendererComponent(tree, value, selected,
                            expanded, leaf, row, hasFocus);
                    TreeNode node = (TreeNode) value;
                    // The leaf flag comes from the tree, so a node with no children, such as the
                    // database entry, gets the icon.
                    if (leaf) {
                        setIcon(ROOT_ICON);
                    } else {
                        setIcon(null);
                    }
                    return this;
                }
            });
            setViewportView(this.tree);
            setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            // Width is 30 pixels over the tree's preferred viewport width, used as both minimum
            // and preferred size, so the PREFERRED grid column gets that width.
            Dimension size = this.tree.getPreferredScrollableViewportSize();
            size.width += 30;
            setMinimumSize(size);
            setPreferredSize(size);
            setOpaque(false);

        }

        private TreeModel createModel() {

            // Root node; the two-argument constructor gives it a fixed description and no import
            // type, so selecting it yields a null type.
            final TreeNode equalSpacerPadding = new TreeNode("<html><b>What would you like to do?",
                    "Please select a sub-option.");
            final TreeModel model = new DefaultTreeModel(equalSpacerPadding);

            equalSpacerPadding.add(new TreeNode("<html>Design a meta-network", ImportType.CREATE_BLANK ));

            // An alias for the root, so every group below is attached directly under the root.
            TreeNode importFromOra = equalSpacerPadding;
            final TreeNode network = new TreeNode("Import Excel or text delimited files");

            // Each sample is an HTML table string shown as a JLabel tab; a one-element array shows
            // as one tab with a titled border.
            final String[] adjacencySample = {
                    "<html><table border=1><tr><td><td>Bob<td>Amy<td>Doug<td>Carl<td>Sam<tr><td>Bob<td>1<td>0<td>0<td>1<td>0<tr><td>Amy<td>0<td>2<td>0<td>0<td>4<tr><td>Doug<td>0<td>0<td>1<td>1<td>0<tr><td>Carl<td>2<td>0<td>1<td>0<td>1<tr><td>Sam<td>1<td>1<td>0<td>0<td>1"};
            network.add(new TreeNode("Rectangle of link values (a matrix)",
                    ImportType.Networks,
                    "<html>Imports a rectangular collection of numbers as link values. The rows create source nodes and the columns target nodes. The rows and columns can have optional labels. If there are labels, then the upper-left corner should be empty.",
                    adjacencySample));

            String[] samples = {
                    ("<html><table border=1><tr><th>From<th>To<th>Strength<tr><td>Adam<td>John<td>1<tr><td>Adam<td>Bob<td>1<tr><td>Adam<td>Jake<td>2<tr><td>John<td>Adam<td>1<tr><td>John<td>Henry<td>1<tr><td>Jake<td>Earl<td>1<tr><td>Henry<td>Adam<td>"),};
            network.add(new TreeNode("Table of network links",
                    ImportType.TABLE_SINGLE_MODE,
                    samples));

            String[] nodesetSamples = {
                    ("<html><table border=1><tr><th>Name<th>City<th>Age<th>Occupation"
                            + "<tr><td>Harry Adams<td>Pittsburg<td>60<td>Salesman"
                            + "<tr><td>Chris Tucker<td>Seattle<td>45<td>Fireman"
                            + "<tr><td>Samuel Jenkins<td>Seattle<td>35<td>Salesman"
                            + "<tr><td>Alice Carlyle<td>Boston<td>32<td>Consulting"
                            + "<tr><td>Jane Roberts<td>New York<td>28<td>Media"),};
            network.add(new TreeNode("Table of node attributes",
                    ImportType.Attribute, nodesetSamples));

            String[] dynamicNetTable = {
                    "<html><table border=1><tr><th>Source Node Class<th>Source Node Name<th>Target Node Class<th>Target Node Name<th>Strength" +
                            "<tr>Agent<td>Bob<td>Agent<td>Luke<td>1" +
                            "<tr>Agent<td>Bob<td>Agent<td>Sam<td>1" +
                            "<tr>Agent<td>Carl<td>Agent<td>Bob<td>1" +
                            "<tr>Agent<td>Bob<td>Knowledge<td>Sales<td>2" +
                            "<tr>Agent<td>Bob<td>Knowledge<td>Consulting<td>2" +
                            "<tr>Agent<td>Doug<td>Task<td>Report<td>1"
            };
            network.add(new TreeNode("Advanced table", ImportType.TABLE_MULTI_MODE, dynamicNetTable));


            // The group joins the root after its four children are added; the tree model shows
            // nodes in the order they were added.
            importFromOra.add(network);

            final TreeNode neti = new TreeNode("Import from another network analysis tool");
            // This entry uses the same Networks type as the matrix entry above, so both lead to
            // the same network import page.
            neti.add(new TreeNode("UCINET (text or binary)", ImportType.Networks));
            neti.add(new TreeNode("Pajek", ImportType.Pajek));
            neti.add(new TreeNode("Analyst Notebook", ImportType.AnalystNotebook));
            importFromOra.add(neti);

            final TreeNode cognitive = new TreeNode("Import from another tool");
            cognitive.add(new TreeNode("PenLink", ImportType.PenLink));
            cognitive.add(new TreeNode("Path Finder", ImportType.PathFinder));
            cognitive.add(new TreeNode("Thing Finder", ImportType.ThingFinder));
            cognitive.add(new TreeNode("Personal Brain", ImportType.PersonalBrain));
            cognitive.add(new TreeNode("CmapTools", ImportType.CMAP));
            final TreeNode c3trace = new TreeNode("C3Trace");
            c3trace.add(new TreeNode("Model", ImportType.C3TRACE));
            c3trace.add(new TreeNode("Communication Details report",
                    ImportType.C3TRACE_REPORT));
            cognitive.add(c3trace);
            final TreeNode thinkme = new TreeNode("George Mason University");
            thinkme.add(new TreeNode("Pythia", ImportType.GMUPythia));
            thinkme.add(new TreeNode("Caesar III", ImportType.GMUCaesarIII));
            cognitive.add(thinkme);
            importFromOra.add(cognitive);

            final TreeNode xml = new TreeNode("Import XML network data");
            xml.add(new TreeNode("DyNetML", ImportType.Dynetml));
            xml.add(new TreeNode("GraphML", ImportType.GraphML));
            importFromOra.add(xml);

            final TreeNode data = new TreeNode("Import other data formats");
            data.add(new TreeNode("Twitter data", ImportType.TWITTER));
            data.add(new TreeNode("Shapefile data", ImportType.SHAPEFILE));
            data.add(new TreeNode("TAVI data", ImportType.TAVI));
            data.add(new TreeNode("HIDTA data", ImportType.HIDTA));
            data.add(new TreeNode("THINK data", ImportType.THINK));
            importFromOra.add(data);

            // The database entry is a root-level leaf with no samples, so the sample panel ends up
            // empty when it is selected.
            importFromOra.add(new TreeNode("Import from a database", ImportType.Database));

            return model;
        }


        /**
         * Gets the currently selected tree node, or null if none is selected.
         */
        private TreeNode getSelectedNode() {
            // No selection path means nothing is selected; the last path component is the selected
            // node itself.
            if (this.tree.getSelectionPath() == null) {
                return null;
            }
            return (TreeNode) this.tree.getSelectionPath().getLastPathComponent();
        }

        /**
         * Sets the default node to be selected in the tree.
         */
        public void setDefaultSelection() {
            // Row 0 is the root, since the root is visible; this is also what fires the first
            // selection event.
            this.tree.setSelectionRow(0);
        }

        /**
         * Gets the import type corresponding to the currently selected tree node.
         *
         * @return The import type corresponding to the currently selected tree
         * node.
         */
        public ImportType getType() {
            final TreeNode node = getSelectedNode();
            // Group and root nodes return null here as well, because they were built without an
            // import type.
            return (node != null) ? node.getImportType() : null;
        }

        /**
         * Adds a selection listener for when the selected tree node changes.
         *
         * @param listener The listener to add.
         */
        public void addSelectionListener(EventListener listener) {
            // The argument is cast to TreeSelectionListener, so any other kind of EventListener
            // throws ClassCastException.
            this.tree.getSelectionModel().addTreeSelectionListener((TreeSelectionListener) listener);
        }

        /**
         * Passes focus to the inner tree, which is the part that handles keyboard selection.
         */
        public void requestFocus() {
            this.tree.requestFocus();
        }

        /**
         * Gets the description corresponding to the currently selected tree node.
         *
         * @return The description corresponding to the currently selected tree
         * node.
         */
        public String getDescription() {
            final TreeNode node = getSelectedNode();
            return (node != null) ? node.getDescription() : null;
        }

        /**
         * Gets the samples that correspond to the currently selected tree node.
         *
         * @return An array of sample files corresponding to the currently selected
         * tree node.
         */
        public String[] getSamples() {
            final TreeNode node = getSelectedNode();
            // Never returns null for a selected node, since TreeNode replaces null samples with an
            // empty array.
            return (node == null) ? null : node.getSamples();
        }

        /**
         * This class represents a single tree node within the tree of data import
         * formats in the data import wizard.
         */
        class TreeNode extends DefaultMutableTreeNode {
            /**
             * Text shown in the tree, returned by toString below.
             */
            String label;
            ImportType importType;
            String description;
            String samples[];

            TreeNode(String label, ImportType importType, String description,
                     String samples[]) {
                this.label = label;
                this.importType = importType;
                this.description = description;
                // Null samples become an empty array, so callers get an empty array rather than
                // null for a selected node.
                this.samples = (samples == null) ? new String[0] : samples;
            }

            TreeNode(String label, ImportType importType, String[] samples) {
                // Takes its description from the import type, so importType must be non-null here
                // and in the two-argument typed constructor.
                this(label, importType, importType.getDescription(), samples);
            }

            TreeNode(String label, ImportType importType) {
                this(label, importType, importType.getDescription(), null);
            }

            TreeNode(String label, String description) {
                this(label, null, description, null);
            }

            TreeNode(String label) {
                // Group nodes get a generated description; for example "Import XML network data"
                // becomes "<html>Import XML network data<br><br>Please select a sub-option.".
                this(label, null, "<html>" + label
                        + "<br><br>Please select a sub-option.", null);
            }

            ImportType getImportType() {
                return this.importType;
            }

            public String getDescription() {
                return this.description;
            }

            public String[] getSamples() {
                return this.samples;
            }

            /**
             * JTree's default renderer shows this value, so nodes display their label.
             */
            public String toString() {
                return this.label;
            }
        }
    }

    /**
     * This enumerated type represents the various data import types that can
     * be processed in the data import wizard.
     */
    public enum ImportType {
        /**
         * Each constant holds a display name, an HTML description and a multiple-files flag; the
         * two-argument constructor sets the flag to false.
         */
        CREATE_BLANK("Create a blank meta-network to edit",
                "<html>Create blank nodesets and networks that can then be manually populated with nodes and links.",
                false),
        Networks("Create a meta-network from separate network files",
                "<html>Import and combine network files to create a meta-network. The files can be in any of the following formats: <b>CSV</b> (.csv), <b>UCINET</b> text (.dl), and UCINET binary (.##h/d). The file extension is used to determine the file format."),

        Tabular("Create a meta-network from table data",
                "<html>Import tabular data (.csv or tab delimited) where each row has data for an item. For example, this could be address book data where each row contains data about a particular person."),

        TABLE_SINGLE_MODE("Create a meta-network from table data",
                "<html>Import single-mode table data (.csv or tab delimited) where each row has data for an item. For example, this could be address book data where each row contains data about a particular person."),

        TABLE_MULTI_MODE("Create a meta-network from table data",
                "<html>Import multi-mode table data (.csv or tab delimited) where each row has data for an item. For example, this could be address book data where each row contains data about a particular person."),

        Attribute("Import node attributes from table data",
                "<html>Import node attributes from a table of data (.csv or tab delimited). The column headers indicate the name of the attribute."),

        Database("Create a meta-network from a database query",
                "<html>Import tabular data resulting from a SQL query of a database configured via ODBC. "
                        + "If an Excel (.xls) workbook is configured via ODBC, then it can be accessed directly."),

        MatchQuery("Create a network from table data by matching attribute values",
                "<html>Create a network from tabular data (.csv or tab delimited) where each row has attributes for an item. You create a match query to link items. For example: suppose each row is a car with attributes: make, model, manufacture date. A query can be created to link cars with the same make and model. Another query could link cars that are made within a date range."),

        Dynetml("Import DyNetML files",
                "<html>Import one or more dynetml meta-network files."),

        AnalystNotebook("Import Analyst Notebook data",
                "<html>Import network data exported from Analyst Notebook."),

        GMUPythia("Import GMU Pythia data", "<html>Data for the GMU Pythia model."),

        GMUCaesarIII("Import GMU Caesar III data", "<html>Data for the GMU Caesar III model."),

        PathFinder("Import Path Finder data", "<html>Data for Path Finder."),

        Trails("Import Trails data",	"<html>Trails data for a particular meta-network."),

        ThingFinder("Import Thing Finder data", "<html>Data from ThingFinder."),

        PenLink("Import PenLink data",	"<html>Data from PenLink."),

        PersonalBrain("Import Personal Brain data",	"<html>Import a collection of Personal Brain files into a single meta-network.", true),

        GraphML("Import GraphML data",	"<html>Import one or more networks from a GraphML formatted file."),


        Pajek("Import Pajek data",	"<html>Parse a single Pajek (.net) file into one or more Meta-networks."),


        TAVI("Import TAVI data",	"<html>Parse one or more TAVI (.xml) files into a dynamic meta-network.", true),

        HIDTA("Import HIDTA data", "<html>Parse attribute, communication, and supply chain data files into a meta-network"),

        THINK("Import THINK data",	"<html>Import THINK communication message data into a dynamic-meta-network."),

        C3TRACE("Import C3TRACE model", "<html>Parse the Excel spreadsheet representation of a C3Trace model into a meta-network"),

        C3TRACE_REPORT("Import C3TRACE Report", "<html>Parse the XML representation of the C3Trace Communication Details report into a meta-network", true),
        CMAP("Import CmapTools data", "<html>Parse the CXL representation of one or more CmapTools files into a meta-network", true),

        SHAPEFILE("Import shapefile data", "<html>Import one or more shapefiles (.dbf, .shp, .shx) into a meta-network by creating a location nodeset (one per shapefile) with longitude and latitude attributes.", true),
        TWITTER("Import twitter data", "<html>Import one or more twitter files and create one new dynamic meta-network per file.", true);

        /**
         * Display text, separate from Enum.name(); several constants share one display name, such
         * as the three table types.
         */
        private final String description;
        private final String name;
        private final boolean multipleFiles;

        /**
         * Defaults multipleFiles to false, so only constants given true, like TAVI or SHAPEFILE,
         * allow picking several files.
         */
        ImportType(String name, String description) {
            this( name, description, false);
        }
        ImportType(String name, String description, boolean multipleFiles) {
            this.name = name;
            this.description = description;
            this.multipleFiles = multipleFiles;
        }

        public String getName() {
            return this.name;
        }

        public String getDescription() {
            return this.description;
        }

        /**
         * Shows the display name, not the constant's identifier, wherever the type is printed as
         * text.
         */
        public String toString() {
            return getName();
        }

        /**
         * Read by resetWizardManager to set multi-select on the shared generic import page.
         */
        public boolean isMultipleFiles() {
            return this.multipleFiles;
        }

        /**
         * Matches the display name, ignoring case, not the constant identifier.
         */
        public static ImportType getTypeByName(String name) {
            for (ImportType type : values()) {
                // Returns the first match in declaration order, so "Create a meta-network from
                // table data" gives Tabular, not the two TABLE types declared after it. A null
                // name matches nothing, because equalsIgnoreCase(null) is false.
                if (type.getName().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            // Reached when no display name matches, including for a null argument.
            return null;
        }
    }

}
