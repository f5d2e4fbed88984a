/*
 * Reads and writes the app's settings in the context's default SharedPreferences, with one getter
 * per key and a setter for most keys. Each getter names the value returned while its key is unset,
 * and each setter commits immediately. Keys are fixed strings, some spelled unusually, and must
 * stay exactly as written or values saved earlier can no longer be read.
 */
package galsabex.sohutv4.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import galsabex.sohutv4.bean.Const;

public class PreferenceHandler {
	SharedPreferences settings;

	public PreferenceHandler(Context context) {
		// This is the same default preferences file any other code using PreferenceManager on this
		// context reads and writes.
		settings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getUseOmx() {
		return settings.getBoolean("USEOMX", false);
	}

	public void setUseOmx(boolean value) {
		// commit() writes to storage synchronously on the calling thread; its boolean result is
		// ignored here and in every other setter.
		settings.edit().putBoolean("USEOMX", value).commit();
	}

	public boolean getListAlignLeft() {
		// The key must stay spelled "LISTALIGHLEFT" for settings saved earlier to be found.
		return settings.getBoolean("LISTALIGHLEFT", false);
	}

	public void setListAlignLeft(boolean value) {
		settings.edit().putBoolean("LISTALIGHLEFT", value).commit();
	}

	public boolean getRememberVol() {
		return settings.getBoolean("REMEMBERVOL", false);
	}

	public void setRememberVol(boolean value) {
		settings.edit().putBoolean("REMEMBERVOL", value).commit();
	}

	public boolean getNotDisplaySelfDefine() {
		return settings.getBoolean("NOTDISPLAYSELFDEFINE", false);
	}

	public void setNotDisplaySelfDefine(boolean value) {
		settings.edit().putBoolean("NOTDISPLAYSELFDEFINE", value).commit();
	}

	public boolean getAutoUpdateDB() {
		// Defaults to true, as do RESERVELR and USEOKPOPLIST; the other boolean keys default to
		// false.
		return settings.getBoolean("AUTOUPDATEDB", true);
	}

	public void setAutoUpdateDB(boolean value) {
		settings.edit().putBoolean("AUTOUPDATEDB", value).commit();
	}

	public boolean getReserveUpDown() {
		return settings.getBoolean("RESERVEUD", false);
	}

	public void setReserveUpDown(boolean value) {
		settings.edit().putBoolean("RESERVEUD", value).commit();
	}

	public boolean getReserveLR() {
		return settings.getBoolean("RESERVELR", true);
	}

	public void setReserveLR(boolean value) {
		settings.edit().putBoolean("RESERVELR", value).commit();
	}

	public boolean getDeleteBuiltInDB() {
		return settings.getBoolean("DELETE_BUILTIN_DB", false);
	}

	public void setDeleteBuiltInDB(boolean value) {
		settings.edit().putBoolean("DELETE_BUILTIN_DB", value).commit();
	}

	public boolean getNotAskUpdate() {
		return settings.getBoolean("DONTASKUPDATE", false);
	}

	public void setNotAskUpdate(boolean value) {
		settings.edit().putBoolean("DONTASKUPDATE", value).commit();
	}

	public String getRenderMode() {
		// Stored as a string with default "0". If another type were written under this key,
		// getString would throw ClassCastException, and the same holds for every key here.
		return settings.getString("LIBYUV_RENDERMODE", "0");
	}

	public void setRenderMode(String value) {
		settings.edit().putString("LIBYUV_RENDERMODE", value).commit();
	}

	public String getDBVerion() {
		return settings.getString("DBVERSION", "");
	}

	public void setDBVerion(String value) {
		settings.edit().putString("DBVERSION", value).commit();
	}

	public String getSelfDefinePath() {
		return settings.getString("SELFPATH", "");
	}

	public void setSelfDefinePath(String value) {
		settings.edit().putString("SELFPATH", value).commit();
	}

	public int getOrginVolumn() {
		// Defaults to 10 until a value is saved.
		return settings.getInt("ORGINVOLUMN", 10);
	}

	public void setOrginVolumn(int value) {
		settings.edit().putInt("ORGINVOLUMN", value).commit();
	}

	public String getDecodeMode() {
		return settings.getString("DECODERMODE", "0");
	}

	public void setDecodeMode(String value) {
		settings.edit().putString("DECODERMODE", value).commit();
	}

	/**
	 * USEOKPOPLIST and WIN8STYLE have no setter in this class, so only other code using the same
	 * key strings can change them.
	 */
	public boolean getUseOKPopList() {
		return settings.getBoolean("USEOKPOPLIST", true);
	}

	public boolean getUseWin8Style() {
		return settings.getBoolean("WIN8STYLE", false);
	}

	public String getBaseIP() {
		return settings.getString("BASEIP", "");
	}

	public void setBaseIP(String ip) {
		settings.edit().putString("BASEIP", ip).commit();
	}

	public int getRatio() {
		// Defaults to Const.SURFACE_FILL, the same constant SystemPlayer starts from.
		return settings.getInt("RATIO", Const.SURFACE_FILL);
	}

	public void setRatio(int mRatio) {
		settings.edit().putInt("RATIO", mRatio).commit();
	}

	public int getDecodeChecker() {
		// Returns -1 until a value is stored; LASTUPDATETIME and SELFDEFINEMETHOD also default to
		// -1.
		return settings.getInt("DECODERCHECKER", -1);
	}

	public void setDecodeChecker(int value) {
		settings.edit().putInt("DECODERCHECKER", value).commit();
	}

	public long getLastUpdateTime() {
		return settings.getLong("LASTUPDATETIME", -1);
	}

	public void setLastUpdateTime(long currenttime) {
		settings.edit().putLong("LASTUPDATETIME", currenttime).commit();
	}

	public int getSelfDefineMethod() {
		return settings.getInt("SELFDEFINEMETHOD", -1);
	}

	public void setSelfDefineMethod(int value) {
		settings.edit().putInt("SELFDEFINEMETHOD", value).commit();
	}

	public void setcollectDbCreated(boolean b) {
		settings.edit().putBoolean("COLLECTDBCREATED", b).commit();
	}

	public boolean getcollectDbCreated() {
		return settings.getBoolean("COLLECTDBCREATED", false);
	}

	public int getCataMode() {
		return settings.getInt("CATAMODE", 0);
	}

	public void setCataMode(int mode) {
		settings.edit().putInt("CATAMODE", mode).commit();
	}

	public float getFontSizeRatio() {
		// The default font ratio is 1.0f.
		return settings.getFloat("FONTSIZE", 1.0f);
	}

	public void setFontSizeRatio(float fontSize) {
		settings.edit().putFloat("FONTSIZE", fontSize).commit();
	}

	/**
	 * The channel played last, as "category type,position"; the first channel of all by default.
	 */
	public String getLastPlaying() {
		return settings.getString("LASTPLAYING", "0,0");
	}

	public void setLastPlaying(String value) {
		settings.edit().putString("LASTPLAYING", value).commit();
	}
}
