/*
 * Builds a prefuse bar chart of connections in which each row of the shared data table becomes a
 * bar, placed horizontally by its fromTime on a fisheye time scale and vertically by its
 * internalConnectionID through a custom range model. State lives in static fields, so the selected
 * train IDs, the direction filter and the current display are shared by every view built from a
 * subclass. A subclass fills data, builds a BarChartDisplay, sets its mouseTracker and frames it
 * with the vertical range slider. Time-scale changes re-run the "layout" action list. Slider moves
 * and property-driven updates re-run the shorter "repaint" list, which recomputes only vertical
 * positions, colours and visibility. Pan and zoom move the time scale rather than the view, and
 * they announce the new start and end dates as property changes three containers up.
 */
package pelvalix;

import at.ac.tuwien.cs.timevis.BasicTimeScale;
import at.ac.tuwien.cs.timevis.FisheyeTimeScale;
import at.ac.tuwien.cs.timevis.prefuse.TimeLayout;
import at.ac.tuwien.cs.timevis.ui.TimeScalePainter;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.GroupAction;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.layout.AxisLayout;
import prefuse.controls.ControlAdapter;
import prefuse.controls.PanControl;
import prefuse.controls.ZoomControl;
import prefuse.data.Table;
import prefuse.render.DefaultRendererFactory;
import prefuse.util.ColorLib;
import prefuse.util.DataLib;
import prefuse.util.display.PaintListener;
import prefuse.util.ui.JRangeSlider;
import prefuse.util.ui.ValuedRangeModel;
import prefuse.visual.VisualItem;
import prefuse.visual.VisualTable;

/**
 * Has no abstract methods; each subclass builds its whole view in its constructor.
 */
