/*
 * Builds a horizontal toolbar that controls a shared time window, with zoom and pan buttons, a
 * fisheye slider, start and end date choosers, a fit button and a stations checkbox. A
 * FisheyeTimeScale kept at the toolbar's width holds the current range and converts pixel pans to
 * milliseconds. Each user action is passed on as a named property change fired on the tab pane,
 * and start or end changes made here carry 1338 as the old value. Start and end dates fired on
 * this toolbar from outside come back in through its own listener, update the choosers and the
 * time scale, and use the extern flags so they are not echoed back to the tab pane.
 */
package pelvalix;

import at.ac.tuwien.cs.timevis.FisheyeTimeScale;

import com.toedter.calendar.JCalendar;
import com.toedter.calendar.JDateChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import prefuse.data.Table;

public class Menu extends JToolBar 
{
    /**
     * Target of every property change this toolbar fires; other code must listen on it to react to
     * zoom, pan, fisheye, fit, stations and table events.
     */
    private JTabbedPane tabPane = null;
    private JButton jButtonZoomPlus = new JButton();
    private JButton jButtonZoomMinus = new JButton();
    private JButton jButtonPanLeft = new JButton();
    private JButton jButtonPanRight = new JButton();
    /**
     * Fisheye strength from 0 to 3000, starting at 0; each value change is forwarded unchanged as
     * the _FISHEYE_ event.
     */
    private JSlider fisheyeSlider = new JSlider(JSlider.HORIZONTAL, 0, 3000, 0);
    private JCheckBox stationsCheckBox = new JCheckBox("Show Stations");
    private JDateChooser jDateChooserStartDate = null;
    private JCalendar calendarStartDate = new JCalendar();
    private JDateChooser jDateChooserEndDate = null;
    private JCalendar calendarEndDate = new JCalendar();
    /**
     * Holds the visible start and end in milliseconds and the milliseconds-per-pixel factor used
     * by panning; the zoom and pan handlers read it and each date setter writes to it.
     */
    private FisheyeTimeScale timeScale;
    /**
     * Static, so all Menu instances share one list and the latest constructor call replaces it;
     * loadTables inserts into it at index 0.
     */
    private static Vector tablesZipFile = null;
    private int direction = 0;
    /**
     * Set when a start date arrives from outside, so the chooser callback it triggers updates the
     * display without firing _STARTDATE_ back to the tab pane; that callback clears it.
     */
    private boolean externChangeStartDate = false;
    /**
     * Same role as externChangeStartDate, for the end date and _ENDDATE_.
     */
    private boolean externChangeEndDate = false;
    
