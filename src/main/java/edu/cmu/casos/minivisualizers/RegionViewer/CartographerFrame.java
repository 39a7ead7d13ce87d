/*
 * Hosts the region viewer window: a menu bar, a toolbar, a status bar, and a docking root window
 * around the map panel that the CartographerController supplies, plus a shape legend dialog. The
 * controller is passed in at construction and told about this frame. Menu actions, the status
 * bar's mouse tracking, grayscale display and screenshot export all work through it. A screenshot
 * fits the map bean and its projection to the panel, then has each layer paint into an image that
 * the controller writes to disk. Closing or disposing the frame tears down the legend and resets
 * the controller once.
 */
package edu.cmu.casos.minivisualizers.RegionViewer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.ProjectionFactory;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.ImageBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.ClassicDockingTheme;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.GradientDockingTheme;
import net.infonode.docking.theme.LookAndFeelDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;

public class CartographerFrame extends CasosFrame {
	/**
	 * Title of the docked map view.
	 */
	private String regionViewText = "Region Viewer";
	/**
	 * Key under which the map view is registered in viewMap.
	 */
	private final int region2dIndex = 0;
	public static final String FRAME_NAME = "ORA-Region Viewer";

	private RootWindow rootPane;
	private ViewMap viewMap;
	private View gisView;
	private CartographerController controller;
	private JLabel statusTextLabel;
	private ShapeDialog shapeLegend;

	private JPanel grayPanel;
	
	/**
	 * Builds no interface: the controller, legend, status label and docking window all stay unset.
	 */
	public CartographerFrame(PreferencesModel prefs) {
		super(prefs);
	}

	public CartographerFrame(CartographerController controller, PreferencesModel prefs) {
		super(prefs);
		this.controller = controller;
		// The controller is assigned before anything else because the menu listeners,
		// createStatusBar and the legend all read it.
		this.controller.setParentFrame(this);
		
		// frame properties
		setupMenubar();
		setSize(800, 600);
		setTitle("Region Viewer");

		// add things to the frame
		setLayout(new BorderLayout());

		// The map panel fills CENTER only until buildInfoNodeDockingFrame adds the root window in
		// that slot. A BorderLayout keeps one component per region, and the panel moves into the
		// docked view.
		add(controller.getMapPanel(), BorderLayout.CENTER);
		//place the toolbar at the top
		add(new CartographerToolbar(controller.getOraController(), null, controller), BorderLayout.NORTH);
		add(createStatusBar(), BorderLayout.SOUTH);
		// The legend is created and shown with the frame; the Tools menu can show it again later,
		// and close and dispose get rid of it.
		shapeLegend = new ShapeDialog(this, prefs, controller);
		shapeLegend.setVisible(true);

		//setup the docking system
		buildInfoNodeDockingFrame();
	}

	/**
	 * Resets the controller and drops the reference to it, so dispose will not reset it a second
	 * time.
	 */
	public void reset() {
		this.controller.reset();
		this.controller = null;
	}

	public void dispose() {
		super.dispose();
		if (shapeLegend != null) {
			shapeLegend.dispose();
			shapeLegend = null;
		}
		// A window may be disposed more than once; the controller is reset the first time.
		if (controller != null) {
			reset();
		}
	}

