/*
 * Holds a programme's date, time and details, exposed through getters only.
 */
package galsabex.sohutv4.bean;

public class ProgramData {
	private String date;
	private String time;
	private String details;

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getDetails() {
		return details;
	}
}
