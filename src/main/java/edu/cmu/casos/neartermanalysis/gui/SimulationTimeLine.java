package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.ToolTipManager;

/**
 * This class defines time line window which can visualize simulation event into the window
 */
@SuppressWarnings("serial")
public class SimulationTimeLine extends JComponent {
	public double timeStep;

	public double width;
	public double height;
	public double margin;
	public double slice = 10; // number of slices

	public double step; // time steps covered by each slice
	public double pixTimeStep; // how many pixels for each slice
	public double rectWidth;

	public double rectHeight; // height of each event rectangle
	public double lineHeight; // y position of the time line
	public double rectStartHeight; // define the height of the first row of event rectangle
	public Event event;

	private boolean toolTipInstalled;

	/**
	 * @param The initial length
	 * Constructor: define time line length and draw window
	 */
	public SimulationTimeLine(double initialLength) {
		this.timeStep = initialLength;
		repaint();
	}

	/**
	 * Draw repaint the window
	 */
	public void justDraw() {
		repaint();
	}

	/**
	 * @param The length of time line
	 * Set up time line length
	 */
	public void setLength(double length) {
		this.timeStep = length;
		repaint();
	}

	/**
	 * @param Target simulation case event
	 * Select target simulation case and repaint the window with event rectangle
	 * 
	 */
	public void setupAndShowEvent(Event target_event) {
		this.event = target_event;
		repaint();
	}

	/**
	 * Define tool tip (additional information) showing a node name and its
	 * detailed event information for each strategies
	 */
	@Override
	public String getToolTipText(MouseEvent e) {
		int x = e.getX();
		// Maps x to the nearest time point by adding half a rectangle before dividing, since event
		// rectangles are drawn centred on their time point; for example with margin 12 and
		// rectWidth 20, x = 45 gives (45 - 12 + 10) / 20 = 2.15, truncated to 2.
		double time = (int) (((float) (x - margin + rectWidth / 2)) / (float) rectWidth);
		// margin + rectangle width * step

		double color = 0;
		// Above the tick marks no tooltip is shown; between the ticks and the first row the time
		// point alone is reported.
		if (e.getY() < lineHeight - margin / 2) {
			color = -1; // nothing
		} else if (e.getY() < rectStartHeight) {
			color = 0; // no events
		} else {
			// Row number counted from 1 below the time line: row 1 holds type 1 events, row 2 type
			// 2 and row 3 type 3, matching the y position used in drawEvents.
			color = (int) ((e.getY() - rectStartHeight) / rectHeight + 1);
		}
		// margin y + row_number * rectHeight
		if (color == -1) {
			// An empty string here still makes the tooltip manager try to show a tip; only null
			// suppresses it.
			return "";
		}

		String out = "<html>Time point : " + time + "<br>";
		String default_out = out;
		// Once past the -1 check this is always true, so every event at the time point is listed,
		// whatever row the mouse is over.
		if (color >= 0) {
			String is_str = addStringAsEvent(1, time);
			if (!is_str.equals("")) {
				out += "Isolation:<br>";
				out += is_str;
			}
			String av_str = addStringAsEvent(2, time);
			if (!av_str.equals("")) {
				out += "Available:<br>";
				out += av_str;
			}
			String un_str = addStringAsEvent(3, time);
			if (!un_str.equals("")) {
				out += "Unavailable:<br>";
				out += un_str;
			}
		}
		// Nothing was appended, so no event of any type falls on this time point.
		if (default_out.equals(out)) {
			out += "No Event<br>";
		}
		return out + "</html>";
	}

	/**
	 * @param eventColor
	 * @param Time step
	 * @return Node name for particular { color, time step } information
	 */
	public String addStringAsEvent(double eventColor, double time) {
		if(event==null) return "";
		String output = "";
		for (int i = 0; i < event.length; i++) {
			// Only events whose timing equals the truncated time point are listed; eventColor
			// values 1, 2 and 3 match the type codes used in drawEvents.
			if ((event.eventType[i] == eventColor) && (event.timing[i] == time)) {
				output += event.nodeTitle[i] + "<br>";
			}
		}
		return output;
	}

	/**
	 * update graphic object : call 'paint()' method
	 */
	@Override
	public void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * Paint event line onto the window with simulation time line
	 */
	@Override
	public void paint(Graphics g) {
		// A zero length would make rectWidth infinite, so nothing is drawn until a length is set.
		if(this.timeStep == 0)
			return;
		this.width = this.getWidth();
		this.height = this.getHeight();

		// The font size serves as margin, keeping the header text and tick labels clear of the
		// edges.
		margin = g.getFont().getSize();
		// Fewer than 10 time points get one tick each; otherwise ten ticks are spaced evenly, for
		// example 52 points gives a step of 5.2.
		if (timeStep < 10) {
			step = 1;
			slice = timeStep;
		} else {
			slice = 10;
			step = timeStep / slice;
		}
		pixTimeStep = (width - 2 * margin) / slice; // pixels per slice
		// Pixels per single time point across the drawable width; for example width 1400, margin
		// 12 and 52 points gives (1400 - 24) / 52, about 26.5.
		rectWidth = (float) 1 / (float) timeStep * ((float) width - 2 * margin);
		lineHeight = g.getFont().getSize() * 3 + margin / 2;
		// The space under the time line is split into three equal rows, one per event type.
		rectHeight = (this.height - (lineHeight + margin / 2)) / 3;
		rectStartHeight = lineHeight + margin / 2;

		drawTimeLine(g);
		drawEvents(g);
		// Called from paint so the listener is added once the component is drawn; the flag in
		// setupToolTip keeps it to a single install.
		setupToolTip();
		this.setBackground(Color.WHITE);
	}

