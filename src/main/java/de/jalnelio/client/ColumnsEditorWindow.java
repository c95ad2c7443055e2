/*
 * Shows an always-on-top window with one checkbox per column option, each checked when its stored
 * option is "true". The constructor displays the frame first, then init builds the rows through
 * createLine, which registers this window as every checkbox's listener. A click writes that option
 * back as "true" or "false", refreshes Columns, and replaces the main ClientWindow with a new one
 * at the same screen position. Checkbox names link the two halves: each name given in init needs a
 * branch in actionPerformed that maps it to its option key.
 */
package de.jalnelio.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class ColumnsEditorWindow extends JFrame
    implements
        ActionListener
{
    private static final long serialVersionUID = -1984284646341993023L;
    
    private Component editorId;
    private Component editorBPartner;
    private Component editorReference;
    private Component editorType;
    private Component editorSubject;
    private Component editorCostCentre;
    private Component editorCostBearer;
    private Component editorStart;
    private Component editorEnd;
    private Component editorNoticePeriod;
    private Component editorDates;
    private Component editorAmounts;
    private Component editorStatus;
    private Component editorNote;
    private Component editorDocuments;
    /**
     * Scratch state for createLine: each call overwrites these, so after init they hold only the
     * last row's label and constraints.
     */
    private Component lineLabel;
    private GridBagConstraints labelConstr;
    private GridBagConstraints editorConstr;
    
    public
    ColumnsEditorWindow()
    {
        this( null );
    }
    
    public
    ColumnsEditorWindow( Point location )
    {
        Launcher.setUncaugthExeptionHandler();

        setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        // pack runs while the frame is still empty, so the usable size comes from the minimum size
        // set below, which enlarges a smaller window.
        pack();
        setIconImage( ClientWindow.getIcon() );
        setVisible( true );
        setMinimumSize( new Dimension( 280, 460 ) );
        setTitle( "Sichtbare Spalten" );
        setName( "EditorColumns" );
        setAlwaysOnTop( true );
        
        // A null location, as from the no-argument constructor, leaves the frame at its default
        // position.
        if ( location != null )
        {
            setLocation( location );
        }
        
        // Rows are added after the frame is already visible, so validate is needed to lay them
        // out.
        init();
        validate();
    }
    
    /**
     * Adds one row: a label in grid column 0 and a checkbox in column 1. Only gridx is set, so
     * GridBagLayout stacks each column below its previous cell; label and checkbox share a row
     * because every call adds one cell to each column.
     */
    public void
    createLine
        (
            String    label,
            String    name,
            Component editor,
            String    option,
            boolean   enabled
        )
    {
        lineLabel = new JLabel( label );
        labelConstr = new GridBagConstraints();
        // 35 pixels on the left, 5 below to space the rows and 15 on the right; the checkbox uses
        // the same insets.
        labelConstr.insets = new Insets( 0, 35, 5, 15 );
        labelConstr.gridx = 0;
        labelConstr.anchor = GridBagConstraints.WEST;

        editor = new JCheckBox();
        // actionPerformed matches on this name, so it must equal one of its branches.
        editor.setName( name );
        // Disabled rows (Id, Vertragspartner, Vertragstyp, Status in init) still show the stored
        // state, but the user cannot toggle them, so their options are not written from here.
        editor.setEnabled( enabled );
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets( 0, 35, 5, 15 );
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;
        // The checkbox stretches across the weighted column. Only a stored option equal to exactly
        // "true" checks it; null or any other value leaves it unchecked, and "true".equals cannot
        // throw on null.
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
        ( (JCheckBox) editor ).setSelected(
            "true".equals( DatabaseUtils.getOption( option ) ) );
        
        add( lineLabel, labelConstr );
        add( editor, editorConstr );
        
        ( (JCheckBox) editor ).addActionListener( this );
    }
    
    /**
     * Column 0 gets weight 0 and column 1 weight 1, so extra width goes to the checkbox column.
     * Rows appear in call order; each call pairs a display label, the checkbox name and the option
     * key read and written for that column.
     */
    public void
    init()
    {
        GridBagLayout layout = new GridBagLayout();
        
        double[] columnWeights = {0,1};
        
        layout.columnWeights = columnWeights;
        
        setLayout( layout );
        
        createLine( "Id", "id", editorId, "Id", false );
        
        createLine( "Vertragspartner", "bpartner",
            editorBPartner, "BPartner", false );        
        
        createLine( "Referenz", "reference",
            editorReference, "Reference", true );
        
        createLine( "Vertragstyp", "type",
            editorType, "Type", false );
        
        createLine( "Vertragsgegenstand", "subject",
            editorSubject, "Subject", true );

        createLine( "Kostenstelle", "costcentre",
            editorCostCentre, "CostCentre", true );
        
        createLine( "Kostenträger", "costbearer",
            editorCostBearer, "CostBearer", true );
        
        createLine( "Beginn", "start",
            editorStart, "Start", true );
        
        createLine( "Ende", "end",
            editorEnd, "End", true );
        
        createLine( "Kündigungsfrist", "noticeperiod",
            editorNoticePeriod, "NoticePeriod", true );
        
        createLine( "Termine", "dates",
            editorDates, "Dates", true );
        
        createLine( "Beträge", "amounts",
            editorAmounts, "Amounts", true );
        
        createLine( "Status", "status",
            editorStatus, "Status", false );
        
        createLine( "Notiz", "note",
            editorNote, "Note", true );
        
        createLine( "Dokumente", "documents",
            editorDocuments, "Documents", true );
        
    }
    
    @Override
    public void
    actionPerformed( ActionEvent e )
    {
        // The names are distinct, so at most one branch below matches; an unmatched name writes
        // nothing but still triggers the refresh and rebuild. Example: unchecking "note" stores
        // option Note as "false".
        if (    e.getSource() instanceof JCheckBox )
        {
            String name = ( (JCheckBox) e.getSource() ).getName();

            if ( name.equals( "id" ) )
            {
                DatabaseUtils.setOption(
                    "Id", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "bpartner" ) )
            {
                DatabaseUtils.setOption(
                    "BPartner", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "reference" ) )
            {
                DatabaseUtils.setOption(
                    "Reference", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "type" ) )
            {
                DatabaseUtils.setOption(
                    "Type", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "subject" ) )
            {
                DatabaseUtils.setOption(
                    "Subject", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "costcentre" ) )
            {
                DatabaseUtils.setOption(
                    "CostCentre", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "costbearer" ) )
            {
                DatabaseUtils.setOption(
                    "CostBearer", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "start" ) )
            {
                DatabaseUtils.setOption(
                    "Start", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "end" ) )
            {
                DatabaseUtils.setOption(
                    "End", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "noticeperiod" ) )
            {
                DatabaseUtils.setOption(
                    "NoticePeriod", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "dates" ) )
            {
                DatabaseUtils.setOption(
                    "Dates", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "amounts" ) )
            {
                DatabaseUtils.setOption(
                    "Amounts", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "status" ) )
            {
                DatabaseUtils.setOption(
                    "Status", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "note" ) )
            {
                DatabaseUtils.setOption(
                    "Note", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            if ( name.equals( "documents" ) )
            {
                DatabaseUtils.setOption(
                    "Documents", ( ( (JCheckBox) e.getSource() ).isSelected() )
                        ? "true" : "false");
            }

            Columns.refreshList();

            // Rebuild the main window so the changed columns take effect
            Point location = ClientWindow.frame.getLocationOnScreen();
            // The position is read before this dispose because getLocationOnScreen throws once the
            // frame is not showing; the new window opens at that point.
            ClientWindow.frame.dispose();
            try
            {
                // The lock is released after the old window is disposed and before the replacement
                // is built; an IOException goes to severeError with code 255.
                ClientWindow.lock.release();
            }
            catch ( IOException e1 )
            {
                Launcher.severeError( 255, e1 );
            }
            
            new ClientWindow( location );

        }
    }
}
