/*
 * Builds the final page of an import wizard, where each per-file control names a file, a source
 * and target nodeset, header options, a delimiter and a network ID. On finish, every control is
 * validated first. Then a meta-network is either created or taken from the previous page, and each
 * control's file is read into a new graph inside it. Delimited-text and Excel files go through the
 * inner importer, which maps row and column labels or positions to node IDs and turns each cell
 * into an edge, while other formats are handed to DataImport. A new meta-network reaches the
 * dataset model only after every file succeeds, while an extended one gets a change event.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderExcel;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.dll.DataImport;
import edu.cmu.casos.gui.controls.DeleteButtonPanel;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.NodesetIdControl;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.database.view.TableResultsFileChooserTextField;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Page Manager for managing user selection of meta-network specification.
 */


public class NetworkPageManager extends WizardPageManager {
    /**
     * Built lazily by getPageComponent; clickFinish reads this field directly, so it relies on the
     * page having been built first.
     */
    private NetworkImportPage networkImportPage;

    /**
     * The wizard manager is kept so that resetWizardManager can mark the wizard finishable.
     */
    public NetworkPageManager(OraController oraController, String pageTitle, WizardPageManager parent, WizardManager wizardManager) {
        super(oraController, pageTitle, parent);
        this.wizardManager = wizardManager;
    }

    /**
     * Goes through getPageComponent, so calling this before the page is shown still builds the
     * page first.
     */
    public void setInstructions(String s) {
        ((NetworkImportPage)this.getPageComponent()).setInstructions(s);
    }

    /**
     * Only affects controls added later by addImportControl; the first control is already created
     * when the page is built.
     */
    public void setMultipleFiles(boolean multipleFiles) {
        ((NetworkImportPage)this.getPageComponent()).setMultipleFiles(multipleFiles);
    }

    @Override
    public void finishActionPerformed() {
    }

