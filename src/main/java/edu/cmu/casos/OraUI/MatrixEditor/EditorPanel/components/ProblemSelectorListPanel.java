/*
 * Lists MergeList problems in a JList backed by a DefaultListModel, with methods to append and
 * remove problems, read the selected one and register selection listeners. The list's default
 * renderer shows each problem by its toString text.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.automap.MergeList;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

/** GUI Panel for selecting problems. */
class ProblemSelectorListPanel extends JPanel {
    private JList problemSelector = new JList();
    private DefaultListModel problemSelectorModel = new DefaultListModel();

    public ProblemSelectorListPanel() {
        super(new BorderLayout());
        problemSelector.setModel(problemSelectorModel);
        this.add(problemSelector, BorderLayout.NORTH);
    }

    public void addProblems(Collection<MergeList.Problem> problems) {
        for (MergeList.Problem problem: problems) {
            problemSelectorModel.addElement(problem);
        }
    }

    public void removeProblem(MergeList.Problem problem) {
        // Removes the first entry equal to the given problem; a problem not in the list is
        // ignored.
        problemSelectorModel.removeElement(problem);
    }

    public MergeList.Problem getSelectedProblem() {
        // Gives the first selected entry, or null when nothing is selected; the cast holds because
        // only problems are added to the model.
        return (MergeList.Problem) problemSelector.getSelectedValue();
    }

    public void addProblemSelectionListener(ListSelectionListener selectionListener) {
        // JList selection listeners can be called several times for one user change, with
        // getValueIsAdjusting set on the interim events.
        problemSelector.addListSelectionListener(selectionListener);
    }
}
