/*
 * Holds the judgement and enhancement thesauri and shows a tab for each; the tab panels edit these
 * thesauri and call back into this control to run inference. runJudgement and runEnhancement pass
 * the current entry list of the matching thesaurus to the shared InferredBeliefLinks algorithm,
 * whose meta-matrix is set by initialize.
 */
package edu.cmu.casos.ora.gui.mainview.inference;

import edu.cmu.casos.algorithms.InferredBeliefLinks;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class BeliefInferenceControl extends JComponent
{
    private OraController oraController;
    private final InferredBeliefLinks algorithm;

    /**
     * Initialized at declaration, which runs before the constructor body, so EnhancementPanel,
     * built in createControls, gets a non-null thesaurus from its getter.
     */
    private final JudgementThesaurus judgementThesaurus = new JudgementThesaurus();
    private final EnhancementThesaurus enhancementThesaurus = new EnhancementThesaurus();

    private JudgementPanel judgementPanel;
    private EnhancementPanel enhancementPanel;

    ////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCT


    public BeliefInferenceControl(OraController oraController, InferredBeliefLinks algorithm)
    {
        this.oraController = oraController;
        this.algorithm = algorithm;

        // The panels must exist before layoutControls adds them to the tabs.
        createControls();
        layoutControls();
    }


    public void initialize(MetaMatrix matrix)
    {
        // Only points the algorithm at the matrix; the contents of both thesauri are kept across
        // matrices.
        algorithm.setMetaMatrix(matrix);

        this.validate();
        this.repaint();
    }


    ////////////////////////////////////////////////////////////////////////////////
    // CONTROLS


    private void createControls()
    {
        judgementPanel = new JudgementPanel(oraController, this);
        enhancementPanel = new EnhancementPanel(oraController, this);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // LAYOUT


    private void layoutControls()
    {
        this.setLayout(new BorderLayout());

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Judgement", judgementPanel);
        tabs.addTab("Enhancement", enhancementPanel);
        this.add(WindowUtils.alignLeft(tabs), BorderLayout.CENTER);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // ALGORITHM ACTIONS


    public void runJudgement()
    {
        try
        {
            // Entries are read at the time of the call, so edits made in the table are included.
            algorithm.inferBeliefLinksFromJudgementList(judgementThesaurus.getEntryList());
            JOptionPane.showMessageDialog(this, "<html>Successfully inferred beliefs.", "Success", JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e)
        {
            // Shows the exception's toString, which includes its class name as well as its
            // message.
            JOptionPane.showMessageDialog(this, "<html>There was an error inferring judgement beliefs:<br>" + e, "Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }


    public void runEnhancement()
    {
        try
        {
            algorithm.inferBeliefLinksFromEnhancementList(enhancementThesaurus.getEntryList());
            JOptionPane.showMessageDialog(this, "<html>Successfully enhanced beliefs.", "Success", JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, "<html>There was an error in belief link enhancement:<br>" + e, "Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }


    public void runTriangulation()
    {
        // Unlike the other two actions, exceptions are not caught here and no message is shown.
        algorithm.inferBeliefLinksFromFolding();
    }


    ///////////////////////////////////////////////////////////////////////////////
    // GETTER/SETTERS


    public JudgementThesaurus getJudgementThesaurus()
    {
        return judgementThesaurus;
    }


    public EnhancementThesaurus getEnhancementThesaurus()
    {
        return enhancementThesaurus;
    }
}
