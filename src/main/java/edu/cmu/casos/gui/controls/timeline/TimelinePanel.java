/*
 * Draws a zoomable timeline of dates and lets the user select dates, move around the timeline and
 * change its style. Loaded dates live in a sorted map of entries that hold selection state. The
 * full span from the earliest to the latest date fills a thin strip at the bottom, while the upper
 * area shows only a display window whose width is a fraction of that span. Mouse, wheel and key
 * listeners turn pixel positions into dates and back through the same linear mappings, change the
 * window or toggle entries, and then repaint. Painting also refreshes the visible and selected
 * counts and, in box style, the hit rectangles that later clicks test, so click handling depends
 * on the last paint.
 */
package edu.cmu.casos.gui.controls.timeline;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.charts.overtime.components.MarkerDialog;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.EventListenerList;

public class TimelinePanel extends JPanel
{

    /**
     * Sorted by date, so every loop over it visits entries in ascending time; keys are never null
     * because both loaders skip null dates.
     */
    private TreeMap<Date, DateEntry> dateMap;
    /**
     * Earliest and latest loaded dates, which define the full range drawn in the bottom strip;
     * both are null when the last loaded list had no dates.
     */
    private Date minDate;
    private Date maxDate;
    private BasicStroke tickStroke = new BasicStroke(0);
    private int subHeight = 15;
    private int dividerHeight = 2;
    /**
     * Set from the font height on every paint, so it is zero until the first paint.
     */
    private int statusBarHeight;
    /**
     * Both counts are recomputed while the main timeline is painted and are then shown in the
     * status bar.
     */
    private int visibleDates = 0;
    private int selectedDates = 0;
    private EventListenerList listeners;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private boolean showStatusBar = true;
    private boolean showLabels = false;
    private boolean allowDateSelection = true;
    /**
     * When true, tick heights vary by row; otherwise every tick gets the same fixed height.
     */
    private boolean allowVariableTickHeight = true;
    /**
     * Fraction of the full range shown in the main timeline, from near zero up to 1; it is not
     * reset when new dates are loaded, so a new data set keeps the current zoom factor.
     */
    private float mainTimelinePercent = 1;
    /**
     * Bounds of the window shown in the main timeline; they may lie outside the full range because
     * centering does not clamp them.
     */
    private Date minDisplayDate;
    private Date maxDisplayDate;
    private RenderStyle style = RenderStyle.Line;
    private Color primaryColor = Color.black;
    private Color alternateColor = new Color(100, 100, 100);
    private Color tickColor = new Color(187, 255, 255);
    private Color selectedColor = new Color(255, 125, 125);
    /**
     * First font seen while painting, reused on later paints so labels and status text keep one
     * size.
     */
    private Font originalFont;

    public enum RenderStyle
    {

        Line,
        Box
    };

    public TimelinePanel()
    {
        // Made focusable so the key listener can receive paging and arrow keys.
        setFocusable(true);
        addMouseListener(new TimelineMouseListener());
        addMouseMotionListener(new TimelineMouseMotionListener());
        addMouseWheelListener(new TimelineMouseWheelListener());
        addKeyListener(new TimelineKeyListener());
        listeners = new EventListenerList();
        // Starts two pixels tall; loading a marker map raises the preferred height to 100.
        setPreferredSize(new Dimension(500, 2));
    }

