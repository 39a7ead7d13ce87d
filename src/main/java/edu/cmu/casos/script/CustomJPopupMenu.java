package edu.cmu.casos.script;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

import sun.awt.shell.ShellFolder;

/**
 * This class is designed to display information from a text file
 * that contains shortcut information for the user on their machine.
 * 
 *
 */
public class CustomJPopupMenu extends JPopupMenu {
	/**
	 * Stored by setChangeVisibility and not read anywhere else in this class.
	 */
	private boolean changeVisibility = false;
	private JPanel menu = null;
	private JScrollPane scrollPane = null;
	// Width added to the menu to make room for the scroll bar
	private int verticalScrollBarWidth = 0;
	
	public CustomJPopupMenu() {
		super();
		
		initialize();
	}
	
	/**
	 * Initializes the CustomJPopupMenu for the desired layout
	 */
	private void initialize() {
		this.menu = new JPanel();
		this.scrollPane = new JScrollPane();
		
		JViewport tempViewport = new JViewport();
		
		JScrollBar tempHorizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		JScrollBar tempVerticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
		
		// Design the pop-up menu to have scroll bars if necessary
		this.setLayout(new BorderLayout());
		// A GridLayout with zero rows and one column puts each item on its own row, however many
		// there are.
		this.menu.setLayout(new GridLayout(0, 1));
		
		// Determine the extra width so that the pop-up menu can be sized accordingly
		verticalScrollBarWidth = (int)tempHorizontalScrollBar.getPreferredSize().getWidth();
		
		// Add the menu panel to the viewport
		this.scrollPane.setViewportView(this.menu);
		// Removing the border keeps the pop-up's size equal to the size of the menu panel.
		this.scrollPane.setBorder(null);
		
		// Add both a horizontal and a vertical scroll bar
		this.scrollPane.setHorizontalScrollBar(tempHorizontalScrollBar);
		this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		this.scrollPane.setVerticalScrollBar(tempVerticalScrollBar);
		this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// The viewport replaces the scroll pane's own viewport and must show the menu panel,
		// otherwise the items are not visible.
		tempViewport.setView(this.menu);
		this.scrollPane.setViewport(tempViewport);
		
		// Add the scrollPane to the pop-up menu
		this.add(this.scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Sizes the pop-up menu to fit its contents, no taller than the smallest
	 * screen, and shows it.
	 */
	public void show(Component invoker, int xCoordinate, int yCoordinate) {
		// Starts at MAX_VALUE so that the first screen always sets the minimum; with no screens
		// the height is never capped.
		int minScreenHeight = Integer.MAX_VALUE;
		int tempScreenHeight = 0;
		int width = 0;
		int height = 0;
		Dimension size = null;
		
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		 GraphicsDevice[] screenDevices = graphicsEnvironment.getScreenDevices();
		 
		 // Keep track of the smallest screen, so that if the menu is ever too big,
		 // just make it the same size as the smallest screen
		 for (int counter = 0; counter < screenDevices.length; counter++) {
            tempScreenHeight = screenDevices[counter].getDisplayMode().getHeight();
            
            if(tempScreenHeight < minScreenHeight) {
            	minScreenHeight = tempScreenHeight;
            }
		 }
		 
		 // The panel is validated before its preferred size is read, so items added since the last
		 // layout are counted.
		 this.menu.validate();
		 
		 // Determine how large the pop-up menu needs to be
		 size = this.menu.getPreferredSize();
		 width = (int)size.getWidth();
		 height = (int)size.getHeight();
		 
		 // If the menu is too big, set it's size to be the size of the smallest screen
		 if(height > minScreenHeight) {
			 height = minScreenHeight;
		 }
		 
		 // Width is always widened by the scroll bar width, because a vertical bar appears once
		 // the height has been capped.
		 width += verticalScrollBarWidth;
		 
		 // Set the dimensions of the pop-up menu
		 size = new Dimension(width, height);
		 this.scrollPane.setSize(size);
		 this.scrollPane.setPreferredSize(size);
		 
		 this.setSize(size);
		 this.setPreferredSize(size);
		 
		 super.show(invoker, xCoordinate, yCoordinate);
	}
	
	/**
	 * Add a menu item to the pop-up menu, but to the JPanel called menu 
	 * instead. We do this so that we can add it to a panel that is within
	 * a scroll pane which lies within the menu.
	 */
	public CustomJMenuItem add(CustomJMenuItem menuItem) {
		// A null item is returned as it is and not added to the panel.
		if(menuItem == null) {
			return menuItem;
		}
		
		this.menu.add(menuItem);
		
		return menuItem;
	}
	
	/**
	 * Get all components in the menu, but we use the menu panel that lies 
	 * within the scrollPane instead
	 */
	public Component[] getComponents() {
		// Returns the panel's items rather than the pop-up's own children, which are only the
		// scroll pane.
		return this.menu.getComponents();
	}
	
	/**
	 * Determine whether or not we need to swap the visibility of the menu
	 * 
	 * @param changeVisibility - boolean that says for sure whether we need to change visibility
	 */
	public void setChangeVisibility(boolean changeVisibility) {
		this.changeVisibility = changeVisibility;
	}
	
	private static final String PROGRAM_FILE_DELIMETER_REGEX = new String("\t");
	private static final String FILE_SEPERATOR_REGEX = new String("\\\\");
	
	private String sectionName = null;
	private Document document = null;
	private File configFile = null;
	private DefaultMutableTreeNode root = null;
	private JTree tree = null;
	
	/**
	 * Constructor sets menu label
	 * @param label
	 */
	CustomJPopupMenu(String label) {
		super(label);		
		
		initialize();
	}
	
	/**
	 * Set the section name, which is necessary for drag-n-drop.
	 * @param sectionName
	 */
	public void setSectionName(String sectionName) {	this.sectionName = sectionName;	}
	/**
	 * Set the document variable, which is necessary for drag-n-drop
	 * @param doc
	 */
	public void setDocument(Document doc) {	this.document = doc;		}
	/**
	 * Set the configFile variable, which is necessary for drag-n-drop
	 * @param config
	 */
	public void setConfigFile(File config) {	this.configFile = config;	}
	/**
	 * Set the root variable, which is necessary for drag-n-drop
	 * @param root
	 */
	public void setRoot(DefaultMutableTreeNode root) {	this.root = root;		}
	/**
	 * Set the tree variable, which is necessary for drag-n-drop
	 * @param tree
	 */
	public void setTree(JTree tree) {	this.tree = tree;		}
	/**
	 * Get the section name, which is necessary for drag-n-drop.
	 */
	public String getSectionName() {	return this.sectionName;	}
	/**
	 * Get the document variable, which is necessary for drag-n-drop
	 */
	public Document getDocument() {	return this.document;		}
	/**
	 * Get the configFile variable, which is necessary for drag-n-drop
	 */
	public File getConfigFile() {	return this.configFile;	}
	/**
	 * Get the root variable, which is necessary for drag-n-drop
	 */
	public DefaultMutableTreeNode getRoot() {	return this.root;		}
	/**
	 * Get the tree variable, which is necessary for drag-n-drop
	 */
	public JTree getTree() {	return this.tree;		}
	
	/**
	 * Build the pop-up menu from the program file. This method determines which
	 * pop-up menu or menu the menu item belongs to, and adds it to the appropriate
	 * location. Lines without a target path are skipped.
	 * 
	 * @param programFile - The application shortcut file.
	 */
	public void buildPopupMenu(File programFile) {
		// Per line: tab-separated fields where field 0 is the shortcut path, field 1 the target,
		// field 3 an optional tooltip and field 4 optional arguments.
		boolean previousIsParent = false;
		int originalCount = 0; 
		String userHomeDirectory = System.getProperty("user.home");
		String applicationName = null;
		String tempIconFileNameShort = null;
		String tempIconFileName = null;
		String[] tempDirectory = null;
		String[] tokens = null;
		String[] specificUserTokens = null;
		String[] allUsersTokens = null;
		Scanner lineScanner = null;
		File tempIconFile = null;
		ImageIcon tempIcon = null;
		CustomJMenuItem tempMenuItem = null;
		CustomJMenuItemMouseHandler menuItemMouseHandler = null;
		
		// Create a scanner for the file so we can read data from it
		try {
			lineScanner = new Scanner(programFile);
		} 
		catch (FileNotFoundException e) {			
			e.printStackTrace();
		}
		
		// A missing or empty file leaves the menu empty. A file with fewer than three lines throws
		// at the header reads below.
		if(lineScanner == null || !lineScanner.hasNextLine()) {
			return;
		}
		
		// The first line of the file is the directory of the specific user menu
		specificUserTokens = lineScanner.nextLine().split(FILE_SEPERATOR_REGEX);
		// The second line of the file is the directory of the all users menu
		allUsersTokens = lineScanner.nextLine().split(FILE_SEPERATOR_REGEX);
		// The third line is skipped
		lineScanner.nextLine();
		
		// Add items accordingly, looping through tokens until we reach the end of the file
		while (lineScanner.hasNextLine()) {
			// Reset for every line so that one line's match cannot carry over to the next.
			previousIsParent = false;
			originalCount = 0;
			
			// Get the line information, parse it, and add the item to the right location
			tokens = lineScanner.nextLine().split(PROGRAM_FILE_DELIMETER_REGEX);
			
			// If there is no path to the target application, don't add it
			if(tokens.length < 2 || tokens[1].equals("")) {
				continue;
			}
			
			// Get the name of the application we will be displaying on the popup menu
			applicationName = getApplicationName(tokens[0]);
			
			// Create a list of the directories the application is under - the windows separator is a backslash,
			// which has to be escaped both in the regex and in the Java string
			tempDirectory = tokens[0].split(FILE_SEPERATOR_REGEX);
			
			// Create a long and short file name. The short file name is for storing the icon in ScriptBuilder.config (without the extension),
			// and the long name is to do operations on the physical file.
			tempIconFileNameShort = userHomeDirectory + 
									File.separator + 
									GlobalEventManager.AUTOMAP_TEMP_ICON_DIRECTORY +
									File.separator + 
									applicationName; 
			
			tempIconFileName = tempIconFileNameShort + GlobalEventManager.ICON_TYPE;
			
			tempIconFile = new File(tempIconFileName);
			
			// Cached icons are reused by application name, so two applications with the same name
			// share one icon file.
			if(!tempIconFile.exists()) {
				// Code that gets the icon for the application we are adding to the pop-up menu.
				// If the image file doesn't exist, create it
				tempIcon = getApplicationIcon(tokens[1]);
				
				// When the icon can't be read, the item is shown without one but still gets the
				// icon path below.
				if(tempIcon != null) {
					this.createIconFile(tempIcon, tempIconFileName);
				}
			}
			else {
				tempIcon = new ImageIcon(tempIconFileName);
			}
			
			tempMenuItem = new CustomJMenuItem(applicationName, tempIcon);
			
			// Set the command
			tempMenuItem.setcmd(this.getCommand(tokens[1]));
			
			// If we have the command arguments, set them,
			// if not, make them an empty string
			if(tokens.length >= 5) {
				tempMenuItem.setargs(tokens[4]);
			}
			else {
				tempMenuItem.setargs("");
			}
			
			// If we have the fourth field, use it as the tool tip text,
			// if not, make the tool tip text the same
			// as the application name
			if(tokens.length >= 4) {
				tempMenuItem.setToolTipText(tokens[3]);
			}
			else {
				tempMenuItem.setToolTipText(applicationName);
			}
			
			// Set the icon location
			tempMenuItem.seticon(tempIconFileNameShort);
			
			// Set the application name
			tempMenuItem.setapplication(applicationName);
			
			menuItemMouseHandler = new CustomJMenuItemMouseHandler();
			menuItemMouseHandler.setParentItem(tempMenuItem);
			menuItemMouseHandler.setPopupMenu(this);
			tempMenuItem.addMouseListener(menuItemMouseHandler);
			
			// If the application is under the first menu, add it 
			if(this.leftDirectoryIsParent(specificUserTokens, tempDirectory)) {
				// originalCount is the index of the first directory under the matched menu root.
				// With no match it stays 0.
				originalCount = specificUserTokens.length;
				previousIsParent = true;
			}
			
			// If the application is under the second menu, use it unless it was
			// already under the first menu and the second parent is not longer
			// than the first.
			if(this.leftDirectoryIsParent(allUsersTokens, tempDirectory) && 
					(!previousIsParent || (allUsersTokens.length > originalCount))
			) {
				originalCount = allUsersTokens.length;
			}
			
			// Add the menu item accordingly
			this.addToMenu(originalCount, tempDirectory, tempMenuItem);
		}
	}
	
	/**
	 * Add a menu item to the pop-up menu, creating submenus as needed
	 * 
	 * @param originalCount - index into tempDirectory
	 * @param tempDirectory - string array that contains a list of directories
	 * @param tempMenuItem - item to be added to the popup menu
	 */
	private void addToMenu(int originalCount, String[] tempDirectory, CustomJMenuItem tempMenuItem) {
		Component tempComponent = null;
		CustomJMenu parentMenu = null;
		CustomJMenu tempMenu = null;
		CustomJMenuMouseListener tempMenuMouseListener = null;
		
		// If we are at the end of the list, add the item to the parent
		if(originalCount == (tempDirectory.length - 1)) {
			tempMenuItem.setPopupMenu(this);
			menu.add(tempMenuItem);
			
			return;
		}
		
		// Loop through each component in the pop-up menu and see if it exists,
		// and if it does, add it to that location
		for(int counter = 0; counter < menu.getComponentCount(); counter++) {
			tempComponent = menu.getComponent(counter);
			
			if(tempComponent instanceof CustomJMenu) {
				tempMenu = (CustomJMenu)tempComponent;
				
				// If the menu exists, add it there
				if(tempDirectory[originalCount].equals(tempMenu.getText())) {
					this.addToMenuHelper(originalCount + 1, tempDirectory, tempMenuItem, tempMenu);
					return;
				}
			}
		}
		
		// If this point is reached, then we have to add another submenu
		parentMenu = new CustomJMenu(tempDirectory[originalCount]);
		parentMenu.setPopupMenu(this);
		tempMenuMouseListener = new CustomJMenuMouseListener();
		tempMenuMouseListener.setPopupMenu(this);
		parentMenu.addMouseListener(tempMenuMouseListener);
		menu.add(parentMenu);
		originalCount++;
		
		// Create submenus until the directory index reaches the end
		for(; originalCount != (tempDirectory.length - 1); originalCount++) {
			tempMenu = new CustomJMenu(tempDirectory[originalCount]);
			tempMenuMouseListener = new CustomJMenuMouseListener();
			tempMenuMouseListener.setPopupMenu(this);
			tempMenu.addMouseListener(tempMenuMouseListener);
			parentMenu.add(tempMenu);
			parentMenu = tempMenu;
		}
		
		// We have reached the last directory, so add the item to it
		parentMenu.add(tempMenuItem);
	}
	
	/**
	 * This is a recursive helper method for addToMenu. It searches the submenus
	 * of the given menu instead of the top-level panel.
	 * 
	 * @param originalCount - reference to index in tempDirectory
	 * @param tempDirectory - string array that contains a list of directories the item belongs under
	 * @param tempMenuItem - item to add to the pop-up menu
	 * @param menu - the parent menu that has been found in addToMenu
	 */
	private void addToMenuHelper(int originalCount, String[] tempDirectory, 
										CustomJMenuItem tempMenuItem, CustomJMenu menu) 
	{
		Component tempComponent = null;
		CustomJMenu parentMenu = null;
		CustomJMenu tempMenu = null;
		CustomJMenuMouseListener tempMenuMouseListener = null;
		
		// If we are at the end of the list, add the item to the parent
		if(originalCount == (tempDirectory.length - 1)) {
			menu.add(tempMenuItem);
			return;
		}
		
		// Loop through each component in the menu and see if it exists,
		// and if it does, add it to that location
		for(int counter = 0; counter < menu.getMenuComponentCount(); counter++) {
			tempComponent = menu.getMenuComponent(counter);
			
			if(tempComponent instanceof CustomJMenu) {
				tempMenu = (CustomJMenu)tempComponent;
				
				// If the menu exists, add it there
				if(tempDirectory[originalCount].equals(tempMenu.getText())) {
					this.addToMenuHelper(originalCount + 1, tempDirectory, tempMenuItem, tempMenu);
					return;
				}
			}
		}
		
		// If this point is reached, then we have to add another submenu
		parentMenu = new CustomJMenu(tempDirectory[originalCount]);
		tempMenuMouseListener = new CustomJMenuMouseListener();
		tempMenuMouseListener.setPopupMenu(this);
		parentMenu.addMouseListener(tempMenuMouseListener);
		menu.add(parentMenu);
		originalCount++;
		
		// Create submenus until the directory index reaches the end
		for(; originalCount != (tempDirectory.length - 1); originalCount++) {
			tempMenu = new CustomJMenu(tempDirectory[originalCount]);
			tempMenuMouseListener = new CustomJMenuMouseListener();
			tempMenuMouseListener.setPopupMenu(this);
			tempMenu.addMouseListener(tempMenuMouseListener);
			parentMenu.add(tempMenu);
			parentMenu = tempMenu;
		}
		
		// We have reached the last directory, so add the item to it
		parentMenu.add(tempMenuItem);
	}
	
	/**
	 * Checks to see if the leftDirectory is a parent within the rightDirectory
	 * 
	 * @param leftDirectory
	 * @param rightDirectory
	 * @return true if leftDirectory is a parent directory contained within rightDirectory
	 */
	private boolean leftDirectoryIsParent(String[] leftDirectory, String[] rightDirectory) {
		// If the first directory is longer than the second, it cannot be a
		// parent
		if(leftDirectory.length > rightDirectory.length) {
			return false;
		}
		
		// Loop through the directory tokens from the beginning until the
		// parent length string is reached. If they are all equal, then
		// the left directory is a parent of the right.
		for(int counter = 0; counter < leftDirectory.length; counter++) {
			if(! leftDirectory[counter].equals(rightDirectory[counter])) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * This method draws the icon into a BufferedImage and saves it to the system.
	 * 
	 * @param icon - ImageIcon to save
	 * @param iconFileName - file name for the icon
	 */
	private void createIconFile(ImageIcon icon, String iconFileName) {
		Image iconImage = icon.getImage();
		// An icon that has not finished loading reports a size of -1, and the BufferedImage
		// constructor then throws.
		BufferedImage iconBufferedImage = new BufferedImage(iconImage.getWidth(null), iconImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D iconGraphics = iconBufferedImage.createGraphics();
		
		iconGraphics.drawImage(iconImage, 0, 0, null);		
		iconGraphics.dispose();
	      
		try {
			// Write the BufferedImage to the temp icon directory
			ImageIO.write(iconBufferedImage, GlobalEventManager.ICON_TYPE.substring(1), new File(iconFileName));
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the icon for the given icon path, scaled to at most 24 pixels. The path
	 * can be the absolute path to the executable or a psuedo path like these: 
	 * 		%SystemRoot%\system32\shell32.dll,163 (the first part is an environment variable, and 163 is the index of the icon in shell32.dll)
	 * 		"C:\Program Files\Microsoft Office 2010\Root\VFS\ProgramFilesCommonX86\Microsoft Shared\Windows Live\WLIDSVC_15.1.1536.0314.dll",-1
	 * 
	 * @param iconPath - icon path from the program file line
	 * @return the icon, or null if the path is empty or does not exist
	 */
	private ImageIcon getApplicationIcon(String iconPath) {
		File tempFile = null;
		BufferedImage scaledImage = null;
		ShellFolder shellFolder = null;
		ImageIcon tempImageIcon = null;
		int iconDim = 0;
	
		// Strip the icon index from the path
		iconPath = getIconPath(iconPath);
		
		// getIconPath never returns null, so an empty string is the only case that means no path.
		if(iconPath.equals("")) {
			return null;
		}
	      
		tempFile = new File(iconPath);
		
		if(! tempFile.exists()) {
			return null;
		}
		
		// Get the shell folder to extract the icon from
		try {
			shellFolder = ShellFolder.getShellFolder(tempFile);
		} 
		catch (FileNotFoundException e) {e.printStackTrace();}
		
		// Give ugly default icon
		if(shellFolder == null) {
			// An empty ImageIcon has no image; it is not null, so the caller writes an icon file
			// from it.
			return new ImageIcon();
		}
				
		tempImageIcon = new ImageIcon(shellFolder.getIcon(true));
		
		iconDim = tempImageIcon.getIconHeight();
		
		// Icons are capped at 24 by 24 pixels and always drawn square, using the source's height
		// for both sides.
		if(iconDim > GlobalEventManager.ICON_DIM) {
			iconDim = GlobalEventManager.ICON_DIM;
		}
		
		scaledImage = new BufferedImage(iconDim, iconDim, BufferedImage.TYPE_INT_ARGB);
		((Graphics2D)scaledImage.getGraphics()).setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));	
		scaledImage.getGraphics().drawImage(tempImageIcon.getImage(), 0, 0, iconDim, iconDim, null);
					
		tempImageIcon.setImage(scaledImage);
		
		return tempImageIcon;
	}
	
	/**
	 * Parse a psuedo path and return the path contained in it,
	 * without the part from the first comma on.
	 */
	private String getIconPath(String psuedoPath) {
		// Everything from the first comma on is dropped, e.g. "shell32.dll,163" becomes
		// "shell32.dll".
		int commaIndex = psuedoPath.indexOf(',');
		
		if (commaIndex >= 0) {
			psuedoPath = psuedoPath.substring(0, commaIndex);
		}
				
		return psuedoPath;
	}
	
	/**
	 * Returns the command for the target of the shortcut, which is the
	 * target itself
	 */
	private String getCommand(String target) {
		// Both branches return the target unchanged.
		if(target.length() <= 4) {
			return target;
		}
		return target;
	}
	
	/**
	 * Gets the application name from the shortcut path,
	 * dropping its last four characters (the extension)
	 */
	private String getApplicationName(String shortcutPath) {
		String[] pathTokens = shortcutPath.split(FILE_SEPERATOR_REGEX);
		String shortcutName = pathTokens[pathTokens.length - 1];
		
		// Drops a four-character extension such as ".lnk", so "Word.lnk" becomes "Word". Names of
		// four characters or fewer are kept whole.
		if(shortcutName.length() > 4) {
			return shortcutName.substring(0, shortcutName.length() - 4);
		}
		
		return shortcutName;
	}
}