	/**
	 * Sets up the docking system and places the map panel in it.
	 */
	private void buildInfoNodeDockingFrame() {
	    //create the view map
		this.viewMap = new ViewMap();
		// Wraps the controller's map panel in a docking view titled with regionViewText.
		gisView = new View(regionViewText, null, controller.getMapPanel());
		this.viewMap.addView(region2dIndex, gisView);

		//initialize the root window
		this.rootPane = DockingUtil.createRootWindow(this.viewMap, this.viewMap, true);

		//create the theme
		DockingWindowsTheme currentTheme = new ClassicDockingTheme();
		
		// Building a theme can open extra top-level frames. The frame list taken before is
		// compared with the one taken after, and only the new frames are disposed. For example,
		// with A and B before and A, B and C after, only C is disposed. If a theme constructor
		// throws, the Classic theme created above stays in use.
		try {
			Frame[] currentFrames = Frame.getFrames();
			if(OraConstants.isMac())
			{
				currentTheme = new GradientDockingTheme(false, true, true, true);
			}
			else
			{
				currentTheme = new LookAndFeelDockingTheme();
			}
			// dispose any frames created while building the theme
			Frame[] currentFrames2 = Frame.getFrames();
			List<Frame> workingFramesList = new ArrayList<Frame>();
			for(Frame f : currentFrames2)
			{
				workingFramesList.add(f);
			}
			for(Frame f : currentFrames)
			{
				workingFramesList.remove(f);
			}
			for(Frame f : workingFramesList)
			{
				f.dispose();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		RootWindowProperties properties = new RootWindowProperties();
		properties.addSuperObject(currentTheme.getRootWindowProperties());
		
		//our properties object is the super object of the root window properties object, so
		//we can override the properties of the theme but not change the theme's properties!
		this.rootPane.getRootWindowProperties().addSuperObject(properties);
		
		add(this.rootPane, BorderLayout.CENTER);
	}
	
	/**
	 * Shows the given component in a new floating docking window at screen point (100, 100), with
	 * the requested width and height. The View is returned so the caller can manage or close it.
	 */
	public View addFloatingView(String title, Component component, int width, int height)
	{
		View view = new View(title, null, component);
		
		FloatingWindow f = rootPane.createFloatingWindow(new Point(100, 100), new Dimension(width, height), view);
		f.getTopLevelAncestor().setVisible(true);
		
		return view;
	}
	
	public void toggleGrayscale(boolean gray) {
		BasicMapPanel bmp = this.controller.getMapPanel();
		
		if(gray) {
			// On every paint, this panel resizes the map panel to its own size, paints the map
			// into an 8-bit gray image so the colors are reduced to gray levels, and draws that
			// image in place of the live map.
			grayPanel = new JPanel() {
				public void paint(Graphics g) {
					super.paint(g);
					controller.getMapPanel().setSize(getSize());
					BufferedImage bi = new BufferedImage(
							controller.getMapPanel().getWidth(),
							controller.getMapPanel().getHeight(),
							BufferedImage.TYPE_BYTE_GRAY);
					controller.getMapPanel().paint(bi.createGraphics());
					((Graphics2D) g).drawImage(bi, null, 0, 0);
				}
			};
			// The grayPanel field keeps the replacement panel, so a later call with false can
			// remove it and put the map panel back.
			remove(bmp);
			add(grayPanel, BorderLayout.CENTER);
		} else {
			remove(grayPanel);
			add(bmp, BorderLayout.CENTER);
		}
		
		// Repaints so the swapped component shows at once.
		repaint();
	}

	/**
	 * Create the menubar
	 */
	private void setupMenubar() {
		JMenuBar jjMenubar = new JMenuBar();
        setJMenuBar(jjMenubar);

        JMenu fileMenu = new JMenu("File");
        jjMenubar.add(fileMenu);

        JMenuItem menuSaveImage = new JMenuItem("Save Screenshot...");
        fileMenu.add(menuSaveImage);
        menuSaveImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The screenshot goes through a file chooser and writeImageToFile.
                saveImageDialog();
            }
        });

        fileMenu.addSeparator();

