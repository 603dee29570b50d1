/*
 * Builds the relative-time bar chart tab from the same input tables, using Functions.makeRelData
 * for the rows and time-only labels for the cursor. The display has no pan or zoom controls, no
 * fisheye handling and no status bar, and its interval runs from the earliest bar to ten minutes
 * past the latest. Its property listener handles only repaint, direction and station display.
 */
package pelvalix;

import at.ac.tuwien.cs.timevis.ui.TimeScaleHeader;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import prefuse.data.Table;

public class BarChartVisRel extends BarChartVis
	{
	

    // **************************************************************************
    // Main Bar Chart
	
    private Table dates = null;

    /**
     * Hides the inherited static of the same name; this class's constructor and listener use this
     * private one.
     */
    private BarChartDisplay barChartDisplay = null;
    
    
    public BarChartVisRel(JTabbedPane tabPane, Vector selectedTrains, Table connections, Table stations, Table trains, Table dates)
    	{
    	// Although written through this, the assignment still sets the shared static.
    	this.selectedTrains = selectedTrains;
    	
    	this.dates = dates;
		
    	connections = Functions.deleteStopOvers(connections);
    	connections = Functions.getSortedConnections(connections,false);
    	connections = Functions.addInternalConnectionIDs(connections);
    	// 0 and 5 differ, so the event always fires.
    	tabPane.firePropertyChange("_PUSHPROGRESS_",0, 5);

    	data = Functions.makeRelData(connections, stations, trains, dates);
    	tabPane.firePropertyChange("_PUSHPROGRESS_",0, 5);

    	data = Functions.addTrainInfo(data, trains);
    	data = Functions.addStationNames(data, stations);
    	data = Functions.addTipText(data, dates, true);
    	
    	// false leaves out PanControl and ZoomControl.
    	barChartDisplay = new BarChartDisplay(data, false);
        barChartDisplay.timeScale.setDisplayWidth(barChartDisplay.getWidth() - 1);
        // There is no leading padding; the end gains 600000 ms, ten minutes, so a latest time of
        // 02:30 gives an end of 02:40.
        barChartDisplay.timeScale.changeInterval(
                Functions.getEarliestDate(data,new GregorianCalendar()).getTime().getTime(),
                Functions.getLatestDate(data,new GregorianCalendar()).getTime().getTime()+(600000));

        // true selects the HH:mm:ss label.
        barChartDisplay.mouseTracker = new MouseTrackerBarChart(barChartDisplay, barChartDisplay.timeScale, true);

        // JPanel for the bar chart
        JPanel JPanelVis = new JPanel();
        JPanelVis.setLayout(new BorderLayout());    
        JPanelVis.add(barChartDisplay, BorderLayout.CENTER);

        // Slider for the relative view
        JPanelVis.add(makeJRangeSlider_Y(barChartDisplay), BorderLayout.EAST);
        
        // Add the header
        JPanelVis.add(new TimeScaleHeader(barChartDisplay.timeScale), BorderLayout.NORTH);
        
        this.add(JPanelVis, BorderLayout.CENTER);
        
        addPropertyChangeListener (new PropertyChangeListener () 
        	{
            // This method gets called when a bound property is changed.
        	public void propertyChange(PropertyChangeEvent evt) 
        		{
        		if (evt.getPropertyName().equals("_REPAINT_"))
					{
        			barChartDisplay.getVisualization().run("repaint");
					}
        		
        		// Set direction
        		if (evt.getPropertyName().equals("_SETDIRECTION_"))
					{
					// Writes the static shared with the absolute view, so the setting applies to
					// both, then reruns this view's filter.
					direction = (int)Functions.object2Long(evt.getNewValue());
					barChartDisplay.getVisualization().run("repaint");
					}
				
        		// set display of stations
        		if (evt.getPropertyName().equals("_SHOWSTATIONS_"))
					{
        			long newVal = Functions.object2Long(evt.getNewValue());
        			// Only 1 turns station drawing on; any other value turns it off.
        			barChartDisplay.barRenderer.setDrawStations(newVal==1);
        			barChartDisplay.getVisualization().run("repaint");
					}
        		}           
        	});        
    }
}
