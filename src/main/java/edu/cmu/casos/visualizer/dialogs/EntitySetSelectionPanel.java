package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.undo.Undo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

/**
 * Panel that displays a set of check boxes corresponding to
 * each of the nodeset in a {@link MetaMatrix}.
 */
public class EntitySetSelectionPanel extends Box {

	/** If the number of nodesets is greater than this, display
	 * the list of nodesets in 2 columns.
	 */
	private static int TWO_PANE_MINIMUM = 5;

	/**
	 * The tooltip stays empty because update ignores its nodesetTooltip argument.
	 */
	private String tooltip = new String();
	private final Box leftBox, rightBox;
	private HashMap<JCheckBox,Nodeset> checkboxList = new HashMap<JCheckBox,Nodeset>();

	/**
	 * Construct an empty panel
	 */
    public EntitySetSelectionPanel() {
		super(BoxLayout.X_AXIS);
		leftBox = new Box(BoxLayout.Y_AXIS);
		rightBox = new Box(BoxLayout.Y_AXIS);
	}

	/**
	 * Update the panel based on the nodesets from the metamatrix
	 * @param metamatrix the source of the nodesets
	 * @param runnable run whenever a check box is toggled
	 * @param nodesetTooltip unused
	 */
	public void update(MetaMatrix metamatrix, final Runnable runnable, String nodesetTooltip){

		// Clears both columns and the checkbox map, so repeated updates do not stack old boxes.
		removeAll();
		checkboxList.clear();
		leftBox.removeAll();
		rightBox.removeAll();

		// Update nodeset list

		List<Nodeset> nodesets = metamatrix.getNodesets();
        // Hide empty nodesets
        List<Nodeset> emptyNodesets = new ArrayList<Nodeset>();
        for (Nodeset nodeset : nodesets) {
            if (nodeset.getSize() == 0) {
                emptyNodesets.add(nodeset);
            }
        }
        // This removes from the list returned by getNodesets; whether that touches the metamatrix
        // depends on whether that list is a copy.
        nodesets.removeAll(emptyNodesets);
        
		int listLeft = nodesets.size();

		add(WindowUtils.alignLeft(leftBox));

		// The right column is only shown above TWO_PANE_MINIMUM nodesets. The left column takes
		// the larger half, so 7 nodesets split 4 and 3.
		if(nodesets.size() > TWO_PANE_MINIMUM){
			add(Box.createHorizontalStrut(10));
			add(WindowUtils.alignLeft(rightBox));
			listLeft = (int) Math.ceil(nodesets.size() / 2.0f);
		}

		for (int i = 0 ; i < listLeft; i++) {
			addNodeset(nodesets.get(i), runnable, leftBox);
		}
		for (int i = listLeft; i < nodesets.size(); i++) {

			addNodeset(nodesets.get(i), runnable, rightBox);
		}

		validate();
		repaint();
	}

	private void addNodeset(Nodeset nodeset, final Runnable runnable, Box column) {

		JCheckBox checkbox = new JCheckBox(nodeset.toString());
		checkbox.setOpaque(false);
		checkbox.setToolTipText(tooltip);

		checkboxList.put(checkbox, nodeset);

		// Every nodeset starts selected on each update, so earlier choices are lost.
		checkbox.setSelected(true);

		column.add(checkbox);
		checkbox.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					JCheckBox checkbox = (JCheckBox)e.getSource();
					// Records a reflective doClick on the same box as the undo step, so undoing
					// toggles it back. A failed lookup is printed and the runnable still runs.
					Undo.push(checkbox.getClass().getMethod("doClick"),new Object[]{}, checkbox);
					Undo.buildIgnoreEntry();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				runnable.run();
			}
		});
	}

	/**
	 * Get the list of nodesets currently selected in this panel.
	 */
	public List<Nodeset> getSelectedNodesets() {

		List<Nodeset> nodesets = new ArrayList<Nodeset>();
		Set<Map.Entry<JCheckBox,Nodeset>> entrySet = checkboxList.entrySet();
		for (Map.Entry<JCheckBox,Nodeset> entry : entrySet) {
			if(entry.getKey().isSelected()){
				nodesets.add(entry.getValue());
			}
		}
		return nodesets;
	}
}
