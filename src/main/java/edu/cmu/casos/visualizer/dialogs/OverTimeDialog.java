/*
 * Lets the user step through, overlay, animate and regroup a list of Timeslice network snapshots
 * in the visualizer. When the controller has no timeslices, only an instruction panel is built.
 * Otherwise three tabs share one timeslices list: a slider and play/stop controls, a checkbox per
 * slice whose label begins with its index, and a clustering tab that swaps in regrouped slices.
 * Play parses the two duration fields and start() runs runAnimation on a worker thread, which
 * shows each slice for the display time and then calls animate to move and fade nodes toward the
 * next slice. Programmatic slider and checkbox changes detach their listeners first, so they do
 * not trigger autosave or redisplay.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.Timeslice;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.collections.ListUtils;

/**
 * Networks Over Time Dialog used for animation inside the
 * TouchGraph Network Visualization
 */

public class OverTimeDialog extends CasosDialog {

    /**
     * Shown at the top of the Clustering tab.
     */
    private static final String INSTRUCTIONS = "<html>Clustering creates new timeslices based on the input intervals.  Timeslices are created by generating a snapshot at the beginning of the period (February 1, for example).";
    /**
     * Seconds each slice stays on screen before its transition starts; Play overwrites it from
     * input2, and runAnimation multiplies it by 1000 for Thread.sleep, so 3 gives 3000 ms.
     */
    private float DISPLAYTIME = 3; // Time in seconds.
	/**
	 * Seconds a transition lasts; animate converts it to milliseconds for its timing loop and
	 * colorNodes divides elapsed time by it to get the fade ratio.
	 */
	private float TRANSITIONTIME = 2; // Time in seconds.

  private VisualizerController viscontroller;
    /**
     * Null only when the controller had no slices, in which case none of the slice controls are
     * built; updateWithTimeslices and load replace it.
     */
    private List<Timeslice> timeslices;
    /**
     * Worker running runAnimation; stop() interrupts it and start() replaces it.
     */
    private Thread thread;
	/**
	 * Kept in a field so it can be removed and re-added around every programmatic slider change.
	 */
	private ChangeListener change;

    /**
     * Slider values run from 1 to the slice count and are one more than the zero-based slice index
     * they display.
     */
    private JSlider slicemover;
    /**
     * True while "Constant" is chosen; it decides the second argument passed to showTimeSlice and
     * whether animate moves nodes to each slice's stored points.
     */
    private boolean constantNodePosition = true;
    /**
     * The radio listener compares button text against timeText, so editing these strings changes
     * which mode a button selects.
     */
    private String timeText = "Determined by Timeslice";
    private String constantText = "Constant";

    private JTextField input1;
    private JTextField input2;

	private JCheckBox autozoom;
	private JCheckBox autosave;

    private JLabel ms1 = new JLabel("sec");
    private JLabel ms2 = new JLabel("sec");

	//Panes for the JTabbedPane
    private JPanel animationPane = new JPanel();
    private JPanel checkBoxPane = new JPanel();
    private JPanel clusterPane = new JPanel();

    // Used in each checkbox pane
    private ActionListener checkBoxListener;
    /**
     * Entry i belongs to slice i, and its label starts with "i) ", which the checkbox listener
     * parses back to find the slice.
     */
    private List<JCheckBox> checkboxes = new ArrayList<JCheckBox>();

    private OverTimeTabbedPane subPanel;

    // Clustering Pane
    private JComboBox timePeriodComboBox;
    private String tpComboIntro = "<Select Clustering Period>";
    private JRadioButton startSunday;
    private JRadioButton startMonday;

	/**
	 * Zero-based index of the slice last shown, used by autosave to record positions of the slice
	 * being left.
	 */
	private int previousTimeSlice =  0;
	/**
	 * Set by Stop and cleared by Play; animate checks it on every pass of its timing loop and
	 * runAnimation after each transition.
	 */
	private boolean stopAnimation = false;

