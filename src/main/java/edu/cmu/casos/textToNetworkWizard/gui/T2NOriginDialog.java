/*
 * Modal dialog asking for the name and ontology of the unique-id field. Callers construct it and
 * then call initialize, which builds the panels and shows it; since it is modal, setVisible blocks
 * until Ok hides it, and getName and getOntology then read the choices.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperOntology.Ontology;
import edu.cmu.casos.textToNetworkWizard.gui.T2NCSVProfileField.CSVField;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class T2NOriginDialog extends JDialog {

	/**
	 * Defaults to the unique-id field's own name.
	 */
	private JTextField name = new JTextField(CSVField.UNIQUEID.toString());
	private JComboBox<Ontology> ontologies = new JComboBox<Ontology>();
	private JButton okButton = new JButton("Ok");

	public T2NOriginDialog(JFrame parent) {
		super(parent);
	}

	public void initialize() {

		JPanel content = new JPanel();
		this.setTitle("Set Name and Ontology of UniqueID Field");

		JPanel namePane = new JPanel();
		namePane.add(new JLabel("Set field name that will appear in the network"));
		// Keeps the minimum height but widens the text box to 100 pixels.
		Dimension d = this.name.getMinimumSize();
		d.width = 100;
		this.name.setPreferredSize(d);
		namePane.add(this.name);

		JPanel ontPane = new JPanel();
		ontPane.add(new JLabel("Set the unique field's Ontology"));

		// idIndex marks the ontology the unique-id field already uses, so it starts selected; if
		// none matches it stays 0, the first ontology.
		int index = 0, idIndex = 0;
		for ( Ontology o : Ontology.values() ) {
			this.ontologies.addItem(o);
			if ( o.equals(CSVField.UNIQUEID.getOntology().getOntology())) idIndex = index;
			index++;
		}
		
		this.ontologies.setSelectedIndex(idIndex);
		ontPane.add(ontologies);

		JPanel okPanel = new JPanel();
		okPanel.add(this.okButton);
		this.okButton();

		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.add(namePane);
		content.add(ontPane);
		content.add(okPanel);

		this.setSize(250, 200);
		this.add(content);
		this.setModal(true);
		this.setVisible(true);
	}

	private void okButton() {
		this.okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				T2NOriginDialog.this.setVisible(false);
			}});
	}

	/**
	 * Overrides Component.getName, so it returns the typed field name rather than the component's
	 * name.
	 */
	public String getName() {
		return this.name.getText();
	}


	public Ontology getOntology() {
		return (Ontology) this.ontologies.getSelectedItem();
	}

}
