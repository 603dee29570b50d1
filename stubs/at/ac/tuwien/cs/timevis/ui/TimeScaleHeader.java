/*
 * Replacement for the time-scale library at.ac.tuwien.cs.timevis, which no registry serves.
 * It holds only the members that TrainVis calls.
 */
package at.ac.tuwien.cs.timevis.ui;

import at.ac.tuwien.cs.timevis.BasicTimeScale;
import at.ac.tuwien.cs.timevis.TimeUnit;

import java.awt.Dimension;
import java.awt.Graphics;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A strip above a chart with a label at each tick of the time scale.
 */
public class TimeScaleHeader extends JComponent {

	private BasicTimeScale timeScale;

	public TimeScaleHeader(BasicTimeScale timeScale) {
		this.timeScale = timeScale;
		setPreferredSize(new Dimension(100, 20));
		timeScale.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				repaint();
			}
		});
	}

	protected void paintComponent(Graphics g) {
		TimeUnit unit = timeScale.getTimeUnit();
		DateFormat format = unit.getTickFormat();
		int height = getHeight();
		g.setColor(getForeground());
		for (long tick = unit.floor(timeScale.getStartDate()); tick <= timeScale.getEndDate(); tick = unit.next(tick)) {
			int x = (int) Math.round(timeScale.getPixelForDate(tick));
			g.drawLine(x, height - 5, x, height);
			g.drawString(format.format(new Date(tick)), x + 2, height - 6);
		}
	}
}
