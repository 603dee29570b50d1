/*
 * Replacement for the time-scale library at.ac.tuwien.cs.timevis, which no registry serves.
 * It holds only the members that TrainVis calls.
 */
package at.ac.tuwien.cs.timevis.ui;

import at.ac.tuwien.cs.timevis.BasicTimeScale;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel below a chart that shows the time scale's current interval.
 */
public class StatusBar extends JPanel {

	private JLabel interval = new JLabel();

	public StatusBar(final BasicTimeScale timeScale) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(interval);
		ChangeListener update = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				interval.setText(" " + format.format(new Date(timeScale.getStartDate())) + " - "
						+ format.format(new Date(timeScale.getEndDate())));
			}
		};
		update.stateChanged(null);
		timeScale.addChangeListener(update);
	}
}
