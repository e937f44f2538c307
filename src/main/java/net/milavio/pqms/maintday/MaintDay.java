/*
 * Unchanging pair of a drawable resource id and a day label, read directly by MaintDayAdapter.
 */
package net.milavio.pqms.maintday;

/**
 * A maintenance day and the drawable that shows its colour.
 */
public class MaintDay {
	final int drawable;
	final String day;

	public MaintDay(int drawable, String day) {
		this.drawable = drawable;
		this.day = day;
	}

	public String getDay() {
		return day;
	}
}
