/*
 * Parses the DOC elements of an XML file into an ordered list of TextElement entries and serves
 * them through the CRF DataSequence interface, where x(i) gives the text at position i and y(i)
 * and set_y(i, y) read and write its integer label. Free text directly under a DOC is split into
 * one entry per whitespace-separated token, while the text inside each child element other than
 * DOCNO becomes a single entry carrying that element's TYPE attribute. The static
 * getLabeledSequences walks the same structure but returns "tag-TYPE^text" strings instead of
 * filling the list. Any failure while reading prints the error and ends the JVM with status 1.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A sequence of text elements (single tokens and labeled segments) read from
 * a document file.
 */
public class RexTextSegmentDataSequence implements DataSequence
{
	/**
	 * Holds the entries in document order; the indices used by x, y and set_y are positions in
	 * this vector, so they run from 0 to length()-1.
	 */
	Vector<TextElement> vContent = new Vector<TextElement>();
	Hashtable<String,String> labelThesaurus;
	
	public static void main(String[] args)
	{
		// Parses one fixed file with an empty thesaurus; the resulting object is not used further.
		RexTextSegmentDataSequence foo = new RexTextSegmentDataSequence("C:/Documents and Settings/user/workspace/rex/data/current data/trainingner/wsj03d.xml",new Hashtable<String,String>());
	}
	
	public RexTextSegmentDataSequence(String fname,Hashtable<String,String> labelThesaurus)
	{
		try
		{
			this.labelThesaurus = labelThesaurus;
			// A null thesaurus is replaced by an empty table, so the field is never null after
			// construction.
			if (labelThesaurus == null)
				this.labelThesaurus = new Hashtable<String, String>();
			// Parsing happens inside the constructor, and an unreadable file ends the program
			// rather than returning a partly filled object.
			readDataFromFile(new File(fname));
		}
		catch(Exception e)
		{
			System.out.println(this.getClass().getName()+".RexTextDataSequence() error: "+e);
			e.printStackTrace();
			System.exit(1);			
		}		
	}

	/**
	 * Same steps as the String constructor but takes a File directly, which is how
	 * RexTextSegmentTool loads each validation file.
	 */
	public RexTextSegmentDataSequence(File f,Hashtable<String,String> labelThesaurus)
	{
		try
		{
			this.labelThesaurus = labelThesaurus;
			if (labelThesaurus == null)
				this.labelThesaurus = new Hashtable<String, String>();
			readDataFromFile(f);
		}
		catch(Exception e)
		{
			System.out.println(this.getClass().getName()+".RexTextDataSequence() error: "+e);
			e.printStackTrace();
			System.exit(1);			
		}		
	}

	public int length()
	{
		return vContent.size();
	}
	
	/**
	 * Overwrites the integer label of entry i; an index outside 0..length()-1 makes Vector.get
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public void set_y(int i, int y)
	{
		vContent.get(i).y = y;		
	}
	
	@Override
	public Object x(int i)
	{
		// Returns the token or segment string as the observation, typed as Object as the interface
		// requires.
		return vContent.get(i).text;		
	}
	
	@Override
	public int y(int i)
	{
		return vContent.get(i).y;
	}

	/**
	 * Reads the DOC elements of the passed file. Free text is split into
	 * single tokens, the text of labeled child elements is kept as one segment.
	 */
	public void readDataFromFile(File f)
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// These three features stop the parser from loading external general entities,
			// external parameter entities and external DTDs; a parser that does not support one of
			// them throws, and the catch block ends the program.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			System.out.println(this.getClass().getName()+".readDataFromFile() try to read file:"+f.getName());
			Document doc = db.parse(f);			
			
