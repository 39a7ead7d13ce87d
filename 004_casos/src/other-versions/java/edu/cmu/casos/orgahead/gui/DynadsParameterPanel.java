/*
 * Builds a Swing panel for entering the numeric parameters of a DYNADS run, grouped by predictor
 * type, and for running the conversion to an OrgAhead meta-matrix. Each parameter has one text
 * field, created once and held in parameterControls. The group panels reuse those fields, and a
 * combo box swaps which group is shown. Values are loaded from and saved to parameter files
 * through the DynadsController, with a file chooser whose directory is remembered in preferences.
 * execute writes the current values to a parameters file, runs the conversion and attaches the
 * resulting meta-matrix.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.orgahead.controller.DynadsController;
import edu.cmu.casos.orgahead.controller.OrgAheadController;
import edu.cmu.casos.parser.ora.OraUI.OraConstants;
import edu.cmu.casos.parser.ora.Utils.controls.LabeledComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class DynadsParameterPanel extends JPanel {

	/**
	 * Preferences key under which the file chooser keeps its last directory.
	 */
	private static final String 						DYNADS_DIRECTORY_KEY = "DynadsDirectoryKey";

	private final OrgAheadController orgaheadController;

	private JComboBox typeSelector;
	private JPanel parameterPanel = new JPanel();
	private JPanel optionsPanel = new JPanel();
	private JButton loadParametersButton = new JButton("Load Parameters");
	private JButton saveParametersButton = new JButton("Save Parameters");

	private JTextField nameField = new JTextField("sample");

	/**
	 * One form panel per predictor type, built in createControls and swapped in by showPanel.
	 */
	private EnumMap<PredictorType, JPanel> parameterPanelMap = new EnumMap<PredictorType, JPanel>(PredictorType.class);
	/**
	 * The single text field for each parameter; the group panels display these same instances, so
	 * a value typed in one group survives switching groups.
	 */
	private EnumMap<Parameter, JTextField> parameterControls = new EnumMap<Parameter, JTextField>(Parameter.class);

	private final DynadsController						dynadsController;
	private final CasosFileChooser						chooser;

	/**
	 * Each constant pairs a tag, matched by valueOfTag, with its predictor group: 9 TP, 10 TC, 4
	 * SOP and 4 HIER, 27 in all.
	 */
	public enum Parameter {
		EDU_BSN("EduBSN", PredictorType.TP),
		RN_HIGH_CE("RNHighCE", PredictorType.TP),
		PCT_LPN_HIGH_CE("PCTLPNHighCE", PredictorType.TP),
		ALL_STAFF_HIGH_HOSP("AllstaffHighHosp", PredictorType.TP),
		ALL_STAFF_HIGH_UNIT("AllstaffHighUnit", PredictorType.TP),
		ERNORIENT("ERNORIENT", PredictorType.TP),
		NRNORIENT("NRNORIENT", PredictorType.TP),
		PCT_ORIENT("PCTORIENT", PredictorType.TP),
		UC_ORIENT("UCORIENT", PredictorType.TP),

		TOT_LEAVE_MEAN("Totleave_mean", PredictorType.TC),
		DISTANCE_MEAN("Distance_mean", PredictorType.TC),
		TOT_12_PEU_MEAN("Tot12PEU_mean", PredictorType.TC),
		TOT_UNRESP_MEAN("TotUNRESP_mean", PredictorType.TC),
		RN_WORKLOAD("RNworkload", PredictorType.TC),
		AVE_SLPLAY("AVESLPAY", PredictorType.TC),
		COMP_HIGH("CompHigh", PredictorType.TC),
		AVE_PEROLD("AVEPEROLD", PredictorType.TC),
		TOT_PTTURN("TOTPTTURN", PredictorType.TC),
		ATECH("ATECH", PredictorType.TC),

		CNP23_MEAN("CNP23_mean", PredictorType.SOP),
		CNP13_PCT_LPN_MEAN("CNP13PCTLPN_mean", PredictorType.SOP),
		CNP13_UC_MEAN("CNP13UC_mean", PredictorType.SOP),
		TOT_MGSUPP_MEAN("TotMGSUPP_mean", PredictorType.SOP),

		AVE_UCFTE("AVEUCFTE", PredictorType.HIER),
		AVE_PCT_FTE("AVEPCTFTE", PredictorType.HIER),
		AVE_LPN_FTE("AVELPNFTE", PredictorType.HIER),
		AVE_RN_FTE("AVERNFTE", PredictorType.HIER);

		private String					tag;
		private PredictorType					type;

		Parameter(String tag, PredictorType type) {
			this.tag = tag;
			this.type = type;
		}

		public String getTag() { return tag; }
		public PredictorType getType() { return type; }

		/**
		 * Filters all constants by group in declaration order; for SOP it returns CNP23_MEAN,
		 * CNP13_PCT_LPN_MEAN, CNP13_UC_MEAN and TOT_MGSUPP_MEAN.
		 */
		public static List<Parameter> values(PredictorType predictorType) {
			List<Parameter> parameters = new ArrayList<Parameter>();
			for (Parameter p : Parameter.values()) {
				if (p.type == predictorType)
					parameters.add(p);
			}
			return parameters;
		}
		/**
		 * Matches the tag case-insensitively, so "edubsn" yields EDU_BSN. An unknown tag returns
		 * null, and a null tag throws NullPointerException.
		 */
		public static Parameter valueOfTag(String tag) {
			for (Parameter parameter : Parameter.values())
				if (tag.equalsIgnoreCase(parameter.getTag()))
					return parameter;
			return null;
		}
	}

	public enum PredictorType {
		TP,
		TC,
		SOP,
		HIER
	}

	/**
	 * createControls must run before layoutControls, which places typeSelector and shows the TP
	 * panel taken from parameterPanelMap.
	 */
	public DynadsParameterPanel(OrgAheadController orgaheadController) {
		super(new BorderLayout());

		this.orgaheadController 	= orgaheadController;
		this.dynadsController 		= new DynadsController();

		chooser = new CasosFileChooser(orgaheadController.getPreferencesModel(), DYNADS_DIRECTORY_KEY);

		createControls();
		layoutControls();
	}

	/**
	 * The file is fully parsed before any field is touched, so an IOException is only printed and
	 * no field changes. Parameters absent from the parsed map keep their current text.
	 */
	public void setParameterValues(String filename) {
		try {
			for (Map.Entry<Parameter, Float> entry : dynadsController.parseParameterFile(filename).entrySet())
				setParameter(entry.getKey(), entry.getValue());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads all 27 fields, not just the visible group. Text that Float.valueOf rejects, such as an
	 * empty field, leaves that parameter out of the map; "0.5" becomes 0.5f.
	 */
	public EnumMap<Parameter, Float> getParameterValues() {
		EnumMap<Parameter, Float> parameterValues = new EnumMap<DynadsParameterPanel.Parameter, Float>(Parameter.class);
		for (Parameter parameter : Parameter.values()) {
			try {
				parameterValues.put(parameter, Float.valueOf(getParameterControl(parameter).getText()));
			} catch (NumberFormatException e) {
				// User might have left a parameter blank; this is okay.
			}
		}
		return parameterValues;
	}

	private void createControls() {
		typeSelector = new JComboBox(PredictorType.values());
		typeSelector.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				showPanel((PredictorType) typeSelector.getSelectedItem());
			}
		});

		// Fields must exist before the group panels are built, because createPredictorPanel looks
		// them up in parameterControls.
		for (Parameter parameter : Parameter.values())
			parameterControls.put(parameter, new JTextField());

		for (PredictorType predictorType : PredictorType.values())
			parameterPanelMap.put(predictorType, createPredictorPanel(predictorType));

		loadParametersButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Only an approved selection loads values; cancelling leaves the fields untouched.
				if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(DynadsParameterPanel.this))
					setParameterValues(chooser.getSelectedFile().getAbsolutePath());
			}
		});

		saveParametersButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(DynadsParameterPanel.this)) {
					try {
						// Writes every parseable value under the unit name "sample" to the chosen
						// file; an IOException is only printed.
						dynadsController.createParameterFile("sample", getParameterValues(), chooser.getSelectedFile().getAbsolutePath());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * @return null if the process is cancelled or if an error occurs before dynads2orgahead returns a result
	 */
	public DynadsController.Dynads2OrgaheadResult execute() {

		// Whether the OrgAhead XML output for this unit name already exists decides whether to
		// ask; declining returns null before any file is written.
		String name = getUnitName();
		File ent = new File(getOutputDirectory() + dynadsController.getOrgaheadXmlFilename(name));
		if (ent.exists() && JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(this, 
				"<html>Output files already exist for " + name + ".<br>" +
						"Do you want to continue?", "Overwrite Files?", JOptionPane.OK_CANCEL_OPTION)) {
			return null;
		}

		EnumMap<Parameter, Float> parameters = getParameterValues();
		DynadsController.Dynads2OrgaheadResult result = null;

		// First, create the dynads2orgahead parameters file
		try {

			name = getUnitName();

			// An empty map means every field was blank or unparseable, so nothing is run and the
			// error dialog below reports the message.
			if (parameters.isEmpty())
				throw new Exception("No parameters have been set.");

			// The parameters file is written first, and its path is then passed to the conversion
			// step.
			dynadsController.createParameterFile(name, parameters, getDynads2OrgaheadParametersFilename());

			// Now, execute dynads2orgahead
			result = dynadsController.executeDynads2Orgahead(name, getOutputDirectory(), getDynads2OrgaheadParametersFilename());

			// Finally, read in the orgaheadXml file, wrangle into a MetaMatrix
			if (result != null) {
				// If this step throws, result is already assigned, so the caller still gets a
				// result whose metaMatrix was not set here.
				result.metaMatrix = dynadsController.createMetaMatrixFromDynads2OrgaheadOutput(result);
			}

		} catch (Exception e) {
			// Any failure, including the empty-parameter check, is shown to the user instead of
			// propagating; result stays null unless the conversion had already returned.
			JOptionPane.showMessageDialog(this, "<html>There was an error:<br>" + e.getMessage(), "DYNADS Error", JOptionPane.ERROR_MESSAGE);
		}

		return result;
	}

	/**
	 * Spaces become underscores, so "unit 4" gives "unit_4", the form execute uses to build output
	 * file names.
	 */
	public String getUnitName() { return nameField.getText().replace(' ', '_'); }
	/**
	 * The trailing separator lets callers append a bare file name, as execute does with the XML
	 * file name.
	 */
	public String getOutputDirectory() {
		return new File(orgaheadController.getOutputDirectory()).getAbsolutePath() + OraConstants.FILE_SEPARATOR;
	}

	/**
	 * A fixed file name in the output directory, so each run writes to the same parameters file.
	 */
	private String getDynads2OrgaheadParametersFilename() {
		return new File(orgaheadController.getOutputDirectory() + OraConstants.FILE_SEPARATOR + "dynads2orgahead_parameters.csv").getAbsolutePath();
	}

	private void layoutControls() {

		JPanel parametersContainer = new JPanel(new BorderLayout());
		parametersContainer.setBorder(new TitledBorder("Parameters"));

		// Group selector on top, the scrollable current group in the centre, and the load and save
		// buttons below.
		Box p = Box.createVerticalBox();
		p.add(Box.createVerticalStrut(3));
		p.add(WindowUtils.alignLeft(new LabeledComponent("Select a parameter group:", typeSelector)));
		p.add(Box.createVerticalStrut(5));
		parametersContainer.add(p, BorderLayout.NORTH);

		parameterPanel.setLayout(new BorderLayout());
		parameterPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		parametersContainer.add(new JScrollPane(parameterPanel), BorderLayout.CENTER);

		Box q = Box.createHorizontalBox();
		q.add(loadParametersButton);
		q.add(saveParametersButton);

		parametersContainer.add(WindowUtils.wrapCenter(q), BorderLayout.SOUTH);

		add(parametersContainer, BorderLayout.CENTER);

		// The unit-name field sits below the parameter area.
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
		optionsPanel.add(Box.createVerticalStrut(5));
		optionsPanel.add(WindowUtils.alignLeft(new LabeledComponent("Specify a name:", nameField)));
		optionsPanel.add(Box.createVerticalStrut(5));

		add(optionsPanel, BorderLayout.SOUTH);

		// The combo box selects TP at construction, before its listener is attached, so no event
		// fires and the matching panel is shown explicitly here.
		showPanel(PredictorType.TP);
	}

	/**
	 * Replaces the displayed group panel; validate and repaint make Swing lay out and redraw the
	 * container after its children change.
	 */
	private void showPanel(PredictorType predictorType) {
		parameterPanel.removeAll();
		parameterPanel.add(WindowUtils.alignLeft(parameterPanelMap.get(predictorType)), BorderLayout.NORTH);
		validate();
		repaint();
	}

	/**
	 * The local panel shadows the field of the same name. Labels use constant names such as
	 * EDU_BSN rather than tags, beside the shared fields from parameterControls.
	 */
	private JPanel createPredictorPanel(PredictorType predictorType) {
		AbstractFormPanel parameterPanel = new AbstractFormPanel();
		for (Parameter parameter : Parameter.values(predictorType)) {
			parameterPanel.addLabeledComponent(parameterPanel, parameter.toString(), getParameterControl(parameter));
		}
		return parameterPanel;
	}

	private JTextField getParameterControl(Parameter parameter) {
		return parameterControls.get(parameter);
	}

	/**
	 * A key with no field, such as null, is ignored. The field shows Float.toString, so 0.5f
	 * appears as "0.5".
	 */
	private void setParameter(Parameter parameter, Float value) {
		JTextField textField = parameterControls.get(parameter);
		if (textField != null)
			textField.setText(value.toString());
	}
}
