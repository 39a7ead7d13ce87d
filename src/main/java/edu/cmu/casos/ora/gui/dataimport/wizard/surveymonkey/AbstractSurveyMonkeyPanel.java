/*
 * Common base for the SurveyMonkey import panels. Each panel is filled from the survey questions,
 * checks its own input, and then writes the user's choices into a QuestionResponseSchema.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey;

import edu.cmu.casos.dataimport.surveymonkey.Question;
import edu.cmu.casos.dataimport.surveymonkey.QuestionResponseSchema;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JPanel;

public abstract class AbstractSurveyMonkeyPanel extends JPanel {
    AbstractSurveyMonkeyPanel() {
        super(new BorderLayout());
    }

    abstract void initialize(Collection<Question> questions);

    public abstract void populate(QuestionResponseSchema schema);

    public abstract boolean validateControlState();
}
