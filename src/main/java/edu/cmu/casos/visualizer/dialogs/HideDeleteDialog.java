/*
 * Dialog that lets the user tick nodes, grouped by measure value or attribute, and then hide, show
 * or delete them through a DrawableController. Two option objects are built once, one for hiding
 * and one for deleting. populate picks one of them as currentOption and relabels the buttons. The
 * apply and show buttons set makeVisible and then route to that option's apply. Each option keeps
 * a 0/1 flag per id in stringAttributeLookup, which its checkboxes update; apply reads those flags
 * along with the inherited operationMode and currentWorkID.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.visualizer.DrawableController;
import edu.cmu.casos.visualizer.VisualizationController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class HideDeleteDialog extends AttributeEverythingDialog {
	private boolean deleteNodes = false;
    /**
     * Only the hide option's rule branch reads this. Each button assigns it just before calling
     * applyChanges, so every click carries its own direction.
     */
    private boolean makeVisible = false;
    protected JButton applyButton;
    protected JButton showButton;
    private AttributeVisualizationOption deleteOption;
    private AttributeVisualizationOption hideOption;

    public HideDeleteDialog(CasosFrame parent, DrawableController controller){
        super(parent, controller);
        setTitle("Hide Nodes Dialog");
        createOptions();
    }


	/**
	 * Both options share the same row layout and checkbox bookkeeping and differ only in what
	 * apply does with the flags.
	 */
	private void createOptions() {
		hideOption = new AttributeVisualizationOption("Hide Node(s)") {

			public void useMeasures() {
				super.useMeasures();
				// tPanel can be null here, and the expand is then skipped.
				if(tPanel != null) {
					tPanel.expand();
				}
			}

			public void useAttributes(boolean antonyms) {
				super.useAttributes(antonyms);
				if(tPanel != null) {
					tPanel.expand();
				}
			}
			
			public void apply(VisualizationController controller) {
				if(controller instanceof DrawableController) {
					DrawableController c = (DrawableController)controller;
					// Mode 0 hands the whole flag map to the controller. Any other mode turns the
					// ticked ids into a visibility rule on the view model instead.
					if(operationMode == 0) {
						c.hideNodes(this.stringAttributeLookup, currentWorkID, false, true);
					}
					else {
						// Collect the checked values (marked 1) and add a visibility rule for them
						List<String> codes = new ArrayList<String>();
						// Only entries equal to exactly 1 are kept: with rows A, B and C and only
						// B ticked, the map is {A=0, B=1, C=0} and codes becomes [B].
						for(Map.Entry<String, Float> me : this.stringAttributeLookup.entrySet()) {
							if(me.getValue() == 1f) {
								codes.add(me.getKey());
							}
						}
						// makeVisible reflects whichever button was pressed: Show adds a show rule
						// for the codes and Hide adds a hide rule, both keyed by currentWorkID.
						if(makeVisible) {	
							c.getViewModel().addRule(NodeVisibilityRules.createShowPropertyRule(currentWorkID, codes), ViewProperty.NODE_VISIBILITY);						
						}
						else {
							c.getViewModel().addRule(NodeVisibilityRules.createHidePropertyRule(currentWorkID, codes), ViewProperty.NODE_VISIBILITY);
						}
					}
				}
			}

			public Component generateComponent(final String id) {
				// Registering the id as 0 up front gives every listed row an entry, so apply sees
				// an unticked row as 0 rather than as missing.
				stringAttributeLookup.put(id, 0f);
				Box temp = new Box(BoxLayout.X_AXIS);
				JCheckBox selectNode = new JCheckBox("Select Node(s)");
				selectNode.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						// The flag follows the checkbox on every click, so unticking puts it back
						// to 0.
						if(((JCheckBox)ae.getSource()).isSelected()) {
							stringAttributeLookup.put(id, 1f);
						}
						else {
							stringAttributeLookup.put(id, 0f);
						}
					}
					
				});
				temp.setBorder(new EmptyBorder(2, 2, 2, 2));
				temp.add(new JLabel(id));
				temp.add(Box.createHorizontalGlue());
				temp.add(selectNode);
				return temp;
			}

			public Component generateControlComponent() {
				return null;
			}
		};
		deleteOption = new AttributeVisualizationOption("Delete Node(s)") {

			public void useMeasures() {
				super.useMeasures();
				if(tPanel != null) {
					tPanel.expand();
				}
			}

			public void useAttributes(boolean antonyms) {
				super.useAttributes(antonyms);
				if(tPanel != null) {
					tPanel.expand();
				}
			}
			
			public void apply(VisualizationController controller) {
				if(controller instanceof DrawableController) {
					DrawableController c = (DrawableController)controller;
					// Each operationMode maps to a different flag pair for hideNodeLabels: 0 gives
					// (false, true), 2 gives (true, true) and any other value gives (true, false).
					// makeVisible is not consulted here.
					if(operationMode == 0) {
						c.hideNodeLabels(this.stringAttributeLookup, currentWorkID, false, true);
					}
					else if(operationMode == 2) {
						c.hideNodeLabels(this.stringAttributeLookup, currentWorkID, true, true);
					}
					else {
						c.hideNodeLabels(this.stringAttributeLookup, currentWorkID, true, false);
					}
				}
			}

			public Component generateComponent(final String id) {
				// Same row and flag setup as the hide option, so delete mode also starts with
				// every id unticked.
				stringAttributeLookup.put(id, 0f);
				Box temp = new Box(BoxLayout.X_AXIS);
				JCheckBox selectNode = new JCheckBox("Select Node(s)");
				selectNode.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						if(((JCheckBox)ae.getSource()).isSelected()) {
							stringAttributeLookup.put(id, 1f);
						}
						else {
							stringAttributeLookup.put(id, 0f);
						}
					}
					
				});
				temp.setBorder(new EmptyBorder(2, 2, 2, 2));
				temp.add(new JLabel(id));
				temp.add(Box.createHorizontalGlue());
				temp.add(selectNode);
				return temp;
			}

			public Component generateControlComponent() {
				return null;
			}
		};
	}


    /**
     * applyButton and showButton are created in createCloseButton, so that method must have run
     * before this one. currentOption is chosen before the base populate runs.
     */
    public void populate(MetaMatrix matrix, boolean showStringAttributes, boolean deleteTabsVisible){
        if(deleteTabsVisible){
            this.setTitle("Delete Nodes Dialog");
            applyButton.setText("Delete Selected");
            // The delete option ignores makeVisible, so the Show button is hidden in delete mode.
            showButton.setVisible(false);
            currentOption = deleteOption;
        }else{
            this.setTitle("Hide Nodes Dialog");
            applyButton.setText("Hide Selected");
            showButton.setVisible(true);
            currentOption = hideOption;
        }
        super.populate(matrix, showStringAttributes);
    }

	protected void applyChanges() {
		// Runs whichever option populate selected last.
		VisualizationController dc = controller;
		this.currentOption.apply(dc);
	}

	protected void createCloseButton() {
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		// Both buttons end in applyChanges; the only difference between them is the makeVisible
		// value each sets first.
		applyButton = new JButton("Hide Selected");
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				makeVisible = false;
				applyChanges();
			}
		});

		showButton = new JButton("Show Selected");
		showButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				makeVisible = true;
				applyChanges();
			}

		});

		southbox.add(applyButton);
		southbox.add(Box.createHorizontalStrut(5));
		southbox.add(showButton);
		southbox.add(Box.createHorizontalStrut(5));
		southbox.add(Box.createHorizontalGlue());
	}

    protected void createInstructionControls(JPanel top) {
        top.add(new JLabel("<html>Use this window to manipulate nodes by measure value or attribute."));
		initVisOptions();
		// sizeOption from the base class is only a starting value; populate replaces currentOption
		// with the hide or delete option.
		currentOption = sizeOption;
		top.add(Box.createVerticalStrut(10));
    }
}
