/*
 * An event carrying a date and an on/off flag from its source to listeners; both values are set
 * only at construction and are read back unchanged.
 */
package edu.cmu.casos.Utils.controls;

import java.util.Date;
import java.util.EventObject;

/**
 * Carries a selected date and whether it was turned on.
 */
public class DateSelectedEvent extends EventObject {

    private Date selectedDate;
    private boolean wasTurnedOn;

    /**
     * With this constructor the date stays null and the flag false.
     */
    public DateSelectedEvent(Object source) {
        super(source);
    }

    public DateSelectedEvent(Object source, Date selectedDate, boolean wasTurnedOn) {
        super(source);
        this.selectedDate = selectedDate;
        this.wasTurnedOn = wasTurnedOn;
    }

    public Date getDate() {
        return selectedDate;
    }

    public boolean wasDateTurnedOn() {
        return wasTurnedOn;
    }
}
