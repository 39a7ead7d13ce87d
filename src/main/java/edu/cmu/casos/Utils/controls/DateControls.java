/*
 * Swing date-and-time editors built from a year spinner, an English month combo, a day spinner and
 * an HH:mm:ss time spinner, laid out in one row. BasicDateControl always holds a date. Its
 * construct method runs createControls, initializeControls and layoutControls in that order. Every
 * setDate overload, setTodaysDate and setCurrentTime end in the six-int setDate, which mutes
 * events while it writes the controls and then calls fireDateChange once. DateCreateControl adds
 * an empty state that shows only a create button and returns null from getDate; its delete button
 * returns it to that state and fires dateCleared.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.Utils.WindowUtils;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.Locale;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateControls {
    /**
     * Adapter with empty handlers, so a listener overrides only what it needs; implementing
     * EventListener lets it be stored in the component's listenerList.
     */
    public static class DateControlListener implements EventListener {
        public void dateChanged(Date d) {
        }
        public void dateCleared() {
        }
    }
    public static class DateCreateControl extends BasicDateControl {
        JButton createDateButton;
        JButton deleteDateButton;
        /**
         * True while the control has no date: only the create button is shown and getDate returns
         * null.
         */
        boolean createMode;
        public DateCreateControl() {
            createMode = true;
            construct();
        }
        public DateCreateControl(int year, int month, int day,
                        int hour, int minute, int second) {
            createMode = false;
            construct();
            setDate(year, month, day, hour, minute, second);
        }
        /**
         * Does nothing when already empty, so dateCleared fires only on the change from date mode
         * to create mode.
         */
        public void clear() {
            if (!createMode) {
                removeAll();
                createMode = true;
                layoutControls();
                fireDateCleared();
            }
        }
        /**
         * Unlike fireDateChange, this does not check isEnabled; it is skipped only while
         * fireEvents is false.
         */
        private void fireDateCleared() {
            if (fireEvents) {
                DateControlListener[] lst = listenerList.getListeners(DateControlListener.class);
                for (DateControlListener ll : lst) {
                    ll.dateCleared();
                }
            }
        }
        /**
         * The delete button is hidden as well as disabled, so a disabled control shows no remove
         * option.
         */
        public void setEnabled(boolean e) {
            super.setEnabled(e);            
            createDateButton.setEnabled(e);
            deleteDateButton.setEnabled(e);
            deleteDateButton.setVisible(e);
        }
        void createControls() {
            super.createControls();
            createDateButton = new JButton("Click to create...");
            // The label is rendered as HTML; the small margin and unpainted border and background
            // keep the button compact.
            deleteDateButton = new JButton("<html>&#10007");
            deleteDateButton.setMargin(new Insets(3,3,3,3));
            deleteDateButton.setToolTipText( "Remove the date" );
            deleteDateButton.setBorderPainted(false);
            deleteDateButton.setContentAreaFilled(false);
            
        }
        void layoutControls() {
            // Skips rebuilding when the create button is already the only child.
            if (getComponentCount() == 1 && createMode) {
                // already laid out!
                return;
            }
            removeAll();
            if (createMode) {
                add(WindowUtils.alignLeft(createDateButton));
            } else {
                // Date mode reuses the base row and appends the delete button at its end.
                super.layoutControls();
                add(deleteDateButton);
            }
        }
        void initializeControls() {
            super.initializeControls();
            createDateButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // setTodaysDate reaches the overridden six-int setDate, which leaves create
                    // mode before the base calls layoutControls, so the full row with the delete
                    // button replaces the create button.
                    setTodaysDate();
                    // revalidate and repaint are needed because the set of child components
                    // changed.
                    revalidate();
                    repaint();
                }
            });
            deleteDateButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    clear();
                    revalidate();
                    repaint();
                }
            });
               
            
        }
        public Date getDate()  {
            if (createMode) 
                return null;
            else {
                return super.getDate();
            }
        }
        /**
         * A null date returns the control to create mode through clear.
         */
        public void setDate(Date d) {
            if (d == null) 
                clear();
            else 
                super.setDate(d);
            
        }
        /**
         * Null is handled here because the base Calendar overload calls c.get directly.
         */
        public void setDate(Calendar c) {
            if (c == null) 
                clear();
            else 
                super.setDate(c);
            
        }
        public void setDate(int year, int month, int day,
                        int hour, int min, int sec)  {
            // Leaving create mode before the base call matters, because the base calls
            // layoutControls, which then builds the date row instead of the create button.
            createMode = false;
            super.setDate(year, month, day, hour, min, sec);
        }
    }
    public static class BasicDateControl extends JComponent {
        protected JSpinner year;
        protected JComboBox month;
        protected JSpinner day;
        protected JSpinner time;
        /**
         * Cleared by the six-int setDate while it writes several controls, so listeners see one
         * change instead of partial ones.
         */
        boolean fireEvents = true;
        /**
         * Shared scratch calendar: initializeControls uses it for month names and displayDay for
         * month lengths, so its fields are overwritten freely.
         */
        final Calendar calendar = Calendar.getInstance();
        /**
         * Maps English long month names to zero-based month indexes; getMonth adds 1.
         */
        protected Map<String, Integer> monthMap;
        public BasicDateControl() {
            super();
            // construct must run before setTodaysDate, which writes into the controls it creates.
            construct();
            setTodaysDate();
        }
        public BasicDateControl(int year, int month, int day) {
            super();
            construct();
            setDate(year, month, day, 0, 0, 0);
        }
        /**
         * The base control always has a date; DateCreateControl overrides this.
         */
        public void clear() {
            //no-op
        }
        protected void construct() {
            createControls();
            initializeControls();
            layoutControls();
        }

        public void addListener(DateControlListener dcl) {
            listenerList.add(DateControlListener.class, dcl);
        }
        public void removeListener(DateControlListener dcl) {
            listenerList.remove(DateControlListener.class, dcl);
        }

        /**
         * Skipped while disabled or while setDate is writing; getDate is read once and the same
         * Date is passed to every listener.
         */
        protected void fireDateChange() {
            if (fireEvents && isEnabled()) {
                Date d = getDate();
                DateControlListener[] lst = listenerList.getListeners(DateControlListener.class);
                for (DateControlListener ll : lst) {
                    ll.dateChanged(d);
                }
            }
        }
        
        public void setEnabled(boolean e) {
            super.setEnabled(e);
            year.setEnabled(e);
            month.setEnabled(e);
            day.setEnabled(e);
            time.setEnabled(e);
        }

        void createControls() {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

            // The year spans the calendar's minimum year to 9999 and starts at 2000; the "#"
            // pattern shows years without a grouping separator.
            year = new JSpinner(new SpinnerNumberModel(2000,
                                            calendar.getMinimum(Calendar.YEAR),
                                            9999,1));
            year.setEditor(new JSpinner.NumberEditor(year, "#"));

            month = new JComboBox();

            // Starts with a default model; displayDay replaces it with one bounded by the month's
            // length.
            day = new JSpinner();

            SpinnerDateModel model = new SpinnerDateModel();
            time = new JSpinner(model);
            // Only the time of day from this spinner's Date is used; the pattern shows hours on a
            // 24-hour clock.
            JSpinner.DateEditor editor = new JSpinner.DateEditor(time, "HH:mm:ss");
            time.setEditor(editor);
        }
        void initializeControls() {
            year.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent ce) {
                    // Changing the year can shorten February, so the day is re-clamped before
                    // listeners are notified.
                    displayDay(getDay());
                    fireDateChange();
                }
            });
            // The combo items are English names read from the calendar, matching the keys of
            // monthMap, so getMonth can look them up.
            monthMap = calendar.getDisplayNames(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
            // Day 1 is set before stepping through the months so no name comes from a rolled-over
            // date; on the 31st, setting February would otherwise normalize to March.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            for (int m = 0 ; m < 12 ; m++) { // 12 months
                calendar.set(Calendar.MONTH, m);
                month.addItem(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH));
            }
            month.setSelectedIndex(0);
            month.setMaximumRowCount(12);
            month.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    // JComboBox also fires DESELECTED for the old item; reacting only to SELECTED
                    // handles each change once.
                    if (ie.getStateChange() == ItemEvent.SELECTED) {
                        int m = getDay();
                        displayDay(m);
                       fireDateChange();
                    }
                }
            });

            day.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent ce) {
                    fireDateChange();
                }
            });
            time.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent ce) {
                    fireDateChange();
                }
            });
        }
        void layoutControls() {
            removeAll();

            add(WindowUtils.alignLeft(year));
            add(Box.createHorizontalStrut(3));
            add(WindowUtils.alignLeft(month));
            add(Box.createHorizontalStrut(3));
            add(WindowUtils.alignLeft(day));
            add(WindowUtils.alignLeft(" at "));
            add(WindowUtils.alignLeft(time));
        }
        public void setDate(Date d) {
            if (d == null) {
                clear();
                return;
            }
            
            // Date's getters count years from 1900 and months from 0, so getYear 100 and getMonth
            // 2 become year 2000 and month 3.
            setDate(d.getYear()+1900, d.getMonth() + 1, d.getDate(),
                                d.getHours(), d.getMinutes(),
                                d.getSeconds());
        }
        public void setTodaysDate() {
            Date d = new Date();
            // Today at midnight: the time part is zeroed.
            setDate(d.getYear()+1900, d.getMonth() + 1, d.getDate(),
                                0, 0, 0);
        }
        public void setCurrentTime()    {
            setDate(new Date());
        }
        public void setDate(Calendar c) {
           setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH),
                                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                                c.get(Calendar.SECOND));
        }
        public void setDate(int year, int month, int day,
                        int hour, int min, int sec)  {
            // layoutControls runs first so DateCreateControl shows its date row; the year and
            // month writes below also trigger displayDay and fireDateChange through their
            // listeners, which stay silent while fireEvents is false.
            layoutControls();
            fireEvents = false;
            this.year.setValue(year);
            // An out-of-range month falls back to January, so 13 selects index 0.
            if (month < 1 || month > 12) 
                month = 1;
            this.month.setSelectedIndex(month - 1);
            // The day is clamped to the chosen month: 31 with month 4 becomes 1, not 30.
            displayDay(day);
            // Only the hour, minute and second of this Date are read back by the getters and
            // getDate.
            this.time.setValue(new Date(0,0,0,hour, min, sec));
            fireEvents = true;
            fireDateChange();
        }
        /**
         * Uses the year and month currently shown in the controls; an out-of-range day resets to
         * the first day, not the nearest valid one, so 30 in February gives 1.
         */
        void displayDay(int day)    {
            calendar.set(Calendar.YEAR, getYear());
            calendar.set(Calendar.MONTH, monthMap.get(getMonthName()));
            int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (day < min || day > max) 
                day = min;
            // A new model is set each time because the bounds change with month and year.
            this.day.setModel(new SpinnerNumberModel(day, min, max, 1));
        }
        public int getHours() {
            return ((Date) time.getValue()).getHours();
        } 
        public int getMinutes() {
            return ((Date) time.getValue()).getMinutes();
        } 
        public int getSeconds() {
            return ((Date) time.getValue()).getSeconds();
        } 
        public int getDay() {
            return (Integer) day.getModel().getValue();
        } 
        public String getMonthName() {
            return month.getSelectedItem().toString();
        }
        public int getMonth(String name) {
            return monthMap.get(name) + 1;
        }
        public int getMonth() {
            // Adds 1 to the zero-based index from monthMap, so March maps to 2 and returns 3.
            return monthMap.get(month.getSelectedItem()) + 1;
        }
        public int getYear() {
            return (Integer) year.getValue();
        }
        public Date getDate() {
            Date d = (Date) time.getValue();
            // Converts back to Date's 1900-based year and zero-based month, taking the time of day
            // from the time spinner.
            return new Date(getYear()-1900, getMonth()-1, getDay(),
                                d.getHours(), d.getMinutes(),
                                d.getSeconds());
        }
    }
}
