/*
 * Lets the user choose an image file and then click nodes on the canvas to draw them with that
 * image. activate opens the modal file chooser first and only then attaches the click listener,
 * and deactivate detaches it. Each click on a node reads the chosen file from disk and sets it as
 * the node's image. It then registers the file's absolute path with the current meta matrix and
 * stores the file name and a "Custom" image type as properties of the underlying node.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.ImagePreviewer;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class IconSelectorUI extends TGUserInterface {
	/**
	 * Width in pixels for the button icon; scaleImage derives the height from the image's aspect
	 * ratio.
	 */
	private final int ICON_WIDTH = 23;
	private TouchgraphLayoutPanel glPanel;
	private VisualizerController controller;
	private TouchgraphCanvas tgPanel;
	private NodeSelectionMouseListener ml;
	private FileSelector fs;

	public IconSelectorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, boolean previewON, String fileType,
			String... extensions) {
		this.glPanel = glPanel;
		this.tgPanel = tgPanel;
		controller = tgPanel.getController();

		fs = new FileSelector(fileType, previewON, extensions);
		ml = new NodeSelectionMouseListener();
	}

	public BufferedImage getIcon() {
		return fs.getImage();
	}

	public void activate() {
		// A cancelled dialog keeps any earlier choice, so clicks keep applying the previous image.
		fs.selectFile();
		tgPanel.addMouseListener(ml);
	}

	public void deactivate() {
		tgPanel.removeMouseListener(ml);
		tgPanel.repaint();
	}
	
	public ImageIcon getButtonIcon(){
		// Reads the selected file again and shrinks it to ICON_WIDTH for use on a button.
		return new ImageIcon(scaleImage(fs.getImage()));
	}

	/**
	 * Scales the image using a fast transformation to the desired icon size.
	 * @param img
	 * @return the scaled image
	 */
	public Image scaleImage(Image img) {
		// A height of -1 keeps proportions, so a 46x30 image becomes 23x15.
		img = img.getScaledInstance(ICON_WIDTH, -1, Image.SCALE_FAST);
		return img;
	}

	class NodeSelectionMouseListener extends MouseAdapter {
		private FileSelector selector;

		public NodeSelectionMouseListener() {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {
			TGNode n = tgPanel.getMouseOverNode();

			if (n != null) {
				TGNode o = (TGNode) n;

				// The file is read anew on every click; if no file is chosen or reading fails,
				// image is null and the node is left unchanged.
				BufferedImage image = fs.getImage();
				File file = fs.getFile();

				if (image != null) {
					o.setOriginalImage(image);
					o.setNodeDrawingType("small");
					o.setNodeDrawingType("image");
					save(o, file);
				}
				tgPanel.repaint();
			}
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void save(TGNode n, File f) {
			String fileName = f.getName();

			// Fetches the controller again in case the constructor received null from the canvas.
			if (controller == null) {
				controller = tgPanel.getController();
			}

			// The full path is registered here, while the node property below stores only the bare
			// file name.
			controller.getCurrentMetaMatrix().addImageToCopy(f.getAbsolutePath());

			// In either case any existing Image property is replaced by the new file name.
			if (n.getOrgNode().getProperty("Image") != null) {
				n.getOrgNode().removeProperty("Image");
				n.getOrgNode().addProperty("Image", "string", fileName);
			} else {
				n.getOrgNode().removeProperty("Image");
				n.getOrgNode().addProperty("Image", "string", fileName);
			}

			// The Image Type is always set to "Custom", replacing any existing value.
			n.getOrgNode().removeProperty("Image Type");
			n.getOrgNode().addProperty("Image Type", "string", "Custom");
		}
	}

	class FileSelector {
		private JFileChooser fileChooser;
		private FileNameExtensionFilter filter;
		private File activeFile;

		public FileSelector(String description, boolean previewOn, String... extensions) {
			// The chooser starts in the node subfolder of the image directory.
			String dir = VisualizerConstants.IMAGE_PATH + "node";

			fileChooser = new JFileChooser(dir);

			if (previewOn) {
				ImagePreviewer preview = new ImagePreviewer();

				fileChooser.setAccessory(preview);
				// The preview is both the side panel and a listener, so it can update when the
				// chooser's selection changes.
				fileChooser.addPropertyChangeListener(preview);
			}

			filter = new FileNameExtensionFilter(description, extensions);

			fileChooser.setFileFilter(filter);

			activeFile = null;
		}

		public BufferedImage getImage() {
			if (activeFile != null) {
				try {
					return ImageIO.read(activeFile);
				} catch (IOException e) {

					e.printStackTrace();
					return null;
				}
			}
			return null;
		}

		public File getFile() {
			return activeFile;
		}

		public File selectFile() {
			// Remembers the current file so that a cancel restores it; null is returned only if no
			// file was ever approved.
			File lastValid = null;

			if (activeFile != null) {
				lastValid = activeFile;
			}
			int retval = fileChooser.showOpenDialog(tgPanel);

			if (retval == JFileChooser.APPROVE_OPTION) {
				activeFile = fileChooser.getSelectedFile();
				return activeFile;
			} else {
				if (lastValid != null) {
					activeFile = lastValid;
					return lastValid;
				}
				return null;
			}
		}
	}
}
