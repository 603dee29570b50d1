/*
 * Checks the views, toolbar and menus of a program that Gui.start launches once, using the sample
 * tables, whose selectable dates run from 01.12.2026 to 30.11.2027. Before each test, reset
 * restores the shared state: no fisheye, stations shown, both directions, ascending sort, no
 * selected train, full sliders on two charts, today in both date choosers, and the Table tab
 * selected. Helpers find toolbar components by type and index or by icon, send mouse events
 * straight to a prefuse Display, and pick a train's first item on a day. Most checks poll with
 * Gui.waitFor, because the displays update through prefuse actions that run apart from the test
 * thread.
 */
package pelvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import at.ac.tuwien.cs.timevis.BasicTimeScale;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.toedter.calendar.JDateChooser;

import prefuse.Display;
import prefuse.util.ColorLib;
import prefuse.util.ui.JRangeSlider;
import prefuse.visual.VisualItem;

/**
 * The jobs of the views, the toolbar and the menus, on the running program with the sample tables.
 */
public class MainTest {

	/**
	 * 3600000 is one hour in milliseconds, so DAY is 86400000.
	 */
	private static final long DAY = 24 * 3600000L;
	private static final SimpleDateFormat DATE = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * The fill colour that the bar charts give to the items of a selected train, as
	 * selectedInAllCharts checks.
	 */
	private static final int RED = ColorLib.rgb(250, 0, 0);

	@BeforeClass
	public static void start() throws Exception {
		Gui.start();
	}

