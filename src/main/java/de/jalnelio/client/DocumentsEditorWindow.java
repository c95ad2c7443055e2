/*
 * Opens a frame that only hosts a DocumentsEditorComponent for the given contract, or the
 * templates for id 0, and returns early if a documents editor window is already open.
 */
package de.jalnelio.client;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * JFrame-Klasse, ist aber nur Huelle für {@link DocumentsEditorComponent}.
 */
public class DocumentsEditorWindow extends JFrame {
	private static final long serialVersionUID = 3790936363151082413L;

	/**
	 * @param contractId Wenn 0, werden die Vorlagen angezeigt.
	 */
	public DocumentsEditorWindow(int contractId) {
		// Pruefen auf offenes EditorWindows
		Window[] windows = Window.getWindows();
		for (Window window : windows) {
			if (window.getName() != null) {
				// The name is set only after this scan, so the scan never matches the frame being
				// built; on an early return this frame stays invisible.
				if (window.getName().startsWith("EditorDocumentsWindow") && (window.isValid() || window.isVisible() || window.isActive())) {
					JOptionPane.showMessageDialog(this, Msg.get("Es ist bereits ein Bearbeitungsfenster geöffnet."));
					return;
				}
			}
		}

		Launcher.setUncaugthExeptionHandler();

		// beim Schliessen nur dieses Fenster freigeben
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// Packing happens before the content pane is set, so the minimum size set later governs
		// the final size.
		this.pack();
		this.setIconImage(ClientWindow.getIcon());
		this.setVisible(true);

		this.setMinimumSize(new Dimension(500, 300));
		this.setName("EditorDocumentsWindow");
		if (contractId == 0) {
			this.setTitle("Vorlagen");
		}
		else {
			this.setTitle("Dokumente zu Vertrag " + contractId);
		}

		this.setContentPane(new DocumentsEditorComponent(contractId));
		this.validate();
	}
}
