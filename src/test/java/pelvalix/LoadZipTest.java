package pelvalix;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoadZipTest {

	@BeforeClass
	public static void start() throws Exception {
		Gui.start();
	}

	private static void load(final File zip) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				Main.menu.loadTables(zip.getPath());
			}
		});
	}

	@Test
	public void zipWithoutDatesShowsTheErrorTab() throws Exception {
		load(Gui.sampleZip("dates.csv", null, null));
		Gui.waitForTitles(Arrays.asList("Error", "Help"));
		String error = Gui.text(Main.errorPane);
		assertTrue(error, error.contains("\"dates.csv\" not found in zipfile"));
	}
}
