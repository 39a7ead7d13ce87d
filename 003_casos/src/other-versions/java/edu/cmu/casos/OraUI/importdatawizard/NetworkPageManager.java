/*
 * Imports one or more network files into a new or existing meta-matrix as the last page of a
 * wizard. NetworkPageManager builds a NetworkImportPage on first use, which holds a list of
 * NetworkImportControl panels, one per input file. On Finish, every control is validated, then the
 * controls are imported in list order. Delimited text and Excel files go through the inner
 * DelimitedTextFileImporter, which reads rows through ITableResults and adds one edge per cell;
 * other formats are passed to DataImport. A new meta-matrix is added to the dataset model only
 * after every file succeeds, while an extended one gets a change event instead.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.importcsvtable.view.HeaderView;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.ITableResults;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsFactory;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DeleteButtonPanel;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.DataImport;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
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
 * Page manager for the final wizard step; there is no next page, so clickFinish does all the
 * importing.
 */
public class NetworkPageManager extends WizardPageManager
{

    /**
     * Set by the first getPageComponent call; clickFinish dereferences it, so the page component
     * must have been requested before Finish is clicked.
     */
    private NetworkImportPage networkImportPage;

    /**
     * Manages the import network page of the wizard.
     *
     * @param oraController the parent controller.
     * @param pageTitle the name of the page.
     * @param previousPageManager should be a SelectMetaMatrixPageManager.
     * @param wizardManager the one and only wizard manager.
     */
    public NetworkPageManager(
            OraController oraController, String pageTitle, WizardPageManager previousPageManager,
            WizardManager wizardManager)
    {
        super(oraController, pageTitle, previousPageManager);
        // Kept so resetWizardManager can enable the Finish button for this page.
        this.wizardManager = wizardManager;
    }

    /**
     * The cast holds because getPageComponent only ever returns a NetworkImportPage, building it
     * first if needed.
     */
    public void setInstructions(String instructions)
    {
        ((NetworkImportPage)getPageComponent()).setInstructions(instructions);
    }

    /**
     * Only affects later additions; the first control is already created by the page constructor,
     * so single-file mode never removes controls that already exist.
     */
    public void setMultipleFiles(boolean multipleFiles)
    {
        ((NetworkImportPage)getPageComponent()).setMultipleFiles(multipleFiles);
    }

    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager()
    {
        // Casts the previous page, so a previous page of any other type throws ClassCastException
        // here.
        return (SelectMetaMatrixPageManager)getPreviousPage();
    }

    public void clickNext()
    {
        // there is no next page.
    }

    public boolean clickFinish()
    {
        // All controls are validated before the meta-matrix is chosen or changed, so a header
        // mismatch in any control aborts with nothing imported.
        for (NetworkImportControl nic : networkImportPage.getNetworkImportControls()) {
            if (!nic.validateControlState(networkImportPage)) {
                return false;
            }
        }

        MetaMatrix mm = null;
        // The destination is either a fresh meta-matrix with the id chosen on the previous page or
        // the one selected there for extending.
        if (getSelectMetaMatrixPageManager().isCreateNewMetaMatrix())
            mm = new MetaMatrix(getSelectMetaMatrixPageManager().getCreateNewMetaMatrixId());
        else
            mm = getSelectMetaMatrixPageManager().getMetaMatrixToExtend().getMetaMatrix();

        try {
            // The finally block restores the cursor even when an importer throws.
            getOraController().getOraFrame().setCursor(Cursor.WAIT_CURSOR);

            // extract each input source file and import into the meta-matrix
            for (NetworkImportControl nic : networkImportPage.getNetworkImportControls()) {
                // Import stops at the first failing file; networks already added by earlier
                // controls stay in mm. An extended meta-matrix is therefore still notified, while
                // a new one is simply dropped because it was never added to the dataset model.
                if (!addNetwork(nic, mm)) {
                    if (!getSelectMetaMatrixPageManager().isCreateNewMetaMatrix())
                        mm.fireChangeEvent();
                    return false;
                }
            }

        } finally {
            getOraController().getOraFrame().setCursor(null);
        }

        // A new meta-matrix reaches the dataset model only here, after every file has imported
        // without error.
        if (getSelectMetaMatrixPageManager().isCreateNewMetaMatrix())
            oraController.getDatasetModel().add(mm);
        else
            mm.fireChangeEvent();

        return true;
    }

