/*
 * Shows a meta-network as a block diagram in a frame built around a NetworkBlockPanel. Moving the
 * mouse over a block puts the tooltip text of that block's networks on the panel. The File menu
 * saves the diagram as an image, copies it to the clipboard or closes the window, and the Display
 * menu toggles the X-out of empty blocks. Saving and copying both draw the diagram by calling the
 * panel's paint method on an offscreen image's graphics.
 */
package edu.cmu.casos.minivisualizers;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosImageChooser;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.controller.ImageWizard;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * A window showing the block diagram, with menu actions to save it as an image or copy it to the
 * clipboard.
 */
public class NetworkBoxDialog extends CasosFrame {
	private OraController controller;
	private MetaMatrix matrix;
	private NetworkBlockPanel panel;
	/**
	 * Set only while a clipboard copy is being built, and null at all other times.
	 */
	private Image offscreenImage1;
	
	public NetworkBoxDialog(OraController c, MetaMatrix matrix) {
		super(c.getPreferencesModel());
		this.controller = c;
		this.matrix = matrix;
		
		// The menu listeners read the panel field only when a menu item fires, so building the
		// menu before the panel exists works.
		initMenuBar();
		this.setTitle("Network Block Diagram");
		this.setDefaultBounds();

		panel = new NetworkBlockPanel();
		// This must come before any mouse event, because it creates the rectangle map that
		// getMouseOverGraph walks.
		panel.setMetaNetwork(matrix);
		panel.addMouseMotionListener(new MouseMotionListener() {
			
			public void mouseMoved(MouseEvent e) {
				Point l = e.getPoint();
				// Block rectangles are recorded during paint, so the lookup matches the last
				// painted layout and gives null in the margins and gaps.
				List<Graph> graphs=  panel.getMouseOverGraph(l);
				if( graphs != null ) {
					// Tooltip texts are joined with a double break, e.g. two networks give text1 +
					// "<br><br>" + text2.
					String labelString = "";
					for (int i = 0; i < graphs.size(); i++) {
                        Graph graph = graphs.get(i);

                        labelString = labelString + MetaMatrixGuiUtils.getToolTipText(graph);
                        if (i < graphs.size() - 1) {
                            labelString = labelString.concat("<br><br>");
                        }
                    }
					panel.setToolTipText(labelString);
				} else {
					// Clears the tooltip so none shows over a gap or margin.
					panel.setToolTipText(null);
				}
			} 
			
			// Drags are ignored, so the tooltip stays as it was while the mouse is dragged.
			public void mouseDragged(MouseEvent e) { } 
		});
		this.setLayout(new BorderLayout());
		this.add(panel,BorderLayout.CENTER);
	}

	private void saveImageAs() {
		CasosImageChooser casosImageChooser = new CasosImageChooser(getPreferencesModel(), false, panel);
		JFileChooser jFileChooser = casosImageChooser;

		// Disable the "All files" option.
		jFileChooser.setAcceptAllFileFilterUsed(false);
		// PNG is the filter selected first, but the user may pick another; the format is read back
		// from the chosen filter's description below.
		jFileChooser.setFileFilter(ImageBuilder.Format.PNG.getFilter());
		int returnVal = jFileChooser.showSaveDialog(panel);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The chooser reports scale as a percentage, e.g. 150 becomes 1.5 and doubles nothing
            // but multiplies both image sides by 1.5.
            double scale = casosImageChooser.getScale() / 100.0;
            boolean useGrayscale = casosImageChooser.useGrayscale();

            File selectedFile = casosImageChooser.getSelectedFile();
            String targetFilePath = selectedFile.getAbsolutePath();
            ImageBuilder.Format imageExportFormat = ImageBuilder.Format.fromDescription(casosImageChooser.getFileFilter().getDescription());

            // E.g. a 700 by 750 panel at scale 1.5 gives a 1050 by 1125 image; casting to int
            // drops any fraction.
            final int width = (int) (panel.getWidth() * scale);
            final int height = (int) (panel.getHeight() * scale);
            final BufferedImage bufferedImage;
            // The grayscale choice sets the image type here and is also passed to the writer.
            if (useGrayscale) {
                bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            } else {
                bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            }
            final Graphics2D g2 = bufferedImage.createGraphics();
            // Restricts drawing to the image bounds before scaling is applied.
            g2.setClip(0, 0, width, height);
            // Scaling the graphics context lets the panel paint at its own size while filling the
            // larger or smaller image.
            g2.scale(scale, scale);
            // now draw the panel onto the image
            panel.paint(g2);

            // write the image in the chosen format
            try {
                ImageWizard.writePixelImage(bufferedImage, imageExportFormat.getExtension(), selectedFile, useGrayscale);
            } catch (IOException ex) {
                // A write failure is only printed, so the user gets no message.
                ex.printStackTrace();
            }
        }
    }

    private void copyImageToClipboard() {
        // The image matches the panel's current on-screen size; a zero-size panel makes this
        // constructor throw.
        offscreenImage1 = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        Graphics g = offscreenImage1.getGraphics();

        panel.paint(g);
        // Wraps the image as a clipboard transferable; passing a null owner means no notice is
        // sent when the contents are replaced.
        TouchgraphCanvas.ImageSelection imageSel = new TouchgraphCanvas.ImageSelection(offscreenImage1);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageSel, null);
        // The clipboard holds its own reference, so the field is cleared to drop the image here.
        offscreenImage1 = null;
    }

	private void initMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);
        JMenuItem menuItem = new JMenuItem("Save Image As...");
        fileMenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                saveImageAs();
            }
        });

        menuItem = new JMenuItem("Copy to Clipboard");
        fileMenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                copyImageToClipboard();
            }
        });
        
        menuItem = new JMenuItem("Close");
        fileMenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Hides the frame, then disposes it to release its window resources.
                setVisible(false);
                dispose();
            }
        });
        
        JMenu displayMenu = new JMenu("Display");
        menuBar.add(displayMenu);
        final JCheckBoxMenuItem xOutEmptyNetworksMenuItem = new JCheckBoxMenuItem("X-Out Empty Networks");
        displayMenu.add(xOutEmptyNetworksMenuItem);
        xOutEmptyNetworksMenuItem.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // The checkbox state has already toggled when this runs, so it gives the new
                // setting.
                boolean selected = ((JCheckBoxMenuItem)arg0.getSource()).isSelected();
                panel.setShowNullX(selected);
                // setShowNullX only stores the flag, so this repaint is what makes the change
                // show.
                panel.repaint();
            }
        });
        this.setJMenuBar(menuBar);
    }
    
    /**
     * The constructor calls this to place the frame at the top-left corner with a fixed 775 by 800
     * size.
     */
    protected void setDefaultBounds() {
		setBounds(0, 0, 775, 800);
	}

	/**
	 * Only the stored matrix changes; the panel keeps drawing the one given at construction.
	 */
	public void setMetaNetwork(MetaMatrix metaNetwork) {
		this.matrix=  metaNetwork;
	}
	
	/**
	 * A standalone launcher that imports a DyNetML file from a fixed path and opens the dialog on
	 * it.
	 */
	public static void main(String argv[]) {
		String tanzaniaFile = "e:\\ora\\Sample Data\\tanzania_4_2006.xml";
		OraController oraController = new OraController(".OraPreferences");
		MetaMatrix m = new MetaMatrix();
		try {
			// If the import throws, the blank MetaMatrix made above is the one shown.
			m = DynetmlImporter.readFileAsMetaMatrix(tanzaniaFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetworkBoxDialog d= new NetworkBoxDialog(oraController,m);
		d.setVisible(true);
	}
}
