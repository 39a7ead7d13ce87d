/*
 * Builds the DYNADS parameter form for one unit and runs the DYNADS-to-OrgAhead conversion from
 * it. It adds a unit-name field to the inherited controls and layout, calling the base hook first
 * in each case. It also hands the Parameter and PredictorType enums to the base panel through
 * getParameters and getParameterTypes. execute reads the name and checks for an existing output
 * file, asking before it overwrites. It then writes the base panel's parameter values to a CSV,
 * runs the conversion from that file and attaches a meta-matrix built from the output.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.orgahead.controller.DynadsController;
import edu.cmu.casos.orgahead.controller.DynadsController.IDynadsParameter;
import edu.cmu.casos.orgahead.controller.OrgAheadController;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * DYNADS parameter panel that adds a unit name field and runs the DYNADS to
 * OrgAhead conversion with the selected parameter values.
 */
public class DynadsParameterPanel extends AbstractDynadsParameterPanel {
    private WindowUtils.VerticalBoxPanel optionsPanel;
    /**
     * Created in createControls, so it is null until that hook has run; getUnitName and execute
     * depend on it.
     */
    private JTextField nameField;

    /**
     * Only delegates; building the controls and layout is left to the overridden hooks.
     */
    public DynadsParameterPanel(OrgAheadController controller) {
	super(controller);
    }

    @Override
    protected void createControls() {
	// The base controls are created first, and the unit-name field is added alongside them
	// afterwards.
	super.createControls();

	// Unit name field
	nameField = new JTextField("<Enter unit name>");
	// Selecting all text on focus means the first keystroke replaces the placeholder prompt
	// instead of appending to it.
	nameField.addFocusListener(new FocusAdapter() {
	    @Override
	    public void focusGained(FocusEvent e) {
		nameField.selectAll();
	    }
	});
    }

    /**
     * Returns null if the user declines to overwrite, or if anything before the conversion
     * finishes throws. If only the meta-matrix step throws, the conversion result is still
     * returned, but its metaMatrix is not assigned here.
     */
    public DynadsController.Dynads2OrgaheadResult execute() {
	// Check if files with this name already exist
	final String name = getUnitName();
	// getOutputDirectory already ends with a separator, so plain concatenation gives a full path.
	// A unit typed as "Ward A" is checked under the name "Ward_A".
	final String outputFileName = getOutputDirectory() + dynadsController.getOrgaheadXmlFilename(name);
	if (new File(outputFileName).exists()) {
	    // With YES_NO_OPTION, "Yes" returns YES_OPTION, which has the same value as OK_OPTION.
	    // "No" or closing the dialog returns something else and aborts the run.
	    if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(this,
		    "<html>Output files already exist for " + name + ".<br>Do you want to continue?",
		    "Overwrite Files?", JOptionPane.YES_NO_OPTION)) {
		return null;
	    }
	}

	Map<IDynadsParameter, String> values = getParameterValues();

