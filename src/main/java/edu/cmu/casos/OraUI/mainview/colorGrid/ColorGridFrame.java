/*
 * Shows one graph at a time in a ColorGridPanel, with a combo box above it to switch graphs and
 * menus to save the grid as an image or toggle headers. One constructor takes graphs straight from
 * a meta-matrix. The other builds a scratch MetaMatrix from fuzzy groups, holding one
 * group-to-member network per member nodeset, with membership degrees as edge weights. reload
 * rebuilds those scratch networks and swaps them into the existing combo box. Choosing a graph
 * replaces the grid panel with a new one. Construction needs this order: combo box, grid, menus,
 * then layout, because layoutStuff adds the combo box and the grid panel.
 */
package edu.cmu.casos.OraUI.mainview.colorGrid;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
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
   * Swapped for a new panel on every combo selection, so outside code should not keep a reference
   * to it.
   */
  private ColorGridPanel gridPanel;
  private JComboBox comboBox;
  /**
   * Kept in a field so reload can detach it while refilling the combo box.
   */
  private ActionListener comboListener;
  private MetaMatrix metaMatrix;
  private JPanel topPanel = new JPanel(new BorderLayout());
  private JMenuBar menuBar;

  public ColorGridFrame(OraController oraController, MetaMatrix metaMatrix) {
    super(oraController.getPreferencesModel());

    this.metaMatrix = metaMatrix;


    setDefaultBounds();
    restorePreferredLocation();

    // Graph 0 is shown first, matching the combo box's first item.
    initializeComboBox(this.metaMatrix.getGraphList());
    initializeGridWithGraph(this.metaMatrix.getGraph(0));
    initializeOtherStuff();
    layoutStuff();
  }

  /**
   * This path only reads nodesets from the argument and does not assign the metaMatrix field.
   */
  public ColorGridFrame(OraController oraController, List<? extends FuzzyGroup> fuzzyGroups, MetaMatrix metaMatrix) {
    super(oraController.getPreferencesModel());

    setDefaultBounds();
    restorePreferredLocation();

    Set<Graph> graphs = new HashSet<Graph>();

    // A copy that holds only nodeset ids and types, so member nodes can be recreated under the
    // same ids and the caller's matrix is never changed.
    MetaMatrix mm = new MetaMatrix("No One Should Ever See This");
    for (Nodeset ns : metaMatrix.getNodesets()) {
      mm.getOrCreateNodeClass(ns.getId(), ns.getType());
    }

    // find a free name for the grouping nodeset
    boolean worked = false;
    int index = 1;
    Nodeset ns = null;
    // Tries "grouping 1", "grouping 2", and so on, moving on whenever createNodeset throws. The
    // index found is also used in the network names below.
    while (!worked) {
      try{
        ns = mm.createNodeset("grouping " + index, "group");
        worked = true;
      } catch (Exception ex){
        index++;
      }
    }

    // Group i becomes node "Group_(i+1)" in the grouping nodeset, giving the grid one row per
    // group.
    for (int i = 0; i < fuzzyGroups.size(); i++) {
      FuzzyGroup group = fuzzyGroups.get(i);
      //Row added to the matrix
      OrgNode groupNode = ns.createNode("Group_" +(i+1), "Group " + (i+1));
      for (OrgNode stakeholder : group.getMembers()) {
        double membership = group.getMembership(stakeholder);
        //Column added to the matrix
        OrgNode s = mm.getOrCreateNodeClass(stakeholder.getContainer().getId(), stakeholder.getContainer().getType()).getOrCreateNode(stakeholder.getId(), stakeholder.getTitle());

        Nodeset nodeset = s.getContainer();
        // getOrCreate gives one network per member nodeset; members from two nodesets with ids A
        // and B yield "A grouping 1" and "B grouping 1".
        Graph network = mm.getOrCreateNetwork(nodeset.getId() + " grouping " + index, ns, nodeset);
        network.createEdge(groupNode, s, (float) membership);
        // The set removes the repeat adds of one network; combo order follows the set's iteration
        // order, not creation order.
        graphs.add(network);
      }
    }

    //Add the graphs to the drop down
    List<Graph> graphList = new ArrayList<Graph>();
    graphList.addAll(graphs);
    initializeComboBox(graphList);
    //Load the first one in
    Graph[] graphArray = graphs.toArray(new Graph[0]);
    initializeGridWithGraph(graphArray[0]);
    initializeOtherStuff();
    layoutStuff();
  }

  public void reload(List<? extends FuzzyGroup> fuzzyGroups, MetaMatrix metaMatrix) {
    Set<Graph> graphs = new HashSet<Graph>();
    MetaMatrix mm = new MetaMatrix("No One Should Ever See This");
    for (Nodeset ns : metaMatrix.getNodesets()) {
      mm.getOrCreateNodeClass(ns.getId(), ns.getType());
    }

    // find a free name for the grouping nodeset
    boolean worked = false;
    int index = 1;
    Nodeset ns = null;
    while (!worked) {
      try{
        ns = mm.createNodeset("grouping " + index, "group");
        worked = true;
      } catch (Exception ex){
        index++;
      }
    }

    for (int i = 0; i < fuzzyGroups.size(); i++) {
      FuzzyGroup group = fuzzyGroups.get(i);
      //Row added to the matrix
      OrgNode groupNode = ns.createNode("Group_" +(i+1), "Group " + (i+1));
      for (OrgNode stakeholder : group.getMembers()) {
        double membership = group.getMembership(stakeholder);
        //Column added to the matrix
        OrgNode s = mm.getOrCreateNodeClass(stakeholder.getContainer().getId(), stakeholder.getContainer().getType()).getOrCreateNode(stakeholder.getId(), stakeholder.getTitle());

        Nodeset nodeset = s.getContainer();
        Graph network = mm.getOrCreateNetwork(nodeset.getId() + " grouping " + index, ns, nodeset);
        network.createEdge(groupNode, s, (float) membership);
        graphs.add(network);
      }
    }

    List<Graph> graphList = new ArrayList<Graph>();
    graphList.addAll(graphs);

    // With the listener detached, removing and adding items does not call setGraph once per item.
    comboBox.removeActionListener(comboListener);
    comboBox.removeAllItems();
    for (Graph graph : graphList) {
      comboBox.addItem(graph);
    }
    comboBox.addActionListener(comboListener);
    Graph[] graphArray = graphs.toArray(new Graph[0]);
    // The first graph is loaded into the current panel; the listener is back in place before index
    // 0 is selected, so that selection passes through it.
    gridPanel.loadGraph(graphArray[0]);
    comboBox.setSelectedIndex(0);
    this.validate();
    this.repaint();
    System.out.println("reload");
  }

  protected void setDefaultBounds() {
    this.setBounds(0, 0, 800, 600);
  }

  private void initializeOtherStuff() {
    setTitle("Color Grid");

    menuBar = new JMenuBar();

    //    File
    JMenu fileMenu = new JMenu("File");
    // save image
    JMenuItem saveImageItem = new JMenuItem("Save Image as...");
    fileMenu.add(saveImageItem);
    saveImageItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveImageDialog();
      }});

    // save image grayscale
    JMenuItem saveImageGrayscaleItem = new JMenuItem("Save Image as... (Grayscale)");
    fileMenu.add(saveImageGrayscaleItem);
    saveImageGrayscaleItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveImageGrayscaleDialog();
      }});

    // Close
    JMenuItem closeItem = new JMenuItem("Close");
    fileMenu.add(closeItem);
    closeItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Hides the frame rather than disposing it, so it keeps its state and can be shown again.
        ColorGridFrame.this.setVisible(false);
      }});

    //    Options
    JMenu optionsMenu = new JMenu("Options");
    // Headers
    JMenuItem headersItem = new JMenuItem("Toggle Headers");
    optionsMenu.add(headersItem);
    headersItem.addActionListener(new ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        toggleHeaders();
      }

    });

    menuBar.add(fileMenu);
    menuBar.add(optionsMenu);
    this.setJMenuBar(menuBar);
  }

  private void toggleHeaders() {
    gridPanel.toggleHeaders();
  }

  private void saveImageDialog() {
    CasosFileChooser imageFileChooser = new CasosFileChooser(getPreferencesModel());
    imageFileChooser.setAcceptAllFileFilterUsed(false);
    // Each setFileFilter call adds a choice and selects it, so the last allowed format is selected
    // by default.
    for (Format f : Arrays.asList(Format.values())) {
      if(f == Format.PDF) continue;
      if(f == Format.ORA) continue;
      if(f == Format.SVG) continue;
      if(f == Format.TIFF) continue;
      imageFileChooser.setFileFilter(f.getFilter());
    }
    int response = imageFileChooser.showSaveDialog(this);
    // The format is taken from whichever filter is selected when the dialog closes, even if the
    // user cancelled; it is used only on approval.
    String description =  imageFileChooser.getFileFilter().getDescription();
    Format format = Format.fromDescription(description);
    if (response == JFileChooser.APPROVE_OPTION) {
      String imageStr = imageFileChooser.getSelectedFile().getAbsolutePath();
      if (imageStr.length() == 0)
        return;
      File file = null;
      try {
        file = writeImageToFile(imageStr, format, false);
        JOptionPane.showMessageDialog(this, "<html>" + "Image file saved to: <br>"
            + file.getAbsolutePath());
      } catch (IOException e) {
        // Write failures are only printed; the user gets no message.
        e.printStackTrace();
      }

    }
  }

  private void saveImageGrayscaleDialog() {
    CasosFileChooser imageFileChooser = new CasosFileChooser(getPreferencesModel());
    imageFileChooser.setAcceptAllFileFilterUsed(false);
    for (Format f : Arrays.asList(Format.values())) {
      if(f == Format.PDF) continue;
      if(f == Format.ORA) continue;
      if(f == Format.SVG) continue;
      if(f == Format.TIFF) continue;
      imageFileChooser.setFileFilter(f.getFilter());
    }
    int response = imageFileChooser.showSaveDialog(this);
    String description =  imageFileChooser.getFileFilter().getDescription();
    Format format = Format.fromDescription(description);
    if (response == JFileChooser.APPROVE_OPTION) {
      String imageStr = imageFileChooser.getSelectedFile().getAbsolutePath();
      if (imageStr.length() == 0)
        return;
      File file = null;
      try {
        // Same flow as saveImageDialog except the image is rendered in grayscale.
        file = writeImageToFile(imageStr, format, true);
        JOptionPane.showMessageDialog(this, "<html>" + "Image file saved to: <br>"
            + file.getAbsolutePath());
      } catch (IOException e) {
        e.printStackTrace();
      }

    }
  }

  private File writeImageToFile(String outFileStr, Format format, boolean grayscale) throws IOException {
    BufferedImage image = null;

    String extension = format.getExtension();
    // The test is case-sensitive: "grid" becomes "grid.png", and "grid.PNG" becomes
    // "grid.PNG.png".
    if (!outFileStr.endsWith("." + extension))
      outFileStr += "." + extension;

        File outFile = new File(outFileStr);
    // Pixels are rendered and written only for PNG and JPEG; for any other format the path is
    // returned without writing a file.
    if(format == Format.PNG || format == Format.JPEG){
      if (image == null)
        image = prepareImage(grayscale);
      writePixelImage(image, format, outFile);
    }

    return outFile;
  }


  private BufferedImage prepareImage(boolean grayscale) {
    BufferedImage image;
    if(grayscale){
        // The image covers the grid's full size, not just the visible area. TYPE_BYTE_GRAY turns
        // the colors to gray as they are drawn.
        image = new BufferedImage(gridPanel.getTotalGridWidth(),
      gridPanel.getTotalGridHeight(), BufferedImage.TYPE_BYTE_GRAY);
    } else {
        image = new BufferedImage(gridPanel.getTotalGridWidth(),
      gridPanel.getTotalGridHeight(), BufferedImage.TYPE_INT_RGB);
    }
    Graphics2D g2d = image.createGraphics();
    gridPanel.paintSpecial(g2d);
    return image;
  }

  private void writePixelImage(BufferedImage image, Format format, File output) throws IOException {
    String extension = format.getExtension();
    boolean retVal = ImageIO.write(image, extension, output);
    // ImageIO.write returns false when it has no writer for the extension. This becomes a
    // RuntimeException, which the save dialogs' IOException handlers do not catch.
    if (retVal == false)
      throw new RuntimeException("Format: " + format + " could not be found");

  }

  private void initializeGridWithGraph(Graph graph) {
    // Only builds the panel; the caller must add it to the layout.
    gridPanel = new ColorGridPanel();
    gridPanel.initialize(graph);
  }

  private void initializeComboBox(List<Graph> graphs) {
    comboBox = new JComboBox();
    for (Graph graph : graphs)
      comboBox.addItem(graph);
    // Reads the selected graph from the event's source and rebuilds the grid for it.
    comboListener = new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        @SuppressWarnings("unchecked")
        JComboBox comboBox = (JComboBox)e.getSource();
        Graph selectedGraph = (Graph)comboBox.getSelectedItem();
        setGraph(selectedGraph);
      }
    };
    comboBox.addActionListener(comboListener);
  }

  private void layoutStuff() {
    Container root = this.getContentPane();
    root.setLayout(new BorderLayout());

    // The combo box and grid both sit in topPanel, which fills the frame's content pane.
    root.add(topPanel, BorderLayout.CENTER);

    topPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    topPanel.add(comboBox, BorderLayout.NORTH);
    topPanel.add(gridPanel, BorderLayout.CENTER);
  }

  private void setGraph(Graph graph) {
    // The old panel is removed and a new one added in its place; validate and repaint are needed
    // because the container may already be on screen.
    topPanel.remove(gridPanel);
    gridPanel = new ColorGridPanel();
    gridPanel.initialize(graph);
    topPanel.add(gridPanel, BorderLayout.CENTER);
    topPanel.validate();
    topPanel.repaint();
  }

  /**
   * Create a color grid with these fuzzy groups.
   */
  public static ColorGridFrame createColorGrid(MetaMatrix metaMatrix, List<? extends FuzzyGroup> fuzzyGroups, OraController oraController){

    // Builds the frame and makes it visible, returning it so the caller can reload it with new
    // groups later.
    ColorGridFrame colorGridFrame = new ColorGridFrame(oraController, fuzzyGroups, metaMatrix);

    colorGridFrame.setVisible(true);
    return colorGridFrame;
  }

  public static ColorGridFrame createColorGrid(MetaMatrix metaMatrix, OraController oraController){
    ColorGridFrame colorGridFrame = new ColorGridFrame(oraController, metaMatrix);
    colorGridFrame.setVisible(true);
    return colorGridFrame;
  }


}
