/*
 * Accumulates body text line by line, ending each line with a newline; setData replaces
 * everything.
 */
package edu.cmu.casos.parser;

public class msgText 
{
    String data="";
    public void addLine(String t){
        data = data+t+"\n";
    }
    public String toString(){
        return data;
    }
    public void setData(String d){
      data = d;
    }
}
