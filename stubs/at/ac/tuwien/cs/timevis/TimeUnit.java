/*
 * Replacement for the time-scale library at.ac.tuwien.cs.timevis, which no registry serves.
 * It holds only the members that TrainVis calls.
 */
package at.ac.tuwien.cs.timevis;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A step between two ticks of a time scale, with the formats that fit it.
 */
public class TimeUnit {

	/** Ticks closer than this many pixels take the next larger unit. */
	private static final int MIN_TICK_SPACING = 60;

	/** Room for each character of a tick label, so that neighbouring labels do not touch. */
	private static final int LABEL_CHAR_SPACING = 8;

	private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

	private static final TimeUnit[] UNITS = {
			new TimeUnit(Calendar.MINUTE, 1, MINUTE, "HH:mm", "dd.MM.yyyy HH:mm:ss"),
			new TimeUnit(Calendar.MINUTE, 5, MINUTE, "HH:mm", "dd.MM.yyyy HH:mm"),
			new TimeUnit(Calendar.MINUTE, 15, MINUTE, "HH:mm", "dd.MM.yyyy HH:mm"),
			new TimeUnit(Calendar.MINUTE, 30, MINUTE, "HH:mm", "dd.MM.yyyy HH:mm"),
			new TimeUnit(Calendar.HOUR_OF_DAY, 1, HOUR, "HH:mm", "dd.MM.yyyy HH:mm"),
			new TimeUnit(Calendar.HOUR_OF_DAY, 3, HOUR, "HH:mm", "dd.MM.yyyy HH:mm"),
			new TimeUnit(Calendar.HOUR_OF_DAY, 6, HOUR, "dd.MM. HH:mm", "dd.MM.yyyy HH:mm"),
			new TimeUnit(Calendar.HOUR_OF_DAY, 12, HOUR, "dd.MM. HH:mm", "dd.MM.yyyy HH:mm"),
			new TimeUnit(Calendar.DAY_OF_MONTH, 1, DAY, "dd.MM.", "dd.MM.yyyy"),
			new TimeUnit(Calendar.DAY_OF_MONTH, 7, DAY, "dd.MM.", "dd.MM.yyyy"),
			new TimeUnit(Calendar.MONTH, 1, 30 * DAY, "MM.yyyy", "MMMM yyyy"),
			new TimeUnit(Calendar.YEAR, 1, 365 * DAY, "yyyy", "yyyy") };

	/** The calendar fields from small to large; those below a unit's field are cleared. */
	private static final int[] FIELDS = { Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH,
			Calendar.MONTH, Calendar.YEAR };

	private final int field;
	private final int step;
	private final long millis;
	private final String tickPattern;
	private final String fullPattern;

	private TimeUnit(int field, int step, long fieldMillis, String tickPattern, String fullPattern) {
		this.field = field;
		this.step = step;
		this.millis = step * fieldMillis;
		this.tickPattern = tickPattern;
		this.fullPattern = fullPattern;
	}

	/**
	 * The smallest unit whose ticks lie at least MIN_TICK_SPACING pixels apart and leave room
	 * for their labels.
	 */
	static TimeUnit forMillisPerPixel(double millisPerPixel) {
		for (int i = 0; i < UNITS.length - 1; i++)
			if (UNITS[i].millis / millisPerPixel >= Math.max(MIN_TICK_SPACING,
					LABEL_CHAR_SPACING * UNITS[i].tickPattern.length()))
				return UNITS[i];
		return UNITS[UNITS.length - 1];
	}

	public DateFormat getFullFormat() {
		return new SimpleDateFormat(fullPattern);
	}

	public DateFormat getTickFormat() {
		return new SimpleDateFormat(tickPattern);
	}

	/**
	 * The last tick at or before the date.
	 */
	public long floor(long date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		for (int i = 0; FIELDS[i] != field; i++)
			c.set(FIELDS[i], c.getActualMinimum(FIELDS[i]));
		int base = c.getActualMinimum(field);
		c.set(field, base + (c.get(field) - base) / step * step);
		return c.getTimeInMillis();
	}

	public long next(long tick) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(tick);
		c.add(field, step);
		return c.getTimeInMillis();
	}
}