abstract public class BarChartVis extends JPanel
    {
    /**
     * Shared chart rows, built by a subclass before its BarChartDisplay. The code here reads the
     * trainID, fromKm, toKm, fromTime, internalConnectionID and tipText columns.
     */
    static Table data = null;
    
   
	/**
	 * Train IDs chosen by clicking, matched by equals against each row's trainID string. It must
	 * be non-null before the first layout runs, because the filter calls contains on it.
	 */
	static Vector selectedTrains = null;

    // 0: both directions, 1: from < to, 2: from > to
    static int direction = 0;
    
	/**
	 * Display through which clicks and pan or zoom report their property changes; each assignment
	 * replaces the one every control sees.
	 */
	static BarChartDisplay barChartDisplay = null;

    
    // **************************************************************************
    // Visualization Components for the BarChart
    
    public BarChartVis()
        {
        this.setLayout(new BorderLayout());
        }
    
    
    // Creates a JRangeSlider, which displays the range of the diagram
    // and allows the user to move through it.
    // Used for the absolute and relative view.
    static JRangeSlider makeJRangeSlider_Y(final BarChartDisplay barChartDisplay)
        {
    	// The fourth argument is the high value, so the slider starts over the whole range. For
    	// example, with connection IDs 10 to 99 the range model gives minimum -5 and maximum 106.
    	final JRangeSlider jRangeSlider_Y = new JRangeSlider(
    			barChartDisplay.axisLayout_Y.getRangeModel().getMinimum(), 
    			barChartDisplay.axisLayout_Y.getRangeModel().getMaximum(), 
    			barChartDisplay.axisLayout_Y.getRangeModel().getMinimum(), 
    			barChartDisplay.axisLayout_Y.getRangeModel().getMaximum(),
    			0,
    			1);
    	
    	// Each slider move writes the low value, and the high minus low width, into the axis range
    	// model, then runs "repaint" so axisLayout_Y maps only that ID span onto the height. For
    	// example, low 20 and high 50 set value 20 and extent 30.
    	jRangeSlider_Y.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent evt)
                {
    			barChartDisplay.axisLayout_Y.getRangeModel().setValue(jRangeSlider_Y.getLowValue());
    			barChartDisplay.axisLayout_Y.getRangeModel().setExtent(jRangeSlider_Y.getHighValue()-jRangeSlider_Y.getLowValue());
    			barChartDisplay.getVisualization().run("repaint");
                }
            });
        return jRangeSlider_Y;
        }
    

    
    
    // **************************************************************************
    // Display for the BarChart
    
    static class BarChartDisplay extends Display
        {
        private static final String DATA = "data";

        /**
         * One time scale is shared with the renderer, the time layout, the painter and, through
         * the owners, the mouse tracker, header and status bar, so one interval drives both the
         * bars and the labels.
         */
        FisheyeTimeScale timeScale = null;
        private TimeScalePainter timeScalePainter = null;
        /**
         * Set by the owner after construction; postPaint calls it on every paint.
         */
        MouseTrackerBarChart mouseTracker = null;
        AxisLayout axisLayout_Y = null;
        /**
         * Kept so owners can switch station drawing on or off.
         */
        BarChartRenderer barRenderer = null;
        
        /**
         * Pan requests go to panAbs, which moves only the time interval and leaves the view
         * transform alone. dy is ignored; vertical position changes only through the slider's
         * range model.
         */
        public synchronized void pan(double dx, double dy)
            {
            panAbs(dx, dy);
            }

        public synchronized void panAbs(double dx, double dy)
            {
            if (timeScale != null)
                {
                // Pan in x-direction (scrolls along the timescale)
                final long oldStartDate = timeScale.getStartDate();
                final long oldEndDate = timeScale.getEndDate();
                // The (int) cast drops any fraction of dx. With 60000 ms per pixel and dx 10,
                // diffMillis is 600000, so both ends move ten minutes earlier and dragging right
                // shows earlier times.
                final long diffMillis = timeScale.getMillisPerPixel()*(int)dx;
                final long newStartDate = oldStartDate - diffMillis;
                final long newEndDate = oldEndDate - diffMillis;

                // Component.firePropertyChange sends nothing when the old and new values are
                // equal, so a zero-pixel drag fires no event. The display must be nested at least
                // three containers deep.
                timeScale.setStartDate(newStartDate);
                barChartDisplay.getParent().getParent().getParent().firePropertyChange("_STARTDATE_",oldStartDate,newStartDate);
                timeScale.setEndDate(newEndDate);
                barChartDisplay.getParent().getParent().getParent().firePropertyChange("_ENDDATE_",oldEndDate,newEndDate);
                }         
            }

        public synchronized void zoom(Point2D p, double scale)
            {
            zoomAbs(p, scale);
            }

        /**
         * p is not used; the time scale applies scale itself, and both ends are reported before
         * and after, as in panAbs.
         */
        public synchronized void zoomAbs(Point2D p, double scale)
            {
            if (timeScale != null)
                {
                Date oldStartDate = new Date(timeScale.getStartDate());
                Date oldEndDate = new Date(timeScale.getEndDate());
                timeScale.zoom(scale);
                Date newStartDate = new Date(timeScale.getStartDate());
                Date newEndDate = new Date(timeScale.getEndDate());
                barChartDisplay.getParent().getParent().getParent().firePropertyChange("_STARTDATE_",oldStartDate.getTime(), newStartDate.getTime());
                barChartDisplay.getParent().getParent().getParent().firePropertyChange("_ENDDATE_",oldEndDate.getTime(), newEndDate.getTime());
                }
            }
        
        /**
         * Override createToolTip, to create a tool tip with a light gray background.
         * @see javax.swing.JComponent#createToolTip()
         */
        public JToolTip createToolTip()
            {
            JToolTip jToolTip = new JToolTip();
            jToolTip.setBackground(Color.LIGHT_GRAY);
            return jToolTip;
            }


        
        /**
         * Creates a new BarChartDisplay that visualizes the given data as an Barchart.
         */
        public BarChartDisplay(final Table data, boolean enableZoomAndPan)
            {
            // Each display owns a fresh Visualization, so the action names "layout" and "repaint"
            // belong to this display alone.
            super(new Visualization());
            
            // This size makes getWidth() return 700 before the first layout, so the owners'
            // setDisplayWidth(getWidth() - 1) starts at 699 until the resize listener updates it.
            this.setSize(new Dimension(700,400));
            // With damage redraw off, each repaint redraws the whole display, including the time
            // scale and cursor line drawn by the paint listener, not just the regions of changed
            // items.
            this.setDamageRedraw(false);

            // Create TimeScale
            timeScale = new FisheyeTimeScale();
            timeScale.setAdjustDateRangeOnResize(false);
    		timeScale.addChangeListener(
                    new ChangeListener()
                        {
                        // Any change to the interval or the fisheye re-runs "layout", which
                        // recomputes every bar's x position from fromTime.
                        public void stateChanged(ChangeEvent e)
                            {
                            // Re-layout the chart
                            getVisualization().run("layout");
                            }
                        });

            // register the TimeScalePainter
            timeScalePainter = new TimeScalePainter(this);
            timeScalePainter.setTimeScale(timeScale);
            
        	// Configure renderer for the chart
    		final DefaultRendererFactory rf = new DefaultRendererFactory();
			barRenderer = new BarChartRenderer();
			// the renderer uses the chart's time scale
			barRenderer.setTimeScale(timeScale);
			rf.setDefaultRenderer(barRenderer);
            getVisualization().setRendererFactory(rf);

            // Create PaintListener in order to paint the date at mouse position
            this.addPaintListener(new PaintListener()
                    {
                    public void postPaint(Display d, Graphics2D g)
                        {
                    	// mouseTracker must be assigned before the first paint; it draws the
                    	// cursor line and date on top of the items.
                    	mouseTracker.paintTimeAtPosition(g);
                        }
    
                    // Applying the inverse transform returns to screen pixels, so the time scale
                    // background ignores any view transform. Reapplying the transform restores
                    // view coordinates for the items painted next.
                    public void prePaint(Display d, Graphics2D g)
                        {
                		// first paint the time scale
    					g.transform(d.getInverseTransform());
    					timeScalePainter.paint(g);
    					g.transform(d.getTransform());
                        }

                    });
            
            // Without these controls, as in the relative view, the mouse cannot pan or zoom; with
            // them, drags and wheel moves reach the pan and zoom overrides above.
            if (enableZoomAndPan)
                {
                // Add PanControl to display
                this.addControlListener(new PanControl());
     
                // Add ZoomControl to display
                this.addControlListener(new ZoomControl());
                }

            // Add BarChartControl to display
            this.addControlListener(new BarChartControl());

            // Adjust the time scale width when component is resized
            this.addComponentListener(new ComponentAdapter()
                {
                @Override
				public void componentResized(ComponentEvent e)
                    {
                    // One pixel less than the component width, matching the owners' first call.
                    timeScale.setDisplayWidth(getWidth() - 1);
                    }
                });

            // Add data to visualization and configure it accordingly.
            getVisualization().addTable(DATA, data);

                                                         
           axisLayout_Y = new AxisLayout(DATA, "internalConnectionID", Constants.Y_AXIS);
           axisLayout_Y.setRangeModel(new BarChartValuedRangeModel(data,"internalConnectionID"));
           
            
            // Configure actions...

            // Create layout action list
            ActionList layout = new ActionList();
            // Order matters: the colour actions set defaults, then BarChartFilter overwrites every
            // fill for selection and direction, and RepaintAction runs last so the display shows
            // the final state.
            layout.add(axisLayout_Y);
            layout.add(new TimeLayout(DATA, "fromTime", timeScale));
            layout.add(new ColorAction(DATA, VisualItem.TEXTCOLOR, ColorLib.color(Color.WHITE)));
            layout.add(new  ColorAction(DATA, VisualItem.FILLCOLOR, ColorLib.rgb(50,50,125)));
            layout.add(new BarChartFilter(getVisualization(), DATA));
            layout.add(new RepaintAction());
            getVisualization().putAction("layout", layout);

            // Create repaint action list
            ActionList repaint = new ActionList();
            // Used for slider, click and direction changes. It has no TimeLayout, so x positions
            // stay as last laid out.
            repaint.add(axisLayout_Y);
            repaint.add(new BarChartFilter(getVisualization(), DATA));
            repaint.add(new RepaintAction());
            getVisualization().putAction("repaint", repaint);

            
            
            // Run chart
            getVisualization().run("layout");
            
            }
        }

    
    
    // **************************************************************************
    // Filter for coloring selected trains and hiding items by direction
    static class BarChartFilter extends GroupAction
        {
        private boolean visible = true;

        private Visualization vis = null;

        /**
         * run reads the group named "data" straight from vis.
         */
        public BarChartFilter(Visualization vis, String group)
            {
            super(group);
            this.vis = vis;
            }

        @Override
		public void run(double frac)
            {
            // Every item is visited, hidden or not, so colour and visibility are recomputed from
            // scratch on each run.
            Iterator items = ((VisualTable)vis.getGroup("data")).tuples();
                       
            while (items.hasNext())
                {
                VisualItem item = (VisualItem) items.next();

                // Selection takes precedence over direction shading, so a selected train stays red
                // whichever way it runs.
                if (selectedTrains.contains(item.getString("trainID")))
                    {
                   	item.setFillColor(ColorLib.rgb(250,0,0));                                
                    }
                else
                    {
                    item.setFillColor(ColorLib.rgb(50,50,125));
                    }

                int from = item.getInt("fromKm");
                int to = item.getInt("toKm");
                // Unselected bars whose kilometres fall, for example fromKm 120 to toKm 80, get
                // the lighter blue. endTextColor gets the same value because the hover control
                // keeps the colour to restore there.
                if (from > to)
                    if (item.getFillColor()==ColorLib.rgb(50,50,125))
                        {
                        item.setFillColor(ColorLib.rgb(120,120,255));
                        item.setEndTextColor(ColorLib.rgb(120,120,255));
                        }
                
                // direction is the shared static set by the owners' listeners. A bar with fromKm
                // equal to toKm shows only under direction 0, because both strict tests fail for
                // it.
                switch (direction)
                    {
                    case 1  : item.setVisible(from < to); 
                              break;
                    case 2  : item.setVisible(from > to); 
                              break;
                    default : item.setVisible(true);
                              break;
                    }     
                }
            }
        }

    
    // **************************************************************************
    // RangeModel for the bar chart
    static class BarChartValuedRangeModel implements ValuedRangeModel
    {
        private Table data;
        private int minimum;
        private int maximum;
        private int value;
        private int extent;
        private boolean adjusting;
        /**
         * The setters store values without firing events; the slider's listener runs "repaint"
         * itself, so AxisLayout picks up the new values.
         */
        private Vector changeListener = new Vector();

        /**
         * The range runs from the column's smallest value less 15 to its largest value plus 7, in
         * any row order. An empty table fails. For example, IDs 1 to 40 give minimum -14 and
         * maximum 47.
         */
        public BarChartValuedRangeModel(Table data, String row)
        {
            this.data = data;
            
            minimum = DataLib.min(data, row).getInt(row)-15;
            // The view starts at the padded minimum and spans to the padded maximum, so everything
            // is visible at first.
            value = minimum;
            maximum = DataLib.max(data, row).getInt(row)+7;
            extent = maximum-minimum;
            
            adjusting = false;
        }
        
        
        
        public Object getMinValue()
        {
            return minimum;
        }

        public Object getMaxValue()
        {
            return maximum;
        }

        public Object getLowValue()
        {
            return value;
        }

        /**
         * Derived rather than stored: value 20 with extent 30 gives 50.
         */
        public Object getHighValue()
        {
            return value+extent;
        }

        public int getMinimum()
        {
            return minimum;
        }

        /**
         * Stored as given, with no clamping against value or maximum.
         */
        public void setMinimum(int newMinimum)
        {
            minimum = newMinimum;
        }

        public int getMaximum()
        {
            return maximum;
        }

        public void setMaximum(int newMaximum)
        {
            maximum = newMaximum;
        }

        public int getValue()
        {
            return value;
        }

        public void setValue(int newValue)
        {
            value = newValue;
        }

        public void setValueIsAdjusting(boolean b)
        {
            adjusting = b;
        }

        public boolean getValueIsAdjusting()
        {
            return adjusting;
        }

        public int getExtent()
        {
            return extent;
        }

        public void setExtent(int newExtent)
        {
            extent = newExtent;
        }

        /**
         * Replaces all five properties at once, without checking that minimum ≤ value ≤ value +
         * extent ≤ maximum.
         */
        public void setRangeProperties(int value, int extent, int minimum, int maximum, boolean adjusting)
        {
            this.value = value;
            this.extent = extent;
            this.minimum = minimum;
            this.maximum = maximum;
            this.adjusting = adjusting;
        }

        public void addChangeListener(ChangeListener x)
        {
            changeListener.add(x);
        }

        public void removeChangeListener(ChangeListener x)
        {
            changeListener.remove(x);
        }
    }

    
    
    
    // **************************************************************************
    // Control for interactions with the Bar Chart
    
    static class BarChartControl extends ControlAdapter
        {
        private VisualItem activeItem;
        private Point2D down = new Point2D.Double();
        private Point2D tmp = new Point2D.Double();
        private boolean wasFixed;
        private boolean dragged;
        private boolean repaint = false;

            
        @Override
		public void itemEntered(VisualItem item, MouseEvent e)
            {
            // The event source is the display, so the tool tip follows the hovered bar's tipText
            // column.
            Display d = (Display)e.getSource();
            d.setToolTipText(item.getString("tipText"));
            
            // The current fill is saved in endTextColor before the orange highlight, and
            // itemExited restores it from there, so the two calls must come in pairs.
            item.setEndTextColor(item.getFillColor());
            item.setFillColor(ColorLib.rgb(250,100,0));
            }

        @Override
		public void itemExited(VisualItem item, MouseEvent e)
            {
            Display d = (Display)e.getSource();
            d.setToolTipText(null);

            item.setFillColor(item.getEndTextColor());
            }        
        
        @Override
		public void itemClicked(VisualItem item, MouseEvent e)
            {
            // Only left clicks count. On a double click, the first event has count 1 and toggles,
            // and the second event is ignored.
            if (! SwingUtilities.isLeftMouseButton(e))
                return;
            
            if (e.getClickCount() == 1)
                {
                // Selection is by trainID, so every bar of the same train changes together once
                // the filter reruns. This bar is recoloured at once, and endTextColor is set too,
                // so leaving the bar keeps the new colour instead of restoring the hover-saved
                // one.
                if (selectedTrains.contains(item.getString("trainID"))) // if this train was already selected
                    {
                    selectedTrains.remove(item.getString("trainID"));
                    item.setFillColor(ColorLib.rgb(50,50,125));
                    item.setEndTextColor(ColorLib.rgb(50,50,125));
                    }
                else // this train was not yet selected
                    {
                    selectedTrains.add(item.getString("trainID"));
                    item.setFillColor(ColorLib.rgb(255,0,0));
                    item.setEndTextColor(ColorLib.rgb(255,0,0));
                    }
                // Old and new values differ, so this always fires; the owners' listeners answer
                // _REPAINT_ by running the "repaint" list.
                barChartDisplay.getParent().getParent().getParent().firePropertyChange("_REPAINT_",0L,1L);
                }
            }
        }



    // **************************************************************************
    // MouseTracker, which paints the time at mouse position
    
    static class MouseTrackerBarChart extends MouseMotionAdapter
        {
        /**
         * Last mouse x in component pixels, 0 until the first move.
         */
        private int lastX;
 
        private BasicTimeScale timeScale;
        private JComponent component;
        private boolean timeOnly;

        /**
         * Create a new MouseTracker.
         * @param component the component the time scale is painted on. only needed for getting the component's size.
         * @param timeScale the time scale to get the date to mouse position. must use same component size as given component.
         */
        public MouseTrackerBarChart(JComponent component, BasicTimeScale timeScale, boolean timeOnly)
            {
            this.timeScale = timeScale;
            this.component = component;
            this.timeOnly = timeOnly;
    		// Registers itself, so creating it is enough to start tracking.
    		component.addMouseMotionListener(this);
            }
    
        public void paintTimeAtPosition(Graphics2D g)
            {
            if (timeScale == null || component == null)
                return;
            
             // create the time and date format string
            String dateText = null;
    		if(timeOnly) // if only the time should be paint, we don't use the timeunit
    			dateText = new SimpleDateFormat("HH:mm:ss").format(timeScale.getDateAtPixel(lastX));
    		else
    			dateText = timeScale.getTimeUnit().getFullFormat().format(timeScale.getDateAtPixel(lastX));


            // The width is measured first so the label can be pushed left at the right edge.
            int textWidth = g.getFontMetrics().stringWidth(dateText);
            
            // paint time header
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f));
            g.setColor(Color.BLACK);
            // Drawn with the 50% alpha composite set just above, so bars show through the line.
            g.drawLine(lastX,0,lastX,component.getHeight());
            // The text is drawn opaque.
            g.setComposite(AlphaComposite.Src);
    		g.setColor(Color.GRAY);
            // The label starts one pixel right of the line unless it would overflow. With width
            // 700, lastX 680 and textWidth 60, the overflow of 40 moves it to x 641. Subtracting
            // the descent keeps descenders inside the bottom edge.
            g.drawString(dateText,lastX+1-Math.max(0,lastX+textWidth-component.getWidth()),component.getHeight() - g.getFontMetrics().getDescent());
            }
    

        /**
         * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
         */
        @Override
		public void mouseMoved(MouseEvent e)
            {
            if (component == null)
                return;
            
            // Only x is kept; the repaint triggers postPaint, which draws at lastX.
            lastX = e.getX();
            
            component.repaint();
            }
        
        }    
    
    
}
