/*
 * Opens a frame holding a DatesEditorComponent for one contract. If a window whose name starts
 * with "EditorDatesWindow" is valid, visible or active, it shows a message and returns early,
 * leaving this frame unconfigured and never shown.
 */
package de.jalnelio.client;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DatesEditorWindow extends JFrame {
	
	private static final long serialVersionUID = -4910702991141427390L;

	
	public DatesEditorWindow(int contractId, boolean withAmount) {
		super();
		
		// wenn bereits offen, dann Meldung
		Window[] windows = JFrame.getWindows();
		for (Window current : windows) {
			if (current.getName() != null &&
					current.getName().startsWith("EditorDatesWindow")) {
				if (current.isValid() || current.isVisible() || current.isActive()) {
					JOptionPane.showMessageDialog(this, 
							Msg.get("Es ist bereits ein Bearbeitungsfenster geöffnet."));
					return;
				}
			}
		}
		
		Launcher.setUncaugthExeptionHandler();

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);		
		pack();
		setIconImage(ClientWindow.getIcon());
		setVisible(true);
		setMinimumSize(new Dimension(500, 300));
		// Setting the name lets later constructions find this window through the prefix check
		// above.
		setName("EditorDatesWindow");
		setTitle((withAmount ? "Beträge" : "Termine") + " zu Vertrag " + contractId);
		setContentPane(new DatesEditorComponent(contractId, withAmount));
		validate();
	}

}
