package pelvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextPane;

import org.junit.BeforeClass;
import org.junit.Test;

import prefuse.Display;

public class MainTest {

	@BeforeClass
	public static void start() throws Exception {
		Gui.start();
	}

	@Test
	public void startShowsTheFourViewsWithTodaysSampleData() throws Exception {
		assertEquals(Gui.VIEWS, Gui.titles());

		String table = Gui.text(Gui.find(Gui.tab("Table"), JTextPane.class));
		assertTrue(table, table.contains("Fahrplan für den: " + new SimpleDateFormat("dd.MM.yyyy").format(new Date())));
		assertTrue(table, table.contains("IC 202"));

		for (String chart : Gui.VIEWS.subList(1, 4)) {
			Gui.select(chart);
			Display display = Gui.find(Gui.tab(chart), Display.class);
			assertTrue(chart, display.getVisualization().getGroup("data").getTupleCount() > 0);
			// paints without an exception
			display.paintDisplay(new BufferedImage(700, 500, BufferedImage.TYPE_INT_RGB).createGraphics(),
					display.getSize());
		}
	}
}
