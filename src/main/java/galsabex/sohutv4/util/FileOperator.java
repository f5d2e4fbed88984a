/*
 * Copies bundled asset files into the app's private data directory and keeps files there up to
 * date. The data directory path, ending in a separator, is worked out once when the class loads
 * from MeleTVMainActivity's context, so that context must exist before this class is first
 * touched. CopyAssets copies the assets into the databases folder, gated by a DBVERSION marker
 * asset and a one-time flag for MyTVInfo.db, and records both decisions on MeleTVMainActivity.
 * setupWebHome, checkDBExist and updateDB build on CopyAssets or on the private stream-copy
 * helpers.
 */
package galsabex.sohutv4.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import galsabex.sohutv4.ui.MeleTVMainActivity;

public class FileOperator {

	private static String AppPath_prefix = getPackagePath();
	private static String getPackagePath(){
		PackageManager pm = MeleTVMainActivity.getContext().getPackageManager();
		
		String s = null;
		try {
			// Returns null if the package lookup fails.
			PackageInfo p = pm.getPackageInfo(MeleTVMainActivity.getContext().getPackageName(), 0);
			File packagePath = new File(p.applicationInfo.dataDir);
			s = packagePath.getPath()+File.separator;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		return s;
	}
	
	private static FileOperator instance = new FileOperator();
	
	public static FileOperator getInstance(){
		return instance;
	}
	
	/**
	 * Assets are copied only when wwwroot had to be created, so on later runs this method makes
	 * directories at most.
	 */
	public File setupWebHome() {
		File wwwroot = new File(AppPath_prefix+"wwwroot");
		File dbroot = new File(AppPath_prefix+"databases");
		if(!dbroot.exists())
			dbroot.mkdirs();
		if(!wwwroot.exists()){
			wwwroot.mkdirs();
			CopyAssets();
		}
		return wwwroot;
	}

	/**
	 * Copies the assets on every call and returns true whatever the outcome.
	 */
	public boolean checkDBExist(){
		CopyAssets();
		return true;
	}
	
	public void updateDB(){
		// Replaces databases/TVInfo.db with the copy in the files directory. If the source is
		// missing, the target is never opened and stays unchanged.
		copyfile(MeleTVMainActivity.instance.getFilesDir().getAbsolutePath()+"//TVInfo.db",AppPath_prefix+"databases//TVInfo.db");
	}
	
	public void writeHTML(String html){
		OutputStream out = null;
		try {
			// getBytes() uses the platform default charset. The second close in finally also
			// covers a write that failed.
			out = new FileOutputStream(AppPath_prefix+"wwwroot//index.html");
			out.write(html.getBytes());
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}
	
	public synchronized void CopyAssets() {
		
	    AssetManager assetManager = MeleTVMainActivity.getContext().getAssets();
	    String[] files = null;
	    try {
	        // If listing fails, files stays null and only the databases folder is created.
	        files = assetManager.list("");	        
	    } catch (IOException e) {
	        Log.e("tag", e.getMessage());
	    }
	    
		File dbroot = new File(AppPath_prefix+"databases");
		if(!dbroot.exists())
			dbroot.mkdirs();

	    if(files != null){
	        for(String filename : files) {
	            InputStream in = null;
	            OutputStream out = null;
	            try {
	              in = assetManager.open(filename);

	              // break ends the whole loop, so when the version is unchanged only assets listed
	              // before the marker are copied. The marker's stream is still closed in finally.
	              // When the version is new, the marker is recorded but never copied.
	              if(filename.startsWith("DBVERSION")){
	            	  // the bundled databases are copied only when their version changed
	            	  String version = filename.replace("DBVERSION", "");
	            	  if(MeleTVMainActivity.mDbversion.equals(version)){
	            		  break;
	            	  }else
	            		  MeleTVMainActivity.mDbversion = version;
	            	  MeleTVMainActivity.instance.saveDBVersion();
	              }
	              else{
	            	  
	            	  if(filename.equals("MyTVInfo.db")){
	            		  // the favourites database is copied only once
	            		  if(MeleTVMainActivity.collectDbCreated)
	            			  continue;
	            		  // The flag is set and saved before copying, so a copy that fails is not
	            		  // tried again on later runs.
	            		  MeleTVMainActivity.collectDbCreated = true;
	            		  MeleTVMainActivity.instance.savecollectDbCreated(true);
	            	  }
	            	  
		              // Every other asset overwrites its copy on each call.
		              out = new FileOutputStream(AppPath_prefix+"databases//"+ filename);
		              	copyFile(in, out);
		              	in.close();
		              in = null;
		              out.flush();
		              out.close();
		              out = null;
	              }
	            } catch(Exception e) {
	                Log.e("tag", e.getMessage());
	            } finally {
	                close(in);
	                close(out);
	            }
	        }
	    }
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    // Copies in 1024-byte chunks until read returns -1; the caller closes both streams.
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	private void copyfile(String srFile, String dtFile) {
		InputStream in = null;
		OutputStream out = null;
		
		// If either stream fails to open, the input is closed and nothing is copied.
		try {
			in = new FileInputStream(srFile);
			out = new FileOutputStream(dtFile);
		} catch (Exception e) {
			e.printStackTrace();
			close(in);
			return;
		}
		try {
			copyFile(in, out);
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Ignores a null stream and any error on close.
	 */
	private static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
	}
}
