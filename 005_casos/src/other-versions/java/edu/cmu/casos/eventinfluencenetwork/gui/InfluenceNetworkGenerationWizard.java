/*
 * Runs a step-by-step Swing dialog that collects the settings for an influence network built from
 * a MetaMatrix, then saves that network as an SLT file. The constructor builds the frame, a panel
 * factory that is handed this wizard, and one text field per value in setting.paramHeuristic, then
 * shows the network type panel. changeStep reads the public step field and
 * setting.influenceNetworkType, gets the matching box from the panel factory, swaps it into
 * mainPanel and retitles the frame, so step must be set before each call. The convert listener
 * copies values from the setter and linkSetter components and the text fields into setting, builds
 * an EventInfluenceNetwork and asks where to save it.
 */
package edu.cmu.casos.eventinfluencenetwork.gui;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.eventinfluencenetwork.EventInfluenceNetwork;
import edu.cmu.casos.eventinfluencenetwork.EventInfluenceNetworkSetting;
import edu.cmu.casos.eventinfluencenetwork.PositiveNegativeSetterComponent;
import edu.cmu.casos.eventinfluencenetwork.ThresholdSetterComponent;
import edu.cmu.casos.eventinfluencenetwork.beliefstatement.BeliefStatementInfluenceNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class InfluenceNetworkGenerationWizard {
	/**
	 * The single wizard window; closing it only hides it, and both cancel and a finished save hide
	 * it the same way.
	 */
	public CasosFrame mainFrame;	
	public OraController controller;	
	public JPanel mainPanel;
	public Box currentBox;
	
	/**
	 * Holds one of the wizard step constants below; changeStep has no panel for any other value,
	 * and newbox would stay null.
	 */
	public int step; // current wizard step

	public MetaMatrix mat;
	
	/**
	 * Indexed by the setter index constants (0 to 11) in the slots that are used; the convert
	 * action reads entries but this class never assigns them, so unused slots stay null.
	 */
	public ThresholdSetterComponent[ ] setter = new ThresholdSetterComponent[16];
	/**
	 * For task networks the convert action reads the first five entries without a null check; for
	 * event networks it skips null slots.
	 */
	public PositiveNegativeSetterComponent[ ] linkSetter  = new PositiveNegativeSetterComponent[16];
	/**
	 * One row per paramHeuristic index constant (0 to 24); the constructor gives each row the same
	 * length as setting.paramHeuristic[i], so that array must have at least 25 rows.
	 */
	public JTextField[][] txtSetting = new JTextField[25][];
	/**
	 * Shared with the panel factory; the convert action writes the user's final choices back into
	 * this object.
	 */
	public EventInfluenceNetworkSetting setting;
	
	
	/**
	 * Positions 0, 1 and 2 line up with the influenceNetworkType codes that changeStep treats as
	 * task, event and belief.
	 */
	public String[] influenceNetworkType = {"Task Based Influence Network", "Event Based Influence Network", "Belief Based Influence Network"};	


	/* Indexes into paramHeuristic and txtSetting
	 */
	public static final int COMPLEXITY_REQUIRED_PERSONNEL =0; 
	public static final int COMPLEXITY_REQUIRED_RESOURCEEXPERTISE=1; 
	public static final int IMPORTANCE_DEGREE=2; 
	public static final int IMPORTANCE_BETWEENNESS =3; 
	public static final int ASSIGNMENT_NO_ASSIGNMENT =4; 
	public static final int ASSIGNMENT_INSUFFICIENT =5; 
	public static final int ACCESSIBLE_NO_PERSONNEL =6; 
	public static final int ACCESSIBLE_REDUNDANT =7; 
	public static final int AVAILABLE_NO_PERSONNEL =8; 
	public static final int AVAILABLE_REDUNDANT =9; 
	public static final int BELIEF_AVERAGE =10; 
	
	public static final int ORG_ASSIGNMENT_NO_ASSIGNMENT =11; 
	public static final int ORG_ASSIGNMENT_INSUFFICIENT =12; 
	public static final int ORG_ACCESSIBLE_NO_PERSONNEL =13; 
	public static final int ORG_ACCESSIBLE_REDUNDANT =14; 
	public static final int ORG_AVAILABLE_NO_PERSONNEL =15; 
	public static final int ORG_AVAILABLE_REDUNDANT =16;

	public static final int LOC_ASSIGNMENT_NO_ASSIGNMENT =17; 
	public static final int LOC_ASSIGNMENT_INSUFFICIENT =18; 
	public static final int LOC_ACCESSIBLE_NO_PERSONNEL =19; 
	public static final int LOC_ACCESSIBLE_REDUNDANT =20; 
	public static final int LOC_AVAILABLE_NO_PERSONNEL =21; 
	public static final int LOC_AVAILABLE_REDUNDANT =22; 
	
	public static final int ASSIGNMENT_COUNT =23; 
	public static final int ASSIGNMENT_MODE =24; 
	
	
	/* Wizard steps
	 */
	public static final int NETWORKTYPESELECTIONSTEP = 0;  // Type selection			
	/**
	 * The task path runs 0 to 7 in order; the event path follows the same steps to 6, then
	 * branches to 8 onward, and 17 to 19 are target sub-steps.
	 */
	public static final int TARGETSELECTIONSTEP = 1;  // Target selection
	public static final int PERSONNELSUFFICIENCYSTEP = 2;  // Personnel sufficiency
	public static final int TASKCOMPLEXITYSTEP = 3;  // Task complexity
	public static final int TASKIMPORTANCESTEP = 4;  // Task importance
	public static final int ACCESSIBLERESOURCE = 5;  // Accessible resource
	public static final int AVAILABLEEXPERTISE = 6;  // Available expertise
	public static final int CONFIRMANDCONVERTSTEP = 7;  // Confirm and Convert	
		
	/**
	 * Only non-task networks reach this step; changeStep labels it as displayed step 7 because the
	 * event path skips CONFIRMANDCONVERTSTEP.
	 */
	public static final int BELIEFSUFFICIENCYSTEP = 8;  // Belief sufficiency
	
	
	public static final int ORGANIZATIONSUFFICIENCYSTEP = 9;  // organization assignment sufficiency
	public static final int ORGANIZATIONEXPERTISESTEP = 10;  // organizational expertise
	public static final int ORGANIZATIONRESOURCESTEP = 11;  // organization resource
	public static final int EVENTCOMPLETIONSTEP = 12;  // event completion
	public static final int LOCATIONPERSONNELSTEP = 13;  // location personnel
	public static final int LOCATIONRESOURCESTEP = 14;  // location resource
	public static final int LOCATIONEXPERTISESTEP = 15;  // location expertise
	public static final int CONFIRMANDCONVERTSTEP2 = 16;  // Confirm and Convert	
	
	public static final int TARGETDECISIONMAKERSTEP = 17;  // Target decision maker selection
	public static final int TARGETACTORSTEP = 18;  // Target Actor selection
	public static final int TARGETTASKSTEP = 19;  // Target Task selection
	
	/* Indexes into setter
	 */
	public static final int COMPLEX = 0;
	public static final int IMPORTANCE = 1;
	public static final int RESOURCE = 2;
	public static final int EXPERTISE = 3;
	public static final int PERSONNEL = 4;
	public static final int BELIEF = 5;
	
	public static final int ORGASSIGN = 6;
	public static final int ORGEXPERTISE = 7;
	public static final int ORGRESOURCE = 8;
	
	public static final int LOCASSIGN = 9;
	public static final int LOCEXPERTISE = 10;
	public static final int LOCRESOURCE = 11;
		
	/**
	 * Created in the constructor with the frame, the setting and this wizard; every box that
	 * changeStep shows is built by it.
	 */
	public InfluenceNetworkPanelFactory panelFactory;
		
	
	/**
	 * controller must be non-null here because its preferences model is read right away; the panel
	 * factory is created before setupUI, which needs it to build the first box.
	 */
	public InfluenceNetworkGenerationWizard(MetaMatrix mat, OraController controller, EventInfluenceNetworkSetting setting) {						
		this.controller = controller;
		this.setting = setting;		
		this.mat = mat;				
		mainFrame = new CasosFrame(controller.getPreferencesModel());
		
		mainFrame.setTitle("Influence network step by step creation");
		mainFrame.setName("Influence network step by step creation");
		
		panelFactory = new InfluenceNetworkPanelFactory(mainFrame, setting, this);

		// Hiding rather than disposing keeps the frame and its fields alive, so the wizard can be
		// shown again with the values it already holds.
		mainFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		SwingUtilities.updateComponentTreeUI(mainFrame);
		
		// Each text field starts with its heuristic value converted to text by string
		// concatenation; for example a stored 0.5 becomes "0.5".
		for(int i=0;i<txtSetting.length;i++){
			txtSetting[i] = new JTextField[setting.paramHeuristic[i].length];
			for(int j=0;j<setting.paramHeuristic[i].length;j++){
				txtSetting[i][j]= new JTextField(setting.paramHeuristic[i][j]+"");
				// A fixed 50 by 25 size keeps the number fields uniform whatever layout the panel
				// factory puts them in.
				setupWidthHeight(txtSetting[i][j],50,25);
			}
		}
		
		// Runs after the text fields exist, so any panel that uses them finds them filled in.
		setupUI();
		
		// The size is set first, so restorePreferredLocation positions a frame of that size.
		mainFrame.setSize(900, 280);
		mainFrame.restorePreferredLocation();

		
		// Matches the type-selection box that setupUI has just added, so the first changeStep call
		// moves forward from a known step.
		step = InfluenceNetworkGenerationWizard.NETWORKTYPESELECTIONSTEP;
		mainFrame.setVisible(true);		
	}
	
	/**
	 * Adds mainPanel to the content pane with the first box at NORTH; changeStep later clears
	 * mainPanel and adds each new box with no constraint, which BorderLayout places in CENTER.
	 */
	public void setupUI()
	{
		mainPanel = new JPanel();
				
		mainPanel.setLayout(new BorderLayout());
		mainFrame.getContentPane().add(mainPanel);
		
		// Network type selection panel
		currentBox = panelFactory.makePanelForNetworkTypeSelection();
		mainPanel.add(currentBox, BorderLayout.NORTH);		
	}
	
	/**
	 * The if blocks are independent and at most one matches step, so newbox ends up as that step's
	 * box. Each title is the network prefix, a label, a step number and a total. For example, type
	 * 0 at TASKCOMPLEXITYSTEP gives "Task Based Influence Network Generation - Step Task
	 * Complexity - 3/ 7".
	 */
	public void changeStep()
	{
		Box newbox = null;
		String tempPrefix = null;
		String tempPostfix = null;
		if(step ==InfluenceNetworkGenerationWizard.NETWORKTYPESELECTIONSTEP)//type selection
		{
			newbox = panelFactory.makePanelForNetworkTypeSelection ();						
		}
		// This local string hides the field of the same name and passes a lower-case type word to
		// the target panels.
		String influenceNetworkType = "";
		if(setting.influenceNetworkType == 0)
		{
			influenceNetworkType = "task";
			tempPrefix = "Task Based Influence Network Generation - Step ";
			tempPostfix = "/ 7";
		}
		if(setting.influenceNetworkType == 1)
		{
			influenceNetworkType = "event";
			tempPrefix = "Event Based Influence Network Generation - Step ";
			tempPostfix = "/ 14";
		}
		if(setting.influenceNetworkType == 2)
		{
			influenceNetworkType = "belief";
			tempPrefix = "Belief Based Influence Network Generation - Step ";
			tempPostfix = "/ 3";
		}
		
		// The target step has the value 1 on every path, so its constant works as the displayed
		// number.
		if(step == InfluenceNetworkGenerationWizard.TARGETSELECTIONSTEP)//target select
		{			
			newbox = panelFactory.makePanelForTargetSelection(influenceNetworkType,0);
			mainFrame.setTitle(tempPrefix + "Target Select - " + (TARGETSELECTIONSTEP) + tempPostfix);
		}
		// The three target sub-steps reuse TARGETSELECTIONSTEP in their titles, so all of them
		// show as step 1.
		if(step == InfluenceNetworkGenerationWizard.TARGETDECISIONMAKERSTEP)//target decision maker select
		{			
			newbox = panelFactory.makePanelForTargetDecisionMaker(influenceNetworkType,0);
			mainFrame.setTitle(tempPrefix + "Target Select - " + (TARGETSELECTIONSTEP) + tempPostfix);
		}
		
		if(step == InfluenceNetworkGenerationWizard.TARGETACTORSTEP)//target actor select
		{			
			newbox = panelFactory.makePanelForTargetActor(influenceNetworkType,0);
			mainFrame.setTitle(tempPrefix + "Target Select - " + (TARGETSELECTIONSTEP) + tempPostfix);
		}
		
		if(step == InfluenceNetworkGenerationWizard.TARGETTASKSTEP)//target task select
		{			
			newbox = panelFactory.makePanelForTargetTask(influenceNetworkType,0);
			mainFrame.setTitle(tempPrefix + "Target Select - " + (TARGETSELECTIONSTEP) + tempPostfix);
		}
	
		if(step == InfluenceNetworkGenerationWizard.PERSONNELSUFFICIENCYSTEP)//Personnel Sufficient Ratio
		{			
			// The arguments are the previous, current and next step, a title, an HTML description
			// and two setter indexes; the first index is always this step's own factor. Chaining
			// previous and next gives the order 1, 2, 3, 4, 5, 6.
			newbox=  panelFactory.makePanelForTaskCompletionFactors(
					InfluenceNetworkGenerationWizard.TARGETSELECTIONSTEP, InfluenceNetworkGenerationWizard.PERSONNELSUFFICIENCYSTEP, InfluenceNetworkGenerationWizard.TASKCOMPLEXITYSTEP,
					"Personnel Sufficiency", "<html>Based on the threshold for sufficient personnel (# of agents with valid expertise / # of assigned agents)</html>",
					InfluenceNetworkGenerationWizard.PERSONNEL,InfluenceNetworkGenerationWizard.EXPERTISE);
			mainFrame.setTitle(tempPrefix + "Personnel Sufficiency - " + (PERSONNELSUFFICIENCYSTEP) + tempPostfix);
		}
		
		if (step == InfluenceNetworkGenerationWizard.TASKCOMPLEXITYSTEP)//Task Complexity
		{			
			newbox=  panelFactory.makePanelForTaskCompletionFactors(
					InfluenceNetworkGenerationWizard.PERSONNELSUFFICIENCYSTEP, InfluenceNetworkGenerationWizard.TASKCOMPLEXITYSTEP, InfluenceNetworkGenerationWizard.TASKIMPORTANCESTEP,
					"Task Complexity", "<html>Based on the combination of the numbers of assigned personnel, expertise and resources",
					InfluenceNetworkGenerationWizard.COMPLEX,InfluenceNetworkGenerationWizard.IMPORTANCE);	
			mainFrame.setTitle(tempPrefix + "Task Complexity - " + (TASKCOMPLEXITYSTEP) + tempPostfix);			
		}
		if (step == InfluenceNetworkGenerationWizard.TASKIMPORTANCESTEP)//Task Importance
		{			
			newbox=  panelFactory.makePanelForTaskCompletionFactors(
					InfluenceNetworkGenerationWizard.TASKCOMPLEXITYSTEP, InfluenceNetworkGenerationWizard.TASKIMPORTANCESTEP, InfluenceNetworkGenerationWizard.ACCESSIBLERESOURCE,
					"Task Importance", "<html>Based on the combination of task out-degree and betweenness in the task network</html>",
					InfluenceNetworkGenerationWizard.IMPORTANCE,InfluenceNetworkGenerationWizard.RESOURCE);	
			
			mainFrame.setTitle(tempPrefix + "Task Importance - " + (TASKIMPORTANCESTEP) + tempPostfix);
		}
		
		if (step == InfluenceNetworkGenerationWizard.ACCESSIBLERESOURCE)//Accessible resource
		{			
			newbox=  panelFactory.makePanelForTaskCompletionFactors(
					InfluenceNetworkGenerationWizard.TASKIMPORTANCESTEP, InfluenceNetworkGenerationWizard.ACCESSIBLERESOURCE, InfluenceNetworkGenerationWizard.AVAILABLEEXPERTISE,
					"Accessible Resource", "<html>Based on the number of directly linked resources and accessible resource from assigned personnel</html>",
					InfluenceNetworkGenerationWizard.RESOURCE,InfluenceNetworkGenerationWizard.PERSONNEL);
			
			mainFrame.setTitle(tempPrefix + "Accessible Resource - " + (ACCESSIBLERESOURCE) + tempPostfix);
		}
		
		if (step == InfluenceNetworkGenerationWizard.AVAILABLEEXPERTISE)//Available expertise
		{			
			// The next step depends on the type: task networks go straight to confirm (step 7),
			// while event and belief networks go on to belief sufficiency (step 8).
			if(setting.influenceNetworkType == 0)
			{
				// task based networks continue with confirm and convert
				newbox=  panelFactory.makePanelForTaskCompletionFactors(
						InfluenceNetworkGenerationWizard.ACCESSIBLERESOURCE, InfluenceNetworkGenerationWizard.AVAILABLEEXPERTISE, InfluenceNetworkGenerationWizard.CONFIRMANDCONVERTSTEP,
						"Available Expertise", "<html>Based on the number of directly linked expertise and available expertise from assigned personnel</html>",
						InfluenceNetworkGenerationWizard.EXPERTISE,InfluenceNetworkGenerationWizard.BELIEF);
			}
			else
			{
				// other networks continue with belief sufficiency
				newbox=  panelFactory.makePanelForTaskCompletionFactors(
						InfluenceNetworkGenerationWizard.ACCESSIBLERESOURCE, InfluenceNetworkGenerationWizard.AVAILABLEEXPERTISE, InfluenceNetworkGenerationWizard.BELIEFSUFFICIENCYSTEP,
						"Available Expertise", "<html>Based on the number of directly linked expertise and available expertise from assigned personnel</html>",
						InfluenceNetworkGenerationWizard.EXPERTISE,InfluenceNetworkGenerationWizard.BELIEF);
			}
			mainFrame.setTitle(tempPrefix + "Available Expertise - " + (AVAILABLEEXPERTISE) + tempPostfix);
			
		}
		if (step == InfluenceNetworkGenerationWizard.CONFIRMANDCONVERTSTEP)//Confirm Save and Convert
		{			
			newbox=  panelFactory.makePanelForConfirmAndConvert(6);
			mainFrame.setTitle(tempPrefix + "Confirm and Convert - " + (CONFIRMANDCONVERTSTEP) + tempPostfix);
			
		}
		
		if (step == InfluenceNetworkGenerationWizard.BELIEFSUFFICIENCYSTEP)//Belief Sufficiency
		{
			// From here on, the displayed numbers 7 to 14 are hardcoded because the constant
			// values no longer match the order the user sees.
			newbox=  panelFactory.makePanelForTaskCompletionFactors(
					InfluenceNetworkGenerationWizard.AVAILABLEEXPERTISE, InfluenceNetworkGenerationWizard.BELIEFSUFFICIENCYSTEP, InfluenceNetworkGenerationWizard.ORGANIZATIONSUFFICIENCYSTEP,
					"Belief Sufficiency", "<html>Based on the strength of agents' belief required to perform the event</html>",
					InfluenceNetworkGenerationWizard.BELIEF,InfluenceNetworkGenerationWizard.ORGASSIGN);
			mainFrame.setTitle(tempPrefix + "Belief Sufficiency - " + (7) + tempPostfix);
		}
		if (step == InfluenceNetworkGenerationWizard.ORGANIZATIONSUFFICIENCYSTEP)//Organization Assignment Sufficiency
		{
			newbox=  panelFactory.makePanelForTaskCompletionFactors(
					InfluenceNetworkGenerationWizard.BELIEFSUFFICIENCYSTEP, InfluenceNetworkGenerationWizard.ORGANIZATIONSUFFICIENCYSTEP, InfluenceNetworkGenerationWizard.ORGANIZATIONEXPERTISESTEP,
					"Organization Assignment Sufficiency", "<html>Based on the number of directly assigned organizations to perform the event</html>",
					InfluenceNetworkGenerationWizard.ORGASSIGN,InfluenceNetworkGenerationWizard.ORGEXPERTISE);
			mainFrame.setTitle(tempPrefix + "Organization Assignment Sufficiency - " + (8) + tempPostfix);
		}
		
		if (step == InfluenceNetworkGenerationWizard.ORGANIZATIONEXPERTISESTEP)//Organizational Expertise 
		{
			newbox=  panelFactory.makePanelForTaskCompletionFactors(
					InfluenceNetworkGenerationWizard.ORGANIZATIONSUFFICIENCYSTEP, InfluenceNetworkGenerationWizard.ORGANIZATIONEXPERTISESTEP, InfluenceNetworkGenerationWizard.ORGANIZATIONRESOURCESTEP,
					"Organization Expertise Sufficiency", "<html>Based on the number of directly linked expertise that can be provided by the assigned organizations</html>",
					InfluenceNetworkGenerationWizard.ORGEXPERTISE,InfluenceNetworkGenerationWizard.ORGRESOURCE);
			mainFrame.setTitle(tempPrefix + "Organization Available Expertise - " + (9) + tempPostfix);
		}
		
		if (step == InfluenceNetworkGenerationWizard.ORGANIZATIONRESOURCESTEP)//Organizational Resource
		{
			// Next is LOCATIONPERSONNELSTEP (13), so EVENTCOMPLETIONSTEP (12) is never reached
			// through this chain.
			newbox=  panelFactory.makePanelForTaskCompletionFactors(
					InfluenceNetworkGenerationWizard.ORGANIZATIONEXPERTISESTEP, InfluenceNetworkGenerationWizard.ORGANIZATIONRESOURCESTEP, InfluenceNetworkGenerationWizard.LOCATIONPERSONNELSTEP,
					"Organization Resource Sufficiency", "<html>Based on the number of directly linked resources that can be provided by the assigned organizations</html>",
					InfluenceNetworkGenerationWizard.ORGRESOURCE,InfluenceNetworkGenerationWizard.LOCASSIGN);
			
			
			mainFrame.setTitle(tempPrefix + "Organization Accessible Resource - " + (10) + tempPostfix);
		}
		
		if (step == InfluenceNetworkGenerationWizard.LOCATIONPERSONNELSTEP)//Location Personnel
		{			
			newbox=  panelFactory.makePanelForTaskCompletionFactors(
					InfluenceNetworkGenerationWizard.ORGANIZATIONRESOURCESTEP, InfluenceNetworkGenerationWizard.LOCATIONPERSONNELSTEP, InfluenceNetworkGenerationWizard.LOCATIONEXPERTISESTEP,
					"Personnel at Event Location Sufficiency", "<html>Based on the number of directly assigned personnel at the event location</html>",
					InfluenceNetworkGenerationWizard.LOCASSIGN,InfluenceNetworkGenerationWizard.LOCEXPERTISE);
			mainFrame.setTitle(tempPrefix + "Assigned Personnel On-Site - " + (11) + tempPostfix);
		}
		
		if (step == InfluenceNetworkGenerationWizard.LOCATIONEXPERTISESTEP)//Location Expertise
		{			
			// The location steps run 13, then 15, then 14, then 16, which is why their titles use
			// literals 11 to 14 instead of the constants.
			newbox=  panelFactory.makePanelForTaskCompletionFactors(
					InfluenceNetworkGenerationWizard.LOCATIONPERSONNELSTEP, InfluenceNetworkGenerationWizard.LOCATIONEXPERTISESTEP, InfluenceNetworkGenerationWizard.LOCATIONRESOURCESTEP,
					"Expertise at Event Location Sufficiency", "<html>Based on the number of directly linked expertise that can be provided by the assigned perssonel on the site</html>",
					InfluenceNetworkGenerationWizard.LOCEXPERTISE,InfluenceNetworkGenerationWizard.LOCRESOURCE);
			mainFrame.setTitle(tempPrefix + "Available Expertise On-Site - " + (12) + tempPostfix);
		}
		if (step == InfluenceNetworkGenerationWizard.LOCATIONRESOURCESTEP)//Location Resource
		{			
			newbox=  panelFactory.makePanelForTaskCompletionFactors(
					InfluenceNetworkGenerationWizard.LOCATIONEXPERTISESTEP, InfluenceNetworkGenerationWizard.LOCATIONRESOURCESTEP, InfluenceNetworkGenerationWizard.CONFIRMANDCONVERTSTEP2,
					"Resource at Event Location Sufficiency", "<html>Based on the number of directly linked resources that can be provided by the assigned personnel on the site</html>",
					InfluenceNetworkGenerationWizard.LOCRESOURCE,12);
			
			mainFrame.setTitle(tempPrefix + "Accessible Resource On-Site - " + (13) + tempPostfix);
		}
		
		if (step == InfluenceNetworkGenerationWizard.CONFIRMANDCONVERTSTEP2)//Confirm Save and Convert
		{			
			newbox=  panelFactory.makePanelForConfirmAndConvert(14);
			mainFrame.setTitle(tempPrefix + "Confirm and Convert - " + (14) + tempPostfix);
			
		}		
		
		// Replace the current panel				
		mainPanel.removeAll();				
		// removeAll also drops the old layout's constraints, so a new BorderLayout is set before
		// the new box is added.
		mainPanel.setLayout(new BorderLayout());	
		// Caps the new box at the panel's current size so it does not claim more space than the
		// panel already has.
		newbox.setMaximumSize(new Dimension(mainPanel.getSize().width,mainPanel.getSize().height));
		mainPanel.add(newbox);
		currentBox = newbox;
		// revalidate lays out the children that changed at runtime, and repaint clears what the
		// old box left on screen.
		mainPanel.revalidate();		
		mainFrame.repaint();		
	}

	
	/**
	 * Only hides the frame; nothing is copied into setting, so the values entered so far stay only
	 * in the components.
	 */
	public void setCancelAction(final AbstractButton cancel) {
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				mainFrame.setVisible(false);
			}
		});
	}
	
	public void setConvertAction(final AbstractButton save) {
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				
				try
				{					
					// Belief networks are converted by BeliefStatementInfluenceNetwork and return
					// before any setter is read, so none of the code below runs for type 2.
					if(setting.influenceNetworkType == 2)
					{
						BeliefStatementInfluenceNetwork.convertToSLTFile(setting, controller, mainFrame);
						return;
					}		
					
					// save true/false values in setting
					setting.baselineProbComplexity=setter[InfluenceNetworkGenerationWizard.COMPLEXITY_REQUIRED_PERSONNEL].getValues(); 
					setting.baselineProbImportance=setter[InfluenceNetworkGenerationWizard.COMPLEXITY_REQUIRED_RESOURCEEXPERTISE].getValues(); 
					
					setting.baselineProbSufficientResource=setter[InfluenceNetworkGenerationWizard.IMPORTANCE_DEGREE].getValues(); 
					setting.baselineProbSufficientExpertise =setter[InfluenceNetworkGenerationWizard.IMPORTANCE_BETWEENNESS].getValues(); 
					
					setting.baselineProbSufficientPersonnel =setter[InfluenceNetworkGenerationWizard.ASSIGNMENT_NO_ASSIGNMENT].getValues(); 					
					
					// Only event networks read the organization, location and belief setters; for
					// task networks the matching fields in setting keep their earlier values.
					if(setting.influenceNetworkType == 1)
					{
						setting.baselineProbOrgSufficientResource =setter[InfluenceNetworkGenerationWizard.ORGRESOURCE].getValues(); 		
						setting.baselineProbOrgSufficientExpertise=setter[InfluenceNetworkGenerationWizard.ORGEXPERTISE].getValues(); 
						
						setting.baselineProbOrgSufficientPersonnel=setter[InfluenceNetworkGenerationWizard.ORGASSIGN].getValues(); 
						
						setting.baselineProbLocSufficientResource=setter[InfluenceNetworkGenerationWizard.LOCRESOURCE].getValues(); 
						setting.baselineProbLocSufficientExpertise=setter[InfluenceNetworkGenerationWizard.LOCEXPERTISE].getValues(); 
						 
						setting.baselineProbLocSufficientPersonnel=setter[InfluenceNetworkGenerationWizard.LOCASSIGN].getValues(); 
						
						setting.baselineProbBelief=setter[InfluenceNetworkGenerationWizard.BELIEF].getValues(); 
					}
					
					// new Double throws NumberFormatException on text that is not a number, and
					// the catch below stops the save. Values assigned before that point stay in
					// setting.
					for(int i=0;i<txtSetting.length;i++)
					{	
						for(int j=0;j<setting.paramHeuristic[i].length;j++)
						{
							setting.paramHeuristic[i][j] = new Double(txtSetting[i][j].getText());
						}
					}
					
					// save link influence probabilities in setting
					if(setting.influenceNetworkType == 0)
					{
						// Task networks copy exactly the first five link probabilities, so
						// linkSetter entries 0 to 4 must exist.
						for(int i=0;i<5;i++)
						{
							setting.positiveInfluenceProb[i] = linkSetter[i].getPositive();
							setting.negativeInfluenceProb[i] = linkSetter[i].getNegative();
						}
					}
					else if(setting.influenceNetworkType == 1)
					{
						// Event networks walk all 16 slots; a null slot leaves its probability in
						// setting unchanged.
						for(int i=0;i<linkSetter.length;i++)
						{
							if(linkSetter[i] != null)
							{
								setting.positiveInfluenceProb[i] = linkSetter[i].getPositive();
								setting.negativeInfluenceProb[i] = linkSetter[i].getNegative();
							}
						}
					}
				}
				catch(NumberFormatException nfe)
				{
					// One of the text fields did not contain a valid number.
					JOptionPane.showMessageDialog(null, "Please put valid numbers", "Alert", JOptionPane.INFORMATION_MESSAGE);
					// Stops before the network is built or any file dialog opens, so the user can
					// correct the field and press convert again.
					return;
				}
				
				OrgNode nodeToAnalyze = setting.nodeToAnalyze;
				
				// Built only after all values are stored in setting so that it uses the new
				// values; if the user later cancels the file dialog, this object is simply
				// dropped.
				EventInfluenceNetwork network = new EventInfluenceNetwork(mat, setting, nodeToAnalyze);
		
				// SLT File write
				
				JFileChooser fc = null;
				// A null controller falls back to a plain JFileChooser; otherwise the chooser
				// takes the application's preferences.
				if(controller == null)
					fc = new JFileChooser();
				else
					fc = new CasosFileChooser(controller.getPreferencesModel());
				
				fc.setAcceptAllFileFilterUsed(false);				
				// Shows only directories and names ending in ".SLT", ignoring case, and the
				// all-files choice is removed above.
				fc.setFileFilter(new FileFilter() {
					public boolean accept(File f) {
						if (f.isDirectory()) {
							return true;
						}
						String str = f.getName().toUpperCase();
						if (str.endsWith(".SLT")) {
							return true;
						} else {
							return false;
						}
					}
					public String getDescription() {
						return "SLT Files (*.slt)";
					}
				});
				
				fc.setDialogTitle("Save the .SLT file for Pythia");
		
				int option = fc.showSaveDialog(mainFrame);
					
				// Only an explicit cancel returns here; other results continue to getSelectedFile.
				if (option == JFileChooser.CANCEL_OPTION) {
					return;
				}
				
				File file = fc.getSelectedFile();
				// The check has no dot, so "net" becomes "net.slt" while a name such as "myslt" is
				// kept unchanged.
				if (!file.getName().toUpperCase().endsWith("SLT")) {
					file = new File(file.getAbsolutePath() + ".slt");
				}
				String filename = file.getAbsolutePath();
				// Anything but Yes stops the write, closing the confirm dialog too.
				if (file.exists() && (JOptionPane.showConfirmDialog(mainFrame, "Do you want to overwrite the file?", "Confirm overwrite",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)) {
					return;
				}
		
				// The success message appears only after the write returns, and the wizard then
				// hides itself.
				network.writeAsSLTFileStupidWay(filename);
				JOptionPane.showMessageDialog(mainFrame, "Saved: " + filename, "SLT Saved", JOptionPane.INFORMATION_MESSAGE);
				
				mainFrame.setVisible(false);
				return;
			}});
	}
	
	// A helper method that sets the desired width and height of the argument
	// JComponent to the dimensions passed in, in the form of the desired width
	// and height of the component.
	private void setupWidthHeight(JComponent component, int desiredFieldWidth,
			int desiredFieldHeight) {
		// Setting the maximum, minimum and preferred sizes to the same value stops layout managers
		// such as BoxLayout from stretching or shrinking the component.
		component.setMaximumSize(new Dimension(desiredFieldWidth,
				desiredFieldHeight));
		component.setMinimumSize(new Dimension(desiredFieldWidth,
				desiredFieldHeight));
		component.setPreferredSize(new Dimension(desiredFieldWidth,
				desiredFieldHeight));
	}
}
