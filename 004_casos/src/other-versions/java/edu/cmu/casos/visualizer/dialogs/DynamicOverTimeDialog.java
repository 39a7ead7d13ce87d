/*
 * Presents a non-modal tabbed dialog that steps the visualizer through the dates of a dynamic meta
 * network, either by picking a slice from a slider or a radio list, or by playing a timed
 * animation on a background thread. setDynamicMetaNetwork must be called first: it stores the
 * network and its date list and builds every pane, so the slider, radio buttons and listeners
 * exist before any other method uses them. Selecting an index keeps the radio list and slider in
 * step and asks the controller to show that date, while the Clustering tab swaps in a coarser list
 * of day, week, month or year boundaries through reload. During play, each step either sets the
 * controller's time or, for delta dates, applies the delta to the live graph through the inner
 * keyframe factory, which collects the added nodes and edges so the new nodes can be faded in.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.KeyframeFactory;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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

/**
 * Dialog whose constructor only records the controller and title; all components are created later
 * by initWithTimeSlices, so the dialog shows nothing useful until a network has been set.
 */
@SuppressWarnings("serial")
public class DynamicOverTimeDialog extends CasosDialog {
    /**
     * The html prefix makes the JLabel render HTML, which lets this long text wrap inside the
     * narrow Clustering tab.
     */
    private static final String INSTRUCTIONS =
            "<html>Clustering creates new timeslices based on the input intervals.  " +
                    "Timeslices are created by generating a snapshot at the beginning of the period " +
                    "(February 1, for example).";    // The dynamic meta network to animate through
    /**
     * Stays null until setDynamicMetaNetwork runs; the clustering methods, the Default button and
     * animate all read from it.
     */
    private DynamicMetaNetwork dynamo = null;    // The time in seconds to display each time slice
    /**
     * Overwritten from the second text field on each Play; runAnimation sleeps for this many
     * seconds times 1000, so 3 becomes a 3000 ms pause on each slice.
     */
    private float DISPLAYTIME = 3;    // The time in seconds to change from one time slice to the next
    /**
     * Bounds the fade loop in animate: with 2 the loop runs until 2000 ms have passed since the
     * slice change.
     */
    private float TRANSITIONTIME = 2;
    // Visualizer controller - used to accessing vizualizer sections, which include
    // tgPanel,  dataModel, metamatrix, tgpanel
    private VisualizerController viscontroller;    // The thread on which the animation runs
    /**
     * Replaced on every Play; stop interrupts it, and it is null until the first Play.
     */
    private Thread thread;
    // Moves to the chosen time slice when the slider is released
    private ChangeListener change;    // Slider for choosing the particular time slice
    /**
     * Slider values are 1-based, running from 1 to the size of dateList, so slider value v shows
     * date index v - 1.
     */
    private JSlider slicemover;
    // Constant node positioning = true, autolayout = false
    private boolean constantNodePosition = true;
    // Labels for radio buttons, which decide node layouts
    private String autoLayoutText = "Auto-Layout";
    /**
     * The positioning listener only compares against autoLayoutText, so any other button text
     * counts as constant positioning.
     */
    private String constantLayoutText = "Constant";
    private JTextField input1;
    private JTextField input2;
    private JCheckBox autozoom;
    // Labels for input fields
    private JLabel ms1 = new JLabel("sec");
    private JLabel ms2 = new JLabel("sec");
    /**
     * The list currently shown: radio button i, slider value i + 1 and dateList index i all refer
     * to the same date; reload replaces it with a clustered list.
     */
    List<Date> dateList;
    private JPanel checkBoxPane = new JPanel();
    private JPanel clusterPane = new JPanel();
    /**
     * Recreated each time setupCheckBoxPane runs; setCurrentIndex detaches and reattaches it so
     * programmatic selection does not fire it.
     */
    private ActionListener check;
    /**
     * Radio buttons in dateList order; setCurrentIndex looks a button up by its date index.
     */
    private java.util.List<JRadioButton> boxes = new ArrayList<JRadioButton>();
    private JPanel animationPane = new JPanel();
    private OverTimeTabbedPane subPanel;
    /**
     * Records the index runAnimation most recently reached.
     */
    private int lastslice = 0;
    /**
     * Reset by animate before each delta and filled by applyDeltaNode while the delta is applied,
     * then handed to the controller to create view nodes.
     */
    private java.util.List<OrgNode> newNodes;
    /**
     * Filled by applyDeltaLink with edges created during a delta, then passed to the controller's
     * addEdges.
     */
    private java.util.List<Edge> newEdges;
    private JComboBox timePeriodComboBox;
    /**
     * Item at index 0 of the period combo box; the Cluster switch has no case 0, so pressing
     * Cluster with it selected does nothing.
     */
    private String tpComboIntro = "<Select Clustering Period>";
    private JRadioButton startSunday;
    private JRadioButton startMonday;
    /**
     * Set by stop on the event thread and checked by the animation thread after each transition.
     */
    private boolean stopAnimation = false;
    /**
     * An inner class so its overrides can reach newNodes, newEdges and viscontroller of this
     * dialog.
     */
    private VisualizerKeyframeFactory factory = new VisualizerKeyframeFactory();

