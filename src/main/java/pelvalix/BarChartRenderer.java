package pelvalix;

import at.ac.tuwien.cs.timevis.FisheyeTimeScale;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import prefuse.render.AbstractShapeRenderer;
import prefuse.util.ColorLib;
import prefuse.util.FontLib;
import prefuse.util.GraphicsLib;
import prefuse.visual.VisualItem;

/**
 * Draws each item as a horizontal bar from its x position to the pixel of its "toTime" date. The
 * train name goes inside the bar, the departure station above it, the destination below it, and
 * the stop-overs are marked with ticks.
 */
public class BarChartRenderer extends AbstractShapeRenderer {

    protected String m_delim = "\n";
    protected int m_horizBorder = 2;
    protected int m_vertBorder = 0;
    protected int m_barHeight = 9;
    protected boolean drawStations = true;
    protected RectangularShape m_bbox = new Rectangle2D.Double();
    protected Font m_font;
    
    protected String m_trainNameField = "trainName";
    protected String m_trainName;
    protected Dimension m_trainNameDim = new Dimension();
    
    protected String m_trainInfoField = "trainInfo";
    protected String m_trainInfo;
    protected Dimension m_trainInfoDim = new Dimension();
    
    protected String m_stationFromField = "fromName";
    protected String m_stationFrom;
    protected Dimension m_stationFromDim = new Dimension();
    
    protected String m_stationToField = "toName";
    protected String m_stationTo;
    protected Dimension m_stationToDim = new Dimension();
    
    protected FisheyeTimeScale timeScale = null;


    // ------------------------------------------------------------------------

    /**
     * Create a new BarChartRenderer using the default data fields.
     */
    public BarChartRenderer() {
    	
        // Do nothing
    }

    /**
     * Create a new BarChartRenderer. The parameters indicate which
     * data fields should be treated as the text labels.
     */
    public BarChartRenderer(String trainNameField, String trainInfoField, String stationFromField, String stationToField) {
    	m_trainNameField = trainNameField;
    	m_trainInfoField = trainInfoField;
    	m_stationFromField = stationFromField;
    	m_stationToField = stationToField;
    }

    // ------------------------------------------------------------------------
    
    /**
     * Get the data field for the text label.
     * @param field the field to return: (trainName, trainInfo, fromName, toName)
     * @return the data field for the text label for the given field
     */
    public String getDataField(String field) {
        // Keys are the fixed default names, not the configured field names. An unknown key returns
        // null, and a null key throws.
        if (field.equals("trainName"))
            return m_trainNameField;
        else if (field.equals("trainInfo"))
            return m_trainInfoField;
        else if (field.equals("fromName"))
            return m_stationFromField;
        else if (field.equals("toName"))
            return m_stationToField;
        else
            return null;
    }

    /**
     * Draw stations inside the bar.
     * @param draw indicates if to draw or not the stations.
     */    
    public void setDrawStations(boolean draw) {
    	drawStations = draw;
    }
    
	/**
     * Get the text to display for a data Object.
     * @param item the data object
     * @return the text to use for the rendered label
     */
    protected String getText(VisualItem item, String dataField) {
        // Null means the item lacks the field, and a null label is skipped when measuring and
        // drawing.
        if (item.canGetString(dataField)) {
            return item.getString(dataField);
        }
        return null;
    }
    
