/*
 * Builds the Swing panels for each step of a wizard that configures an influence network, reading
 * from and writing into one shared EventInfluenceNetworkSetting and the wizard object passed at
 * construction. Selection panels fill an editable, auto-completing combo box from a nodeset of
 * wizard.mat. On Prev or Next they store the chosen node in the setting, assign wizard.step and
 * call wizard.changeStep() to move on. Parameter panels lay out text fields taken from
 * wizard.txtSetting and setter components stored into wizard.setter and wizard.linkSetter, so the
 * inputs stay reachable through the wizard after a panel is replaced. Every full-page panel ends
 * with the same sizing pass, which stretches each row across the page at its preferred height and
 * pushes the page to the top with vertical glue.
 */
package edu.cmu.casos.eventinfluencenetwork.gui;

import edu.cmu.casos.eventinfluencenetwork.EventInfluenceNetworkSetting;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.gui.AutoCompletion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Keeps no panel state of its own: each makePanelFor call builds new boxes, labels and listeners.
 * The only things shared between calls are the text fields in wizard.txtSetting and the slots of
 * the wizard's setter arrays, which the calls reuse or overwrite.
 */
public class InfluenceNetworkPanelFactory {
	public static final int TASKMODE = 0;
	public static final int EVENTMODE = 1;
	public static final int LOCATIONMODE = 2;
	
	/**
	 * Shared with the wizard. Selection listeners write the chosen nodes and the network type
	 * index into it, and panel titles read influenceNetworkType to index networkTypeName, so that
	 * field must already be a valid index when a titled panel is built.
	 */
	public EventInfluenceNetworkSetting setting;
	/**
	 * Only its width and height are read, at build time, to size the summary scroll pane and the
	 * setter components. Resizing the frame afterwards leaves those sizes as they were until the
	 * panel is built again.
	 */
	public CasosFrame mainFrame;
	/**
	 * Supplies the meta-matrix mat whose nodesets fill the combo boxes, the shared text-field
	 * arrays in txtSetting, the setter and linkSetter arrays, and the step counter that Prev and
	 * Next listeners assign before calling changeStep().
	 */
	public InfluenceNetworkGenerationWizard wizard;

	/**
	 * Only stores the three references and builds nothing. The wizard's mat, txtSetting and setter
	 * arrays therefore need to be ready only by the time a makePanelFor method is called, not when
	 * this object is created.
	 */
	public InfluenceNetworkPanelFactory(CasosFrame mainFrame, EventInfluenceNetworkSetting setting, 
	 InfluenceNetworkGenerationWizard wizard) {
		this.setting = setting;
		this.mainFrame = mainFrame;
		this.wizard = wizard;
	}

	/**
	* Chooses the target task among the tasks linked to the target actor.
	*
	* @param term	The nodeset used to look up the selected node when going back.
	*
	* @return Box 	The panel.
	*/

