/*
 * Hosts a non-modal dialog that steps the visualizer's networks through the dates of a
 * DynamicMetaNetwork, either one date at a time or as a timed animation. setDynamicMetaNetwork
 * loads the date list and builds three tabs: animation controls with a 1-based slider, one radio
 * button per date, and clustering controls that replace the date list with day, week, month or
 * year boundaries. The slider, the radio buttons and dateList are kept at the same position
 * through setCurrentIndex. Play runs runAnimation on a background thread, which shows each date
 * and then calls animate to move to the next. At a delta date, animate applies the delta through
 * an inner KeyframeFactory whose callbacks fill the newNodes and newEdges lists that are then
 * pushed to every controller.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DeltaLink;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNode;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer.VisualizerFrame;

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
 * Dialog for Animating the Networks over time
 * 
 */
public class DynamicOverTimeDialog extends CasosDialog {	
	/**
	 * Shown as the header of the Clustering tab; the html prefix lets the JLabel wrap the text.
	 */
	private static final String INSTRUCTIONS = "<html>Clustering creates new timeslices based on the input intervals.  " +
	"Timeslices are created by generating a snapshot at the beginning of the period (February 1, for example).";
	/**
	 * Source of all dates and deltas; null until setDynamicMetaNetwork is called, and most methods
	 * here dereference it.
	 */
	private DynamicMetaNetwork dynamo = null;
	/**
	 * Seconds each time slice stays on screen before the transition; overwritten from the display
	 * field when Play is pressed, so 1.5 becomes a 1500 ms sleep.
	 */
	private float DISPLAYTIME = 1.5f;
	/**
	 * Seconds the transition loop in animate runs; 2.0 gives a 2000 ms loop.
	 */
	private float TRANSITIONTIME = 2.0f;
	/**
	 * Every controller of the owning frame; each date change, pin and delta is applied to all of
	 * them in turn.
	 */
	private List<VisualizationController> viscontrollers;
	/**
	 * Slider listener kept in a field so setCurrentIndex and reload can detach it while they move
	 * the slider in code.
	 */
	private ChangeListener change;
	/**
	 * Runs from 1 to the number of dates, so slider value v stands for dateList index v - 1.
	 */
	private JSlider slicemover;
	private boolean constantNodePosition = true; /** If true, pin the nodes to their current position,
	 *										* which will keep the positions persistent across animations iterations.
	 */
	private String autoLayoutText = "Auto-Layout";
	private String constantLayoutText = "Constant";
	private JTextField input1;
	private  JTextField input2;
	private JCheckBox autozoom;
	private JLabel ms1 = new JLabel("sec");
	private JLabel ms2 = new JLabel("sec");
	/**
	 * Dates currently shown; index i matches radio button i and slider value i + 1, and clustering
	 * replaces it through reload.
	 */
	List<Date> dateList;
	
	private JPanel checkBoxPane = new JPanel();
	private JPanel clusterPane = new JPanel();
	private ActionListener radioListener;
	/**
	 * Filled in date order by setupCheckBoxPane, so a date index selects its button directly.
	 */
	private List<JRadioButton> radioButtons = new ArrayList<JRadioButton>();

	/**
	 * The last animation thread started; stop interrupts it.
	 */
	private Thread thread;
	private JPanel animationPane = new JPanel();
	private	OverTimeTabbedPane subPanel;
	private int previousTimeSlice = 0;
	
	/**
	 * Reset by animate before each delta and filled by the factory callbacks with nodes that did
	 * not exist before.
	 */
	private List<OrgNode> newNodes;
	/**
	 * Filled the same way with edges that the delta created.
	 */
	private List<Edge> newEdges;
	
	private JComboBox timePeriodComboBox;
	private String tpComboIntro = "<Select Clustering Period>";
	private JRadioButton startSunday;
	private JRadioButton startMonday;
	
	/**
	 * flag that can interrupt the animation at its current position
	 */
	private boolean stopAnimation = false;

	/**
	 * Its callbacks write into newNodes and newEdges and tell the controllers about removals.
	 */
	private VisualizerKeyframeFactory factory = new VisualizerKeyframeFactory();
	
