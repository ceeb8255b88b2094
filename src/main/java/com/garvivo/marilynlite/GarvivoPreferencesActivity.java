/*
 * Shows the wallpaper's settings screen, backed by the same preferences file the wallpaper service
 * listens to. Two entries open a web page and a store search. A third stores an unlocked flag that
 * enables the "bg", "particles" and "speed" entries: at once on later openings, and after a delay
 * right after unlocking. A first-launch flag stays true until the notice dialog's Close button
 * stores false, and it decides whether that notice appears when the screen opens.
 */
package com.garvivo.marilynlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

public class GarvivoPreferencesActivity extends PreferenceActivity 
{
	private static final String APPLICATION_UNLOCKED_KEY = "APPLICATION_UNLOCKED";
	private static final String FIRST_LAUNCH_KEY		 = "FIRST_LAUNCH";
	private static final String GARVIVO_WEB_URL 			 = "http://www.examplestudio.example";
	private static final String GARVIVO_MORE_CONTENT_URL 	 = "market://search?q=pub:ExampleStudio";
	
	private AlertDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
        // This must run before the preferences are inflated, so every entry reads and writes the
        // service's file; otherwise changes would land in the default file and the wallpaper would
        // never see them.
        getPreferenceManager().setSharedPreferencesName(GarvivoWallpaperService.SHARED_PREFS_NAME);
	    
	    addPreferencesFromResource(R.xml.preferences);
	    		
		Preference myPref = findPreference("web");
		myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
		    public boolean onPreferenceClick(Preference preference) 
		    {
		    	Intent i = new Intent(Intent.ACTION_VIEW,	Uri.parse(GARVIVO_WEB_URL));
		    	startActivity(i);
		        return true;
		    }
		});
		
		myPref = findPreference("gplay");
		myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
		    public boolean onPreferenceClick(Preference preference) 
		    {
		    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(GARVIVO_MORE_CONTENT_URL));
		    	startActivity(i);
		        return true;
		    }
		});	
		
		myPref = findPreference("fb");
		myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
		    public boolean onPreferenceClick(Preference preference) 
		    {
		    	unlockApplicationSucceded();
		        // Returning false reports the click as unhandled, so the preference's own click
		        // behaviour still runs after the unlock.
		        return false;
		    }
		});		

		//adjust preferences depending on wether the extra features are enabled or disabled
		if(isApplicationUnlocked())
		{
			// The unlocked state was stored on an earlier visit, so the extra entries are enabled
			// immediately, without the delay used at unlock time.
			findPreference("bg").setEnabled(true);
			findPreference("particles").setEnabled(true);
			findPreference("speed").setEnabled(true);
		}
		
		//also if this is the first time the settings activity is shown then we need to
		//display the dialog with instructions
		if(isApplicationFirstLaunch())
			showNoticeDialog();
	}

	private void unlockApplicationSucceded()
	{
		//persistently save as if the app is unlocked so that future launches of this activity also show unlocked
        SharedPreferences prefs = getSharedPreferences(GarvivoWallpaperService.SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(APPLICATION_UNLOCKED_KEY, true);
        // commit() writes synchronously, so the flag is stored before the delayed enabling is
        // scheduled or the toast appears.
        editor.commit();
        
		//enable all extra preferences in the GUI after a delay
		enableExtraPreferences();
        
		Toast.makeText(this, "write your EMAIL, click SUBSCRIBE and press BACK twice", Toast.LENGTH_LONG).show();
	}
	
	private boolean isApplicationUnlocked()	{
        SharedPreferences prefs = getSharedPreferences(GarvivoWallpaperService.SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
        return prefs.getBoolean(APPLICATION_UNLOCKED_KEY, false);
	}

	private void enableExtraPreferences()
	{
		// Created on the UI thread, the handler posts to the main looper, which is the thread
		// allowed to change the preference views.
		Handler handler = new Handler();

		Runnable action = new Runnable()
		{
		    public void run() 
		    {
				findPreference("bg").setEnabled(true);
				findPreference("particles").setEnabled(true);
				findPreference("speed").setEnabled(true);			    
		    }
		};

		// If the screen closes before the 30 seconds pass, the stored flag still enables the
		// entries on the next onCreate.
		handler.postDelayed(action, 30000); // 30.000 ms => 30 seconds
	}

	private boolean isApplicationFirstLaunch()
	{
        SharedPreferences prefs = getSharedPreferences(GarvivoWallpaperService.SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
        // A missing key counts as a first launch.
        return prefs.getBoolean(FIRST_LAUNCH_KEY, true);
	}
	
	
	private void showNoticeDialog() {
		// Only the Close button clears the first-launch flag; leaving the dialog another way keeps
		// it true, so the notice shows again next time.
		mDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getText(R.string.wallpaper_name))
				.setIcon(R.drawable.ic_launcher)
				.setMessage("Unlock all features for free!, subscribe only for new releases, NOT SPAM, only for ExampleStudio :)")
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) 
					{
				        SharedPreferences prefs = getSharedPreferences(GarvivoWallpaperService.SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
				        SharedPreferences.Editor editor = prefs.edit();
				        editor.putBoolean(FIRST_LAUNCH_KEY, false);
				        editor.commit();
						dialog.dismiss();
					}
				}).create();
		mDialog.show();
	}	
}