	public Box makePanelForTargetTask(final String term, final int nextStep) {
		// A width far beyond any screen. Below it is used as the minimum, preferred and maximum
		// width of each row, so BoxLayout stretches every row to the full width of the container.
		int width = 99999;
		Box mainContainer = new Box(BoxLayout.PAGE_AXIS);
		// The title appends the name of the chosen network type, read from networkTypeName by the
		// index stored in setting.influenceNetworkType, which the network-type panel sets first.
		mainContainer.setBorder(BorderFactory.createTitledBorder("Influence network target task selection - "+ EventInfluenceNetworkSetting.networkTypeName[setting.influenceNetworkType]));

		// Left empty here but still sized and added below, so this page keeps the same three-row
		// order as the other selection panels: empty row, options, button bar.
		Box locationTypeContainer = new Box(BoxLayout.LINE_AXIS);

		Box mainBodyContainer = new Box(BoxLayout.PAGE_AXIS);

		Box optionsContainer = new Box(BoxLayout.LINE_AXIS);
		optionsContainer.setBorder(BorderFactory.createTitledBorder("Options"));

		Box cfsBox = new Box(BoxLayout.LINE_AXIS);
		cfsBox.add(new JLabel("<html>Select the target task to be analyzed</html>"));
		mainBodyContainer.add(cfsBox);

		Box motBox = new Box(BoxLayout.LINE_AXIS);

		final JComboBox motCombo = new JComboBox();

		// Only tasks linked to the previously chosen target actor are offered: a task's id is
		// added when setting.targetActor appears among that task's neighbour nodes. If the actor
		// has no linked task, the list starts empty and the user can only type an id.
		for (OrgNode n : wizard.mat.getNodeset("task").getNodes()) {
			if(n.getNeighborNodes().contains(setting.targetActor))
			motCombo.addItem(n.getId());
		}
		// With an editable combo box, getSelectedItem can return text the user typed rather than
		// one of the listed ids. The listeners below pass that string unchanged to getNode.
		motCombo.setEditable(true);
		// The AutoCompletion object is not kept in a variable. Whatever it attaches to the combo
		// box during construction is what keeps it in effect.
		new AutoCompletion(motCombo);
		motBox.add(motCombo);

		mainBodyContainer.add(motBox);

		optionsContainer.add(mainBodyContainer);
		optionsContainer.add(Box.createHorizontalGlue());

		Box buttonBar = new Box(BoxLayout.LINE_AXIS);
		buttonBar.add(Box.createHorizontalGlue());
		JButton back = new JButton("Prev");
		buttonBar.add(back);
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Prev sets step 18, the same step the decision-maker panel's Next sets. The
				// current choice is saved in setting.nodeToAnalyze, looked up in the term nodeset
				// rather than the task nodeset used by Convert.
				wizard.step = 18;
				setting.nodeToAnalyze= wizard.mat.getNodeset(term).getNode((String) motCombo.getSelectedItem());

				// The step and the selection are both stored before changeStep() is called, so
				// whatever that call builds already sees the new values.
				wizard.changeStep();
			}
		});
		buttonBar.add(Box.createHorizontalStrut(20));
		// On this panel Convert takes the place of Next, and it sets no step.
		final JButton next = new JButton("Convert");
		// The button is handed to the wizard's convert action first. This panel then adds its own
		// listener, which only records the chosen task.
		wizard.setConvertAction(next);
		buttonBar.add(next);
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Looks the typed or chosen id up in the task nodeset, whatever term is, and
				// stores the node as setting.targetTask.
				setting.targetTask = wizard.mat.getNodeset("task").getNode((String) motCombo.getSelectedItem());
			}
		});
		buttonBar.add(Box.createHorizontalStrut(20));
		JButton cancel = new JButton("Cancel");
		// Cancel's behaviour comes from the wizard alone. Every full-page panel here hands its
		// Cancel button to the same call.
		wizard.setCancelAction(cancel);
		buttonBar.add(cancel);
		buttonBar.add(Box.createHorizontalGlue());

		mainContainer.add(locationTypeContainer);
		mainContainer.add(optionsContainer);
		mainContainer.add(buttonBar);

		// Sizing runs after all children are added, because each preferred height is computed from
		// a row's contents at that moment. Fixing minimum, preferred and maximum height to that
		// one value stops BoxLayout from stretching a row vertically when the page is taller than
		// its rows.
		locationTypeContainer.setMinimumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMinimumSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setMinimumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		// After setPreferredSize, getPreferredSize returns the size just set. The maximum-size
		// calls below therefore read back the same height, and all three sizes of each row agree.
		locationTypeContainer.setPreferredSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setPreferredSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setPreferredSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setMaximumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMaximumSize(new Dimension(width,optionsContainer.getPreferredSize().height));
		buttonBar.setMaximumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		// The page goes into an outer vertical box with glue under it, so extra height goes to the
		// glue and the three rows stay packed at the top.
		Box vbox = new Box(BoxLayout.PAGE_AXIS);
		vbox.add(mainContainer);
		vbox.add(Box.createVerticalGlue());
		return vbox;
	}

	/**
	* Chooses the target task executer among the agents.
	*
	* @param term	The nodeset used to look up the selected node when going back.
	*
	* @return Box 	The panel.
	*/

	public Box makePanelForTargetActor(final String term, final int nextStep) {
		// Same width rule as the other full-page panels: large enough that rows always fill the
		// available width.
		int width = 99999;
		Box mainContainer = new Box(BoxLayout.PAGE_AXIS);
		mainContainer.setBorder(BorderFactory.createTitledBorder("Influence network target task executer selection - "+ EventInfluenceNetworkSetting.networkTypeName[setting.influenceNetworkType]));

		Box locationTypeContainer = new Box(BoxLayout.LINE_AXIS);

		Box mainBodyContainer = new Box(BoxLayout.PAGE_AXIS);

		Box optionsContainer = new Box(BoxLayout.LINE_AXIS);
		optionsContainer.setBorder(BorderFactory.createTitledBorder("Options"));

		Box cfsBox = new Box(BoxLayout.LINE_AXIS);
		cfsBox.add(new JLabel("<html>Select the target task executer to be analyzed</html>"));
		mainBodyContainer.add(cfsBox);

		Box motBox = new Box(BoxLayout.LINE_AXIS);

		final JComboBox motCombo = new JComboBox();

		// Lists every agent id in nodeset order with no link filter. The actor chosen here is what
		// makePanelForTargetTask later uses to filter its task list.
		for (OrgNode n : wizard.mat.getNodeset("agent").getNodes()) {
			motCombo.addItem(n.getId());
		}
		motCombo.setEditable(true);
		new AutoCompletion(motCombo);
		motBox.add(motCombo);

		mainBodyContainer.add(motBox);

		optionsContainer.add(mainBodyContainer);
		optionsContainer.add(Box.createHorizontalGlue());

		Box buttonBar = new Box(BoxLayout.LINE_AXIS);
		buttonBar.add(Box.createHorizontalGlue());
		JButton back = new JButton("Prev");
		buttonBar.add(back);
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Prev sets step 17 and still saves the current choice as setting.targetActor,
				// looked up in the term nodeset, so going back does not lose the selection.
				wizard.step = 17;
				setting.targetActor = wizard.mat.getNodeset(term).getNode((String) motCombo.getSelectedItem());

				wizard.changeStep();
			}
		});
		buttonBar.add(Box.createHorizontalStrut(20));
		JButton next = new JButton("Next");
		buttonBar.add(next);
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Next moves to step 19 and stores the actor found in the agent nodeset. This is
				// the value the target-task panel compares against each task's neighbours.
				wizard.step = 19;
				setting.targetActor = wizard.mat.getNodeset("agent").getNode((String) motCombo.getSelectedItem());

				wizard.changeStep();
			}
		});
		buttonBar.add(Box.createHorizontalStrut(20));
		JButton cancel = new JButton("Cancel");
		// The Next button of this panel needs no wizard wiring, since its own listener sets the
		// step. Only Cancel is passed to the wizard.
		wizard.setCancelAction(cancel);
		buttonBar.add(cancel);
		buttonBar.add(Box.createHorizontalGlue());

		mainContainer.add(locationTypeContainer);
		mainContainer.add(optionsContainer);
		mainContainer.add(buttonBar);

		locationTypeContainer.setMinimumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMinimumSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setMinimumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setPreferredSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setPreferredSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setPreferredSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setMaximumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMaximumSize(new Dimension(width,optionsContainer.getPreferredSize().height));
		buttonBar.setMaximumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		Box vbox = new Box(BoxLayout.PAGE_AXIS);
		vbox.add(mainContainer);
		vbox.add(Box.createVerticalGlue());
		return vbox;
	}

	/**
	 * Same layout as the actor panel, but the choice is stored as setting.targetDecisionMaker.
	 * Prev goes to step 0 and Next to step 18, the step that the target-task panel's Prev also
	 * sets.
	 */
	public Box makePanelForTargetDecisionMaker(final String term, final int nextStep) {
		int width = 99999;
		Box mainContainer = new Box(BoxLayout.PAGE_AXIS);
		mainContainer.setBorder(BorderFactory.createTitledBorder("Influence network target decision maker selection - "+ EventInfluenceNetworkSetting.networkTypeName[setting.influenceNetworkType]));

		Box locationTypeContainer = new Box(BoxLayout.LINE_AXIS);

		Box mainBodyContainer = new Box(BoxLayout.PAGE_AXIS);

		Box optionsContainer = new Box(BoxLayout.LINE_AXIS);
		optionsContainer.setBorder(BorderFactory.createTitledBorder("Options"));

		Box cfsBox = new Box(BoxLayout.LINE_AXIS);
		cfsBox.add(new JLabel("<html>Select the target decision maker to be analyzed</html>"));
		mainBodyContainer.add(cfsBox);

		Box motBox = new Box(BoxLayout.LINE_AXIS);

		final JComboBox motCombo = new JComboBox();

		// Offers every agent id, in nodeset order, as in the actor panel.
		for (OrgNode n : wizard.mat.getNodeset("agent").getNodes()) {
			motCombo.addItem(n.getId());
		}
		motCombo.setEditable(true);
		new AutoCompletion(motCombo);
		motBox.add(motCombo);

		mainBodyContainer.add(motBox);

		optionsContainer.add(mainBodyContainer);
		optionsContainer.add(Box.createHorizontalGlue());

		Box buttonBar = new Box(BoxLayout.LINE_AXIS);
		buttonBar.add(Box.createHorizontalGlue());
		JButton back = new JButton("Prev");
		buttonBar.add(back);
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				wizard.step = 0;
				// Prev looks the id up in the term nodeset. Next, below, always uses the agent
				// nodeset, so the two lookups agree only when term names the agent nodeset.
				setting.targetDecisionMaker = wizard.mat.getNodeset(term).getNode((String) motCombo.getSelectedItem());

				wizard.changeStep();
			}
		});
		buttonBar.add(Box.createHorizontalStrut(20));
		JButton next = new JButton("Next");
		buttonBar.add(next);
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Stores the decision maker before changing to step 18, so the next panel built
				// already sees it in the shared setting.
				wizard.step = 18;
				setting.targetDecisionMaker = wizard.mat.getNodeset("agent").getNode((String) motCombo.getSelectedItem());

				wizard.changeStep();
			}
		});
		buttonBar.add(Box.createHorizontalStrut(20));
		JButton cancel = new JButton("Cancel");
		wizard.setCancelAction(cancel);
		buttonBar.add(cancel);
		buttonBar.add(Box.createHorizontalGlue());

		mainContainer.add(locationTypeContainer);
		mainContainer.add(optionsContainer);
		mainContainer.add(buttonBar);

		locationTypeContainer.setMinimumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMinimumSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setMinimumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setPreferredSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setPreferredSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setPreferredSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setMaximumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMaximumSize(new Dimension(width,optionsContainer.getPreferredSize().height));
		buttonBar.setMaximumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		Box vbox = new Box(BoxLayout.PAGE_AXIS);
		vbox.add(mainContainer);
		vbox.add(Box.createVerticalGlue());
		return vbox;
	}

	/*
	* Heuristics determining the Task Event - Resource positive / negative probability 	
	* sufficiencyMode: 0 personnel, 1 organization, 2 location
	*/
	
	public Box makePanelForAccessibleResourceHeuristic(int sufficiencyMode) {		
		// Holds the two threshold rows. It is wrapped later in a titled box so the caller receives
		// a single component to add.
		Box heuristicContainer = new Box(BoxLayout.PAGE_AXIS);
		
		JTextField[] strUnacresThreshold, strUnredacThreshold;
		
		// sufficiencyMode picks which pair of shared text-field arrays is shown: 0 uses
		// txtSetting[6] and [7], 1 uses [13] and [14], 2 uses [19] and [20].
		// makePanelForTaskCompletionFactors calls this method only with these three values.
		if (sufficiencyMode == 0) {
			strUnacresThreshold = wizard.txtSetting[6];
			strUnredacThreshold = wizard.txtSetting[7];
		} else if (sufficiencyMode == 1) {
			strUnacresThreshold = wizard.txtSetting[13];
			strUnredacThreshold = wizard.txtSetting[14];
		} else if (sufficiencyMode == 2) {
			strUnacresThreshold = wizard.txtSetting[19];
			strUnredacThreshold = wizard.txtSetting[20];
		} else {
			strUnacresThreshold = null;
			strUnredacThreshold = null;
		}
				
		// Threshold for the unassigned resource baseline probability
	
		Box unaccessResBox = new Box(BoxLayout.LINE_AXIS);
		unaccessResBox.add(new JLabel("Not an accessible resource if equal or less than "));
		// Only the first field of each array is placed. A Swing component has a single parent, so
		// adding the field here detaches it from any panel built earlier, and the text typed there
		// comes along with it.
		unaccessResBox.add(strUnacresThreshold[0]);
		// The trailing label follows the same sufficiencyMode as the field choice, so for each of
		// modes 0 to 2 the field and its wording refer to the same kind of assignee.
		if (sufficiencyMode == 0) {
			unaccessResBox.add(new JLabel(" personnel assigned has the resource"));
		} else if (sufficiencyMode == 1) {
			unaccessResBox.add(new JLabel(" organization assigned has the resource"));
		} else if (sufficiencyMode == 2) {
			unaccessResBox.add(new JLabel(" assigned personel on-site has the resource"));			
		}
		unaccessResBox.add(Box.createHorizontalGlue());
		heuristicContainer.add(unaccessResBox);
		
		// Threshold for the redundant resource baseline probability
		
		Box redundantAccRes = new Box(BoxLayout.LINE_AXIS);
		// Per the labels, the lower bound is inclusive and the redundancy bound exclusive. With a
		// redundancy value of 3, a count of 3 is not redundant and a count of 4 is.
		redundantAccRes.add(new JLabel("Redundant access to a resource if more than"));
		redundantAccRes.add(strUnredacThreshold[0]);
		if (sufficiencyMode == 0) {
			redundantAccRes.add(new JLabel(" personnel assigned has the resource"));
		} else if (sufficiencyMode == 1) {
			redundantAccRes.add(new JLabel(" organization assigned has the resource"));
		} else if (sufficiencyMode == 2) {
			redundantAccRes.add(new JLabel(" assigned personel on-site has the resource"));		
		}
		redundantAccRes.add(Box.createHorizontalGlue());
		heuristicContainer.add(redundantAccRes);
		
		// A horizontal box wraps a vertical titled box. Every heuristic panel uses the same title
		// text, so only the rows tell them apart on screen.
		Box heuristicBox = new Box(BoxLayout.LINE_AXIS);		
		Box heuristicWrapBox = new Box(BoxLayout.PAGE_AXIS);
		heuristicBox.add(heuristicWrapBox);		
		heuristicWrapBox.setBorder(BorderFactory.createTitledBorder("Parameter setting for Heuristics determining Baseline probability"));		
		heuristicWrapBox.add(heuristicContainer);	
				
		return heuristicBox;
	}

	
	/*
	* Heuristics determining the Task Event - Expertise positive / negative probability 	
	* sufficiencyMode: 0 personnel, 1 organization, 2 location
	*/
	
	public Box makePanelForAvailableExpertiseHeuristic(int sufficiencyMode) {		
		// Built like the accessible-resource panel, with expertise in place of resource in the
		// labels.
		Box heuristicContainer = new Box(BoxLayout.PAGE_AXIS);
		
		JTextField[] strUnavalExpThreshold, strRedavalExpThreshold;
		
		// Mode 0 uses txtSetting[8] and [9], mode 1 [15] and [16], mode 2 [21] and [22]. Like the
		// resource panel, it is only called with these three modes.
		if (sufficiencyMode == 0) {
			strUnavalExpThreshold = wizard.txtSetting[8];
			strRedavalExpThreshold = wizard.txtSetting[9];
		} else if (sufficiencyMode == 1) {
			strUnavalExpThreshold = wizard.txtSetting[15];
			strRedavalExpThreshold = wizard.txtSetting[16];
		} else if (sufficiencyMode == 2) {
			strUnavalExpThreshold = wizard.txtSetting[21];
			strRedavalExpThreshold = wizard.txtSetting[22];
		} else {
			strUnavalExpThreshold = null;
			strRedavalExpThreshold = null;
		}
		
		// Threshold for the unassigned expertise baseline probability
	
		Box unavalExpertiseBox = new Box(BoxLayout.LINE_AXIS);
		unavalExpertiseBox.add(new JLabel("No available expertise if equal or less than "));
		// Moves the first field of the chosen array into this row, so the value the wizard reads
		// later is whatever was typed into this same field object.
		unavalExpertiseBox.add(strUnavalExpThreshold[0]);
		if (sufficiencyMode == 0) {
			unavalExpertiseBox.add(new JLabel(" personnel assigned has the expertise"));
		} else if (sufficiencyMode == 1) {
			unavalExpertiseBox.add(new JLabel(" organization assigned has the expertise"));
		} else if (sufficiencyMode == 2) {
			unavalExpertiseBox.add(new JLabel(" assigned personel on-site has the expertise"));
		}
		unavalExpertiseBox.add(Box.createHorizontalGlue());
		heuristicContainer.add(unavalExpertiseBox);
		
		// Threshold for the redundant expertise baseline probability
		
		Box redundantExpertise = new Box(BoxLayout.LINE_AXIS);
		// Per the labels, the no-expertise bound is inclusive and the redundancy bound exclusive,
		// the same as for resources.
		redundantExpertise.add(new JLabel("Redundant expertise if more than"));
		redundantExpertise.add(strRedavalExpThreshold[0]);
		if (sufficiencyMode == 0) {
			redundantExpertise.add(new JLabel(" personnel assigned has the expertise"));
		} else if (sufficiencyMode == 1) {
			redundantExpertise.add(new JLabel(" organization assigned has the expertise"));
		} else if (sufficiencyMode == 2) {
			redundantExpertise.add(new JLabel(" assigned personel on-site has the expertise"));
		}
		redundantExpertise.add(Box.createHorizontalGlue());
		heuristicContainer.add(redundantExpertise);
		
		Box heuristicBox = new Box(BoxLayout.LINE_AXIS);		
		Box heuristicWrapBox = new Box(BoxLayout.PAGE_AXIS);
		heuristicBox.add(heuristicWrapBox);		
		heuristicWrapBox.setBorder(BorderFactory.createTitledBorder("Parameter setting for Heuristics determining Baseline probability"));		
		heuristicWrapBox.add(heuristicContainer);	
				
		return heuristicBox;
	}
	
	/**
	 * Heuristics determining the Task Event - Personnel positive / negative probability
	 */
	public Box makePanelForPersonnelSufficiencyHeuristic() {
		
		Box heuristicContainer = new Box(BoxLayout.PAGE_AXIS);					
		
		// Four shared arrays are used: [4] is the no-assignment threshold, [5] the insufficiency
		// percentage, [23] the graded personnel-count bounds, and the first field of [24] holds
		// the 0 or 1 counting flag that the listeners write.
		JTextField[] strNossaThreshold = wizard.txtSetting[4];
		JTextField[] strInssThreshold = wizard.txtSetting[5];
		JTextField[] strInpsThreshold = wizard.txtSetting[23];
		JTextField[] strPsnThreshold = wizard.txtSetting[24];
		
		// The group makes the two radio buttons mutually exclusive, so exactly one counting mode
		// is chosen, starting with the resource-count button.
		ButtonGroup group = new ButtonGroup();
		final JRadioButton resRadioButton = new JRadioButton("Count personnel with resource :", true);		
		final JRadioButton nonresRadioButton = new JRadioButton("Count just any personnel :", false);
		
		// Set inpsnnct to be zero, thus with relevant resource personnel count
		
		strPsnThreshold[0].setText("0");
		
		// These starting states must match the resource-count button being selected, because
		// selection at construction fires no action event. The listeners below run only when a
		// button is actually clicked. All fields of [4] and [5] start editable on white, and all
		// fields of [23] read-only on light gray.
		for (JTextField curTextBox:strNossaThreshold) {
			curTextBox.setEditable(true);
			curTextBox.setBackground(Color.WHITE);
		}
		for (JTextField curTextBox:strInssThreshold) {
			curTextBox.setEditable(true);
			curTextBox.setBackground(Color.WHITE);
		}
		for (JTextField curTextBox:strInpsThreshold) {
			curTextBox.setEditable(false);
			curTextBox.setBackground(Color.LIGHT_GRAY);
		}
		
		group.add(resRadioButton);
		group.add(nonresRadioButton);
		
		// Each listener checks its own button and applies one of two layouts. Resource counting
		// enables [4] and [5], greys out [23] and writes 0. Plain counting does the reverse and
		// writes 1. The arrays are captured by these anonymous classes without the final keyword,
		// so they must stay effectively final and never be reassigned in this method.
		resRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Not selected means plain counting is in effect, so this branch builds the
				// plain-count layout.
				if(resRadioButton.isSelected() == false) {
					for (JTextField curTextBox:strNossaThreshold) {
						curTextBox.setEditable(false);
						curTextBox.setBackground(Color.LIGHT_GRAY);
					}
					for (JTextField curTextBox:strInssThreshold) {
						curTextBox.setEditable(false);
						curTextBox.setBackground(Color.LIGHT_GRAY);
					}
					for (JTextField curTextBox:strInpsThreshold) {
						curTextBox.setEditable(true);
						curTextBox.setBackground(Color.WHITE);
					}
					// Set inpsnnct to be one, thus with all personnel count
					strPsnThreshold[0].setText("1");
				} else {
					for (JTextField curTextBox:strNossaThreshold) {
						curTextBox.setEditable(true);
						curTextBox.setBackground(Color.WHITE);
					}
					for (JTextField curTextBox:strInssThreshold) {
						curTextBox.setEditable(true);
						curTextBox.setBackground(Color.WHITE);
					}
					for (JTextField curTextBox:strInpsThreshold) {
						curTextBox.setEditable(false);
						curTextBox.setBackground(Color.LIGHT_GRAY);
					}
					// Set inpsnnct to be zero, thus with relevant resource personnel count
					strPsnThreshold[0].setText("0");					
				}	 			
			}			
		});
		// Mirror image of the listener above. Whichever button the user clicks, both listeners
		// lead to the same layout for the same selected mode.
		nonresRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Not selected here means resource counting is in effect, so this branch gives the
				// same result as the resource button's selected branch.
				if(nonresRadioButton.isSelected() == false) {
					for (JTextField curTextBox:strNossaThreshold) {
						curTextBox.setEditable(true);
						curTextBox.setBackground(Color.WHITE);
					}
					for (JTextField curTextBox:strInssThreshold) {
						curTextBox.setEditable(true);
						curTextBox.setBackground(Color.WHITE);
					}
					for (JTextField curTextBox:strInpsThreshold) {
						curTextBox.setEditable(false);
						curTextBox.setBackground(Color.LIGHT_GRAY);
					}
					// Set inpsnnct to be zero, thus with relevant resource personnel count
					strPsnThreshold[0].setText("0");
				} else {
					for (JTextField curTextBox:strNossaThreshold) {
						curTextBox.setEditable(false);
						curTextBox.setBackground(Color.LIGHT_GRAY);
					}
					for (JTextField curTextBox:strInssThreshold) {
						curTextBox.setEditable(false);
						curTextBox.setBackground(Color.LIGHT_GRAY);
					}
					for (JTextField curTextBox:strInpsThreshold) {
						curTextBox.setEditable(true);
						curTextBox.setBackground(Color.WHITE);
					}
					// Set inpsnnct to be one, thus with all personnel count
					strPsnThreshold[0].setText("1");					
				}						 			
			}			
		});
		
		// Threshold for the zero personnel baseline probability
		
		Box nongarRes = new Box(BoxLayout.LINE_AXIS);		
		// The resource-count button heads the no-assignment row, so it sits beside the [4] and [5]
		// fields it makes editable.
		nongarRes.add(resRadioButton);
		nongarRes.add(new JLabel("No assignment if equal or less than "));
		nongarRes.add(strNossaThreshold[0]); 
		nongarRes.add(new JLabel(" personnel assigned"));
		nongarRes.add(Box.createHorizontalGlue());
		heuristicContainer.add(nongarRes);
					
		// Threshold for the insufficient personnel baseline probability	
		
		Box insufficienResoeBox = new Box(BoxLayout.LINE_AXIS);
		insufficienResoeBox.add(new JLabel("Insufficient personnel if equal or less than"));
		insufficienResoeBox.add(strInssThreshold[0]);
		insufficienResoeBox.add(new JLabel(" percentage of required resource/expertise are covered"));
		insufficienResoeBox.add(Box.createHorizontalGlue());
		heuristicContainer.add(insufficienResoeBox);
		
		// Threshold for the sufficient but non provided personnel baseline probability
		
		Box insServPersonBox = new Box(BoxLayout.LINE_AXIS);
		// The plain-count button heads the graded count row, whose [23] fields it makes editable.
		insServPersonBox.add(nonresRadioButton);
		insServPersonBox.add(new JLabel("Personnel Count : "));
		
		// The labels frame the bound fields as a five-level scale. With four fields the row reads
		// Very Low <= f0 < Low <= f1 < Medium <= f2 < High <= f3 <Very High, the last label coming
		// from the line after the loop. txtSetting[23] must hold no more than five fields for
		// labels[i] to stay in range.
		String[] labels = {"Very Low <= ", " < Low <= ", " < Medium <= ", " < High <= ", " <Very High"};
		for (int i = 0; i < strInpsThreshold.length; i++) {
			insServPersonBox.add(new JLabel(labels[i]));
			insServPersonBox.add(strInpsThreshold[i]);
		}
		insServPersonBox.add(new JLabel(labels[labels.length - 1]));
		insServPersonBox.add(Box.createHorizontalGlue());
		heuristicContainer.add(insServPersonBox);
			
		Box heuristicBox = new Box(BoxLayout.LINE_AXIS);		
		Box heuristicWrapBox = new Box(BoxLayout.PAGE_AXIS);
		heuristicBox.add(heuristicWrapBox);		
		heuristicWrapBox.setBorder(BorderFactory.createTitledBorder("Parameter setting for Heuristics determining Baseline probability"));		
		heuristicWrapBox.add(heuristicContainer);	
				
		return heuristicBox;
	}
	
	/**
	 * Heuristics determining the Task Event - Organization positive / negative probability
	 */
	public Box makePanelForOrganizationSufficiencyHeuristic() {
		
		Box heuristicContainer = new Box(BoxLayout.PAGE_AXIS);
		
		// Uses txtSetting[11] and [12] in the same two rows as the personnel panel, but with no
		// radio buttons or count scale. Nothing here changes the fields' editable state.
		JTextField[] strNossaThreshold = wizard.txtSetting[11];
		JTextField[] strInssThreshold = wizard.txtSetting[12];
				
		// Threshold for the zero personnel baseline probability
		
		Box nongarRes = new Box(BoxLayout.LINE_AXIS);
		// Only element 0 of each array is shown, and it is moved out of any earlier panel that
		// held it.
		nongarRes.add(new JLabel("No assignment if equal or less than "));
		nongarRes.add(strNossaThreshold[0]); 
		nongarRes.add(new JLabel(" organization assigned"));
		nongarRes.add(Box.createHorizontalGlue());
		heuristicContainer.add(nongarRes);
					
		// Threshold for the insufficient personnel baseline probability	
		
		Box insufficienResoeBox = new Box(BoxLayout.LINE_AXIS);
		insufficienResoeBox.add(new JLabel("Insufficient organization if equal or less than"));
		insufficienResoeBox.add(strInssThreshold[0]);
		insufficienResoeBox.add(new JLabel(" percentage of required resource/expertise are covered"));
		insufficienResoeBox.add(Box.createHorizontalGlue());
		heuristicContainer.add(insufficienResoeBox);
					
		Box heuristicBox = new Box(BoxLayout.LINE_AXIS);		
		Box heuristicWrapBox = new Box(BoxLayout.PAGE_AXIS);
		heuristicBox.add(heuristicWrapBox);		
		heuristicWrapBox.setBorder(BorderFactory.createTitledBorder("Parameter setting for Heuristics determining Baseline probability"));		
		heuristicWrapBox.add(heuristicContainer);	
				
		return heuristicBox;
	}
	
	/**
	 * Heuristics determining the Task Event - Personnel on-site positive / negative probability
	 */
	public Box makePanelForLocationSufficiencyHeuristic() {
		
		Box heuristicContainer = new Box(BoxLayout.PAGE_AXIS);
		
		// Uses txtSetting[17] and [18]. The rows match the organization panel apart from their
		// wording, which refers to assigned personnel on-site.
		JTextField[] strNossaThreshold = wizard.txtSetting[17];
		JTextField[] strInssThreshold = wizard.txtSetting[18];
				
		// Threshold for the zero personnel baseline probability
		
		Box nongarRes = new Box(BoxLayout.LINE_AXIS);
		nongarRes.add(new JLabel("No assignment if equal or less than "));
		nongarRes.add(strNossaThreshold[0]); 
		nongarRes.add(new JLabel(" assigned personnel on-site"));
		nongarRes.add(Box.createHorizontalGlue());
		heuristicContainer.add(nongarRes);
					
		// Threshold for the insufficient personnel baseline probability	
		
		Box insufficienResoeBox = new Box(BoxLayout.LINE_AXIS);
		insufficienResoeBox.add(new JLabel("Insufficient organization if equal or less than"));
		insufficienResoeBox.add(strInssThreshold[0]);
		insufficienResoeBox.add(new JLabel(" percentage of required assigned personnel on-site"));
		insufficienResoeBox.add(Box.createHorizontalGlue());
		heuristicContainer.add(insufficienResoeBox);
					
		Box heuristicBox = new Box(BoxLayout.LINE_AXIS);		
		Box heuristicWrapBox = new Box(BoxLayout.PAGE_AXIS);
		heuristicBox.add(heuristicWrapBox);		
		heuristicWrapBox.setBorder(BorderFactory.createTitledBorder("Parameter setting for Heuristics determining Baseline probability"));		
		heuristicWrapBox.add(heuristicContainer);	
				
		return heuristicBox;
	}
	
	/**
	 * Heuristics determining the Task Event - Belief positive / negative probability
	 */
	public Box makePanelForBeliefSufficiencyHeuristic() {
		
		Box heuristicContainer = new Box(BoxLayout.PAGE_AXIS);
		
		// The four fields, elements 0 to 3, are upper bounds for the first four levels, from very
		// low to high. The fifth row has no field and, per its label, covers averages above the
		// high bound.
		JTextField[] strBeliefThreshold = wizard.txtSetting[10];
				
		// Threshold for the very low belief level
		
		Box beliefReq = new Box(BoxLayout.LINE_AXIS);
		beliefReq.add(new JLabel("Very low belief if less than "));
		beliefReq.add(strBeliefThreshold[0]); 
		beliefReq.add(new JLabel(" average belief strength of assigned agents "));
		beliefReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(beliefReq);
		
		// Threshold for the low belief level
		
		beliefReq = new Box(BoxLayout.LINE_AXIS);
		beliefReq.add(new JLabel("Low belief if less than "));
		beliefReq.add(strBeliefThreshold[1]); 
		beliefReq.add(new JLabel(" average belief strength of assigned agents "));
		beliefReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(beliefReq);
		
		// Threshold for the average belief level
		
		beliefReq = new Box(BoxLayout.LINE_AXIS);
		beliefReq.add(new JLabel("Medium belief if less than "));
		beliefReq.add(strBeliefThreshold[2]); 
		beliefReq.add(new JLabel(" average belief strength of assigned agents "));
		beliefReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(beliefReq);
		
		// Threshold for the high belief level
		
		beliefReq = new Box(BoxLayout.LINE_AXIS);
		beliefReq.add(new JLabel("High belief if less than "));
		beliefReq.add(strBeliefThreshold[3]); 
		beliefReq.add(new JLabel(" average belief strength of assigned agents "));
		beliefReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(beliefReq);
		
		// The very high belief level
		
		beliefReq = new Box(BoxLayout.LINE_AXIS);
		beliefReq.add(new JLabel("Very high belief if the average belief strength is higher than the high case"));
		beliefReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(beliefReq);
			
		Box heuristicBox = new Box(BoxLayout.LINE_AXIS);		
		Box heuristicWrapBox = new Box(BoxLayout.PAGE_AXIS);
		heuristicBox.add(heuristicWrapBox);		
		heuristicWrapBox.setBorder(BorderFactory.createTitledBorder("Parameter setting for Heuristics determining Baseline probability"));		
		heuristicWrapBox.add(heuristicContainer);	
				
		return heuristicBox;
	}
	
	/**
	 * Heuristics determining the Task Event - Importance positive / negative probability
	 */
	public Box makePanelForImportanceHeuristic() {
		
		Box heuristicContainer = new Box(BoxLayout.PAGE_AXIS);
		
		// Level i, from 0 to 3, places element i of txtSetting[2] and element i of txtSetting[3]
		// on the same row. The fifth row has no fields.
		JTextField[] strImportDegreeHeuristic = wizard.txtSetting[3];
		JTextField[] strImportBetweennessHeuristic = wizard.txtSetting[2];
				
		// Threshold for the very low importance level
		
		Box importReq = new Box(BoxLayout.LINE_AXIS);
		importReq.add(new JLabel("Very low importance if less than "));
		importReq.add(strImportBetweennessHeuristic[0]); 
		importReq.add(new JLabel(" degree and "));
		importReq.add(strImportDegreeHeuristic[0]);
		importReq.add(new JLabel(" betweenness"));
		importReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(importReq);
		
		// Threshold for the low importance level
		
		importReq = new Box(BoxLayout.LINE_AXIS);
		importReq.add(new JLabel("Low importance if less than "));
		importReq.add(strImportBetweennessHeuristic[1]); 
		importReq.add(new JLabel(" degree and "));
		importReq.add(strImportDegreeHeuristic[1]);
		importReq.add(new JLabel(" betweenness"));
		importReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(importReq);
		
		// Threshold for the average importance level
		
		importReq = new Box(BoxLayout.LINE_AXIS);
		importReq.add(new JLabel("Medium importance if less than "));
		importReq.add(strImportBetweennessHeuristic[2]); 
		importReq.add(new JLabel(" degree and "));
		importReq.add(strImportDegreeHeuristic[2]);
		importReq.add(new JLabel(" betweenness"));
		importReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(importReq);
		
		// Threshold for the high importance level
		
		importReq = new Box(BoxLayout.LINE_AXIS);
		importReq.add(new JLabel("High importance if less than "));
		importReq.add(strImportBetweennessHeuristic[3]); 
		importReq.add(new JLabel(" degree and "));
		importReq.add(strImportDegreeHeuristic[3]);
		importReq.add(new JLabel(" betweenness"));
		importReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(importReq);
		
		// The very high importance level
		
		importReq = new Box(BoxLayout.LINE_AXIS);
		importReq.add(new JLabel("Very high importance if more degree and betweenness than the high case"));
		importReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(importReq);
			
		Box heuristicBox = new Box(BoxLayout.LINE_AXIS);		
		Box heuristicWrapBox = new Box(BoxLayout.PAGE_AXIS);
		heuristicBox.add(heuristicWrapBox);		
		heuristicWrapBox.setBorder(BorderFactory.createTitledBorder("Parameter setting for Heuristics determining Baseline probability"));		
		heuristicWrapBox.add(heuristicContainer);	
				
		return heuristicBox;
	}
	
	/**
	 * Heuristics determining the Task and Event nodes significancy in terms of the Task - Personnel positive / negative probability 
	 *
	 */
	public Box makePanelForComplexityHeuristic() {
		
		Box heuristicContainer = new Box(BoxLayout.PAGE_AXIS);
		
		// Row i, from 0 to 3, pairs element i of txtSetting[0], the person count, with element i
		// of txtSetting[1], the resource/expertise count. The fifth row only states that higher
		// needs are very high.
		JTextField[] strPsnHeuristic = wizard.txtSetting[0];
		JTextField[] strTaskResHeuristic = wizard.txtSetting[1];
		
		// Threshold for the very low complexity level
		
		Box complexityReq = new Box(BoxLayout.LINE_AXIS);
		complexityReq.add(new JLabel("Very low complexity if "));
		complexityReq.add(strPsnHeuristic[0]); 
		complexityReq.add(new JLabel(" person required and "));
		complexityReq.add(strTaskResHeuristic[0]);
		complexityReq.add(new JLabel(" resource/expertise required"));
		complexityReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(complexityReq);
		
		// Threshold for the low complexity level
		
		complexityReq = new Box(BoxLayout.LINE_AXIS);
		complexityReq.add(new JLabel("Low complexity if "));
		complexityReq.add(strPsnHeuristic[1]); 
		complexityReq.add(new JLabel(" person required and "));
		complexityReq.add(strTaskResHeuristic[1]);
		complexityReq.add(new JLabel(" resource/expertise required"));
		complexityReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(complexityReq);
		
		// Threshold for the medium complexity level
		
		complexityReq = new Box(BoxLayout.LINE_AXIS);
		complexityReq.add(new JLabel("Medium complexity if "));
		complexityReq.add(strPsnHeuristic[2]); 
		complexityReq.add(new JLabel(" person required and "));
		complexityReq.add(strTaskResHeuristic[2]);
		complexityReq.add(new JLabel(" resource/expertise required"));
		complexityReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(complexityReq);
		
		// Threshold for the high complexity level
		
		complexityReq = new Box(BoxLayout.LINE_AXIS);
		complexityReq.add(new JLabel("High complexity if "));
		complexityReq.add(strPsnHeuristic[3]); 
		complexityReq.add(new JLabel(" person required and "));
		complexityReq.add(strTaskResHeuristic[3]);
		complexityReq.add(new JLabel(" resource/expertise required"));
		complexityReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(complexityReq);
		
		// The very high complexity level
		
		complexityReq = new Box(BoxLayout.LINE_AXIS);
		complexityReq.add(new JLabel("Very high complexity if more personnel and resources/expertise are required than the high case"));
		complexityReq.add(Box.createHorizontalGlue());
		heuristicContainer.add(complexityReq);
			
		Box heuristicBox = new Box(BoxLayout.LINE_AXIS);		
		Box heuristicWrapBox = new Box(BoxLayout.PAGE_AXIS);
		heuristicBox.add(heuristicWrapBox);		
		heuristicWrapBox.setBorder(BorderFactory.createTitledBorder("Parameter setting for Heuristics determining Baseline probability"));		
		heuristicWrapBox.add(heuristicContainer);	
				
		return heuristicBox;
	}
	
	/**
	 * Shows a summary of the parameter settings before converting.
	 *
	 */
	
	public Box makePanelForConfirmAndConvert(final int prevStep) {
		Box locationTypeContainer, optionsContainer, buttonBar, contentBox;
		JButton back, cancel, next;
		// Same width rule as the other full-page panels.
		int width = 99999;

		Box mainContainer = new Box(BoxLayout.PAGE_AXIS);
		mainContainer.setBorder(BorderFactory.createTitledBorder("Influence Network Parameter Setting Summary - "+ EventInfluenceNetworkSetting.networkTypeName[setting.influenceNetworkType]));

		locationTypeContainer = new Box(BoxLayout.LINE_AXIS);
		
		contentBox = new Box(BoxLayout.PAGE_AXIS);
		optionsContainer = new Box(BoxLayout.LINE_AXIS);
		optionsContainer.add(contentBox);
			
		Box p = new Box(BoxLayout.LINE_AXIS);
		contentBox.add(p);
		// The whole summary is the text of setting.toString() in a single label. It shows the
		// setting as it was when this panel was built and does not update if the setting changes
		// later.
		p.add(new JLabel(setting.toString()));
		// The vertical scrollbar is always shown, and the pane gets a fixed size from the frame's
		// current size minus 30 by 100 pixels, so long summaries scroll instead of growing the
		// page. A 1000 by 700 frame gives a 970 by 600 pane.
		JScrollPane sp = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.setupWidthHeight(sp, mainFrame.getWidth() - 30, mainFrame.getHeight() - 100);
		contentBox.add(sp, BorderLayout.CENTER);

		// Buttons & stuff
		buttonBar = new Box(BoxLayout.LINE_AXIS);
		buttonBar.add(Box.createHorizontalGlue());

		back = new JButton("Prev");
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Prev returns to the step given by the caller, so the same summary page can
				// follow any earlier step.
				wizard.step = prevStep;
				wizard.changeStep();
			}
		});
		buttonBar.add(back);
		buttonBar.add(Box.createHorizontalStrut(20));

		next = new JButton("Convert");
		buttonBar.add(next);
		// Convert gets only the wizard's convert action. Unlike the target-task panel, this panel
		// adds no listener of its own to it.
		wizard.setConvertAction(next);
		buttonBar.add(Box.createHorizontalStrut(20));

		cancel = new JButton("Cancel");
		wizard.setCancelAction(cancel);
		buttonBar.add(cancel);
		buttonBar.add(Box.createHorizontalGlue());

		// Put it all together & add the glue to absorb space
		mainContainer.add(locationTypeContainer);
		mainContainer.add(optionsContainer);
		mainContainer.add(buttonBar);

		locationTypeContainer.setMinimumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMinimumSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setMinimumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setPreferredSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setPreferredSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setPreferredSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setMaximumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMaximumSize(new Dimension(width,optionsContainer.getPreferredSize().height));
		buttonBar.setMaximumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		Box vbox = new Box(BoxLayout.PAGE_AXIS);
		vbox.add(mainContainer);
		vbox.add(Box.createVerticalGlue());
		return vbox;
	}

	/**
	* Sets the task completion factor nodes.
	*
	* @param prevStep The step to return to after the prev button is clicked.
	* @param nextStep The step to return to after the next button is clicked.
	*
	* @return Box 	The panel.
	*
	*/
	public Box makePanelForTaskCompletionFactors(final int prevStep, final int sufficiencyMode, final int nextStep, String type, String guiLabel, final int simNodeNum, final int linkNum) {
		Box locationTypeContainer, optionsContainer, buttonBar, mainBody, row; 
		int width = 99999;

		Box mainContainer = new Box(BoxLayout.PAGE_AXIS);
		// type names the source in the title and in the link box below. guiLabel is the caption
		// shown above the threshold setter.
		mainContainer.setBorder(BorderFactory.createTitledBorder("Influence Network Nodes from " + type + " - "+ EventInfluenceNetworkSetting.networkTypeName[setting.influenceNetworkType]));

		locationTypeContainer = new Box(BoxLayout.LINE_AXIS);
		mainBody = new Box(BoxLayout.PAGE_AXIS);
		optionsContainer = new Box(BoxLayout.LINE_AXIS);
		optionsContainer.setBorder(BorderFactory.createTitledBorder("Settings"));

		row = new Box(BoxLayout.LINE_AXIS);
		row.add(new JLabel(guiLabel));
		mainBody.add(row);

		// A new threshold setter is stored at wizard.setter[simNodeNum], replacing any earlier one
		// there, so that slot holds the component now on screen. It is built from
		// baselineProbSufficientPersonnel and strComplexity whatever sufficiencyMode is, and is
		// the frame width less 100 pixels wide at build time.
		this.wizard.setter[simNodeNum] = new ThresholdSetterComponent(setting.baselineProbSufficientPersonnel, setting.strComplexity, mainFrame.getWidth() - 100, 25);
		mainBody.add(this.wizard.setter[simNodeNum]);
		
		optionsContainer.add(mainBody);
		optionsContainer.add(Box.createHorizontalGlue());

		row = new Box(BoxLayout.LINE_AXIS);
		
		Box row2 = new Box(BoxLayout.PAGE_AXIS);
		row.add(row2);
		row2.setBorder(BorderFactory.createTitledBorder("Link from " + type + " to Task"));
		mainBody.add(row);

		// One index, linkNum, selects the wizard's linkSetter slot and the matching entries of
		// setting.positiveInfluenceProb and negativeInfluenceProb, which tie the shown control to
		// that pair of probabilities.
		this.wizard.linkSetter[linkNum] = new PositiveNegativeSetterComponent(setting.positiveInfluenceProb[linkNum], setting.negativeInfluenceProb[linkNum], mainFrame.getWidth() - 100, 25);
		row2.add(this.wizard.linkSetter[linkNum]);		

		// sufficiencyMode selects which heuristic parameter panel is shown
		if (sufficiencyMode == 3) {
			// The codes map as follows: 2 personnel, 3 complexity, 4 importance, 5, 11 and 15
			// accessible resource for modes 0, 1 and 2, 6, 10 and 14 available expertise for modes
			// 0, 1 and 2, 8 belief, 9 organization, 13 location. The tests are independent but the
			// codes are distinct, so at most one heuristic panel is added, and a code such as 0
			// adds none.
			mainBody.add(makePanelForComplexityHeuristic());			
		}
		
		if (sufficiencyMode == 4) {
			mainBody.add(makePanelForImportanceHeuristic());			
		}
		
		if (sufficiencyMode == 2) {
			mainBody.add(makePanelForPersonnelSufficiencyHeuristic());
		}
		
		if (sufficiencyMode == 6) {
			mainBody.add(makePanelForAvailableExpertiseHeuristic(0));
		}
		
		if (sufficiencyMode == 5) {
			mainBody.add(makePanelForAccessibleResourceHeuristic(0));	
		}
		
		if (sufficiencyMode == 8) {
			mainBody.add(makePanelForBeliefSufficiencyHeuristic());
		}
		
		if (sufficiencyMode == 9) {
			mainBody.add(makePanelForOrganizationSufficiencyHeuristic());
		}
		
		if (sufficiencyMode == 10) {
			mainBody.add(makePanelForAvailableExpertiseHeuristic(1));
		}
		
		if (sufficiencyMode == 11) {
			mainBody.add(makePanelForAccessibleResourceHeuristic(1));
		}
		
		if (sufficiencyMode == 13) {
			mainBody.add(makePanelForLocationSufficiencyHeuristic());
		}
		
		if (sufficiencyMode == 14) {
			mainBody.add(makePanelForAvailableExpertiseHeuristic(2));
		}
		
		if (sufficiencyMode == 15) {
			mainBody.add(makePanelForAccessibleResourceHeuristic(2));
		}

		// Buttons & stuff
		buttonBar = new Box(BoxLayout.LINE_AXIS);

		buttonBar.add(Box.createHorizontalGlue());
		JButton back = new JButton("Prev");
		buttonBar.add(back);
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Prev and Next both jump to steps chosen by the caller, so this panel can sit
				// anywhere in the wizard's sequence.
				wizard.step = prevStep;
				wizard.changeStep();
			}
		});
		buttonBar.add(Box.createHorizontalStrut(20));
		
		JButton next = new JButton("Next");		
		buttonBar.add(next);
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Next saves nothing into setting. The entered values stay in the setter
				// components and text fields that the wizard holds.
				wizard.step = nextStep;
				wizard.changeStep();
			}
		});
		buttonBar.add(Box.createHorizontalStrut(20));

		JButton cancel = new JButton("Cancel");
		this.wizard.setCancelAction(cancel);
		buttonBar.add(cancel);
		buttonBar.add(Box.createHorizontalGlue());

		// Put it all together & add the glue to absorb space
		mainContainer.add(locationTypeContainer);
		mainContainer.add(optionsContainer);
		mainContainer.add(buttonBar);

		// Sizing runs after the heuristic sub-panel has been added, so the options row's fixed
		// height includes it.
		locationTypeContainer.setMinimumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMinimumSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setMinimumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setPreferredSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setPreferredSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setPreferredSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setMaximumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMaximumSize(new Dimension(width,optionsContainer.getPreferredSize().height));
		buttonBar.setMaximumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		Box vbox = new Box(BoxLayout.PAGE_AXIS);
		vbox.add(mainContainer);
		vbox.add(Box.createVerticalGlue());
		return vbox;
	}

	/**
	* Chooses a target node from the given nodeset.
	*
	* @param term	The nodeset to choose from.
	* @param linkNum The index of the link setter for the link to the task.
	*
	* @return Box 	The panel.
	*/

	public Box makePanelForTargetSelection(final String term, final int linkNum) {
		int width = 99999;
		Box mainContainer = new Box(BoxLayout.PAGE_AXIS);
		mainContainer.setBorder(BorderFactory.createTitledBorder("Influence network target selection - "+ EventInfluenceNetworkSetting.networkTypeName[setting.influenceNetworkType]));

		Box locationTypeContainer = new Box(BoxLayout.LINE_AXIS);

		Box mainBodyContainer = new Box(BoxLayout.PAGE_AXIS);

		Box optionsContainer = new Box(BoxLayout.LINE_AXIS);
		optionsContainer.setBorder(BorderFactory.createTitledBorder("Options"));

		Box cfsBox = new Box(BoxLayout.LINE_AXIS);
		// term serves as the nodeset listed, the word in this prompt and the word in the link box
		// title below.
		cfsBox.add(new JLabel("<html>Select the target " + term + " to be analyzed</html>"));
		mainBodyContainer.add(cfsBox);

		Box motBox = new Box(BoxLayout.LINE_AXIS);

		final JComboBox motCombo = new JComboBox();

		for (OrgNode n : wizard.mat.getNodeset(term).getNodes()) {
			motCombo.addItem(n.getId());
		}
		motCombo.setEditable(true);
		new AutoCompletion(motCombo);
		motBox.add(motCombo);

		mainBodyContainer.add(motBox);

		optionsContainer.add(mainBodyContainer);
		optionsContainer.add(Box.createHorizontalGlue());
		
		Box row = new Box(BoxLayout.LINE_AXIS);
		Box row2 = new Box(BoxLayout.PAGE_AXIS);
		row.add(row2);
		row2.setBorder(BorderFactory.createTitledBorder("Link from " + term + " to Task"));
		mainBodyContainer.add(row);

		// As in the task-completion panel, wizard.linkSetter[linkNum] is replaced with a new
		// component built over the linkNum entries of the two probability arrays.
		wizard.linkSetter[linkNum] = new PositiveNegativeSetterComponent(setting.positiveInfluenceProb[linkNum], setting.negativeInfluenceProb[linkNum], mainFrame.getWidth() - 100, 25);
		row2.add(wizard.linkSetter[linkNum]);		


		Box buttonBar = new Box(BoxLayout.LINE_AXIS);
		buttonBar.add(Box.createHorizontalGlue());
		JButton back = new JButton("Prev");
		buttonBar.add(back);
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Prev, step 0, and Next, step 2, both store the current choice in
				// setting.nodeToAnalyze, so going back keeps the selection as well.
				wizard.step = 0;
				setting.nodeToAnalyze= wizard.mat.getNodeset(term).getNode((String) motCombo.getSelectedItem());

				wizard.changeStep();
			}
		});
		buttonBar.add(Box.createHorizontalStrut(20));
		JButton next = new JButton("Next");
		buttonBar.add(next);
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				wizard.step = 2;
				setting.nodeToAnalyze= wizard.mat.getNodeset(term).getNode((String) motCombo.getSelectedItem());

				wizard.changeStep();
			}
		});
		buttonBar.add(Box.createHorizontalStrut(20));
		JButton cancel = new JButton("Cancel");
		wizard.setCancelAction(cancel);
		buttonBar.add(cancel);
		buttonBar.add(Box.createHorizontalGlue());

		mainContainer.add(locationTypeContainer);
		mainContainer.add(optionsContainer);
		mainContainer.add(buttonBar);

		locationTypeContainer.setMinimumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMinimumSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setMinimumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setPreferredSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setPreferredSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setPreferredSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setMaximumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMaximumSize(new Dimension(width,optionsContainer.getPreferredSize().height));
		buttonBar.setMaximumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		Box vbox = new Box(BoxLayout.PAGE_AXIS);
		vbox.add(mainContainer);
		vbox.add(Box.createVerticalGlue());
		return vbox;
	}

	/**
	* Chooses type of the influence network.
	*
	* @return Box 	The panel.
	*
	*/
	public Box makePanelForNetworkTypeSelection() {
		int width = 99999;
		Box mainContainer = new Box(BoxLayout.PAGE_AXIS);
		mainContainer.setBorder(BorderFactory.createTitledBorder("Influence network type selection"));

		Box locationTypeContainer = new Box(BoxLayout.LINE_AXIS);

		Box mainBodyContainer = new Box(BoxLayout.PAGE_AXIS);

		Box optionsContainer = new Box(BoxLayout.LINE_AXIS);
		optionsContainer.setBorder(BorderFactory.createTitledBorder("Options"));

		JLabel cfsBox = new JLabel("<html>Select your influence network type according to your analysis scope and interests</html>");
		mainBodyContainer.add(cfsBox);
		
		ButtonGroup group = new ButtonGroup();
		// One radio button is created for each entry of wizard.influenceNetworkType. The button's
		// index i is the value later stored in setting.influenceNetworkType, and titles elsewhere
		// use that value to index networkTypeName.
		final JRadioButton btn[] = new JRadioButton[wizard.influenceNetworkType.length];

		for (int i = 0; i < wizard.influenceNetworkType.length; i++) {
			// The html wrapper lets long type descriptions wrap inside the button label. setName
			// keeps the plain type string on the button.
			btn[i] = new JRadioButton("<html>" + wizard.influenceNetworkType[i] + "</html>");
			btn[i].setName(wizard.influenceNetworkType[i]);
			group.add(btn[i]);
			mainBodyContainer.add(btn[i]);
		}

		// Preselecting the first type means Next finds a selected button even if the user clicks
		// nothing, so influenceNetworkType is set on every pass.
		btn[0].setSelected(true);

		optionsContainer.add(mainBodyContainer);
		optionsContainer.add(Box.createHorizontalGlue());

		// Buttons & stuff
		Box buttonBar = new Box(BoxLayout.LINE_AXIS);
		buttonBar.add(Box.createHorizontalGlue());

		JButton next = new JButton("Next");
		buttonBar.add(next);
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				wizard.step = 1;
				// getSelectedObjects is non-null only for the selected button. Since the group
				// allows one selection, the loop assigns exactly one index: choosing the third
				// button stores 2.
				for(int i=0; i < wizard.influenceNetworkType.length; i++) {
					if (btn[i] != null) {
						if (btn[i].getSelectedObjects() != null) setting.influenceNetworkType = i;
					}
				}
				
				// Type index 2 goes to step 17 instead of step 1, and every other type continues
				// at step 1.
				if (setting.influenceNetworkType == 2) wizard.step = 17;
				
				wizard.changeStep();
			}
		});
		buttonBar.add(Box.createHorizontalStrut(20));

		JButton cancel = new JButton("Cancel");
		wizard.setCancelAction(cancel);
		buttonBar.add(cancel);
		buttonBar.add(Box.createHorizontalGlue());

		// Put it all together & add the glue to absorb space
		mainContainer.add(locationTypeContainer);
		mainContainer.add(optionsContainer);
		mainContainer.add(buttonBar);

		locationTypeContainer.setMinimumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMinimumSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setMinimumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setPreferredSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setPreferredSize(new Dimension(width,(int)optionsContainer.getPreferredSize().getHeight()));
		buttonBar.setPreferredSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		locationTypeContainer.setMaximumSize(new Dimension(width,(int)locationTypeContainer.getPreferredSize().getHeight()));
		optionsContainer.setMaximumSize(new Dimension(width,optionsContainer.getPreferredSize().height));
		buttonBar.setMaximumSize(new Dimension(width,(int)buttonBar.getPreferredSize().getHeight()));

		Box vbox = new Box(BoxLayout.PAGE_AXIS);
		vbox.add(mainContainer);
		vbox.add(Box.createVerticalGlue());
		return vbox;
	}

	/**
	 * All three sizes are set to the same dimension so that whichever of minimum, preferred or
	 * maximum a layout manager consults, c gets exactly width by height.
	 */
	private void setupWidthHeight(JComponent c, int width, int height) {
		c.setMaximumSize(new Dimension(width, height));
		c.setMinimumSize(new Dimension(width, height));
		c.setPreferredSize(new Dimension(width, height));		
	}

	// Not implemented; always returns null
	public Box makePanelForBeliefSufficiency(int nextStep, int seekerLoc) {
		return null;
	}

}
