/*
 * Main contract window, a Swing frame with a filter toolbar (business partner, type, status and a
 * from/to date range) above a table of contract rows, which writes inline cell edits back to the
 * database. The constructor runs these steps in order: it applies the Roboto fonts, takes a
 * single-instance file lock, builds the menu, toolbar and table, sizes the window, then checks the
 * licence, which decides the row limit. Most state is static (table, toolbar, combos, filter
 * strings, date pickers, visible columns), so static methods called from listeners and other
 * windows can reach it. Toolbar listeners call refreshTable, which reloads every row and filters
 * in memory. tableChanged persists edits unless ignoreListener is set. refreshToolbar rebuilds the
 * three combos at fixed toolbar positions after data changes.
 */
package de.jalnelio.client;

import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.optionalusertools.DateChangeListener;
import com.github.lgooddatepicker.zinternaltools.DateChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ClientWindow extends JFrame implements ActionListener, WindowListener, TableModelListener {

	private static final long serialVersionUID = 7741551272739989331L;

	/**
	 * Cached window icon, shared by every frame through getIcon; showIcon(String) sets it to null
	 * before loading, so a failed load leaves it null.
	 */
	private static java.awt.Image image;

	/**
	 * Static, so one toolbar, table and content pane exist for the whole process, and the static
	 * refresh methods work on them without an instance.
	 */
	private static JPanel toolbar;
	private static JTable table;
	private static Container content;

	public static final String saltCompany = "SALT_COMPANY_PLACEHOLDER";
	public static final String saltPersonal = "SALT_PERSONAL_PLACEHOLDER";

	/**
	 * Filled by licence() from the first licence row; the values stay in place between calls.
	 */
	public static String licence;
	public static String firstname;
	public static String lastname;
	public static String companyname;
	/**
	 * Row limit: -1 until the constructor sets 10, or 0 when licence() succeeds; the new-contract
	 * action compares the row count against it.
	 */
	public static int limit = -1;

	/**
	 * Replaced by refreshToolbar with fresh instances, so code must read these fields again
	 * instead of keeping its own references.
	 */
	public static JComboBox<String> bpartnerCombo;
	public static JComboBox<String> typeCombo;
	public static JComboBox<String> statusCombo;

	/**
	 * Current filter texts, taken from the combo's selected item; null or empty means the filter
	 * is off.
	 */
	public static String bpartner;
	public static String type;
	public static String status;

	/**
	 * Kept so that refreshToolbar can attach the same listener to each rebuilt combo.
	 */
	public static ActionListener bpartnerListener;
	public static ActionListener typeListener;
	public static ActionListener statusListener;

	/**
	 * Date-range filter; either picker may be empty, which leaves that side of the range open.
	 */
	public static DatePicker from;
	public static DatePicker to;

	/**
	 * Set as the last step of the constructor and used as the parent of the close confirmation
	 * dialogs.
	 */
	public static JFrame frame;

	/**
	 * Held while the process runs; a second instance gets null from tryLock and stops.
	 */
	public static FileLock lock;
	/**
	 * When true, tableChanged returns at once and cell edits are not written to the database.
	 */
	public static boolean ignoreListener = false;

	/**
	 * Visible columns in display order; index i here matches column i of the table model and of
	 * the view, and isCellEditable, the mouse handler and tableChanged rely on that.
	 */
	public static ArrayList<Column> columns;
	/**
	 * Either 1024 or 1280; it drives the toolbar gaps and the window size.
	 */
	public static int width = 1024;
	
	
	/**
	 * A null location leaves the window at its default position.
	 */
	public ClientWindow(Point location) {
		
		// width ist 1024 für Bildschirme schmaler als 1280
		if (Toolkit.getDefaultToolkit().getScreenSize().width >= 1280) {
			// Example: a 1366 px wide screen gives 1280; a 1152 px screen keeps 1024.
			width = 1280;
		}

		Launcher.setUncaugthExeptionHandler();

		try {

			// Both faces are 14 pt; a failed load goes to Launcher.severeError and the
			// look-and-feel fonts stay unchanged.
			Font defaultFont = Font.createFont(Font.TRUETYPE_FONT, ClientWindow.class.getResourceAsStream("/fonts/Roboto/Roboto-Regular.ttf")).deriveFont(Font.PLAIN, 14);
			Font defaultFontBold = Font.createFont(Font.TRUETYPE_FONT, ClientWindow.class.getResourceAsStream("/fonts/Roboto/Roboto-Bold.ttf")).deriveFont(Font.BOLD, 14);

			// Walks every UIManager default and replaces each FontUIResource with Roboto, bold
			// where the original was bold and plain otherwise, so the original sizes and italics
			// are dropped.
			Enumeration<Object> keys = UIManager.getDefaults().keys();

			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = UIManager.get(key);
				if (value instanceof FontUIResource) {
					FontUIResource fontUIResource = (FontUIResource) value;
					if(fontUIResource.isBold()) {
						UIManager.put (key, defaultFontBold);						
					} else {
						UIManager.put(key, defaultFont);
					}
				}
			}
			
			// Forces a bold table header whatever the look and feel had for it.
			UIManager.put("TableHeader.font", defaultFontBold);

		} catch (IOException | FontFormatException e) {
			Launcher.severeError(326);
		}

		// Lock file in the working directory; spaces in the app name become underscores, so "My
		// App" gives "Standard_My_App.lock".
		File file = new File("Standard_" + LicenceData.appName.replace(" ", "_") + ".lock");
		FileChannel channel;
		try {
			channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
			// tryLock returns null when another process already holds the lock, which is reported
			// as the already-running error.
			lock = channel.tryLock();
			if (lock == null) {
				Launcher.severeErrorLocked();
			}
		} catch (IOException e) {
			Launcher.severeError(232, e);
		}

		LicenceData.getVersionData();

		// Hauptfenster
		setTitle(LicenceData.appName);

		// Menü
		new MenuBar(this, this);

		setLayout(new BorderLayout());
		content = getContentPane();

		// Toolbar.
		createToolbar();
		// createToolbar has already filled the static toolbar by this point.
		content.add(toolbar, BorderLayout.NORTH);

		if (table != null) {
			content.remove(table);
		}

		createTable();
		
		// Registered only after createTable has added the initial rows, so loading the table does
		// not trigger database writes through tableChanged.
		table.getModel().addTableModelListener(this);
		
		JScrollPane scroll = new JScrollPane(table);

		content.add(scroll, BorderLayout.CENTER);

		// Closing is routed through windowClosing, and from there to windowClose, which may ask
		// for confirmation before exiting.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); // Beenden über windowClose

		// The window is packed and shown first and then given fixed sizes: 1024x768, or a 1200
		// minimum and 1280x768 when width is 1280.
		pack();
		setVisible(true);

		setMinimumSize(new Dimension(1024, 768));
		setPreferredSize(new Dimension(1024, 768));
		setSize(new Dimension(1024, 768));
		
		if (width >= 1280) {
			setMinimumSize(new Dimension(1200, 768));
			setPreferredSize(new Dimension(1280, 768));
			setSize(new Dimension(1280, 768));			
		}

		showIcon();

		addWindowListener(this);
		// Demo limit of 10 rows; a valid licence below replaces it with 0, which the new-contract
		// check handles as a special case.
		limit = 10;

		// Lizenz.
		if (licence()) {
			// Licensed: the purchase and demo entries are hidden and the licence entry is shown
			// instead.
			MenuBar.full.setVisible(false);
			MenuBar.demoversion.setVisible(false);
			MenuBar.licence.setVisible(true);
			limit = 0;
		}
		
		// checkLimit receives 10 or 0 depending on the licence result; false ends with a severe
		// error.
		if (LicenceData.checkLimit(limit) == false) {
			Launcher.severeError(121);
		}
		
		// Fenster an die übergebene Position setzen.
		if(location != null) {
			setLocation(location);
		}

		// Assigned last, so frame is only set once construction has finished.
		frame = this;
	}
	
	/**
	 * Liest die Lizenzen aus der Datenbank und prüft sie.
	 * @return true bei gültiger Lizenz oder sonst false.
	 */
	public static boolean licence() {
		
		// Reads only the first licence row; with no row, the static fields keep whatever they held
		// before. A licence starting with "1" is checked against the company name; any other
		// licence is checked against first and last name joined without a separator ("A" + "B"
		// gives "AB"). Any missing field makes the result false.
		PreparedStatement statement = null;

		try {

			Connection connection = DatabaseUtils.getConnection();

			String sql = "select "
					+ "licence, "
					+ "firstname, "
					+ "lastname, "
					+ "companyname "
					+ "from licence"
			;

			statement = connection.prepareStatement(sql);

			ResultSet rs = statement.executeQuery();

			if (rs.next()) {
				licence = rs.getString("licence");
				firstname = rs.getString("firstname");
				lastname = rs.getString("lastname");
				companyname = rs.getString("companyname");
			}

			statement.close();

		} catch (SQLException e) {
			Launcher.severeError(122, e);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				Launcher.severeError(123, e);
			}
		}

		if (licence == null) {
			return false;
		}

		if (licence.startsWith("1")) {
			if (companyname == null) {
				return false;
			}
			return LicenceData.checkCompany(licence, companyname);

		} else {
			if (firstname == null || lastname == null) {
				return false;
			}

			return LicenceData.checkPersonal(licence, firstname + lastname);
		}
	}

	/**
	 * Returns null until an icon has loaded.
	 */
	public static Image getIcon() {
		return image;
	}

	/**
	 * Reuses the cached image, or loads the default icon resource the first time.
	 */
	public void showIcon() {

		if (image == null) {
			showIcon("schmetterling.png");
		} else {
			setIconImage(image);
		}
	}

	public void showIcon(String icon) {

		// The leading "/" resolves the name from the classpath root; a missing resource gives a
		// null stream and a severe error.
		InputStream stream = ClientWindow.class.getResourceAsStream("/" + icon);

		image = null;

		try {
			if (stream != null) {
			  image = ImageIO.read(stream);
			  stream.close();
			} else {
				Launcher.severeError(124);
			}
		} catch (IOException e) {
			Launcher.severeError(125, e);
		}

		if (image != null) {

			setIconImage(image);
		}
	}

	// Toolbar.
	public static void createToolbar() {

		// Components are added in a fixed order: label 0, partner combo 1, label 2, type combo 3,
		// label 4, status combo 5, label 6, from 7, to 8. refreshToolbar depends on positions 1, 3
		// and 5.
		toolbar = new JPanel();
		if (width >= 1280) {
			// Horizontal gap of 8 px on wide screens and 6 px otherwise; the vertical gap is 10 px
			// in both cases.
			toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 10));			
		} else {
			toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 6, 10));	
		}

		toolbar.add(new JLabel("Vertragspartner"));

		bpartnerCombo = ContractEditorWindow.getBPartnerComboBox();
		toolbar.add(bpartnerCombo);

		bpartnerListener = new ActionListener() {

			// Stores the selected text as the partner filter and reloads the table; the type and
			// status listeners below work the same way.
			@Override
			public void actionPerformed(ActionEvent e) {

				bpartner = ((JComboBox<String>) e.getSource()).getSelectedItem().toString();

				refreshTable();
			}
		};
		bpartnerCombo.addActionListener(bpartnerListener);

		toolbar.add(new JLabel("Vertragstyp"));

		typeCombo = ContractEditorWindow.getTypeComboBox();
		toolbar.add(typeCombo);

		typeListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				type = ((JComboBox<String>) e.getSource()).getSelectedItem().toString();

				refreshTable();
			}
		};
		typeCombo.addActionListener(typeListener);

		toolbar.add(new JLabel("Status"));

		statusCombo = ContractEditorWindow.getStatusComboBox();
		toolbar.add(statusCombo);

		statusListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				status = ((JComboBox<String>) e.getSource()).getSelectedItem().toString();

				refreshTable();
			}
		};
		statusCombo.addActionListener(statusListener);

		toolbar.add(new JLabel("Zeitraum"));

		// The pickers display dates as dd.MM.yyyy and also accept typed ISO input in yyyy-MM-dd
		// form.
		String outputDatePattern = "dd.MM.yyyy";
		String[] inputDatePatterns = new String[] { "yyyy-MM-dd" };

		ArrayList<DateTimeFormatter> inputDateFormats = new ArrayList<>();
		for (String pattern : inputDatePatterns) {
			inputDateFormats.add(DateTimeFormatter.ofPattern(pattern));
		}

		from = new DatePicker();

		DatePickerSettings fromDateSettings = from.getSettings();
		// The same pattern is used for dates before and after the common era.
		fromDateSettings.setFormatForDatesBeforeCommonEra(outputDatePattern);
		fromDateSettings.setFormatForDatesCommonEra(outputDatePattern);
		fromDateSettings.setFormatsForParsing(inputDateFormats);

		// Any date change, including clearing the picker, reloads the table through datesInFilter.
		DateChangeListener fromDateListener = new DateChangeListener() {

			@Override
			public void dateChanged(DateChangeEvent arg0) {

				refreshTable();
			}
		};
		from.addDateChangeListener(fromDateListener);

		toolbar.add(from);

		to = new DatePicker();

		DatePickerSettings toDateSettings = to.getSettings();
		toDateSettings.setFormatForDatesBeforeCommonEra(outputDatePattern);
		toDateSettings.setFormatForDatesCommonEra(outputDatePattern);
		toDateSettings.setFormatsForParsing(inputDateFormats);

		DateChangeListener toDateListener = new DateChangeListener() {

			@Override
			public void dateChanged(DateChangeEvent arg0) {

				refreshTable();
			}
		};
		to.addDateChangeListener(toDateListener);

		toolbar.add(to);
	}

	public static void refreshToolbar() {

		// Each combo is rebuilt from fresh data so that new or deleted values show up, and its
		// previous selection is restored. The stored listener is attached only after
		// setSelectedItem, so restoring the selection does not fire refreshTable.
		Object item = bpartnerCombo.getSelectedItem();

		// Positions 1, 3 and 5 are the combo slots fixed by the add order in createToolbar.
		toolbar.remove(1);

		bpartnerCombo = ContractEditorWindow.getBPartnerComboBox();
		bpartnerCombo.setSelectedItem(item);
		bpartnerCombo.addActionListener(bpartnerListener);

		toolbar.add(bpartnerCombo, 1);

		item = typeCombo.getSelectedItem();

		toolbar.remove(3);

		typeCombo = ContractEditorWindow.getTypeComboBox();
		typeCombo.setSelectedItem(item);
		typeCombo.addActionListener(typeListener);

		toolbar.add(typeCombo, 3);

		item = statusCombo.getSelectedItem();

		toolbar.remove(5);

		statusCombo = ContractEditorWindow.getStatusComboBox();
		statusCombo.setSelectedItem(item);
		statusCombo.addActionListener(statusListener);

		toolbar.add(statusCombo, 5);
		// Re-lays out the toolbar after components were swapped.
		toolbar.revalidate();
		
		// Editing was suspended while an editor opened by the new/edit menu actions is open; table
		// edits are written back again after this rebuild, or once that editor is closed unsaved.
		ignoreListener = false;
	}

	public void createTable() {

		// Only visible entries of Columns.getList are kept, in list order, so maxCols equals
		// columns.size().
		columns = new ArrayList<>();
		ArrayList<de.jalnelio.client.Column> columnList = Columns.getList();

		ArrayList<String> colnames = new ArrayList<>();

		int maxCols = 0;

		for (int i = 0; i < columnList.size(); i++) {

			Column c = columnList.get(i);

			if (c.isVisible()) {

				columns.add(c);
				colnames.add(c.getName());
				maxCols++;
			}
		}

		DefaultTableModel model = new DefaultTableModel(colnames.toArray(), 0);

		table = new JTable(model) {

			private static final long serialVersionUID = -7274097395286445311L;

			// Id, Termine, Beträge and Dokumente are read-only; double-clicking them opens an
			// editor window instead of a cell editor.
			@Override
			public boolean isCellEditable(int row, int column) {

				// Id nicht editierbar.
				if (columns.get(column).getName().equals("Id")) {
					return false;
				}

				// Termine nicht editierbar.
				if (columns.get(column).getName().equals("Termine")) {
					return false;
				}

				// Beträge nicht editierbar.
				if (columns.get(column).getName().equals("Beträge")) {
					return false;
				}

				// Dokumente nicht editierbar
				if (columns.get(column).getName().equals("Dokumente")) {
					return false;
				}

				return true;
			}
		};

		table.addMouseListener(new MouseAdapter() {

			// rowAtPoint and columnAtPoint return -1 outside the cells. No sorter is installed, so
			// the view row is also the model row. Model column 0 must hold the numeric contract
			// id, which needs the Id column to be visible.
			public void mouseClicked(MouseEvent e) {

				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());

				if (row >= 0 && column >= 0) {

					int id = new Integer((String) table.getModel().getValueAt(row, 0));

					if (e.getClickCount() == 2) {

						// Vertrag.
						if (columns.get(column).getName().equals("Id")) {

							new ContractEditorWindow(id);
						}

						// Termine.
						if (columns.get(column).getName().equals("Termine")) {

							new DatesEditorWindow(id, false);
						}

						// Beträge.
						if (columns.get(column).getName().equals("Beträge")) {

							new DatesEditorWindow(id, true);
						}

						// Dokumente.
						if (columns.get(column).getName().equals("Dokumente")) {

							new DocumentsEditorWindow(id);
						}
					}
				}
			}

		});
				
		// Spaltenbreite.
		TableColumnModel columnModel = table.getColumnModel();

		// The preferred width comes from the Column definition; the date and list columns also get
		// minimum widths so they cannot be squeezed below 80, 120 or 160 px.
		for (int i = 0; i < columns.size(); i++) {

			columnModel.getColumn(i).setPreferredWidth(columns.get(i).getWidth());

			if (columns.get(i).getName().equals("Beginn")) {

				columnModel.getColumn(i).setMinWidth(80);
			}

			if (columns.get(i).getName().equals("Ende")) {

				columnModel.getColumn(i).setMinWidth(80);
			}

			if (columns.get(i).getName().equals("Termine")) {

				columnModel.getColumn(i).setMinWidth(120);
			}

			if (columns.get(i).getName().equals("Beträge")) {

				columnModel.getColumn(i).setMinWidth(160);
			}
		}

		// 4 px of horizontal and 1 px of vertical space between cells.
		table.setIntercellSpacing(new Dimension(new Dimension(4, 1)));

		// The first header is right-aligned to match the right-aligned id cells below it; every
		// other header is left-aligned.
		table.getTableHeader().getColumnModel().getColumn(0).setHeaderRenderer(new HeaderAlignementRenderer(table, SwingConstants.RIGHT));
		
		for(int i = 1; i < maxCols; i++) {

			table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(new HeaderAlignementRenderer(table, SwingConstants.LEFT));
		}

		for (Column columnName : columns) {

			colnames.add(columnName.getName());
		}

		// Id rechts ausrichten.
		DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
		cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		table.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);

		// Reordering stays off because every name lookup uses the view column index into columns;
		// moving a column would make edits and double-clicks act on the wrong field.
		table.getTableHeader().setReorderingAllowed(false);

		// Initial load with no filtering.
		ArrayList<ContractRow> data = ContractRow.readAll();

		for (ContractRow row : data) {

			model.addRow(getContractTableColumns(true, 0, row));
		}

	}
	
	/**
	 * Clears the model and re-reads all contracts. A row is kept only if it exactly matches each
	 * active combo filter and passes datesInFilter. Removing and adding rows fires model events
	 * with column -1, which tableChanged ignores.
	 */
	public static void refreshTable() {

		((DefaultTableModel) table.getModel()).setRowCount(0);

		ArrayList<ContractRow> data = ContractRow.readAll();

		for (ContractRow row : data) {

			if (bpartner != null && !bpartner.isEmpty() && !row.getBpartner().equals(bpartner)) {
				continue;
			}

			if (type != null && !type.isEmpty() && !row.getType().equals(type)) {
				continue;
			}

			if (status != null && !status.isEmpty() && !row.getStatus().equals(status)) {
				continue;
			}

			if (datesInFilter(row)) {

				((DefaultTableModel) table.getModel()).addRow(getContractTableColumns(true, 0, row));
			}
		}
	}

	// Wenn es gemeinsame Termine gibt.
	public static boolean datesInFilter(ContractRow row) {

		// Overlap test between the contract's start/end and the picker range; a missing bound on
		// either side counts as open. Example with range days 10 to 20: a contract ending on day 5
		// fails because its end is before from; a contract starting on day 15 with no end passes.
		Date from = null;
		Date to = null;
		Date start = row.getStart();
		Date end = row.getEnd();

		if (ClientWindow.from.getDate() != null) {
			// LocalDate from the picker converted to java.sql.Date so it can be compared with the
			// row's dates.
			from = Date.valueOf(ClientWindow.from.getDate());
		}

		if (ClientWindow.to.getDate() != null) {
			to = Date.valueOf(ClientWindow.to.getDate());
		}

		// Nicht gültig, im Filter nicht berücksichtigen.
		if (ClientWindow.from.getDate() != null && ClientWindow.to.getDate() != null
				&& ClientWindow.to.getDate().isBefore(ClientWindow.from.getDate())) {
			// A range whose to is before its from is treated as no filter, so every row passes.
			return true;
		}

		if ((from == null || end == null || !end.before(from)) // Start Termin nach Ende
				&& (to == null || start == null || !start.after(to))) { // Ende Termin vor Start
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds one model row in the fixed order of Columns.getList entries 0 to 14, skipping hidden
	 * ones, so the array lines up with the visible-column model built in createTable. init=true
	 * takes the row's own id. Otherwise a positive id is used as given, and 0 or less falls back
	 * to DatabaseUtils.getLastInsertRowId(). Null start or end dates become empty strings.
	 */
	public static Object[] getContractTableColumns(boolean init, int id, ContractRow row) {

		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		List<String> list = new ArrayList<>();
		if (init) {
			if (Columns.getList().get(0).isVisible()) {
				list.add(row.getContractId() + "");
			}
		} else {
			if (id > 0) {
				if (Columns.getList().get(0).isVisible()) {
					list.add(id + "");
				}
			} else {
				if (Columns.getList().get(0).isVisible()) {
					list.add(DatabaseUtils.getLastInsertRowId() + "");
				}
			}
		}
		if (Columns.getList().get(1).isVisible()) {
			list.add(row.getBpartner());
		}
		if (Columns.getList().get(2).isVisible()) {
			list.add(row.getReference());
		}
		if (Columns.getList().get(3).isVisible()) {
			list.add(row.getType());
		}
		if (Columns.getList().get(4).isVisible()) {
			list.add(row.getSubject());
		}
		if (Columns.getList().get(5).isVisible()) {
			list.add(row.getCostCentre());
		}
		if (Columns.getList().get(6).isVisible()) {
			list.add(row.getCostBearer());
		}
		if (Columns.getList().get(7).isVisible()) {
			if (row.getStart() != null) {
				list.add(format.format(row.getStart()));
			} else {
				list.add("");
			}
		}
		if (Columns.getList().get(8).isVisible()) {
			if (row.getEnd() != null) {
				list.add(format.format(row.getEnd()));
			} else {
				list.add("");
			}
		}
		if (Columns.getList().get(9).isVisible()) {
			list.add(row.getNoticePeriod());
		}
		if (Columns.getList().get(10).isVisible()) {
			list.add(row.getDatesToString(false));
		}
		if (Columns.getList().get(11).isVisible()) {
			list.add(row.getDatesToString(true));
		}
		if (Columns.getList().get(12).isVisible()) {
			list.add(row.getStatus());
		}
		if (Columns.getList().get(13).isVisible()) {
			list.add(row.getNote());
		}
		if (Columns.getList().get(14).isVisible()) {
			list.add(row.getDocumentsCount());
		}
		return list.toArray();
	}

	public static JTable getContractTable() {
		return table;
	}

	public static void setContractTable(JTable contractTable) {
		ClientWindow.table = contractTable;
	}

	public static JPanel getContractToolbar() {
		return toolbar;
	}

	public static Container getContent() {
		return content;
	}

	public static void setContent(Container content) {
		ClientWindow.content = content;
	}

	// Reaktionen auf Hauptmenüeinträge
	@Override
	public void actionPerformed(ActionEvent event) {

		// Each menu item is matched by identity against the MenuBar fields; at most one branch
		// matches a given source.
		if (event.getSource() instanceof JMenuItem) {

			JMenuItem source = (JMenuItem) (event.getSource());

			if (source == MenuBar.full) {
				new LicenceWindow();
			}

			if (source == MenuBar.demoversion) {
				new LicenceData();
			}

			if (source == MenuBar.licence) {
				new LicenceData();
			}

			// Spalten anpassen.
			if (source == MenuBar.cols) {
				new ColumnsEditorWindow();
			}

			if (source == MenuBar.help) {
				new HelpFrame();
			}
			
			if(source == MenuBar.termsofuse) {
				new TermsOfUseFrame();
			}
			
			// Anwendung beenden.
			if (source == MenuBar.exit) {
				// closeOk only reports whether the app may close and shows no choice; exit happens
				// only when nothing is being edited and no editor is open.
				if(closeOk()) {
					System.exit(0);
				}
			}

			// Neuen Vertrag anlegen.
			if (source == MenuBar.newcontract) {

				// Example: in demo mode (limit 10), the 11th contract is refused. With limit 0
				// every count reaches the limit, so creation is allowed only when
				// DatabaseUtils.isLicenceSupposed() is true.
				int count = ContractRow.count();
				if (count >= limit) {
					if (limit == 0 && DatabaseUtils.isLicenceSupposed()) {
					} else {
						JOptionPane.showMessageDialog(table, Msg.get("Die Anzahl der Einträge ist in der Demoversion eingeschränkt."));
						return;
					}
				}
				// Table edits are not persisted while an editor opened here is open; refreshToolbar
				// or closing the editor unsaved clears this flag.
				ignoreListener = true;
				new ContractEditorWindow();
			}

			// Vertrag bearbeiten.
			if (source == MenuBar.edit) {

				// getSelectedContractIds shows its own message and returns an empty list when the
				// selection is unusable.
				if (getSelectedContractIds(true).size() > 0) {
					ignoreListener = true;
					new ContractEditorWindow(getSelectedContractIds(true).get(0));
				}
			}

			// Vertrag löschen.
			if (source == MenuBar.delete) {

				if (getSelectedContractIds(false).size() > 0) {

					// The confirm text names the count when more than one row is selected.
					ArrayList<Integer> ids = getSelectedContractIds(false);

					int option;
					if (ids.size() == 1) {
						option = JOptionPane.showConfirmDialog(this, Msg.get("Diesen Eintrag löschen?"), "Löschen?", JOptionPane.YES_NO_OPTION);
					} else {
						option = JOptionPane.showConfirmDialog(this,
								Msg.get("Diese $1 Einträge löschen?", ids.size() + ""),
								"Löschen?", JOptionPane.YES_NO_OPTION);
					}

					if (option == JOptionPane.YES_OPTION) {

						if (ids.size() > 1) {
							((DefaultTableModel) table.getModel()).setRowCount(0);
						}

						// Each deletion is logged. Afterwards the table is reloaded with the
						// current filters, and the combos are rebuilt because partner, type or
						// status values may have disappeared; refreshToolbar also clears
						// ignoreListener.
						for (Integer id : ids) {

							ContractRow.delete(id);
							DatabaseUtils.log("Daten zu Vertrag " + id + " gelöscht");
						}

						refreshTable();
						refreshToolbar();
					}

				}
			}

			// Vertragspartner bearbeiten.
			if (source == MenuBar.bp) {

				if (getSelectedContractIds(true).size() > 0) {

					// Opening the partner editor requires the contract to have a non-blank
					// business partner.
					ContractRow current = ContractRow.read(getSelectedContractIds(true).get(0));

					if (current != null && current.getBpartner() != null && !current.getBpartner().trim().isEmpty()) {

						new BPartnerEditorWindow(getSelectedContractIds(true).get(0));
					} else {

						JOptionPane.showMessageDialog(getContractTable(), Msg.get("Bitte erst einen Vertragspartner in der Tabelle angeben."));
					}
				}
			}

			// Vorlagen bearbeiten.
			if (source == MenuBar.templates) {
				new DocumentsEditorWindow(0);
			}

			// Vertragstabelle importieren.
			if (source == MenuBar.tabimport) {
				new CSVContractImport();
			}

			// Vertragspartnertabelle importieren.
			if (source == MenuBar.bpimport) {
				new CSVBPartnerImport();
			}

			// Als ICS-datei exportieren.
			if (source == MenuBar.ics) {

				if (getSelectedContractIds(false).size() > 0) {
					new ICSDatesExport(getSelectedContractIds(false));
				}
			}

			// Als PDf exportieren.
			if (source == MenuBar.pdf) {

				if (getSelectedContractIds(false).size() > 0) {
					new PDFContractExport(getSelectedContractIds(false));
				}
			}

			// Vertragstabelle exportieren.
			if (source == MenuBar.tabexport) {

				new CSVContractExport();
			}

			// Vertragspartnertabelle als PDF exportieren.
			if (source == MenuBar.bppdfexport) {

				new PDFBPartnerExport();
			}

			// Vertragspartnertabelle exportieren.
			if (source == MenuBar.bpexport) {

				new CSVBPartnerExport();
			}

			// Beträge-Summe anzeigen.
			if (source == MenuBar.sums) {

				// The sum, deleted-contract and log views all need both range dates; otherwise a
				// message asks for them.
				if (from.getDate() != null && to.getDate() != null) {
					new AmountSum(from.getDate(), to.getDate());
				} else {
					JOptionPane.showMessageDialog(table, Msg.get("Bitte Zeitraum vollständig angeben."));
				}
			}
			
			// Vertragsänderungen anzeigen.
			if (source == MenuBar.history) {
				
				if (getSelectedContractIds(false).size() > 0) {
					new ShowContractHistory(getSelectedContractIds(false));	
					
				}
			}
			
			// Gelöschte Verträge anzeigen.
			if (source == MenuBar.historyd) {
				
				if (from.getDate() != null && to.getDate() != null) {
					new DeletedContracts(from.getDate(), to.getDate());
				} else {
					JOptionPane.showMessageDialog(table, Msg.get("Bitte Zeitraum vollständig angeben."));
					
				}
			}

			// Logeinträge anzeigen.
			if (source == MenuBar.logs) {

				if (from.getDate() != null && to.getDate() != null) {
					new LogEntries(from.getDate(), to.getDate());
				} else {
					JOptionPane.showMessageDialog(table, Msg.get("Bitte Zeitraum vollständig angeben."));
				}
			}
		}
	}

	/**
	 * single=true allows at most one id. An empty table gives a message and an empty list. With
	 * exactly one row, that row's id is returned whether or not it is selected. Otherwise the
	 * selected rows are used. Example: three rows with rows 0 and 2 selected give both ids for
	 * single=false, but an empty list and a warning for single=true. Ids are the trimmed text of
	 * model column 0; text that is not a number leads to a severe error.
	 */
	public static ArrayList<Integer> getSelectedContractIds(boolean single) {

		ArrayList<Integer> ids = new ArrayList<>();

		// Keine Auswirkung, solange die Tabelle leer ist.
		if (getContractTable().getRowCount() == 0) {
			JOptionPane.showMessageDialog(table, Msg.get("Tabelle enthält keine selektierbaren Zeilen."));
		} else {

			String string = null;

			// Wenn nur ein Eintrag, Bezug darauf nehmen.
			if (getContractTable().getRowCount() == 1) {

				string = (String) getContractTable().getModel().getValueAt(0, 0);

				try {
					ids.add(new Integer(string.trim()));
				} catch (NumberFormatException e) {
					Launcher.severeError(284, e);
				}
			}
			// Ansonsten Bezug auf die selektierten Zeilen nehmen.
			else {

				int[] selectedRows = getContractTable().getSelectedRows();

				if (selectedRows.length > 0) {

					if (single && selectedRows.length > 1) {

						JOptionPane.showMessageDialog(table, Msg.get("Bitte nur eine Zeile in der Tabelle auswählen."));
					} else {

						for (int i = 0; i < selectedRows.length; i++) {

							string = (String) getContractTable().getModel().getValueAt(selectedRows[i], 0);

							try {
								ids.add(new Integer(string.trim()));
							} catch (NumberFormatException e) {
								Launcher.severeError(209, e);
							}
						}
					}
				} else {
					if (single) {

						JOptionPane.showMessageDialog(table, Msg.get("Bitte eine Zeile in der Tabelle auswählen."));
					} else {

						JOptionPane.showMessageDialog(table, Msg.get("Bitte mindestens eine Zeile in der Tabelle auswählen."));
					}
				}

			}
		}
		return ids;
	}

	/**
	 * Wraps the header's default renderer, cast to DefaultTableCellRenderer, to change only
	 * alignment and padding.
	 */
	private static class HeaderAlignementRenderer implements TableCellRenderer {

		DefaultTableCellRenderer renderer;
		int alignment;

		public HeaderAlignementRenderer(JTable table, int alignment) {

			this.alignment = alignment;
			this.renderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object objHeader, boolean isSelected, boolean hasFocus, int row, int col) {

			// The default renderer returns one shared label for all header cells, so alignment has
			// to be set again on every call.
			Component comp = renderer.getTableCellRendererComponent(table, objHeader, isSelected, hasFocus, row, col);

			JLabel label = (JLabel) comp;
			label.setHorizontalAlignment(alignment);
			// Adds 5 px of right padding inside the border the default renderer gave.
			label.setBorder(new CompoundBorder(label.getBorder(), new EmptyBorder(0, 0, 0, 5)));

			return label;
		}
	}
	
	/**
	 * True only when no cell editor is active and no frame, window or child component whose name
	 * starts with "Editor" is valid, visible or active. An active cell edit shows a message and
	 * returns false.
	 */
	public boolean closeOk() {
		
		if (table.isEditing()) {
			
			JOptionPane.showMessageDialog(table, Msg.get("Tabelle ist in Bearbeitung. Ungesicherten Änderungen gehen\nbeim Schließen des Fensters verloren. Trotzdem schließen?"));
			
			return false;
		}
		
		// Offene Editoren und sonstige Unterfenster anderer Art.
		boolean frames = false;
		Frame[] allFrames = getFrames();
		for (Frame fram : allFrames) {
			if (fram.getName() != null) {
				if (fram.getName().startsWith("Editor")) {
					if (fram.isValid() || fram.isVisible() || fram.isActive()) {
						frames = true;
						break;
					}
				}
			}
		}

		// Gibt es außer den vorgenannten Frames noch andere geöffnete Fenster?
		boolean windows = false;
		Window[] allWindows = getWindows();
		for (Window window : allWindows) {
			if (window.getName() != null) {
				if (window.getName().startsWith("Editor")) {
					if (window.isValid() || window.isVisible() || window.isActive()) {
						windows = true;
						break;
					}
				}
			}
		}

		// Gibt es außer den vorgenannten Windows noch andere geöffnete Componenten?
		boolean components = false;
		Component[] allComponents = getComponents();
		for (Component component : allComponents) {
			if (component.getName() != null) {
				if (component.getName().startsWith("Editor")) {
					if (component.isValid() || component.isVisible()) {
						components = true;

						break;
					}
				}
			}
		}
		
		return !(frames || windows || components);
	}

	/**
	 * Same checks as closeOk, but asks for confirmation: "Yes" exits the process and "No" keeps
	 * the window open. With nothing open it exits at once.
	 */
	public void windowClose() {
		
		// Wenn table.isEditing(), Dialog zur laufenden Bearbeitung anzeigen, sonst einen Dialog für offene Editoren.
		
		if (table.isEditing()) {
			
			int option = JOptionPane.showConfirmDialog(frame, Msg.get("Tabelle ist in Bearbeitung. Ungesicherten Änderungen gehen\nbeim Schließen des Fensters verloren. Trotzdem schließen?"), "Schließen?", JOptionPane.YES_NO_OPTION);
			
			if (option == JOptionPane.YES_OPTION) {
				System.exit(0);
			} else {
				return;
			}
		}
		
		// Offene Editoren und sonstige Unterfenster anderer Art.
		boolean frames = false;
		Frame[] allFrames = getFrames();
		for (Frame fram : allFrames) {
			if (fram.getName() != null) {
				if (fram.getName().startsWith("Editor")) {
					if (fram.isValid() || fram.isVisible() || fram.isActive()) {
						frames = true;
						break;
					}
				}
			}
		}

		// Gibt es außer den vorgenannten Frames noch andere geöffnete Fenster?
		boolean windows = false;
		Window[] allWindows = getWindows();
		for (Window window : allWindows) {
			if (window.getName() != null) {
				if (window.getName().startsWith("Editor")) {
					if (window.isValid() || window.isVisible() || window.isActive()) {
						windows = true;
						break;
					}
				}
			}
		}

		// Gibt es außer den vorgenannten Windows noch andere geöffnete Componenten?
		boolean components = false;
		Component[] allComponents = getComponents();
		for (Component component : allComponents) {
			if (component.getName() != null) {
				if (component.getName().startsWith("Editor")) {
					if (component.isValid() || component.isVisible()) {
						components = true;

						break;
					}
				}
			}
		}
		
		if (frames || windows || components) {

			int option = JOptionPane.showConfirmDialog(frame, Msg.get("Es gibt offene Bearbeitungsfenster. Ungesicherten Änderungen gehen\nbeim Schließen des Fensters verloren. Trotzdem schließen?"), "Schließen?", JOptionPane.YES_NO_OPTION);

			if (option == JOptionPane.YES_OPTION) {
				System.exit(0);
			}
		} else {
			System.exit(0);
		}
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
	}

	/**
	 * The only window event this class handles; the other WindowListener methods are empty.
	 */
	@Override
	public void windowClosing(WindowEvent arg0) {
		windowClose();		
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
	}

	@Override
	public void windowOpened(WindowEvent arg0) {
	}

	// Table Editier-Listener.
	@Override
	public void tableChanged(TableModelEvent e) {

		// Listener vorübergehend deaktiviert.
		if(ignoreListener) {
			return;
		}
		
		// Handles one edited cell. Column -1 comes from row inserts and deletes (refreshTable,
		// setRowCount) and is skipped. The contract is re-read by the id in model column 0, one
		// field is set according to the column name, and the whole row is written with update().
		// Partner, type and status changes also rebuild the toolbar so the combos list the new
		// value.
		int row = e.getFirstRow();
		int column = e.getColumn();

		if (column == -1) {
			return;
		}

		TableModel model = (TableModel) e.getSource();

		ContractRow current = null;

		int id = new Integer((String) table.getModel().getValueAt(row, 0));

		// Only ids above zero are loaded from the database.
		if (id > 0) {
			current = ContractRow.read(id); // Existierend.
		}

		if (columns.get(column).getName().equals("Vertragspartner")) {

			current.setBpartner((String) model.getValueAt(row, column));
			current.update();

			// Rebuilding the toolbar also sets ignoreListener to false.
			refreshToolbar();
		}

		if (columns.get(column).getName().equals("Referenz")) {

			current.setReference((String) model.getValueAt(row, column));
			current.update();
		}

		if (columns.get(column).getName().equals("Vertragstyp")) {

			current.setType((String) model.getValueAt(row, column));
			current.update();

			refreshToolbar();
		}

		if (columns.get(column).getName().equals("Vertragsgegenstand")) {

			current.setSubject((String) model.getValueAt(row, column));
			current.update();
		}

		if (columns.get(column).getName().equals("Kostenstelle")) {

			current.setCostCentre((String) model.getValueAt(row, column));
			current.update();
		}

		if (columns.get(column).getName().equals("Kostenträger")) {

			current.setCostBearer((String) model.getValueAt(row, column));
			current.update();
		}

		if (columns.get(column).getName().equals("Beginn")) {

			// Non-lenient parsing rejects impossible days or months instead of rolling them over.
			// dd.MM.yyyy is tried first, then yyyy-MM-dd; an ISO value is saved but stays in the
			// cell in ISO form until the next reload.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			sdf.setLenient(false);

			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			sdf2.setLenient(false);

			java.util.Date date = null;

			// The previous value formatted as dd.MM.yyyy, or empty, written back when the input is
			// rejected.
			String old = "";

			if (current.getStart() != null) {
				old = sdf.format(current.getStart());
			}

			String value = (String) model.getValueAt(row, column);

			// A blank cell clears the start date.
			if (value != null && !value.trim().isEmpty()) {

				try {
					date = sdf.parse((String) model.getValueAt(row, column));
				} catch (ParseException e2) {

					try {

						date = sdf2.parse((String) model.getValueAt(row, column));

					} catch (ParseException e1) {

						JOptionPane.showMessageDialog(table, Msg.get("Ungültiges Datum."));

						// setValueAt fires tableChanged again for the same cell. The restored text
						// parses (or is empty), so that nested call saves the old value unchanged.
						model.setValueAt(old, row, column);

						return;
					}
				}

				// A start equal to the end is allowed; only a start after the end is rejected.
				Date sqlDate = new Date(date.getTime());

				// Beginn darf nicht nach dem Ende liegen.
				if (sqlDate != null && current.getEnd() != null && sqlDate.after(current.getEnd())) {

					JOptionPane.showMessageDialog(table, Msg.get("Ungültiger Zeitraum."));

					model.setValueAt(old, row, column);

					return;
				}

				current.setStart(sqlDate);
			} else {
				current.setStart(null);
			}

			current.update();
		}

		if (columns.get(column).getName().equals("Ende")) {

			// Same parsing, restore and clearing rules as for Beginn, with the range check
			// mirrored.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			sdf.setLenient(false);

			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			sdf2.setLenient(false);

			java.util.Date date = null;

			String old = "";

			if (current.getEnd() != null) {
				old = sdf.format(current.getEnd());
			}

			String value = (String) model.getValueAt(row, column);

			if (value != null && !value.trim().isEmpty()) {

				try {
					date = sdf.parse((String) model.getValueAt(row, column));
				} catch (ParseException e2) {

					try {
						date = sdf2.parse((String) model.getValueAt(row, column));
					} catch (ParseException e1) {

						JOptionPane.showMessageDialog(table, Msg.get("Ungültiges Datum."));

						model.setValueAt(old, row, column);

						return;
					}
				}

				Date sqlDate = new Date(date.getTime());

				// Ende darf nicht vor dem Beginn liegen.
				if (sqlDate != null && current.getStart() != null && current.getStart().after(sqlDate)) {

					JOptionPane.showMessageDialog(table, Msg.get("Ungültiger Zeitraum."));

					model.setValueAt(old, row, column);

					return;
				}

				current.setEnd(sqlDate);
			} else {
				current.setEnd(null);
			}

			current.update();
		}

		if (columns.get(column).getName().equals("Kündigungsfrist")) {

			current.setNoticePeriod((String) model.getValueAt(row, column));
			current.update();
		}

		// Status feeds the status filter combo, so the toolbar is rebuilt after the update.
		if (columns.get(column).getName().equals("Status")) {

			current.setStatus((String) model.getValueAt(row, column));
			current.update();

			refreshToolbar();
		}

		if (columns.get(column).getName().equals("Notiz")) {

			current.setNote((String) model.getValueAt(row, column));
			current.update();
		}
	}
}