    /**
     * Compute the bounding box for the text string to render.
     * @param item the item being rendered.
     */
    private void computeTextDimensions(VisualItem item, double size) {
        m_font = item.getFont();
        // Scales the font by the item size, so size 2 with a 10 pt font yields a 20 pt font.
        if ( size != 1 )
            m_font = FontLib.getFont(m_font.getName(), m_font.getStyle(),
                    size*m_font.getSize());
        FontMetrics fm = DEFAULT_GRAPHICS.getFontMetrics(m_font);
        
        StringBuffer str = null;

        m_trainNameDim.width = 0; m_trainNameDim.height = 0;
        if ( m_trainName != null ) {
            // Width is the widest line and height is the line count times the font height. For
            // example, "IC 5\nWien" gives two lines, and a trailing delimiter adds an empty line.
            int nlines = 1;
            int w = 0, start = 0, end = m_trainName.indexOf(m_delim);
            String line;
            while ( end >= 0 ) {
                w = fm.stringWidth(line = m_trainName.substring(start, end));
                if (str != null) str.append(line).append(m_delim);
                m_trainNameDim.width = Math.max(m_trainNameDim.width, w);
                // Advancing by one assumes m_delim is a single character.
                start = end + 1;
                end = m_trainName.indexOf(m_delim, start);
                nlines++;
            }
            w = fm.stringWidth(line = m_trainName.substring(start));
            if (str != null) str.append(line);
            m_trainNameDim.width = Math.max(m_trainNameDim.width, w);
            m_trainNameDim.height = fm.getHeight() * nlines;
        }

        m_stationFromDim.width = 0; m_stationFromDim.height = 0;
        if ( m_stationFrom != null ) {
            int nlines = 1;
            int w = 0, start = 0, end = m_stationFrom.indexOf(m_delim);
            String line;
            while ( end >= 0 ) {
                w = fm.stringWidth(line = m_stationFrom.substring(start, end));
                if (str != null) str.append(line).append(m_delim);
                m_stationFromDim.width = Math.max(m_stationFromDim.width, w);
                start = end + 1;
                end = m_stationFrom.indexOf(m_delim, start);
                nlines++;
            }
            w = fm.stringWidth(line = m_stationFrom.substring(start));
            if (str != null) str.append(line);
            m_stationFromDim.width = Math.max(m_stationFromDim.width, w);
            m_stationFromDim.height = fm.getHeight() * nlines;
        }

        m_stationToDim.width = 0; m_stationToDim.height = 0;
        if ( m_stationTo != null ) {
            int nlines = 1;
            int w = 0, start = 0, end = m_stationTo.indexOf(m_delim);
            String line;
            while ( end >= 0 ) {
                w = fm.stringWidth(line = m_stationTo.substring(start, end));
                if (str != null) str.append(line).append(m_delim);
                m_stationToDim.width = Math.max(m_stationToDim.width, w);
                start = end + 1;
                end = m_stationTo.indexOf(m_delim, start);
                nlines++;
            }
            w = fm.stringWidth(line = m_stationTo.substring(start));
            if (str != null) str.append(line);
            m_stationToDim.width = Math.max(m_stationToDim.width, w);
            m_stationToDim.height = fm.getHeight() * nlines;
        }

    }

    // ------------------------------------------------------------------------
    // Renderer Methods

    /**
     * @see prefuse.render.AbstractShapeRenderer#getRawShape(prefuse.visual.VisualItem)
     */
    protected Shape getRawShape(VisualItem item) {
        double x = item.getX(), y = item.getY();
        
        // Correct X and Y Coordinates (NaN)
        if (Double.isNaN (x) || Double.isInfinite(x)){
        	x = 0;        	
        } 
        if (Double.isNaN (y) || Double.isInfinite(y)) {
        	y = 0;       	
        }
        
        // timeScale must be set and the item must carry a "toTime" date. Otherwise this
        // dereference throws.
        double barW = timeScale.getPixelForDate(item.getDate("toTime").getTime()) - x;
        double barH = m_barHeight;
 
        // Compute text bounding dimensions
        m_trainName = getText(item, m_trainNameField);
        m_trainInfo = getText(item, m_trainInfoField);
        m_stationFrom = getText(item, m_stationFromField);        
        m_stationTo = getText(item, m_stationToField);

        double size = item.getSize();
        computeTextDimensions(item, size);

        // Compute bounding box
        double w = 0, h = 0;
        int tw = 0, th = 0;

        th = m_trainNameDim.height;
        tw = m_trainNameDim.width;
        // A label that does not fit is set to null, so render skips it. Station labels need 10 px
        // extra, so a 50 px label is dropped from a 55 px bar.
        if (m_trainNameDim.width > barW) m_trainName = null;
        
        if (m_stationFromDim.width + 10 > barW) m_stationFrom = null;
        if (m_stationToDim.width + 10 > barW) m_stationTo = null;
        
        w = barW;
        // Station heights are counted even for labels just hidden above, so the box height does
        // not depend on the bar width. With two one-line labels at 12 px it is 9 + 12 + 12 = 33.
        h = barH + m_stationFromDim.height + m_stationToDim.height;
        
        // Centres the box vertically on the item y, so a 33 px box starts 16.5 px above it.
        y -= h / 2;
        m_bbox.setFrame(x, y, w, h);
        
        return m_bbox;
    }
    
