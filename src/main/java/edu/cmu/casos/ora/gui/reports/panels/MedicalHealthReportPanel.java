/*
 * Builds a report page where the user picks a unit, shift and date parsed from the ids of the
 * report's meta-matrices, and enters integer performance-outcome values for each unit. On each
 * page update, createUnitAttributes parses every matrix of the dialog's series, tags each parsed
 * matrix with unit, shift and date properties, and hands the keys to both the combo box and the
 * tabbed pane. The tabbed pane keeps one form per distinct unit. The panel's getters then read the
 * selected key and the per-unit values, and the Save button writes those values to a CSV file. A
 * static parse and main run the same splitting on sample ids.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import com.opencsv.CSVWriter;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Holds the selector and the tabbed outcome forms, both shared with the inner ParametersPage,
 * which lays them out and refills them.
 */
public class MedicalHealthReportPanel extends RankedEntitiesReportPanel implements ActionListener {
    private final MeasureKeyDataSelector measureKeyDataSelector;
    private final ParameterOutputTabbedPane outcomeTabbedPane;

    /**
     * Declaration order sets the column order of the saved CSV and the field order of each unit's
     * form, and both show the label through toString.
     */
    public enum PerformanceOutcome {

        SYMPTOM_MANAGEMENT_DIFFERENCE("Symptom Management Difference"),
        SYMPTOM_MANAGEMENT_CAPACITY("Symptom Management Capacity"),
        SIMPLE_SELF_CARE("Simple Self Care"),
        COMPLEX_SELF_CARE("Complex Self Care"),
        WCF_CARING("WCF Caring (Satisfaction with Caring)"),
        WCF_INDIVIDUAL("WCF Individual (Satisfaction with Individual Needs Being Met)"),
        ADE("ADEs"),
        FALLS("Falls");

        String label;

        PerformanceOutcome(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Holds one parsed matrix id, and its fields stay null until a parser fills them. toString
     * wraps them in an html string so the combo box renders the captions in bold.
     */
    static class MeasureKeyData {
        String unit;
        String shift;
        String date;

        @Override
        public String toString() {
            return "<html><b>Unit</b>: " + unit + ", <b>Shift</b>: " + shift + ", <b>Date</b>: " + date;
        }
    }

    class MeasureKeyDataSelector extends JComboBox<MeasureKeyData> {

        public void initialize(List<MeasureKeyData> measureKeyDataList) {
            ComboBoxUtils.populate(this, measureKeyDataList);
        }
    }

    class ParametersPage extends PageListPanel.Page {
        ParametersPage() {
            super("Parameters");
        }

        @Override
        public void lazyInitialize() {
            super.lazyInitialize();

            WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
            panel.setBorder(new TitledBorder("Select a unit, shift, and time period to analyze:"));

            panel.alignLeft(measureKeyDataSelector);
            panel.strut(5);
            panel.indentLeft(outcomeTabbedPane, 10);

            setLayout(new BorderLayout());
            // Placed at NORTH so the box keeps its preferred height instead of stretching over the
            // page.
            add(panel, BorderLayout.NORTH);
        }

        @Override
        public boolean validateUserInput() {
            return true;
        }

        @Override
        public void updatePanel() {
            // Keys are rebuilt from the dialog's current series on each update, so the choices
            // follow the series. The tabbed pane's forms are recreated as well, which resets any
            // typed values to 0.
            List<MeasureKeyData> measureKeys = createUnitAttributes(getGenerateReportsDialog()
                    .getReportMetaMatrixSeries());
            measureKeyDataSelector.initialize(measureKeys);
            outcomeTabbedPane.initialize(measureKeys);
        }

        @Override
        public void release() {

        }
    }

    /**
     * Keeps one ParameterOutputPanel per unit, keyed by unit name, next to a tab with the same
     * title. initialize clears and refills parameterPanelMap and the tabs together.
     */
    class ParameterOutputTabbedPane extends JPanel {
        private final JTabbedPane tabbedPane;
        private final Map<String, ParameterOutputPanel> parameterPanelMap;
        private final JButton saveButton;
        private final JButton loadButton;

        ParameterOutputTabbedPane(final OraController oraController) {
            super(new BorderLayout());
            tabbedPane = new JTabbedPane();
            parameterPanelMap = new HashMap<>();
            saveButton = new JButton("Save");
            loadButton = new JButton("Load");
            add(tabbedPane, BorderLayout.CENTER);
            add(WindowUtils.wrapCenter(loadButton, saveButton), BorderLayout.SOUTH);

            loadButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The chooser is built on each click from the controller's preferences, and
                    // load runs only when the user approves a file.
                    CasosFileChooser fc = new CasosFileChooser(oraController.getPreferencesModel());
                    if (fc.showOpenDialog(ParameterOutputTabbedPane.this) == JFileChooser.APPROVE_OPTION) {
                        load(fc.getSelectedFile());
                    }
                }
            });

            saveButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    CasosFileChooser fc = new CasosFileChooser(oraController.getPreferencesModel());
                    if (fc.showSaveDialog(ParameterOutputTabbedPane.this) == JFileChooser.APPROVE_OPTION) {
                        try {
                            save(fc.getSelectedFile());
                        } catch (IOException e1) {
                            // A write failure is only printed to standard error, and the user gets
                            // no message.
                            e1.printStackTrace();
                        }
                    }
                }
            });

        }

        /**
         * Writes a header row of "Unit" and the outcome labels, then one row per unit with its
         * values in the same enum order. The entries array is reused for every row, which works
         * because each row overwrites all of its cells. Rows follow HashMap order, so units come
         * out in no fixed order.
         */
        protected void save(File f) throws IOException {
            CSVWriter writer = new CSVWriter(new BufferedWriter(new FileWriter(f)));

            String[] entries = new String[1 + PerformanceOutcome.values().length];
            entries[0] = "Unit";
            for (int i = 1, j = 0; j < PerformanceOutcome.values().length; i++, j++) {
                entries[i] = PerformanceOutcome.values()[j].toString();
            }
            writer.writeNext(entries);

            // getValues parses every field, so a field holding non-integer text throws
            // NumberFormatException here, and the button's IOException handler does not catch it.
            Map<String, EnumMap<PerformanceOutcome, Integer>> values = getValues();
            Iterator<Entry<String, EnumMap<PerformanceOutcome, Integer>>> it = values.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, EnumMap<PerformanceOutcome, Integer>> entry = it.next();
                entries[0] = entry.getKey();
                for (int i = 1, j = 0; j < PerformanceOutcome.values().length; i++, j++) {
                    entries[i] = entry.getValue().get(PerformanceOutcome.values()[j]) + "";
                }
                writer.writeNext(entries);
            }

            writer.close();
        }

        protected void load(File f) {
        }

        /**
         * Several keys can share a unit with different shifts or dates, and only the first creates
         * a tab, so tabs appear in first-seen order, one per distinct unit. For keys with units
         * JCL 6W, JCL 6W and 21 there are two tabs.
         */
        void initialize(List<MeasureKeyData> measureKeys) {
            tabbedPane.removeAll();
            parameterPanelMap.clear();
            Iterator<MeasureKeyData> it = measureKeys.iterator();
            while (it.hasNext()) {
                MeasureKeyData mkd = it.next();
                if (!parameterPanelMap.containsKey(mkd.unit)) {
                    ParameterOutputPanel panel = new ParameterOutputPanel();
                    parameterPanelMap.put(mkd.unit, panel);
                    tabbedPane.addTab(mkd.unit, panel);
                }
            }
        }

        /**
         * Builds a new map on each call, holding every unit's form values as parsed integers,
         * keyed by unit.
         */
        Map<String, EnumMap<PerformanceOutcome, Integer>> getValues() {
            Map<String, EnumMap<PerformanceOutcome, Integer>> map = new HashMap<>();
            Iterator<Entry<String, ParameterOutputPanel>> it = parameterPanelMap.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, ParameterOutputPanel> entry = it.next();
                map.put(entry.getKey(), entry.getValue().getValues());
            }
            return map;
        }

    }

    /**
     * Form with one labelled text field per outcome, each starting at "0"; the EnumMap keeps the
     * fields reachable by outcome for getValues.
     */
    class ParameterOutputPanel extends AbstractFormPanel {
        final EnumMap<PerformanceOutcome, JTextField> components;

        ParameterOutputPanel() {
            components = new EnumMap<PerformanceOutcome, JTextField>(PerformanceOutcome.class);
            for (PerformanceOutcome po : PerformanceOutcome.values()) {
                components.put(po, (JTextField) addLabeledComponent(this, po.toString(), new JTextField("0")));
            }
        }

        public EnumMap<PerformanceOutcome, Integer> getValues() {
            EnumMap<PerformanceOutcome, Integer> map = new EnumMap<PerformanceOutcome, Integer>(
                    PerformanceOutcome.class);
            Iterator<Entry<PerformanceOutcome, JTextField>> it = components.entrySet().iterator();
            while (it.hasNext()) {
                Entry<PerformanceOutcome, JTextField> entry = it.next();
                // Integer.valueOf rejects blank or non-numeric text, and also text with
                // surrounding spaces since it is not trimmed, by throwing NumberFormatException.
                map.put(entry.getKey(), Integer.valueOf(entry.getValue().getText()));
            }
            return map;
        }
    }

    public MedicalHealthReportPanel(OldWizardMainPanel oldWizardMainPanel, GenerateReportsDialog generateReportsDialog) {
        super(oldWizardMainPanel, generateReportsDialog);
        // Both shared components exist before initializePages so the page can lay out and fill
        // them.
        measureKeyDataSelector = new MeasureKeyDataSelector();
        outcomeTabbedPane = new ParameterOutputTabbedPane(getGenerateReportsDialog().getOraFrame().getController());
        initializePages(new ParametersPage());
    }

    public void updatePanel() {
        super.updatePanel();
    }

    /**
     * These getters need a selected entry. With an empty selector, getSelectedItem gives null and
     * reading its field throws NullPointerException.
     */
    public String getUnit() {
        return getSelectedKey().unit;
    }

    public String getShift() {
        return getSelectedKey().shift;
    }

    public String getDate() {
        return getSelectedKey().date;
    }

    private MeasureKeyData getSelectedKey() {
        return (MeasureKeyData) measureKeyDataSelector.getSelectedItem();
    }

    public Map<String, EnumMap<PerformanceOutcome, Integer>> getPerformanceOutcomeValues() {
        return outcomeTabbedPane.getValues();
    }

    /**
     * Uses the id, or the file name when the id is empty, upper-cased. Returns null when that is
     * empty, has no '.' or starts with the date's digits, and such a matrix is then skipped.
     */
    private MeasureKeyData parseMeasureKeyData(MetaMatrix mm) {
        // Upper-casing makes "Night" and "NIGHT" give the same shift.
        String idString = (mm.getId().isEmpty() ? mm.getFileName() : mm.getId()).toUpperCase();
        if (idString.isEmpty()) {
            return null;
        }

        MeasureKeyData mkd = new MeasureKeyData();
        int idx1 = idString.indexOf('.');
        if (idx1 < 0) {
            return null;
        }
        // Finds the first space after the first '.', taking that as the end of the date, or the end
        // of the id when there is none. The loop leaves idx2 one past the first non-digit at or
        // after it. For "JCL 6W 11.04.08 NIGHT" the space is at 15 and idx2 ends at 16.
        int idx2 = idString.indexOf(' ', idx1 + 1);
        // With no space the date runs to the end and the shift is empty: "JCL 11.04.08" gives unit
        // "JCL", date "11.04.08" and shift "".
        if (idx2 < 0) {
            idx2 = idString.length();
        }
        while (idx2 < idString.length() && Character.isDigit(idString.charAt(idx2++))) {
            ;
        }

        // Walks back from the first '.' over the day's digits. The character that stops the walk,
        // a space or '_', separates unit from date and is dropped. For "21_02.12.09 DAY" it stops
        // at 2, giving unit "21" and date "02.12.09".
        while (--idx1 >= 0 && Character.isDigit(idString.charAt(idx1))) {
            ;
        }
        if (idx1 < 0) {
            return null;
        }

        // For "JCL 6W 11.04.08 NIGHT" this gives unit "JCL 6W", date "11.04.08" and shift "NIGHT",
        // with trim removing the space left at the date's end.
        mkd.unit = idString.substring(0, idx1).trim();
        mkd.date = idString.substring(idx1 + 1, idx2).trim();
        mkd.shift = idString.substring(idx2, idString.length()).trim();
        return mkd;
    }

    /**
     * Parses every matrix of the series, tags each parsed one with unit, shift and date as
     * category-text properties, and returns the keys in series order. Matrices that do not parse
     * get no properties and no entry, so an empty list leaves no tabs.
     */
    private List<MeasureKeyData> createUnitAttributes(IMetaMatrixSeries series) {
        List<MeasureKeyData> list = new ArrayList<>();
        Iterator<MetaMatrix> it = series.iterator();
        while (it.hasNext()) {
            MetaMatrix mm = it.next();

            MeasureKeyData mkd = parseMeasureKeyData(mm);
            if (mkd != null) {
                mm.addProperty("unit", IPropertyIdentity.Type.CATEGORY_TEXT, mkd.unit);
                mm.addProperty("shift", IPropertyIdentity.Type.CATEGORY_TEXT, mkd.shift);
                mm.addProperty("date", IPropertyIdentity.Type.CATEGORY_TEXT, mkd.date);
                list.add(mkd);
            }
        }

        return list;
    }

    // Splits an id such as "JCL 6W 11.04.08 Night" into unit, date and shift
    public static MeasureKeyData parse(String idString) {
        // Splits the raw string with the same index walk as parseMeasureKeyData, but without
        // upper-casing, so "Night" stays as typed.
        MeasureKeyData mkd = new MeasureKeyData();
        int idx1 = idString.indexOf('.');
        if (idx1 < 0) {
            return null;
        }
        int idx2 = idString.indexOf(' ', idx1 + 1);
        // The idx2 >= 0 guard skips the scan when no space follows the '.'.
        while (idx2 < idString.length() && idx2 >= 0 && Character.isDigit(idString.charAt(idx2++))) {
            ;
        }

        while (Character.isDigit(idString.charAt(--idx1))) {
            ;
        }

        mkd.unit = idString.substring(0, idx1).trim();
        mkd.date = idString.substring(idx1 + 1, idx2).trim();
        mkd.shift = idString.substring(idx2, idString.length()).trim();
        return mkd;
    }

    /**
     * Prints unit, shift and date for each sample id, covering a '_' separator, a one-digit day
     * such as "21_2.12.09" giving date "2.12.09", and the spaced form.
     */
    public static void main(String[] args) {
        String[] test = { "21_02.12.09 DAY", "JCL 6W 11.04.08 Night", "21_2.12.09 DAY", "JCL 6W_11.04.08 Night",
                "JCL 6W 1.04.08 Night" };
        for (int i = 0; i < test.length; i++) {
            MeasureKeyData mkd = parse(test[i]);
            System.out.println(mkd.unit);
            System.out.println(mkd.shift);
            System.out.println(mkd.date);
            System.out.println("--------------");
        }
    }
}
