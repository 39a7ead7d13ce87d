/*
 * Modal dialog for choosing a font family and size from two lists, with a preview label redrawn
 * whenever either selection changes. The choice lives in an attribute set: setVisible seeds it
 * from a font, the lists edit the selection, and getAttributes or getSelectedFont write the
 * current selection back and read it. Because the dialog is modal, a caller can read
 * getSelectedFont or isRestoreDefault once setVisible(true) returns. The restore button sets that
 * flag and closes the dialog.
 */
package edu.cmu.casos.gui;

import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.util.PreferencesModel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A font chooser dialog box for selecting a font name and size.
 */
@SuppressWarnings("serial")
public class CasosFontChooser extends OkayCancelCasosDialog {

	protected InputList fontNameInputList, fontSizeInputList;
	/**
	 * Null until a font or attribute set is first applied, and getAttributes returns null until
	 * then.
	 */
	protected MutableAttributeSet attributes;
	protected FontLabel previewLabel;
	protected String[] fontNames, fontSizes;
	protected Font defaultFont = new Font("Dialog",Font.PLAIN, 12);

	protected JButton restoreDefaultFontButton;

	protected boolean restoreDefault = false;

	public CasosFontChooser(JFrame frame, PreferencesModel preferencesModel) {

		super(frame, preferencesModel);

		super.setModal(true);
		super.setTitle("Font Chooser");

		// Family names come from the fonts installed in the local graphics environment.
		fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		fontSizes = new String[] {
				"8","9","10","11","12","14","16","18","20","22","24","26","28","36","48","72"
		};

		fontNameInputList = new InputList(fontNames,"Name:");
		fontSizeInputList = new InputList(fontSizes,"Size:");

		fontNameInputList.setDisplayedMnemonic('n');
		fontNameInputList.setToolTipText("Font name");

		fontSizeInputList.setDisplayedMnemonic('s');
		fontSizeInputList.setToolTipText("Font size");

		// Two columns of half the width each and one row filling the height, 5 pixels apart.
		TableLayout tableLayout = new TableLayout(new double[] { 0.5, 0.5}, new double[] { TableLayout.FILL });
		tableLayout.setHGap(5);
		JPanel fontPanel = new JPanel(tableLayout);
		fontPanel.setBorder(new TitledBorder(new EtchedBorder(),"Font"));

		fontPanel.add(fontNameInputList,"0, 0");
		fontPanel.add(fontSizeInputList,"1, 0");

		super.setCenterComponent(fontPanel);

		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.setBorder(new TitledBorder(new EtchedBorder(),"Preview"));
		previewLabel = new FontLabel("Preview Font");
		previewPanel.add(previewLabel);

		super.setSouthComponent(previewPanel);

		// Listeners

		ListSelectionListener selectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updatePreview();
			}
		};

		fontNameInputList.addListSelectionListener(selectionListener);
		fontSizeInputList.addListSelectionListener(selectionListener);
		restoreDefaultFontButton = new JButton("Restore Defaults");
		restoreDefaultFontButton.setToolTipText("<html>Restore the default fonts.");
		// The flag is set before close so a caller checking isRestoreDefault afterwards sees true.
		restoreDefaultFontButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { restoreDefault = true; close(); }});
	}

	public void setRestoreDefaultsButtonVisible(boolean state) {
		if(state)
			super.setSouthStatusComponent(restoreDefaultFontButton);
		else
			super.setSouthStatusComponent(null);
	}

	/**
	 * Passes a null preferences model to the main constructor.
	 */
	public CasosFontChooser(JFrame frame) {
		this(frame,null);
	}

	/**
	 * Clears restoreDefault before showing so an earlier restore is not reported again. A null
	 * font keeps the previous selection, or selects the default font when there is none.
	 */
	public void setVisible(boolean show, Font font) {
		if (show) {
			this.restoreDefault = false; //only set again when the restore button is pressed
			// With no font and no earlier choice, the default 12 point Dialog font is selected.
			// With no font but an earlier choice, setCurrentFont ignores the null and the previous
			// selection stays.
			setCurrentFont(font == null && attributes == null ? defaultFont : font);
		}
		super.setVisible(show);
	}

	public void setVisible(boolean show) {
		// Starts from the owner's current font, so the owner must exist.
		Component owner = getOwner();
		setVisible(show,owner.getFont());
	}

	public boolean isRestoreDefault() { return restoreDefault; }

	/**
	 * Only family and size are copied; style such as bold or italic is dropped.
	 */
	public void setCurrentFont(Font font) {
		if (font != null) {
			SimpleAttributeSet attributeSet = new SimpleAttributeSet();
			StyleConstants.setFontFamily(attributeSet, font.getFamily());
			StyleConstants.setFontSize(attributeSet, font.getSize());
			setAttributes(attributeSet);
		}
	}

	public void setAttributes(AttributeSet attributeSet) {
		// Copied so later edits through getAttributes do not change the caller's set.
		attributes = new SimpleAttributeSet(attributeSet);
		String name = StyleConstants.getFontFamily(attributeSet);
		fontNameInputList.setSelected(name);
		int size = StyleConstants.getFontSize(attributeSet);
		fontSizeInputList.setSelectedInt(size);
		updatePreview();
	}

	public AttributeSet getAttributes() {
		if (attributes == null) return null;
		// Writes the current list selections into the stored set before returning it, so the
		// result reflects what the user picked and not only what was set.
		StyleConstants.setFontFamily(attributes, fontNameInputList.getSelected());
		StyleConstants.setFontSize(attributes, fontSizeInputList.getSelectedInt());
		return attributes;
	}

	public Font getSelectedFont() {
		AttributeSet attrs = getAttributes();
		// Always plain style, built from the family and size written back by getAttributes.
		return new Font(StyleConstants.getFontFamily(attrs), Font.PLAIN, StyleConstants.getFontSize(attrs));
	}

	/**
	 * Reached from the list listeners, which the user can only use once setVisible has set the
	 * attributes.
	 */
	protected void updatePreview() {
		previewLabel.setFont(getSelectedFont());
		previewLabel.repaint();
	}

	public static void main(String s[]) {
		JFrame frame = new JFrame();
		frame.setVisible(true);
		CasosFontChooser fChooser = new CasosFontChooser(frame, null);
		fChooser.setRestoreDefaultsButtonVisible(true);
		fChooser.setVisible(true);
	}

	/**
	 * Default placement at the screen origin with a 400 by 400 size.
	 */
	@Override
	protected void setDefaultBounds() { setBounds(0,0,400,400); }

}
