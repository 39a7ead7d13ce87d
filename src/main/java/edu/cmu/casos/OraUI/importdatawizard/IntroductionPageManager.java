/*
 * Builds the first page of the import wizard, a tree of import choices beside a description box
 * and a sample box, and rewires the pages that follow it each time the user picks a tree node.
 * IntroductionPage lays out the three panels. TypeSelectorPanel holds the JTree: leaf TreeNodes
 * carry an ImportType, while category nodes carry only a description and sometimes samples. A tree
 * selection listener first calls resetWizardManager, which reads the selected ImportType, lazily
 * builds the matching page managers and links their next and previous pages, and then refreshes
 * the description and samples. initialize selects the root row, which fires that listener for the
 * first time.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.ora.OraMenuIcons;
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
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Represents the dialog for the introduction page
 */
public class IntroductionPageManager extends WizardPageManager {
    /**
     * Dialog asked to reset its page after each rewiring; it may be null, and resetWizardManager
     * then skips that step.
     */
    private ImportWizardDialog wizardDialog;
    private IntroductionPage introductionPage;
    /**
     * This and the page-manager fields below start null. resetWizardManager creates each one on
     * the first selection that needs it and reuses it afterwards, so a page keeps its state when
     * the user switches to another type and comes back.
     */
    private AnalystNotebookPageManager analystNotebookPageManager;
    private NetworkPageManager networkPageManager;
    private AttributePageManager attributePageManager;
    private AutomapThesaurusPageManager automapThesaurusManager;
    /**
     * Shared meta-matrix selection page that most branches of resetWizardManager place right after
     * this page; its flags and links are reset on every selection.
     */
    private SelectMetaMatrixPageManager selectMetaMatrixPageManager;
    private ImportDataPageManager importDataPageManager;
    private TrailsPageManager trailsPageManager;
    private HIDTAPageManager hidtaPageManager;
    private THINKPageManager thinkPageManager;
    /**
     * One controller serves both the single-mode and multi-mode table pages. Whichever table
     * branch runs first creates it and binds it to the meta-matrix page, and each branch then sets
     * the controller's mode.
     */
    private TablePageController tablePageController;
    private TablePageSingleModeManager tablePageSingleModeManager;
    private TablePageMultiModeManager tablePageMultiModeManager;
    /**
     * Controller shared by the two match-query pages; it is bound to the meta-matrix page when it
     * is created.
     */
    private MatchQueryController matchQueryController;
    private MatchQueryFirstPageManager matchQueryFirstPageManager;
    private MatchQuerySecondPageManager matchQuerySecondPageManager;
    /**
     * Controller shared by the database connection and query pages; it receives the meta-matrix
     * page when the query page is first built.
     */
    private DatabaseController databaseController;
    private DatabaseConnectionPageManager databaseFirstPageManager;
    private DatabaseQueryPageManager databaseSecondPageManager;
    private CreateMetaNetworkPageManager createMetaNetworkPageManager;

    /**
     * Constructor
     *
     * @param controller    the importController manager
     * @param description   the description of the page
     * @param wizardDialog2 the import wizard dialog
     */
    public IntroductionPageManager(OraController controller, String description, ImportWizardDialog wizardDialog2) {
        super(controller, description, null);
        this.wizardDialog = wizardDialog2;
        // The panel is built here, but no type is selected and no following page is linked until
        // initialize or a user click selects a tree node.
        introductionPage = new IntroductionPage(this);
    }

    /**
     * Initializes this page
     */
    public void initialize() {
        // Selects the tree's root row, which fires the selection listener and so runs
        // resetWizardManager; the root has no import type, so no next page exists until a leaf is
        // chosen.
        introductionPage.initialize();
    }

    /**
     * Gets the import type
     *
     * @return the import type
     */
    public ImportType getImportType() {
        // Returns null when nothing is selected or when a category node is selected;
        // resetWizardManager treats null as having no next page.
        return introductionPage.getSelectedType();
    }

    /**
     * {@inheritDoc}
     */
    public boolean clickFinish() {
        // This page never finishes the wizard; its only job is to choose which page comes next.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void clickNext() {
    }

    /**
     * {@inheritDoc}
     */
    public void finishActionPerformed() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getPageComponent() {
        // The wizard always gets the same IntroductionPage instance built in the constructor, so
        // the tree selection persists across visits to this page.
        return introductionPage;
    }

    /**
     * Represents the introduction page
     */
    public class IntroductionPage extends JPanel {
        private TypeSelectorPanel typeSelectorPanel;
        private TypeDescriptionPanel typeDescriptionPanel;
        private TypeSamplePanel typeSamplePanel;
        private final IntroductionPageManager manager;

        /**
         * Constructor
         *
         * @param manager the introduction page manager
         */
        public IntroductionPage(IntroductionPageManager manager) {
            // createControls must run before layoutControls, because the layout adds the three
            // panels that createControls creates.
            super(new BorderLayout());
            this.manager = manager;
            createControls();
            layoutControls();
        }

        /**
         * Initializes this page
         */
        public void initialize() {
            // Row 0 is the visible root, so this selects the top question node.
            typeSelectorPanel.setDefaultSelection();
        }

