/*
 * Runs a three-step Swing wizard in its own frame that builds one simulation event. The user
 * chooses a node type present in the meta-network, then one node of that type, then the time step
 * at which it is removed or disabled. The step field decides which panel changeStep builds, and
 * each panel's buttons set step and call changeStep, which swaps the panel inside mainPanel. The
 * selectedNodeType, selectedNodeTypeStr and selectedNodeName fields carry choices forward, and
 * every panel makes a new SimulationTimeLine bound to the one shared event. The last Next adds the
 * instance through addEvent, passes the event to MainDialog and hides the frame.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.neartermanalysis.main.OraConstruct;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class SimulationCaseCreateStepByStepWizard {
	private JTextField searchField;
	private int possibleStep;
	private CasosFrame mainFrame;
	/**
	 * Order matters: an index here is the selectedNodeType value, changeStep maps the same index
	 * to the same nodeset name, and addEvent treats the first two entries as the types whose event
	 * type is 1.
	 */
	public static final String[] targetType = {"agent", "organization", "knowledge", "resource"};

	private JTextField txtIsolationTime[] = new JTextField[2];

	private JTextField txtTopNAgent[] = new JTextField[2];

	private JTextField measureByMeasureTimeGap = new JTextField();

	// ↓ main panel
	private JPanel mainPanel;
	// ↓ current panel
	private Box currentBox;

	/**
	 * Current wizard step, 0 to 2 as in the constants below; changeStep reads it to pick the
	 * panel, so it must be set before each changeStep call.
	 */
	private int step;

	/**
	 * Replaced by each panel builder, so it refers to the timeline of the most recently built
	 * panel; addEvent and changeStep2 repaint it.
	 */
	private SimulationTimeLine timeLine;

	public int replication;
	public int length;
	public ReadDynetML metaMat;
	public File outputDir;
	public OraConstruct mainProcedure;
	public MainDialog mainDialog;
	/**
	 * Single event collecting the instances this wizard creates; it is created in the constructor
	 * and handed to MainDialog at the end.
	 */
	public Event event;

	public final String[] panelTitle = {
			"Step by step wizard - Step 1. Choose target node type",
			"Step by step wizard - Step 2. Agent/Organization removal",
			"Step by step wizard - Step 2. Knowledge/Resource disable",
			"Step by step wizard - Step 3. Choose the timing"};

	/**
	 * Step values; the button handlers assign the same numbers as the literals 0, 1 and 2, so
	 * these constants must keep those values.
	 */
	public final int NODETYPESELECTION = 0;
	public final int NODESELECTION = 1;
	public final int TIMINGSELECTION = 2;

	/**
	 * Index into targetType of the chosen type; it is set to the first available type when step 1
	 * is built and set again by that panel's Next button.
	 */
	public int selectedNodeType;
	public String selectedNodeTypeStr;
	/**
	 * Text of the node combo box at the moment Next was pressed; because the box is editable it
	 * may be a title, an ID or typed text.
	 */
	public String selectedNodeName;

	public SimulationCaseCreateStepByStepWizard(int replication, int length,
			ReadDynetML metaMat, File outputDir, MainDialog mainDialog,
			OraConstruct mainProcedure) {
		if (event == null) {
			step = NODETYPESELECTION;
		}
		step = NODESELECTION;
		this.replication = replication;
		this.length = length;
		this.metaMat = metaMat;
		this.outputDir = outputDir;
		this.mainDialog = mainDialog;
		this.mainProcedure = mainProcedure;

		// Created after the fields are assigned and before setupUI, because the node-type panel
		// built there binds its timeline to this event.
		event = new Event();

		mainFrame = new CasosFrame(mainProcedure.getOraController().getPreferencesModel());
		mainFrame.setTitle("Step by step creation");
		mainFrame.setName("Step by step creation");
		// Closing the window only hides it, which has the same effect as the Cancel buttons.
		mainFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		SwingUtilities.updateComponentTreeUI(mainFrame);

		setupUI();
		mainFrame.setSize(900, 380);
		mainFrame.restorePreferredLocation();
		// setupUI has already put the node-type panel on screen, so step is set to 0 to match that
		// panel before the frame is shown.
		step = 0;
		mainFrame.setVisible(true);
	}

	/**
	 * Setup UI.
	 */
	public void setupUI() {

		{
			// Caps for the text fields' maximum size, so BoxLayout does not stretch them past 200
			// by 500.
			int maxW = 200;
			int maxH = 500;

			for (int i = 0; i < 2; i++) {
				txtIsolationTime[i] = new JTextField(4);
			}

			for (int i = 0; i < 2; i++) {
				txtTopNAgent[i] = new JTextField(4);
			}

			for (int i = 0; i < txtIsolationTime.length; i++) {
				txtIsolationTime[i].setMaximumSize(new Dimension(maxW, maxH));
			}
			for (int i = 0; i < txtTopNAgent.length; i++) {
				txtTopNAgent[i].setMaximumSize(new Dimension(maxW, maxH));
			}
			measureByMeasureTimeGap = new JTextField(4);
			measureByMeasureTimeGap.setMaximumSize(new Dimension(maxW, maxH));

			txtIsolationTime[0].setText("2");
			txtIsolationTime[1].setText("2");

			txtTopNAgent[0].setText("10");
			txtTopNAgent[1].setText("10");

			measureByMeasureTimeGap.setText("0");
		}
		// construct UI from top to bottom.

		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainFrame.getContentPane().add(this.mainPanel);

		// The first panel goes at NORTH; later panels placed by changeStep go in the default
		// CENTER position.
		currentBox = makePanelForNodeTypeSelection();
		mainPanel.add(currentBox, BorderLayout.NORTH);
	}

	/**
	 * Rebuilds the panel for the current step from scratch, so the widgets do not show earlier
	 * choices. For step 1, selectedNodeType 0 to 3 picks the agent, organization, knowledge or
	 * resource nodeset, and any step value other than 1 or 2 falls back to the node-type panel.
	 */
	public void changeStep() {

		Box aBox = null;

		if (step == NODESELECTION) {
			if (selectedNodeType == 0) {
				aBox = makePanelForNodeSelection(metaMat.mat
						.getNodeset("agent"));
			}
			if (selectedNodeType == 1) {
				aBox = makePanelForNodeSelection(metaMat.mat
						.getNodeset("organization"));
			}
			if (selectedNodeType == 2) {
				aBox = makePanelForNodeSelection(metaMat.mat
						.getNodeset("knowledge"));
			}
			if (selectedNodeType == 3) {
				aBox = makePanelForNodeSelection(metaMat.mat
						.getNodeset("resource"));
			}
		} else if (step == TIMINGSELECTION) {
			aBox = makePanelForTimingSelection();
		} else {
			aBox = makePanelForNodeTypeSelection();
		}

		// removeAll drops the old panel and its timeline before the new box is added; the
		// revalidate call afterwards makes the layout pick up the change.
		mainPanel.removeAll();
		mainPanel.setLayout(new BorderLayout());
		// The new box is capped at the panel's current on-screen size.
		aBox.setMaximumSize(new Dimension(mainPanel.getSize().width, mainPanel
				.getSize().height));
		mainPanel.add(aBox);
		currentBox = aBox;
		// On steps 1 and 2 the new timeline is repainted once more after it has been added.
		if (step != 0) {
			changeStep2();
		}
		mainPanel.revalidate();
		mainFrame.repaint();
	}

	public void changeStep2() {
		if (timeLine != null) {
			timeLine.repaint();
		}
	}

	/**
	 * Step 1. (step = 0) make panel for node type selection (Agent /
	 * Organization / Knowledge / Resource)
	 */
	private Box makePanelForNodeTypeSelection() {
		// Large width used for every row's minimum, preferred and maximum size, so BoxLayout gives
		// each row the full frame width.
		final int dummyMax = 99999;
		Box box = new Box(BoxLayout.PAGE_AXIS);

		{
			box.setBorder(BorderFactory
					.createTitledBorder("Simulation case create wizard"));
		}

		Box child1Box = new Box(BoxLayout.LINE_AXIS);

		Box TimeLineBox = new Box(BoxLayout.LINE_AXIS);
		{
			TimeLineBox.setBorder(BorderFactory
					.createTitledBorder("Simulation event time line"));
			// A fresh timeline over length time steps that shows the instances already in event;
			// it replaces the timeLine field.
			timeLine = new SimulationTimeLine(this.length);
			timeLine.setupAndShowEvent(event);
			TimeLineBox.add(timeLine);

			TimeLineBox.setMinimumSize(new Dimension(dummyMax, 100));
			TimeLineBox.setPreferredSize(new Dimension(dummyMax, 100));
			TimeLineBox.setMaximumSize(new Dimension(dummyMax, 100));
		}
		box.add(TimeLineBox);

		// Indexed like targetType, so entries stay null for node types missing from the
		// meta-network.
		final JRadioButton[] btn = new JRadioButton[targetType.length];

		Box optionBox = new Box(BoxLayout.LINE_AXIS);
		{
			Box child2Box = new Box(BoxLayout.PAGE_AXIS);
			optionBox.setBorder(BorderFactory.createTitledBorder("Options"));
			child2Box
					.add(new JLabel(
							"<html>Select your target node type to be removed during the simulation</html>"));

			final ButtonGroup taskSelection = new ButtonGroup();

			for (int i = 0; i < targetType.length; i++) {
				if (this.metaMat.mat.getNodeset(targetType[i]) != null)
				// only when meta-network has the corresponded nodeset ->
				// create radio button
				{
					btn[i] = new JRadioButton("<html>" + targetType[i]
							+ "</html>");
					btn[i].setName(targetType[i]);
					taskSelection.add(btn[i]);
					child2Box.add(btn[i]);
				}
			}
			// Selects the first node type that has a radio button.
			for (int i = 0; i < targetType.length; i++) {
				// Example: for a meta-network with no agent nodeset, btn[0] is null, so btn[1]
				// (organization) is selected and selectedNodeType becomes 1.
				if (btn[i] != null) {
					btn[i].setSelected(true);
					selectedNodeType = i;
					break;
				}
			}

			optionBox.add(child2Box);
			optionBox.add(Box.createHorizontalGlue());
		}

		Box buttonBox = new Box(BoxLayout.LINE_AXIS);
		{
			buttonBox.add(Box.createHorizontalGlue());
			{
				JButton nextButton = new JButton("Next");
				buttonBox.add(nextButton);

				nextButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent arg0) {
						step = possibleStep;
						step = 1;

						// The ButtonGroup allows one selection, and getSelectedObjects is non-null
						// only for the selected button, so this loop stores that button's type
						// name and index.
						for (int i = 0; i < targetType.length; i++) {
							if (btn[i] != null
									&& btn[i].getSelectedObjects() != null) {
								selectedNodeTypeStr = targetType[i];
								selectedNodeType = i;
							}
						}
						changeStep();
					}
				});

			}
			buttonBox.add(Box.createHorizontalStrut(20));

			{
				JButton cancelButton = new JButton("Cancel");
				cancelButtonSetup(cancelButton);
				buttonBox.add(cancelButton);
			}

			buttonBox.add(Box.createHorizontalGlue());
		}

		box.add(child1Box);
		box.add(optionBox);
		box.add(buttonBox);

		// Each row gets a minimum, preferred and maximum size of dummyMax wide by its own
		// preferred height, so rows fill the width but never grow taller; the vertical glue below
		// takes any spare height.
		child1Box.setMinimumSize(new Dimension(dummyMax,
				(int) child1Box.getPreferredSize().getHeight()));
		optionBox.setMinimumSize(new Dimension(dummyMax,
				(int) optionBox.getPreferredSize().getHeight()));
		buttonBox.setMinimumSize(new Dimension(dummyMax,
				(int) buttonBox.getPreferredSize().getHeight()));

		child1Box.setPreferredSize(new Dimension(dummyMax,
				(int) child1Box.getPreferredSize().getHeight()));
		optionBox.setPreferredSize(new Dimension(dummyMax,
				(int) optionBox.getPreferredSize().getHeight()));
		buttonBox.setPreferredSize(new Dimension(dummyMax,
				(int) buttonBox.getPreferredSize().getHeight()));

		child1Box.setMaximumSize(new Dimension(dummyMax,
				(int) child1Box.getPreferredSize().getHeight()));
		optionBox.setMaximumSize(new Dimension(dummyMax,
				(int) optionBox.getPreferredSize().height));
		buttonBox.setMaximumSize(new Dimension(dummyMax,
				(int) buttonBox.getPreferredSize().getHeight()));

		Box output = new Box(BoxLayout.PAGE_AXIS);

		output.add(box);
		output.add(Box.createVerticalGlue());

		return output;
	}

	/**
	 * nodeset must be non-null, since its type and size are read as soon as the options row is
	 * built.
	 */
	private Box makePanelForNodeSelection(Nodeset nodeset) {
		final int dummyMax = 99999;
		final Box box = new Box(BoxLayout.PAGE_AXIS);

		{
			box.setBorder(BorderFactory
					.createTitledBorder("Simulation case create wizard"));
		}

		Box child1Box = new Box(BoxLayout.LINE_AXIS);

		{
			Box TimeLineBox = new Box(BoxLayout.LINE_AXIS);
			{
				TimeLineBox.setBorder(BorderFactory
						.createTitledBorder("Simulation event time line"));
				timeLine = new SimulationTimeLine(this.length);
				timeLine.setupAndShowEvent(event);
				TimeLineBox.add(timeLine);

				TimeLineBox.setMinimumSize(new Dimension(dummyMax, 100));
				TimeLineBox.setPreferredSize(new Dimension(dummyMax, 100));
				TimeLineBox.setMaximumSize(new Dimension(dummyMax, 100));
			}
			box.add(TimeLineBox);

		}

		{
			Box optionBox = new Box(BoxLayout.LINE_AXIS);
			{
				Box child2Box = new Box(BoxLayout.PAGE_AXIS);
				Box child3Box = new Box(BoxLayout.LINE_AXIS);
				Box child4Box = new Box(BoxLayout.LINE_AXIS);
				optionBox.setBorder(BorderFactory.createTitledBorder("Options"));

				child3Box.add(new JLabel("<html>Select your target "
						+ nodeset.getType()
						+ " to be removed during the simulation</html>"));

				child3Box.add(Box.createHorizontalGlue());
				child2Box.add(child3Box);

				final JComboBox comboBox = new JComboBox();

				// Each node is listed by its title, or by its ID when it has no title, in nodeset
				// order.
				for (int i = 0; i < nodeset.size(); i++) if (nodeset.getNode(i).getTitle()!= null) {
					comboBox.addItem(nodeset.getNode(i).getTitle());
				} else {
					comboBox.addItem(nodeset.getNode(i).getId());
				}

				comboBox.setSize(200, 50);
				// Editable with auto-completion, so the user can also type a name that is not in
				// the list.
				setupComboBoxForNode(comboBox);
				child4Box.add(comboBox);
				child2Box.add(child4Box);

				optionBox.add(child2Box);
				optionBox.add(Box.createHorizontalGlue());
			}

			Box buttonBox = new Box(BoxLayout.LINE_AXIS);
			{

				buttonBox.add(Box.createHorizontalGlue());

				{
					JButton btn = new JButton("Previous");
					buttonBox.add(btn);

					btn.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent arg0) {
							// Back to step 0, which rebuilds the node-type panel and resets the
							// radio selection to the first available type.
							step = 0;
							changeStep();
						}
					});
				}
				buttonBox.add(Box.createHorizontalStrut(20));

				{
					JButton btn = new JButton("Next");
					buttonBox.add(btn);

					btn.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent arg0) {
							step = 2;
							// Read before changeStep discards this combo box.
							selectedNodeName = (String) comboBox
									.getSelectedItem();
							changeStep();
						}
					});
				}
				buttonBox.add(Box.createHorizontalStrut(20));
				{
					JButton btn = new JButton("Cancel");
					cancelButtonSetup(btn);
					buttonBox.add(btn);
				}

				buttonBox.add(Box.createHorizontalGlue());
			}

			box.add(child1Box);
			box.add(optionBox);
			box.add(buttonBox);

			child1Box.setMinimumSize(new Dimension(dummyMax,
					(int) child1Box.getPreferredSize().getHeight()));
			optionBox.setMinimumSize(new Dimension(dummyMax,
					(int) optionBox.getPreferredSize().getHeight()));
			buttonBox.setMinimumSize(new Dimension(dummyMax,
					(int) buttonBox.getPreferredSize().getHeight()));

			child1Box.setPreferredSize(new Dimension(dummyMax,
					(int) child1Box.getPreferredSize().getHeight()));
			optionBox.setPreferredSize(new Dimension(dummyMax,
					(int) optionBox.getPreferredSize().getHeight()));
			buttonBox.setPreferredSize(new Dimension(dummyMax,
					(int) buttonBox.getPreferredSize().getHeight()));

			child1Box.setMaximumSize(new Dimension(dummyMax,
					(int) child1Box.getPreferredSize().getHeight()));
			optionBox.setMaximumSize(new Dimension(dummyMax,
					(int) optionBox.getPreferredSize().height));
			buttonBox.setMaximumSize(new Dimension(dummyMax,
					(int) buttonBox.getPreferredSize().getHeight()));

		}

		Box output = new Box(BoxLayout.PAGE_AXIS);

		output.add(box);
		output.add(Box.createVerticalGlue());

		return output;
	}

	private void setupComboBoxForNode(JComboBox box) {
		box.setEditable(true);
		AutoCompletion.enable(box);
	}

	private Box makePanelForTimingSelection() {
		final int dummyMax = 99999;
		final Box box = new Box(BoxLayout.PAGE_AXIS);

		{
			box.setBorder(BorderFactory
					.createTitledBorder("Simulation case create wizard"));
		}

		Box child1Box = new Box(BoxLayout.LINE_AXIS);

		{
			Box TimeLineBox = new Box(BoxLayout.LINE_AXIS);
			{
				TimeLineBox.setBorder(BorderFactory
						.createTitledBorder("Simulation event time line"));
				timeLine = new SimulationTimeLine(this.length);
				timeLine.setupAndShowEvent(event);
				TimeLineBox.add(timeLine);

				TimeLineBox.setMinimumSize(new Dimension(dummyMax, 100));
				TimeLineBox.setPreferredSize(new Dimension(dummyMax, 100));
				TimeLineBox.setMaximumSize(new Dimension(dummyMax, 100));
			}
			box.add(TimeLineBox);

		}

		{
			Box optionBox = new Box(BoxLayout.LINE_AXIS);
			{
				Box child2Box = new Box(BoxLayout.PAGE_AXIS);
				Box child3Box = new Box(BoxLayout.LINE_AXIS);
				Box child4Box = new Box(BoxLayout.LINE_AXIS);
				optionBox.setBorder(BorderFactory.createTitledBorder("Options"));

				child3Box
						.add(new JLabel(
								"<html>At what time-step should the target be removed?</html>"));

				child3Box.add(Box.createHorizontalGlue());
				child2Box.add(child3Box);

				final JComboBox comboBox = new JComboBox();

				// One entry per time step from 0 to length - 1; for example, length 5 gives the
				// choices 0 through 4.
				for (int i = 0; i < length; i++) {
					comboBox.addItem(i + "");
				}

				comboBox.setSize(200, 50);
				child4Box.add(comboBox);
				child2Box.add(child4Box);

				optionBox.add(child2Box);
				optionBox.add(Box.createHorizontalGlue());
			}

			Box buttonBox = new Box(BoxLayout.LINE_AXIS);
			{
				buttonBox.add(Box.createHorizontalGlue());

				{
					JButton btn = new JButton("Previous");
					buttonBox.add(btn);

					btn.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent arg0) {
							// Back to step 1, rebuilt for the type still held in selectedNodeType.
							step = 1;
							changeStep();
						}
					});
				}
				buttonBox.add(Box.createHorizontalStrut(20));

				{
					JButton btn = new JButton("Next");
					buttonBox.add(btn);

					btn.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent arg0) {
							// The items are the strings added above and this box is not editable,
							// so parsing the selected item gives the chosen time step.
							int time = new Integer((String) comboBox
									.getSelectedItem()).intValue();
							addEvent(selectedNodeTypeStr, selectedNodeName,
									time);

							// The shared event, with every instance added so far, is passed as a
							// one-element array.
							Event[] aEvent = new Event[1];
							aEvent[0] = event;
							mainDialog.addSimulationCases(aEvent);
							// The frame is hidden, not disposed.
							mainFrame.setVisible(false);

						}
					});
				}
				buttonBox.add(Box.createHorizontalStrut(20));
				{
					JButton btn = new JButton("Cancel");
					cancelButtonSetup(btn);
					buttonBox.add(btn);
				}

				buttonBox.add(Box.createHorizontalGlue());
			}

			box.add(child1Box);
			box.add(optionBox);
			box.add(buttonBox);

			child1Box.setMinimumSize(new Dimension(dummyMax,
					(int) child1Box.getPreferredSize().getHeight()));
			optionBox.setMinimumSize(new Dimension(dummyMax,
					(int) optionBox.getPreferredSize().getHeight()));
			buttonBox.setMinimumSize(new Dimension(dummyMax,
					(int) buttonBox.getPreferredSize().getHeight()));

			child1Box.setPreferredSize(new Dimension(dummyMax,
					(int) child1Box.getPreferredSize().getHeight()));
			optionBox.setPreferredSize(new Dimension(dummyMax,
					(int) optionBox.getPreferredSize().getHeight()));
			buttonBox.setPreferredSize(new Dimension(dummyMax,
					(int) buttonBox.getPreferredSize().getHeight()));

			child1Box.setMaximumSize(new Dimension(dummyMax,
					(int) child1Box.getPreferredSize().getHeight()));
			optionBox.setMaximumSize(new Dimension(dummyMax,
					(int) optionBox.getPreferredSize().height));
			buttonBox.setMaximumSize(new Dimension(dummyMax,
					(int) buttonBox.getPreferredSize().getHeight()));

		}

		Box output = new Box(BoxLayout.PAGE_AXIS);

		output.add(box);
		output.add(Box.createVerticalGlue());

		return output;
	}

	/**
	 * Appends one instance to the shared event and redraws the timeline; nodeType must be
	 * non-null, since equalsIgnoreCase is called on it.
	 */
	private void addEvent(String nodeType, String nodeName, int timing) {
		int index = -1;
		int eventType = -1;
		// agents and organizations stop working (1), others stop functioning (3)
		if (nodeType.equalsIgnoreCase(targetType[0])
				|| nodeType.equalsIgnoreCase(targetType[1])) {
			eventType = 1;
		} else {
			eventType = 3;
		}

		// When the chosen text resolves as a title, the instance stores its ID plus the title;
		// otherwise the text is stored where the ID goes and the title is null.
		if (metaMat.getIDfromTitle(nodeName) != null) {
			event.addEventInstance(nodeType, metaMat.getIDfromTitle(nodeName),
					nodeName, timing, eventType);
		} else {
			event.addEventInstance(nodeType, nodeName, null, timing, eventType);
		}
		// Rebinding the timeline to the event makes the new instance appear on it.
		timeLine.setupAndShowEvent(event);
		timeLine.repaint();
		mainFrame.repaint();
	}

	private void cancelButtonSetup(JButton btn) {
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hides the frame like the close button does; the wizard and its event stay in
				// memory.
				mainFrame.hide();
			}
		});
	}
}
