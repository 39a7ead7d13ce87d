package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperLanguage;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperTranslationFile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperTranslationFiles;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperTranslationTopic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Display information translation files the wizard can handle and let user
 * select which to include in the process.
 */
public class T2NTranslationPanel {
	/** Vertical panel BoxPanel for the java glue. */
	private WindowUtils.VerticalBoxPanel panel;

	/** JButton to add a translation file to the translationSelectList. */
	private JButton addTranslation = new JButton("Add \u2193");
	/** JButton to drop a translation file from the translationSelectList. */
	private JButton dropTranslations;

	/** this JComboBox allows selection of a translation topic. * */
	private JComboBox<NetMapperTranslationTopic> translationTopic = new JComboBox<NetMapperTranslationTopic>();
	
	/**
	 * Holds language names as strings; its model is replaced by the topic listener on every topic
	 * selection, so it only ever lists languages not yet configured for the current topic.
	 */
	private JComboBox<String> translationLanguage = new JComboBox<String>();

	/** JCHeckBox that marks translation file for deletion. * */
	private JCheckBox deleteTranslation;

	/** JCHeckBox that selects all languages. * */
	private JCheckBox allLanguages;
	/** scroll pane holding the preview table */
	private JScrollPane tfdtScrollPane;

	/** Column that translations are mapped to. */
	private JComboBox<String> translationDestField;

	/** JList of translations applied to the concept location field. */
	private JList<T2NTranslationListItem> translationSelectList;
	/**
	 * Table that shows the preview of the currently selected translation file.
	 */
	private JTable translationFileDetailTable;

	/** Model for the translationSelectList. */
	private DefaultListModel<T2NTranslationListItem> translationSelectModel;
	/** Scroll pane containing the translation selection list. */
	private JScrollPane tslScrollPane;
	/** Dummy model for an empty translationFileDetailTable. */
	private DefaultTableModel emptyTFDTTable;

	/** parent map wizard panel */
	private T2NWizardFilesPanel parent;

	/**
	 * Destination columns a translation may be mapped to; the dest combo is built from this list
	 * once, in the same order.
	 */
	private static final List<String> validTransColumnNames = new ArrayList<String>() {
		{
			add("conceptTo");
			add("Category 1");
			add("Category 2");
		}
	};

