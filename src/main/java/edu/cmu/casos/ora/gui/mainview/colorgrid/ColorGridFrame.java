/*
 * Window that shows one graph at a time in a ColorGridPanel, with a combo box above it for
 * switching to another graph. One constructor lists every graph of a given meta-matrix. The other,
 * and reload, build a scratch meta-matrix from fuzzy groups: each group becomes a node in a new
 * group nodeset, linked to its members by edges weighted with their membership. The File menu
 * saves the current grid as a PNG or JPEG image, in colour or grayscale. Each constructor has to
 * create the combo box and the grid panel before layoutStuff, because layoutStuff places both
 * components.
 */
package edu.cmu.casos.ora.gui.mainview.colorgrid;

import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.ImageBuilder.Format;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ColorGridFrame extends CasosFrame {

    /**
     * Replaced by setGraph whenever the combo selection changes; reload instead loads the new
     * graph into the existing panel.
     */
    private ColorGridPanel gridPanel;

    private JComboBox comboBox;
    /**
     * Kept in a field so that reload can detach it while the combo box is repopulated and attach
     * it again afterwards.
     */
    private ActionListener comboListener;


    // We want access to the metamatrix
    private MetaMatrix metaMatrix;

    // Pane for showing grid
    private JPanel topPanel = new JPanel(new BorderLayout());

    // Menus
    private JMenuBar menuBar;

    public ColorGridFrame(OraController oraController, MetaMatrix metaMatrix) {
        super(oraController.getPreferencesModel());
        this.metaMatrix = metaMatrix;
        setDefaultBounds();
        restorePreferredLocation();
        // The combo box lists every graph of the meta-matrix, and the grid opens on graph 0.
        initializeComboBox(this.metaMatrix.getGraphs());
        initializeGridWithGraph(this.metaMatrix.getGraph(0));
        initializeOtherStuff();
        layoutStuff();
    }

    public ColorGridFrame(OraController oraController, List<? extends FuzzyGroup> groups, MetaMatrix originalMetaMatrix) {
        super(oraController.getPreferencesModel());
        setDefaultBounds();
        restorePreferredLocation();
        Set<Graph> graphs = new HashSet<Graph>();

        // Scratch meta-matrix that holds only the derived group networks. Copying the original
        // nodeset ids and types means member nodes are recreated under nodesets with the same ids.
        MetaMatrix mm = new MetaMatrix("No One Should Ever See This");
        // Copy the nodesets (ids and types only) of the original meta-matrix
        for (Nodeset nodeset : originalMetaMatrix.getNodesets()) {
            mm.getOrCreateNodeset(nodeset.getId(), nodeset.getType());
        }

        // this is NOT the nodeset listed, it is a NEW one, that will be owned by the proposed 
        // metamatrix. it uses a fraction of the nodes from the original org-metamatrix, but contains
        // a whole new nodeset (with name "grouping n")
        Nodeset nodeset = null;
        int grouping = 1;
        boolean done = false;
        // Next make sure we aren't trying to create a nodeset with a duplicate title
        while (! done) {
            try {
                nodeset = mm.createNodeset("grouping " + grouping, "group");
                done = true;
            }
            catch (Exception e) {
                grouping++;
            }
        }

        // For every group create a group node.
        for (int i = 0; i < groups.size(); i++) {
            FuzzyGroup group = groups.get(i);
            OrgNode groupNode = nodeset.createNode("Group_" + (i+1), "Group " + (i+1)); // group goes along the rows; row label is NODE TITLE
            // for every node and probability find/make the node and make edge to cluster node
            for (OrgNode orionNode : group.getMembers()) {
                double membership = group.getMembership(orionNode);
                // The member is found or created under the nodeset with its original container's
                // id and type, so a member that appears in several groups maps to a single node.
                OrgNode newNode = mm.getOrCreateNodeset(orionNode.getContainer().getId(), orionNode.getContainer().getType()).getOrCreateNode(orionNode.getId(), orionNode.getTitle());
                Nodeset ns = newNode.getContainer();
                // One network per member nodeset: with grouping 1, all members from nodeset
                // "agent" land in "agent grouping 1". getOrCreateNetwork returns that same graph
                // for later members, and the set collapses the repeated adds into one entry.
                String netname = ns.getId() + " grouping " + grouping;
                Graph newGraph = mm.getOrCreateNetwork(netname, nodeset, ns);
                // Membership is narrowed to float for the edge weight.
                newGraph.createEdge(groupNode, newNode, (float)membership);
                graphs.add(newGraph);
            }
        }

        List<Graph> lst = new ArrayList<Graph>();
        lst.addAll(graphs);

        initializeComboBox(lst);
        // The first element of the set is shown. If there are no groups, or all groups are empty,
        // an empty network over the group nodeset is shown instead.
        if (graphs.isEmpty()) {
            initializeGridWithGraph(mm.getOrCreateNetwork("grouping " + grouping, nodeset, nodeset));
        } else {
            // The graph shown first is whichever comes first in the set's array, which is the same
            // iteration order that filled the combo list.
            initializeGridWithGraph(graphs.toArray(new Graph[0])[0]);
        }
        initializeOtherStuff();
        layoutStuff();
    }

    /**
     * Rebuilds the scratch meta-matrix in the same way as the grouping constructor, but updates
     * the existing combo box and grid panel in place instead of creating new ones.
     */
    public void reload(List<? extends FuzzyGroup> groups, MetaMatrix originalMetaMatrix) {
        Set<Graph> graphs = new HashSet<Graph>();

        MetaMatrix mm = new MetaMatrix("No One Should Ever See This");
        // Copy the nodesets (ids and types only) of the original meta-matrix
        for (Nodeset nodeset : originalMetaMatrix.getNodesets()) {
            mm.getOrCreateNodeset(nodeset.getId(), nodeset.getType());
        }

        // this is NOT the nodeset listed, it is a NEW one, that will be owned by the proposed 
        // metamatrix. it uses a fraction of the nodes from the original org-metamatrix, but contains
        // a whole new nodeset (with name "grouping n")
        Nodeset nodeset = null;
        int grouping = 1;
        boolean done = false;
        // Next make sure we aren't trying to create a nodeset with a duplicate title
        while (! done) {
            try {
                nodeset = mm.createNodeset("grouping " + grouping, "group");
                done = true;
            }
            catch (Exception e) {
                grouping++;
            }
        }

        // For every group create a group node.
        for (int i = 0; i < groups.size(); i++) {
            FuzzyGroup group = groups.get(i);
            OrgNode groupNode = nodeset.createNode("Group_" + (i+1), "Group " + (i+1)); // group goes along the rows; row label is NODE TITLE
            // for every node and probability find/make the node and make edge to cluster node
            for (OrgNode orionNode : group.getMembers()) {
                double membership = group.getMembership(orionNode);
                OrgNode newNode = mm.getOrCreateNodeset(orionNode.getContainer().getId(), orionNode.getContainer().getType()).getOrCreateNode(orionNode.getId(), orionNode.getTitle());
                Nodeset ns = newNode.getContainer();
                String netname = ns.getId() + " grouping " + grouping;
                Graph newGraph = mm.getOrCreateNetwork(netname, nodeset, ns);
                newGraph.createEdge(groupNode, newNode, (float)membership);
                graphs.add(newGraph);
            }
        }

        List<Graph> lst = new ArrayList<Graph>();
        lst.addAll(graphs);

        // The listener is detached while the combo box is refilled, so the changes made during
        // repopulation do not reach setGraph.
        comboBox.removeActionListener(comboListener);
        ComboBoxUtils.populate(comboBox, lst);
        comboBox.addActionListener(comboListener);
        // If there are no group networks, the grid panel loads an empty square network over the
        // group nodeset. Otherwise it loads the first graph, and index 0 is selected so the combo
        // box matches it.
        if (graphs.isEmpty()) {
            gridPanel.loadGraph(mm.getOrCreateNetwork("grouping " + grouping, nodeset, nodeset));
        } else {
            gridPanel.loadGraph(graphs.toArray(new Graph[0])[0]);
            comboBox.setSelectedIndex(0);
        }
        // The window is validated and repainted so that the refreshed grid and combo contents
        // appear.
        this.validate();
        this.repaint();
        System.out.println("reload");
    }


    protected void setDefaultBounds() {
        setBounds(0, 0, 800, 600);
    }

    private void initializeOtherStuff() {
        this.setTitle("Color Grid");
        menuBar = new JMenuBar();

        // MENU: FILE
        JMenu menu = new JMenu("File");
        JMenuItem mi = new JMenuItem("Save Image as...");
        menu.add(mi);
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                saveImageDialog();
            }
        });
        mi = new JMenuItem("Save Image as... (Grayscale)");
        menu.add(mi);
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                saveImageGrayscaleDialog();
            }
        });
        mi = new JMenuItem("Close");
        menu.add(mi);
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setVisible(false);
            }
        });

        JMenu menu2 = new JMenu("Options");
        mi = new JMenuItem("Toggle Headers");
        menu2.add(mi);
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                toggleHeaders();
            }
        });

        menuBar.add(menu);
        menuBar.add(menu2);
        this.setJMenuBar(menuBar);
    }

    private void toggleHeaders() {
        gridPanel.toggleHeaders();
    }

    /**
     * Offers one file filter per Format except PDF, ORA, SVG and TIFF; with the accept-all filter
     * disabled, the filter set last is the one selected when the chooser opens. The output format
     * is read from the description of the filter the user ends on.
     */
    private void saveImageDialog() {
        CasosFileChooser fileChooser = new CasosFileChooser(getPreferencesModel());
        fileChooser.setAcceptAllFileFilterUsed(false);
        List<Format> suffixes = Arrays.asList(Format.values());
        for (Format suffix : suffixes) {
            if (suffix == Format.PDF || suffix == Format.ORA || suffix == Format.SVG || suffix == Format.TIFF) {
                continue;
            }
            fileChooser.setFileFilter(suffix.getFilter());
        }
        int option = fileChooser.showSaveDialog(this);
        Format format = Format.fromDescription(fileChooser.getFileFilter().getDescription());
        if (option == JFileChooser.APPROVE_OPTION) {
            String filename = fileChooser.getSelectedFile().getAbsolutePath();
            if (! filename.isEmpty()) {
                File file = null;
                try {
                    // Any IOException is printed and leaves file null, so no confirmation is
                    // shown. The RuntimeException from writePixelImage is not caught here.
                    file = writeImageToFile(filename, format, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file != null) {
                    JOptionPane.showMessageDialog(this, "<html>Image file saved to: <br>" + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Same flow as saveImageDialog, except that it passes true so the image is drawn into a
     * grayscale raster.
     */
    private void saveImageGrayscaleDialog() {
        CasosFileChooser fileChooser = new CasosFileChooser(getPreferencesModel());
        fileChooser.setAcceptAllFileFilterUsed(false);
        List<Format> suffixes = Arrays.asList(Format.values());
        for (Format suffix : suffixes) {
            if (suffix == Format.PDF || suffix == Format.ORA || suffix == Format.SVG || suffix == Format.TIFF) {
                continue;
            }
            fileChooser.setFileFilter(suffix.getFilter());
        }
        int option = fileChooser.showSaveDialog(this);
        Format format = Format.fromDescription(fileChooser.getFileFilter().getDescription());
        if (option == JFileChooser.APPROVE_OPTION) {
            String filename = fileChooser.getSelectedFile().getAbsolutePath();
            if (! filename.isEmpty()) {
                File file = null;
                try {
                    file = writeImageToFile(filename, format, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file != null) {
                    JOptionPane.showMessageDialog(this, "<html>Image file saved to: <br>" + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Appends the format's extension when it is missing: "grid" saved as PNG becomes "grid.png".
     * Only PNG and JPEG are actually written; for any other format the File is returned without
     * anything being written.
     */
    private File writeImageToFile(String filename, Format format, boolean grayscale) throws IOException {
        BufferedImage image = null;

        // Force correct extension on filename
        String extension = format.getExtension();
        if (! filename.endsWith("." + extension)) {
            filename += ("." + extension);
        }

        // Write it to file; only pixel formats are written
        File file = new File(filename);
        if (format == Format.PNG || format == Format.JPEG) {
            if (image == null) {
                image = prepareImage(grayscale);
            }
            writePixelImage(image, format, file);
        }

        return file;
    }

    /**
     * The image is as large as the whole grid, not just the visible part. With TYPE_BYTE_GRAY, the
     * colours that paintSpecial draws are stored as gray levels.
     */
    private BufferedImage prepareImage(boolean grayscale) {
        BufferedImage image;
        if (grayscale) {
            image = new BufferedImage(gridPanel.getTotalGridWidth(),
                    gridPanel.getTotalGridHeight(),
                    BufferedImage.TYPE_BYTE_GRAY);
        } else {
            image = new BufferedImage(gridPanel.getTotalGridWidth(),
                    gridPanel.getTotalGridHeight(),
                    BufferedImage.TYPE_INT_RGB);
        }

        Graphics2D graphics2D = image.createGraphics();
        gridPanel.paintSpecial(graphics2D);
        return image;
    }

    private void writePixelImage(BufferedImage image, Format format, File file) throws IOException {
        // ImageIO.write returns false when no writer exists for the extension name; that case is
        // turned into an unchecked exception instead of being ignored.
        if (! ImageIO.write(image, format.getExtension(), file)) {
            throw new RuntimeException("Format: " + format + " could not be found");
        }
    }

    /**
     * Creates the panel but does not add it to the window; layoutStuff does that later.
     */
    private void initializeGridWithGraph(Graph graph) {
        gridPanel = new ColorGridPanel();
        gridPanel.initialize(graph);
    }

    private void initializeComboBox(List<Graph> graphs) {
        comboBox = new JComboBox();
        for (Graph graph1 : graphs) {
            comboBox.addItem(graph1);
        }
        // Every combo action rebuilds the grid for the selected graph through setGraph.
        comboListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox) e.getSource();
                Graph g = (Graph) cb.getSelectedItem();
                ColorGridFrame.this.setGraph(g);
            }
        };
        comboBox.addActionListener(comboListener);
    }

    private void layoutStuff() {
        Container thePane = getContentPane();
        thePane.setLayout(new BorderLayout());
        thePane.add(topPanel, BorderLayout.CENTER);
        topPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // The combo box sits at the top of the padded panel and the grid fills the rest of it.
        topPanel.add(comboBox, BorderLayout.NORTH);
        topPanel.add(gridPanel, BorderLayout.CENTER);

    }

    /**
     * Swaps in a new panel for g instead of reusing the old one. validate and repaint are needed
     * so that the container lays out and shows the new child.
     */
    private void setGraph(Graph g) {
        topPanel.remove(gridPanel);
        gridPanel = new ColorGridPanel();
        gridPanel.initialize(g);
        topPanel.add(gridPanel, BorderLayout.CENTER);
        topPanel.validate();
        topPanel.repaint();
    }

    /**
     * Both factories build the frame and make it visible before returning it, so callers receive a
     * window that is already shown.
     */
    public static ColorGridFrame createColorGrid(MetaMatrix metaMatrix, List<? extends FuzzyGroup> groups, OraController oraController) {
        ColorGridFrame frame = new ColorGridFrame(oraController, groups, metaMatrix);
        frame.setVisible(true);
        return frame;
    }

    public static ColorGridFrame createColorGrid(MetaMatrix metaMatrix, OraController oraController) {
        ColorGridFrame frame = new ColorGridFrame(oraController, metaMatrix);
        frame.setVisible(true);
        return frame;
    }
}
