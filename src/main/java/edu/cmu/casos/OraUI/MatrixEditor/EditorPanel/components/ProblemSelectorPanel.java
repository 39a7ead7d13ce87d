/*
 * Offers MergeList problems in a JComboBox backed by a DefaultComboBoxModel, with methods to
 * append and remove problems, read the current selection and register item listeners. The default
 * renderer shows each problem by its toString text.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.automap.MergeList;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/** GUI Panel for selecting problems. */
@SuppressWarnings("ALL")
class ProblemSelectorPanel extends JPanel {
    private JComboBox problemSelector = new JComboBox();
    private DefaultComboBoxModel problemSelectorModel = new DefaultComboBoxModel();

    public ProblemSelectorPanel() {
        super(new BorderLayout());
        problemSelector.setModel(problemSelectorModel);
        this.add(problemSelector, BorderLayout.NORTH);
    }

    public void addProblems(Collection<MergeList.Problem> problems) {
        for (MergeList.Problem problem : problems) {
            // When the model is empty, the first problem added becomes the selected item, which
            // fires an item event to registered listeners.
            problemSelectorModel.addElement(problem);
        }
    }

    public void removeProblem(MergeList.Problem problem) {
        // If the removed problem is the selected one, the model moves the selection to the entry
        // before it, or the one after it when it was first.
        problemSelectorModel.removeElement(problem);
    }

    public MergeList.Problem getSelectedProblem() {
        // Gives null when the model holds no problems.
        return (MergeList.Problem) problemSelector.getSelectedItem();
    }

    public void addProblemSelectionListener(ItemListener selectionListener) {
        // Item listeners get a DESELECTED event for the old item and a SELECTED event for the new
        // one on each change.
        problemSelector.addItemListener(selectionListener);
    }
}
