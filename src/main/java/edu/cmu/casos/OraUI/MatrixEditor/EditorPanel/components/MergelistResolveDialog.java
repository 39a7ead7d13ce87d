/*
 * Builds an okay/cancel dialog with two tabs that share one MergelistController over the given
 * MergeList. One tab picks a problem from a combo box and merges its nodes, and the other holds a
 * LeftOverPanel. The constructor asks the merge list for its problems once and loads them into the
 * problems tab. The main method loads a MergeList from a file and shows a MergelistResolveDialog2
 * over it.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.automap.MergeList;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

/** Initial skeleton of a dialog for resolving MergeList conflicts. */
@SuppressWarnings("ALL")
public class MergelistResolveDialog extends OkayCancelDialog {
    private ProblemSelectAndMergePanel problemPanel;
    private LeftOverPanel leftOverPanel;
    private final MergelistController controller;

    private MergeList mergelist;

    public MergelistResolveDialog(Frame owner, MergeList mergelist) {
        super(owner);
        this.mergelist = mergelist;
        // A single controller is shared by both tabs, so every merge made in either tab goes to
        // the same MergeList.
        controller = new MergelistController(mergelist);
        problemPanel = new ProblemSelectAndMergePanel(controller);
        setTitle("Mergelist Conflict Resolution");
        setBounds(0, 0, 300, 400);
        leftOverPanel = new LeftOverPanel(controller);
        JideTabbedPane p = new JideTabbedPane();
        p.addTab("Problems", problemPanel);
        p.addTab("Left Over Nodes", leftOverPanel);
        this.setCenterComponent(p);
        // Runs last because it fills problemPanel, which must already exist.
        setProblems();
    }

    private void setProblems() {
        try {
            // If findProblems throws, the stack trace is printed and nothing is added, so the
            // problems tab stays empty while the dialog still opens.
            problemPanel.addProblems(mergelist.findProblems());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        MergeList m;
        WindowUtils.setNativeLookAndFeel();

        m = new MergeList();
        try {
            m.load(new File("d:/snarc/snarc_merge.csv"), true);
            // A null owner gives the dialog no parent frame.
            MergelistResolveDialog2 d = new MergelistResolveDialog2(null, m);
            d.setVisible(true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
