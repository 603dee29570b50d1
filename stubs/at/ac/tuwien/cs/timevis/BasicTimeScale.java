/*
 * Replacement for the time-scale library at.ac.tuwien.cs.timevis, which no registry serves.
 * It holds only the members that TrainVis calls.
 */
package at.ac.tuwien.cs.timevis;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Maps the interval from the start to the end date (ms) linearly onto a display width (px).
 */
public class BasicTimeScale {

	private long startDate;
	private long endDate;
	private int displayWidth;
	private boolean adjustDateRangeOnResize = true;
	private Vector changeListeners = new Vector();

	public BasicTimeScale() {
		this(System.currentTimeMillis(), System.currentTimeMillis() + 24 * 3600000L, 1);
	}

	public BasicTimeScale(long startDate, long endDate, int displayWidth) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.displayWidth = displayWidth;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setStartDate(long startDate) {
		changeInterval(startDate, endDate);
	}

	public void setEndDate(long endDate) {
		changeInterval(startDate, endDate);
	}

	public void changeInterval(long startDate, long endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
		fireStateChanged();
	}

	/**
	 * Multiplies the span by the factor and keeps its centre: below 1 zooms in, above 1 out.
	 */
	public void zoom(double factor) {
		double centre = (startDate + endDate) / 2.0;
		double half = (endDate - startDate) * factor / 2;
		changeInterval(Math.round(centre - half), Math.round(centre + half));
	}

	/**
	 * With range adjustment off, the dates stay and the millis per pixel change; with it on, the
	 * millis per pixel stay and the end date moves.
	 */
	public void setDisplayWidth(int displayWidth) {
		if (adjustDateRangeOnResize)
			endDate = startDate + Math.round(millisPerPixel() * Math.max(1, displayWidth));
		this.displayWidth = displayWidth;
		fireStateChanged();
	}

	protected int getDisplayWidth() {
		return displayWidth;
	}

	public void setAdjustDateRangeOnResize(boolean adjust) {
		adjustDateRangeOnResize = adjust;
	}

	/**
	 * A width below 1 counts as 1 pixel, an empty interval as 1 ms.
	 */
	protected double millisPerPixel() {
		return Math.max(1, endDate - startDate) / (double) Math.max(1, displayWidth);
	}

	public long getMillisPerPixel() {
		return Math.round(millisPerPixel());
	}

	public double getPixelForDate(long date) {
		return (date - startDate) / millisPerPixel();
	}

	public long getDateAtPixel(int pixel) {
		return dateAtPixel(pixel);
	}

	protected long dateAtPixel(double pixel) {
		return startDate + Math.round(pixel * millisPerPixel());
	}

	public TimeUnit getTimeUnit() {
		return TimeUnit.forMillisPerPixel(millisPerPixel());
	}

	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	protected void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (int i = 0; i < changeListeners.size(); i++)
			((ChangeListener) changeListeners.get(i)).stateChanged(event);
	}
}
