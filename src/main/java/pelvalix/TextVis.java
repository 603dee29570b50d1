/*
 * Builds a day-by-day text timetable inside a Swing panel from prefuse tables of connections,
 * stations, trains and dates. The constructor merges those tables into one `data` table, then
 * creates the inner `Steuerleiste`, which lays out this panel around a read-only text pane. A
 * property-change listener keeps the outer fields `fromDate`, `toDate` and `direction` up to date
 * and, after each event, asks `Steuerleiste.actionPerformed` to rebuild the whole text. That
 * method clears the pane and calls `searchForTrains` once per calendar day. `searchForTrains`
 * appends a heading plus one space-padded line per matching row, using `fillup` for column widths.
 */
package pelvalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import prefuse.data.Table;

/*
 * Diese Klasse erstellt und verwaltet die Textansicht.
 */
public class TextVis extends JPanel{

	/**
	 * Merged table read row by row in `searchForTrains` through the columns `fromTime`, `toTime`,
	 * `trainName`, `fromName`, `toName`, `fromKm` and `toKm`.
	 */
	private Table data = null;
	
	
	/**
	 * Both bounds start at construction time, not at midnight, until a date event arrives and
	 * normalises them.
	 */
	Date fromDate = new Date();
	Date toDate = new Date();
	/**
	 * Selects which rows are shown: 0 shows every row of the day, 1 only rows with `fromKm <=
	 * toKm`, 2 only rows with `fromKm >= toKm`; any other value shows only the day headings.
	 */
	int direction = 0;
	
