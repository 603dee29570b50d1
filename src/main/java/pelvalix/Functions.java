/*
 * Static helpers that turn timetable tables into rows for display. The data is four prefuse
 * Tables: connections, stations, trains and dates. extractTables unpacks them as CSV files from a
 * zip and validateTables checks them. Connections can be merged per run, numbered and sorted. They
 * are then expanded either across the date range held in row 0 of dates (makeData) or onto today's
 * midnight as relative times (makeRelData). trainOnDate and trainOnDateInfo read the other dates
 * rows. addStationNames and addTrainInfo add the columns that addTipText reads, so they run before
 * it. Stopovers and error messages are joined with '~'.
 */
package pelvalix;

import com.toedter.calendar.JCalendar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import prefuse.data.Table;
import prefuse.data.Tuple;

/**
 *
 * Contains some useful functions
 * 
 */
public class Functions {

    /**
     * delete all stopOvers from a Table
     * then add a new column "stopOvers"
     * which will be filled
     * from the deleted stopOvers
     *
     * @param connections
     * @return Table new_connections
     */
    public static Table deleteStopOvers(Table connections) {

        // Returns a new table and only reads the input. The copy has every input column plus
        // stopOvers, which is empty on each added row; the null check further down relies on that.
        Table connections_new = new Table();

        for (int i = 0; i < connections.getColumnCount(); i++) {
            connections_new.addColumn(connections.getColumnName(i), connections.getColumnType(i));
        }

        connections_new.addColumn("stopOvers", String.class);


        // Consecutive rows with the same connectionID and trainID collapse into one output row. It
        // keeps the first row's from and fromTime and takes to and toTime from the last row. Rows
        // A→B 08:00–08:10 and B→C 08:12–08:30 of one run give A→C 08:00–08:30 with stopOvers
        // "08:10~". Equal ids that are not adjacent start a new output row.
        for (int i = 0; i < connections.getRowCount(); i++) {

            // A new output row starts when the output is empty or this row's ids differ from the
            // last output row; the added row copies this row's values.
            if (connections_new.getRowCount() == 0 ||
                    (connections.getInt(i, "connectionID") != connections_new.getInt(connections_new.getRowCount() - 1, "connectionID") ||
                    connections.getInt(i, "trainID") != connections_new.getInt(connections_new.getRowCount() - 1, "trainID"))) {
                connections_new.addTuple(connections.getTuple(i));
            }

            // When the next input row continues the same run, this row's arrival is an
            // intermediate stop and is appended. Otherwise this row ends the run, and its
            // destination and arrival become the output row's to and toTime. The last input row
            // always takes the else branch.
            if (i + 1 != connections.getRowCount() &&
                    (i + 1 >= connections.getRowCount() ||
                    (connections.getInt(i + 1, "connectionID") == connections_new.getInt(connections_new.getRowCount() - 1, "connectionID") &&
                    connections.getInt(i + 1, "trainID") == connections_new.getInt(connections_new.getRowCount() - 1, "trainID")))) {
                String stopOverString = connections_new.getString(connections_new.getRowCount() - 1, "stopOvers");

                if (stopOverString == null) stopOverString = "";

                stopOverString = stopOverString + connections.getString(i, "toTime") + "~";

                connections_new.setString(connections_new.getRowCount() - 1, "stopOvers", stopOverString);
            } else {
                connections_new.setString(connections_new.getRowCount() - 1, "to", connections.getString(i, "to"));
                connections_new.setString(connections_new.getRowCount() - 1, "toTime", connections.getString(i, "toTime"));
            }

        }

        return connections_new;
    }