    /**
     * Only stores the controller from the frame and the title; components are built in
     * setDynamicMetaNetwork.
     */
    public DynamicOverTimeDialog(VisualizerFrame frame, PreferencesModel preferencesModel) {
        super(frame, false, preferencesModel);
        this.viscontroller = frame.getController();
        this.setTitle("Networks Over Time");
    }

    /**
     * Stores the network, takes its full date list as the initial slices and builds all panes;
     * each call runs initWithTimeSlices, which adds a new tabbed pane to the dialog.
     */
    public void setDynamicMetaNetwork(DynamicMetaNetwork dynamo) {
        this.dynamo = dynamo;

        this.dateList = dynamo.getAllDatesList();
        initWithTimeSlices();
    }

    /**
     * Moves the radio selection and slider to index props with their listeners detached, so these
     * programmatic changes do not call back into this method. The slider takes props + 1 because
     * it is 1-based: index 2 shows as slider value 3. changeTime is false during animation, where
     * animate has already changed the shown graph.
     */
    private void setCurrentIndex(int props, boolean changeTime) {
        JRadioButton jrb = boxes.get(props);
        jrb.removeActionListener(check);
        jrb.setSelected(true);
        jrb.addActionListener(check);
        slicemover.removeChangeListener(change);
        slicemover.setValue(props + 1);
        slicemover.addChangeListener(change);
        if (changeTime) {
            Date date = dateList.get(props);
            viscontroller.setTime(date);
        }
    }

    /**
     * Used by the slider and radio listeners, which always want the controller moved to the chosen
     * date.
     */
    private void setCurrentIndex(int i) {
        setCurrentIndex(i, true);
    }

    /**
     * Replaces the slices with a new date list. boxes is reset first because setupCheckBoxPane
     * appends to it; the slider maximum is changed with its listener detached so the value clamp
     * does not trigger a jump. A month clustering of 5 dates gives a slider of 1 to 5, and the
     * view then returns to index 0.
     */
    private void reload(List<Date> dateList) {
        boxes = new ArrayList<JRadioButton>();
        this.dateList = dateList;
        slicemover.removeChangeListener(change);
        slicemover.setMaximum(dateList.size());
        slicemover.addChangeListener(change);
        checkBoxPane.removeAll();
        setupCheckBoxPane();
        validate();
        repaint();
        setCurrentIndex(0);
    }

