/*
 * Adds a toolbar row that hides map links by value: a combo box picks a comparison and a spinner
 * picks the number. A change to either control sends the current operand and currentEdgeWeight to
 * the location network's updateModelOnlyLinks. The enum's display text labels the combo entries.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.CasosToolBar;
import edu.cmu.casos.Utils.MenuBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GISLinkToolbar extends CasosToolBar {
	private AbstractGISFrame frame;
	public GISController controller;
	private JComboBox<Operand> operandSelection;
	private JSpinner theSpinner;
	private JFormattedTextField ftf;
	/**
	 * Kept in step with the spinner by its change listener, and starts at the spinner's initial
	 * value of 0.0.
	 */
	double currentEdgeWeight = 0.0;

	public GISLinkToolbar(AbstractGISFrame gisFrame) {
		// The frame's controller and menu manager must already exist, so this toolbar can only be
		// built after the frame's menus.
		super(gisFrame.getController().getOraController(), gisFrame.getMenuManager().getMenuActionMap());
		setName("OraGIS Tools");
		controller = gisFrame.getController();
		frame = gisFrame;

		initializeElements();


		operandSelection.setMaximumSize(new Dimension(200, 25));
		theSpinner.setMaximumSize(new Dimension (60, 25));

		add(new JLabel("Hide links with value:"));
		add(Box.createRigidArea(new Dimension(5, 0)) );
		add(operandSelection);
		add(Box.createRigidArea(new Dimension(5, 0)) );
		add(theSpinner);
		addSeparator();
	}

	private void updateLinkFilters() {
		Operand operand = (Operand) operandSelection.getSelectedItem();
		controller.getLocationNetwork().updateModelOnlyLinks(operand, currentEdgeWeight);
	}

	private void initializeElements() {
		// The first enum value is selected from the start. The listener is attached only
		// afterwards, so no filter is applied until the user changes one of the controls.
		operandSelection = new JComboBox<>(Operand.values());
		operandSelection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				updateLinkFilters();
			}
		});

		// Starts at 0.0 with a range of plus or minus 1e10 and a step of 0.05, so one click up
		// from the start gives 0.05.
		SpinnerNumberModel doubleSpinnerModel  = new SpinnerNumberModel(0.0, -10000000000.0, 10000000000.0, .05);
		theSpinner = new JSpinner(doubleSpinnerModel);
		theSpinner.setEditor(new JSpinner.NumberEditor(theSpinner, "0.00"));

		ftf = ((JSpinner.DefaultEditor)theSpinner.getEditor()).getTextField();
		// The text field shows three columns, and the editor's pattern displays two decimals.
		ftf.setColumns(3);


		// Update the link filters when the edge value changes
		theSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				Object value = theSpinner.getValue();
				// The double model normally gives a Double. For any other type, the number is
				// parsed from the editor's text instead.
				if (value instanceof Double) {
					currentEdgeWeight = (double) value;
				}
				else {
					currentEdgeWeight = Double.parseDouble(ftf.getText().toString());
				}
				updateLinkFilters();
			}
		});
	}


	@Override
	public CasosFrame getFrame() {
		return frame;
	}

	public enum Operand {
		LESS_THAN("Less Than"),
		EQUALS("Equals"),
		GREATER_THAN("Greather Than");

		private final String text;

		private Operand(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			// The combo box shows this text instead of the constant name.
			return text;
		}
	}

	@Override
	protected List<MenuBuilder.CasosAction> createDefaultActionList(){
		return null;
	}


}
