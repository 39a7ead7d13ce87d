/*
 * Collects raw mail header lines into one newline-separated string and extracts fields from it
 * with regular expressions. Folded continuation lines are joined onto the line before them. Each
 * getter re-parses data whenever it is non-empty and overwrites its stored field, so values set
 * through the add and set methods are returned only while no raw lines have been added. Address
 * getters pass the last match for their field through getAddresses and parseLine to build their
 * result set.
 */
package edu.cmu.casos.parser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.HeaderTokenizer;

public class msgHeader 
{
    String data="";
    String subjectLine = "";
    String dateLine = "";
    String fromLine = "";
    HashSet fromHashSet = new HashSet();
    HashSet toHashSet = new HashSet();
    HashSet ccHashSet = new HashSet();
    HashSet bccHashSet = new HashSet();

    public void addLine(String t){

        // A line that starts with a space is a folded continuation and is appended with no
        // newline, so "Subject: a" then " b" gives "Subject: a b". Other lines get a newline
        // before them, except the first. t must be non-empty, since substring(0, 1) fails on an
        // empty string.
        if(t.substring(0, 1).equals(" ")){
            data = data+t;
        }
        else if(data.length()> 0){
            data = data+"\n"+t;
        }
        else{
            data = data+t;
        }
    }
    public String toString()
    {
        HeaderTokenizer headerLines = new HeaderTokenizer(data);
        return data;
    }
    public HashSet findAddresses(String wantField)
    {
        HashSet lines = new HashSet();
        Pattern pattern1;
        Matcher matcher1;
        // The pattern needs a newline before the field name, so the first line in data cannot
        // match. For "From: a\nTo: b", To matches and From does not. (.*) stops at the end of the
        // line.
        pattern1 = Pattern.compile("\n"+wantField+": (.*)");
        matcher1 = pattern1.matcher(data);
        String ss = "";
        // Every match is collected in lines, but only the last one, kept in ss, goes on to
        // getAddresses.
        while ( matcher1.find() ){
            lines.add(matcher1.group(1));
            ss =  matcher1.group(1);
        }
        HashSet a = new HashSet();
        a = getAddresses(ss);
        return a;
    }
    
    public HashSet getAddresses(String line)
    {
        HashSet x = parseLine(line);
        Iterator xAs = x.iterator();
        while(xAs.hasNext()){
            String a = (String)xAs.next();
        }
        return x;
    }
    public HashSet parseLine(String line)
    {
        return new HashSet();
    }
    public void addFromAgent(String agentStr){
        fromHashSet.add(agentStr);
    }
    public HashSet getFromAgents(){
        if (data.length()!=0){
            HeaderTokenizer headerLines = new HeaderTokenizer(data);
            // Character classes make the field name case-insensitive. The result replaces any
            // values added through addFromAgent or setFromLine.
            fromHashSet = findAddresses("[Ff][Rr][Oo][Mm]");
        }
        return fromHashSet;
    }
    public void addToAgent(String agentStr){
        toHashSet.add(agentStr);
    }
    public HashSet getToAgents(){
        if (data.length()!=0){
            HeaderTokenizer headerLines = new HeaderTokenizer(data);
            toHashSet = findAddresses("[Tt][Oo]");
        }
        return toHashSet;
    }
    public void addCcAgent(String agentStr){
        ccHashSet.add(agentStr);
    }
    public HashSet getCcAgents(){
        if (data.length()!=0){
            HeaderTokenizer headerLines = new HeaderTokenizer(data);
            ccHashSet = findAddresses("[Cc][Cc]");
        }
        return ccHashSet;
    }
    public void addBccAgent(String agentStr){
        bccHashSet.add(agentStr);
    }
    public HashSet getBccAgents(){
        if (data.length()!=0){
            HeaderTokenizer headerLines = new HeaderTokenizer(data);
            bccHashSet = findAddresses("[Bb][Cc][Cc]");
        }
        return bccHashSet;
    }
    public String getSubjectLine(){
        if (data.length()!=0){
            String a = "";
            Pattern pattern;
            Matcher matcher;
            // Not anchored to a line start, so a name ending in "Subject: " also matches. The loop
            // keeps the last match, and the result is an empty string when nothing matches.
            pattern = Pattern.compile("[Ss][Uu][Bb][Jj][Ee][Cc][Tt]: (.*)");
            matcher = pattern.matcher(data);
            while ( matcher.find() )
                a = matcher.group(1);
            subjectLine = a;
        }
        return subjectLine;
    }
    public void setSubjectLine(String s){
            subjectLine = s;
    }
     public String getDateLine(){
        if (data.length()!=0){
            String a = "";
            Pattern pattern;
            Matcher matcher;
            // Follows the same rules as the subject lookup: case-insensitive, not anchored, last
            // match wins, and an empty string on no match.
            pattern = Pattern.compile("[Dd][Aa][Tt][Ee]: (.*)");
            matcher = pattern.matcher(data);
            while ( matcher.find() )
                a = matcher.group(1);
           dateLine = a;
        }
        return dateLine;
    }
    public void setDateLine(String s){
        dateLine = s;
    }

    public void setFromLine(String s){
        // Adds to the From set rather than replacing it, so repeated calls build up several
        // senders.
        fromHashSet.add(s);
    }
    public void addTo(String s){
        toHashSet.add(s);
    }
    public void addCc(String s){
        ccHashSet.add(s);
    }
    public void addBcc(String s){
        bccHashSet.add(s);
    }
}
