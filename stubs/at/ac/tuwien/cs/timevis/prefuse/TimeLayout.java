/*
 * Replacement for the time-scale library at.ac.tuwien.cs.timevis, which no registry serves.
 * It holds only the members that TrainVis calls.
 */
package at.ac.tuwien.cs.timevis.prefuse;

import at.ac.tuwien.cs.timevis.BasicTimeScale;

import java.util.Iterator;

import prefuse.action.layout.Layout;
import prefuse.visual.VisualItem;

/**
 * Sets the X of each item in the group to the pixel of its date.
 */
public class TimeLayout extends Layout {

	private String dateField;
	private BasicTimeScale timeScale;

	public TimeLayout(String group, String dateField, BasicTimeScale timeScale) {
		super(group);
		this.dateField = dateField;
		this.timeScale = timeScale;
	}

	public void run(double frac) {
		Iterator items = m_vis.items(m_group);
		while (items.hasNext()) {
			VisualItem item = (VisualItem) items.next();
			setX(item, null, timeScale.getPixelForDate(item.getDate(dateField).getTime()));
		}
	}
}
