/*
 * Shared editing panel for one thesaurus: a sortable table over the entry list plus Load, Save,
 * Clear, Insert, Delete Selected and Run buttons. Each handler edits the thesaurus list directly
 * and then calls update, which tells the model the whole data set changed, because the list is not
 * changed through the model. Subclasses supply the table model and the inference behind Run. The
 * table appends a blank row when Tab wraps from the last cell back to the first.
 */
package edu.cmu.casos.OraUI.mainview.inferenceTool;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public abstract class InferencePanel<Entry> extends JPanel
{
    /**
     * Plain Tab with no modifiers; Shift+Tab does not match it, so only forward tabbing appends a
     * row.
     */
    protected static final KeyStroke TAB_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
    protected OraController oraController;
    protected BeliefInferenceControl parent;
    protected AbstractThesaurus<Entry> thesaurus;
    protected JButton loadButton;
    protected JButton saveButton;
    protected JButton clearButton;
    protected JButton deleteButton;
    protected JButton insertButton;
    protected JButton runButton;
    protected JTable table;


    public InferencePanel(OraController oraController, BeliefInferenceControl parent, AbstractThesaurus<Entry> thesaurus)
    {
        this.oraController = oraController;
        this.thesaurus = thesaurus;
        this.parent = parent;
        // Subclasses override createControls, so an override runs from here before the subclass's
        // own field initializers and may rely only on the fields set above.
        createControls();
        layoutControls();
    }

    public abstract TableModel createTableModel(AbstractThesaurus<Entry> thesaurus);
    abstract void inferBeliefs();

    protected void createControls()
    {
        // The model must exist before the table, and the thesaurus goes along too so the table can
        // append rows on Tab.
        table = new ThesaurusTable(createTableModel(thesaurus),thesaurus);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Waits for a selection drag to finish, then enables Delete Selected only while at
                // least one row is selected.
                if (!e.getValueIsAdjusting()) {
                    int n = table.getSelectedRowCount();
                    deleteButton.setEnabled(n > 0);
                }
            }
        });

        loadButton = new JButton("Load");
        loadButton.setMnemonic('l');
        loadButton.setToolTipText("Load the thesaurus from a file.");
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                load();
            }
        });

        saveButton = new JButton("Save");
        saveButton.setMnemonic('s');
        saveButton.setToolTipText("Save the thesaurus to a file.");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });

        clearButton = new JButton("Clear");
        clearButton.setMnemonic('c');
        clearButton.setToolTipText("Clear all entries.");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clear();
            }
        });

        deleteButton = new JButton("Delete Selected");
        deleteButton.setMnemonic('d');
        deleteButton.setToolTipText("Delete the currently selected rows.");
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteSelected();
            }
        });

        insertButton = new JButton("Insert");
        insertButton.setMnemonic('i');
        insertButton.setToolTipText("Insert rows at the currently selected row.");
        insertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertAt();
            }
        });

        runButton = new JButton("  Run  ");
        runButton.setMnemonic('r');
        runButton.setToolTipText("Infer beliefs.");
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inferBeliefs();
            }
        });
    }

    protected void layoutControls() {
        removeAll();
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        table.setFillsViewportHeight(true);
        add(scrollPane, BorderLayout.CENTER);
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(loadButton);     buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(saveButton);     buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(clearButton);    buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(insertButton);   buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(deleteButton);   buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(runButton);
        add(buttonBox, BorderLayout.SOUTH);
        revalidate();
        repaint();
    }

    void load()
    {
        CasosFileChooser fc = new CasosFileChooser(oraController.getPreferencesModel());
        // Any result but approve, such as cancel, leaves the thesaurus untouched.
        if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        try
        {
            File selected = fc.getSelectedFile();
            if (selected != null)
            {
                // Reads with a comma delimiter; loaded rows are appended after existing ones, and
                // entries added before a load error remain.
                thesaurus.load(selected.getAbsolutePath(),',');
                update();
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this,"<html>There was a load error:<br><br>" + e.getMessage(),"Load Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    void save()
    {
        CasosFileChooser fc = new CasosFileChooser(oraController.getPreferencesModel());
        if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        try
        {
            File selected = fc.getSelectedFile();
            if (selected != null)
            {
                thesaurus.save(selected.getAbsolutePath());
                update();
            }
        }
        catch (Exception e)
        {
            // Save errors are shown to the user, as load errors are.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,"<html>There was a save error:<br><br>" + e.getMessage(),"Save Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    void clear()
    {
        thesaurus.clear();
        update();
    }

    void deleteSelected()
    {
        // Selected view rows are converted to model rows, which are the list indexes, and sorted.
        int rowList[] = table.getSelectedRows();
        for (int i = 0; i < rowList.length; i++)
        {
            rowList[i] = table.convertRowIndexToModel(rowList[i]);
        }
        Arrays.sort(rowList);
        int index = -1;
        // Removing from the highest index down keeps lower indexes valid: for selected rows 4, 1,
        // 2 the sorted 1, 2, 4 are removed as 4, 2, 1, whereas removing 1 first would shift old
        // row 4 to 3.
        for (int i = rowList.length - 1; i >= 0; i--)
        {
            index = rowList[i];
            thesaurus.removeEntry(index);
        }
        // index ends as the lowest removed row, so for rows 1, 2, 4 the selection goes to row 1,
        // which now holds the entry that followed the removed ones.
        table.getSelectionModel().setSelectionInterval(index, index);
        update();
    }

    void insertAt()
    {
        String nString = JOptionPane.showInputDialog(this,"Enter the number of rows to insert:",
                new Integer(1));

        if (nString == null)
        {
            return;
        }

        // getSelectedRow returns -1 with no selection, which becomes 0 so rows go to the top.
        int index = Math.max(0,table.getSelectedRow());
        int n = Integer.valueOf(nString);

        // Each blank goes in at the same index, pushing earlier ones down: with row 2 selected and
        // 3 entered, rows 2 to 4 are blank and old row 2 ends at 5; zero or a negative count
        // inserts nothing.
        while (n-- > 0)
        {
            thesaurus.addBlankEntry(index);
        }

        table.getSelectionModel().setSelectionInterval(index, index);
        update();
    }

    /**
     * Needed after any direct change to the thesaurus list, since such changes do not pass through
     * the model and fire no events.
     */
    public void update()
    {
        ((AbstractTableModel)table.getModel()).fireTableDataChanged();
        table.validate();
        table.repaint();
    }

    /**
     * JTable that keeps a reference to the thesaurus so it can append a blank entry when Tab wraps
     * around; it is raw-typed, so addBlankEntry works for any entry type.
     */
    private static class ThesaurusTable extends JTable
    {
        AbstractThesaurus thesaurus;

        ThesaurusTable(TableModel tableModel, AbstractThesaurus thesaurus)
        {
            super(tableModel);
            this.thesaurus = thesaurus;
            // Whole rows are selected, in any number of separate ranges, and the row sorter lets
            // the user sort by a column, which is why view rows must be converted before list
            // indexes are used.
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(false);
            setAutoCreateRowSorter(true);
            // A borderless text field edits every column whose class is Object, which with
            // AbstractTableModel's default column class means all columns unless a column editor
            // is set.
            JTextField ed = new JTextField();
            ed.setBorder(BorderFactory.createEmptyBorder());
            setDefaultEditor(Object.class, new DefaultCellEditor(ed));
            update();
        }

        private AbstractTableModel getTableModel()
        {
            return (AbstractTableModel) getModel();
        }

        /**
         * Runs for every selection change; only changes caused by a key event are filtered here,
         * while mouse selection passes straight to JTable.
         */
        public void changeSelection(int row, int col, boolean toggle, boolean extend)
        {
            AWTEvent event = EventQueue.getCurrentEvent();
            if (event instanceof KeyEvent)
            {
                KeyEvent ke = (KeyEvent) event;
                // Selection changes driven by a key event whose source is another component are
                // ignored, leaving the selection where it is.
                if (ke.getSource() != this)
                {
                    return;
                }
                // Tabbing past the last cell wraps to (0,0); append a blank row instead
                if (row == 0 && col == 0)
                {
                    if (KeyStroke.getKeyStrokeForEvent(ke).equals(TAB_KEY_STROKE))
                    {
                        // With 3 rows, Tab from the last cell of row 2 arrives as (0,0); a blank
                        // entry is added at index 3, the table is told of that one row, and the
                        // selection moves to row 3 instead of row 0.
                        int n = getRowCount();
                        thesaurus.addBlankEntry(n);
                        getTableModel().fireTableRowsInserted(n, n);
                        row = getRowCount() - 1;
                    }
                }
            }
            super.changeSelection(row, col, toggle, extend);
        }

        void update()
        {
            getTableModel().fireTableDataChanged();
            validate();
            repaint();
        }
    }
}
