package pelvalix;

import at.ac.tuwien.cs.timevis.ui.TimeScalePainter;

import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.JComponent;

/**
 * Zeichnet das Zeitraster der Marey-Ansicht, nur rechts vom Rand der Stationsachse.
 */
public class LineTimeScalePainter extends TimeScalePainter {

	// Breite der Stationsachse am linken Rand
	private int border;

	public LineTimeScalePainter(JComponent component, int border) {
		super(component);
		this.border = border;
	}

	public void paint(Graphics2D g) {
		Shape clip = g.getClip();
		g.clipRect(border, 0, component.getWidth() - border, component.getHeight());
		super.paint(g);
		g.setClip(clip);
	}
}
