/*
 * Shows two tabs: one table turns survey questions into respondent attributes and the other turns
 * them into respondent links. Each lifecycle call is passed on to both tables. initialize fills
 * both tables from the question list, populate lets each write its part into the shared schema,
 * and validateControlState checks the attribute table first and the link table second.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey;

import edu.cmu.casos.dataimport.surveymonkey.Question;
import edu.cmu.casos.dataimport.surveymonkey.QuestionResponseSchema;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JTabbedPane;

public class SchemaPanel extends AbstractSurveyMonkeyPanel
{
    private ISurveyMonkeyController controller;
    private final AttributeTable _attributeTable;
    private final NetworkTable _networkTable;

    public SchemaPanel(ISurveyMonkeyController controller)
    {
        this.controller = controller;

        _attributeTable = new AttributeTable();
        // Only the link table receives the controller, through which it can ask the page for the
        // current respondent nodeset.
        _networkTable = new NetworkTable(controller);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Create Responder Attributes", _attributeTable);
        tabbedPane.addTab("Create Responder Links", _networkTable);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /** Initializes the attribute and link tables with the survey questions.
     * @param questions
     */
    @Override
    public void initialize(Collection<Question> questions)
    {
        _attributeTable.initialize(questions);
        _networkTable.initialize(questions);

    }


    @Override
    public void populate(QuestionResponseSchema schema)
    {
        _attributeTable.populate(schema);
        _networkTable.populate(schema);
    }

    @Override
    public boolean validateControlState()
    {

        // Returns at the first failing table, so the link table is only checked once the attribute
        // table passes.
        if(! _attributeTable.validateControlState())
            return false;

        if(! _networkTable.validateControlState())
            return false;

        return true;

    }

    /**
     * Two ways a question's answer can be applied to a respondent. toString returns the label, so
     * any Swing list or combo box holding these constants shows the sentence rather than the
     * constant name.
     */
    enum CreateType
    {
        NETWORK("Link the responder to the response value"),
        ATTRIBUTE("Add an attribute value to the responder");
        String label;
        CreateType(String label)
        {
            this.label = label;
        }

        @Override
        public String toString()
        {
            return label;
        }
    }


}