        JMenuItem menuClose = new JMenuItem("Close");
        fileMenu.add(menuClose);
        menuClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // close hides and disposes the legend before disposing this frame.
                CartographerFrame.this.close();
            }
        });

        JMenu jActionsMenu = new JMenu("Actions");
        jjMenubar.add(jActionsMenu);

        JMenuItem jColorAllItem = new JMenuItem("Color All Shapes...");
        jActionsMenu.add(jColorAllItem);
        jColorAllItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                controller.colorAllShapes();
			}
         });
         
        JMenuItem jColorAllOcItem = new JMenuItem("Color All Occupied Shapes...");
        jActionsMenu.add(jColorAllOcItem);
        jColorAllOcItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                controller.colorAllOccupiedShapes();
            }
         });
         
        JMenuItem jColorAllUOcItem = new JMenuItem("Color All Unoccupied Shapes...");
        jActionsMenu.add(jColorAllUOcItem);
        jColorAllUOcItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                controller.colorAllUnOccupiedShapes();
            }
         });

        jActionsMenu.addSeparator();
        
         JMenuItem jActionsMenuItem = new JMenuItem("Color Shapes by Attribute...");
         jActionsMenu.add(jActionsMenuItem);
         jActionsMenuItem.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
            	  controller.colorShapesByAttribute();
            }
         });
         
         JMenuItem jMeasureItem = new JMenuItem("Color Shapes by Measure...");
         jActionsMenu.add(jMeasureItem);
         jMeasureItem.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
            	  controller.colorShapesByMeasure();
            }
         });
         
         
         jActionsMenu.addSeparator();
         
         JMenuItem jExistingItem = new JMenuItem("Color Shapes Using Existing Value");
         jActionsMenu.add(jExistingItem);
         jExistingItem.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
            	  controller.colorShapesByExistingValue();
            }
         });
         
         
         JMenu toolsMenu = new JMenu("Tools");
         jjMenubar.add(toolsMenu);
         JMenuItem showLegend = new JMenuItem("Shape Legend...");
         toolsMenu.add(showLegend);
         showLegend.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
            	  // The legend is only shown here, never rebuilt, so its current contents are
            	  // kept.
            	  if (!shapeLegend.isVisible()) {
            		  shapeLegend.setVisible(true);
            	  }
            }
         });
	}

	private void saveImageDialog() {
		CasosFileChooser fileChooser = new CasosFileChooser(getPreferencesModel());

		// Disable the default "All files" filter
		fileChooser.setAcceptAllFileFilterUsed(false);

		// Set all available file filters
        List<ImageBuilder.Format> formats = Arrays.asList(ImageBuilder.Format.values());
        for (ImageBuilder.Format format : formats) {
        	// PDF, ORA, SVG and TIFF get no filter. Each setFileFilter call also selects that
        	// filter, so the last format offered becomes the default choice.
        	if (format == ImageBuilder.Format.PDF || format == ImageBuilder.Format.ORA ||
        			format == ImageBuilder.Format.SVG || format == ImageBuilder.Format.TIFF ) {
        		// hide these from users.
        		continue;
        	}
            fileChooser.setFileFilter(format.getFilter());
        }

        // Display the save image dialog and get the chosen file
        int returnVal = fileChooser.showSaveDialog(this);
        // The format is read from the selected filter's description before the approval check, but
        // it is used only when the user approves.
        ImageBuilder.Format format = ImageBuilder.Format.fromDescription(fileChooser.getFileFilter().getDescription());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = fileChooser.getSelectedFile().getAbsolutePath();

            if (filename.length() != 0) {

                // Save the image
            	File file = null;
                try {
                    // An IOException is only printed; file then stays null and no confirmation is
                    // shown.
                    file = writeImageToFile(filename, format);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (file != null) {
                    JOptionPane.showMessageDialog(this,
                    		"<html>Image file saved to: <br>" + file.getAbsolutePath());
                }
            }
        }
    }

	/**
	 * Appends the format's extension unless the name already ends with it, ignoring case. If
	 * getExtension returns "png", "map" becomes "map.png" and "MAP.PNG" is left as it is. Only PNG
	 * and JPEG are rendered here.
	 */
	private File writeImageToFile(String filename, ImageBuilder.Format format) throws IOException {
        File file = null;
        BufferedImage buffImage = null;
        Graphics gr = null;

        // Add the appropriate file extension
        String extension = format.getExtension();
        if (!filename.toLowerCase().endsWith("." + extension.toLowerCase())) {
            filename = filename + "." + extension;
        }
        
        file = new File(filename);

        if ((format == ImageBuilder.Format.PNG || format == ImageBuilder.Format.JPEG) &&
                buffImage == null) {
        	
            //create the map image
            BasicMapPanel bmp = this.controller.getMapPanel();
            // JPEG has no alpha channel, so it gets an RGB image; PNG keeps transparency with
            // ARGB.
            buffImage = new BufferedImage(bmp.getWidth(), bmp.getHeight(),
                    format == ImageBuilder.Format.JPEG ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
    		gr = buffImage.getGraphics();

    		//size the map bean to the panel
            MapBean mapBean = bmp.getMapBean();
            Rectangle bounds = mapBean.getBounds();
            bounds.height = bmp.getHeight();
            bounds.width = bmp.getWidth();
            // Gives the map bean the panel's full size so the render covers the whole image.
            bmp.getMapBean().setBounds(bounds);

    		//rebuild the projection at the panel's size
    		Proj proj = (Proj) mapBean.getProjection();
    		Point2D center = proj.getCenter();
    		ProjectionFactory factory = new ProjectionFactory();
    		// Builds a projection of the same class, center and scale, sized to the panel, so the
    		// layers render at the image's dimensions.
    		mapBean.setProjection((Proj)factory.makeProjection(proj.getClass(), center, proj.getScale(), bmp.getWidth(), bmp.getHeight()));

    		//give time for the map to recenter
    		try {
    			// Waits a fixed two seconds for the map to settle on the new projection; an
    			// interruption is ignored.
    			Thread.sleep(2000);
    		} catch (Exception ex) {}

    		
        	Layer[] mapLayers = this.controller.getLayerHandler().getMapLayers();
        	// Layers are painted from the last index to the first, so the layer at index 0 is
        	// drawn last and ends up on top.
        	for (int i = mapLayers.length - 1; i >= 0; --i) {
        		mapLayers[i].renderDataForProjection(mapBean.getProjection(),gr);
        	}
        	
        	//write the image to disk
        	CartographerController.writePixelImage(buffImage, extension, file);

    		gr.dispose();
        }

        return file;
    }
	
	/**
	 * Updates the current list of colors and their attributes
	 */
	public void refreshLegend() {
		// Rebuilds the legend dialog without changing the values it shows.
		shapeLegend.refreshDialog();
	}
	
	/**
	 * Updates the current list of colors and their attributes
	 */
	public void refreshLegend(Map<OMGraphic, Float> displayedValues) {
		shapeLegend.refreshDialog();
		// The dialog is refreshed first and then given the value shown for each graphic.
		shapeLegend.refreshValues(displayedValues);
	}

	public void close() {
		shapeLegend.setVisible(false);
		shapeLegend.dispose();
		setVisible(false);
		dispose();
	}


	private JPanel createStatusBar() {
		JPanel p = new JPanel();
		statusTextLabel = new JLabel();
		// The initial text shows zero coordinates until the mouse first moves over the map.
		statusTextLabel.setText("Latitude: 0, Longitude: 0");
		
		controller.getMapPanel().addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent event) {

			}

			public void mouseMoved(MouseEvent event) {
				// Converts the mouse position to map coordinates. Y is shown as latitude and X as
				// longitude.
				Point2D coords = controller.getMapPanel().getMapBean().getCoordinates(event);
				
				statusTextLabel.setText("Latitude: " + coords.getY() + ", Longitude: " + coords.getX());
				
				// Hit-tests the shape under the cursor and uses the controller's text for it as
				// the map panel's tooltip.
				OMGraphic hitShape = ShapefileOperations.getShapeUnderPoint(coords, controller);
				String tip = controller.generateTooltipText(hitShape);
				
				controller.getMapPanel().setToolTipText(tip);
			}
			
		});
		p.setLayout(new BorderLayout());
		p.add(statusTextLabel, BorderLayout.WEST);
		p.setBorder(new EmptyBorder(0, 0, 0, 0));
		return p;
	}

}
