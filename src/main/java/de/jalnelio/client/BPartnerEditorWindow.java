/*
 * Shows an editable form for the business partner named on one contract, built from the contract's
 * partner key, and writes it back to the database. The constructor loads the contract and shows
 * the frame, then init() looks up the partner row, fills nine text fields and renders a QR code
 * from the stored values. Edits to those fields clear the closeOk flag, which windowClosing uses
 * to ask before discarding changes. Save and Reset both dispose this frame and open a fresh one at
 * the same screen position, so the form and QR code always reflect what was last read from the
 * database.
 */
package de.jalnelio.client;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The frame is its own listener for the buttons, its window events and the text documents of the
 * editable fields, so all shared state lives in the fields below.
 */
public class BPartnerEditorWindow extends JFrame implements ActionListener, WindowListener, DocumentListener
{
	private static final long serialVersionUID = -7865015086452964784L;

	/**
	 * Editor components are typed as Component and cast to JTextField or JLabel where used; every
	 * cast must match the concrete class created in init().
	 */
	private Component editorBPartner;
	private Component editorName;
	private Component editorStreet;
	private Component editorHouseNumber;
	private Component editorZipCode;
	private Component editorCity;
	private Component editorEMail;
	private Component editorPhone;
	private Component editorContact;
	private Component editorNote;
	private Component editorQR;
	
	/**
	 * Buttons are told apart in actionPerformed by the names set on them in init(), not by
	 * reference.
	 */
	private Component save;
	private Component reset;
	private Component delete;
	
	/**
	 * The contract loaded by id in the constructor, and the partner row found for its partner key;
	 * currentBP stays null when the contract has no key or no matching row exists.
	 */
	private ContractRow current = null;
	private BPartnerRow currentBP = null;
	
	/**
	 * True only when a partner row already exists, so Save calls update() instead of insert().
	 */
	private boolean update = false;
	
	/**
	 * HTML text collected by getQRCode() alongside the QR content and later set as the tooltip of
	 * the QR label.
	 */
	private String tooltipQR;
	
	/**
	 * Opens the editor at the default window position.
	 */
	public BPartnerEditorWindow(int contractId)
	{
		this(contractId, null);
	}
	
	/**
	 * The location lets Save and Reset reopen the window exactly where the disposed one stood.
	 */
	public BPartnerEditorWindow(int contractId, Point location)
	{
		
		//Logge nicht abgefangene Exceptions ins Log
		Launcher.setUncaugthExeptionHandler();
		// Must be read before init(), which takes the partner key from this contract.
		current = ContractRow.read(contractId);
		//Fenstergröße fest setzen
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.pack();
		
		this.setIconImage(ClientWindow.getIcon());		
		// The frame is shown before init() adds its components; validate() at the end lays out
		// what init() added.
		this.setVisible(true);
		this.setSize(new Dimension(800,600));
		this.setMinimumSize(new Dimension(800,600));
		this.setPreferredSize(new Dimension(800,600));
		this.setTitle(LicenceData.appName + " - Vertragspartner");
		this.setName("EditorBPartner");
		
		// A null location leaves placement to the window system.
		if (location != null)
			this.setLocation(location);
		
		// With DO_NOTHING_ON_CLOSE set, closing is handled only by windowClosing, which decides
		// whether to dispose.
		this.addWindowListener(this);
		
		init();
		this.validate();
	}
	