    @Override
    public void setBackground(Color c)
    {
        // Colors are kept only in the panel's own fields, which paint uses for the background, the
        // bottom strip highlight, the ticks and the selection.
        this.primaryColor = c;
        this.alternateColor = primaryColor.brighter().brighter();
        // Index 2 of the HSB array is brightness from 0 to 1. White gives 1.0 and takes the light
        // branch, which darkens the background three times for ticks; black gives 0 and uses the
        // fixed light cyan ticks and pink selection.
        float luminance = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null)[2];
        if (luminance > 0.55)
        { // Light Background
            tickColor = primaryColor.darker().darker().darker();
            selectedColor = Color.RED;
        } else
        { // Dark Background
            tickColor = new Color(187, 255, 255);
            selectedColor = new Color(255, 125, 125);
        }
    }

    public void setShowLabels(boolean showLabels)
    {
        this.showLabels = showLabels;
        repaint();
    }

    public void addTimelineListener(TimelineListener l)
    {
        listeners.add(TimelineListener.class, l);
    }

    public void removeTimelineListener(TimelineListener l)
    {
        listeners.remove(TimelineListener.class, l);
    }

    private void fireDateSelectedEvent(Date d, boolean selected)
    {
        DateSelectedEvent event = new DateSelectedEvent(this, d, selected);
        Object[] listenerList = listeners.getListenerList();
        // EventListenerList stores alternating class and listener slots, so the loop steps by two
        // and casts the slot at i + 1.
        for (int i = 0; i < listenerList.length; i += 2)
        {
            if (listenerList[i] != TimelineListener.class)
            {
                continue;
            }
            ((TimelineListener) listenerList[i + 1]).dateSelected(event);
        }
    }

    /**
     * Disabling also hides the selection menus and the selected count; clicks still fire events
     * but no longer toggle entries.
     */
    public void setAllowDateSelection(boolean a)
    {
        allowDateSelection = a;
    }

    /**
     * Rejects a start later than the current end and returns false; otherwise it stores the start
     * and rescales the zoom fraction to match. maxDisplayDate must already exist, so dates have to
     * be loaded first.
     */
    public boolean setMinDisplayDate(Date d)
    {
        if (d.after(maxDisplayDate))
        {
            return false;
        }
        // The caller's Date object is stored as is, and scroll later changes the stored window
        // dates in place with setTime.
        minDisplayDate = d;
        resetPercentage();
        repaint();
        return true;
    }

    public boolean setMaxDisplayDate(Date d)
    {
        if (d.before(minDisplayDate))
        {
            return false;
        }
        maxDisplayDate = d;
        resetPercentage();
        repaint();
        return true;
    }

    /**
     * Ratio of the window span to the full span; a 25-day window over a 100-day range gives 0.25,
     * which the bottom strip uses as its highlight width and setCenterDate uses to size the
     * window.
     */
    private void resetPercentage()
    {
        mainTimelinePercent = (float) (maxDisplayDate.getTime() - minDisplayDate.getTime()) / (maxDate.getTime() - minDate.getTime());
    }

    public void loadDates(MarkerDialog.MarkerMap dates)
    {
        // Empty input returns early and keeps the previous data and view.
        if (dates.size() == 0)
        {
            return;
        }
        dateMap = new TreeMap<Date, DateEntry>();
        setPreferredSize(new Dimension(500, 100));
        for (Map.Entry<Date, List<String>> e : dates.entrySet())
        {
            if (e.getKey() == null)
            {
                continue;
            }
            DateEntry de = new DateEntry(e.getKey(), false);
            // The first string of each marker list becomes the title, and the whole list is kept
            // for the tooltip.
            de.setTitle(e.getValue().get(0));
            de.setTitles(e.getValue());
            dateMap.put(de.getDate(), de);
        }
        if (dateMap.size() > 100)
        {
            allowVariableTickHeight = true;
        }
        // The range must be known before initDisplayDates, which centers on its middle.
        findMinDate();
        findMaxDate();
        initDisplayDates();
    }

    /**
     * Unlike the marker version, an empty list replaces the data, leaving minDate and maxDate null
     * and clearing the display window; duplicate dates collapse into one entry.
     */
    public void loadDates(List<Date> dates)
    {
        dateMap = new TreeMap<Date, DateEntry>();
        for (Date d : dates)
        {
            if (d == null)
            {
                continue;
            }
            dateMap.put(d, new DateEntry(d, false));
        }
        findMinDate();
        findMaxDate();
        initDisplayDates();
    }

    /**
     * Returned in ascending order, including selected temporary entries created by unit selection.
     */
    public List<Date> getSelectedDates()
    {
        List<Date> selectedDates = new ArrayList<Date>();
        Set<Entry<Date, DateEntry>> dateEntries = dateMap.entrySet();
        for (Entry<Date, DateEntry> e : dateEntries)
        {
            if (e.getValue().isSelected())
            {
                selectedDates.add(e.getValue().getDate());
            }
        }
        return selectedDates;
    }

    /**
     * Shifts the window by one fiftieth of its span per unit without changing its width; a 50-day
     * window moved by -1 slides one day earlier. The window is not kept inside the loaded range,
     * and mainTimelinePercent stays valid because the span is unchanged.
     */
    private void scroll(int amount)
    {
        long increment = (maxDisplayDate.getTime() - minDisplayDate.getTime()) / 50 * amount;
        maxDisplayDate.setTime(maxDisplayDate.getTime() + increment);
        minDisplayDate.setTime(minDisplayDate.getTime() + increment);
        repaint();
    }

    /**
     * A negative amount halves the visible fraction to zoom in, and a positive one doubles it up
     * to the whole range; only the sign matters, so a wheel step of -3 still halves once. The
     * window is then rebuilt around its current midpoint, so a fraction of 0.5 becomes 0.25 and
     * the window shrinks to half its span around the same center.
     */
    private void zoom(int amount)
    {
        if (amount < 0)
        {
            mainTimelinePercent /= 2.f;
        } else if (amount > 0)
        {
            mainTimelinePercent *= 2.f;
            if (mainTimelinePercent > 1.)
            {
                mainTimelinePercent = 1.f;
            }
        }
        long half = (maxDisplayDate.getTime() - minDisplayDate.getTime()) / 2;
        setCenterDate(new Date(minDisplayDate.getTime() + half));
    }

    private void mouseClickedHandler(int x, int y)
    {
        // The bottom subHeight pixels form the overview strip: a click there recenters the window,
        // and a click anywhere above toggles the nearest date.
        if (y > getHeight() - subHeight)
        {
            subTimelineClicked(x, y);
        } else
        {
            mainTimelineClicked(x, y);
        }
    }

    private DateEntry getClosestDate(int x, int y)
    {
        // Box style tests the rectangles saved during the last paint, while line style searches by
        // time.
        if (style == RenderStyle.Box)
        {
            return getClosestDateBoxStyle(x, y);
        } else
        {
            return getClosestDateLineStyle(x, y);
        }
    }

    /**
     * Returns the first entry whose painted square contains the point, or null; it relies on
     * rectangles stored by the most recent box-style paint.
     */
    private DateEntry getClosestDateBoxStyle(int x, int y)
    {
        Set<Entry<Date, DateEntry>> dateEntries = dateMap.entrySet();
        Point clickedPoint = new Point(x, y);
        for (Entry<Date, DateEntry> e : dateEntries)
        {
            if (e.getValue().getLocation().contains(clickedPoint))
            {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Converts x to a date in the main window, or in the full range when y falls in the bottom
     * strip. It then finds the nearest loaded date by absolute time difference and accepts it only
     * if its drawn position lies within 5 pixels of x. On a 500-pixel panel showing 100 days, a
     * date 0.6 days from the click lies 3 pixels away and is returned, while one 1.2 days away
     * lies 6 pixels away and gives null.
     */
    private DateEntry getClosestDateLineStyle(int x, int y)
    {

        int height = getHeight();
        Date clickedTime = getDateMain(x);
        // Null means no window exists yet because nothing was loaded.
        if (clickedTime == null)
        {
            return null;
        }
        if (y > height - subHeight)
        {
            clickedTime = getDateSub(x);
        }
        // The search starts from the epoch's distance to the click, so any loaded date nearer than
        // the epoch replaces it.
        Date d = new Date(0);
        long diff = Math.abs(d.getTime() - clickedTime.getTime());
        DateEntry e = null;
        Set<Entry<Date, DateEntry>> dateEntries = dateMap.entrySet();
        for (Entry<Date, DateEntry> entry : dateEntries)
        {
            long tempDiff = Math.abs(entry.getKey().getTime() - clickedTime.getTime());
            if (tempDiff < diff)
            {
                diff = tempDiff;
                d = entry.getKey();
                e = entry.getValue();
            }
        }
        int xC = 1;
        if (y > height - subHeight)
        {
            xC = getXCoordSub(d);
        } else
        {
            xC = getXCoordMain(d);
        }
        if (Math.abs(xC - x) < 5)
        {
            return e;
        } else
        {
            return null;
        }
    }

    /**
     * Clears every selection and drops the temporary boundary entries made by unit selection.
     * Removals are collected first because removing from the TreeMap while iterating its entry set
     * would throw ConcurrentModificationException.
     */
    private void deselectAllDates()
    {
        List<DateEntry> toRemove = new ArrayList<DateEntry>();
        for (Entry<Date, DateEntry> e : dateMap.entrySet())
        {
            e.getValue().setSelected(false);
            if (e.getValue().isTemporary())
            {
                toRemove.add(e.getValue());
            }
        }
        for (DateEntry e : toRemove)
        {
            dateMap.remove(e.date);
        }
        repaint();
    }

    /**
     * A new menu is built for each right click. The listeners capture x and y and turn x into a
     * date through the main window only when an item is chosen. The selection submenus appear only
     * when date selection is allowed, while the style, label and navigation items are always
     * offered.
     */
    private void showPopup(final int x, final int y)
    {
        JPopupMenu popup = new JPopupMenu();

        // Selection Submenu
        JMenu selectMenu = new JMenu("Selection Options");
        JMenuItem selectPriorItem = new JMenuItem("Select All Previous Dates");
        selectMenu.add(selectPriorItem);
        selectPriorItem.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only strictly earlier dates are selected; an entry at exactly the clicked
                // instant is left alone.
                Date clickedDate = getDateMain(x);
                for (Entry<Date, DateEntry> entry : dateMap.entrySet())
                {
                    if (entry.getKey().before(clickedDate))
                    {
                        entry.getValue().setSelected(true);
                    }
                }
                repaint();
            }
        });

        JMenuItem deselectPriorItem = new JMenuItem("De-Select All Previous Dates");
        selectMenu.add(deselectPriorItem);
        deselectPriorItem.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                Date clickedDate = getDateMain(x);
                // Temporary entries before the click are removed after the loop, for the same
                // iteration reason as in deselectAllDates.
                List<Date> removeList = new ArrayList<Date>();
                for (Entry<Date, DateEntry> entry : dateMap.entrySet())
                {
                    if (entry.getKey().before(clickedDate))
                    {
                        entry.getValue().setSelected(false);
                        if (entry.getValue().isTemporary())
                        {
                            removeList.add(entry.getKey());
                        }
                    }
                }
                for (Date d : removeList)
                {
                    dateMap.remove(d);
                }
                repaint();
            }
        });

        selectMenu.addSeparator();

        JMenuItem selectAllAfterItem = new JMenuItem("Select All Prior Dates");
        selectMenu.add(selectAllAfterItem);
        selectAllAfterItem.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // This handler selects entries strictly after the clicked date.
                Date clickedDate = getDateMain(x);
                for (Entry<Date, DateEntry> entry : dateMap.entrySet())
                {
                    if (entry.getKey().after(clickedDate))
                    {
                        entry.getValue().setSelected(true);
                    }
                }
                repaint();
            }
        });

        JMenuItem deselectAllAfterItem = new JMenuItem("De-Select All Prior Dates");
        selectMenu.add(deselectAllAfterItem);
        deselectAllAfterItem.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Clears, and removes if temporary, the entries strictly after the clicked date.
                Date clickedDate = getDateMain(x);
                List<Date> removeList = new ArrayList<Date>();
                for (Entry<Date, DateEntry> entry : dateMap.entrySet())
                {
                    if (entry.getKey().after(clickedDate))
                    {
                        entry.getValue().setSelected(false);
                        if (entry.getValue().isTemporary())
                        {
                            removeList.add(entry.getKey());
                        }
                    }
                }
                for (Date d : removeList)
                {
                    dateMap.remove(d);
                }
                repaint();
            }
        });

        selectMenu.addSeparator();

        JMenuItem deselectAllItem = new JMenuItem("De-Select All Dates");
        selectMenu.add(deselectAllItem);

        deselectAllItem.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                deselectAllDates();
            }
        });

        // Selection Submenu for units of time
        JMenu selectUnitOfTimeMenu = new JMenu("Select by Unit of Time");

        JMenuItem selectByYear = new JMenuItem("Select By Year");
        selectUnitOfTimeMenu.add(selectByYear);
        selectByYear.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                selectByUnit(Calendar.YEAR, 1);
                repaint();
            }
        });

        JMenuItem selectByMonth = new JMenuItem("Select By Month");
        selectUnitOfTimeMenu.add(selectByMonth);
        selectByMonth.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                selectByUnit(Calendar.MONTH, 1);
                repaint();
            }
        });

        JMenuItem selectByWeek = new JMenuItem("Select By Week");
        selectUnitOfTimeMenu.add(selectByWeek);
        selectByWeek.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Weeks are passed as DAY_OF_WEEK with step 7; selectByUnit turns this into steps
                // of seven days starting from a Sunday.
                selectByUnit(Calendar.DAY_OF_WEEK, 7);
                repaint();
            }
        });

        JMenuItem selectByDay = new JMenuItem("Select By Day");
        selectUnitOfTimeMenu.add(selectByDay);
        selectByDay.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                selectByUnit(Calendar.DAY_OF_MONTH, 1);
                repaint();
            }
        });

        JMenuItem selectByHour = new JMenuItem("Select By Hour");
        selectUnitOfTimeMenu.add(selectByHour);
        selectByHour.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                selectByUnit(Calendar.HOUR_OF_DAY, 1);
                repaint();
            }
        });

        JMenuItem selectByMinute = new JMenuItem("Select By Minute");
        selectUnitOfTimeMenu.add(selectByMinute);
        selectByMinute.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                selectByUnit(Calendar.MINUTE, 1);
                repaint();
            }
        });

        if (allowDateSelection)
        {
            popup.add(selectMenu);
            popup.add(selectUnitOfTimeMenu);
            popup.addSeparator();
        }
        JMenuItem toggleStyleItem = new JMenuItem("Toggle Timeline Style");
        popup.add(toggleStyleItem);
        toggleStyleItem.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Toggling also changes how clicks are hit tested, since getClosestDate branches
                // on the same style.
                if (style == RenderStyle.Line)
                {
                    style = RenderStyle.Box;
                } else
                {
                    style = RenderStyle.Line;
                }
                repaint();
            }
        });

        JMenuItem toggleLabels = new JMenuItem("Toggle Labels");
        popup.add(toggleLabels);
        toggleLabels.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                showLabels = !showLabels;
                repaint();
            }
        });
        JMenuItem centerHereItem = new JMenuItem("Center Here");
        popup.add(centerHereItem);
        centerHereItem.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                Date clickedDate = getDateMain(x);
                centerOnDate(clickedDate);
                repaint();
            }
        });
        JMenuItem snapLeft = new JMenuItem("Snap Left");
        popup.add(snapLeft);
        snapLeft.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Keeps the latest loaded date strictly before the click, starting the comparison
                // from the epoch.
                Date clickedDate = getDateMain(x);
                Date closestDate = new Date(0);
                for (Entry<Date, DateEntry> entry : dateMap.entrySet())
                {
                    if (entry.getKey().before(clickedDate) && entry.getKey().after(closestDate))
                    {
                        closestDate = entry.getKey();
                    }
                }
                centerOnDate(closestDate);
                repaint();
            }
        });
        JMenuItem snapRight = new JMenuItem("Snap Right");
        popup.add(snapRight);
        snapRight.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                Date clickedDate = getDateMain(x);
                // Starts at maxDate, so the earliest loaded date strictly after the click wins,
                // and maxDate itself is used when no date lies between the click and it.
                Date closestDate = maxDate;
                for (Entry<Date, DateEntry> entry : dateMap.entrySet())
                {
                    if (entry.getKey().after(clickedDate) && entry.getKey().before(closestDate))
                    {
                        closestDate = entry.getKey();
                    }
                }
                centerOnDate(closestDate);
                repaint();
            }
        });

        popup.show(TimelinePanel.this, x, y);
    }

    /**
     * Marks a series of calendar boundaries across the loaded range. The first loaded date is
     * selected and the start is truncated to the beginning of its unit. Each later boundary, up to
     * and including the first one at or past maxDate, is then selected, reusing an entry at that
     * exact instant or creating a temporary one. With MONTH and a first date on the 15th at 10:30,
     * truncation gives the 1st at midnight, and the first marked boundary is the 1st of the next
     * month. New entries do not update minDate or maxDate, so the last boundary can lie right of
     * the bottom strip.
     */
    private void selectByUnit(int unit, int increment)
    {
        // GregorianCalendar uses the default time zone and locale, so boundaries fall on local
        // midnights and hours.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(minDate);
        cal.setTime(cal.getTime());
        dateMap.get(minDate).setSelected(true);
        // Truncate the start date to the beginning of the chosen unit
        switch (unit)
        {
            // The cases fall through: YEAR clears month, day, hour, minute and second; MONTH
            // starts at the day; other units such as days and weeks reach default and start at the
            // hour; HOUR_OF_DAY clears minute and second; MINUTE clears only seconds; SECOND
            // changes nothing here. default sits mid-switch, but Java still falls through from it
            // into the cases below.
            case Calendar.YEAR:
                cal.set(Calendar.MONTH, 0);
            case Calendar.MONTH:
                cal.set(Calendar.DAY_OF_MONTH, 1);
            default:
                cal.set(Calendar.HOUR_OF_DAY, 0);
            case Calendar.HOUR_OF_DAY:
                cal.set(Calendar.MINUTE, 0);
            case Calendar.MINUTE:
                cal.set(Calendar.SECOND, 0);
                break;
            case Calendar.SECOND:
                break;
        }
        // Milliseconds are cleared for every unit, so boundaries line up with whole seconds.
        cal.set(Calendar.MILLISECOND, 0);
        if (unit == Calendar.DAY_OF_WEEK)
        {
            // Moves to the first day of the week, and steps are then counted in days.
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            unit = Calendar.DAY_OF_MONTH;
            increment = 7;
        }
        // The first step happens before the loop, so the truncated start itself is not marked
        // unless it equals minDate.
        cal.add(unit, increment);
        // The loop stops at the first boundary not strictly before maxDate; that boundary is
        // handled after the loop, so the series always reaches the end of the range.
        while (cal.getTime().before(maxDate))
        {
            Date d = cal.getTime();
            DateEntry existingEntry = dateMap.get(d);
            if (existingEntry == null)
            {
                // Created already selected and flagged temporary so that deselection removes it
                // again.
                existingEntry = new DateEntry(d, true);
                existingEntry.setIsTemporary(true);
                dateMap.put(d, existingEntry);
            } else
            {
                existingEntry.setSelected(true);
            }
            cal.add(unit, increment);
        }
        Date d = cal.getTime();
        DateEntry existingEntry = dateMap.get(d);
        if (existingEntry == null)
        {
            existingEntry = new DateEntry(d, true);
            existingEntry.setIsTemporary(true);
            dateMap.put(d, existingEntry);
        } else
        {
            existingEntry.setSelected(true);
        }
    }

    private void mainTimelineClicked(int x, int y)
    {
        // Listeners receive the state the entry would take after the toggle, and they receive it
        // even when selection is disabled, in which case the entry stays unchanged. The event is
        // built before the flag flips, so isSelected still holds the old value at that point.
        DateEntry selectedDateEntry = getClosestDate(x, y);
        if (selectedDateEntry != null)
        {
            fireDateSelectedEvent(selectedDateEntry.getDate(), !selectedDateEntry.isSelected());
        }
        if (selectedDateEntry != null && allowDateSelection)
        {
            selectedDateEntry.setSelected(!selectedDateEntry.isSelected());
        }
        repaint();
    }

    private void subTimelineClicked(int x, int y)
    {
        // Recenters the main window on the date under x in the full range; dragging in the strip
        // calls this repeatedly.
        setCenterDate(getDateSub(x));
    }

    public void centerOnDate(Date time)
    {
        setCenterDate(time);
    }

    /**
     * Places a window mainTimelinePercent times the full span wide around the given date, without
     * clamping it to the loaded range. With a range of 0 to 1000 ms, a fraction of 0.2 and a
     * center of 300, distanceInTime is 300 and half the width is 100, so the window becomes 200 to
     * 400. Null centers and an unloaded panel are ignored.
     */
    private void setCenterDate(Date center)
    {
        if (center == null)
        {
            return;
        }
        long centerTmp = center.getTime();
        if (minDate == null)
        {
            return;
        }
        float distance = (float) (centerTmp - minDate.getTime()) / (maxDate.getTime() - minDate.getTime());
        long minMaxDiff = maxDate.getTime() - minDate.getTime();
        float distanceInTime = minMaxDiff * distance;
        float widthIncrement = mainTimelinePercent / 2.f;
        long newMin = minDate.getTime() + (long) distanceInTime - (long) (minMaxDiff * widthIncrement);
        long newMax = minDate.getTime() + (long) distanceInTime + (long) (minMaxDiff * widthIncrement);
        // New Date objects are stored, so the window never shares the instance passed as center.
        minDisplayDate = new Date(newMin);
        maxDisplayDate = new Date(newMax);
        repaint();
    }

    /**
     * Centers on the midpoint of the full range; with the initial fraction of 1 this shows exactly
     * the whole range. It clears the window when no dates were loaded.
     */
    private void initDisplayDates()
    {
        if (minDate == null || maxDate == null)
        {
            minDisplayDate = null;
            maxDisplayDate = null;
            repaint();
            return;
        }
        long half = (maxDate.getTime() - minDate.getTime()) / 2;
        setCenterDate(new Date(minDate.getTime() + half));
    }

    /**
     * Linear map from pixel to the full range: on a 500-pixel panel, x = 250 gives the midpoint of
     * minDate and maxDate. Returns null when nothing is loaded.
     */
    private Date getDateSub(int x)
    {
        float percentAlong = (float) x / getWidth();
        if (maxDate == null)
        {
            return null;
        }
        float timeDifference = percentAlong * (maxDate.getTime() - minDate.getTime());
        long clickedTime = minDate.getTime() + (long) (timeDifference);
        Date clickedDate = new Date(clickedTime);
        return clickedDate;
    }

    /**
     * Same mapping against the display window; clicks and menu actions in the main area use it.
     */
    private Date getDateMain(int x)
    {
        float percentAlong = (float) x / getWidth();
        if (maxDisplayDate == null)
        {
            return null;
        }
        float timeDifference = percentAlong * (maxDisplayDate.getTime() - minDisplayDate.getTime());
        long clickedTime = minDisplayDate.getTime() + (long) timeDifference;
        Date clickedDate = new Date(clickedTime);
        return clickedDate;
    }

    /**
     * Inverse of getDateSub; dates outside the range give coordinates below zero or past the
     * width.
     */
    private int getXCoordSub(Date date)
    {
        int width = getWidth();
        float distance = (float) (date.getTime() - minDate.getTime()) / (maxDate.getTime() - minDate.getTime());
        int xCoord = (int) (width * distance);
        return xCoord;
    }

    private int getXCoordMain(Date date)
    {
        return getscaledCoordMain(date);
    }

    /**
     * Inverse of getDateMain; dates outside the window map off the panel, where drawing is
     * clipped.
     */
    private int getscaledCoordMain(Date date)
    {
        int width = getWidth();
        float distance = (float) (date.getTime() - minDisplayDate.getTime()) / (maxDisplayDate.getTime() - minDisplayDate.getTime());
        int xCoord = (int) (width * distance);
        return xCoord;
    }

    /**
     * Linear scan for the earliest key, returning null for an empty map.
     */
    private void findMinDate()
    {
        Date min = null;
        for (Date d : dateMap.keySet())
        {
            if (d == null)
            {
                continue;
            }
            if (min == null)
            {
                min = d;
            } else if (d.before(min))
            {
                min = d;
            }
        }
        minDate = min;
    }

    /**
     * Same scan for the latest key.
     */
    private void findMaxDate()
    {
        Date max = null;
        for (Date d : dateMap.keySet())
        {
            if (d == null)
            {
                continue;
            }
            if (max == null)
            {
                max = d;
            } else if (d.after(max))
            {
                max = d;
            }
        }
        maxDate = max;
    }

    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        Font oldFont = g2.getFont();
        if (originalFont == null)
        {
            originalFont = oldFont;
        }
        g2.setFont(originalFont);
        FontMetrics metrics = g2.getFontMetrics();
        // The status bar takes one line of the cached font, and paintMainTimeline subtracts that
        // line from the main area height.
        statusBarHeight = metrics.getHeight();
        g2.setColor(primaryColor);
        g2.fillRect(0, 0, getWidth(), getHeight());
        paintMainTimeline(g2);
        paintStatusBar(g2);
        paintSubTimeline(g2);
        paintDivider(g2);
        g2.setFont(oldFont);
    }

    private void paintStatusBar(Graphics2D g2)
    {
        if (!showStatusBar)
        {
            return;
        }
        // The baseline sits two pixels above the divider. The selected count follows the visible
        // count at its measured width plus 7 pixels, and it is hidden when selection is disabled.
        int y = getHeight() - subHeight - dividerHeight - 2;
        String s = "Currently Visible Dates: " + visibleDates;
        String s1 = "Selected Dates: " + selectedDates;
        int left = g2.getFontMetrics().stringWidth(s);
        g2.setColor(tickColor);
        g2.drawString(s, 2, y);
        g2.setColor(selectedColor);
        if (allowDateSelection)
        {
            g2.drawString(s1, left + 7, y);
        }
    }

    private void paintDivider(Graphics2D g2)
    {
        int width = getWidth();
        int height = getHeight();
        g2.setColor(Color.lightGray);
        // The divider lies directly above the bottom strip and is dividerHeight pixels tall.
        g2.fillRect(0, height - subHeight - dividerHeight, width, dividerHeight);
    }

    private void paintMainTimeline(Graphics2D g2)
    {
        int width = getWidth();
        // The main area excludes the strip, the divider and the status line; a 100-pixel panel
        // with a 15-pixel font leaves 100 - 15 - 2 - 15 = 68 pixels.
        int height = getHeight() - subHeight - dividerHeight - statusBarHeight;
        g2.setColor(primaryColor);
        g2.fillRect(0, 0, width, height);
        paintMainDateTicks(g2, height);
    }

    /**
     * Draws one tick or box per loaded date, cycling through rows so neighboring dates stagger and
     * their labels overlap less. Row height is the font height when labels are shown and 5 pixels
     * otherwise, and numRows is how many rows fit, at least one; line style with more than 100
     * dates always uses 100 rows. It also counts visible and selected dates and, in box style,
     * stores each entry's square for later hit tests.
     */
    private void paintMainDateTicks(Graphics2D g2, int mainHeight)
    {
        Stroke oldStroke = g2.getStroke();
        g2.setStroke(tickStroke);
        g2.setColor(tickColor);
        if (mainHeight < 0)
        {
            return;
        }
        int heightOfLabels;
        if (showLabels)
        {
            heightOfLabels = g2.getFontMetrics().getHeight();
        } else
        {
            heightOfLabels = 5;
        }
        int numRows = Math.max(mainHeight / heightOfLabels, 1);
        if (dateMap == null)
        {
            return;
        }
        if (style == RenderStyle.Line && dateMap.size() > 100)
        {
            numRows = 100;
        }
        int j = 0;
        // Tick lengths run from a quarter of 90 percent of the area up to nearly that full 90
        // percent. With mainHeight 100 and 20 rows, minTickSize is 90, tickBuffer is 22 and
        // tickSizeLeft is 67, so row 10 gives 22 + 33 = 55 pixels.
        int minTickSize = mainHeight * 9 / 10;
        int tickBuffer = minTickSize / 4;
        int tickSizeLeft = minTickSize * 3 / 4;
        visibleDates = 0;
        selectedDates = 0;
        for (Entry<Date, DateEntry> e : dateMap.entrySet())
        {
            Date d = e.getKey();
            if (e == null)
            {
                continue;
            }
            int xCoord = getXCoordMain(d);
            // A date counts as visible when it lies inside the window, both ends included.
            if (d.after(minDisplayDate) && d.before(maxDisplayDate)
                    || d.getTime() == minDisplayDate.getTime()
                    || d.getTime() == maxDisplayDate.getTime())
            {
                visibleDates++;
            }
            if (e.getValue().isSelected)
            {
                g2.setColor(selectedColor);
                selectedDates++;
            } else
            {
                g2.setColor(tickColor);
            }
            // The row cycles with the date's position in sorted order.
            int row = j % numRows;
            int tickSize;
            if (allowVariableTickHeight)
            {
                tickSize = tickBuffer + (int) (((float) row / (numRows)) * (tickSizeLeft));
            } else
            {
                tickSize = minTickSize;
            }
            if (style == RenderStyle.Box)
            {
                g2.fillRect(xCoord, row * heightOfLabels, heightOfLabels, heightOfLabels);
                // This stored rectangle is what getClosestDateBoxStyle tests against clicks.
                e.getValue().setLocation(new Rectangle(xCoord, row * heightOfLabels, heightOfLabels, heightOfLabels));
                if (showLabels)
                {
                    String label = e.getValue().toString();
                    g2.drawString(label, xCoord + heightOfLabels + 2, heightOfLabels * (1 + row));
                }
            } else if (style == RenderStyle.Line)
            {
                g2.drawLine(xCoord, 0, xCoord, tickSize);
                // The label baseline sits at the bottom of the date's row.
                int bottom = heightOfLabels * (1 + row);
                if (showLabels)
                {
                    String label = e.getValue().toString();
                    g2.drawString(label, xCoord + 2, bottom);
                }
            }
            j++;
        }
        g2.setStroke(oldStroke);
    }

    private void paintSubTimeline(Graphics2D g2)
    {
        paintSubBackground(g2);
        paintSubDateTicks(g2);
    }

    private void paintSubBackground(Graphics2D g2)
    {
        // Fills the strip, then highlights the span of the main window. The band starts at the
        // window's start mapped onto the full range and is mainTimelinePercent of the width, at
        // least one pixel; on a 500-pixel panel a fraction of 0.25 gives a band 125 pixels wide.
        int width = getWidth();
        int height = getHeight();
        g2.setColor(primaryColor);
        g2.fillRect(0, height - subHeight, width, subHeight);
        g2.setColor(alternateColor);

        int portionWidth = (int) (width * mainTimelinePercent);
        portionWidth = Math.max(1, portionWidth);
        if (minDisplayDate != null)
        {
            g2.fillRect(getXCoordSub(minDisplayDate), height - subHeight, portionWidth, subHeight);
        }
    }

    private void paintSubDateTicks(Graphics2D g2)
    {
        // Every loaded date, temporary boundaries included, gets a 7-pixel tick rising from the
        // bottom edge at its full-range position.
        int height = getHeight();
        Stroke oldStroke = g2.getStroke();
        g2.setStroke(tickStroke);
        g2.setColor(tickColor);
        if (dateMap == null)
        {
            return;
        }
        Set<Date> dates = dateMap.keySet();
        for (Date d : dates)
        {
            if (d == null)
            {
                continue;
            }
            int xCoord = getXCoordSub(d);
            int tickSize = 7;
            g2.drawLine(xCoord, height, xCoord, height - tickSize);
        }
        g2.setStroke(oldStroke);
    }

    private String getMainTooltipText(int x, int y)
    {
        // A null result removes the tooltip while the pointer is not near a date.
        DateEntry de = getClosestDate(x, y);
        if (de == null)
        {
            return null;
        }
        return de.getTooltip();
    }

    private String getSubTooltipText(int x, int y)
    {
        // Shows the window bounds and the date under the pointer in the full range, in Date's
        // default string form.
        Date d = getDateSub(x);
        String t = "<html>Min Display Date: " + minDisplayDate;
        t = t.concat("<br>Max Display Date: " + maxDisplayDate);
        t = t.concat("<br><br>Currently Over: " + d);
        return t;
    }

    /**
     * One loaded date or unit boundary, with its selection flag, marker titles, temporary flag
     * and, in box style, the square it was last painted in.
     */
    private class DateEntry
    {

        private Date date;
        private boolean isSelected = false;
        private String title;
        private List<String> titles;
        private boolean isTemporary = false;
        private Rectangle location;

        public DateEntry(Date date, boolean selected)
        {
            this.isSelected = selected;
            this.date = date;
        }

        public boolean isTemporary()
        {
            return isTemporary;
        }

        public void setIsTemporary(boolean t)
        {
            this.isTemporary = t;
        }

        public Date getDate()
        {
            return date;
        }

        public boolean isSelected()
        {
            return isSelected;
        }

        public void setLocation(Rectangle r)
        {
            location = r;
        }

        public Rectangle getLocation()
        {
            return location;
        }

        public void setSelected(boolean b)
        {
            isSelected = b;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public void setTitles(List<String> titles)
        {
            this.titles = titles;
        }

        @Override
        public String toString()
        {
            // Label text uses the panel's shared yyyy-MM-dd HH:mm:ss format.
            return new StringBuilder(dateFormat.format(date)).toString();
        }

        public String getTooltip()
        {
            // The full title list takes precedence over the single title, which is used only when
            // no list was set; each title goes on its own HTML line.
            String tooltip = "<html><b>Date:</b> " + date;

            if (titles != null)
            {
                for (String s : titles)
                {
                    tooltip = tooltip.concat("<br>" + s);
                }
            } else if (title != null)
            {
                tooltip = tooltip.concat("<br>" + title);
            }
            return tooltip;
        }
    }

    /**
     * Receives keys only while the panel has keyboard focus.
     */
    public class TimelineKeyListener implements KeyListener
    {

        @Override
        public void keyTyped(KeyEvent e)
        {
        }

        @Override
        public void keyPressed(KeyEvent e)
        {
            // Page Up zooms in, Page Down zooms out, and the arrow keys move the window by a
            // fiftieth of its span.
            int code = e.getKeyCode();
            if (code == KeyEvent.VK_PAGE_UP)
            {
                zoom(-1);
            } else if (code == KeyEvent.VK_PAGE_DOWN)
            {
                zoom(1);
            } else if (code == KeyEvent.VK_LEFT)
            {
                scroll(-1);
            } else if (code == KeyEvent.VK_RIGHT)
            {
                scroll(1);
            }
        }

        @Override
        public void keyReleased(KeyEvent e)
        {
        }
    }

    public class TimelineMouseWheelListener implements MouseWheelListener
    {

        @Override
        public void mouseWheelMoved(MouseWheelEvent e)
        {
            // Rotation away from the user is negative and zooms in; rotation toward the user zooms
            // out.
            int amount = e.getWheelRotation();
            zoom(amount);
        }
    }

    public class TimelineMouseMotionListener implements MouseMotionListener
    {

        @Override
        public void mouseMoved(MouseEvent e)
        {
            // The tooltip content depends on whether the pointer is over the bottom strip or the
            // main area.
            if (e.getY() > getHeight() - subHeight)
            {
                setToolTipText(getSubTooltipText(e.getX(), e.getY()));
            } else
            {
                setToolTipText(getMainTooltipText(e.getX(), e.getY()));
            }
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            // Dragging acts only inside the bottom strip, where it keeps recentering the window
            // under the pointer.
            int y = e.getY();
            int x = e.getX();
            if (y > getHeight() - subHeight)
            {
                subTimelineClicked(x, y);
            }
        }
    }

    private class TimelineMouseListener implements MouseListener
    {

        @Override
        public void mouseClicked(MouseEvent e)
        {
            // Modifiers are compared for equality, so a click with Shift, Control or another key
            // held matches neither branch and is ignored.
            if (e.getModifiers() == InputEvent.BUTTON1_MASK)
            {
                mouseClickedHandler(e.getX(), e.getY());
            } else if (e.getModifiers() == InputEvent.BUTTON3_MASK)
            {
                showPopup(e.getX(), e.getY());
            }
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
        }
    }

    /**
     * Demo that loads dynamic network data from a file, puts its dates in a panel and prints each
     * date a selection event reports.
     */
    public static void main(String[] args)
    {
        String file = "f:\\ora\\Sample Data\\TAVI.xml";
        final TimelinePanel tp = new TimelinePanel();
        MetaMatrix mm = new MetaMatrix();
        try
        {
            // On failure the stack trace is printed and execution continues with the MetaMatrix
            // created above.
            mm = DynetmlImporter.readFileAsMetaMatrix(file);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        tp.loadDates(mm.getDynamicMetaMatrix().getAllDatesList());
        tp.addTimelineListener(new TimelineListener()
        {

            @Override
            public void dateSelected(DateSelectedEvent event)
            {
                Date selectedDate = event.getDate();
                System.out.println(selectedDate);
            }
        });
        JFrame frame = new JFrame();
        frame.setLayout(new BorderLayout());
        frame.add(tp, BorderLayout.CENTER);
        frame.setSize(500, 75);
        frame.setVisible(true);
    }
}