    /**
     * The previous page is assumed to be a SelectMetaMatrixPageManager; any other kind makes this
     * cast throw ClassCastException.
     */
    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        return (SelectMetaMatrixPageManager)getPreviousPage();
    }

    @Override
    public void clickNext() {

    }

    @Override
    public boolean clickFinish() {
        // Every control must validate before any data is processed
        for (NetworkImportControl nic : this.networkImportPage.getNetworkImportControls()) {
            if (!nic.validateControlState(this.networkImportPage))
                return false;
        }
        
        // The target is either a fresh meta-network with the chosen ID or the existing one the
        // user picked to extend.
        MetaMatrix mm = null;
        if (this.getSelectMetaMatrixPageManager().isCreateNewMetaMatrix()) {
            mm = new MetaMatrix(this.getSelectMetaMatrixPageManager().getCreateNewMetaMatrixId());
        } else {
            mm = this.getSelectMetaMatrixPageManager().getMetaMatrixToExtend().getMetaMatrix();
        }
        // The busy cursor covers the whole import loop, and the finally block clears it even when
        // addNetwork throws.
        try {
            BusyCursor.set(this.getOraController().getOraFrame());
            for (NetworkImportControl nic : this.networkImportPage.getNetworkImportControls()) {
                // Stops at the first control that fails; graphs that earlier controls added stay
                // in mm, and a new mm in that case is never added to the dataset model.
                if (!this.addNetwork(nic, mm)) {
                    if (!this.getSelectMetaMatrixPageManager().isCreateNewMetaMatrix()) {
                        mm.fireChangeEvent();
                    }
                    return false;
                }
            }
        } finally {
            BusyCursor.clear(this.getOraController().getOraFrame());
        }
        // A new meta-network is published only after all files imported; an existing one just
        // notifies its listeners of the added graphs.
        if (this.getSelectMetaMatrixPageManager().isCreateNewMetaMatrix()) {
            oraController.getDatasetModel().add(mm);
        } else {
            mm.fireChangeEvent();
        }
        return true;
    }

    /**
     * Adds network for specific control structures.
     */
    private boolean addNetwork(NetworkImportControl control, MetaMatrix mm) {
        // The ID is the raw text of the control's field, not trimmed.
        String graphId = control.getId();

        // The duplicate check runs before any nodeset is touched, so a refused ID leaves mm
        // unchanged.
        if (mm.getGraph(graphId) != null) {
            JOptionPane.showMessageDialog(this.oraController.getOraFrame(),
                    "<html>Network " + graphId + " already exists.<br><br>"
                            + "Please choose another " + "Network ID" + "."
                    , "Duplicate Network ID", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Existing nodesets with these IDs are reused, and missing ones are created even if the
        // file import later fails.
        Nodeset sourceNodeset = mm.getOrCreateNodeset(control.getSourceId(), control.getSourceType());
        Nodeset targetNodeset = mm.getOrCreateNodeset(control.getTargetId(), control.getTargetType());
        String filepath = control.getFilename();
        DataImport.Format fileFormat = control.getFormat();
        boolean hasMetaNetFileRowHeaders = control.getSourceNodeLabelOption();
        boolean hasMetaNetFileColumnHeaders = control.getTargetNodeLabelOption();
        String errmsg = null;
        try {
            // Excel files also go through the table-reader importer; the delimiter is passed
            // either way.
            if (fileFormat == DataImport.Format.TEXT_DELIMITED || fileFormat == DataImport.Format.EXCEL) {
                DelimitedTextFileImporter importer = new DelimitedTextFileImporter();
                importer.setDelimiter(control.getDelimiter());
                importer.setCreateNewNodes(control.isCreateNewNodes());
                importer.setHasRowHeaders(hasMetaNetFileRowHeaders);
                importer.setHasColumnHeaders(hasMetaNetFileColumnHeaders);
                importer.run(filepath, mm, sourceNodeset, targetNodeset, graphId);
            } else {
                // Other formats are handled by DataImport, which returns a message on error and
                // null on success.
                errmsg = DataImport.addGraphFromFileToMetaMatrix(
                        filepath,
                        fileFormat.tag,
                        hasMetaNetFileRowHeaders,
                        hasMetaNetFileColumnHeaders,
                        mm,
                        sourceNodeset,
                        targetNodeset,
                        graphId);
            }
        } catch (Exception e) {
            // An exception and a returned error message lead to the same dialog and a false
            // result; a null message falls back to the exception's description.
            errmsg = (e.getMessage() != null) ? e.getMessage() : e.toString();
        }
        // Reached with a message either from DataImport or from a caught exception.
        if (errmsg != null) {
            JOptionPane.showMessageDialog(this.oraController.getOraFrame(),
                    "<html>There was an error importing the data:<br>" + errmsg
                    , "Import Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public JComponent getPageComponent() {
        // One page instance is created and reused for the life of this manager.
        if (networkImportPage == null) {
            networkImportPage = new NetworkImportPage(this.oraController.getOraFrame());
        }
        return networkImportPage;
    }

    @Override
    public void resetWizardManager() {
        // Finish is always enabled on this page; the checks happen in clickFinish.
        wizardManager.setFinishable(true);
    }

    /**
     * Reads a table into one new graph. It keeps a position-to-node map of the columns, in which a
     * null entry means that column's cells add no edge. The defaults are a comma, both header
     * kinds present and no node creation, and addNetwork sets all four options before run.
     */
    private class DelimitedTextFileImporter {
        private char delimiter = ',';
        private boolean hasColumnHeaders = true;
        private boolean hasRowHeaders = true;
        private boolean createNewNodes = false;
        /**
         * Holds the target node ID (or null) for each data column in order, rebuilt from the
         * header row or from the first data row.
         */
        private final List<String> columnNodes = new ArrayList<>();

        public char getDelimiter() {
            return delimiter;
        }

        public void setDelimiter(char delimiter) {
            this.delimiter = delimiter;
        }

        public boolean isHasColumnHeaders() {
            return hasColumnHeaders;
        }

        public void setHasColumnHeaders(boolean hasColumnHeaders) {
            this.hasColumnHeaders = hasColumnHeaders;
        }

        public boolean isHasRowHeaders() {
            return hasRowHeaders;
        }

        public void setHasRowHeaders(boolean hasRowHeaders) {
            this.hasRowHeaders = hasRowHeaders;
        }

        public boolean isCreateNewNodes() {
            return createNewNodes;
        }

        public void setCreateNewNodes(boolean createNewNodes) {
            this.createNewNodes = createNewNodes;
        }

        /**
         * Row by row, the source node comes from the row's first cell or from the row number, and
         * each later cell becomes an edge to the column's mapped node, weighted by
         * Edge.parseWeight of the cell. For example, a header row ",a,b" and a row "x,1,0" with
         * both header kinds give edges x to a and x to b, weighted from "1" and "0". A row with
         * more cells than mapped columns makes columnNodes.get throw.
         */
        public void run(String delimitedTextFilename, MetaMatrix mm, Nodeset sourceNodeset, Nodeset targetNodeset,
                        String graphId) throws IOException, Exception {
            // try-with-resources closes the reader even when a row fails to parse.
            try (ITableReader r = TableReaderFactory.create(delimitedTextFilename, this.getDelimiter())) {
                r.setHasHeaderRow(this.isHasColumnHeaders());
                if (this.isHasColumnHeaders()) {
                    this.createColumnNodesByHeaders(r, targetNodeset);
                }
                // The graph is created after the header row is read, so a missing header row
                // throws before any graph is added.
                Graph graph = mm.createGraph(graphId, sourceNodeset, targetNodeset);

                String[] line;
                int row = 0;
                while ((line = readNextLine(r)) != null) {
                    int col = 0;
                    // Without a header row, columns are mapped by position using the first data
                    // row's width.
                    if (row == 0 && !this.isHasColumnHeaders()) {
                        this.createColumnNodesByIndex(line, targetNodeset);
                    }
                    String sourceNodeId = this.getRowNode(sourceNodeset, line, row);
                    // With row labels, cell 0 holds the label and data starts at cell 1, so col
                    // stays aligned with columnNodes.
                    for (int i = (this.isHasRowHeaders() ? 1 : 0); i < line.length; ++i) {
                        String targetNodeId = this.columnNodes.get(col++);
                        if (sourceNodeId != null && targetNodeId != null) {
                            graph.createEdge(sourceNodeId, targetNodeId, Edge.parseWeight(line[i]));
                        }
                    }
                    ++row;
                }
            }
        }

        /**
         * Returns null once the reader cannot advance, which ends the loop in run.
         */
        private String[] readNextLine(ITableReader r) throws Exception {
            String[] line = null;
            if (r.advance()) {
                line = r.getRow();
            }
            return line;
        }

        /**
         * Consumes the header row, so the first call to readNextLine in run returns the first data
         * row.
         */
        private void createColumnNodesByHeaders(ITableReader r, Nodeset targetNodeset) throws Exception {
            this.columnNodes.clear();
            String[] headers = r.getHeadersAndAdvanceToFirstDataRow();
            if (headers == null) {
                throw new Exception("Column headers are null.");
            }
            for (String header : headers) {
                // With row labels, the first header sits above the label column and is left out of
                // the map.
                if (!this.hasRowHeaders || header != headers[0]) { // first header does not match node ID
                    this.columnNodes.add(this.getNodeById(targetNodeset, header));
                }
            }
        }

        /**
         * Column k after any label cell maps to the target node at index k; for example, a
         * four-cell row with row labels maps three columns to nodes 0, 1 and 2.
         */
        private void createColumnNodesByIndex(String[] line, Nodeset targetNodeset) {
            this.columnNodes.clear();
            int nodeIdx = 0;
            for (int i = (this.isHasRowHeaders() ? 1 : 0); i < line.length; ++i) {
                this.columnNodes.add(getNodeByIndex(targetNodeset, nodeIdx++));
            }
        }

        /**
         * idx is the zero-based data row number and is used only when rows carry no label.
         */
        private String getRowNode(Nodeset nodeset, String[] line, int idx) {
            String nodeId = null;
            if (this.isHasRowHeaders()) {
                // first element is the label
                nodeId = this.getNodeById(nodeset, line[0]);
            } else {
                nodeId = this.getNodeByIndex(nodeset, idx);
            }
            return nodeId;
        }

        /**
         * Looks the label up; if it is missing and node creation is on, it adds the node and looks
         * again. It returns null when the node is still absent, so cells for that label add no
         * edges.
         */
        private String getNodeById(Nodeset nodeset, String id) {
            int idx = nodeset.getNodeIndex(id);
            if (idx == -1 && this.isCreateNewNodes() && nodeset.addNode(id)) {
                idx = nodeset.getNodeIndex(id);
            }
            return (idx >= 0) ? nodeset.getNodeId(idx) : null;
        }

        /**
         * An index past the nodeset's end yields a derived ID: index 5 in a three-node set with ID
         * "agent" gives "agent_6", and that node exists only if it was already there or node
         * creation is on.
         */
        private String getNodeByIndex(Nodeset nodeset, int idx) {
            String nodeId = null;
            if (idx < nodeset.size()) {
                nodeId = nodeset.getNodeId(idx);
            } else {
                // default, derive the node ID from the nodeset ID and the index
                nodeId = this.getNodeById(nodeset, nodeset.getId() + "_" + Integer.toString(idx + 1));
            }
            return nodeId;
        }
    }

    /**
     * Composite sub-component of panel for importing network data.
     */
    public static class NetworkImportPage extends JPanel {    
        /**
         * Default text shown until setInstructions replaces it.
         */
        private final String INSTRUCTIONS =
                "<html>Construct a meta-network by combining data from one or more files. "
                        + "The file format is determined by the filename extension.";
        private OraFrame oraFrame;
        private JLabel instructions;
        /**
         * clickFinish processes the controls in this panel's user component list.
         */
        private DeleteButtonPanel<NetworkImportControl> importControlPanel;
        /**
         * When false, addImportControl adds nothing once the panel already has a component.
         */
        private boolean isMultipleFiles = true;

        /**
         * layoutControls adds the first import control, so a new page always shows one.
         */
        NetworkImportPage(OraFrame oraFrame) {
            this.oraFrame = oraFrame;
            createControls();
            layoutControls();
        }

        public void setInstructions(String s) {
            this.instructions.setText(s);
        }

        public void setMultipleFiles(boolean b) {
            this.isMultipleFiles = b;
        }

        public boolean isMultipleFiles() {
            return isMultipleFiles;
        }

        /**
         * A new control is added only when the panel is empty or multiple files are allowed.
         */
        public NetworkImportControl addImportControl() {
            NetworkImportControl control = null;
            if (this.getCount() == 0 || this.isMultipleFiles()) {
                importControlPanel.addUserComponent(new NetworkImportControl(this, this.oraFrame.getController()));
            }
            return control;
        }

        public List<NetworkImportControl> getNetworkImportControls() {
            return importControlPanel.getUserComponentList();
        }

        private void createControls() {
            instructions = new JLabel();
            instructions.setText(INSTRUCTIONS);
            importControlPanel = new DeleteButtonPanel<NetworkImportControl>(true);
            JButton addImport = new JButton("Click to import from another file");
            importControlPanel.addButton(addImport);
            // Each click goes through the same multiple-files rule as the first control.
            addImport.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    addImportControl();
                }
            });
        }

        private int getCount() {
            return importControlPanel.getComponentCount();
        }
        

        private void layoutControls() {
            setLayout(new BorderLayout());
            Box northPanel = Box.createVerticalBox();
            northPanel.add(WindowUtils.alignLeft(instructions));
            northPanel.add(Box.createVerticalStrut(10));
            add(northPanel, BorderLayout.NORTH);
            // The scroll pane wraps the delete-button panel's inner panel; clearing opacity lets
            // the page background show through.
            JScrollPane scrollPane = new JScrollPane(importControlPanel.getPanel());
            WindowUtils.setOpaqueRecursive(scrollPane, false);
            // The first control is added here, before the scroll pane is placed in the page.
            addImportControl();
            add(scrollPane, BorderLayout.CENTER);
        }
    }

    /**
     * File-by-file network import control.
     */
    static class NetworkImportControl extends JPanel {
        private OraController oraController;
        private TableResultsFileChooserTextField tableResultsFileNameChooserField;
        private NodesetIdControl sourceNodesetControl;
        private NodesetIdControl targetNodesetControl;
        private JCheckBox iSourceNodeLabel;
        private JCheckBox iTargetNodeLabel;
        private JTextField networkId;
        /**
         * Node creation is on by default, so unknown labels become new nodes unless the box is
         * cleared.
         */
        private JCheckBox iCreateNewNodes = new JCheckBox("Create new nodes", true);
        private LabeledComponent<JTextField> delimiterControl = new LabeledComponent<JTextField>("File delimited by:", new JTextField());

        /**
         * Stays text-delimited until a chosen file's extension sets another format.
         */
        private DataImport.Format format = DataImport.Format.TEXT_DELIMITED;

        public NetworkImportControl(NetworkImportPage networkImportPage, OraController oraController) {
            this.oraController = oraController;
            createControls();
            layoutControls();
        }

        String getFilename() {
            return tableResultsFileNameChooserField.getFilename();
        }

        DataImport.Format getFormat() {
            return format;
        }

        String getSourceType() {
            return sourceNodesetControl.getType();
        }

        String getSourceId() {
            return sourceNodesetControl.getId();
        }

        String getTargetType() {
            return targetNodesetControl.getType();
        }

        String getTargetId() {
            return targetNodesetControl.getId();
        }

        boolean getSourceNodeLabelOption() {
            return iSourceNodeLabel.isSelected();
        }

        boolean getTargetNodeLabelOption() {
            return iTargetNodeLabel.isSelected();
        }

        String getId() {
            return networkId.getText();
        }

        /**
         * Trims the text, so a single typed space becomes empty and maps to a space. "tab", "tabs"
         * or a literal backslash-t map to a tab, and anything else maps to its first character;
         * for example, ";" gives ';' and "semicolon" gives 's'.
         */
        char getDelimiter() {
            String delimiterText = delimiterControl.getComponent().getText();
            delimiterText = delimiterText.trim();

            char delimiterChar = ',';    /* default */
            if (delimiterText.isEmpty() || delimiterText.equalsIgnoreCase(" ")
                    || delimiterText.equalsIgnoreCase("space") || delimiterText.equals("spaces")) {
                delimiterChar = ' ';
            } else if (delimiterText.equalsIgnoreCase("\\t") || delimiterText.equalsIgnoreCase("tab")
                    || delimiterText.equalsIgnoreCase("tabs")) {
                delimiterChar = '\t';
            } else {
                delimiterChar = delimiterText.charAt(0);
            }

            return delimiterChar;
        }

        boolean isCreateNewNodes() {
            return iCreateNewNodes.isSelected();
        }

        /**
         * Choosing a file sets the format from its extension and fills in a detected delimiter.
         * Changing either nodeset type rewrites the network ID, replacing any ID the user typed.
         */
        private void createControls() {
            String[] nodesetTypes = HeaderListModel.getNodesetTypesWithSelect();
            tableResultsFileNameChooserField = new TableResultsFileChooserTextField(this, this.oraController);
            this.tableResultsFileNameChooserField.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent arg0) {
                    setFormat(DataImport.Format.fromExtension(tableResultsFileNameChooserField.getExtension()));
                    // The delimiter is filled in after the format, from the full file path.
                    setDelimiter(tableResultsFileNameChooserField.getFilename());
                }
            });

            sourceNodesetControl = new NodesetIdControl(nodesetTypes);
            sourceNodesetControl.setTypeLabel("Source Nodeset Class:");
            targetNodesetControl = new NodesetIdControl(nodesetTypes);
            targetNodesetControl.setTypeLabel("Target Nodeset Class:");
            iSourceNodeLabel = new JCheckBox("File has source headers", true);
            iTargetNodeLabel = new JCheckBox("File has target headers", true);
            networkId = new JTextField();

            iCreateNewNodes.setToolTipText("<html>Click to create new source and target nodes for unrecognized labels.");
            iSourceNodeLabel.setToolTipText("<html>Click if the input file contains row headers to parse as Node IDs.");
            iTargetNodeLabel.setToolTipText("<html>Click if the input file contains column headers to parse as Node IDs.");
            delimiterControl.setToolTipText("<html>Enter the character that separates items in the file.<br>Type <code>tab</code> for tab delimited, and <code>space</code> for space delimited.");


            ActionListener dependentValueChangeActionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setDefaultNetworkId();
                }
            };

            sourceNodesetControl.getTypeComboBox().addActionListener(dependentValueChangeActionListener);
            targetNodesetControl.getTypeComboBox().addActionListener(dependentValueChangeActionListener);
        }

        /**
         * Writes the detected delimiter in the words getDelimiter understands, such as "tab" or
         * "space", so the value reads back as the same character. Excel files get an empty field.
         */
        protected void setDelimiter(String filepath) {
            String text = "";
            if (!TableReaderExcel.isMatchingFilenameExtension(filepath)) {
                char delimiter = TableReaderFactory.findDelimiter(filepath);
                if (delimiter == '\t') {
                    text = "tab";
                } else if (delimiter == ' ') {
                    text = "space";
                } else {
                    text = Character.toString(delimiter);
                }
            }
            delimiterControl.getComponent().setText(text);
        }

        /**
         * A format of null, such as for an unknown extension, is stored as text-delimited.
         */
        protected void setFormat(DataImport.Format format) {
            this.format = (format == null) ? DataImport.Format.TEXT_DELIMITED : format;

            // Node creation and both header options matter only for text and Excel input; the
            // delimiter matters only for text.
            iCreateNewNodes.setVisible(
                    format == DataImport.Format.TEXT_DELIMITED || format == DataImport.Format.EXCEL);
            delimiterControl.setVisible(format == DataImport.Format.TEXT_DELIMITED);
            iSourceNodeLabel.setVisible(
                    format == DataImport.Format.TEXT_DELIMITED || format == DataImport.Format.EXCEL);
            iTargetNodeLabel.setVisible(
                    format == DataImport.Format.TEXT_DELIMITED || format == DataImport.Format.EXCEL);
        }

        /**
         * For example, source type "Agent" and target type "Task" give "Agent x Task".
         */
        private void setDefaultNetworkId() {
            this.networkId.setText(this.getSourceType() + " x " + this.getTargetType());
        }


        /**
         * Lays the control out on a 4-by-4 grid: the filename spans columns 1–3 of row 0; row 1
         * holds the header boxes and the delimiter; row 2 holds the nodesets and node creation;
         * the network ID spans row 3.
         */
        private void layoutControls() {
            setBorder(new TitledBorder(""));
            double[][] layoutConstants = {
                    {TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
                    {TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
            };
            int vgap = 5;
            int hgap = 5;
            TableLayout tableLayout = new TableLayout(layoutConstants);
            tableLayout.setVGap(vgap);
            tableLayout.setHGap(hgap);
            setLayout(tableLayout);

            tableResultsFileNameChooserField.setLabel("");

            add(new JLabel("Import filename:"), "0,0");
            add(tableResultsFileNameChooserField, "1,0,3,0");
            add(iSourceNodeLabel, "1,1");
            add(iTargetNodeLabel, "2,1");
            add(delimiterControl, "3,1");
            add(sourceNodesetControl, "1,2");
            add(targetNodesetControl, "2,2");
            add(iCreateNewNodes, "3,2");
            add(new JLabel("Network ID:"), "0,3");
            add(networkId, "1,3,3,3");
        }

        /**
         * @return True, if no validation error occured
         */
        public boolean validateControlState(JComponent parentComponent) {
            // Same nodeset for rows and columns requires column labels whenever rows are labeled
            if (this.getSourceId().equalsIgnoreCase(this.getTargetId())
                    && this.getSourceType() == this.getTargetType()
                    && (this.getFormat() == DataImport.Format.TEXT_DELIMITED || this.getFormat() == DataImport.Format.EXCEL)
                    && this.getSourceNodeLabelOption() && !this.getTargetNodeLabelOption()) {

                // Only this one header combination is rejected; any other option set passes.
                JOptionPane.showMessageDialog(
                        parentComponent
                        , "Please add the column headers (identical to those of the rows headers) to the file.", "Invalid Headers",
                        JOptionPane.ERROR_MESSAGE);

                return false;
            }
            return true;
        }

    }

}
