/*
 * Tests the timetable rules of Functions, and the time line's setup, on small tables built in
 * memory and parsed as the program parses its csv files. Tables come from semicolon-separated
 * lines, the first of which names the columns. Dates are checked on days of December 2026. Each
 * test builds its own tables. The last test builds a BarChartVisAbs and then reads the static
 * BarChartVis.data and BarChartVis.barChartDisplay that the constructor leaves behind.
 */
package pelvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTabbedPane;

import org.junit.Test;

import prefuse.data.Table;
import prefuse.data.io.DelimitedTextTableReader;
import prefuse.util.ui.ValuedRangeModel;
import prefuse.visual.VisualItem;

/**
 * The timetable rules, on tables read as the program reads them, around a fixed December 2026.
 */
public class FunctionsTest {

	/**
	 * Joins the rows with "\n" and reads them as UTF-8 through prefuse's reader with ";" as
	 * separator. The reader picks each column's type from its values, so a weekly pattern with a
	 * leading zero comes back as a number.
	 */
	static Table table(String... rows) throws Exception {
		return new DelimitedTextTableReader(";").readTable(new ByteArrayInputStream(String.join("\n", rows)
				.getBytes("UTF-8")));
	}

	/**
	 * Column names of the dates table. In these tests the row with connectID 0 carries the
	 * validity range in its two date columns, and every other row belongs to one connection.
	 */
	static final String DATES_HEADER = "connectID;weakly;specialDate;notOnDate";

	/**
	 * GregorianCalendar counts months from 0, so 11 is December. For example, runs(1, 21, dates)
	 * asks whether connection 1 runs on Monday 21.12.2026.
	 */
	private static boolean runs(int connection, int dayOfDecember, Table dates) {
		return Functions.trainOnDate(connection, new GregorianCalendar(2026, 11, dayOfDecember), dates);
	}

	@Test
	public void weeklyPatternStartsWithMonday() throws Exception {
		// The pattern "1111100" has one digit per weekday from Monday on. Friday 18.12 gets the
		// fifth digit, 1, and Saturday 19.12 gets the sixth, 0.
		Table dates = table(DATES_HEADER, "0;0000000;01.12.26;31.12.26", "1;1111100;00.00.0000;00.00.0000");
		assertTrue("Monday", runs(1, 21, dates));
		assertTrue("Friday", runs(1, 18, dates));
		assertFalse("Saturday", runs(1, 19, dates));
		assertFalse("Sunday", runs(1, 20, dates));

		// read as a number, "0111110" loses its leading zero
		dates = table(DATES_HEADER, "0;0000000;01.12.26;31.12.26", "2;0111110;00.00.0000;00.00.0000");
		// The stored 111110 has only six digits, yet Monday comes out false and Saturday true. Its
		// ones are therefore read as Tuesday to Saturday, so the pattern keeps the meaning the
		// seven-digit text had.
		assertFalse("Monday", runs(2, 21, dates));
		assertTrue("Saturday", runs(2, 19, dates));
		String info = Functions.trainOnDateInfo("2", dates);
		assertTrue(info, info.contains("Dienstag, Mittwoch, Donnerstag, Freitag und Samstag"));
	}

	@Test
	public void specialAndExcludedDates() throws Exception {
		// Connection 1 runs daily and has a second row that names 24.12 as its notOnDate.
		// Connection 2 has no weekday set and names 19.12 as its specialDate.
		Table dates = table(DATES_HEADER, "0;0000000;01.12.26;31.12.26", "1;1111111;00.00.0000;00.00.0000",
				"1;0000000;00.00.0000;24.12.26", "2;0000000;19.12.26;00.00.0000");
		assertTrue(runs(1, 23, dates));
		assertFalse("excluded date", runs(1, 24, dates));
		assertTrue("special date", runs(2, 19, dates));
		assertFalse(runs(2, 20, dates));
	}

	@Test
	public void connectionsAreSortedByArrivalWithTheirLegsTogether() throws Exception {
		// Connection 2 has two legs, which arrive at 07:30 and 08:00. Sorted by arrival the
		// connections go 2, 3, 1, and the legs of connection 2 stay next to each other in their
		// own order.
		Table connections = table("connectionID;trainID;from;fromTime;to;toTime", "1;11;1;11:00;2;12:00",
				"2;12;1;07:00;2;07:30", "2;12;2;07:31;3;08:00", "3;13;1;09:00;2;10:00");
		Table sorted = Functions.getSortedConnections(connections, false);
		String order = "";
		for (int i = 0; i < sorted.getRowCount(); i++)
			order += sorted.getString(i, "connectionID") + sorted.getString(i, "toTime") + " ";
		assertEquals("207:30 208:00 310:00 112:00 ", order);
	}

