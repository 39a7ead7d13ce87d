/*
 * Receives parser callbacks and builds an in-memory tree of DynamicNetwork XML elements (meta
 * matrices, node classes, nodes, networks, links and properties), then writes it as XML when the
 * parse completes. startStatistics must run first, because it reads the destination network file
 * and four text directories from the statistics map; an empty value turns the matching output off.
 * Each add call creates a Node under the given parent, which links itself into that parent, and
 * returns it as the handle the parser passes back when adding children. Message, new, forwarded
 * and subject-line text bypass the tree and go straight to one file per message id in their
 * directory.
 */
package edu.cmu.casos.parser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class HardFileParserCallBack extends ParserCallBack
{

	int count = 0;

	String fileName = "";
	String dirName = "";
	String newDirName = "";
	String forwardedDirName = "";
	String subjectLineDirName = "";
	/**
	 * Set by addDynamicNetwork; while it is null, output is the placeholder "<empty></empty>".
	 */
	private Node root;

	// Not persisting -- potentially memory intensive
    @Override
    public Boolean getPersistSetting(){
    	return false;
     }
     
     @Override
     public void completedParse( ) {
    	 
    	 System.out.println("COMPLETED PARSE SAVE");
    	 
    	 // The file is written only when a destination name was given; write errors are printed,
    	 // not thrown.
    	 if( fileName.length() > 0 ) {
	    	 try {
				// Creates or truncates the file, and writes UTF-8 to match the encoding that the
				// prolog declares.
				PrintWriter pw = new PrintWriter(fileName, "UTF-8");
				xmlToPrintWriter( pw );
				pw.close( );
	    	 } catch ( IOException e ) {
	    		// Write errors are reported
	    		System.out.println("completedParse Error: " + e);
	    	 }
    	 }
    	 return;
     }

     
     public void xmlToPrintWriter( PrintWriter pw ) {
    	 getXMLToPrintWriter( pw );
     }
     
    @Override
    public void addDynetMLString(String statsText ) {
    	return;
    }

    @Override
    public Object addDynamicNetwork( ) {
    	Node obj;
		obj = new Node( null, "DynamicNetwork" );
		// Each call replaces the root, so only the most recent DynamicNetwork tree is written.
		root = obj;
		return root;
    }

    public Object addMetaMatrix( Object parentObj, String timePeriod ) {
       	Node obj;
    	obj = new Node( (Node) parentObj, "MetaMatrix");
		// addForceAttr stores even an empty string, so an empty period is still written as
		// timePeriod=''.
		obj.addForceAttr("timePeriod", timePeriod);
    	return obj;
    }

	@Override
	public Object addMetaMatrix( Object parentObj, String timePeriod, String id ) {
       	Node obj;
    	obj = new Node( (Node) parentObj, "MetaMatrix");
		obj.addForceAttr("timePeriod", timePeriod);
		obj.addForceAttr("id", id);
    	return obj;
	}

	@Override
	public Object addNodes( Object parentObj ) {
       	Node obj;
    	obj = new Node( (Node) parentObj, "nodes");
    	return obj;
	}
	
	@Override
	public Object addNodeset( Object parentObj, String idAttr, String typeAttr ) {
		Node obj;
		// The element written for a nodeset is "nodeclass", with both id and type always present.
		obj = new Node( (Node) parentObj, "nodeclass");
		obj.addForceAttr("id", idAttr);
		obj.addForceAttr("type", typeAttr);
		return obj;
	}

	@Override
	public Object addNode( Object parentObj, String idAttr ) {
		Node obj;
		obj = new Node( (Node) parentObj, "node");
		obj.addForceAttr("id", idAttr);
		return obj;
	}  
	
	
	@Override
	public Object addNetworks( Object parentObj ) {
       	Node obj;
    	obj = new Node( (Node) parentObj, "networks");
    	return obj;
	}

   	@Override
   	public Object addGraph( Object parentObj, String idAttr, String sourceAttr, String targetAttr, String isDirected ) {
    	Node obj;
    	// A graph becomes a "network" element, and isDirected is copied as text without checking.
    	obj = new Node( (Node) parentObj, "network");
		obj.addForceAttr("id", idAttr);
		obj.addForceAttr("source", sourceAttr);
		obj.addForceAttr("target", targetAttr);
		obj.addForceAttr("isDirected", isDirected);
    	return obj;
    }

    @Override
    public Object addEdge( Object parentObj, String sourceAttr, String targetAttr, String valueAttr, String typeAttr ) {
       	Node obj;
    	obj = new Node( (Node) parentObj,"link");
		obj.addForceAttr("source", sourceAttr);
		obj.addForceAttr("target", targetAttr);
		obj.addForceAttr("value", valueAttr);
		obj.addForceAttr("type", typeAttr);
    	return obj;
    }

    @Override
    public void updateEdgeValue( Object edgeObj, String valueAttr  ) {
    	// A link's value is fixed when addEdge creates it; later updates are ignored.
    	return;
    }

    @Override
    public Object addProperty( Object parentObj, String nameAttr, String typeAttr, String valueAttr ) {
    	Object obj = null;
    	// The property is stored on the parent node and null is returned, so a property has no
    	// handle for children; reusing a name replaces the earlier value.
    	Node pObj = (Node) parentObj;
    	pObj.addProperty( nameAttr, typeAttr, valueAttr );
       	return obj;
    }
    
    @Override
    public void addMsgText( String msgId, String msgText ) {
    	// Open the file
		String textDirName = dirName;
		// An empty directory setting skips the write, so no text file is produced.
		if( dirName.length( ) > 0 ) {
			try
	   		{
	    		// Each message id names one file in the directory, and FileWriter truncates any
	    		// earlier file with that id. Names that resolve outside the directory throw here
	    		// and are reported by the catch below.
	    		BufferedWriter out = new BufferedWriter(new FileWriter(fileInDir(textDirName, msgId)));
	    		out.write(msgText);
	    		out.close();
	   		}
	   		catch (IOException e)
	   		{
	   			System.out.println("addMsgText Error: " + e);
	   		}
		}
		return;
   }
 
    @Override
    public void addNewText( String msgId, String msgText ) {
    	// Open the file
		String textDirName = newDirName;
		if( newDirName.length( ) > 0 ) {
			try
	   		{
	    		BufferedWriter out = new BufferedWriter(new FileWriter(fileInDir(textDirName, msgId)));
	    		out.write(msgText);
	    		out.close();
	   		}
	   		catch (IOException e)
	   		{
	   			System.out.println("addNewText Error: " + e);
	   		}
		}
		return;
    }
    
    @Override
    public void addForwardedText( String msgId, String msgText ) {
    	// Open the file
		String textDirName = forwardedDirName;
		if( forwardedDirName.length( ) > 0 ) {
			try
	   		{
	    		BufferedWriter out = new BufferedWriter(new FileWriter(fileInDir(textDirName, msgId)));
	    		out.write(msgText);
	    		out.close();
	   		}
	   		catch (IOException e)
	   		{
	   			System.out.println("addForwardedText Error: " +  e );
	   		}
		}
		return;
    }
    
    @Override
    public void addSubjectLineText( String msgId, String subjectLineText ) {
		// Open the file
		String textDirName = subjectLineDirName;
		if( subjectLineDirName.length( ) > 0 ) {
			try
	   		{
	    		BufferedWriter out = new BufferedWriter(new FileWriter(fileInDir(textDirName, msgId)));
	    		out.write(subjectLineText);
	    		out.close();
	   		}
	   		catch (IOException e)
	   		{
	   			System.out.println("addSubjectLineText Error: " + e);
	   		}
		}
		return;
    }
    
    /**
     * Canonicalizes both paths, which resolves ".." and links, then requires the target to begin
     * with the base plus a separator. With dir "/data/out", the name "a.txt" gives
     * "/data/out/a.txt" and passes, while "../x.txt" gives "/data/x.txt" and throws. The added
     * separator stops "/data/outside/f" from matching "/data/out", and an empty name resolves to
     * the base itself, which also fails.
     */
    private static File fileInDir( String dir, String name ) throws IOException {
    	File base = new File( dir ).getCanonicalFile();
    	File target = new File( base, name ).getCanonicalFile();
    	String prefix = base.getPath();
    	if( !prefix.endsWith( File.separator ) ) {
    		prefix = prefix + File.separator;
    	}
    	if( !target.getPath().startsWith( prefix ) ) {
    		throw new IOException( "File name outside of directory: " + name );
    	}
    	return target;
    }

    @Override
    public void parseError( String errorExplaination ) {
    	return;
    }
    
    @Override
    public void startStatistics( HashMap folderStats ) {
    	// Each stored value becomes an output destination; an empty string disables that output in
    	// the methods above.
    	fileName = (String) folderStats.get( "DestFileNetwork" );
    	dirName = (String) folderStats.get( "DestDirText" );
    	newDirName = (String) folderStats.get( "DestDirNewText" );
    	forwardedDirName = (String) folderStats.get( "DestDirForwardedText" );
    	subjectLineDirName = (String) folderStats.get( "DestDirSubjectLine" );
    	return;
    }

	@Override
	public void addFullRawMsg(String fullRawMsg) {
		return;
	}

	@Override
	public void startNextMsg() {
		return;
	}

   	@Override
   	public Object addXMLChild( Object parentObj, String tagName ) {
       	// Generic XML children and attributes are not added to the tree; null is returned as the
       	// handle.
       	return null;  		
   	}
 
    @Override
    public Object addXMLAttribute( Object parentObj, String name, String value ) {
       	return null;  		
   	}
    
    public String getXML(  )
    {
    	String xml = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>";
    	xml = xml +  getXMLNoProlog( );
    	return xml;
    }
    
    public String getXMLNoProlog(  )
    {
    	String xml = "";
    	if ( root != null ) {
    		xml = xml + root.toXMLString( );
    	} else {
    		xml = xml + "<empty></empty>";
    	}
    	return xml;
    }

    public void getXMLToPrintWriter( PrintWriter pw  )
    {
       	pw.println("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
    	getXMLNoPrologToPrintWriter( pw );
    }
    
    /**
     * Output goes to pw; the returned string is always empty.
     */
    public String getXMLNoPrologToPrintWriter( PrintWriter pw  )
    {
    	String xml = "";
    	if ( root != null ) {
    		root.toXMLStringToPrintWriter( pw );
    	} else {
        	pw.println("<empty></empty>");
    	}
    	return xml;
    }

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String f) {
		this.fileName = f;
	}
    
    /**
     * One XML element. Attributes, properties and children are kept in HashMaps, so attribute and
     * property order in the output follows hash iteration, not the order in which they were added.
     */
    private class Node 
    {

    	 private String tagName;
    	 private Node parentObj;
    	 private HashMap children = new HashMap( );
    	 /**
    	  * Orders children by the rank that getTagOrderValue gives each tag.
    	  */
    	 private Comparator byTag = new Comparator( ) {
    		    public int compare( Object obj1, Object obj2 ) {
    			  Node obj1Node = (Node) obj1;
    			  Node obj2Node = (Node) obj2;
    			  return obj1Node.compareTagOrderTo(obj2Node);
    		    }
    	};
        private HashMap attrs = new  HashMap( );
        private HashMap properties = new  HashMap( );
        private int childCount = 0;

		public Node( Node pObj, String tName )
		{
			tagName = tName;
			parentObj = pObj;
			if( parentObj != null ) {
				parentObj.addChild( this );
			}
		}

		public String getTagName() {
			return tagName;
		}

		public void addAttr( String name, String val ) {
			if( val != "" ) {
				addForceAttr(name, val);
			}
			return;
		}
		
		public void addForceAttr( String name, String val ) {
			attrs.put(name, val );
			return;
		}
		
		public void addProperty( String name, String type,  String val) {
			// Properties are stored as an concatenated object
			properties.put(name,  val + "\t" + type );
			return;
		}
		
		public void addChild (Node cObj) {
			// The counter is incremented before the put, so keys run 1, 2, 3…, and childCount
			// equals the number of children; the writers use it to test for an empty element.
			childCount++;
			children.put( childCount , cObj);
			return;
		}

		// Orders children: other tags first, then nodes, then networks
		public int compareTagOrderTo( Node otherObj ) {
			// Ranks are only 0 to 2, so the subtraction cannot overflow; networks (2) against
			// nodes (1) gives 1, placing networks after nodes.
			return this.getTagOrderValue() - otherObj.getTagOrderValue();
		}
		
		// Currently only accomadate two possible sortings
		private int getTagOrderValue( ) {
			if( tagName == "nodes" ) {
				return 1;
			}
			if( tagName.equals("networks") ) {
				return 2;
			}
			return 0;
		}
		
		// Handle Properties
		public String toXMLString(  ) {
			String xml = "";
			xml  = xml + "<" + tagName ;
			// Attribute order follows the hash map, not insertion order; values are written
			// escaped.
			for ( Object attr : attrs.keySet() ) {
				String value = (String)attrs.get(attr);
				xml  = xml + " " + (String)attr + "='" + ParserUtils.escapeXml(value) + "'";
			}
			
			
			
			if( properties.size( ) > 0 ) {
				// <properties>
				xml = xml + "><properties>"; 
				ArrayList a1=new ArrayList(properties.keySet());  
				for ( int i = 0; i < a1.size( ); i++ ) {
					String name = a1.get( i ).toString( );
					String dataPacket = (String)properties.get(name);
					String[] s = dataPacket.split("\t");
					String val = s[0];
					
					// Could have no type
					xml = xml + "<property name='" +  ParserUtils.escapeXml(name) + "' value='" + ParserUtils.escapeXml(val) + "'" ;
					// split drops trailing empty strings, so a stored "v\t" whose type is empty
					// yields one element and no type attribute.
					if( s.length > 1 ) {
						String type = s[1];
						if( type.isEmpty( ) ) {
							type = "String";
						}
						xml  = xml + " type='" + type + "'";
					}
					xml  = xml + "/>";	
				}
				// </properties> 
				xml  = xml + "</properties";
			}

			// Properties must come first
			if( childCount + properties.size( ) == 0 ) {
				// An element with no children and no properties is closed as a self-closing tag.
				xml  = xml + "/>\n";
			} else {
				xml  = xml + ">\n";
			    // Create an array of the values
			    ArrayList a1=new ArrayList(children.values());  

			    // Sort by tag type -- nodes before networks
			    Collections.sort(a1, byTag); 
			    
			    for ( int i = 0; i < a1.size( ); i++ ) {
			    	Node child = (Node) a1.get(i);
			    	xml  = xml + child.toXMLString( );
			    }
				xml  = xml + "</" +  tagName + ">";
			}
			return xml;
		}

		/**
		 * Produces the same markup as toXMLString, but prints each piece to pw instead of building
		 * one large string.
		 */
		public void toXMLStringToPrintWriter( PrintWriter pw ) {
			pw.print("<" + tagName );
			for ( Object attr : attrs.keySet() ) {
				String value = (String)attrs.get(attr);
				pw.print(" " + attr + "='" + ParserUtils.escapeXml(value) + "'");
			}
			
			if( properties.size( ) > 0 ) {
				// <properties>
				pw.print( "><properties>"); 
				ArrayList a1=new ArrayList(properties.keySet());  
				for ( int i = 0; i < a1.size( ); i++ ) {
					String name = a1.get( i ).toString( );
					String dataPacket = (String)properties.get(name);
					String[] s = dataPacket.split("\t");
					String val = s[0];
					
					// Could have no type
					pw.print( "<property name='" +  ParserUtils.escapeXml(name) + "' value='" + ParserUtils.escapeXml(val) + "'" );
					if( s.length > 1 ) {
						String type = s[1];
						if( type.isEmpty( ) ) {
							type = "String";
						}
						pw.print( " type='" + type + "'");
					}
					pw.print("/>");	
				}
				// </properties> 
				pw.print("</properties");
			}

			// Properties must come first
			if( childCount + properties.size( ) == 0 ) {
				pw.println("/>");
			} else {
				pw.println(">");
			    // Create an array of the values
			    ArrayList a1=new ArrayList(children.values());  

			    // Sort by tag type -- nodes before networks
			    Collections.sort(a1, byTag); 
			    
			    for ( int i = 0; i < a1.size( ); i++ ) {
			    	Node child = (Node) a1.get(i);
			    	child.toXMLStringToPrintWriter( pw );
			    }
				pw.println("</" +  tagName + ">");
			}
		}
    };

}
