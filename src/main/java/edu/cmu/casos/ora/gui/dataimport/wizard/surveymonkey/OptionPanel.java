/*
 * Panel with no controls. It ignores the questions, adds nothing to the schema and always passes
 * validation.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey;

import edu.cmu.casos.dataimport.surveymonkey.Question;
import edu.cmu.casos.dataimport.surveymonkey.QuestionResponseSchema;

import java.util.Collection;

public class OptionPanel extends AbstractSurveyMonkeyPanel {

    @Override
    void initialize(Collection<Question> questions) {
    }

    @Override
    public void populate(QuestionResponseSchema schema) {

    }

    @Override
    public boolean validateControlState() {
        return true;
    }
}
