/*
 * Builds a Swing panel that lists each nodeset of a MetaMatrix as a row with a checkbox, a color
 * swatch and the nodeset id, and lets the user hide or show word-cloud words by nodeset. load
 * fills the entries list that applyChanges later reads, so load has to run before Apply is
 * pressed. applyChanges sets each word's visibility from the checkbox of its node's nodeset and
 * then reruns the controller.
 */
package edu.cmu.casos.wordcloud.dialogs;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.wordcloud.Word;
import edu.cmu.casos.wordcloud.WordCloudController;

import gnu.trove.map.hash.THashMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WordCloudLegend extends JPanel{
	
	private static final long serialVersionUID = 7261799601213258169L;

	private JScrollPane scrollPane;
	private JPanel contentPanel = new JPanel();
	private JButton applyButton;
	
	private List<LegendEntry> entries;
	private WordCloudController controller;
	public WordCloudLegend(WordCloudController controller) {
		scrollPane = new JScrollPane(contentPanel);
		applyButton = new JButton("Apply Changes");
		
		this.controller = controller;
		
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyChanges();
			}
		});
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(applyButton, BorderLayout.SOUTH);
	}
	
	/**
	 * Snapshots every checkbox into a map keyed by nodeset, then looks up each word's flag by the
	 * nodeset that contains its node. Every such nodeset is expected to have been loaded as an
	 * entry.
	 */
	private void applyChanges() {
		Map<Nodeset, Boolean> toggledFlags = new THashMap<Nodeset, Boolean>();
		for(LegendEntry e : entries) {
			toggledFlags.put(e.ns, e.checkbox.isSelected());
		}
		
		for(Map.Entry<OrgNode, Word> e : ((Map<OrgNode, Word>) controller.getWords()).entrySet()) {
			boolean flag = toggledFlags.get(e.getKey().getContainer());
			e.getValue().setVisible(flag);
		}
		
		// Runs once after all flags are set rather than once per word.
		controller.run();
	}
	public void load(MetaMatrix metaMatrix) {
		// Removes the old rows first, so loading another MetaMatrix replaces the rows instead of
		// appending to them.
		this.clear();
		if(entries != null) entries.clear();
		
		entries = new ArrayList<LegendEntry>();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		for(Nodeset ns : metaMatrix.getNodesets()) {
			LegendEntry entry = new LegendEntry(ns);
			this.contentPanel.add(entry);
			this.contentPanel.add(Box.createVerticalStrut(5));
			entries.add(entry);
		}
		// The trailing glue takes up the spare height, which keeps the rows packed at the top of
		// the scroll pane.
		this.contentPanel.add(Box.createVerticalGlue());
		
		this.repaint();
		this.scrollPane.setViewportView(this.contentPanel);
	}
	
	private void clear() {
		this.contentPanel.removeAll();
	}
	
	private class LegendEntry extends JPanel {
		private static final long serialVersionUID = -2088856500033436194L;
		
		public JCheckBox checkbox;
		public JLabel label;
		public JButton colorIcon;
		public Nodeset ns;
		
		public LegendEntry(Nodeset ns) {
			this.ns = ns;
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
			checkbox = new JCheckBox();
			// Rows start checked, so pressing Apply without changes makes every word visible.
			checkbox.setSelected(true);
			
			colorIcon = generateButton(Defaults.getColorForType(ns.getType()));
			
			label = new JLabel(this.ns.getId());
			
			this.add(checkbox);
			this.add(colorIcon);
			this.add(new JLabel("  "));
			this.add(label);
			this.add(Box.createHorizontalGlue());
		}
		
		/**
		 * Fills a 30 by 12 image with the nodeset type's default color and uses it as the icon.
		 * With no border and no content fill, only the swatch shows.
		 */
		private JButton generateButton(Color color) {
			int x = 30;
			int y = 12;
			
			BufferedImage image = new BufferedImage(x, y, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = (Graphics2D) image.getGraphics();
			
			g.setColor(color);
			g.fillRect(0, 0, x, y);
			ImageIcon ii = new ImageIcon(image);
			
			JButton b = new JButton(ii);
			b.setBorder(null);
			b.setContentAreaFilled(false);
			b.setOpaque(true);
			return b;
		}
	}
	
	
}
