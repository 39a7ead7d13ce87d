/*
 * Provides the editable seed table, where each row holds a nodeset id, a node id and a stance
 * chosen from a combo box column. Stances can also be set in bulk by typing id:stance pairs,
 * loaded from a file, saved to a file, or reset to neutral. Each of these actions updates the
 * model and then fires a full table-data change. A search bar filters the visible rows through the
 * shared row sorter without touching the model. initialize rebuilds the rows from a collection of
 * nodesets and re-applies the assign field's text.
 */
package edu.cmu.casos.ora.gui.reports.panels.stance;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.WildcardGridFilter;
import edu.cmu.casos.gui.keyset.view.SearchBar;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A panel showing a {@link JTable} over a {@link StanceSeedTableModel},
 * with a search bar and controls to assign, clear, load and save stances.
 */
public class StanceSeedTable extends JPanel {
    /**
     * Used only to get the preferences model for the load and save file choosers.
     */
    final OraController oraController;
    
    private final JTable table = new JTable();
    private final StanceSeedTableModel model = new StanceSeedTableModel();
    private JTextField assignField;
    private JButton assignFieldButton;
    private JButton clearButton;
    private JButton loadButton;
    private JButton saveButton;
    private SearchBar searchBar;
    /**
     * Installed on the table in the constructor and reused by updateSearchFilter, which replaces
     * only its row filter.
     */
    private TableRowSorter<TableModel> sorter;

