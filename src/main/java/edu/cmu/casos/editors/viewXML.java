package edu.cmu.casos.editors;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Entry point that loads an XML document and shows it as a tree.
 */
public class viewXML extends JFrame {

        /** Base directory for icons */
        public static final String icons = "etc" + File.separator + "icons" + File.separator;
        /** Base directory for library components */
        public static final String lib = "lib" + File.separator;

        public static String cwd;

        /**
         * Main method. Flags can be passed to this method as identified in
         * {@link #usage}.
         * 
         * @param args
         *                command-line arguments
         */
        public static void main(String[] args) throws Exception {
                // A failed look-and-feel change is only reported; the viewer still opens with the
                // default look.
                try {
                        UIManager
                                        .setLookAndFeel(UIManager
                                                        .getSystemLookAndFeelClassName());
                } catch (Exception ex) {
                        System.out.println("Cannot change look and feel");
                }
                String fileName = null;
                // More than one argument prints usage and exits with status 1; no argument opens
                // an empty document.
                if (args.length > 1) {
                        usage();
                }
                else {
                        if (args.length > 0) {
                                fileName = args[0];
                        }
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();

                        // Parse the input to create a org.w3c.dom.Document instance to
                        // represent the parsed XML.
                        Document document;
                        if (fileName != null) {
                        	// Passing a file URI rather than the raw path lets relative paths and
                        	// names with spaces resolve; parse errors propagate out of main.
                        	document = builder.parse(new File(fileName).toURI().toString());
                        }
                        else {
                                // A new empty document has no root element, so getDocumentElement
                                // returns null below.
                                document = builder.newDocument();
                        }

                        // Now get the document's root
                        Element root = document.getDocumentElement();
                        XMLTreeModel model;

                        if (root != null) {
                                model = new XMLTreeModel(root);
                        }
                        else {
                                model = new XMLTreeModel();
                        }

                        // Create a JTree
                        JTree tree = new JTree();

                        // Add an icon to each type of node
                        tree.setCellRenderer(new NodeRenderer());

                        tree.setModel(model);

                        // root may be null here when no file was given.
                        new XMLGUI(tree, root).setVisible(true);

                        // Expansion is skipped for the empty document, which has no nodes to show.
                        if (fileName != null) { // Make sure we display the start of
                                // the document immediately
                                tree.updateUI();
                                XMLGUI.expandJTree(tree, 2);
                        }
                }
        }

        /**
         * Outputs usage and exits on bad command-line.
         */
        private static void usage() {
                System.err
                                .println("Usage: java viewXML <XML file>\n"
                                                + "  <XML file>                   The XML document to use\n");
                // Exits, so main never continues past the usage branch.
                System.exit(1);

        }
}