    /**
     * @see prefuse.render.Renderer#render(java.awt.Graphics2D, prefuse.visual.VisualItem)
     */
    public void render(Graphics2D g, VisualItem item) {
    	
        RectangularShape shape = (RectangularShape)getShape(item);
        RectangularShape shapeBar = (RectangularShape)getShape(item);
        if ( shape == null )
            return;
        
        double size = item.getSize();
        
        // Draw Border Bar 
        shapeBar.setFrame( shapeBar.getX(), shapeBar.getY() + shape.getHeight() - ( m_barHeight ), shapeBar.getWidth(), m_barHeight + 2 * size * m_horizBorder);
        		
        
        // determine rendering method based on stroke/fill color
        int type = getRenderType(item);

        // The fill is painted before the ticks and text so they stay visible on it.
        if ( type == RENDER_TYPE_FILL || type == RENDER_TYPE_DRAW_AND_FILL ) {
        	        	
        	GraphicsLib.paint(g, item, shapeBar, getStroke(item), RENDER_TYPE_FILL);
        	
        }

        // Draw Info about stopovers
        SimpleDateFormat dateFormat = new SimpleDateFormat ("dd.MM.yy"); 
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat ("dd.MM.yy HH:mm");

        double shapeStopOverLine_Y1 = shapeBar.getY() + shape.getHeight()- ( m_barHeight );
        double shapeStopOverLine_Y2 = shapeBar.getY() + shape.getHeight();
        
        // The item must carry a non-null "stopOvers" string of "~"-separated entries.
        String stopOversString = item.getString("stopOvers");
        
        if (stopOversString.endsWith("~")){
        	stopOversString = stopOversString.substring(0, stopOversString.length()-1);
        }
        String stopOvers[] = stopOversString.split("~");
        for (int i=0; i<stopOvers.length; i++){
        	
            try {
				// Each entry is read as a time of day on the arrival date. An entry "14:20"
				// becomes "dd.MM.yy 14:20" with the day taken from toTime.
				Date toTime = dateTimeFormat.parse(dateFormat.format(item.getDate("toTime").getTime()) + " " + stopOvers[i]);
				
        		double X = timeScale.getPixelForDate(toTime.getTime());
                g.setPaint(ColorLib.getColor(ColorLib.color(Color.WHITE)));
            
                if (drawStations){
			        // Draws a small white tick one pixel above the lower edge of the bar.
			        g.drawRect((int)X, (int)shapeStopOverLine_Y2 - 1, 1, 0);
                }
			} catch (ParseException e) {
	    		// An entry that cannot be parsed is reported and skipped. The remaining entries
	    		// are still drawn.
	    		System.err.println("Can't combine \"stopOvers\"");
			}
            
        }
        
        // Below 1.5x zoom, text is snapped to whole pixels. At higher zoom, fractional coordinates
        // keep it placed precisely.
        boolean useInt = 1.5 > Math.max(g.getTransform().getScaleX(), g.getTransform().getScaleY());
        int textColor = item.getTextColor();
        
        // A fully transparent text colour suppresses all three labels.
        if ( ColorLib.alpha(textColor) > 0 ) {
            // draw train text (id)
            g.setFont(m_font);
            FontMetrics fm = DEFAULT_GRAPHICS.getFontMetrics(m_font);
            double x = shape.getMinX() + size*m_horizBorder;
            double y = shape.getMinY() + size*m_vertBorder;
            double w = shape.getWidth() - 2*size*m_horizBorder;
            double h = shape.getHeight()- 2*size*m_vertBorder;
            
            // Moves y from the top of the box to the first text baseline.
            y += fm.getAscent();
            
            double yTemp;
            
                       
            if ( m_trainName != null ) {
                // Bottom-aligns the centred train name inside the box.
                yTemp = y + (h-m_trainNameDim.height);
                g.setPaint(ColorLib.getColor(textColor)); //Train Name
                drawStringLines(g, useInt, fm, m_trainName, x, yTemp, w, 
                        2, ColorLib.getColor(item.getStrokeColor()));
            }            

            // draw departure text
            if ( m_stationFrom != null ) {
                // The departure text is left-aligned and placed above the box top.
                yTemp = y - m_stationFromDim.height;
                g.setPaint(ColorLib.getColor(ColorLib.color(Color.BLACK)));
                drawStringLines(g, useInt, fm, m_stationFrom, x, yTemp, w, 0, null);
            }
            
            // draw destination text
            if ( m_stationTo != null ) {
                // The destination text is right-aligned and placed below the box bottom.
                yTemp = y + h;
                g.setPaint(ColorLib.getColor(ColorLib.color(Color.BLACK)));
                drawStringLines(g, useInt, fm, m_stationTo, x, yTemp, w, 1, null);
            }
        }
        
        // The border is drawn last so it stays on top of the text.
        if ( type == RENDER_TYPE_DRAW || type == RENDER_TYPE_DRAW_AND_FILL ){
        	            
            GraphicsLib.paint(g, item, shapeBar, getStroke(item), RENDER_TYPE_DRAW);
        }
    }
    
