/*
 * Carries one channel or one backup source between the databases, the list adapter and Player, as
 * plain values with no checks.
 */
package galsabex.sohutv4.bean;

/**
 * One channel or one of its sources. isCollected -1 hides a row; isSelfDefine 1 marks an entry of
 * the self-defined list.
 */
public class TVInfo {
	private int id;
	private String title;
	private String url;
	/**
	 * Passed with url to the sink's setDataSource; ReadSelfDefineTask sets 0 for every line it
	 * reads.
	 */
	private int mode;
	private int isCollected;
	/**
	 * Player.play looks up backup sources only when this is 0; fresh self-defined rows get 1.
	 */
	private int isSelfDefine;
	private boolean isFromMylist;
	private int type;
	/**
	 * Keys the name that getSourceName shows for a source; updateDefaultUrl swaps it together with
	 * url and mode.
	 */
	private int channelID;
	/**
	 * When null or empty, getAndShowEpg never fetches from the EPG site and can only show stored
	 * rows.
	 */
	private String epgurl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getIsCollected() {
		return isCollected;
	}

	public void setIsCollected(int isCollected) {
		this.isCollected = isCollected;
	}

	public int getIsSelfDefine() {
		return isSelfDefine;
	}

	public void setIsSelfDefine(int isSelfDefine) {
		this.isSelfDefine = isSelfDefine;
	}

	public void setIsFromMylist(boolean isFromMylist) {
		this.isFromMylist = isFromMylist;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getChannelID() {
		return channelID;
	}

	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	public String getEpgUrl() {
		return epgurl;
	}

	public void setEpgUrl(String epgurl) {
		this.epgurl = epgurl;
	}
}
