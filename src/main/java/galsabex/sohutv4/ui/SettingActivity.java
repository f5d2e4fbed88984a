/*
 * Shows the preference screen loaded from R.xml.preference and mirrors each change into
 * MeleTVMainActivity, either into its fields or through its save and apply methods. Checkbox click
 * listeners read isChecked() after the box has toggled, and each returns false so default click
 * handling continues. The two list preferences apply the new value themselves and return false to
 * the framework. The static instance, set at the end of onCreate, lets setDecodeMode and
 * setRenderMode update the lists from outside; before that they do nothing.
 */
package galsabex.sohutv4.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import galsabex.sohutv4.R;

public class SettingActivity extends PreferenceActivity {
	
	/**
	 * Preference key for reserveUpDownCbx; the other checkboxes use literal keys that must match
	 * R.xml.preference.
	 */
	private static final String RESERVE_UP_DOWN = "RESERVEUD";
	private CheckBoxPreference reserveUpDownCbx = null;
	private CheckBoxPreference listAlignLeftCbx = null;
	private CheckBoxPreference notDisplaySelfDefineCbx = null;
	private CheckBoxPreference rememberVolCbx = null;
	private CheckBoxPreference autoUpdateDBCbx = null;
	private CheckBoxPreference delBuiltInDBCbx = null;
	private CheckBoxPreference reserveLRCbx;
	private CheckBoxPreference usewin8styleCbx = null;
	private CheckBoxPreference useOKPopListCbx = null;
	
	private ListPreference renderModeList = null;
	private ListPreference decodeModeList = null;
	
	/**
	 * Last SettingActivity to finish onCreate; null until then, which makes the static setters do
	 * nothing.
	 */
	public static SettingActivity instance;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // Preferences must be loaded before any findPreference call below, which would otherwise
      // find nothing.
      addPreferencesFromResource(R.xml.preference);
      
