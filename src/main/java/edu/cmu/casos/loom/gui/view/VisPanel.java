package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.loom.gui.model.LocationListModel;
import edu.cmu.casos.loom.gui.model.LocationVisModel;
import edu.cmu.casos.loom.gui.model.TrailListModel;
import edu.cmu.casos.loom.gui.model.TrailVisModel;
import edu.cmu.casos.loom.gui.model.VisModel;
import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Panel to display loom visualization. Handles setup as well as drawing of the
 * graph.
 * 
 */
public class VisPanel extends JPanel {

	private JScrollPane scrollPane;
	private VisModel model;
	private HeaderPanel header;
	private JPanel loomPanel;
	private TimelinePanel timePanel;

	private BasicStroke eventStroke = new BasicStroke(0.5f);

	private boolean repaintTrigger = true;
	private boolean toggleAntiAliasing = true;
	public static boolean toggleGrayScale = false;
	private boolean allowMultipleWaypointsPerPeriod = true;
	private boolean showEventLines = true;
	private boolean showTimeLine = false;
	
	private Map<Date,List<String>> dateMap;
	private List<Date> timelineDates;

	private double stretcher = 1.0;

	protected Point mousePos;

	private LoomFrame parentFrame;

	private String tooltipText;
	private Color eventsColor = new Color(0,0,0,128);//black