    public StanceSeedTable(OraController oraController) {
        super(new BorderLayout(5, 5));
        this.oraController = oraController;
        
        table.setModel(model);
        sorter = new TableRowSorter<TableModel>(model);
        table.setRowSorter(sorter);
        assignField = new JTextField();
        assignField.setToolTipText("" +
                "<html>Enter values as a comma-separated list of pairs: " +
                "[concept ID]:[stance],<br>" +
                "where stance is either pro or con. Then click the Assign button.");
        assignFieldButton = new JButton("Assign");
        assignFieldButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                assignFromTextField();
            }
        });

        searchBar = SearchBar.createWithIcon();
        // Filter while the search text is being typed.
        searchBar.setDetectSearchTextTyping();
        searchBar.addEventListener(new SearchBar.EventListener() {
            @Override
            public void searchChanged() {
                updateSearchFilter();
            }

        });
        WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
        topPanel.alignLeft("Assign values:");
        topPanel.strut(3);
        topPanel.alignLeft(assignField, assignFieldButton);
        topPanel.strut(10);
        topPanel.alignLeft(searchBar);
        add(topPanel, BorderLayout.NORTH);

        TableUtils.setDefaultSettings(table);
        // Makes the stance column editable through a combo box that offers every Stance value.
        TableUtils.createComboBoxColumn(table, StanceSeedTableModel.Column.STANCE.ordinal(),
                StanceSeedTableModel.Stance.values());
        add((WindowUtils.createScrollPane(table)), BorderLayout.CENTER);

        clearButton = new JButton("Set All Neutral");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                clearStances();
            }
        });
        loadButton = new JButton("Load");
        loadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                loadStances();
            }
        });
        saveButton = new JButton("Save");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                saveStances();
            }
        });
        final ButtonPanel bottomPanel = new ButtonPanel();
        bottomPanel.addButton(clearButton);
        bottomPanel.addButton(loadButton);
        bottomPanel.addButton(saveButton);
        add(WindowUtils.wrapLeft(bottomPanel), BorderLayout.SOUTH);
    }

    protected void clearStances() {
        model.clearStances();
        model.fireTableDataChanged();
    }

    /**
     * Writes one row per non-neutral node: nodeset id, node id, and 1 for PRO or -1 for CON. Any
     * exception, including a write failure, is only printed, so the user sees no message.
     * Try-with-resources closes the writer either way.
     */
    protected void saveStances() {
        CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
        int result = fileChooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            StanceSeedTableModel.Data nonNeutralStances = getStances();
            try (LineFileWriter writer = new LineFileWriter(fileChooser.getSelectedFile())) {
                for (int i = 0; i < nonNeutralStances.size(); i++) {
                    StanceSeedTableModel.Stance stance = nonNeutralStances.nodeStances.get(i);
                    if (stance == StanceSeedTableModel.Stance.NEUTRAL) {
                        continue;
                    }
                    String nodeId = nonNeutralStances.nodeIds.get(i);
                    String nodesetId = nonNeutralStances.nodesetIds.get(i);
                    String stanceValue = stance == StanceSeedTableModel.Stance.PRO ? "1" : "-1";
                    writer.writeNext(nodesetId, nodeId, stanceValue);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            model.fireTableDataChanged();
        }
    }

    /**
     * Rows with two values assign a stance to a concept name without a nodeset, while rows with
     * three values give nodeset id, concept name and stance. Rows of any other length are skipped,
     * as are values that parse as NEUTRAL, so loading only adds or changes PRO and CON seeds and
     * never resets one to neutral. On an error, the rows read before the failure stay applied.
     */
    protected void loadStances() {
        CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
        int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            try (ITableReader tableReader = TableReaderFactory.create(fileChooser.getSelectedFile())) {
                while (tableReader.advance()) {
                    String[] components = tableReader.getRow();
                    if (components.length == 2) {
                        String conceptName = components[0];
                        StanceSeedTableModel.Stance stance = StanceSeedTableModel.Stance.parse(components[1]);
                        if (stance != StanceSeedTableModel.Stance.NEUTRAL) {
                            model.assign(conceptName, stance);
                        }
                    } else if (components.length == 3) {
                        String nodesetId = components[0];
                        String conceptName = components[1];
                        StanceSeedTableModel.Stance stance = StanceSeedTableModel.Stance.parse(components[2]);
                        if (stance != StanceSeedTableModel.Stance.NEUTRAL) {
                            model.assign(nodesetId, conceptName, stance);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            model.fireTableDataChanged();
        }
    }

    /**
     * Splitting on both ':' and ',' flattens the text into alternating name and stance pieces,
     * consumed two at a time. A trailing unpaired piece is ignored. Example: "a:pro, b:con" splits
     * into "a", "pro", " b" and "con". Names are trimmed to a and b, while stance pieces go to
     * Stance.parse untrimmed. NEUTRAL results are not assigned.
     */
    protected void assignFromTextField() {
        String[] pieces = assignField.getText().split("[:,]");
        int i = 0;
        while (i + 1 < pieces.length) {
            String conceptName = pieces[i++].trim();
            StanceSeedTableModel.Stance stance = StanceSeedTableModel.Stance.parse(pieces[i++]);
            if (stance != StanceSeedTableModel.Stance.NEUTRAL) {
                model.assign(conceptName, stance);
            }
        }
        model.fireTableDataChanged();
    }

    /**
     * The search text becomes a regex built with CONTAINS matching and OR joining. The (?i) prefix
     * makes the row match case-insensitive.
     */
    protected void updateSearchFilter() {
        String regex = WildcardGridFilter.createRegexString(searchBar.getSearchText(),
                FilterFactory.MatchOperation.CONTAINS, FilterFactory.Connector.OR);
        sorter.setRowFilter(RowFilter.regexFilter("(?i)" + regex));
        table.setRowSorter(sorter);
    }

    /**
     * Rebuilds the rows for the given nodesets, then re-applies the assign field's text, so pairs
     * typed earlier still take effect on the new rows.
     */
    public void initialize(Collection<Nodeset> nodesets) {
        model.initialize(nodesets);
        model.fireTableDataChanged();
        assignFromTextField();
    }

    /**
     * Returns the model's parallel lists of nodeset ids, node ids and stances. Callers read them
     * together by position and still check each entry for NEUTRAL.
     */
    public StanceSeedTableModel.Data getStances() {
        return model.getNonNeutralStances();
    }
}
