package pelvalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import prefuse.Display;
import prefuse.activity.Activity;
import prefuse.visual.VisualItem;

/**
 * Starts the program as a user does and reads its window.
 */
class Gui {

	static final List<String> VIEWS = Arrays.asList("Table", "Time Line Chart", "Duration Bar Chart",
			"Marey Diagram");

	static JTabbedPane tabPane;

	/** Starts the program through Main.main and waits until the four views are loaded. */
	static void start() throws Exception {
		Main.main(new String[0]);
		tabPane = find(Main.frame.getContentPane(), JTabbedPane.class);
		waitForTitles(VIEWS);
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T call(final Callable<T> c) throws Exception {
		final Object[] result = new Object[1];
		onEdt(new Runnable() {
			public void run() {
				try {
					result[0] = c.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return (T) result[0];
	}

	/** Polls the condition; one that throws, as while a layout runs, counts as not yet met. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		Exception last = null;
		for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end; Thread.sleep(100))
			try {
				if (condition.call())
					return;
			} catch (Exception e) {
				last = e;
			}
		throw new AssertionError("timed out waiting for " + what, last);
	}

	static List<String> titles() throws Exception {
		return call(new Callable<List<String>>() {
			public List<String> call() {
				String[] t = new String[tabPane.getTabCount()];
				for (int i = 0; i < t.length; i++)
					t[i] = tabPane.getTitleAt(i);
				return Arrays.asList(t);
			}
		});
	}

	static void waitForTitles(final List<String> expected) throws Exception {
		waitFor("tabs " + expected, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return titles().equals(expected);
			}
		});
	}

	static void select(final String title) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				tabPane.setSelectedIndex(tabPane.indexOfTab(title));
			}
		});
	}

	static Component tab(String title) {
		return tabPane.getComponentAt(tabPane.indexOfTab(title));
	}

	/** The visual items of the display's "data" group. */
	static List<VisualItem> items(Display display) {
		List<VisualItem> items = new ArrayList<VisualItem>();
		for (Iterator it = display.getVisualization().items("data"); it.hasNext();)
			items.add((VisualItem) it.next());
		return items;
	}

	/** Waits until the display's actions have run, then paints it. */
	static void settle(final Display display) throws Exception {
		waitFor("the display's actions", new Callable<Boolean>() {
			public Boolean call() {
				for (String name : new String[] { "layout", "update", "repaint" }) {
					Activity action = display.getVisualization().getAction(name);
					if (action != null && (action.isScheduled() || action.isRunning()))
						return false;
				}
				return true;
			}
		});
		onEdt(new Runnable() {
			public void run() {
				display.paintImmediately(display.getVisibleRect());
			}
		});
	}

	/** Waits for a visible dialog that holds a component of the given type. */
	static <T> T dialogWith(final Class<T> type) throws Exception {
		final Object[] found = new Object[1];
		waitFor("a dialog with " + type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isVisible() && find(w, type) != null)
						found[0] = find(w, type);
				return found[0] != null;
			}
		});
		return (T) found[0];
	}

	/** The first component of the given type in the tree below c, or null. */
	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return (T) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	static String text(JTextComponent pane) throws Exception {
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	/** Copies the sample tables.zip, leaving out the table named by skip and adding the extra entry. */
	static File sampleZip(String skip, String extraName, String extraText) throws Exception {
		File zip = File.createTempFile("tables", ".zip");
		zip.deleteOnExit();
		InputStream in = Gui.class.getClassLoader().getResourceAsStream("tables.zip");
		ZipInputStream zin = new ZipInputStream(in);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
			if (e.getName().equals(skip))
				continue;
			out.putNextEntry(new ZipEntry(e.getName()));
			out.write(zin.readAllBytes());
		}
		if (extraName != null) {
			out.putNextEntry(new ZipEntry(extraName));
			out.write(extraText.getBytes("UTF-8"));
		}
		out.close();
		zin.close();
		return zip;
	}
}