	DynadsController.Dynads2OrgaheadResult result = null;
	try {
        String unitName = getUnitName();
        // An empty value map is turned into an exception so the same error dialog reports it and
        // null is returned.
        if (values.isEmpty()) {
            throw new Exception("No parameters have been set.");
        }
	    // The parameter CSV must be written before the conversion runs, because the conversion is
	    // given that same path to read from.
	    DynadsController.createParameterFile(unitName, values, getDynads2OrgaheadParametersFilename());
	    result = dynadsController.executeDynads2Orgahead(unitName, getOutputDirectory(),
		    getDynads2OrgaheadParametersFilename());
	    // The meta-matrix is built only from a non-null conversion result.
	    if (result != null) {
		result.metaMatrix = dynadsController.createMetaMatrixFromDynads2OrgaheadOutput(result);
	    }
	} catch (Exception e) {
	    // Any failure in writing the file, converting or building the matrix ends here, and its
	    // message is shown in an HTML dialog.
	    JOptionPane.showMessageDialog(this, "<html>There was an error:<br>" + e.getMessage(), "DYNADS Error",
		    JOptionPane.ERROR_MESSAGE);
	}
	return result;
    }

    /** Returns unit name. Spaces inside the name are replaced by underscores. */
    public String getUnitName() {
	// Only the space character is replaced, for example "ICU 3" becomes "ICU_3". Tabs and other
	// characters pass through unchanged.
	return nameField.getText().replace(' ', '_');
    }

    public String getOutputDirectory() {
	// The path is made absolute and given a trailing separator so that callers can append a file
	// name directly.
	return new File(orgaheadController.getOutputDirectory()).getAbsolutePath() + OraConstants.FILE_SEPARATOR;
    }

    private String getDynads2OrgaheadParametersFilename() {
	// The file name is fixed, so each run replaces the previous parameter CSV in the same output
	// directory.
	return new File(orgaheadController.getOutputDirectory() + OraConstants.FILE_SEPARATOR
		+ "dynads2orgahead_parameters.csv").getAbsolutePath();
    }

    @Override
    protected void layoutControls() {
	// Runs after the base layout and puts the unit-name box in the NORTH region, above the
	// inherited controls.
	super.layoutControls();

	// Unit name controls
	optionsPanel = new WindowUtils.VerticalBoxPanel();
	optionsPanel.strut(5);
	optionsPanel.alignLeft("Unit name:");
	optionsPanel.alignLeft(nameField);
	optionsPanel.strut(5);
	add(optionsPanel, BorderLayout.NORTH);
    }

    @Override
    protected IDynadsParameter[] getParameters() {
        // Supplies every Parameter constant to the base panel, in declaration order.
        return Parameter.values();
    }

    @Override
    protected Object[] getParameterTypes() {
	// Returns the groups as Object[] to fit the base signature; each element is a PredictorType.
	return PredictorType.values();
    }

    /**
     * List of all the predictor variables for DYNADS Process as an enumeration.
     */
    public enum Parameter implements IDynadsParameter {
	/**
	 * Arguments are tag, group, label, short description and long description. The long text uses
	 * <br> line breaks for HTML display, and the staff-count entries leave it empty.
	 */
	ALL_STAFF_HIGH_HOSP("AllstaffHighHosp", PredictorType.TP,
		"> 5 Yrs Hospital Exp.",
		"All  Staff experience in hospital",
		"% of all nursing staff (RNs, LPN, PCT, UA) with > five years in hospital"),

	ALL_STAFF_HIGH_UNIT("AllstaffHighUnit", PredictorType.TP,
		"> 5 Yrs Unit Exp.",
		"All  Staff experience on Unit",
		"% of all nursing staff (RNs, LPN, PCT, UA) with > five years on Unit"),

	ERNORIENT("ERNORIENT", PredictorType.TP,
		"Exp. RN Orient.",
		"Orientation Level for Experienced RNs",
		"Orientation level is obtained by dividing the average orientation hours for experienced RNs by 1040.<br>"
			+ "This estimates the proportion of orientation hours used by a FTE in a 6 month period.<br>Then, the value is multiplied by 100 to obtain a percentage."),

	NRNORIENT("NRNORIENT", PredictorType.TP,
		"New RN Orient.",
		"Orientation Level for New RNs",
		"Orientation level is obtained by dividing the average orientation hours for new RNs by 1040.<br>"
			+ "This estimates the proportion of orientation hours used by a FTE in a 6 month period.<br>Then, the value is multiplied by 100 to obtain a percentage."),

	PCT_ORIENT("PCTORIENT", PredictorType.TP,
		"PCT/NA Orient.",
		"Orientation Level for PCTs/NAs",
		"Orientation level is obtained by dividing the average orientation hours for PCTs/NAs by 1040.<br>"
			+ "This estimates the proportion of orientation hours used by a FTE in a 6 month period.<br>Then, the value is multiplied by 100 to obtain a percentage."),

	UC_ORIENT("UCORIENT", PredictorType.TP,
		"UC Orient.",
		"Orientation Level for UCs",
		"Orientation level is obtained by dividing the average orientation hours for UCs by 1040.<br>"
			+ "This estimates the proportion of orientation hours used by a FTE in a 6 month period.<br>Then, the value is multiplied by 100 to obtain a percentage."),

	EDU_BSN("EduBSN", PredictorType.MEMORY,
		"% BS or Higher",
		"Education of Staff",
		"% of all staff with BS or higher"),

	RN_HIGH_CE("RNHighCE", PredictorType.MEMORY,
		"% CE for RNs",
		"Continuing Education for RNs",
		"% of RNs on unit with 35 hours or more CE"),

	PCT_LPN_HIGH_CE("PCTLPNHighCE", PredictorType.MEMORY,
		"% High CE for PCT/LPN",
		"Continuing Education for other nursing care staff",
		"% of staff on unit with 35 hours or more CE"),

	UC_HIGH_CE("UCHighCE", PredictorType.MEMORY,
		"% High CE for UC", "Continuing Education for RNSs",
		"% of UCs with 35 or more continuing education hours in one year"),

	RN_COUNT("RNCount", PredictorType.MEMORY,
		"# of RNs on Staff",
		"Number of RNs on Staff",
		""),

	PCT_LPN_COUNT("PCTLPNCount", PredictorType.MEMORY,
		"# of PCT/LPNs on staff",
		"Number of PCT or LPNs on Staff",
		""),

	UC_COUNT("UCCount", PredictorType.MEMORY,
		"# of UCs on Staff",
		"Number of UCs on Staff",
		""),

	TOT_LEAVE_MEAN("Totleave_mean", PredictorType.TC,
		"Leaving Unit",
		"Leave Unit to Complete Assignment",
		"Higher the score greater need to leave unit (Not recoded)"),

	DISTANCE_MEAN("Distance_mean", PredictorType.TC,
		"Distance Out of Unit",
		"Distance Staff Need to Walk",
		"Higher the score the greater the distance (items recoded)"),

	TOT_12_PEU_MEAN("Tot12PEU_mean", PredictorType.TC,
		"Perceived Env. Uncertainty",
		"Perceived Environmental Uncertainty",
		"PEU items 1,2,4,6,7,8,9,10,11,12,13,14"),

	TOT_UNRESP_MEAN("TotUNRESP_mean", PredictorType.TC,
		"Support Service Unresp.",
		"Support Services Unresponsiveness",
		"Responsiveness Items: 1,2,3,4,5,6,8,9,10,18,19,21,23,25,26,27.<br>"
			+ "Coded on a 4 point scale (zero to 3) with Not Available coded as 4.<br>"
			+ "Higher the score the greater the unresponsiveness."),

	RN_WORKLOAD("RNworkload", PredictorType.TC,
		"RN Workload",
		"RN Workload",
		"Patient Days/Actual RN FTEs.<br>Value reflects RN Workload for a month.<br>The lower the score the richer the staffing."),

	AVE_SLPLAY("AVESLPAY", PredictorType.TC,
		"% Self Pay Patients",
		"% Patients Discharged on Self Pay",
		"Averaged over 3 months"),

	COMP_HIGH("CompHigh", PredictorType.TC,
		"% High Complexity Patients",
		"% High Complexity Patients",
		"The average percentage of patients who have high complexity<br>of care requirements as judged by the patient care unit manager."),

	AVE_PEROLD("AVEPEROLD", PredictorType.TC,
		"% Old Patients",
		"% of Patients discharged > 75 years of age",
		"Averaged over 3 months"),

	TOT_PTTURN("TOTPTTURN", PredictorType.TC,
		"Patient Movement",
		"Patient Movement",
		"Total patient movement in and out of unit including admissions,<br>"
			+ "discharges and transfers in and out.<br>(TOTADMIS + TOTDISCH +TOTTRANIN+TOTTANOUT)"),

	ATECH("ATECH", PredictorType.TC,
		"Technology Score",
		"Total Technology Scale",
		"Technology Scale items EMR, POE, ELAB, EBAR, ECHART, INET, AMAR, MATALERT.<br>"
			+ "Unit Average.<br>Scored 1-5 Higher the score the more integrated the technology"),

	CNP23_MEAN("CNP23_mean", PredictorType.SOP,
		"Control Over Nursing Practice: RNs",
		"Control Over Nursing Practice: RNs",
		"CNP items 1-23. Items 10-23 for RNs only.<br>"
			+ "Mean computed with only RN ratings."),

	CNP13_PCT_LPN_MEAN("CNP13PCTLPN_mean", PredictorType.SOP,
		"Control Over Nursing Practice: PCTs and LPNs",
		"Control Over Practice: PCTs and LPNs",
		"Data from PCTs, NA and LPNs on CNP items 1-13"),

	CNP13_UC_MEAN("CNP13UC_mean", PredictorType.SOP,
		"Control Over Nursing Practice: Ucs",
		"Control Over Practice: Unit Clerks only",
		"Data from UC on CNP items 1-13"),

	TOT_MGSUPP_MEAN("TotMGSUPP_mean", PredictorType.SOP,
		"Managerial Support",
		"Managerial Support",
		"Managerial Support Scale all items"),

	AVE_UCFTE("AVEUCFTE", PredictorType.HIER,
		"UC FTE",
		"Actual UC FTE",
		"Average UC FTE/day, which is calculated as total UC hours/520"),

	AVE_PCT_FTE("AVEPCTFTE", PredictorType.HIER,
		"PCT FTE",
		"Actual PCT FTE",
		"Average PCT&NA FTE/day, which is calculated as total PCT&NA hours/520"),

	AVE_LPN_FTE("AVELPNFTE", PredictorType.HIER,
		"LPN FTE",
		"Actual LPN FTE",
		"Average LPN FTE/day, which is calculated as total LPN hours/520"),

	AVE_RN_FTE("AVERNFTE", PredictorType.HIER,
		"RN FTE",
		"Actual RN FTE",
		"Average RN FTE/day, which is calculated as total RN hours/520");

	/**
	 * Identifier that valueOfTag matches against, ignoring case.
	 */
	private final String tag;
	private final String label;
	private final PredictorType type;
	private final String shortDescription;
	private final String longDescription;

	/**
	 * Arguments come in the order tag, type, label, which differs from the field order; new
	 * constants must follow this parameter order.
	 */
	Parameter(String tag, PredictorType type, String label, String shortDescription, String longDescription) {
	    this.tag = tag;
	    this.type = type;
	    this.label = label;
	    this.shortDescription = shortDescription;
	    this.longDescription = longDescription;
	}

	/**
	 * Returning the label means any list or combo box showing a Parameter displays its short label
	 * rather than the constant name.
	 */
	@Override
	public String toString() {
	    return label;
	}

	@Override
	public String getShortDescription() {
	    return shortDescription;
	}

	@Override
	public String getLongDescription() {
	    return longDescription;
	}

	@Override
	public String getTag() {
	    return tag;
	}

	@Override
	public PredictorType getType() {
	    return type;
	}

	/**
	 * Builds a new list on each call, in declaration order. A group with no members, or a null
	 * type, yields an empty list. For example, SOP yields the four CNP and managerial-support
	 * entries.
	 */
	public static List<Parameter> values(PredictorType type) {
	    List<Parameter> l = new ArrayList<Parameter>();
	    for (Parameter p : Parameter.values()) {
		if (p.type == type) {
		    l.add(p);
		}
	    }
	    return l;
	}

	/**
	 * Returns the first constant whose tag matches ignoring case, so "rncount" gives RN_COUNT.
	 * Unknown tags give null, and a null tag throws NullPointerException because equalsIgnoreCase
	 * is called on it.
	 */
	public static Parameter valueOfTag(String tag) {
	    for (Parameter value : Parameter.values()) {
		if (tag.equalsIgnoreCase(value.getTag())) {
		    return value;
		}
	    }
	    return null;
	}
    }

    /**
     * Groups for predictor variables.
     */
    public enum PredictorType {
	// @formatter:off
		TP("Training"),
		/**
		 * Each group carries a display label; only TP's label differs from its name in more than
		 * case ("Training").
		 */
		MEMORY("Memory"),
		TC("Complexity"),
		SOP("SOP"),
		HIER("Hierarchy");
		// @formatter:on

	String label;

	PredictorType(String label) {
	    this.label = label;
	}

	/**
	 * Returning the label means the group names appear to the user as "Training", "Memory" and so
	 * on.
	 */
	@Override
	public String toString() {
	    return label;
	}
    }

}
