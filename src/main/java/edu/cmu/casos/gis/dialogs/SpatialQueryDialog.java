/*
 * Builds a spatial query from a source nodeset, a target nodeset, a query type and that type's
 * text parameters, then asks the GIS controller to create a new relation from them. The
 * constructor first checks that a meta-network is loaded, and only then runs initialize and shows
 * the dialog. Item listeners keep the source and target fields current. A Properties object per
 * query type is filled by its text fields and kept in queryPropertiesMap. A card layout shows the
 * parameter panel for the chosen type, and Finish turns the selection back into an enum constant
 * to build and submit the query.
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.algorithms.SpatialQuery;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SpatialQueryDialog extends CasosDialog {

	private final AbstractGISFrame gisFrame;
	
	/**
	 * Holds a placeholder at index 0 and then each query type name in values() order; Finish
	 * parses the selected string with valueOf, so the placeholder makes valueOf throw.
	 */
	JComboBox queryType;


	/**
	 * One Properties per query type, filled as the user types; entries stay when the user switches
	 * type, so values typed earlier for a type are still used if it is chosen again.
	 */
	HashMap<SpatialQuery.SpatialQueryType,Properties> queryPropertiesMap = new HashMap<SpatialQuery.SpatialQueryType,Properties>();

	

	/**
	 * Seeded from each combo's initial selection in initialize and updated by its item listener;
	 * both stay null if the meta-network has no nodesets.
	 */
	Nodeset source = null;
	Nodeset target = null;
	
	public SpatialQueryDialog(final AbstractGISFrame gisFrame) {
		super(gisFrame, true, gisFrame.getPreferencesModel());
		this.gisFrame = gisFrame;
		// Without a meta-network the dialog shows a message and returns before initialize and
		// setVisible, so it is never displayed.
		if (gisFrame.getController().getMetaNetwork() == null) {
			JOptionPane.showMessageDialog(gisFrame,
					"You must load a MetaNetwork to perform this operation");
			return;
		}
		initialize();
		setVisible(true);
	}

	public void initialize() {
		setLayout(new BorderLayout());

		final JPanel center = new JPanel();
		center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));

		final Box nodesetBox = new Box(BoxLayout.Y_AXIS);
		nodesetBox.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.BLACK), "Choose Nodesets"));

		final JLabel nodesetPrompt = new JLabel("<html>Choose the Source and Target Nodesets.<html>");
		nodesetPrompt.setAlignmentY(.75f);
		nodesetPrompt.setAlignmentX(.5f);
		nodesetBox.add(nodesetPrompt);

		// Both combos are built from this one array; an empty list leaves both selections null.
		final List<Nodeset> items = gisFrame.getController().getMetaNetwork().getNodesets();
		Nodeset[] nodesets = new Nodeset[items.size()];
		items.toArray(nodesets);

		final Box sourceSubBox = new Box(BoxLayout.X_AXIS);
		sourceSubBox.add(new JLabel("Source Nodeset: "));
		JComboBox sourceBox = new JComboBox(nodesets);
		// The item listener fires only on a change, so the default first item has to be read here.
		source = (Nodeset)sourceBox.getSelectedItem();
		sourceBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				// The listener does not check the state change; Swing fires DESELECTED for the old
				// item before SELECTED for the new one, so the new item is the value that remains.
				source = (Nodeset)e.getItem();
			}
		});
		sourceSubBox.add(sourceBox);

		nodesetBox.add(sourceSubBox);

		final Box targetSubBox = new Box(BoxLayout.X_AXIS);
		targetSubBox.add(new JLabel("Target Nodeset: "));
		JComboBox targetBox = new JComboBox(nodesets);
		target = (Nodeset)targetBox.getSelectedItem();
		targetBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				target = (Nodeset)e.getItem();
			}
		});
		targetSubBox.add(targetBox);

		nodesetBox.add(targetSubBox);

		final Box queryTypeBox = new Box(BoxLayout.Y_AXIS);
		queryTypeBox.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.BLACK), "Choose Query Type"));

		final JLabel queryTypePrompt = new JLabel("<html>Choose the desired Query type.<html>");
		queryTypePrompt.setAlignmentX(.75f);
		queryTypePrompt.setAlignmentY(.5f);
		queryTypeBox.add(queryTypePrompt);

		final SpatialQuery.SpatialQueryType[] allQueryTypes = SpatialQuery.SpatialQueryType.values();
		// One extra slot for the placeholder; with three query types the array has four entries,
		// index 0 being the placeholder and 1 to 3 the names.
		String[] allQueryTypeNames = new String[allQueryTypes.length+1];
		allQueryTypeNames[0]="<Select Query Type>";
		for (int i = 0; i < allQueryTypes.length; i++){
			allQueryTypeNames[i+1] = allQueryTypes[i].toString();
		}
		queryType = new JComboBox(allQueryTypeNames);

		queryTypeBox.add(queryType);

		final JPanel moreOptions = new JPanel();
		moreOptions.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.BLACK), "Set Query Parameters"));
		final CardLayout attibutesLayout = new CardLayout();
		moreOptions.setLayout(attibutesLayout);
		// An empty card under the placeholder's name, so choosing the placeholder shows a blank
		// parameter area.
		moreOptions.add(new JPanel(),allQueryTypeNames[0]);
		// This loop variable hides the queryType combo field inside the loop body.
		for (SpatialQuery.SpatialQueryType queryType : allQueryTypes) {

			String[] allNames = queryType.getRequiredProperties();
			final JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
			final Properties typeProperties = new Properties();
			queryPropertiesMap.put(queryType, typeProperties);
			for (final String cue : allNames) {
				final JPanel cuePanel = new JPanel();
				final JLabel label = new JLabel("Enter value for " + cue);
				final JTextField textField = new JTextField(10);
				// Each callback stores the whole current text, so a cleared field stores an empty
				// string, while a field never edited leaves no key in the Properties.
				textField.getDocument().addDocumentListener(new DocumentListener(){
					public void insertUpdate(DocumentEvent e) {
						typeProperties.put(cue,textField.getText());
					}
					public void removeUpdate(DocumentEvent e) {
						typeProperties.put(cue,textField.getText());
					}
					public void changedUpdate(DocumentEvent e) {
						typeProperties.put(cue,textField.getText());
					}
				});

				cuePanel.add(label);
				cuePanel.add(textField);
				panel.add(cuePanel);
			}

			// The card name is the same string the combo shows, which lets the combo listener pick
			// the card by the selected item's text.
			moreOptions.add(panel, queryType.toString());
		}

		queryType.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				// Ignores DESELECTED events so only the newly chosen card is shown.
				if (e.getStateChange() != ItemEvent.SELECTED) return;
				String item = e.getItem().toString();
				attibutesLayout.show(moreOptions, item);
			};
		});

		final JPanel bottom = new JPanel();
		final JButton cancelButton = new JButton(new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				SpatialQueryDialog.this.dispose();
			}
		});
		final JButton finishButton = new JButton(new AbstractAction("Finish") {
			public void actionPerformed(ActionEvent e) {
				SpatialQuery.SpatialQueryType qt;
				try {
					// The placeholder is not an enum name, so valueOf throws and Finish returns
					// with the dialog still open.
					qt = SpatialQuery.SpatialQueryType.valueOf((String)queryType.getSelectedItem());
				} catch (IllegalArgumentException ex) {
					// No query type selected.
					return;
				}
				// Mark -1 if we can't find.
				int qtIndex = -1;
				SpatialQuery.SpatialQueryType[] allNames = SpatialQuery.SpatialQueryType.values();
				for (int i=0; i< allNames.length; i++){
					if(qt == allNames[i]) {
						qtIndex = i;
						break;
					}
				}
				if (qtIndex < 0) return;
				// May lack keys for parameter fields the user never edited.
				Properties p = queryPropertiesMap.get(qt);
				
				// The query is built from the target nodeset, the typed parameters and the GIS
				// configuration; the source nodeset is then passed with it to createNewRelation.
				SpatialQuery query = qt.getQuery(target, p,gisFrame.getController().getGisConfiguration());
				gisFrame.getController().createNewRelation(source, query);
				SpatialQueryDialog.this.dispose();
			}
		});

		bottom.add(cancelButton);
		bottom.add(finishButton);

		center.add(nodesetBox);
		center.add(queryTypeBox);
		center.add(moreOptions);
		
		add(center, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
	}

	@Override
	protected void setDefaultBounds() {
		this.setBounds(0, 0, 480, 640);
	}
}
