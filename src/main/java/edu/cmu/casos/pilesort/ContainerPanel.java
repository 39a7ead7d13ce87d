package edu.cmu.casos.pilesort;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * One pile: a red top bar holding the grab handle, tools and title, over a scrolling list of card
 * labels. labels, cards and panels are parallel lists that must keep the same length and order.
 */
class ContainerPanel extends DragAndDropPanel implements Transferable
{
	/** The root panel that holds this pile */
	DemoRootPanel rootPanel;
	private JPanel top, bottom;	
	private GrabPanel grabPanel;
	private ArrayList<JLabel> labels;
	private JLabel titleLabel;
	/** label of the tool that cycles through the cards */
	private JLabel cycleLabel; 
	/** label of the tool that marks the representative card */
	private JLabel repLabel;
	/** card panels added to this pile */ 
	private ArrayList<CardPanel> panels;
	
	private static String caption = "drag and drop here";
	private static final String DARKBLUE = "#00008B";
	private static final String GREEN = "#008000"; 
	private static final String RED = "#B22222";
	
	private static final int WIDTH = 230;
	public static int TOP_HEIGHT = 20;
	public static int BOTTOM_HEIGHT = 110;

	/** For positioning cards within the pile panel */
	private int row = 0;
	
	/** The current card that would be marked as repr. */
	private int selectedIndex = -1;
	
	/** The representative card */
	private int repIndex = -1;
	
	/** Scroll pane that contains the bottom panel of the pile */
	private JScrollPane bottomScroll;

	public ContainerPanel(DemoRootPanel rootPanel)
	{
		this.rootPanel = rootPanel;
		labels = new ArrayList<JLabel>();
		panels = new ArrayList<CardPanel>();
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		//add top panel to this panel
		top = new JPanel();
		top.setBackground(Color.decode(RED));
		Dimension topD = new Dimension(WIDTH, TOP_HEIGHT);
		top.setSize(topD);
		top.setPreferredSize(topD);
		top.setMinimumSize(topD);
		top.setMaximumSize(topD);
		add(top);
		
		// Combine the title, tools with the top panel
		addGrabPanel();
		
		bottom = new JPanel();
		bottom.setBackground(Color.decode(GREEN));
		Dimension bottomD = new Dimension(WIDTH, BOTTOM_HEIGHT);
		bottom.setSize(bottomD);
		bottom.setPreferredSize(bottomD);
		
		// put bottom panel in a scroll pane
		bottomScroll = new JScrollPane(bottom);
		bottomScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		add(bottomScroll);
		
		// initial layout for bottom
		addDefaultLayout();
		// Drops onto the card area are handled by the listener bound to this pile.
		bottom.setDropTarget(new DropTarget(this, new DemoPanelDropTargetListener(rootPanel, this)));
		
		setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		this.addMouseListener(new DraggableMouseListener());

		this.setTransferHandler(new DragAndDropTransferHandler());
		Dimension d = new Dimension(WIDTH, TOP_HEIGHT + BOTTOM_HEIGHT);	
		this.setSize(d);
		this.setPreferredSize(d);
	}

	public void addCard(CardPanel newPanel)
	{
		if(newPanel == null) return;
		// The first card replaces the caption that addDefaultLayout() placed in the bottom panel.
		if(cards.size() == 0)
		{
			bottom.removeAll(); // remove caption string 
			bottom.setBackground(Color.decode(DARKBLUE));
		}
		// remove selection color of last panel
		if(labels.size() > 0)
			labels.get(labels.size()-1).setForeground(Color.GRAY);
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,5,5,2);		
		// row is never decremented by removeLastCard(), so later cards take higher rows; empty
		// GridBag rows take no height.
		row++;
		c.gridy = row;
		c.gridx = 0;
		
		// A new Card is built so this pile does not share the Card object held by newPanel.
		Card newCard = new Card(newPanel.getLastCard().getTitle(), 
				newPanel.getLastCard().getImagePath(), 
				newPanel.getLastCard().getMetaInformation());
	
		// Must stay paired with cards.add and labels.add so the index-based removals below stay
		// aligned.
		panels.add(newPanel);
		cards.add(newCard);	
		JLabel newLabel = null;
		// A null or empty image path gives a text-only label.
		if(newCard.getImagePath() != null && !newCard.getImagePath().equals(""))
		{
			ImageIcon icon = new ImageIcon(newCard.getImagePath());
			Image img = icon.getImage();
			Image newimg = img.getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
			icon = new ImageIcon(newimg);

			newLabel = new JLabel(newCard.getTitle(),icon,JLabel.LEFT);
			newLabel.setVerticalTextPosition(JLabel.CENTER);
			newLabel.setHorizontalTextPosition(JLabel.RIGHT);
		}
		else
		{
			newLabel = new JLabel(newCard.getTitle());
		}
		