	/**
	 * Setup the window.
	 */
	public T2NTranslationPanel(T2NWizardFilesPanel t2NFilesPanel) {
		// Construction order matters: createTranslationFields must run before deleteTranslation,
		// translationDestField, tfdtScrollPane and tslScrollPane are added below, since it creates
		// them.
		panel = new WindowUtils.VerticalBoxPanel();

		parent = t2NFilesPanel;

		panel.add(new JLabel("Select a translation file as follows:"));
		panel.strut(5);

		allLanguages = new JCheckBox("All Languages");
		allLanguages.setSelected(false);
		allLanguages.setBackground(Color.white);
		allLanguages.setToolTipText("All languages will be selected");

		allLanguages.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// With all languages chosen the single language combo is disabled;
				// GetSelectedLanguages then ignores its selection and takes every listed item.
				if (allLanguages.isSelected()) {
					T2NTranslationPanel.this.translationLanguage
							.setEnabled(false);

				} else {
					T2NTranslationPanel.this.translationLanguage
							.setEnabled(true);
				}

			}

		});

		// Topic
		JPanel FirstRowOfCheckBoxes = new JPanel();
		FirstRowOfCheckBoxes.setLayout(new FlowLayout(FlowLayout.LEADING));
		FirstRowOfCheckBoxes.setBackground(Color.WHITE);
		FirstRowOfCheckBoxes.add(new JLabel("Topic: "));
		FirstRowOfCheckBoxes.add(translationTopic);
		FirstRowOfCheckBoxes.add(new JLabel("Language: "));
		FirstRowOfCheckBoxes.add(translationLanguage);
		FirstRowOfCheckBoxes.add(allLanguages);
		panel.alignLeft(FirstRowOfCheckBoxes);

		panel.strut(10);
		// create the preview table
		createTranslationFields();

		// add the preview table
		panel.alignLeft(tfdtScrollPane);

		JPanel DeleteTranslation = new JPanel();
		DeleteTranslation.setLayout(new FlowLayout(FlowLayout.LEADING));
		DeleteTranslation.setBackground(Color.WHITE);
		DeleteTranslation.add(deleteTranslation);
		JLabel labelOfDeleteTranslation = new JLabel("or translate to column:");
		DeleteTranslation.add(labelOfDeleteTranslation);
		DeleteTranslation.add(translationDestField);
		panel.strut(5);
		panel.alignLeft(DeleteTranslation);

		JPanel addDropButtons = new JPanel();
		addDropButtons.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		GridBagConstraints d = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		d.gridx = 1;
		d.gridy = 0;
		d.weightx = 1.0;

		// topic buttons
		addTranslation.setAlignmentX(0.5f);
		createAddTranslationListener();
		dropTranslations = new JButton("Remove \u2191");
		dropTranslations.setAlignmentX(0.5f);
		createDropTranslationListener();
		JPanel addPanel = new JPanel();
		addPanel.setBackground(Color.WHITE);
		addPanel.add(addTranslation);
		JPanel dropPanel = new JPanel();
		dropPanel.setBackground(Color.WHITE);
		dropPanel.add(dropTranslations);

		addDropButtons.add(addPanel, c);
		addDropButtons.add(dropPanel, d);

		
		// add the add/drop buttons
		panel.strut(10);
		panel.alignLeft(addDropButtons);

		// add the selection list
		panel.strut(10);
		panel.alignLeft(new JLabel("The following translation files will be processed:"));
		panel.strut(5);
		panel.alignLeft(tslScrollPane);
		panel.strut(5);

	}

	/**
	 * This notifies listeners that the state of the translation list has
	 * changed.
	 */
	private void notifyTranslationListListeners() {
		// Fires contentsChanged by hand to every registered listener, covering the whole list from
		// index 0 to the current size.
		for (ListDataListener listener : translationSelectModel
				.getListDataListeners()) {
			listener.contentsChanged(new ListDataEvent(translationSelectModel,
					0, 0, translationSelectModel.getSize()));
		}
	}

	/**
	 * Create the add button listener and callback.
	 */
	private void createAddTranslationListener() {
		addTranslation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selected topic is used as the key into NetMapperTranslationFiles; its index
				// only serves the validity check below.
				NetMapperTranslationTopic translationFileName = (NetMapperTranslationTopic) T2NTranslationPanel.this.translationTopic
						.getSelectedItem();
				NetMapperTranslationFile file = null;

				int categoryIndex = T2NTranslationPanel.this.translationTopic
						.getSelectedIndex();
				int languageIndex = T2NTranslationPanel.this.translationLanguage
						.getSelectedIndex();
				int destIndex = T2NTranslationPanel.this.translationDestField
						.getSelectedIndex();

				// Rejects the add when no topic is chosen, when no language is chosen and all
				// languages is off, or when neither delete nor a destination column is set.
				if (categoryIndex < 0
						|| (languageIndex < 0 && !allLanguages.isSelected())
						|| !T2NTranslationPanel.this.deleteTranslation
								.isSelected() && destIndex < 0) {
					JOptionPane.showMessageDialog(null,
							"Select a way to handle the translation file. It should be either deleted or mapped to a column",
							"Translation File Handling Missing",
							JOptionPane.WARNING_MESSAGE);

				} else {
					file = NetMapperTranslationFiles
							.getTranslationFile(translationFileName);
					file.setSelected(true);

					// Each entry is an index into the language combo's current model, not into the
					// full language list.
					List<Integer> languages = GetSelectedLanguages();

					try {
						// Delete mode and translate mode are exclusive per add: every chosen
						// language goes to one of the two, never both.
						if (deleteTranslation.isSelected()) {
							for (int i = 0; i < languages.size(); i++) {
								file.addSelectedDelLanguage(NetMapperLanguage
										.getLanguage(translationLanguage.getItemAt(languages.get(i))));
							}

						} else {
							for (int i = 0; i < languages.size(); i++) {
								file.addSelectedTransLanguage(
										NetMapperLanguage.getLanguage(translationLanguage.getItemAt(languages.get(i))),
										translationDestField
												.getItemAt(destIndex));
							}

						}
					} catch (Exception ex) {
						// A failure here is only printed; the list is still rebuilt so it shows
						// whatever was added before the exception.
						ex.printStackTrace();
					}
					// The visible list is always rebuilt from the translation files rather than
					// edited in place, so it matches their state.
					rebuildTranslationSelectModel();
					notifyTranslationListListeners();

					/**
					 * Reselect the current topic so the topic listener
					 * rebuilds the language combo.
					 */
					int categorySelectedIndex = T2NTranslationPanel.this.translationTopic
							.getSelectedIndex();
					// Setting -1 first forces a fresh SELECTED event even though the index is
					// unchanged, which the topic listener needs to drop the languages just added.
					T2NTranslationPanel.this.translationTopic
							.setSelectedIndex(-1);
					T2NTranslationPanel.this.translationTopic
							.setSelectedIndex(categorySelectedIndex);
				}
			}
		});
	}

	/**
	 * Create the remove button listener and callback.
	 */
	private void createDropTranslationListener() {
		dropTranslations.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// remove from the file list
				for (T2NTranslationListItem selected : translationSelectList
						.getSelectedValuesList()) {
					// Each removed item is also removed from its own file's configuration, so the
					// rebuild below does not bring it back.
					translationSelectModel.removeElement(selected);
					NetMapperTranslationFile file = selected.translationFile();
					file.removeConfiguration(selected);
				}

				// fix up the translation file arrays
				rebuildTranslationSelectModel();

				/**
				 * Reselect the topic (clamped to the last item) so the
				 * language combo is rebuilt, as in the addTranslation callback.
				 */
				int italicsIndex = T2NTranslationPanel.this.translationTopic
						.getSelectedIndex();
				T2NTranslationPanel.this.translationTopic.setSelectedIndex(-1);
				// If the old index is past the end it is clamped to the last topic; an index of -1
				// falls through and leaves the combo unselected.
				if (italicsIndex >= T2NTranslationPanel.this.translationTopic
						.getItemCount()) {
					T2NTranslationPanel.this.translationTopic
							.setSelectedIndex(T2NTranslationPanel.this.translationTopic
									.getItemCount() - 1);
				} else {
					T2NTranslationPanel.this.translationTopic
							.setSelectedIndex(italicsIndex);
				}
				notifyTranslationListListeners();
			}
		});
	}

	/**
	 * Fetch the translation files from the NetMapperTranslationFiles object and
	 * populate the translationSelectModel with the selected ones.
	 */
	void rebuildTranslationSelectModel() {
		// Empties the model first; the list is refilled from the files of every topic, in topic
		// enumeration order.
		translationSelectModel.removeAllElements();

		for (NetMapperTranslationTopic topic : NetMapperTranslationTopic
				.values()) {
			NetMapperTranslationFile file = NetMapperTranslationFiles
					.getTranslationFile(topic);
			for (T2NTranslationListItem item : file.getListItems()) {
				translationSelectModel.addElement(item);
			}
		}
	}

	/**
	 * Returns a reference to the vertical boxpanel.
	 * 
	 * @return the vertical boxpanel
	 */
	public WindowUtils.VerticalBoxPanel Panel() {
		return panel;
	}

	/**
	 * Selects all translation files if the Universal Thesaurus is selected.
	 */
	public void updateTranslationFiles() {
		// Without the Universal Thesaurus nothing changes; with it every translation file is
		// marked selected, and none is ever unselected here.
		boolean useUT = parent.universalThesaurusSelected();

		if (!useUT) {
			return;
		}

		for (NetMapperTranslationFile translationFile : NetMapperTranslationFiles
				.getTranslationFiles()) {
			translationFile.setSelected(true);
		}

	}

	/**
	 * Initialize the translation panel comboboxes and the list box. Also
	 * instantiate the listeners.
	 */
	private void createTranslationFields() {
		/**
		 * The topic combo is a combo of topic definitions. Each
		 * NetMapperTranslationFile object manages all the translations for a
		 * topic.
		 */
		translationTopic.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof NetMapperTranslationTopic) {
					this.setText(((NetMapperTranslationTopic) value)
							.displayString());
				}
				return this;
			}
		});
		for (NetMapperTranslationTopic topic : NetMapperTranslationTopic
				.values()) {
			translationTopic.addItem(topic);
		}
		createTranslationTopicComboListener();

		/**
		 * The language combo is updated from the translation topic combo
		 * changing the selection. Do not alter it directly.
		 */
		translationLanguage.setPrototypeDisplayValue("English");
		// Items are plain strings, so the NetMapperLanguage branch only applies if such objects
		// are ever put in the model.
		translationLanguage.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof NetMapperLanguage) {
					this.setText(((NetMapperLanguage) value).displayString());
				}
				return this;
			}
		});
		createTranslationLanguageComboListener();

		/**
		 * The list holds the selected translation configurations. Do not alter
		 * it directly.
		 */
		translationSelectModel = new DefaultListModel<T2NTranslationListItem>();
		deleteTranslation = new JCheckBox("Delete matching words");
		deleteTranslation.setSelected(false);
		deleteTranslation.setBackground(Color.white);
		deleteTranslation
				.setToolTipText("Ignore all words in the ConceptFrom column of the file");
		createDeleteTranslationButtonListener();
		/**
		 * The combo here is built once, and then only set to active/inactive.
		 */
		createTranslationDestFieldListener();
		// Toggling to -1 then 0 makes the dest listener see a SELECTED event, which clears the
		// delete checkbox.
		translationDestField.setSelectedIndex(-1);
		translationDestField.setSelectedIndex(0);

		/**
		 * JList that holds the selected translation configurations.
		 */
		translationSelectList = new JList<T2NTranslationListItem>();
		translationSelectList.setModel(translationSelectModel);
		translationSelectList.setVisibleRowCount(10);
		translationSelectList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		translationSelectList.setEnabled(true);


		/**
		 * JTable shows a preview of the translation file tables.
		 */
		translationFileDetailTable = new JTable();
		// Placeholder preview of 5 rows by 15 columns, shown when no translation file exists for
		// the topic.
		emptyTFDTTable = new T2NNonEditableTableModel(5, 15);
		emptyTFDTTable.setColumnIdentifiers(new Vector(15));
		translationFileDetailTable.setModel(emptyTFDTTable);
		translationFileDetailTable.setColumnSelectionAllowed(true);
		translationFileDetailTable.setRowSelectionAllowed(false);
		translationFileDetailTable.setEnabled(false);
		translationFileDetailTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		/**
		 * The list scroll pane always shows a vertical scroll bar and never a
		 * horizontal one; the preview scroll pane is the other way round.
		 */
		tslScrollPane = new JScrollPane(translationSelectList,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tslScrollPane.setToolTipText("Selected handling of translation files.");

		tfdtScrollPane = new JScrollPane(translationFileDetailTable,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		tfdtScrollPane
				.setToolTipText("Preview of selected translation file. Select any column but ConceptFrom.");
		tfdtScrollPane.setPreferredSize(new Dimension(800, 125));

		/**
		 * Toggle the selection so the topic listener fires for the first
		 * topic.
		 */
		translationTopic.setSelectedIndex(-1);
		// The deselect-then-select pair guarantees an ItemEvent.SELECTED for topic 0, which fills
		// the language combo and the preview; the list model must already exist by now.
		translationTopic.setSelectedIndex(0);
	}

	/**
	 * Create the listener for translation topic choices.
	 */
	private void createTranslationTopicComboListener() {
		ItemListener l = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				/**
				 * Only select events
				 */
				if (e.getStateChange() == ItemEvent.SELECTED) {					
					NetMapperTranslationFile file = NetMapperTranslationFiles
							.getTranslationFile((NetMapperTranslationTopic) translationTopic
									.getSelectedItem());

					/**
					 * List the languages not yet selected for the topic
					 */
					List<String> languages = new ArrayList<String>();
					for (NetMapperLanguage language : NetMapperLanguage.values()) {
						languages.add(language.getText());
					}

					Collections.sort(languages);

					DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
					for (String language : languages) {
						// Languages already configured for this topic are left out, so the same
						// language cannot be added twice.
						if (!file.isLanguageSelected(language)) {
							model.addElement(language);
						}
					}

					// When every language is taken, adding is disabled rather than leaving an
					// empty combo to fail the index check.
					if (model.getSize() > 0) {
						addTranslation.setEnabled(true);

					} else {
						addTranslation.setEnabled(false);

					}
					translationLanguage.setModel(model);

					if (translationLanguage.getItemCount() > 0) {
						// Toggling through -1 forces the language listener to fire for item 0,
						// rebuilding the preview.
						translationLanguage.setSelectedIndex(-1);
						translationLanguage.setSelectedIndex(0);
					}
					

				}
			}
		};
		translationTopic.addItemListener(l);

	}

	/**
	 * Create the listener for translation language choices.
	 */
	private void createTranslationLanguageComboListener() {
		ItemListener l = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				/**
				 * Only select events
				 */
				if (e.getStateChange() == ItemEvent.SELECTED) {
					NetMapperTranslationFile file = NetMapperTranslationFiles
							.getTranslationFile((NetMapperTranslationTopic) translationTopic
									.getSelectedItem());

					// A null file falls back to the placeholder model instead of a preview.
					if (file != null) {
						/**
						 * Build the preview
						 */

						List<List> dataArray = new ArrayList<List>();

						// dataArray is always empty here, so the preview model has no rows and no
						// columns.
						Vector data = new Vector();
						for (List row : dataArray) {
							data.add(new Vector(row));
						}

						Vector header = new Vector();

						DefaultTableModel newModel = new T2NNonEditableTableModel(
								data, header);
						translationFileDetailTable.setModel(newModel);
						newModel.fireTableStructureChanged();

						/**
						 * set the column width by content, or label,
						 * whichever is bigger
						 */
						TableColumnModel colModel = translationFileDetailTable
								.getColumnModel();
						// Each column width is the larger of its header width and its widest cell,
						// e.g. a 60 pixel header over 90 pixel cells gives 90.
						for (int column = 0; column < translationFileDetailTable
								.getColumnCount(); column++) {
							TableColumn tableColumn = colModel
									.getColumn(column);

							TableCellRenderer headerRenderer = tableColumn
									.getHeaderRenderer();
							if (headerRenderer == null) {
								headerRenderer = translationFileDetailTable
										.getTableHeader()
										.getDefaultRenderer();
							}

							Component headerComp = headerRenderer
									.getTableCellRendererComponent(
											translationFileDetailTable,
											tableColumn.getHeaderValue(), false,
											false, -1, column);
							int preferredWidth = headerComp.getPreferredSize().width;

							for (int row = 0; row < translationFileDetailTable
									.getRowCount(); row++) {
								TableCellRenderer cellRenderer = translationFileDetailTable
										.getCellRenderer(row, column);
								Component c = translationFileDetailTable
										.prepareRenderer(cellRenderer, row,
												column);
								int width = c.getPreferredSize().width;
								preferredWidth = Math.max(width, preferredWidth);
							}
							colModel.getColumn(column).setPreferredWidth(
									preferredWidth);
						}
					} else {
						translationFileDetailTable.setModel(emptyTFDTTable);
					}
				}
			}
		};
		translationLanguage.addItemListener(l);
	}

	/**
	 * Create the listener for the 'delete matching words' checkbox. Selecting
	 * it disables the destination column combo.
	 */
	private void createDeleteTranslationButtonListener() {
		ItemListener l = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					/**
					 * delete selected
					 */
					translationDestField.setEnabled(false);
					// Delete mode and a destination column are mutually exclusive: checking delete
					// disables the column combo.
					deleteTranslation.setSelected(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					/**
					 * delete deselected
					 */
					translationDestField.setEnabled(true);
					deleteTranslation.setSelected(false);
				}
			}
		};
		deleteTranslation.addItemListener(l);
	}

	/**
	 * Create the listener for the add translation dest field combo box.
	 */
	void createTranslationDestFieldListener() {
		translationDestField = new JComboBox<String>(validTransColumnNames
				.toArray(new String[0]));

		ItemListener l = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				/**
				 * Only select events
				 */
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Picking a destination column switches delete mode off, undoing the exclusion
					// set by the checkbox listener.
					deleteTranslation.setSelected(false);
				}
			}
		};
		translationDestField.addItemListener(l);
	}

	public void save() {
	}
	
/**
 * Returns indices into the language combo: all of 0 to count-1 when all languages is on, otherwise
 * just the selected index, which may be -1.
 */
private List<Integer> GetSelectedLanguages(){
		
		List<Integer> languages = new ArrayList<Integer>();
		
		
		if (allLanguages.isSelected()) {

			
			for (int i=0; i < translationLanguage.getItemCount(); i++){
				languages.add(i);
				
			}

		} else {
			
			languages.add(translationLanguage.getSelectedIndex());

		}
		
		
		return languages;

	}
}