    /** returns a table with sorted connections (with trains)
     * just for a better view
     *
     * @param connections
     * @param ascend true, if the connection should sorted by ascending time, false if descending
     * @return
     */
    public static Table getSortedConnections(Table connections, boolean ascend) {

        // The input table gets a temporary "toTimeInMillis" column, which is removed again
        // before returning. The caller's table is therefore changed while this method runs.
        Table connections_new = new Table();

        connections.addColumn("toTimeInMillis", long.class);

        // The schema is copied after the temporary column was added, so the output also carries it
        // until it is removed at the end.
        for (int i = 0; i < connections.getColumnCount(); i++) {
            connections_new.addColumn(connections.getColumnName(i), connections.getColumnType(i));
        }

        // Today's date at 00:00:00. Each HH:mm toTime is placed on this day so that arrivals
        // compare as epoch milliseconds.
        GregorianCalendar tempD = new GregorianCalendar();
        tempD.set(tempD.get(Calendar.YEAR), tempD.get(Calendar.MONTH), tempD.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");


        for (int i = 0; i < connections.getRowCount(); i++) {

            try {
                // A toTime that fails to parse leaves the column's default value in this row and
                // only prints a message.
                connections.setLong(i, "toTimeInMillis", dateTimeFormat.parse(dateFormat.format(tempD.getTime()) + " " + connections.getString(i, "toTime")).getTime());

            } catch (ParseException ex) {
                System.err.println("Can't read \"toTime\" form connections");
            }

        }

        // Receives each connectionID, read as text, once, from the latest arrival downward.
        Vector connectionIDs = new Vector();


        long maxDate;
        String maxConnectionID;
        // Selection by repeated scans. Each pass takes the row with the greatest arrival among
        // connections not yet listed, so a connection is ranked by the latest toTime of any of its
        // rows. Because the comparison is strict, the earliest row in table order wins a tie.
        // There are as many passes as rows; once every id is listed a pass finds nothing and
        // leaves maxConnectionID empty. The nested scan reads rows squared cells.
        for (int i = 0; i < connections.getRowCount(); i++) {

            maxDate = -1L;
            maxConnectionID = "";

            for (int j = 0; j < connections.getRowCount(); j++) {
                if (maxDate < connections.getLong(j, "toTimeInMillis") && !connectionIDs.contains(connections.getString(j, "connectionID"))) {
                    maxDate = connections.getLong(j, "toTimeInMillis");
                    maxConnectionID = connections.getString(j, "connectionID");

                }

            }

            if (!maxConnectionID.equals("")) {
                connectionIDs.add(maxConnectionID);
            }

        }

        // connectionIDs now runs from the latest arrival to the earliest; only a false ascend
        // reverses it.
        if (!ascend) {
            Vector new_connectionIDs = new Vector();

            for (int i = connectionIDs.size() - 1; i >= 0; i--) {
                new_connectionIDs.add(connectionIDs.get(i));
            }

            connectionIDs = new_connectionIDs;
        }

        // Rows come out grouped by connection in list order; within one connection they keep their
        // table order.
        for (int i = 0; i < connectionIDs.size(); i++) {
            for (int j = 0; j < connections.getRowCount(); j++) {
                if (connectionIDs.get(i).equals(connections.getString(j, "connectionID"))) {
                    connections_new.addTuple(connections.getTuple(j));
                }
            }

        }

        // Removing the column from the input restores the caller's schema.
        connections.removeColumn("toTimeInMillis");

        connections_new.removeColumn("toTimeInMillis");
        return connections_new;
    }

    /**
     * Generate all trains that will be shown in a time range
     *
     * @param connections
     * @param stations
     * @param trains
     * @param dates
     * @return Table data
     */
    public static Table makeData(Table connections, Table stations, Table trains, Table dates) {

        Table data = new Table();
        data.addColumn("ID", double.class);
        data.addColumn("internalConnectionID", int.class);
        data.addColumn("connectionID", String.class);
        data.addColumn("from", int.class);
        data.addColumn("to", int.class);
        data.addColumn("toTime", Date.class);
        data.addColumn("fromTime", Date.class);
        data.addColumn("stopOvers", String.class);
        data.addColumn("trainID", String.class);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        GregorianCalendar fromDate = new GregorianCalendar();
        GregorianCalendar toDate = new GregorianCalendar();

        Date readTime;

        // Row 0 of dates holds the range: its specialDate is the first day and its notOnDate the
        // last, both as dd.MM.yy. A value that fails to parse leaves that calendar at the time it
        // was created.
        try {
            fromDate.setTime(dateFormat.parse(dates.getString(0, "specialDate")));
            toDate.setTime(dateFormat.parse(dates.getString(0, "notOnDate")));
        } catch (Exception e) {
            System.err.println("Can't read times form dates");
        }

        double IDcounter = 0d;

        // Walks the range one day at a time with both ends included; secCounter stops the loop
        // after 36500 days whatever the range. On each day, every connection row that trainOnDate
        // accepts becomes one dated row, so a day with k running rows adds k rows.
        for (int secCounter = 100 * 365; fromDate.compareTo(toDate) <= 0 && secCounter > 0; secCounter--) {

            for (int i = 0; i < connections.getRowCount(); i++) {
                // trainOnDate reads connectionID as int. It also sets Monday as first day of week
                // on fromDate, which leaves the calendar's date unchanged.
                if (trainOnDate(connections.getInt(i, "connectionID"), fromDate, dates)) {

                    data.addRow();

                    // get informations from connections-table
                    data.setString(data.getRowCount() - 1, "connectionID", connections.getString(i, "connectionID"));
                    // internalConnectionID and stopOvers are the columns added by
                    // addInternalConnectionIDs and deleteStopOvers; when the input lacks them, the
                    // output cell is not set.
                    if (connections.canGet("internalConnectionID", int.class)) {
                        data.setInt(data.getRowCount() - 1, "internalConnectionID", connections.getInt(i, "internalConnectionID"));
                    }
                    if (connections.canGet("stopOvers", String.class)) {
                        String stopOversString = connections.getString(i, "stopOvers");
                        if (stopOversString == null) stopOversString = "";
                        data.setString(data.getRowCount() - 1, "stopOvers", stopOversString);
                    }

                    data.setInt(data.getRowCount() - 1, "from", connections.getInt(i, "from"));
                    data.setInt(data.getRowCount() - 1, "to", connections.getInt(i, "to"));

                    // The day's dd.MM.yy text plus the row's HH:mm text is parsed as one
                    // timestamp, so an 08:30 toTime lands at 08:30 on the current day. On a parse
                    // failure the calendar keeps fromDate's own time.
                    GregorianCalendar toTime = new GregorianCalendar();
                    toTime.setTime(fromDate.getTime());

                    try {
                        readTime = dateTimeFormat.parse(dateFormat.format(toTime.getTime()) + " " + connections.getString(i, "toTime"));
                        toTime.setTime(readTime);
                    } catch (ParseException ex) {
                        System.err.println("Can't read \"toTime\" form connections");
                    }

                    data.setDate(data.getRowCount() - 1, "toTime", toTime.getTime());

                    GregorianCalendar fromTime = new GregorianCalendar();
                    fromTime.setTime(fromDate.getTime());

                    try {
                        readTime = dateTimeFormat.parse(dateFormat.format(fromTime.getTime()) + " " + connections.getString(i, "fromTime"));
                        fromTime.setTime(readTime);
                    } catch (ParseException ex) {
                        System.err.println("Can't read \"fromTime\" form connections");
                    }

                    data.setDate(data.getRowCount() - 1, "fromTime", fromTime.getTime());

                    data.setString(data.getRowCount() - 1, "trainID", connections.getString(i, "trainID"));

                    // Consecutive rows of the same train and connection on the same day share an
                    // ID; any change, and every new day, raises the counter. The ID sequence
                    // therefore depends on the order of days and rows.
                    if (data.getRowCount() != 1 &&
                            (!data.getString(data.getRowCount() - 2, "trainID").equals(data.getString(data.getRowCount() - 1, "trainID")) ||
                            !data.getString(data.getRowCount() - 2, "connectionID").equals(data.getString(data.getRowCount() - 1, "connectionID")))) {
                        // Take rows of one connection with trainIDs 4, 4 and 6 on one day: they
                        // get IDs 0, 0 and 1. The end-of-day increment makes 2, and the next day's
                        // first row (trainID 4, unlike the preceding 6) gets 3.
                        IDcounter++;
                    }

                    data.setDouble(data.getRowCount() - 1, "ID", IDcounter);
                }
            }

            //search for the next day
            fromDate.add(Calendar.DATE, 1);
            // Guarantees that the last row of one day and the first row of the next never share an
            // ID.
            IDcounter++;
        }

        return data;
    }

    /** make data for relative times
     *
     * @param connections
     * @param stations
     * @param trains
     * @param dates
     * @return
     */
    public static Table makeRelData(Table connections, Table stations, Table trains, Table dates) {

        // One output row per input row, with no date expansion. The Real columns hold the clock
        // times placed on today, while fromTime and toTime are shifted so that a connection's
        // first row starts at midnight.
        Table data = new Table();
        data.addColumn("internalConnectionID", int.class);
        data.addColumn("connectionID", String.class);
        data.addColumn("from", int.class);
        data.addColumn("to", int.class);
        data.addColumn("toTime", Date.class);
        data.addColumn("toTimeReal", Date.class);
        data.addColumn("fromTime", Date.class);
        data.addColumn("fromTimeReal", Date.class);
        data.addColumn("stopOvers", String.class);
        data.addColumn("trainID", String.class);

        // Today's date at 00:00:00, the base for both the real and the shifted times.
        GregorianCalendar tempD = new GregorianCalendar();
        tempD.set(tempD.get(Calendar.YEAR), tempD.get(Calendar.MONTH), tempD.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");


        for (int i = 0; i < connections.getRowCount(); i++) {

            data.addRow();

            if (connections.canGet("internalConnectionID", int.class)) {
                data.setInt(data.getRowCount() - 1, "internalConnectionID", connections.getInt(i, "internalConnectionID"));
            }
            data.setString(data.getRowCount() - 1, "connectionID", connections.getString(i, "connectionID"));
            data.setInt(data.getRowCount() - 1, "from", connections.getInt(i, "from"));
            data.setInt(data.getRowCount() - 1, "to", connections.getInt(i, "to"));

            // Both calendars start at the current time; if parsing throws before one of them is
            // set, the row gets that current time.
            GregorianCalendar fromTime = new GregorianCalendar();
            GregorianCalendar toTime = new GregorianCalendar();

            Date readTime;
            try {
                readTime = dateTimeFormat.parse(dateFormat.format(tempD.getTime()) + " " + connections.getString(i, "fromTime"));
                fromTime.setTime(readTime);
                data.setDate(data.getRowCount() - 1, "fromTimeReal", fromTime.getTime());

                readTime = dateTimeFormat.parse(dateFormat.format(tempD.getTime()) + " " + connections.getString(i, "toTime"));
                toTime.setTime(readTime);
                data.setDate(data.getRowCount() - 1, "toTimeReal", toTime.getTime());

                // shift of time if there are additional change stops adjacent to the starting station
                long addMillis = 0L;
                // Only the row directly above counts, and only when its connectionID text is
                // equal. The offset is this row's departure minus that row's departure.
                if (i > 0 && connections.getString(i - 1, "connectionID").equals(connections.getString(i, "connectionID"))) {
                    readTime = dateTimeFormat.parse(dateFormat.format(tempD.getTime()) + " " + connections.getString(i - 1, "fromTime"));
                    addMillis = fromTime.getTimeInMillis() - readTime.getTime();
                }

                // The shifted row keeps its own duration and starts addMillis after midnight. Say
                // the previous row departs at 08:00 and this row runs 08:25–09:00. Then addMillis
                // is 25 minutes, fromTime is 00:25 and toTime is 01:00.
                toTime.setTimeInMillis(tempD.getTimeInMillis() + toTime.getTimeInMillis() - fromTime.getTimeInMillis() + addMillis);
                fromTime.setTimeInMillis(tempD.getTimeInMillis() + addMillis);

            } catch (ParseException ex) {
                System.err.println("Can't read \"fromTime\"- or \"toTime\"-column form connections on line " + (i + 2));
            }

            data.setDate(data.getRowCount() - 1, "toTime", toTime.getTime());
            data.setDate(data.getRowCount() - 1, "fromTime", fromTime.getTime());

            // recalculate the stopovers relative to the new times
            if (connections.canGet("stopOvers", String.class)) {
                String stopOversString = connections.getString(i, "stopOvers");
                if (stopOversString == null) stopOversString = "";
                // A trailing '~' is cut before splitting, so "08:10~08:40~" yields two times. An
                // empty string yields one empty element, which fails to parse, prints the message
                // and is written back as a lone '~'.
                if (stopOversString.endsWith("~")) {
                    stopOversString = stopOversString.substring(0, stopOversString.length() - 1);
                }

                String[] stopOvers = stopOversString.split("~");
                Date stopOverTime;

                // diff between toTime and origtoTime
                long diffMillis = data.getDate(data.getRowCount() - 1, "toTimeReal").getTime() - toTime.getTimeInMillis();

                // shift every stopOver by the same difference
                for (int j = 0; j < stopOvers.length; j++) {


                    try {
                        // Each HH:mm is parsed on the shifted arrival's day and moved back by
                        // diffMillis. A real arrival of 09:00 shifted to 01:00 gives a diffMillis
                        // of eight hours, and a stop at 08:40 becomes 00:40.
                        stopOverTime = dateTimeFormat.parse(dateFormat.format(toTime.getTimeInMillis()) + " " + stopOvers[j]);
                        stopOvers[j] = timeFormat.format(stopOverTime.getTime() - diffMillis);


                    } catch (ParseException ex) {
                        System.err.println("Can't recalculate \"stopOvers\"");
                    }

                }

                // Rebuilt with a trailing '~' after each time, the same form deleteStopOvers
                // produces.
                stopOversString = "";
                for (int k = 0; k < stopOvers.length; k++) {
                    stopOversString += stopOvers[k] + "~";
                }

                data.setString(data.getRowCount() - 1, "stopOvers", stopOversString);
            }

            data.setString(data.getRowCount() - 1, "trainID", connections.getString(i, "trainID"));
        }

        return data;
    }

    /**
     * Shorter weekly patterns are padded with leading zeros up to 7 characters, e.g. "11" becomes
     * "0000011". A pattern read as a number lost its leading zeros, e.g. "0111110" reads "111110".
     */
    private static String weeklyPattern(String weaklyString) {
        while (weaklyString.length() < 7) {
            weaklyString = "0" + weaklyString;
        }
        return weaklyString;
    }

    /**
     * decides if a train with connectID runs on onDate
     *
     * @param connectID
     * @param onDate
     * @param dates
     * @return true if train is onDate, false if it's not
     */
    public static boolean trainOnDate(int connectID, GregorianCalendar onDate, Table dates) {

        // Rows are read from index 1, since row 0 carries the range used by makeData and
        // setValidDates. A weekly match only records true and keeps scanning. The first matching
        // specialDate or notOnDate row returns at once, so a later notOnDate row can still turn a
        // weekly true into false.
        boolean trainOnDate = false;
        // This changes the caller's calendar, but DAY_OF_WEEK below does not depend on it.
        onDate.setFirstDayOfWeek(Calendar.MONDAY);
        char[] weakly;

        for (int i = 1; i < dates.getRowCount(); i++) {

            // if connectID is found in <dates>
            if (dates.getInt(i, "connectID") == connectID) {

                // Bitweise-code from <weakly>
                if (!dates.getString(i, "weakly").equals("0") && !dates.getString(i, "weakly").equals("0000000")) {
                    weakly = weeklyPattern(dates.getString(i, "weakly")).toCharArray();
                    try {
                        // The pattern starts with Monday. DAY_OF_WEEK runs from SUNDAY = 1 to
                        // SATURDAY = 7 whatever the first day of week is set to, so Monday gives
                        // index 0 and Sunday 6.
                        if (weakly[(onDate.get(Calendar.DAY_OF_WEEK) + 5) % 7] == '1') {
                            trainOnDate = true;
                        }
                    } catch (Exception e) {
                    }
                // <specialDate> or <notOnDate>
                } else {
                    // compareTo compares instants to the millisecond, so onDate matches only when
                    // it holds exactly the stored date and time.
                    GregorianCalendar date_temp = new GregorianCalendar();
                    date_temp.setTime(dates.getDate(i, "specialDate"));
                    if (onDate.compareTo(date_temp) == 0) {
                        return true;
                    }

                    date_temp.setTime(dates.getDate(i, "notOnDate"));
                    if (onDate.compareTo(date_temp) == 0) {
                        return false;
                    }
                }
            }
        }

        // Stays false when no row for connectID matches at all.
        return trainOnDate;

    }

    /**
     * look up if a train with <connectID> run on some dates
     * and return a humanreadable information
     *
     * @param connectID
     * @param dates
     * @return
     */
    public static String trainOnDateInfo(String connectID, Table dates) {
        // Builds a German phrase with HTML line breaks: the weekly pattern as day words, then the
        // extra running days and the excluded days as dd.MM. lists. connectID is compared as text
        // here, while trainOnDate compares it as int.
        String trainOnDateInfo = "", trainOnSpecialDate = "", trainNotOnSpecialDate = "", weaklyString;
        char[] weakly;
        SimpleDateFormat dateFormat, shortDateFormat;

        for (int i = 1; i < dates.getRowCount(); i++) {

            if (dates.getString(i, "connectID").equals(connectID)) {

                if (!dates.getString(i, "weakly").equals("0") && !dates.getString(i, "weakly").equals("0000000")) {

                    weaklyString = weeklyPattern(dates.getString(i, "weakly"));

                    // Three patterns get a fixed phrase; any other pattern lists its days in week
                    // order from Monday.
                    if (weaklyString.equals("1111111")) {
                        trainOnDateInfo = "täglich";
                    } else if (weaklyString.equals("1111100")) {
                        trainOnDateInfo = "Montag bis Freitag";
                    } else if (weaklyString.equals("1111110")) {
                        trainOnDateInfo = "Montag bis Samstag";
                    } else {
                        weakly = weaklyString.toCharArray();

                        if (weakly[0] == '1') {
                            trainOnDateInfo += "Montag, ";
                        }
                        if (weakly[1] == '1') {
                            trainOnDateInfo += "Dienstag, ";
                        }
                        if (weakly[2] == '1') {
                            trainOnDateInfo += "Mittwoch, ";
                        }
                        if (weakly[3] == '1') {
                            trainOnDateInfo += "Donnerstag, ";
                        }
                        if (weakly[4] == '1') {
                            trainOnDateInfo += "Freitag, ";
                        }
                        if (weakly[5] == '1') {
                            trainOnDateInfo += "Samstag, ";
                        }
                        if (weakly[6] == '1') {
                            trainOnDateInfo += "Sonntag, ";
                        }



                        // Drops the last ", " and joins the final two days with " und ". For
                        // example "0000011" becomes "Samstag und Sonntag", and a single day such
                        // as "0010000" becomes " nur Mittwoch".
                        if (trainOnDateInfo.length() > 2) {
                            trainOnDateInfo = trainOnDateInfo.substring(0, trainOnDateInfo.length() - 2);
                        }

                        if (trainOnDateInfo.indexOf(", ") >= 0) {
                            trainOnDateInfo = trainOnDateInfo.substring(0, trainOnDateInfo.lastIndexOf(", ")) + " und " +
                                                   trainOnDateInfo.substring(trainOnDateInfo.lastIndexOf(", ") + ", ".length());
                        } else {
                            trainOnDateInfo = " nur " + trainOnDateInfo;
                        }


                    }

                } else {

                    dateFormat = new SimpleDateFormat("dd.MM.yy");
                    shortDateFormat = new SimpleDateFormat("dd.MM.");


                    try {

                        // look up for spezial date and removing the year from some ugly dates. :(
                        if (!dates.getString(i, "specialDate").equals("30.11.02") &&
                             !dates.getString(i, "specialDate").equals("00.00.0000")) {
                            trainOnSpecialDate += shortDateFormat.format(dateFormat.parse(dates.getString(i, "specialDate"))) + ", ";
                        }
                        if (!dates.getString(i, "notOnDate").equals("30.11.02") &&
                            !dates.getString(i, "notOnDate").equals("00.00.0000")) {
                            trainNotOnSpecialDate += shortDateFormat.format(dateFormat.parse(dates.getString(i, "notOnDate"))) + ", ";
                        }

                    } catch (Exception e) {
                        System.err.println("Can't read times form dates");
                    }
                }

            }

        }

        // Cuts the trailing ", " from each list.
        if (trainOnSpecialDate.length() > 2) {
            trainOnSpecialDate = trainOnSpecialDate.substring(0, trainOnSpecialDate.length() - 2);
        }

        if (trainNotOnSpecialDate.length() > 2) {
            trainNotOnSpecialDate = trainNotOnSpecialDate.substring(0, trainNotOnSpecialDate.length() - 2);
        }

        // Result shape: "fährt <days><br>", then " und am <dates><br>" and " und NICHT am <dates>"
        // when those lists are not empty. With no weekly row the days part is empty.
        trainOnDateInfo = "fährt " + trainOnDateInfo + "<br>";

        if (trainOnSpecialDate.length() > 0) {
            trainOnDateInfo += " und am " + trainOnSpecialDate + "<br>";
        }

        if (trainNotOnSpecialDate.length() > 0) {
            trainOnDateInfo += " und NICHT am " + trainNotOnSpecialDate;
        }

        return trainOnDateInfo;
    }

    /**
     * Make a new column <code>internalConnectionID</code> with the same
     * id's for similar connections
     *
     * @param connections
     * @return
     */
    public static Table addInternalConnectionIDs(Table connections) {

        // Returns a new table with all input rows copied and one int column added.
        Table connections_new = new Table();

        for (int i = 0; i < connections.getColumnCount(); i++) {
            connections_new.addColumn(connections.getColumnName(i), connections.getColumnType(i));
        }

        for (int i = 0; i < connections.getRowCount(); i++) {
            connections_new.addTuple(connections.getTuple(i));
        }

        connections_new.addColumn("internalConnectionID", int.class);

        String lastConnectionID = null;
        int connectionIdCounter = 0;
        // Each run of consecutive rows with equal connectionID text gets the next multiple of 10,
        // starting at 10. The ids "7", "7", "9", "7" give 10, 10, 20, 30, so a connection split by
        // other rows gets two numbers.
        for (int i = 0; i < connections_new.getRowCount(); i++) {

            if (i == 0 || !connections_new.getString(i, "connectionID").equals(lastConnectionID)) {
                connectionIdCounter += 10;
            }

            lastConnectionID = connections_new.getString(i, "connectionID");

            connections_new.setInt(i, "internalConnectionID", connectionIdCounter);
        }
        return connections_new;
    }

    /**
     * Add additional information from <code>trains</code> (add <code>trainName</code>
     *  and <code>trainInfo</code>) to <code>data</code>.
     *
     * @param data
     * @param trains
     * @return <code>data</code>
     */
    public static Table addTrainInfo(Table data, Table trains) {

        // Changes and returns the given table; rows with no matching train keep the default " " in
        // both columns.
        data.addColumn("trainName", String.class, " ");
        data.addColumn("trainInfo", String.class, " ");
        String trainInfo;

        for (int i = 0; i < data.getRowCount(); i++) {

            // Every train row is checked, so when several share a trainID the last one wins; both
            // ids are compared as text.
            for (int j = 0; j < trains.getRowCount(); j++) {
                if (data.getString(i, "trainID").equals(trains.getString(j, "trainID"))) {
                    data.setString(i, "trainName", trains.getString(j, "trainName"));

                    // '~' separates info lines. "a~ b~" becomes "a\n b\n", then "a\nb\n", and
                    // dropping the final newline leaves two lines.
                    trainInfo = trains.getString(j, "trainInfo");
                    trainInfo = trainInfo.replaceAll("~", "\n");
                    trainInfo = trainInfo.replaceAll("\n ", "\n");

                    if (trainInfo.endsWith("\n")) {
                        trainInfo = trainInfo.substring(0, trainInfo.length() - 1);
                    }

                    data.setString(i, "trainInfo", trainInfo);
                }
            }
        }

        return data;
    }

    /**
     * Generate a tooltip.
     *
     * @param data
     * @param dates
     * @param relativ not used
     * @return
     */
    public static Table addTipText(Table data, Table dates, boolean relativ) {
        // Changes and returns data. It reads trainName, trainInfo, fromName and toName, which
        // addTrainInfo and addStationNames add, so call those first.
        data.addColumn("tipText", String.class, "no Info");

        String tipText;
        SimpleDateFormat timeFormat;

        for (int i = 0; i < data.getRowCount(); i++) {
            timeFormat = new SimpleDateFormat("HH:mm");


            tipText = "<HTML><span style=\"font-family:arial\"><b><font size=\"+1\">" +
                       data.getString(i, "trainName") + "</font>" + "</b>" +
                       "&nbsp;&nbsp;&nbsp;&nbsp;";

            // Tables from makeRelData carry the Real columns: the clock times shown are the real
            // ones, while the duration comes from the shifted times, which span the same length.
            // Otherwise fromTime and toTime supply both.
            if (data.canGetDate("fromTimeReal") && data.canGetDate("toTimeReal")) {
                // The duration is formatted as a time of day in the default zone after subtracting
                // one hour. A 40-minute trip in a zone one hour ahead of UTC prints 00:40; a zone
                // with another offset prints a different value.
                tipText += timeFormat.format(data.getDate(i, "fromTimeReal")) + " - " +
                            timeFormat.format(data.getDate(i, "toTimeReal")) + " &nbsp;&nbsp;&nbsp;&nbsp;(" +
                            timeFormat.format(data.getDate(i, "toTime").getTime() - data.getDate(i, "fromTime").getTime() - 3600000L) + ")";
            } else {
                tipText += timeFormat.format(data.getDate(i, "fromTime")) + " - " +
                        timeFormat.format(data.getDate(i, "toTime")) + " &nbsp;&nbsp;&nbsp;&nbsp;(" +
                        timeFormat.format(data.getDate(i, "toTime").getTime() - data.getDate(i, "fromTime").getTime() - 3600000L) + ")";
            }

            // Each trainInfo line is shown after "  - " on its own line, and the running-days text
            // from trainOnDateInfo follows a rule.
            tipText += "<br><span style=\"text-align:center;\"><b>" +
                    data.getString(i, "fromName") + "&nbsp;&nbsp; - &nbsp;&nbsp;" +
                    data.getString(i, "toName") + "</b>" + "</span>" +
                    "<br>" + "<hr>" +
                    "  - " +
                    (data.getString(i, "trainInfo").replaceAll("\n", "<br>  - ")) + "</span>" +
                    "<hr>" + trainOnDateInfo(data.getString(i, "connectionID"), dates) + "</HTML>";

            data.setString(i, "tipText", tipText);
        }

        return data;
    }

    /**
     * Add stationNames and stationKm for the from and to-Stations to the data-table
     *
     * @param data
     * @param stations
     * @return <code>data</code>
     */
    public static Table addStationNames(Table data, Table stations) {

        // Changes and returns data; a station with no match keeps the name " " and the km column's
        // default.
        data.addColumn("fromName", String.class, " ");
        data.addColumn("fromKm", int.class);

        data.addColumn("toName", String.class, " ");
        data.addColumn("toKm", int.class);

        for (int i = 0; i < data.getRowCount(); i++) {

            // from, to and stationID are compared as text, and every station row is checked, so a
            // duplicated stationID leaves the last match.
            for (int j = 0; j < stations.getRowCount(); j++) {
                if (data.getString(i, "from").equals(stations.getString(j, "stationID"))) {
                    data.setString(i, "fromName", stations.getString(j, "stationName"));
                    data.setInt(i, "fromKm", stations.getInt(j, "stationKM"));
                }

                if (data.getString(i, "to").equals(stations.getString(j, "stationID"))) {
                    data.setString(i, "toName", stations.getString(j, "stationName"));
                    data.setInt(i, "toKm", stations.getInt(j, "stationKM"));
                }
            }

        }

        return data;
    }

    /**
     * Find the earliest time of all trains on the day of <code>day</code>
     * in the <code>data</code>-Table. The time information of <code>day</code> will be ignored.
     *
     * @param data
     * @param day
     * @return <code>returnDate</code>
     */
    public static GregorianCalendar getEarliestDate(Table data, GregorianCalendar day) {

        // Starts at the current time, which is what comes back when no row departs on day.
        GregorianCalendar returnDate = new GregorianCalendar();
        GregorianCalendar tempD = new GregorianCalendar();
        boolean first = true;

        for (int i = 0; i < data.getRowCount(); i++) {

            tempD.setTime(data.getDate(i, "fromTime"));
            // Clears the time of day so that only year, month and day are compared below.
            tempD.set(tempD.get(Calendar.YEAR), tempD.get(Calendar.MONTH), tempD.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            if (day.get(Calendar.YEAR) == tempD.get(Calendar.YEAR) &&
                day.get(Calendar.MONTH) == tempD.get(Calendar.MONTH) &&
                day.get(Calendar.DAY_OF_MONTH) == tempD.get(Calendar.DAY_OF_MONTH)) {

                // The first matching departure seeds the minimum, so the constructor's current
                // time never competes with real data.
                if (first) {
                    returnDate.setTime(data.getDate(i, "fromTime"));
                    first = false;
                }

                // Reloads the full departure, since the copy above was cut to the day.
                tempD.setTime(data.getDate(i, "fromTime"));

                if (tempD.compareTo(returnDate) < 0) {
                    returnDate.setTime(tempD.getTime());
                }
            }
        }

        return returnDate;
    }

    /**
     * Find the latest time of all trains on the day of <code>day</code>
     * in the <code>data</code>-Table. The time information of <code>day</code> will be ignored.
     *
     * @param data
     * @param day
     * @return
     */
    public static GregorianCalendar getLatestDate(Table data, GregorianCalendar day) {

        // Same scan as getEarliestDate, but over toTime and keeping the maximum; with no arrival
        // on day the current time is returned.
        GregorianCalendar returnDate = new GregorianCalendar();
        GregorianCalendar tempD = new GregorianCalendar();
        boolean first = true;

        for (int i = 0; i < data.getRowCount(); i++) {

            tempD.setTime(data.getDate(i, "toTime"));
            tempD.set(tempD.get(Calendar.YEAR), tempD.get(Calendar.MONTH), tempD.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            if (day.get(Calendar.YEAR) == tempD.get(Calendar.YEAR) &&
                day.get(Calendar.MONTH) == tempD.get(Calendar.MONTH) &&
                day.get(Calendar.DAY_OF_MONTH) == tempD.get(Calendar.DAY_OF_MONTH)) {

                if (first) {
                    returnDate.setTime(data.getDate(i, "toTime"));
                    first = false;
                }

                tempD.setTime(data.getDate(i, "toTime"));

                if (tempD.compareTo(returnDate) > 0) {
                    returnDate.setTime(tempD.getTime());
                }
            }
        }

        return returnDate;
    }

    /**
     * Bases on the valid date information in <code>dates</code>,
     * set the first and the latest valid date in <code>calendar</code>.
     *
     * @param calendar
     * @param dates
     * @return
     */
    public static JCalendar setValidDates(JCalendar calendar, Table dates) {

        // Uses the same row-0 range as makeData. A bound that fails to parse is ignored silently
        // and becomes the current time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");

        GregorianCalendar fromDate = new GregorianCalendar();
        GregorianCalendar toDate = new GregorianCalendar();

        try {
            fromDate.setTime(dateFormat.parse(dates.getString(0, "specialDate")));
            toDate.setTime(dateFormat.parse(dates.getString(0, "notOnDate")));
        } catch (Exception e) {
        }

        calendar.setMinSelectableDate(fromDate.getTime());
        calendar.setMaxSelectableDate(toDate.getTime());

        return calendar;
    }

    /**
     * Converts a table value to long. null gives 0 and a Number is truncated by longValue, so 2.9
     * gives 2. Other objects are parsed from their text, which throws NumberFormatException for
     * text such as "2.9".
     */
    public static long object2Long(Object obj) {
        if (obj == null) return 0;

        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else {
            return Long.parseLong(obj.toString());
        }
    }

    /**
     * Cast from long to int, clamped to the int range,
     * because a plain cast fails if the long value is greater than Integer.MAX_VALUE
     *
     * @param l
     * @return
     */
    public static int long2int(long l) {
        // For example 3000000000 gives 2147483647 and -3000000000 gives -2147483648.
        if (l >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else if (l <= Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        } else {
            return (int) l;
        }
    }

    /**
     * search in t for the first occurance of <code>ID</code>
     * in column <code>IDfield</code>
     * and give back the Object in column <code>field</code>
     * in that row
     *
     * @param ID
     * @param IDfield
     * @param field
     * @param t
     * @return
     */
    public static Object getFieldforID(String ID, String IDfield, String field, Table t) {
        // Linear scan in table order that stops at the first match; returns null when no row
        // matches.
        Iterator it = t.tuples();
        Tuple act;

        while (it.hasNext()) {
            act = (Tuple) it.next();
            if (act.getString(IDfield).equals(ID)) {
                return act.get(field);
            }
        }
        return null;
    }

    /**
     * return the last row whose column <code>searchField</code> equals <code>searchValue</code>,
     * -1 if there is none
     *
     * @param searchField
     * @param searchValue
     * @param t
     * @return
     */
    public static int searchLast(String searchField, String searchValue, Table t) {
        Iterator it = t.tuples();
        Tuple act;
        // Every row is visited and each match overwrites row, so the last match in iteration order
        // is returned.
        int row = -1;
        while (it.hasNext()) {
            act = (Tuple) it.next();
            if (act.getString(searchField).equals(searchValue)) {
                    row = act.getRow();
            }
        }
        return row;
    }

    /**
     * Unpacks the four CSV tables from a zip into a fresh directory. Returns '~'-terminated error
     * messages, or an empty string on success.
     */
    public static String extractTables(String zipfileName, String tempDirName) {

        String fileSep = System.getProperty("file.separator");
        String errorMsg = "";
        ZipInputStream in = null;
        OutputStream out = null;

        try {

            //Create the Tempdir
            File tempDir = new File(tempDirName);
            // Everything already under tempDirName is deleted first, so it must name a directory
            // used only for this.
            deleteDirectory(tempDir);
            tempDir.mkdirs();

            //Open the input ZipFile, from the file system or the classpath
            File zipFile = new File(zipfileName);


            // A path that exists on disk wins; otherwise the name is looked up as a classpath
            // resource.
            if (zipFile.exists()) {
                in = new ZipInputStream(new FileInputStream(zipfileName));
            } else {
                in = new ZipInputStream(Functions.class.getClassLoader().getResourceAsStream(zipfileName));
            }


            File outPutFile;
            File tempZipFile;


            ZipEntry entry = in.getNextEntry();

            while (entry != null) {

                // Entries are matched by the end of their name, so one inside a folder of the zip
                // qualifies; other entries are skipped.
                if (entry.getName().endsWith("connections.csv") || entry.getName().endsWith("dates.csv") ||
                       entry.getName().endsWith("stations.csv") || entry.getName().endsWith("trains.csv")) {

                    tempZipFile = new File(entry.getName());

                    // getName drops the zip's folder part, so all four files land directly in
                    // tempDir, and a later entry with the same file name replaces an earlier one.
                    outPutFile = new File(tempDir.getPath() + fileSep + tempZipFile.getName());

                    if (outPutFile.exists()) {
                        outPutFile.delete();
                    }

                    out = new FileOutputStream(outPutFile);

                    byte[] buf = new byte[1024];
                    int len;

                    // ZipInputStream.read returns only the current entry's data and -1 at its end,
                    // so this loop copies exactly one entry.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                    out.close();

                }

                entry = in.getNextEntry();
            }
            in.close();

            // Existence is checked after extraction, so a table absent from the zip is reported
            // even though extraction succeeded.
            if (!(new File(tempDir.getPath() + fileSep + "connections.csv")).exists()) {
                errorMsg += "\"Connections.csv\" not found in zipfile" + "~";
            }

            if (!(new File(tempDir.getPath() + fileSep + "dates.csv")).exists()) {
                errorMsg += "\"dates.csv\" not found in zipfile" + "~";
            }

            if (!(new File(tempDir.getPath() + fileSep + "stations.csv")).exists()) {
                errorMsg += "\"stations.csv\" not found in zipfile" + "~";
            }

            if (!(new File(tempDir.getPath() + fileSep + "trains.csv")).exists()) {
                errorMsg += "\"trains.csv\" not found in zipfile" + "~";
            }



        } catch (Exception ex) {
            // Any exception ends extraction with this message; files written so far stay in
            // tempDir.
            errorMsg += "Could not extract zipfile" + "~";
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }

        if (!(errorMsg.equals(""))) {
            return errorMsg;
        } else {
            return "";
        }
    }

    /**
     * recursively deletes
     * a directory, all files and subdirs
     *
     * @param path
     */
    public static void deleteDirectory(File path) {
        // Depth-first: a directory's children are removed before the directory itself, since
        // File.delete only removes empty directories. Failed deletions are not reported.
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // Reached whether or not path existed; for a missing path the call has no effect.
        path.delete();
    }

    /**
     * validate the extracted Tables for errors
     * checks for:
     *   integer where integers should be
     *   same trainIDs in <code>connections</code> and <code>trains</code>
     *   same stationIDs in <code>connections</code> and <code>stations</code>
     *   stationKM in <code>stations</code> greater than the preceding one
     * 
     * @param connections 
     * @param stations
     * @param trains
     * @param dates
     * @return a String with error messages
     */
    public static String validateTables(Table connections, Table stations, Table trains, Table dates) {

        // Each problem appends one '~'-terminated message. The checks run in a fixed order, and
        // all of them run unless an exception stops the rest.
        String errorMsg = "";

        try {

            // Ids seen in trains and stations, each stored once and filled only when the id column
            // reads as int; the connection checks below look them up.
            Vector trainIDs = new Vector();
            Vector stationIDs = new Vector();

            if (!connections.canGetInt("connectionID")) {
                errorMsg += "\"connections.csv\" - Errors in column \"connectionID\" (Integer)" + "~";
            }

            if (!connections.canGetInt("trainID")) {
                errorMsg += "\"connections.csv\" - Errors in column \"trainID\" (Integer)" + "~";
            }

            if (!connections.canGetInt("from")) {
                errorMsg += "\"connections.csv\" - Errors in column \"from\" (Integer)" + "~";
            }
            if (!connections.canGetString("fromTime")) {
                errorMsg += "\"connections.csv\" - Errors in column \"fromTime\" (String)" + "~";
            }

            if (!connections.canGetInt("to")) {
                errorMsg += "\"connections.csv\" - Errors in column \"to\" (Integer)" + "~";
            }
            if (!connections.canGetString("toTime")) {
                errorMsg += "\"connections.csv\" - Errors in column \"toTime\" (String)" + "~";
            }


            if (!stations.canGetInt("stationID")) {
                errorMsg += "\"stations.csv\" - Errors in column \"stationID\" (Integer)" + "~";
            } else {
                for (int i = 0; i < stations.getRowCount(); i++) {

                    if (!stationIDs.contains(stations.getInt(i, "stationID"))) {
                        stationIDs.add(stations.getInt(i, "stationID"));
                    }
                }

            }

            if (!stations.canGetString("stationName")) {
                errorMsg += "\"stations.csv\" - Errors in column \"stationName\" (String)" + "~";
            }

            if (!stations.canGetInt("stationKM")) {
                errorMsg += "\"stations.csv\" - Errors in column \"stationKM\" (Integer)" + "~";
            }

            if (!trains.canGetInt("trainID")) {
                errorMsg += "\"trains.csv\" - Errors in column \"trainID\" (Integer)" + "~";
            } else {

                for (int i = 0; i < trains.getRowCount(); i++) {

                    if (!trainIDs.contains(trains.getInt(i, "trainID"))) {
                        trainIDs.add(trains.getInt(i, "trainID"));
                    }
                }

            }

            if (!trains.canGetString("trainName")) {
                errorMsg += "\"trains.csv\" - Errors in column \"trainName\" (String)" + "~";
            }

            if (!trains.canGetString("trainInfo")) {
                errorMsg += "\"trains.csv\" - Errors in column \"trainInfo\" (String)" + "~";
            }

            if (!dates.canGetInt("connectID")) {
                errorMsg += "\"dates.csv\" - Errors in column \"connectID\" (Integer)" + "~";
            }

            if (!dates.canGetString("weakly")) {
                errorMsg += "\"dates.csv\" - Errors in column \"weakly\" (String)" + "~";
            }

            if (!dates.canGetString("specialDate")) {
                errorMsg += "\"dates.csv\" - Errors in column \"specialDate\" (String)" + "~";
            }

            if (!dates.canGetString("notOnDate")) {
                errorMsg += "\"dates.csv\" - Errors in column \"notOnDate\" (String)" + "~";
            }

            // Every connection row must name a known train and known from and to stations;
            // reported line numbers count rows from 1. If an id set stayed empty, every row is
            // reported for it.
            for (int i = 0; i < connections.getRowCount(); i++) {

                if (!trainIDs.contains(connections.getInt(i, "trainID"))) {
                    errorMsg += "\"connections.csv\" - Error on line " + (i + 1) + " in column \"trainID\"" +
                                 ", this train not exists in \"trains.csv\" (column trainID)" + "~";
                }

                if (!stationIDs.contains(connections.getInt(i, "from"))) {
                    errorMsg += "\"connections.csv\" - Error on line " + (i + 1) + " in column \"from\"" +
                                 ", this station not exists in \"stations.csv\" (column stationID)" + "~";
                }

                if (!stationIDs.contains(connections.getInt(i, "to"))) {
                    errorMsg += "\"connections.csv\" - Error on line " + (i + 1) + " in column \"to\"" +
                                 ", this station not exists in \"stations.csv\" (column stationID)" + "~";
                }
            }


            // stationKM must strictly increase down the table: both 0, 5, 5 and 0, 5, 3 report the
            // third row.
            for (int i = 0; i < stations.getRowCount(); i++) {
                if (i > 0 && stations.getInt(i, "stationKM") <= stations.getInt(i-1, "stationKM") ) {
                    errorMsg += "\"stations.csv\" - Error on line " + (i + 1) + " in column \"stationKM\"" +
                                ", preceding km are greater" + "~";
                }
            }

        } catch (Exception e) {
            // Messages gathered before the exception are kept.
            errorMsg += "Validating tables aborted (unknown error)" + "~" ;

        }

        if (!(errorMsg.equals(""))) {
            // A header message goes first, so the caller gets one '~'-separated list.
            return "Errors while validating tables" + "~" + errorMsg;
        } else {
            return "";
        }
    }

}
