/*
 * Derives unit, shift and date from each metamatrix name in the report series, then uses them to
 * fill a combo box of those keys and to build one tab of integer outcome fields per distinct unit.
 * updatePanel drives it: createUnitAttributes parses every name and stores the three parts back on
 * the metamatrix as text properties. The resulting list feeds both the selector and the tabbed
 * pane. Callers read the chosen key through getUnit, getShift and getDate, and read the entered
 * numbers, keyed by unit, through getPerformanceOutcomeValues. The tabbed pane can also write
 * those numbers to a CSV file.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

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
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Reporting for indexing against Units/Dates/shift
 */

public class MedicalHealthReportPanel extends RankedEntitiesReportPanel implements ActionListener {
    /**
     * Prints the unit, shift and date that parse finds in a few sample names; for "JCL 6W 11.04.08
     * Night" it prints "JCL 6W", "Night" and "11.04.08".
     */
    public static void main(String[] args) {
        String[] vals = new String[] {"21_02.12.09 DAY","JCL 6W 11.04.08 Night","21_2.12.09 DAY","JCL 6W_11.04.08 Night",
                "JCL 6W 1.04.08 Night"  };
        for (String val : vals) {
            MeasureKeyData results = parse(val);
            System.out.println(results.unit);
            System.out.println(results.shift);
            System.out.println(results.date);
            System.out.println("--------------");
        }
    }
	/**
	 * Combo box holding every parsed key; its selection backs getUnit, getShift and getDate.
	 */
	private final MeasureKeyDataSelector measureKeyDataSelector;
	/**
	 * Per-unit outcome entry tabs, rebuilt from the same key list as the selector.
	 */
	private final ParameterOutputTabbedPane outcomeTabbedPane;

	/**
	 * Unit, shift and date extracted from the name of a metamatrix.
	 */
	static class MeasureKeyData {
		String unit;
		String shift;
		String date;

		/**
		 * HTML so the combo box shows the three labels in bold.
		 */
		@Override
		public String toString() {
			return "<html><b>Unit</b>: "+unit+", <b>Shift</b>: "+shift+", <b>Date</b>: "+date;
		}
	}

	public MedicalHealthReportPanel(OldWizardMainPanel oldWizardMainPanel, GenerateReportsDialog generateReportsDialog) {
		super(oldWizardMainPanel, generateReportsDialog);
        this.measureKeyDataSelector = new MeasureKeyDataSelector();
		this.outcomeTabbedPane = new ParameterOutputTabbedPane(super.getGenerateReportsDialog().getOraFrame().getController());
		initUI();
	}

	@Override
	public void initUI() {
		super.initUI();
	}

	@Override
	public void updatePanel() {
		super.updatePanel();
		// Re-parses the current series on every update, so the selector and the tabs are both
		// rebuilt and any numbers typed before are discarded.
		final List<MeasureKeyData> measureKeyDatas = createUnitAttributes(getGenerateReportsDialog().getReportMetaMatrixSeries());
		this.measureKeyDataSelector.initialize(measureKeyDatas);
		this.outcomeTabbedPane.initialize(measureKeyDatas);
	}

	public String getUnit() {
		return this.getSelectedKey().unit;
	}

	public String getShift() {
		return this.getSelectedKey().shift;
	}

	public String getDate() {
		return this.getSelectedKey().date;
	}

	/**
	 * Reads the combo box's current selection, which can only be a MeasureKeyData because
	 * initialize adds nothing else.
	 */
	private MeasureKeyData getSelectedKey() {
		return (MeasureKeyData)this.measureKeyDataSelector.getSelectedItem();
	}

	/**
	 * One map per distinct unit, each holding a value for every PerformanceOutcome read from that
	 * unit's text fields.
	 */
	public Map<String, EnumMap<PerformanceOutcome, Integer>> getPerformanceOutcomeValues() {
		return this.outcomeTabbedPane.getValues();
	}

