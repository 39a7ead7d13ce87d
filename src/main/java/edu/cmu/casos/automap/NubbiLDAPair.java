package edu.cmu.casos.automap;

/**
 * Pair of word id and count; used for setting up data structure
 * for LDA processing.
 */
public class NubbiLDAPair {

    /**
     * -1 marks an unset word index.
     */
    private int word  = -1; // index of word within list of words
    private int count = 0;  // count of the word

    NubbiLDAPair(int w) {
        if(w > -1) {
            word = w;
            count = 0;
        }
    }

    NubbiLDAPair(int w, int c) {
        if(w > -1 && c > -1) {
            word = w;
            count = c;
        }
    }

    public String getDebugString() {
        return (String.valueOf(word)+":"+String.valueOf(count));
    }

    public int getWord()  { return word;  }
    public int getCount() { return count; }

    /**
     * A negative argument leaves the field unchanged and the method returns -1.
     */
    public int setWord(int w) {
        if(w > -1) word = w;
        else w = -1;
        return w;
    }

    public int setCount(int c) {
        if(c > -1) count = c;
        else c = -1;
        return c;
    }
}
