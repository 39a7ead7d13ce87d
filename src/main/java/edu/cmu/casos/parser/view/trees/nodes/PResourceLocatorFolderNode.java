/*
 * Models a folder in the parser's resource-locator tree and fills it with PResourceLocatorFileNode
 * children, one per .xml file it finds. The files come from one of three sources: a local disk
 * directory, a classpath resource folder (either an unpacked directory or entries inside a jar),
 * or a remote archive read as a zip stream over a URL connection. The populating methods share the
 * fields url, groupIsInAJar and fileObj, and getFileObj reads the first two, so they must be set
 * before it runs. When flagged as a file chooser, a left click opens the shared file dialog and
 * inserts the chosen .xml file as the first child. The insert goes into both the Swing tree and
 * the partner configuration node.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.ParserUtils;
import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.ConfigurationParser;
import edu.cmu.casos.parser.configuration.ResourceLocatorFile;
import edu.cmu.casos.parser.configuration.ResourceLocatorFolder;
import edu.cmu.casos.parser.configuration.Tableset;
import edu.cmu.casos.parser.view.PMainFrame;
import edu.cmu.casos.parser.view.trees.TreeModelCustom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class PResourceLocatorFolderNode extends ParserNode {
    /**
     * Set to true only by setLocalDiskDir; nothing else in this class reads it apart from its
     * getter.
     */
    Boolean isALocalDiskDir = false;
    public URL url;
    /**
     * Stays null until setIsAJavaResourceDir (after a non-null url) or setIsAHttpJar assigns it,
     * and getFileObj unboxes it, so getFileObj must not run before then.
     */
    Boolean groupIsInAJar;
    public URI uri;
    String protocol;
    String host;
    int port;
    String file;
    String ref;
    String path;
    /**
     * The url file part with %20 decoded, cut to what follows the last '!', so
     * "file:/opt/app.jar!/profiles" becomes "/profiles"; it is unchanged when there is no '!'.
     */
    String filePathWithoutJarEntryName;
    URI uriForJarFileObj;
    /**
     * Directory path with each %20 turned back into a space; it is the prefix of the full path
     * handed to every child built from a directory listing.
     */
    String filePathWithoutEncodingForSpaces;
    File fileObj = null;
    JarFile jarfile = null;
    /**
     * Stream over the remote archive, opened and closed inside setIsAHttpJar.
     */
    ZipInputStream zipfileInputStream = null;

    Boolean isAJavaResourceDir = false;
    public String profilesName;
    /**
     * Selects which branch nodeWasLeftClicked takes: the file dialog when true, clearing the
     * selection state when false.
     */
    public Boolean isAFileChooser = false;
    public Boolean isALabel = false;

    /**
     * Passes the label and the closed-folder icon to ParserNode and makes the node its own user
     * object; toString then supplies profilesName as its text.
     */
    public PResourceLocatorFolderNode(String profilesName) {
        super(profilesName, "closedFolder.gif");
        this.profilesName = profilesName;
        setUserObject(this);
        ActionListener addTabUI2A = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    model.reload();
                }
            }
        };
        ActionListener addTabUI2B = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    PRootTablesetsNode tpsRoot = (PRootTablesetsNode) selectedNode;
                    AnyNode tablesetsAnyNode = selectedNode.getPartnerAnyNode();
                    ParserUtils.showFeatureNotImplementedMsg();

                    String name = JOptionPane.showInputDialog(jTree,
                            "Enter Template Name:");
                    // A cancelled dialog returns null, so no Tableset child is added to the
                    // partner node.
                    if (name == null) return;
                    Tableset newTablesetNode = (Tableset) tablesetsAnyNode.addChild(new Tableset(name));
                    String xmlFile = "file:C:/Documents and Settings/jdoe/My Documents/Projects/dataSets/embassy.xml";
                    newTablesetNode.createFromDynetMLFile(xmlFile);
                    System.out.println(newTablesetNode.toXML());
                    System.out.println("tpsRoot" + tpsRoot);
                }
            }
        };
        ActionListener refreshTreeUIActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    model.reload();
                }
            }
        };
        ActionListener addTabSectionRowsUIActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    model.reload();
                }
            }
        };


        // Every add item below is built disabled, so the submenus show but do nothing; only
        // "Delete This" is wired to a listener.
        rightClickMenu = new JPopupMenu("RootNode");
        JMenu addNewFileMenu;
        JMenuItem addNewLocalDiskFile;
        JMenuItem addNewInternetFile;
        JMenuItem addNewWebServiceFile;
        addNewFileMenu = new JMenu("Add New Resource File");
        addNewFileMenu.add(addNewLocalDiskFile = new JMenuItem("Local Disk"));
        addNewLocalDiskFile.setEnabled(false);
        addNewFileMenu.add(addNewInternetFile = new JMenuItem("Internet"));
        addNewInternetFile.setEnabled(false);
        addNewFileMenu.add(addNewWebServiceFile = new JMenuItem("Web Service"));
        addNewWebServiceFile.setEnabled(false);
        JMenu addExistingFileMenu;
        JMenuItem addExistingLocalDiskFile;
        JMenuItem addExistingInternetFile;
        JMenuItem addExistingJavaResourceFile;
        JMenuItem addExistingCEMAPFile;
        JMenuItem addExistingWebServiceFile;
        addExistingFileMenu = new JMenu("Add Existing Resource File");
        addExistingFileMenu.add(addExistingLocalDiskFile = new JMenuItem("Local Disk"));
        addExistingLocalDiskFile.setEnabled(false);
        addExistingFileMenu.add(addExistingInternetFile = new JMenuItem("Internet"));
        addExistingInternetFile.setEnabled(false);
        addExistingFileMenu.add(addExistingJavaResourceFile = new JMenuItem("Resource in This Profile"));
        addExistingJavaResourceFile.setEnabled(false);
        addExistingFileMenu.add(addExistingCEMAPFile = new JMenuItem("CEMAP Resource"));
        addExistingCEMAPFile.setEnabled(false);
        addExistingFileMenu.add(addExistingWebServiceFile = new JMenuItem("Web Service"));
        addExistingWebServiceFile.setEnabled(false);
        JMenu addNewFolderMenu;
        JMenuItem addNewPlainFolder;
        JMenuItem addNewLocalDiskFolder;
        JMenuItem addNewInternetFolder;
        JMenuItem addNewWebServiceFolder;
        addNewFolderMenu = new JMenu("Add New Resource Folder");
        addNewFolderMenu.add(addNewPlainFolder = new JMenuItem("Simple Label Folder"));
        addNewPlainFolder.setEnabled(false);
        addNewFolderMenu.addSeparator();
        addNewFolderMenu.add(addNewLocalDiskFolder = new JMenuItem("Local Disk"));
        addNewLocalDiskFolder.setEnabled(false);
        addNewFolderMenu.add(addNewInternetFolder = new JMenuItem("Internet"));
        addNewInternetFolder.setEnabled(false);
        addNewFolderMenu.add(addNewWebServiceFolder = new JMenuItem("Web Service"));
        addNewWebServiceFolder.setEnabled(false);
        JMenu addExistingFolderMenu;
        JMenuItem addExistingPlainFolder;
        JMenuItem addExistingLocalDiskFolder;
        JMenuItem addExistingInternetFolder;
        JMenuItem addExistingJavaResourceFolder;
        JMenuItem addExistingCEMAPFolder;
        JMenuItem addExistingWebServiceFolder;
        addExistingFolderMenu = new JMenu("Add Existing Resource Folder");
        addExistingFolderMenu.add(addExistingPlainFolder = new JMenuItem("Simple Label Folder"));
        addExistingPlainFolder.setEnabled(false);
        addExistingFolderMenu.addSeparator();
        addExistingFolderMenu.add(addExistingLocalDiskFolder = new JMenuItem("Local Disk"));
        addExistingLocalDiskFolder.setEnabled(false);
        addExistingFolderMenu.add(addExistingInternetFolder = new JMenuItem("Internet"));
        addExistingInternetFolder.setEnabled(false);
        addExistingFolderMenu.add(addExistingJavaResourceFolder = new JMenuItem("Resource in This Profile"));
        addExistingJavaResourceFolder.setEnabled(false);
        addExistingFolderMenu.add(addExistingCEMAPFolder = new JMenuItem("CEMAP Resource"));
        addExistingCEMAPFolder.setEnabled(false);
        addExistingFolderMenu.add(addExistingWebServiceFolder = new JMenuItem("Web Service"));
        addExistingWebServiceFolder.setEnabled(false);

        rightClickMenu.add(addNewFileMenu);
        rightClickMenu.add(addExistingFileMenu);

        rightClickMenu.add(addNewFolderMenu);
        rightClickMenu.add(addExistingFolderMenu);

        JMenuItem i;
        // deleteThisListener comes from ParserNode; it is the one active action in this popup.
        rightClickMenu.add(i = new JMenuItem("Delete This"));
        i.addActionListener(deleteThisListener);
    }


    public String toString() {
        return profilesName;
    }

    /**
     * Always false, so the tree treats this node as a folder that can hold children even while it
     * has none.
     */
    public boolean isLeaf() {
        return false;
    }

    public String getNote() {
        return "";
    }

    public void setIsAFileChooser(Boolean value) {
        isAFileChooser = value;
    }

    public boolean isAFileChooser() {
        return isAFileChooser;
    }

    /**
     * Two modes: as a file chooser it lets the user pick a file and adds it as a new child, then
     * selects and clicks that child; otherwise it only clears the note text and the remembered
     * selection.
     */
    public void nodeWasLeftClicked() {

        System.out.println("in PResourceLocatorFolderNode.nodeWasLeftClicked() JTREE: tab count" + getJTree().getNoteDisplayTabbedPane().getTabCount());
        // Needs the note tabbed pane to hold at least one tab, because getTabComponentAt(0) is
        // called with no count check.
        PMainFrame.ButtonTabComponent btc = (PMainFrame.ButtonTabComponent) getJTree().getNoteDisplayTabbedPane().getTabComponentAt(0);
        System.out.println("JTREE2:" + btc);
        System.out.println("JTREE2 pChooserFrame:" + pChooserFrame);
        if (isAFileChooser()) {
            if (getNoteFieldDisplayHostTabbedPane() != null) getNoteFieldDisplayHostTabbedPane().setText("FILE CHOOSER");
            System.out.println("HEREEEEEEEEEEEEEEEEEEEEEE A2");
            // Restricts the shared chooser to plain files before showing it, since directories are
            // not valid picks here.
            pChooserFrame.fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            System.out.println("HEREEEEEEEEEEEEEEEEEEEEEE B2");
            int returnVal = pChooserFrame.fc.showOpenDialog(pJPanel);
            JFileChooser fc = pChooserFrame.fc;
            // Cancel or an error in the dialog leaves the tree and the partner node untouched.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File fileObj = pChooserFrame.fc.getSelectedFile();
                System.out.println("HEREEEEEEEEEEEEEEEEEEEEE C2");
                String filename = fileObj.getName();
                filename.replace(".xml", "");
                // A file that does not exist or whose name does not end in ".xml" is dropped
                // without a message.
                if (!fileObj.exists()) return;
                if (!fileObj.getName().endsWith(".xml")) return;
                ResourceLocatorFile newAnyNode = new ResourceLocatorFile(filename);
                PResourceLocatorFileNode newLocatorFileNode = new PResourceLocatorFileNode(newAnyNode, filename, this, fileObj, fileObj.getAbsolutePath());

                newLocatorFileNode.setPartnerAnyNode(newAnyNode);
                // The partner node keeps the absolute path under the "localDiskFile" attribute,
                // which is how the chosen file's location is kept in the configuration.
                newAnyNode.setAttr("localDiskFile", fileObj.getAbsolutePath());
                // Inserting at index 0 here and at position 0 in the partner folder below keeps
                // the Swing children and the configuration children in the same order.
                insert(newLocatorFileNode, 0);
                ResourceLocatorFolder fileChooserAnyNode = (ResourceLocatorFolder) getPartnerAnyNode();

                fileChooserAnyNode.addChildAtPos(0, newAnyNode);

                System.out.println("HEREEEEEEEEEEEEEEEEEEEEE D2");

                System.out.println("HEREEEEEEEEEEEEEEEEEEEEE d getJTree()" + getJTree());
                System.out.println("HEREEEEEEEEEEEEEEEEEEEEE d getPJPanel()" + getPJPanel());
                System.out.println("HEREEEEEEEEEEEEEEEEEEEEE d getNoteFieldDisplayHostTabbedPane()" + getNoteFieldDisplayHostTabbedPane());
                if (getJTree() != null) getJTree().setLastSelectedNode(newLocatorFileNode);
                if (getPJPanel() != null) getPJPanel().lastSelectedFileNode = newLocatorFileNode;
                if (getNoteFieldDisplayHostTabbedPane() != null) getNoteFieldDisplayHostTabbedPane().setText(newLocatorFileNode.getNote());
                if (getJTree() != null) {
                    // Reloading only the new node's subtree refreshes its display without
                    // collapsing the rest of the tree.
                    DefaultTreeModel model = (DefaultTreeModel) getJTree().getModel();
                    model.reload(newLocatorFileNode);
                }


                // The root-to-node path is used both to scroll the new node into view and to make
                // it the selection.
                TreeNode[] path = newLocatorFileNode.getPath();
                TreePath tp = new TreePath(path);
                if (getJTree() != null) getJTree().scrollPathToVisible(tp);
                System.out.println("PATH:" + tp);

                if (getJTree() != null) getJTree().setSelectionPath(tp);
                System.out.println("HEREEEEEEEEEEEEEEEEEEEEE Q2");
                // The tree's one-shot flag is set before the child's click handler runs directly,
                // so the handler acts as if the node had been clicked.
                getJTree().ignoreMousePressedOnce = true;
                newLocatorFileNode.nodeWasLeftClicked();
                getJTree().updateUI();
            }

        } else {
            // Leaving file-chooser mode clears the note pane and both remembered selections, so no
            // earlier file node remains current.
            if (getNoteFieldDisplayHostTabbedPane() != null) getNoteFieldDisplayHostTabbedPane().setText("");
            if (getPJPanel() != null) getPJPanel().lastSelectedFileNode = null;
            if (getJTree() != null) getJTree().setLastSelectedNode(null);
        }
    }
      public void setIsALabel(Boolean value){
        isALabel=value;
    }
     public boolean isALabel(){
        return isALabel;
    }
    public Boolean isALocalDiskDir() {
        return isALocalDiskDir;
    }

    /**
     * Lists a disk directory one level deep, without descending into subfolders. File.list returns
     * null for a non-directory or on an I/O error, which leaves no children. For "C:/data/a%20b"
     * holding "net.xml", the child is labelled "net" and has path "C:/data/a b" + separator +
     * "net.xml".
     */
    public void setLocalDiskDir(String dirString) {
        isALocalDiskDir = true;
        filePathWithoutEncodingForSpaces = dirString.replace("%20", " ");
        fileObj = new File(filePathWithoutEncodingForSpaces);
        System.out.println("in PResourceLocatorFolderNode.setLocalDiskDir() DIRECTORY-C:" + filePathWithoutEncodingForSpaces + "  " + fileObj.isDirectory());
        String[] children = fileObj.list();


        if (children == null) return;
        for (int i = 0; i < children.length; i++) {
            // Get filename of file or directory
            String filename = children[i];
            File f = new File(filename);
            System.out.println(f.getAbsolutePath());
            if (f.getName().endsWith(".xml")) {
                // replace removes every ".xml" in the name, not just the suffix, so "a.xml.xml"
                // becomes "a".
                String fNameNoDotXml = f.getName().replace(".xml", "");
                add(new PResourceLocatorFileNode(new AnyNode(), fNameNoDotXml, this, f, filePathWithoutEncodingForSpaces + File.separatorChar + filename));
            }
        }

    }

    /**
     * In a jar, the part before '!' names the jar itself: "file:/opt/app.jar!/profiles" yields
     * "file:/opt/app.jar", which ParserUtils turns into a URI and then a File. Otherwise the
     * decoded url file part is the directory.
     */
    public File getFileObj() {
        File dir = null;
        if (groupIsInAJar) {
            // the jar file itself is the part before the '!'
            String[] parts = url.getFile().split("!");
            String forURI = parts[0];
            URI uriForJarFileObj = ParserUtils.getResourceURI(forURI);
            dir = new File(uriForJarFileObj);
        } else { //not in a jar
            String fileName = url.getFile().replace("%20", " ");  //constructor does not seem to like space coding
            dir = new File(fileName);
        }

        return dir;
    }

    /**
     * Class.getResource resolves a name without a leading '/' against this class's package and
     * returns null when nothing is found.
     */
    public URL getResourceURL(String resourceName) {
        return getClass().getResource(resourceName);
    }

    public Boolean isAJavaResourceDir() {
        return isAJavaResourceDir;

    }

    /**
     * Finds the classpath folder named by dirURLString and adds a child per .xml file in it. It
     * works whether the folder is a plain directory or lives inside a jar. A missing resource
     * returns early with no children and groupIsInAJar still null.
     */
    public void setIsAJavaResourceDir(String dirURLString) {
        isAJavaResourceDir = true;
        url = getResourceURL(dirURLString);
        System.out.println("In ProfilesDirJavaResourceNode()" + profilesName + " " + dirURLString);
        System.out.println("In ProfilesDirJavaResourceNode() url" + url);
        if (url == null) return;

        groupIsInAJar = false;
        // A "jar" protocol means the resource sits inside an archive, which switches getFileObj
        // and the listing below to the jar branch.
        if (url.getProtocol().equals("jar")) groupIsInAJar = true;
        System.out.println("BBBBBBBBBBBB");
        // Drops the first character, the leading '/', so "/profiles" becomes "profiles" to match
        // jar entry names, which carry no leading slash; dirURLString must therefore be non-empty.
        String wantDirStr = dirURLString.substring(1);
        System.out.println("CCCCCCCCCCCCCCCCCC");

            uri = ParserUtils.getResourceURI(url.getFile().replace("%20", " "));

        System.out.println("In ProfilesDirJavaResourceNode() uri" + uri);
        filePathWithoutJarEntryName = url.getFile().replace("%20", " ");
        int bashPosition = filePathWithoutJarEntryName.lastIndexOf("!");
        if (bashPosition > -1) {
            filePathWithoutJarEntryName = filePathWithoutJarEntryName.substring(bashPosition + 1);
        }

        filePathWithoutEncodingForSpaces = url.getFile().replace("%20", " ");

        protocol = url.getProtocol();
        host = url.getHost();
        port = url.getPort();
        file = url.getFile();
        ref = url.getRef();
        path = url.getPath();
        String authority = url.getAuthority();
        String query = url.getQuery();
        int defaultPort = url.getDefaultPort();
        String userInfo = url.getUserInfo();


        System.out.println("Original URL Object : " + url);
        System.out.println("Protocol            : " + protocol);
        System.out.println("Host                : " + host);
        System.out.println("Port                : " + port);
        System.out.println("File                : " + file);
        System.out.println("Ref                 : " + ref);
        System.out.println("$$$$$$$$$$$$$$$URI FRAGMENT" + uri);

        // In the jar case this is the jar file on disk; otherwise it is the resource directory
        // itself.
        fileObj = getFileObj();

        if (groupIsInAJar) {
            try {
                jarfile = new JarFile(fileObj);
                for (Enumeration x = jarfile.entries(); x.hasMoreElements(); ) {
                    JarEntry je = (JarEntry) x.nextElement();
                    if (je.isDirectory()) continue;
                    System.out.println("3NOT DIR :" + je + "[" + wantDirStr + "]" + je.getName());
                    // contains, not startsWith, so any entry with the folder name anywhere in its
                    // path is taken. For "profiles", both "x/profiles/a.xml" and
                    // "profilesOld/b.xml" match, nested subfolders included.
                    if (je.getName().contains(wantDirStr)) {
                        System.out.println("3GOT ONE:" + je.getName());
                        if (je.getName().endsWith(".xml")) {
                            //make a node to show in the tree
                            String fNameNoDotXml = je.getName().replace(".xml", "");
                            // The label is the last path segment without .xml, so
                            // "profiles/sub/net.xml" gives "net".
                            int lastPos = fNameNoDotXml.lastIndexOf("/");
                            fNameNoDotXml = fNameNoDotXml.substring(lastPos + 1);
                            // Each child gets the jar file plus its entry name, and the JarEntry
                            // itself is attached so the child can read from the archive later.
                            PResourceLocatorFileNode rlfNode = new PResourceLocatorFileNode(new AnyNode(), fNameNoDotXml, this, fileObj, je.getName());
                            rlfNode.setJarEntry(je);
                            add(rlfNode);
                        }
                    }
                } //end for
            } catch (IOException e) {
                // An I/O error stops the scan; children added before it stay in the tree.
                System.out.println("JAR FILE IO EXCEPTION" + e);
            }
        } else {
            //not running in a jar or .war
            System.out.println("DIRECTORY-C:" + filePathWithoutEncodingForSpaces + "  " + fileObj.isDirectory());
            // Same one-level .xml listing as setLocalDiskDir, used when the resource folder is an
            // unpacked directory.
            String[] children = fileObj.list();
            if (children == null) return;
            for (int i = 0; i < children.length; i++) {
                // Get filename of file or directory
                String filename = children[i];
                File f = new File(filename);
                System.out.println(f.getAbsolutePath());
                if (f.getName().endsWith(".xml")) {
                    String fNameNoDotXml = f.getName().replace(".xml", "");
                    add(new PResourceLocatorFileNode(new AnyNode(), fNameNoDotXml, this, f, filePathWithoutEncodingForSpaces + File.separatorChar + filename));
                }
            }
        }
    }

    /**
     * Downloads the archive at dirURLString as a zip stream and turns each .xml entry into a
     * child, parsing its content at once. It keeps the entry's URL-style path and, when parsing
     * succeeds, its "Notes" field as the note. dirURLString must be non-empty because of
     * substring(1).
     */
    public void setIsAHttpJar(String dirURLString) {
        System.out.println("inside PResourceLocatorFolderNode.setIsAHttpJar(): " + dirURLString);
        isAJavaResourceDir = false;
        url = getResourceURL(dirURLString);
        url = getClass().getResource("http://yahoo.com");
        System.out.println("P p p p p p p p p p p p p p p p p p p p p p p p p ");
        System.out.println("inside PResourceLocatorFolderNode.setIsAHttpJar() url: " + url);
        System.out.println("BBBBBBBBBBBBGGGGGGGGGGGGGGGGGGGGGGGGGGGGG");
        String wantDirStr = dirURLString.substring(1);
        System.out.println("CCCCCCCCCCCCCCCCCC");

            // uri and url are replaced by the ParserUtils results, and the fields below are read
            // from that url.
            uri = ParserUtils.getResourceURI(dirURLString);
            url = ParserUtils.getResourceURL(dirURLString);
        System.out.println("In ProfilesDirJavaResourceNode() uri" + uri);
        protocol = url.getProtocol();
        host = url.getHost();
        port = url.getPort();
        file = url.getFile();
        ref = url.getRef();
        path = url.getPath();
        String authority = url.getAuthority();
        String query = url.getQuery();
        int defaultPort = url.getDefaultPort();
        String userInfo = url.getUserInfo();
        System.out.println("Original URL Object : " + url);
        System.out.println("Protocol            : " + protocol);
        System.out.println("Host                : " + host);
        System.out.println("Port                : " + port);
        System.out.println("File                : " + file);
        System.out.println("Ref                 : " + ref);
        System.out.println("$$$$$$$$$$$$$$$URI FRAGMENT" + uri);

        URL jarUrl = null;
        try {
            jarUrl = new URL(url, "jar:" + dirURLString+"!/");
        } catch (IOException e) {
            System.out.println("EXCEPTION" + e);
        }
        System.out.println("ZZZZZZZZZZZZZZZZZZZZZZZAAAAAAA jarUrl" + jarUrl);


        System.out.println("ZZZZZZZZZZZZZZZZZZZZZZZ$$$$$$$$$$$$$$$file Obj" + fileObj);


        // Marks the group as archived so that any later getFileObj call takes the jar branch.
        groupIsInAJar = true;
        try {
            // dirURLString must be an absolute URL; a malformed one throws MalformedURLException,
            // an IOException, and ends in the catch below with no children added.
            URL yahoo = new URL(dirURLString);

            // Open a connection to the archive and read it as a zip stream
            URLConnection yc = yahoo.openConnection();

            zipfileInputStream = new ZipInputStream(yc.getInputStream());
            ZipEntry je = null;
            // getNextEntry moves the stream to the start of the next entry and returns null after
            // the last one.
            while ((je = zipfileInputStream.getNextEntry()) != null) {


                // A directory entry carries no content; it triggers a listing of fileObj like
                // setLocalDiskDir and then moves on.
                if (je.isDirectory()) {
                    System.out.println("DIRECTORY-C:" + filePathWithoutEncodingForSpaces + "  " + fileObj.isDirectory());
                    String[] children = fileObj.list();
                    if (children != null) {
                        for (int i = 0; i < children.length; i++) {
                            // Get filename of file or directory
                            String filename = children[i];
                            File f = new File(filename);
                            System.out.println(f.getAbsolutePath());
                            if (f.getName().endsWith(".xml")) {
                                String fNameNoDotXml = f.getName().replace(".xml", "");
                                add(new PResourceLocatorFileNode(new AnyNode(), fNameNoDotXml, this, f, filePathWithoutEncodingForSpaces + File.separatorChar + filename));
                            }
                        }
                    }
                    continue;
                }
                System.out.println("3NOT DIR :" + je + "[" + wantDirStr + "]" + je.getName());

                // Unlike the jar scan, no folder-name filter applies, so every .xml entry in the
                // archive becomes a child; other files are skipped.
                if (je.getName().endsWith(".xml")) {
                    //make a node to show in the tree
                    String fNameNoDotXml = je.getName().replace(".xml", "");
                    int lastPos = fNameNoDotXml.lastIndexOf("/");
                    fNameNoDotXml = fNameNoDotXml.substring(lastPos + 1);
                    PResourceLocatorFileNode rlfNode = new PResourceLocatorFileNode(new AnyNode(), fNameNoDotXml, this, fileObj, je.getName());
                    ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int chunk;
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // this loop copies exactly one entry's bytes in chunks of up to 8192.
                    while ((chunk = zipfileInputStream.read(buffer)) != -1) {
                        entryBytes.write(buffer, 0, chunk);
                    }
                    byte[] b = entryBytes.toByteArray();
                    rlfNode.fullPath = dirURLString + "!/" + je.getName();
                    // The bytes are decoded with the platform default charset before parsing; a
                    // null result leaves the node's note unset.
                    rlfNode.userProfile = ConfigurationParser.buildFromXMLString(new String(b));
                    if (rlfNode.userProfile != null) {
                        rlfNode.note = rlfNode.userProfile.getFld("Notes");
                    }
                    add(rlfNode);


                }
            }

            zipfileInputStream.close();
        } catch (IOException e) {
            // Any I/O error while connecting or reading ends the scan; children already added
            // remain.
            System.out.println("JAR FILE IO EXCEPTION" + e);
        }

    }
}