    /**
     * Extract basic information from the metamatrix name (unit, shift, date), for example from
     *
     * <code>
     *  JCL 6W 11.04.08 Night
     *  21_02.12.09 DAY
     *  JCL Basement 12.31.09 Day
     *  JCL 6W_11.04.08 Night
     * </code>
     */
    private MeasureKeyData parseMeasureKeyData(MetaMatrix metaMatrix) {
        // The id is preferred and the file name is used only when the id is empty; the
        // upper-casing means shifts come back as, for example, "NIGHT".
        final String fqname = metaMatrix.getId().isEmpty() ? metaMatrix.getFileName() : metaMatrix.getId();
        String name = fqname.toUpperCase();
        if (name.isEmpty()) return null;

        MeasureKeyData results = new MeasureKeyData();
        // 1. split it into fields: unit, date, shift
        int dotIndex = name.indexOf('.');  // first '.'
        if (dotIndex < 0) return null;

        // The date ends at the first space after the first dot, so the unit part may itself
        // contain spaces, as in "JCL 6W".
        int spaceIndex = name.indexOf(' ', dotIndex+1);
        if (spaceIndex < 0) return null;
        // The character at spaceIndex is the space, never a digit, so this loop runs once and
        // leaves spaceIndex one past the space; date then carries a trailing space that trim
        // removes.
        while ((spaceIndex < name.length()) && (spaceIndex >= 0)
                && Character.isDigit(name.charAt(spaceIndex++))) {}

        dotIndex--; // go back over the digits before the first '.'
        while(dotIndex >= 0 && Character.isDigit(name.charAt(dotIndex))) dotIndex--;
        // If digits run all the way back to the start there is no unit before the date, so a name
        // like "02.12.09 DAY" yields null.
        if (dotIndex < 0) return null;
        // Worked example, "21_02.12.09 DAY": the first dot is at 5 and the space at 11 makes
        // spaceIndex 12, while the backward scan stops on "_" at 2. That gives unit "21", date
        // "02.12.09" and shift "DAY", with the separator character dropped from both parts.
        String unit = name.substring(0,dotIndex);
        String date = name.substring(dotIndex+1, spaceIndex);

        String shift = name.substring(spaceIndex, name.length());
        results.unit = unit.trim();
        results.shift = shift.trim();
        results.date = date.trim();
        return results;
    }

  /**
   * Same splitting as parseMeasureKeyData, applied to a raw string without upper-casing, so the
   * shift keeps its case as typed; used by main.
   */
  public static MeasureKeyData parse(String name) {
        MeasureKeyData results = new MeasureKeyData();
        // 1. split it into fields: unit, date, shift
        int dotIndex = name.indexOf('.');  // first '.'
        if (dotIndex < 0) return null;

        int spaceIndex = name.indexOf(' ', dotIndex+1);
        while ((spaceIndex < name.length()) && (spaceIndex >= 0)
                && Character.isDigit(name.charAt(spaceIndex++))) {}

        dotIndex--; // go back over the digits before the first '.'
        while(Character.isDigit(name.charAt(dotIndex))) dotIndex--;
        String unit = name.substring(0,dotIndex);
        String date = name.substring(dotIndex+1, spaceIndex);

        String shift = name.substring(spaceIndex, name.length());
        results.unit = unit.trim();
        results.shift = shift.trim();
        results.date = date.trim();
        return results;
  }
  

	/**
	 * Builds the key list in series order and, as a side effect, adds "unit", "shift" and "date"
	 * CATEGORY_TEXT properties to each metamatrix whose name parses; names that return null are
	 * left untouched and absent from the list.
	 */
	private List<MeasureKeyData> createUnitAttributes(IMetaMatrixSeries reportMetaMatrixSeries) {
        final List<MeasureKeyData> measureKeyDatas = new ArrayList<MeasureKeyData>();
        for (MetaMatrix metaMatrix : reportMetaMatrixSeries) {
            final MeasureKeyData newMeasureKeyData = parseMeasureKeyData(metaMatrix);
			if (newMeasureKeyData == null) continue; // skip if we cant find it.

			// set the metamatrix properties
            metaMatrix.addProperty("unit",  IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(), newMeasureKeyData.unit);
            metaMatrix.addProperty("shift",  IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(), newMeasureKeyData.shift);
            metaMatrix.addProperty("date",  IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(), newMeasureKeyData.date);
			// add to the global collection
            measureKeyDatas.add(newMeasureKeyData);
        }
        return measureKeyDatas;
	}

