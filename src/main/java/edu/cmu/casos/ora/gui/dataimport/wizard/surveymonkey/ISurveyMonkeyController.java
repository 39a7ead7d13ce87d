/*
 * Supplies the respondent nodeset whose id begins each generated network ID.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey;

import edu.cmu.casos.metamatrix.NodesetInfo;

public interface ISurveyMonkeyController {
    NodesetInfo getRespondentNodesetInfo();
}