	/** Midnight of a day in December 2026, or of today for 0. */
	private static long day(int dayOfDecember) {
		// Starts from now. For a positive argument it moves to that day of December 2026, where
		// month 11 is December.
		GregorianCalendar c = new GregorianCalendar();
		if (dayOfDecember > 0)
			c.set(2026, 11, dayOfDecember);
		// The six-argument set clears hour, minute and second but leaves the milliseconds, which
		// the next line zeroes.
		c.set(c.get(GregorianCalendar.YEAR), c.get(GregorianCalendar.MONTH), c.get(GregorianCalendar.DATE), 0, 0, 0);
		c.set(GregorianCalendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Puts the toolbar and the menus back as they start: today, both directions, no fisheye. */
	@Before
	public void reset() throws Exception {
		Gui.select("Marey Diagram");
		Gui.onEdt(new Runnable() {
			public void run() {
				// Slider 0 is the fisheye and checkbox 0 toggles the drawing of stations, as the
				// fisheye test shows.
				toolbar(JSlider.class, 0).setValue(0);
				// doClick toggles the box and runs its listeners, so it is clicked only when it is
				// unchecked.
				if (!toolbar(JCheckBox.class, 0).isSelected())
					toolbar(JCheckBox.class, 0).doClick();
				// Checks the two direction items and ascending sort the same way.
				for (AbstractButton item : new AbstractButton[] { Main.fromto, Main.tofrom, Main.sortUP })
					if (!item.isSelected())
						item.doClick();
				BarChartVis.selectedTrains.clear();
				// The sublist from 2 to 4 is the Duration Bar Chart and the Marey Diagram, whose
				// range sliders are widened to their full span.
				for (String chart : Gui.VIEWS.subList(2, 4)) {
					JRangeSlider slider = Gui.find(Gui.tab(chart), JRangeSlider.class);
					slider.setRange(slider.getMinimum(), slider.getMaximum());
				}
			}
		});
		setDates(day(0), day(0));
		Gui.select("Table");
	}

	/** The n-th toolbar component of the given type. */
	private static <T> T toolbar(Class<T> type, int n) {
		// n counts down over matching components only. With n equal to 1 the second match is
		// returned, and null comes back when there are fewer matches.
		for (Component c : Main.menu.getComponents())
			if (type.isInstance(c) && n-- == 0)
				return (T) c;
		return null;
	}

	/** The toolbar button with the given icon or text. */
	private static AbstractButton button(String iconOrText) {
		// Matches by button text, or by an ImageIcon description that ends with the argument, such
		// as "zoomplus_on.gif". The first match wins, and null means no match.
		for (Component c : Main.menu.getComponents())
			if (c instanceof AbstractButton && (iconOrText.equals(((AbstractButton) c).getText())
					|| ((AbstractButton) c).getIcon() != null
					&& ((ImageIcon) ((AbstractButton) c).getIcon()).getDescription().endsWith(iconOrText)))
				return (AbstractButton) c;
		return null;
	}

	private static void click(final AbstractButton button) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** Chooses the from and to dates in the toolbar, as a user types them. */
	private static void setDates(final long from, final long to) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				toolbar(JDateChooser.class, 1).setDate(new Date(to));
				toolbar(JDateChooser.class, 0).setDate(new Date(from));
			}
		});
	}

	private static void setFisheye(final int value) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				toolbar(JSlider.class, 0).setValue(value);
			}
		});
	}

	/** Moves the mouse onto the point of the display and, with click set, clicks the left button. */
	private static void mouse(final Display display, final Point p, final boolean click) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				// Moves the mouse first, with no button and a click count of 0, so hover handling
				// sees the point. A click then follows as press, release and click with BUTTON1
				// and a click count of 1.
				display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
				if (click)
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
						display.dispatchEvent(new MouseEvent(display, id, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	private static Point centre(VisualItem item) {
		Rectangle2D b = item.getBounds();
		// Casting to int cuts the centre of the item's bounds down to whole pixels.
		return new Point((int) b.getCenterX(), (int) b.getCenterY());
	}

	/** The first item of the train that leaves on the day. */
	private static VisualItem item(Display display, String trainID, long day) {
		// Returns the first item in the "data" group order whose fromTime falls in the half-open
		// range from the day's midnight to the next midnight, or null if none does.
		for (VisualItem item : Gui.items(display))
			if (item.getString("trainID").equals(trainID) && item.getDate("fromTime").getTime() >= day
					&& item.getDate("fromTime").getTime() < day + DAY)
				return item;
		return null;
	}

	private static String table() throws Exception {
		return Gui.text(Gui.find(Gui.tab("Table"), JTextPane.class));
	}

	private static BarChartVis.BarChartDisplay barChart(String title) {
		return (BarChartVis.BarChartDisplay) Gui.find(Gui.tab(title), Display.class);
	}

	@Test
	public void startShowsTheFourViewsWithTodaysSampleData() throws Exception {
		assertEquals(Gui.VIEWS, Gui.titles());

		String table = table();
		// The table's heading names today's date in dd.MM.yyyy, because reset chose today.
		assertTrue(table, table.contains("Fahrplan für den: " + DATE.format(new Date())));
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

	@Test
	public void tableListsEachDayOfTheRangeInTheChosenDirection() throws Exception {
		// Friday 18.12 to Sunday 20.12.2026 gives three dated headings.
		setDates(day(18), day(20));
		String both = table();
		for (int d = 18; d <= 20; d++)
			assertTrue(both, both.contains("Fahrplan für den: " + d + ".12.2026"));
		assertTrue(both, both.contains("IC 202") && both.contains("SZ 301"));

		// Both directions start out checked, so this click unchecks tofrom and leaves only the
		// first-to-last trains.
		click(Main.tofrom);
		String firstLast = table();
		assertTrue(firstLast, firstLast.contains("IC 201") && firstLast.contains("SZ 301"));
		assertFalse(firstLast, firstLast.contains("IC 202") || firstLast.contains("R 104"));
	}

	@Test
	public void zoomAndPanChangeTheTimeLineInterval() throws Exception {
		Gui.select("Time Line Chart");
		BasicTimeScale scale = BarChartVis.barChartDisplay.timeScale;
		long start = scale.getStartDate(), end = scale.getEndDate(), span = end - start;
		// After reset the time line starts at today's midnight.
		assertEquals(day(0), start);

		// Zooming in moves each end inward by a twelfth of the span, so a 24-hour span keeps 20
		// hours. Zooming out restores it to within a second.
		click(button("zoomplus_on.gif"));
		assertEquals(start + span / 12, scale.getStartDate(), 1000);
		assertEquals(end - span / 12, scale.getEndDate(), 1000);
		click(button("zoomminus_on.gif"));
		assertEquals(start, scale.getStartDate(), 1000);
		assertEquals(end, scale.getEndDate(), 1000);

		start = scale.getStartDate();
		span = scale.getEndDate() - start;
		// Panning shifts the start and keeps the span, and panning back the other way returns
		// exactly to the old start.
		click(button("pan_left.gif"));
		assertTrue(scale.getStartDate() < start);
		assertEquals(span, scale.getEndDate() - scale.getStartDate());
		click(button("pan_right.gif"));
		assertEquals(start, scale.getStartDate());
	}

	@Test
	public void dateChoosersAndFitTimeSetTheTimeLineInterval() throws Exception {
		Gui.select("Time Line Chart");
		assertEquals("01.12.2026", DATE.format(toolbar(JDateChooser.class, 0).getJCalendar().getMinSelectableDate()));
		assertEquals("30.11.2027", DATE.format(toolbar(JDateChooser.class, 1).getJCalendar().getMaxSelectableDate()));

		BasicTimeScale scale = BarChartVis.barChartDisplay.timeScale;
		setDates(day(18), day(20));
		assertEquals(day(18), scale.getStartDate());
		// The interval ends one second before midnight after 20.12, so three whole days less a
		// second.
		assertEquals(day(21) - 1000, scale.getEndDate());

		// from R 101 leaving at 06:00 on Friday to IC 202 arriving at 12:08 on Sunday
		click(button("FitTime"));
		// FitTime puts the start one millisecond before the first departure: day(18) + 21600000 -
		// 1. It puts the end one millisecond after the last arrival.
		assertEquals(day(18) + 6 * 3600000L - 1, scale.getStartDate());
		assertEquals(day(20) + (12 * 60 + 8) * 60000L + 1, scale.getEndDate());

		// dragged onto the night from 15:00 to 09:00, where no train runs, FitTime keeps the interval
		Gui.onEdt(new Runnable() {
			public void run() {
				// The old value 0L differs from the new one, so the tab pane fires both changes,
				// which set the interval to run from 15:00 on 18.12 to 09:00 on 19.12.
				Gui.tabPane.firePropertyChange("_STARTDATE_", 0L, day(18) + 15 * 3600000L);
				Gui.tabPane.firePropertyChange("_ENDDATE_", 0L, day(19) + 9 * 3600000L);
			}
		});
		click(button("FitTime"));
		assertEquals(day(18) + 15 * 3600000L, scale.getStartDate());
		assertEquals(day(19) + 9 * 3600000L, scale.getEndDate());
	}

	@Test
	public void fisheyeDistortsTheTimeLineAndShowStationsTogglesTheStops() throws Exception {
		Gui.select("Time Line Chart");
		BasicTimeScale scale = BarChartVis.barChartDisplay.timeScale;
		// The pixel of the date a quarter into the interval, taken while there is no fisheye.
		final long quarter = scale.getStartDate() + (scale.getEndDate() - scale.getStartDate()) / 4;
		double linear = scale.getPixelForDate(quarter);

		// At 1500 the pixel moves by more than 10, and at 0 it returns to where it was within a
		// thousandth.
		setFisheye(1500);
		assertNotEquals(linear, scale.getPixelForDate(quarter), 10);
		setFisheye(0);
		assertEquals(linear, scale.getPixelForDate(quarter), 0.001);

		// Each click on the first checkbox flips the time line's drawStations.
		click(toolbar(JCheckBox.class, 0));
		assertFalse(BarChartVis.barChartDisplay.barRenderer.drawStations);
		click(toolbar(JCheckBox.class, 0));
		assertTrue(BarChartVis.barChartDisplay.barRenderer.drawStations);
	}

	/** Whether every item of the train in all three charts shows it selected. */
	private static boolean selectedInAllCharts(String trainID, boolean selected) {
		// The two bar charts mark a selected train with the red fill and the Marey Diagram marks
		// it by highlighting. The static selectedTrains set must agree as well. A chart with no
		// item of the train passes.
		for (String chart : Gui.VIEWS.subList(1, 3))
			for (VisualItem item : Gui.items(barChart(chart)))
				if (item.getString("trainID").equals(trainID) && (item.getFillColor() == RED) != selected)
					return false;
		for (VisualItem item : Gui.items(Gui.find(Gui.tab("Marey Diagram"), Display.class)))
			if (item.getString("trainID").equals(trainID) && item.isHighlighted() != selected)
				return false;
		return BarChartVis.selectedTrains.contains(trainID) == selected;
	}

	@Test
	public void clickingATrainSelectsItInAllCharts() throws Exception {
		setDates(day(18), day(18));
		Gui.select("Time Line Chart");
		// Settling first lets the items have their final bounds before their centre is used.
		Gui.settle(BarChartVis.barChartDisplay);
		mouse(BarChartVis.barChartDisplay, centre(item(BarChartVis.barChartDisplay, "201", day(18))), true);
		// IC 201 runs 09:10 - 10:08
		String tip = BarChartVis.barChartDisplay.getToolTipText();
		// The tooltip shows the trip length, 10:08 - 09:10 = 00:58.
		assertTrue(tip, tip.contains("(00:58)"));
		Gui.waitFor("IC 201 selected", new Callable<Boolean>() {
			public Boolean call() {
				return selectedInAllCharts("201", true);
			}
		});

		Gui.select("Marey Diagram");
		Display marey = Gui.find(Gui.tab("Marey Diagram"), Display.class);
		Gui.settle(marey);
		// the third leg, Mittelburg - Seeheim, has no other train near it
		VisualItem leg = Gui.items(marey).get(Gui.items(marey).indexOf(item(marey, "201", day(18))) + 2);
		// One pixel right of the leg's start and halfway between its two Y values, so the click
		// lands on the line. A second selection of the same train clears it.
		mouse(marey, new Point((int) leg.getX() + 1, (int) (leg.getY() + leg.getDouble("toY")) / 2), true);
		Gui.waitFor("IC 201 deselected", new Callable<Boolean>() {
			public Boolean call() {
				return selectedInAllCharts("201", false);
			}
		});
	}

	/** Waits until the time line shows only the bars whose km fall. */
	private static void waitForOnlyLastFirstOnTheTimeLine() throws Exception {
		// A bar must be visible exactly when fromKm is greater than toKm.
		Gui.waitFor("only last - first", new Callable<Boolean>() {
			public Boolean call() {
				for (VisualItem item : Gui.items(BarChartVis.barChartDisplay))
					if (item.isVisible() != item.getInt("fromKm") > item.getInt("toKm"))
						return false;
				return true;
			}
		});
	}

	@Test
	public void directionMenuHidesTheOtherDirection() throws Exception {
		Gui.select("Time Line Chart");
		// This unchecks fromto and leaves only last to first.
		click(Main.fromto);
		waitForOnlyLastFirstOnTheTimeLine();

		click(Main.tofrom);
		// Unchecking tofrom as well would leave no direction, so the program checks fromto again.
		assertTrue("unchecking both checks the other", Main.fromto.isSelected());
		final Display marey = Gui.find(Gui.tab("Marey Diagram"), Display.class);
		Gui.select("Marey Diagram");
		Gui.waitFor("only first - last", new Callable<Boolean>() {
			public Boolean call() {
				int visible = 0;
				for (VisualItem item : Gui.items(marey))
					if (item.isVisible()) {
						// On Marey items the from and to values are compared the same way. Every
						// visible leg must have from at most to, and at least one leg must stay
						// visible.
						if (item.getInt("from") > item.getInt("to"))
							return false;
						visible++;
					}
				return visible > 0;
			}
		});
	}

	@Test
	public void durationBarsStartTogetherAndLastTheirTripAndTheSliderNarrowsThem() throws Exception {
		Gui.select("Duration Bar Chart");
		final BarChartVis.BarChartDisplay display = barChart("Duration Bar Chart");
		BasicTimeScale scale = display.timeScale;
		for (VisualItem bar : Gui.items(display)) {
			// The real trip length, taken from fromTimeReal and toTimeReal.
			long trip = bar.getDate("toTimeReal").getTime() - bar.getDate("fromTimeReal").getTime();
			// Every bar starts at the scale's first pixel, and its toTime sits where the start
			// plus its real trip length would. The bars share one start and keep their true
			// length.
			assertEquals(scale.getPixelForDate(scale.getStartDate()), bar.getX(), 0.5);
			assertEquals(scale.getPixelForDate(scale.getStartDate() + trip),
					scale.getPixelForDate(bar.getDate("toTime").getTime()), 0.5);
		}

		final int rows = Gui.items(display).size();
		final JRangeSlider slider = Gui.find(Gui.tab("Duration Bar Chart"), JRangeSlider.class);
		Gui.onEdt(new Runnable() {
			public void run() {
				// Narrows the slider to its lower half. A bar counts as shown when its Y lies
				// inside the display's height.
				slider.setRange(slider.getMinimum(), (slider.getMinimum() + slider.getMaximum()) / 2);
			}
		});
		Gui.waitFor("fewer rows in view", new Callable<Boolean>() {
			public Boolean call() {
				int shown = 0;
				for (VisualItem bar : Gui.items(display))
					if (bar.getY() >= 0 && bar.getY() <= display.getHeight())
						shown++;
				return shown > 0 && shown < rows;
			}
		});
	}

	/** The Y of each station's line on the Marey Diagram, by km. */
	private static Map<Integer, Double> stationLines(Display marey) {
		Map<Integer, Double> lines = new HashMap<Integer, Double>();
		for (java.util.Iterator it = marey.getVisualization().items("ylab"); it.hasNext();) {
			VisualItem item = (VisualItem) it.next();
			// The station lines are the "ylab" items with an empty label. Each is keyed by its
			// _value, cut down to an int, and gives its Y.
			if ("".equals(item.getString(VisualItem.LABEL)))
				lines.put((int) item.getDouble("_value"), item.getY());
		}
		return lines;
	}

	/** Whether every visible Marey line runs from its from station's line to its to station's line. */
	private static boolean linesOnStations(Display marey) {
		Map<Integer, Double> lines = stationLines(marey);
		for (VisualItem leg : Gui.items(marey))
			if (leg.isVisible() && (Math.abs(lines.get(leg.getInt("from")) - leg.getY()) > 0.5
					|| Math.abs(lines.get(leg.getInt("to")) - leg.getDouble("toY")) > 0.5))
				return false;
		return true;
	}

	@Test
	public void mareyLinesRunBetweenTheStationsAndSortFlipsTheAxis() throws Exception {
		Gui.select("Marey Diagram");
		final Display marey = Gui.find(Gui.tab("Marey Diagram"), Display.class);
		Gui.waitFor("Nordstadt on top", new Callable<Boolean>() {
			public Boolean call() {
				// Y grows downward, so km 0 (Nordstadt) lies above km 75 when its Y is smaller.
				// sortDOWN swaps the two.
				return stationLines(marey).get(0) < stationLines(marey).get(75) && linesOnStations(marey);
			}
		});
		click(Main.sortDOWN);
		Gui.waitFor("Nordstadt at the bottom", new Callable<Boolean>() {
			public Boolean call() {
				return stationLines(marey).get(0) > stationLines(marey).get(75) && linesOnStations(marey);
			}
		});
	}

	@Test
	public void hoveringAStationOfTheMareyDiagramShowsItsTimes() throws Exception {
		setDates(day(18), day(18));
		Gui.select("Marey Diagram");
		Display marey = Gui.find(Gui.tab("Marey Diagram"), Display.class);
		Gui.settle(marey);
		// the second leg of IC 201 leaves Bachdorf (km 12); a paint puts the stop's point there
		VisualItem leg = Gui.items(marey).get(Gui.items(marey).indexOf(item(marey, "201", day(18))) + 1);
		// Only a hover here: a move with no click over the leg's fromPoint.
		mouse(marey, (Point) leg.get("fromPoint"), false);
		String tip = marey.getToolTipText();
		// The tooltip must name the station, the train, its arrival and departure, and
		// "Wartehalle".
		for (String part : new String[] { "Bachdorf", "IC 201", "An: 09:18", "Ab: 09:19", "Wartehalle" })
			assertTrue(tip, tip.contains(part));
	}

	@Test
	public void theSliderNarrowsTheStationsOfTheMareyDiagram() throws Exception {
		Gui.select("Marey Diagram");
		final Display marey = Gui.find(Gui.tab("Marey Diagram"), Display.class);
		final JRangeSlider slider = Gui.find(Gui.tab("Marey Diagram"), JRangeSlider.class);
		Gui.settle(marey);
		// With the full slider the sample shows six station lines.
		assertEquals(6, stationLines(marey).size());
		Gui.onEdt(new Runnable() {
			public void run() {
				// Cuts the high end to half the maximum, which must leave between one and five
				// lines.
				slider.setRange(slider.getMinimum(), slider.getMaximum() / 2);
			}
		});
		Gui.waitFor("fewer stations", new Callable<Boolean>() {
			public Boolean call() {
				return stationLines(marey).size() > 0 && stationLines(marey).size() < 6;
			}
		});
		// paints without an exception
		Gui.settle(marey);
	}

	@Test
	public void switchingTabsReplaysTheDatesTheFisheyeAndTheDirection() throws Exception {
		// Choices made while the Table tab and the Marey Diagram are selected must take effect on
		// the time line when it is selected again.
		Gui.select("Time Line Chart");
		final BasicTimeScale scale = BarChartVis.barChartDisplay.timeScale;
		assertEquals(day(0), scale.getStartDate());

		Gui.select("Table");
		setDates(day(18), day(20));
		click(Main.fromto);
		Gui.select("Marey Diagram");
		setFisheye(1500);

		Gui.select("Time Line Chart");
		assertEquals(day(18), scale.getStartDate());
		assertEquals(day(21) - 1000, scale.getEndDate());
		// the fisheye leaves the ends in place and moves a quarter of the interval off a quarter of the width
		long quarter = scale.getStartDate() + (scale.getEndDate() - scale.getStartDate()) / 4;
		assertNotEquals(scale.getPixelForDate(scale.getEndDate()) / 4, scale.getPixelForDate(quarter), 10);
		waitForOnlyLastFirstOnTheTimeLine();
	}

	@Test
	public void infoMenuShowsAboutAndHelp() throws Exception {
		// invokeLater keeps this thread free to find the About dialog while the click is still
		// running on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Main.aboutItem.doClick();
			}
		});
		final JOptionPane about = Gui.dialogWith(JOptionPane.class);
		assertTrue(about.getMessage().toString().contains("Train Visualization Tool"));
		Gui.onEdt(new Runnable() {
			public void run() {
				// Disposing hides the dialog, so the dialogWith of a later test will not find it.
				SwingUtilities.getWindowAncestor(about).dispose();
			}
		});

		click(Main.helpItem);
		assertTrue(Main.helpFrame.isVisible());
		assertTrue(Gui.text(Main.helpPane).contains("TrainVis Help"));
		// Hides the help frame again for the tests that follow.
		Main.helpFrame.setVisible(false);
	}
}
