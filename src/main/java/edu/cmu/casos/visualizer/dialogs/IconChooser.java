/*
 * Dialog that shows a scrolling palette of images and assigns the one the user picks to the nodes
 * selected in the visualizer. At construction, the subfolders of the node image directory become
 * combo categories, headed by a Custom entry. Custom lists the images in a folder beside the
 * current meta-matrix file plus any the user loads. Each category's images are held as TGNode
 * objects in nodeArrayMap, laid out three per row in 70-pixel cells, and painted and hit-tested on
 * topPanel. Pressing Ok copies the picked image onto each selected or moused-over node and records
 * where it came from in that node's Image property.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.ImageWizard;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

public class IconChooser extends CasosDialog {
    private VisualizerController controller;
    private JPanel mainpanel;
    /**
     * Keys are the combo's item strings: Custom, or a folder path relative to the node image
     * directory.
     */
    private HashMap<String, List<TGNode>> nodeArrayMap = new HashMap<String,List<TGNode>>();  //Bookkeeping for selection

    /**
     * Offset of the drawing origin inside topPanel. paintAPanel resets it to 0, and both mouse
     * handlers subtract it from the pointer position before hit-testing.
     */
    private int x,y;
    private JComponent topPanel;	//Innner panel that is scrolled
    private JComboBox categoriesCombo;
    /**
     * getDirectories fills this before the combo is built, and the combo is then constructed on
     * this Vector.
     */
    private Vector<String> categories = new Vector();
    private int lastrow, lastcol;   //Grid position for the next added image
    /**
     * The palette panel is never drawn shorter than this value minus 40 pixels.
     */
    private int topPanelDefaultHeight = 400;
    public JButton newImage;
 
    public IconChooser(VisualizerFrame owner, PreferencesModel model){
        super(owner, false, model);
        this.controller = owner.getController();
        // Must run before initializeGUI, which inserts Custom ahead of these names and builds the
        // combo from them.
        getFolders();

        initializeGUI();
        setTitle("Image Chooser");

        this.add(mainpanel);
    }
    
    protected void setDefaultBounds() {
        setBounds(120, 130, 500, 200);
    }
    
    private void getFolders(){
        String basePath = VisualizerConstants.IMAGE_PATH+"node"+VisualizerConstants.separator;
        File f = new File(basePath);
        // Only the side effect on categories is used here; the returned list is not.
        List<File> results = getDirectories(f, "");
    }

    /**
     * Walks the tree depth first and gives each category its path relative to the node image
     * folder, so a child b of a becomes a, the separator and b. Directories whose names start with
     * a dot are still walked but are not offered as categories.
     */
    private List<File> getDirectories(File parent, String pathToParent){
        List<File> list = new ArrayList<File>();
        File[] children = parent.listFiles();
        for(File f : children){
            if(f.isDirectory()){
                list.add(f);
            	if(f.getName().charAt(0) != '.'){
                    categories.add(pathToParent + f.getName() );
            	}
                 list.addAll( getDirectories(f, pathToParent + f.getName() + VisualizerConstants.separator  ) );
            }
        }

        return list;
    }
    private void categoriesClicked(){
        String thisItem = (String) categoriesCombo.getSelectedItem();

        // Custom is matched case-insensitively and reloads from the meta-matrix image folder; any
        // other item is a folder under the node image directory.
        if(thisItem.equalsIgnoreCase("Custom")){
            customCase();
        } else{
            normalCase(thisItem);
        }
        this.repaint();
    }
    private void normalCase(String folder) {
        String newImage = "";
        String basePath = VisualizerConstants.IMAGE_PATH + "node";
        String imagePath = basePath + VisualizerConstants.separator + folder;

        File path = new File(imagePath);
        // drawThisDir appends to the category's existing list; it does not replace it.
        drawThisDir(path, getNodes(folder));  //Draws the directory, and adds TGNodes to the folder's list.
    }


    private void initializeGUI(){
        mainpanel = new JPanel();
        mainpanel.setLayout(new BorderLayout());
        this.setLayout(new BorderLayout());
                
        // With Custom at index 0, the combo starts on Custom, which matches the list that
        // customCase fills just below.
        categories.add(0, "Custom");
        customCase();  //Loads custom images
        
        categoriesCombo = new JComboBox(categories);
        categoriesCombo.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                categoriesClicked();
            }
        });

        topPanel = new JPanel() {
            // Painting is delegated entirely to paintAPanel, which also resizes the panel to fit
            // the category currently shown.
            public void paint(Graphics g) {
                paintAPanel(g);
            }
        };
        topPanel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                checkForNodesetClicks(e);
            }
        });
        topPanel.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
            }

            // The tooltip shows the label of the palette node under the pointer; if several nodes
            // contain the point, the last one in the list wins.
            public void mouseMoved(MouseEvent e) {
                Point p = e.getPoint();
                p.x -= x;
                p.y -= y;
                TGNode sav = null;
                List<TGNode> nodes = getNodes();
                for (TGNode node : nodes) {
                    if (node.containsPoint(p)) {
                        sav = node;
                    }
                }
                if (sav != null) {
                    topPanel.setToolTipText(sav.getLabel());
                } else {
                    topPanel.setToolTipText(null);
                }
            }
        });

        JPanel bottomPanel = new JPanel();

        newImage = new JButton("New Image");
        newImage.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                loadImage();
            }
        });

        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent a) {
                okClicked();
            }
        });
        bottomPanel.add(newImage);
        bottomPanel.add(okButton);

        JScrollPane mainS = new JScrollPane(topPanel);
        topPanel.setPreferredSize(new Dimension(200, topPanelDefaultHeight));
        mainS.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        mainS.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        
        mainpanel.add(categoriesCombo, BorderLayout.NORTH);
        mainpanel.add(mainS, BorderLayout.CENTER);
        mainpanel.add(bottomPanel, BorderLayout.SOUTH);
    }

    //Loads a chosen image into the Custom category.
    private void loadImage() {
        // The node is filled in only after a file is approved and read; if the chooser is
        // cancelled, the node is dropped.
        TGNode node = new TGNode("","", "role");
        
        CasosFileChooser chooser = new CasosFileChooser(controller.getPreferencesModel());

        chooser.setAcceptAllFileFilterUsed(true);

        chooser.setFileFilter(new FileFilter(){
            public String getDescription(){ return "JPEG Files (*.jpg, *.jpeg)";             }

            public boolean accept(File file){
                if(file.isDirectory())  return true;
                if(file.getName().toUpperCase().endsWith(".JPG"))  return true;
                if(file.getName().toUpperCase().endsWith(".JPEG"))  return true;
                return false;
            }
        });
        chooser.setFileFilter(new FileFilter(){
            public String getDescription(){ return "GIF Files (*.gif)";             }
            public boolean accept(File file){
                if(file.isDirectory())  return true;
                if(file.getName().toUpperCase().endsWith(".GIF"))  return true;
                return false;
            }
        });
        chooser.setFileFilter(new FileFilter(){
            public String getDescription(){ return "PNG Files (*.png)";             }
            public boolean accept(File file){
                if(file.isDirectory())  return true;
                if(file.getName().toUpperCase().endsWith(".PNG"))  return true;
                return false;
            }
        });

        int result = chooser.showOpenDialog(this);
        
        if(result == JFileChooser.APPROVE_OPTION){
        	 try {
            File file = chooser.getSelectedFile();
            BufferedImage img;
            // SVG files are rasterized through ImageWizard, and a null result becomes an
            // exception; every other file goes through ImageIO.read.
            if(file.getName().toUpperCase().endsWith(".SVG")){
            	img = ImageWizard.getSvgAsBufferedImage(file);
            	if(img == null){
            		throw new RuntimeException("Input SVG Image could not be read");
            	}
            }else{
                img = ImageIO.read(file);
            }

            node.setID(file.getName());
            node.setOriginalImage(img);
            node.setNodeDrawingType("small");
            node.setNodeDrawingType("image");
            node.setHighlitColor(controller.getTgPanel().getFontColor());

            // The new image takes the next free slot after the last one placed. With lastcol 2 and
            // lastrow 1, it goes to (175, 120) and the counters wrap to column 0 of row 2.
            // drawThisDir also sets these counters, from whichever folder it loaded most recently.
            int x = 35 + lastcol * 70;
            int y = 50+ lastrow * 70;
            node.setDrawX(x);
            node.setDrawY(y);

            ++lastcol;
            if(lastcol == 3){
                lastcol = 0;
                ++lastrow;
            }

            String category = "Custom";

            List<TGNode> nodeList = nodeArrayMap.get(category);
            if(nodeList == null){
                nodeList = new ArrayList<TGNode>();
                nodeArrayMap.put(category, nodeList);
            }

            // processNode uses this path to ask the meta-matrix to copy the file; images that
            // drawThisDir reads from the Custom folder carry no such path.
            node.setTempImagePath(file.getAbsolutePath());
            nodeList.add(node);

            // Selecting Custom fires the combo listener, which reloads the folder from disk into
            // the same list, so it is only selected when another category is shown.
            if("Custom".equals(categoriesCombo.getSelectedItem())){
                this.repaint();
            }else{
                categoriesCombo.setSelectedItem("Custom");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        }
    }

    /**
     * Returns the first palette node in the shown category that a click marked as selected, or
     * null if there is none.
     */
    public TGNode getClickedNode(){
        List<TGNode> list = getNodes();
        for(TGNode node : list){
            if(node.isCurrentlySelected()){
                return node;
            }
        }

        return null;
    }

    /**
     * Copies the palette image onto node and stores its origin in the backing node's Image
     * property. A Custom image stores just its file name; any other stores the category, a
     * backslash and the file name, so category a with x.png gives a\x.png. The property is updated
     * if it exists and otherwise added as category text.
     */
    public void processNode(TGNode node, TGNode thisNode){
    	node.setOriginalImage(thisNode.getOriginalImage() );
        node.setNodeDrawingType("small");
        node.setNodeDrawingType("image");
        
        String thisItem = (String) categoriesCombo.getSelectedItem();
        String value;
        if(thisItem.equalsIgnoreCase("custom")){
            value = thisNode.getID();
        }else{
            value = thisItem + "\\" + thisNode.getID();
        }
    	if(node.getOrgNode().getProperty("Image") != null){
    		
            node.getOrgNode().getProperty("Image").setValue(value);
        }else{
        	node.getOrgNode().addProperty("Image",  IPropertyIdentity.Type.CATEGORY_TEXT, value);
        }
        // Only Custom images loaded through New Image have a temp path, so only those are
        // registered with the meta-matrix for copying.
        if(thisItem.equalsIgnoreCase("custom") && thisNode.getTempImagePath() != null){
            controller.getCurrentMetaMatrix().addImageToCopy(thisNode.getTempImagePath());
        }
        
       
    }


    private void okClicked() {
        TGNode sav = null;
        TGNode thisNode = getClickedNode();
        // With no palette image picked, Ok does nothing and the dialog stays open.
        if(thisNode == null){
            return;
        }

        // Every selected visible node gets the image, and so does the node under the mouse if the
        // panel reports one.
        for(TGNode node : controller.getVisibleDrawableNodeList()){
            if(node.isCurrentlySelected()){
                processNode(node, thisNode);
            }
        }
        TGNode node = controller.getTgPanel().getMouseOverNode();
        if(node != null){
            processNode(node,thisNode);
        }
        controller.getOraController().addEventString("<Visualizer>Node(s) given a picture");
        setVisible(false);
    }
    public void setVisible(boolean show){
        super.setVisible(show);
        // When the dialog hides, the panel's held mouse-over node is released and the view is
        // repainted.
        if(!show){
            controller.getTgPanel().setMaintainMouseOver(false);
            controller.getTgPanel().setMouseOverNode(null);
            controller.repaint();
        }
    }
    
    //Selects the palette image under the click
    private void checkForNodesetClicks(MouseEvent e) {
        Point p = e.getPoint();
        p.x -= x;
        p.y -= y;
        // Every node containing the click point becomes selected and every other node in the
        // category is deselected, so a click on empty space clears the selection.
        List<TGNode> nodes = getNodes();
        for (TGNode node : nodes) {
            if (node.containsPoint(p)) {
                node.setCurrentlySelected(true);
            } else {
                node.setCurrentlySelected(false);
            }
        }
        topPanel.repaint();
        this.validate();
        this.repaint();
    }

    private void customCase(){
        lastrow = 0;
        lastcol = 0;
        MetaMatrix matrix = controller.getCurrentMetaMatrix();
        // The Custom folder is resolved relative to the directory of the meta-matrix file.
        File matrixFile = new File(matrix.getFileName());
        
        IProperty property;
        // Under emulation, the image-folder property is read from the meta-matrix itself;
        // otherwise it comes from its dynamic meta-matrix.
        if (controller.getCurrentMetaMatrix().getDynamicMetaMatrix().isMetaMatrixEmulation()) {
            property = controller.getCurrentMetaMatrix().getProperty(OraConstants.IMAGE_FOLDER_PROPERTY);
        } else {
            property = controller.getCurrentMetaMatrix().getDynamicMetaMatrix().getProperty(OraConstants.IMAGE_FOLDER_PROPERTY);
        }
        String folderName;
        // Without that property, the folder name defaults to the matrix id followed by " images".
        if(property == null){
            folderName = matrix.getId() + " images";
        }else{
            folderName = property.getValue();
        }
        String filename = matrixFile.getParent()+File.separator+folderName+File.separator;

        File file = new File(filename);
        drawThisDir(file, getNodes("Custom"));
    }
    
    /**
     * Reads every image in the directory into palette nodes and appends them to nodeArray, three
     * per row.
     */
    private void drawThisDir(File file, List<TGNode> nodeArray){
        File[] files = file.listFiles(new FilenameFilter(){
            public boolean accept(File dir, String name){
                String fileType = name.toLowerCase();
                // Suffixes are compared in lower case and without requiring a dot before them.
                return fileType.endsWith("jpg") || fileType.endsWith("png") || fileType.endsWith("gif") || fileType.endsWith("jpeg") || fileType.endsWith("svg");
            }
        });

        int row = 0, col = 0;
        // The grid counters keep their previous values in this case.
        if(files == null){
            return; //Not a readable directory
        }
        for(File f : files){
            try{
                BufferedImage img;
                if(f.getName().toUpperCase().endsWith(".SVG")){
                	img = ImageWizard.getSvgAsBufferedImage(f);
                	if(img == null){
                		throw new RuntimeException("Input SVG Image could not be read");
                	}
                }else{
                    img = ImageIO.read(f);
                }
                // Cell positions start at (35, 50) and step 70 pixels, so the fifth image (column
                // 1, row 1) lands at (105, 120).
                int x = 35 + col*70;
                int y = 50 + row*70;
                TGNode node = new TGNode(f.getName(),f.getName(), "role");
                node.setDrawX(x);
                node.setDrawY(y);
                node.setID(f.getName());
                node.setOriginalImage(img);
                node.setHighlitColor(controller.getTgPanel().getFontColor());
                node.setNodeDrawingType("image");
                nodeArray.add(node);
                
                ++col;
                if(col == 3){
                    col = 0;
                    ++row;
                }
                // The counters record the slot after the last image placed, which loadImage
                // continues from.
                lastrow = row;
                lastcol = col;
            }catch(Exception e){   e.printStackTrace();  }
        }

    }

    /**
     * The list for the shown category is created on first use, so callers never receive null.
     */
    public List<TGNode> getNodes(){
        String folder = (String) categoriesCombo.getSelectedItem();
        List<TGNode> nodeArray = nodeArrayMap.get(folder);
        if(nodeArray == null){
            nodeArray = new ArrayList<TGNode>();
            nodeArrayMap.put(folder,nodeArray);
        }
        return nodeArray;
    }

    public List<TGNode> getNodes(String folder){
        List<TGNode> nodeArray = nodeArrayMap.get(folder);
        if(nodeArray == null){
            nodeArray = new ArrayList<TGNode>();
            nodeArrayMap.put(folder,nodeArray);
        }
        return nodeArray;
    }



    public void paintAPanel(Graphics g) {
        Color preferenceBackground = controller.getFrame().getTgPanel().getBackgroundColor();
        g.setColor(preferenceBackground);
        List<TGNode> nodeArray = getNodes();
        // The number of rows is the node count divided by 3, rounded up.
        int numVert = nodeArray.size()/3;
        if((nodeArray.size() % 3) != 0){
            ++numVert;
        }
        // The height is at least the default minus 40; for example, 14 images give 5 rows and
        // max(360, 400) = 400.
        int panelSize = Math.max(topPanelDefaultHeight-40, 50 +numVert*70);


        int width = topPanel.getWidth();
        int height = panelSize;

        // Setting both the preferred and the actual size from inside paint lets the enclosing
        // scroll pane follow the new height.
        topPanel.setPreferredSize(new Dimension(width, panelSize));
        topPanel.setSize(width, panelSize);
        width = topPanel.getWidth();
        height = topPanel.getHeight();
        // The origin is fixed at 0, so after the first paint the offsets the mouse handlers
        // subtract are 0.
        x = 0;
        y = 0;
        
        g.setColor(preferenceBackground);
        g.fillRect(x,y,width,height);
        for (TGNode node : nodeArray) {
            node.paint(g,null);
        }

    }

    /**
     * Builds and shows a new chooser with a fixed 230 by 450 size that the user cannot resize.
     */
    static public void getAFrame(VisualizerFrame owner, PreferencesModel model){
        IconChooser chooser = new IconChooser(owner, model);
        chooser.setVisible(true);
        chooser.setSize(230,450);
        chooser.setResizable(false);
    }
    
    public JPanel getMainPanel(){ return this.mainpanel;}

    /**
     * Returns a new chooser that starts hidden, for the caller to show later.
     */
    static public IconChooser getAChooser(VisualizerFrame owner, PreferencesModel model){
        IconChooser chooser = new IconChooser(owner, model);
        chooser.setVisible(false);
        return chooser;
    }

}
