/*
 * Swing controls for viewing and editing a MetaDate, either as a calendar date with a time of day
 * or as a free-text time period. Each control extends AbstractMetaDateControl. Its initialize step
 * builds, wires and lays out the components, and its fireDateChange sends the control's current
 * MetaDate to the registered DateControlListeners. MetaDateControl uses two radio buttons to
 * switch between a DateCreateControl (year, month, day and time, with a create/delete step) and a
 * TimePeriodControl (text field), and only the active editor is shown. KeyframeMetaDateControl
 * puts a permanently disabled MetaDateControl beside a Change button. The fireEvents flag is
 * cleared while values are set in code, so that setDate reports one change rather than one per
 * field.
 */
package edu.cmu.casos.gui.controls.date;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaDate;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Holds the nested controls and a main method that shows a MetaDateControl in a window for manual
 * testing.
 */
public class DateControls {


    public static void main(String[] args) throws Exception {

        JFrame f  = new JFrame("Date Control Test");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The look and feel is set before the control is created on the next line, so its
        // components pick up the native style.
        WindowUtils.setNativeLookAndFeel();

        f.add( WindowUtils.createBorderPanel(MetaDateControl.createInstance(), null, null), BorderLayout.CENTER);

        f.setSize(300,200);
        f.setLocationRelativeTo(null);
        f.setVisible( true );

    }



    /**
     * Shows a MetaDate that cannot be edited here, next to a Change button. Callers attach to the
     * button through addChangeButtonActionListener, and the shown value is set with setMetaDate.
     */
    public static class KeyframeMetaDateControl extends AbstractMetaDateControl {

        /**
         * Created by the field initializer before createInstance calls initialize, which is why
         * createControls and configureControls have nothing to do.
         */
        private final MetaDateControl dateControl = MetaDateControl.createInstance();
        private final JButton changeButton = new JButton("Change");

        private KeyframeMetaDateControl() {

        }

        public static KeyframeMetaDateControl createInstance() {
            KeyframeMetaDateControl c = new KeyframeMetaDateControl();
            c.initialize();
            return c;
        }

        @Override
        protected void createControls() {    }

        @Override
        protected void configureControls() {    }

        @Override
        protected void layoutControls() {
            // The date takes the remaining width, and the button keeps its preferred size 3 pixels
            // to the right.
            double[][] sz = {  {TableLayout.FILL, TableLayout.PREFERRED},
                    {TableLayout.PREFERRED}};
            TableLayout tl = new TableLayout(sz);
            tl.setHGap(3);
            setLayout(tl);
            add(dateControl, "0,0");
            add(changeButton, "1,0");
            // The inner control stays disabled for good; setEnabled below only toggles the button,
            // so the displayed date is read-only.
            dateControl.setEnabled(false);
        }

        public void addChangeButtonActionListener(ActionListener l) {
            changeButton.addActionListener(l);
        }


        @Override
        public void setEnabled(boolean enabled) {
            changeButton.setEnabled(enabled);
        }

        @Override
        public void clear() {
            dateControl.clear();
        }

        @Override
        public void setMetaDate(MetaDate date) {
            dateControl.setMetaDate(date);
        }

        @Override
        public MetaDate getMetaDate() {
            return dateControl.getMetaDate();
        }
    }



    /**
     * Presents a set of controls that allow the user to view/edit a MetaDate.
     *
     */
    public static class MetaDateControl extends AbstractMetaDateControl implements ActionListener {
        /**
         * Starts as null, so the first setMode(DATE) in configureControls counts as a change and
         * performs the initial layout.
         */
        private MetaDate.Mode mode;
        private final JRadioButton dateModeButton = new JRadioButton("Date");
        private final JRadioButton timePeriodModeButton = new JRadioButton("Period");
        /**
         * In date mode, a null result from this editor means no date has been created yet.
         */
        private final BasicDateControl dateControl = DateCreateControl.createInstance();

        private final TimePeriodControl timePeriodControl = TimePeriodControl.createInstance();
        /**
         * Cleared while setModeSelector selects a radio button in code, so actionPerformed ignores
         * any event raised then and setMode is not re-entered.
         */
        private boolean acceptModeChange = true;

        private MetaDateControl() {
        }

        public static MetaDateControl createInstance() {
            MetaDateControl control = new MetaDateControl();
            control.initialize();
            return control;
        }


