package pelvalix;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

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

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end; Thread.sleep(100))
			if (condition.call())
				return;
		fail("timed out waiting for " + what);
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

	static Component tab(String title) throws Exception {
		return tabPane.getComponentAt(tabPane.indexOfTab(title));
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
