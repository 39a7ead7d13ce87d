/*
 * A form with four combo boxes that map columns of a thesaurus file header to the from-concept,
 * to-concept, meta-ontology and node-type roles. populate parses the header text and fills every
 * box. validateControlState checks the from and to choices and shows a message when they are
 * invalid. getConfiguration turns the selections into zero-based column indices, where null means
 * no column is chosen.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.changelist;

import edu.cmu.casos.automap.thesaurus.AbstractThesaurusFileReader.ThesaurusFileConfiguration;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

class ThesaurusConfigurationPanel extends WindowUtils.VerticalFormPanel {
	final Component parent;
	/**
	 * All four boxes get the same header list. The chosen positions are read back through
	 * getColumnIndex.
	 */
	final JComboBox<Object> fromBox, toBox, metaOntologyBox, metaTypeBox;

	ThesaurusConfigurationPanel(Component parent) {
		super(5, 5, TableLayout.PREFERRED, TableLayout.PREFERRED);
		this.parent = parent;
		this.fromBox = new JComboBox<>();
		this.toBox = new JComboBox<>();
		this.metaOntologyBox = new JComboBox<>();
		this.metaTypeBox = new JComboBox<>();

		super.addRow("Concept From", fromBox);
		super.addRow("Concept To", toBox);
		super.addRow("Meta-Ontology", metaOntologyBox);
		super.addRow("Meta-Type", metaTypeBox);
	}

	public void populate(String headerString) {
		HeaderParser.Info parser = HeaderParser.parse(headerString);
		// The shared array starts with the select entry, which is why the default indices below
		// begin at 1.
		Object[] headers = ComboBoxUtils.createSelectItems(parser.headers);

		ComboBoxUtils.populate(fromBox, headers);
		// The defaults assume the header is in the order from, to, meta-ontology, meta-type. For a
		// header A, B, C, D, the boxes select A, B, C and D, which are columns 0 to 3.
		ComboBoxUtils.safeSelectIndex(fromBox, 1);

		ComboBoxUtils.populate(toBox, headers);
		ComboBoxUtils.safeSelectIndex(toBox, 2);

		ComboBoxUtils.populate(metaOntologyBox, headers);
		ComboBoxUtils.safeSelectIndex(metaOntologyBox, 3);

		ComboBoxUtils.populate(metaTypeBox, headers);
		ComboBoxUtils.safeSelectIndex(metaTypeBox, 4);
	}

	/**
	 * Only from and to are required and must differ; meta-ontology and meta-type may be left on
	 * the select entry. For example, if both from and to sit on list position 2, each gives column
	 * 1 and the check fails. equals compares the Integer values, not the object references.
	 */
	public boolean validateControlState() {
		ThesaurusFileConfiguration config = this.getConfiguration();

		if (config.fromColumnIndex == null) {
			JOptionPane.showMessageDialog(parent, "Please select a From column.", "Invalid Columns", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		if (config.toColumnIndex == null) {
			JOptionPane.showMessageDialog(parent, "Please select a To column.", "Invalid Columns", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		if (config.toColumnIndex.equals(config.fromColumnIndex)) {
			JOptionPane.showMessageDialog(parent, "The From and To columns cannot be identical.", "Invalid Columns", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	public ThesaurusFileConfiguration getConfiguration() {
		ThesaurusFileConfiguration config = new ThesaurusFileConfiguration();
		config.fromColumnIndex = getColumnIndex(fromBox);
		config.toColumnIndex = getColumnIndex(toBox);
		config.metaOntologyColumnIndex = getColumnIndex(metaOntologyBox);
		config.nodeTypeColumnIndex = getColumnIndex(metaTypeBox);
		return config;
	}

	// Index 0 is the "select" placeholder entry, so column indices are shifted by one.
	private Integer getColumnIndex(JComboBox<?> box) {
		int selectIndex = box.getSelectedIndex();
		// For example, list position 3 gives column index 2.
		return (selectIndex == 0) ? null : selectIndex - 1;
	}
}
