/*
 * Carries a date picked on a timeline and whether that date was switched on or off.
 */
package edu.cmu.casos.gui.controls.timeline;

import java.util.Date;
import java.util.EventObject;

class DateSelectedEvent extends EventObject {
	private Date selectedDate;
	private boolean wasTurnedOn;

	/**
	 * Leaves the date null and the flag false.
	 */
	public DateSelectedEvent(Object source) {
		super(source);
	}
	
	public DateSelectedEvent(Object source, Date selectedDate, boolean wasTurnedOn) {
		super(source);
		this.selectedDate = selectedDate;
		this.wasTurnedOn = wasTurnedOn;
	}

	/**
	 * @return the selectedDate
	 */
	public Date getDate() {
		return selectedDate;
	}

	/**
	 * @return the wasTurnedOn
	 */
	public boolean wasDateTurnedOn() {
		return wasTurnedOn;
	}
}
