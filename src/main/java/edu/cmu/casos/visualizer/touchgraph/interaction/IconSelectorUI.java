/*
 * An interaction mode that lets the user pick an image file and then stamp it onto graph nodes by
 * clicking them. activate first opens the file chooser and then starts listening for clicks on the
 * canvas. Each click on a node reads the chosen file again and sets it as that node's image. It
 * then registers the file with the current metamatrix and records the file name and a "Custom"
 * image type as node properties. deactivate stops the listener and repaints the canvas.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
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

public class IconSelectorUI extends TGUserInterface
{
	/**
	 * Width in pixels that getButtonIcon scales the chosen image to for the toolbar button.
	 */
	private final int ICON_WIDTH = 23;

	private TouchgraphLayoutPanel glPanel;
	private VisualizerController controller;

	/** Canvas where user interface operates. */
	private TouchgraphCanvas tgPanel;

	/** Mouse listener. */
	private NodeSelectionMouseListener mouseListener;

	private FileSelector fileSelector;

	/**
	 * copy is the description shown for the chooser's extension filter, and fileExtensions lists
	 * the accepted extensions. accessory adds an image preview panel to the chooser.
	 */
	public IconSelectorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, boolean accessory, String copy, String... fileExtensions)
	{
		super();
		this.glPanel = glPanel;
		this.tgPanel = tgPanel;
		// Cached here; save fetches it again if it is still null.
		this.controller = tgPanel.getController();
		fileSelector = new FileSelector(copy, accessory, fileExtensions);
		this.mouseListener = new NodeSelectionMouseListener();
	}

	/**
	 * Reads the file from disk on every call, and returns null if no file has been chosen or the
	 * read throws an IOException.
	 */
	public BufferedImage getIcon()
	{
		return fileSelector.getImage();
	}

	@Override
	public void activate()
	{
		// The open dialog is modal, so the click listener is attached only after the user closes
		// it, whether or not a file was chosen.
		fileSelector.selectFile();
		tgPanel.addMouseListener(mouseListener);
	}

	@Override
	public void deactivate()
	{
		tgPanel.removeMouseListener(mouseListener);
		tgPanel.repaint();
	}

	/**
	 * Get the icon on the button in the toolbar.
	 */
	public ImageIcon getButtonIcon()
	{
		return new ImageIcon(scaleImage(fileSelector.getImage()));
	}

	public Image scaleImage(Image image)
	{
		// a height of -1 keeps the aspect ratio while scaling to the icon width
		// SCALE_FAST can be replaced with SCALE_SMOOTH
		return image.getScaledInstance(ICON_WIDTH, -1, Image.SCALE_FAST);
	}

	class NodeSelectionMouseListener extends MouseAdapter
	{
		private FileSelector selector;

		public NodeSelectionMouseListener() { }

		@Override
		public void mousePressed(MouseEvent e) { }

		@Override
		public void mouseReleased(MouseEvent e) { }

		@Override
		public void mouseClicked(MouseEvent e)
		{
			// get node mouse over
			Object object = tgPanel.getMouseOverNode();

			// A click over empty canvas does nothing, not even a repaint.
			if (object != null)
			{
				TGNode tgNode = (TGNode) object;

				BufferedImage image = fileSelector.getImage();
				File file = fileSelector.getFile();

				// The node is only changed if the chosen file could be read as an image, so save
				// never sees a null file.
				if (image != null)
				{
					tgNode.setOriginalImage(image);
					tgNode.setNodeDrawingType("small");
					tgNode.setNodeDrawingType("image");

					save(tgNode, file);
				}
				tgPanel.repaint();
			}
		}

		/**
		 * Registers the file's absolute path with the metamatrix, but stores only the bare file
		 * name in the node's "Image" property. Both the "Image" and "Image Type" properties are
		 * removed before being added, so each node keeps one value for each.
		 */
		public void save(TGNode tgNode, File file)
		{
			String fileName = file.getName();

			if (controller == null)
				controller = tgPanel.getController();

			// update meta information in metamatrix correspondingly
			// add image to copy folder.
			controller.getCurrentMetaMatrix().addImageToCopy(file.getAbsolutePath());

			if (tgNode.getOrgNode().getProperty("Image") != null)
			{
				tgNode.getOrgNode().removeProperty("Image");
				tgNode.getOrgNode().addProperty("Image", IPropertyIdentity.Type.CATEGORY_TEXT, fileName);
			}
			else
			{
				tgNode.getOrgNode().removeProperty("Image");
				tgNode.getOrgNode().addProperty("Image", IPropertyIdentity.Type.CATEGORY_TEXT, fileName);
			}

			// set the image type to Custom
			tgNode.getOrgNode().removeProperty("Image Type");
			tgNode.getOrgNode().addProperty("Image Type", IPropertyIdentity.Type.CATEGORY_TEXT, "Custom");
		}
	}

	class FileSelector
	{
		/** Directory chooser to select an image. */
		private JFileChooser chooser;

		/** Filter for the image. */
		private FileNameExtensionFilter filter;

		/** Currently selected file. */
		private File activeFile;

		public FileSelector(String copy, boolean accessory, String... fileExtensions)
		{
			// The chooser opens in the "node" subfolder of the visualizer's image path.
			String imagePath = VisualizerConstants.IMAGE_PATH + "node";
			chooser = new JFileChooser(imagePath);

			if (accessory)
			{
				ImagePreviewer ip1 = new ImagePreviewer();
				chooser.setAccessory(ip1);
				chooser.addPropertyChangeListener(ip1);
			}

			filter = new FileNameExtensionFilter(copy, fileExtensions);
			chooser.setFileFilter(filter);
			activeFile = null;
		}

		/**
		 * Get the selected image.
		 */
		public BufferedImage getImage()
		{
			if (activeFile != null)
				try
				{
					return ImageIO.read(activeFile);
				} catch (IOException e)
				{
					e.printStackTrace();
				}

			return null;
		}

		/**
		 * Get the file.
		 */
		public File getFile()
		{
			return activeFile;
		}

		/**
		 * Returns the newly approved file. If the dialog is cancelled, the earlier selection stays
		 * active and is returned, and null comes back only when no file was ever chosen.
		 */
		public File selectFile()
		{
			File oldSelectedFile = null;

			if (activeFile != null)
				oldSelectedFile = activeFile;

			// pops up a manager to choose an image
			int returnVal = chooser.showOpenDialog(tgPanel);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				activeFile = chooser.getSelectedFile();
				return activeFile;
			} else if (oldSelectedFile != null)
			{
				activeFile = oldSelectedFile;
				return activeFile;
			}
			return null;
		}
	}
}
