/*
 * Builds the absolute-time bar chart tab. The constructor turns the connection, station, train and
 * date tables into the shared data table step by step, reporting progress to the tab pane between
 * steps. It then creates a pannable, zoomable BarChartDisplay over that table and frames it with
 * the vertical range slider, a time header and a status bar. A property listener on this panel
 * maps named events to time-scale or filter updates: repaint, fisheye intensity, direction, start
 * and end dates, station drawing, and fitting the interval to the bars in view.
 */
package pelvalix;

import at.ac.tuwien.cs.timevis.ui.StatusBar;
import at.ac.tuwien.cs.timevis.ui.TimeScaleHeader;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import prefuse.data.Table;
import prefuse.visual.VisualItem;
import prefuse.visual.VisualTable;

public class BarChartVisAbs extends BarChartVis
	{
	
    // **************************************************************************
    // Main Bar Chart
    
    public BarChartVisAbs(JTabbedPane tabPane, Vector selectedTrains, Table connections, Table stations, Table trains, Table dates)
    	{
    	
    	// Assigns the shared static, so the filter and control of every view use this vector.
    	BarChartVisAbs.selectedTrains = selectedTrains;

    	// remove all entries that do not represent an real connection
    	connections = Functions.deleteStopOvers(connections);
    	// Old 0 and new 7 differ, so each of these progress events always fires.
    	tabPane.firePropertyChange("_PUSHPROGRESS_",0, 7);
    	
    	// sort the connections
    	connections = Functions.getSortedConnections(connections,false);
    	tabPane.firePropertyChange("_PUSHPROGRESS_",0, 7);
    	
    	// IDs are assigned after sorting. The range model spans the smallest to the largest ID.
    	connections = Functions.addInternalConnectionIDs(connections);
    	
    	// make table with different connections as separate entries
    	data = Functions.makeData(connections, stations, trains, dates);
    	tabPane.firePropertyChange("_PUSHPROGRESS_",0, 7);
    	
    	data = Functions.addTrainInfo(data, trains);
    	data = Functions.addStationNames(data, stations);
    	
    	data = Functions.addTipText(data, dates, false);
    	tabPane.firePropertyChange("_PUSHPROGRESS_",0, 7);
    	
    	// Assigning the shared static makes clicks and pan or zoom report through this display.
    	barChartDisplay = new BarChartDisplay(data, true);
        // getWidth() is still the 700 set in the display constructor, giving 699.
        barChartDisplay.timeScale.setDisplayWidth(barChartDisplay.getWidth() - 1);

        // Pads the interval by 1800000 ms, thirty minutes, on each side: bars from 08:00 to 17:00
        // give a window of 07:30 to 17:30.
        barChartDisplay.timeScale.changeInterval(
                Functions.getEarliestDate(data,new GregorianCalendar()).getTime().getTime()-(1800000),
                Functions.getLatestDate(data,new GregorianCalendar()).getTime().getTime()+(1800000));

        // Must be set before the display is first painted, because postPaint calls it.
        barChartDisplay.mouseTracker = new MouseTrackerBarChart(barChartDisplay, barChartDisplay.timeScale, false);



        // JPanel for the bar chart
        JPanel JPanelVis = new JPanel();
        JPanelVis.setLayout(new BorderLayout());
        
        JPanelVis.add(barChartDisplay, BorderLayout.CENTER);

        // Slider for the absolute view
        JPanelVis.add(makeJRangeSlider_Y(barChartDisplay), BorderLayout.EAST);
        
        // TimeScaleHeader
        JPanelVis.add(new TimeScaleHeader(barChartDisplay.timeScale), BorderLayout.NORTH);
		//Status bar
		StatusBar statusBar = new StatusBar(barChartDisplay.timeScale);
		statusBar.add(Box.createHorizontalStrut(20));
		JPanelVis.add(statusBar, BorderLayout.SOUTH);

        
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
        		// Fisheye
        		if (evt.getPropertyName().equals("_FISHEYE_"))
        			{
        			// The value is divided by 1000, so 500 sets an intensity of 0.5.
        			double fisEye = Functions.object2Long(evt.getNewValue());        			
        			barChartDisplay.timeScale.setFisheyeIntensity(fisEye/1000);
        			}
        		// Set direction
        		if (evt.getPropertyName().equals("_SETDIRECTION_"))
    				{
    				// Stored in the shared static that BarChartFilter reads, then the filter
    				// reruns.
    				direction = (int)Functions.object2Long(evt.getNewValue());
    				barChartDisplay.getVisualization().run("repaint");
    				}
        		
        		// Set StartDate of TimeScale
        		if (evt.getPropertyName().equals("_STARTDATE_"))
    				{
    				// Keeps the current end and moves only the start; the time scale's change
    				// listener then re-runs "layout".
    				long endDate = barChartDisplay.timeScale.getEndDate();
    				barChartDisplay.timeScale.changeInterval(Functions.object2Long(evt.getNewValue()),endDate);
    				}

        		// Set EndDate of TimeScale
        		if (evt.getPropertyName().equals("_ENDDATE_"))
    				{
    				long startDate = barChartDisplay.timeScale.getStartDate();
    				barChartDisplay.timeScale.changeInterval(startDate,Functions.object2Long(evt.getNewValue()));
    				}
        		
        		// set display of stations
        		if (evt.getPropertyName().equals("_SHOWSTATIONS_"))
    				{
        			// Only 1 turns station drawing on; any other value turns it off.
        			long newVal = Functions.object2Long(evt.getNewValue());
        			barChartDisplay.barRenderer.setDrawStations(newVal==1);

        			barChartDisplay.getVisualization().run("repaint");
    				}
        		
        		// perform fit time
        		if (evt.getPropertyName().equals("_FITTIME_")) 
        			{
    				// Fisheye is switched off for the fit and restored after both dates are fired.
    				boolean fisheyeEnabled = barChartDisplay.timeScale.isFisheyeEnabled();
    				if(fisheyeEnabled)
    					barChartDisplay.timeScale.setFisheyeEnabled(false);
    				
    				GregorianCalendar startDate = new GregorianCalendar();
    				startDate.setTimeInMillis(barChartDisplay.timeScale.getStartDate());
    				GregorianCalendar endDate = new GregorianCalendar();
    				endDate.setTimeInMillis(barChartDisplay.timeScale.getEndDate());

    				// The new end starts at the old start and the new start at the old end. The
    				// loop then widens them to the latest toTime and the earliest fromTime that
    				// lie strictly inside the current window. An end that no bar moved keeps its
    				// old value.
    				GregorianCalendar newEndDate = new GregorianCalendar();
    				newEndDate.setTimeInMillis(startDate.getTimeInMillis());
    				GregorianCalendar newStartDate = new GregorianCalendar();
    				newStartDate.setTimeInMillis(endDate.getTimeInMillis());
    				
    				
    				for (Iterator it = ((VisualTable)barChartDisplay.getVisualization().getGroup("data")).tuples(); it.hasNext();)
	            		{
    					VisualItem act = (VisualItem) it.next();
    					
    					// Hidden bars are visited too, so the fit ignores the direction filter. In
    					// a 06:00 to 20:00 window, a latest inside toTime of 18:00 gives a new end
    					// of 18:00:00.001, one millisecond past the bar.
    					if(act.getDate("toTime").getTime() < endDate.getTimeInMillis() && act.getDate("toTime").getTime() > newEndDate.getTimeInMillis() )
    						{
    						newEndDate.setTimeInMillis(act.getDate("toTime").getTime()+1);
    						}
    					
    					
    					// Likewise, an earliest inside fromTime of 08:00 gives a new start of
    					// 07:59:59.999.
    					if(act.getDate("fromTime").getTime() < newStartDate.getTimeInMillis() && act.getDate("fromTime").getTime() > startDate.getTimeInMillis() )
    						{
    						newStartDate.setTimeInMillis(act.getDate("fromTime").getTime()-1);
    						}
	            		}
    				if(newEndDate.getTimeInMillis() == startDate.getTimeInMillis())
    					newEndDate.setTimeInMillis(endDate.getTimeInMillis());
    				if(newStartDate.getTimeInMillis() == endDate.getTimeInMillis())
    					newStartDate.setTimeInMillis(startDate.getTimeInMillis());
    				
            		// With 0L as the old value, these fire for any non-zero date, even when the
            		// fit leaves the window unchanged.
            		barChartDisplay.getParent().getParent().getParent().firePropertyChange("_STARTDATE_",0L , newStartDate.getTimeInMillis());    
    				barChartDisplay.getParent().getParent().getParent().firePropertyChange("_ENDDATE_", 0L ,newEndDate.getTimeInMillis());           		
    				barChartDisplay.timeScale.setFisheyeEnabled(fisheyeEnabled);
    				
        			}
        		}           
        	});        
    	}
    }