        /**
         * Gets and returns the selected import type
         *
         * @return the selected import type
         */
        public ImportType getSelectedType() {
            return typeSelectorPanel.getType();
        }

        /**
         * Creates the controls
         */
        private void createControls() {
            // The listener is registered before the description and sample panels exist. This
            // works because it reads those fields only when a selection event fires, which cannot
            // happen until after createControls returns.
            typeSelectorPanel = new TypeSelectorPanel(this);
            typeSelectorPanel.addSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    // Rewiring runs first so the next page matches the new selection before the
                    // panels refresh; resetWizardManager reads the tree selection itself through
                    // getImportType.
                    manager.resetWizardManager();

                    // A category node shows its own text, usually "Select a sub-option". A leaf
                    // shows the description given to its TreeNode, which defaults to its
                    // ImportType's description.
                    typeDescriptionPanel.set(typeSelectorPanel.getDescription());
                    // For a selected node this array is never null, though it may be empty,
                    // because TreeNode replaces null samples with an empty array.
                    typeSamplePanel.set(typeSelectorPanel.getSamples());
                    // Keeps keyboard focus on the tree after the side panels change.
                    typeSelectorPanel.requestFocus();
                }
            });
            typeDescriptionPanel = new TypeDescriptionPanel();
            typeSamplePanel = new TypeSamplePanel();
        }


        /**
         * Lays out the controls
         */
        private void layoutControls() {
            // Replaces the BorderLayout set by the constructor with a fresh one; the table-laid
            // main panel fills its center.
            setLayout(new BorderLayout());
            // Two columns: the tree at its preferred width, and a second column given -1.0,
            // TableLayout's fill value, which takes the remaining width. The two rows split the
            // height one third to two thirds.
            double[][] size = {{TableLayout.PREFERRED, -1.0},
                    {0.33, 0.67}};
            TableLayout tableLayout = new TableLayout(size);
            tableLayout.setHGap(5);
            tableLayout.setVGap(5);
            JPanel mainPanel = new JPanel(tableLayout);
            // "0,0,0,1" spans the selector over column 0 in both rows. The description goes at the
            // top right and the samples below it.
            mainPanel.add(typeSelectorPanel, "0,0,0,1");
            mainPanel.add(typeDescriptionPanel, "1,0");
            mainPanel.add(typeSamplePanel, "1,1");
            add(mainPanel, BorderLayout.CENTER);
        }

    }

    /**
     * Represents the type sample panel
     */
    private class TypeSamplePanel extends JPanel {
        private JideTabbedPane tabbedPane = new JideTabbedPane();

        /**
         * Constructor
         */
        public TypeSamplePanel() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // With one tab the JIDE pane hides its tab strip, so set gives a single sample a
            // titled border instead.
            tabbedPane.setHideOneTab(true);
            add(tabbedPane);
            // Glue below the tabs takes up spare vertical space so the samples stay at the top;
            // the description panel uses the same arrangement.
            add(Box.createGlue());
        }

        /**
         * Sets or creates the type sample text
         *
         * @param samples the string array of sample texts
         */
        public void set(String[] samples) {
            // Old tabs are always removed first. A null array therefore leaves the box empty but
            // keeps whatever border the previous call set.
            tabbedPane.removeAll();
            if (samples == null) {
                return;
            }
            // One sample gets a hidden tab and the title "Sample". Zero samples, or two and more,
            // get no title; with two samples the tabs read "Sample 1" and "Sample 2".
            if (samples.length == 1) {
                setBorder(BorderFactory.createTitledBorder("Sample"));
            } else {
                setBorder(BorderFactory.createEmptyBorder());
            }
            // The post-increment gives 1-based tab titles, so the first tab is "Sample 1" and the
            // counter is 2 afterwards.
            int i = 1;
            for (String string : samples) {
                // Each sample is an HTML string, which the JLabel renders as a table.
                tabbedPane.addTab("Sample " + i++, new JLabel(string));
            }
        }
    }

    /**
     * Represents a type description panel
     */
    private class TypeDescriptionPanel extends JPanel {
        private JLabel label = new JLabel();

        /**
         * Constructor
         */
        public TypeDescriptionPanel() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // A titled frame plus a 3-pixel inner margin around the description label.
            setBorder(BorderFactory.createCompoundBorder(new TitledBorder("Description"), new EmptyBorder(3, 3, 3, 3)));
            add(label);
            add(Box.createGlue());
        }

        /**
         * Sets the text of this panel
         *
         * @param text the description text
         */
        public void set(String text) {
            // Text starting with <html> is rendered as HTML by the JLabel; a null description
            // clears the label.
            label.setText(text);
        }
    }

    /**
     * Scrollable tree of import choices. The rest of the page reads the type, description and
     * samples of the current selection only through this panel's getters, which all work from the
     * selected TreeNode.
     */
    private class TypeSelectorPanel extends JScrollPane {
        /**
         * Icon drawn next to every leaf, that is, next to each choice that carries an import type;
         * category nodes get no icon.
         */
        private final Icon ROOT_ICON = CasosIconManager.getSmallIcon(OraMenuIcons.DATA_IMPORT_WIZARD);
        private JTree tree;

        /**
         * Constructor
         *
         * @param panel the panel
         */
        public TypeSelectorPanel(JPanel panel) {
            setOpaque(false);
            tree = new JTree(createModel());
            // Single selection means getSelectedNode and the listener always work on at most one
            // node.
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            // The root is shown, so row 0, which setDefaultSelection uses, is the root question
            // node.
            tree.setRootVisible(true);
            tree.setEditable(false);
            tree.setShowsRootHandles(true);
            tree.setCellRenderer(new DefaultTreeCellRenderer() {
                @Override
                public Component getTreeCellRendererComponent(final JTree tree2, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
                    // The base renderer sets the text from the node's toString, which is its
                    // label, and applies the selection colors; only the icon is then replaced.
                    super.getTreeCellRendererComponent(tree2, value, sel, expanded, leaf, row, hasFocus);

                    TreeNode node = (TreeNode) value;
                    // Leaf status comes from the tree structure. "Simple table" and "Advanced
                    // table" have children, so they get no icon even though they carry samples.
                    if (leaf) {
                        setIcon(ROOT_ICON);
                    } else {
                        setIcon(null);
                    }
                    return this;
                }

            });
            setViewportView(tree);
            setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // The tree's preferred viewport size plus 100 pixels of width becomes both the minimum
            // and the preferred size. Horizontal scrolling is off, so the first TableLayout column
            // is 100 pixels wider than the tree asks for.
            Dimension size = tree.getPreferredScrollableViewportSize();
            size.width += 100;
            setMinimumSize(size);
            setPreferredSize(size);
            setOpaque(false);
        }

        /**
         * Creates a tree model
         *
         * @return the tree model
         */
        private TreeModel createModel() {
            // Nodes built from a label and a plain string carry no import type, so selecting them
            // leaves the wizard with no next page. Leaves built from an ImportType take its
            // description unless a description is passed in.
            DefaultMutableTreeNode root = new TreeNode("<html><b>What would you like to do?", "Select a sub-option");
            DefaultTreeModel model = new DefaultTreeModel(root);

            // The only leaf outside the import branch; resetWizardManager sends it straight to the
            // create-meta-network page.
            root.add(new TreeNode("<html><b>Create a blank meta-network?", ImportType.CREATE_BLANK));

            DefaultMutableTreeNode importDataNode = new TreeNode("<html><b>Import existing data?", "Select a sub-option");
            root.add(importDataNode);

            TreeNode tableDataNode = new TreeNode("Table data from Excel or text delimited formats", "Select a sub-option");

            // Each array element becomes one sample tab, so this single matrix gets a titled
            // border and no tab strip.
            String[] twoModeSql = new String[]{
                    "<html><table border=1>" +
                            "<tr><td><td>Bob<td>Amy<td>Doug<td>Carl<td>Sam" +
                            "<tr><td>Bob<td>1<td>0<td>0<td>1<td>0" +
                            "<tr><td>Amy<td>0<td>2<td>0<td>0<td>4" +
                            "<tr><td>Doug<td>0<td>0<td>1<td>1<td>0" +
                            "<tr><td>Carl<td>2<td>0<td>1<td>0<td>1" +
                            "<tr><td>Sam<td>1<td>1<td>0<td>0<td>1"
            };
            // Uses the Networks type, as the UCINET leaf below does, but with its own description
            // and a matrix sample. Both leaves lead to the same meta-matrix and network-file
            // pages.
            tableDataNode.add(new TreeNode("Rectangle of link weights (a matrix)", ImportType.Networks,
                    "<html>Imports a rectangular collection of numbers as link weights. " +
                            "The rows create source nodes and the columns target nodes. " +
                            "The rows and columns can have optional labels. If there are labels, then the upper-left " +
                            "corner should be empty.", twoModeSql));


            // Two elements produce two tabs, "Sample 1" (node rows) and "Sample 2" (an edge list).
            String[] singleModeNodeSample = new String[]{
                    "<html><table border=1>" +
                            "<tr><th>Name<th>City<th>Age<th>Occupation" +
                            "<tr><td>Harry Adams<td>Pittsburg<td>60<td>Salesman" +
                            "<tr><td>Chris Tucker<td>Seattle<td>45<td>Fireman" +
                            "<tr><td>Samuel Jenkins<td>Seattle<td>35<td>Salesman" +
                            "<tr><td>Alice Carlyle<td>Boston<td>32<td>Consulting" +
                            "<tr><td>Jane Roberts<td>New York<td>28<td>Media",

                    "<html><table border=1>" +
                            "<tr><th>From<th>To<th>Strength" +
                            "<tr><td>Adam<td>John<td>1" +
                            "<tr><td>Adam<td>Bob<td>1" +
                            "<tr><td>Adam<td>Jake<td>2" +
                            "<tr><td>John<td>Adam<td>1" +
                            "<tr><td>John<td>Henry<td>1" +
                            "<tr><td>Jake<td>Earl<td>1" +
                            "<tr><td>Henry<td>Adam<td>"
            };

            // A category node with a null type but with samples: selecting it shows both samples
            // while still giving no next page.
            TreeNode simpleTableNode = new TreeNode("Simple table", null, "Select a sub-option", singleModeNodeSample);
            tableDataNode.add(simpleTableNode);
            // Both leaves reuse the simple-table samples. They differ only in type, which sends
            // one to the single-mode table page and the other to the attribute page.
            simpleTableNode.add(new TreeNode("Networks, nodes, and node attributes", ImportType.TABLE_SINGLE_MODE, singleModeNodeSample));
            simpleTableNode.add(new TreeNode("Node attributes", ImportType.Attribute, singleModeNodeSample));

            // Advanced table sample data
            String[] tripartiteTableData = new String[]{
                    "<html><table border=1>" +
                            "<tr><th>Source Class<th>Source ID<th>Target Class<th>Target ID<th>Strength" +
                            "<tr>Agent<td>Bob<td>Agent<td>Luke<td>1" +
                            "<tr>Agent<td>Bob<td>Agent<td>Sam<td>1" +
                            "<tr>Agent<td>Carl<td>Agent<td>Bob<td>1" +
                            "<tr>Agent<td>Bob<td>Knowledge<td>Sales<td>2" +
                            "<tr>Agent<td>Bob<td>Knowledge<td>Consulting<td>2" +
                            "<tr>Agent<td>Doug<td>Task<td>Report<td>1"
            };
            // A category node with one sample, shown under a "Sample" title. Its only leaf routes
            // to the multi-mode table page.
            TreeNode advancedTableSample = new TreeNode("Advanced table", null, "Select a sub-option", tripartiteTableData);
            tableDataNode.add(advancedTableSample);
            advancedTableSample.add(new TreeNode("Networks, nodes, and node attributes", ImportType.TABLE_MULTI_MODE, tripartiteTableData));

            importDataNode.add(tableDataNode);

            TreeNode autoMapDataNode = new TreeNode("AutoMap data", "Select a sub-option");
            // The thesaurus type is one of the two branches in resetWizardManager that turn on
            // multi-selection of meta-matrices.
            autoMapDataNode.add(new TreeNode("Create node attributes from a thesaurus file", ImportType.AutomapThesaurus,
                    new String[]{
                            "<html><table><tr>Robby Smith,<td>Robert Smith<tr>Rob Smith,<td>Robert Smith<tr>Bob Smith,<td>Robert Smith<tr>Tom Atwood,<td>Thomas Atwood<tr>T.Atwood,<td>Thomas Atwood",
                    }));
            importDataNode.add(autoMapDataNode);

            TreeNode niNode = new TreeNode("Data from another network analysis tool", "Select a sub-option");
            // UCINET maps to Networks, so it follows the same meta-matrix and network-file path as
            // the matrix leaf above.
            niNode.add(new TreeNode("UCINET (text or binary)", ImportType.Networks));
            niNode.add(new TreeNode("Pajek", ImportType.Pajek));
            niNode.add(new TreeNode("Analyst Notebook", ImportType.AnalystNotebook));
            importDataNode.add(niNode);

            TreeNode otherDataNode = new TreeNode("Data from another tool", "Select a sub-option");
            // None of these types has its own branch in resetWizardManager, so each reaches the
            // generic ImportDataPageManager. PersonalBrain, CmapTools and the C3Trace report are
            // built with multipleFiles true.
            otherDataNode.add(new TreeNode("PenLink", ImportType.PenLink));
            otherDataNode.add(new TreeNode("Path Finder", ImportType.PathFinder));
            otherDataNode.add(new TreeNode("Thing Finder", ImportType.ThingFinder));
            otherDataNode.add(new TreeNode("Personal Brain", ImportType.PersonalBrain));
            otherDataNode.add(new TreeNode("CmapTools", ImportType.CMAP));
            TreeNode c3Node = new TreeNode("C3Trace", "Select a sub-option");
            c3Node.add(new TreeNode("Model", ImportType.C3TRACE));
            c3Node.add(new TreeNode("Communication Details report", ImportType.C3TRACE_REPORT));
            otherDataNode.add(c3Node);
            TreeNode gmuNode = new TreeNode("George Mason University", "Select a sub-option");
            gmuNode.add(new TreeNode("Pythia", ImportType.GMUPythia));
            gmuNode.add(new TreeNode("Caesar III", ImportType.GMUCaesarIII));
            otherDataNode.add(gmuNode);
            importDataNode.add(otherDataNode);

            TreeNode xmlDataNode = new TreeNode("XML network data", "Select a sub-option");
            // Both XML types also fall through to the generic import page.
            xmlDataNode.add(new TreeNode("DyNetML", ImportType.Dynetml));
            xmlDataNode.add(new TreeNode("GraphML", ImportType.GraphML));
            importDataNode.add(xmlDataNode);

            TreeNode otherNode = new TreeNode("Other", "Select a sub-option");
            otherNode.add(new TreeNode("TAVI data", ImportType.TAVI));
            // HIDTA and THINK have dedicated branches, while TAVI goes to the generic page with
            // multi-file selection on.
            otherNode.add(new TreeNode("HIDTA data", ImportType.HIDTA));
            otherNode.add(new TreeNode("THINK data", ImportType.THINK));

            importDataNode.add(otherNode);

            // Placed directly under the import node. Its branch puts a connection page before the
            // meta-matrix page instead of after it.
            importDataNode.add(new TreeNode("Database configured via ODBC", ImportType.Database));

            return model;
        }

        /**
         * Gets and return the selected node
         *
         * @return the selected node
         */
        private TreeNode getSelectedNode() {
            // With no selection, for example before initialize, this returns null, and the three
            // getters below pass that null on.
            if (tree.getSelectionPath() == null) {
                return null;
            }
            // The cast holds because createModel builds every node as a TreeNode.
            return (TreeNode) tree.getSelectionPath().getLastPathComponent();
        }

        /**
         * Sets the default selection
         */
        public void setDefaultSelection() {
            // Fires the selection listener only if the root was not already selected, since the
            // selection model reports changes only.
            tree.setSelectionRow(0);
        }

        /**
         * Gets the import type
         *
         * @return the import type
         */
        public ImportType getType() {
            TreeNode node = getSelectedNode();
            return node != null ? node.getImportType() : null;
        }

        /**
         * Adds selection listener
         *
         * @param listener selection listener
         */
        public void addSelectionListener(EventListener listener) {
            // The argument is cast, so anything other than a TreeSelectionListener throws
            // ClassCastException here.
            tree.getSelectionModel().addTreeSelectionListener((TreeSelectionListener) listener);
        }

        /**
         * Requests the focus for the tree
         */
        @Override
        public void requestFocus() {
            // Forwarded so that the tree, not the surrounding scroll pane, receives focus.
            tree.requestFocus();
        }

        /**
         * Gets the description
         *
         * @return the description
         */
        public String getDescription() {
            TreeNode node = getSelectedNode();
            return node != null ? node.getDescription() : null;
        }

        /**
         * Gets and returns the sample string array
         *
         * @return the sample string array
         */
        public String[] getSamples() {
            TreeNode node = getSelectedNode();
            // Null only when nothing is selected; a selected node returns its array, which may be
            // empty.
            return node == null ? null : node.getSamples();
        }

        /**
         * Represents a tree node
         */
        class TreeNode extends DefaultMutableTreeNode {
            /**
             * The node's text for the description panel; for category nodes it is the string
             * passed in, for typed leaves usually the type's description.
             */
            String description;
            ImportType importType;
            String label;
            String[] samples;

            /**
             * Constructor
             *
             * @param label      the tree label
             * @param importType the import type
             * @param desc       the description
             * @param samples    the sample texts
             */
            TreeNode(String label, ImportType importType, String desc, String[] samples) {
                this.label = label;
                this.importType = importType;
                description = desc;
                // Null samples become an empty array, so selecting a leaf without samples clears
                // the sample tabs and sets an empty border instead of keeping the old tabs.
                this.samples = samples == null ? new String[0] : samples;
            }

            /**
             * Constructor
             *
             * @param label      the tree label
             * @param importType the import type
             * @param samples    the sample text array
             */
            TreeNode(String label, ImportType importType, String[] samples) {
                // This reads the description from the type, so this constructor and the
                // two-argument type constructor below need a non-null type; category nodes use the
                // label-and-string constructor instead.
                this(label, importType, importType.getDescription(), samples);
            }

            /**
             * Consturctor
             *
             * @param label      the tree label
             * @param importType the import type
             */
            TreeNode(String label, ImportType importType) {
                this(label, importType, importType.getDescription(), null);
            }

            /**
             * Consturctor
             *
             * @param label       the tree label
             * @param description the description
             */
            TreeNode(String label, String description) {
                // Category form: no import type, the given description, and an empty sample array.
                this(label, null, description, null);
            }

            /**
             * Gets the import type
             *
             * @return the import type
             */
            ImportType getImportType() {
                return importType;
            }

            /**
             * Gets and returns the description
             *
             * @return the description
             */
            public String getDescription() {
                return description;
            }

            /**
             * Gets and returns the sample text array
             *
             * @return the sample text array
             */
            public String[] getSamples() {
                return samples;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String toString() {
                // The user object is left unset, so this override is what gives each node its
                // displayed text in the tree and renderer.
                return label;
            }
        }
    }

    /**
     * Sets up the following wizard pages for the selected import type
     */
    public void resetWizardManager() {
        // The meta-matrix page is created once and shared by every branch. Its flags and previous
        // link are reset on every call, so settings made for one type, such as multi-selection for
        // attributes or the database back link, do not carry over to the next type.
        if (selectMetaMatrixPageManager == null) {
            selectMetaMatrixPageManager = new SelectMetaMatrixPageManager(oraController, "Select Meta-Matrix", this);
            selectMetaMatrixPageManager.setWizardManager(wizardManager);
        }
        selectMetaMatrixPageManager.setMultiSelection(false);
        selectMetaMatrixPageManager.setEmulationMode(true);
        selectMetaMatrixPageManager.setPreviousPage(this);

        // getImportType is re-read in each test and reflects the current tree selection. A
        // category node or no selection clears the next page.
        if (getImportType() == null) {
            setNextPage(null);
        } else if (getImportType() == ImportType.AnalystNotebook) {
            // Chain: this page, then meta-matrix selection, then the Analyst Notebook page; the
            // Networks branch below follows the same pattern.
            if (analystNotebookPageManager == null) {
                analystNotebookPageManager = new AnalystNotebookPageManager(oraController, "Import Analyst Notebook Files", selectMetaMatrixPageManager, wizardManager);
            }
            selectMetaMatrixPageManager.setNextPage(analystNotebookPageManager);
            setNextPage(selectMetaMatrixPageManager);
        } else if (getImportType() == ImportType.Networks) {
            if (networkPageManager == null) {
                networkPageManager = new NetworkPageManager(oraController, "Create Meta-Network from files", selectMetaMatrixPageManager, wizardManager);
            }
            selectMetaMatrixPageManager.setNextPage(networkPageManager);
            setNextPage(selectMetaMatrixPageManager);
        } else if (getImportType() == ImportType.TABLE_SINGLE_MODE) {
            // Either table branch may run first, so both create the shared controller if it is
            // missing and bind it to the meta-matrix page.
            if (tablePageController == null) {
                tablePageController = new TablePageController(oraController);
                tablePageController.setSelectMetaMatrixManager(selectMetaMatrixPageManager);
            }
            if (tablePageSingleModeManager == null) {
                tablePageSingleModeManager = new TablePageSingleModeManager(tablePageController, "Single-Mode Import", selectMetaMatrixPageManager, wizardManager);
                tablePageController.setSingleModeManager(tablePageSingleModeManager);
            }
            // The mode is set on every selection because the single-mode and multi-mode branches
            // share one controller and may alternate.
            tablePageController.setMode(TablePageController.Mode.SINGLE);
            // The table paths turn off the emulation mode that the top of this method turned on.
            selectMetaMatrixPageManager.setEmulationMode(false);
            selectMetaMatrixPageManager.setNextPage(tablePageSingleModeManager);
            setNextPage(selectMetaMatrixPageManager);
        } else if (getImportType() == ImportType.TABLE_MULTI_MODE) {
            if (tablePageController == null) {
                tablePageController = new TablePageController(oraController);
                tablePageController.setSelectMetaMatrixManager(selectMetaMatrixPageManager);
            }
            if (tablePageMultiModeManager == null) {
                tablePageMultiModeManager = new TablePageMultiModeManager(tablePageController, "Multi-Mode Import", selectMetaMatrixPageManager, wizardManager);
                tablePageController.setMultiModeManager(tablePageMultiModeManager);
            }
            tablePageController.setMode(TablePageController.Mode.MULTI);
            selectMetaMatrixPageManager.setEmulationMode(false);
            selectMetaMatrixPageManager.setNextPage(tablePageMultiModeManager);
            setNextPage(selectMetaMatrixPageManager);
        } else if (getImportType() == ImportType.Database) {
            // Database order differs: this page, then the connection page, then meta-matrix
            // selection, then the query page. The connection page is built with this page as its
            // previous page.
            if (databaseController == null) {
                databaseController = new DatabaseController(oraController);
            }
            if (databaseFirstPageManager == null) {
                databaseFirstPageManager = new DatabaseConnectionPageManager(oraController, "Database Connection", this, wizardManager, databaseController);
                databaseController.setFirstPageManager(databaseFirstPageManager);
            }
            if (databaseSecondPageManager == null) {
                databaseSecondPageManager = new DatabaseQueryPageManager(oraController, "Database Query", selectMetaMatrixPageManager, wizardManager, databaseController);
                databaseController.setSecondPageManager(databaseSecondPageManager);
                databaseController.setSelectMetaMatrixPageManager(selectMetaMatrixPageManager);
            }
            selectMetaMatrixPageManager.setEmulationMode(false);
            // Overrides the back link set at the top, so going back from the meta-matrix page
            // returns to the connection page; the next call's reset at the top restores it.
            selectMetaMatrixPageManager.setPreviousPage(databaseFirstPageManager);
            databaseFirstPageManager.setNextPage(selectMetaMatrixPageManager);
            selectMetaMatrixPageManager.setNextPage(databaseSecondPageManager);
            setNextPage(databaseFirstPageManager);
        } else if (getImportType() == ImportType.MatchQuery) {
            // Chain: this page, then meta-matrix selection, then the first match-query page, then
            // the second, which is built with the first as its previous page.
            if (matchQueryController == null) {
                matchQueryController = new MatchQueryController(oraController);
                matchQueryController.setSelectMetaMatrixPageManager(selectMetaMatrixPageManager);
            }
            if (matchQueryFirstPageManager == null) {
                matchQueryFirstPageManager = new MatchQueryFirstPageManager(oraController, "Match Query", selectMetaMatrixPageManager, wizardManager, matchQueryController);
                matchQueryController.setFirstPageManager(matchQueryFirstPageManager);
            }
            if (matchQuerySecondPageManager == null) {
                matchQuerySecondPageManager = new MatchQuerySecondPageManager(oraController, "Match Query", matchQueryFirstPageManager, wizardManager, matchQueryController);
                matchQueryController.setSecondPageManager(matchQuerySecondPageManager);
            }
            selectMetaMatrixPageManager.setMultiSelection(false);
            selectMetaMatrixPageManager.setNextPage(matchQueryFirstPageManager);
            matchQueryFirstPageManager.setNextPage(matchQuerySecondPageManager);
            setNextPage(selectMetaMatrixPageManager);
        } else if (getImportType() == ImportType.Attribute) {
            if (attributePageManager == null) {
                attributePageManager = new AttributePageManager(oraController, "Import Attributes", selectMetaMatrixPageManager, wizardManager);
            }
            // Attribute and thesaurus imports let the user pick several meta-matrices.
            selectMetaMatrixPageManager.setMultiSelection(true);
            selectMetaMatrixPageManager.setNextPage(attributePageManager);
            setNextPage(selectMetaMatrixPageManager);
        } else if (getImportType() == ImportType.AutomapThesaurus) {
            if (automapThesaurusManager == null) {
                automapThesaurusManager = new AutomapThesaurusPageManager(oraController, "Import Attributes", selectMetaMatrixPageManager, wizardManager);
            }
            selectMetaMatrixPageManager.setMultiSelection(true);
            selectMetaMatrixPageManager.setNextPage(automapThesaurusManager);
            setNextPage(selectMetaMatrixPageManager);
        } else if (getImportType() == ImportType.Trails) {
            if (trailsPageManager == null) {
                // Trails skips the meta-matrix page and follows this page directly.
                trailsPageManager = new TrailsPageManager(oraController, "Import Singapore Trails Data", this, wizardManager);
            }
            setNextPage(trailsPageManager);
        } else if (getImportType() == ImportType.HIDTA) {
            if (hidtaPageManager == null) {
                hidtaPageManager = new HIDTAPageManager(oraController, "Import HIDTA Files", selectMetaMatrixPageManager, wizardManager);
                // The HIDTA page's own table controller is bound to the shared meta-matrix page
                // once, when that page is first created.
                hidtaPageManager.getTablePageController().setSelectMetaMatrixManager(selectMetaMatrixPageManager);
            }
            selectMetaMatrixPageManager.setNextPage(hidtaPageManager);
            setNextPage(selectMetaMatrixPageManager);
        } else if (getImportType() == ImportType.THINK) {
            if (thinkPageManager == null) {
                thinkPageManager = new THINKPageManager(oraController, "Import THINK Data", selectMetaMatrixPageManager, wizardManager);
            }
            selectMetaMatrixPageManager.setNextPage(thinkPageManager);
            setNextPage(selectMetaMatrixPageManager);
        } else if (getImportType() == ImportType.CREATE_BLANK) {
            if (createMetaNetworkPageManager == null) {
                // Creating a blank meta-network also skips meta-matrix selection.
                createMetaNetworkPageManager = new CreateMetaNetworkPageManager(oraController, "Create New Meta-Network", this, wizardManager);
            }
            setNextPage(createMetaNetworkPageManager);

        } else {
            // Every type without a branch, such as Pajek, GraphML or TAVI, shares one generic page
            // whose type and file-selection mode are updated on each call. For example, TAVI gets
            // multi-select true from its three-argument constant, while Pajek, built with two
            // arguments, gets false.
            if (importDataPageManager == null) {
                importDataPageManager = new ImportDataPageManager(oraController, "Import Data", this);
                importDataPageManager.setWizardManager(wizardManager);
            }

            importDataPageManager.setImportType(getImportType());
            importDataPageManager.setMultiSelect(getImportType().isMultipleFiles());
            setNextPage(importDataPageManager);
        }
        // Every new choice leaves the wizard not finishable.
        wizardManager.setFinishable(false);
        // The dialog may be null. When present, it resets its page after the page links have been
        // rewired.
        if (wizardDialog != null) {
            wizardDialog.resetPage();
        }

        // Focus goes back to the tree, which both this method and the selection listener request.
        introductionPage.typeSelectorPanel.requestFocus();
    }

    /**
     * Represents the import type
     */
    public static enum ImportType {
        /**
         * Each constant holds a display name, an HTML description shown when its tree leaf is
         * selected, and whether the generic import page accepts several files. The three-argument
         * form is used by CREATE_BLANK with false and by PersonalBrain, TAVI, C3TRACE_REPORT and
         * CMAP with true.
         */
        CREATE_BLANK("Create a blank meta-network to edit", "<html>Create blank node classes and networks that can then be edited.", false),
        Networks("Create a meta-network from separate network files", "<html>Import and combine network files to create a meta-network. " +
                "The files can be in any of the following formats: <b>CSV</b> (.csv), <b>UCINET</b> text (.dl), and UCINET binary (.##h/d). " +
                "The file extension is used to determine the file format."),
        Tabular("Create a meta-network from table data", "<html>Import tabular data (.csv or tab delimited) where each row has data for an item. " +
                "For example, this could be address book data where each row contains data about a particular person."),
        TABLE_SINGLE_MODE("Create a meta-network from table data", "<html>Import single-mode table data (.csv or tab delimited) where each " +
                "row has data for an item. " +
                "For example, this could be address book data where each row contains data about a particular person."),
        TABLE_MULTI_MODE("Create a meta-network from table data", "<html>Import multi-mode table data (.csv or tab delimited) where each " +
                "row has data for an item. " +
                "For example, this could be address book data where each row contains data about a particular person."),
        Attribute("Import node attributes from table data", "<html>Import node attributes from a table of data (.csv or tab delimited). " +
                "The column headers indicate the name of the attribute."),
        Database("Create a meta-network from a database query", "<html>Import tabular data resulting from a SQL query of a database " +
                "configured via ODBC. If an Excel (.xls) workbook is configured via ODBC, then it can be accessed directly."),
        MatchQuery("Create a network from table data by matching attribute values", "<html>Create a network from tabular data (.csv or tab delimited) where each " +
                "row has attributes for an item. You create a match query to link items. For example: suppose each row is a car with " +
                "attributes: make, model, manufacture date. A query can be created to link cars with the same make and model. " +
                "Another query could link cars that are made within a date range."),
        AutomapThesaurus("Import an AutoMap thesaurus file", "<html>Create node aliases from an AutoMap thesaurus file. " +
                "The thesaurus file should have two columns (comma separated); the first column with aliases, " +
                "and the second with node ids. For each node specified by the id, a node attribute " +
                "called alias is created."),

        Dynetml("Import DyNetML files", "<html>Import one or more dynetml meta-network files."),
        AnalystNotebook("Import Analyst Notebook data", "<html>Import network data exported from Analyst Notebook."),
        GMUPythia("Import GMU Pythia data", "<html>Data for the GMU Pythia model."),
        GMUCaesarIII("Import GMU Caesar III data", "<html>Data for the GMU Caesar III model."),
        PathFinder("Import Path Finder data", "<html>Data for Path Finder."),
        Trails("Import Trails data", "<html>Trails data for a particular meta-network."),
        ThingFinder("Import Thing Finder data", "<html>Data from ThingFinder."),
        PenLink("Import PenLink data", "<html>Data from PenLink."),
        PersonalBrain("Import Personal Brain data", "<html>Import a collection of Personal Brain files into a single meta-network.", true),
        GraphML("Import GraphML data", "<html>Import one or more networks from a GraphML formatted file."),
        Pajek("Import Pajek data", "<html>Parse a single Pajek (.net) file into one or more Meta-networks."),
        TAVI("Import TAVI data", "<html>Parse one or more TAVI (.xml) files into a dynamic meta-network.", true),
        HIDTA("Import HIDTA data", "<html>Parse attribute, communication, and supply chain data files into a meta-network"),
        THINK("Import THINK data", "<html>Import THINK communication message data into a dynamic-meta-network."),
        C3TRACE("Import C3TRACE model", "<html>Parse the Excel spreadsheet representation of a C3Trace model into a meta-network"),
        C3TRACE_REPORT("Import C3TRACE Report", "<html>Parse the XML representation of the C3Trace Communication Details report into a meta-network", true),
        CMAP("Import CmapTools data", "<html>Parse the CXL representation of one or more CmapTools files into a meta-network", true);

        /**
         * Display name, separate from the constant name that Enum.name() returns; toString and
         * getTypeByName use this field.
         */
        private final String name;
        private final String description;
        private final boolean multipleFiles;

        /**
         * Constructor
         *
         * @param name        the name of the import type
         * @param description the description
         */
        ImportType(String name, String description) {
            // Constants built with two arguments default to single-file selection.
            this(name, description, false);
        }

        /**
         * Constructor
         *
         * @param name          the name of the import type
         * @param description   the description
         * @param multipleFiles the multiple file flag
         */
        ImportType(String name, String description, boolean multipleFiles) {
            this.name = name;
            this.description = description;
            this.multipleFiles = multipleFiles;
        }

        /**
         * Gets and returns the import type name
         *
         * @return the the import type name
         */
        public String getName() {
            return name;
        }

        /**
         * Gets and returns the description
         *
         * @return the the description
         */
        public String getDescription() {
            return description;
        }

        /**
         * Gets the name
         *
         * @return the name
         */
        @Override
        public String toString() {
            // Returns the display name, for example "Import Pajek data" for Pajek, not the
            // constant name.
            return getName();
        }

        /**
         * Gets and returns the multiple file flag
         *
         * @return the multiple file flag
         */
        public boolean isMultipleFiles() {
            return multipleFiles;
        }

        /**
         * Gets the import type by name
         *
         * @param name the name ot import type
         * @return the import type
         */
        public static ImportType getTypeByName(String name) {
            // Scans the constants in declaration order without regard to case and returns the
            // first match. Tabular, TABLE_SINGLE_MODE and TABLE_MULTI_MODE share the name "Create
            // a meta-network from table data", so that name always yields Tabular. An unknown name
            // returns null, and so does a null name, because equalsIgnoreCase(null) is false.
            for (ImportType type : ImportType.values()) {
                if (type.getName().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

}