      usewin8styleCbx = (CheckBoxPreference) findPreference("WIN8STYLE");
      usewin8styleCbx.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    	  @Override
    	  public boolean onPreferenceClick(Preference preference) {
    		  // CheckBoxPreference toggles itself before the click listener runs, so isChecked()
    		  // here is already the new state.
    		  if(usewin8styleCbx.isChecked()){
    			  MeleTVMainActivity.useWin8Style = true;
    		  }
    		  else{
    			  MeleTVMainActivity.useWin8Style = false;
    		  }
    		  return false;
    	  }
      });
      
      useOKPopListCbx = (CheckBoxPreference) findPreference("USEOKPOPLIST");
      useOKPopListCbx.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference preference) {
              if(useOKPopListCbx.isChecked()){
                  MeleTVMainActivity.useOKPopList = true;
              }
              else{
                  MeleTVMainActivity.useOKPopList = false;
              }
              return false;
          }
      });
      
      autoUpdateDBCbx = (CheckBoxPreference) findPreference("AUTOUPDATEDB");
      autoUpdateDBCbx.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    	  @Override
    	  public boolean onPreferenceClick(Preference preference) {
    		  if(autoUpdateDBCbx.isChecked()){
    			  MeleTVMainActivity.instance.saveAutoUpdateDB(true);
    		  }
    		  else{
    			  MeleTVMainActivity.instance.saveAutoUpdateDB(false);
    		  }
    		  return false;
    	  }
      });
      
      rememberVolCbx = (CheckBoxPreference) findPreference("REMEMBERVOL");
      rememberVolCbx.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    	  @Override
    	  public boolean onPreferenceClick(Preference preference) {
    		  if(rememberVolCbx.isChecked()){
    			  MeleTVMainActivity.instance.mRememberVol = true;
    		  }
    		  else{
    			  MeleTVMainActivity.instance.mRememberVol = false;
    		  }
    		  return false;
    	  }
      });
      
      notDisplaySelfDefineCbx = (CheckBoxPreference) findPreference("NOTDISPLAYSELFDEFINE");
      notDisplaySelfDefineCbx.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    	  @Override
    	  public boolean onPreferenceClick(Preference preference) {
    		  if(notDisplaySelfDefineCbx.isChecked()){
    			  MeleTVMainActivity.instance.mbNotDisplaySelfDefine = true;
    		  }
    		  else{
    			  MeleTVMainActivity.instance.mbNotDisplaySelfDefine = false;
    		  }
    		  return false;
    	  }
      });

      delBuiltInDBCbx = (CheckBoxPreference) findPreference("DELETE_BUILTIN_DB");
      delBuiltInDBCbx.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    	  @Override
    	  public boolean onPreferenceClick(Preference preference) {
    		  // The checked state is passed straight to the activity, whether the box was turned
    		  // on or off.
    		  MeleTVMainActivity.instance.deleteBuiltInDB(delBuiltInDBCbx.isChecked());
    		  return false;
    	  }
      });

      reserveUpDownCbx = (CheckBoxPreference) findPreference(RESERVE_UP_DOWN);
      reserveUpDownCbx.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    	  @Override
    	  public boolean onPreferenceClick(Preference preference) {
    		  if(reserveUpDownCbx.isChecked()){
    			  MeleTVMainActivity.mReserveUpDown = true;
    		  }
    		  else{
    			  MeleTVMainActivity.mReserveUpDown = false;
    		  }
    		  
    		  return false;
    	  }
      });
      
      listAlignLeftCbx = (CheckBoxPreference) findPreference("LISTALIGHLEFT");
      listAlignLeftCbx.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    	  @Override
    	  public boolean onPreferenceClick(Preference preference) {
    		  if(listAlignLeftCbx.isChecked()){
    			  MeleTVMainActivity.instance.mbListAlignLeft = true;
    		  }
    		  else{
    			  MeleTVMainActivity.instance.mbListAlignLeft = false;
    		  }
    		  
    		  // Besides storing the flag, the new list alignment is applied at once.
    		  MeleTVMainActivity.instance.changeListAlign();
    		  
    		  return false;
    	  }
      });

      reserveLRCbx = (CheckBoxPreference) findPreference("RESERVELR");
      reserveLRCbx.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    	  @Override
    	  public boolean onPreferenceClick(Preference preference) {

    		  if(reserveLRCbx.isChecked()){
    			  MeleTVMainActivity.mReserveLR = true;
    		  }
    		  else{
    			  MeleTVMainActivity.mReserveLR = false;
    		  }
    		  
    		  return false;
    	  }
      });  
      
	  decodeModeList = (ListPreference) findPreference("NEW_DECODERMODE");
	  decodeModeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Returning false stops the framework from storing newValue, so setValue is called
				// here to update the list after the activity has the value.
				String value = newValue.toString();
				MeleTVMainActivity.instance.setDecodeMode(value);
				decodeModeList.setValue(value);
				return false;
			}
	  });
      
      renderModeList = (ListPreference) findPreference("LIBYUV_RENDERMODE");
      renderModeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    			
    			@Override
    			public boolean onPreferenceChange(Preference preference,
    					Object newValue) {

    				// Same pattern as the decoder list: the activity saves the render mode, then
    				// the list is set to show it.
    				String value = newValue.toString();  				
    			  	MeleTVMainActivity.instance.saveRenderMode(value);
    			  	renderModeList.setValue(value);
    			  	
    				return false;
    			}
      });
      
      // Set last, so the static setters can reach the lists only after both have been found.
      instance = this;
  }
    
  /**
   * Updates the shown decoder list from outside the screen; does nothing before any
   * SettingActivity has been created.
   */
  public static void setDecodeMode(String mode){
	  if(instance != null)
		  instance.decodeModeList.setValue(mode);
  }

  /**
   * Same as setDecodeMode, for the render mode list.
   */
  public static void setRenderMode(String mRenderMode) {
	  if(instance != null)
		  instance.renderModeList.setValue(mRenderMode);
  }
}
