package iitb2.Model;

/** Stand-in for iitb2.Model.WordsInTrain of the iitb2 CRF library (not served by any registry): the training word dictionary, here empty. */
public class WordsInTrain {
	public boolean inDictionary(Object w) {
		return false;
	}

	public int getIndex(Object w) {
		return -1;
	}

	public int dictionaryLength() {
		return 0;
	}

	public int nextStateWithWord(Object w, int prevState) {
		return -1;
	}
}
