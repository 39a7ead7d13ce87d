package edu.cmu.casos.pilesort;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Swing view of one card. It keeps its own copy of title, image path and meta-information, adds
 * one Card to the inherited cards list, and times how long the card was pressed on top.
 */
public class CardPanel extends DragAndDropPanel
{
	/** the background color of the card */
	protected static final String WHITE = "#FFFFFF";
	
	/** the height of this card */
	protected static final int HEIGHT = 80;
	
	/** the width of this card */
	protected static final int WIDTH = 160;
	
	/**
	 * Raw System.nanoTime() reading, stored as a double; only its difference from a later reading
	 * means anything.
	 */
	private double startTimeOnTop;
	private double secondsOnTop;
	/**
	 * Right-click input updates only this field, not the Card added to cards, so the two meta
	 * values can differ after an edit.
	 */
	private String metaInformation;
	private String titleString;
	private String imagePath;
	
	/** No-arg constructor. Sets up the listeners and the size of the card. */
	public CardPanel()
	{
		// Listener order matters: the other constructors reuse getMouseListeners()[0] and [1] on
		// their label and scroll pane, so both registered listeners reach presses on them.
		super();

		//mouse listener to distinguish right click menu from drag and drop
		this.addMouseListener(new DraggableMouseListener());

		// add listener so we can add meta-information to the card
		this.addMouseListener(new MouseListener(){

			public void mouseClicked(MouseEvent e) { }
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e)
			{
				// right mouse button pressed -- ask for meta-information
				if(e.getButton() == MouseEvent.BUTTON3)
				{
					// A null result means the dialog was cancelled; blank or whitespace-only input
					// keeps the previous meta-information.
					String input = JOptionPane.showInputDialog(CardPanel.this.getTopLevelAncestor(),
							"Enter meta-information for this card.");
					if(input == null)
					{
						return;
					}
					input = input.trim();
					if(!input.isEmpty())
					{
						// set the new meta info
						metaInformation = input;	
					}
				}
				// left mouse button pressed -- start a timer for calculating time on top
				else if(e.getButton() == MouseEvent.BUTTON1)
				{
					// Only starts timing; secondsOnTop changes only when stopTimer() is called.
					startTimer(); // start a timer to calculate the time on top of a card 
				}
			}
			public void mouseReleased(MouseEvent e) {}	
		});

