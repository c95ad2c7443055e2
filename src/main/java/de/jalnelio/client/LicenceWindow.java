/*
 * Collects a licence code plus either a person's first and last name or a company name, checks
 * them through LicenceData and, when they match, stores them and switches the main window to the
 * licensed state. Every edit of any of the four text fields calls checkKeyType, which reads the
 * code's format and first character to set isCompany and unlock the matching name fields and the
 * save button. Pressing save runs checkCompany or checkPersonal according to isCompany, and on
 * success insertAndLog writes the values those checks left in the fields below. The window is then
 * disposed and static state in MenuBar and ClientWindow is updated.
 */
package de.jalnelio.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A window used to prompt the user for licence data and writing it into the
 * database table as well as writing a log entry.
 *
 */
public class LicenceWindow extends JFrame implements ActionListener, DocumentListener {

    private static final long serialVersionUID = 5183031865373834803L;

    /**
     * All four editors are created as JTextField in init and are cast back to JTextField wherever
     * their text or editability is used.
     */
    private Component editorLicence;
    private Component editorFirstname;
    private Component editorLastname;
    private Component editorCompanyname;

    // values read from the fields
    private String licence;
    /**
     * Hold the trimmed names last read by checkPersonal or checkCompany; checkCompany never sets
     * firstname or lastname, so after a company activation they keep whatever an earlier
     * checkPersonal call left, or null, and that is what gets stored and copied to ClientWindow.
     */
    private String firstname;
    private String lastname;
    private String companyname;

    /**
     * Set only by checkKeyType, true for a code starting with 1 and false for one starting with 2;
     * actionPerformed uses it to choose between checkCompany and checkPersonal.
     */
    private boolean isCompany = false;
    /**
     * Enabled by checkKeyType only once the code has 33 lowercase hex characters and starts with 1
     * or 2.
     */
    private Component save;

