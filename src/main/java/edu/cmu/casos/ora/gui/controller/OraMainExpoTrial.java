/*
 * Starts ORA without trial limits and with KML export, but only while the current time lies
 * strictly between two fixed calendar points. Outside that window it sets the native and JIDE look
 * and feel, shows an expiry dialog and starts nothing else.
 */
package edu.cmu.casos.ora.gui.controller;

import com.jidesoft.plaf.LookAndFeelFactory;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraTrialLimits;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

public class OraMainExpoTrial extends OraMain {

    private static void setLookAndFeel() {

        try {
            WindowUtils.setNativeLookAndFeel();

            LookAndFeelFactory.installJideExtension(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String argv[]) throws InterruptedException, InvocationTargetException {
        Date d = new Date();
        // Calendar.set changes only the year, month and day; the hour, minute and second keep the
        // values from the moment the calendar was created.
        Calendar cal = new GregorianCalendar();
        cal.set(2020, 04, 31);

        Calendar end = new GregorianCalendar();
        end.set(2020, 07, 31);
        if (d.before(end.getTime()) && d.after(cal.getTime())) {
            OraConstants.setTrialLimits(OraTrialLimits.NONE);
            OraConstants.ALLOW_KML_EXPORT = true;
            startLog();
            mainOra(argv);
        } else {
            setLookAndFeel();

            JOptionPane.showMessageDialog(null, "<html>This trial version of ORA has expired. <br/>Please visit http://software-vendor.example/ to purchase a full version.<html/>", "Trial Expired", JOptionPane.INFORMATION_MESSAGE);

        }
    }
}
