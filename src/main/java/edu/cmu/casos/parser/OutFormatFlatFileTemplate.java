package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Template;

/**
 * OutFormatFlatFileTemplate: This class is used when the user want to produce text output that is
 * to be reduced to tables (.csv) fles that specified in their input/output templates
 */
                 
public class OutFormatFlatFileTemplate extends CasosParserFormatOut {

  Boolean wantCleanXML=true;  // do I want or need to check 

  /**
   * Only the template is stored; unlike the other formats, no input values map is set.
   */
  public OutFormatFlatFileTemplate(Template tp) {
	setTemplate(tp);
  }
}
