/*
 * Checks a server for newer app and database versions, then downloads and installs them. run()
 * reads an XML manifest from the serverurl resource and parses it with getUpdataInfo into minfo.
 * It compares those versions with the installed package and the DBOperator value, then posts a
 * result code to handler. The handler picks a silent download, a confirmation dialog or a notice.
 * Download threads call getFileFromServer and post DOWN_COMPLETE or DOWN_ERROR back, so run() must
 * have filled minfo before any dialog or download reads it.
 */
package galsabex.sohutv4.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

import galsabex.sohutv4.R;
import galsabex.sohutv4.bean.Const;
import galsabex.sohutv4.bean.UpdateInfo;
import galsabex.sohutv4.db.DBOperator;
import galsabex.sohutv4.ui.MeleTVMainActivity;
import galsabex.sohutv4.ui.NoticeView;

public class Updater implements Runnable {
	private static final String TAG = "sohutv";
	/**
	 * Static, so each new Updater replaces the context seen by every instance and by the static
	 * getFileFromServer; the DB_INSTALL_COMPLETE case casts it to MeleTVMainActivity.
	 */
	static Context mcontext;
	private DBOperator dbo = null;
	/**
	 * UPDATE_FLAG_ONLYUPDATEDB checks only the database; UPDATE_FLAG_DEFAULT also checks the app
	 * and is the only mode that shows failure and no-update notices.
	 */
	private int mMode = 0;

	public Updater(Context context, int mode) {
		mcontext = context;
		this.mMode = mode;
		dbo = new DBOperator(context);
	}

	private String getDBVersion() {
		return dbo.getVersion();
	}