	/**
	 * Outcome measures entered per unit. The declaration order fixes the order of form fields and
	 * CSV columns, and toString gives the label that is shown and written as the header.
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
			return this.label;
		}
	}

	class MeasureKeyDataSelector extends JComboBox {
		/**
		 * Replaces every previous item, so the combo box lists exactly the given keys, duplicates
		 * included.
		 */
		public void initialize(List<MeasureKeyData> measureKeyDatas) {
			removeAllItems();
			for (MeasureKeyData measureKeyData : measureKeyDatas) {
				addItem(measureKeyData);
			}
		}
	}

	/**
	 * Holds one ParameterOutputPanel tab per distinct unit plus Load and Save buttons;
	 * parameterPanelMap maps each unit string to its tab.
	 */
	class ParameterOutputTabbedPane extends JPanel {
		private final JTabbedPane tabbedPane;
		private final Map<String, ParameterOutputPanel> parameterPanelMap;
		private final JButton saveButton;
		private final JButton loadButton;

		ParameterOutputTabbedPane(final OraController oraController) {
			super(new BorderLayout());
			this.tabbedPane = new JTabbedPane();
			this.parameterPanelMap = new HashMap<String, ParameterOutputPanel>();
			add(this.tabbedPane, BorderLayout.CENTER);
			this.saveButton = new JButton("Save");
			this.loadButton = new JButton("Load");
			add(WindowUtils.wrapCenter(this.loadButton, this.saveButton), BorderLayout.SOUTH);
			this.loadButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final CasosFileChooser casosFileChooser = new CasosFileChooser(oraController.getPreferencesModel());
					if (casosFileChooser.showOpenDialog(ParameterOutputTabbedPane.this) == JFileChooser.APPROVE_OPTION) {
						ParameterOutputTabbedPane.this.load(casosFileChooser.getSelectedFile());
					}
				}
			});
			this.saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Asks for a file through a CasosFileChooser built from the controller's
					// preferences and writes only when the user approves.
					final CasosFileChooser casosFileChooser = new CasosFileChooser(oraController.getPreferencesModel());
					if (casosFileChooser.showSaveDialog(ParameterOutputTabbedPane.this) == JFileChooser.APPROVE_OPTION) {
						try {
							ParameterOutputTabbedPane.this.save(casosFileChooser.getSelectedFile());
						}
						catch (IOException e1) {
							// TODO need to display a dialog
							e1.printStackTrace();
						}
					}
				}
			});
		}

		/**
		 * Writes a header of "Unit" followed by each outcome label, then one row per unit with
		 * that unit's values in enum order, so two units and eight outcomes give three rows of
		 * nine cells. Rows follow HashMap iteration order, so units are not sorted. The single
		 * buffer array is refilled for each row after the previous row has been written.
		 */
		protected void save(File file) throws IOException {
			final CSVWriter csvWriter = new CSVWriter(new BufferedWriter(new FileWriter(file)));
			String[] buffer = new String[1+PerformanceOutcome.values().length];
			buffer[0] = "Unit";
			int i = 1;
			for (PerformanceOutcome performanceOutcome : PerformanceOutcome.values()) {
				buffer[i++] = performanceOutcome.toString();
			}
			csvWriter.writeNext(buffer);
			for (Map.Entry<String,EnumMap<PerformanceOutcome,Integer>> entry : getValues().entrySet()) {
				buffer[0] = entry.getKey();
				i = 1;
				for (PerformanceOutcome performanceOutcome : PerformanceOutcome.values()) {
					buffer[i++] = String.valueOf(entry.getValue().get(performanceOutcome));
				}
				csvWriter.writeNext(buffer);
			}
			csvWriter.close();
		}

		protected void load(File file) {
		}

		/**
		 * Several keys can share a unit, such as the day and night shifts of "JCL 6W", so only the
		 * first occurrence creates a tab; tab order follows the first appearance of each unit.
		 */
		void initialize(List<MeasureKeyData> measureKeyDatas) {
			this.tabbedPane.removeAll();
			this.parameterPanelMap.clear();
			for (MeasureKeyData measureKeyData : measureKeyDatas) {
				if (!this.parameterPanelMap.containsKey(measureKeyData.unit)) {
					final ParameterOutputPanel parameterOutputPanel = new ParameterOutputPanel();
					this.parameterPanelMap.put(measureKeyData.unit, parameterOutputPanel);
					this.tabbedPane.addTab(measureKeyData.unit, parameterOutputPanel);
				}
			}
		}

		/**
		 * Reads fresh values from every tab on each call, so edits made since the last call are
		 * included.
		 */
		Map<String,EnumMap<PerformanceOutcome,Integer>> getValues() {
			final Map<String,EnumMap<PerformanceOutcome,Integer>> values = new HashMap<String,EnumMap<PerformanceOutcome,Integer>>();
			for (Map.Entry<String,ParameterOutputPanel> entry : this.parameterPanelMap.entrySet()) {
				values.put(entry.getKey(), entry.getValue().getValues());
			}
			return values;
		}
	}

	/**
	 * Form with one labelled text field per PerformanceOutcome, each starting at "0".
	 */
	class ParameterOutputPanel extends AbstractFormPanel {
		final EnumMap<PerformanceOutcome,JTextField> components;

		ParameterOutputPanel() {
			this.components = new EnumMap<PerformanceOutcome,JTextField>(PerformanceOutcome.class);
			for (PerformanceOutcome performanceOutcome : PerformanceOutcome.values()) {
				this.components.put(performanceOutcome, (JTextField)addLabeledComponent(this, performanceOutcome.toString(), new JTextField("0")));
			}
		}

		public EnumMap<PerformanceOutcome,Integer> getValues() {
			final EnumMap<PerformanceOutcome,Integer> values = new EnumMap<PerformanceOutcome,Integer>(PerformanceOutcome.class);
			for (Map.Entry<PerformanceOutcome,JTextField> entry : this.components.entrySet()) {
				// Integer.valueOf throws NumberFormatException when a field holds text that is not
				// a whole number, such as "" or "1.5".
				values.put(entry.getKey(), Integer.valueOf(entry.getValue().getText()));
			}
			return values;
		}
	}
}
