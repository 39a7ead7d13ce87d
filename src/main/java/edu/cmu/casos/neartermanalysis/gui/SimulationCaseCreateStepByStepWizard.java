/*
 * Runs a three-step Swing wizard in its own frame that builds one node-removal event for a
 * simulation: pick a node type, then a node of that type, then a time step. Each step is a freshly
 * built Box. The Previous and Next buttons set step and call changeStep, which builds the panel
 * for that step and swaps it into mainPanel. Choices pass between steps through selectedNodeType,
 * selectedNodeTypeStr and selectedNodeName. The last Next adds an instance to the shared event,
 * hands it to mainDialog.addSimulationCases and hides the frame; Cancel only hides it.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.gui.CasosFrame;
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

public class SimulationCaseCreateStepByStepWizard{
	private JTextField searchField;
	private int 						 possibleStep;
	private CasosFrame 			mainFrame;

	/**
	 * Order matters: the index is the value kept in selectedNodeType and the slot in the
	 * radio-button array, and addEvent treats indices 0 and 1 as one removal kind and the rest as
	 * another.
	 */
	public static final String[] targetType = {"agent","organization","knowledge","resource"};

	private JTextField[] 		txtIsolationTime = new JTextField[2];	
	private JTextField[] 		txtTopNAgent = new JTextField[2];
	private JTextField			measureByMeasureTimeGap = new JTextField();	
	private JPanel mainPanel;
	private Box					currentBox;
	
	private int	 				step; // 0: node type selection, 1: node selection, 2: timing selection	
	
	/**
	 * Replaced by each panel builder, so it refers to the time line on the panel most recently
	 * built; changeStep2 and addEvent repaint this one.
	 */
	private SimulationTimeLine timeLine;
	public	int		replication;
	public	int		length;
	/**
	 * Supplies the nodesets, through mat, for the type and node steps, and maps titles to ids in
	 * addEvent.
	 */
	public	ReadDynetML 	metaMat ;
	public	File 		outputDir;
	public	OraConstruct	mainProcedure;//Main Procedure
	public	MainDialog		mainDialog;
	/**
	 * Created once in the constructor and shown by every panel's time line; addEvent appends to
	 * it, and the timing step's Next passes it to mainDialog.
	 */
	public 	Event 			event;
	
	public final String[] panelTitle = {"Step by step wizard - Step 1. Choose target node type",
										"Step by step wizard - Step 2. Agent/Organization removal",
										"Step by step wizard - Step 2. Knowledge/Resource disable",
										"Step by step wizard - Step 3. Choose the timing"};
   
	/**
	 * Values for step; changeStep picks which panel to build from them.
	 */
	public final int NODETYPESELECTION = 0;
	public final int NODESELECTION = 1;
	public final int TIMINGSELECTION = 2;
	public int selectedNodeType; //0: agent, 1: organization, 2: knowledge, 3: resource
	public String selectedNodeTypeStr;
	/**
	 * The text taken from the node list, which is a title, an id or whatever the user typed.
	 */
	public String selectedNodeName;

	/**
	 * Stores the simulation inputs, builds a frame from the controller's preferences and shows the
	 * first step. mainFrame must exist before setupUI runs, because setupUI adds mainPanel to its
	 * content pane; step is back at node-type selection before the frame becomes visible.
	 */
	public SimulationCaseCreateStepByStepWizard(int replication, int length, ReadDynetML metaMat, 
			File outputDir, MainDialog mainDialog, OraConstruct mainProcedure){
		if(event==null){
			step = NODETYPESELECTION;
		}
		step = NODESELECTION;
		this.replication = replication;
		this.length 	 = length;
		this.metaMat 	 = metaMat;
		this.outputDir	 = outputDir;
		this.mainDialog	 = mainDialog;
		this.mainProcedure = mainProcedure;
		// A new Event for each wizard, so cases made through separate wizards do not share
		// instances.
		this.event = new Event();		
		
		this.mainFrame 	= new CasosFrame(mainProcedure.getOraController().getPreferencesModel());
		mainFrame.setTitle("Step by step creation");
		mainFrame.setName("Step by step creation");
		// Closing the window only hides the frame, just as Cancel does; it is not disposed.
		mainFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		
		SwingUtilities.updateComponentTreeUI(mainFrame);
		setupUI();
		mainFrame.setSize(900, 380);
		mainFrame.restorePreferredLocation();
		step = NODETYPESELECTION;
		mainFrame.setVisible(true);
	}
	
	/**
	 * Builds the content once: default text for the fields, then mainPanel with the node-type
	 * panel at its top. Later steps replace mainPanel's contents through changeStep instead of
	 * calling this again.
	 */
	public void setupUI(){	
		final int maxHeight = 500;
		final int maxWidth = 200;
		for(int i=0;i<2;i++){
			txtIsolationTime[i] = new JTextField(4);
		}
		
		for(int i=0;i<2;i++){
			txtTopNAgent[i] = new JTextField(4);
		}
		
		for(int i=0;i<txtIsolationTime.length;i++){
			txtIsolationTime[i].setMaximumSize(new Dimension(maxWidth,maxHeight));
		}
		for(int i=0;i<txtTopNAgent.length;i++){
			txtTopNAgent[i].setMaximumSize(new Dimension(maxWidth,maxHeight));
		}
		
		measureByMeasureTimeGap = new JTextField(4);	
		measureByMeasureTimeGap.setMaximumSize(new Dimension(maxWidth,maxHeight));
		txtIsolationTime[0].setText("2");
		txtIsolationTime[1].setText("2");
		
		txtTopNAgent[0].setText("10");
		txtTopNAgent[1].setText("10");
		measureByMeasureTimeGap.setText("0");
		
		mainPanel = new JPanel();			
		mainPanel.setLayout(new BorderLayout());						
		
		mainFrame.getContentPane().add(mainPanel);	
		
		currentBox = makePanelForNodeTypeSelection();		
		mainPanel.add(currentBox,BorderLayout.NORTH);		
	}

	/**
	 * Builds a new panel for the current step rather than reusing an old one, so each panel reads
	 * the latest selections and event. For node selection the nodeset comes from selectedNodeType;
	 * for example, 2 loads the knowledge nodeset. The old content is removed and the layout reset;
	 * revalidate and repaint then make the swap visible.
	 */
	public void changeStep(){
		Box			nextPanel = null;
		// The type panel only ever sets selectedNodeType to a value from 0 to 3, so one of these
		// four branches fills nextPanel.
		if(step == NODESELECTION){			
			if(selectedNodeType == 0)
				nextPanel = makePanelForNodeSelection(metaMat.mat.getNodeset("agent"));
			if(selectedNodeType == 1)
				nextPanel = makePanelForNodeSelection(metaMat.mat.getNodeset("organization"));
			if(selectedNodeType == 2)
				nextPanel = makePanelForNodeSelection(metaMat.mat.getNodeset("knowledge"));
			if(selectedNodeType == 3)
				nextPanel = makePanelForNodeSelection(metaMat.mat.getNodeset("resource"));			
		}else if(step == TIMINGSELECTION){
			nextPanel = makePanelForTimingSelection();
		}else{
			nextPanel = makePanelForNodeTypeSelection();
		}		
		mainPanel.removeAll();
		mainPanel.setLayout(new BorderLayout());
		nextPanel.setMaximumSize(new Dimension(mainPanel.getSize().width, mainPanel.getSize().height));
		mainPanel.add(nextPanel);	
		currentBox = nextPanel;
		
		// For steps two and three, changeStep2 repaints the time line that the new panel just
		// created.
		if(step != NODETYPESELECTION) changeStep2();		
		
		mainPanel.revalidate();
		mainFrame.repaint();

	}
	/**
	 * timeLine is null only before any panel has been built.
	 */
	public void changeStep2(){		
		if(timeLine != null) timeLine.repaint();		
	}
	/**
	 * Builds step one: the time line on top, one radio button for each node type found in the
	 * meta-network, and Next and Cancel buttons.
	 */
	private Box makePanelForNodeTypeSelection(){
		// A width far larger than any screen, used as the minimum, preferred and maximum width, so
		// each row stretches across the frame while its height stays fixed.
		final int panelWidth = 99999;

		Box wizardBox = new Box(BoxLayout.PAGE_AXIS);		
		wizardBox.setBorder(BorderFactory.createTitledBorder("Simulation case create wizard"));
		
		Box spacer = new Box(BoxLayout.LINE_AXIS);
		Box timeLineBox = new Box(BoxLayout.LINE_AXIS);
		timeLineBox.setBorder(BorderFactory.createTitledBorder("Simulation event time line"));
		timeLine = new SimulationTimeLine(length);
		timeLine.setupAndShowEvent(event);		
		timeLineBox.add(timeLine);		
		timeLineBox.setMinimumSize(new Dimension(panelWidth,100));	
		timeLineBox.setPreferredSize(new Dimension(panelWidth,100));	
		timeLineBox.setMaximumSize(new Dimension(panelWidth,100));	
		wizardBox.add(timeLineBox);
		
		Box nodeTypeBox = new Box(BoxLayout.PAGE_AXIS);
		Box optionsBox = new Box(BoxLayout.LINE_AXIS);
		optionsBox.setBorder(BorderFactory.createTitledBorder("Options"));
		nodeTypeBox.add(new JLabel("<html>Select your target node type to be removed during the simulation</html>"));
		ButtonGroup group = new ButtonGroup();
		// Indexed like targetType. Slots for types with no nodeset stay null, and the loops below
		// skip them. For example, if there is no agent nodeset, slot 0 is null and organization,
		// in slot 1, is preselected.
		final JRadioButton[] nodeTypeButtons = new JRadioButton[targetType.length];
		for(int i=0;i<targetType.length;i++){			
			if(metaMat.mat.getNodeset(targetType[i])!=null){
				nodeTypeButtons[i] = new JRadioButton("<html>"+targetType[i]+"</html>");
				nodeTypeButtons[i].setName(targetType[i]);
				group.add(nodeTypeButtons[i]);
				nodeTypeBox.add(nodeTypeButtons[i]);
			}
		}		
		// select the first node type that exists in the meta-network
		for(int i=0;i<nodeTypeButtons.length;i++){
			if(nodeTypeButtons[i]!=null){
				nodeTypeButtons[i].setSelected(true);
				break;
			}
		}
		// Reset on every rebuild, so going back with Previous does not keep the earlier choice;
		// Next reads the real selection from the buttons.
		selectedNodeType = 0;
		optionsBox.add(nodeTypeBox);
		optionsBox.add(Box.createHorizontalGlue());
		
		Box buttonBox = new Box(BoxLayout.LINE_AXIS);

		buttonBox.add(Box.createHorizontalGlue());	
		JButton button = new JButton("Next");
		buttonBox.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// The second assignment decides the value: step always ends at NODESELECTION.
				step = possibleStep;
				step = NODESELECTION;
				// getSelectedObjects returns null for an unselected button, so only the checked
				// type sets both fields; the ButtonGroup lets at most one button match.
				for(int i=0;i<targetType.length;i++){	
					if(nodeTypeButtons[i]!=null){
						if(nodeTypeButtons[i].getSelectedObjects()!=null){
							selectedNodeTypeStr = targetType[i];
							selectedNodeType = i;
						}					
					}
				}				
				changeStep();
			}
		});
			
		buttonBox.add(Box.createHorizontalStrut(20));
		
		JButton cancelButton = new JButton("Cancel");
		cancelButtonSetup(cancelButton);
		
		buttonBox.add(cancelButton);
		buttonBox.add(Box.createHorizontalGlue());

		wizardBox.add(spacer);
		wizardBox.add(optionsBox);
		wizardBox.add(buttonBox);
		
		// Each row is pinned to its own preferred height at the huge width. The preferred height
		// is read before it is overwritten, so each row keeps the height its contents asked for.
		spacer.setMinimumSize(new Dimension(panelWidth,(int)spacer.getPreferredSize().getHeight()));
		optionsBox.setMinimumSize(new Dimension(panelWidth,(int)optionsBox.getPreferredSize().getHeight()));
		buttonBox.setMinimumSize(new Dimension(panelWidth,(int)buttonBox.getPreferredSize().getHeight()));

		spacer.setPreferredSize(new Dimension(panelWidth,(int)spacer.getPreferredSize().getHeight()));
		optionsBox.setPreferredSize(new Dimension(panelWidth,(int)optionsBox.getPreferredSize().getHeight()));
		buttonBox.setPreferredSize(new Dimension(panelWidth,(int)buttonBox.getPreferredSize().getHeight()));

		spacer.setMaximumSize(new Dimension(panelWidth,(int)(spacer.getPreferredSize().getHeight())));
		optionsBox.setMaximumSize(new Dimension(panelWidth,optionsBox.getPreferredSize().height));
		buttonBox.setMaximumSize(new Dimension(panelWidth,(int)buttonBox.getPreferredSize().getHeight()));

		// Vertical glue under the wizard keeps it at the top of the frame when the frame is
		// taller.
		Box centerBox = new Box(BoxLayout.PAGE_AXIS);        
		centerBox.add(wizardBox);
        centerBox.add (Box.createVerticalGlue());
		
		return centerBox;
	}

	/**
	 * Builds step two for the given nodeset: the time line, an editable list of the nodeset's
	 * nodes, and Previous, Next and Cancel buttons. nodeset must not be null, since its type is
	 * used in the label.
	 */
	private Box makePanelForNodeSelection(Nodeset nodeset){
		final int panelWidth = 99999;

		Box wizardBox = new Box(BoxLayout.PAGE_AXIS);		
		wizardBox.setBorder(BorderFactory.createTitledBorder("Simulation case create wizard"));
		
		Box spacer = new Box(BoxLayout.LINE_AXIS);
		Box timeLineBox = new Box(BoxLayout.LINE_AXIS);	
		timeLineBox.setBorder(BorderFactory.createTitledBorder("Simulation event time line"));
		timeLine = new SimulationTimeLine(length);
		timeLine.setupAndShowEvent(event);
		timeLineBox.add(timeLine);	
		timeLineBox.setMinimumSize(new Dimension(panelWidth,100));	
		timeLineBox.setPreferredSize(new Dimension(panelWidth,100));	
		timeLineBox.setMaximumSize(new Dimension(panelWidth,100));	
		wizardBox.add(timeLineBox);
		
		Box nodeBox = new Box(BoxLayout.PAGE_AXIS);
		Box optionsBox = new Box(BoxLayout.LINE_AXIS);
		Box labelBox = new Box(BoxLayout.LINE_AXIS);
		Box comboBoxHolder = new Box(BoxLayout.LINE_AXIS);
		optionsBox.setBorder(BorderFactory.createTitledBorder("Options"));
		labelBox.add(new JLabel("<html>Select your target "+ nodeset.getType()+" to be removed during the simulation</html>"));
		labelBox.add(Box.createHorizontalGlue());		
		nodeBox.add(labelBox);

		final JComboBox comboBox = new JComboBox();
		// Shows a node's title when it has one and its id otherwise; addEvent later maps the
		// chosen text back to an id for titles only.
		for(int i=0;i<nodeset.size();i++){
			if(nodeset.getNode(i).getTitle()!=null)
				comboBox.addItem(nodeset.getNode(i).getTitle());
			else
				comboBox.addItem(nodeset.getNode(i).getId());
		}
		comboBox.setSize(200,50);
		setupComboBoxForNode(comboBox);

		comboBoxHolder.add(comboBox);
		nodeBox.add(comboBoxHolder);

		optionsBox.add(nodeBox);
		optionsBox.add(Box.createHorizontalGlue());
		
		Box buttonBox = new Box(BoxLayout.LINE_AXIS);

		buttonBox.add(Box.createHorizontalGlue());	

		JButton button = new JButton("Previous");
		buttonBox.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// Goes back to step one, whose rebuilt panel again preselects the first type that
				// exists.
				step = NODETYPESELECTION;
				changeStep();
			}
		});

		buttonBox.add(Box.createHorizontalStrut(20));
				
		JButton nextButton = new JButton("Next");
		buttonBox.add(nextButton);
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				step = TIMINGSELECTION;
				// Because the list is editable, the value can be typed text that matches no node;
				// it is stored as it is.
				selectedNodeName = (String) comboBox.getSelectedItem();
				changeStep();	
			}
		});
		
		buttonBox.add(Box.createHorizontalStrut(20));
		
		JButton cancelButton = new JButton("Cancel");
		cancelButtonSetup(cancelButton);
	
		buttonBox.add(cancelButton);
		buttonBox.add(Box.createHorizontalGlue());
		
		wizardBox.add(spacer);
		wizardBox.add(optionsBox);
		wizardBox.add(buttonBox);

		spacer.setMinimumSize(new Dimension(panelWidth,(int)spacer.getPreferredSize().getHeight()));
		optionsBox.setMinimumSize(new Dimension(panelWidth,(int)optionsBox.getPreferredSize().getHeight()));
		buttonBox.setMinimumSize(new Dimension(panelWidth,(int)buttonBox.getPreferredSize().getHeight()));

		spacer.setPreferredSize(new Dimension(panelWidth,(int)spacer.getPreferredSize().getHeight()));
		optionsBox.setPreferredSize(new Dimension(panelWidth,(int)optionsBox.getPreferredSize().getHeight()));
		buttonBox.setPreferredSize(new Dimension(panelWidth,(int)buttonBox.getPreferredSize().getHeight()));

		spacer.setMaximumSize(new Dimension(panelWidth,(int)(spacer.getPreferredSize().getHeight())));
		optionsBox.setMaximumSize(new Dimension(panelWidth,optionsBox.getPreferredSize().height));
		buttonBox.setMaximumSize(new Dimension(panelWidth,(int)buttonBox.getPreferredSize().getHeight()));

		Box centerBox = new Box(BoxLayout.PAGE_AXIS);        
		centerBox.add(wizardBox);
        centerBox.add (Box.createVerticalGlue());
		
		return centerBox;
	}

	/**
	 * Makes the list editable before AutoCompletion.enable is applied to it.
	 */
	private void setupComboBoxForNode(JComboBox comboBox){
		comboBox.setEditable(true);
		AutoCompletion.enable(comboBox);
	}
	/**
	 * Builds step three: the time line, a list of time steps, and Previous, Next and Cancel
	 * buttons.
	 */
	private Box makePanelForTimingSelection(){	
		final int panelWidth = 99999;

		Box wizardBox = new Box(BoxLayout.PAGE_AXIS);		
		wizardBox.setBorder(BorderFactory.createTitledBorder("Simulation case create wizard"));
		
		Box spacer = new Box(BoxLayout.LINE_AXIS);
		Box timeLineBox = new Box(BoxLayout.LINE_AXIS);	
		timeLineBox.setBorder(BorderFactory.createTitledBorder("Simulation event time line"));
		timeLine = new SimulationTimeLine(length);
		timeLine.setupAndShowEvent(event);

		timeLineBox.add(timeLine);	
		timeLineBox.setMinimumSize(new Dimension(panelWidth,100));	
		timeLineBox.setPreferredSize(new Dimension(panelWidth,100));	
		timeLineBox.setMaximumSize(new Dimension(panelWidth,100));	
		wizardBox.add(timeLineBox);
		
		Box timingBox = new Box(BoxLayout.PAGE_AXIS);
		Box optionsBox = new Box(BoxLayout.LINE_AXIS);
		Box labelBox = new Box(BoxLayout.LINE_AXIS);
		Box comboBoxHolder = new Box(BoxLayout.LINE_AXIS);
		optionsBox.setBorder(BorderFactory.createTitledBorder("Options"));
		labelBox.add(new JLabel("<html>At what time-step should the target be removed?</html>"));
		labelBox.add(Box.createHorizontalGlue());		
		timingBox.add(labelBox);

		final JComboBox comboBox = new JComboBox();
		// Offers steps 0 to length-1; a length of 5 gives 0, 1, 2, 3 and 4.
		for(int i=0;i<length;i++)
			comboBox.addItem(i+"");
		comboBox.setSize(200,50);
		
		comboBoxHolder.add(comboBox);
		timingBox.add(comboBoxHolder);

		optionsBox.add(timingBox);
		optionsBox.add(Box.createHorizontalGlue());
		
		Box buttonBox = new Box(BoxLayout.LINE_AXIS);

		buttonBox.add(Box.createHorizontalGlue());	
		JButton button = new JButton("Previous");
		buttonBox.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				step = NODESELECTION;
				changeStep();
			}
		});

		buttonBox.add(Box.createHorizontalStrut(20));


		JButton nextButton = new JButton("Next");
		buttonBox.add(nextButton);
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// The items are the decimal strings built above, so parsing gives back the chosen
				// step; for example, "3" becomes 3.
				int time = new Integer((String)comboBox.getSelectedItem());
				addEvent(selectedNodeTypeStr, selectedNodeName, time);
				// The one shared event is wrapped as a single case, and hiding the frame
				// afterwards ends the wizard.
				Event[] events = new Event[1];
				events[0] = event;
				mainDialog.addSimulationCases(events);
				mainFrame.setVisible(false);	
			}
		});
		
		buttonBox.add(Box.createHorizontalStrut(20));
		
		JButton cancelButton = new JButton("Cancel");
		cancelButtonSetup(cancelButton);
		
		buttonBox.add(cancelButton);
		buttonBox.add(Box.createHorizontalGlue());
		
		wizardBox.add(spacer);
		wizardBox.add(optionsBox);
		wizardBox.add(buttonBox);
		
		spacer.setMinimumSize(new Dimension(panelWidth,(int)spacer.getPreferredSize().getHeight()));
		optionsBox.setMinimumSize(new Dimension(panelWidth,(int)optionsBox.getPreferredSize().getHeight()));
		buttonBox.setMinimumSize(new Dimension(panelWidth,(int)buttonBox.getPreferredSize().getHeight()));

		spacer.setPreferredSize(new Dimension(panelWidth,(int)spacer.getPreferredSize().getHeight()));
		optionsBox.setPreferredSize(new Dimension(panelWidth,(int)optionsBox.getPreferredSize().getHeight()));
		buttonBox.setPreferredSize(new Dimension(panelWidth,(int)buttonBox.getPreferredSize().getHeight()));

		spacer.setMaximumSize(new Dimension(panelWidth,(int)(spacer.getPreferredSize().getHeight())));
		optionsBox.setMaximumSize(new Dimension(panelWidth,optionsBox.getPreferredSize().height));
		buttonBox.setMaximumSize(new Dimension(panelWidth,(int)buttonBox.getPreferredSize().getHeight()));

		Box centerBox = new Box(BoxLayout.PAGE_AXIS);        
		centerBox.add(wizardBox);
        centerBox.add (Box.createVerticalGlue());
		
		return centerBox;
	}

	/**
	 * Appends one removal instance to the shared event and redraws the time line. The type code is
	 * 1 for agent or organization and 3 for knowledge or resource, matched without regard to case;
	 * for example, "Resource" gives 3.
	 */
	private void addEvent(String nodeType, String nodeName, int time){
		// This local int hides the static array; this.targetType below still refers to the array.
		int targetType = -1;
		if(nodeType.equalsIgnoreCase(this.targetType[0]) || nodeType.equalsIgnoreCase(this.targetType[1]))
			targetType = 1;
		else
			targetType = 3;
		// When the text is a known title, its id and the title are stored. Otherwise the text
		// itself is passed as the id with no title, which covers nodes that the list showed by id.
		if(metaMat.getIDfromTitle(nodeName)!=null){
			event.addEventInstance(nodeType, metaMat.getIDfromTitle(nodeName), nodeName, time, targetType);
		}else{
			event.addEventInstance(nodeType, nodeName, null, time, targetType);
		}

		timeLine.setupAndShowEvent(event);
		timeLine.repaint();
		mainFrame.repaint();
	}
	
	/**
	 * Used by all three panels: hides the frame without adding an event, so mainDialog receives
	 * nothing.
	 */
	private void cancelButtonSetup(JButton button){
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				mainFrame.setVisible(false);
			}
		});		
	}
}
