/*
 * A Swing frame that walks the user through a series of panels for tuning the parameters of a
 * task, event or belief influence network, then writes the result as an .slt file. The constructor
 * creates one text field per heuristic value in the shared setting and shows the network-type
 * panel. Each later call to changeStep reads the public step field, rebuilds the visible panel
 * through panelFactory and retitles the frame for that step. The button passed to setConvertAction
 * copies the panel values into setting and builds an EventInfluenceNetwork. It then asks for a
 * save path and writes the file, while setCancelAction closes the frame.
 */
package edu.cmu.casos.eventinfluencenetwork.gui;

import edu.cmu.casos.eventinfluencenetwork.EventInfluenceNetwork;
import edu.cmu.casos.eventinfluencenetwork.EventInfluenceNetworkSetting;
import edu.cmu.casos.eventinfluencenetwork.beliefstatement.BeliefStatementInfluenceNetwork;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class InfluenceNetworkGenerationWizard extends CasosFrame {
	public OraController controller;
	public JPanel mainPanel;
	public Box currentBox;
	
	/**
	 * Holds one of the *STEP constants; changeStep reads it to decide which panel to show, so it
	 * must be set before each call.
	 */
	public int step;
	
	public MetaMatrix mat;
	/**
	 * Read by the convert action at the indices COMPLEX through LOCRESOURCE (0 to 11), so each
	 * entry used by the chosen network type must be filled in first or getValues throws
	 * NullPointerException.
	 */
	public ThresholdSetterComponent[] setter = new ThresholdSetterComponent[16];
	/**
	 * For a task network the convert action reads entries 0 to 4, which must all be set; for an
	 * event network it reads every non-null entry of the 16.
	 */
	public PositiveNegativeSetterComponent[] linkSetter = new PositiveNegativeSetterComponent[16];
	/**
	 * One row per heuristic constant from COMPLEXITY_REQUIRED_PERSONNEL (0) to ASSIGNMENT_MODE
	 * (24), so the 25 rows line up with setting.paramHeuristic; row i holds one field per value in
	 * paramHeuristic[i].
	 */
	public JTextField[][] txtSetting = new JTextField[25][];
	public EventInfluenceNetworkSetting setting;
	/**
	 * Labels in the same order as the setting.influenceNetworkType codes that changeStep tests: 0
	 * task, 1 event, 2 belief.
	 */
	public String[] influenceNetworkType = new String[] {"Task Based Influence Network", "Event Based Influence Network", "Belief Based Influence Network"};
	
	/**
	 * Row indices into txtSetting and setting.paramHeuristic.
	 */
	public static final int COMPLEXITY_REQUIRED_PERSONNEL=0;
	public static final int COMPLEXITY_REQUIRED_RESOURCEEXPERTISE=1;
	public static final int IMPORTANCE_DEGREE=2;
	public static final int IMPORTANCE_BETWEENNESS=3;
	public static final int ASSIGNMENT_NO_ASSIGNMENT=4;
	public static final int ASSIGNMENT_INSUFFICIENT=5;
	public static final int ACCESSIBLE_NO_PERSONNEL=6;
	public static final int ACCESSIBLE_REDUNDANT=7;
	public static final int AVAILABLE_NO_PERSONNEL=8;
	public static final int AVAILABLE_REDUNDANT=9;
	public static final int BELIEF_AVERAGE=10;
	public static final int ORG_ASSIGNMENT_NO_ASSIGNMENT=11;
	public static final int ORG_ASSIGNMENT_INSUFFICIENT=12;
	public static final int ORG_ACCESSIBLE_NO_PERSONNEL=13;
	public static final int ORG_ACCESSIBLE_REDUNDANT=14;
	public static final int ORG_AVAILABLE_NO_PERSONNEL=15;
	public static final int ORG_AVAILABLE_REDUNDANT=16;
	public static final int LOC_ASSIGNMENT_NO_ASSIGNMENT=17;
	public static final int LOC_ASSIGNMENT_INSUFFICIENT=18;
	public static final int LOC_ACCESSIBLE_NO_PERSONNEL=19;
	public static final int LOC_ACCESSIBLE_REDUNDANT=20;
	public static final int LOC_AVAILABLE_NO_PERSONNEL=21;
	public static final int LOC_AVAILABLE_REDUNDANT=22;
	public static final int ASSIGNMENT_COUNT=23;
	public static final int ASSIGNMENT_MODE=24;
	
	/**
	 * Step ids do not follow the order the user sees: the event path goes from AVAILABLEEXPERTISE
	 * (6) to BELIEFSUFFICIENCYSTEP (8), and its location steps run 13, 15, 14 before
	 * CONFIRMANDCONVERTSTEP2 (16).
	 */
	public static final int NETWORKTYPESELECTIONSTEP = 0;
	public static final int TARGETSELECTIONSTEP = 1;
	public static final int PERSONNELSUFFICIENCYSTEP = 2;
	public static final int TASKCOMPLEXITYSTEP = 3;
	public static final int TASKIMPORTANCESTEP = 4;
	public static final int ACCESSIBLERESOURCE = 5;
	public static final int AVAILABLEEXPERTISE = 6;
	public static final int CONFIRMANDCONVERTSTEP = 7;
	public static final int BELIEFSUFFICIENCYSTEP = 8;
	public static final int ORGANIZATIONSUFFICIENCYSTEP = 9;
	public static final int ORGANIZATIONEXPERTISESTEP = 10;
	public static final int ORGANIZATIONRESOURCESTEP = 11;
	public static final int EVENTCOMPLETIONSTEP = 12;
	public static final int LOCATIONPERSONNELSTEP = 13;
	public static final int LOCATIONRESOURCESTEP = 14;
	public static final int LOCATIONEXPERTISESTEP = 15;
	public static final int CONFIRMANDCONVERTSTEP2 = 16;
	public static final int TARGETDECISIONMAKERSTEP = 17;
	public static final int TARGETACTORSTEP = 18;
	public static final int TARGETTASKSTEP = 19;

	/**
	 * Indices into the setter array, one per threshold factor that the convert action copies into
	 * setting.
	 */
	public static final int COMPLEX=0;
	public static final int IMPORTANCE=1;
	public static final int RESOURCE=2;
	public static final int EXPERTISE=3;
	public static final int PERSONNEL=4;
	public static final int BELIEF=5;
	public static final int ORGASSIGN=6;
	public static final int ORGEXPERTISE=7;
	public static final int ORGRESOURCE=8;
	public static final int LOCASSIGN=9;
	public static final int LOCEXPERTISE=10;
	public static final int LOCRESOURCE=11;
	
	public InfluenceNetworkPanelFactory panelFactory;
	
	/**
	 * The constructor needs setting.paramHeuristic to have at least 25 rows, or building
	 * txtSetting throws ArrayIndexOutOfBoundsException. panelFactory is created before setupUI
	 * because setupUI asks it for the first panel.
	 */
	public InfluenceNetworkGenerationWizard(MetaMatrix mat, OraController controller,
			EventInfluenceNetworkSetting setting) {
		super(controller.getPreferencesModel());
		this.controller = controller;
		this.setting = setting;
		this.mat = mat;
		setTitle("Influence network step by step creation");
		setName("Influence network step by step creation");
		panelFactory = new InfluenceNetworkPanelFactory(this, setting, this);
		SwingUtilities.updateComponentTreeUI(this);
		
		// Example: if paramHeuristic[2] is {0.5, 1.0}, row 2 gets two fields showing "0.5" and
		// "1.0", each held at 50 by 25 pixels.
		for(int i = 0; i < txtSetting.length; i++){
			txtSetting[i] = new JTextField[setting.paramHeuristic[i].length];
			for (int j = 0; j < setting.paramHeuristic[i].length; j++) {
				txtSetting[i][j] = new JTextField(setting.paramHeuristic[i][j] + "");
				setupWidthHeight(txtSetting[i][j], 50, 25);
			}
		}
		setupUI();
		setSize(900, 280);
		restorePreferredLocation();
		// Set after setupUI so that step matches the network-type panel already on screen.
		step = NETWORKTYPESELECTIONSTEP;
		setVisible(true);
	}
	
	/**
	 * Drops the matrix reference; the convert action later passes mat to EventInfluenceNetwork, so
	 * it would receive null after this call.
	 */
	public void reset() {
		mat = null;
	}
	
	/**
	 * Places the first panel at NORTH; changeStep later clears mainPanel and adds each new panel
	 * at the default CENTER position.
	 */
	public void setupUI() {
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		getContentPane().add(mainPanel);

		currentBox = panelFactory.makePanelForNetworkTypeSelection();
		mainPanel.add(currentBox, BorderLayout.NORTH);
	}

	/**
	 * Exactly one branch matches each valid step; for any other value box stays null and
	 * setMaximumSize throws NullPointerException. NETWORKTYPESELECTIONSTEP swaps the panel but
	 * leaves the title unchanged.
	 */
	public void changeStep(){
		Box box = null;
		String title1 = null, title2 = null;
		if(step == NETWORKTYPESELECTIONSTEP)
			box = panelFactory.makePanelForNetworkTypeSelection();
		
		// network type: 0 = task, 1 = event, 2 = belief
		String type = "";
		// Picks the title prefix and the total step count for the chosen type. For example, an
		// event network at ORGANIZATIONSUFFICIENCYSTEP is titled "Event Based Influence Network
		// Generation - Step Organization Assignment Sufficiency - 8/ 14".
		if(setting.influenceNetworkType == 0){
			type = "task";
			title1 = "Task Based Influence Network Generation - Step ";
			title2 = "/ 7";
		}
		if(setting.influenceNetworkType == 1){
			type = "event";
			title1 = "Event Based Influence Network Generation - Step ";
			title2 = "/ 14";
		}
		if(setting.influenceNetworkType == 2){
			type = "belief";
			title1 = "Belief Based Influence Network Generation - Step ";
			title2 = "/ 3";			
		}
		
		// All four target-selection variants are shown as step 1 and pass index 0 to the factory.
		if(step == TARGETSELECTIONSTEP) {
			box = panelFactory.makePanelForTargetSelection(type, 0);
			this.setTitle(title1+"Target Select" + " - " + 1 + title2);
		}
		
		if(step == TARGETDECISIONMAKERSTEP) {
			box = panelFactory.makePanelForTargetDecisionMaker(type, 0);
			this.setTitle(title1+"Target Select" + " - " + 1 + title2);
		}
		
		if(step == TARGETACTORSTEP) {
			box = panelFactory.makePanelForTargetActor(type, 0);
			this.setTitle(title1+"Target Select" + " - " + 1 + title2);
		}
		if(step == TARGETTASKSTEP) {
			box = panelFactory.makePanelForTargetTask(type, 0);
			this.setTitle(title1+"Target Select" + " - " + 1 + title2);
		}

		// Each factor panel gets its previous, current and next step ids, a heading, an HTML
		// description and the setter index it fills. The task path chains 1, 2, 3, 4, 5, 6, 7, so
		// for these steps the constant itself is the step number shown in the title.
		if(step == PERSONNELSUFFICIENCYSTEP){
			box = panelFactory.makePanelForTaskCompletionFactors(TARGETSELECTIONSTEP, PERSONNELSUFFICIENCYSTEP, TASKCOMPLEXITYSTEP, "Personnel Sufficiency", "<html>Based on the threshold for sufficient personnel (# of agents with valid expertise / # of assigned agents)</html>", PERSONNEL, 3);
			this.setTitle(title1+"Personnel Sufficiency" + " - " + PERSONNELSUFFICIENCYSTEP + title2);
		}
		if(step == TASKCOMPLEXITYSTEP){
			box = panelFactory.makePanelForTaskCompletionFactors(PERSONNELSUFFICIENCYSTEP, TASKCOMPLEXITYSTEP, TASKIMPORTANCESTEP, "Task Complexity", "<html>Based on the combination of the numbers of assigned personnel, expertise and resources", COMPLEX, 1);
			this.setTitle(title1+"Task Complexity" + " - " + TASKCOMPLEXITYSTEP + title2);
		}
		if(step == TASKIMPORTANCESTEP){
			box = panelFactory.makePanelForTaskCompletionFactors(TASKCOMPLEXITYSTEP, TASKIMPORTANCESTEP, ACCESSIBLERESOURCE, "Task Importance", "<html>Based on the combination of task out-degree and betweenness in the task network</html>", IMPORTANCE, 2);
			this.setTitle(title1+"Task Importance" + " - " + TASKIMPORTANCESTEP + title2);
		}
		if(step == ACCESSIBLERESOURCE){
			box = panelFactory.makePanelForTaskCompletionFactors(TASKIMPORTANCESTEP, ACCESSIBLERESOURCE, AVAILABLEEXPERTISE, "Accessible Resource", "<html>Based on the number of directly linked resources and accessible resource from assigned personnel</html>", RESOURCE, 4);
			this.setTitle(title1+"Accessible Resource" + " - " + ACCESSIBLERESOURCE + title2);
		}
		// Only here does the path split: a task network goes on to confirmation, while any other
		// type continues to the belief and organization steps.
		if(step == AVAILABLEEXPERTISE){
			if(setting.influenceNetworkType == 0){
				box = panelFactory.makePanelForTaskCompletionFactors(ACCESSIBLERESOURCE, AVAILABLEEXPERTISE, CONFIRMANDCONVERTSTEP, "Available Expertise", "<html>Based on the number of directly linked expertise and available expertise from assigned personnel</html>", EXPERTISE, 5);
			}else{
				box = panelFactory.makePanelForTaskCompletionFactors(ACCESSIBLERESOURCE, AVAILABLEEXPERTISE, BELIEFSUFFICIENCYSTEP, "Available Expertise", "<html>Based on the number of directly linked expertise and available expertise from assigned personnel</html>", EXPERTISE, 5);
			}
			this.setTitle(title1+"Available Expertise" + " - " + AVAILABLEEXPERTISE + title2);
		}
		if(step == CONFIRMANDCONVERTSTEP){
			box = panelFactory.makePanelForConfirmAndConvert(AVAILABLEEXPERTISE);
			this.setTitle(title1+"Confirm and Convert" + " - " + CONFIRMANDCONVERTSTEP + title2);
		}
		// From here the shown step number is written out by hand because the constant no longer
		// matches the position: BELIEFSUFFICIENCYSTEP is 8 but appears as step 7.
		if(step == BELIEFSUFFICIENCYSTEP){
			box = panelFactory.makePanelForTaskCompletionFactors(AVAILABLEEXPERTISE, BELIEFSUFFICIENCYSTEP, ORGANIZATIONSUFFICIENCYSTEP, "Belief Sufficiency", "<html>Based on the strength of agents' belief required to perform the event</html>", BELIEF, 6);
			this.setTitle(title1+"Belief Sufficiency" + " - " + 7 + title2);
		}
		if(step == ORGANIZATIONSUFFICIENCYSTEP){
			box = panelFactory.makePanelForTaskCompletionFactors(BELIEFSUFFICIENCYSTEP, ORGANIZATIONSUFFICIENCYSTEP, ORGANIZATIONEXPERTISESTEP, "Organization Assignment Sufficiency", "<html>Based on the number of directly assigned organizations to perform the event</html>", ORGASSIGN, 7);
			this.setTitle(title1+"Organization Assignment Sufficiency" + " - " + 8 + title2);
		}
		if(step == ORGANIZATIONEXPERTISESTEP){
			box = panelFactory.makePanelForTaskCompletionFactors(ORGANIZATIONSUFFICIENCYSTEP, ORGANIZATIONEXPERTISESTEP, ORGANIZATIONRESOURCESTEP, "Organization Expertise Sufficiency", "<html>Based on the number of directly linked expertise that can be provided by the assigned organizations</html>", ORGEXPERTISE, 8);
			this.setTitle(title1+"Organization Available Expertise" + " - " + 9 + title2);
		}
		if(step == ORGANIZATIONRESOURCESTEP){
			// Organization resources lead to location personnel (13), not to LOCATIONRESOURCESTEP
			// (14), which is the step number this one would suggest.
			box = panelFactory.makePanelForTaskCompletionFactors(ORGANIZATIONEXPERTISESTEP, ORGANIZATIONRESOURCESTEP, LOCATIONPERSONNELSTEP, "Organization Resource Sufficiency", "<html>Based on the number of directly linked resources that can be provided by the assigned organizations</html>", ORGRESOURCE, 9);
			this.setTitle(title1+"Organization Accessible Resource" + " - " + 10 + title2);
		}
		if(step == LOCATIONPERSONNELSTEP){
			box = panelFactory.makePanelForTaskCompletionFactors(ORGANIZATIONRESOURCESTEP, LOCATIONPERSONNELSTEP, LOCATIONEXPERTISESTEP, "Personnel at Event Location Sufficiency", "<html>Based on the number of directly assigned personnel at the event location</html>", LOCASSIGN, 10);
			this.setTitle(title1+"Assigned Personnel On-Site" + " - " + 11 + title2);
		}
		if(step == LOCATIONEXPERTISESTEP){
			box = panelFactory.makePanelForTaskCompletionFactors(LOCATIONPERSONNELSTEP, LOCATIONEXPERTISESTEP, LOCATIONRESOURCESTEP, "Expertise at Event Location Sufficiency", "<html>Based on the number of directly linked expertise that can be provided by the assigned perssonel on the site</html>", LOCEXPERTISE, 11);
			this.setTitle(title1+"Available Expertise On-Site" + " - " + 12 + title2);
		}
		if(step == LOCATIONRESOURCESTEP){
			box = panelFactory.makePanelForTaskCompletionFactors(LOCATIONEXPERTISESTEP, LOCATIONRESOURCESTEP, CONFIRMANDCONVERTSTEP2, "Resource at Event Location Sufficiency", "<html>Based on the number of directly linked resources that can be provided by the assigned personnel on the site</html>", LOCRESOURCE, 12);
			this.setTitle(title1+"Accessible Resource On-Site" + " - " + 13 + title2);
		}
		if(step == CONFIRMANDCONVERTSTEP2){
			// Gets LOCATIONRESOURCESTEP as the step to go back to, matching the last location
			// panel on the event path.
			box = panelFactory.makePanelForConfirmAndConvert(LOCATIONRESOURCESTEP);
			this.setTitle(title1+"Confirm and Convert" + " - " + 14 + title2);
		}
		// Old content is removed before the new box is added, so only one step panel is ever
		// inside mainPanel; the layout is reset to a fresh BorderLayout each time.
		mainPanel.removeAll();
		mainPanel.setLayout(new BorderLayout());
		// Caps the new box at the panel's current size so it doesn't push the frame beyond its
		// present bounds.
		box.setMaximumSize(new Dimension(mainPanel.getSize().width, mainPanel.getSize().height));
		mainPanel.add(box);
		currentBox = box;
		// revalidate makes Swing lay out the swapped children again, and repaint clears what the
		// old panel drew.
		mainPanel.revalidate();
		repaint();
	}
	
	public void setCancelAction(AbstractButton btn){
		btn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
	}
	
	/**
	 * Order inside the listener: copy every input into setting, build the network, choose a file,
	 * confirm any overwrite, then write.
	 */
	public void setConvertAction(AbstractButton btn){
		btn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					// A belief network hands the whole conversion to
					// BeliefStatementInfluenceNetwork and returns, so none of the setter, text or
					// link values below are copied for it.
					if(setting.influenceNetworkType == 2){
						BeliefStatementInfluenceNetwork.convertToSLTFile(setting, controller, InfluenceNetworkGenerationWizard.this);
						return;
					}
					// These five factors are copied for both task and event networks.
					setting.baselineProbComplexity = setter[COMPLEX].getValues();
					setting.baselineProbImportance = setter[IMPORTANCE].getValues();
					setting.baselineProbSufficientResource = setter[RESOURCE].getValues();
					setting.baselineProbSufficientExpertise = setter[EXPERTISE].getValues();
					setting.baselineProbSufficientPersonnel = setter[PERSONNEL].getValues();
					// An event network also copies its organization, location and belief
					// thresholds.
					if(setting.influenceNetworkType == 1){
						setting.baselineProbOrgSufficientResource = setter[ORGRESOURCE].getValues();
						setting.baselineProbOrgSufficientExpertise = setter[ORGEXPERTISE].getValues();
						setting.baselineProbOrgSufficientPersonnel = setter[ORGASSIGN].getValues();
						setting.baselineProbLocSufficientResource = setter[LOCRESOURCE].getValues();
						setting.baselineProbLocSufficientExpertise = setter[LOCEXPERTISE].getValues();
						setting.baselineProbLocSufficientPersonnel = setter[LOCASSIGN].getValues();
						setting.baselineProbBelief = setter[BELIEF].getValues();
					}
					
					// Parsing stops at the first field that is not a number. The values assigned
					// before it, including the thresholds above, stay in setting even though the
					// alert below ends the action.
					for(int i = 0; i < txtSetting.length; i++){
						for (int j = 0; j < setting.paramHeuristic[i].length; j++)
							setting.paramHeuristic[i][j] = new Double(txtSetting[i][j].getText());
					}					
					
					// A task network copies exactly links 0 to 4; an event network copies every
					// link whose setter exists, up to 16.
					if(setting.influenceNetworkType == 0){
						for(int i =0;i<5;i++){
							setting.positiveInfluenceProb[i] = linkSetter[i].getPositive();
							setting.negativeInfluenceProb[i] = linkSetter[i].getNegative();
						}
					}else if(setting.influenceNetworkType == 1){
						for(int i =0;i<linkSetter.length;i++){
							if(linkSetter[i] == null) continue;
							setting.positiveInfluenceProb[i] = linkSetter[i].getPositive();
							setting.negativeInfluenceProb[i] = linkSetter[i].getNegative();
						}
					}
				}catch(NumberFormatException ne){
					JOptionPane.showMessageDialog(null, "Please put valid numbers", "Alert", JOptionPane.INFORMATION_MESSAGE);
					return;
				}				
				
				OrgNode nodeToAnalyze = setting.nodeToAnalyze;
				// The network is built from setting before the save dialog, so cancelling the
				// dialog simply discards it.
				EventInfluenceNetwork eventNetwork = new EventInfluenceNetwork(mat,setting, nodeToAnalyze);

				JFileChooser fc = null;
				// A plain chooser is used when controller is null, and otherwise one tied to the
				// controller's preferences.
				if (controller == null)
					fc = new JFileChooser();
				else
					fc = new CasosFileChooser(controller.getPreferencesModel());

				fc.setAcceptAllFileFilterUsed(false);
				// Lists only directories and files whose names end in .slt in any letter case.
				fc.setFileFilter(new FileFilter() {
					public String getDescription() {
						return "SLT Files (*.slt)";
					}
					public boolean accept(File f) {
						if (f.isDirectory())
							return true;
						if (f.getName().toUpperCase().endsWith(".SLT"))
							return true;
						return false;
					}
				});
				fc.setDialogTitle("Save the .SLT file for Pythia");

				if (fc.showSaveDialog(InfluenceNetworkGenerationWizard.this) == JFileChooser.CANCEL_OPTION)
					return;
				File file = fc.getSelectedFile();
				// Appends ".slt" when the name does not end in "SLT" in any case: "model" becomes
				// "model.slt", while "model.slt" and "resultslt" are kept as they are.
				if (!file.getName().toUpperCase().endsWith("SLT"))
					file = new File(file.getAbsolutePath()+".slt");

				String targetPath = file.getAbsolutePath();
				// The check runs after the extension is added, so it tests the path that will
				// really be written.
				if(file.exists()){
					int ans = JOptionPane.showConfirmDialog(InfluenceNetworkGenerationWizard.this, "Do you want to overwrite the file?", "Confirm overwrite", JOptionPane.YES_NO_OPTION);
					if(ans != JOptionPane.YES_OPTION)
						return;							
				}
				// Checked before this point: the name has no ".SLT" suffix, or a file at the
				// target path was left in place after answering yes. Closing the overwrite dialog
				// returns CLOSED_OPTION, which also stops the write.
				try {
					// Only a RuntimeException is reported; on failure the wizard stays open so the
					// user can try again.
					eventNetwork.writeAsSLTFileStupidWay(targetPath);
				} catch (RuntimeException ex) {
					JOptionPane.showMessageDialog(InfluenceNetworkGenerationWizard.this, "Could not save: "+targetPath, "SLT Not Saved", JOptionPane.ERROR_MESSAGE);
					return;
				}
				JOptionPane.showMessageDialog(InfluenceNetworkGenerationWizard.this, "Saved: "+targetPath, "SLT Saved", JOptionPane.INFORMATION_MESSAGE);
			    // The frame is hidden rather than disposed after a successful save.
			    InfluenceNetworkGenerationWizard.this.setVisible(false);
			}
		});
		
	}

	/**
	 * Setting minimum, maximum and preferred size to the same value keeps layout managers from
	 * stretching or shrinking the component.
	 */
	private void setupWidthHeight(JComponent c, int width, int height){
		c.setMaximumSize(new Dimension(width,height));
		c.setMinimumSize(new Dimension(width,height));
		c.setPreferredSize(new Dimension(width,height));
	}
}
