package pelvalix;

import at.ac.tuwien.cs.timevis.FisheyeTimeScale;
import at.ac.tuwien.cs.timevis.prefuse.TimeLayout;
import at.ac.tuwien.cs.timevis.ui.StatusBar;
import at.ac.tuwien.cs.timevis.ui.TimeScaleHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.GroupAction;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.layout.AxisLayout;
import prefuse.action.layout.Layout;
import prefuse.controls.Control;
import prefuse.controls.ControlAdapter;
import prefuse.controls.PanControl;
import prefuse.controls.ZoomControl;
import prefuse.data.Schema;
import prefuse.data.Table;
import prefuse.data.Tuple;
import prefuse.data.query.NumberRangeModel;
import prefuse.data.tuple.TableTuple;
import prefuse.render.AbstractShapeRenderer;
import prefuse.render.AxisRenderer;
import prefuse.render.Renderer;
import prefuse.render.RendererFactory;
import prefuse.util.ColorLib;
import prefuse.util.PrefuseLib;
import prefuse.util.display.PaintListener;
import prefuse.util.ui.JRangeSlider;
import prefuse.util.ui.ValuedRangeModel;
import prefuse.visual.VisualItem;
import prefuse.visual.VisualTable;
import prefuse.visual.sort.ItemSorter;

/**
 * Visualisation von den Zugfahrten.
 * 
 */
public class LineVis extends JPanel {

	// Farbe, um einen Zug beim Mouseover zu highlighten
	private static final Color highlightColor = new Color(255, 0, 0);

	// Farbe, um einen Zug mit der Int-Farbenkodierung beim Mouseover zu highlighten
	private static final int highlightColorInt = ColorLib.rgb(250, 100, 0);
	
	// Farbe für Züge, die nicht beim MouseOver sind
	private static final int trainColor = ColorLib.rgb(50, 50, 125);
	
	// Farbe zum Highlighten einer Station
	private static final Color stationHighlightColor = new Color(0, 255, 0);
	
	// Farbe um die ausgewählten Züge zu highlighten
	private static final Color trainSelectedColor = new Color(255, 0, 0);

	// Standard Größe eines nuller Bounds (für die Tooltips, welche in der StationHighlightBounds berechnet werden)
	private static final Rectangle stationBounds = new Rectangle(10, 10);

	// Radius der den Hightlight Punkt anzeigt
	private static final int highlightRadius = 15;

	// Rand an den Yachsen für die Stationen
	private static final int yAxisBorder = 150;

	// Hier wird die Visualization gespeichert
	private static Visualization MyVis;

	// Hier wird die Display gespeichert
	private static LineVisDisplay d;

	// Renderers für die Striche und für die Highlight "Dots"
	private static TrainRenderer trainRenderer = new TrainRenderer();
	private static DotRenderer dotrenderer = new DotRenderer();

	// Hier ist das Display in dem die Züge angezeigt werden
	private static Display display;

	// Hier werden die Ranges für die Zeit und für die Distanz (Stationen) gespeichert
	private static NumberRangeModel TimeRange;
	private static NumberRangeModel LocationRange;
	
	// Das ChoiceFormat für die Stationen, damit aus der Station KM der richtige Name generiert wird
	private static ChoiceFormat stationsFormat;
	
	// Das TabPane für die PropertyChangeEvents über den Ladebalken
	private static JTabbedPane tabPane;

	private static boolean flipped = true;

	private static Table connectionsTable = null;
	private static Table stationsTable = null;
	private static Table trainsTable = null;
	private static Table datesTable = null;
	
	private static Vector selectedTrains = null;

	private static void pr(Object s) {
		System.out.println(s.toString());
	}