    public VisPanel() {
		model = new VisModel();
		model.setVPanel(this);

		loomPanel = new LoomPanel();
		scrollPane = new JScrollPane(loomPanel);

		// add location header
		createHeader();

		timePanel = new TimelinePanel();

		scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new CornerPanel(Color.white));
		scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new CornerPanel(new Color(176, 196, 222)));
		scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new CornerPanel(Color.white));
		scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new CornerPanel(Color.white));

		// add scroll pane to panel
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, scrollPane);
	}



	/**
	 * Returns nearest segment to a given point, or null if none.
	 * @return segment under mouse pointer
	 */
	private Segment getNearestSegment(Point pt) {
		// Only a segment whose distance is under 8 pixels is a candidate. minDist is never
		// lowered, so the last segment within range wins, not necessarily the closest one.
		Segment segs[] = new Segment[1];
		int minDist = 8;
		// iterate thru trails
		for (TrailVisModel tvm : model.getTrailListModel().getModels()) {
			if (!tvm.isVisible()) {
				continue;
			}
			// iterate thru segments
			for (Segment seg : tvm.getTrail().getSegments(true)) {
				double dist = distFromPoint(pt.x, pt.y, seg);
				if (dist < minDist) {
					segs[0] = seg;
				}
			}
		}
		return segs[0];
	}

	/**
	 * @return loom model
	 */
	public VisModel getModel() {
		return model;
	}

	/**
	 * Sets the repaint trigger to true
	 */
	public void enableRepaint() {
	    this.repaintTrigger = true;
	}
	
    /* (non-Javadoc)
     * @see javax.swing.JComponent#repaint()
     */
    public void repaint() {
        this.repaintTrigger = true;
        super.repaint();
    }



    /**
	 * Returns the location that the mouse is currently over, or null if none.
	 * @return location under mouse pointer
	 */
	private OrgNode getNearestLocation(Point pt) {
		for (LocationVisModel lvm : model.getLocationListModel().getModels()) {
			if (!lvm.isVisible()) {
				continue;
			}
			int xStart = lvm.getXCoord();
			// This relies on the x coordinate stored by the last paint.
			if (pt.x > xStart && pt.x < xStart + VisModel.LOC_WIDTH) {
				return lvm.getLocation();
			}
		}
		return null;
	}

	/**
	 * Returns the distance from a point to a segment, measured along the
	 * horizontal and vertical axes.
	 *
	 * @param px point x-coord
	 * @param py point y-coord
	 * @param seg segment
	 * @return distance from segment to given point, or 1000 if the point is
	 *         outside the segment's bounds
	 */
	public double distFromPoint(double px, double py, Segment seg) {
		Waypoint start = seg.getStart();
		Waypoint end = seg.getEnd();
		// get x/y coords for line segment
		int sx = model.getLocationListModel().getLocationModel(start.getLocation()).getXCoord() + VisModel.LOC_WIDTH / 2;
		int ex = model.getLocationListModel().getLocationModel(end.getLocation()).getXCoord() + VisModel.LOC_WIDTH / 2;
		int sy = getYCoordForTime(start.getTime());
		int ey = getYCoordForTime(end.getTime());
		// Points more than 8 pixels outside the segment's bounding box get 1000, which is always
		// above the 8 pixel threshold in getNearestSegment.
		if (px < Math.min(sx, ex) - 8 || px > Math.max(sx, ex) + 8 || py < Math.min(sy, ey) - 8 || py > Math.max(sy, ey) + 8) {
			return 1000; // if point is not within mouse pointer range, return
			// dummy distance
		}
		double ld = 1000; // distance from the point to the segment's line
		if (sx - ex != 0) {
			// Both operands are ints, so the slope is truncated by integer division. For example
			// sx=0, ex=10, sy=0, ey=5 gives a slope of 5/10 = 0.
			ld = Math.abs((ey - sy) / (ex - sx) * (px - sx) + (sy - py));
		}
		// For a vertical segment (sx == ex) only this branch runs. For a horizontal one (sy == ey)
		// only the previous branch runs. If both ends coincide, the result stays 1000.
		if (sy - ey != 0) {
			ld = Math.min(ld, Math.abs((ex - sx) / (ey - sy) * (py - sy) + (sx - px)));
		}
		return ld;
	}

	/**
	 * Initializes and draws the graph. Installs mouse listeners on panel.
	 *
	 * @param trailModel trail list model
	 * @param locationModel location list model
	 */
	public void initGraph(final TrailListModel trailModel, final LocationListModel locationModel) {
		// This replaces the model built in the constructor. Each call adds another set of
		// listeners to the same panel.
		this.model = new VisModel(trailModel, locationModel);
		model.setVPanel(this);

		// mouse click listener
		final MouseAdapter clickListener = new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					// elaborate tool tips for subjects, locations, segments
					Point pt = e.getPoint();
					final Segment seg = getNearestSegment(pt);
					final OrgNode loc = getNearestLocation(pt);
					JPopupMenu jpm = new JPopupMenu();

					if (seg != null) {
						final OrgNode subject = seg.getSubject();

						if (subject.getProperties().isEmpty()) {
							jpm.add(subject.getId());
						} else {
							JMenu subjectMenu = new JMenu("Subject: " + subject.getId());
							subjectMenu.add("Subject Properties");
							subjectMenu.addSeparator();
							for (IProperty prop : (Collection<IProperty>) (Collection) subject.getProperties()) {
								subjectMenu.add("" + prop.getName() + ": " + prop.getValue());
							}
							jpm.add(subjectMenu);
						}
						jpm.addSeparator();
						jpm.add("From: " + seg.getStart().getTime() + "  (" + seg.getStart().getLocation() + ")");
						jpm.add("To:     " + seg.getEnd().getTime() + "  (" + seg.getEnd().getLocation() + ")");
						jpm.addSeparator();
						jpm.add(new AbstractAction("Change color...") {
							public void actionPerformed(ActionEvent e) {
								// get trail model
								TrailVisModel tvm = trailModel.getModel(subject);

								// show color chooser
								Color color = JColorChooser.showDialog(parentFrame, "Choose Subject Color", tvm.getColor());

								if (color != null) {
									tvm.setColor(color);
									parentFrame.repaint();
								}
							}
						});
						if (seg.isInferred()) {
							jpm.addSeparator();
							jpm.add("*Inferred*");
						}
					} else if (loc != null) { // if the location not null, print
						// location id and properties and add a tool to change
						// color

						jpm.add(loc.getId());
						jpm.addSeparator();
						jpm.add(new AbstractAction("Change color...") {
							public void actionPerformed(ActionEvent e) {
								final LocationVisModel lvm = locationModel.getLocationModel(loc);
								// show color chooser
								Color color = JColorChooser.showDialog(parentFrame, "Choose Location Color", lvm.getColor());

								if (color != null) {
									lvm.setColor(color);
									parentFrame.repaint();
								}
							}
						});
						for (IProperty prop : (Collection<IProperty>) (Collection) loc.getProperties()) {
							jpm.add("" + prop.getName() + ": " + prop.getValue());
						}
					}
					// jpm is never null here, so a popup is always shown, and it is empty when
					// nothing is under the pointer.
					if (jpm != null) {
						jpm.pack();
						jpm.show(loomPanel, e.getX(), e.getY());
					}
				}
			}

		};

		// mouse motion listener
		class BasicMouseMotionListener implements MouseMotionListener {
			public void mouseDragged(MouseEvent arg0) {
			}

			public void mouseMoved(MouseEvent e) {
				mousePos = e.getPoint();
				// This locks the listener instance itself; the lock is never shared with other
				// threads here.
				synchronized (this) {
					List<String> s = getMapEntryForMousePos(mousePos);
					if (s == null) {
						loomPanel.setToolTipText(null);
					} else {
						String ss = "<html>";
						// The tooltip shows at most 15 events, each cut to 100 characters, with a
						// count of the rest. For example 20 events show 15 and "...and 5 more".
						int max = 15;
						int size = Math.min(max, s.size());
						for (int i = 0; i < size; i++) {
							String tmp = s.get(i);
							if(tmp.length()>100)
								tmp = tmp.substring(0,100).concat("...");
							ss = ss.concat(tmp).concat("<BR>");
						}
						if (s.size() > max) {
							int shown = s.size() - max;
							ss = ss.concat("...and " + shown + " more");
						}
						loomPanel.setToolTipText(ss);
					}
				}
			}
		}

		// add mouse motion/click listeners
		loomPanel.addMouseMotionListener(new BasicMouseMotionListener());
		ToolTipManager.sharedInstance().registerComponent(loomPanel);
		loomPanel.addMouseListener(clickListener);

	}

	/**
	 * Initializes location header. Installs mouse listeners on panel.
	 */
	public void createHeader() {
		header = new HeaderPanel();
		scrollPane.setColumnHeaderView(header);

		// mouse motion listener
		class BasicMouseMotionListener implements MouseMotionListener {
			public void mouseDragged(MouseEvent arg0) {
			}

			public void mouseMoved(MouseEvent e) {
				mousePos = e.getPoint();
				synchronized (this) {
					LocationVisModel lvm = getMouseOverLocation(mousePos);
					if (lvm != null) {
						header.setToolTipText(lvm.toString());
					}
				}
			}
		}

		// add mouse motion listener
		header.addMouseMotionListener(new BasicMouseMotionListener());
		ToolTipManager.sharedInstance().registerComponent(header);
	}

	/**
	 * Sets the tooltip text for this component
	 */
	public void setToolTipText(String text) {
		tooltipText = text;
		super.setToolTipText(text);
	}

	/**
	 * Returns the tooltip text for this component
	 */
	public String getToolTipText() {
		// Null text is reported as an empty string.
		if (tooltipText == null)
			return "";
		return tooltipText;
	}

	/**
	 * Returns the location that the mouse is currently over, or null if none.
	 *
	 * @param pt coords of the mouse pointer
	 * @return location over pointer or null if none
	 */
	public LocationVisModel getMouseOverLocation(Point pt) {
		int i = 0;
		for (LocationVisModel lvm : model.getLocationListModel().getModels()) {
			if (!lvm.isVisible()) {
				continue;
			}
			// The x coordinate is recomputed from the visible index, the same formula
			// drawLocations uses, so it matches the columns even before a paint.
			int sx = (VisModel.LOC_WIDTH + VisModel.LOC_PADDING) * i;

			if (pt.x > sx && pt.x < sx + VisModel.LOC_WIDTH)
				return lvm;
			i++;
		}
		return null;
	}

	/**
	 * Resets the loom panel
	 */
	public void reset() {
		// After this, any paint or mouse handling dereferences null until initGraph sets a model
		// again. loomPanel itself is never recreated.
		model = null;
		loomPanel = null;
	}

	private void refreshTimeLine(){
		// The row header is shown if either events or the timeline are enabled, and removed
		// together with its left corners when both are off.
		if (showTimeLine || showEventLines) {//if either showEvents or showTimeline is true then display the TimePane
			scrollPane.setRowHeaderView(timePanel);
			scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new CornerPanel(Color.white));
			scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new CornerPanel(new Color(176, 196, 222)));
		} else {
			scrollPane.setRowHeaderView(null);
			scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,null);
			scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, null);
		}
		repaint();
	}
	
	public void toggleTimeline(Boolean show) {
		this.showTimeLine = show;
		refreshTimeLine();
	}

	private int getYCoordForTime(Date time) {
		long timeDelta = model.getDuration();
		// Maps a time linearly onto the loom panel's height. For example, with a height of 600 and
		// a time at a quarter of the duration, y is 150. A zero duration divides by zero: in float
		// math this gives infinity or NaN, which the int cast turns into a clamped or zero value.
		return (int) ((float) loomPanel.getHeight() * ((float) (time.getTime() - model.getStartTime()) / timeDelta));
	}

	/**
	 * @param toggleAntiAliasing -- whether to use anti-aliasing
	 */
	public void toggleAntiAliasing(boolean toggleAntiAliasing) {
		this.toggleAntiAliasing = toggleAntiAliasing;
		repaint();
	}

	/**
	 * @param toggleGrayScale -- whether to draw the graph in grayscale
	 */
	public void toggleGrayscale(boolean toggleGrayScale) {
		VisPanel.toggleGrayScale = toggleGrayScale;
		repaint();
	}

	/**
	 * @param percent stretch percentage (100 is unstretched)
	 */
	public void setStretch(double percent) {
		// The percentage becomes a multiplier used by LoomPanel.getHeight: 150 gives 1.5.
		stretcher = (percent / 100);
		repaint();
	}

	/**
	 * @return scroll bar height
	 */
	public int getHorizontalScrollbarHeight() {
		return scrollPane.getHorizontalScrollBar().getHeight();
	}

	/**
	 * @return parent frame
	 */
	public LoomFrame getParentFrame() {
		return parentFrame;
	}

	/**
	 * @param parentFrame -- parent frame
	 */
	public void setParentFrame(LoomFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	/**
	 * @return true if we're allowing multiple discrete segments during a single
	 *         sample period
	 */
	public boolean isAllowMultipleWaypointsPerPeriod() {
		return allowMultipleWaypointsPerPeriod;
	}

	/**
	 * @param allowMultipleWaypointsPerPeriod true if we want to allow multiple
	 *        segments during one sample period
	 */
	public void setAllowMultipleWaypointsPerPeriod(boolean allowMultipleWaypointsPerPeriod) {
		this.allowMultipleWaypointsPerPeriod = allowMultipleWaypointsPerPeriod;
		repaint();
	}
	/**
	 * @return map containing event dates and string of the events that occurred at that time
	 */
	public Map<Date, List<String>> getDateMap() {
		return dateMap;
	}
	
	/** 
	 * @param dateMap map of event dates to the events that occurred at that time
	 */
	public void setDateMap(Map<Date, List<String>> dateMap) {
		this.dateMap = dateMap;
		// The timeline panel is refreshed only when event lines are on. Otherwise the new map is
		// picked up on the next refresh.
		if (showEventLines) {
			refreshTimeLine();
		}
	}
	public void setShowEventLines(boolean showEventLines) {
		this.showEventLines = showEventLines;
		refreshTimeLine();
	}
	
	/**
	 * When the mouse is hovering over an event line 
	 * @param pt mouse position
	 * @return the events of the line under the mouse, or null if none
	 */
	public List<String> getMapEntryForMousePos(Point pt){
		if(!showEventLines || dateMap==null)
			return null;
		for (Map.Entry<Date, List<String>> e : dateMap.entrySet()){
			int y = getYCoordForTime(e.getKey());
			// A hover counts only within a 3 pixel band around the line. The first matching entry
			// in map iteration order wins.
			if(pt.y-3 < y && pt.y+3 > y){
				return e.getValue();
			}
		}
		return null;
	}
	

	/**
	 * Timeline panel for displaying dates on a timeline. Uses the current model
	 * information to put on reasonable date increment every other panel.
	 * Currently this panel handles every increment of every date type from a
	 * second to a century Meaning a ruler can be created for a timeline of the
	 * 'next N seconds' or 'last N centuries'
	 *
	 */
	private class TimelinePanel extends JPanel {

		// static period amounts in milliseconds
		private final long second = 1000;
		private final long halfminute = second * 30;
		private final long minute = halfminute * 2;
		private final long quarterhour = minute * 15;
		private final long halfhour = quarterhour * 2;
		private final long hour = halfhour * 2;
		private final long halfday = hour * 12;
		private final long day = halfday * 2;
		private final long month = day * 30;
		private final long year = day * 365;
		private final long decade = year * 10;
		private final long century = decade * 10;

		private String dateFormat = "yyyy/MM/dd HH:mm:ss";// default format

		long[] timePeriods = { second, halfminute, minute, quarterhour, halfhour, hour, halfday, day, month, year, decade, century };

		private int dateHeight = 20; // if things seem too squished, increase

		public TimelinePanel() {
			setPreferredSize(new Dimension(15, 15));
		}

		/**
		 * The width comes from the formatted start date in the format chosen by the last
		 * createDates call, plus 9 pixels of padding, with 25 as the minimum. It needs a live
		 * Graphics, so it assumes the panel is displayable.
		 */
		public int getWidth() {
			// calculates the width needed to show a date in the current
			// format, but at least 25
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			String str;
			if (model.getTrailListModel().getStartTime() != null)
				str = format.format(model.getTrailListModel().getStartTime());
			else
				str = "";
			int l = getGraphics().getFontMetrics().stringWidth(str);
			l += 9;// left over space
			return Math.max(25, l);
		}

		public void setVisible(boolean show) {
			super.setVisible(show);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.Component#getHeight()
		 */
		public int getHeight() {
			// Matching the loom panel's height keeps the timeline rows aligned with the y
			// coordinates from getYCoordForTime.
			return loomPanel.getHeight();
		}

		public long getTimeDelta() {
			Date start = model.getTrailListModel().getStartTime();
			Date end = model.getTrailListModel().getEndTime();
			if (start != null && end != null) {
				return end.getTime() - start.getTime();
			} else {
				return 0;
			}
		}

		public List<Date> createDates(long period) {
			List<Date> result = new ArrayList<Date>();
			result.add(model.getTrailListModel().getStartTime());
			// the first event listed is the start of the visualization
			Calendar cal = new GregorianCalendar();
			cal.setTime(model.getTrailListModel().getStartTime());
			// re-set the time so the calendar is in a consistent state
			cal.setTime(cal.getTime());

			// depending on the ammount of time between start and end, create
			// the appropriate Date objects
			if (period == second) {
				// create set the date format
				dateFormat = "HH:mm:ss";

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.SECOND, 1);
					result.add(cal.getTime());
				}
			} else if (period == halfminute) {
				dateFormat = "HH:mm:ss";

				// A value of exactly 30 falls into the else branch and snaps to 0, so that tick
				// lands 30 seconds earlier than needed.
				if (cal.get(Calendar.SECOND) > 30)
					cal.set(Calendar.SECOND, 30);
				else
					cal.set(Calendar.SECOND, 0);

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.SECOND, 30);
					result.add(cal.getTime());
				}
			} else if (period == minute) {
				dateFormat = "HH:mm:ss";

				cal.set(Calendar.SECOND, 0);

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.MINUTE, 1);
					result.add(cal.getTime());
				}
			} else if (period == quarterhour) {
				dateFormat = "HH:mm:ss";

				cal.set(Calendar.SECOND, 0);

				if (cal.get(Calendar.MINUTE) > 45)
					cal.set(Calendar.MINUTE, 45);
				else if (cal.get(Calendar.MINUTE) > 30)
					cal.set(Calendar.MINUTE, 30);
				else if (cal.get(Calendar.MINUTE) > 15)
					cal.set(Calendar.MINUTE, 15);
				else
					cal.set(Calendar.MINUTE, 0);

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.MINUTE, 15);
					result.add(cal.getTime());
				}
			} else if (period == halfhour) {
				dateFormat = "HH:mm:ss";

				cal.set(Calendar.SECOND, 0);

				if (cal.get(Calendar.MINUTE) > 30)
					cal.set(Calendar.MINUTE, 30);
				else
					cal.set(Calendar.MINUTE, 0);

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.MINUTE, 30);
					result.add(cal.getTime());
				}
			} else if (period == hour) {
				dateFormat = "MM/dd HH:mm:ss";

				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 0);

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.HOUR, 1);
					result.add(cal.getTime());
				}
			} else if (period == halfday) {
				dateFormat = "MM/dd HH:mm";

				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 0);

				// Calendar.HOUR is the 12-hour field (0..11), so it is never above 12 and this
				// always sets it to 0.
				if (cal.get(Calendar.HOUR) > 12)
					cal.set(Calendar.HOUR, 12);
				else
					cal.set(Calendar.HOUR, 0);

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.HOUR, 12);
					result.add(cal.getTime());
				}
			} else if (period == day) {
				dateFormat = "yyyy/MM/dd";

				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.HOUR, 0);

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.DAY_OF_YEAR, 1);
					result.add(cal.getTime());
				}
			} else if (period == month) {
				dateFormat = "yyyy/MM/dd";

				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.HOUR, 0);
				cal.set(Calendar.DAY_OF_MONTH, 1);

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.MONTH, 1);
					result.add(cal.getTime());
				}
			} else if (period == year) {
				dateFormat = "yyyy/MM/dd";

				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.HOUR, 0);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.MONTH, 0);

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.YEAR, 1);
					result.add(cal.getTime());
				}
			} else if (period == decade) {
				dateFormat = "yyyy/MM/dd";

				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.HOUR, 0);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.MONTH, 0);

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.YEAR, 10);
					result.add(cal.getTime());
				}
			} else if (period == century) {
				dateFormat = "yyyy/MM/dd";

				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.HOUR, 0);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.MONTH, 0);

				while (cal.getTime().getTime() < model.getTrailListModel().getEndTime().getTime()) {
					cal.add(Calendar.YEAR, 100);
					result.add(cal.getTime());
				}
			}
			// The loop stops only after adding the first tick at or past the end time, so that
			// overshoot is dropped. The list always holds at least the start date, since the loop
			// adds ticks until the end is passed.
			result.remove(result.size() - 1);// this removes the last element,
			// it's not needed as the last tick
			// is the end
			return result;
		}

		public List<Date> getDisplayDates() {
			long delta = getTimeDelta();
			// Each label needs dateHeight pixels, so a 600 pixel panel fits 29 ticks. A panel
			// shorter than 40 pixels has no room for ticks and gets an empty list.
			int max = (this.getHeight() / dateHeight) - 1;
			ArrayList<Date> emptyList = new ArrayList<Date>();
			if (delta == 0 || max < 1) {
				return emptyList;
			}
			// the displayed timepieces (for example in seconds)
			long neededPeriod = delta / (max);

			// find the spot in the array of time periods
			long toDisplay = 0;
			// The loop scans from largest to smallest, so the last assignment is the smallest
			// period longer than the needed spacing. If none is longer, toDisplay stays 0 and
			// createDates adds no ticks.
			for (int i = timePeriods.length - 1; i > -1; i--) {
				if (neededPeriod < timePeriods[i])
					toDisplay = timePeriods[i];
			}

			return createDates(toDisplay);
		}

		public void paint(Graphics g) {
			if(showEventLines){
				paintEvents(g);
			}
			if(showTimeLine){
				paintDates(g);
			}
		}
		public void paintEvents(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;

			int lastY = 0;
			if(dateMap==null)
				return;
			for(Map.Entry<Date, List<String>> e: dateMap.entrySet()){
				int y = getYCoordForTime(e.getKey());
				int x =0;
				int x1 = getWidth();
				Stroke s = g2.getStroke();
				g2.setStroke(eventStroke);
				// The green and blue arguments are passed swapped. Alpha 100 keeps the lines
				// translucent.
				g2.setColor(new Color(eventsColor.getRed(),eventsColor.getBlue(),eventsColor.getGreen(),100));//transparent lines
				g2.drawLine(x, y, x1, y);
				g2.setStroke(s);
				// A triangle marker is drawn only when this line is more than 5 pixels below the
				// previous one, which skips the marker at the very top. Map iteration order
				// decides which line counts as previous.
				if (y > lastY + 5)// this prevents the tick between the upper left corner and the start of the first panel
					g2.fillPolygon(new int[] {x, x+5, x }, new int[] { y, y, y-5 }, 3);
				lastY = y;
			}
		}

		public void paintDates(Graphics gg) {

			List<Date> dates = getDisplayDates();
			// The dates are stored so LoomPanel.drawTimelineLines can draw matching lines. It sees
			// them only after the timeline has painted at least once.
			timelineDates = dates;

			Graphics2D g = (Graphics2D) gg;
			// store old color to restore it later
			Color oldColor = g.getColor();
			g.setColor(new Color(176, 196, 222));
			g.fillRect(0, 0, getWidth(), getHeight());
			// background for the timeline panel

			BufferedImage bi = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
			// double buffered image
			Graphics2D g2 = bi.createGraphics();
			g2.setColor(new Color(176, 196, 222));
			g2.setColor(Color.white);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setColor(Color.black);
			
			// setup formatter
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);

			for (Date date : dates) {
				int y = getYCoordForTime(date);

				// draw line and text for this coordinate from this date
				int x = 0;
				String str = format.format(date);
				int x1 = getWidth();
				
				g2.setColor(Color.BLACK);
				 

				g2.drawString(str, x, y);
				Stroke tmp = g2.getStroke();
				g2.setStroke(eventStroke);
				g2.setColor(new Color(eventsColor.getRed(),eventsColor.getBlue(),eventsColor.getGreen(),100));
				g2.drawLine(x, y, x1, y);
				g2.setStroke(tmp);
			
				
			}

			g2.setColor(oldColor);// re-set the color to what we stored, no side
			// effects
			g.drawImage(bi, 0, 0, null);// draw the double-buffered image

			setPreferredSize(new Dimension(getWidth(), getHeight()));
		}
	}

	/**
	 * JPanel for the corner of the scroll pane
	 *
	 */
	private class CornerPanel extends JPanel {
		private Color bg;

		public CornerPanel(Color bg) {
			this.bg = bg;
		}

		public void paint(Graphics g) {
			g.setColor(bg);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Location header panel for display at top of screen.
	 *
	 */
	private class HeaderPanel extends JPanel {
		public HeaderPanel() {
			setPreferredSize(new Dimension(15, 15));
		}

		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			Color oldColor = g2.getColor();

			g2.setColor(Color.white);
			int width = (VisModel.LOC_WIDTH + VisModel.LOC_PADDING) * model.getLocationListModel().getVisibleCount();

			g2.fillRect(0, 0, getWidth(), getHeight());

			if (width != 0) {
				// There are 500 extra pixels so the header keeps covering the wider loom frame
				// while it scrolls horizontally.
				width += 500;
				g2.fillRect(0, 0, width, getHeight());

				BufferedImage bi = new BufferedImage(width, getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g3 = bi.createGraphics();

				g3.setColor(Color.white);
				g3.fillRect(0, 0, getWidth(), getHeight());

				int i = 0;
				g3.setColor(oldColor);

				// draw labels
				for (LocationVisModel lvm : model.getLocationListModel().getModels()) {
					if (!lvm.isVisible()) {
						continue;
					}

					// get x coord based on location number
					int x = (VisModel.LOC_WIDTH + VisModel.LOC_PADDING) * i;
					String str = lvm.getLocation().getTitle();
					int l = g3.getFontMetrics().stringWidth(str);
					boolean added = false;
					// Characters are trimmed until the label fits the column. After that one more
					// character is dropped and "..." is appended, so the result can be slightly
					// wider than LOC_WIDTH.
					while (l > VisModel.LOC_WIDTH) {
						str = str.substring(0, str.length() - 1);
						l = g3.getFontMetrics().stringWidth(str);
						added = true;
					}
					if (added){
						String tmpstr = str.substring(0, str.length() -1 );
						str = tmpstr + "...";
					}

					g3.drawString(str, x, 10);
					i++;
				}

				g2.drawImage(bi, 0, 0, null);
			}

			setPreferredSize(new Dimension(width, getHeight()));
		}
	}

	/**
	 * JPanel for loom graph visualization.
	 *
	 */
	private class LoomPanel extends JPanel {

		float width = 2.0f;
		float[] dash = { 10.0f };
		boolean currentlyGrayscale = false;

		BasicStroke inferredStroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
		BasicStroke nonInferredStroke = new BasicStroke(width);

		float previousWidth = -1;
		float previousHeight = -1;

		BufferedImage frame;
		private Shape arrow;

		public LoomPanel() {
			int x[] = { 0, 5, -5 }; // triangle x points
			int y[] = { 0, 10, 10 }; // triangle y points
			arrow = new Polygon(x, y, 3); // make arrow from triangle polygon
		}

		/* (non-Javadoc)
		 * @see java.awt.Component#getHeight()
		 */
		public int getHeight() {
			// Height is the outer panel minus the header, the horizontal scrollbar and a 3 pixel
			// margin, scaled by the stretch factor. For example (700-15-17-3)*1.5 = 997.
			int height = (int) (((VisPanel.this.getHeight() - header.getHeight() - VisPanel.this.scrollPane
					.getHorizontalScrollBar().getHeight()) - 3) * stretcher);

			return height;
		}

		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			Graphics g3 = g.create();
			g2.setColor(Color.white);
			g2.fillRect(0, 0, VisPanel.this.getWidth(), getHeight());
			int width = Math.max((VisModel.LOC_WIDTH + VisModel.LOC_PADDING) * model.getLocationListModel().getVisibleCount(),
					VisPanel.this.getWidth());
			// The cached frame is redrawn only when the width, the height or the repaint trigger
			// changed. Otherwise the last rendered image is reused.
			boolean needsUpdate = previousWidth != width;
			boolean needsUpdate2 = previousHeight != getHeight();
			needsUpdate = repaintTrigger || needsUpdate || needsUpdate2;
			if (needsUpdate) {
				if (width != 0) {
					// The image is kept at least 100 pixels wider than the panel, so the location
					// columns never leave an undrawn strip at the right edge.
					width = Math.max(width, VisPanel.this.getWidth()+100);
					// XOR is true exactly when the requested grayscale mode differs from the mode
					// the current frame was built in, which forces a new image type.
					boolean grayScaleTrigger = toggleGrayScale ^ currentlyGrayscale;

					if (frame == null || previousWidth != width || previousHeight != getHeight() || grayScaleTrigger) {
						if (toggleGrayScale) {
							frame = new BufferedImage(width, getHeight(), BufferedImage.TYPE_BYTE_GRAY);
						} else {
							frame = new BufferedImage(width, getHeight(), BufferedImage.TYPE_INT_RGB);
						}
					} else {
						frame.flush();
					}

					currentlyGrayscale = toggleGrayScale;

					Graphics2D g4 = (Graphics2D) frame.getGraphics();
					if (toggleAntiAliasing) {
						g4.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					} else {
						g4.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
					}

					g4.setColor(Color.white);
					g4.fillRect(0, 0, width, getHeight());

					// Order matters: locations first because drawLocations stores each column's x
					// coordinate, which drawTrails and distFromPoint read afterwards. Trails are
					// drawn last so they lie on top of the event lines and timeline lines.
					drawLocations(g4);
					drawEvents(g4);
					drawTimelineLines(g4);
					drawTrails(g4);

					g3.drawImage(frame, 0, 0, null);
				}
				setPreferredSize(new Dimension(width, getHeight()));
				repaintTrigger = false;
				previousWidth = width;
				previousHeight = getHeight();
			} else {
				g3.drawImage(frame, 0, 0, null);
			}
		}

		private void drawTimelineLines(Graphics2D g2) {
			if(!showTimeLine)
				return;
			if(timelineDates ==null)
				return;
			for (Date date : timelineDates) {
				int y = getYCoordForTime(date);
				int x =0;
				int x1 = VisPanel.this.getWidth();

				Stroke s = g2.getStroke();
				g2.setStroke(eventStroke);
				g2.setColor(eventsColor);
				g2.drawLine(x, y, x1, y);
				g2.setStroke(s);
			}
		}
		private void drawEvents(Graphics2D g2) {
			if(!showEventLines)
				return;
			if(dateMap==null)
				return;
			for(Map.Entry<Date, List<String>> e: dateMap.entrySet()){
				int y = getYCoordForTime(e.getKey());
				int x =0;
				int x1 = VisPanel.this.getWidth();

				Stroke s = g2.getStroke();
				g2.setStroke(eventStroke);
				g2.setColor(eventsColor);
				g2.drawLine(x, y, x1, y);
				g2.setStroke(s);
			}
		}

		private void drawLocations(Graphics2D g2) {
			int i = 0;

			for (LocationVisModel lvm : model.getLocationListModel().getModels()) {
				if (!lvm.isVisible()) {
					continue;
				}
				int x = (VisModel.LOC_WIDTH + VisModel.LOC_PADDING) * i;

				g2.setPaint(new GradientPaint(x, 0, Color.white, x, getHeight(), lvm.getColor()));

				g2.fillRect(x, 0, VisModel.LOC_WIDTH, getHeight());
				i++;
				// The x coordinate is recorded here for hit-testing and trail placement. Before
				// the first paint, those lookups see whatever value the model held.
				lvm.setXCoord(x);
			}
		}

		private void drawTrails(Graphics2D g2) {
			// create a list of visible trails
			List<TrailVisModel> visible = new ArrayList<TrailVisModel>();
			for (TrailVisModel tvm : model.getTrailListModel().getModels()) {
				if (tvm.isVisible()) {
					visible.add(tvm);
				}
			}
			for (int i = 0; i < visible.size(); i++) {
				TrailVisModel tvm = visible.get(i);
				drawTrail(tvm, g2, i + 1, visible.size());
			}
		}

		private void drawTrail(TrailVisModel tvm, Graphics2D g2, int trailIndex, int totalTrails) {
			List<Segment> segments;
			if (allowMultipleWaypointsPerPeriod) {
				segments = tvm.getTrail().getSegmentsEnhanced(true);
			} else {
				segments = tvm.getTrail().getSegments(true);
			}

			for (Segment seg : segments) {

				if (!seg.isVisible()) {
					continue;
				}

				Waypoint start = seg.getStart();
				Waypoint end = seg.getEnd();

				// compute trail x coordinate
				int trailOffset = (int) (((float) VisModel.LOC_WIDTH / (totalTrails + 1)) * trailIndex);

				int sx = model.getLocationListModel().getLocationModel(start.getLocation()).getXCoord() + trailOffset;
				int ex = model.getLocationListModel().getLocationModel(end.getLocation()).getXCoord() + trailOffset;
				int sy = getYCoordForTime(start.getTime());
				int ey = getYCoordForTime(end.getTime());

				g2.setColor(tvm.getColor());

				Stroke oldStroke = g2.getStroke();
				if (seg.isInferred()) {
					g2.setStroke(inferredStroke);
				} else {
					g2.setStroke(nonInferredStroke);
				}

				// The arrowhead is drawn at the segment's end point, before the line itself.
				drawArrow(sx, sy, ex, ey, g2);
				g2.drawLine(sx, sy, ex, ey);

				g2.setStroke(oldStroke);
			}
		}

		/**
		 * Draws an arrow head at (x2, y2), pointing along the line from (x1, y1).
		 *
		 * @param x1 line start x
		 * @param y1 line start y
		 * @param x2 line end x
		 * @param y2 line end y
		 * @param g2 graphics object to draw upon
		 */
		private void drawArrow(int x1, int y1, int x2, int y2, Graphics2D g2) {
			AffineTransform tx = new AffineTransform();

			// compute rotational angle of the arrow
			double angle = Math.atan(-1.0 * ((double) (x2 - (float) x1) / (y2 - (float) y1)));

			// translate to correct point -- specifically the end of the arrow
			tx.translate(x2, y2);

			// rotate around already set translate point(end of the line/arrow)
			tx.rotate(angle);
			// The triangle's tip is at the origin with its base at +y, so an extra half turn
			// points the tip along the direction of travel.
			tx.rotate(Math.PI);

			// apply transform to the arrow shape
			Shape tmp = tx.createTransformedShape(arrow);

			g2.fill(tmp);// draw the filled shape
		}
	}
}
