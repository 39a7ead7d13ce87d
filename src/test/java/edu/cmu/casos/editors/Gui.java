package edu.cmu.casos.editors;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/** Drives the editors' windows as a person would: menus, file choosers and message boxes. */
public class Gui {

	/** Waits for a showing component of the type (under root, or in any window) that passes the test. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) throws Exception {
		for (int i = 0; i < 300; i++) {
			List<T> found = new ArrayList<T>();
			edt(() -> {
				if (root != null) {
					collect(root, type, test, found);
				} else {
					for (Window w : Window.getWindows()) {
						collect(w, type, test, found);
					}
				}
			});
			if (!found.isEmpty()) {
				return found.get(0);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " is shown");
	}

	/** Runs r on the event thread, at once when called there. */
	public static void edt(Runnable r) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeAndWait(r);
		}
	}

	public static <T extends Component> T find(Container root, Class<T> type) throws Exception {
		return find(root, type, c -> true);
	}

	/** Expands every row of the tree, then selects the row that shows the text. */
	public static void selectTreeRow(JTree tree, String text) throws Exception {
		edt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}
			for (int i = 0; i < tree.getRowCount(); i++) {
				if (tree.getPathForRow(i).getLastPathComponent().toString().equals(text)) {
					tree.setSelectionRow(i);
				}
			}
		});
	}

	private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> test, List<T> found) {
		if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c))) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				collect(k, type, test, found);
			}
		}
	}

	public static JFrame frame(String title) throws Exception {
		return find(null, JFrame.class, f -> title.equals(f.getTitle()));
	}

	/** Clicks the menu item on the event thread without waiting, as a dialog it opens blocks. */
	public static void menu(JFrame frame, String menu, String item) throws Exception {
		JMenuItem[] found = new JMenuItem[1];
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				JMenu m = frame.getJMenuBar().getMenu(i);
				for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
					if (m.getItem(j) != null && m.getItem(j).getText().trim().equals(item)) {
						found[0] = m.getItem(j);
					}
				}
			}
		});
		assertNotNull(menu + " > " + item, found[0]);
		SwingUtilities.invokeLater(found[0]::doClick);
	}

	/** Picks the file in the file chooser shown. */
	public static void choose(File file) throws Exception {
		JFileChooser fc = find(null, JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		gone(fc);
	}

	/** Answers the message, confirm, option or input box shown; returns its message. */
	public static String answer(Object value) throws Exception {
		// (a progress monitor's box is a JOptionPane subclass, left alone)
		JOptionPane pane = find(null, JOptionPane.class, p -> p.getClass() == JOptionPane.class);
		String message = String.valueOf(pane.getMessage());
		SwingUtilities.invokeAndWait(() -> {
			if (pane.getWantsInput()) {
				pane.setInputValue(value);
			}
			pane.setValue(pane.getWantsInput() ? JOptionPane.OK_OPTION : value);
		});
		gone(pane);
		return message;
	}

	public static void gone(Component c) throws Exception {
		waitFor(() -> !c.isShowing());
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			Boolean[] ok = new Boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					ok[0] = condition.call();
				} catch (Exception e) {
					ok[0] = false;
				}
			});
			if (ok[0]) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	public static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	public static void disposeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}
}