    public Menu(final JTabbedPane tabPane ,final Vector tablesZipFile) 
    {
        super("View");
        this.tabPane=tabPane;
        Menu.tablesZipFile = tablesZipFile;
        
        timeScale = new FisheyeTimeScale();
        timeScale.setAdjustDateRangeOnResize(false);
        timeScale.setDisplayWidth(700);
        
        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                // Keeps the scale's pixel width one less than the toolbar width, so the
                // milliseconds per pixel used by panning follow resizing.
                timeScale.setDisplayWidth(getWidth()-1);
            }
        });
        
        setOrientation(JToolBar.HORIZONTAL);
        
        jButtonZoomPlus.setIcon(new ImageIcon(getClass().getClassLoader().getResource("zoomplus_on.gif")));
        
        jButtonZoomPlus.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // A factor of 5/6 narrows the visible range to zoom in; the minus button uses the
                // inverse, 6/5.
                zoomTimeScale(5.0/6.0);
            }
        });
        
        add(jButtonZoomPlus);
        
        jButtonZoomMinus.setIcon(new ImageIcon(getClass().getClassLoader().getResource("zoomminus_on.gif")));
        
        jButtonZoomMinus.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                zoomTimeScale(6.0/5.0);
            }
        });
        
        add(jButtonZoomMinus);
        
        add(new JSeparator(JSeparator.VERTICAL));
        
        jButtonPanLeft.setIcon(new ImageIcon(getClass().getClassLoader().getResource("pan_left.gif")));
        
        jButtonPanLeft.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // A positive pan moves the window earlier: with 60000 ms per pixel, 20 pixels
                // shift start and end back by 1200000 ms, which is 20 minutes.
                panTimeScale(20);
            }
        });
        
        add(jButtonPanLeft);
        
        jButtonPanRight.setIcon(new ImageIcon(getClass().getClassLoader().getResource("pan_right.gif")));
        
        jButtonPanRight.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                panTimeScale(-20);
            }
        });
        
        add(jButtonPanRight);
        
        add(new JSeparator(JSeparator.VERTICAL));
        
        add(new JLabel(" FishEye "));
        
        fisheyeSlider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                changeFisheye(((JSlider)evt.getSource()).getValue());
            }
        });
        
        add(fisheyeSlider);
        
        add(new JSeparator(JSeparator.VERTICAL));
        
        GregorianCalendar tempD = new GregorianCalendar();
        
        add(new JLabel(" from "));
        
        // Today at 00:00:00 becomes the initial start; setStartDate runs before the listener is
        // attached, so this setup fires no _STARTDATE_ event.
        tempD.set(tempD.get(Calendar.YEAR),tempD.get(Calendar.MONTH),tempD.get(Calendar.DATE),0,0,0);
        jDateChooserStartDate = new JDateChooser(calendarStartDate, tempD.getTime(), null, null);
        setStartDate(tempD.getTime());
        jDateChooserStartDate.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                changeStartDate(evt);
            }
        });
        
        add(jDateChooserStartDate);
        
        add(new JLabel(" to "));
        
        // The same calendar moved to 23:59:59 gives the initial end, so the first window spans
        // today.
        tempD.set(tempD.get(Calendar.YEAR),tempD.get(Calendar.MONTH),tempD.get(Calendar.DATE),23,59,59);
        jDateChooserEndDate = new JDateChooser(calendarEndDate, tempD.getTime(), null, null);
        setEndDate(tempD.getTime());
        jDateChooserEndDate.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                changeEndDate(evt);
            }
        });
        
        add(jDateChooserEndDate);
        
        // Listens on this toolbar itself, not on the tab pane, for start and end dates set from
        // outside.
        addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // an old value of 1338 marks changes fired by this menu itself
                if(evt.getPropertyName().equals("_STARTDATE_"))
                {
                    if(Functions.object2Long(evt.getOldValue())==1338)
                    {
                        return;
                    }
                    
                    // Set before setStartDate so the chooser's date callback that it triggers does
                    // not fire _STARTDATE_ to the tab pane again.
                    externChangeStartDate=true;
                    setStartDate(new Date(Functions.object2Long(evt.getNewValue())));
                }
                
                if(evt.getPropertyName().equals("_ENDDATE_"))
                {
                    if(Functions.object2Long(evt.getOldValue())==1338)
                    {
                        return;
                    }
                    
                    externChangeEndDate=true;
                    setEndDate(new Date(Functions.object2Long(evt.getNewValue())));
                }
            }
        });
        
        add(new JSeparator(JSeparator.VERTICAL));
        
        JButton jButtonFitTime = new JButton();
        jButtonFitTime.setText("FitTime");
        // These names let setComponentEnabled reach the fit button and the stations checkbox.
        jButtonFitTime.setName("FITTIMEBUTTON");
        jButtonFitTime.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                fitTime();
            }
        });
        
        add(jButtonFitTime);
        jButtonFitTime.setBorderPainted(true);
        stationsCheckBox.setSelected(true);
        stationsCheckBox.setName("STATIONSCHECKBOX");
        add(new JSeparator(JSeparator.VERTICAL));
        add(stationsCheckBox);
        
        stationsCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                showStations(stationsCheckBox.isSelected());
            }
        });
        
        // Everything starts disabled; only a component named FILECHOOSER_BUTTON would stay usable,
        // and none such is added here.
        setAllEnabled(false);
    }
    
    /**
     * Narrows both calendars to the dates the table allows, then links them so the end cannot
     * precede the chosen start and the start cannot pass the chosen end. A null table leaves both
     * calendars unchanged.
     */
    public void setDates(Table dates)
    {
        if(dates!=null)
        {
            calendarEndDate = Functions.setValidDates(calendarEndDate, dates);
            calendarStartDate =Functions.setValidDates(calendarStartDate, dates);
            calendarEndDate.setMinSelectableDate(calendarStartDate.getDate());
            calendarStartDate.setMaxSelectableDate(calendarEndDate.getDate());
        }
    }
    
    private void setStartDate(long newStartDate)
    {
        setStartDate(new Date(newStartDate));
    }
    
    /**
     * Updates the end calendar's lower bound, both start widgets and the time scale. Setting the
     * chooser's date can fire its date property and re-enter changeStartDate, which is how user
     * picks and outside changes reach the same code.
     */
    private void setStartDate(Date newStartDate)
    {
        calendarEndDate.setMinSelectableDate(newStartDate);
        calendarStartDate.setDate(newStartDate);
        jDateChooserStartDate.setDate(newStartDate);
        timeScale.setStartDate(newStartDate.getTime());
    }

    private void setEndDate(long newEndDate)
    {
        setEndDate(new Date(newEndDate));
    }

    /**
     * Mirror of the start setter: sets the start calendar's upper bound to this end, then updates
     * the end widgets and the time scale's end.
     */
    private void setEndDate(Date newEndDate)
    {
        calendarStartDate.setMaxSelectableDate(newEndDate);
        calendarEndDate.setDate(newEndDate);
        jDateChooserEndDate.setDate(newEndDate);
        timeScale.setEndDate(newEndDate.getTime());
    }
    
    //Enables or disables all components of the menu; the file chooser button always stays enabled
    public void setAllEnabled(boolean enabled)
    {
        // Only direct children of the toolbar are visited.
        Component[] components = getComponents();
        
        for(int i=0; i<components.length; i++)
        {
            if(components[i].getName()!=null && components[i].getName().equals("FILECHOOSER_BUTTON"))
            {
                components[i].setEnabled(true);
            }
            else
            {
                components[i].setEnabled(enabled);
            }
        }
    }
    
    /**
     * Touches only the zoom, pan and fisheye controls; the date choosers, fit button and checkbox
     * keep their state.
     */
    public void setTimeControlsEnabled(boolean enabled)
    {
        jButtonZoomPlus.setEnabled(enabled);
        jButtonZoomMinus.setEnabled(enabled);
        jButtonPanLeft.setEnabled(enabled);
        jButtonPanRight.setEnabled(enabled);
        fisheyeSlider.setEnabled(enabled);
    }
    
    /**
     * Every direct child whose name matches is changed, and an unknown name changes nothing.
     */
    public void setComponentEnabled(String componentName, boolean enabled)
    {
        Component[] components = getComponents();
        
        for(int i=0; i<components.length; i++)
        {
            if(components[i].getName()!=null && components[i].getName().equals(componentName))
            {
                components[i].setEnabled(enabled);
            }
        }
    }
    
    public void setDirection(int direction)
    {
        // Old value -1 differs from any other new value, so the event is delivered, since equal
        // old and new values are not passed on; a direction of -1 itself would be dropped.
        tabPane.firePropertyChange("_SETDIRECTION_",-1, direction);
    }
    
    public void setSort(int sort)
    {
        tabPane.firePropertyChange("_SETSORT_",-1, sort);
    }
    
    private void fitTime()
    {
        tabPane.firePropertyChange("_FITTIME_",-1, 1);
    }
    
    private void showStations(boolean show)
    {
        // The flag travels as 1 or 0, both different from the old value -1, so each toggle is
        // delivered.
        tabPane.firePropertyChange("_SHOWSTATIONS_",-1, show?1:0);
    }
    
    public void loadTables(String fileName)
    {
        // The newest file name goes to the front of the shared list before listeners get
        // _CHANGETABLE_.
        tablesZipFile.add(0,fileName);
        tabPane.firePropertyChange("_CHANGETABLE_", 0, 1);
    }
    
    private void zoomTimeScale(double zoom)
    {
        // The scale picks the new range; start and end are read back from it, then applied and
        // announced with the 1338 marker.
        timeScale.zoom(zoom);
        Date newStartDate = new Date(timeScale.getStartDate());
        Date newEndDate = new Date(timeScale.getEndDate());
           
        setStartDate(newStartDate);
        tabPane.firePropertyChange("_STARTDATE_", 1338L, newStartDate.getTime());
        setEndDate(newEndDate);
        tabPane.firePropertyChange("_ENDDATE_", 1338L, newEndDate.getTime());
    }
    
    private void panTimeScale(long pan)
    {
        long oldStartDate = timeScale.getStartDate();
        long oldEndDate = timeScale.getEndDate();
        // Pixels times the scale's milliseconds per pixel give one shift applied to both ends, so
        // the window length stays the same.
        long diffMillis = pan * timeScale.getMillisPerPixel();
        long newStartDate = oldStartDate - diffMillis;
        long newEndDate = oldEndDate - diffMillis;
        
        setStartDate(newStartDate);
        tabPane.firePropertyChange("_STARTDATE_", 1338L, newStartDate);
        setEndDate(newEndDate);
        tabPane.firePropertyChange("_ENDDATE_", 1338L, newEndDate);
    }
    
    private void changeFisheye(long fisheye)
    {
        // Old and new values are boxed and equal pairs are not delivered, so a slider value of 1
        // sends no event.
        tabPane.firePropertyChange("_FISHEYE_", 1L,fisheye);
    }
    
    private void changeStartDate(PropertyChangeEvent evt)
    {
        if(evt.getPropertyName().equals("date"))
        {
            GregorianCalendar newDate = new GregorianCalendar();
            newDate.setTime((Date)evt.getNewValue());
            // Any picked time is moved to midnight of its day, so the start covers whole days.
            newDate.set(newDate.get(Calendar.YEAR),newDate.get(Calendar.MONTH),newDate.get(Calendar.DATE),0,0,0);
            
            if(Math.abs(newDate.getTime().compareTo(calendarStartDate.getMaxSelectableDate())) > 3600000)
            {
                return;
            }
            
            // setStartDate can re-enter this method through the chooser, and that inner call may
            // clear the flag; saving and restoring it ties this call's decision to where the
            // change came from.
            boolean temp = externChangeStartDate;
            setStartDate(newDate.getTime());
            externChangeStartDate = temp;
            
            // User picks are announced with the 1338 marker; an outside change is not echoed, and
            // the flag is cleared for the next event.
            if(!externChangeStartDate)
            {
                tabPane.firePropertyChange("_STARTDATE_",1338L, newDate.getTimeInMillis());
            }
            else
            {
                externChangeStartDate = false;
            }
        }
    }
    
    private void changeEndDate(PropertyChangeEvent evt)
    {
        if(evt.getPropertyName().equals("date"))
        {
            GregorianCalendar newDate = new GregorianCalendar();
            newDate.setTime((Date)evt.getNewValue());
            // End dates are moved to 23:59:59 of their day so that the whole end day is included.
            newDate.set(newDate.get(Calendar.YEAR),newDate.get(Calendar.MONTH),newDate.get(Calendar.DATE),23,59,59);

            if(Math.abs(newDate.getTime().compareTo(calendarStartDate.getMinSelectableDate())) > 3600000)
            {
                return;
            }
            
            // Same save and restore as on the start path, protecting the flag from the nested call
            // made through jDateChooserEndDate.
            boolean temp = externChangeEndDate;
            setEndDate(newDate.getTime());
            externChangeEndDate = temp;
            if(!externChangeEndDate)
            {
                tabPane.firePropertyChange("_ENDDATE_",1338L, newDate.getTimeInMillis());
            }
            else
            {
                externChangeEndDate = false;
            }
        }
    }
}
