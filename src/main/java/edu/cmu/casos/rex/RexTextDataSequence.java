/*
 * Holds one token sequence for a CRF: it implements DataSequence, so x(i) gives the token text and
 * y(i)/set_y read and write the label index at the same position in vContent. Tokens come from one
 * of three sources: an XML file of labelled DOC elements (via readDataFromFile, whose label text
 * depends on analysisMethod and labelThesaurus), a ready list of strings, or a plain text file
 * split on spaces after punctuation is separated. The POS passes then fill each TextElement's pos
 * or pos2 and set a flag. The counting methods compare inferred y with orginal orgY through
 * TextElement.htLabelsInverse to give precision and recall figures. countOccurances adds
 * whole-token phrase counts into a shared table.
 */
package edu.cmu.casos.rex;

import edu.cmu.casos.automap.PosTextDataTokenizer;

import iitb2.CRF.DataSequence;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class RexTextDataSequence  implements DataSequence
{
  /**
   * Tokens in reading order; an index here is the position that x, y and set_y use, and length()
   * is its size.
   */
  Vector<TextElement> vContent = new Vector<TextElement>();
  /**
   * Maps a raw "tagName-TYPE" label to the label to store. After either file constructor it is
   * never null, because a null argument is replaced by an empty table.
   */
  Hashtable<String,String> labelThesaurus;
  /**
   * Filled only by the inference constructor, so for every other instance isolatePunctuation would
   * leave its input unchanged.
   */
  HashSet<Character> hsIsolatedCharacters = new HashSet<Character>();
  private boolean isPosTagged = false;
  private boolean isPosTagged2 = false;
  /** number of labelled files read */
  static int counter = 0;
  
  String fName;
  /**
   * Chooses the label form in readDataFromFile: 0, 1 and 2 are handled there, and with any other
   * value the words inside tagged elements are not added.
   */
  int analysisMethod;
  
  
  /**
   * Prints 1: "isnt" occurs once in the sentence, with a space on each side.
   */
  public static void main(String[] args)
  {
    System.out.println(RexTextDataSequence.getNumberOfOccurances("this is a test and this isnt very difficult", "isnt"));
  }
  
  /**
   * Failures are printed rather than thrown, so a caller can get an instance with partial or empty
   * content.
   */
  public RexTextDataSequence(String fname,Hashtable<String,String> labelThesaurus,int analysisMethod)
  {
    try
    {
      this.analysisMethod = analysisMethod;
      this.labelThesaurus = labelThesaurus;
      
      this.fName = fname;
      
      // With an empty table every lookup returns null, so methods 1 and 2 fall back to the raw
      // label.
      if(labelThesaurus==null)
      {
        this.labelThesaurus = new Hashtable<String,String>();
      }
      
      readDataFromFile(new File(fname));
    }
    catch(Exception e)
    {
      
      System.out.println(this.getClass().getName()+".RexTextDataSequence() error: "+e);
      e.printStackTrace();
    }
  }
  
  /**
   * fName keeps the absolute path, which countOccurances only prints.
   */
  public RexTextDataSequence(File f,Hashtable<String,String> labelThesaurus,int analysisMethod)
  {
    try
    {
      
      this.analysisMethod = analysisMethod;
      this.fName = f.getAbsolutePath();
      
      this.labelThesaurus = labelThesaurus;
      
      if(labelThesaurus==null)
      {
        this.labelThesaurus = new Hashtable<String,String>();
      }
      
      readDataFromFile(f);
    }
    catch(Exception e)
    {
      
      System.out.println(this.getClass().getName()+".RexTextDataSequence() error: "+e);
      e.printStackTrace();
    }
  }
  
  /**
   * Each string becomes exactly one token, unsplit and untrimmed, with a null label and position
   * code -1.
   */
  public RexTextDataSequence(Vector<String> vText)
  {
    try
    {
      
      for(String s : vText)
      {
        TextElement te = new TextElement(s,null, -1);
        vContent.add(te);
      }
    }
    catch(Exception e)
    {
      System.out.println(this.getClass().getName()+".RexTextDataSequence() error:"+e);
      e.printStackTrace();
    }
    
  }
  
  /**
   * Reads an unlabelled text file for inference; the tokens are also written, space-separated, to
   * cleanedTextOutputFile unless it is null.
   */
  public RexTextDataSequence(String inferenceFileName, File cleanedTextOutputFile)
  {
    try
    {
      
      // Each of these characters is moved into a token of its own, or to the front of the text
      // that follows it, by isolatePunctuation.
      this.hsIsolatedCharacters.add(new Character('.'));
      this.hsIsolatedCharacters.add(new Character(','));
      this.hsIsolatedCharacters.add(new Character('&'));
      this.hsIsolatedCharacters.add(new Character('%'));
      this.hsIsolatedCharacters.add(new Character('"'));
      this.hsIsolatedCharacters.add(new Character('$'));
      
      
      FileReader r = new FileReader(inferenceFileName);
      LineNumberReader lnr = new LineNumberReader(r); String line;
      while((line=lnr.readLine())!=null)
      {
        line = line.replace('\n', ' ');
        // Tabs become spaces so that the single-space split below also separates words at tabs.
        line = line.replace('\t', ' ');
        line = isolatePunctuation(line);
        // Runs of spaces give empty strings here; the trim and length check drop them. Example:
        // "pay $5, now" becomes "pay  $5 , now", which gives the tokens "pay", "$5", "," and
        // "now".
        String[] sa = line.split(" ");
        for(int i=0;i<sa.length;i++)
        {
          String s = sa[i];
          s = s.trim();
          if(s.length()>0)
          {
            TextElement te = new TextElement(s,null, -1);
            vContent.add(te);
          }
          
        }
        
        
      }
      lnr.close();
      r.close();
      // The file is written only after the whole input is read; every token is followed by one
      // space and no line breaks, so the input's line structure is not kept.
      if(cleanedTextOutputFile!=null)
      {
        PrintWriter pw = new PrintWriter(new FileWriter(cleanedTextOutputFile));
        for(TextElement te : vContent)
        {
          pw.print(te.text+" ");
        }
        pw.close();
      }
    }
    catch(Exception e)
    {
      System.out.println(this.getClass().getName()+".RexTextDataSequence() error:"+e);
      e.printStackTrace();
    }
  }
  
  // puts a space in front of each isolated character so it becomes its own token
  private String isolatePunctuation(String s) {
    StringBuffer sb = new StringBuffer();
    char[] cs = s.toCharArray();
    for(int i=0;i<cs.length;i++)
    {
      if(this.hsIsolatedCharacters.contains(new Character(cs[i])))
      {
        sb.append(" ");
      }
      sb.append(cs[i]);
    }
    return sb.toString();
  }
  
  
  public int length()
  {
    return vContent.size();
  }
  
  /**
   * Overwrites the label index at position i; y(i) returns whatever was stored last.
   */
  public void set_y(int i, int y)
  {
    
    vContent.get(i).y = y;
  }
  
  @Override
  public Object x(int i)
  {
    return vContent.get(i).text;
  }
  
  public int y(int i)
  {
    return vContent.get(i).y;
  }
  
  
  /**
   * For each DOC element, text directly under the DOC becomes tokens labelled "none" with code -1.
   * Each child element other than DOCNO gives tokens only from its own direct text children, so
   * text nested one level deeper is skipped. Tokens are appended to vContent, so calling this
   * twice concatenates the files. counter is incremented even if parsing then fails.
   */
  public void readDataFromFile(File f)
  {
    try
    {
      counter++;
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Turning off both external entity features keeps the parser from fetching or expanding
      // content from outside the file.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document doc = db.parse(f);
      // getElementsByTagName returns every DOC descendant in document order, not only the
      // top-level ones.
      NodeList docNodes = doc.getElementsByTagName("DOC");
      for(int docIndex=0;docIndex<docNodes.getLength();docIndex++)
      {
        Element eDoc  = (Element) docNodes.item(docIndex);
        //find doc id
        NodeList docNoNodes = eDoc.getElementsByTagName("DOCNO");
        String docno = "";
        if(docNoNodes.getLength()>0)
        {
          Element eDocno = (Element) docNoNodes.item(0);
          Node firstChild = eDocno.getFirstChild();
          if(firstChild.getNodeType()==Node.TEXT_NODE)
          {
            Text textNode = (Text) firstChild;
            docno = textNode.getTextContent().trim();
          }
        }
        NodeList childNodes = eDoc.getChildNodes();
        for(int childIndex=0;childIndex<childNodes.getLength();childIndex++)
        {
          Node child = childNodes.item(childIndex);
          
          if(child.getNodeType()==Node.TEXT_NODE)
          {
            Text textNode = (Text) child;
            String sentenceText = textNode.getTextContent();
            // "\\s" splits at each single whitespace character, so runs of whitespace give empty
            // strings, which the check below drops.
            String[] tokens = sentenceText.split("\\s");
            for(String token : tokens)
            {
              token = token.trim();
              if(token.length()>0)
              {
                vContent.add(new TextElement(token,"none", -1));
              }
              
            }
          }
          else if(child.getNodeType()==Node.ELEMENT_NODE)
          {
            Element element = (Element) child;
            String tagName = element.getTagName();
            String type = element.getAttribute("TYPE");
            // DOCNO text is skipped so the document id does not enter the token sequence.
            if(tagName.equalsIgnoreCase("DOCNO"))
            {
              //nop
            }
            else
            {
              //not docno, but can contain more than one sentence. check children
              NodeList segmentNodes = element.getChildNodes();
              for(int segmentIndex = 0;segmentIndex<segmentNodes.getLength();segmentIndex++)
              {
                Node segmentNode = segmentNodes.item(segmentIndex);
                if(segmentNode.getNodeType()==Node.TEXT_NODE)
                {
                  Text textNode = (Text) segmentNode;
                  String seg = textNode.getTextContent();
                  
                  
                  // A blank segment gives no words; without this check, splitting the empty
                  // trimmed string would give one empty word.
                  String[] words = seg.trim().length()==0 ? new String[0] : seg.trim().split("\\s+");
                  
                  for(int wordIndex=0;wordIndex<words.length;wordIndex++)
                  {
                    
                    // Position code within the tagged segment: 0 for a single word, 1 for the
                    // first, 2 for a middle and 3 for the last word. For "New York City" that is
                    // 1, 2, 3, and for "Paris" it is 0. The initial 4 is always replaced.
                    int nerCategory = 4;
                    
                    if(words.length==1)
                    {
                      nerCategory=0;
                    }
                    else if(wordIndex==0)
                    {
                      nerCategory=1;
                    }
                    else if(wordIndex==words.length-1)
                    {
                      nerCategory=3;
                    }
                    else
                    {
                      nerCategory=2;
                    }
                    // For an element with tag ENAMEX and TYPE="PERSON" the label is
                    // "ENAMEX-PERSON". A missing TYPE attribute yields "", giving "ENAMEX-".
                    String label = tagName+"-"+type;
                    String transLabel = labelThesaurus.get(label);
                    if(transLabel==null)
                    {
                      if(analysisMethod==1 || analysisMethod==2)
                      {
                        transLabel = label;
                      }
                    }
                    // Method 1 stores the translated label; method 0 stores only the position code
                    // as text, such as "1"; method 2 joins both, such as "1-ENAMEX-PERSON" when
                    // there is no translation.
                    if(analysisMethod==1)
                    {
                      vContent.add(new TextElement(words[wordIndex],  transLabel, nerCategory));
                      
                    }
                    else if(analysisMethod==0)
                    {
                      vContent.add(new TextElement(words[wordIndex], nerCategory+"", nerCategory));
                    }
                    else if(analysisMethod==2)
                    {
                      vContent.add(new TextElement(words[wordIndex], nerCategory+"-"+transLabel, nerCategory));
                    }
                    
                    
                  }
                  
                  
                  
                }
              }
              
            }
          }
          
        }
      }
    }
    catch(Exception e)
    {
      System.out.println(this.getClass().getName()+".readDataFromFile() error:"+e);
      e.printStackTrace();
    }
    
  }
  
  /**
   * Returns one "label^text" entry for each text segment directly inside a non-DOCNO child
   * element, e.g. "ENAMEX-PERSON^John Smith". Text directly under DOC adds nothing, the thesaurus
   * is not applied, blank segments still give "label^", and on a parse error the entries gathered
   * so far are returned.
   */
  public static Vector<String> getLabeledSequences(File f)
  {
    Vector<String> reply = new Vector<String>();
    try
    {
      
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document doc = db.parse(f);
      NodeList docNodes = doc.getElementsByTagName("DOC");
      for(int docIndex=0;docIndex<docNodes.getLength();docIndex++)
      {
        Element eDoc  = (Element) docNodes.item(docIndex);
        //find doc id
        NodeList docNoNodes = eDoc.getElementsByTagName("DOCNO");
        String docno = "";
        if(docNoNodes.getLength()>0)
        {
          Element eDocno = (Element) docNoNodes.item(0);
          Node firstChild = eDocno.getFirstChild();
          if(firstChild.getNodeType()==Node.TEXT_NODE)
          {
            Text textNode = (Text) firstChild;
            docno = textNode.getTextContent().trim();
          }
        }
        NodeList childNodes = eDoc.getChildNodes();
        for(int childIndex=0;childIndex<childNodes.getLength();childIndex++)
        {
          Node child = childNodes.item(childIndex);
          
          if(child.getNodeType()==Node.TEXT_NODE)
          {
            Text textNode = (Text) child;
            String sentenceText = textNode.getTextContent();
            String[] tokens = sentenceText.split("\\s");
            for(String token : tokens)
            {
              token = token.trim();
            }
          }
          else if(child.getNodeType()==Node.ELEMENT_NODE)
          {
            Element element = (Element) child;
            String tagName = element.getTagName();
            String type = element.getAttribute("TYPE");
            if(tagName.equalsIgnoreCase("DOCNO"))
            {
              //nop
            }
            else
            {
              //not docno, but can contain more than one sentence. check children
              NodeList segmentNodes = element.getChildNodes();
              for(int segmentIndex = 0;segmentIndex<segmentNodes.getLength();segmentIndex++)
              {
                Node segmentNode = segmentNodes.item(segmentIndex);
                if(segmentNode.getNodeType()==Node.TEXT_NODE)
                {
                  Text textNode = (Text) segmentNode;
                  String seg = textNode.getTextContent();
                  // Only '\n' is replaced, so other line-break or tab characters stay inside the
                  // text after the trim.
                  seg = seg.replaceAll("\n"," ");
                  
                  String label = tagName+"-"+element.getAttribute("TYPE");
                  
                  reply.add(label+"^"+seg.trim());
                  
                  
                }
              }
              
            }
          }
          
        }
      }
    }
    catch(Exception e)
    {
      System.out.println("RexTextDataSequence.getLabeledSequences() error:"+e);
      e.printStackTrace();
    }
    
    return reply;
  }
  
  public Vector<String> getSequenceAnalysis()
  {
    Vector<String> vReply = new Vector<String>();
    try
    {
      String orgText = "";
      
      for(TextElement te : this.vContent)
      {
        if(te.nerFeaturePos==2)
        {
          
        }
        else if(te.nerFeaturePos!=3)
        {
          
        }
        
        
      }
    }
    catch(Exception e)
    {
      System.out.println("RexTextDataSequence.getSequenceAnalysis() error:"+e);
      e.printStackTrace();
    }
    
    return vReply;
  }
  
  /**
   * Each token is tagged through its own call with that token alone, so the tagger gets no
   * neighbouring words. Results are gathered first and then written back by index; both lists have
   * one entry per token.
   */
  public void posTagSequence(PosTextDataTokenizer posTokenizer, int posTaggingMethod)
  {
    Vector<String> vInput = new Vector<String>();
    for(TextElement te : vContent)
    {
      vInput.add(te.text);
    }
    Vector<String> vResults = new Vector<String>();
    for(int i=0;i<vInput.size();i++)
    {
      vResults.add(posTokenizer.viterbiTagText(vInput.elementAt(i), posTaggingMethod));
    }
    for(int i=0;i<vContent.size();i++)
    {
      TextElement te = vContent.get(i);
      te.pos = vResults.get(i);
    }
    this.isPosTagged = true;
  }
  
  /**
   * Becomes true after the first posTagSequence call and is never reset.
   */
  public boolean isPosTagged() {
    return this.isPosTagged;
  }
  
  /**
   * Second, non-CRF tagging pass: the tags go to pos2, so the tags the CRF saw stay in pos.
   */
  public void posTagSequence2(PosTextDataTokenizer posTokenizer, int posTaggingMethod)
  {
    for(TextElement te : vContent)
    {
      te.pos2 = posTokenizer.viterbiTagText(te.text, posTaggingMethod);
    }
    this.isPosTagged2 = true;
  }
  
  /**
   * Becomes true after posTagSequence2 and is independent of isPosTagged.
   */
  public boolean isPosTagged2() {
    return this.isPosTagged2;
  }
  
  /**
   * One line per token with its text, labels, codes and tags, to cross-check what the CRF is given.
   */
  public Vector<String> getCrfInput()
  {
    Vector<String> v = new Vector<String>();
    for(TextElement te : vContent)
    {
      v.add(te.toString());
    }
    return v;
  }
  
  /**
   * This relies on TextElement.htLabelsInverse, which exists only after TextElement.getLabel has
   * run once. Every y must have an entry there. Labels are compared part by part ("_"-separated, as
   * tabString shows them); only the parts whose comparisonPattern entry is true must be equal.
   */
  public int getNumberOfCorrectlyIdentifiedElements(boolean[] comparisonPattern)
  {
    int number = 0;
    
    for(TextElement te : vContent)
    {
      String sY = TextElement.htLabelsInverse.get(new Integer(te.y));
      String sOrgY = TextElement.htLabelsInverse.get(new Integer(te.orgY));
      // A token counts when the inferred label matches the original one and is not "none". Divided
      // by the two counts below, it gives precision and recall.
      if(sOrgY==null || sY.equals("none"))
      {
        continue;
      }
      String[] asY = sY.split("_");
      String[] asOrgY = sOrgY.split("_");
      boolean match = true;
      // Parts beyond the end of a label are compared as "", so a part missing from both labels
      // counts as equal. Example: with pattern {true, false}, "A_X" and "A_Y" match because only
      // the first part is compared.
      for(int i=0;i<comparisonPattern.length;i++)
      {
        if(comparisonPattern[i] && !(i<asY.length ? asY[i] : "").equals(i<asOrgY.length ? asOrgY[i] : ""))
        {
          match = false;
        }
      }
      if(match)
      {
        number++;
      }
    }
    
    return number;
  }
  
  /**
   * Counts tokens whose original label is not "none", which is the recall denominator. Every orgY
   * must have an entry in TextElement.htLabelsInverse.
   */
  public int getNumberOfElementsInOrgDataSet()
  {
    int number = 0;
    for(TextElement te : vContent)
    {
      
      String sY = TextElement.htLabelsInverse.get(new Integer(te.orgY));
      if(!sY.equals("none"))
      {
        number++;
      }
      
    }
    
    return number;
  }
  
  /**
   * Counts tokens whose inferred label is not "none", which is the precision denominator. Every y
   * must have an entry in TextElement.htLabelsInverse.
   */
  public int getNumberOfInferredElements()
  {
    int number = 0;
    for(TextElement te : vContent)
    {
      
      String sY = TextElement.htLabelsInverse.get(new Integer(te.y));
      if(!sY.equals("none"))
      {
        number++;
      }
      
    }
    
    return number;
  }
  
  /**
   * For each key already in ht, adds the number of whole-token occurrences of that key in this
   * sequence. Keys that are not found keep their value and no new keys are added. A key with
   * spaces can match across tokens, e.g. "New York".
   */
  protected void countOccurances(Hashtable<String,Integer> ht)
  {
    
    System.out.println(this.getClass().getName()+".countOccurances() file:"+this.fName);
    StringBuffer sb = new StringBuffer();
    // The leading space lets the first token match, since getNumberOfOccurances counts a hit only
    // when a space comes before it. The loop's trailing space does the same for the last token.
    sb.append(" ");
    for(TextElement te : this.vContent)
    {
      sb.append(te.text);
      sb.append(" ");
    }
    String s = sb.toString();
    String sTest;
    Iterator<String> iterator = ht.keySet().iterator();
    while(iterator.hasNext())
    {
      
      sTest = iterator.next();
      int count = RexTextDataSequence.getNumberOfOccurances(s,sTest);
      if(count>0)
      {
        Integer iPreviousCount = ht.get(sTest);
        if(iPreviousCount == null)
        {
          iPreviousCount = new Integer(0);
        }
        int newCount = iPreviousCount.intValue()+count;
        
        // Only existing keys get new values, which leaves the key set being iterated unchanged.
        ht.put(sTest, new Integer(newCount));
        
      }
      
    }
    
  }
  
  /**
   * Searches from pos, then moves one character past each hit's start, so overlapping hits are
   * checked too. A hit counts only with a space directly before and after it, and a hit at index 0
   * never counts. Example: " a aa a " with "a" gives 2, from the hits at 1 and 6, while the hits
   * at 3 and 4 touch another 'a'.
   */
  protected static int getNumberOfOccurances(String text,String partToLookFor)
  {
    int pos = 0;
    int count = 0;
    boolean run = true;
    while(run)
    {
      pos = text.indexOf(partToLookFor,pos);
      if(pos!=-1)
      {
        //check for spaces before and after
        if(pos>0)
        {
          if(text.charAt(pos-1)==' ')
          {
            if(text.charAt(pos+partToLookFor.length())==' ')
            {
              count++;
            }
          }
        }
        pos++;
      }
      else
      {
        run = false;
      }
    }
    return count;
  }
  
  
  
}