        @Override
        protected void configureControls() {
            WindowUtils.createButtonGroup(dateModeButton, timePeriodModeButton);

            dateModeButton.addActionListener(this);
            timePeriodModeButton.addActionListener(this);
            // The mode is still null here, so this call builds the first layout. createControls
            // and layoutControls stay empty because both editors already exist and the layout
            // depends on the mode.
            setMode(MetaDate.Mode.DATE);


            dateModeButton.setToolTipText("<html>Timestamp the meta-network with a date<br>of year, month, day, hour, minute, and seconds." );
            timePeriodModeButton.setToolTipText("<html>Timestamp the meta-network with a text string<br>that will compared alphabetically." );
        }

        @Override
        protected void createControls() {
        }


        @Override
        protected void layoutControls() {

        }


        /**
         * Toggles only the mode radio buttons and leaves the editors as they are.
         */
        public void setEnabledButtons(boolean enabled) {
            dateModeButton.setEnabled(enabled);
            timePeriodModeButton.setEnabled(enabled);
        }

        @Override
        public void setEnabled(boolean enabled) {
            setEnabledButtons(enabled);
            dateControl.setEnabled(enabled);
            timePeriodControl.setEnabled(enabled);
        }

        @Override
        public void addListener( DateControlListener l) {
            // Listeners are registered on both inner editors rather than on this component, so
            // they hear whichever editor changes; setMetaDate quiets the hidden period editor
            // while in date mode.
            dateControl.addListener(l);
            timePeriodControl.addListener(l);
        }

        @Override
        public void removeListener( DateControlListener l) {
            dateControl.removeListener(l);
            timePeriodControl.removeListener(l);
        }


        /** Reposition controls so that border components are wrapped around the center component. */
        private void relayout() {
            // Removes the editor and both buttons; the caller then adds the editor for the current
            // mode into column 0.
            removeAll();
            // Column 0 fills the width for the editor, and columns 1 and 2 hold the Date and
            // Period buttons at their preferred size.
            double[][] sz = { { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED },
                              { TableLayout.PREFERRED } };
            TableLayout tl = new TableLayout(sz);
            tl.setHGap(3);
            setLayout(tl);
            add(dateModeButton, "1,0");
            add(timePeriodModeButton, "2,0");
        }


        /** Lays out the time period control and the buttons for switching mode.  */
        private void layoutAsTimePeriod() {
            relayout();
            add(timePeriodControl, "0,0");
        }


        /** Lays out the date control and the buttons for switching mode. */
        private void layoutAsDate() {
            relayout();
            add(dateControl, "0,0");
        }



        @Override
        public void clear() {
            // Both editors are cleared whatever the mode. The date editor returns to its create
            // button, and the period text becomes empty.
            timePeriodControl.clear();
            dateControl.clear();
        }

        
        @Override
        public void setMetaDate(MetaDate date) {
            // A null date leaves the mode unchanged, but both editors are still given null, which
            // clears them.
            if ( date != null ) {
                setMode(date.getMode());
            }
            dateControl.setMetaDate(date);
            // The hidden period control is updated quietly in date mode, so listeners get the date.
            timePeriodControl.fireEvents = mode != MetaDate.Mode.DATE;
            timePeriodControl.setMetaDate(date);
            // Restored so that later typing in the field notifies listeners again.
            timePeriodControl.fireEvents = true;
        }


        /**
         * Sets the mode.
         *
         * @param newMode the new mode (date- or time-period based)
         */
        private void setMode(MetaDate.Mode newMode) {
            // Asking for the current mode again does nothing, so no layout change or event
            // happens.
            if ( newMode != mode ) {
                mode = newMode;
                setModeSelector(mode);
                if ( MetaDate.Mode.DATE == mode ) {
                    layoutAsDate();
                }
                else {
                    layoutAsTimePeriod();
                }
                // The components were swapped, possibly after the control was shown, so layout and
                // painting must be redone.
                revalidate();
                repaint();
                // Listeners get the value of the newly active editor, because getMetaDate now
                // reads from it; switching to Period, for example, reports a MetaDate built from
                // the field's text.
                if ( newMode == MetaDate.Mode.DATE ) {
                    dateControl.fireDateChange();
                }
                else {
                    timePeriodControl.fireDateChange();
                }
            }
        }

        private void setModeSelector(MetaDate.Mode mode) {
            // Guard on while the button state is set in code, then released once the selection
            // matches the mode.
            acceptModeChange = false;
            if ( mode == MetaDate.Mode.TIME_PERIOD ) {
                timePeriodModeButton.setSelected(true);
            }
            else {
                dateModeButton.setSelected(true);
            }
            acceptModeChange = true;
        }

