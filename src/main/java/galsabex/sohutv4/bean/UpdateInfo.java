/*
 * Holds the fields read from the update server's reply as plain strings, with accessors and no
 * parsing or checks.
 */
package galsabex.sohutv4.bean;

/**
 * What the update server's XML names: the app's and the database's versions and files.
 */
public class UpdateInfo {
	private String version;
	private String url;
	private String description;
	/**
	 * Version of the channel database file, kept apart from the app's own version above.
	 */
	private String dbversion;
	/**
	 * Where the database file is fetched from; stored as given, not validated here.
	 */
	private String dburl;
	private String dbdescription;
	private String notice;
	/**
	 * Kept as text, as it appears in the reply, rather than as a flag.
	 */
	private String forceupdate;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDbversion() {
		return dbversion;
	}

	public void setDbversion(String dbversion) {
		this.dbversion = dbversion;
	}

	public String getDburl() {
		return dburl;
	}

	public void setDburl(String dburl) {
		this.dburl = dburl;
	}

	public String getDbdescription() {
		return dbdescription;
	}

	public void setDbdescription(String dbdescription) {
		this.dbdescription = dbdescription;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setForceupdate(String forceupdate) {
		this.forceupdate = forceupdate;
	}
}
