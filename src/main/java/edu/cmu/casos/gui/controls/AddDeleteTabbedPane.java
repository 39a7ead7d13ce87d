/*
 * A tabbed pane whose add button, shown in a tab header, inserts a new tab in front of that tab
 * when clicked. Every insertion goes to index getTabCount() - 1, so tabs added this way land
 * before the add tab, and the inserted tab is selected. Tabs added through addDeletableTab carry a
 * delete button in their header that removes the tab by its content component.
 */
package edu.cmu.casos.gui.controls;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class AddDeleteTabbedPane extends JTabbedPane {
    private JButton addButton;

    public AddDeleteTabbedPane( String addButtonLabel, String tipText )
    {
        super();
        // This tab sits at index 0, and its header becomes the add button below; later tabs are
        // inserted in front of it.
        addTab( null, null, addButton, tipText );
        addButton = new JButton( addButtonLabel );
        addButton.setToolTipText( tipText );
        addButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                addNewTabClicked();
            }
        } );
        setTabComponentAt( 0, addButton );
    }

    public AddDeleteTabbedPane()
    {
        this( "New Tab", "Click to add a new tab" );
    }

    protected void addNewTabClicked()
    {
        // The name is the count before insertion, which includes the add tab: with the add tab and
        // two others the count is 3, so the new tab is named "3".
        String name = Integer.toString( getTabCount() );
        JLabel label = new JLabel( name );
        addDeletableTab( name, label );
    }

    protected void deleteSelectedTab()
    {
        int index = getSelectedIndex();
        // Does nothing when no tab is selected or only one tab is left.
        if ( index >= 0 && getTabCount() > 1 )
        {
            removeTabAt( index );
        }
    }

    public void addTab( String label, JComponent c )
    {
        insertTab( label, c, getTabCount() - 1 );
    }

    public void insertTab( String label, JComponent c, int index )
    {
        super.insertTab( label, null, c, null, index );
        setSelectedIndex( index );
    }

    public void addDeletableTab( String label, final JComponent c )
    {
        DeletableTabbedComponent tabComponent = new DeletableTabbedComponent( label, c );
        int index = getTabCount() - 1;
        super.insertTab( null, null, c, null, index );
        setTabComponentAt( index, tabComponent );
        setSelectedIndex( index );
    }

    protected void deleteTabByComponent( JComponent c )
    {
        int index = indexOfComponent( c );
        // After removal the add tab sits at getTabCount() - 1; if the removed tab was just before
        // it, selection moves back one. Removing tab 1 from A, B, add leaves A, add and selects A.
        remove( index );
        if ( index == getTabCount() - 1 )
        {
            setSelectedIndex( index - 1 );
        }
    }

    public static void main( String args[] )
    {
        WindowUtils.setNativeLookAndFeel();
        JFrame f = new JFrame();
        f.setTitle( "Test Tabbed Pane" );
        f.setSize( new Dimension( 500, 500 ) );
        f.setLocationRelativeTo( null );

        AddDeleteTabbedPane atp = new AddDeleteTabbedPane();
        atp.addTab( "Ego nodeset", new JLabel( "Welcome" ) );
        f.getContentPane().add( atp );
        f.setVisible( true );
        f.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
    }

    class DeletableTabbedComponent extends WindowUtils.VerticalBoxPanel
    {
        DeleteButton deleteButton = new DeleteButton();

        DeletableTabbedComponent( String label, final JComponent c )
        {
            deleteButton.setToolTipText( "<html>Delete this tab." );
            deleteButton.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    // The tab is found by its component, not a stored index, so the button still
                    // removes the right tab after other tabs are added or removed.
                    deleteTabByComponent( c );
                }
            } );
            alignLeft( deleteButton, 5, label );
        }
    }
}
