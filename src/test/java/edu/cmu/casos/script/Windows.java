package edu.cmu.casos.script;

import static edu.cmu.casos.editors.Gui.waitFor;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

/** Drives the script tools' windows as a person would: fields and buttons (menus and boxes: editors.Gui). */
class Windows {

	/** The showing frame of the type. */
	static <T extends Frame> T frame(Class<T> type) throws Exception {
		List<T> found = new ArrayList<T>();
		// found grows only in a pass that sees such a frame, so the first entry was showing when
		// the wait ended.
		waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (type.isInstance(f) && f.isShowing())
					found.add(type.cast(f));
			return !found.isEmpty();
		});
		return found.get(0);
	}

	/** The components of the type under c, in their order. */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			// A matching container is searched too, so its nested matches follow it, depth-first.
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	/** Types into the window's text fields, in their order. */
	static void type(Container window, String... texts) throws Exception {
		// Extra fields are left as they are. More texts than fields throws
		// IndexOutOfBoundsException.
		EventQueue.invokeAndWait(() -> {
			List<JTextField> fields = find(window, JTextField.class);
			for (int i = 0; i < texts.length; i++)
				fields.get(i).setText(texts[i]);
		});
	}

	/** Clicks the button or menu item without waiting, as it may open a modal box. */
	static void click(Container window, String text) throws Exception {
		List<AbstractButton> button = new ArrayList<AbstractButton>();
		EventQueue.invokeAndWait(() -> {
			for (AbstractButton b : find(window, AbstractButton.class))
				if (text.equals(b.getText()))
					button.add(b);
		});
		// Fails with the button text as the message when nothing matches. Otherwise the first
		// match is clicked.
		assertNotNull(text, button.isEmpty() ? null : button.get(0));
		// invokeLater, because a modal box opened by the click would block invokeAndWait.
		EventQueue.invokeLater(button.get(0)::doClick);
	}
}
