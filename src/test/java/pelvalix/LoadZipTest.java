/*
 * Drives File > Load Zip on a program that Gui.start launches once for the whole class. Loads go
 * either through the menu's file chooser or straight to Main.menu.loadTables. A valid zip rebuilds
 * the four views and replaces Main.textVis. A zip larger than Main.ZIPFILE_MAX_SIZE leaves the
 * views as they are. Tables that fail validation, or a zip without dates.csv, replace the tabs
 * with Error and Help. All tests share the one running program and see whatever state earlier
 * loads left.
 */
package pelvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import prefuse.Display;
import prefuse.util.ui.JRangeSlider;

/**
 * File > Load Zip on the running program.
 */
public class LoadZipTest {

	@BeforeClass
	public static void start() throws Exception {
		Gui.start();
	}

	/** Chooses the zip in the dialog of File > Load Zip. */
	private static void loadThroughTheMenu(final File zip) throws Exception {
		// invokeLater keeps this thread free to find and answer the chooser dialog while the click
		// is still running on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Main.loadItem.doClick();
			}
		});
		final JFileChooser chooser = Gui.dialogWith(JFileChooser.class);
		Gui.onEdt(new Runnable() {
			public void run() {
				chooser.setSelectedFile(zip);
				chooser.approveSelection();
			}
		});
		// lets the menu's action finish after the dialog has closed
		Gui.onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Loads on the event thread without going through the menu or the chooser.
	 */
	private static void load(final File zip) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				Main.menu.loadTables(zip.getPath());
			}
		});
	}

	@Test
	public void aValidZipReloadsTheFourViewsAndALargerOneIsIgnored() throws Exception {
		TextVis before = Main.textVis;
		loadThroughTheMenu(Gui.sampleZip(null, null, null));
		Gui.waitForTitles(Gui.VIEWS);
		assertNotSame(before, Main.textVis);
		// the new bar charts' Y axes show the range that their sliders show
		for (String chart : Gui.VIEWS.subList(1, 3)) {
			BarChartVis.BarChartDisplay display = (BarChartVis.BarChartDisplay) Gui.find(Gui.tab(chart), Display.class);
			assertEquals(chart, Gui.find(Gui.tab(chart), JRangeSlider.class).getHighValue(),
					display.axisLayout_Y.getRangeModel().getHighValue());
		}

		before = Main.textVis;
		File large = Gui.sampleZip(null, null, null);
		RandomAccessFile grow = new RandomAccessFile(large, "rw");
		// Grows the copy to one byte over the limit.
		grow.setLength(Main.ZIPFILE_MAX_SIZE + 1);
		grow.close();
		loadThroughTheMenu(large);
		// Unchanged tabs and the same TextVis instance show that the large zip was not loaded.
		assertEquals(Gui.VIEWS, Gui.titles());
		assertSame(before, Main.textVis);
	}

	@Test
	public void tablesThatFailValidationShowTheMessageOnTheErrorTab() throws Exception {
		// Swaps in a stations.csv whose third station, Mittelburg at km 10, follows Bachdorf at km
		// 12.
		load(Gui.sampleZip("stations.csv", "stations.csv", "stationID;stationName;stationKM;stationInfo\n"
				+ "1;Nordstadt;0;a\n2;Bachdorf;12;b\n3;Mittelburg;10;c\n"));
		List<String> errorAndHelp = Arrays.asList("Error", "Help");
		Gui.waitForTitles(errorAndHelp);
		String error = Gui.text(Main.errorPane);
		assertTrue(error, error.contains("\"stations.csv\" - Error on line 3 in column \"stationKM\", preceding km are greater"));
		assertTrue(Gui.text(Main.helpPane).contains("TrainVis Help"));
	}

	@Test
	public void zipWithoutDatesShowsTheErrorTab() throws Exception {
		// Copies the sample without dates.csv and adds no extra entry.
		load(Gui.sampleZip("dates.csv", null, null));
		Gui.waitForTitles(Arrays.asList("Error", "Help"));
		String error = Gui.text(Main.errorPane);
		assertTrue(error, error.contains("\"dates.csv\" not found in zipfile"));
	}
}
