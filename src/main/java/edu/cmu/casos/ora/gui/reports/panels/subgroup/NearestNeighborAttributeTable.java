/*
 * Shows a nodeset's attributes as table rows. In each row the user chooses whether to include the
 * attribute, whether nodes that both lack a value count as more similar, and what weight it gets.
 * initialize(nodeset) fills the model with one row per text-category, number-category, date or
 * number attribute. The Select All and Select None buttons rewrite the Include column.
 * getSelectedAttributes turns the checked rows into AttributeParameters, reading the nodeset that
 * initialize stored in the model, so initialize must run before getSelectedAttributes or
 * validateValues.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class NearestNeighborAttributeTable extends JPanel {
    private final JTable table;
    private final TableModel model;
    private final JButton selectAll;
    private final JButton selectNone;
    private final ButtonPanel buttonPanel;

    /**
     * Each row is an Object array indexed by Column ordinal. The model also keeps the nodeset its
     * rows came from.
     */
    class TableModel extends DefaultTableModel {
        private Nodeset nodeset;

        TableModel() {
            // The cast picks the array constructor over the Vector one. A null data array gives an
            // empty model, and the Column constants become the column identifiers, whose toString
            // labels serve as header text.
            super((Object[][]) null, Column.values());
        }

        /**
         * Writes the Boolean into the Include cell of every row. Each setValueAt fires a
         * cell-update event, so the table redraws the check boxes.
         */
        public void setSelectAll(boolean isSelected) {
           for (int i = 0; i < super.getRowCount(); i++) {
                super.setValueAt(isSelected, i, Column.INCLUDE.ordinal());
            }
        }

        void clear() {
            super.setRowCount(0);
        }

        /**
         * Clearing first means a second initialize replaces the rows instead of appending to them.
         * Attributes of other types fall through the switch and get no row. New rows start
         * included, with missing-matching off and weight 1.0.
         */
        void initialize(Nodeset nodeset) {
            clear();
            this.nodeset = nodeset;
            int columnCount = Column.values().length;
            for (IPropertyIdentity identity : (Collection<IPropertyIdentity>) (Collection) nodeset.getPropertyIdentities()) {
                switch (identity.getType()) {
                    case CATEGORY_TEXT:
                    case CATEGORY_NUMBER:
                    case DATE:
                    case NUMBER:
                        Object[] row = new Object[columnCount];
                        row[Column.INCLUDE.ordinal()] = true;
                        row[Column.PROPERTY_IDENTITY.ordinal()] = identity;
                        row[Column.PROPERTY_IDENTITY_TYPE.ordinal()] = identity.getType();
                        row[Column.MISSING.ordinal()] = false;
                        row[Column.WEIGHT.ordinal()] = new Float(1.0);
                        super.addRow(row);
                        break;
                }
            }
        }

        public Nodeset getNodeset() {
            return nodeset;
        }

         @Override
        public boolean isCellEditable(int row, int col) {
              return Column.values()[col].editable;
          }
    }

    public NearestNeighborAttributeTable() {
        table = new JTable();
        model = new TableModel();
        selectAll = new JButton("Select All");
        selectNone = new JButton("Select None");
        buttonPanel = new ButtonPanel();

        setLayout(new BorderLayout());

        TableUtils.setDefaultSettings(table);
        table.setModel(model);

        // Include and Missing hold Boolean values, and these two columns are set up as check-box
        // columns.
        TableUtils.createCheckBoxColumn(table, Column.INCLUDE.ordinal());
        TableUtils.createCheckBoxColumn(table, Column.MISSING.ordinal());

        selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                model.setSelectAll(true);
            }
        });

        selectNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                model.setSelectAll(false);
            }
        });

        buttonPanel.addButton(selectAll);
        buttonPanel.addButton(selectNone);

        // The table is not inside a JScrollPane, which would normally show the header, so the
        // header is added by hand above the table.
        add(table.getTableHeader(), BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
        add(WindowUtils.wrapCenter(buttonPanel), BorderLayout.SOUTH);
    }


    /**
     * Rows and their edits are kept, since reset does nothing.
     */
    public void reset() {
        // no op
    }

	/**
	 * Besides disabling the buttons, this hides the header and table instead of disabling them.
	 * revalidate and repaint make the layout react to the change in visibility. Row values are
	 * left as they are.
	 */
	public void setEnabled(boolean enable) {

        super.setEnabled(enable);
        selectAll.setEnabled(enable);
        selectNone.setEnabled(enable);
        table.getTableHeader().setVisible(enable);
        table.setVisible(enable);
        this.revalidate();
        this.repaint();

	}

    public void initialize(Nodeset nodeset) {
        model.initialize(nodeset);
    }

    public void clear() {
        model.clear();
    }

    /**
     * Builds the full parameter set only to test whether it is empty. When no row is checked, it
     * shows a dialog and returns false.
     */
    public boolean validateValues() {
        if (getSelectedAttributes().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one attribute.",
                    "No Attributes Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }


    /**
     * Only rows whose Include cell is true are added. The result is tied to the stored nodeset's
     * info, so it needs a prior initialize.
     */
    public DefaultReportStyle.AttributeParameters getSelectedAttributes() {

        DefaultReportStyle.AttributeParameters params = new DefaultReportStyle.AttributeParameters(model.getNodeset().getInfo());

        for (int row = 0; row < model.getRowCount(); row++) {
            if ((Boolean)model.getValueAt(row, Column.INCLUDE.ordinal())) {
                IPropertyIdentity identity = (IPropertyIdentity)model.getValueAt(row, Column.PROPERTY_IDENTITY.ordinal());
                IPropertyIdentity.Type identityType = (IPropertyIdentity.Type)model.
                                    getValueAt(row, Column.PROPERTY_IDENTITY_TYPE.ordinal());
                boolean missing = (Boolean)model.getValueAt(row, Column.MISSING.ordinal());
                // The fallback of 1.0 is used when the weight cell cannot be parsed.
                Float weight = 1.0f;
                try {
                     // DefaultTableModel reports Object as the class of every column, so an edited
                     // weight comes back from the text editor as a String. Parsing via toString
                     // handles both that String and the initial Float. For example, typing "2.5"
                     // gives 2.5f, while typing "abc" throws NumberFormatException, prints the
                     // trace and keeps 1.0.
                     weight = Float.valueOf(model.getValueAt(row, Column.WEIGHT.ordinal()).toString());
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
                // Text categories, number categories and dates all go in as categorical attributes
                // with an empty string argument. Only NUMBER goes in as continuous. No other types
                // can reach this point, because initialize adds rows only for these four.
                switch (identityType) {
                        case CATEGORY_TEXT:
                                params.addCategorical(identity, "", missing, weight);
                                break;
                        case CATEGORY_NUMBER:
                                params.addCategorical(identity, "",  missing, weight);
                                break;
                case DATE:
                    params.addCategorical(identity, "", missing, weight);
                    break;
                        case NUMBER:
                                params.addContinuous(identity, missing, weight);
                                break;
                }
            }
        }
        return params;
    }

     /**
      * A standalone harness that loads a network file from a fixed local path and fills the table
      * from its first nodeset. Each click on Get reads the selection and then flips the panel's
      * enabled state, which shows or hides the table.
      */
     public static void main(String[] args) throws Exception {
                JFrame frame = new JFrame("Test");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().setLayout(new BorderLayout());
                WindowUtils.setNativeLookAndFeel();
                MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml");
                final NearestNeighborAttributeTable table = new NearestNeighborAttributeTable();
                table.initialize(metaMatrix.getNodeset(0));
                JButton button = new JButton("Get");
                button.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                table.getSelectedAttributes();
                                table.setEnabled(!table.isEnabled());
                        }
                });
                frame.getContentPane().add(table, BorderLayout.CENTER);
                frame.getContentPane().add(button, BorderLayout.SOUTH);
                frame.setSize(300, 200);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
        }

    /**
     * The declaration order of the constants fixes the column indices that every getValueAt and
     * setValueAt uses through ordinal(). Reordering the constants moves the data to different
     * columns.
     */
    enum Column {
        INCLUDE("Include?", "<html>Check to include the attribute in the analysis.", true),
        PROPERTY_IDENTITY("Attribute", "<html>Name of the attribute", false),
        PROPERTY_IDENTITY_TYPE("Data Type", "<html>Data type of the attribute", false),
        MISSING("Include missing?", "<html>Check to increase similarity of nodes when they are both missing an" +
                " attribute.", true),
        WEIGHT("Weight", "<html>Weight to give the attribute during the similarity calculation.<br>These" +
                " need not add up to one.", true);

        final String label;
        final String description;
        final boolean editable;

        Column(String label, String description, boolean editable) {
            this.label = label;
            this.description = description;
            this.editable = editable;
        }

        /**
         * DefaultTableModel shows identifiers through toString, so this label is the header text.
         */
        public String toString() {
            return label;
        }
    }
}
