/*
 * Builds a wizard page that reads the header row of one chosen file, lets the user pick the column
 * holding ego IDs and the columns holding attributes, and passes those choices to the trails
 * controller. The widgets are created in lazyInitialize rather than in the constructor. Choosing a
 * file calls populateColumnControls, which fills the shared HeaderListModel that both the ego
 * combo box and the attribute panel read from. The import button runs validateUserControls before
 * importAttributes, so an import is attempted only once a dataset exists and at least one
 * attribute column is selected.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.attributes.AttributeHeaderPanel;
import edu.cmu.casos.ora.gui.dataimport.header.SearchableHorizontalHeaderControlPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for importing ego node attributes.
 */
public class ImportAttributesPage extends TrailsPage {

    /**
     * Allows a single file, and its current filename is read again both when the columns are
     * populated and at import time.
     */
    private CasosFileChooserTextField fileChooserField;

    /**
     * Headers of the chosen file. The same instance is given to the attribute panel, so a rebuild
     * here is seen by both controls.
     */
    private HeaderListModel headerListModel;
    private JComboBox<Header> egoColumn;
    private AttributeHeaderPanel attributePanel;

    /**
     * Read only at import time and passed to the controller unchanged. It starts unchecked on this
     * page.
     */
    private JCheckBox createNewNodes;
    private JButton importButton;

    /**
     * Only stores the controller and sets the title. Every widget field stays null until
     * lazyInitialize builds it.
     */
    public ImportAttributesPage(TrailsController controller) {
        super(controller);
        setTitle("Import Attribute Files");
    }

    @Override
    public void lazyInitialize() {
        setLayout(new BorderLayout(20, 20));
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

        headerListModel = new HeaderListModel();
        egoColumn = new JComboBox<Header>();
        fileChooserField = new CasosFileChooserTextField(getPreferencesModel(), null, true);
        attributePanel = new AttributeHeaderPanel(headerListModel);
        importButton = new JButton("Import Attributes");
        createNewNodes = new JCheckBox("Create new Ego nodes during import", false);

        fileChooserField.setLabel("");
        fileChooserField.setMultiSelectionEnabled(false);
        // Any change of file rebuilds the column lists. A failure is shown in a dialog rather than
        // propagated, and if parsing fails the model keeps its previous headers.
        fileChooserField.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                try {
                    // the file has changed - time to populate the controls.
                    populateColumnControls();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ImportAttributesPage.this,
                            "<br>There was an error with the " +
                                    "selected file:<br>" + ex.getMessage());
                }
            }
        });

        // Keeps the attribute panel told which column holds ego IDs. This fires on repopulation
        // too, so a null selection is skipped.
        egoColumn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Header selected = (Header) egoColumn.getSelectedItem();
                if (selected != null) {
                    attributePanel.setEgoIndex(selected.getOrdinal());
                }
            }
        });

        panel.alignLeft("Select an attribute file to import:");
        panel.strut(5);
        panel.alignLeft(fileChooserField);
        panel.strut(10);
        panel.alignLeft("Select the column that has the Ego node IDs:");
        panel.strut(3);
        panel.alignLeft(egoColumn);

        panel.strut(10);
        panel.alignLeft("Select the columns with Ego attribute values:");
        panel.strut(3);
        panel.alignLeft(new SearchableHorizontalHeaderControlPanel(attributePanel));

        panel.strut(3);
        panel.alignLeft(createNewNodes);

        add(panel, BorderLayout.NORTH);

        // Validation gates the import, so importAttributes runs only with a dataset present and a
        // non-empty attribute selection.
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (validateUserControls()) {
                    importAttributes();
                }
            }
        });
        add(WindowUtils.wrapRight(importButton), BorderLayout.SOUTH);
    }

    /**
     * Checks run in order and stop at the first failure, each showing one information dialog. The
     * dataset check comes first because attributes are attached to an Ego nodeset that a trail
     * import creates.
     */
    protected boolean validateUserControls() {
        if (getController().getDataset() == null) {
            JOptionPane.showMessageDialog(
                    this,
                    "First import trail data to create an Ego nodeset.",
                    "No Trail Data", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        if (attributePanel.getSelectedAttributeColumns().isEmpty()) {
            JOptionPane.showMessageDialog(
                    this,
                    "Please select at least one attribute to import.",
                    "No Attributes Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;
    }


    protected void importAttributes() {
        // The header's ordinal, its position in the file, is what the controller receives as the
        // ego column, not the combo box index.
        int egoIndex = ((Header) egoColumn.getSelectedItem()).getOrdinal();
        try {
            // The busy cursor stays on through the controller call and the result dialog. The
            // finally block clears it whether the import succeeds or throws.
            BusyCursor.set(this);
            // Only the single name from getFilename is imported; the chooser allows one file.
            getController().importEgoAttributes(
                    fileChooserField.getFilename(),
                    egoIndex,
                    attributePanel.getSelectedAttributeColumns(),
                    createNewNodes.isSelected());
            // Reached only when the controller call returns without throwing.
            JOptionPane.showMessageDialog(this, "<html>Attributes were successfully imported.",
                    "Import Success", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "<html>There was an error importing:<br>" + e.getMessage(),
                    "Import Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        } finally {
            BusyCursor.clear(this);
        }
    }

    /**
     * The model is rebuilt first because the combo box and the attribute panel both read their
     * columns from it. If the parse throws, neither control is touched.
     */
    protected void populateColumnControls() {
        HeaderParser.Info info = HeaderParser.parse(fileChooserField.getFilename());
        headerListModel.create(info.headers);
        ComboBoxUtils.populate(egoColumn, headerListModel.getHeaderList());
        attributePanel.update();
    }

    /**
     * Shows the page alone in a frame with no controller, which is enough to lay out the widgets.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                WindowUtils.setNativeLookAndFeel();

                ImportAttributesPage panel = new ImportAttributesPage(null);
                panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

                panel.initialize();

                JFrame frame = new JFrame("Import Attributes");

                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(500, 300);
                frame.setVisible(true);
                frame.setLocationRelativeTo(null);

                frame.getContentPane().setLayout(new BorderLayout(10, 10));
                frame.getContentPane().add(panel, BorderLayout.CENTER);
                frame.setVisible(true);
            }
        });
    }
}
