/*
 * Holds one mail message, built either by feeding raw header and body lines, which are mirrored
 * into a MimeMessage that must be set first, or by parseMime, which copies From, Subject, To, Cc
 * and the body out of that MimeMessage. Single-valued fields go into singleValues and repeatable
 * address fields into multiValues, and every read through getValue or getValues passes through
 * AnonymousAgentMgr.translateIfAnonymous. NEWBODY and FORWARDEDBODY are derived lazily from BODY
 * the first time either is requested.
 */
package edu.cmu.casos.parser;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class msgObj {
    msgText text = new msgText();
    msgHeader header = new msgHeader();
    String rawHeaderLine = "";
    String rawBodyLine = "";
    MimeMessage mimeMsg;
    private String lastHeaderName = "";
    String mBoxFromLine = "";
    String id = "";
    private final int TOSTRINGMAX=5000;
             private String [] toStrings = new String[TOSTRINGMAX];
    private final int CCSTRINGMAX=5000;
             private String [] ccStrings = new String[CCSTRINGMAX];
    private final int BCCSTRINGMAX=5000;
             private String [] bccStrings = new String[BCCSTRINGMAX];

    /**
     * Each multiValues entry is a Hashtable whose keys equal its values, so it works as a set and
     * duplicate addresses collapse to one.
     */
    private HashMap multiValues = new HashMap();
    private HashMap singleValues = new HashMap();

    private AnonymousAgentMgr anonymousAgentMgr = AnonymousAgentMgr.getInstance();
    //multiValues and singleValues map field names (From, To, Cc, etc.)
    //to the values parsed from the Mime message
    public msgObj(){}
    /**
     * id is the getDate timestamp, then an underscore, then i; for example, i = "m7" gives
     * "<timestamp>_m7".
     */
    public msgObj(String i){
        String d = getDate();
        id = d+"_"+i;
    }
    public void setValue(String id, String val){
        singleValues.put(id,val);
    }
    public void addValue(String id, String val){
        Hashtable tmp = new Hashtable();
        if(multiValues.containsKey(id))
            tmp = (Hashtable)multiValues.get(id);
        else{
            tmp=new Hashtable();
            multiValues.put(id,tmp);
        }
        tmp.put(val,val);
    }
    public void setMimeMessage(MimeMessage m){
        mimeMsg = m;
    }
    /**
     * mimeMsg must be set before this call. Only the first From address is kept, and Bcc is not
     * read here.
     */
    public void parseMime(){
        String []fromList = getMimeAddresses("From");
        // An absent From header makes getMimeAddresses return an empty array, so From stays unset
        // and getValue later yields an empty string.
        if(fromList.length>0) 
            setValue("From",fromList[0]);
        setValue("Subject",getMIMEValue("Subject"));
        addMimeAddresses("To");
        addMimeAddresses("Cc");
        //Body is the message content as a string
         setValue("BODY",getMIMEBodyString());

    }
    //first value of the given mime header, or empty
    public String getMIMEValue(String id){
        String [] list = new String[0];
        try{
            list = mimeMsg.getHeader(id);
        }catch(javax.mail.MessagingException e){}
        // Header.getHeader returns null when the header is absent, which maps to an empty string
        // here.
        if(list ==null) return "";
        String sub = "";
        if(list.length>0) sub = list[0];
        return sub;
    }
    //common mime addresses get separated into a list of 
    //addresses
    //parse these and add it to the data structure by 
    //id
    public void addMimeAddresses(String type){
        String [] list  = getMimeAddresses(type);
        for(int i=0;i<list.length;i++) addValue(type,list[i]);
    }
    /**
     * mimeMsg must be set first. line must be non-empty, because msgHeader.addLine reads its first
     * character.
     */
    public void addHeaderLine(String line) {
        rawHeaderLine += line+"\n";
        header.addLine(line);
        // With a null delimiter, getHeader returns only the first value. The trimmed continuation
        // is appended after one space, so "Subject: hello" then "  world" gives "hello world".
        if (line.length()>0 && Character.isWhitespace(line.charAt(0)) && lastHeaderName.length()>0) {
            try{
                String prev = mimeMsg.getHeader(lastHeaderName, null);
                if (prev == null) prev = "";
                mimeMsg.setHeader(lastHeaderName, prev+" "+line.trim());
            }catch(javax.mail.MessagingException e){}
            return;
        }
        // Splits on the first colon-space only; a value containing ": " is kept whole.
        String [] parts = line.split(": ", 2);
        String name = "";
        if (parts.length>0)
            name = parts[0];
        String val = "";
        if (parts.length>1)
            val = parts[1];
        // A line without ": " becomes a header name with an empty value. setHeader replaces all
        // earlier values, so a repeated header keeps only its last line.
        lastHeaderName = name;
        try{
            mimeMsg.setHeader(name, val);
        }catch(javax.mail.MessagingException e){}
        
    }
    public void setBodyLine(String line){
        rawBodyLine += line+"\n";
    }
    public void setText(String rawText){
        
    }
    public String getId(){
        return id;
    }
    public void setMBoxFromLine(String t){mBoxFromLine = t;}
    public void addTextLine(String t){
        text.addLine(t);
    }
    public msgText getMsgText(){
        return text;
    }
    public msgHeader getMsgHeader(){
        return header;
    }

    public void done (){
        storeText(""+id,text.toString());
        try{
            // The MIME content becomes the text lines added so far, so call this after the last
            // addTextLine.
            mimeMsg.setText(text.toString());
        }catch(javax.mail.MessagingException e){}
    }
    public String getDate(){
        // The final SS field prints milliseconds with at least two digits: 5 ms gives "05" and 123
        // ms gives "123".
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
        Date date = new Date();
        return dateFormat.format(date);
    }
    public void storeText (String x, String y){

    }
    public String getFromString(){
        return getValue("From");
    }
    public String getMsgId(){
        return getId();
    }
    /**
     * Each header value is parsed with InternetAddress.parse and the results are joined with tabs,
     * then split apart. If a value fails to parse, its trimmed comma-separated pieces are used
     * instead, and any later values are skipped.
     */
    public String [] getMimeAddresses(String type){
        String outString="";
        String [] outList = new String[0];
        String [] list = new String[0];
        String [] subList = new String[0];
        try{
            list = mimeMsg.getHeader(type);
            if(list==null) return new String[0];
            if(list!=null){
                for (int i=0;i<list.length;i++){
		    subList = list[i].split(",");
                    for (int j=0;j<subList.length;j++){
                        subList[j] = subList[j].trim();
                    }
                    InternetAddress []iA =InternetAddress.parse(list[i]);
                    for (int j=0;j<iA.length;j++){
                        // Each InternetAddress is appended in its string form, which can include a
                        // personal name.
                        outString += iA[j]+"\t";
                    }
                }
            }
        }catch(javax.mail.MessagingException e)
        {
            System.out.println("MIME address Messaging Exception\nInput:"+list[0]);
            System.out.println("CONTINUE AS A COMA DELIMIT LIST: subList[0]:"+subList[0]);
            for (int j=0;j<subList.length;j++){ 
             // Empty pieces, such as the one after a trailing comma, are dropped.
             if (subList[j].length()>0)
                outString += subList[j]+"\t";
            }
            System.out.println("Exception out string from commas"+outString);
        }
        if(list ==null) list = new String[0];
        // The trailing tab leaves no empty entry, but an empty outString gives a one-element array
        // holding "".
        outList = outString.split("\t");
        return outList;
    }
    /**
     * Values are translated, joined with tabs and split again. They come out in Hashtable
     * enumeration order, not insertion order, and a value that contains a tab splits into extra
     * entries.
     */
    public String[] getValues (String id){
        String [] empty = new String[0];

        String allStuff = "";
        Boolean first = true;
        if(multiValues.containsKey(id)){
            Hashtable tmp  = (Hashtable)multiValues.get(id);
            for(Enumeration en = tmp.keys(); en.hasMoreElements();){
                String key = (String)en.nextElement();
                String val = (String)tmp.get(key);
                if(!first)
                    allStuff+="\t";
                first = false;
                String translatedVal = anonymousAgentMgr.translateIfAnonymous(id,val);
                allStuff+= translatedVal;

            }
        }
        String [] result = allStuff.split("\t");
        // A field with no entries, or only one empty entry, gives a zero-length array rather than
        // one holding "".
        if(allStuff.equals(""))
            return empty;
        else
        return result;
    }
    public String getValue (String id){
        String val = "";
        if(singleValues.containsKey(id)){
            val = (String)singleValues.get(id);
        }
        else if ("NEWBODY".equals(id) | "FORWARDEDBODY".equals(id)){
            parseTextBody();
            if(singleValues.containsKey(id))
                val = (String)singleValues.get(id);   
        }

        // Translation is applied even to the empty default.
        return anonymousAgentMgr.translateIfAnonymous(id, val);
    }
    public String[] getAddresses(String type){
        return getValues(type);
    }
    public String [] getToStrings(){
        return getAddresses("To");
    }
    public String [] getCcStrings(){
        return getAddresses("Cc");
    }
    public String [] getBccStrings(){
        return getAddresses("Bcc");
    }

    public String getSubjectString() {
        return getValue("Subject");
    }
    public String getMIMEBodyString() {
        String b="Body Error";
        try{
        // Falls back to "Body Error" when reading the content throws.
        b = mimeMsg.getContent().toString();
        }catch (java.io.IOException IOe){}
        catch  (javax.mail.MessagingException Me){}
        return b;
    }
    public String getTextString() {
        return getValue("BODY");
    }
    public String getFullRawMsg(){

        msgText mt = getMsgText();
        msgHeader mh = getMsgHeader();
        return mh.toString()+"\n"+mt.toString();

    }
    public String getDateString(){

        String [] list = new String[0];
         try{
            // Reads the MIME header directly, so this value skips the maps and anonymous
            // translation.
            list = mimeMsg.getHeader("date");
        }catch(javax.mail.MessagingException e){ 
        }
        if(list ==null) return "";
        String sub = "";
        if(list.length>0) sub = list[0];
        return sub;
    }
    public String getDateCCYYMMDDString(){
        return getValue("dateCCYYMMDD");
    }
    public String toString(){
        return "MESSAGE(toString): "+getId();
    }
    //create new body with any forwarded message split 
    //out into a separate body
    public void parseTextBody(){
        String body = getValue("BODY");
        String newBody = "";
        String forwardedBody  = "";
        // The limit of 2 splits at the first marker only. For "Hi\n-----Original
        // Message-----\nOld", NEWBODY is "Hi\n" and FORWARDEDBODY is "\nOld"; without a marker,
        // FORWARDEDBODY is empty.
        String[]twoParts = body.split("-----Original Message-----",2);
        newBody = twoParts[0];
        if(twoParts.length>1)
            forwardedBody = twoParts[1];
        setValue("NEWBODY",newBody);
        setValue("FORWARDEDBODY",forwardedBody);
    }

}
