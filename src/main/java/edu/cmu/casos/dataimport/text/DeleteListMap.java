/*
 * Holds per-language delete lists, filled from the built-in stopword, number and ordinal-number
 * registry files.
 */
package edu.cmu.casos.dataimport.text;

import edu.cmu.casos.automap.deletelist.DeleteList;

public class DeleteListMap extends AbstractThesaurusLanguageMap<DeleteList> {

  /**
   * Clears all lists, then appends each list whose option flag is set; null options leave the map
   * empty.
   */
  public void initialize(TextParsingOptions options) throws Exception {
    clear();
    if (options != null) {
      if (options.useStopwordsDeleteList) {
        appendDefaultStopwords();
      }
      if (options.useNumbersDeleteList) {
        appendNumbers();
      }
      if (options.useOrdinalNumbersDeleteList) {
        appendOrdinalNumbers();
      }
    }
  }

  /**
   * Appends all three lists without clearing what is already loaded.
   */
  public void appendDefaultLists() throws Exception {
    appendDefaultStopwords();
    appendNumbers();
    appendOrdinalNumbers();
  }

  public void appendDefaultStopwords() throws Exception {
    this.appendEncryptedLanguageFile(ThesaurusFileRegistry.MASTER_STOPWORDS);
  }

  public void appendNumbers() throws Exception {
    this.appendEncryptedLanguageFile(ThesaurusFileRegistry.NUMBERS);
  }

  public void appendOrdinalNumbers() throws Exception {
    this.appendEncryptedLanguageFile(ThesaurusFileRegistry.ORDINAL_NUMBERS);
  }

  @Override
  protected DeleteList allocateConceptSet() {
    return new DeleteList();
  }

}
