/*
 * Holds a term string paired with an integer length; the setters store any value unchecked,
 * including null or negative numbers.
 */
package edu.cmu.casos.automap;

class NumberofWords {

    private int length;
    private String term;
    
    public void setLength(int length) {
        this.length = length;
    }
    
    public int getLength() {
        return this.length;
    }
    
    public void setTerm(String term) {
        this.term = term;
    }
    
    public String getTerm() {
        return this.term;
    }
}
