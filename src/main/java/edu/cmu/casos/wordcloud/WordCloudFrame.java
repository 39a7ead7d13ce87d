/*
 * Builds a Swing window that shows a node cloud for a MetaMatrix: a control panel stacked above a
 * legend sits beside the cloud panel, and the whole split is wrapped in one docking view inside an
 * InfoNode root window. A single WordCloudController, created with the frame, is shared by the
 * cloud panel, control panel, legend and menu actions, which hand sizing and coloring choices to
 * it. setMetaMatrix gives the network to the controller and the legend, then repaints.
 * createWordCloud shows the frame and runs that load in a progress task. The save and copy actions
 * paint the cloud panel's content panel into a BufferedImage, which then goes to ImageIO or to the
 * system clipboard.
 */
package edu.cmu.casos.wordcloud;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
import edu.cmu.casos.gui.CasosFontChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosImageChooser;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.dialogs.attributemeasure.AdvancedAttributeMeasureDialog;
import edu.cmu.casos.visualizer.dialogs.attributemeasure.AdvancedAttributeMeasureHelper;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.wordcloud.dialogs.WordCloudLegend;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import net.infonode.docking.RootWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.ClassicDockingTheme;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.GradientDockingTheme;
import net.infonode.docking.theme.LookAndFeelDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;

public class WordCloudFrame extends CasosFrame {
    private CloudPanel cloudPanel;
    private CloudControlPanel controlPanel;
    private JMenuBar menuBar;
    private JSplitPane mainSplit;
    private WordCloudController cloudController;
    private OraController oraController;
    /**
     * Created lazily the first time Attribute/Measure Options is chosen and reused after that; it
     * is repopulated from the controller's current matrix every time it is shown.
     */
    private AdvancedAttributeMeasureDialog advancedAttrEverythingDialog;

    /**
     * Title of the one docking view that wraps mainSplit; nodelIndex below is the key that view is
     * stored under in the ViewMap.
     */
    private String nodelViewText = "Node Cloud";
    private final int nodelIndex = 0;

    public static final String FRAME_NAME = "Node Cloud";
    
    /**
     * Set by buildInfoNodeDockingFrame; addFloatingView dereferences it, so it may only be called
     * once the constructor has finished.
     */
    private RootWindow rootPane;
    private ViewMap viewMap;
    private View nodelView;
    private WordCloudLegend legend;

    /**
     * The order of steps matters: the menu listeners read cloudController only when clicked, by
     * which time it has been assigned, and mainSplit must exist before buildInfoNodeDockingFrame
     * wraps it in the docking view.
     */
    public WordCloudFrame(OraController oraController) {
        super(oraController.getPreferencesModel());
        this.oraController = oraController;
        setDefaultBounds();
        initMenuBar();
        
        cloudController = new WordCloudController (this);
        cloudController.addDropTarget(this);

        setTitle(FRAME_NAME);
        setLayout(new BorderLayout());

        cloudPanel = new CloudPanel(oraController.getPreferencesModel());
        cloudPanel.setController(cloudController);

        controlPanel = new CloudControlPanel();
        controlPanel.setController(cloudController);

        legend = new WordCloudLegend(cloudController);
        // The left column holds the control panel above the legend, with the divider 300 pixels
        // from the top.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, controlPanel, legend);
        split.setDividerLocation(300);

        // The column goes left of the cloud panel; the one-touch arrows let the user collapse
        // either side.
        mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, split, cloudPanel);        
        mainSplit.setOneTouchExpandable(true);

        this.restorePreferredLocation();
        