	/**
	 * Only records the controllers; the contents are built later by setDynamicMetaNetwork.
	 */
	public DynamicOverTimeDialog(VisualizerFrame frame, PreferencesModel prefs) {
		super (frame, false, prefs );
		viscontrollers = frame.getVisualizationControllers();
		setTitle("Networks Over Time");
	}

	/**
	 * Must be called once before the dialog is used, since it creates the slider and panes that
	 * the other methods rely on.
	 */
	public void setDynamicMetaNetwork(DynamicMetaNetwork dynamo) {
		this.dynamo = dynamo;
		dateList = this.dynamo.getAllDatesList();
		initWithTimeSlices();
	}

	/**
	 * Given a time slice, this sets the network to display that time slice
	 * This input is zero based
	 *
	 */
	private void setCurrentIndex(int index, boolean setTime){
		// Both listeners are detached while the controls are changed in code, so the changes do
		// not call back into this method; for the slider this matters because its listener always
		// passes setTime true, which would undo a false passed by runAnimation.
		JRadioButton button = radioButtons.get(index);
		button.removeActionListener(radioListener);
		button.setSelected(true);
		button.addActionListener(radioListener);

		///account for the zero based vs. 1 based differences
		slicemover.removeChangeListener(change);
		// Example: index 0 puts the slider at 1.
		slicemover.setValue(index + 1);
		slicemover.addChangeListener(change);

		// runAnimation passes false because animate has already moved the controllers to this
		// date, by delta or by setTime.
		if(setTime){
			Date date = dateList.get(index);
			for(VisualizationController controller : viscontrollers){
				controller.setTime(date);
			}
		}
	}

	private void setCurrentIndex(int index) {
		setCurrentIndex(index, true);
	}

	/**
	 * Swaps in a new date list; the fresh button list keeps indices in step with the new dates
	 * before setupCheckBoxPane refills it.
	 */
	private void reload(List<Date> dateList) {
		radioButtons = new ArrayList<JRadioButton>();
		this.dateList = dateList;

		slicemover.removeChangeListener(change);
		// Changed with the listener detached so a value clamped by the new maximum does not move
		// the controllers first; setCurrentIndex(0) then sets position and time.
		slicemover.setMaximum(dateList.size());
		slicemover.addChangeListener(change);

		checkBoxPane.removeAll();
		setupCheckBoxPane();
		// Needed because checkBoxPane's children were replaced after it was laid out.
		this.validate();
		this.repaint();

		// Always returns to the first date of the new list and sets every controller to it.
		setCurrentIndex(0);
	}