			// getElementsByTagName matches DOC elements at any depth in document order, so entries
			// from every document in the file are appended to the same vector.
			NodeList dsList = doc.getElementsByTagName("DOC");
			for (int i=0;i<dsList.getLength();i++)
			{				
				Element docElement = (Element)dsList.item(i);
				
				NodeList l = docElement.getElementsByTagName("DOCNO");
				String docno="";
				if (l.getLength()>0)
				{
					Element s = (Element)l.item(0);					
					Node n = s.getFirstChild();
					if (n.getNodeType()==Node.TEXT_NODE)
					{
						Text text = (Text)n;
						docno = text.getTextContent().trim();
					}
				}
				// Only direct children of the DOC are visited, so markup nested deeper than one
				// element level contributes no text.
				NodeList children = docElement.getChildNodes();
				
				for (int k=0;k<children.getLength();k++)
				{
					Node child = children.item(k);										
					if (child.getNodeType()==Node.TEXT_NODE) // unlabeled text
					{
						Text t = (Text) child;
						String tx = t.getTextContent();
						// The pattern matches a single whitespace character, so runs of spaces
						// give empty strings: " the  cat\n" splits into "", "the", "", "cat", and
						// the length check below keeps only "the" and "cat".
						String parts[] = tx.split("\\s"); // split the text on white space	
						for (String p:parts)
						{
							p = p.trim();
							if (p.length()>0)
							{
								// Free tokens are stored with the label string "none" and the
								// number -1.
								vContent.add(new TextElement(p,"none",-1));
							}
						}
					}
					else if((child.getNodeType()==Node.ELEMENT_NODE)) // this element contains the label and the segment
					{
						Element s = (Element)child;
						String ofName = s.getTagName();
						// getAttribute returns an empty string when TYPE is absent, so such
						// segments get an empty label.
						String type = s.getAttribute("TYPE");						
						if (ofName.equalsIgnoreCase("DOCNO"))
							continue; // this info is already known
						
						NodeList gcs = s.getChildNodes();
						for (int g=0;g<gcs.getLength();g++)
						{			
							Node gChild = gcs.item(g);										
							// Each text child of the element becomes one untrimmed entry with the
							// TYPE value and the number 2, so "New\nYork" stays a single segment
							// with its line break; text split by nested markup yields several
							// entries.
							if (gChild.getNodeType()==Node.TEXT_NODE) // the labeled segment
							{
								Text gT = (Text) gChild;
								String tx = gT.getTextContent();	
								vContent.add(new TextElement(tx,type+"",2));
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
			System.exit(1);
		}		
	}

	/**
	 * Returns a list of labeld sequences for all sequences in the passed
	 * training file.
	 */
	public static Vector<String> getLabeledSequences(File f)
	{
		Vector<String> reply = new Vector<String>();
		
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();			
			
			Document doc = db.parse(f);			
			
			NodeList dsList = doc.getElementsByTagName("DOC");
			for (int i=0;i<dsList.getLength();i++)
			{				
				Element docElement = (Element)dsList.item(i);
				
				NodeList l = docElement.getElementsByTagName("DOCNO");
				String docno="";
				if (l.getLength()>0)
				{
					Element s = (Element)l.item(0);					
					Node n = s.getFirstChild();
					if (n.getNodeType()==Node.TEXT_NODE)
					{
						Text text = (Text)n;
						docno = text.getTextContent().trim();
					}
				}
				NodeList children = docElement.getChildNodes();
				
				for (int k=0;k<children.getLength();k++)
				{
					Node child = children.item(k);										
					if (child.getNodeType()==Node.TEXT_NODE) // unlabeled text
					{
						Text t = (Text) child;
						String tx = t.getTextContent();
						String parts[] = tx.split("\\s"); // split the text on white space	
						for (String p:parts)
						{
							p = p.trim();
						}
					}
					else if((child.getNodeType()==Node.ELEMENT_NODE)) // this element contains the label and the segment
					{
						Element s = (Element)child;
						String ofName = s.getTagName();
						
						String category = s.getAttribute("TYPE");						
						String label = ofName+"-"+category;
						
						if (ofName.equalsIgnoreCase("DOCNO"))
							continue; // this info is already known
						
						NodeList gcs = s.getChildNodes();
						for (int g=0;g<gcs.getLength();g++)
						{			
							Node gChild = gcs.item(g);										
							if (gChild.getNodeType()==Node.TEXT_NODE) // the labeled segment
							{
								Text gT = (Text) gChild;
								String tx = gT.getTextContent();
								// Only "\n" is replaced here; other whitespace inside the segment
								// is kept, and trim below removes it only at the ends.
								tx = tx.replaceAll("\n"," ");
								
								// For <ENAMEX TYPE="PERSON">John\nSmith</ENAMEX> this adds
								// "ENAMEX-PERSON^John Smith".
								reply.add(label+"^"+tx.trim());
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
			System.exit(1);			
		}

		// A parse error exits the program, so a returned vector always comes from a completed pass
		// over the file.
		return reply;
	}

	public Vector<String> getSequenceAnalysis()
	{
		Vector<String> vReply = new Vector<String>();
		
		try
		{
			String orgText = "";		
			for (TextElement te:vContent)
			{
				if (te.nerFeaturePos==2)
				{
					
				}
				else if (te.nerFeaturePos==3)
				{
					
				}
			}			
		}
		catch(Exception e)
		{
			System.out.println("RexTextDataSequence.getSequenceAnalysis() error:"+e);
			e.printStackTrace();
			System.exit(1);			
		}		
		
		return vReply;
	}
	
	private void inspectData()
	{
		try
		{
			// Prints one line per entry using TextElement.toString, in vector order.
			for (TextElement te:vContent)
			{
				System.out.println(this.getClass().getName()+".inspectData() te:"+te.toString());
			}
		}
		catch(Exception e)
		{
			System.out.println(this.getClass().getName()+"inspectData() error:"+e);
			e.printStackTrace();
			System.exit(1);
		}		
	}
}