    public void finishActionPerformed()
    {
        // noop.
    }

    public void resetWizardManager()
    {
        // This page has no next step, so Finish is always enabled when the page is shown.
        wizardManager.setFinishable(true);
    }

    public JComponent getPageComponent()
    {
        // Lazily built once and reused, so control state survives moving back and forth in the
        // wizard.
        if (networkImportPage == null) {
            networkImportPage = new NetworkImportPage(oraController.getOraFrame());
        }
        return networkImportPage;
    }

    /**
     * Extracts data from the given NetworkImportControl and imports it into the given meta-matrix.
     *
     * @param nic the widget with ui controls for a single input source file.
     * @param mm the destination meta-matrix.
     * @return true if successful.
     */
    private boolean addNetwork(NetworkImportControl nic, MetaMatrix mm)
    {
        // ensure available network name
        String id = nic.getId();
        // The network id comes from the control's name field; an existing graph with the same id
        // aborts this file with a warning before any import runs.
        Graph graph = mm.getGraph(id);
        if (graph != null) {
            JOptionPane.showMessageDialog(oraController.getOraFrame(),
                    "<html>A network with that name already exists.<br><br>" +
                    "Please choose another name.", "Duplicate Network Name", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // The source nodeset supplies the row nodes and the target nodeset supplies the column
        // nodes of the new network.
        Nodeset sourceNodeset = mm.getOrCreateNodeClass(nic.getSourceId(), nic.getSourceType());
        Nodeset targetNodeset = mm.getOrCreateNodeClass(nic.getTargetId(), nic.getTargetType());
        String filename = nic.getFilename();
        DataImport.Format format = nic.getFormat();
        // Source headers are the row labels in the first column; target headers are the column
        // labels in the first row.
        boolean sourceHasHeaders = nic.getSourceNodeLabelOption();
        boolean targetHasHeaders = nic.getTargetNodeLabelOption();
        String msg = null;
        try {
            // Excel files use the same importer as delimited text; the delimiter read from the
            // control is passed even though its field is hidden for Excel.
            if (format == DataImport.Format.TEXT_DELIMITED || format == DataImport.Format.EXCEL) {
                // create and run an importer object
                DelimitedTextFileImporter impTextFile = new DelimitedTextFileImporter();
                impTextFile.setDelimiter(nic.getDelimiter());
                impTextFile.setCreateNewNodes(nic.isCreateNewNodes());
                impTextFile.setHasRowHeaders(sourceHasHeaders);
                impTextFile.setHasColumnHeaders(targetHasHeaders);

                impTextFile.run(filename, mm, sourceNodeset, targetNodeset, id);

            } else {
                // Other formats are handed to DataImport by their tag; a non-null returned string
                // is treated as an error message, null meaning success.
                msg = DataImport.addGraphFromFileToMetaMatrix(filename, format.tag, sourceHasHeaders,
                        targetHasHeaders, mm, sourceNodeset, targetNodeset, id);
            }
        } catch (Exception e) {
            // record the exception message
            msg = (e.getMessage() != null) ? e.getMessage() : e.toString();
        }

        // report errors, if any.
        if (msg != null) {
            // Any message, from DataImport or from a caught exception, makes this file count as
            // failed.
            JOptionPane.showMessageDialog(oraController.getOraFrame(), "<html>There was an error importing the data:<br>" + msg, "Import Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    // simple object for reading delimited text files and inserting them into a meta-matrix.
    private class DelimitedTextFileImporter
    {

        /**
         * These defaults are always overwritten by addNetwork before run is called.
         */
        private char delimiter = ',';
        private boolean hasColumnHeaders = true;
        private boolean hasRowHeaders = true;
        private boolean createNewNodes = false;
        /**
         * Column node for each data column: entry i belongs to the i-th value after the row label.
         * Entries are null when a label has no node and node creation is off, and cells in those
         * columns are skipped.
         */
        private final List<OrgNode> columnNodes = new ArrayList<OrgNode>();

        public DelimitedTextFileImporter()
        {
        }

        public char getDelimiter()
        {
            return delimiter;
        }

        public void setDelimiter(char delimiter)
        {
            this.delimiter = delimiter;
        }

        public boolean isHasColumnHeaders()
        {
            return hasColumnHeaders;
        }

        public void setHasColumnHeaders(boolean hasColumnHeaders)
        {
            this.hasColumnHeaders = hasColumnHeaders;
        }

        public boolean isHasRowHeaders()
        {
            return hasRowHeaders;
        }

        public void setHasRowHeaders(boolean hasRowHeaders)
        {
            this.hasRowHeaders = hasRowHeaders;
        }

        public boolean isCreateNewNodes()
        {
            return createNewNodes;
        }

        public void setCreateNewNodes(boolean createNewNodes)
        {
            this.createNewNodes = createNewNodes;
        }

        /**
         * Worked example with both header options on: header "x,a,b" gives column nodes a and b;
         * row "p,1,0" then gives row node p and edges p→a with value "1" and p→b with value "0".
         * Cell values reach createEdge as raw strings.
         */
        public void run(
                String filename,
                MetaMatrix metaMatrix,
                Nodeset rowNodeset,
                Nodeset colNodeset,
                String graphId) throws IOException, Exception
        {
            ITableResults rowIterator = null;
            try {
                // create table result object based on the delimiter
                rowIterator = TableResultsFactory.createTableResults(filename, getDelimiter());
                // Must be set before createColumnNodesByHeaders, which reads the header row and
                // moves to the first data row.
                rowIterator.setHasHeaderRow(isHasColumnHeaders());

                // if column headers, then create column nodes based on the file.
                if (isHasColumnHeaders()) {
                    createColumnNodesByHeaders(rowIterator, colNodeset);
                }
                // The graph is created before any rows are read, so a file with no data rows still
                // yields an empty network under graphId.
                Graph graph = metaMatrix.createGraph(graphId, rowNodeset, colNodeset);

                String[] rowValues;
                int rowCount = 0;
                while ((rowValues = readNextLine(rowIterator)) != null) {
                    // handle case where no column headers to create column nodes based on the first row.
                    if ((rowCount == 0) && (!isHasColumnHeaders())) {
                        createColumnNodesByIndex(rowValues, colNodeset);
                    }

                    // get or create row node
                    OrgNode rowNode = getRowNode(rowNodeset, rowValues, rowCount);

                    // foreach of the rest of the values in the row, add edge to graph
                    int nodeIndex = 0;
                    // Starts at 1 when the first cell is a row label. A row with more values than
                    // there are column nodes makes columnNodes.get throw, which addNetwork reports
                    // as an import error; shorter rows just leave the trailing columns unused.
                    for (int rowValueIndex = (isHasRowHeaders() ? 1 : 0); rowValueIndex < rowValues.length; rowValueIndex++) {
                        // get the nth column node
                        OrgNode colNode = columnNodes.get(nodeIndex++);
                        // Rows or columns without a node, because the lookup failed and creation
                        // is off, contribute no edges.
                        if ((rowNode != null) && (colNode != null))
                            graph.createEdge(rowNode, colNode, rowValues[rowValueIndex]);
                    }
                    rowCount++;
                }
            } finally {
                // Closes the table reader whether the import finished or threw.
                if (rowIterator != null)
                    rowIterator.close();
            }
        }

        private String[] readNextLine(ITableResults resultSet) throws Exception
        {
            String[] rslt = null;
            // Returns null once advance reports no more rows, which ends the loop in run.
            if (resultSet.advance()) {
                rslt = resultSet.getRow();
            }
            return rslt;
        }

        /**
         * Use the column headers to construct the column nodes based on the given nodeset.
         *
         * @param rowIterator
         * @param colNodeset
         */
        private void createColumnNodesByHeaders(ITableResults rowIterator, Nodeset colNodeset) throws Exception
        {
            columnNodes.clear();
            // Reads the header row here, so the data loop in run starts on the first data row. A
            // null header array becomes an exception whose message addNetwork shows to the user.
            String[] headerValues = rowIterator.getHeadersAndAdvanceToFirstDataRow();
            if (headerValues == null) {
                throw new Exception("Column headers are null.");
            }
            for (String headerValue : headerValues) {
                // ignore top left corner cell if there are row headers
                if (!hasRowHeaders || (headerValue != headerValues[0])) {
                    columnNodes.add(getNodeById(colNodeset, headerValue));
                }
            }
        }

        /**
         * Example: with row headers, the row "p,1,0,1" gives three column nodes for indices 0, 1
         * and 2 of colNodeset.
         */
        private void createColumnNodesByIndex(String[] rowValues, Nodeset colNodeset)
        {
            columnNodes.clear();
            int colNodeCount = 0;
            for (int rowValueIndex = (isHasRowHeaders() ? 1 : 0); rowValueIndex < rowValues.length; rowValueIndex++) {
                columnNodes.add(getNodeByIndex(colNodeset, colNodeCount++));
            }
        }

        private OrgNode getRowNode(Nodeset rowNodeset, String[] rowValues, int rowCount)
        {
            OrgNode rowNode = null;
            // With row headers the row node is looked up by the label in the first cell; otherwise
            // the row's position in the file picks an existing node.
            if (isHasRowHeaders()) {
                rowNode = getNodeById(rowNodeset, rowValues[0]);
            } else {
                rowNode = getNodeByIndex(rowNodeset, rowCount);
            }
            return rowNode;
        }

        private OrgNode getNodeById(Nodeset nodeclass, String label)
        {
            // Looks the node up by label and creates it only when the checkbox allows, otherwise
            // returns null.
            OrgNode rslt = nodeclass.getNode(label);
            if ((rslt == null) && isCreateNewNodes()) {
                rslt = nodeclass.createNode(label);
            }
            return rslt;
        }

        private OrgNode getNodeByIndex(Nodeset nodeclass, int index)
        {
            OrgNode rslt = null;
            // Existing nodes are reused by position; past the end, a node is created if allowed.
            // Example: for a nodeset with id "agent" and 3 nodes, index 4 creates "agent_5"; with
            // creation off it returns null.
            if (index < nodeclass.size()) {
                rslt = nodeclass.getNode(index);
            } else if (isCreateNewNodes()) {
                rslt = nodeclass.createNode(nodeclass.getId() + "_" + Integer.toString(index + 1));
            }
            return rslt;
        }
    }

    /**
     * Page panel with the instructions on top and a scrollable list of per-file controls below,
     * plus a button to add another file.
     */
    public static class NetworkImportPage extends JPanel
    {

        // instructional text
        private final String INSTRUCTIONS =
                "<html>Construct a meta-network by combining data from one or " +
                "more files. The file format is determined by the filename extension.";
        private OraFrame oraFrame; // the one and only UI object.
        private JLabel instructions; // instruction label
        private DeleteButtonPanel<NetworkImportControl> importControlPanel; // the import source panel
        /**
         * Checked on each addition, so changing it only affects controls added later.
         */
        private boolean isMultipleFiles = true; // switch allowing client to change this to a single-file dialog

        NetworkImportPage(OraFrame oraFrame)
        {
            this.oraFrame = oraFrame;
            createControls();
            layoutControls();
        }

        public void setInstructions(String instructions)
        {
            this.instructions.setText(instructions);
        }

        public void setMultipleFiles(boolean multipleFiles)
        {
            this.isMultipleFiles = multipleFiles;
        }

        public boolean isMultipleFiles()
        {
            return this.isMultipleFiles;
        }

        /**
         * Adds an individual set of import controls to the group,
         * unless single-file mode is set and one is already present.
         *
         * @return always null.
         */
        public NetworkImportControl addImportControl()
        {
            NetworkImportControl rslt = null;
            // In single-file mode a control is added only when the panel is still empty, so the
            // add button does nothing once one file control exists.
            if (getCount() == 0 || isMultipleFiles()) {
                importControlPanel.addComponent(new NetworkImportControl(this, oraFrame.getController()));
            }
            return rslt;
        }

        /**
         * @return the collection of several possible import controls, one for each source file.
         */
        public List<NetworkImportControl> getNetworkImportControls()
        {
            // The order of this list is the order clickFinish validates and imports the files.
            return importControlPanel.getComponentList();
        }

        private void createControls()
        {
            instructions = new JLabel(INSTRUCTIONS);

            JButton addFileButton = new JButton("Click to import from another file");
            importControlPanel = new DeleteButtonPanel<NetworkImportControl>(addFileButton);
            // One control exists from the start; the field initializer has already set
            // multiple-file mode, so this first addition always succeeds.
            addImportControl();

            addFileButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    addImportControl();
                }
            });
        }

        private int getCount()
        {
            return importControlPanel.getComponentCount();
        }

        private void layoutControls()
        {
            this.setLayout(new BorderLayout());

            Box vBox = Box.createVerticalBox();
            vBox.add(WindowUtils.alignLeft(instructions));
            vBox.add(Box.createVerticalStrut(10));
            this.add(vBox, BorderLayout.NORTH);

            this.add(new JScrollPane(importControlPanel.getPanel()), BorderLayout.CENTER);

        }
    }

    // custom panel for composing the user interface controls necessary to interface with
    // the nodeset class, specifying the delimiter, options and column headers.
    static class NetworkImportControl extends JPanel
    {

        private OraController oraController;
        private TableResultsFileChooserTextField fileChooser;
        private HeaderView.NodesetIdControl sourceNodeset;
        private HeaderView.NodesetIdControl targetNodeset;
        private JCheckBox sourceLabelControl;
        private JCheckBox targetLabelControl;
        private JTextField graphId;
        /**
         * Checked by default, so unknown labels create nodes unless the user clears it.
         */
        private JCheckBox createNewNodes = new JCheckBox("Create new nodes", true);
        private LabeledComponent<JTextField> delimiterControl = new LabeledComponent<JTextField>("File delimited by:", new JTextField());
        /**
         * Stays TEXT_DELIMITED until a chosen file's extension selects another format.
         */
        private DataImport.Format format = DataImport.Format.TEXT_DELIMITED;

        public NetworkImportControl(NetworkImportPage networkImportPage, OraController oraController)
        {
            this.oraController = oraController;
            createControls();
            layoutControls();
        }

        String getFilename()
        {
            return fileChooser.getFilename();
        }

        DataImport.Format getFormat()
        {
            return format;
        }

        String getSourceType()
        {
            return sourceNodeset.getType();
        }

        String getSourceId()
        {
            return sourceNodeset.getId();
        }

        String getTargetType()
        {
            return targetNodeset.getType();
        }

        String getTargetId()
        {
            return targetNodeset.getId();
        }

        boolean getSourceNodeLabelOption()
        {
            return sourceLabelControl.isSelected();
        }

        boolean getTargetNodeLabelOption()
        {
            return targetLabelControl.isSelected();
        }

        String getId()
        {
            return graphId.getText();
        }

        /**
         * Maps the delimiter text to a character. Because the text is trimmed first, a blank field
         * and a single space both end up empty and give ' '.
         */
        char getDelimiter()
        {
            char rtn;
            String str = delimiterControl.getComponent().getText();
            str = str.trim();
            final char DEFAULT_DELIMITER = ','; // the default delimiter character.
            if (str.isEmpty() || (str.equalsIgnoreCase(" ")) || (str.equalsIgnoreCase("space"))) {
                rtn = ' ';
            } else if ((str.equalsIgnoreCase("\\t")) || (str.equalsIgnoreCase("tab"))) {
                rtn = '\t';
            } else {
                // Any other text uses only its first character; for example ";;" gives ';'.
                rtn = str.charAt(0);
            }
            return rtn;
        }

        boolean isCreateNewNodes()
        {
            return createNewNodes.isSelected();
        }

        private void createControls()
        {
            // Both the source and target selectors get the same list of nodeset types.
            String[] types = HeaderListModel.getNodesetTypesWithSelect();
            fileChooser = new TableResultsFileChooserTextField(oraController);
            fileChooser.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    // Each time the chosen file changes, the format is derived again from its
                    // extension and the visible options follow it.
                    setFormat(DataImport.Format.fromExtension(fileChooser.getExtension()));
                }
            });
            sourceNodeset = new HeaderView.NodesetIdControl(types);
            sourceNodeset.setTypeLabel("Source type:");

            targetNodeset = new HeaderView.NodesetIdControl(types);
            targetNodeset.setTypeLabel("Target type:");
            sourceLabelControl = new JCheckBox("File has source headers", true);
            targetLabelControl = new JCheckBox("File has target headers", true);
            graphId = new JTextField();

            createNewNodes.setToolTipText("<html>Click to create new source and target nodes for unrecognized labels.");
            sourceLabelControl.setToolTipText("<html>Click if the input file contains row headers to parse as node names.");
            targetLabelControl.setToolTipText("<html>Click if the input file contains column headers to parse as node names.");
            delimiterControl.getComponent().setText(",");
            delimiterControl.setToolTipText("<html>Enter the character that separates items in the file.<br>Type <code>tab</code> for tab delimited, and <code>space</code> for space delimited.");

            ActionListener actionListener = new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Changing either type overwrites the network name with "<source type> x
                    // <target type>", replacing any name the user typed.
                    setDefaultNetworkId();
                }
            };

            // add action listener to update the default network Id.
            sourceNodeset.getTypeComboBox().addActionListener(actionListener);
            targetNodeset.getTypeComboBox().addActionListener(actionListener);
        }

        // show the delimited text options that fit the given format.
        protected void setFormat(DataImport.Format format)
        {
            // A null format falls back to TEXT_DELIMITED.
            this.format = (format != null) ? format : DataImport.Format.TEXT_DELIMITED;
            createNewNodes.setVisible((format == DataImport.Format.TEXT_DELIMITED) || (format == DataImport.Format.EXCEL));
            // Excel shows the header and node-creation options but hides the delimiter, since only
            // delimited text needs it.
            delimiterControl.setVisible((format == DataImport.Format.TEXT_DELIMITED));
            sourceLabelControl.setVisible((format == DataImport.Format.TEXT_DELIMITED) || (format == DataImport.Format.EXCEL));
            targetLabelControl.setVisible((format == DataImport.Format.TEXT_DELIMITED) || (format == DataImport.Format.EXCEL));
        }

        private void setDefaultNetworkId()
        {
            graphId.setText(getSourceType() + " x " + getTargetType());
        }

        private void layoutControls()
        {
            setBorder(new TitledBorder(""));
            // A 4 by 4 grid: column 0 holds labels, columns 1 to 3 hold controls, and the last
            // column and row take the spare space.
            double[][] size = {
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}
            };

            TableLayout layout = new TableLayout(size);

            layout.setVGap(5);
            layout.setHGap(5);
            this.setLayout(layout);

            fileChooser.setLabel("");
            add(new JLabel("Import file:"), "0, 0");
            // The "1, 0, 3, 0" constraint makes the file chooser span columns 1 through 3 of row
            // 0.
            add(fileChooser, "1, 0, 3, 0");

            add(sourceLabelControl, "1, 1");
            add(targetLabelControl, "2, 1");
            add(delimiterControl, "3, 1");
            add(sourceNodeset, "1, 2");
            add(targetNodeset, "2, 2");
            add(createNewNodes, "3, 2");

            add(new JLabel("Network Name:"), "0, 3");
            add(graphId, "1, 3, 3, 3");
        }

        // returns true if the state of the control is valid.
        public boolean validateControlState(JComponent parent)
        {
            boolean rtn = true;
            // Only a square network is checked: same nodeset id, ignoring case, and same type. For
            // text or Excel input it is rejected when rows have labels but columns do not, since
            // row labels alone cannot name the shared nodes as columns.
            if (getSourceId().equalsIgnoreCase(getTargetId()) &&
                    (getSourceType() == getTargetType())) {
                if (((getFormat() == DataImport.Format.TEXT_DELIMITED) ||
                        (getFormat() == DataImport.Format.EXCEL)) &&
                        getSourceNodeLabelOption() &&
                        !getTargetNodeLabelOption()) {
                    rtn = false;
                    String msg = "Please add the column headers (identical to those of the rows headers) to the file.";
                    JOptionPane.showMessageDialog(parent, msg, "Invalid Headers", JOptionPane.ERROR_MESSAGE);
                }
            }
            return rtn;
        }
    }
}
