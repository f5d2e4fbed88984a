/*
 * Holds the shared integer codes and string names the app passes between its parts: message kinds,
 * notice and dialog ids, update flags, screen and surface modes, channel categories, and the
 * database file and table names. DBOperator reads the file and table names from here when it opens
 * and queries its database. Changing a value here changes which file or table is used, or which
 * code a receiver sees.
 */
package galsabex.sohutv4.bean;

public final class Const {
	public static final int FADE_OUT = 1;
	public static final int SHOW_PROGRESS = 2;
	public static final int EPG_SCHEDULE = 3;
	public static final int FADE_OUT_INFO = 4;
	
	public static final int NOTICE_SURFACE_ORIGINAL = 0;
	public static final int NOTICE_SURFACE_4_3 = 1;
	public static final int NOTICE_SURFACE_FIT_HORIZONTAL = 2;
	public static final int NOTICE_SURFACE_FILL = 3;
	public static final int NOTICE_NOT_USE_SOFTDECODER = 4;
	public static final int NOTICE_SWITCHTO_SOFTDECODER = 5;
	public static final int NOTICE_SWITCHTO_HARDERDECODER = 6;
	public static final int NOTICE_LODING = 7;
	public static final int NOTICE_STOPLODING = 8;
	
	public static final int TV_WORKER_ALL = 0;
	public static final int TV_WORKER_SINGLE = 1;
	
	public static final int UPDATE_FLAG_SILENT = 0;
	public static final int UPDATE_FLAG_DEFAULT = 1;
	public static final int UPDATE_FLAG_AUTOUPDATEDB = 2;
	public static final int UPDATE_FLAG_ONLYUPDATEDB = 3;
	
	/**
	 * DBOperator's constructor opens this as its SQLite file name. Changing it makes the helper
	 * open, or create, a different file, and that file would hold none of the tables DBOperator
	 * expects.
	 */
	public static final String DB_FILE_NAME = "TVInfo.db";
	public static final String APK_FILE_NAME = "longlisy.apk";
	
	/**
	 * DBOperator concatenates these names straight into its SQL. Each must match a table already
	 * present in the database file, because DBOperator's onCreate creates no tables.
	 */
	public static final String DBVERSION_TABLE_NAME = "version";
	public static final String TVLIST_TABLE_NAME = "tvlist";
	public static final String BACKUPTVLIST_TABLE_NAME = "backuptvlist";
	public static final String CATALIST_TABLE_NAME = "cata";
	public static final String CATALIST2_TABLE_NAME = "cata2";
	public static final String EPG_TABLE_NAME = "epginfo";
	public static final String CHANNELINFO_TABLE_NAME = "channel";
	
	public static final int SCREEN_FULL = 0;
	public static final int SCREEN_DEFAULT = 1;
	public static final int SCREEN_ZOOM = 2;
	
	public static final int UPDATE_CLIENT = 1;
	public static final int UPDATE_DB = 2;
	public static final int GET_UPDATEINFO_ERROR = 3;
	public static final int DOWN_ERROR = 4;
	public static final int NEEDNOT_UPDATE_CLIENT = 5;
	public static final int DB_INSTALL_COMPLETE = 6;
	public static final int NO_SOFT_DECODER = 7;
	public static final int DOWN_COMPLETE = 7;
	public static final int FORCE_UPDATE = 8;
	public static final int DIALOG_DELETE_BUILTIN_DB = 6;
	
	public static final int DOWNLOAD_FILETYPE_APK = 1;
	public static final int DOWNLOAD_FILETYPE_DB = 2;
	
	public static final int DIALOG_CONFIRM_QUIT = 1;
    public static final int DIALOG_CONFIRM_3G = 2;
    public static final int DIALOG_ERROR_RETRY = 3;
    public static final int DIALOG_NO_NETWORK = 4;
    public static final int DIALOG_ABOUT = 5;
	
	public static final int SURFACE_BEST_FIT = 0;
	public static final int SURFACE_FIT_HORIZONTAL = 1;
	public static final int SURFACE_FIT_VERTICAL = 2;
	public static final int SURFACE_FILL = 3;
	public static final int SURFACE_16_9 = 4;
	public static final int SURFACE_4_3 = 5;
	public static final int SURFACE_ORIGINAL = 6;
	
	public static final String TAG = "sohutv";
	
	public static final int SURFACE_SIZE = 3;
	
	/**
	 * These are category codes for the type column. DBOperator.chooseCata never hides the
	 * categories whose type is 0 or 1, whatever the selection.
	 */
	public static final int TV_TYPE_HD = 0;
	public static final int TV_TYPE_ZHONGYANG = 1;
	public static final int TV_TYPE_GANGAOTAI = 2;
	public static final int TV_TYPE_WEISHI = 3;
	public static final int TV_TYPE_DIFANG = 4;
	public static final int TV_TYPE_INVALID = 5;
}