    /**
     * Draw a string into the given bounding region by properly aligning
     * the text within that region.
     * @param g the graphics context in which to draw the text
     * @param useInt whether to draw at integer coordinates
     * @param fm the font metrics for the current font
     * @param text the text to draw
     * @param x the left edge of the region in which to draw
     * @param y the top edge of the region in which to draw
     * @param w the width of the region in which to draw
     * @param align the horizontal alignment: 0 (left), 1 (right) or 2 (center)
     * @param bgColor the background color, or null
     */    
    private final void drawStringLines(Graphics2D g, boolean useInt, 
            FontMetrics fm, String text, 
            double x, double y, double w, int align, Color bgColor)
    {
        int lh = fm.getHeight();
        int start = 0;
        int end = text.indexOf(m_delim);
        while ( end >= 0 ) {
            drawString(g, fm, text.substring(start, end), useInt, x, y, w, 
                    align, bgColor);
            start = end + 1; 
            end = text.indexOf(m_delim, start);
            y += lh;
        }
        drawString(g, fm, text.substring(start), useInt, x, y, w, align, bgColor);
    }
    
    private final void drawString(Graphics2D g, FontMetrics fm, String text, 
    							boolean useInt, double x, double y, 
    							double w, int align, Color bgColor)
	{
		double tx;
		// Only 0, 1 and 2 are valid. Any other value throws.
		switch ( align ) {
		    case 0:
		        tx = x; break;
		    case 1:
		        tx = x + w - fm.stringWidth(text); break;
		    case 2:
		        tx = x + (w - fm.stringWidth(text))/2; break;
		    default:
		        throw new IllegalStateException(
		                "Unrecognized text alignment setting.");
		}

		// set the background color if one is given
		if ( bgColor != null ) {
		    g.setBackground(bgColor);
		}

		// draw the text
		if ( useInt )
		    g.drawString(text, (int)tx, (int)y);
		else
		    g.drawString(text, (float)tx, (float)y);
	}
    
    // ------------------------------------------------------------------------
    // Convenience Methods
    
    /**
     * Return the horizontal padding between the text and the
     * bounding box.
     * @return the number of pixels of horizontal padding
     */
    public int getHorizontalPadding() {
    	return m_horizBorder;
    }
    
    /**
     * Sets the horizontal padding between the text and the bounding box.
     * @param xpad the number of pixels of horizontal padding
     */
    public void setHorizontalPadding(int xpad) {
    	m_horizBorder = xpad;
    }
    
    /**
     * Return the vertical padding between the text and the
     * bounding box.
     * @return the number of pixels of vertical padding
     */
    public int getVerticalPadding() {
    	return m_vertBorder;
    }
    
    /**
     * Sets the vertical padding between the text and the bounding box.
     * @param ypad the number of pixels of vertical padding
     */
    public void setVerticalPadding(int ypad) {
    	m_vertBorder = ypad;
    }
    
    /**
     * Must be called before the first layout or render, because both use the scale.
     */
    public void setTimeScale(FisheyeTimeScale _timeScale){
   	 this.timeScale = _timeScale;
    }
}