	/**
	 * @param Screen/window g
	 * Paint event rectangle by given Event object
	 */
	public void drawEvents(Graphics g) {
		Color c = g.getColor();
		if(event==null) return;
		for (int i = 0; i < event.length; i++) {
			int pixel_position = event.timing[i];
			int event_type = event.eventType[i];
			// Centres the rectangle on its time point by moving it left by half a width.
			int x_position = (int) (rectWidth * pixel_position - rectWidth / 2 + margin);
			if (event_type == 1) {
				g.setColor(Color.red);
			}
			if (event_type == 2) {
				g.setColor(Color.blue);
			}
			if (event_type == 3) {
				g.setColor(Color.green);
			}
			g.fillRect(x_position, (int) (rectStartHeight + (event_type - 1) * rectHeight), (int) rectWidth,
					(int) (rectHeight));
		}
		g.setColor(c);
	}

	/**
	 * @param Screen/Window g
	 * Paint simulation time line
	 */
	public void drawTimeLine(Graphics g) {
		String event_name = "";
		if (event != null) {
			event_name = event.getEventInfoDetail();
		}
		g.drawString(
				"This is a simulation event visualization of a highlighted event in the below list. Simulation Time Point (Range : 0 ~ "
						+ timeStep + " )" + ", Simulation case name : " + event_name,
				(int) margin, (int) margin);
		// headline

		g.drawLine((int) margin, (int) lineHeight, (int) (width - margin), (int) (lineHeight));
		g.drawLine((int) (width - margin), (int) lineHeight, (int) (width - 2 * margin),
				(int) (lineHeight - margin / 2));
		g.drawLine((int) (width - margin), (int) lineHeight, (int) (width - 2 * margin),
				(int) (lineHeight + margin / 2));
		// i is an int, so a fractional step such as 5.2 is truncated when added; ticks fall at 0,
		// 5, 10 and so on rather than at exact multiples.
		for (int i = 0; i < timeStep; i += step) {
			g.drawLine((int) (margin + i * rectWidth), (int) (lineHeight - margin / 2), (int) (margin + i * rectWidth),
					(int) (lineHeight+ margin / 2));
			g.drawString(i + "", (int) (margin + i * rectWidth), (int) (lineHeight- margin ));
		}
	}
	
	/**
	 * Define a mouse listener that shortens the ToolTipManager delays while the mouse is over the component.
	 * The listener will be used to display detailed information about nodes when people hover mouse onto the rectangle
	 */
	public void setupToolTip() {
		// install the listener only once, paint() calls this repeatedly
		if (toolTipInstalled)
			return;
		toolTipInstalled = true;
		addMouseListener(new MouseAdapter() {
			// Negative until the mouse first enters, so an exit without an entry leaves the shared
			// delays as they were.
			private double initialDelay = -1;
			private double dismissDelay = -1;
			@Override
			public void mouseEntered(MouseEvent e) {
				ToolTipManager ttm = ToolTipManager.sharedInstance();
				initialDelay = ttm.getInitialDelay();
				dismissDelay = ttm.getDismissDelay();
				ttm.setInitialDelay(1);
				// The tooltip manager is shared by the whole application, so the previous delays
				// are stored and put back on mouse exit.
				ttm.setDismissDelay(Integer.MAX_VALUE);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (initialDelay < 0 || dismissDelay < 0)
					return;
				ToolTipManager ttm = ToolTipManager.sharedInstance();
				ttm.setInitialDelay((int) initialDelay);
				ttm.setDismissDelay((int) dismissDelay);

			}
		});
		// Registering turns on tooltip handling so getToolTipText is asked for each mouse
		// position.
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	

	/**
	 * Test Case 1
	 */
	public static void main(String[] args) {
		JFrame jf = new JFrame();
		SimulationTimeLine tl = new SimulationTimeLine(52);
		jf.add(tl);
		jf.pack();
		jf.setSize(1024, 130);
		// Only the second size takes effect.
		jf.setSize(1400, 130);

		jf.repaint();
		jf.setVisible(true);
		jf.repaint();
		jf.getDefaultCloseOperation();
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		Event e1 = new Event();
		e1.addIsolateAgent("Agent", "a", "A", 10);
		e1.addEventInstance("a", "b", "B", 23, 2);
		e1.addEventInstance("a", "c", "C", 7, 3);

		tl.setupAndShowEvent(e1);
	}
}