		setTransferHandler(new DragAndDropTransferHandler());
		// Fixed 160x80 card; the title constructors size their inner scroll pane from these
		// constants.
		Dimension d = new Dimension(WIDTH, HEIGHT);	
		this.setSize(d);
		this.setPreferredSize(d);
	}
	
	/** 
	 * Constructor for a card. 
	 * @param title the title associated with this card 
	 * */
	public CardPanel(String title)
	{
		this();
		this.secondsOnTop = 0;
		this.startTimeOnTop = 0;
		this.titleString = title;
		this.imagePath = "";
		this.metaInformation = "";
		// card panel represents the top-most card on a pile. the actual card object is logged in the model
		Card newCard = new Card(title, "", "");
		// cards is inherited; a freshly built panel holds exactly this one card.
		cards.add(newCard);	

		JLabel titleLabel = new JLabel(title);
		
		titleLabel.setOpaque(true);
		titleLabel.setForeground(Color.BLACK);
		titleLabel.setBackground(Color.WHITE);
		// Both listeners are forwarded, so presses on the label reach the drag listener and the
		// right-click and timer listener added second.
		titleLabel.addMouseListener(getMouseListeners()[0]);
		titleLabel.addMouseListener(getMouseListeners()[1]);
		titleLabel.setTransferHandler(new DragAndDropTransferHandler());
		titleLabel.setLabelFor(this);

		JScrollPane pane = new JScrollPane(titleLabel);
		// JLabel doesn't support scroll panes but card do have a mouse listener
		pane.addMouseListener(getMouseListeners()[0]);
		pane.addMouseListener(getMouseListeners()[1]);
		pane.setBorder(BorderFactory.createLineBorder(Color.WHITE,1));
		pane.setOpaque(true);
		pane.setBackground(Color.WHITE);
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		// 158x74: the 2 spare pixels in width leave room for the 1-pixel border on each side.
		pane.setPreferredSize(new Dimension(WIDTH-2, HEIGHT-6)); // -2 and -6 to keep the border on the card
		pane.setTransferHandler(new DragAndDropTransferHandler());

		this.add(pane);

		setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		setBackground(Color.decode(WHITE));
	}
	
	
	/** 
	 * This constructor is used for reading in meta-information from a file.
	 * In the PileSort application software, there is no facility for adding
	 * meta-information before adding new cards 
	 * @param title the title of the card
	 * @param metaInfo the meta-information to assign to the card
	 */
	public CardPanel(String title, String metaInfo)
	{
		this();
		this.secondsOnTop = 0;
		this.startTimeOnTop = 0;
		this.titleString = title;
		this.imagePath = "";
		this.metaInformation = metaInfo;
		// card panel represents the top-most card on a pile. the actual card object is logged in the model
		Card newCard = new Card(title, "", metaInfo);
		cards.add(newCard);	

		JLabel titleLabel = new JLabel(title);
		
		titleLabel.setOpaque(true);
		titleLabel.setForeground(Color.BLACK);
		titleLabel.setBackground(Color.WHITE);
		titleLabel.addMouseListener(getMouseListeners()[0]);
		titleLabel.addMouseListener(getMouseListeners()[1]);
		titleLabel.setTransferHandler(new DragAndDropTransferHandler());
		titleLabel.setLabelFor(this);

		JScrollPane pane = new JScrollPane(titleLabel);
		// JLabel doesn't support scroll panes but card do have a mouse listener
		pane.addMouseListener(getMouseListeners()[0]);
		pane.addMouseListener(getMouseListeners()[1]);
		pane.setBorder(BorderFactory.createLineBorder(Color.WHITE,1));
		pane.setOpaque(true);
		pane.setBackground(Color.WHITE);
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		// This constructor uses 158x70, 4 pixels shorter than the other two.
		pane.setPreferredSize(new Dimension(WIDTH-2, HEIGHT-10)); // -2 and -10 to keep the border on the card
		pane.setTransferHandler(new DragAndDropTransferHandler());

		this.add(pane);

		setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		setBackground(Color.decode(WHITE));
	}
		
	
	/** 
	 * Constructor for a card showing a scaled image above its title.
	 * 
	 * @param title the title of the card
	 * @param imgPath the path to the image associated with the card
	 * @param metaInfo the meta-information to assign to the card
	 * */
	public CardPanel(String title, String imgPath, String metaInfo)
	{
		this();
		this.secondsOnTop = 0;
		this.startTimeOnTop = 0;
		this.titleString = title;
		this.imagePath = imgPath;
		this.metaInformation = metaInfo;
		// card panel represents the top-most card on a pile. the actual card object is logged in the model
		Card newCard = new Card(title, imgPath, metaInfo);
		cards.add(newCard);
		// The image is scaled to a fixed 30x30 regardless of its original aspect ratio.
		ImageIcon icon = new ImageIcon(imgPath);
		Image img = icon.getImage();
		Image newimg = img.getScaledInstance(30, 30, java.awt.Image.SCALE_SMOOTH);
		icon = new ImageIcon(newimg);

		JLabel titleLabel = new JLabel(title, icon, JLabel.CENTER);
		// Places the title text above the icon, both centred.
		titleLabel.setVerticalTextPosition(JLabel.TOP);
		titleLabel.setHorizontalTextPosition(JLabel.CENTER);
		titleLabel.setOpaque(true);
		titleLabel.setForeground(Color.BLACK);
		titleLabel.setBackground(Color.WHITE);
		titleLabel.addMouseListener(getMouseListeners()[0]);
		titleLabel.addMouseListener(getMouseListeners()[1]);
		titleLabel.setTransferHandler(new DragAndDropTransferHandler());
		titleLabel.setLabelFor(this);

		JScrollPane pane = new JScrollPane(titleLabel);
		// JLabel doesn't support scroll panes but card do have a mouse listener
		pane.addMouseListener(getMouseListeners()[0]);
		pane.addMouseListener(getMouseListeners()[1]);
		pane.setBorder(BorderFactory.createLineBorder(Color.WHITE,1));
		pane.setOpaque(true);
		pane.setBackground(Color.WHITE);
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		pane.setPreferredSize(new Dimension(WIDTH-2, HEIGHT-6)); // -2 and -6 to keep the border on the card
		pane.setTransferHandler(new DragAndDropTransferHandler());

		this.add(pane);

		setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		setBackground(Color.decode(WHITE));
	}
	
	/** start a timer to record time on top */
	public void startTimer()
	{
		this.startTimeOnTop = System.nanoTime();
	}
	
	/** stop the timer and get the number of seconds */
	public void stopTimer()
	{
		double endTime = System.nanoTime();
		// Example: start 2,000,000,000 ns and end 5,500,000,000 ns give 3.5 seconds. With no prior
		// startTimer() the start is 0, so the result is the raw clock reading in seconds.
		this.secondsOnTop = endTime-startTimeOnTop;
		this.secondsOnTop = secondsOnTop / 1000000000.0;	
	}
	
	/** Returns the number of seconds spent on top */
	public double getSecondsOnTop()
	{
		return this.secondsOnTop; 
	}
	
	/** Sets the meta information associated with this card panel */
	public void setMetaInformation(String newMeta)
	{
		this.metaInformation = newMeta;
	}
	
	/** Returns the meta information associated with this card panel */
	public String getMetaInformation()
	{
		return this.metaInformation;
	}
	
	/** Returns the title */
	public String getTitle()
	{
		return this.titleString;
	}
	
	/** Returns the image path */
	public String getImagePath()
	{
		return this.imagePath;
	}
	
	/**
	 * Cards are equal on title and meta-information only; image path and timing are ignored. Both
	 * fields must be non-null here, and the no-arg constructor leaves them null.
	 */
	public boolean equals(CardPanel other)
	{
		if (other == null)
			return false;
		return this.titleString.equals(other.titleString) 
				&& this.metaInformation.equals(other.metaInformation);
	}
	
	/**
	 * Routes Object comparisons to the typed overload; non-CardPanel arguments are never equal.
	 */
	public boolean equals(Object other)
	{
		if (other == null)
			return false;
		if (other instanceof CardPanel)
			return equals((CardPanel)other);
		return false;
	}
}