	/**
	 * Builds a two-column grid: a label in column 0 and its editor in column 1, one row per field,
	 * then the QR code and a button row. Each editor is filled from currentBP when a partner row
	 * was found, otherwise left empty.
	 */
	public void init()
	{
		GridBagLayout layout = new GridBagLayout();
        // Weight 0 keeps the label column at its preferred width; weight 1 gives all extra width
        // to the editor column.
        double[] columnWeights = {0, 1};
        layout.columnWeights = columnWeights;
        this.setLayout(layout);
        
		
        Component label;
        GridBagConstraints labelConstr;

        GridBagConstraints editorConstr;
        
        // Vertragspartner
        label = new JLabel("Vertragspartner");
		labelConstr = new GridBagConstraints();
		labelConstr.insets = new Insets(0, 15, 5, 15);		
        labelConstr.gridx = 0;
		labelConstr.anchor = GridBagConstraints.WEST;
    	editorBPartner = new JTextField();
        ((JTextField)editorBPartner).setName("bpartner");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;	
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
         
        // The partner key comes from the contract row; a missing contract is reported through
        // Launcher.severeError.
        if (current != null)
        {
        	if (current.getBpartner() != null && !current.getBpartner().trim().isEmpty())
        	{
        		// The key is trimmed before lookup, so a key stored with surrounding spaces still
        		// finds its row.
        		this.currentBP = BPartnerRow.read(current.getBpartner().trim());
        		if (currentBP != null)
        		{
        			// Once a row exists, Save overwrites it rather than inserting a second one.
        			update = true;
        		}
        		
        		// Shows the stored key if found, otherwise the contract's trimmed key, so a Save
        		// creates a new row under that key.
        		if (currentBP != null)
        		{
        			((JTextField)editorBPartner).setText(currentBP.getBpartner());	
        		}
        		else
        		{
            		((JTextField)editorBPartner).setText(current.getBpartner().trim());	
        		}
        		
        		((JTextField)editorBPartner).setEditable(false);
        	}
        	else
        	{
        		// Without a partner key on the contract the key field stays editable and empty,
        		// and the form opens blank.
        		JOptionPane.showMessageDialog(ClientWindow.getContractTable(), Msg.get("Bitte erst einen Vertragspartner in der Tabelle angeben."));
        	}
        }
        else Launcher.severeError(242);
        
		// Grid rows are assigned in call order because gridy is never set, so the add() calls fix
		// the row order of the form.
		add(label, labelConstr);
		add(editorBPartner, editorConstr);
		
		
         // Firma
        label = new JLabel("Firma");
		labelConstr = new GridBagConstraints();
		labelConstr.insets = new Insets(0, 15, 5, 15);		
        labelConstr.gridx = 0;
		labelConstr.anchor = GridBagConstraints.WEST;
    	// The key field above has no document listener, so only the following nine fields mark the
    	// form as changed.
    	editorName = new JTextField();
        ((JTextField)editorName).setName("name");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;	
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
    	((JTextField)editorName).getDocument().addDocumentListener(this);
        ((JTextField)editorName).setText("");
    	// The listener is registered before the stored value is set, so loading itself fires
    	// insertUpdate and clears closeOk; init() resets the flag at its end.
    	if (currentBP != null)
    	{
    		((JTextField)editorName).setText(currentBP.getName());
    	}
		add(label, labelConstr);
		add(editorName, editorConstr);
		
         // Straße
        label = new JLabel("Straße");
		labelConstr = new GridBagConstraints();
		labelConstr.insets = new Insets(0, 15, 5, 15);		
        labelConstr.gridx = 0;
		labelConstr.anchor = GridBagConstraints.WEST;
    	editorStreet = new JTextField();
        ((JTextField)editorStreet).setName("strasse");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;	
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
    	((JTextField)editorStreet).getDocument().addDocumentListener(this);
        ((JTextField)editorStreet).setText("");
    	if (currentBP != null)
    	{
    		((JTextField)editorStreet).setText(currentBP.getStreet());
    	}
		add(label, labelConstr);
		add(editorStreet, editorConstr);
		
         // Hausnummer
        label = new JLabel("Hausnummer");
		labelConstr = new GridBagConstraints();
		labelConstr.insets = new Insets(0, 15, 5, 15);		
        labelConstr.gridx = 0;
		labelConstr.anchor = GridBagConstraints.WEST;
    	editorHouseNumber = new JTextField();
        ((JTextField)editorHouseNumber).setName("hausnummer");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;	
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
    	((JTextField)editorHouseNumber).getDocument().addDocumentListener(this);
        ((JTextField)editorHouseNumber).setText("");
    	if (currentBP != null)
    	{
    		((JTextField)editorHouseNumber).setText(currentBP.getHouseNumber());
    	}
		add(label, labelConstr);
		add(editorHouseNumber, editorConstr);
		
	
         // Postleitzahl
        label = new JLabel("Postleitzahl");
		labelConstr = new GridBagConstraints();
		labelConstr.insets = new Insets(0, 15, 5, 15);		
        labelConstr.gridx = 0;
		labelConstr.anchor = GridBagConstraints.WEST;
    	editorZipCode = new JTextField();
        ((JTextField)editorZipCode).setName("postleitzahl");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;	
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
    	((JTextField)editorZipCode).getDocument().addDocumentListener(this);
        ((JTextField)editorZipCode).setText("");
    	if (currentBP != null)
    	{
    		((JTextField)editorZipCode).setText(currentBP.getZipCode());
    	}
    	
		add(label, labelConstr);
		add(editorZipCode, editorConstr);
		
         // Ort
        label = new JLabel("Ort");
		labelConstr = new GridBagConstraints();
		labelConstr.insets = new Insets(0, 15, 5, 15);		
        labelConstr.gridx = 0;
		labelConstr.anchor = GridBagConstraints.WEST;
    	editorCity = new JTextField();
        ((JTextField)editorCity).setName("ort");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;	
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
    	((JTextField)editorCity).getDocument().addDocumentListener(this);
        ((JTextField)editorCity).setText("");
    	if (currentBP != null)
    	{
    		((JTextField)editorCity).setText(currentBP.getCity());
    	}
		add(label, labelConstr);
		add(editorCity, editorConstr);
		
         // E-Mail
        label = new JLabel("E-Mail");
		labelConstr = new GridBagConstraints();
		labelConstr.insets = new Insets(0, 15, 5, 15);		
        labelConstr.gridx = 0;
		labelConstr.anchor = GridBagConstraints.WEST;
    	editorEMail = new JTextField();
        ((JTextField)editorEMail).setName("email");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;	
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
    	((JTextField)editorEMail).getDocument().addDocumentListener(this);
        ((JTextField)editorEMail).setText("");
    	if (currentBP != null)
    	{
    		((JTextField)editorEMail).setText(currentBP.getEmail());
    	}
		add(label, labelConstr);
		add(editorEMail, editorConstr);
		
		
         //Telefon
        label = new JLabel("Telefon");
		labelConstr = new GridBagConstraints();
		labelConstr.insets = new Insets(0, 15, 5, 15);		
        labelConstr.gridx = 0;
		labelConstr.anchor = GridBagConstraints.WEST;
    	editorPhone = new JTextField();
        ((JTextField)editorPhone).setName("telefon");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;	
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
    	((JTextField)editorPhone).getDocument().addDocumentListener(this);
        ((JTextField)editorPhone).setText("");
    	if (currentBP != null)
    	{
    		((JTextField)editorPhone).setText(currentBP.getPhone());
    	}
		add(label, labelConstr);
		add(editorPhone, editorConstr);
		

         // Ansprechpartner
        label = new JLabel("Ansprechpartner");
		labelConstr = new GridBagConstraints();
		labelConstr.insets = new Insets(0, 15, 5, 15);		
        labelConstr.gridx = 0;
		labelConstr.anchor = GridBagConstraints.WEST;
    	editorContact = new JTextField();
        ((JTextField)editorContact).setName("ansprechpartner");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;	
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
    	((JTextField)editorContact).getDocument().addDocumentListener(this);
        ((JTextField)editorContact).setText("");
    	if (currentBP != null)
    	{
    		((JTextField)editorContact).setText(currentBP.getContact());
    	}
		add(label, labelConstr);
		add(editorContact, editorConstr);
		
         // Notiz
        label = new JLabel("Notiz");
		labelConstr = new GridBagConstraints();
		labelConstr.insets = new Insets(0, 15, 5, 15);		
        labelConstr.gridx = 0;
		labelConstr.anchor = GridBagConstraints.WEST;
    	editorNote = new JTextField();
        ((JTextField)editorNote).setName("notiz");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;	
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
    	((JTextField)editorNote).getDocument().addDocumentListener(this);
        ((JTextField)editorNote).setText("");
    	if (currentBP != null)
    	{
    		((JTextField)editorNote).setText(currentBP.getNote());
    	}
		add(label, labelConstr);
		add(editorNote, editorConstr);
	
		// QR
		label = new JLabel("QR-Code");
		labelConstr = new GridBagConstraints();
		labelConstr.insets = new Insets(0, 15, 5, 15);		
		labelConstr.gridx = 0;
		labelConstr.anchor = GridBagConstraints.WEST;
		// getQRCode() must run before setToolTipText because it is what fills tooltipQR.
		editorQR = new JLabel(new ImageIcon(getQRCode()));
		((JLabel)editorQR).setToolTipText(this.tooltipQR);
		editorQR.setName("qr");
		editorConstr = new GridBagConstraints();
		// The larger top inset separates the QR code from the text fields above.
		editorConstr.insets = new Insets(15, 15, 5, 15);
		editorConstr.gridx = 1;
		editorConstr.anchor = GridBagConstraints.WEST;	
		editorConstr.fill = GridBagConstraints.HORIZONTAL;
		add(label, labelConstr);
		add(editorQR, editorConstr);
		
		
        // The buttons sit in their own JPanel, which uses the panel's default flow layout rather
        // than the grid.
        Container buttons = new JPanel();
        GridBagConstraints buttonsConstr = new GridBagConstraints();
        buttonsConstr.insets = new Insets(30, 0, 0, 10);
        buttonsConstr.gridx = 0;
        // REMAINDER lets the button panel span the rest of the row, and EAST pushes it to the
        // right edge.
        buttonsConstr.gridwidth = GridBagConstraints.REMAINDER;	
        buttonsConstr.anchor = GridBagConstraints.EAST;
        	// 1. Button - Save
        	
        save = new JButton("Speichern");
        ((JButton)save).setName("save");
        ((JButton)save).setMinimumSize(new Dimension(120, 24));
        ((JButton)save).setPreferredSize(new Dimension(120, 24));
        ((JButton)save).setSize(new Dimension(120, 24));
        ((JButton)save).addActionListener(this);
        // Each button gets a fixed 120x24 size and this frame as its action listener.
        buttons.add(save);
        
        	// 2. Button - Reset
        reset = new JButton("Zurücksetzen");
        ((JButton)reset).setName("reset");
        ((JButton)reset).setMinimumSize(new Dimension(120, 24));
        ((JButton)reset).setPreferredSize(new Dimension(120, 24));
        ((JButton)reset).setSize(new Dimension(120, 24));
        ((JButton)reset).addActionListener(this);
        buttons.add(reset);
        
        	// 3. Button - Delete
        delete = new JButton("Entfernen");
        ((JButton)delete).setName("delete");
        ((JButton)delete).setMinimumSize(new Dimension(120, 24));
        ((JButton)delete).setPreferredSize(new Dimension(120, 24));
        ((JButton)delete).setSize(new Dimension(120, 24));
        ((JButton)delete).addActionListener(this);
        buttons.add(delete);
        
        // This panel is added last, so it lands below the QR row.
        this.add(buttons, buttonsConstr);

        // Setting the stored values above fired document events; resetting here means only user
        // edits count as unsaved changes.
        closeOk = true;
	}
	