	/**
	 * The order of timePeriods gives the combo indices that the Cluster button switches on: 0
	 * prompt, 1 day, 2 week, 3 month, 4 year.
	 */
	private void setupClusteringPane(){
		
		//possible clustering options
		final List<String> timePeriods = new ArrayList<String>();
		timePeriods.add(tpComboIntro);
		timePeriods.add("by Day");
		timePeriods.add("by Week");
		timePeriods.add("by Month");
		timePeriods.add("by Year");
		
		//possible week start day options
		startMonday = new JRadioButton("Start week on Monday");
		startSunday = new JRadioButton("Start week on Sunday");
		ActionListener startDayActionListener = new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				JRadioButton b = (JRadioButton)e.getSource();
				
			}
		};
		startMonday.addActionListener(startDayActionListener);
		startSunday.addActionListener(startDayActionListener);
		ButtonGroup startDayGroup = new ButtonGroup();
		startDayGroup.add(startMonday);
		startDayGroup.add(startSunday);
		// Sunday is the default, so clusterByWeek receives true unless Monday is picked.
		startDayGroup.setSelected(startSunday.getModel(),true);
		
		timePeriodComboBox = new JComboBox();
		ComboBoxUtils.populate(timePeriodComboBox, timePeriods);
		timePeriodComboBox.setMaximumSize(timePeriodComboBox.getPreferredSize());
		timePeriodComboBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				String tp = (String)cb.getSelectedItem();
				// Only "by Week" shows the week-start choices, since only weekly clustering reads
				// them.
				if (tp.compareToIgnoreCase(timePeriods.get(2))==0) {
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
		clusterButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Index 0, the prompt entry, leaves the current date list unchanged.
				switch (timePeriodComboBox.getSelectedIndex()) {
				case 1:
					reload(clusterByDay());
					break;
				case 2:
					boolean startsOnSunday = startSunday.isSelected();
					reload(clusterByWeek(startsOnSunday));
					break;
				case 3:
					reload(clusterByMonth());
					break;
				case 4:
					reload(clusterByYear());
					break;						
				default:
					//DO NOTHING
				}

			}			
		});
		JButton defaultButton = new JButton("Default");
		defaultButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				// Restores the network's own date list, undoing any clustering.
				reload(dynamo.getAllDatesList());
			}			
		});
		
		//compose the left alignment title
		Box instructionBox = Box.createHorizontalBox();
		JLabel instructionLabel = WindowUtils.alignLeft(new JLabel(INSTRUCTIONS));
		instructionBox.add(instructionLabel);
		
		//add the top (instructions) and middle (time period) panels
		Box topBox = Box.createVerticalBox();
		topBox.add(instructionBox);
		topBox.add(Box.createVerticalStrut(14));	
		Box timeBox = Box.createHorizontalBox();
		timeBox.add(timePeriodComboBox);
		timeBox.add(Box.createHorizontalGlue());
		topBox.add(timeBox);
		
		//add the middle panel (start week on day)
		Box middleBox = Box.createVerticalBox();
		middleBox.add(startSunday);
		middleBox.add(Box.createVerticalStrut(3));
		middleBox.add(startMonday);
		
		//add the cluster and default buttons
		Box bottomBox = Box.createHorizontalBox();
		bottomBox.add(Box.createHorizontalGlue());
		bottomBox.add(clusterButton);
		bottomBox.add(Box.createHorizontalStrut(5));
		bottomBox.add(defaultButton);
		bottomBox.add(Box.createHorizontalGlue());
		
		//build the Cluster Panel
		this.clusterPane.setLayout(new BorderLayout());
		topBox.setBorder(new EmptyBorder(7,7,7,7));
		this.clusterPane.add(topBox,BorderLayout.NORTH);
		middleBox.setBorder(new EmptyBorder(7,7,7,7));
		this.clusterPane.add(middleBox,BorderLayout.CENTER);
		bottomBox.setBorder(new EmptyBorder(7,7,7,7));
		this.clusterPane.add(bottomBox,BorderLayout.SOUTH);		
	}
	
	/**
	 * builds up the vertical check box pane
	 *
	 */
	private void setupCheckBoxPane(){
		//building up the vertical menu of check boxes
		Box vertBox = Box.createVerticalBox();

		// Recreated on each rebuild; setCurrentIndex detaches and re-adds this current listener.
		radioListener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				JRadioButton button = (JRadioButton)e.getSource();
				String string ="";
				// Collects the label text before the first ')', so "12) ..." yields "12", which is
				// the zero-based index the label was built with in the loop below.
				for(char c : button.getText().toCharArray()){
					if(c != ')'){
						string +=c;
					}
					if(c == ')'){
						break;
					}
				}
				int value = Integer.parseInt(string);
				setCurrentIndex(value);
			}
		};

		ButtonGroup group = new ButtonGroup();
		for(int i = 0; i < dateList.size(); i++){
			Date date = dateList.get(i);
			// The label starts with the index, which radioListener parses back.
			String dateName = i + ") " + date;
			JRadioButton button = new JRadioButton(dateName);
			// Only the first button is selected, since radioButtons is empty just for it.
			if(radioButtons.size() == 0){ button.setSelected(true); }
			button.addActionListener(radioListener);
			group.add(button);
			radioButtons.add(button);
			vertBox.add(button);
			vertBox.add(Box.createVerticalStrut(2));
		}
		checkBoxPane.setLayout(new BorderLayout());
		checkBoxPane.add(WindowUtils.alignLeft(vertBox),BorderLayout.WEST);
	}

	/**
	 * The check box and clustering panes must be built before OverTimeTabbedPane is created,
	 * because its constructor adds them as tabs.
	 */
	private void initWithTimeSlices() {

		checkBoxPane.removeAll();
		setupCheckBoxPane();
		setupClusteringPane();
		
		JPanel center = new JPanel();
		JPanel south = new JPanel();
		Box top = new Box(BoxLayout.Y_AXIS);
		createTimeOption(top);
		createPositioningButtons(top);
		createOtherOptions(top);

		Box north = new Box(BoxLayout.Y_AXIS);
		// Sized from the network's full date list; reload later resizes it to a clustered list.
		slicemover = new JSlider(JSlider.HORIZONTAL, 1, dynamo.getAllDatesList().size(), 1);
		slicemover.setMinorTickSpacing(1);
		slicemover.setPaintTicks(true);
		slicemover.setPaintLabels(true);
		change = new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent arg0) {
				JSlider jslider = (JSlider)arg0.getSource();
				// Acts only once a drag is released; intermediate drag positions are ignored.
				if(!jslider.getValueIsAdjusting()){
					int value = jslider.getValue();
					///account for the differece between 1 based and 0 based arrays
					value--;
					setCurrentIndex(value);
				}
			}
		};
		slicemover.addChangeListener(change);
		Box button = new Box(BoxLayout.X_AXIS);
		createButtons(button);
		north.add(slicemover);
		north.add(button);

		south.add(north);
		center.add(top);

		// Animation tab: option boxes at the top, slider and Play/Stop below them.
		animationPane.setLayout(new BorderLayout());
		animationPane.add(center, BorderLayout.NORTH);
		animationPane.add(south,BorderLayout.CENTER);

		subPanel = new OverTimeTabbedPane();
		subPanel.setVisible(true);
		subPanel.setBorder(new EmptyBorder(4,4,4,4));
		add(subPanel);
	}

	private void createOtherOptions(Box top) {
		Box vert = Box.createVerticalBox();

		autozoom = new JCheckBox("Autozoom");
		vert.add(autozoom);

		top.add(WindowUtils.wrapLeft(vert));
	}

	/**
	 * Create the menu to set the Display Time
	 * @param top box to add it to
	 */
	private void createTimeOption(Box top){

		Box vert = Box.createVerticalBox();
		vert.setBorder(new TitledBorder("Phase Duration"));

		Box displayTime = Box.createHorizontalBox();
		JLabel displayla = new JLabel("Display Phase duration:");
		input2 = new JTextField(6);
		// Prefilled with the current display time, 1.5 by default.
		input2.setText("" + DISPLAYTIME);
		displayTime.add(WindowUtils.wrapLeft(displayla));
		displayTime.add(WindowUtils.wrapRight(input2));
		displayTime.add(WindowUtils.wrapRight(ms2));
		vert.add(displayTime);

		top.add(WindowUtils.wrapLeft(vert));
	}

	/**
	 * Create buttons that dictate the positions of the nodes in the graph
	 * @param top Box to add them to
	 */
	private void createPositioningButtons(Box top){

		Box vert = Box.createVerticalBox();
		vert.setBorder(new TitledBorder("Node Positioning"));

		JRadioButton autoLayout = new JRadioButton (autoLayoutText);
		autoLayout.setToolTipText("Node positioning is determined by the timeslice");
		JRadioButton constant = new JRadioButton (constantLayoutText);
		constant.setToolTipText("Node positioning remains constant throughout the animation");
		ActionListener listener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				JRadioButton button = (JRadioButton)e.getSource();
				String text = button.getText();
				// Picking Auto-Layout clears the flag; the other button, Constant, sets it, and
				// start, stop and runAnimation read it.
				if (text.compareTo(autoLayoutText)==0){
					constantNodePosition = false;
				}else{
					constantNodePosition = true;
				}

			}};
		autoLayout.addActionListener(listener);
		constant.addActionListener(listener);

		ButtonGroup group = new ButtonGroup();
		group.add(constant);
		group.add(autoLayout);
		// Selecting Constant matches the flag's initial true value.
		group.setSelected(constant.getModel(), true);
		vert.add(constant);
		vert.add(autoLayout);
		top.add(WindowUtils.wrapLeft(vert));

	}

	/**
	 * Necessary for an anonymous inner class to get its own child within itself
	 * @return This
	 */
	private DynamicOverTimeDialog getMyInstance(){
		return this;
	}

	/**
	 * Create Animation buttons
	 * @param box Box to add them to
	 */
	private void createButtons(Box box){
		JButton play = new JButton("Play");
		play.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				try{
					stopAnimation = false;
				} catch (NumberFormatException e1){
					JOptionPane.showMessageDialog(getMyInstance(), "Please insert an Integer Value into the Transition Duration field", "Number Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				try{
					// Float parsing accepts "2" or "0.5"; text that is not a number shows an error
					// and the animation does not start.
					DISPLAYTIME = Float.valueOf(input2.getText());
				}catch(NumberFormatException e0){
					JOptionPane.showMessageDialog(getMyInstance(), "Please insert an Integer Value into the Display Duration field", "Number Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				start();
			}
		});
		JButton stop = new JButton("Stop");
		stop.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				stop();

			}
		});
		box.add(play);
		box.add(stop);
	}

	/**
	 * Start off the animation in a new thread 
	 * Make sure this is the only one running
	 */
	private void start(){
		// Runs the active layout on each controller before any pinning.
		for(VisualizationController controller : viscontrollers){
			controller.runActiveLayoutMenu();
		}
		// Ends any earlier run so its thread and this one do not drive the controllers at the same
		// time.
		stop();
		
		if(constantNodePosition){
			for(VisualizationController controller : viscontrollers){
				//pin the nodes, dont worry about keeping the layout in position
				controller.pinNodes(true, false);
			}
		}

		// The animation runs off the event thread so the Swing UI stays responsive during the
		// sleeps and loops; pinned nodes are released once it returns.
		Runnable run = new Runnable(){
			@Override
			public void run() {
				runAnimation();
				System.out.println("Over Time Done");
				
				if(constantNodePosition){
					for(VisualizationController controller : viscontrollers){
						//unpin all the nodes
						controller.pinNodes(false, false);
					}
				}
			}};
		thread = new Thread(run,"Dynamic Over Time Thread");
		thread.start();
	}

	/**
	 * Stop the animation
	 */
	public void stop(){
		// Unpins only when constant positioning is on, as in start.
		if(constantNodePosition){
			for(VisualizationController controller : viscontrollers){
				//unpin all the nodes
				controller.pinNodes(false, false);
			}
		}
		// The flag ends the loop after the current transition; the interrupt ends a sleep at once.
		stopAnimation = true;
		if(thread != null){
			thread.interrupt();
		}
	}

	/**
	 * Actually go through the display of the animation
	 *
	 */
	private void runAnimation(){
		// Starts from the slider's position, so playing after picking slider value 3 begins at
		// index 2.
		int startingIndex = slicemover.getValue();
		///reflect the zero based array
		startingIndex--;

		//reset the flag - just in case it was used
		stopAnimation = false;
		// Example with three dates from index 0: show 0, wait, animate to 1; show 1, wait, animate
		// to 2; show 2 and stop.
		for(int i = startingIndex; i < dateList.size(); i++){
			previousTimeSlice = i;
			// Pinning is reapplied every slice, as the delta step may add new nodes.
			if(constantNodePosition){
				for(VisualizationController controller : viscontrollers){
				//pin the nodes and keep the layout constant
					controller.pinNodes(true, false);
				}
			}

			setCurrentIndex(i, false);
			// The last date has no next one to animate to.
			if(i == dateList.size() -1){
				break;
			}
			
			//AKA DISPLAYTIME
			try {
				Thread.sleep((int)(1000 * DISPLAYTIME));
			} catch (InterruptedException e) {
				// Interrupted by stop during the display wait; the caller still unpins nodes.
				return;
			}
			animate(i);

			//end the animation if the flag was set
			if(stopAnimation){
				break;
			}

		}
	}

	/**
	 * Do the transition animation between time slices
	 * @param index index of the current time slice; the next one is shown
	 */
	private void animate(int index){
		// runAnimation never calls this with the last index, so index + 1 is in range.
		Date newdate = dateList.get(index + 1);
		///see if its a delta date
		boolean deltaDateBool = dynamo.isDeltaDate(newdate);
		if(deltaDateBool){
			//this should be delta animation, so start accordingly
			try{
				//initialize the arrays that hold the new nodes and edges
				newEdges = new ArrayList<Edge>();
				newNodes = new ArrayList<OrgNode>();
				
				for (VisualizationController vc : viscontrollers) {
					vc.turnOffLegendReload(true);
				}
				// The first controller decides whether layout is stopped now and started again
				// after the delta.
				boolean layoutRunning = viscontrollers.get(0).isLayoutRunning();
				if (layoutRunning) {
					for (VisualizationController vc : viscontrollers) {
						vc.stopLayout();
					}
				}
				for (VisualizationController vc : viscontrollers) {
					// The data listener is off while the matrix changes and back on before
					// repainting.
					vc.toggleDataListener(false);
				}
				final MetaMatrix matrix = viscontrollers.get(0).getCurrentMetaMatrix();
				//get the delta metamatrix and apply it to the matrix
				final IDeltaMetaNetwork delta = dynamo.getDeltaMetaNetwork(newdate);
				// Mutates the first controller's current matrix in place, filling newNodes and
				// newEdges through the callbacks.
				factory.applyDelta(matrix, delta);
				
				//add all the new stuff
				for (VisualizationController vc : viscontrollers) {
					vc.addOrgNodes(newNodes);
				}
				for (VisualizationController vc : viscontrollers) {
					vc.addEdgeList(newEdges);
				}
				if (layoutRunning) {
					for (VisualizationController vc : viscontrollers) {
						vc.startLayout();
					}
				}
				for (VisualizationController vc : viscontrollers) {
					vc.turnOffLegendReload(false);
				}
				for (VisualizationController vc : viscontrollers) {
					vc.toggleDataListener(true);
				}
				for (VisualizationController vc : viscontrollers) {
					vc.repaintThorough();
				}
				for (VisualizationController vc : viscontrollers) {
					vc.reloadLegend();
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			try{
				//this tells the vis controller to go to real data, not simulated data
				for (VisualizationController vc : viscontrollers) {
					// Non-delta dates are shown by moving each controller to the date's stored
					// data.
					vc.setTime(newdate);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		Long start = new Date().getTime();
		Long elapsed = new Long(0);


		///turns the transition time into milliseconds
		int compareTime = (int) (1000 * TRANSITIONTIME);

		// Re-applies each controller's current edge-weight setting.
		for(VisualizationController controller : viscontrollers){
			controller.setShowEdgeWeights(controller.getShowEdgeWeights());
		}

		// Loops without sleeping until the transition time has passed, repainting on every pass
		// only for delta dates.
		while(elapsed < compareTime){
			if(deltaDateBool){
				double percent = ((double)elapsed)/(TRANSITIONTIME *   1000);

				if (percent >= 1D) {
					percent = 1D;
				}

				for (VisualizationController vc : viscontrollers) {
					vc.repaintThorough();
				}
			}
			elapsed = new Date().getTime() - start;
		}

	}

	@Override
	protected void setDefaultBounds() {
		// Default size of 250 by 400 at the screen origin.
		this.setBounds(0, 0, 250, 400);
	}

	protected void setVisible(Boolean b){
		super.setVisible(b);
	}
	

	/**
	 * Boundaries are the first date itself, then the start of each week at midnight, ending with
	 * the first boundary not before the last date, so the result always holds at least two dates.
	 */
	private List<Date> clusterByWeek(boolean startOnSunday){
		List<Date> newDateList = new ArrayList<Date>();
		Date firstDate = dynamo.getFirstDate();
		if(firstDate == null){
			// With no first date, falls back to the second entry of the full date list.
			firstDate = dynamo.getAllDatesList().get(1);
		}
		Date lastDate = dynamo.getLastDate();
		GregorianCalendar boundaryTracker = new GregorianCalendar();
		
		if (startOnSunday) boundaryTracker.setFirstDayOfWeek(Calendar.SUNDAY);
		else boundaryTracker.setFirstDayOfWeek(Calendar.MONDAY);
		
		//setup the boundary for week 1
		boundaryTracker.setTime(firstDate);
		Date waxIndex = boundaryTracker.getTime();
		boundaryTracker.setTime(waxIndex);
		boundaryTracker.set(Calendar.SECOND,0);
		boundaryTracker.set(Calendar.MINUTE,0);
		boundaryTracker.set(Calendar.HOUR_OF_DAY,0);
		newDateList.add(firstDate);
		
		int dow = boundaryTracker.get(Calendar.DAY_OF_WEEK);
		// Moves to the next week start: with Sunday first (1) and a Wednesday first date (4), 1 +
		// 7 - 4 = 4 days later is the next Sunday; a first date already on Sunday moves 7 days.
		boundaryTracker.add(Calendar.DATE, boundaryTracker.getFirstDayOfWeek()+7-dow);
		waxIndex = boundaryTracker.getTime();
		// Adds each boundary before the last date; the boundary that reaches or passes it is added
		// after the loop.
		while(waxIndex.before(lastDate)){
			newDateList.add(waxIndex);
			boundaryTracker.add(Calendar.DAY_OF_YEAR, 7);
			waxIndex = boundaryTracker.getTime();
		}
		newDateList.add(waxIndex);
		return newDateList;
	}
	
	
	/**
	 * Same scheme with one-day steps: a first date at 10:30 is followed by midnight of each
	 * following day.
	 */
	private List<Date> clusterByDay(){
		List<Date> newDateList = new ArrayList<Date>();
		Date firstDate = dynamo.getFirstDate();
		if(firstDate == null){
			firstDate = dynamo.getAllDatesList().get(1);
		}
		Date lastDate = dynamo.getLastDate();
		GregorianCalendar boundaryTracker = new GregorianCalendar();
		
		//setup the boundary for day 1
		boundaryTracker.setTime(firstDate);
		Date waxIndex = boundaryTracker.getTime();
		boundaryTracker.setTime(waxIndex);
		boundaryTracker.set(Calendar.SECOND,0);
		boundaryTracker.set(Calendar.MINUTE,0);
		boundaryTracker.set(Calendar.HOUR_OF_DAY,0);
		newDateList.add(firstDate);
		boundaryTracker.add(Calendar.DAY_OF_YEAR, 1);
		waxIndex = boundaryTracker.getTime();
		while(waxIndex.before(lastDate)){
			newDateList.add(waxIndex);
			boundaryTracker.add(Calendar.DAY_OF_YEAR, 1);
			waxIndex = boundaryTracker.getTime();
		}
		newDateList.add(waxIndex);
	 	return newDateList;
	}
	
	
	/**
	 * Same scheme with months: after the first date come the first days of each following month at
	 * midnight.
	 */
	private List<Date> clusterByMonth(){
		List<Date> newDateList = new ArrayList<Date>();
		Date firstDate = dynamo.getFirstDate();
		if(firstDate == null){
			firstDate = dynamo.getAllDatesList().get(1);
		}
		Date lastDate = dynamo.getLastDate();
		GregorianCalendar boundaryTracker = new GregorianCalendar();
		
		//setup the boundary for month 1
		boundaryTracker.setTime(firstDate);
		Date waxIndex = boundaryTracker.getTime();
		boundaryTracker.setTime(waxIndex);
		boundaryTracker.set(Calendar.SECOND,0);
		boundaryTracker.set(Calendar.MINUTE,0);
		boundaryTracker.set(Calendar.HOUR_OF_DAY,0);
		newDateList.add(firstDate);
		boundaryTracker.add(Calendar.MONTH, 1);
		// Added first and then set to day 1, so the following month additions step from the first
		// of each month.
		boundaryTracker.set(Calendar.DATE, 1);
		waxIndex = boundaryTracker.getTime();
		while(waxIndex.before(lastDate)){
			newDateList.add(waxIndex);
			boundaryTracker.add(Calendar.MONTH, 1);
			waxIndex = boundaryTracker.getTime();
		}
		newDateList.add(waxIndex);
		return newDateList;
	}

	
	
	/**
	 * Same scheme with years: after the first date come January 1 of each following year at
	 * midnight.
	 */
	private List<Date> clusterByYear(){
		List<Date> newDateList = new ArrayList<Date>();
		Date firstDate = dynamo.getFirstDate();
		if(firstDate == null){
			firstDate = dynamo.getAllDatesList().get(1);
		}
		Date lastDate = dynamo.getLastDate();
		GregorianCalendar boundaryTracker = new GregorianCalendar();
		
		//setup the boundary for year 1
		boundaryTracker.setTime(firstDate);
		Date waxIndex = boundaryTracker.getTime();
		boundaryTracker.setTime(waxIndex);
		boundaryTracker.set(Calendar.SECOND,0);
		boundaryTracker.set(Calendar.MINUTE,0);
		boundaryTracker.set(Calendar.HOUR_OF_DAY,0);
		newDateList.add(firstDate);
		boundaryTracker.add(Calendar.YEAR, 1);
		boundaryTracker.set(Calendar.DATE, 1);
		boundaryTracker.set(Calendar.MONTH, Calendar.JANUARY);
		waxIndex = boundaryTracker.getTime();
		while(waxIndex.before(lastDate)){
			newDateList.add(waxIndex);
			boundaryTracker.add(Calendar.YEAR, 1);
			waxIndex = boundaryTracker.getTime();
		}
		newDateList.add(waxIndex);
		return newDateList;
	 
	}

	
	
	/**
	 * Shows the three panes that the outer dialog built, so it must be created after them.
	 */
	public class OverTimeTabbedPane extends JTabbedPane {

		public OverTimeTabbedPane(){
			super();

			addTab("Animation", DynamicOverTimeDialog.this.animationPane);
			addTab("Timeslices", buildScrollPane(DynamicOverTimeDialog.this.checkBoxPane));
			addTab("Clustering", DynamicOverTimeDialog.this.clusterPane);
		}
		
		private JScrollPane buildScrollPane(JPanel panel) {
			// The timeslice list can hold one button per date, so it scrolls vertically when
			// needed.
			JScrollPane scrollPane = WindowUtils.alignLeft(new JScrollPane(panel));
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setBorder(new LineBorder(Color.gray));
			return scrollPane;
		}
		
	}
	
	/**
	 * Overrides the delta callbacks so that each change to the matrix is also recorded or pushed
	 * to the controllers.
	 */
	private class VisualizerKeyframeFactory extends KeyframeFactory {

		protected void applyDeltaLink(Graph graph, DeltaLink link) {
			// Endpoints are looked up by id in this graph's own nodesets, not taken from the
			// delta.
			OrgNode sourceNode = graph.getSourceNodeset().getNode(link.getSourceNode().getId());
			OrgNode targetNode = graph.getTargetNodeset().getNode(link.getTargetNode().getId());
			//deltas referring to unknown nodes are ignored
			if(sourceNode == null || targetNode == null){
				return;
			}
			Edge currentLink = graph.getLink(sourceNode, targetNode);
			
			if(isAddOperation(link)){
				// Adding raises the existing link's value; the returned operation tells whether a
				// new edge was created.
				DynamicOperation op = graph.incrementLinkValue(sourceNode, targetNode, link.getValue());

				//if the returned operation is an ADD, it means this was a new link
				if(DynamicOperation.ADD == op){
					//add this to the array
					newEdges.add(graph.getLink(sourceNode, targetNode));

				}
			}else {
				// Removing or modifying a link that does not exist does nothing.
				if(currentLink == null){
					return;
				}
				if(isRemoveOperation(link)){
					if(currentLink != null){
						// Controllers drop the edge first, while it is still in the graph.
						for(VisualizationController controller : viscontrollers){
							controller.removeEdge(currentLink);
						}	
						graph.removeEdge(currentLink);
					}
				} else if (isModifyOperation(link)) {
					// Modify replaces the value, while add increments it.
					currentLink.setValue(link.getValue());
				} //end if modify
			} //end if non-add

		} //end applyDeltaLink

		protected void applyDeltaNode(Nodeset nodeSet, IDeltaNode deltaNode) {
			String id = deltaNode.getId();
			String title = deltaNode.getTitle();
			//which operation is this?
			if(isAddOperation(deltaNode)){
				// Checked before getOrCreateNode so that only nodes created by this delta are
				// recorded.
				boolean isNew = null == nodeSet.getNode(id);
				OrgNode node = nodeSet.getOrCreateNode(id);
				if(isNew){
					newNodes.add(node);
				}
				setNodeTitle(node, title);

				applyDeltaPropertyList(node, deltaNode.getProperties());

			} else if(isRemoveOperation(deltaNode)){
				OrgNode node = nodeSet.getNode(id);
				if(node != null){
					// Controllers drop the node before it leaves the nodeset; the nodeset removal
					// runs even when the node was absent.
					for(VisualizationController controller : viscontrollers){
						controller.removeOrgNode(node);
					}
				}
				nodeSet.removeNode(id);
			} else if(isModifyOperation(deltaNode)){
				// Modifying an unknown node does nothing.
				OrgNode node = nodeSet.getNode(id);
				if(node != null){
					setNodeTitle(node, title);
					applyDeltaPropertyList(node, deltaNode.getProperties());
				}
			}
		}
		
	};
	
}