        @Override
        public MetaDate getMetaDate() {
            // In date mode this returns null while the date editor still shows its create button.
            return (mode == MetaDate.Mode.DATE)
                 ? dateControl.getMetaDate()
                 : timePeriodControl.getMetaDate();
        }



        @Override
        public void actionPerformed(ActionEvent e) {
            if ( acceptModeChange ) {
                // Any source other than the Date button is treated as the Period button.
                if ( e.getSource() == dateModeButton ) {
                    setMode(MetaDate.Mode.DATE);
                }
                else {
                    setMode(MetaDate.Mode.TIME_PERIOD);
                }
            }
        }
    }









    /**
     * Provides a field for entering a date-based time string.
     *
     *
     */
    public static class TimePeriodControl extends AbstractMetaDateControl {
        /**
         * Created in createControls. It is free text, so any string is accepted, including an
         * empty one.
         */
        protected JTextField dateStringEditor;

        private TimePeriodControl() {
        }

        public static TimePeriodControl createInstance() {
            TimePeriodControl c = new TimePeriodControl();
            c.initialize();
            return c;
        }

        @Override
        protected void configureControls() {
            // Every edit, whether typed or made by setText in setMetaDate or clear, goes through
            // fireDateChange, which drops it while fireEvents is false.
            dateStringEditor.getDocument().addDocumentListener(new DocumentListener() {
                @Override public void insertUpdate(DocumentEvent e) {
                    fireDateChange();
                }
                @Override public void removeUpdate(DocumentEvent e) {
                    fireDateChange();
                }
                @Override public void changedUpdate(DocumentEvent e) {
                    fireDateChange();
                }
            });
        }

        @Override
        protected void createControls() {
            dateStringEditor = new JTextField();
        }


        @Override
        protected void layoutControls() {
            double[][] dimensions = {
                     { TableLayout.FILL },
                     { TableLayout.PREFERRED}
            };
            setLayout(new TableLayout(dimensions));
            add(dateStringEditor, "0,0");
        }


        @Override
        public void setEnabled(boolean enabled) {
            // Only the text field is toggled; the component's own enabled state, which
            // fireDateChange checks, is left unchanged.
            dateStringEditor.setEnabled(enabled);
        }

        @Override
        public void clear() {
            setDateString("");
        }

        @Override
        public void setMetaDate(MetaDate date) {
            // A null date is shown as empty text.
            setDateString( (date == null) ? "" : date.getTimePeriod() );
        }


        @Override
        public MetaDate getMetaDate() {
            // A new MetaDate is built from the current text on every call, even when the text is
            // empty.
            return new MetaDate(getDateString());
        }


        private String getDateString() {
            return dateStringEditor.getText();
        }

        private void setDateString(String dateString) {
            dateStringEditor.setText(dateString);
        }
    }








    /**
     * Extends the basic date control to have optional creation/deletion buttons.
     *
     *
     */
    public static class DateCreateControl extends BasicDateControl {
        JButton createDateButton;
        JButton deleteDateButton;
        /**
         * True while only the create button is shown and no date exists. Setting a date clears it,
         * and clear sets it again.
         */
        boolean createMode;

        private DateCreateControl() {
            super();
        }

        public static DateCreateControl createInstance() {
            DateCreateControl c = new DateCreateControl();
            c.initialize();
            return c;
        }