		// White marks the selected card, which is the newest one; the others are gray.
		newLabel.setForeground(Color.WHITE);
		newLabel.addMouseListener(new DraggableMouseListener());
		newLabel.setTransferHandler(new DragAndDropTransferHandler());
		newLabel.setLabelFor(this);
		labels.add(newLabel);
		
		bottom.add(newLabel, c);
		
		if(selectedIndex >= 0)
		{
			labels.get(selectedIndex).setForeground(Color.GRAY);
			bottom.repaint(); // unselect the selected color for the last panel
		}
		selectedIndex = labels.size()-1;
		
		if(cards.size() > 4)
		{
			// grow the bottom panel by 24 pixels for each card beyond four
			Dimension bottomD = new Dimension(WIDTH, BOTTOM_HEIGHT+(cards.size()-4)*24);
			bottom.setSize(bottomD);
			bottom.setPreferredSize(bottomD);
			bottomScroll.setViewportView(bottom); // update the viewport to reflect larger content
		}
	}

	public void removeLastCard()
	{
		// Removing from an empty pile is a no-op.
		if(this.cards.size() == 0)
			return;
		bottom.remove(labels.get(labels.size()-1));
		labels.remove(labels.size()-1);
		cards.remove(cards.size()-1);
		panels.remove(panels.size()-1);
		
		// color the selected index if possible
		if(selectedIndex != -1 && selectedIndex < labels.size())
			labels.get(selectedIndex).setForeground(Color.GRAY);
		// The selection always moves to the new last card, or to -1 when the pile is empty.
		// repIndex may now be out of range; markCard() checks its bounds.
		selectedIndex = labels.size()-1;
		if(this.cards.size() > 0)
			labels.get(labels.size()-1).setForeground(Color.WHITE);
		else
			addDefaultLayout();
	}

	/** Lays out the panel and JLabel caption in the bottom panel */
	public void addDefaultLayout()
	{
		// This does not remove existing children; callers must have emptied bottom first.
		bottom.setLayout(new GridBagLayout());
		bottom.setBackground(Color.decode(GREEN));
		JLabel captionLabel = new JLabel(caption);
		captionLabel.setForeground(Color.WHITE);
		bottom.add(captionLabel);
	}

	/** Lays out the grab panel and tools in the top panel */
	public void addGrabPanel()
	{
		// With a null layout, each tool is placed by setBounds. Each x position is the right edge
		// of the tool before it, and the title adds a 5-pixel gap.
		top.setLayout(null);
		GrabPanel grabPanel = new GrabPanel(this);
		top.add(grabPanel);
		grabPanel.addMouseListener(new DraggableMouseListener());
		grabPanel.setTransferHandler(new DragAndDropTransferHandler());
		grabPanel.getLabel().addMouseListener(grabPanel.getMouseListeners()[1]);
		grabPanel.getLabel().setTransferHandler(new DragAndDropTransferHandler());
		
		// Add the tool to cycle through the cards of the pile
		JPanel cyclePanel = new JPanel();
		cyclePanel.setBackground(Color.WHITE);
		cyclePanel.setToolTipText("Cycle through the cards in a pile.");
		cyclePanel.setBounds(grabPanel.getWidth(), 0, 20, 20);
		cycleLabel = new JLabel(new ImageIcon("etc"+File.separator+"icons"+File.separator+
				"refresh16.png"));
		cycleLabel.setToolTipText("Cycle through the cards in a pile.");
		cycleLabel.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) 
			{
				// Zero cards shows a warning, exactly one does nothing, and more than one cycles.
				if(cards.size() == 0)
				{
					JOptionPane.showMessageDialog(ContainerPanel.this.getTopLevelAncestor(), 
							"There are no cards through which to cycle.", "NOTICE", 
							JOptionPane.WARNING_MESSAGE);
				}
				else if(cards.size() > 1)
				{
					cycleCards();
				}
			}
			public void mouseReleased(MouseEvent e) {}
		});
		
		// Add the tool to mark the general representative for the pile
		JPanel repPanel = new JPanel();
		repPanel.setBackground(Color.WHITE);
		repPanel.setToolTipText("Mark a card as the pile\'s representative.");
		repPanel.setBounds(grabPanel.getWidth()+cyclePanel.getWidth(), 0, 20, 20);
		repLabel = new JLabel(new ImageIcon("etc"+File.separator+"icons"+File.separator+
				"favb16.png"));
		repLabel.setToolTipText("Mark a card as the pile\'s representative.");
		
		
		repLabel.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) 
			{
				if(cards.size() == 0)
				{
					JOptionPane.showMessageDialog(ContainerPanel.this.getTopLevelAncestor(), 
							"The pile is currently empty.", "NOTICE", 
							JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					markCard();
				}
			}
			public void mouseReleased(MouseEvent e) {}
			
		});
		
		repPanel.add(repLabel);
		
		// Add the delete pile button
		JPanel deletePanel = new JPanel();
		deletePanel.setBackground(Color.WHITE);
		deletePanel.setToolTipText("Return cards to the card deck.");
		deletePanel.setBounds(repPanel.getBounds().x+repPanel.getBounds().width, 0, 20, 20);
		JLabel delete = new JLabel(new ImageIcon("etc"+File.separator+"icons"+File.separator+
			"undo16.png"));
		delete.setToolTipText("Return cards to the card deck.");
		delete.setBackground(Color.WHITE);
		delete.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) 
			{
				// Cards go back to the deck only when the pile is in a window, and that window
				// must be a PileSortGUI for the cast to succeed.
				for(int i = 0; i < cards.size(); i++)
				{
					Card card = cards.get(i);
					// only return the card if this pile is inside a window
					if(getTopLevelAncestor() != null)
					{
						((PileSortGUI)getTopLevelAncestor()).returnCard(card.getTitle(), 
								card.getImagePath(), card.getMetaInformation());
					}
				}
				// Resets every parallel list, the row counter and both indices together, so the
				// next addCard starts from row 1 and no selection.
				labels.clear();
				cards.clear();
				panels.clear();
				row = 0;
				selectedIndex = -1;
				repIndex = selectedIndex;
				bottom.removeAll();
												
				Dimension bottomD = new Dimension(WIDTH, BOTTOM_HEIGHT);
				bottom.setSize(bottomD);
				bottom.setPreferredSize(bottomD);
				addDefaultLayout();
				rootPanel.getDragAndDropPanelsDemo().relayout();
			}
			public void mouseReleased(MouseEvent e) {}
			
		});
		
		deletePanel.add(delete);
		top.add(deletePanel);
				
		titleLabel = new JLabel("Click to add a title");
		titleLabel.setForeground(Color.WHITE);
		titleLabel.setBounds(deletePanel.getBounds().x+deletePanel.getBounds().width+5, 0, 185, 20);
		titleLabel.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) 
			{
				/* Add new title */
				String newTitle = JOptionPane.showInputDialog(ContainerPanel.this.getTopLevelAncestor(),
						"Enter a title for the pile.", titleLabel.getText());
				// Cancelling or entering a blank title keeps the current one.
				if(newTitle != null && !newTitle.trim().equals(""))
					titleLabel.setText(newTitle);
				top.validate();
			}
			public void mouseReleased(MouseEvent e) {}
		});
		
		cyclePanel.add(cycleLabel);
		
		top.add(cyclePanel);
		top.add(repPanel);
		top.add(titleLabel);
	}

	/**
	 * Requires selectedIndex to be valid. Example: with 3 labels and index 2 selected, the
	 * selection wraps to 0.
	 */
	private void cycleCards()
	{
		// 1st remove the color from the previous label
		labels.get(selectedIndex).setForeground(Color.GRAY);
		selectedIndex++;
		if(selectedIndex >= labels.size())
			selectedIndex = 0;
		labels.get(selectedIndex).setForeground(Color.WHITE);
		bottom.repaint();
	}
	
	/**
	 * Called when the user decides to mark a card as the pile representative. If a card has
	 * already been marked but is not the current card, then that card will be unmarked and the
	 * current one marked. If a particular card is marked a second time, then it gets unmarked.
	 */
	private void markCard()
	{
		// 1st unmark the current representative 
		if(repIndex != -1 && repIndex < labels.size())
		{
			// A representative is recognised only by both the "* " prefix and a bold font;
			// removing the prefix keeps the shown title unchanged.
			Font f = new Font(repLabel.getFont().getName(), Font.PLAIN, repLabel.getFont().getSize());
			String text = labels.get(repIndex).getText();
			if(text.startsWith("* ") && labels.get(repIndex).getFont().isBold())
			{
				labels.get(repIndex).setFont(f);
				labels.get(repIndex).setText(text.substring(2));
				// if current card was the rep, then just unmark it
				if(repIndex == selectedIndex)
					return;
			}
		}
		// selectedIndex is at least 0 here because markCard() is reached only when the pile has
		// cards.
		repIndex = selectedIndex;
		Font bold = new Font(repLabel.getFont().getName(), Font.BOLD, repLabel.getFont().getSize());
		labels.get(repIndex).setFont(bold);
		labels.get(repIndex).setText("* "+labels.get(repIndex).getText());
	}
	
	/** Returns the most recent card panel */
	public CardPanel getLastCardPanel()
	{
		// Returns null for an empty pile.
		if(panels.isEmpty())
			return null;
		return panels.get(panels.size()-1);
	}
	
	public ArrayList<CardPanel> getCardPanels()
	{
		return this.panels;
	}
	
	/** Returns the Title of the pile */
	public String getPileTitle()
	{
		// Returns "Click to add a title" until the user sets a title.
		return this.titleLabel.getText();
	}
}