    public LicenceWindow() {
        Launcher.setUncaugthExeptionHandler();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setName("EditorLicence");
        // pack runs before init adds any component, so the frame's size comes from the 600 by 200
        // minimum set below rather than from the fields' preferred sizes.
        pack();
        setIconImage(ClientWindow.getIcon());
        setMinimumSize(new Dimension(600, 200));
        setTitle(LicenceData.appName + " - Vollversion freischalten");
        init();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Labels go in column 0 and fields in column 1 with horizontal fill, so only the fields widen
     * with the window; gridy stays at its default, so rows follow the order of the add calls.
     */
    public void init() {
        GridBagLayout layout = new GridBagLayout();
        // two columns, right one growing
        double[] columnWeights = { 0.0, 1.0 };
        layout.columnWeights = columnWeights;
        setLayout(layout);

        Component label = new JLabel("Lizenzcode");
        GridBagConstraints labelConstr = new GridBagConstraints();
        labelConstr.insets = new Insets(0, 15, 5, 15);
        labelConstr.gridx = 0;
        labelConstr.anchor = GridBagConstraints.WEST;

        // The licence field is the only one editable from the start, and its document listener
        // makes every keystroke rerun checkKeyType.
        editorLicence = new JTextField();
        editorLicence.setName("licence");
        GridBagConstraints editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
        ((JTextField) editorLicence).setText("");
        ((JTextField) editorLicence).getDocument().addDocumentListener(this);
        add(label, labelConstr);
        add(editorLicence, editorConstr);

        label = new JLabel("Vorname");
        labelConstr = new GridBagConstraints();
        labelConstr.insets = new Insets(0, 15, 5, 15);
        labelConstr.gridx = 0;
        labelConstr.anchor = GridBagConstraints.WEST;

        // The name fields stay read-only until checkKeyType unlocks them; they share the listener,
        // so editing a name also reruns checkKeyType.
        editorFirstname = new JTextField();
        editorFirstname.setName("fistname");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
        ((JTextField) editorFirstname).setText("");
        ((JTextField) editorFirstname).setEditable(false);
        ((JTextField) editorFirstname).getDocument().addDocumentListener(this);
        add(label, labelConstr);
        add(editorFirstname, editorConstr);

        label = new JLabel("Nachname");
        labelConstr = new GridBagConstraints();
        labelConstr.insets = new Insets(0, 15, 5, 15);
        labelConstr.gridx = 0;
        labelConstr.anchor = GridBagConstraints.WEST;

        editorLastname = new JTextField();
        editorLastname.setName("lastname");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
        ((JTextField) editorLastname).setText("");
        ((JTextField) editorLastname).setEditable(false);
        ((JTextField) editorLastname).getDocument().addDocumentListener(this);
        add(label, labelConstr);
        add(editorLastname, editorConstr);

        label = new JLabel("Firma");
        labelConstr = new GridBagConstraints();
        labelConstr.insets = new Insets(0, 15, 5, 15);
        labelConstr.gridx = 0;
        labelConstr.anchor = GridBagConstraints.WEST;

        editorCompanyname = new JTextField();
        editorCompanyname.setName("company");
        editorConstr = new GridBagConstraints();
        editorConstr.insets = new Insets(0, 15, 5, 15);
        editorConstr.gridx = 1;
        editorConstr.anchor = GridBagConstraints.WEST;
        editorConstr.fill = GridBagConstraints.HORIZONTAL;
        ((JTextField) editorCompanyname).setText("");
        ((JTextField) editorCompanyname).setEditable(false);
        ((JTextField) editorCompanyname).getDocument().addDocumentListener(this);

        add(label, labelConstr);
        add(editorCompanyname, editorConstr);

        JPanel buttons = new JPanel();

        // REMAINDER makes the panel span both columns, and the EAST anchor puts the button at the
        // right edge below the fields.
        GridBagConstraints buttonsConstr = new GridBagConstraints();
        buttonsConstr.insets = new Insets(15, 0, 0, 10);
        buttonsConstr.gridx = 0;
        buttonsConstr.gridwidth = GridBagConstraints.REMAINDER;
        buttonsConstr.anchor = GridBagConstraints.EAST;

        save = new JButton("Speichern");
        // actionPerformed identifies the button by this name, so changing it stops saving from
        // working.
        save.setName("save");
        ((JButton) save).setMinimumSize(new Dimension(116, 24));
        ((JButton) save).setPreferredSize(new Dimension(116, 24));
        ((JButton) save).setSize(new Dimension(116, 24));
        ((JButton) save).addActionListener(this);
        // key not valid at the beginning
        save.setEnabled(false);
        buttons.add(save);
        add(buttons, buttonsConstr);
    }

    /**
     * Writes licence data into the database (inserting a new row) and writes
     * into the log.
     */
    public void insertAndLog() {
        // Kept null until assigned so that finally closes only what was actually opened.
        Connection con = null;
        PreparedStatement psInsert = null;
        PreparedStatement psLog = null;
        try {
            con = DatabaseUtils.getConnection();
            // With auto-commit off, the licence row and the log row are committed together below,
            // or both dropped by the rollback in the catch block.
            con.setAutoCommit(false);
            String insert = "insert into licence (licence,firstname,lastname,companyname) values (?, ?, ?, ?)";
            psInsert = con.prepareStatement(insert);
            psInsert.setString(1, licence);
            psInsert.setString(2, firstname);
            psInsert.setString(3, lastname);
            psInsert.setString(4, companyname);
            psInsert.executeUpdate();
            // Closing a JDBC statement that is already closed has no effect, so the second close
            // in finally does nothing more.
            psInsert.close();

            String logInsert = "insert into log (message) values (?)";
            psLog = con.prepareStatement(logInsert);
            psLog.setString(1, "Vollversion aktiviert");
            psLog.executeUpdate();
            psLog.close();

            con.commit();
            con.setAutoCommit(true);
        } catch (SQLException e) {
            try {
                con.rollback();
                con.setAutoCommit(true);
                // Code 300 is reported only after rollback and reset succeeded; if either throws,
                // code 181 is reported instead.
                Launcher.severeError(300, e);
            } catch (SQLException ex) {
                Launcher.severeError(181, ex);
            }
        } finally {
            try {
                if (psInsert != null) {
                    psInsert.close();
                }
                if (psLog != null) {
                    psLog.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException ex) {
                Launcher.severeError(182, ex);
            }
        }

    }

    /**
     * Checks, if the entered licence code is fully available. If so, finds out,
     * if it is for a persons or a company and sets values to handle the
     * comparison with the entered name or company name. If licence code isn't
     * fully availalbe, the fields aren't editable.
     */
    public void checkKeyType() {
        licence = ((JTextField) editorLicence).getText();
        if (licence == null) {
            return;
        }
        // Only exactly 33 lowercase hexadecimal characters pass; a 32 character code, or one with
        // uppercase letters, falls to the else branch, which locks all name fields and the save
        // button.
        if (licence.matches("[0-9a-f]{33}")) {
            // first character must be 1 (company) or 2 (person)
            if (!licence.matches("[12][0-9a-f]{32}")) {
                ((JTextField) editorFirstname).setEditable(false);
                ((JTextField) editorLastname).setEditable(false);
                ((JTextField) editorCompanyname).setEditable(false);
                // A 33 character code starting with neither 1 nor 2 locks everything and shows the
                // error on each document event; neither startsWith branch below matches it, so the
                // fields stay locked.
                save.setEnabled(false);
                JOptionPane.showMessageDialog(this, Msg.get(Msg.ILLEGAL_DATA));
            }
            // enable the fields matching the licence type
            if (licence.startsWith("1")) {
                isCompany = true;
                ((JTextField) editorCompanyname).setEditable(true);
                save.setEnabled(true);
            }
            if (licence.startsWith("2")) {
                isCompany = false;
                ((JTextField) editorFirstname).setEditable(true);
                ((JTextField) editorLastname).setEditable(true);
                save.setEnabled(true);
            }
        } else {
            ((JTextField) editorFirstname).setEditable(false);
            ((JTextField) editorLastname).setEditable(false);
            ((JTextField) editorCompanyname).setEditable(false);
            save.setEnabled(false);
        }
    }

    /**
     * checks, if the given firstname and lastname are matching to the given
     * licence code.
     *
     * @return true if data is available and valid
     */
    public boolean checkPersonal() {
        // Returns false as soon as a text is null; the licence is taken as typed, while both names
        // are trimmed and joined without separator, so " Anna " and "Muster" are checked as
        // "AnnaMuster".
        licence = ((JTextField) editorLicence).getText();
        if (licence == null) {
            return false;
        }
        firstname = ((JTextField) editorFirstname).getText();
        if (firstname == null) {
            return false;
        }
        firstname = firstname.trim();
        lastname = ((JTextField) editorLastname).getText();
        if (lastname == null) {
            return false;
        }
        lastname = lastname.trim();
        return LicenceData.checkPersonal(licence, firstname + lastname);
    }

    /**
     * checks, if the given company name is matching to the given licence code.
     *
     * @return true if data is available and valid
     */
    public boolean checkCompany() {
        // The licence is used as typed and the company name is trimmed first, so " Beispiel GmbH "
        // is checked as "Beispiel GmbH".
        licence = ((JTextField) editorLicence).getText();
        if (licence == null) {
            return false;
        }
        companyname = ((JTextField) editorCompanyname).getText();
        if (companyname == null) {
            return false;
        }
        companyname = companyname.trim();
        return LicenceData.checkCompany(licence, companyname);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JButton) {
            if (((JButton) e.getSource()).getName().equals("save")) {
                // Both success branches run the same steps: store and log, close the window, hide
                // the activation and demo items, show the licence data item, set
                // ClientWindow.limit to 0, copy the names into ClientWindow and construct a
                // LicenceData.
                if (isCompany && checkCompany()) {
                    insertAndLog();
                    dispose();
                    MenuBar.full.setVisible(false);
                    MenuBar.demoversion.setVisible(false);
                    MenuBar.licence.setVisible(true);
                    ClientWindow.limit = 0;
                    ClientWindow.firstname = firstname;
                    ClientWindow.lastname = lastname;
                    ClientWindow.companyname = companyname;
                    MenuBar.licence.setName("Lizenzdaten");
                    new LicenceData();
                } else if (!isCompany && checkPersonal()) {
                    insertAndLog();
                    dispose();
                    MenuBar.full.setVisible(false);
                    MenuBar.demoversion.setVisible(false);
                    MenuBar.licence.setVisible(true);
                    ClientWindow.limit = 0;
                    ClientWindow.firstname = firstname;
                    ClientWindow.lastname = lastname;
                    ClientWindow.companyname = companyname;
                    MenuBar.licence.setName("Lizenzdaten");
                    new LicenceData();
                } else {
                    // A failed check leaves the window open with the entered data so it can be
                    // corrected.
                    JOptionPane.showMessageDialog(this, Msg.get(Msg.ILLEGAL_DATA));
                }
            }
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Insert, remove and attribute change events all rerun checkKeyType, so the enabled fields
        // follow every edit of any of the four documents.
        checkKeyType();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        checkKeyType();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        checkKeyType();
    }

}
