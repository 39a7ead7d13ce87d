/*
 * Provides an abstract Swing dialog for formatting entities. The constructor sets the title and
 * calls intialize, which puts a tabbed control panel above a row of buttons. Subclasses supply the
 * appearance and visibility tabs, any further tabs, and the run action. colorButtonClicked opens a
 * modal color chooser that updates the shared currentColor and colorButton.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class EntityFormatterDialog extends CasosDialog {

	protected JColorChooser     colorChoose;
	protected JButton           colorButton;
	/**
	 * Starts as a brightened form of the decoded hex color and is replaced only when OK is pressed
	 * in the chooser.
	 */
	protected Color             currentColor        = Color.decode("#006090").brighter();

	public EntityFormatterDialog (final JFrame frame, final PreferencesModel prefsModel) {
		super(frame, prefsModel);

		this.setTitle("Entity Formatter");
		// Because this runs from the constructor, the subclass overrides of the tab factories
		// execute before the subclass's own field initializers and constructor body, so they
		// cannot rely on fields set there.
		this.intialize();
	}

	protected void intialize() {
		final JTabbedPane panes = this.createControlPanel();
		final Box buttonBox= Box.createHorizontalBox();
		this.createButtons(buttonBox);

		this.setLayout(new BorderLayout());
		this.add(panes, BorderLayout.CENTER);
		this.add(buttonBox, BorderLayout.SOUTH);
	}

	protected void createButtons(final Box buttonBox) {
		final JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener () {

			@Override
			public void actionPerformed(final ActionEvent e) {
				EntityFormatterDialog.this.close();
			}

		});
		// The run button is built but not added to the box
		final JButton runButton = new JButton("Run");
		runButton.addActionListener(new ActionListener () {

			@Override
			public void actionPerformed(final ActionEvent e) {
				EntityFormatterDialog.this.run();
			}

		});

		buttonBox.add(closeButton);
	}

	protected JTabbedPane createControlPanel() {
		// SCROLL_TAB_LAYOUT keeps all tabs in one scrolling row instead of wrapping, so extra
		// supplemental tabs take no further vertical space.
		final JTabbedPane panes = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		panes.addTab("Appearance", this.createAppearanceTab());
		panes.addTab("Visibility", this.createVisibilityTab());

		this.createSupplementalTabs(panes);

		return panes;
	}

	protected abstract void createSupplementalTabs(final JTabbedPane panes);

	@Override
	protected void setDefaultBounds() {
		this.setBounds(224, 291, 300, 400);
	}

	protected void colorButtonClicked() {
		// A new chooser is built on each click, so it opens at its default color rather than at
		// currentColor.
		this.colorChoose = new JColorChooser();
		this.colorChoose.setPreviewPanel(new JPanel());
		this.colorChoose.getSelectionModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {

			}
		});
		final ActionListener okAction = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				final ColorSelectionModel csm = EntityFormatterDialog.this.colorChoose.getSelectionModel();
				EntityFormatterDialog.this.currentColor = csm.getSelectedColor();
				// colorButton must have been assigned by a subclass before OK is pressed, since it
				// is dereferenced here.
				EntityFormatterDialog.this.colorButton.setBackground(EntityFormatterDialog.this.currentColor);
			}
		};
		final ActionListener cancelAction = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {

			}
		};
		// The dialog is modal, so setVisible below blocks until OK or Cancel closes it; Cancel
		// leaves currentColor unchanged.
		final JDialog colorDialog =  JColorChooser.createDialog(this, "Select a Link Color", true, this.colorChoose, okAction, cancelAction);

		colorDialog.setVisible(true);
	}

	protected abstract JPanel createAppearanceTab();
	protected abstract JPanel createVisibilityTab();
	protected abstract void run();



}
