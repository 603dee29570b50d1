/*
 * Replacement for the time-scale library at.ac.tuwien.cs.timevis, which no registry serves.
 * It holds only the members that TrainVis calls.
 */
package at.ac.tuwien.cs.timevis.ui;

import at.ac.tuwien.cs.timevis.BasicTimeScale;
import at.ac.tuwien.cs.timevis.TimeUnit;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Paints a vertical grid line at each tick of the time scale's current unit.
 */
public class TimeScalePainter {

	protected JComponent component;
	private BasicTimeScale timeScale;

	public TimeScalePainter(JComponent component) {
		this.component = component;
	}

	public void setTimeScale(BasicTimeScale timeScale) {
		this.timeScale = timeScale;
	}

	public void paint(Graphics2D g) {
		if (timeScale == null)
			return;
		g.setColor(new Color(220, 220, 220));
		TimeUnit unit = timeScale.getTimeUnit();
		for (long tick = unit.floor(timeScale.getStartDate()); tick <= timeScale.getEndDate(); tick = unit.next(tick)) {
			int x = (int) Math.round(timeScale.getPixelForDate(tick));
			g.drawLine(x, 0, x, component.getHeight());
		}
	}
}