        buildInfoNodeDockingFrame();
    }
    
    /**
     * Wraps the content in a new view and opens it in a floating window at (100, 100) of size w by
     * h, owned by rootPane; the view is returned so the caller can keep a handle on it.
     */
    public View addFloatingView(String title, Component content, int w, int h) {
        final View view = new View(title, null, content);
        rootPane.createFloatingWindow(new Point(100, 100), new Dimension(w, h), view).getTopLevelAncestor().setVisible(true);
        return view;
    }

    private void buildInfoNodeDockingFrame() {
        // Create the view
        viewMap = new ViewMap();
        nodelView = new View(nodelViewText, null, mainSplit);
        viewMap.addView(nodelIndex, nodelView);

        // Create a RootWindow holding the view
        rootPane = DockingUtil.createRootWindow(viewMap, viewMap, true);
        
        //Theme mgmt
        DockingWindowsTheme theme = new ClassicDockingTheme();
        // If building either theme throws, the exception is printed and the ClassicDockingTheme
        // assigned above stays in use.
        try {
            // Snapshot of the frames that exist before the theme is built, so any frame created
            // during theme construction can be told apart afterwards.
            Frame frame[] = Frame.getFrames();
            if (OraConstants.isMac())
                theme = new GradientDockingTheme(false, true, true ,true);
            else
            	theme = new LookAndFeelDockingTheme();
            // dispose any frames that appeared while creating the theme
            Frame frame2[] = Frame.getFrames();
            // Starts with every frame now open and removes each one from the snapshot, leaving
            // only the new ones; with 3 frames before and 4 after, exactly one is disposed.
            List<Frame> toBeDeleted = new ArrayList<Frame>();
            for (Frame f1 : frame2)
                toBeDeleted.add(f1);
            for (Frame f : frame)
                toBeDeleted.remove(f);
            for (Frame f : toBeDeleted)
                f.dispose();
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        
        // The theme's properties become the super object of a fresh property set, which in turn
        // becomes the super object of the root window's own properties, so settings made directly
        // on the root window take precedence over the theme's values.
        RootWindowProperties properties = new RootWindowProperties();

        properties.addSuperObject(theme.getRootWindowProperties());
        rootPane.getRootWindowProperties().addSuperObject(properties);

        // The root window fills the center of the BorderLayout set in the constructor.
        this.add(rootPane, BorderLayout.CENTER);
        
    }

    /**
     * Places the frame at the screen origin at 800 by 600; the constructor calls this before
     * restorePreferredLocation.
     */
    protected void setDefaultBounds() {
        setBounds(0, 0, 800, 600);
    }

    /**
     * Updates the view with a new MetaMatrix.
     *
     * @param m the MetaMatrix
     */
    public void setMetaMatrix(MetaMatrix m) {

        // give the metamatrix to the controller
        cloudController.setMetaMatrix(m);

        // The legend is loaded from the same matrix the controller just received, so both reflect
        // one network.
        legend.load(m);
        
        // update the gui
        this.repaint();
    }
    
    public OraController getOraController() {
        return oraController;
    }

    /**
     * Initializes the menubar.
     */
    private void initMenuBar() {
        menuBar = new JMenuBar();

        // init the file menu
        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);

        JMenuItem openMetaMatrixItem = new JMenuItem("Open Meta-Network");
        openMetaMatrixItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });

        JMenuItem saveItem = new JMenuItem("Save Image As...");
        fileMenu.add(saveItem);
        saveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveImageDialog();
            }
        });

        JMenuItem copyToClipboardItem = new JMenuItem("Copy to Clipboard");
        fileMenu.add(copyToClipboardItem);
        copyToClipboardItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyImageToClipboard();
            }
        });

        // Hides and disposes the frame, the same end state that DISPOSE_ON_CLOSE, set in
        // createWordCloud, gives the window's close button.
        JMenuItem closeItem = new JMenuItem("Close");
        fileMenu.add(closeItem);
        closeItem.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WordCloudFrame.this.setVisible(false);
                WordCloudFrame.this.dispose();
            }
        });

        // init the options menu
        JMenu optionsMenu = new JMenu("Options");
        menuBar.add(optionsMenu);

        JMenuItem sizeLabelsByCentralityItem = new JMenuItem("Set Measure to Size By");
        optionsMenu.add(sizeLabelsByCentralityItem);
        sizeLabelsByCentralityItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cloudController.byMeasureMenu();
            }
        });

        JMenuItem sizeLabelsByAttributeItem = new JMenuItem("Set Attribute to Size By");
        optionsMenu.add(sizeLabelsByAttributeItem);
        sizeLabelsByAttributeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cloudController.byAttributeMenu();
            }
        });
        
        optionsMenu.addSeparator();

        JMenuItem colorByAttributeMeasureItem = new JMenuItem("Color by Attribute or Measure");
        optionsMenu.add(colorByAttributeMeasureItem);
        colorByAttributeMeasureItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cloudController.colorByAttributeMeasureMenu();
            }
        });

        JMenuItem colorByNodesetItem = new JMenuItem("Color by Nodeset");
        optionsMenu.add(colorByNodesetItem);
        colorByNodesetItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cloudController.colorByNodeset();
            }
        });        
        
        optionsMenu.addSeparator();
        
        JMenuItem setFontItem = new JMenuItem("Set Font");
        optionsMenu.add(setFontItem);
        setFontItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // set font
                CasosFontChooser fChooser = new CasosFontChooser(WordCloudFrame.this);
                fChooser.setLocationRelativeTo(WordCloudFrame.this);
                fChooser.setVisible(true);
                if (fChooser.isOkay()){
                    // Only the chosen font's name reaches the cloud panel; the style and size
                    // picked in the chooser are not passed on.
                    Font newFont = fChooser.getSelectedFont();
                    cloudPanel.setFontName(newFont.getFontName());
                    cloudPanel.repaint();
                }
            }
        });

        optionsMenu.addSeparator();

        JMenuItem advancedAttrMeasOptions = new JMenuItem("Attribute/Measure Options");
        optionsMenu.add(advancedAttrMeasOptions);
        advancedAttrMeasOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                attributeMeasureOptions();
            }
        });
        
        this.setJMenuBar(menuBar);
    }

    private void attributeMeasureOptions() {
        if (advancedAttrEverythingDialog == null) {
            // The anonymous subclass forwards only rules whose property is NODE_COLOR to the
            // controller; rules for any other property are ignored here.
            advancedAttrEverythingDialog = new AdvancedAttributeMeasureDialog(this, getOraController().getOraMeasuresModel(), true) {
                private static final long serialVersionUID = 1L;

                protected void handleRulesContainer(AdvancedAttributeMeasureHelper.RulesContainer containerPackage) {
                    if (containerPackage.getProp() == ViewProperty.NODE_COLOR) {
                        LocalRule rule = containerPackage.getRule();
                        cloudController.colorByRule(rule);
                    }
                }
            };
        }
        // Repopulated on every open so the dialog reflects whichever matrix the controller holds
        // now, not the one present when the dialog was first built.
        advancedAttrEverythingDialog.populate(cloudController.getMatrix());
        advancedAttrEverythingDialog.setVisible(true);
    }


    /**
     * Brings up a save image as dialog box.
     *
     */
    private void saveImageDialog() {
        CasosImageChooser chooser = new CasosImageChooser(getPreferencesModel(), false, cloudPanel.getContentPanel());
        chooser.setAcceptAllFileFilterUsed(false);
        // Every ImageBuilder format except PDF, ORA, SVG and TIFF is offered as a filter.
        for(ImageBuilder.Format format : Arrays.asList(ImageBuilder.Format.values())) {
            if (format == ImageBuilder.Format.PDF 
                    || format == ImageBuilder.Format.ORA
                    || format == ImageBuilder.Format.SVG
                    || format == ImageBuilder.Format.TIFF)
                continue;
            chooser.setFileFilter(format.getFilter());
        }
        int returnVal = chooser.showSaveDialog(this);
        String fileName = null;
        // The format is resolved from the description of whichever filter is current when the
        // dialog closes, and this happens before the result is checked.
        ImageBuilder.Format exportFormat = ImageBuilder.Format.fromDescription(chooser.getFileFilter().getDescription());
        File file = null;
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            fileName = chooser.getSelectedFile().getAbsolutePath();
            // An empty path ends the save without writing or showing a message.
            if(fileName.length() == 0) {
                return; //bail
            }else {
                try {
                    // The chooser's scale is a percentage, so 150 becomes a factor of 1.5.
                    file = writeImageToFile(fileName, exportFormat, chooser.getScale()/100.0, chooser.useGrayscale());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
        }else {
            return; //bail
        }
        // The confirmation appears only when writeImageToFile returned; after an IOException, file
        // is still null and nothing is shown.
        if (file != null)
            JOptionPane.showMessageDialog(this,
                    "<html>Image file saved to: <br>" + file.getAbsolutePath());
    }
    
    /**
     * The format's extension is appended unless the name already ends with a dot and that
     * extension, so a bare name such as "cloud" gains it and a name that already has it is kept.
     * Pixels are rendered and written only for PNG and JPEG; the File is returned in every case.
     */
    private File writeImageToFile(String filename, ImageBuilder.Format format, double scale, boolean grayscale) throws IOException {
        BufferedImage bitmap = null;
        String extension = format.getExtension();
        if (!filename.endsWith("."+extension))
            filename = filename + "."+extension;
        File file = new File(filename);
        if (format == ImageBuilder.Format.PNG || format == ImageBuilder.Format.JPEG) {
            if (bitmap == null) {
                bitmap = writeImageToBitmap(cloudPanel.getContentPanel().getWidth(), cloudPanel.getContentPanel().getHeight(), scale, grayscale);
            }
            writePixelImage(bitmap, format, file);
        }
        return file;
    }
    
    /**
     * A negative scale falls back to 1.0. The size is multiplied and truncated, so 640 by 480 at
     * 1.5 becomes 960 by 720, and the graphics context is scaled by the same factor so that the
     * panel, painting in its own coordinates, fills the larger image. Grayscale selects
     * TYPE_BYTE_GRAY; otherwise TYPE_INT_RGB is used.
     */
    public BufferedImage writeImageToBitmap(int width, int height, double scale, boolean grayscale) {
        if (scale < 0)
            scale = 1.0;
        
        width = (int) (width*scale);
        height = (int) (height*scale);
        
        BufferedImage bitmap = null;
        if (grayscale)
            bitmap = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        else 
            bitmap = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        Graphics2D g = bitmap.createGraphics();
        g.scale(scale, scale);
        cloudPanel.getContentPanel().paint(g);
        return bitmap;
    }

    private void writePixelImage(BufferedImage bitmap, ImageBuilder.Format format, File file) throws IOException {
        // ImageIO.write returns false when no writer matches the format name; that case is raised
        // as a RuntimeException rather than an IOException, so the IOException catch in
        // saveImageDialog does not handle it.
        boolean result = ImageIO.write(bitmap, format.getExtension(), file);
        if (!result)
            throw new RuntimeException("Format: "+format+" could not be found");
    }


    /**
     * Also repaints the cloud panel, so the repaint at the end of setMetaMatrix refreshes the
     * cloud itself.
     */
    public void repaint() {
        super.repaint();
        cloudPanel.repaint();
    }

    public CloudPanel getCloudPanel() {
        return cloudPanel;
    }

    /**
     * Copies an unscaled color image of the content panel at its current on-screen size, painted
     * into a TYPE_3BYTE_BGR buffer, then hands it to setClipboard.
     */
    public void copyImageToClipboard() {
        trace.out("copy image");
        
        Dimension d = cloudPanel.getContentPanel().getSize();
        System.out.println("d: "+d.width+"  "+ d.height);
        BufferedImage bi = new BufferedImage(d.width, d.height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics g = bi.getGraphics();
        cloudPanel.getContentPanel().paint(g);
        setClipboard(bi);
        trace.out("done");
    }

    /**
     * These report the size of the cloud panel itself, not of the content panel that the save and
     * copy actions paint.
     */
    public int getCloudPanelHeight() {
        return cloudPanel.getHeight();
    }

    public int getCloudPanelWidth() {
        return cloudPanel.getWidth();
    }


    /**
     * The frame is shown and set to dispose on close before the matrix is loaded; the load runs
     * inside the progress task's doInBackground. Its null result and empty done() mean the task is
     * used only for its progress display, and the frame is returned right after the task is
     * started.
     */
    public static WordCloudFrame createWordCloud(final MetaMatrix meta, OraController oraController) {
        final WordCloudFrame frame = new WordCloudFrame(oraController);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(WordCloudFrame.DISPOSE_ON_CLOSE);
        
        UI_SimpleProgressTask<WordCloudController, Object> task = new UI_SimpleProgressTask<WordCloudController, Object>
                (frame, "WordCloud is Running", "Running...") {
            @Override
            protected WordCloudController doInBackground() {
                frame.setMetaMatrix(meta);
                return null;
                
            }
            protected void done() {
            }
        };
        task.execute();
        task.setVisible(true);
        
        
        return frame;
    }

    /* Place an Image on the system clipboard. */
    public static void setClipboard(Image image) {
        // The image is wrapped in TouchgraphCanvas.ImageSelection so it can be placed on the
        // clipboard; the null owner means nothing is notified if another application later
        // replaces the contents.
        TouchgraphCanvas.ImageSelection imgSel = new TouchgraphCanvas.ImageSelection(image);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
    }
}
