/*
 * Lets the user choose whether topic results keep every member or only those ranked within a top
 * count. The two radio buttons share one button group, so selecting one clears the other, and the
 * spinner's value is read separately.
 */
package edu.cmu.casos.OraUI.mainview.topicAnalysis;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class OutputTopicMembersControl extends JPanel {
	private final JRadioButton topMembersButton = new JRadioButton("Only members with values in the top (rank): ", true);
	/**
	 * The rank cutoff defaults to 10 and is limited to 1 through 500 in steps of 1.
	 */
	private final JSpinner topMembersSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 500, 1));
	private final JRadioButton allMembersButton = new JRadioButton("All members");


	public OutputTopicMembersControl() {
		super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		super.setBorder(BorderFactory.createTitledBorder("Which topic members should be returned?"));

		WindowUtils.createButtonGroup(topMembersButton, allMembersButton);

		add(Box.createVerticalStrut(3));
		add(WindowUtils.indentLeft(new ButtonLabeledComponent(topMembersButton, topMembersSpinner), 10));
		add(WindowUtils.indentLeft(allMembersButton, 10));
	}

	public boolean isAllMembers(){
		return allMembersButton.isSelected();
	}
	public boolean isTopMembers(){
		return topMembersButton.isSelected();
	}

	/**
	 * The spinner model holds int values, so the value unboxes as an Integer.
	 */
	public int getTopMemberCount(){
		return (Integer)topMembersSpinner.getValue();
	}
}
