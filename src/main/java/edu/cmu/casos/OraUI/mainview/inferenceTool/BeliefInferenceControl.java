/*
 * Owns one judgement and one enhancement thesaurus and shows an editing panel for each in two
 * tabs. The panels read their thesaurus back from this control and call its run methods, which
 * pass the current entry lists to the InferredBeliefLinks algorithm and report the outcome in a
 * message dialog. initialize hands the chosen meta-network to the algorithm.
 */
package edu.cmu.casos.OraUI.mainview.inferenceTool;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.algo.InferredBeliefLinks;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class BeliefInferenceControl extends JComponent {
    OraController   oraController;
    InferredBeliefLinks algorithm;

    /**
     * Created by field initializers, which run before the constructor body, so both already exist
     * when createControls builds the panels that fetch them through the getters.
     */
    final JudgementThesaurus judgementThesaurus              = new JudgementThesaurus();
    final EnhancementThesaurus enhancementThesaurus = new EnhancementThesaurus();

    JudgementPanel judgementPanel;
    EnhancementPanel enhancementPanel;

    MetaMatrix metaMatrix;

    public BeliefInferenceControl(OraController oraController, InferredBeliefLinks algorithm) {
        this.oraController = oraController;
        this.algorithm = algorithm;
        createControls();
        layoutControls();
    }

    /**
     * Called whenever a meta-network is chosen; it hands the network to the algorithm and keeps it
     * here, while the thesaurus entries are left as they are.
     */
    public void initialize(MetaMatrix mm) {
        metaMatrix = mm;
        algorithm.setMetaMatrix(mm);
        validate();
        repaint();
    }

    private void createControls() {
        judgementPanel = new JudgementPanel(oraController,this);
        enhancementPanel = new EnhancementPanel(oraController,this);
    }

    private void layoutControls() {
        setLayout(new BorderLayout());
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Judgement",judgementPanel);
        tabbedPane.addTab("Enhancement",enhancementPanel);
        add(WindowUtils.alignLeft(tabbedPane), BorderLayout.CENTER);
    }

    public void runJudgement() {
        try
        {
            // Passes the live entry list, so rows edited in the table are used as they stand; any
            // exception is shown to the user and printed rather than thrown.
            algorithm.inferBeliefLinksFromJudgementList(judgementThesaurus.getEntryList());
            JOptionPane.showMessageDialog(this,"<html>Successfully inferred beliefs.","Success",JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception exc)
        {
            JOptionPane.showMessageDialog(this,"<html>There was an error inferring judgement beliefs:<br>" + exc,"Error",JOptionPane.ERROR_MESSAGE);
            exc.printStackTrace();
        }
    }

    public void runEnhancement() {
        try
        {
            algorithm.inferBeliefLinksFromEnhancementList(enhancementThesaurus.getEntryList());
            JOptionPane.showMessageDialog(this,"<html>Successfully enhanced beliefs.","Success",JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception exc)
        {
            JOptionPane.showMessageDialog(this,"<html>There was an error in belief link enhancement:<br>" + exc,"Error",JOptionPane.ERROR_MESSAGE);
            exc.printStackTrace();
        }
    }

    public void runTriangulation() {
        // Unlike the other two runs, this one passes no thesaurus list and shows no message.
        algorithm.inferBeliefLinksFromFolding();
    }

    public JudgementThesaurus getJudgementThesaurus() {return judgementThesaurus;}
    public EnhancementThesaurus getEnhancementThesaurus() {return enhancementThesaurus;}
}