	/**
	 * Builds MECARD text from currentBP and encodes it as a 200x200 QR image, filling tooltipQR
	 * with the same values one per line. It uses the values as loaded, so the code does not change
	 * while the user edits until the window is reopened.
	 */
	public BufferedImage getQRCode()
	{
        BufferedImage bufferedImage = null;
		QRCodeWriter writer = new QRCodeWriter();
		
		// The tooltip is rebuilt from scratch on each call rather than appended to.
		this.tooltipQR = "<html>";
		
		//MECARD:N:...;TEL:...;EMAIL:...;ADR:...;NOTE:...;;
		String content = "MECARD:";
		// Each of name, phone, e-mail and note is added only when it is non-null and not blank
		// after trimming.
		if (currentBP != null)
		{
			if (currentBP.getName() != null && !currentBP.getName().trim().isEmpty())
			{
				content += "N:"+currentBP.getName()+";";
				this.tooltipQR += currentBP.getName() + "<br>";
			}
			
			if (currentBP.getPhone() != null && !currentBP.getPhone().trim().isEmpty())
			{
				content += "TEL:"+currentBP.getPhone()+";";
				this.tooltipQR += currentBP.getPhone() + "<br>";
			}
			
			if (currentBP.getEmail() != null && !currentBP.getEmail().trim().isEmpty())
			{
				content += "EMAIL:"+currentBP.getEmail()+";";
				this.tooltipQR += currentBP.getEmail() + "<br>";
			}
			
			// The address joins street and house number with a space, then ", ", then zip and city
			// with a space; e.g. "Hauptstr", "5", "12345", "Berlin" gives "Hauptstr 5, 12345
			// Berlin", and with no house number and zip gives "Hauptstr, Berlin".
			String adr = "";
			adr += currentBP.getStreet() == null ? "":currentBP.getStreet();
			if (currentBP.getStreet() != null && currentBP.getStreet().length() > 0 && currentBP.getHouseNumber() != null && currentBP.getHouseNumber().length() > 0)
			{
				adr += " ";
			}
			adr += currentBP.getHouseNumber() == null ? "" : currentBP.getHouseNumber();
			
			// The comma is added only when a street part exists and a zip or city follows, so
			// "12345 Berlin" alone gets no leading comma. These checks use length(), not trim(),
			// so a value of spaces still counts.
			if (adr.length() > 0 && ((currentBP.getZipCode() != null && currentBP.getZipCode().length() > 0) || (currentBP.getCity() != null && currentBP.getCity().length() > 0)))
			{
				adr += ", ";
			}
			adr += currentBP.getZipCode() == null ? "" : currentBP.getZipCode();
			if (currentBP.getZipCode() != null && currentBP.getZipCode().length() > 0 && currentBP.getCity() != null && currentBP.getCity().length() > 0)
			{
				adr += " ";
			}
			adr += currentBP.getCity() == null ? "" : currentBP.getCity();
			
			// An address with all four parts empty is left out of both the code and the tooltip.
			if (adr.length() > 0)
			{
				content += "ADR:"+adr+";";
				this.tooltipQR += adr + "<br>";
			}
			
			if (currentBP.getNote() != null && !currentBP.getNote().trim().isEmpty())
			{
				content += "NOTE:"+currentBP.getNote()+";";
				this.tooltipQR += currentBP.getNote() + "<br>";
			}
			// This extra semicolon after the last field's own one ends the record with ";;".
			content += ";";
		}
		else
		{
			// With no partner row the content is just "MECARD:;;" and the tooltip shows a fixed
			// text.
			content += ";;";
			this.tooltipQR+="Platzhalter";
		}
		
		this.tooltipQR += "</html>";
		
		
        try
        {
            // UTF-8 is set explicitly so names with umlauts or other non-Latin-1 characters are
            // encoded as UTF-8 bytes.
            Map<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// Width and height of 200 are the requested pixel size of the whole image.
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, 200, 200, hints);
			bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
        }
        catch(WriterException e)
        {
            // If encoding fails the error is reported and the method returns null.
            Launcher.severeError(312);
        }

