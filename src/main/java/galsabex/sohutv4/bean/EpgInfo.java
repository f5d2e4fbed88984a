/*
 * Holds one programme-guide row as plain fields with accessors; Player fills lists of these from
 * the epginfo table or the EPG site and shows them in the EPG window.
 */
package galsabex.sohutv4.bean;

/**
 * One programme of a channel: id and type are the channel's tvlist keys.
 */
public class EpgInfo {
	private int id;
	private int type;
	/**
	 * Date and time stay text exactly as stored or fetched; nothing here parses or checks them.
	 */
	private String date;
	private String time;
	private String detail;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
