/*
 * Shows simulation parameters as text fields on tabs, one tab per type given by the subclass, and
 * loads them from or saves them to a CSV parameter file. The constructor builds one text field per
 * parameter, fills each tab with the fields of its type, and then lays out the tabs above a
 * Load/Save button bar. Text fields are the only store of values. Loading writes file values into
 * the fields, and saving reads the non-blank fields back into a map for the controller to write.
 */
package edu.cmu.casos.orgahead.gui;

import au.com.bytecode.opencsv.CSVReader;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.parsers.UnicodeReader;
import edu.cmu.casos.orgahead.controller.DynadsController;
import edu.cmu.casos.orgahead.controller.OrgAheadController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Handles parameter settings for dynads and dynads advanced. 
 */
public abstract class AbstractDynadsParameterPanel extends JPanel {
	protected static final int HORIZONTAL_MARGIN = 5;
	protected final OrgAheadController orgaheadController;
	protected JideTabbedPane parameterPanel = new JideTabbedPane();
	/**
	 * Keyed by the objects from getParameterTypes; each value is the form panel built for that
	 * type's tab.
	 */
	private Map<Object, JPanel> parameterPanelMap = new HashMap<Object, JPanel>();
	/**
	 * One text field per parameter from getParameters. Form building, loading and reading all look
	 * fields up here rather than holding their own.
	 */
	private Map<DynadsController.IDynadsParameter, JTextField> parameterControls = new HashMap<DynadsController.IDynadsParameter, JTextField>();
	protected WindowUtils.VerticalBoxPanel optionsPanel = new WindowUtils.VerticalBoxPanel();
	protected JButton loadParametersButton = new JButton("Load Parameters");
	protected JButton saveParametersButton = new JButton("Save Parameters");
	protected final DynadsController dynadsController;
	/**
	 * Shared by the Load and Save buttons, and built with the preferences model and the key
	 * "DynadsDirectoryKey".
	 */
	private final CasosFileChooser chooser;

	public AbstractDynadsParameterPanel(OrgAheadController controller) {
		super(new BorderLayout());
		this.orgaheadController = controller;
		this.dynadsController = new DynadsController(controller);
		this.chooser = new CasosFileChooser(controller.getPreferencesModel(), "DynadsDirectoryKey");
		// createControls runs inside this constructor and calls the abstract getParameters and
		// getParameterTypes, so subclasses must answer them without their own instance fields,
		// which are not yet set.
		createControls();
		layoutControls();
	}

	/**
	 * The order of this array sets the field order within each tab and which parameter wins when
	 * two share a header tag.
	 */
	protected abstract DynadsController.IDynadsParameter[] getParameters();
	protected abstract Object[] getParameterTypes();

