/*
 * Options page for a Twitter report: how many ranked nodes to list, whether to create geospatial
 * pictures, and an optional shapefile with one of its attribute fields. initUI creates the
 * shapefile chooser and the attribute combo, so it must run before createCenterPanel or any getter
 * that touches them. Choosing a file refills the attribute combo from that shapefile's field
 * names. The useShapefile checkbox gates whether getShapefileFilename returns a path. The
 * ranked-entity parameters pair the spinner value with a fixed critical attribute.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class TwitterReportPanel extends RankedEntitiesReportPanel {
	/**
	 * The spinner starts at 10, allows 1 to 1000 and steps by 5, so from 10 the arrows go to 15 or
	 * 5.
	 */
	private final LabeledSpinnerComponent numberRankedEntitiesSpinner =
		new LabeledSpinnerComponent("Number of ranked nodes to display:",
				                    new SpinnerNumberModel(10, 1, 1000, 5));
	private final JCheckBox createNetworkPictures = new JCheckBox("Create geospatial visualizations", true);
	/**
	 * Starts unchecked, and initUI creates the chooser and combo disabled to match.
	 */
	private final JCheckBox useShapefile = new JCheckBox("Use the shapefile:", false);
	private CasosFileChooserTextField shapefileChooser;
	private JComboBox shapefileAttributeChooser;
	
	public TwitterReportPanel(OldWizardMainPanel parent, Window window) {
		super(parent, window);
	}
	
	public void initUI() {
		// Sets the inherited initialized flag before the controls are built.
		initialized = true;
		// Ranked entities
		this.numberRankedEntitiesSpinner.setToolTipText("<html>The number of ranked nodes to show in<br>the report tables.");
		// Twitter specific options
		this.createNetworkPictures.setToolTipText("<html>Un-check to not produce the geospatial graphics.<br>This can make the report run faster.");
		shapefileChooser = new CasosFileChooserTextField(getGenerateReportsDialog().getOraFrame().getController());
		shapefileChooser.setEnableTextField(false);
		shapefileChooser.setLabel("");
		shapefileChooser.setMultiSelectionEnabled(false);
		// Refresh the attribute list whenever a new shapefile is chosen
		shapefileChooser.addChangeListener(new ChangeListener() {
			
			public void stateChanged(ChangeEvent ev) {
				// Each change wraps the chooser's current filename in a File and refills the
				// attribute list from it.
				shapefileSelected(new File(shapefileChooser.getFilename()));

			}
			
		});
		shapefileChooser.getCasosFileChooser().setFileFilter(new FileFilter() {
			
			public String getDescription() {
			    return "Shapefiles (SHP)";
			}
			
			public boolean accept(File f) {
			    // Directories are accepted so the user can browse. Files match only when the name
			    // ends in lowercase ".shp", so "map.SHP" is not listed.
			    return f.isDirectory() || f.getName().endsWith(".shp");
			}
			
		});
		shapefileChooser.setEnabled(false);
		shapefileAttributeChooser = new JComboBox();
		shapefileAttributeChooser.setEnabled(false);
		// Links the checkbox with the chooser and the combo, which were both disabled just above.
		ButtonTriggerEnable.Create(useShapefile, shapefileChooser, shapefileAttributeChooser);

		// Layout
		getContentPanel().setLayout(new BorderLayout());
		getContentPanel().add(createCenterPanel(), BorderLayout.CENTER);
		
	}

	public DefaultReportStyle.RankedEntityParameters getRankedEntitiesParameters() {
		DefaultReportStyle.RankedEntityParameters parameters = new DefaultReportStyle.RankedEntityParameters();
		// Only the node count comes from the UI. The critical attribute is always "IS_VERIFIED"
		// with the value "1".
		parameters.numberOfRankedEntities = numberRankedEntitiesSpinner.getValue();
		parameters.criticalAttribute = "IS_VERIFIED";
		parameters.criticalAttributeValue = "1";
		return parameters;
	}
	
	protected void shapefileSelected(File shapefile) {
		// Old items are cleared first so fields from an earlier shapefile do not linger. When
		// getShapefileFieldNames returns null, the combo stays empty and disabled, and
		// getShapefileAttributeName then returns null.
		shapefileAttributeChooser.removeAllItems();
		String[] fieldNames = ShapefileOperations.getShapefileFieldNames(shapefile);
		shapefileAttributeChooser.setEnabled(fieldNames != null);
		if (fieldNames != null) {
			for (String fieldName : fieldNames)
				shapefileAttributeChooser.addItem(fieldName);
		}
	}
	
	/**
	 * Creates the center panel for the dialog.
	 * 
	 * @return The center panel.
	 */
	protected JPanel createCenterPanel() {
		// Controls are stacked top to bottom. The strut calls add vertical gaps of 10, 15 or 7,
		// and indentLeft indents each item by 15. shapefileChooser and shapefileAttributeChooser
		// must already exist, which holds when this is called from the end of initUI.
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		// Output table
		panel.alignLeft(new TitledSeparator("Output Table Options"));
		panel.strut(10);
		panel.indentLeft(this.numberRankedEntitiesSpinner, 15);
		panel.strut(15);
		// Visualization
		panel.alignLeft(new TitledSeparator("Geospatial\t Options"));
		panel.strut(10);
		panel.indentLeft(this.createNetworkPictures, 15);
		panel.strut(15);
		panel
				.indentLeft(
						"<html>Use a shapefile attribute to associate latitude/longitude coordinates with location names, such as cities or countries. This option might slow down report generation.",
						15);
		panel.strut(7);
		panel.indentLeft(this.useShapefile, 15);
		panel.strut(7);
		panel.indentLeft(this.shapefileChooser, 15);
		panel.strut(7);
		panel.indentLeft(WindowUtils.wrapLeft("Attribute:",
				Integer.valueOf(3), shapefileAttributeChooser),
				15);
		// Return panel packed in a new panel that's anchored to the upper-middle of the layout
		return WindowUtils.createNorthPanel(panel);
	}

	/**
	 * Left empty: this page does nothing when panels are chained.
	 */
	public void onChainPanel() {}
	
	/**
	 * Determines if geospatially-enabled network pictures should be created in the report.
	 * 
	 * @return <CODE>true</CODE> if yes; <CODE>false</CODE> otherwise.
	 */
	public boolean isCreateNetworkPictures() {
		return this.createNetworkPictures.isSelected();
	}

	/**
	 * Returns the shapefile filename if it is to be used; returns <CODE>null</CODE> if shapefile should not be used.
	 * 
	 * @return The shapefile filename if it is to be used; returns <CODE>null</CODE> if shapefile should not be used.
	 */
	public String getShapefileFilename() {
		// Reads the chooser's selected file, not the text field. It returns the absolute path only
		// when a file is selected and the checkbox is ticked, otherwise null.
		File file = shapefileChooser.getCasosFileChooser().getSelectedFile();
		return file != null && isUseShapefile() ? file.getAbsolutePath() : null;
	}

	public String getShapefileAttributeName() {
		// Checks only whether the combo has items, not the checkbox. If a shapefile was loaded
		// earlier, this can return a field name while getShapefileFilename returns null.
		if (shapefileAttributeChooser.getItemCount() == 0)
			return null;
		return (String)shapefileAttributeChooser.getSelectedItem();
	}
	
	private boolean isUseShapefile() {
		return this.useShapefile.isSelected();
	}
}
