/*
 * Builds the simulation setup screen out of components that the MainDialog owns. It lays out the
 * two settings fields for replications and time points, a row of case buttons, a timeline, the
 * case list and the Execute and Cancel buttons. The handlers for most buttons and fields are
 * attached by dialog methods, while the two arrow buttons get their listeners here. The
 * constructor also assigns timeLine, simulationBox, lblAdvancedRunInfo and simulationPane on the
 * dialog. Before construction, the dialog's settingAdvancedField, metaFileName and dynamicNet must
 * already exist, and fields 0 and 1 must hold integer text.
 */
package edu.cmu.casos.neartermanalysis.backup;

import edu.cmu.casos.neartermanalysis.gui.MainDialog;
import edu.cmu.casos.neartermanalysis.gui.SimulationTimeLine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Swing Panel which displays the defaults for Simulation. 
 *
 */
public class SimulationStrategyInputPanel extends JPanel {
	/** Dialog whose fields and handlers this panel uses **/
	public MainDialog dialog;

	/** Constructor building the simulation settings, input data and execution controls **/
	public SimulationStrategyInputPanel(final MainDialog dialog) {

		// Advanced Settings
		this.dialog = dialog;
		// Outer settings box holding the global parameters, case buttons, timeline and case list;
		// further down its maximum height is set to 99999 so it takes up any spare vertical space.
		Box advancedVB = new Box(BoxLayout.PAGE_AXIS);

		advancedVB.setBorder(BorderFactory.createTitledBorder("Settings"));

		// every settings field gets the preferred height of the first field as its maximum size
		int maxHeight = (int) dialog.settingAdvancedField[0].getPreferredSize()
				.getHeight();
		int maxWidthForLabelRemove = (int) dialog.settingAdvancedField[0]
				.getPreferredSize().getHeight();

		// Every settings field, not only the two placed below, is capped at a size taken from
		// field 0's preferred size, so that BoxLayout cannot stretch the fields across the whole
		// row.
		for (int i = 0; i < dialog.settingAdvancedField.length; i++)
			dialog.settingAdvancedField[i].setMaximumSize(new Dimension(
					maxWidthForLabelRemove, maxHeight));

		Box advancedVB_SIM = new Box(BoxLayout.PAGE_AXIS);
		advancedVB_SIM.setBorder(BorderFactory
				.createTitledBorder("Global parameters"));

		Box advancedHB_SIMRepeat = new Box(BoxLayout.LINE_AXIS);
		advancedHB_SIMRepeat.setBorder(BorderFactory
				.createEmptyBorder(5, 5, 5, 5));
		advancedHB_SIMRepeat
				.add(new JLabel(
						"The number of replications - The replications mean repeated simulations with a same simulation setup and different random seeds."));
		advancedHB_SIMRepeat.add(Box.createHorizontalGlue());
		// Field 0 holds the replication count; its text is parsed further down for the run summary
		// label.
		advancedHB_SIMRepeat.add(dialog.settingAdvancedField[0]);
		dialog.changeReplicationEvent(dialog.settingAdvancedField[0]);

		advancedVB_SIM.add(advancedHB_SIMRepeat);

		Box advancedHB_SIMTimePeriod = new Box(BoxLayout.LINE_AXIS);
		advancedHB_SIMTimePeriod.setBorder(BorderFactory.createEmptyBorder(5,
				5, 5, 5));
		advancedHB_SIMTimePeriod
				.add(new JLabel(
						"The number of simulated time-points - The number of simulated time points determines the length of each simulation. Dynet will iterate the agent interactions for the number of times"));
		advancedHB_SIMTimePeriod.add(Box.createHorizontalGlue());
		// Field 1 holds the number of time points; its text is parsed further down to size the
		// SimulationTimeLine.
		advancedHB_SIMTimePeriod.add(dialog.settingAdvancedField[1]);
		advancedVB_SIM.add(advancedHB_SIMTimePeriod);
		dialog.changeTimePointEvent(dialog.settingAdvancedField[1]);

		advancedVB.add(advancedVB_SIM);

		Box simulationstbox = new Box(BoxLayout.LINE_AXIS);
		simulationstbox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// The four case buttons are handed to dialog methods; this panel adds no listener to them
		// itself.
		JButton addRowButton = new JButton("Add new simulation instances");
		dialog.showSimulationCaseCreateWizard(addRowButton);
		simulationstbox.add(Box.createHorizontalGlue());
		simulationstbox.add(addRowButton);

		simulationstbox.add(Box.createHorizontalStrut(50));
		JButton removeRowButton = new JButton(
				"Remove the selected list from the simulation list");
		dialog.removeSelectedIsolationCases(removeRowButton);
		simulationstbox.add(removeRowButton);

		simulationstbox.add(Box.createHorizontalStrut(50));
		JButton removeAllRowButton = new JButton(
				"Remove all the simulations");
		dialog.removeAllIsolationCases(removeAllRowButton);
		simulationstbox.add(removeAllRowButton);

		simulationstbox.add(Box.createHorizontalStrut(50));
		JButton selectButton = new JButton("Edit the selected simulation");
		dialog.editHighlightedCase(selectButton);
		simulationstbox.add(selectButton);

		simulationstbox.add(Box.createHorizontalStrut(50));
		
		// moves the selection one row up
		JButton jButton = new JButton("<");
		jButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow returns -1 when nothing is selected, so the check below covers
				// both "no selection" and "already at the first row". For example, row 3 selected
				// becomes row 2.
				int index = dialog.simulationTable.getSelectedRow();
				if(index <=0)
					return;
				
				index--;
				dialog.simulationTable.setRowSelectionInterval(index, index );
				
				// The timeline, table and frame are repainted so the new selection shows at once.
				dialog.timeLine.repaint();
				dialog.simulationTable.repaint();
				dialog.mainFrame.repaint();
				
			}
		});
		
		simulationstbox.add(jButton);
		
		simulationstbox.add(Box.createHorizontalStrut(10));

		// moves the selection one row down
		JButton jButton2 = new JButton(">");
		jButton2.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				int index = dialog.simulationTable.getSelectedRow();
				// The upper bound comes from the length of dialog.cases, not from the table's row
				// count. With no selection the index goes from -1 to 0, which selects the first
				// row.
				if(index ==dialog.cases.length-1)
					return;
				
				index++;
				dialog.simulationTable.setRowSelectionInterval(index, index );
				
				dialog.timeLine.repaint();
				dialog.simulationTable.repaint();
				dialog.mainFrame.repaint();
				
			}
		});
		
		simulationstbox.add(jButton2);
	
		simulationstbox.add(Box.createHorizontalGlue());
		// Setting minimum, preferred and maximum width to 99999 at the current minimum height
		// makes the button row span the full width while keeping a fixed height.
		simulationstbox.setMinimumSize(new Dimension(99999,
				(int) simulationstbox.getMinimumSize().getHeight()));
		simulationstbox.setPreferredSize(new Dimension(99999,
				(int) simulationstbox.getMinimumSize().getHeight()));
		simulationstbox.setMaximumSize(new Dimension(99999,
				(int) simulationstbox.getMinimumSize().getHeight()));
		advancedVB.add(simulationstbox);

		////////////// Simulation Time Line ///////////////
		Box simulationetlines = new Box(BoxLayout.LINE_AXIS);
		simulationetlines.setBorder(BorderFactory
				.createTitledBorder("Simulation time line"));
		// new Integer throws NumberFormatException if field 1 is not an integer. The timeline is
		// stored on the dialog, so the arrow buttons above repaint this same instance.
		dialog.timeLine = new SimulationTimeLine(new Integer(
				dialog.settingAdvancedField[1].getText()));

		simulationetlines.add(dialog.timeLine);
		// Fixed strip 100 pixels tall at any width.
		simulationetlines.setMaximumSize(new Dimension(99999, 100));
		simulationetlines.setPreferredSize(new Dimension(99999, 100));

		simulationetlines.setMinimumSize(new Dimension(99999, 100));
		advancedVB.add(simulationetlines);

		/////////////// Simulation Case List ///////////////
		dialog.simulationBox = new Box(BoxLayout.PAGE_AXIS);
		dialog.simulationBox.setBorder(BorderFactory
				.createTitledBorder("Cases to simulate"));

		Box runInfoBox = new Box(BoxLayout.LINE_AXIS);
		runInfoBox.add(Box.createHorizontalGlue());

		// Integer.valueOf throws NumberFormatException when field 0 is not numeric.
		int replications = Integer.valueOf(dialog.settingAdvancedField[0]
				.getText());

		// With no cases yet, the count is taken as 1, so the label still shows a total. For
		// example, 4 cases and 10 replications give "Total 40 runs = 4 simulation cases X 10
		// replications for each case".
		int cases = 1;
		if (dialog.cases == null) {
			cases = 1;
		} else
			cases = dialog.cases.length;

		dialog.lblAdvancedRunInfo = new JLabel("Total " + cases * replications
				+ " runs = " + cases + " simulation cases X " + replications
				+ " replications for each case");
		dialog.lblAdvancedRunInfo.setFont(new Font("Serif", Font.BOLD, 15));
		runInfoBox.add(dialog.lblAdvancedRunInfo, BorderLayout.CENTER);
		runInfoBox.add(Box.createHorizontalGlue());

		dialog.simulationBox.add(runInfoBox);

		// without intelligence data only an empty placeholder panel is shown
		if (dialog.metaMat == null || dialog.metaMat.intel == null) {
			dialog.simulationPane = new JPanel();

			dialog.simulationPane.setMinimumSize(new Dimension(99999, 200));
			dialog.simulationPane.setPreferredSize(new Dimension(99999, 200));
			dialog.simulationPane.setMaximumSize(new Dimension(99999, 200));
		} else
			dialog.simulationPane = dialog.makeSimulationListPanel();

		dialog.simulationBox.add(dialog.simulationPane);

		advancedVB.add(dialog.simulationBox);

		/////////// MetaMatrix name ///////////////

		Box mainHVBoxInput = new Box(BoxLayout.PAGE_AXIS);
		mainHVBoxInput.setBorder(BorderFactory
				.createTitledBorder("Input Data"));

		Box mainHVBoxInputFile = new Box(BoxLayout.LINE_AXIS);
		mainHVBoxInputFile.setBorder(BorderFactory.createEmptyBorder(5, 5, 5,
				5));
		JLabel metamatrixname = new JLabel("MetaMatrix name");
		// The name field is read-only and shows the id of dynamicNet, which must be non-null at
		// this point.
		dialog.metaFileName[1].setEditable(false);
		dialog.metaFileName[1].setText(dialog.dynamicNet.getId());

		mainHVBoxInputFile.add(metamatrixname);
		mainHVBoxInputFile.add(Box.createRigidArea(new Dimension(7, 0)));
		mainHVBoxInputFile.add(dialog.metaFileName[1]);

		mainHVBoxInput.add(mainHVBoxInputFile);

		/////////// Execution Button ///////////

		Box mainVBox2LineButtons = new Box(BoxLayout.PAGE_AXIS);

		Box mainVBoxOutputButtom = new Box(BoxLayout.LINE_AXIS);
		mainVBoxOutputButtom.setBorder(BorderFactory.createEmptyBorder(5, 5, 5,
				5));
		mainVBoxOutputButtom.add(Box.createHorizontalGlue());
		JButton execute = new JButton("Execute");
		dialog.executeButtonSetup(execute);
		mainVBoxOutputButtom.add(execute);
		mainVBoxOutputButtom.add(Box.createRigidArea(new Dimension(10, 0)));
		JButton cancel = new JButton("Cancel");
		dialog.cancelButtonSetup(cancel);
		mainVBoxOutputButtom.add(cancel);

		mainVBox2LineButtons.add(mainVBoxOutputButtom);

		// 99999 serves as an unbounded width. The input and button sections are capped at their
		// preferred heights, so on resize only the settings box grows vertically.
		int x = 99999;
		int y = (int) mainHVBoxInput.getPreferredSize().getHeight();
		int y2 = (int) mainVBox2LineButtons.getPreferredSize().getHeight();

		advancedVB.setMaximumSize(new Dimension(x, 99999));
		mainHVBoxInput.setMaximumSize(new Dimension(x, y));
		mainVBox2LineButtons.setMaximumSize(new Dimension(x, y2));

		// The order of the add calls fixes the top-to-bottom order: input data, then settings,
		// then buttons.
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(mainHVBoxInput);
		panel.add(advancedVB);
		panel.add(mainVBox2LineButtons);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

	}
}
