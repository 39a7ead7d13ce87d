/*
 * A leaf tree node for one profile XML resource, read from a plain file, a jar entry, a zip entry
 * or over http. getNote loads the resource lazily through ConfigurationParser, keeps the parsed
 * configuration in userProfile and caches its "Notes" field in note, so later calls return the
 * cached text without parsing again. A left click pushes that note into the chooser's note display
 * and records this node as the panel's last selected file node. Jar and zip reads use the parent
 * folder node's open jar file or zip stream, so an entry set with setJarEntry or setZipEntry needs
 * a parent that holds that source.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.ParserUtils;
import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.configuration.ConfigurationParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.zip.ZipEntry;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PResourceLocatorFileNode extends ParserNode{
	
	Boolean isHttp=false;
	/**
	 * je and ze choose the source; when both are null, getNote falls back to reading fullPath as a
	 * file, and if both are set the jar branch wins because it is tested first.
	 */
	public JarEntry je=null;
	public ZipEntry ze=null;
	public String profileName; 
	
	public URL bookURL;
	public PResourceLocatorFolderNode parent=null;
	public File actualFNameURL=null;
	public String note=null;
	public String fullPath;
	public CasosCemapConfiguration userProfile=null;
	public PResourceLocatorFileNode(String name){
		super(name,"");
		profileName=name;
	}
	
	
	/**
	 * The node is its own user object, and its popup menu offers a single "Delete This" item wired
	 * to the inherited deleteThisListener.
	 */
	public PResourceLocatorFileNode(AnyNode partnerNode, String profileName,PResourceLocatorFolderNode parent, File fname, String fnamefp){
		super(profileName,"");
		this.parent=parent;
		this.profileName=profileName;
		this.actualFNameURL=fname;
		setUserObject(this);
       	this.fullPath=fnamefp;
		setPartnerAnyNode(partnerNode);
		rightClickMenu = new JPopupMenu("PRootTablesetsNode");
		JMenuItem deleteItem; rightClickMenu.add(deleteItem=new JMenuItem("Delete This"));
		deleteItem.addActionListener(deleteThisListener);
	} 

	
	@Override public String toString(){
		return profileName;
	}
	public File getFNameURL(){
		return actualFNameURL;
	}
	@Override public boolean isLeaf(){return true;}
	
	
	// Getter for property fullPath.
    public String getFullPath() {
        return fullPath;
    }    
    
    // Setter for property fullPath.
    public void setFullPath(String path) {
        this.fullPath=path;
    }
	/**
	 * Once note is set, the method returns it at once. The http call returns nothing here but
	 * fills note as a side effect, so a later branch (for example the file-name branch) just hands
	 * that cached value back.
	 */
	public String getNote() {
		if (note != null) return note;
		if (isAHttpFile()) getNoteFromHttp(fullPath);
		if (isAJarEntry()) {
			if (note==null) {
				try {
					// On an exception the message is printed and note stays null, so the next call
					// tries the jar entry again.
					InputStream is=parent.jarfile.getInputStream(je);
					note=getNoteFromInputStream(is);
				} catch (IOException e){
					System.out.println("PResourceLocatorFileNode.getNote() IOException" + e);
				} catch (Exception e) {
					System.out.println("PResourceLocatorFileNode.getNote() Exception" + e);
				}
			}
			return note;
		} else if (isAZipEntry()) {
			if (note==null) {
				// The zip branch reads the parent's shared stream rather than opening the entry
				// itself, and has no exception handling.
				InputStream is = parent.zipfileInputStream;
				note=getNoteFromInputStream(is);
			}
			return note;
		}  else  { 
			return getNoteFromFileName();
	    } 
	}
  
	 public CasosCemapConfiguration getCasosCemapConfiguration() {
		 return userProfile;
	 }
	  
	/**
	 * If parsing fails, note keeps fullPath, so the display shows the path instead of a note.
	 * Because of the cache, a later setFullPath does not cause a new parse.
	 */
	public String getNoteFromFileName() {
		if (note==null) {
			note= "";
			userProfile=ConfigurationParser.buildFromXMLFile(fullPath);
			note=fullPath;
			if (userProfile!=null) {
				note = userProfile.getFld("Notes");
			}
		}
		return note;
	}
	
	 public String getNoteFromFileObj(File file) {
		 if (note==null) {
				note= "";
				userProfile=ConfigurationParser.buildFromXMLFileObj(file);
				note=fullPath;
				if (userProfile!=null) {
					note = userProfile.getFld("Notes");
				}
			}
			return note;
	 }
	 /**
	  * The whole response is read into a string by slurpURL before parsing; a failed parse leaves
	  * note equal to fullPath.
	  */
	 public String getNoteFromHttp(String httpString) {
		 System.out.println("Inside getNoteFromHttp"+httpString);
		 if (note==null) {
				note= "";
				String xml=ParserUtils.slurpURL(httpString);
				userProfile=ConfigurationParser.buildFromXMLString(xml);
				note=fullPath;
				if (userProfile!=null) {
					note = userProfile.getFld("Notes");
				}
			}
			return note;
	 }
	 
	 /**
	  * Unlike the file and http variants, a failed parse here leaves note as "" rather than the
	  * path.
	  */
	 public String getNoteFromInputStream(InputStream is) {
		 if (note==null) {
				note= "";
				userProfile=ConfigurationParser.buildFromXMLInputStream(is);
				if (userProfile!=null) {
					note = userProfile.getFld("Notes");
				}
			}
			return note;
	 }
	 
	/**
	 * Copies the stream in 4096-byte chunks until read returns zero or less, closes both streams,
	 * then parses the text and overwrites userProfile without touching the note cache.
	 */
	public CasosCemapConfiguration getCasosCemapConfigurationFromInputStreamXXXXXX(InputStream is) {
		String xmlString="";
		 try {
			 ByteArrayOutputStream out = new ByteArrayOutputStream();		
			 byte[] buf = new byte[4096];
			
			 // copy input stream to buffered output stream
			 int readCount;
			 while((readCount= is.read(buf, 0, buf.length)) > 0){
				 out.write(buf, 0, readCount);
			 }
			 out.flush();
			 out.close();
			 is.close();
			
			 //Get the resulting string from the buffered output stream.
			 xmlString= out.toString();
			
			 } catch (IOException e){System.out.println("getNoteFromInputStream Exception: "+e);}
		 System.out.println("ProfileChooser6.ProfileNode.getECFromInputStream() xml:"+xmlString);
		 userProfile=ConfigurationParser.buildFromXMLString(xmlString);
		 return userProfile;
	 }
	
	 
	 /**
	  * The parsed configuration goes into a local variable that hides the field, so userProfile is
	  * left as it was.
	  */
	 public String getNoteFromBufferedInputStreamXXXXXX(BufferedInputStream is) {
			int BUFFER = 2048;
			if (note==null) {
				note= "";
				String xmlString="";
				 System.out.println("ProfileChooser6.ProfileNode.getNoteFromBufferedInputStream() xml:"+xmlString);
				 CasosCemapConfiguration userProfile=ConfigurationParser.buildFromXMLString(xmlString);
				 if (userProfile!=null) {
					note = userProfile.getFld("Notes");
				}
			}
			return note;
	 }
	 
	 /**
	  * The answer comes from the partner configuration node's attributes, not from je, ze or the
	  * path.
	  */
	 public Boolean isAHttpFile(){
		 return partnerAnyNode.hasAttr("");
	 }
	 public Boolean isAJarEntry(){
		 if (je!=null) {
			 return true;
		 } else {
			 return false;
		 }
	 }
	 public Boolean isAZipEntry(){
		 if (ze!=null) {
			 return true;
		 } else {
			 return false;
		 }
	 }
	 public void setJarEntry(JarEntry je){this.je=je;}
	 public void setZipEntry(ZipEntry ze){this.ze=ze;}
	 /**
	  * All three branches do the same thing; the first click triggers the lazy load inside
	  * getNote, and nothing is shown unless a chooser frame exists.
	  */
	 @Override public void nodeWasLeftClicked()
	 {
		 System.out.println("in PResourceLocatorFileNode.nodeWasLeftClicked()");
	    	 JPanel displayPanel=getJTree().treePRootNode.getDetailsJPanel();
	    	 
	    	 if (displayPanel!=null) {
	    		 System.out.println("PResourceLocatorFileNode.nodeWasLeftClicked()");
	    		 
	    	 }
	    	 if (getPChooserFrame()!=null) {
		    	 if (isAJarEntry()) {
		    		 	 if (getNoteFieldDisplayHostTabbedPane()!=null)  getNoteFieldDisplayHostTabbedPane().setText(getNote());
		    		 	 if (getPJPanel()!=null)   getPJPanel().lastSelectedFileNode = this;
		    		
		    	 } else if (isAZipEntry()) {
	    		 		if (getNoteFieldDisplayHostTabbedPane()!=null) getNoteFieldDisplayHostTabbedPane().setText(getNote());
	    		 		if (getPJPanel()!=null)   getPJPanel().lastSelectedFileNode = this;
		    		} else {
		    			if (getNoteFieldDisplayHostTabbedPane()!=null) getNoteFieldDisplayHostTabbedPane().setText(getNote());
		    			if (getPJPanel()!=null)   getPJPanel().lastSelectedFileNode = this;
		    		}
		    	 
	    	 }
	    	 System.out.println("done PResourceLocatorFileNode.nodeWasLeftClicked()");
	 }
}
