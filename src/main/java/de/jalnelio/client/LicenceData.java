/*
 * Holds the application's version data and the stored licence, and shows both in a small window.
 * getVersionData fills the static version fields from a properties resource; read fills the static
 * licence fields from the licence table and returns the holder's name only when the licence passes
 * its hash check. The constructor calls read first and then uses the licence field it set to
 * choose between company and personal wording. Database failures exit through Launcher.severeError
 * with codes 227 to 230.
 */
package de.jalnelio.client;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.codec.digest.DigestUtils;

public class LicenceData extends JFrame {

	private static final long serialVersionUID = 2380532316562990602L;

	/* Versionsdaten */
	public static String appProducer;
	public static String appProducerShortName;
	public static String appName;
	public static String appShortName;
	public static String appVersion;
	public static String appBuild;
	
	/* Lizenzdaten */
	public static String licence = null;
	/**
	 * Set by read from the first licence row and left unchanged when that table is empty.
	 */
	public static String firstname = null;
	public static String lastname = null;
	public static String companyname = null;
	
	/* Konstruktor */
	
	public LicenceData() {
		
		Launcher.setUncaugthExeptionHandler();
		setMinimumSize(new Dimension(500, 200));
		setSize(new Dimension(500, 200));
		setLocationByPlatform(true);
		setVisible(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setIconImage(ClientWindow.getIcon());
		getVersionData();
		
		// Inhalt
		String licenceText = read();
		// Demoversion is the marker read returns for an empty licence table.
		if (licenceText.equals("Demoversion")) setTitle(appName + " - Demoversion");
		else setTitle(appName + " - Lizenzdaten");
		JPanel panel = new JPanel();
		add(panel);
		GridLayout grid = new GridLayout(3,1);
		panel.setLayout(grid);
		JLabel l1 = new JLabel(appName + " (Version " + appVersion + ")", JLabel.CENTER);
		panel.add(l1);
		if (licenceText.equals("Demoversion")) {
			JLabel l2 = new JLabel("Demoversion", JLabel.CENTER);
			panel.add(l2);
		} else {
			JLabel l2;
			// Relies on read having set licence; a leading 1 means a company licence, and anything
			// else is shown as personal.
			if (licence.startsWith("1")) l2 = new JLabel("Firmenlizenz (1 Concurrent User) für", JLabel.CENTER);
			else l2 = new JLabel("Persönliche Lizenz (1 Concurrent User) für", JLabel.CENTER);
			panel.add(l2);
			JLabel l3 = new JLabel(licenceText, JLabel.CENTER);
			panel.add(l3);
		}
	}
	
	public static void getVersionData() {
		
		// Properties annehmen
		Properties versionProperties = new Properties();
		// The file is loaded from the classpath; an IOException while loading exits with code 180.
		InputStream stream = LicenceData.class.getResourceAsStream("/de/jalnelio/client/version.properties");
		try {
			versionProperties.load(stream);
			stream.close();
		} catch (IOException e) {
			Launcher.severeError(180, e);
		}

		// Properties einsetzen
		if (versionProperties.get("PRODUCER") != null) appProducer = (String)versionProperties.get("PRODUCER");
		if (versionProperties.get("PRODUCER_SHORT_NAME") != null) appProducerShortName = (String)versionProperties.get("PRODUCER_SHORT_NAME");
		if (versionProperties.get("NAME") != null) appName = (String)versionProperties.get("NAME");
		if (versionProperties.get("SHORT_NAME") != null) appShortName = (String)versionProperties.get("SHORT_NAME");
		if (versionProperties.get("VERSION") != null) appVersion = (String)versionProperties.get("VERSION");
		if (versionProperties.get("BUILD") != null) appBuild = (String)versionProperties.get("BUILD");
	}
	
	/**
	 * Drops the first character, the type digit, and requires the rest to equal the MD5 hex digest
	 * of the salt, the lower-cased data and the fixed string, so the name comparison ignores case.
	 */
	public static boolean checkCompany(String licence, String data) {
		
		String salt = "a4acbc19-f86f-4c0b-949a-882de22a5fd51290";
		String randomString = "7b6b18bb-3f74-4067-9b51-0ccd7e195d4d";
		String conclusiveString = salt + data.toLowerCase() + randomString;
		String hash = DigestUtils.md5Hex(conclusiveString);
		if (licence.substring(1, licence.length()).equals(hash)) return true;
		else return false;
	}
	
	/**
	 * Same check as checkCompany with a different salt; read passes first and last name joined
	 * without a space.
	 */
	public static boolean checkPersonal(String licence, String data) {
		
		String salt = "a090a112-4d58-463b-b75b-d686a15836951290";
		String randomString = "7b6b18bb-3f74-4067-9b51-0ccd7e195d4d";
		String conclusiveString = salt + data.toLowerCase() + randomString;
		String hash = DigestUtils.md5Hex(conclusiveString);
		if (licence.substring(1, licence.length()).equals(hash)) return true;
		else return false;
	}
	
	public static boolean checkLimit(int licencesCount) {
		
		// Counts up to and including 10 pass, e.g. 10 gives true and 11 false.
		if (licencesCount <= 10) return true;
		else return false;
	}
	
	/* Daten */
	
	public static int count() {
		
		// Stays 0 if the query returns no row.
		int result = 0;
		PreparedStatement ps = null;
		try {
			Connection connection = DatabaseUtils.getConnection();
			String query = "select count(*) from licence";
			ps = connection.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
			    result = rs.getInt(1);
			}
			ps.close();
		} catch (SQLException e) {
			Launcher.severeError(227, e);
		} finally {
			try {
				// Closing an already closed statement has no effect in JDBC, so this matters only
				// when an exception skipped the earlier close.
				if (ps != null) ps.close();
			} catch (SQLException e) {
				Launcher.severeError(228, e);
			}
		}
		return result; 
	}
	
	public static String read() {
		
		// An empty table is reported as Demoversion without reading any licence data.
		if (count() == 0) return "Demoversion";
		String result = null;
		PreparedStatement ps = null;
		try {
			Connection connection = DatabaseUtils.getConnection();
			String query = "select licence, firstname, lastname, companyname from licence";
			ps = connection.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			// Only the first row is used.
			if (rs.next()) {
				licence = rs.getString("licence");
				firstname = rs.getString("firstname");
				lastname = rs.getString("lastname");
				companyname = rs.getString("companyname");
			}
			ps.close();
			// The leading digit selects the check; any other digit, or a failed check, leaves
			// result null while the static fields keep the row's values.
			if (licence != null && licence.startsWith("1")) {
				if (checkCompany(licence, companyname)) result = companyname;
			}
			if (licence != null && licence.startsWith("2")) {
				// The hash covers the names joined without a separator, while the returned name
				// has a space between them.
				if (checkPersonal(licence, firstname + lastname)) result = firstname + " " + lastname;
			}
		} catch (SQLException e) {
			Launcher.severeError(229, e);
		} finally {
			try {
				if (ps != null) ps.close();
			} catch (SQLException e) {
				Launcher.severeError(230, e);
			}
		}
		return result; 
	}
}