	public TextVis(Table connections, Table stations, Table trains, Table dates){
		
		// Each step takes the result of the previous one, so this order decides which columns
		// exist when later steps and `searchForTrains` read them.
		connections = Functions.deleteStopOvers(connections);
		data = Functions.makeData(connections, stations, trains, dates);
		data = Functions.addTrainInfo(data, trains);
		data = Functions.addStationNames(data, stations);
		
		// Creating this also installs the layout and components on this panel; the listener below
		// keeps the reference and reuses the same pane for every redraw.
		Steuerleiste steuer = new Steuerleiste();
		
		//PropertyListener fuer das Start- und das Enddatum sowie die Richtung
		addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt){
				
			// Keeps only the day of the new start value and sets the clock to 00:00:00 so the
			// first day counts in full; `set` does not touch milliseconds, so a value at
			// 14:30:12.345 becomes 00:00:00.345.
			if(evt.getPropertyName().equals ("_STARTDATE_")){
				GregorianCalendar tempD = new GregorianCalendar();
				tempD.setTimeInMillis(Functions.object2Long(evt.getNewValue()));
				tempD.set(tempD.get(Calendar.YEAR), tempD.get(Calendar.MONTH), tempD.get(Calendar.DAY_OF_MONTH), 
						0, 0, 0);
				
					fromDate = tempD.getTime();
				}
			// The end value is moved to 23:59:59 of its day, so the day loop in `actionPerformed`
			// still visits that last day.
			if(evt.getPropertyName().equals("_ENDDATE_")){
				GregorianCalendar tempD = new GregorianCalendar();
				tempD.setTimeInMillis(Functions.object2Long(evt.getNewValue()));
				tempD.set(tempD.get(Calendar.YEAR), tempD.get(Calendar.MONTH), tempD.get(Calendar.DAY_OF_MONTH), 
						23, 59, 59);
				
					toDate = tempD.getTime();
				}
			if(evt.getPropertyName().equals("_SETDIRECTION_")){
				// The new value is read as a long and narrowed to int; only 0, 1 and 2 select rows
				// in `searchForTrains`.
				direction = (int) Functions.object2Long(evt.getNewValue());
				}
		
			// Runs after every property change this panel fires, whatever its name, so each event
			// redraws the full range with the current field values.
			steuer.actionPerformed(fromDate, toDate, direction);
}
		});
		
	}
	
	
	public class Steuerleiste{


		JLabel Einleitung = new JLabel ("Spezifizieren Sie ein Datum oder einen Zeitraum");
		JLabel Datumausgewählt = new JLabel ("Sie haben folgenden Zeitraum ausgewählt:");
		JLabel Datumausgabe = new JLabel();
		
		Date SelectedDate;
		String SelectedfromDateString;
		String SelectedtoDateString;

		JTextPane Ergebnis;
		Document doc;

		String Begruessung;
		String Menueleiste;
		String Zugbezeichnung;
		String Datumergebnis;
		String Datumergebnis2;
		String Abfahrtsort;
		String Ankunftsort;

		Steuerleiste (){
			
		
			Color ErgebnisFarbe = new Color(204, 204, 204);
			Ergebnis = new JTextPane();
			Ergebnis.setEditable(false);
			Ergebnis.setContentType("text/html");
			Ergebnis.setBackground(ErgebnisFarbe);
			// Declared final so the resize listener below can change its preferred size.
			final JScrollPane ScrollPane = new JScrollPane(Ergebnis);
			ScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			ScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			ScrollPane.setPreferredSize(new Dimension(700, 310));
			TextVis.this.addComponentListener(new ComponentAdapter(){
				@Override
				public void componentResized(ComponentEvent e){
					int breite = TextVis.this.getWidth();
					int hoehe = TextVis.this.getHeight();
					// The scroll pane follows the panel size, minus 50 wide and 60 high, only when
					// the width is not 744 and the height is not 372; if either one matches, the
					// previous size stays.
					if(breite != 744 && hoehe != 372){
					ScrollPane.setPreferredSize(new Dimension(TextVis.this.getWidth()-50, TextVis.this.getHeight()-60));
					}
				}
			});
			
			
			// The string constraints "Center", "North" and "South" below rely on this
			// BorderLayout.
			TextVis.this.setLayout(new BorderLayout());
			
			JPanel NorthPanel = new JPanel();
			JPanel CenterPanel = new JPanel();
			JPanel SouthPanel = new JPanel();
			
			NorthPanel.add(Einleitung);
			SouthPanel.add(Datumausgewählt);
			SouthPanel.add(Datumausgabe);
			CenterPanel.add(ScrollPane);
			
			TextVis.this.add("Center", CenterPanel );
			TextVis.this.add("North", NorthPanel);
			TextVis.this.add("South", SouthPanel);
			
		}
				
		/**
		 * Clearing first means each call replaces the old text instead of appending to it.
		 * Example: start at day 1 00:00 and end at day 3 23:59:59 gives three passes; after the
		 * third, adding one day gives day 4 00:00, which is past the end, so the loop stops. A
		 * start after the end still updates the label but adds no text.
		 */
		public void actionPerformed(Date fromDate, Date toDate, int direction) {

			Ergebnis.setText("");
			SimpleDateFormat sd = new SimpleDateFormat("dd.MM.yyyy");
			
			SelectedfromDateString = sd.format(fromDate);
			SelectedtoDateString = sd.format(toDate);
			Datumausgabe.setText(" "+SelectedfromDateString+" "+"-"+" "+SelectedtoDateString );
			
			GregorianCalendar fromDateCalendar = new GregorianCalendar();
			GregorianCalendar toDateCalendar = new GregorianCalendar();
			
			fromDateCalendar.setTime(fromDate);
			toDateCalendar.setTime(toDate);
			
			//So lange das Anfangsdatum nicht nach dem Enddatum liegt, suche nach den Zuegen in dem
			//ausgewaehlten Zeitraum
			while (fromDateCalendar.compareTo(toDateCalendar)<=0){
			// The string passed in is the heading date for this pass; it is updated at the end of
			// each pass so it stays in step with `fromDateCalendar`.
			searchForTrains(fromDateCalendar, SelectedfromDateString, direction);
			
			//Speicher das naechste Datum im Fromdatecalendar
			fromDateCalendar.add(GregorianCalendar.DATE, 1);
			Date updatedDate = fromDateCalendar.getTime();
			//Speicher das naechste Datum wiederum in dem passenden String
			SelectedfromDateString = sd.format(updatedDate);
			}
			
		}
		
		/**
		 * Appends to the end of the pane's document, so the days appear in loop order. The heading
		 * and column header are written even when no row matches. The string parameter hides the
		 * field of the same name and is returned unchanged.
		 */
		public String searchForTrains (GregorianCalendar fromDateCalendar, String SelectedfromDateString, int direction){
			
			//Dokument wird formatiert
			
			Document doc = Ergebnis.getStyledDocument();
			Date searchDate = fromDateCalendar.getTime();
			
			//Anpassung der Schriftart bei der Begruessung
			Color BegruessungFarbe = new Color(204, 51, 51);
			SimpleAttributeSet BegruessungFormat = new SimpleAttributeSet();
			StyleConstants.setFontSize(BegruessungFormat, 15);
			StyleConstants.setBold(BegruessungFormat, true);
			StyleConstants.setUnderline(BegruessungFormat, true);
			StyleConstants.setAlignment(BegruessungFormat, StyleConstants.ALIGN_CENTER);
			StyleConstants.setSpaceAbove(BegruessungFormat, 10);
			StyleConstants.setItalic(BegruessungFormat, true);
			StyleConstants.setForeground(BegruessungFormat, BegruessungFarbe);
			
			//Anpassung der Menueleiste
			Color MenueleisteFarbe = new Color (153, 153, 153);
			SimpleAttributeSet MenueleisteFormat = new SimpleAttributeSet();
			StyleConstants.setFontSize(MenueleisteFormat, 12);
			StyleConstants.setBold(MenueleisteFormat, true);
			StyleConstants.setUnderline(MenueleisteFormat, true);
			StyleConstants.setAlignment(MenueleisteFormat, StyleConstants.ALIGN_CENTER);
			StyleConstants.setSpaceAbove(MenueleisteFormat, 20);
			StyleConstants.setBackground(MenueleisteFormat, MenueleisteFarbe);
			
			
			String newline = "\n";
			Begruessung = "Fahrplan für den:"+" "+SelectedfromDateString;
			Menueleiste = "Zugname:   Abfahrt:    Abfahrtsort:          -Nach-          Ankunftsort:                     Ankunft:";
			//Fuegt den String Begruessung und Menueleiste zu dem StyleDocument hinzu
			try {
				// A failed insert only prints a message and the method carries on with the rows.
				doc.insertString(doc.getLength(), Begruessung+newline, BegruessungFormat);
				doc.insertString(doc.getLength(), Menueleiste+newline, MenueleisteFormat);
				
				} catch (BadLocationException ble) {
				System.err.println("Error");
				}
			
			//Nimmt das Tagesdatum
			GregorianCalendar selectedDate = new GregorianCalendar();
			selectedDate.setTime(searchDate);
			GregorianCalendar tempD = new GregorianCalendar();
			GregorianCalendar tempTo = new GregorianCalendar();
			
			//Vergleicht ob Zugfahrten mit den Daten in der Datenbank uebereinstimmen
			for (int i= 0; i < data.getRowCount(); i++){
			// The two calendars are reused for every row; only the departure time decides which
			// day a row belongs to, so an arrival after midnight still lists under the departure
			// day.
			tempD.setTime(data.getDate(i, "fromTime"));
			tempTo.setTime(data.getDate(i, "toTime"));
			
			// Nimmt die Zugbewegungen in beide Richtungen
			if ((tempD.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) 
					&& tempD.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)  
					&& tempD.get(Calendar.DAY_OF_MONTH) == selectedDate.get(Calendar.DAY_OF_MONTH) && direction == 0 )){
				
				Zugbezeichnung = data.getString(i, "trainName");
				Zugbezeichnung = fillup(Zugbezeichnung, 8);
				
				// Takes the departure in the default locale format, drops its first ten characters
				// and trims the rest, which leaves the time part when the date part is ten
				// characters wide.
				Datumergebnis = tempD.getTime().toLocaleString();
				Datumergebnis = Datumergebnis.substring(10);
				Datumergebnis = Datumergebnis.trim();
				
				Abfahrtsort = data.getString(i, "fromName");
				Abfahrtsort = fillup(Abfahrtsort, 25);
				
				Ankunftsort = data.getString(i, "toName");
				Ankunftsort = fillup(Ankunftsort, 25);
				
				Datumergebnis2 = tempTo.getTime().toLocaleString();
				Datumergebnis2 = Datumergebnis2.substring(10);
				Datumergebnis2 = Datumergebnis2.trim();
				

				
				// Fixed separators between the padded fields form the columns below the header
				// line.
				String Ausgabe = Zugbezeichnung+"   "+Datumergebnis+"  "+Abfahrtsort+"      "+Ankunftsort+"  "+Datumergebnis2;

				//Formatierung der Fahrplandeteignabe
				
				SimpleAttributeSet Normal = new SimpleAttributeSet();
				// A monospaced font is needed so the padded widths from `fillup` line up as
				// columns.
				StyleConstants.setFontFamily(Normal, "Courier");
				StyleConstants.setFontSize(Normal, 11);
				StyleConstants.setAlignment(Normal, StyleConstants.ALIGN_CENTER);
				StyleConstants.setSpaceAbove(Normal, 5);
				
				//Fuegt den Zusammengebauten String Ausgabe mitsamt den Daten zum StyledDocument hinzu
				try {
					doc.insertString(doc.getLength(), Ausgabe+newline, Normal);
					} catch (BadLocationException ble) {
					System.err.println("Error");
					}
			}
			
			//nimmt nur die Zugbewegungen mit steigendem Kilometer
			
			if ((tempD.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) 
					&& tempD.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)  
					&& tempD.get(Calendar.DAY_OF_MONTH) == selectedDate.get(Calendar.DAY_OF_MONTH) && direction == 1 
					&& (data.getInt(i, "fromKm") <= data.getInt(i, "toKm")))){
				
				Zugbezeichnung = data.getString(i, "trainName");
				Zugbezeichnung = fillup(Zugbezeichnung, 8);
				
				Datumergebnis = tempD.getTime().toLocaleString();
				Datumergebnis = Datumergebnis.substring(10);
				Datumergebnis = Datumergebnis.trim();
				
				Abfahrtsort = data.getString(i, "fromName");
				Abfahrtsort = fillup(Abfahrtsort, 25);
				
				Ankunftsort = data.getString(i, "toName");
				Ankunftsort = fillup(Ankunftsort, 25);
				
				Datumergebnis2 = tempTo.getTime().toLocaleString();
				Datumergebnis2 = Datumergebnis2.substring(10);
				Datumergebnis2 = Datumergebnis2.trim();
				

				
				String Ausgabe = Zugbezeichnung+"   "+Datumergebnis+"  "+Abfahrtsort+"      "+Ankunftsort+"  "+Datumergebnis2;

				//Formatierung der Fahrplandeteignabe
				
				SimpleAttributeSet Normal = new SimpleAttributeSet();
				StyleConstants.setFontFamily(Normal, "Courier");
				StyleConstants.setFontSize(Normal, 11);
				StyleConstants.setAlignment(Normal, StyleConstants.ALIGN_CENTER);
				StyleConstants.setSpaceAbove(Normal, 5);
				
				//Fuegt den Zusammengebauten String Ausgabe mitsamt den Daten zum StyledDocument hinzu
				try {
					doc.insertString(doc.getLength(), Ausgabe+newline, Normal);
					} catch (BadLocationException ble) {
					System.err.println("Error");
					}
			}
			
			//nimmt nur die Zugbewegungen mit fallendem Kilometer
			if ((tempD.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) 
					&& tempD.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)  
					&& tempD.get(Calendar.DAY_OF_MONTH) == selectedDate.get(Calendar.DAY_OF_MONTH) && direction == 2 
					&& (data.getInt(i, "fromKm") >= data.getInt(i, "toKm")))){
				
				Zugbezeichnung = data.getString(i, "trainName");
				Zugbezeichnung = fillup(Zugbezeichnung, 8);
				
				Datumergebnis = tempD.getTime().toLocaleString();
				Datumergebnis = Datumergebnis.substring(10);
				Datumergebnis = Datumergebnis.trim();
				
				Abfahrtsort = data.getString(i, "fromName");
				Abfahrtsort = fillup(Abfahrtsort, 25);
				
				Ankunftsort = data.getString(i, "toName");
				Ankunftsort = fillup(Ankunftsort, 25);
				
				Datumergebnis2 = tempTo.getTime().toLocaleString();
				Datumergebnis2 = Datumergebnis2.substring(10);
				Datumergebnis2 = Datumergebnis2.trim();
				

				
				String Ausgabe = Zugbezeichnung+"   "+Datumergebnis+"  "+Abfahrtsort+"      "+Ankunftsort+"  "+Datumergebnis2;

				//Formatierung der Fahrplandeteignabe
				
				SimpleAttributeSet Normal = new SimpleAttributeSet();
				StyleConstants.setFontFamily(Normal, "Courier");
				StyleConstants.setFontSize(Normal, 11);
				StyleConstants.setAlignment(Normal, StyleConstants.ALIGN_CENTER);
				StyleConstants.setSpaceAbove(Normal, 5);
				
				//Fuegt den Zusammengebauten String Ausgabe mitsamt den Daten zum StyledDocument hinzu
				try {
					doc.insertString(doc.getLength(), Ausgabe+newline, Normal);
					} catch (BadLocationException ble) {
					System.err.println("Error");
					}
			}
			

			}
		return SelectedfromDateString;
		}
	
			//Fuellt auf, damit zum Beispiel alle Fahrplandeteils untereinander stehen
			//Aufgefuellt wird auf vorgegebene Werte durch die Variable "x"
		public String fillup(String Zugbezeichnung, int x){
			int aktuelleLaenge = Zugbezeichnung.length();
			int gewuenschteLaenge = x;
			int Differenz = gewuenschteLaenge - aktuelleLaenge;
			for(int i = 1; i<= Differenz; i++){
				Zugbezeichnung = Zugbezeichnung+ " ";
			}
			return Zugbezeichnung;
		
		}
	}
}