	/**
	 * The name is compared by plain string equality, so any difference from the server value,
	 * older or newer, counts as an update.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = mcontext.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				mcontext.getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * Walks the pull events, and for each start tag with a known name nextText() reads its text.
	 * Unknown tags are skipped, a missing tag leaves that field unset, a repeated tag overwrites
	 * the earlier value, and the result is never null.
	 */
	public static UpdateInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");// 设置解析的数据源
		int type = parser.getEventType();
		UpdateInfo info = new UpdateInfo();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("version".equals(parser.getName())) {
					info.setVersion(parser.nextText()); // 获取版本号
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText()); // 获取要升级的APK文件
				} else if ("description".equals(parser.getName())) {
					info.setDescription(parser.nextText()); // 获取该文件的信息
				} else if ("dbversion".equals(parser.getName())) {
					info.setDbversion(parser.nextText()); // 获取数据库版本号
				} else if ("dburl".equals(parser.getName())) {
					info.setDburl(parser.nextText()); // 获取要升级的DB文件
				} else if ("dbdescription".equals(parser.getName())) {
					info.setDbdescription(parser.nextText()); // 获取该DB文件的信息
				} else if ("notice".equals(parser.getName())) {
					info.setNotice(parser.nextText()); // 获取通知
				}
				else if ("forceupdate".equals(parser.getName())) {
					info.setForceupdate(parser.nextText()); // 获取强制升级标志
				}
				break;
			}// end switch
			// After nextText() the parser sits on the end tag, so next() moves past it.
			type = parser.next();
		}
		return info;

	}

	/*
	 * 获取文件 String path：网络路径 ProgressDialog pd：进度条 int type：1为APK，2为DB
	 */
	public static File getFileFromServer(String path, ProgressDialog pd, int type)
			throws Exception {
		// 获取到文件的大小
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(20000);
		if (null != pd) {
			// getContentLength() gives -1 when the server sends no length, and that becomes the
			// bar's maximum.
			pd.setMax(conn.getContentLength());
		}
		InputStream is = conn.getInputStream();
		FileOutputStream fos = null;
		File file = null;
		// 目录不存在创建
		File dir = new File(MeleTVMainActivity.instance.getFilesDir().getAbsolutePath());
		if (!dir.exists()) {
			dir.mkdirs();
		}

		if (type == Const.DOWNLOAD_FILETYPE_APK) {
			// The APK is opened world-readable because the install intent gives the package
			// installer a file URI to it.
			fos = mcontext.openFileOutput(Const.APK_FILE_NAME, Context.MODE_WORLD_READABLE);
			file = new File(dir, Const.APK_FILE_NAME);
		} else if (type == Const.DOWNLOAD_FILETYPE_DB) {
			fos = mcontext.openFileOutput(Const.DB_FILE_NAME, Context.MODE_PRIVATE);
			file = new File(dir, Const.DB_FILE_NAME);
		}

		// Any type other than APK or DB leaves fos null, so only the input stream is closed and
		// null is returned.
		if (null != fos) { // 目的文件能打开
			// 把数据存入路径+文件名
			BufferedInputStream bis = new BufferedInputStream(is);
			byte buffer[] = new byte[1024];
			int len;
			int total = 0;
			// The finally block closes every stream and the connection even when a read or write
			// fails, and the exception still reaches the caller, which then posts DOWN_ERROR.
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					if (null != pd) {
						pd.setProgress(total);
					}
				}
			} finally {
				fos.close();
				bis.close();
				is.close();
				conn.disconnect();
			}
			return file;
		}

		is.close();
		return null;
	}

	/**
	 * Errors are swallowed so a cache that cannot be cleared does not stop the update check.
	 */
	private static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Depth-first delete that stops at the first failure; a plain file skips the loop and is
	 * deleted directly. For cache/a/b.txt it deletes b.txt, then a, then cache itself.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir != null && dir.delete();
	}

	/**
	 * Written by run() and read later by the dialogs and download threads.
	 */
	UpdateInfo minfo = null;

	@Override
	public void run() {
		try {
			deleteCache(mcontext);
			String path = mcontext.getResources().getString(R.string.serverurl);
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			InputStream is = conn.getInputStream();

			minfo = getUpdataInfo(is);
			is.close();
			conn.disconnect();
			if (null == minfo) {
				Message msg = new Message();
				msg.what = Const.GET_UPDATEINFO_ERROR;
				handler.sendMessage(msg);
			}

			if (mMode == Const.UPDATE_FLAG_ONLYUPDATEDB) {
				if (!minfo.getDbversion().equals(getDBVersion())) {
					Log.i(TAG, "need update db");
					Message msg = new Message();
					msg.what = Const.UPDATE_DB;
					handler.sendMessage(msg);
				}
			} else {
				if (!minfo.getVersion().equals(getVersionName())) {
					Log.i(TAG, "version is not the same ask user to update ");
					Message msg = new Message();
					msg.what = Const.UPDATE_CLIENT;
					handler.sendMessage(msg);

				} else {
					// 版本相同
					if (!minfo.getDbversion().equals(getDBVersion())) {
						Log.i(TAG, "need update db");
						Message msg = new Message();
						msg.what = Const.UPDATE_DB;
						handler.sendMessage(msg);
					} else {
						Log.i(TAG, "client version is the same");
						Message msg = new Message();
						msg.what = Const.NEEDNOT_UPDATE_CLIENT;
						handler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = Const.GET_UPDATEINFO_ERROR;
			handler.sendMessage(msg);

			e.printStackTrace();
		}
	}

	/**
	 * Built while the Updater is constructed, so it runs on the constructing thread's looper,
	 * where dialogs and NoticeView are touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Const.UPDATE_CLIENT:
				// The app is downloaded without asking; the user sees the install dialog only
				// after DOWN_COMPLETE reaches installFile.
				downLoadFileSilent(Const.DOWNLOAD_FILETYPE_APK);
				break;
			case Const.UPDATE_DB:
				// The main activity's flag chooses between a silent DB download and asking first.
				if (MeleTVMainActivity.mAutoUpdateDB) {
					downLoadFileSilent(Const.DOWNLOAD_FILETYPE_DB);
				} else {
					showUpdataDialog(Const.DOWNLOAD_FILETYPE_DB);
				}
				break;
			case Const.GET_UPDATEINFO_ERROR:
				// In DB-only mode failures stay silent and only the log records them.
				if (mMode == Const.UPDATE_FLAG_DEFAULT) {
					NoticeView.getInstance().setMessage(
							mcontext.getResources().getString(
									R.string.DOWNLOAD_UPDATEINFO_FAIL));
				}
				break;
			case Const.DOWN_ERROR:
				if (mMode == Const.UPDATE_FLAG_DEFAULT) {
					NoticeView.getInstance().setMessage(
							mcontext.getResources()
									.getString(R.string.DOWNLOAD_FAIL));
				}
				break;
			case Const.NEEDNOT_UPDATE_CLIENT:
				if (mMode == Const.UPDATE_FLAG_DEFAULT) {
					NoticeView.getInstance().setMessage(
							mcontext.getResources().getString(
									R.string.NEEDNOT_UPDATE));
				}
				break;
			// Requires mcontext to be the main activity, or the cast throws.
			case Const.DB_INSTALL_COMPLETE:
				((MeleTVMainActivity) mcontext).onDBUpdated();
				break;
			case Const.DOWN_COMPLETE:
				// arg1 carries the file type set by the download thread.
				installFile(msg.arg1);
				break;
			case Const.FORCE_UPDATE:
				NoticeView.getInstance().setMessage(           
						mcontext.getResources().getString(
								R.string.FORCE_UPDATE));	
			default:
				break;
			}
		}
	};

	/**
	 * UPDATE_TITLE is a format string given the component name, the current version and the server
	 * version. If formatting throws, the title stays empty.
	 */
	protected void showUpdataDialog(final int type) {
		AlertDialog.Builder builer = new AlertDialog.Builder(mcontext);
		if (type == Const.DOWNLOAD_FILETYPE_APK) {
			String title = mcontext.getResources()
					.getString(R.string.UPDATE_TITLE);
			String msgFormatted = "";
			try {
				msgFormatted = String.format(
						title,
						mcontext.getResources().getString(
								R.string.MAIN_PROGRAME), getVersionName(),
						minfo.getVersion());
			} catch (Exception e) {
				e.printStackTrace();
			}
			builer.setTitle(msgFormatted);
			builer.setMessage(minfo.getDescription());
			builer.setPositiveButton(mcontext.getResources().getString(R.string.OK),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "download apk finish ,prepare to install");
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							// Points the installer at the fixed APK name in the files directory,
							// where getFileFromServer saved it, and names the installer activity
							// explicitly.
							intent.setDataAndType(Uri.fromFile(new File(MeleTVMainActivity.instance.getFilesDir().getAbsolutePath()
									+ "/"
									+ Const.APK_FILE_NAME)),
									"application/vnd.android.package-archive");
							intent.setComponent(new ComponentName(
									"com.android.packageinstaller",
									"com.android.packageinstaller.PackageInstallerActivity"));
							mcontext.startActivity(intent);

						}

					});

			builer.setNegativeButton(mcontext.getResources().getString(
					R.string.NOT_ASK_UPDATE),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saves the flag on the main activity; the dialog then closes without
							// installing.
							MeleTVMainActivity.instance.saveUpdateFlag(true);
						}

					});
		} else if (type == Const.DOWNLOAD_FILETYPE_DB) {
			String title = mcontext.getResources()
					.getString(R.string.UPDATE_TITLE);
			String msgFormatted = "";
			try {
				msgFormatted = String.format(
						title,
						mcontext.getResources().getString(R.string.DATABASE),
						getDBVersion(), minfo.getDbversion());
			} catch (Exception e) {
				e.printStackTrace();
			}
			builer.setTitle(msgFormatted);
			builer.setMessage(minfo.getDbdescription());
			builer.setPositiveButton(mcontext.getResources().getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "prepare to download apk/DB and install");
							// OK downloads with a progress dialog, while the neutral button below
							// downloads in the background.
							downLoadFile(type);
						}
					});

			builer.setNegativeButton(mcontext.getResources().getString(
					R.string.NOT_ASK_UPDATE),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MeleTVMainActivity.instance.saveUpdateFlag(true);
						}

					});
			
			builer.setNeutralButton(mcontext.getResources().getString(
					R.string.BACKGROUND_DOWNLOAD),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							downLoadFileSilent(type);
						}

					});
			
		}

		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * Runs on its own thread with no progress bar. The returned File is ignored, since
	 * installation reads the fixed file names. The 500 ms pause comes before DOWN_COMPLETE is
	 * posted with the type in arg1.
	 */
	protected void downLoadFileSilent(final int type) {
		new Thread() {

			public void run() {
				try {
					if (type == Const.DOWNLOAD_FILETYPE_APK) { // apk update
						getFileFromServer(minfo.getUrl(), null, type);
					} else if (type == Const.DOWNLOAD_FILETYPE_DB) { // DB update
						getFileFromServer(minfo.getDburl(), null, type);
					}

					sleep(500);
					Message msg = new Message();
					msg.what = Const.DOWN_COMPLETE;
					msg.arg1 = type;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = Const.DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}

		}.start();
	}

	protected void downLoadFile(final int type) {
		// Shown on the calling thread. The worker thread moves its bar through getFileFromServer
		// and dismisses it on both success and failure.
		final ProgressDialog pd = new ProgressDialog(mcontext);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		if (type == Const.DOWNLOAD_FILETYPE_APK) {
			pd.setMessage(mcontext.getResources().getString(
					R.string.DOWNLOAD_UPDATE_APK));
		} else if (type == Const.DOWNLOAD_FILETYPE_DB) {
			pd.setMessage(mcontext.getResources().getString(
					R.string.DOWNLOAD_UPDATE_DB));
		}
		pd.show();

		new Thread() {

			public void run() {
				try {
					if (type == Const.DOWNLOAD_FILETYPE_APK) { // apk update
						getFileFromServer(minfo.getUrl(), pd, type);
					} else if (type == Const.DOWNLOAD_FILETYPE_DB) { // DB update
						getFileFromServer(minfo.getDburl(), pd, type);
					}

					sleep(500);
					Message msg = new Message();
					msg.what = Const.DOWN_COMPLETE;
					msg.arg1 = type;
					handler.sendMessage(msg);
					pd.dismiss();
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = Const.DOWN_ERROR;
					handler.sendMessage(msg);
					pd.dismiss();
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * An APK gets a dialog asking to install it. A DB is installed by FileOperator on the handler
	 * thread, and only then is DB_INSTALL_COMPLETE posted, so onDBUpdated runs after the new
	 * database is in place.
	 */
	protected void installFile(int type) {
		if (type == Const.DOWNLOAD_FILETYPE_APK) {
			showUpdataDialog(Const.DOWNLOAD_FILETYPE_APK);
		} else if (type == Const.DOWNLOAD_FILETYPE_DB) {
			FileOperator.getInstance().updateDB();
			Message msg = new Message();
			msg.what = Const.DB_INSTALL_COMPLETE;
			handler.sendMessage(msg);
		}
	}
}