	@Test
	public void earliestAndLatestTimeOfALaterDayInThePastAndInTheFuture() throws Exception {
		Table connections = table("connectionID;trainID;from;fromTime;to;toTime", "1;11;1;07:00;2;07:30",
				"2;12;1;09:00;2;09:45");
		// Runs the same check for a year behind today and a year ahead of it, so that the result
		// cannot come from today's date.
		for (int year : new int[] { 2020, 2040 }) {
			// The two-digit year used in the dd.MM.yy dates, for example "20" for 2020.
			String y = Integer.toString(year).substring(2);
			// The stations and trains tables are passed as null. The validity range covers 18.12
			// and 19.12, and both connections run daily.
			Table data = Functions.makeData(connections, null, null, table(DATES_HEADER, "0;0000000;18.12." + y
					+ ";19.12." + y, "1;1111111;00.00.0000;00.00.0000", "2;1111111;00.00.0000;00.00.0000"));
			GregorianCalendar day = new GregorianCalendar(year, 11, 19);
			// The earliest time is connection 1's departure at 07:00 and the latest is connection
			// 2's arrival at 09:45, both on the day that was asked for.
			assertEquals(new GregorianCalendar(year, 11, 19, 7, 0).getTime(), Functions.getEarliestDate(data, day).getTime());
			assertEquals(new GregorianCalendar(year, 11, 19, 9, 45).getTime(), Functions.getLatestDate(data, day).getTime());
		}
	}

	@Test
	public void tablesAreExtractedIntoTheGivenFolder() throws Exception {
		// The "tables" subfolder of a fresh temp directory does not exist yet, so extractTables
		// has to create it before dates.csv can appear.
		File folder = new File(Files.createTempDirectory("extract").toFile(), "tables");
		// An empty string back means the extraction reported no error.
		assertEquals("", Functions.extractTables(Gui.sampleZip(null, null, null).getPath(), folder.getPath()));
		assertTrue(new File(folder, "dates.csv").exists());
	}

	@Test
	public void aTripOnTheNextDayGetsItsOwnID() throws Exception {
		Table connections = table("connectionID;trainID;from;fromTime;to;toTime", "1;11;1;07:00;2;07:30",
				"1;11;2;07:31;3;08:00");
		Table dates = table(DATES_HEADER, "0;0000000;18.12.26;19.12.26", "1;1111111;00.00.0000;00.00.0000");
		// Two legs that run on each of two valid days give four rows. The legs of one day share an
		// ID, and the second day's trip gets a different ID.
		Table data = Functions.makeData(connections, null, null, dates);
		assertEquals(4, data.getRowCount());
		assertEquals("legs of one day", data.getDouble(0, "ID"), data.getDouble(1, "ID"), 0);
		assertEquals("legs of one day", data.getDouble(2, "ID"), data.getDouble(3, "ID"), 0);
		assertNotEquals("two days", data.getDouble(1, "ID"), data.getDouble(2, "ID"), 0);
	}

	@Test
	public void theTimeLineYAxisHoldsATripOfNeitherTheFirstNorTheLastValidDay() throws Exception {
		// validity Tuesday 01.12.26 to Wednesday 31.03.27; connection 3, the last to arrive, runs on 22.12.26 only
		Table connections = table("connectionID;trainID;from;fromTime;to;toTime", "1;11;1;07:00;4;07:40",
				"2;12;4;08:00;1;08:40", "3;21;1;10:00;4;10:27");
		// Connection 1 runs Monday, Wednesday and Friday. Connection 2 runs daily except on 20.12.
		// Connection 3 runs only on its special date, 22.12.
		Table dates = table(DATES_HEADER, "0;0000000;01.12.26;31.03.27", "1;1010100;00.00.0000;00.00.0000",
				"2;1111111;00.00.0000;00.00.0000", "2;0000000;00.00.0000;20.12.26", "3;0000000;22.12.26;00.00.0000");
		// The constructor fills the static BarChartVis.data and BarChartVis.barChartDisplay that
		// are read below.
		new BarChartVisAbs(new JTabbedPane(), new Vector(), connections,
				table("stationID;stationName;stationKM;stationInfo", "1;Alpha;0;a", "4;Delta;33;d"),
				table("trainID;trainName;trainInfo", "11;S 11;a", "12;S 12;a", "21;EX 21;a"), dates);
		ValuedRangeModel range = BarChartVis.barChartDisplay.axisLayout_Y.getRangeModel();
		Table data = BarChartVis.data;
		int trips = 0;
		for (int i = 0; i < data.getRowCount(); i++)
			if (data.getString(i, "trainID").equals("21")) {
				int id = data.getInt(i, "internalConnectionID");
				assertTrue(range.getLowValue() + " to " + range.getHighValue(),
						(Integer) range.getLowValue() <= id && id <= (Integer) range.getHighValue());
				trips++;
			}
		// Train 21 runs only on 22.12 and has a single leg, so exactly one row must belong to it,
		// and that row must lie inside the axis range.
		assertEquals(1, trips);

		// each trip above is direct, with no stop between; painting its bar must not throw
		Graphics2D g = new BufferedImage(700, 400, BufferedImage.TYPE_INT_RGB).createGraphics();
		// Renders every visual item into an off-screen 700 by 400 image. The test fails if any
		// renderer throws.
		for (Iterator items = BarChartVis.barChartDisplay.getVisualization().items(); items.hasNext();)
			((VisualItem) items.next()).render(g);
	}
}
