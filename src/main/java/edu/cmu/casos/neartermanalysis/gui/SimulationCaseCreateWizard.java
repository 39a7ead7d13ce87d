/*
 * Runs a Swing wizard that builds near-term-analysis simulation cases and passes them to the
 * owning MainDialog through addSimulationCases. Four CasosFrames are indexed by the step field: 0
 * picks the mode, 1 edits custom events, 2 sets up single isolations and 3 sets up multiple
 * isolations. Each frame has one BorderLayout panel. changeStep hides the frame named by
 * previousStep and rebuilds the panel for step; changeStep2 then fills the node-type and measure
 * sub-boxes that the builder left empty. Step 4 instead hides every frame and opens
 * SimulationCaseCreateStepByStepWizard. The custom mode edits one shared Event through isolation
 * tables, a timeline and an event table, all refreshed together; the other modes write choices
 * into metaMat.intel and let NearTermAnalysis generate the cases.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.neartermanalysis.core.NearTermAnalysis;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.IntelligenceReport;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.neartermanalysis.main.OraConstruct;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class SimulationCaseCreateWizard {

	/**
	 * Filter text for the isolation tables; created with the custom-event panel and read by the
	 * table listeners, which skip filtering while it is null.
	 */
	private JTextField searchField;
	/**
	 * Mode chosen by the radio buttons on the first frame; copied into step only when Next is
	 * pressed, so clicking a radio alone changes nothing on screen.
	 */
	private int possibleStep;
	/**
	 * Four frames, one for each step value 0 to 3; step 4 has no frame here.
	 */
	private CasosFrame[] mainFrame;
	/**
	 * Index 0 feeds the single-isolation panel and index 1 the multiple-isolation panel. The
	 * fields are created once in setupUI and reused by every rebuild, so typed values survive
	 * leaving and returning to a panel.
	 */
	private JTextField[] txtIsolationTime = new JTextField[2];
	/**
	 * Cut-off fields, indexed like txtIsolationTime; both start at 10.
	 */
	private JTextField[] txtTopNAgent = new JTextField[2];
	/**
	 * Time gap for the multiple-isolation mode; this instance is replaced in setupUI, where its
	 * text starts at 0.
	 */
	private JTextField measureByMeasureTimeGap = new JTextField();
	/**
	 * Order mode for multiple isolations, parsed from the name of the clicked radio button: 1
	 * descending, 2 ascending, 3 random. Starts at 1 to match the preselected Descending button.
	 */
	private int measureByMeasurePermuteMode = 1;

	/**
	 * Empty holders created by the two isolation panel builders and filled later by changeStep2.
	 * The setup methods compare their argument by identity with advanceNodeSet and
	 * advanceMeasureSet1 to decide which checkbox array or list field to fill.
	 */
	private Box advanceNodeSet;
	private Box advanceNodeSet2;
	private Box advanceMeasureSet1;
	private Box advanceMeasureSet2;
	/**
	 * Measure lists for the single (1) and multiple (2) modes; their selected indices are written
	 * into metaMat.intel.activeMeasures when cases are added.
	 */
	private JList lstMeasureSet1;
	private JList lstMeasureSet2;

	// 0 = initial selection
	// 1 = custom event
	// 2 = one by one
	// 3 = measure by measure
	// 4 = step by step wizard
	private int previousStep = 0;

	/**
	 * One checkbox per intel nodeset, index p matching metaMat.intel.intelNodes; this array
	 * belongs to the single-isolation panel and chkAdvanceNodeset2 to the multiple one.
	 */
	private JCheckBox[] chkAdvanceNodeset;

	private JCheckBox[] chkAdvanceNodeset2;
	/**
	 * Holds the filter row and the nodeset tabs on the custom-event frame; repainted after each
	 * selection, filter or add.
	 */
	private Box isolationBox;
	/**
	 * This array and isolationTable and isolationModel run in parallel, one slot per
	 * IntelligenceReport.nodeSetName entry. A slot is filled only when its nodeset exists in
	 * intelNodes and has an inputCSVFile, so the others stay null.
	 */
	private TableSortAndFilter[] isolationSortAndFilter;
	private JTabbedPane isolationPane;

	private JTable[] isolationTable;
	private IsolationNodeSelectionModel[] isolationModel;
	/**
	 * Set while a table listener re-fires a change on its own model, so the nested notification
	 * refreshes but does not re-fire again and recurse.
	 */
	private boolean refiringIsolationChange = false;

	/**
	 * Content panel of each frame, same index; changeStep clears and refills the one for the new
	 * step.
	 */
	private JPanel[] mainPanel;
	private Box currentBox;
	/**
	 * Index of the frame and panel being shown. Cancel reads it at click time; the add-simulation
	 * handlers capture their frame when built.
	 */
	private int step;
	/**
	 * Timeline for the custom-event frame, created with length time points and given the event
	 * again after each edit.
	 */
	private SimulationTimeLine timeLine;
	private JTable eventTable;

	/**
	 * Table model over event for the event list; reused when the list panel is rebuilt and set to
	 * null on return to step 0.
	 */
	private SimulationEventSelectionModel eventListModel;

	/**
	 * Holder whose only child is swapped for a fresh event table after each edit.
	 */
	private Box panelEventList;

	/**
	 * Replications per case, copied into SimulationSetting.replication_count.
	 */
	public int replication;

	/**
	 * Number of simulation time periods, copied into SimulationSetting.timeperiod_count and used
	 * as the timeline length.
	 */
	public int length;

	/**
	 * Source of the intelligence report (metaMat.intel) whose nodesets, measures and active flags
	 * this wizard reads and changes.
	 */
	public ReadDynetML metaMat;

	public File outputDir;

	public OraConstruct mainProcedure;

	public MainDialog mainDialog;

	/**
	 * Custom scenario being edited; shared by the timeline, the event list model and the add and
	 * remove handlers, and passed to mainDialog as a single case.
	 */
	public Event event;

	/**
	 * A non-null event opens the wizard directly on the custom-event frame with that event
	 * preloaded; a null event opens the mode-choice frame.
	 */
	public SimulationCaseCreateWizard(int replication, int length, ReadDynetML metaMat, File outputDir,
			MainDialog mainDialog, OraConstruct mainProcedure, Event event) {

		// 0 is selection
		if (event == null) {
			step = 0;
		}
		// step is 1 while setupUI runs, whatever event is, so a changeStep call there builds into
		// panel 1. For a null event, step is put back to 0 below before the first frame is shown.
		step = 1;
		this.replication = replication;
		this.length = length;
		this.metaMat = metaMat;
		this.outputDir = outputDir;
		this.mainDialog = mainDialog;

		this.mainProcedure = mainProcedure;
		this.event = event;

		this.mainFrame = new CasosFrame[4];

		for (int i = 0; i < mainFrame.length; i++) {
			mainFrame[i] = new CasosFrame(mainProcedure.getOraController().getPreferencesModel());
			mainFrame[i].setTitle("Near Term Analysis - Simulation scenario create wizard");
			mainFrame[i].setName("Near Term Analysis - Simulation scenario create wizard7" + i);
			// Closing only hides a frame, so the wizard's fields and the other frames keep their
			// state.
			mainFrame[i].setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			SwingUtilities.updateComponentTreeUI(mainFrame[i]);

		}

		// setupUI needs the frames to exist, because it puts a panel in each and may show frame 1
		// through changeStep.
		setupUI();

		// Frame 1 holds the timeline, event list and isolation tables, so it is taller than the
		// other three.
		mainFrame[0].setSize(900, 380);
		mainFrame[1].setSize(900, 600);
		mainFrame[2].setSize(900, 380);
		mainFrame[3].setSize(900, 380);

		mainFrame[0].restorePreferredLocation();
		mainFrame[1].restorePreferredLocation();
		mainFrame[2].restorePreferredLocation();
		mainFrame[3].restorePreferredLocation();

		// first panel
		if (event == null) {
			// Back to 0 so Next, and Cancel on the first frame, act on frame 0.
			step = 0;
			mainFrame[0].setVisible(true);
		} else {

			mainFrame[1].setVisible(true);
		}
	}

	public SimulationCaseCreateWizard(int replication, int length, ReadDynetML metaMat, File outputDir,
			MainDialog mainDialog, OraConstruct mainProcedure) {
		// Starts with no event, so the wizard opens on the mode-choice frame.
		this(replication, length, metaMat, outputDir, mainDialog, mainProcedure, null);
	}

	/**
	 * Creates the shared parameter fields and one panel per frame. With an event it builds the
	 * custom-event panel through changeStep; without one it builds the mode-choice panel into
	 * frame 0.
	 */
	public void setupUI() {
		int height = 500;
		int width = 200;

		// The fields are built before any panel so each panel builder can place them. The 200 by
		// 500 maximum keeps a BoxLayout row from stretching a 4-column field across the frame.
		for (int i = 0; i < 2; i++) {
			this.txtIsolationTime[i] = new JTextField(4);
		}
		for (int i = 0; i < 2; i++) {
			txtTopNAgent[i] = new JTextField(4);
		}

		for (int i = 0; i < txtIsolationTime.length; i++) {
			this.txtIsolationTime[i].setMaximumSize(new Dimension(width, height));
		}

		for (int i = 0; i < txtTopNAgent.length; i++) {
			this.txtTopNAgent[i].setMaximumSize(new Dimension(width, height));
		}

		measureByMeasureTimeGap = new JTextField(4);
		measureByMeasureTimeGap.setMaximumSize(new Dimension(width, height));

		this.txtIsolationTime[0].setText("2");
		this.txtIsolationTime[1].setText(("2"));
		this.txtTopNAgent[0].setText(("10"));
		this.txtTopNAgent[1].setText("10");
		this.measureByMeasureTimeGap.setText("0");

		mainPanel = new JPanel[mainFrame.length];

		for (int i = 0; i < mainFrame.length; i++) {
			mainPanel[i] = new JPanel();
			mainPanel[i].setLayout(new BorderLayout());
			mainFrame[i].getContentPane().add(mainPanel[i]);
		}

		// When an event is given, step is already 1 and previousStep is 0, so changeStep hides
		// frame 0 and shows frame 1.
		if (event != null) {
			changeStep();
		} else {
			currentBox = makePanelForInitialSelection();
			mainPanel[0].add(currentBox, BorderLayout.NORTH);
		}

	}

	/**
	 * Switches the wizard to the step held in step; the caller must first save the old step in
	 * previousStep. Each visit rebuilds the panel from scratch, while the shared text fields keep
	 * their values.
	 */
	public void changeStep() {

		// Hides the frame being left. When previousStep equals step, the same frame is hidden here
		// and shown again below.
		mainFrame[previousStep].setVisible(false);

		Box nextStepBox = null;

		// single agent case
		if (step == 2) {
			nextStepBox = makePanelForSimgleNodeIsolation();
		} else if (step == 3) {
			nextStepBox = makePanelForMultipleNodeIsolation();
		} else if (step == 1) {
			nextStepBox = makePanelForCustomEvent();
		} else if (step == 4) {

			// Step 4 has no frame of its own: all four are hidden, and the separate wizard takes
			// over with the same parameters while step stays 4.
			for (int i = 0; i < mainFrame.length; i++) {
				mainFrame[i].setVisible(false);
			}

			new SimulationCaseCreateStepByStepWizard(replication, length, metaMat, outputDir, mainDialog, mainProcedure);

			return;
		} else {
			// Step 0 comes here. Going back to the mode choice drops the event and its table
			// model, so the next custom panel starts from a fresh Event.
			event = null;
			eventListModel = null;
			nextStepBox = makePanelForInitialSelection();
		}

		// The old content is cleared first because panels are rebuilt on every visit.
		this.mainPanel[step].removeAll();
		this.mainPanel[step].setLayout(new BorderLayout());
		nextStepBox.setMaximumSize(new Dimension(mainPanel[step].getSize().width, mainPanel[step].getSize().height));

		this.mainPanel[step].add(nextStepBox);
		this.currentBox = nextStepBox;

		// changeStep2 runs only after the new box is in place, because it fills sub-boxes that the
		// builder created; step 0 has none.
		if (step != 0) {
			changeStep2();
		}

		mainFrame[step].setVisible(false);
		// Revalidating between hiding and showing lays out the new content before the frame
		// appears again.
		this.mainPanel[step].revalidate();
		mainFrame[step].setVisible(true);
	}

	/**
	 * Fills the node-type checkbox box and the measure list box for step 2 or step 3; the box
	 * passed in decides which fields get filled. For step 1 it only repaints the timeline, and
	 * only if one exists.
	 */
	public void changeStep2() {
		if (step == 2) {
			setupIsolationNodeTypePanel(advanceNodeSet);
			advanceNodeSet.repaint();

			setupIsolationMeasurePanel(advanceMeasureSet1);
			advanceMeasureSet1.repaint();

		} else if (step == 3) {
			setupIsolationNodeTypePanel(advanceNodeSet2);
			advanceNodeSet2.repaint();

			setupIsolationMeasurePanel(advanceMeasureSet2);
			advanceMeasureSet2.repaint();

		} else if (step == 1 && this.timeLine != null) {

			this.timeLine.repaint();
		}
	}

	/**
	 * Attaches the Remove all handler. It deletes events and then rebuilds the timeline, the list
	 * model and the event table.
	 */
	private void removeAllEvent(JButton removeAllEvent) {
		removeAllEvent.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Loops once per selection flag and removes the event at index 0 each time; with
				// three flags it removes at index 0 three times.
				for (int i = 0; i < eventListModel.selection.length; i++) {

					event.removeEventInstance(event.nodeType[0], event.nodeName[0], event.nodeTitle[0], event.timing[0],
							event.eventType[0]);

				}

				// After each change to event, the timeline, the model and the event table are
				// refreshed in this order; the event table is a new JTable over the same model.
				timeLine.setupAndShowEvent(event);
				eventListModel.setEvent(event);
				panelEventList.removeAll();
				panelEventList.add(makeSimulationEventListPanel());
				panelEventList.revalidate();
				timeLine.repaint();
				mainFrame[step].repaint();
			}
		});
	}

	/**
	 * Attaches the Remove selected handler, which removes each event whose flag in
	 * eventListModel.selection is set.
	 */
	private void removeSelectedEvent(JButton removeEvent) {
		removeEvent.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// count is the index of row i among the events still present. It advances only
				// past unselected rows, so a selected row is removed at the index reached by the
				// kept rows before it. For flags {false, true, true, false} it removes at index 1
				// twice and ends with count 2.
				int count = 0;

				for (int i = 0; i < eventListModel.selection.length; i++) {

					if (eventListModel.selection[i]) {
						event.removeEventInstance(event.nodeType[count], event.nodeName[count], event.nodeTitle[count],
								event.timing[count], event.eventType[count]);

					} else {
						count++;
					}
				}

				timeLine.setupAndShowEvent(event);
				eventListModel.setEvent(event);
				panelEventList.removeAll();
				panelEventList.add(makeSimulationEventListPanel());
				panelEventList.revalidate();
				timeLine.repaint();
				mainFrame[step].repaint();
			}
		});
	}

	/**
	 * Makes sure an 'available' event (type 2) for nodeName at endTiming has an 'unavailable'
	 * event (type 3) for the same node at or before that time. If none exists, it asks the user
	 * and, on consent, adds a type 3 event at time 0. For example, an available event at time 5
	 * with an unavailable one only at time 7 finds no match, since 7 > 5, and triggers the prompt.
	 */
	private void checkAvailableEventValidity(int endTiming, String nodeName, String title, String nodeType) {

		// check whether the node was made unavailable (event type 3) before

		boolean existing = false;

		for (int i = 0; i < event.length; i++) {
			// Matches on nodeName alone, not node type, and on timing no later than endTiming; the
			// first type 3 match ends the scan.
			if (event.timing[i] <= endTiming && event.nodeName[i].equals(nodeName)) {

				if (event.eventType[i] == 3) {
					existing = true;
					break;
				}
			}
		}

		if (existing == false) {
			// add to event

			int selected = JOptionPane.showConfirmDialog(mainFrame[this.step],
					"You make an 'available' event for a node, but the node is not made\n"
							+ "unavailable before. Therefore, you have to add an 'unavailable' event\n"
							+ "at the beginning time point to make your 'available' event meaningful\n"
							+ "Do you want to add an 'unavailable' event for this node at the beginning?\nTarget node : "
							+ title,
					"Make one more event", JOptionPane.YES_NO_OPTION);
			// Only an explicit No skips the addition. Closing the dialog returns a value other
			// than NO_OPTION, so it also adds the event.
			if (selected == JOptionPane.NO_OPTION)
				return;

			event.addEventInstance(nodeType, nodeName, title, 0, 3);

		}
	}

	/**
	 * Attaches the Add events handler. Each isolation-table row whose column 2 holds a recognised
	 * event name becomes an event instance on event. All row selections are then cleared and the
	 * timeline and event table are rebuilt.
	 */
	private void addEvent(JButton addEvents) {
		addEvents.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Guards against a null event, which happens after a return to step 0, so the adds
				// below have a target.
				if (event == null) {
					event = new Event();
				}

				// Rows are read from each model directly rather than through its sort-and-filter
				// wrapper, so the search filter does not limit which rows produce events.
				for (int nodeset = 0; isolationModel != null && nodeset < isolationModel.length; nodeset++) {

					if (isolationModel[nodeset] != null) {

						for (int row = 0; row < isolationModel[nodeset].getRowCount(); row++) {

							String isolationTime = (String) isolationModel[nodeset].getValueAt(row, 2);

							// The position of the matching name in Event.eventName becomes the
							// event type, and index 0 is never used. Column 1 supplies the time
							// and column 3 the node title, which metaMat.getIDfromTitle turns into
							// the node ID. A row naming eventName[2] therefore adds a type 2 event
							// and runs the availability check.
							for (int eventIndex = 0; eventIndex < Event.eventName.length; eventIndex++) {
								if (eventIndex == 0) {
									continue;
								}

								if (isolationTime.equals(Event.eventName[eventIndex])) {

									int time = (Integer) isolationModel[nodeset].getValueAt(row, 1);
									String nodeTitle = (String) isolationModel[nodeset].getValueAt(row, 3);

									event.addEventInstance(metaMat.intel.intelNodes.get(nodeset).nodeType,
											metaMat.getIDfromTitle(nodeTitle), nodeTitle, time, eventIndex);

									// an 'available' event needs an earlier 'unavailable' event
									if (eventIndex == 2) {

										// The check runs after the type 2 event is added. Because
										// that event is not type 3, it cannot count as the
										// unavailable event the check looks for.
										checkAvailableEventValidity(time, metaMat.getIDfromTitle(nodeTitle), nodeTitle,
												metaMat.intel.intelNodes.get(nodeset).nodeType);
									}
								}
							}
						}
					}
				}

				// Clears column 0 in every built table and re-fires each wrapper's structure
				// change so the tables redraw with nothing selected.
				for (int p = 0; isolationTable != null && p < isolationTable.length; p++) {
					if (isolationTable[p] != null) {
						for (int k = 0; k < isolationModel[p].getRowCount(); k++) {
							isolationModel[p].setValueAt(new Boolean(false), k, 0);
						}

						isolationSortAndFilter[p].fireTableStructureChanged();
					}
				}

				isolationBox.repaint();
				timeLine.setupAndShowEvent(event);
				eventListModel.setEvent(event);
				panelEventList.removeAll();
				panelEventList.add(makeSimulationEventListPanel());
				panelEventList.revalidate();
				timeLine.repaint();
				mainFrame[step].repaint();

			}
		});
	}

	/**
	 * Returns a new one-cell panel holding a fresh JTable over eventListModel. It creates event
	 * and the model when they are null; callers swap it into panelEventList after each edit.
	 */
	private JPanel makeSimulationEventListPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 0));

		if (event == null) {
			event = new Event();
		}

		if (eventListModel == null) {
			eventListModel = new SimulationEventSelectionModel(event);
		}

		// model always based on the events table
		eventTable = new JTable(eventListModel);
		panel.add(new JScrollPane(eventTable));

		return panel;
	}

	/**
	 * Maps a radio button's name (1 to 4) to possibleStep. The visible label numbers differ from
	 * the names: the button labelled 1 is named 4 and leads to the step-by-step wizard.
	 */
	private void changeStepSelection(JRadioButton radio) {
		radio.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {

				if (radio.getName().equals("1")) {
					possibleStep = 1;
				}

				// 0 is selection
				if (radio.getName().equals("2")) {
					possibleStep = 2;
				}
				if (radio.getName().equals("3")) {
					possibleStep = 3;
				}
				if (radio.getName().equals("4")) {
					possibleStep = 4;
				}

			}
		});
	}

	/**
	 * Wires Add a simulation. It puts the current event into a one-element case array for
	 * mainDialog and hides the frame. The frame is read when the panel is built, while step is 1.
	 */
	private void makeIsolationBySelection(JButton addSimulation) {

		CasosFrame frame = mainFrame[this.step];
		addSimulation.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SimulationSetting setting = new SimulationSetting();

				try {

					int timeLength = length;
					int simulationCount = replication;
					setting.timeperiod_count = timeLength;
					setting.replication_count = simulationCount;

				} catch (NumberFormatException d) {
					JOptionPane.showMessageDialog(mainFrame[step],
							"Integer values are needed for the length and the replication of simulations",
							"Parameter setting error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// This mode yields exactly one case, built from all events gathered so far.
				Event[] add = new Event[1];
				add[0] = event;

				mainDialog.addSimulationCases(add);

				frame.setVisible(false);

			}
		});
	}

	/**
	 * Builds the mode-choice screen: a description, four radio buttons in one ButtonGroup, and
	 * Next and Cancel buttons.
	 */
	private Box makePanelForInitialSelection() {
		int maxAvailableSize = 99999;

		Box totalBox = new Box(BoxLayout.PAGE_AXIS);
		totalBox.setBorder(BorderFactory.createTitledBorder("Simulation case create wizard"));
		Box descriptionBox = new Box(BoxLayout.LINE_AXIS);
		descriptionBox.setBorder(BorderFactory.createTitledBorder("Description"));

		descriptionBox.add(new JLabel("<html><br>"
				+ "Simulation case generator provides ways to setup the isolation cases by specifying who and when <br>to isolate. There are three modes to setup the simulation cases."
				+ "<br>&nbsp;&nbsp;&nbsp;1) Create one simulation case by applying events to user-specified agents at user-specified time"
				+ "<br>&nbsp;&nbsp;&nbsp;2) Create a set of cases by isolating agents one by one by generating the simulation cases <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;corresponding to agents"
				+ "<br>&nbsp;&nbsp;&nbsp;3) Create a set of cases by isolating a set of agents detected by a measure in ORA intel report by <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;creating the simulation cases corresponding to measures in the intel report"
				+ "<br>The first and the second methods will generate a set of simulation cases based on ORA intel report, and <br>the third method will give users the full control of simulation case setup.\n"
				+ "<br></html>"));
		descriptionBox.add(Box.createHorizontalGlue());

		Box optionsContentBox = new Box(BoxLayout.PAGE_AXIS);
		Box optionsBox = new Box(BoxLayout.LINE_AXIS);
		optionsBox.setBorder(BorderFactory.createTitledBorder("Options"));

		optionsContentBox.add(new JLabel("<html>Please select one out of the three options below</html>"));
		ButtonGroup optionGroup = new ButtonGroup();

		JRadioButton stepByStepWizard = new JRadioButton(
				"<html>1. Run the step-by-step wizard to create a simulation run</html>", true);
		// Reset on each build so possibleStep matches the preselected radio, even when an earlier
		// visit chose another mode.
		this.possibleStep = 4;
		JRadioButton oneCase = new JRadioButton(
				"<html>2. Create one simulation case by applying events to user-specified agents at user-specified time</html>",
				false);
		JRadioButton oneByOne = new JRadioButton(
				"<html>3. Create a set of cases by isolating agents one by one by generating the simulation cases corresponding to agents</html>",
				false);
		JRadioButton oneByMeasure = new JRadioButton(
				"<html>4. Create a set of cases by isolating a set of agents detected by a measure in ORA intel report by creating the simulation cases corresponding to measures in the intel report</html>",
				false);
		oneCase.setName("1");
		oneByOne.setName("2");
		oneByMeasure.setName("3");
		stepByStepWizard.setName("4");
		changeStepSelection(stepByStepWizard);
		changeStepSelection(oneCase);
		changeStepSelection(oneByOne);
		changeStepSelection(oneByMeasure);
		optionGroup.add(oneCase);
		optionGroup.add(oneByOne);
		optionGroup.add(oneByMeasure);
		optionGroup.add(stepByStepWizard);

		optionsContentBox.add(stepByStepWizard);
		optionsContentBox.add(oneCase);
		optionsContentBox.add(oneByOne);
		optionsContentBox.add(oneByMeasure);
		optionsBox.add(optionsContentBox);
		optionsBox.add(Box.createHorizontalGlue());

		Box buttonBox = new Box(BoxLayout.LINE_AXIS);

		buttonBox.add(Box.createHorizontalGlue());

		JButton next = new JButton("Next");
		buttonBox.add(next);
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// previousStep must be saved before step changes, because changeStep hides the
				// frame at previousStep.
				previousStep = step;
				step = possibleStep;
				changeStep();
			}
		});

		buttonBox.add(Box.createHorizontalStrut(20));

		JButton cancel = new JButton("Cancel");
		cancelButtonSetup(cancel);
		buttonBox.add(cancel);

		buttonBox.add(Box.createHorizontalGlue());

		totalBox.add(descriptionBox);
		totalBox.add(optionsBox);
		totalBox.add(buttonBox);

		// Each row gets width 99999 and its own preferred height as its minimum, preferred and
		// maximum size. The page-axis box then stretches the rows across the frame but never makes
		// them taller, and the vertical glue below takes the spare height.
		descriptionBox.setMinimumSize(
				new Dimension(maxAvailableSize, (int) descriptionBox.getPreferredSize().getHeight()));
		optionsBox.setMinimumSize(new Dimension(maxAvailableSize, (int) optionsBox.getPreferredSize().getHeight()));
		buttonBox.setMinimumSize(new Dimension(maxAvailableSize, (int) buttonBox.getPreferredSize().getHeight()));
		descriptionBox.setPreferredSize(
				new Dimension(maxAvailableSize, (int) descriptionBox.getPreferredSize().getHeight()));
		optionsBox.setPreferredSize(new Dimension(maxAvailableSize, (int) optionsBox.getPreferredSize().getHeight()));
		buttonBox.setPreferredSize(new Dimension(maxAvailableSize, (int) buttonBox.getPreferredSize().getHeight()));

		descriptionBox.setMaximumSize(
				new Dimension(maxAvailableSize, (int) descriptionBox.getPreferredSize().getHeight()));

		optionsBox.setMaximumSize(new Dimension(maxAvailableSize, (int) optionsBox.getPreferredSize().getHeight()));
		buttonBox.setMaximumSize(new Dimension(maxAvailableSize, (int) buttonBox.getPreferredSize().getHeight()));

		Box box = new Box(BoxLayout.PAGE_AXIS);
		box.add(totalBox);
		box.add(Box.createVerticalGlue());

		return box;
	}

	/**
	 * Attaches Reset selection, which sets column 0 to false in every built model and re-fires
	 * each wrapper's structure change so the tables redraw.
	 */
	private void setSelectionReset(JButton reset) {
		reset.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				for (int p = 0; isolationTable != null && p < isolationTable.length; p++) {
					if (isolationTable[p] == null)
						continue;
					for (int k = 0; k < isolationModel[p].getRowCount(); k++) {
						// Like the add handler, this loop skips the slots that
						// makeIsolationListPanel left empty.
						isolationModel[p].setValueAt(false, k, 0);
					}
					isolationSortAndFilter[p].fireTableStructureChanged();
				}

				isolationBox.repaint();

			}
		});

	}

	/**
	 * On each key release, applies the field text as the filter on column 3 of every built table
	 * and then calls setupEventSelection on each model with its table. Pressing and typing do
	 * nothing, so the filter updates once per released key.
	 */
	private void changeSearchField(JTextField searchField2) {

		final JTextField field = searchField2;
		searchField2.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent arg0) {

			}

			@Override
			public void keyReleased(KeyEvent arg0) {

				for (int p = 0; isolationSortAndFilter != null && p < isolationSortAndFilter.length; p++) {
					// This guard is the same one makeIsolationListPanel uses to decide which slots
					// to fill, so only slots that hold a table and wrapper are touched.
					if (p < metaMat.intel.intelNodes.size() && metaMat.intel.intelNodes.get(p).inputCSVFile != null) {
						isolationSortAndFilter[p].setFilterWord(field.getText(), 3);
						isolationSortAndFilter[p].fireTableStructureChanged();
					}
				}
				for (int p = 0; isolationModel != null && p < isolationModel.length; p++) {
					if (p < metaMat.intel.intelNodes.size() && metaMat.intel.intelNodes.get(p).inputCSVFile != null) {

						isolationModel[p].setupEventSelection(isolationTable[p]);
					}
				}
				isolationBox.repaint();

			}

			@Override
			public void keyTyped(KeyEvent arg0) {

			}
		});
	}

	/**
	 * Wires Add simulations for the single-isolation mode. It copies the measure list selection
	 * into activeMeasures, parses the cut-off and isolation time from the index 0 fields, and asks
	 * NearTermAnalysis.getSimulationCasesOneByOne for the cases. The cases go to mainDialog, then
	 * the frame captured at build time is hidden.
	 */
	private void makeIsolationOneByOneButtonSetup(JButton addSimulation) {

		final CasosFrame frame = mainFrame[this.step];

		addSimulation.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Must run before generation so the list's choices reach
				// metaMat.intel.activeMeasures; node-type choices were already written there by
				// the checkbox listeners.
				changeMeasureSelection(lstMeasureSet1);

				SimulationSetting setting = new SimulationSetting();

				int intervalList = -1;
				int topNofAgent = -1;
				int isolationTime = -1;

				try {

					int timeLength = length;
					int simulationCount = replication;
					setting.timeperiod_count = timeLength;
					setting.replication_count = simulationCount;
					// With the defaults, topNofAgent is 10 and isolationTime is 2. A blank or
					// non-numeric field throws NumberFormatException, shows the dialog and returns
					// before any case is built.
					topNofAgent = new Integer(txtTopNAgent[0].getText()).intValue();
					isolationTime = new Integer(txtIsolationTime[0].getText()).intValue();

				} catch (NumberFormatException d) {
					JOptionPane.showMessageDialog(mainFrame[step],
							"Integer values are needed for the length and the replication of simulations",
							"Parameter setting error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				Event[] add = NearTermAnalysis.getSimulationCasesOneByOne(metaMat, outputDir, setting, topNofAgent,
						isolationTime);

				mainDialog.addSimulationCases(add);

				frame.setVisible(false);
			}
		});
	}

	/**
	 * Same flow as the single mode, but it reads the index 1 fields, the time gap and the current
	 * permute mode, and calls getSimulationCasesMeasureByOne.
	 */
	private void makeIsolationMeasureByOneButtonSetup(JButton addSimulation) {

		final CasosFrame frame = mainFrame[this.step];
		addSimulation.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				changeMeasureSelection(lstMeasureSet2);

				SimulationSetting setting = new SimulationSetting();

				int intervalList = -1;
				int topNofAgent = -1;
				int interval = -1;
				int isolationTime = -1;

				try {
					int timeLength = length;
					int simulationCount = replication;
					setting.timeperiod_count = timeLength;
					setting.replication_count = simulationCount;
					// All three fields must parse; any failure returns before
					// measureByMeasurePermuteMode is used or any case is made.
					topNofAgent = new Integer(txtTopNAgent[1].getText()).intValue();
					interval = new Integer(measureByMeasureTimeGap.getText()).intValue();
					isolationTime = new Integer(txtIsolationTime[1].getText()).intValue();

				} catch (NumberFormatException d) {
					JOptionPane.showMessageDialog(mainFrame[step],
							"Integer values are needed for the length and the replication of simulations",
							"Parameter setting error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				Event[] add = NearTermAnalysis.getSimulationCasesMeasureByOne(metaMat, outputDir, setting, topNofAgent,
						interval, measureByMeasurePermuteMode, isolationTime);

				mainDialog.addSimulationCases(add);

				frame.setVisible(false);

			}
		});
	}

	/**
	 * Parses the clicked button's name, so the names 1, 2 and 3 set in
	 * makePanelForMultipleNodeIsolation become the mode values.
	 */
	private void changeMeasureByMeasureMode(JRadioButton btn) {

		btn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {

				measureByMeasurePermuteMode = new Integer(btn.getName()).intValue();

			}
		});
	}

	/**
	 * Sets activeMeasures[i] true exactly when list index i is selected. This relies on the list
	 * being built from metaMat.intel.measures in the same order. For example, four measures with
	 * {0, 2} selected give true, false, true, false; an empty selection turns all of them off.
	 */
	private void changeMeasureSelection(JList lstMeasure) {

		int[] selectedIndex = lstMeasure.getSelectedIndices();

		for (int i = 0; i < (metaMat.intel).activeMeasures.length; i++) {

			boolean turnOn = false;
			for (int k = 0; k < selectedIndex.length; k++) {
				if (selectedIndex[k] == i) {
					metaMat.intel.activeMeasures[i] = true;
					turnOn = true;
					break;
				}
			}
			if (turnOn != true) {
				metaMat.intel.activeMeasures[i] = false;
			}
		}

	}

	/**
	 * Rebuilds nodeSetBox with one checked checkbox per intel nodeset. It also sets each nodeset's
	 * active flag to true, so entering step 2 or step 3 discards earlier deselections and keeps
	 * the flags matching the checkboxes.
	 */
	public void setupIsolationNodeTypePanel(Box nodeSetBox) {
		nodeSetBox.removeAll();

		Box afterBox = new Box(BoxLayout.PAGE_AXIS);

		JLabel description = new JLabel(
				"<html>Select the nodeset types for isolations - if you choose a nodeset type, the key nodes of the type will be included in the isolation lists</html>");

		// add this to box

		Box labelBox = new Box(BoxLayout.LINE_AXIS);
		labelBox.add(Box.createHorizontalStrut(10));
		labelBox.add(description);
		labelBox.add(Box.createHorizontalGlue());
		labelBox.setSize(200, 10);
		afterBox.add(labelBox);

		// Identity with advanceNodeSet picks the first array; any other box fills
		// chkAdvanceNodeset2.
		if (nodeSetBox == advanceNodeSet)
			chkAdvanceNodeset = new JCheckBox[metaMat.intel.intelNodes.size()];
		else
			chkAdvanceNodeset2 = new JCheckBox[metaMat.intel.intelNodes.size()];

		for (int p = 0; p < metaMat.intel.intelNodes.size(); p++) {

			Box miniBox = new Box(BoxLayout.LINE_AXIS);

			miniBox.add(Box.createHorizontalStrut(20));

			metaMat.intel.intelNodes.get(p).active = true;

			if (nodeSetBox == advanceNodeSet) {
				chkAdvanceNodeset[p] = new JCheckBox((metaMat.intel.intelNodes.get(p)).nodeType);
				chkAdvanceNodeset[p].setSelected(true);
				miniBox.add(chkAdvanceNodeset[p]);

				changeNodeSetSelection(chkAdvanceNodeset[p]);
			} else {

				chkAdvanceNodeset2[p] = new JCheckBox((metaMat.intel.intelNodes.get(p)).nodeType);
				chkAdvanceNodeset2[p].setSelected(true);
				miniBox.add(chkAdvanceNodeset2[p]);

				changeNodeSetSelection(chkAdvanceNodeset2[p]);
			}

			miniBox.add(Box.createHorizontalGlue());
			afterBox.add(miniBox);
		}

		nodeSetBox.add(afterBox);
		nodeSetBox.add(Box.createHorizontalGlue());

		// Width 99999 lets the box stretch sideways while its height stays at the preferred value.
		Dimension outlineSize = new Dimension();
		outlineSize.setSize(99999, nodeSetBox.getPreferredSize().getHeight());
		nodeSetBox.setMaximumSize(outlineSize);
	}

	/**
	 * Rebuilds measureSetBox with a multi-select list of display names, looked up through the ORA
	 * measures model for each id in metaMat.intel.measures. Array order is kept, so a list index
	 * equals a measure index. Every entry starts selected.
	 */
	public void setupIsolationMeasurePanel(Box measureSetBox) {
		measureSetBox.removeAll();

		Box box = new Box(BoxLayout.PAGE_AXIS);
		JLabel description = new JLabel(
				"<html>Select the measures for isolations - if you choose a measure, the measure will be used to decide key agents (you can select multiple measures by clicking a measure name while pressing a Ctrl key)</html>");

		// add this to box

		Box labelBox = new Box(BoxLayout.LINE_AXIS);
		labelBox.add(Box.createHorizontalStrut(10));
		labelBox.add(description);
		labelBox.add(Box.createHorizontalGlue());
		labelBox.setSize(200, 10);
		box.add(labelBox);

		Box listBox = new Box(BoxLayout.LINE_AXIS);

		///////////////
		int[] all = new int[metaMat.intel.measures.length];
		for (int i = 0; i < metaMat.intel.measures.length; i++) {
			all[i] = i;
		}

		JScrollPane pane;
		String[] measureArray = metaMat.intel.measures;
		String[] measureNames = new String[measureArray.length];
		for (int i = 0; i < measureArray.length; i++) {

			measureNames[i] = mainProcedure.getOraController().getOraMeasuresModel().getMeasureName(measureArray[i]);
		}

		// Identity with advanceMeasureSet1 picks lstMeasureSet1; any other box fills
		// lstMeasureSet2.
		if (measureSetBox == advanceMeasureSet1) {
			lstMeasureSet1 = new JList(measureNames);
			lstMeasureSet1.setSelectedIndices(all);
			lstMeasureSet1.setMaximumSize(lstMeasureSet1.getMinimumSize());
			pane = new JScrollPane(lstMeasureSet1);
		} else {
			lstMeasureSet2 = new JList(measureNames);
			lstMeasureSet2.setSelectedIndices(all);
			lstMeasureSet2.setMaximumSize(lstMeasureSet2.getMinimumSize());

			pane = new JScrollPane(lstMeasureSet2);
		}
		pane.setMaximumSize(pane.getPreferredSize());

		listBox.add(pane);
		listBox.add(Box.createHorizontalGlue());
		///////////////
		box.add(listBox);
		measureSetBox.add(box);
		measureSetBox.add(Box.createHorizontalGlue());

		Dimension outlineSize = new Dimension();
		outlineSize.setSize(99999, measureSetBox.getPreferredSize().getHeight());
		measureSetBox.setMaximumSize(outlineSize);
	}

	/**
	 * Listens on one checkbox. On a change it finds the source in either array and writes the new
	 * state to intelNodes.get(p).active at the same index p. Setting the checkbox to the state it
	 * already has fires no second item event.
	 */
	private void changeNodeSetSelection(JCheckBox chk) {

		chk.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {

				ItemSelectable source = e.getItemSelectable();

				// Both arrays are searched because the listener does not know which panel it
				// belongs to; only the array that holds the source changes anything.
				if (chkAdvanceNodeset != null) {
					for (int p = 0; p < chkAdvanceNodeset.length; p++) {
						if (chkAdvanceNodeset[p] == source) {
							if (e.getStateChange() == e.DESELECTED) {
								metaMat.intel.intelNodes.get(p).active = false;

								chkAdvanceNodeset[p].setSelected(false);
							}
							if (e.getStateChange() == e.SELECTED) {
								metaMat.intel.intelNodes.get(p).active = true;
								chkAdvanceNodeset[p].setSelected(true);
							}
						}
					}
				}

				if (chkAdvanceNodeset2 != null) {
					for (int p = 0; p < chkAdvanceNodeset2.length; p++) {
						if (chkAdvanceNodeset2[p] == source) {

							if (e.getStateChange() == e.DESELECTED) {
								metaMat.intel.intelNodes.get(p).active = false;
								chkAdvanceNodeset2[p].setSelected(false);
							}
							if (e.getStateChange() == e.SELECTED) {
								metaMat.intel.intelNodes.get(p).active = true;
								chkAdvanceNodeset2[p].setSelected(true);
							}
						}
					}
				}

				SimulationSetting setting = new SimulationSetting();

				mainFrame[step].repaint();
			}
		});
	}

	/**
	 * Builds the single-isolation screen from the shared index 0 fields and empty node-type and
	 * measure boxes, which changeStep2 fills after this returns. Previous sets step to 0 and goes
	 * back through changeStep.
	 */
	public Box makePanelForSimgleNodeIsolation() {
		Box wrapper = new Box(BoxLayout.PAGE_AXIS);

		Box totalPanel = new Box(BoxLayout.PAGE_AXIS);

		int maxAvailableSize = 99999;
		// time period : 1~ ...

		Box period = new Box(BoxLayout.LINE_AXIS);
		period.add(Box.createHorizontalStrut(50));
		period.add(new JLabel(
				"<html>Isolate each node from Intelligence report that is identified by any measures one at a time</html>"));
		period.add(Box.createHorizontalGlue());
		period.add(new JLabel("Isolation Time : "));
		period.add(Box.createHorizontalStrut(20));
		period.add(txtIsolationTime[0]);

		period.add(Box.createHorizontalStrut(50));
		period.setMaximumSize(new Dimension(maxAvailableSize, (int) period.getPreferredSize().getHeight()));

		Box number = new Box(BoxLayout.LINE_AXIS);
		number.add(Box.createHorizontalStrut(50));
		number.add(new JLabel(
				"<html>Number of nodes to regard as key nodes (the cut-off to decide whether a node is a key element or not)</html>"));
		number.add(Box.createHorizontalGlue());
		number.add(new JLabel("Cut-off : "));
		number.add(Box.createHorizontalStrut(20));
		number.add(txtTopNAgent[0]);
		number.add(Box.createHorizontalStrut(50));
		number.setMaximumSize(new Dimension(maxAvailableSize, (int) number.getPreferredSize().getHeight()));

		// A new box on each build; changeStep2 and the identity checks use whatever advanceNodeSet
		// refers to at that moment.
		advanceNodeSet = new Box(BoxLayout.LINE_AXIS);

		Box nodeSet = new Box(BoxLayout.LINE_AXIS);
		nodeSet.add(Box.createHorizontalStrut(50));
		nodeSet.add(advanceNodeSet);

		advanceMeasureSet1 = new Box(BoxLayout.LINE_AXIS);

		Box measureSet = new Box(BoxLayout.LINE_AXIS);
		measureSet.add(Box.createHorizontalStrut(50));
		measureSet.add(advanceMeasureSet1);

		Box buttonBox = new Box(BoxLayout.LINE_AXIS);

		buttonBox.add(Box.createHorizontalGlue());

		JButton previous = new JButton("Previous");
		buttonBox.add(previous);
		previous.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				previousStep = step;
				step = 0;
				changeStep();

			}
		});

		buttonBox.add(Box.createHorizontalStrut(20));

		JButton addSimulation = new JButton("Add simulations");
		buttonBox.add(addSimulation);

		// Attached while step is 2, so the handler captures frame 2.
		makeIsolationOneByOneButtonSetup(addSimulation);

		buttonBox.add(Box.createHorizontalStrut(20));

		JButton cancel = new JButton("Cancel");
		cancelButtonSetup(cancel);
		buttonBox.add(cancel);

		buttonBox.setMaximumSize(new Dimension(maxAvailableSize, (int) buttonBox.getPreferredSize().getHeight()));
		buttonBox.add(Box.createHorizontalStrut(50));

		totalPanel.setBorder(BorderFactory.createTitledBorder("Scenarios with a single isolation"));
		totalPanel.add(period);
		totalPanel.add(number);
		totalPanel.add(nodeSet);
		totalPanel.add(measureSet);

		wrapper.add(totalPanel);

		wrapper.add(buttonBox);

		wrapper.add(Box.createVerticalGlue());

		return wrapper;
	}

	/**
	 * Builds the multiple-isolation screen like the single one, but from the index 1 fields. It
	 * adds three order radio buttons in one group; their names 1, 2 and 3 become
	 * measureByMeasurePermuteMode when clicked.
	 */
	private Box makePanelForMultipleNodeIsolation() {
		Box wrapper = new Box(BoxLayout.PAGE_AXIS);
		Box totalPanel = new Box(BoxLayout.PAGE_AXIS);

		// time period : 1~ ...
		int maxAvailableSize = 99999;

		Box period = new Box(BoxLayout.LINE_AXIS);
		period.add(Box.createHorizontalStrut(50));
		period.add(new JLabel(
				"<html>Isolate all the top nodes for a measure as identified in Intelligence report and repeat for each measure</html>"));
		period.add(Box.createHorizontalGlue());
		period.add(new JLabel("Isolation Time : "));
		period.add(Box.createHorizontalStrut(20));
		period.add(txtIsolationTime[1]);
		period.add(Box.createHorizontalStrut(50));
		period.setMaximumSize(new Dimension(maxAvailableSize, (int) period.getPreferredSize().getHeight()));

		Box number = new Box(BoxLayout.LINE_AXIS);
		number.add(Box.createHorizontalStrut(50));
		number.add(new JLabel(
				"<html>Number of nodes to regard as key nodes (the cut-off to decide whether a node is a key element or not)</html>"));
		number.add(Box.createHorizontalGlue());
		number.add(new JLabel("Cut-off : "));
		number.add(Box.createHorizontalStrut(20));
		number.add(txtTopNAgent[1]);
		number.add(Box.createHorizontalStrut(50));
		number.setMaximumSize(new Dimension(maxAvailableSize, (int) number.getPreferredSize().getHeight()));

		Box interval = new Box(BoxLayout.LINE_AXIS);
		interval.add(Box.createHorizontalStrut(50));
		JLabel intervalLabel = new JLabel(
				"<html>Number of time points among isolations (This is a time gap between the isolation sequence you setup. If it is zero, all the isolation will happen at the same time)</html>");

		Box order = new Box(BoxLayout.LINE_AXIS);
		order.add(Box.createHorizontalStrut(50));
		JLabel orderLabel = new JLabel(
				"<html>The order of the isolation sequence (How to permute selected agents to make a sequence out of the list)</html>");
		order.add(orderLabel);
		order.add(Box.createHorizontalGlue());

		ButtonGroup mode = new ButtonGroup();
		// Descending is preselected to match the field's initial value of 1.
		JRadioButton descending = new JRadioButton("Descending", true);
		JRadioButton ascending = new JRadioButton("Ascending", false);
		JRadioButton random = new JRadioButton("Random order", false);
		descending.setName("1");
		ascending.setName("2");
		random.setName("3");

		mode.add(descending);
		mode.add(ascending);
		mode.add(random);

		changeMeasureByMeasureMode(descending);
		changeMeasureByMeasureMode(ascending);
		changeMeasureByMeasureMode(random);

		order.add(descending);
		order.add(Box.createHorizontalStrut(20));
		order.add(ascending);
		order.add(Box.createHorizontalStrut(20));
		order.add(random);
		order.add(Box.createHorizontalStrut(50));
		order.setMaximumSize(new Dimension(maxAvailableSize, (int) order.getPreferredSize().getHeight()));

		advanceNodeSet2 = new Box(BoxLayout.LINE_AXIS);

		Box nodeSet = new Box(BoxLayout.LINE_AXIS);
		nodeSet.add(Box.createHorizontalStrut(50));
		nodeSet.add(advanceNodeSet2);

		advanceMeasureSet2 = new Box(BoxLayout.LINE_AXIS);

		Box measureSet = new Box(BoxLayout.LINE_AXIS);
		measureSet.add(Box.createHorizontalStrut(50));
		measureSet.add(advanceMeasureSet2);

		Box buttonBox = new Box(BoxLayout.LINE_AXIS);
		buttonBox.add(Box.createHorizontalGlue());

		JButton previous = new JButton("Previous");
		buttonBox.add(previous);
		previous.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				previousStep = step;
				step = 0;
				changeStep();

			}
		});
		buttonBox.add(Box.createHorizontalStrut(20));

		JButton addSimulation = new JButton("Add simulations");
		buttonBox.add(addSimulation);
		// Attached while step is 3, so the handler captures frame 3.
		makeIsolationMeasureByOneButtonSetup(addSimulation);

		buttonBox.add(Box.createHorizontalStrut(20));

		JButton cancel = new JButton("Cancel");
		cancelButtonSetup(cancel);
		buttonBox.add(cancel);

		buttonBox.setMaximumSize(new Dimension(maxAvailableSize, (int) buttonBox.getPreferredSize().getHeight()));
		buttonBox.add(Box.createHorizontalStrut(50));

		totalPanel.setBorder(BorderFactory.createTitledBorder("Scenarios with multiple isolations"));
		totalPanel.add(period);
		totalPanel.add(number);
		totalPanel.add(interval);
		totalPanel.add(order);

		totalPanel.add(nodeSet);
		totalPanel.add(measureSet);

		wrapper.add(totalPanel);
		wrapper.add(buttonBox);

		wrapper.add(Box.createVerticalGlue());

		return wrapper;
	}

	/**
	 * Builds the custom-event screen: a timeline and an event table showing event, the remove
	 * buttons, and the isolation tables with search, Reset and Add events controls. The tables
	 * come from makeIsolationListPanel only when metaMat has an intel report; otherwise an empty
	 * 300-pixel tab pane holds the space.
	 */
	private Box makePanelForCustomEvent() {

		int maxAvailableSize = 99999;

		Box wrapper = new Box(BoxLayout.PAGE_AXIS);
		Box totalPanel = new Box(BoxLayout.PAGE_AXIS);
		Box timeLineBox = new Box(BoxLayout.LINE_AXIS);
		timeLineBox.setBorder(BorderFactory.createTitledBorder("Simulation event time line"));
		// The timeline spans length time points and is given event as it stands, which is still
		// null after a return to step 0 until the list panel below creates one.
		timeLine = new SimulationTimeLine(length);
		timeLine.setupAndShowEvent(event);
		timeLineBox.add(timeLine);

		panelEventList = new Box(BoxLayout.LINE_AXIS);
		panelEventList.setBorder(BorderFactory.createTitledBorder("Simulation event edit list"));
		panelEventList.add(makeSimulationEventListPanel());

		Box removeSelectBox = new Box(BoxLayout.LINE_AXIS);
		removeSelectBox.add(Box.createHorizontalGlue());

		JButton removeSelected = new JButton("Remove the selected events from the event list");
		removeSelectedEvent(removeSelected);
		removeSelectBox.add(removeSelected);
		removeSelectBox.add(Box.createHorizontalStrut(50));
		JButton removeAllEvent = new JButton("Remove all the events");
		removeSelectBox.add(removeAllEvent);
		removeAllEvent(removeAllEvent);
		removeSelectBox.add(Box.createHorizontalGlue());

		Box hint = new Box(BoxLayout.LINE_AXIS);
		hint.add(Box.createHorizontalStrut(50));
		hint.add(new JLabel("<html>Specify an event as a user selected in the below table</html>"));
		hint.add(Box.createHorizontalGlue());
		hint.add(Box.createHorizontalStrut(50));
		hint.setMaximumSize(new Dimension(maxAvailableSize, (int) hint.getPreferredSize().getHeight()));

		isolationBox = new Box(BoxLayout.PAGE_AXIS);
		Box filter = new Box(BoxLayout.LINE_AXIS);
		JLabel searchLabel = new JLabel("Search : ");
		// searchField must exist before makeIsolationListPanel runs, because the table listeners
		// made there read it.
		searchField = new JTextField();
		JButton resetSelection = new JButton("Reset selection");
		changeSearchField(searchField);
		setSelectionReset(resetSelection);
		filter.add(Box.createHorizontalStrut(80));
		filter.add(resetSelection);
		filter.add(Box.createHorizontalStrut(20));
		filter.add(searchLabel);
		filter.add(searchField);

		isolationBox.add(filter);
		isolationBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		if (metaMat != null && metaMat.intel != null) {
			this.isolationPane = makeIsolationListPanel();
		} else {

			this.isolationPane = new JTabbedPane();
			isolationPane.setMinimumSize(new Dimension(maxAvailableSize, 300));
			isolationPane.setPreferredSize(new Dimension(maxAvailableSize, 300));
			isolationPane.setMaximumSize(new Dimension(maxAvailableSize, 300));
		}

		isolationBox.add(isolationPane);

		JButton addEvents = new JButton("Add events");
		addEvent(addEvents);
		filter.add(addEvents);
		filter.add(Box.createHorizontalStrut(80));
		filter.setMaximumSize(new Dimension(maxAvailableSize, (int) filter.getPreferredSize().getHeight()));
		// re-adding moves the filter row below the tables
		isolationBox.add(filter);

		Box buttonBox = new Box(BoxLayout.LINE_AXIS);
		buttonBox.add(Box.createHorizontalGlue());

		JButton previous = new JButton("Previous");
		buttonBox.add(previous);
		previous.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				previousStep = step;
				// Going back from here discards the events edited so far, because changeStep
				// clears event for step 0.
				step = 0;
				changeStep();

			}
		});
		buttonBox.add(Box.createHorizontalStrut(20));

		JButton addSimulation = new JButton("Add a simulation");
		buttonBox.add(addSimulation);
		// Attached while step is 1, so the handler captures frame 1.
		makeIsolationBySelection(addSimulation);

		buttonBox.add(Box.createHorizontalStrut(20));

		JButton cancel = new JButton("Cancel");
		cancelButtonSetup(cancel);
		buttonBox.add(cancel);
		buttonBox.setMaximumSize(new Dimension(maxAvailableSize, (int) buttonBox.getPreferredSize().getHeight()));
		buttonBox.add(Box.createHorizontalStrut(50));

		totalPanel.setBorder(BorderFactory.createTitledBorder("Custom scenario setting"));

		// Fixed heights: 100 for the timeline, 150 for the event list and 300 for the isolation
		// area. Widths of 99999 let each one stretch across the frame.
		timeLineBox.setMinimumSize(new Dimension(maxAvailableSize, 100));
		timeLineBox.setPreferredSize(new Dimension(maxAvailableSize, 100));
		timeLineBox.setMaximumSize(new Dimension(maxAvailableSize, 100));

		panelEventList.setPreferredSize(new Dimension(maxAvailableSize, 150));
		panelEventList.setMaximumSize(new Dimension(maxAvailableSize, panelEventList.getPreferredSize().height));

		removeSelectBox.setMinimumSize(new Dimension(maxAvailableSize, removeSelectBox.getPreferredSize().height));
		removeSelectBox.setPreferredSize(new Dimension(maxAvailableSize, removeSelectBox.getPreferredSize().height));
		removeSelectBox.setMaximumSize(new Dimension(maxAvailableSize, removeSelectBox.getPreferredSize().height));

		hint.setMinimumSize(new Dimension(maxAvailableSize, hint.getPreferredSize().height));
		hint.setPreferredSize(new Dimension(maxAvailableSize, hint.getPreferredSize().height));
		hint.setMaximumSize(new Dimension(maxAvailableSize, hint.getPreferredSize().height));
		isolationBox.setPreferredSize(new Dimension(maxAvailableSize, 300));

		totalPanel.add(timeLineBox);
		totalPanel.add(panelEventList);
		totalPanel.add(removeSelectBox);
		totalPanel.add(hint);
		totalPanel.add(isolationBox);

		wrapper.add(totalPanel);

		wrapper.add(buttonBox);

		return wrapper;
	}

	/**
	 * Creates one tab for each intel nodeset that has an inputCSVFile; each tab is a JTable over a
	 * TableSortAndFilter over an IsolationNodeSelectionModel. The arrays are sized by
	 * IntelligenceReport.nodeSetName, so slots for missing nodesets stay null and later loops must
	 * repeat the same guard.
	 */
	public JTabbedPane makeIsolationListPanel() {
		JTabbedPane tabs = new JTabbedPane();

		this.isolationTable = new JTable[IntelligenceReport.nodeSetName.length];
		this.isolationSortAndFilter = new TableSortAndFilter[IntelligenceReport.nodeSetName.length];
		this.isolationModel = new IsolationNodeSelectionModel[IntelligenceReport.nodeSetName.length];

		for (int p = 0; p < IntelligenceReport.nodeSetName.length; p++) {

			final int counter = p;

			// intelNodes can be shorter than nodeSetName, so the size check comes before get(p).
			if ((p < metaMat.intel.intelNodes.size()) && metaMat.intel.intelNodes.get(p).inputCSVFile != null) {

				// One flag per row of the nodeset's inputCSVFile, passed to the model.
				boolean[] tempArray = new boolean[metaMat.intel.intelNodes.get(p).inputCSVFile.length];
				JPanel panel = new JPanel();
				panel.setLayout(new GridLayout(1, 0));

				this.isolationModel[p] = new IsolationNodeSelectionModel(metaMat.intel, p, tempArray, 2, null,
						(metaMat.intel.intelNodes.get(p)));
				this.isolationSortAndFilter[p] = new TableSortAndFilter(isolationModel[p]);
				this.isolationTable[p] = new JTable(isolationSortAndFilter[p]);

				// The model gets its table before setupEventSelection is first called on it.
				isolationModel[p].table = isolationTable[p];

				// The listener added below runs on each change to this model. It re-applies the
				// search filter on column 3 and setupEventSelection to all built tables and
				// repaints. For a change outside column 0 it also re-fires the event once on this
				// model.
				this.isolationModel[p].setupEventSelection(this.isolationTable[p]);

				// change selection according to filter
				this.isolationModel[p].addTableModelListener(new TableModelListener() {

					@Override
					public void tableChanged(TableModelEvent arg0) {

						// filter update
						for (int tabIndex = 0; tabIndex < isolationSortAndFilter.length; tabIndex++) {
							if (tabIndex < metaMat.intel.intelNodes.size()
									&& metaMat.intel.intelNodes.get(tabIndex).inputCSVFile != null) {

								if (searchField == null)
									continue;
								if (searchField.getText() == null)
									continue;

								isolationSortAndFilter[tabIndex].setFilterWord(searchField.getText(), 3);
								isolationSortAndFilter[tabIndex].fireTableStructureChanged();

							}
						}
						for (int tableIndex = 0; tableIndex < isolationModel.length; tableIndex++) {
							if (tableIndex < metaMat.intel.intelNodes.size()
									&& metaMat.intel.intelNodes.get(tableIndex).inputCSVFile != null) {
								isolationModel[tableIndex].setupEventSelection(isolationTable[tableIndex]);

							}
						}

						isolationBox.repaint();

						// getColumn() returns ALL_COLUMNS, -1, for whole-row or structure events,
						// so those are re-fired too. For example, an edit to row 5, column 2 fires
						// once more for row 5, column 2, and the nested call only refreshes
						// because the flag is set. counter fixes which model this listener
						// re-fires on.
						if (arg0.getColumn() != 0 && !refiringIsolationChange) {
							// re-notify the model for changes outside the selection column
							TableModelEvent e = new TableModelEvent(isolationModel[counter], arg0.getFirstRow(),
									arg0.getFirstRow(), arg0.getColumn());

							refiringIsolationChange = true;
							try {
								isolationModel[counter].fireTableChanged(e);
							} finally {
								refiringIsolationChange = false;
							}
						}

					}
				});
				this.isolationSortAndFilter[p].addMouseListenerToHeaderInTable(isolationTable[p]);
				this.isolationTable[p].setPreferredScrollableViewportSize(new Dimension(400, 400));

				JScrollPane pane = new JScrollPane(isolationTable[p]);
				// With auto-resize off, columns keep their widths and the scroll pane scrolls
				// sideways instead.
				this.isolationTable[p].setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				panel.add(pane);

				// Each tab is titled with the type of its nodeset's matNodeset.
				tabs.addTab(metaMat.intel.intelNodes.get(p).matNodeset.getType(), panel);
			}
		}
		return tabs;
	}

	/**
	 * Hides the frame for step as read at click time; event and the other wizard state are left
	 * unchanged.
	 */
	private void cancelButtonSetup(JButton button) {
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				mainFrame[step].setVisible(false);
			}
		});
	}
}