	/**
	 * The whole file is parsed before any field changes, so an IOException leaves every field as
	 * it was. Columns whose header matches no parameter are ignored.
	 */
	public void setParameterValues(String filename) {
		try {
			Map<DynadsController.IDynadsParameter, String> parameterMap = parseParameterFile(filename);
			for (Map.Entry<DynadsController.IDynadsParameter, String> entry: parameterMap.entrySet()) {
				setParameter(entry.getKey(), entry.getValue());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getParameterValue(DynadsController.IDynadsParameter parameter) {
		return getParameterControl(parameter).getText().trim();
	}

	public Map<DynadsController.IDynadsParameter, String> getParameterValues() {
		Map<DynadsController.IDynadsParameter, String> parameterMap = new HashMap<DynadsController.IDynadsParameter, String>();

		for (DynadsController.IDynadsParameter parameter: getParameters()) {
			String value = getParameterValue(parameter);
			// Blank or whitespace-only fields are left out of the map. For example, an empty
			// "Training Multiplier" field produces no entry at all rather than an empty string.
			if (!value.isEmpty()) {
				parameterMap.put(parameter,	value);
			}
		}
		return parameterMap;
	}

	protected void createControls() {
		// Create controls
		for (DynadsController.IDynadsParameter parameter : getParameters()) {
			parameterControls.put(parameter, new JTextField());
		}

		for (Object parameterType: getParameterTypes()) {
			parameterPanelMap.put(parameterType, createPredictorPanel(parameterType));
		}

		// Tabs appear in getParameterTypes order, and each tab is titled with its type's toString.
		for (Object parameterType: getParameterTypes()) {
			JScrollPane parameterScrollPane = new JScrollPane(parameterPanelMap.get(parameterType));
			parameterScrollPane.setBorder(null);
			parameterPanel.addTab(parameterType.toString(), parameterScrollPane);
		}

		loadParametersButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				if (JFileChooser.APPROVE_OPTION==chooser.showOpenDialog(AbstractDynadsParameterPanel.this)) {
					setParameterValues(chooser.getSelectedFile().getAbsolutePath());
				}
			}
		});

		saveParametersButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				if( JFileChooser.APPROVE_OPTION==chooser.showSaveDialog(AbstractDynadsParameterPanel.this)) {
					try {
						// Only the non-blank values from getParameterValues are passed, with
						// "sample" as the first argument.
						DynadsController.createParameterFile("sample", getParameterValues(), chooser.getSelectedFile() .getAbsolutePath());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	protected void layoutControls() {
		JPanel dynadsPanel = new JPanel(new BorderLayout());
		dynadsPanel.add(parameterPanel, BorderLayout.CENTER);
		Box buttonBar = Box.createHorizontalBox();
		buttonBar.add(loadParametersButton);
		buttonBar.add(saveParametersButton);
		dynadsPanel.add(buttonBar, BorderLayout.SOUTH);
		add(dynadsPanel, BorderLayout.CENTER);
	}

	/**
	 * Creates parameter panel.
	 * @param parameterType is simulation options, transform, or dynads parameter overrides 
	 * @return the parameter panel
	 */
	private JPanel createPredictorPanel(Object parameterType) {
		AbstractFormPanel formPanel = new AbstractFormPanel();
		List<DynadsController.IDynadsParameter> parameterList = getParametersOfType(parameterType);

		for (DynadsController.IDynadsParameter parameter : parameterList) {
			JLabel label = new JLabel(parameter.toString());
			// The same HTML tip goes on both label and field: the short description in bold, a
			// line break, then the long description.
			String tip = "<html>" + "<b>"+parameter.getShortDescription()+"</b><br>" + parameter.getLongDescription();
			label.setToolTipText(tip);
			
			JTextField control = getParameterControl(parameter);
			control.setToolTipText(tip);
			formPanel.addLabeledComponent(formPanel, label, control);
		}
		// Puts a 5-pixel empty margin on all four sides of the form.
		formPanel.setBorder(BorderFactory.createEmptyBorder(HORIZONTAL_MARGIN, HORIZONTAL_MARGIN, HORIZONTAL_MARGIN, HORIZONTAL_MARGIN));
		
		formPanel.fillPanel(formPanel);
		return formPanel;
	}

	private JTextField getParameterControl(DynadsController.IDynadsParameter parameter) {
		return parameterControls.get(parameter);
	}

	protected void setParameter(DynadsController.IDynadsParameter parameter, String value) {
		JTextField control = parameterControls.get(parameter);
		// A parameter with no field is skipped silently, so values for unknown parameters are
		// dropped.
		if (null!=control) {
			control.setText(value);
		}
	}

	private List<DynadsController.IDynadsParameter> getParametersOfType(Object type) {
		List<DynadsController.IDynadsParameter> parameters = new ArrayList<DynadsController.IDynadsParameter>();
		for (DynadsController.IDynadsParameter parameter : getParameters()) {
			// The type is compared by reference with the tab's type object, not with equals. A
			// parameter whose type is not among getParameterTypes appears on no tab.
			if (parameter.getType() == type) {
				parameters.add(parameter);
			}
		}
		return parameters;
	}

	private Map<DynadsController.IDynadsParameter, String> parseParameterFile(String filename) throws IOException {
		UnicodeReader reader = new UnicodeReader(new FileInputStream(filename), "UTF-8");
		CSVReader csvReader = new CSVReader(reader, ',');
		// Only the first two rows are read: row one holds tags and row two holds values in the
		// same column order. For example, "st,rs" over "50,1" sets the parameter tagged st to 50
		// and the one tagged rs to 1.
		String[] headers = csvReader.readNext();
		String[] values = csvReader.readNext();

		Map<DynadsController.IDynadsParameter, String> parameters = new HashMap<DynadsController.IDynadsParameter, String>();

		int index = 0;
		for (String header : headers) {
			DynadsController.IDynadsParameter parameter = getParameterFromHeader(header);
			if (null != parameter) {
				// If two headers map to the same parameter, the later column overwrites the
				// earlier one in the map.
				parameters.put(parameter, values[index]);
			}
			index++;
		}
		csvReader.close();
		return parameters;
	}

	private DynadsController.IDynadsParameter getParameterFromHeader(String header) {
		for (DynadsController.IDynadsParameter parameter : getParameters()) {
			// Tags match case-insensitively, and the first parameter in getParameters order wins.
			// With no match the method returns null, which the caller skips.
			if (header.equalsIgnoreCase(parameter.getTag())) {
				return parameter;
			}
		}
		return null;
	}
}