        return bufferedImage;
	}
	
	/**
	 * Handles the three buttons by name; Save and Reset rebuild the window, Delete closes it.
	 * Calling dispose() does not fire windowClosing, so none of these paths asks about unsaved
	 * changes.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{

		// Wenn der User auf einen Button drückt
		if (e.getSource() instanceof JButton)
		{
			// Get Actionevent and handle it
			if (((JButton)e.getSource()).getName().equals("save"))
			{
				// Build BPartner
				BPartnerRow row = new BPartnerRow();
				
				// Every field is read as shown, so a field the user cleared is saved as an empty
				// string.
				row.setBpartner(((JTextField)editorBPartner).getText());
				row.setName(((JTextField)editorName).getText());
				row.setStreet(((JTextField)editorStreet).getText());
				row.setHouseNumber(((JTextField)editorHouseNumber).getText());
				row.setZipCode(((JTextField)editorZipCode).getText());
				row.setCity(((JTextField)editorCity).getText());
				row.setEmail(((JTextField)editorEMail).getText());
				row.setPhone(((JTextField)editorPhone).getText());
				row.setContact(((JTextField)editorContact).getText());
				row.setNote(((JTextField)editorNote).getText());
				
				//Insert or update BPartner into database
				if (update)
				{
					// Updates the existing row; update was set only when BPartnerRow.read found
					// it.
					row.update();
				}
				else
				{
					// Inserts a new row; after the reopen below, BPartnerRow.read finds it and the
					// new window is in update mode.
					row.insert();
				}
				
				
				// Reopening reloads the partner from the database and regenerates the QR code from
				// the saved values.
				Point location = this.getLocationOnScreen();
				this.dispose();
				new BPartnerEditorWindow(current.getContractId(), location);
			}
			
			// Discards edits by rebuilding the form from the database without saving.
			if (((JButton)e.getSource()).getName().equals("reset"))
			{
				
				Point location = this.getLocationOnScreen();
				this.dispose();
				new BPartnerEditorWindow(current.getContractId(), location);
			}
			
			if (((JButton)e.getSource()).getName().equals("delete"))
			{
				// Only an explicit Yes continues; No or closing the dialog returns and leaves the
				// window open.
				int option = JOptionPane.showConfirmDialog(this, 
						Msg.get("Diesen Eintrag löschen?"), 
		    			"Löschen?", JOptionPane.YES_NO_OPTION);
		    	if (option!= JOptionPane.YES_OPTION)
		    	{
		    		return;
		    	}
		    	else
		    	{
		    		// Without a stored partner there is nothing to delete, but the window is still
		    		// closed below.
		    		if (currentBP != null)
		    		{
		    			BPartnerRow.delete(currentBP.getBpartner());	    				
		    		}
		    	}
				
				// Runs for any confirmed delete, whether or not a row existed.
				this.dispose();
			}
		}
		
		
	}

	/**
	 * True when no user edits are pending; init() sets it back to true after loading.
	 */
	private boolean closeOk = true;
	
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		// Any change to any of the nine listened fields, even typing and removing the same text,
		// marks the form as changed.
		closeOk = false;
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		closeOk = false;
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		closeOk = false;
	}

	@Override
	public void windowActivated(WindowEvent e) {}

	@Override
	public void windowClosed(WindowEvent e) {}

	@Override
	public void windowClosing(WindowEvent e)
	{
		// Asks for confirmation only when there are unsaved edits; otherwise the frame is disposed
		// directly.
		if (!closeOk)
		{
			int option = JOptionPane.showConfirmDialog(this, 
					Msg.get("Es gibt ungesicherte Änderungen, die beim Schließen des\n"
					+ "Fensters verloren gehen. Trotzdem schließen?"), 
	    			"Schließen?", JOptionPane.YES_NO_OPTION);
	    	if (option!= JOptionPane.YES_OPTION)
	    	{
	    		// Answering No keeps the frame open; since the close operation does nothing, it
	    		// was never hidden.
	    		this.setVisible(true);
	    	}
	    	else
	    	{
				// Confirmed close discards edits without saving them.
				this.dispose();
	    	}
		}
		else
		{
			this.dispose();
		}	
	}

	@Override
	public void windowDeactivated(WindowEvent e) {}

	@Override
	public void windowDeiconified(WindowEvent e) {}

	@Override
	public void windowIconified(WindowEvent e) {}

	@Override
	public void windowOpened(WindowEvent e) {}

}
