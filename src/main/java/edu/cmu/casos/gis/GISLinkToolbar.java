/*
 * Builds a toolbar row that hides links by comparing each link's value with a threshold, using an
 * operand combo box (less than, equals, greater than) and a number spinner. Either control firing
 * calls updateLinkFilters, which hands the selected operand and the cached currentEdgeWeight to
 * the controller's location network. The spinner listener refreshes currentEdgeWeight before
 * updating, while the combo listener reuses whatever value the spinner last stored.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.CasosToolBar;
import edu.cmu.casos.util.MenuBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The tool bar for the link view of ORA-GIS.
 *
 */
public class GISLinkToolbar extends CasosToolBar {

	/** Enumeration used for link hide filter. */
	public enum Operand {
		LESS_THAN("Less Than"),
		EQUALS("Equals"),
		GREATER_THAN("Greather Than");
		
		/**
		 * Display label returned by toString, which the combo box shows for each item.
		 */
		private final String text;
		
		/**
		 * Constructor.
		 * @param text
		 */
		private Operand(String text) {
			this.text = text;
		}
		
		@Override
		public String toString() {
			return text;
		}
	};
	
	private AbstractGISFrame frame;
	public GISController controller;
	
	private JComboBox<Operand> operandSelection;
	private JSpinner theSpinner;
	private JFormattedTextField ftf;
	
	/**
	 * Threshold cached from the spinner; it starts at 0.0 like the spinner model, so changing the
	 * operand before touching the spinner filters against 0.0.
	 */
	double currentEdgeWeight = 0.0;
	/**
	 * Constructor.
	 * @param frame
	 */
	public GISLinkToolbar(AbstractGISFrame frame) {
		super(frame.getController().getOraController(), frame.getMenuManager().getMenuActionMap());
        setName("OraGIS Tools");
		controller = frame.getController();
		this.frame = frame;
		
		// Must run before the sizing and add calls below, because it creates operandSelection and
		// theSpinner.
		initializeElements();
		operandSelection.setMaximumSize(new Dimension(200, 25));
		theSpinner.setMaximumSize(new Dimension(60, 25));
		
		add(new JLabel("Hide links with value:"));
		add(Box.createRigidArea(new Dimension(5, 0)));
		add(operandSelection);
		add(Box.createRigidArea(new Dimension(5, 0)));
		add(theSpinner);
		addSeparator();
	}

	
	/**
	 * Updates the link filters and associated links in the model.
	 */
	private void updateLinkFilters() {
		Operand selectedItem = (Operand) operandSelection.getSelectedItem();
		// The operand is read fresh on every call, while the weight comes from the field the
		// spinner listener keeps current.
		controller.getLocationNetwork().updateModelOnlyLinks(selectedItem, currentEdgeWeight);
	}
	
	/**
	 * Initialize the toolbar elements.
	 */
	private void initializeElements() {
		// Order to GUI Elements
		operandSelection = new JComboBox<>(Operand.values());
		operandSelection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateLinkFilters();
			}
		});
		
		// Value to GUI Elements
		SpinnerNumberModel model = new SpinnerNumberModel(0.0, -1e10, 1e10, 0.05);
		theSpinner = new JSpinner(model);
		// The "0.00" pattern shows two decimals, enough to display the 0.05 step exactly.
		theSpinner.setEditor(new JSpinner.NumberEditor(theSpinner, "0.00"));
		// The editor's text field is kept as a fallback source when the spinner value is not a
		// Double.
		ftf = ((JSpinner.DefaultEditor)theSpinner.getEditor()).getTextField();
		ftf.setColumns(3);
		theSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				Object value = theSpinner.getValue();
				// A SpinnerNumberModel built from double arguments normally holds Double values;
				// otherwise the editor text is parsed, and on a ParseException the previous weight
				// is kept and the filter is still reapplied with it.
				if (value instanceof Double) {
					currentEdgeWeight = (Double)value;
				} else {
					try {
						currentEdgeWeight = CasosNumberFormat.doubleValue(ftf.getText().toString());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
				updateLinkFilters();
			}
		});
	}
	
	
	@Override
	public CasosFrame getFrame() {
		return frame;
	}

	@Override
	protected List<MenuBuilder.CasosAction> createDefaultActionList() {
		return null;
	}

}
