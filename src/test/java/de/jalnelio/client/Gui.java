package de.jalnelio.client;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Starts the program once per test run, in the working directory that surefire gives (a fresh
 * folder under target/), and acts on its windows as a user does: menu items and buttons are
 * clicked, the program's own modal dialogs are answered from here.
 */
final class Gui {

	private Gui() {
	}

	static synchronized void start() throws Exception {
		if (ClientWindow.frame != null) {
			return;
		}
		new File(Launcher.DB_NAME).delete();
		Launcher.main(new String[0]);
		idle();
	}

	/** Clicks as a user would; the click may open a modal dialog, so the test does not wait. */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	static void edt(Runnable runnable) {
		edt(() -> {
			runnable.run();
			return null;
		});
	}

	static <T> T edt(Callable<T> callable) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return callable.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(callable.call());
				} catch (Exception e) {
					error.set(e);
				}
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		if (error.get() != null) {
			throw new AssertionError(error.get());
		}
		return result.get();
	}

	/** Lets the event queue run empty. */
	static void idle() {
		edt(() -> {
		});
	}

	/**
	 * Waits up to 15 seconds for a value. A severe error dialog of the program fails the test at
	 * once, since answering it would end the JVM.
	 */
	static <T> T waitFor(String what, Supplier<T> supplier) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			T value = edt(supplier::get);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && "Fehler".equals(((JDialog) window).getTitle())) {
					fail("Fehlerdialog: " + find(window, JOptionPane.class, null).getMessage());
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		StringBuilder shown = new StringBuilder();
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				JOptionPane pane = find(window, JOptionPane.class, null);
				shown.append(" | ").append(window.getName()).append(pane == null ? "" : ": " + pane.getMessage());
			}
		}
		return fail("nicht erschienen: " + what + shown);
	}

	static <T extends Component> T showing(Class<T> type) {
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				T found = find(window, type, null);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Answers the next dialog of the program with the given option and returns its message. */
	static String answer(int option) {
		JOptionPane pane = waitFor("Dialog", () -> showing(JOptionPane.class));
		String message = String.valueOf(pane.getMessage());
		edt(() -> pane.setValue(option));
		waitFor("Dialog geschlossen", () -> !pane.isShowing());
		return message;
	}

	static String ok() {
		return answer(JOptionPane.OK_OPTION);
	}

	/** Picks the file in the next file dialog of the program. */
	static void choose(File file) {
		JFileChooser chooser = waitFor("Dateidialog", () -> showing(JFileChooser.class));
		edt(() -> {
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
		});
		waitFor("Dateidialog geschlossen", () -> !chooser.isShowing());
	}

	/** The showing frame or dialog, other than the main window, whose title starts with the text. */
	static Window window(String title) {
		return waitFor("Fenster " + title, () -> {
			for (Window window : Window.getWindows()) {
				String text = window instanceof Frame ? ((Frame) window).getTitle()
						: window instanceof Dialog ? ((Dialog) window).getTitle() : null;
				if (window.isShowing() && text != null && text.startsWith(title) && window != ClientWindow.frame) {
					return window;
				}
			}
			return null;
		});
	}

	/** Double-clicks a cell of the main table, as a user opens an editor; at once on the event thread. */
	static void doubleClick(int row, String column) {
		Runnable click = () -> {
			JTable table = ClientWindow.getContractTable();
			Rectangle cell = table.getCellRect(row, table.getColumn(column).getModelIndex(), true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					cell.x + 2, cell.y + 2, 2, false));
		};
		if (SwingUtilities.isEventDispatchThread()) {
			click.run();
		} else {
			SwingUtilities.invokeLater(click);
		}
	}

	/**
	 * Opens a window by the action, in one turn of the event thread, and fails when the window is
	 * shown before its content is laid out.
	 */
	static Window opened(Runnable action, String title) {
		return edt(() -> {
			action.run();
			Window window = window(title);
			assertTrue(window.isValid(), "ohne Layout gezeigt: " + title);
			return window;
		});
	}

	/** The first component of the type, with the name when one is given, depth first. */
	static <T extends Component> T find(Container container, Class<T> type, String name) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static AbstractButton button(Container container, String name) {
		return find(container, AbstractButton.class, name);
	}

	/** Empties the database and the filters, so each test starts from no contract. */
	static void reset() throws Exception {
		start();
		for (Window window : Window.getWindows()) {
			if (window != ClientWindow.frame) {
				edt(window::dispose);
			}
		}
		for (ContractRow row : ContractRow.readAll()) {
			ContractRow.delete(row.getContractId());
		}
		for (BPartnerRow row : BPartnerRow.readAll()) {
			BPartnerRow.delete(row.getBpartner());
		}
		edt(() -> {
			ClientWindow.from.setDate(null);
			ClientWindow.to.setDate(null);
			ClientWindow.refreshToolbar();
			ClientWindow.bpartnerCombo.setSelectedIndex(0);
			ClientWindow.typeCombo.setSelectedIndex(0);
			ClientWindow.statusCombo.setSelectedIndex(0);
			ClientWindow.getContractTable().clearSelection();
			ClientWindow.refreshTable();
		});
	}

	/** Stores a contract as the program does, and shows it in the table. */
	static int contract(String bpartner, String type, String start, String end, String status) {
		ContractRow row = new ContractRow();
		row.setBpartner(bpartner);
		row.setReference("");
		row.setType(type);
		row.setSubject("");
		row.setCostCentre("");
		row.setCostBearer("");
		row.setStart(start == null ? null : java.sql.Date.valueOf(start));
		row.setEnd(end == null ? null : java.sql.Date.valueOf(end));
		row.setNoticePeriod("");
		row.setStatus(status);
		row.setNote("");
		row.insert();
		int id = DatabaseUtils.getLastInsertRowId();
		edt(() -> {
			ClientWindow.refreshToolbar();
			ClientWindow.refreshTable();
		});
		return id;
	}

	static int rows() {
		return edt(() -> ClientWindow.getContractTable().getRowCount());
	}

	static Object cell(int row, String column) {
		return edt(() -> ClientWindow.getContractTable().getValueAt(row, ClientWindow.getContractTable().getColumn(column).getModelIndex()));
	}

	static void select(int... rows) {
		edt(() -> {
			ClientWindow.getContractTable().clearSelection();
			for (int row : rows) {
				ClientWindow.getContractTable().addRowSelectionInterval(row, row);
			}
		});
	}
}