    /**
     * Builds the Clustering tab: a period combo box, week-start buttons shown only for weekly
     * clustering, and Cluster and Default buttons that rebuild the slice list through reload.
     */
    private void setupClusteringPane() {
        final java.util.List<String> timePeriods = new ArrayList<String>();
        timePeriods.add(tpComboIntro);
        timePeriods.add("by Day");
        timePeriods.add("by Week");
        timePeriods.add("by Month");
        timePeriods.add("by Year");
        startMonday = new JRadioButton("Start week on Monday");
        startSunday = new JRadioButton("Start week on Sunday");
        // The week start is read straight from startSunday when Cluster is pressed, not from this
        // listener.
        ActionListener sListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JRadioButton source = (JRadioButton) event.getSource();
            }
        };
        startMonday.addActionListener(sListener);
        startSunday.addActionListener(sListener);
        //Put the week start buttons in the same group
        ButtonGroup positionGroup = new ButtonGroup();
        positionGroup.add(startMonday);
        positionGroup.add(startSunday);
        // Sunday is the default week start.
        positionGroup.setSelected(startSunday.getModel(), true);
        timePeriodComboBox = new JComboBox();
        populateComboBox(timePeriodComboBox, timePeriods);
        timePeriodComboBox.setMaximumSize(timePeriodComboBox.getPreferredSize());
        timePeriodComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                JComboBox cb = (JComboBox) event.getSource();

                String timePeriod = (String) cb.getSelectedItem();

                // Index 2 is "by Week", the only period for which the week-start choice matters.
                if (timePeriod.compareToIgnoreCase(timePeriods.get(2)) == 0) {
                    //there's a couple of extra options for weeks
                    startSunday.setVisible(true);
                    startMonday.setVisible(true);
                } else {
                    startSunday.setVisible(false);
                    startMonday.setVisible(false);

                }
            }
        });
        //initially turned off
        startSunday.setVisible(false);
        startMonday.setVisible(false);
        JButton cluster = new JButton("Cluster");
        cluster.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Cases follow the order the periods were added to the combo box; index 0, the
                // intro text, matches no case.
                switch (timePeriodComboBox.getSelectedIndex()) {
                    case 1:
                        reload(clusterByDay());
                        break;
                    case 2:
                        //week
                        boolean weekOnSunday = startSunday.isSelected();
                        reload(clusterByWeek(weekOnSunday));
                        break;
                    case 3:
                        reload(clusterByMonth());
                        break;
                    case 4:
                        reload(clusterByYear());
                }
            }
        });
        JButton restoreDefault = new JButton("Default");
        restoreDefault.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Restores the network's own full date list as the slices.
                reload(dynamo.getAllDatesList());
            }
        });
        //CONSTRUCT PANEL

        Box instructionBox = Box.createHorizontalBox();
        instructionBox.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS)));
        Box comboBox = Box.createHorizontalBox();
        comboBox.add(timePeriodComboBox);
        comboBox.add(Box.createHorizontalGlue());
        //format top box (instruction + time period)
        Box northBox = Box.createVerticalBox();
        northBox.add(instructionBox);
        northBox.add(Box.createVerticalStrut(14));
        northBox.add(comboBox);
        //format middle box (radio button)
        Box centerBox = Box.createVerticalBox();
        centerBox.add(startSunday);
        centerBox.add(Box.createVerticalStrut(3));
        centerBox.add(startMonday);
        //cluster and default restore button
        Box southBox = Box.createHorizontalBox();
        southBox.add(Box.createHorizontalGlue());
        southBox.add(cluster);
        southBox.add(Box.createHorizontalStrut(5));
        southBox.add(restoreDefault);
        southBox.add(Box.createHorizontalGlue());
        //add to border layout
        clusterPane.setLayout(new BorderLayout());
        northBox.setBorder(new EmptyBorder(7, 7, 7, 7));
        clusterPane.add(northBox, BorderLayout.NORTH);
        centerBox.setBorder(new EmptyBorder(7, 7, 7, 7));
        clusterPane.add(centerBox, BorderLayout.CENTER);
        southBox.setBorder(new EmptyBorder(7, 7, 7, 7));
        clusterPane.add(southBox, BorderLayout.SOUTH);
    }

    private void setupCheckBoxPane() {
        // Recovers the date index from the button label, which setupCheckBoxPane writes as "index)
        // date": a label starting "12) " gives 12.
        check = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                JRadioButton jcb = (JRadioButton) ae.getSource();
                // The index is the text before the ')'
                String text = "";
                for (char c : jcb.getText().toCharArray()) {
                    if (c != ')')
                        text += c;
                    if (c == ')')
                        break;
                }
                int props = Integer.parseInt(text);
                setCurrentIndex(props);
            }
        };

        Box vbox = Box.createVerticalBox();
        ButtonGroup group = new ButtonGroup();
        // Each button's label starts with its position in dateList, which the listener above
        // parses back into an index.
        for (int i = 0; i < dateList.size(); i++) {
            Date d = dateList.get(i);
            String text = i + ") " + d;
            JRadioButton jcb = new JRadioButton(text);
            // Selects the first button, since boxes is empty only on the first pass.
            if (boxes.size() == 0)
                jcb.setSelected(true);
            jcb.addActionListener(check);
            group.add(jcb);
            boxes.add(jcb);
            vbox.add(jcb);
            vbox.add(Box.createVerticalStrut(2));
        }    
        checkBoxPane.setLayout(new BorderLayout());
        checkBoxPane.add(WindowUtils.alignLeft(vbox), BorderLayout.WEST);
    }

    /**
     * Builds the whole dialog. The Timeslices and Clustering panes are filled first because the
     * tabbed pane created at the end places them, and the slider and its listener must exist
     * before setCurrentIndex or reload can run.
     */
    private void initWithTimeSlices() {
        checkBoxPane.removeAll();
        setupCheckBoxPane();
        setupClusteringPane();

        JPanel topdecpanel = new JPanel();
        // Hosts the times sliders and point location/ animation
        // editing fields
        JPanel buttondecpanel = new JPanel();
        Box decbox = new Box(BoxLayout.Y_AXIS);
        createTimeOption(decbox);
        createPositioningButtons(decbox);
        createOtherOptions(decbox);
        // Hosts the actual time sliders
        Box slidebox = new Box(BoxLayout.Y_AXIS);
        // Range 1 to the number of dates, starting at the first slice; it matches dateList because
        // that list was just taken from the same network.
        slicemover = new JSlider(JSlider.HORIZONTAL, 1, dynamo.getAllDatesList().size(), 1);
        slicemover.setMinorTickSpacing(1);
        slicemover.setPaintTicks(true);
        slicemover.setPaintLabels(true);
        change = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JSlider source = (JSlider) e.getSource();
                if (!source.getValueIsAdjusting()) {
                    int value = source.getValue();
                    // Converts the 1-based slider value to a dateList index.
                    value--;
                    setCurrentIndex(value);
                }
            }
        };
        slicemover.addChangeListener(change);
        // Hosts the stop/start buttons
        Box animationButtonBox = new Box(BoxLayout.X_AXIS);

        // Paints the buttons onto the panel
        createButtons(animationButtonBox);
        // Fits the time sliders and the buttons into the box
        slidebox.add(slicemover);
        slidebox.add(animationButtonBox);

        // Fits the box into the animation panel
        buttondecpanel.add(slidebox);


        //Animation panel constructed
        topdecpanel.add(decbox);

        animationPane.setLayout(new BorderLayout());
        animationPane.add(topdecpanel, BorderLayout.NORTH);
        animationPane.add(buttondecpanel, BorderLayout.CENTER);

        subPanel = new OverTimeTabbedPane();
        subPanel.setVisible(true);
        subPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
        // Added last because the tabbed pane's constructor places animationPane, checkBoxPane and
        // clusterPane, which must be built by now.
        this.add(subPanel);
    }

    /**
     * Clears the box before adding, so repeated calls do not duplicate entries.
     */
    private void populateComboBox(JComboBox box, List<String> tPList) {
        box.removeAllItems();
        for (String tp : tPList) {
            box.addItem(tp);
        }
    }

    /**
     * The Autozoom check box is created and shown here.
     */
    private void createOtherOptions(Box decbox) {
        Box buttonBox = Box.createVerticalBox();
        autozoom = new JCheckBox("Autozoom");
        buttonBox.add(autozoom);
        decbox.add(WindowUtils.wrapLeft(buttonBox));
    }

    /**
     * The fields start with the current float values, shown as "2.0" and "3.0", and are parsed
     * again on each Play.
     */
    private void createTimeOption(Box box) {
        Box buttonBox = Box.createVerticalBox();
        // Sets text around fields
        buttonBox.setBorder(new TitledBorder("Phase Duration"));

        // creates time inputfield 1
        Box time1 = Box.createHorizontalBox();
        JLabel tran = new JLabel("Transition Phase duration:");
        input1 = new JTextField(6);
        input1.setText("" + TRANSITIONTIME);

        time1.add(WindowUtils.wrapLeft(tran));
        time1.add(WindowUtils.wrapRight(input1));
        time1.add(WindowUtils.wrapRight(ms1));

        // creates time inputfield 2
        Box time2 = Box.createHorizontalBox();
        JLabel disp = new JLabel("Display Phase duration:");
        input2 = new JTextField(6);
        input2.setText("" + DISPLAYTIME);
        time2.add(WindowUtils.wrapLeft(disp));
        time2.add(WindowUtils.wrapRight(input2));
        time2.add(WindowUtils.wrapRight(ms2));

        // adds time inputfileds 1/2 into the time inputbox
        buttonBox.add(time1);
        buttonBox.add(time2);

        // Fits the box into the decoration panel
        box.add(WindowUtils.wrapLeft(buttonBox));
    }

    /**
     * Constant is selected by default, which matches the initial value of constantNodePosition.
     */
    private void createPositioningButtons(Box box) {
        Box buttonBox = Box.createVerticalBox();
        buttonBox.setBorder(new TitledBorder("Node Positioning"));
        final JRadioButton autolayout = new JRadioButton(autoLayoutText);
        autolayout.setToolTipText("Node positioning is determined by the timeslice");
        final JRadioButton constant = new JRadioButton(constantLayoutText);
        constant.setToolTipText("Node positioning remains constant throughout the animation");

        ActionListener layoutradiolisten = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                JRadioButton jrb = (JRadioButton) ae.getSource();
                String name = jrb.getText();
                if (name.compareTo(autoLayoutText) == 0) {
                    // Autolayout
                    constantNodePosition = false;
                } else {
                    // Constant
                    constantNodePosition = true;
                }
            }
        };

        autolayout.addActionListener(layoutradiolisten);
        constant.addActionListener(layoutradiolisten);
        //Put the default node positioning buttons in the same group
        ButtonGroup positionGroup = new ButtonGroup();
        positionGroup.add(constant);
        positionGroup.add(autolayout);
        positionGroup.setSelected(constant.getModel(), true);

        buttonBox.add(constant);
        buttonBox.add(autolayout);

        box.add(WindowUtils.wrapLeft(buttonBox));
    }

    /**
     * Lets the anonymous listeners pass the dialog as the parent of message boxes, since inside
     * them this is the listener.
     */
    private DynamicOverTimeDialog getMyInstance() {
        return this;
    }

    private void createButtons(Box box) {
        JButton play = new JButton("Play");
        play.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Float.valueOf accepts decimals such as "1.5". A bad entry shows a message
                    // and returns before start, but the transition time is stored before the
                    // display time is parsed, so a bad display entry still leaves a new transition
                    // time in place.
                    TRANSITIONTIME = Float.valueOf(input1.getText()).floatValue();
                    stopAnimation = false;
                } catch (NumberFormatException ex) {
                    JOptionPane.showMessageDialog(getMyInstance(), "Please insert an Integer Value into the Transition Duration field", "Number Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                try {
                    DISPLAYTIME = Float.valueOf(input2.getText()).floatValue();
                } catch (NumberFormatException ex) {
                    JOptionPane.showMessageDialog(getMyInstance(), "Please insert an Integer Value into the Display Duration field", "Number Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                start();
            }
        });

        JButton stop = new JButton("Stop");
        stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                stop();
            }
        });

        box.add(play);
        box.add(stop);
    }

    /**
     * Order matters: the active layout is run, any running animation is stopped (which also unpins
     * nodes), nodes are pinned again when positions are constant, and only then a new thread
     * starts.
     */
    private void start() {
        // Turns the automatic layout on
        viscontroller.runActiveLayoutMenu();
        // Stops any potential thread from running
        stop();
        if (constantNodePosition)
            viscontroller.pinNodes(true, false);
        // Starts the thread!
        Runnable myRun = new Runnable() {
            public void run() {
                runAnimation();
                // On the animation thread; once runAnimation returns, pinned nodes are released so
                // the layout can move them again.
                System.out.println("Over Time Done");
                if (constantNodePosition) {
                    viscontroller.pinNodes(false, false);
                }
            }
        };
        thread = new Thread(myRun, "Dynamic Over Time Thread");

        thread.start();

    }

    /**
     * Public so callers outside the dialog can halt playback. Interrupting the thread wakes it
     * from its display sleep, and runAnimation then returns; the flag covers the case where it is
     * in the transition instead.
     */
    public void stop() {

        if (constantNodePosition) {
            viscontroller.pinNodes(false, false);
        }
        stopAnimation = true;
        if (this.thread != null)
            this.thread.interrupt();
    }

    /**
     * Runs the animation. This is the main method of the class and is the one which
     * actually runs the over time animation.
     */
    private void runAnimation() {
        // Animation resumes from the slice the slider shows: slider value 4 starts at index 3.
        int startingSlice = slicemover.getValue();
        startingSlice--;
        stopAnimation = false;
        // The loop runs over dateList, which may be a clustered list after reload; the return at
        // the last dateList entry is what keeps animate from reading past its end.
        for (int i = startingSlice; i < dateList.size(); i++) {
            lastslice = i;
            if (constantNodePosition)
                viscontroller.pinNodes(true, false);

            // The time is not set here, because for later slices animate already changed the
            // graph, and the starting slice is the one already displayed.
            setCurrentIndex(i, false);

            if (i == dateList.size() - 1) {
                // Last slice
                return;
            }
            try {
                // Holds each slice for the display time; an interrupt from stop ends the animation
                // at once.
                Thread.sleep((int) (DISPLAYTIME * 1000));
            } catch (InterruptedException e) {
                return;
            }
            animate(i);
            if (stopAnimation) {
                return;
            }
        }
    }

    /**
     * Moves the view from slice i to slice i + 1. Delta dates are applied directly to the live
     * meta matrix so the added nodes can be faded in; other dates go through the controller's
     * setTime. Callers must ensure i + 1 is a valid index.
     */
    private void animate(int i) {
        Date next = dateList.get(i + 1);
        boolean animatedDraw = false;
        List<TGNode> transitionNodes = new ArrayList<TGNode>();
        if (dynamo.isDeltaDate(next)) {
            // animate the draw
            animatedDraw = true;
            try {
                // Clear lists
                newEdges = new ArrayList<Edge>();
                newNodes = new ArrayList<OrgNode>();
                // Legend reloads, the running layout and the data listener are turned off while
                // the graph is changed, then restored in the lines below once the new nodes and
                // edges have been added.
                viscontroller.turnOffLegendReload(true);
                boolean L = viscontroller.isLayoutRunning();
                if (L) {
                    viscontroller.stopLayout();
                }
                viscontroller.toggleDataListener(false);
                factory.applyDelta(viscontroller.getCurrentMetaMatrix(), dynamo.getDeltaMetaNetwork(next));
                // Returns the view nodes created for the nodes the delta added; only these take
                // part in the fade.
                transitionNodes = viscontroller.addOrgNodes(newNodes, false);
                viscontroller.addEdges(newEdges);
                if (L) viscontroller.startLayout();
                viscontroller.turnOffLegendReload(false);
                viscontroller.toggleDataListener(true);
                viscontroller.getTgPanel().repaint();
                viscontroller.reloadLegend(viscontroller.getNodeStyle());

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            // Else use regular time setup
            try {
                viscontroller.setTime(next);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Fade in the new nodes over the transition phase
        Long start = new Date().getTime();
        Long now = new Long(0);
        double opacity;
        while (now < (int) (TRANSITIONTIME * 1000)) {
            if (animatedDraw) {
                opacity = ((double) now / (TRANSITIONTIME * 1000));

                if (opacity >= 1.0)
                    opacity = 0.95;

                for (TGNode node : transitionNodes) {
                    node.setFade(opacity);
                }
                viscontroller.getTgPanel().jiggle();
                viscontroller.getTgPanel().repaintAfterMove();
            }
            now = new Date().getTime() - start;

        }
    }

    /**
     * The dialog opens at the screen origin, 250 wide and 400 high.
     */
    protected void setDefaultBounds() {
        setBounds(0, 0, 250, 400);
    }

    /**
     * The Boolean is unboxed into the boolean setVisible of the parent.
     */
    protected void setVisible(final Boolean isVisible) {
        super.setVisible(isVisible);
    }

    /**
     * Returns the original first date, then the start of each following week, ending with the
     * first boundary not before the last date. For a Wednesday with Sunday start, DAY_OF_WEEK is 4
     * and the first day is 1, so 1 + 7 - 4 = 3 days on gives Saturday... the next Sunday follows
     * from adding to the day count; with Monday start, 2 + 7 - 4 = 5 days.
     */
    private List<Date> clusterByWeek(boolean weekOnSunday) {
        List<Date> ret = new ArrayList<Date>();
        Date first = dynamo.getFirstDate();
        if (first == null)
            first = dynamo.getAllDatesList().get(1);
        Date last = dynamo.getLastDate();
        Date current;
        Calendar cal = new GregorianCalendar();
        //Get the first week
        if (weekOnSunday)
            cal.setFirstDayOfWeek(Calendar.SUNDAY);
        else
            cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(first);
        cal.setTime(cal.getTime());
        // The boundaries after the first date are moved to midnight, so they fall on day starts.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        ret.add(first);
        int currentDay = cal.get(Calendar.DAY_OF_WEEK);
        int dayDifference = cal.getFirstDayOfWeek() + 7 - currentDay;
        cal.add(Calendar.DATE, dayDifference);
        current = cal.getTime();
        while (current.before(last)) {
            ret.add(current);
            cal.add(Calendar.DATE, 7);
            current = cal.getTime();
        }
        // The closing boundary lies at or after the last date, so the list always ends past the
        // data and always has at least two entries.
        ret.add(current);
        return ret;
    }

    /**
     * Returns the first date, then each following midnight up to the first one not before the last
     * date: first at 14:00 on day D and last at 09:00 on day D + 2 give first, then midnight of D
     * + 1, D + 2 and D + 3.
     */
    private List<Date> clusterByDay() {
        List<Date> ret = new ArrayList<Date>();
        Date first = dynamo.getFirstDate();
        if (first == null)
            first = dynamo.getAllDatesList().get(1);
        Date last = dynamo.getLastDate();
        Date current;
        Calendar cal = new GregorianCalendar();
        cal.setTime(first);
        cal.setTime(cal.getTime());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        ret.add(first);
        cal.add(Calendar.DATE, 1);
        current = cal.getTime();
        while (current.before(last)) {
            ret.add(current);
            cal.add(Calendar.DATE, 1);
            current = cal.getTime();
        }
        ret.add(current);
        return ret;
    }

    /**
     * Returns the first date, then the 1st of each following month up to the first one not before
     * the last date: first on the 15th of month M and last on the 10th of M + 3 give first, then
     * the 1st of M + 1, M + 2, M + 3 and M + 4.
     */
    private List<Date> clusterByMonth() {
        List<Date> ret = new ArrayList<Date>();
        Date first = dynamo.getFirstDate();
        if (first == null)
            first = dynamo.getAllDatesList().get(1);
        Date last = dynamo.getLastDate();
        Date current;
        Calendar cal = new GregorianCalendar();
        cal.setTime(first);
        cal.setTime(cal.getTime());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        ret.add(first);
        cal.add(Calendar.MONTH, 1);
        //start on the first day of the month
        cal.set(Calendar.DAY_OF_MONTH, 1);
        current = cal.getTime();
        while (current.before(last)) {
            ret.add(current);
            cal.add(Calendar.MONTH, 1);
            current = cal.getTime();
        }
        ret.add(current);
        return ret;
    }

    /**
     * Returns the first date, then January 1 of each following year up to the first one not before
     * the last date: first in June of year Y and last in March of Y + 2 give first, then January 1
     * of Y + 1, Y + 2 and Y + 3.
     */
    private List<Date> clusterByYear() {
        List<Date> ret = new ArrayList<Date>();
        Date first = dynamo.getFirstDate();
        if (first == null)
            first = dynamo.getAllDatesList().get(1);
        Date last = dynamo.getLastDate();
        Date current;
        Calendar cal = new GregorianCalendar();
        cal.setTime(first);
        cal.setTime(cal.getTime());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        ret.add(first);
        cal.add(Calendar.YEAR, 1);
        //set year to start by month day
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are 0-based, so 0 is January.
        cal.set(Calendar.MONTH, 0);
        current = cal.getTime();
        while (current.before(last)) {
            ret.add(current);
            cal.add(Calendar.YEAR, 1);
            current = cal.getTime();
        }
        ret.add(current);
        return ret;
    }

    /**
     * Holds the three tabs; as an inner class it reads the enclosing panes, so it must be built
     * after they are set up.
     */
    public class OverTimeTabbedPane extends JTabbedPane {

        public OverTimeTabbedPane() {
            addTab("Animation", animationPane);
            addTab("Timeslices", buildScrollPane(checkBoxPane));
            addTab("Clustering", clusterPane);
        }

        private JScrollPane buildScrollPane(JPanel checkBoxPane) {
            JScrollPane pane = WindowUtils.alignLeft(new JScrollPane(checkBoxPane));
            pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            pane.setBorder(new LineBorder(Color.gray));
            return pane;
        }
    }

    /**
     * Applies delta entries to the live graph, records what was added for the controller, and
     * removes deleted nodes and edges from the view as well as from the model.
     */
    @SuppressWarnings("serial")
    private class VisualizerKeyframeFactory extends KeyframeFactory {

        @Override
        protected void applyDeltaLink(Graph graph, DeltaMetaNetworkFactory.DeltaLink deltaLink) {
            // Endpoints are found by id in the current graph; if either is absent the link is
            // skipped.
            OrgNode sourceNode = graph.getSourceNodeClass().getNode(deltaLink.getSourceNode().getId());
            OrgNode targetNode = graph.getTargetNodeClass().getNode(deltaLink.getTargetNode().getId());
            if (sourceNode == null || targetNode == null) {
                return;
            }
            Edge edge = graph.getLink(sourceNode, targetNode);
            // Adding onto an existing edge adds to its value (2 plus a delta of 3 gives 5); only
            // new edges go into newEdges.
            if (isAddOperation(deltaLink)) {
                if (edge == null) {
                    edge = graph.createEdge(sourceNode, targetNode, deltaLink.getValue());
                    newEdges.add(edge);
                } else {
                    float prev = edge.getValue();
                    edge.setValue(prev + deltaLink.getValue());
                }
            } else {
                // The edge to modify or remove needs to exist in the current graph
                if (edge == null) {
                    return;
                }
                if (isRemoveOperation(deltaLink)) {
                    // find and remove tgedge from panel
                    if (edge != null) {
                        // The view edge is deleted from the panel before the model edge is removed
                        // from the graph.
                        TGEdge tgedge = viscontroller.getTGEdge(edge);
                        if (tgedge != null)
                            viscontroller.getTgPanel().deleteEdge(tgedge);
                        graph.removeEdge(edge);
                    }
                } else if (isModifyOperation(deltaLink)) {
                    // A modify replaces the value instead of adding to it.
                    edge.setValue(deltaLink.getValue());
                }
            }
        }

        /**
         * Add uses getOrCreateNode, so an add for an existing id updates that node and still lists
         * it in newNodes. Remove deletes the view node when one exists, then removes the model
         * node by id. Modify changes only nodes that already exist.
         */
        protected void applyDeltaNode(Nodeset nodeset, DeltaMetaNetworkFactory.DeltaNode deltaNode) {
            String idString = deltaNode.getId();
            String titleString = deltaNode.getTitle();

            if (isAddOperation(deltaNode)) {
                OrgNode node = nodeset.getOrCreateNode(idString);
                setNodeTitle(node, titleString);
                applyDeltaPropertyList(node, deltaNode.getPropertyList());
                newNodes.add(node);
            } else if (isRemoveOperation(deltaNode)) {
                OrgNode node = nodeset.getNode(idString);
                if (node != null) {
                    TGNode tgNode = viscontroller.getTGNode(node);
                    if (tgNode != null)
                        viscontroller.getTgPanel().deleteNode(tgNode);
                }
                nodeset.removeNode(idString);
            } else if (isModifyOperation(deltaNode)) {
                OrgNode node = nodeset.getNode(idString);
                if (node != null) {
                    setNodeTitle(node, titleString);
                    applyDeltaPropertyList(node, deltaNode.getPropertyList());
                }
            }
        }

    }

}
