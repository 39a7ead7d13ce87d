/*
 * Shows merge-list problems in a list on the left and a ProblemMergePanel on the right that
 * resolves whichever problem is selected. The panels share one MergelistController over the given
 * MergeList. The constructor registers the list's selection listener, builds the merge panel,
 * loads the problems from findProblems and then lays out the two panes. Selecting an entry hands
 * that problem to the merge panel, which reloads its node checklist.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.automap.MergeList;

import info.clearthought.layout.TableLayout;

import java.awt.Frame;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Initial skeleton of a dialog for resolving MergeList conflicts. */
@SuppressWarnings("ALL")
class MergelistResolveDialog2 extends OkayCancelDialog {
    private ProblemSelectorListPanel problemSelectorPanel;
    private ProblemMergePanel problemMergePanel;
    private LeftOverPanel leftOverPanel;
    private final MergelistController controller;

    private MergeList mergelist;

    public MergelistResolveDialog2(Frame owner, MergeList mergelist) {
        super(owner);
        this.mergelist = mergelist;
        controller = new MergelistController(mergelist);
        setTitle("Mergelist Conflict Resolution");
        setBounds(0, 0, 600, 400);

        problemSelectorPanel = new ProblemSelectorListPanel();
        problemSelectorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Select a problem to resolve:"),
                BorderFactory.createEmptyBorder(0, 3, 3, 3)));
        // The listener reads the problemMergePanel field when it runs, not when it is registered,
        // so the field only needs to be set before the first selection change reaches it.
        problemSelectorPanel.addProblemSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Clearing the selection gives a null problem, which is not passed on to
                // setProblem.
                MergeList.Problem problem = problemSelectorPanel.getSelectedProblem();
                if (problem != null) {
                    problemMergePanel.setProblem(problem);
                }
            }
        });

        // Must be created before createCenterPanel, which adds it to the layout.
        problemMergePanel = new ProblemMergePanel(controller);
        leftOverPanel = new LeftOverPanel(controller);

        // Problems are loaded before the layout is built; if findProblems throws, the trace is
        // printed and the list stays empty.
        initializeProblems();
        createCenterPanel();
    }

    private void initializeProblems() {
        try {
            List<MergeList.Problem> problems = mergelist.findProblems();
            problemSelectorPanel.addProblems(problems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createCenterPanel() {
        // The left column keeps the problem list at its preferred width and the right column gets
        // the remaining width; the single row fills the height.
        double[][] layoutSize = {{TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.FILL}};
        TableLayout layout = new TableLayout(layoutSize);
        layout.setHGap(10);
        JPanel panel = new JPanel(layout);

        JScrollPane problemScrollPane = new JScrollPane(problemSelectorPanel);
        // Dropping the scroll pane's own border leaves only the titled border set on the problem
        // panel.
        problemScrollPane.setBorder(null);

        panel.add(problemScrollPane, "0, 0");
        panel.add(problemMergePanel, "1, 0");
        setCenterComponent(panel);
    }
}