	/**
	 * Erstellt den RangeSlider für die Y Achse (Stationen)
	 * 
	 * @return RangeSlider (JRangeSlider)
	 */
	static JRangeSlider makeJRangeSlider_Y() {
		// Orientierung 0, Richtung 1
		final JRangeSlider jRangeSlider_Y = new JRangeSlider(d.toLay.getRangeModel().getMinimum(), d.toLay
				.getRangeModel().getMaximum(), d.toLay.getRangeModel().getMinimum(), d.toLay.getRangeModel()
				.getMaximum()
				- d.toLay.getRangeModel().getMinimum(), 0, 1);

		jRangeSlider_Y.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				if (!flipped) {
					d.toLay.getRangeModel().setValue(jRangeSlider_Y.getLowValue());
					d.toLay.getRangeModel().setExtent(jRangeSlider_Y.getHighValue() - jRangeSlider_Y.getLowValue());

					d.fromLay.getRangeModel().setValue(jRangeSlider_Y.getLowValue());
					d.fromLay.getRangeModel().setExtent(jRangeSlider_Y.getHighValue() - jRangeSlider_Y.getLowValue());
				} else {
					// When flipped, the slider is read from the top, so the window starts at
					// maximum - high. Example: max 200, low 50, high 120 gives value 80 and extent
					// 70.
					d.toLay.getRangeModel().setValue(jRangeSlider_Y.getMaximum() - jRangeSlider_Y.getHighValue());
					d.toLay.getRangeModel().setExtent(jRangeSlider_Y.getHighValue() - jRangeSlider_Y.getLowValue());

					d.fromLay.getRangeModel().setValue(jRangeSlider_Y.getMaximum() - jRangeSlider_Y.getHighValue());
					d.fromLay.getRangeModel().setExtent(jRangeSlider_Y.getHighValue() - jRangeSlider_Y.getLowValue());
				}
				// The whole "layout" list is needed because "update" does not recompute the Y
				// positions.
				MyVis.run("layout");
			}
		});

		return jRangeSlider_Y;
	}

	/**
	 * Action, um die Flip der Display vorzunehmen
	 * 
	 */
	private static class FlipDisplay extends GroupAction {
		public FlipDisplay(String group) {
			super(group);
		}

		public void run(double frac) {
			if(!flipped) return;
			Iterator it = ((VisualTable) MyVis.getGroup(m_group)).tuples();
			while (it.hasNext()) {
				VisualItem act = (VisualItem) it.next();

				// Mirrors around the display height, for example height 600 and y 100 gives 500.
				// toY gets the same treatment so that both ends of a segment stay on the same
				// side.
				act.setY(d.getHeight() - act.getY());
				act.setDouble("toY", d.getHeight() - act.getDouble("toY"));
			}
		}
	}

	/**
	 * Action, um nur Züge einer bestimmten Fahrtrichtung anzuzeigen
	 * 
	 */
	private static class Direction extends GroupAction {
		public static final int UPDOWN = 0;
		public static final int UP = 1;
		public static final int DOWN = 2;
		private int direction = UPDOWN;

		public Direction(String group, int dir) {
			super(group);
			direction = dir;
		}

		public void setDirection(int d) {
			direction = d;
		}

		public void run(double frac) {
			// Only items that are already visible are checked, so items hidden by BorderFilter
			// stay hidden. UP and DOWN compare station km values, because from/to have already
			// been converted.
			Iterator it = MyVis.visibleItems();
			while (it.hasNext()) {
				VisualItem act = (VisualItem) it.next();
				if (!act.isInGroup(m_group)) {
					continue;
				}

				int from = act.getInt("from");
				int to = act.getInt("to");

				switch (direction) {
				case UP:
					// UP means increasing km, for example from 10 to 40.
					act.setVisible(from < to);
					break;
				case DOWN:
					act.setVisible(from > to);
					break;
				default:
					act.setVisible(true);
					break;
				}
			}
		}
	};

	/**
	 * Nested Class um die Stationsnamen in der Y Achse korrekt anzuzeigen
	 * 
	 */
	private static class StationAxisLabelLayout extends Layout {
		private Table stationT;

		/**
		 * Stellt die Stationen dar als auch die Linien die entsprechend markieren, dass es diese Station ist
		 * 
		 * @param group
		 *            Gruppe in der die einzelnen Stationstabelle sitzt (im Zug Linien also)
		 * @param stations
		 *            Stationstabelle
		 */
		public StationAxisLabelLayout(String group, Table stations) {
			super(group);
			stationT = stations;
		}

		public void run(double frac) {
			Rectangle2D b = getLayoutBounds();

			// Iterator mit Stationen
			Iterator stations = stationT.tuples();

			// RangeModel für die Y Achse
			ValuedRangeModel range = d.toLay.getRangeModel();
			Integer HighValue = (Integer) range.getHighValue();
			Integer LowValue = (Integer) range.getLowValue();
			Integer span = HighValue - LowValue;

			int DisplayHeight = d.getHeight();

			VisualTable Axis = (VisualTable) MyVis.getGroup(m_group);
			Axis.clear();
			while (stations.hasNext()) {
				TableTuple actStation = (TableTuple) stations.next();

				double Y = 0;
				double actValue = actStation.getDouble("stationKM");

				// Check ob die Station noch im Draufsicht ist
				if (actStation.getDouble("stationKM") > HighValue
						|| actStation.getDouble("stationKM") < LowValue) {
					continue;
				}

				VisualItem actLabel = Axis.addItem();
				VisualItem actLine = Axis.addItem();

				// Label Teil
				actLabel.setStartVisible(true);
				actLabel.setEndVisible(true);
				actLabel.set(VisualItem.LABEL, actStation.getString("stationName"));
				actLabel.set("_value", actValue);

				actLabel.set(VisualItem.X, b.getMinX());
				// This maps km to pixels within the visible range. Example: high 100, low 0, maxY
				// 500, km 20 gives (100-20)*5 = 400. The range span must not be 0.
				Y = (HighValue - actValue) * (b.getMaxY() / span);
				if (flipped)
					Y = DisplayHeight - Y;

				// Offset der Labels relativ zur Linie
				FontMetrics fm = Renderer.DEFAULT_GRAPHICS.getFontMetrics(actLabel.getFont());
				// Labels sit half a font height above their line, and the first row moves by
				// another half. When flipped, the ends are pushed a full height inward so that
				// they stay inside the display.
				if (actStation.getRow() != stationT.getRowCount() - 1)
					Y -= fm.getHeight() / 2;
				if (actStation.getRow() == 0)
					Y -= fm.getHeight() / 2;

				if (flipped && actStation.getRow() == stationT.getRowCount() - 1)
					Y -= fm.getHeight();
				if (flipped && actStation.getRow() == 0)
					Y += fm.getHeight();

				actLabel.set(VisualItem.Y, Y);

				// Y Line Teil
				actLine.setStartVisible(true);
				actLine.setEndVisible(true);
				actLine.set("_value", actValue);
				// AxisRenderer zeichnet immer ein Label, die Linie bekommt ein leeres
				actLine.set(VisualItem.LABEL, "");

				// Except on the last row, the station line starts after the label text so that it
				// does not cross it.
				if (actStation.getRow() != stationT.getRowCount() - 1)
					actLine.set(VisualItem.X, b.getMinX()
							+ fm.stringWidth(actStation.getString("stationName")));
				else
					actLine.set(VisualItem.X, b.getMinX());

				actLine.set(VisualItem.X2, b.getMaxX());
				Y = (HighValue - actValue) * (b.getMaxY() / span);
				if (flipped)
					Y = DisplayHeight - Y;
				actLine.set(VisualItem.Y, Y);
				// Y and Y2 are equal, so each station line is horizontal.
				Y = (HighValue - actValue) * (b.getMaxY() / span);
				if (flipped)
					Y = DisplayHeight - Y;
				actLine.set(VisualItem.Y2, Y);
			}
		}
	}

	/**
	 * Nested Action Class um nach einem ändern der Ordinate die Endwerte korrekt zu verschieben,
	 * sodass nicht Züge quer übers Bild gehen
	 * 
	 */
	private static class YtoEndY extends GroupAction {

		public YtoEndY(String group) {
			super(group);
		}

		public void run(double frac) {
			VisualTable connections = (VisualTable) MyVis.getGroup(m_group);
			Iterator items = connections.tuples();

			// For jeden Zug in der Vis
			while (items.hasNext()) {
				VisualItem item = (VisualItem) items.next();
				
				// At this point Y still holds the position from the "to" axis, because fromLay has
				// not run yet. Saving it here is what keeps a separate end height for each
				// segment.
				item.setDouble("toY", item.getY());
			}
		}
	}

	/**
	 * Nested Action Class um bei der Berechnung der Koordinaten aussen am Rand aufzuhören
	 * 
	 */
	private static class BorderFilter extends GroupAction {

		public BorderFilter(String group) {
			super(group);
		}

		public void run(double frac) {
			Iterator items = ((VisualTable) MyVis.getGroup("data")).tuples();

			// Schau ob der Punkt irgendwo am Rand unbrauchbar ist und schmeiß ihn ggf. raus
			while (items.hasNext()) {
				VisualItem item = (VisualItem) items.next();

				// X comes from TimeLayout, so this must run after it. Segments that start left of
				// the station axis border or beyond the display width are hidden.
				if (item.getX() < yAxisBorder || item.getX() > MyVis.getDisplay(0).getWidth()) {
					item.setVisible(false);
				} else {
					item.setVisible(true);
				}
			}
		}
	}

	/**
	 * Nested Action Class um aus der eben erstellten, globalen Selectierten Trains Liste alle
	 * Züge die darin enhalten sind, zu highlighten
	 * 
	 */
	private static class SelectTrains extends GroupAction {

		/**
		 * Constructor
		 * 
		 * @param group
		 *            die Gruppe in die der Filterer den Fokus setzen soll
		 */
		public SelectTrains(String group) {
			super(group);
		}

		public void run(double frac) {
			Iterator items = ((VisualTable) MyVis.getGroup("data")).tuples();

			// Alle Markierungen zurücksetzen
			while (items.hasNext()) {
				VisualItem item = (VisualItem) items.next();
				
				item.setHighlighted(false);
			}
			
			// All highlight flags are cleared first and then rebuilt from selectedTrains. That
			// list must hold trainID Strings, and a train can span several connections.
			Iterator it = selectedTrains.iterator();
			while(it.hasNext()) {
				selectTrain((String) it.next(), true);
			}
		}
	}

	/**
	 * Nested Class um die Linie zwischen den Punkten auszuzeichnen
	 * 
	 */
	public static class TrainRenderer extends AbstractShapeRenderer {

		private FisheyeTimeScale timeScale = null;

		private boolean drawStations = true;

		public TrainRenderer() {

		}

		/**
		 * Setzen der TimeScale um die Pixelkoordinaten abzurufen.
		 * 
		 * @param ts
		 *            FisheyeTimeScale Objekt
		 */
		public void setTimeScale(FisheyeTimeScale ts) {
			timeScale = ts;
		}

		public void drawStations(boolean draw) {
			drawStations = draw;
		}

		/**
		 * Override, um nicht die Linie, sondern eine den ganzen Bounds abradeckende Rect zurückzugeben. Fuer die
		 * MouseOver Detection eben.
		 * 
		 * @param item
		 *            the item to compute the Shape for
		 */
		public Shape getShape(VisualItem item) {
			Rectangle rect = getRawShape(item).getBounds();

			// The extra 5 px of height makes segments that are almost horizontal easier to hit.
			rect.height += 5;

			// Near-vertical lines would be too thin to hover, so they are widened to 20 px and
			// shifted left by 8. Example: x 100, width 4 becomes 92–112.
			if (rect.width < 10) {
				rect.width = 20;
				rect.x -= 8;
			}

			return rect;
		}

		public Shape getTrainLine(VisualItem item) {
			return getRawShape(item);
		}

		/**
		 * Ausgabe einer Shape. Es wird ein Line2D mit den angegebenen Daten erstellt.
		 * 
		 * @see prefuse.render.AbstractShapeRenderer#getRawShape(prefuse.visual.VisualItem)
		 */
		protected Shape getRawShape(VisualItem item) {
			Line2D.Double line = new Line2D.Double();

			double x1 = item.getX();
			double y1 = item.getY();

			// This needs setTimeScale to have been called first. The segment end x is computed
			// from toTime at paint time and is not stored.
			double x2 = timeScale.getPixelForDate(item.getDate("toTime").getTime());
			double y2 = item.getDouble("toY");

			// NaN or infinite coordinates are replaced by 0 so that Line2D never gets them.
			if (Double.isNaN(x1) || Double.isInfinite(x1)) {
				x1 = 0;
			}
			if (Double.isNaN(y1) || Double.isInfinite(y1)) {
				y1 = 0;
			}
			if (Double.isNaN(x2) || Double.isInfinite(x2)) {
				x2 = 0;
			}
			if (Double.isNaN(y2) || Double.isInfinite(y2)) {
				y2 = 0;
			}

			line.setLine(x1, y1, x2, y2);

			return line;
		}

		/**
		 * Zeichnen der Line zwischen den beiden X und Y Koordinaten.
		 * 
		 * @see prefuse.render.AbstractShapeRenderer#drawShape(java.awt.Graphics2D, prefuse.visual.VisualItem,
		 *      java.awt.Shape)
		 */
		protected void drawShape(Graphics2D g, VisualItem item, Shape shape) {
			Color color = new Color(item.getStrokeColor());
			
			if (item.isHighlighted()) {
				color = trainSelectedColor;
			}
			
			g.setPaint(color);

			shape = getRawShape(item);
			g.draw(shape);

			VisualTable t = (VisualTable) MyVis.getGroup("data");

			// Consecutive rows with the same ID are treated as the legs of one connection. This
			// needs the table grouped by ID and in travel order.
			if (t.getRowCount() != item.getRow() + 1) {
				if (t.getInt(item.getRow() + 1, "ID") == item.getInt("ID")) {
					// This takes the next leg's line and moves its end onto this leg's end. The
					// result is the line drawn for the stop between the two legs.
					Line2D.Double line = (Line2D.Double) getRawShape(t.getItem(item.getRow() + 1));

					Line2D.Double actItem = (Line2D.Double) shape;

					line.x2 = actItem.x2;
					line.y2 = actItem.y2;

					g.draw(line);

					// Mittelpunkt des Halts zwischen zwei Teilstücken merken
					Point p = new Point((int) (line.x1 + (line.x2 - line.x1) / 2), (int) line.y1);

					// These points only exist after a paint. highlightSelectedStation uses them as
					// the hit position for intermediate stations.
					item.set("toPoint", p);
					t.getItem(item.getRow() + 1).set("fromPoint", p);

					double xdiff = (line.x1 - line.x2) / 2;

					// Dots appear when the train is hovered (stroke equals fill), selected, or
					// when station display is on.
					if (item.getStrokeColor() == item.getFillColor() || item.isHighlighted() || this.drawStations)
						g.fill(new Ellipse2D.Double(line.x1 - xdiff - 4, line.y2 - 4, 8, 8));
				} else {
					if (item.getStrokeColor() == item.getFillColor() || item.isHighlighted() || this.drawStations)
						g.fill(new Ellipse2D.Double(((Line2D) shape).getX2() - 4, ((Line2D) shape).getY2() - 4, 8, 8));
				}

				if (item.getRow() != 0) {
					if (t.getInt(item.getRow() - 1, "ID") != item.getInt("ID")) {
						if (item.getStrokeColor() == item.getFillColor() || item.isHighlighted() || this.drawStations)
							g.fill(new Ellipse2D.Double(((Line2D) shape).getX1() - 4, ((Line2D) shape).getY1() - 4, 8,
									8));
					}
				}
			} else {
				if (item.getStrokeColor() == item.getFillColor() || item.isHighlighted() || this.drawStations)
					g.fill(new Ellipse2D.Double(((Line2D) shape).getX2() - 4, ((Line2D) shape).getY2() - 4, 8, 8));
			}

		}

	}

	/**
	 * Nested Class um den Highlight zu zeichnen
	 * 
	 * @see AbstractShapeRenderer
	 */
	public static class DotRenderer extends AbstractShapeRenderer {
		/**
		 * Konstruktor
		 * 
		 */
		public DotRenderer() {
		}

		protected Shape getRawShape(VisualItem item) {
			// The diameter is 15 and highlightRadius/2 is integer division giving 7. Example: X2
			// 200 gives an ellipse spanning 193–208.
			return new Ellipse2D.Double(item.getDouble(VisualItem.X2) - highlightRadius / 2, item
					.getDouble(VisualItem.Y2)
					- highlightRadius / 2, highlightRadius, highlightRadius);
		}

		protected void drawShape(Graphics2D g, VisualItem item, Shape shape) {
			g.setPaint(highlightColor);
			g.fill(getRawShape(item));
		}
	}

	/**
	 * Markiert alle Teilstücke eines Zuges als ausgewählt oder nicht
	 * 
	 * @param ID
	 *            ID des Zuges
	 * @param highlight
	 *            ausgewählt oder nicht
	 */
	private static void selectTrain(String ID, boolean highlight) {
		VisualTable alltrains = (VisualTable) MyVis.getGroup("data");
		Iterator items = alltrains.tuples();

		// alle Züge raussuchen, die selbe ID haben
		while (items.hasNext()) {
			VisualItem act = (VisualItem) items.next();

			if (act.getString("trainID").equals(ID))
				act.setHighlighted(highlight);
		}
	}

	/**
	 * Färbt alle Teilstücke mit selber ID in der angegebenen Farbe
	 * 
	 * @param ID
	 *            ID der Verbindung
	 * @param color
	 *            Farbe
	 */
	private void highlightTrain(double ID, int color) {
		VisualTable alltrains = (VisualTable) MyVis.getGroup("data");
		Iterator items = alltrains.tuples();

		// alle Züge raussuchen, die selbe ID haben
		while (items.hasNext()) {
			VisualItem act = (VisualItem) items.next();

			if (act.getDouble("ID") == ID) {
				// Setting stroke and fill to the same value is the hover marker. drawShape paints
				// the station dots only when the two colors are equal. dehighlightTrain gives them
				// different values again.
				act.setStrokeColor(color);
				act.setFillColor(color);
			}
		}
	}

	/**
	 * Setzt alle Teilstücke mit selber ID auf die Standardfarbe zurück
	 * 
	 * @param ID
	 *            ID der Verbindung
	 */
	private void dehighlightTrain(double ID) {
		VisualTable alltrains = (VisualTable) MyVis.getGroup("data");
		Iterator items = alltrains.tuples();

		// alle Züge raussuchen, die selbe ID haben
		while (items.hasNext()) {
			VisualItem act = (VisualItem) items.next();

			if (act.getDouble("ID") == ID) {
				act.setStrokeColor(trainColor);
				act.setFillColor(0);
			}
		}
	}

	/**
	 * Schaltet alle Stations-IDs auf Stationskilometer um
	 * 
	 * @param t
	 *            Tabelle, auf dem die Operationen durchfuehrt werden
	 * @param stations
	 *            Stations Tabelle
	 */
	private void changeStationIDtoStationKM(Table t, Table stations) {
		Iterator it = t.tuples();

		while (it.hasNext()) {
			TableTuple act = (TableTuple) it.next();
			// This replaces station IDs with km values in place. It must run exactly once, because
			// running it again would look up km values as IDs.
			act.setInt("from", stations.getInt(searchTable(Integer.toString(act.getInt("from")),
					"stationID", stations), "stationKM"));
			act.setInt("to", stations.getInt(searchTable(Integer.toString(act.getInt("to")),
					"stationID", stations), "stationKM"));
		}
	}

	/**
	 * Sucht die Reihennummer nach der ID
	 * 
	 * @param ID
	 *            Zu suchender String (ID)
	 * @return Rownummer (int)
	 */
	public int searchTable(String ID, String IDColumn, Table t) {
		Iterator it = t.tuples();

		while (it.hasNext()) {
			Tuple act = (Tuple) it.next();

			if (act.getString(IDColumn).equals(ID)) {
				return act.getRow();
			}
		}
		// Wenn nix gefunden wurde
		return 0;
	}

	/**
	 * Setzt die von den Hover-Events 'x' und 'y' Daten in die Highlight Tabelle.
	 * 
	 * @param X
	 *            kartesische X - Koordinate
	 * @param Y
	 *            kartesische Y - Koordinate
	 */
	private void setHighlight(double X, double Y) {
		VisualTable hi = (VisualTable) MyVis.getGroup("highlight");
		hi.setDouble(0, VisualItem.X2, X);
		hi.setDouble(0, VisualItem.Y2, Y);
	}

	/**
	 * Liefert bei Übergabe eines VisualItems einer beliebigen Linie, die das Rect für die FromStation zurückliefert.
	 * Wenn ein Verbindungsteilstück im vorhinein schon existiert, wird der From-Point für die FromStation genommen
	 * Wenn es kein x-1-ID Zug existiert, wird das Rect einfach unter den Start/Ziel-Punkte der Linie genommen
	 * 
	 * @param item
	 *            VisualItem
	 * @return (Rectangle) Rect
	 */
	private Rectangle getFromStationBounds(VisualItem item) {
		Rectangle rect = new Rectangle(stationBounds);

		Table t = item.getTable();

		if (item.getRow() != 0
				&& item.getString("connectionID").equals(t.getString(item.getRow() - 1, "connectionID"))) {
			VisualItem previous = (VisualItem) t.getTuple(item.getRow() - 1);

			Line2D line = (Line2D) trainRenderer.getTrainLine(previous);

			rect.x = (int) (line.getX2() + (item.getX() - line.getX2()) / 2);
			rect.y = (int) item.getY();

			rect.x -= rect.width / 2;
			rect.y -= rect.height / 2;
		} else {
			rect.x = (int) item.getX() - rect.width / 2;
			rect.y = (int) item.getY() - rect.height / 2;
		}

		return rect;
	}

	/**
	 * Methode, um die ToolTips der Stationen zu verwalten
	 * 
	 * @param to
	 * @param from
	 * @param d
	 * @param fromto
	 */
	private void setToolTipforStation(VisualItem to, VisualItem from, Display d, boolean fromto) {
		String tipText = "";

		// A missing "to" leg means this is the departure station (departure time only). A missing
		// "from" leg means the arrival station. Both present means an intermediate stop with both
		// times.
		if (to == null) {
			// from/to hold km at this point, so the station row is looked up by stationKM and not
			// by ID. Each "~" in the info becomes a line break.
			String stationInfo = stationsTable.getString(searchTable(Integer
					.toString(from.getInt("from")), "stationKM", stationsTable),
					"stationInfo");
			stationInfo = stationInfo.replaceAll("~", "<br> - ");

			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			tipText = "<HTML><span style=\"font-family:arial\">"
					+ "<b>"
					+ "<font size=\"+1\">"
					+ stationsFormat.format(from.getInt("from"))
					+ "</font>"
					+ "<br>"
					+ "&nbsp;&nbsp;"
					+ Functions.getFieldforID(from.getString("trainID"), "trainID",
							"trainName", trainsTable) + "</b>" + "<br>" + "<hr>" + "- Ab: "
					+ dateFormat.format(from.getDate("fromTime")) + "<hr>" + "  - " + stationInfo
					+ "</span>" + "</HTML>";
		} else if (from == null) {
			String stationInfo = stationsTable.getString(searchTable(Integer.toString(to.getInt("to")),
					"stationKM", stationsTable), "stationInfo");
			stationInfo = stationInfo.replaceAll("~", "<br> - ");

			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			tipText = "<HTML><span style=\"font-family:arial\">" + "<b>" + "<font size=\"+1\">"
					+ stationsFormat.format(to.getInt("to")) + "</font>" + "<br>" + "&nbsp;&nbsp;"
					+ Functions.getFieldforID(to.getString("trainID"), "trainID",
							"trainName", trainsTable) + "</b>" + "<br>" + "<hr>" + "- An: "
					+ dateFormat.format(to.getDate("toTime")) + "<hr>" + "  - " + stationInfo
					+ "</span>" + "</HTML>";
		} else {
			String stationInfo = stationsTable.getString(searchTable(Integer
					.toString(from.getInt("from")), "stationKM", stationsTable),
					"stationInfo");
			stationInfo = stationInfo.replaceAll("~", "<br> - ");

			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			tipText = "<HTML><span style=\"font-family:arial\">"
					+ "<b>"
					+ "<font size=\"+1\">"
					+ stationsFormat.format(from.getInt("from"))
					+ "</font>"
					+ "<br>"
					+ "&nbsp;&nbsp;"
					+ Functions.getFieldforID(to.getString("trainID"), "trainID",
							"trainName", trainsTable) + "</b>" + "<br>" + "<hr>" + "- An: "
					+ dateFormat.format(to.getDate("toTime")) + "<br>" + "- Ab: "
					+ dateFormat.format(from.getDate("fromTime")) + "<hr>" + "  - " + stationInfo
					+ "</span>" + "</HTML>";
		}

		d.setToolTipText(tipText);
	}

	/**
	 * Methode um den Punkt für die Station unter dem Mausicon zu highlighten.
	 * 
	 * @param e
	 * @param d
	 * @return
	 */
	private VisualItem highlightSelectedStation(MouseEvent e, Display d) {
		Iterator it = MyVis.visibleItems("data");
		Rectangle bound = new Rectangle(stationBounds);

		VisualTable t = (VisualTable) MyVis.getGroup("data");

		while (it.hasNext()) {
			VisualItem act = (VisualItem) it.next();

			// A fromPoint is only set when the previous row belongs to the same ID, so row - 1
			// here is the leg that arrives.
			if (act.get("fromPoint") != null) {
				bound.x = ((Point) act.get("fromPoint")).x;
				bound.y = ((Point) act.get("fromPoint")).y;
				bound.x -= bound.width / 2;
				bound.y -= bound.height / 2;
				if (bound.contains(e.getPoint())) {
					setHighlight(bound.x + bound.width / 2, bound.y + bound.height / 2);
					setToolTipforStation(t.getItem(act.getRow() - 1), act, d, true);
					return act;
				} else {
					// Each miss parks the dot off screen at -100. It stays visible only when a hit
					// returns.
					setHighlight(-100, -100);
				}
			} else {
				bound.x = (int) act.getX() - (bound.width / 2);
				bound.y = (int) act.getY() - (bound.height / 2);
				if (bound.contains(e.getPoint())) {
					setHighlight(bound.x + bound.width / 2, bound.y + bound.height / 2);
					setToolTipforStation(null, act, d, true);
					return act;
				} else {
					setHighlight(-100, -100);
				}
			}

			if (act.get("toPoint") != null) {
				bound.x = ((Point) act.get("toPoint")).x;
				bound.y = ((Point) act.get("toPoint")).y;
				bound.x -= bound.width / 2;
				bound.y -= bound.height / 2;
				if (bound.contains(e.getPoint())) {
					setHighlight(bound.x + bound.width / 2, bound.y + bound.height / 2);
					setToolTipforStation(act, t.getItem(act.getRow() + 1), d, true);
					return act;
				} else {
					setHighlight(-100, -100);
				}
			} else {
				// Without a toPoint this is the last leg, so the hit target is the end of its
				// line.
				Line2D line = (Line2D) trainRenderer.getTrainLine(act);
				bound.x = (int) line.getX2() - (bound.width / 2);
				bound.y = (int) line.getY2() - (bound.height / 2);

				if (bound.contains(e.getPoint())) {
					setHighlight(bound.x + bound.width / 2, bound.y + bound.height / 2);
					setToolTipforStation(act, null, d, true);
					return act;
				} else {
					setHighlight(-100, -100);
				}
			}
		}

		return null;
	}

	/**
	 * Konstruktor
	 * 
	 * @param connections
	 *            Tabelle, mit allen Verbindunge
	 * @param stations
	 *            Tabelle mit allen Stationen
	 * @param trains
	 *            Tabelle mit allen Zuegen
	 */
	public LineVis(final Table connections, final Table stations, final Table trains, final Table dates, Vector _selectedTrains, JTabbedPane _tabPane) {
		super(new BorderLayout());

		// TabPane, um Ladebalken in der unteren Leiste anzuzeigen
		tabPane = _tabPane;
		
		// Table mit allen Terminen - aus der wird dann der Name generiert -> schaut in wievielen Terminen welcher Zug vorkommt
		datesTable = dates;
		
		// Globale Liste mit Ids
		selectedTrains = _selectedTrains;
		
		// Erstelle die spezielle Tabelle, in der zwar nur die Verbindungen, aber jene mit allem hätte, was das Prozess
		// braucht
		connectionsTable = Functions.makeData(connections, stations, trains, dates);
		// Three progress steps are sent here and one inside LineVisDisplay, each with 7 as the new
		// value.
		tabPane.firePropertyChange("_PUSHPROGRESS_", 0, 7);

		// IDs in stationKM ändern, damit Orientierung fertig ist.
		changeStationIDtoStationKM(connectionsTable, stations);

		// Ein paar Columns hizuzufügen
		connectionsTable.addColumn("fromPoint", Point.class, null);
		connectionsTable.addColumn("toPoint", Point.class, null);

		stationsTable = stations;
		trainsTable = trains;

		// Hole die Stationen kilometer
		double stationKMs[] = new double[stations.getRowCount()];
		for (int i = 0; i < stationKMs.length; i++) {
			stationKMs[i] = stations.getInt(i, "stationKM");
		}

		// Hole die Stationsnamen
		String stationNames[] = new String[stationKMs.length];
		for (int j = 0; j < stationNames.length; j ++) {
			stationNames[j] = stations.get(j, "stationName").toString();
		}

		// generiere aus einem Array mit KMs und eins mit Stationsnamen das ChoiceFormat
		stationsFormat = new ChoiceFormat(stationKMs, stationNames);

		// Display erstellen, mit den Daten füttern und Visualisierung holen
		d = new LineVisDisplay(connectionsTable, stationsTable);
		// Many static helpers read MyVis and d, so only one LineVis at a time keeps consistent
		// state.
		MyVis = d.getVisualization();
		tabPane.firePropertyChange("_PUSHPROGRESS_", 0, 7);

		// Erstelle Highlight Tabelle
		Schema s = PrefuseLib.getVisualItemSchema();
		s.addColumn(VisualItem.X2, double.class);
		s.addColumn(VisualItem.Y2, double.class);

		Table highlight = s.instantiate();

		// Erstelle 2 Zeilen
		highlight.addRow();
		highlight.addRow();

		// Only row 0 is moved by setHighlight. Both rows start off screen at -100.
		Tuple tuple = highlight.getTuple(0);
		tuple.set(VisualItem.X2, -100.0);
		tuple.set(VisualItem.Y2, -100.0);

		tuple = highlight.getTuple(1);
		tuple.set(VisualItem.X2, -100.0);
		tuple.set(VisualItem.Y2, -100.0);

		MyVis.addTable("highlight", highlight);
		tabPane.firePropertyChange("_PUSHPROGRESS_", 0, 7);

		// Hover Event für Koordinaten im Display, PropertyChangeEvents für das TabPane, etc...
		Control hoverControl = new ControlAdapter() {
			VisualItem lastitem = null;

			public void mouseMoved(MouseEvent e) {
				VisualItem selected = highlightSelectedStation(e, d);

				if (selected != null) {
					if (lastitem != null && selected.getDouble("ID") != lastitem.getDouble("ID"))
						dehighlightTrain(lastitem.getDouble("ID"));
					highlightTrain(selected.getDouble("ID"), highlightColorInt);

					lastitem = selected;
				} else {
					if (lastitem != null) {
						// The train is released and the dot parked when the pointer leaves all
						// stations.
						dehighlightTrain(lastitem.getDouble("ID"));

						setHighlight(-100, -100);
						dehighlightTrain(lastitem.getDouble("ID"));

						d.setToolTipText(null);
						lastitem.getVisualization().repaint();
					}

					lastitem = null;
				}

			}

			public void itemEntered(VisualItem item, MouseEvent e) {
				if (item.isInGroup("data")) {
					// The old train is released only when the hover moves to a different
					// connection ID.
					if (lastitem != null && item.getDouble("ID") != lastitem.getDouble("ID"))
						dehighlightTrain(lastitem.getDouble("ID"));

					itemMoved(item, e);
				}
			}

			public void itemMoved(VisualItem item, MouseEvent e) {
				if (item.isInGroup("data")) {
					lastitem = item;

					highlightTrain(item.getDouble("ID"), highlightColorInt);

					String trainInfo = Functions.getFieldforID(item.getString("trainID"),
							"trainID", "trainInfo", trainsTable).toString();
					trainInfo = trainInfo.replaceAll("~", "<br> -");
					// The last two characters are cut off, so trainInfo must be at least 2
					// characters long.
					trainInfo = trainInfo.substring(0, trainInfo.length() - 2);

					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
					String tipText = "<HTML><span style=\"font-family:arial\">"
							+ "<b>"
							+ "<font size=\"+1\">"
							+ Functions.getFieldforID(item.getString("trainID"), "trainID",
									"trainName", trainsTable) + "</font>" + "</b>"
							+ "&nbsp;&nbsp;&nbsp;"
							+ dateFormat.format(connectionsTable.get(searchTable(item.getString("ID"),
									"ID", connectionsTable), "fromTime")) + " - "
							+ dateFormat.format(connectionsTable.get(
									Functions.searchLast("ID", item.getString("ID"), connectionsTable),
									"toTime")) + "<br>" + "<b>" + "&nbsp;&nbsp;"
							+ stationsFormat.format(connectionsTable.get(searchTable(item.getString("ID"),
									"ID", connectionsTable), "from"))
							+ " - "
							+ stationsFormat.format(connectionsTable.get(
									Functions.searchLast("ID", item.getString("ID"), connectionsTable),
									"to")) + "</b>" + "</span><br>" + "<hr>" 
									+ "  - " + trainInfo 
									+ "<hr>" + "&nbsp;&nbsp;"+ Functions.trainOnDateInfo(item.getString("connectionID"), datesTable) + "</span>" + "</HTML>";

					d.setToolTipText(tipText);
					highlightSelectedStation(e, d);
					item.getVisualization().repaint();
				}
			}

			public void itemClicked(VisualItem item, MouseEvent e) {
				if (!SwingUtilities.isLeftMouseButton(e))
					return;

				// A click on the highlight dot counts as a click on the train last hovered.
				if (item.isInGroup("highlight"))
					item = lastitem;

				if (!item.isInGroup("data"))
					return;

				if (e.getClickCount() == 1) {
					// A single left click toggles both the highlight and membership in the shared
					// selectedTrains list.
					selectTrain(item.getString("trainID"), !item.isHighlighted());	
					
					if(selectedTrains.contains(item.getString("trainID"))) {
						selectedTrains.remove(item.getString("trainID"));
					} else {
						selectedTrains.add(item.getString("trainID"));
					}
					
					// Three getParent() steps from the display reach the container that holds this
					// panel: JPanelVis, then this panel, then its parent. The listener on this
					// panel sees the event only if that container passes it back.
					d.getParent().getParent().getParent().firePropertyChange("_REPAINT_", 0L, 1L);
				}
			}
		};

		d.addControlListener(hoverControl);

		// PropertyChange Listener, um je nach Event Dinge zu tun
		this.addPropertyChangeListener(new PropertyChangeListener() {
			private boolean addBorder = false;

			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("_REPAINT_")) {
					MyVis.run("update");
				}

				if (evt.getPropertyName().equals("_SETSORT_")) {
					int sort = (int) Functions.object2Long(evt.getNewValue());

					// 0 selects the flipped view and 1 the normal one. Other values leave it
					// unchanged.
					if (sort == 0) {
						flipped = true;
					}
					if (sort == 1) {
						flipped = false;
					}
					MyVis.run("layout");
				}

				if (evt.getPropertyName().equals("_FISHEYE_")) {
					double fisEye = Functions.object2Long(evt.getNewValue());

					// The value is in thousandths, for example 500 gives an intensity of 0.5.
					d.timeScale.setFisheyeIntensity(fisEye / 1000);
				}

				if (evt.getPropertyName().equals("_STARTDATE_")) {
					// 1337 als alter Wert markiert Events, die vom Display selbst kommen
					if(Functions.object2Long(evt.getOldValue()) == 1337) return;
					long newVal = Functions.object2Long(evt.getNewValue());
					long endDate = d.timeScale.getEndDate();
					// The start moves back by yAxisBorder pixels' worth of time, so the requested
					// date lands at the axis border rather than the left edge. Example: 60,000
					// ms/px × 150 = 9,000,000 ms, which is 2.5 h earlier.
					d.timeScale.changeInterval(newVal - (d.timeScale.getMillisPerPixel()*yAxisBorder), endDate);
				}

				if (evt.getPropertyName().equals("_ENDDATE_")) {
					long startDate = d.timeScale.getStartDate();
					d.timeScale.changeInterval(startDate, Functions.object2Long(evt.getNewValue()));
				}

				if (evt.getPropertyName().equals("_SETDIRECTION_")) {
					int direction = (int) Functions.object2Long(evt.getNewValue());

					d.dir.setDirection(direction);
					MyVis.run("update");
				}

				if (evt.getPropertyName().equals("_SHOWSTATIONS_")) {
					long newVal = Functions.object2Long(evt.getNewValue());

					// Only 1 turns station dots on. Any other value turns them off.
					trainRenderer.drawStations(newVal == 1);
					MyVis.run("update");
				}
			}
		});

		// jetzt kommt alles so dahin
		JPanel JPanelVis = new JPanel();
		JPanelVis.setLayout(new BorderLayout());

		JPanelVis.add(d, BorderLayout.CENTER);

		TimeScaleHeader tsh = new TimeScaleHeader(d.timeScale);
		JPanelVis.add(tsh, BorderLayout.NORTH);

		StatusBar statusBar = new StatusBar(d.timeScale);
		statusBar.add(Box.createHorizontalStrut(20));
		JPanelVis.add(statusBar, BorderLayout.SOUTH);

		JPanelVis.add(makeJRangeSlider_Y(), BorderLayout.EAST);

		add(JPanelVis, BorderLayout.CENTER);

		// Layout starten
		MyVis.run("layout");
	}

	/**
	 * Erstellt meine word geile spezielle Display
	 * 
	 * @see Display
	 * 
	 */
	private class LineVisDisplay extends Display {
		private static final String DATA = "data";

		private FisheyeTimeScale timeScale = null;
		private LineTimeScalePainter timeScalePainter = null;
		private BarChartVis.MouseTrackerBarChart mouseTracker = null;

		private StationAxisLabelLayout yAxis = null;
		private Direction dir = null;

		private AxisLayout toLay;
		private AxisLayout fromLay;

		/**
		 * Setzt das ToolTip auf mein fancy ToolTip
		 * 
		 * @return (JToolTip) ToolTip
		 */
		public JToolTip createToolTip() {
			JToolTip jToolTip = new JToolTip();
			jToolTip.setBackground(Color.LIGHT_GRAY);

			return jToolTip;
		}

		/**
		 * Verschiebt das Bild dem Mauszeiger nach.
		 * 
		 * @see prefuse.Display
		 */
		public synchronized void pan(double dx, double dy) {
			panAbs(dx, dy);
		}

		/**
		 * Verschiebt das Bild dem Mauszeiger nach.
		 * 
		 * @see prefuse.Display
		 */
		public synchronized void panAbs(double dx, double dy) {
			if (timeScale != null) {

				// Alte Zeit holen, neue Zeit berechnen
				long oldStartDate = timeScale.getStartDate();
				long oldEndDate = timeScale.getEndDate();

				// Pixels times milliseconds per pixel, with the fraction of dx truncated. Example:
				// 1000 ms/px and dx 30 move both ends 30,000 ms earlier.
				long diffMillis = timeScale.getMillisPerPixel() * (int) dx;

				long newStartDate = oldStartDate - diffMillis;
				long newEndDate = oldEndDate - diffMillis;

				// Changes feuern..
				timeScale.setStartDate(newStartDate);
				d.getParent().getParent().getParent().firePropertyChange("_STARTDATE_", 1337L, newStartDate);

				timeScale.setEndDate(newEndDate);
				d.getParent().getParent().getParent().firePropertyChange("_ENDDATE_", oldEndDate, newEndDate);
			}
		}

		/**
		 * Zoomt und verschiebt das Bild entsprechend den Mauszeigerkoordinaten.
		 * 
		 * @see prefuse.Display
		 */
		public synchronized void zoom(Point2D p, double scale) {
			zoomAbs(p, scale);
		}

		/**
		 * Zoomt und verschiebt das Bild entsprechend den Mauszeigerkoordinaten.
		 * 
		 * @see prefuse.Display
		 */
		public synchronized void zoomAbs(Point2D p, double scale) {
			if (timeScale != null) {
				Date oldStartDate = new Date(timeScale.getStartDate());
				Date oldEndDate = new Date(timeScale.getEndDate());

				// Zoom only rescales the time axis. Point p is not used.
				timeScale.zoom(scale);

				Date newStartDate = new Date(timeScale.getStartDate());
				Date newEndDate = new Date(timeScale.getEndDate());

				d.getParent().getParent().getParent().firePropertyChange("_STARTDATE_", 1337L,
						newStartDate.getTime());
				d.getParent().getParent().getParent().firePropertyChange("_ENDDATE_", oldEndDate.getTime(),
						newEndDate.getTime());
			}
		}

		/**
		 * Konstruktor
		 * 
		 * Erstellt die Visualisierung, ruft diverse Renderer auf, zB. dem sehr fancy TrainRenderer.
		 * 
		 * @param data
		 *            Connections Table Table
		 */
		public LineVisDisplay(Table data, Table stations) {
			super(new Visualization());
			this.setHighQuality(true);

			GregorianCalendar today = new GregorianCalendar();
			// The range is padded by 30 minutes on each side (1,800,000 ms). Before layout the
			// width is 0, so componentResized sets the real width later.
			timeScale = new FisheyeTimeScale(Functions.getEarliestDate(data, today).getTime().getTime() - 1000 * 60
					* 30, Functions.getLatestDate(data, today).getTime().getTime() + 1000 * 60 * 30, this.getWidth() - 1);

			// A resize changes the scale and keeps the date range.
			timeScale.setAdjustDateRangeOnResize(false);

			timeScale.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					LineVisDisplay.this.getVisualization().run("update");
				}
			});

			// Detect resizing
			addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					timeScale.setDisplayWidth(LineVisDisplay.this.getWidth() - 1);
					LineVisDisplay.this.getVisualization().run("layout");
				}
			});

			// Mouse-Steuerung
			addControlListener(new PanControl());
			addControlListener(new ZoomControl());

			// Eigene Klassen, um (das Geile) beim Display zu verändern
			timeScalePainter = new LineTimeScalePainter(this, yAxisBorder);
			timeScalePainter.setTimeScale(timeScale);
			mouseTracker = new BarChartVis.MouseTrackerBarChart(this, timeScale, false);

			// This replaces the static renderer. The factory and the hover code read the field at
			// call time, so they use this instance with its time scale.
			trainRenderer = new TrainRenderer();
			trainRenderer.setTimeScale(timeScale);

			// Den richtigen Renderer für die Items auswählen
			RendererFactory ref = new RendererFactory() {

				AxisRenderer arY = new AxisRenderer(Constants.LEFT, Constants.TOP);

				public Renderer getRenderer(VisualItem item) {

					// "ylab" uses the axis renderer and "highlight" uses the dot. Everything else
					// is drawn as a train.
					return item.isInGroup("ylab") ? arY : item.isInGroup("highlight") ? dotrenderer : trainRenderer;
				}
			};

			getVisualization().setRendererFactory(ref);

			// Events
			addPaintListener(new PaintListener() {
				/** @see prefuse.util.display.PaintListener#postPaint(prefuse.Display, java.awt.Graphics2D) */
				public void postPaint(Display d, Graphics2D g) {
					mouseTracker.paintTimeAtPosition(g);
					g.setColor(new Color(100, 100, 100));
					// This draws a 2 px separator at the station axis border (x 149–150).
					g.fillRect(yAxisBorder - 1, 0, 2, getHeight());
				}

				/** @see prefuse.util.display.PaintListener#prePaint(prefuse.Display, java.awt.Graphics2D) */
				public void prePaint(Display d, Graphics2D g) {
					// The time grid is painted in screen coordinates, and then the display
					// transform is restored for the items.
					g.transform(d.getInverseTransform());
					timeScalePainter.paint(g);
					g.transform(d.getTransform());
				}
			});

			// This must be added before addTable so that the visual table gets the toY column.
			data.addColumn("toY", double.class, 0);

			// Tabelle der Visualisierung hinzufügen
			getVisualization().addTable(DATA, data);
			tabPane.firePropertyChange("_PUSHPROGRESS_", 0, 7);

			// Erstelle RangeModels, um die Werte für die Ordinaten einzustellen
			NumberRangeModel stationRange = new NumberRangeModel(0, stations.getInt(stations.getRowCount() - 1,
					"stationKM"), 0, stations.getInt(stations.getRowCount() - 1, "stationKM"));

			// Layout entlang der Y Achse (Achse 1)
			toLay = new AxisLayout(DATA, "to", Constants.Y_AXIS);
			fromLay = new AxisLayout(DATA, "from", Constants.Y_AXIS);

			toLay.setRangeModel(stationRange);
			fromLay.setRangeModel(stationRange);

			// Direction
			dir = new Direction(DATA, Direction.UP);

			getVisualization().addTable("ylab", PrefuseLib.getAxisLabelSchema());
			yAxis = new StationAxisLabelLayout("ylab", stations);

			// Layouts starten. Hier erstmal die Einsortierung
			ActionList layout = new ActionList();

			// These reset all colors, so any hover highlight is lost on each layout.
			layout.add(new ColorAction(DATA, VisualItem.FILLCOLOR, ColorLib.rgb(0, 0, 0)));
			layout.add(new ColorAction(DATA, VisualItem.STROKECOLOR, trainColor));
			layout.add(toLay);
			// The order matters here. toLay puts the "to" station into Y, YtoEndY copies it into
			// toY, and then fromLay overwrites Y with the "from" station. If these steps are
			// swapped, every segment becomes flat.
			layout.add(new YtoEndY(DATA));
			layout.add(fromLay);
			layout.add(new TimeLayout(DATA, "fromTime", timeScale));
			layout.add(yAxis);
			layout.add(new BorderFilter(DATA));
			layout.add(dir);
			layout.add(new SelectTrains(DATA));
			// The flip runs last, once per layout, after both Y and toY are set. The "update" list
			// leaves out the flip and both axis layouts on purpose, because running the flip on
			// positions that are already flipped would mirror them back.
			layout.add(new FlipDisplay(DATA));
			// Repaint starten
			layout.add(new RepaintAction());

			getVisualization().putAction("layout", layout);

			// Update ohne neue Y Berechnung
			ActionList update = new ActionList();

			update.add(new TimeLayout(DATA, "fromTime", timeScale));
			update.add(yAxis);
			update.add(new BorderFilter(DATA));
			update.add(new SelectTrains(DATA));
			update.add(dir);
			// Repaint starten
			update.add(new RepaintAction());

			getVisualization().putAction("update", update);

			// Zeichenreihenfolge: Highlight über Zügen über Achse
			setItemSorter(new ItemSorter() {
				public int score(VisualItem item) {
					// A higher score is painted later, so the dot sits over trains and trains over
					// the axis.
					if (item.isInGroup(DATA))
						return 2;
					if (item.isInGroup("highlight"))
						return 3;
					return 1;
				}
			});

			addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					timeScale.setDisplayWidth(getWidth() - 1);
				}
			});
		}
	}
}
