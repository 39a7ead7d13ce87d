/*
 * Builds a panel that lets the user show either the top-ranked members of each topic, with a count
 * spinner, or all members. The two radio buttons are grouped, and the top option starts selected.
 */
package edu.cmu.casos.ora.gui.mainview.topicanalysis;

import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class OutputTopicMembersControl extends WindowUtils.VerticalBoxPanel
{
	private final JRadioButton topMembersButton = new JRadioButton("Show the top ranked members:", true);
	/**
	 * Counts run from 1 to 500 and start at 10.
	 */
	private final JSpinner topMembersSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 500, 1));
	
	private final JRadioButton allMembersButton = new JRadioButton("Show all members");
	
	public OutputTopicMembersControl()
	{
		WindowUtils.createButtonGroup(topMembersButton, allMembersButton);
		
		alignLeft(topMembersButton, 3, topMembersSpinner);
		alignLeft(allMembersButton);
	}
	
	public boolean isAllMembers()
	{
		return this.allMembersButton.isSelected();
	}
	
	public boolean isTopMembers()
	{
		return this.topMembersButton.isSelected();
	}
	
	public int getTopMemberCount()
	{
		// Returns the spinner value even when "Show all members" is selected, so callers check
		// isTopMembers first.
		return ((Integer)topMembersSpinner.getValue()).intValue();
	}
}
