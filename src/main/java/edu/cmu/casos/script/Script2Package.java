/*
 * Copies every data file a script XML file refers to into one output directory and records where
 * each file came from. main creates the directory, opens Index.txt, parses the script, and then
 * runs five section passes: Settings, Procedures, PreProcessing, Processing and PostProcessing.
 * Each pass finds the first element with its section tag, looks at that element's direct element
 * children, and copies the files named in known attributes. makeFilename flattens each source path
 * into a single file name and appends an original-to-flat line to the shared index writer. Any
 * IOException ends the program with status 1.
 */
package edu.cmu.casos.script;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Script2Package
{
    /**
     * Shared with makeFilename. It must be open before any section pass runs, because every copied
     * file except the AutoMap text directory writes an index line through it.
     */
    private static BufferedWriter		indexFile	= null;

    public Script2Package()
    {
    }
    public static void main(String args[])
    {
    	// Exactly two arguments are required: the script path and the output directory.
    	if (args.length != 2) {
    		System.out.println("Usage: Script2Package <script file> <output dir>");
    		System.exit(1);
    	}
    	String script = args[0];
    	File outputDir = new File(args[1]);
    	try {
    		// Create the output dir
    		if (! createDir(outputDir)) {
    			System.out.println("Output directory creation failed");
    			System.exit(1);
    		}
    		// Open the indexFile
    		indexFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
    			new File(outputDir, "Index.txt"))));
 
    		// Load the script file
    		Document doc = loadFile(script);

    		// The passes do not depend on each other, and each returns quietly when its section
    		// tag is absent, so a script may hold any subset of sections.
    		packageSettings(doc, outputDir);
    		packageProcedures(doc, outputDir);
    		packagePreProcessing(doc, outputDir);
    		packageProcessing(doc, outputDir);
    		packagePostProcessing(doc, outputDir);

    		// Close the indexFile
    		indexFile.close();
    	} catch (IOException e) {
    		System.out.println(Debug.exceptionMessage("Script2Package.main()"));
    		e.printStackTrace();
    		System.exit(1);
    	}
    }

    private static void packageSettings(Document doc, File outputDir)
    throws IOException
    {
    	// getElementsByTagName searches the whole document in order, so only the first Settings
    	// element is used, even if it is nested or others exist.
    	NodeList nl = doc.getElementsByTagName("Settings");

    	if (nl == null || nl.getLength() == 0)
    		return;

    	Node n = nl.item(0);
    	if (n.getNodeType() != Node.ELEMENT_NODE)
    		return;

    	Element element = (Element) n;
    	NodeList childList = element.getChildNodes();
    	for (int i=0; i < childList.getLength(); i++) {

    		Node childNode = childList.item(i);
    		// Text, comment and other non-element children are skipped.
    		if (childNode.getNodeType() != Node.ELEMENT_NODE)
    			continue;

    		// The element children
    		Element childElement = (Element) childNode;

    		// AutoMap options
    		String nodeName = childElement.getNodeName();
    		if (nodeName.equals("AutoMap")) {
    			if (childElement.hasAttribute("textDirectory")) {
    				String dir = childElement.getAttributeNode("textDirectory").getValue();
    				// The AutoMap text directory is copied under the fixed name textDirectory, not
    				// through makeFilename. It therefore gets no index line, and a second AutoMap
    				// element writes into the same target.
    				copyDirectory(new File(dir),
    						new File(outputDir, "textDirectory"));
    			}
    		}
    	}
    }

    private static void packageProcedures(Document doc, File outputDir)
    throws IOException
    {
    	// Only the first Procedures element is read; every other pass uses the same first-match
    	// rule for its own tag.
    	NodeList nl = doc.getElementsByTagName("Procedures");

    	if (nl == null || nl.getLength() == 0)
    		return;

    	Node n = nl.item(0);
    	if (n.getNodeType() != Node.ELEMENT_NODE)
    		return;

    	Element element = (Element) n;
    	NodeList childList = element.getChildNodes();
    	for (int i=0; i < childList.getLength(); i++) {

    		Node childNode = childList.item(i);
    		if (childNode.getNodeType() != Node.ELEMENT_NODE)
    			continue;

    		// The element children
    		Element childElement = (Element) childNode;

    		String nodeName = childElement.getNodeName();

    		// ConvertFileEncoding options
    		if (nodeName.equals("ConvertFileEncoding")) {
    			if (childElement.hasAttribute("inputFile")) {
    				File f = new File(childElement.getAttributeNode("inputFile").getValue());
    				// makeFilename runs first, as an argument to copyFile, so the index line is
    				// written even when the source file does not exist and nothing is copied.
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// MergeDeleteLists options
    		} else if (nodeName.equals("MergeDeleteLists")) {
    			if (childElement.hasAttribute("deleteListFiles")) {
    				String fileList = childElement.getAttributeNode("deleteListFiles").getValue();
    				// The list is split on commas with no trimming, so "a.txt, b.txt" yields "
    				// b.txt", with a leading space, as the second path.
    				String [] files = fileList.split(",");
    				for (String file : files) {
    					File f = new File(file);
	    				copyFile(f,
	    						new File(outputDir, makeFilename(f)));
    				}
    			}

    		// MergeThesauri options
    		} else if (nodeName.equals("MergeThesauri")) {
    			if (childElement.hasAttribute("thesauriFiles")) {
    				String fileList = childElement.getAttributeNode("thesauriFiles").getValue();
    				String [] files = fileList.split(",");
    				for (String file : files) {
    					File f = new File(file);
	    				copyFile(f,
	    						new File(outputDir, makeFilename(f)));
    				}
    			}

    		// SortThesauri options
    		} else if (nodeName.equals("SortThesauri")) {
    			if (childElement.hasAttribute("thesaurusFile")) {
    				File f = new File(childElement.getAttributeNode("thesaurusFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}
    		}
    	}
    }

    private static void packagePreProcessing(Document doc, File outputDir)
    throws IOException
    {
    	NodeList nl = doc.getElementsByTagName("PreProcessing");

    	if (nl == null || nl.getLength() == 0)
    		return;

    	Node n = nl.item(0);
    	if (n.getNodeType() != Node.ELEMENT_NODE)
    		return;

    	Element element = (Element) n;
    	NodeList childList = element.getChildNodes();
    	for (int i=0; i < childList.getLength(); i++) {

    		Node childNode = childList.item(i);
    		if (childNode.getNodeType() != Node.ELEMENT_NODE)
    			continue;

    		// The element children
    		Element childElement = (Element) childNode;

    		String nodeName = childElement.getNodeName();

    		// DeleteList options
    		if (nodeName.equals("DeleteList")) {
    			if (childElement.hasAttribute("deleteListLocation")) {
    				// Each of these attributes holds one path, and the file is copied under its
    				// flattened name.
    				File f = new File(childElement.getAttributeNode("deleteListLocation").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// Generalization
    		} else if (nodeName.equals("Generalization")) {
    			if (childElement.hasAttribute("thesauriLocation")) {
    				File f = new File(childElement.getAttributeNode("thesauriLocation").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// RemoveUserSymbols options
    		} else if (nodeName.equals("RemoveUserSymbols")) {
    			if (childElement.hasAttribute("symbols")) {
    				File f = new File(childElement.getAttributeNode("symbols").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}
    		}
    	}
    }

    private static void packageProcessing(Document doc, File outputDir)
    throws IOException
    {
    	NodeList nl = doc.getElementsByTagName("Processing");

    	if (nl == null || nl.getLength() == 0)
    		return;

    	Node n = nl.item(0);
    	if (n.getNodeType() != Node.ELEMENT_NODE)
    		return;

    	Element element = (Element) n;
    	NodeList childList = element.getChildNodes();
    	for (int i=0; i < childList.getLength(); i++) {

    		Node childNode = childList.item(i);
    		if (childNode.getNodeType() != Node.ELEMENT_NODE)
    			continue;

    		// The element children
    		Element childElement = (Element) childNode;

    		String nodeName = childElement.getNodeName();

    		// MetaNetTextOptions
    		if (nodeName.equals("MetaNetText")) {
    			if (childElement.hasAttribute("thesauriLocation")) {
    				File f = new File(childElement.getAttributeNode("thesauriLocation").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// MetaNetworkOptions
    		} else if (nodeName.equals("MetaNetwork")) {
    			if (childElement.hasAttribute("thesauriLocation")) {
    				File f = new File(childElement.getAttributeNode("thesauriLocation").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}
    			// MetaNetwork can contribute two files, one per attribute, and each attribute is
    			// checked on its own.
    			if (childElement.hasAttribute("posAttributeList")) {
    				File f = new File(childElement.getAttributeNode("posAttributeList").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// MetaNetworkListOptions
    		} else if (nodeName.equals("MetaNetworkList")) {
    			if (childElement.hasAttribute("thesauriLocation")) {
    				File f = new File(childElement.getAttributeNode("thesauriLocation").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// SemanticNetworkOptions
    		} else if (nodeName.equals("SemanticNetwork")) {
    			if (childElement.hasAttribute("posAttributeList")) {
    				File f = new File(childElement.getAttributeNode("posAttributeList").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}
    		}
    	}
    }

    private static void packagePostProcessing(Document doc, File outputDir)
    throws IOException
    {
    	NodeList nl = doc.getElementsByTagName("PostProcessing");

    	if (nl == null || nl.getLength() == 0)
    		return;

    	Node n = nl.item(0);
    	if (n.getNodeType() != Node.ELEMENT_NODE)
    		return;

    	Element element = (Element) n;
    	NodeList childList = element.getChildNodes();
    	for (int i=0; i < childList.getLength(); i++) {

    		Node childNode = childList.item(i);
    		if (childNode.getNodeType() != Node.ELEMENT_NODE)
    			continue;

    		// The element children
    		Element childElement = (Element) childNode;

    		String nodeName = childElement.getNodeName();

    		// AddAlias Options
    		if (nodeName.equals("AddAlias")) {
    			if (childElement.hasAttribute("aliasFile")) {
    				File f = new File(childElement.getAttributeNode("aliasFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// AddAttributesOptions
    		} else if (nodeName.equals("AddAttributes")) {
    			if (childElement.hasAttribute("attributeFile")) {
    				File f = new File(childElement.getAttributeNode("attributeFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// AddAttributes3ColOptions
    		} else if (nodeName.equals("AddAttributes3Col")) {
    			if (childElement.hasAttribute("attributeFile")) {
    				File f = new File(childElement.getAttributeNode("attributeFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// BeliefEnhancement Options
    		} else if (nodeName.equals("BeliefEnhancement")) {
    			if (childElement.hasAttribute("beliefFile")) {
    				File f = new File(childElement.getAttributeNode("beliefFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// BeliefPropagationOptions
    		} else if (nodeName.equals("BeliefPropagationReport")) {
    			// Each attribute present is copied, so one element may add up to two files and two
    			// index lines.
    			if (childElement.hasAttribute("inputFile")) {
    				File f = new File(childElement.getAttributeNode("inputFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}
    			if (childElement.hasAttribute("beliefFile")) {
    				File f = new File(childElement.getAttributeNode("beliefFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// ClickItOptions
    		} else if (nodeName.equals("ClickIt")) {
    			if (childElement.hasAttribute("networkFile")) {
    				File f = new File(childElement.getAttributeNode("networkFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// ImmediateImpactReportOptions
    		} else if (nodeName.equals("ImmediateImpactReport")) {
    			if (childElement.hasAttribute("inputFile")) {
    				File f = new File(childElement.getAttributeNode("inputFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}
    			if (childElement.hasAttribute("nodeFile")) {
    				File f = new File(childElement.getAttributeNode("nodeFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// InferredBeliefsOptions
    		} else if (nodeName.equals("InferredBeliefs")) {
    			if (childElement.hasAttribute("beliefFile")) {
    				File f = new File(childElement.getAttributeNode("beliefFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}

    		// PictureItOptions
    		} else if (nodeName.equals("PictureIt")) {
    			if (childElement.hasAttribute("networkFile")) {
    				File f = new File(childElement.getAttributeNode("networkFile").getValue());
    				copyFile(f,
    						new File(outputDir, makeFilename(f)));
    			}
    		}
    	}
    }

    private static String makeFilename(File f)
    throws IOException
    {
    	// Builds the name from the leaf outward, joining each parent's name with '_'. For example,
    	// /data/lists/a.txt gives a.txt, then _lists, _data, and a lone _ for the root, whose name
    	// is empty; the result a.txt_lists_data_ is trimmed to a.txt_lists_data. A relative
    	// lists/a.txt gives a.txt_lists.
    	StringBuilder sb = new StringBuilder();
    	String name = f.getPath();
    	sb.append(f.getName());
    	for (f = f.getParentFile(); f != null; f = f.getParentFile()) {
    		sb.append('_'+f.getName());
    	}
    	// Drop the trailing separator left by a root parent
    	if (sb.length() > 0 && sb.charAt(sb.length()-1) == '_')
    		sb.deleteCharAt(sb.length()-1);
    	// Each call appends one line: original path, a tab, then the flattened name. A file
    	// referenced twice gets two lines and is written twice to the same target.
    	indexFile.write(name + "\t" + sb.toString());
    	indexFile.newLine();
    	return sb.toString();
    }

    /**
     *	Loads an XML document into a Document object using JAXP.
     *
     *	@param script Full pathname of the file to load.
     *	@return Document object loaded and parsed from the file.
     */
    private static Document loadFile(String script)
    {
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	DocumentBuilder db = null;
    	try {
    		// External entities are not resolved
    		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		db = dbf.newDocumentBuilder();
    		File f = new File(script);
    		return db.parse(f);
    	} catch (Exception e) {
    		System.out.println(Debug.exceptionMessage("Script2Package.loadFile()"));
    		e.printStackTrace();
    		System.exit(1);
    		return null;
    	}
    }

    private static boolean createDir(File dir)
    {
    	System.out.println("Create Dir... " + dir.getName());
    	// An existing directory counts as success, while an existing plain file at that path is a
    	// failure.
    	if (dir.exists()) {
    		if (dir.isDirectory())
    			return true;
    		System.out.println("Location is not a directory");
    		return false;
    	}
    	// mkdir creates only the last path level, so the parent of the output directory must
    	// already exist.
    	if (dir.mkdir())
    		return true;
    	System.out.println("Directory could not be created");
    	return false;
    }
    private static void copyFile(File source, File dest)
    throws IOException
    {
    	// A missing source is skipped without error, and no copy is made.
    	if (!source.exists())
    		return;
    	FileInputStream  in = new FileInputStream(source);
        // An existing destination is truncated and overwritten.
        FileOutputStream out = new FileOutputStream(dest);
        // Copies in chunks of up to 4096 bytes until read returns -1 at end of file.
        byte[] buf = new byte[4096];
        int    count;
        while ( (count = in.read(buf)) != -1 ) {
            out.write(buf, 0, count);
        }
        out.close();
        in.close();
    }

    private static boolean copyDirectory(File srcDir, File dstDir)
    throws IOException
    {
    	// listFiles returns null when srcDir is missing or is not a directory. The target is still
    	// created and the call reports success.
    	File [] files = srcDir.listFiles();
    	if (! createDir(dstDir))
    		return false;
    	if (files == null)
    		return true;
    	// Only the entries directly inside srcDir are handled, each copied under its own name with
    	// no renaming and no index line.
    	for (File f : files) {
    		copyFile(f,
    				new File(dstDir, f.getName()));

    	}
    	return true;
    }
}
