/*
 * A panel for choosing where results go: a new meta-network named in a text field, or one or more
 * existing dynamic meta-networks. In single-selection mode the existing choice is a combo box
 * beside its radio button; in multi-selection mode it is a tree below the form, and layoutControls
 * rebuilds the panel whenever the mode changes. populateControls fills both selectors from one
 * filtered list, and change listeners hear of radio button clicks and tree selection changes.
 */
package edu.cmu.casos.gui.controls;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class CreateNewOrSelectExistingDynamicMetaNetworkPanel extends JPanel
{
	private JLabel instructions;
	private List<DynamicMetaNetwork> dynamicMetaNetworkList = new ArrayList<>();

	private JRadioButton createNewButton;
	private JTextField createNewId;
	private JRadioButton useExistingButton;
	private JComboBox<DynamicMetaNetwork> singleExistingSelector;
	private MetaNetworkTreeSelector multipleExistingSelector;

	static final String INSTRUCTIONS = "<html>Select a destination: a new meta-network, or adding to an existing meta-network.";
	private SelectExistingMode selectExistingMode;
	/**
	 * When true, populateControls keeps only networks that report themselves as meta-matrix
	 * emulations.
	 */
	private boolean emulationOnly = true;

	public enum SelectExistingMode {SINGLE_SELECTION, MULTI_SELECTION};

	public CreateNewOrSelectExistingDynamicMetaNetworkPanel()
	{
		super( new BorderLayout( 5, 5 ) );

		dynamicMetaNetworkList = new ArrayList<>();
		selectExistingMode = SelectExistingMode.SINGLE_SELECTION;
		createControls();
		layoutControls();
	}

	public void addChangeListener(ChangeListener listener)
	{
		// Listeners go in the EventListenerList that JComponent provides, so no separate list is
		// kept.
		listenerList.add( ChangeListener.class, listener );
	}

	public void removeChangeListener(ChangeListener listener)
	{
		listenerList.remove( ChangeListener.class, listener );
	}

	private void fireChangeEvent()
	{
		// One event object is shared by all listeners.
		ChangeEvent event = new ChangeEvent( this );
		ChangeListener[] listeners = listenerList.getListeners( ChangeListener.class );
		for ( ChangeListener listener : listeners )
		{
			listener.stateChanged( event );
		}
	}

	public SelectExistingMode getSelectExistingMode()
	{
		return selectExistingMode;
	}

	public void setSelectExistingMode( SelectExistingMode selectExistingMode )
	{
		this.selectExistingMode = selectExistingMode;
		layoutControls();
	}

	public void reset()
	{
		// The use-existing button keeps its enabled state here; only populateControls or a
		// relayout updates it.
		dynamicMetaNetworkList.clear();
		ComboBoxUtils.reset( singleExistingSelector );
		multipleExistingSelector.reset();
	}

	public boolean isEmulationOnly()
	{
		return emulationOnly;
	}

	public void setEmulationOnly( boolean emulationOnly )
	{
		this.emulationOnly = emulationOnly;
	}

	public void setInstructions( String instructions )
	{
		this.instructions.setText( instructions );
	}

	public boolean isCreateNewMetaMatrix()
	{
		return createNewButton.isSelected();
	}

	public void setCreateNewMetaMatrix( boolean val )
	{
		createNewButton.setSelected( val );
	}

	public boolean isUseExistingMetaMatrix()
	{
		return useExistingButton.isSelected();
	}

	public DynamicMetaNetwork getSelectedExistingMetaMatrix()
	{
		// Returns null when the create-new button is selected or in multi-selection mode, where
		// getSelectedExistingMetaMatrixList applies instead.
		if ( isCreateNewMetaMatrix() ) return null;
		if ( getSelectExistingMode() == SelectExistingMode.SINGLE_SELECTION )
		{
			return (DynamicMetaNetwork)singleExistingSelector.getSelectedItem();
		} else
		{
			return null;
		}
	}

	public List<MetaMatrix> getSelectedExistingMetaMatrixList()
	{
		// Returns null when creating a new network or in single-selection mode.
		if ( isCreateNewMetaMatrix() ) return null;
		if ( getSelectExistingMode() == SelectExistingMode.MULTI_SELECTION )
		{
			return multipleExistingSelector.getSelectedMetaMatrixList();
		} else
		{
			return null;
		}
	}

	public String getCreateNewId()
	{
		return createNewId.getText();
	}
	public void setCreateNewId( String id )
	{
		createNewId.setText( id );
	}

	private void createControls()
	{
		instructions = new JLabel( INSTRUCTIONS );

		// Only the radio buttons and the tree fire change events; a new combo box choice does not.
		ActionListener fireChangeEventListener = new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				fireChangeEvent();
			}
		};

		createNewButton = new JRadioButton( "Create a new meta-network with name:", true );
		createNewId = new JTextField( "Meta Network" );
		createNewButton.addActionListener( fireChangeEventListener );
		// ButtonTriggerEnable ties each radio button to the controls beside it, and the two
		// buttons are then put in one group.
		ButtonTriggerEnable.Create( createNewButton, createNewId );

		singleExistingSelector = new JComboBox<>();
		useExistingButton = new JRadioButton( "Add to the existing meta-network:", false );
		useExistingButton.addActionListener( fireChangeEventListener );
		multipleExistingSelector = new MetaNetworkTreeSelector();
		multipleExistingSelector.addTreeSelectionListener( new TreeSelectionListener()
		{
			@Override
			public void valueChanged( TreeSelectionEvent e )
			{
				fireChangeEvent();
			}
		} );
		ButtonTriggerEnable.Create( useExistingButton, singleExistingSelector, multipleExistingSelector );
		WindowUtils.createButtonGroup( createNewButton, useExistingButton );
	}

	private void layoutControls()
	{
		// Everything is removed first because this runs again on each mode change.
		this.removeAll();

		WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
		topPanel.alignLeft( instructions );
		topPanel.strut( 15 );

		WindowUtils.VerticalFormPanel form = new WindowUtils.VerticalFormPanel( 0, 5, TableLayout.PREFERRED, TableLayout.FILL );
		form.addRow( createNewButton, createNewId );
		if ( getSelectExistingMode() == SelectExistingMode.SINGLE_SELECTION )
		{
			form.addRow( useExistingButton, singleExistingSelector );
			topPanel.alignLeft( 25, form );
			add( topPanel, BorderLayout.NORTH );
		} else if ( getSelectExistingMode() == SelectExistingMode.MULTI_SELECTION )
		{
			form.addRow( useExistingButton );
			topPanel.alignLeft( 25, form );
			add( topPanel, BorderLayout.NORTH );
			// In multi mode the radio button stands alone in the form and the tree takes the
			// centre region below it.
			add( WindowUtils.alignLeft( this, 50, multipleExistingSelector ), BorderLayout.CENTER );
		}

		// The use-existing option is available only when there is at least one network, so it
		// starts disabled after construction.
		boolean enableUseExisting = dynamicMetaNetworkList.size() > 0;
		useExistingButton.setEnabled( enableUseExisting );
	}

	public void populateControls( java.util.List<DynamicMetaNetwork> metaNetworkList, java.util.List<IDynamicMetaNetworkElement> selections )
	{
		dynamicMetaNetworkList.clear();
		// With emulationOnly set, three networks of which one is an emulation leave just that one
		// in the list.
		if ( isEmulationOnly() )
		{
			for ( DynamicMetaNetwork dmn : metaNetworkList ) if ( dmn.isMetaMatrixEmulation() ) dynamicMetaNetworkList.add( dmn );
		} else
		{
			dynamicMetaNetworkList.addAll( metaNetworkList );
		}
		ComboBoxUtils.populateAndReselect( singleExistingSelector, dynamicMetaNetworkList );
		multipleExistingSelector.initialize( dynamicMetaNetworkList );
		// The tree is initialised with the filtered list before the given selections are applied
		// to it.
		multipleExistingSelector.select( selections );
		useExistingButton.setEnabled( dynamicMetaNetworkList.size() > 0 );
	}

	public List<DynamicMetaNetwork> getDynamicMetaNetworkList()
	{
		// The live list is returned, not a copy, and populateControls and reset clear it in place.
		return dynamicMetaNetworkList;
	}
}