    /**
     * Main OverTimeDialog Constructor
     *
     * @param vFrame The TouchGraph Visualization Frame
     * @takes Takes in the VisualizerFrame
     */

    public OverTimeDialog(VisualizerFrame vFrame, PreferencesModel model) {
        super(vFrame, false, model);
        this.viscontroller = vFrame.getController();

	    setTitle("Networks Over Time");

        // A null list selects the instruction-only layout; any list, even an empty one, selects
        // the full layout.
        timeslices = viscontroller.getTimeslices();
        if (timeslices == null) {
            initNoTimeSlices();
        } else {
            initWithTimeSlices();
        }
    }

    private void initNoTimeSlices() {
        JPanel jp = new JPanel();
        jp.setLayout(new BorderLayout());
        jp.setBorder(new EmptyBorder(10, 10, 10, 10));
        Box mainBox = new Box(BoxLayout.Y_AXIS);

        mainBox.add(WindowUtils.alignLeft("<html>To use, select multiple meta-networks in ORA<BR>and select the View Networks Over Time<BR>Visualization"));
        jp.add(mainBox, BorderLayout.NORTH);
        this.add(jp);
    }

    /**
     * Initialize the different components of the dialog
     */
    private void initWithTimeSlices() {
        JPanel topPane = new JPanel();
		JPanel bottPane = new JPanel();
	    // All Options
	    Box allOptions = new Box(BoxLayout.Y_AXIS);
        createTimeOption(allOptions);
        createPositioningButtons(allOptions);
	    createOtherOptions(allOptions);
       // END ALL OPTIONS

      // BOTTOM PANE
        Box BPbox = new Box(BoxLayout.Y_AXIS);
        // With 5 slices the slider runs from 1 to 5 and starts on 1, the first slice.
        slicemover = new JSlider(JSlider.HORIZONTAL, 1, timeslices.size(), 1);
        slicemover.setMinorTickSpacing(1);
        slicemover.setPaintTicks(true);
        slicemover.setPaintLabels(true);

        change = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JSlider source = (JSlider) e.getSource();
                // Drags report intermediate values while adjusting; only the value on release is
                // acted on.
                if (!source.getValueIsAdjusting()) {
                    int TS = source.getValue();
                    // Value 3 becomes slice index 2.
                    TS--;
					// Positions are saved for the slice being left before previousTimeSlice is
					// overwritten; reversing these steps would record them under the new slice.
					if(autosave.isSelected()) {
						// We needed to save node positions
						saveNodeLocation(previousTimeSlice);
					}
					previousTimeSlice = TS;
                    // The two calls differ only in the second argument, which is false in Constant
                    // mode and true otherwise.
                    if (constantNodePosition) {
                        viscontroller.showTimeSlice(TS, false, autozoom.isSelected());
                    } else {
                        viscontroller.showTimeSlice(TS, true, autozoom.isSelected());
                    }
                }
            }
        };
        slicemover.addChangeListener(change);

        Box slicerBox = new Box(BoxLayout.X_AXIS);
        createButtons(slicerBox);
        BPbox.add(slicemover);
        BPbox.add(slicerBox);
		bottPane.add(BPbox);
      // END BOTTOM PANE

	    topPane.add(allOptions);

		animationPane.setLayout(new BorderLayout());
		animationPane.add(topPane, BorderLayout.NORTH);
		animationPane.add(bottPane, BorderLayout.CENTER);

	    setupCheckBoxPane();
	    setupClusteringPane();

        // Built last because its constructor adds the three panes as tabs, so they must already be
        // filled.
        subPanel = new OverTimeTabbedPane();
        subPanel.setVisible(true);
	    subPanel.setBorder(new EmptyBorder(4,4,4,4));

        this.add(subPanel);
    }

    private void setupClusteringPane() {
        List<String> timePeriods = new ArrayList<String>();
        // Index 0 is a placeholder; the Cluster switch has no case for it, so clicking Cluster
        // with the placeholder selected does nothing. Indices 1 to 4 must stay in step with the
        // switch cases.
        timePeriods.add(tpComboIntro);
        timePeriods.add("by Day");
        timePeriods.add("by Week");
        timePeriods.add("by Month");
        timePeriods.add("by Year");

        startMonday = new JRadioButton("Start week on Monday");
        startSunday = new JRadioButton("Start week on Sunday");
        // The listener only reads its source; the week start is read from startSunday when Cluster
        // is clicked.
        ActionListener startDateListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JRadioButton source = (JRadioButton) e.getSource();
            }
        };
        startMonday.addActionListener(startDateListener);
        startSunday.addActionListener(startDateListener);
        ButtonGroup startGroup = new ButtonGroup();
        startGroup.add(startMonday);
        startGroup.add(startSunday);
        // Sunday is the default week start.
        startGroup.setSelected(startSunday.getModel(), true);

        timePeriodComboBox = new JComboBox();
        ComboBoxUtils.populate(timePeriodComboBox, timePeriods);
        timePeriodComboBox.setMaximumSize(timePeriodComboBox.getPreferredSize());
        timePeriodComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox) e.getSource();
                // The week-start buttons are shown only while the "by Week" entry is selected and
                // hidden for every other choice.
                if ((((String) cb.getSelectedItem()).compareToIgnoreCase(timePeriods.get(2))) == 0) {              // Week index is 2
                    startSunday.setVisible(true);
                    startMonday.setVisible(true);
                } else {
                    startSunday.setVisible(false);
                    startMonday.setVisible(false);
                }
            }
        });

        startSunday.setVisible(false);
        startMonday.setVisible(false);
        JButton clusterButton = new JButton("Cluster");
        clusterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                switch (timePeriodComboBox.getSelectedIndex()) {
                    case 1:                 // By Day
                        // Each clustering starts from the controller's original slices, so
                        // clustering twice does not cluster an already clustered list.
                        updateWithTimeslices(Timeslice.clusterByDay(viscontroller.getOriginalTimeslices(), viscontroller.getDeltaNodes()));
                        break;
                    case 2:                 // By Week
                        boolean startOnSunday = startSunday.isSelected();
                        // The second argument is true when Monday is selected.
                        updateWithTimeslices(Timeslice.clusterByWeek(viscontroller.getOriginalTimeslices(), !startOnSunday, viscontroller.getDeltaNodes()));
                        break;
                    case 3:                 // By Month
                        updateWithTimeslices(Timeslice.clusterByMonth(viscontroller.getOriginalTimeslices(), viscontroller.getDeltaNodes()));
                        break;
                    case 4:                 // By Year
                        updateWithTimeslices(Timeslice.clusterByYear(viscontroller.getOriginalTimeslices(), viscontroller.getDeltaNodes()));
                        break;
                }
            }
        });

        JButton defaultButton = new JButton("Default");
        defaultButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Restores the unclustered slices the controller holds.
                updateWithTimeslices(viscontroller.getOriginalTimeslices());
            }
        });

        Box boxHeader = Box.createHorizontalBox();
        boxHeader.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS)));

        Box middleBox = Box.createHorizontalBox();
        middleBox.add(timePeriodComboBox);
        middleBox.add(Box.createHorizontalGlue());

        Box mainBox = Box.createVerticalBox();
        mainBox.add(boxHeader);
        mainBox.add(Box.createVerticalStrut(14));
        mainBox.add(middleBox);

        Box bottomBox = Box.createVerticalBox();
        bottomBox.add(startSunday);
        bottomBox.add(Box.createVerticalStrut(3));
        bottomBox.add(startMonday);

        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(clusterButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(defaultButton);
        buttonBox.add(Box.createHorizontalGlue());

        clusterPane.setLayout(new BorderLayout());
        mainBox.setBorder(new EmptyBorder(7, 7, 7, 7));
        clusterPane.add(mainBox, BorderLayout.NORTH);
        bottomBox.setBorder(new EmptyBorder(7, 7, 7, 7));
        clusterPane.add(bottomBox, BorderLayout.CENTER);
        buttonBox.setBorder(new EmptyBorder(7, 7, 7, 7));
        clusterPane.add(buttonBox, BorderLayout.SOUTH);
    }

    /**
     * Update the data with a clustered set of timeslices
     *
     * @param slices
     */

    private void updateWithTimeslices(List<Timeslice> slices) {
        // The listener is detached while the value is reset to 1, so the reset neither autosaves
        // into the new list with an old index nor shows a slice; previousTimeSlice is reset to 0
        // for the same reason.
        slicemover.removeChangeListener(change);
        this.timeslices = slices;
        slicemover.getModel().setValue(1);
        slicemover.setMaximum(timeslices.size());
        previousTimeSlice = 0;
        slicemover.addChangeListener(change);
        viscontroller.cluster(timeslices);
        // The checkbox list is rebuilt so that checkbox i again matches slice i of the new list.
        checkBoxPane.removeAll();
        checkboxes.clear();
        setupCheckBoxPane();
        // The first new slice is shown; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        viscontroller.showOnlyTheseNodesAndEdges(timeslices.get(0).getNodelist(), timeslices.get(0).getEdgelist());
        validate();
        repaint();
    }

    /**
     * Builds one checkbox per slice and a fresh shared listener; updateWithTimeslices clears the
     * old checkboxes before calling this again.
     */
    private void setupCheckBoxPane() {
        Box containingbox = Box.createVerticalBox();

        checkBoxListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                if (source.isSelected()) {
                    int TS = 0;
                    String e1 = "";
                    // Collects the characters before the first ')', so the label "12) ..." yields
                    // "12" and then index 12.
                    for (char c : source.getText().toCharArray()) {
                        if (c != ')') e1 += c;
                        if (c == ')')
                            break;
                    }
                    TS = Integer.parseInt(e1);

                    Timeslice ts = timeslices.get(TS);
                    // Checking a box adds that slice's nodes and edges to whatever is already
                    // displayed.
                    viscontroller.addTheseNodesAndEdges(ts.getNodelist(), ts.getEdgelist(), false, true);
                } else {
                    // Unchecking rebuilds the display from the slices still checked; if none
                    // remain, both lists stay empty and the display is emptied.
                    List nodesstaying = new ArrayList<TGNode>();
                    List edgesstaying = new ArrayList();

                    for (JCheckBox checkbox : checkboxes) {
                        if (checkbox.isSelected()) {
                            int TS = 0;
                            String e1 = "";
                            for (char c : checkbox.getText().toCharArray()) {
                                if (c != ')') e1 += c;
                                if (c == ')')
                                    break;
                            }
                            TS = Integer.parseInt(e1);

                            Timeslice ts = timeslices.get(TS);
                            // ListUtils.sum keeps elements shared by two slices only once, so
                            // overlapping slices do not duplicate nodes or edges.
                            nodesstaying = ListUtils.sum(nodesstaying, ts.getNodelist());
                            edgesstaying = ListUtils.sum(edgesstaying, ts.getEdgelist());
                        }
                    }
                    viscontroller.showOnlyTheseNodesAndEdges(nodesstaying, edgesstaying);
                }
            }
        };

        int i;
        for (i = 0; i < timeslices.size(); i++) {
            Timeslice slice = timeslices.get(i);
            // This label format is what the checkbox listener parses back into an index.
            String s = i + ") " + slice.toString();
            JCheckBox cb = new JCheckBox(s);

            cb.addActionListener(checkBoxListener);
            checkboxes.add(cb);
            containingbox.add(cb);
            containingbox.add(Box.createVerticalStrut(2));
        }

        checkBoxPane.setLayout(new BorderLayout());
        checkBoxPane.add(WindowUtils.alignLeft(containingbox), BorderLayout.WEST);
    }

    private void createOtherOptions(Box options) {

        Box otherBox = Box.createVerticalBox();

        autozoom = new JCheckBox("Autozoom");
        otherBox.add(autozoom);
	    // When checked, leaving a slice through the slider stores its current node positions in
	    // that slice.
	    autosave = new JCheckBox("<html>Record Node Locations upon <br> Exiting a Meta-Network");
        otherBox.add(autosave);


	    options.add(WindowUtils.wrapLeft(otherBox));
    }

	/**
	 * Copies each node's current location into the slice's point map and marks the slice as laid
	 * out, so later transitions and displays can use those positions; a slice with no nodes is
	 * left unmarked.
	 */
	private void saveNodeLocation(int timeslice) {
		Timeslice ts = timeslices.get(timeslice);
		for(TGNode node: ts.getNodelist()){
			ts.setPoint(node, node.getLocation());
			ts.setHasLayout(true);
		}
	}

    /**
     * The fields start with the current durations as floats, so the defaults show as "2.0" and
     * "3.0".
     */
    private void createTimeOption(Box options) {

        Box timeBox = Box.createVerticalBox();
        timeBox.setBorder(new TitledBorder("Phase Duration"));

        Box trans = Box.createHorizontalBox();
        JLabel transtext = new JLabel("Transition Phase duration:");
        input1 = new JTextField(6);
        input1.setText("" + TRANSITIONTIME);
        trans.add(WindowUtils.wrapLeft(transtext));
        trans.add(WindowUtils.wrapRight(input1));
        trans.add(WindowUtils.wrapRight(ms1));

        Box display = Box.createHorizontalBox();
        JLabel displaytext = new JLabel("Display Phase duration:");
        input2 = new JTextField(6);
        input2.setText("" + DISPLAYTIME);
        display.add(WindowUtils.wrapLeft(displaytext));
        display.add(WindowUtils.wrapRight(input2));
        display.add(WindowUtils.wrapRight(ms2));

        timeBox.add(trans);
        timeBox.add(display);

        options.add(WindowUtils.wrapLeft(timeBox));

    }

    private void createPositioningButtons(Box options) {

        Box buttonbox = Box.createVerticalBox();
        buttonbox.setBorder(new TitledBorder("Node Positioning"));

        JRadioButton senseMaking = new JRadioButton(this.timeText);
        senseMaking.setToolTipText("Node positioning is determined by the timeslice");

        JRadioButton cognitive = new JRadioButton(this.constantText);
        cognitive.setToolTipText("Node positioning remains constant throughout the animation");

        ActionListener rButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JRadioButton source = (JRadioButton) e.getSource();
                // Only the button whose text equals timeText turns constant positioning off; any
                // other source turns it on.
                if (source.getText().compareTo(timeText) == 0) {
                    constantNodePosition = false;
                } else {
                    constantNodePosition = true;
                }
            }
        };

        senseMaking.addActionListener(rButtonListener);
        cognitive.addActionListener(rButtonListener);

        ButtonGroup group = new ButtonGroup();
        group.add(cognitive);
        group.add(senseMaking);
        // Constant is selected at start, matching constantNodePosition's initial true.
        group.setSelected(cognitive.getModel(), true);

        buttonbox.add(cognitive);
        buttonbox.add(senseMaking);


        options.add(WindowUtils.wrapLeft(buttonbox));

    }

    /**
     * Used by the anonymous listeners, where this refers to the listener, to give message boxes
     * the dialog as parent.
     */
    private OverTimeDialog getMyInstance() {
        return this;
    }

    /** Add various animation controls to the anmimation components toolbar. Controls
     * include a play button to start the animation and a stop button to stop it.
     *
     * @param buttonbox
     */
    private void createButtons(Box buttonbox) {
        JButton playButton = new JButton("Play");
        playButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
					// Float.valueOf accepts decimals such as "1.5"; invalid text shows an error
					// and returns before start(). The transition value is stored before the
					// display field is parsed, so a bad display field still leaves a new
					// transition time in place.
					TRANSITIONTIME = Float.valueOf(input1.getText());
					stopAnimation = false;
                } catch (NumberFormatException e1) {
                    JOptionPane.showMessageDialog(getMyInstance(),
		                    "Please insert an Integer Value into the Transition Duration field",
		                    "Number Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                try {
                    DISPLAYTIME = Float.valueOf(input2.getText());
                } catch (NumberFormatException e2) {
                    JOptionPane.showMessageDialog(getMyInstance(),
		                    "Please insert an Integer Value into the Display Duration field",
		                    "Number Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                start();
            }
        });

        JButton stopButton = new JButton("Stop");
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
	            // The flag is set before the interrupt so the timing loop in animate, which never
	            // sleeps, also sees the request.
	            stopAnimation = true;
                stop();
            }
        });

        buttonbox.add(playButton);
        buttonbox.add(stopButton);
    }

    /** Load the given timeslices and build the dialog components for them.
	 *
	 * @param slices
	 */

    public void load(List<Timeslice> slices) {
        // Replaces the slice list and builds the full set of tabs for it.
        this.timeslices = slices;
        initWithTimeSlices();
    }

	/** Start the animation. Viscontroller stops the active layout menu item from messing with the layout routines and then stops the current thread.
	 *
	 */

	public void start() {
		// Any running animation thread is interrupted before a new one starts; the old thread ends
		// at its next sleep or when animate's loop sees stopAnimation.
		this.viscontroller.stopActiveLayoutMenu();
		this.stop();
		Runnable runner = new Runnable() {
            public void run() {
                runAnimation();
            }
        };
		this.thread = new Thread(runner, "Over Time Thread");
		this.thread.start();
	}

	/** Stop the animation if thread is currently running.
	 *
	 */

	public void stop() {
		if (thread != null) thread.interrupt();
	}

	/** Run the animation by iterating throught the timeslices and animating only that timeslices's node and edge changes. Call the animate function to do the actual work.
	 *
	 */

	public void runAnimation() {
		// Every checkbox is cleared with its listener detached, so the changes reach the checkbox
		// handler neither as additions nor as removals.
		for (JCheckBox checkbox : checkboxes) {
			checkbox.removeActionListener(checkBoxListener);
			checkbox.setSelected(false);
			checkbox.addActionListener(checkBoxListener);
		}
		// The animation always starts from the first slice, whatever the slider showed.
		if (constantNodePosition) {
			viscontroller.showTimeSlice(0, false, autozoom.isSelected());
		} else {
			viscontroller.showTimeSlice(0, true, autozoom.isSelected());
		}

		// For 3 slices: show slice 0, wait, animate 0 to 1, mark slice 1, wait, animate 1 to 2,
		// mark slice 2 and return without a further wait or transition.
		for (int i = 0; i < timeslices.size(); i++) {
			// The slider is moved with its listener detached, so autosave and showTimeSlice are
			// not triggered; animate has already shown the slice.
			slicemover.removeChangeListener(change);
			previousTimeSlice = i;
			if (i > 0) {
				checkboxes.get(i - 1).removeActionListener(checkBoxListener);
				checkboxes.get(i - 1).setSelected(false);
				checkboxes.get(i - 1).addActionListener(checkBoxListener);
			}
			checkboxes.get(i).removeActionListener(checkBoxListener); // Disable the checkbox listener while selecting during the animation
			checkboxes.get(i).setSelected(true);
			checkboxes.get(i).addActionListener(checkBoxListener);
			slicemover.getModel().setValue(i + 1);
			slicemover.addChangeListener(change);
			// The last slice has no successor, so the loop returns before animate would read index
			// i + 1.
			if (i == timeslices.size() - 1) return;
			try {
				// An interrupt from stop() during this wait ends the animation.
				Thread.sleep((int) (DISPLAYTIME * 1000));
			} catch (InterruptedException e) {
				return;
			}
			animate(i);
			if (stopAnimation) return;
		}

	}

    /**
     * Shows the union of both slices, builds a straight-line move for each staying node, then
     * loops on wall-clock time moving nodes and fading arrivals in and departures out until the
     * transition time passes. It finishes by showing the next slice, snapping nodes to its stored
     * points and restoring full fade on departed nodes.
     */
    private void animate(int ts) {
        Timeslice thisTS = timeslices.get(ts);
        Timeslice nextTS = timeslices.get(ts + 1);

        // Collect the staying, departing and arriving nodes
        List<TGNode> nodesstaying = nextTS.getNodesStaying();
        List<TGNode> nodesblanknode = nextTS.getNodesGoingAway();
        List<TGNode> nodesarriving = nextTS.getNodesArriving();

        // Prepare node and edge lists for the transition phase
        List<TGNode> bignodelist = ListUtils.union(thisTS.getNodelist(), nextTS.getNodelist());
        List bigedgelist = ListUtils.union(thisTS.getEdgelist(), nextTS.getEdgelist());
        List<AnimationEntry> nodesmoving = new ArrayList<AnimationEntry>();

        viscontroller.showOnlyTheseNodesAndEdges(bignodelist, bigedgelist, autozoom.isSelected(), true);

        // Prepare to animate for transition phase
        Long start = new Date().getTime();
        Long elapsed = new Long(0);
        // A TRANSITIONTIME of 2 seconds gives 2000 ms.
        int transitionPhaseMillis = (int) (TRANSITIONTIME * 1000);

        // collect the surviving nodes and the AnimationEntries for moving them
        if (nodesstaying != null) for (TGNode n : nodesstaying) {
            Point2D.Double startLocation = n.getLocation();
            Point2D.Double endLocation;
            // Without a stored layout the end point equals the start, so the node stays put.
            if (nextTS.hasLayout()) {       // if one has, it should have for all of the other stationary nodes of course
                endLocation = nextTS.getPoint(n);
            } else {
                endLocation = startLocation;
            }

            AnimationEntry moveee = new AnimationEntry(n, startLocation, endLocation, transitionPhaseMillis);

            nodesmoving.add(moveee);
        }
        // Arriving nodes jump straight to their target point instead of moving, and only when the
        // next slice has a layout and positions are not constant.
        if (nextTS.hasLayout() && !constantNodePosition) {
            for (TGNode n : nodesarriving) {
                n.setLocationDouble(nextTS.getPoint(n));
            }
            viscontroller.getTgPanel().repaintAfterMove();
        }

        // Live while the transition phase is animating
        while (elapsed < transitionPhaseMillis) {
            if(stopAnimation) return;
            if (!constantNodePosition) {
                moveNodes(ts + 1, elapsed, nodesmoving);
            }
            colorNodes(nodesblanknode, nodesarriving, elapsed);
            Long now = new Date().getTime();
            elapsed = now - start;
            viscontroller.getTgPanel().jiggle();
            viscontroller.getTgPanel().repaintAfterMove();
        }

    if (constantNodePosition) {
            viscontroller.showTimeSlice(ts + 1, false, autozoom.isSelected());
        } else {
            viscontroller.showTimeSlice(ts + 1, true, autozoom.isSelected());
        }
        // Nodes are snapped to the exact stored points, removing the whole-pixel truncation left
        // by AnimationEntry.move.
        if (nextTS.hasLayout() && !constantNodePosition) {
            for (TGNode node : nextTS.getNodelist()) {
                Point2D.Double p = nextTS.getPoint(node);
                node.setX(p.x);
                node.setY(p.y);
            }
        }
        viscontroller.getTgPanel().repaintAfterMove();
        // Departed nodes end the loop nearly transparent; resetting fade to 1.0 lets them appear
        // normally if a later slice shows them again.
        for (TGNode n : nodesblanknode) {
            n.setFade(1.0);
        }
    }

    /**
     * ts is the next slice's index; if it has no layout, no node moves.
     */
    private void moveNodes(int ts, Long elapsed, List<AnimationEntry> nodesmoving) {
        Timeslice nextTS = timeslices.get(ts);
        if (!nextTS.hasLayout())
            return;
        for (AnimationEntry ae : nodesmoving) {
            ae.move(elapsed);
        }
    }

    private void colorNodes(List<TGNode> goingaway, List<TGNode> comingin, Long elapsed) {
        // With TRANSITIONTIME 2 and 500 ms elapsed the ratio is 0.25, so arriving nodes get fade
        // 0.25 and departing ones 0.75. Once the ratio reaches 1 it is held at 0.95.
        double ratio = (double) elapsed / (TRANSITIONTIME * 1000);
        if (ratio >= 1) {
            ratio = 0.95;
        }
        for (TGNode n : comingin) {
            n.setFade(ratio);
        }
        for (TGNode n : goingaway) {
            n.setFade(1 - ratio);
        }
    }

    /**
     * Places the dialog at (225, 200) with size 500 by 400.
     */
    protected void setDefaultBounds()
    {
        setBounds(225, 200, 500, 400);
    }

    protected void setVisible(Boolean isVisible) {
        // When slices exist, the slider is reset to the first value and slice 0 is shown with
        // constant positioning before the visibility change.
        if (timeslices != null) {
            this.slicemover.getModel().setValue(1);
            this.viscontroller.showTimeSlice(0, false, autozoom.isSelected());
        }
        super.setVisible(isVisible);
    }

    /**
     * Moves one node along a straight line at a fixed per-millisecond velocity. From x = 100 to x
     * = 300 over 2000 ms gives xVeloc 0.1, so at 500 ms elapsed the offset is 50 and x is 150.
     */
    private class AnimationEntry {

        private Point2D.Double startingP;
        private float xVeloc;
        private float yVeloc;
        private TGNode thenode;

        /**
         * This TRANSITIONTIME parameter hides the field and is in milliseconds; a value of 0 makes
         * the float divisions give infinity or NaN.
         */
        public AnimationEntry(TGNode n, Point2D.Double frompoint, Point2D.Double topoint, int TRANSITIONTIME) {
            thenode = n;
            startingP = frompoint;
            double xdelta = topoint.x - frompoint.x;
            double ydelta = topoint.y - frompoint.y;
            xVeloc = (float) xdelta / (float) TRANSITIONTIME;
            yVeloc = (float) ydelta / (float) TRANSITIONTIME;
        }

        public void move(Long elapsed) {
            // The offset is truncated to a whole number before being added to the start point, so
            // positions move in whole-pixel steps.
            int xint = (int) (xVeloc * elapsed);
            double x = startingP.x + xint;
            int yint = (int) (yVeloc * elapsed);
            double y = startingP.y + yint;
            thenode.setX(x);
            thenode.setY(y);
        }
    }

    /**
     * OverTime Tabbed Pane.  Used to wrap all of the other
     * JPanels for a more accessable menu.
     */

    public class OverTimeTabbedPane extends JTabbedPane {

        /**
         * Tab order is Animation, Timeslices and Clustering; the checkbox pane is wrapped in a
         * scroll pane because it has one row per slice.
         */
        public OverTimeTabbedPane() {
            super();
            this.addTab("Animation", animationPane);
            this.addTab("Timeslices", buildScrollPane(checkBoxPane));
            this.addTab("Clustering", clusterPane);
        }

        private JScrollPane buildScrollPane(JPanel containedPanel) {

            JScrollPane up = WindowUtils.alignLeft(new JScrollPane(containedPanel));
            up.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            up.setBorder(new LineBorder(Color.gray));

            return up;
        }
    }


}