        @Override
        protected void configureControls() {
            super.configureControls();
            // Set after the base wiring so that the layoutControls call in initialize starts with
            // the create button.
            createMode = true;
            createDateButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Fills in today at midnight. That goes through the overridden six-argument
                    // setDate, which leaves create mode and swaps in the spinners.
                    setTodaysDate();
                    revalidate();
                    repaint();
                }
            });
            deleteDateButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Returns to the create button and tells listeners the date was cleared.
                    clear();
                }
            });
        }


        @Override
        public void clear() {
            // Already in create mode means there is nothing to clear, so no dateCleared event is
            // sent.
            if ( !createMode ) {
                removeAll();
                createMode = true;
                layoutControls();
                fireDateCleared();
                revalidate();
            }
        }


        /**
         * Only fireEvents gates this event; unlike fireDateChange, the enabled state is not
         * checked.
         */
        private void fireDateCleared() {
            if ( fireEvents ) {
                DateControlListener[] listeners = listenerList.getListeners(DateControlListener.class);
                for(DateControlListener l : listeners) {
                    l.dateCleared();
                }
            }
        }


        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            createDateButton.setEnabled(enabled);
            deleteDateButton.setEnabled(enabled);
            // The delete button is also hidden while disabled, so a disabled control offers no way
            // to remove the date.
            deleteDateButton.setVisible(enabled);
        }


        @Override
        protected void createControls() {
            // The base spinners are created first because layoutControls places them next to the
            // delete button.
            super.createControls();
            createDateButton = new JButton("Click to create...");
            deleteDateButton = new JButton("<html>&#10007");
            deleteDateButton.setMargin(new Insets(3,3,3,3));
            deleteDateButton.setToolTipText("Remove the date");
            deleteDateButton.setBorderPainted(false);
            deleteDateButton.setContentAreaFilled(false);
        }


        @Override
        protected void layoutControls() {
            // Skips rebuilding when the create button alone is already shown. During initialize
            // the component count is still 0, so the first layout always runs.
            if ( getComponentCount() == 1 && createMode ) {
                return;
            }
            removeAll();
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            if ( createMode ) {
                add(createDateButton, "0,0");
            }
            else {
                // The same spinner row as the base layout, with the delete button at its end.
                add(WindowUtils.wrapLeft(year, 3, month, 3, day, " at ", time, 5,
                             deleteDateButton), "0,0");
            }
        }


        @Override
        public MetaDate getMetaDate() {
            // Null signals that no date has been created yet.
            return (createMode) ? null : super.getMetaDate();

        }


        @Override
        public void setMetaDate(MetaDate date) {
            // A null date returns the control to create mode instead of reaching the base class.
            if ( date == null ) {
                clear();
            }
            else {
                super.setMetaDate(date);
            }
        }


        @Override
        public void setDate( Calendar calendar ) {
            // A null calendar is handled the same way, by clearing back to the create button.
            if ( calendar == null ) {
                clear();
            }
            else {
                super.setDate(calendar);
            }
        }


        @Override
        public void setDate(int aYear, int aMonth, int aDay,
                            int aHour, int aMinute, int aSecond) {
            // Create mode must be left before super.setDate, whose first step is layoutControls,
            // so that the spinners are laid out instead of the create button.
            createMode = false;
            super.setDate(aYear, aMonth, aDay, aHour, aMinute, aSecond);
        }
    }





    /**
     * This behaves like a complex compound date picker, bringing up controls for
     * year, month, day, and time.
     *
     */
    public static class BasicDateControl extends AbstractMetaDateControl {
        protected JSpinner year;
        protected JComboBox<String> month;
        protected JSpinner day;
        protected JSpinner time;
        /**
         * Maps English short month names to 0-based Calendar month indexes, for example "Mar" to
         * 2. The month combo lists the same names, so its selection can be looked up here.
         */
        protected Map<String,Integer> monthMap;

        /**
         * Instances come from createInstance so that initialize runs after the fields are set up.
         * DateCreateControl can still call this private constructor because both classes are
         * nested in DateControls.
         */
        private BasicDateControl() {
        }

        public static BasicDateControl createInstance() {
            BasicDateControl c = new BasicDateControl();
            c.initialize();
            return c;
        }


        @Override
        public void clear() {
        }


        @Override
        protected void createControls() {
            // The year runs from the calendar's minimum up to 9999 and starts at 2000. The "#"
            // pattern shows it without grouping, for example 2006 rather than 2,006.
            year = new JSpinner(new SpinnerNumberModel(2000, calendar.getMinimum(Calendar.YEAR), 9999, 1 ));
            year.setEditor(new JSpinner.NumberEditor(year, "#"));
            month = new JComboBox<String>();
            monthMap = calendar.getDisplayNames(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);
            day = new JSpinner();
            // Only the time of day is read back from this spinner; its date part is ignored.
            time = new JSpinner(new SpinnerDateModel());
            time.setEditor(new JSpinner.DateEditor(time, "HH:mm:ss"));
        }


        @Override
        protected void configureControls() {
            year.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged( ChangeEvent e ) {
                    // A year change can alter February's length, so the day range is rebuilt,
                    // keeping the current day when it still fits.
                    displayDay(getDay());
                    fireDateChange();
                }
            });
            month.removeAllItems();
            // Setting day 1 keeps the month changes on this scratch calendar, here and in
            // displayDay, from rolling into the next month when it reads a month's length.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            for( int i = 0; i < 12; i++ ) {
                calendar.set(Calendar.MONTH, i);
                month.addItem(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH));
            }
            month.setSelectedIndex(0);
            month.setMaximumRowCount(12);

            month.addItemListener( new ItemListener() {
                @Override
                public void itemStateChanged( ItemEvent e ) {
                    // Only the SELECTED half of the deselect/select pair is handled, so one month
                    // change rebuilds the day range and fires once.
                    if ( e.getStateChange() == ItemEvent.SELECTED ) {
                        int aDay = getDay();
                        displayDay(aDay);
                        fireDateChange();
                    }
                }
            });

            day.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged( ChangeEvent e ) {
                    fireDateChange();
                }
            });
            time.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged( ChangeEvent e ) {
                    fireDateChange();
                }
            });
        }

        @Override
        public void setEnabled(boolean enabled) {
            // The component's own enabled state is set too. fireDateChange checks it, so a
            // disabled control sends no changes.
            super.setEnabled(enabled);
            year.setEnabled(enabled);
            month.setEnabled(enabled);
            day.setEnabled(enabled);
            time.setEnabled(enabled);
        }


        @Override
        protected void layoutControls() {
            // Rebuilt on every setDate call, with the spinner row in the preferred-width first
            // column.
            removeAll();
            double[][] sz = { { TableLayout.PREFERRED, TableLayout.FILL},
                              { TableLayout.PREFERRED } };
            TableLayout tl = new TableLayout(sz);
            tl.setHGap(3);
            setLayout(tl);
            add(WindowUtils.wrapLeft(year, 3, month, 3, day, " at ", time), "0,0");
        }


        @Override
        public void setMetaDate(MetaDate date) {
            if ( date == null ) {
                // The base clear does nothing, so a null date leaves the current values in place
                // here.
                clear();
            }
            else {
                Calendar cal = new GregorianCalendar();
                cal.setTime(date);
                // Calendar months are 0-based and setDate takes 1 to 12, hence the +1; a March
                // date gives MONTH 2 and passes 3.
                setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE),
                        cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
            }
        }


        /**
         * Set the date to Today's date.
         */
        public void setTodaysDate() {
            Date today = new Date();
            // Date's year is offset from 1900 and its month is 0-based, so getYear() 106 and
            // getMonth() 2 become 2006 and 3. The time is set to midnight.
            setDate( today.getYear()+1900, today.getMonth()+1, today.getDate(), 0, 0, 0 );
        }


        /**
         * Set the date to the current time (e.g. as a MetaDate)
         */
        public void setCurrentTime() {
            // Goes through setMetaDate, so the value is split into fields and listeners get a
            // single change.
            setMetaDate(new MetaDate());
        }


        /**
         * Set the date using a Calendar
         * @param cal the calendar to use to set the date
         */
        public void setDate( Calendar cal ) {
            // A null calendar is not handled here; DateCreateControl overrides this to clear
            // instead.
            setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND) );
        }


        /**
         * Sets the date according to the values supplied.
         *
         * @param aYear the year (graphical gregorian year, e.g. 2006)
         * @param aMonth the month (Jan=1, Feb=2...)
         * @param aDay the day of the month
         * @param aHour the hour (usually a military time, e.g. 23)
         * @param aMinute the minute
         * @param aSecond the second
         */
        public void setDate(int aYear, int aMonth, int aDay, int aHour, int aMinute, int aSecond) {
            // Layout comes first: in DateCreateControl this swaps the create button for the
            // spinners once createMode is false.
            layoutControls();
            // Silences the per-field listeners so that the updates below produce one event, sent
            // at the end.
            fireEvents = false;
            year.setValue(aYear);
            // Out-of-range months fall back to January, so 0 or 13 both select index 0.
            if ( (aMonth < 1) || (aMonth > 12) ) {
                aMonth = 1;
            }
            month.setSelectedIndex(aMonth-1);
            // Runs after the year and month are set, since the valid day range depends on them.
            displayDay(aDay);
            // Only the hours, minutes and seconds of this value are read back. The lenient
            // calendar rolls over large values, so hour 25 shows as 01:00:00.
            time.setValue(new GregorianCalendar(0,0,0,aHour, aMinute, aSecond).getTime());
            fireEvents = true;
            fireDateChange();
        }


        /**
         * Replaces the day spinner's model with one bounded by the selected month's length in the
         * shown year, and a day outside that range becomes the first day. February 2001 gives 1 to
         * 28, so day 30 becomes 1, while day 29 in February 2004 is kept.
         */
        private void displayDay( int aDay  ) {
            calendar.set(Calendar.YEAR, getYear());
            calendar.set(Calendar.MONTH, monthMap.get(getMonthName()));

            int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            if ( (aDay < min) || (aDay > max) ) {
                aDay = min;
            }
            day.setModel(new SpinnerNumberModel(aDay, min, max, 1));
        }


        /**
         * @return the hour portion of the time (24 hour format)
         */
        public int getHours() {
            // Uses Date's local-time getters, matching how setDate built the spinner value.
            return ((Date)time.getValue()).getHours();
        }


        /**
         * @return the time portion of the minute (for hr:min:sec) based 60 clock
         */
        public int getMinutes() {
            return ((Date)time.getValue()).getMinutes();
        }


        /**
         * @return the time portion of the second (for hr:min:sec) based 60 clock
         */
        public int getSeconds() {
            return ((Date)time.getValue()).getSeconds();
        }


        /**
         * @return The day associated with the spinner 'day'
         */
        public int getDay() {
            return ((Integer)day.getModel().getValue()).intValue();
        }


        /**
         * @return the short month name (e.g. "Jan")
         */
        public String getMonthName() {
            return month.getSelectedItem().toString();
        }


        /**
         * Returns the month, 1-12
         * @param monthName the short name of the month to look up (Jan - Dec)
         * @return the month number, 1-12 (e.g. January returns 1)
         */
        public int getMonth(String monthName) {
            // Adds 1 to the 0-based map value, so "Mar" returns 3. A name missing from the map
            // unboxes null and throws NullPointerException.
            return (monthMap.get(monthName)) + 1;
        }


        /**
         * @return the month number 1-12
         */
        public int getMonth() {
            return (monthMap.get(month.getSelectedItem())) + 1;
        }


        /**
         * @return the graphical gregorian year
         */
        public int getYear() {
            return ((Integer)year.getValue()).intValue();
        }


        @Override
        public MetaDate getMetaDate() {
            Date t = (Date)time.getValue();
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(t);
            cal.set(Calendar.YEAR, getYear());
            cal.set(Calendar.MONTH, getMonth()-1);
            cal.set(Calendar.DATE, getDay());

            // The date comes from the year, month and day fields and the time of day from the time
            // spinner, assembled with Date's 1900-offset year and 0-based month. For example,
            // 2006, Mar, 5 at 14:30:00 becomes new Date(106, 2, 5, 14, 30, 0).
            return MetaDate.createInstance(new Date(getYear()-1900, getMonth()-1, getDay(),
                                                    t.getHours(), t.getMinutes(), t.getSeconds()));
        }
    }








    /**
     * This is the parent for all controls that view or modify MetaDate's.
     *
     */
    public static abstract class AbstractMetaDateControl extends JComponent {
        /**
         * Scratch calendar for each control; BasicDateControl uses it for month names and day
         * ranges.
         */
        protected final Calendar calendar = Calendar.getInstance();
        /**
         * While false, dateChanged and dateCleared events are dropped. It is cleared during
         * updates made in code and set again afterwards.
         */
        protected boolean fireEvents = true;

        /**
         * The order is fixed: build the components, wire them, then lay them out. Each
         * createInstance calls this after construction, so subclass field initializers have
         * already run; run from a superclass constructor, it would see fields such as
         * MetaDateControl's editors still null.
         */
        protected final void initialize() {
            createControls();
            configureControls();
            layoutControls();
        }

        protected abstract void createControls();
        protected abstract void configureControls();
        protected abstract void layoutControls();
        public abstract void clear();


        public void addListener( DateControlListener listener ) {
            // Uses JComponent's listenerList, keyed by DateControlListener.
            listenerList.add(DateControlListener.class, listener);
        }

        public void removeListener( DateControlListener listener ) {
            listenerList.remove(DateControlListener.class, listener);
        }


        /** Fire date change if enabled and events are being fired. */
        protected void fireDateChange() {
            // Both the flag and the component's enabled state must allow the event. getMetaDate is
            // read once, and the same value goes to every listener.
            if ( fireEvents && isEnabled() ) {
                MetaDate date = getMetaDate();
                DateControlListener[] listeners = listenerList.getListeners(DateControlListener.class);
                for(DateControlListener l : listeners) {
                    l.dateChanged(date);
                }
            }
        }

        public abstract void setMetaDate(MetaDate date);

        public abstract MetaDate getMetaDate();
    }




    /**
     * Empty default methods let a listener override only the event it needs.
     */
    public static class DateControlListener implements EventListener {
        public void dateChanged( MetaDate date ) { }
        public void dateCleared() { }
    }
}
