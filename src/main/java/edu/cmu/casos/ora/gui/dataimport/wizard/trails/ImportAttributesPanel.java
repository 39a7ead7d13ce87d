/*
 * Holds the ego-column and attribute-column controls for an attribute import, without a file
 * chooser or an import button of its own, so a host page supplies the filenames and the
 * create-nodes flag. The HeaderListModel is passed in and shared, so the host rebuilds it and then
 * calls refreshView to bring the combo box and attribute panel in line. initialize must run before
 * the other methods, because it creates the widgets they use. importAttributes sends every given
 * file through the controller with the same ego column and attribute columns.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.attributes.AttributeHeaderPanel;
import edu.cmu.casos.ora.gui.dataimport.header.SearchableHorizontalHeaderControlPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel for importing ego node attributes.
 */
public class ImportAttributesPanel extends JPanel {
    /**
     * Supplied by the caller and never replaced here. populateColumnControls rebuilds its contents
     * in place.
     */
    private final HeaderListModel headerListModel;
    private JComboBox<Header> egoColumn;
    /**
     * Kept in a field so that refreshView can detach this exact listener while the combo box is
     * refilled.
     */
    private ActionListener egoColumnActionListener;
    private AttributeHeaderPanel attributePanel;

    public ImportAttributesPanel(HeaderListModel headerListModel) {
        this.headerListModel = headerListModel;
    }

    public void initialize() {
        setLayout(new BorderLayout(20, 20));
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

        egoColumn = new JComboBox<Header>();
        attributePanel = new AttributeHeaderPanel(headerListModel);

        egoColumnActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                attributePanel.setEgoIndex(((Header) egoColumn.getSelectedItem()).getOrdinal());
            }
        };
        egoColumn.addActionListener(egoColumnActionListener);

        panel.alignLeft("Select the column that has the Ego node IDs:");
        panel.strut(3);
        panel.alignLeft(egoColumn);

        panel.strut(10);
        panel.alignLeft("Select the columns with Ego attribute values:");
        panel.strut(3);
        panel.alignLeft(new SearchableHorizontalHeaderControlPanel(attributePanel));

        add(panel, BorderLayout.NORTH);
    }

    /**
     * The attribute panel is updated first. The combo box is then refilled with the listener
     * detached, so the refill pushes no intermediate selections to the attribute panel. After the
     * listener is reattached, selecting index 0 lets it hand the first column to the attribute
     * panel; for headers ID,Age that is ID, ordinal 0.
     */
    public void refreshView() {
        attributePanel.update();
        egoColumn.removeActionListener(egoColumnActionListener);
        ComboBoxUtils.populateAndReselect(egoColumn, headerListModel.getHeaderList());
        egoColumn.addActionListener(egoColumnActionListener);
        ComboBoxUtils.safeSelectIndex(egoColumn, 0);
    }

    /**
     * Only the attribute selection is checked here. The parent is used only to position the
     * dialog.
     */
    protected boolean validateUserControls(Component parent) {
        if (attributePanel.getSelectedAttributeColumns().isEmpty()) {
            JOptionPane.showMessageDialog(
                    parent,
                    "Please select at least one attribute to import.",
                    "No Attributes Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * The same ordinal that importAttributes passes as the ego column.
     */
    public int getEgoColumnIndex() {
        return ((Header) egoColumn.getSelectedItem()).getOrdinal();
    }

    public List<TableColumn> getSelectedAttributeColumns() {
        return attributePanel.getSelectedAttributeColumns();
    }

    /**
     * Every file uses one ego index and one attribute selection, so the files are expected to
     * share a column layout. An exception from any file jumps to the error dialog, and the
     * remaining files are not attempted. The success dialog appears once, after the last file.
     */
    public void importAttributes(TrailsController controller, List<String> filenames, boolean createNewNodes) {
        int egoIndex = ((Header) egoColumn.getSelectedItem()).getOrdinal();
        try {
            BusyCursor.set(this);
            for (String filename : filenames) {
                controller.importEgoAttributes(
                        filename,
                        egoIndex,
                        attributePanel.getSelectedAttributeColumns(),
                        createNewNodes);
            }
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
     * Rebuilds the shared model from the file's headers before refilling the combo box and
     * updating the attribute panel, since both read from the model.
     */
    protected void populateColumnControls(String filename) {
        HeaderParser.Info info = HeaderParser.parse(filename);
        headerListModel.create(info.headers);
        ComboBoxUtils.populate(egoColumn, headerListModel.getHeaderList());
        attributePanel.update();
    }

    /**
     * Shows the panel alone in a frame with no header model.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                WindowUtils.setNativeLookAndFeel();

                ImportAttributesPanel panel = new ImportAttributesPanel(null);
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
