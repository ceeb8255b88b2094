/*
 * Runs the live wallpaper. Each engine creates a GarvivoWallpaperRenderer, forwards scroll offsets
 * and touches to it, and keeps it in step with the preferences file named here, which the settings
 * screen also uses. Every preference change rebuilds the whole packed int from all stored values,
 * so the key argument is ignored, and the renderer decodes that int. When destroyed, the engine
 * stops listening and releases the renderer.
 */
package com.garvivo.marilynlite;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class GarvivoWallpaperService extends GLWallpaperService 
{
	public static final String SHARED_PREFS_NAME="marilynlitepreferences"; 
	
	@Override
	public WallpaperService.Engine onCreateEngine() 
	{
		return new GarvivoWallpaperEngine();
	}
	
    class GarvivoWallpaperEngine extends GLWallpaperService.GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        GarvivoWallpaperRenderer mRenderer;
        private SharedPreferences mPrefs;
        
        public GarvivoWallpaperEngine() {
            super();
        	
            // Without this the engine receives no touches, so taps and auto-pan swipes would not
            // reach the renderer.
            setTouchEventsEnabled(true);
            
            // Create the renderer
            mRenderer = new GarvivoWallpaperRenderer(GarvivoWallpaperService.this);
            setRenderer(mRenderer);
            
            // Render continuously
            setRenderMode(RENDERMODE_CONTINUOUSLY);
            
            mPrefs = GarvivoWallpaperService.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
            mPrefs.registerOnSharedPreferenceChangeListener(this);
            // Pushes the stored settings once at creation; a null key works because the whole
            // value is rebuilt.
            onSharedPreferenceChanged(mPrefs, null);
        }
        
        @Override
        public void onDestroy() 
        {
        	super.onDestroy();
        	mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        	if(mRenderer!=null) mRenderer.release();
        	mRenderer = null;
        }
        
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) 
		{
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			// The preview always shows the centre offset rather than the launcher's position.
			float e_xOffset = isPreview() ? 0.5f : xOffset; 
			mRenderer.onOffsetsChanged(e_xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}		
		
        @Override
        public void onTouchEvent(MotionEvent event)
        {
        	super.onTouchEvent(event);
        	mRenderer.onTouchEvent(event);
        }

		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) // Invoked when the user changes the preferences.
		{
			//selectable preference controlling the background color
			int sharedPrefsIntValue = 0;
            String curBg = prefs.getString("bg", "blue");
            // Any background value other than the five listed, including unknown strings, counts
            // as 5.
            if (curBg.equals("blue")) sharedPrefsIntValue += 0;
            else if (curBg.equals("night")) sharedPrefsIntValue += 1;
            else if (curBg.equals("pink")) sharedPrefsIntValue += 2;
            else if (curBg.equals("gold")) sharedPrefsIntValue += 3;
            else if (curBg.equals("bluepink")) sharedPrefsIntValue += 4;
            else sharedPrefsIntValue += 5;			
			
			//selectable preference controlling the particle type
            String curParticle = prefs.getString("particles", "stars");
            // The particle type sits at bit 8: hearts add 1<<8, and any value other than stars or
            // hearts adds 2<<8.
            if (curParticle.equals("stars")) sharedPrefsIntValue += 0;
            else if (curParticle.equals("hearts")) sharedPrefsIntValue += 256;
            else sharedPrefsIntValue += 512;
			
            
			//selectable preference controlling the particle speed
            String curSpeed = prefs.getString("speed", "normal");
            // Speed uses bits 16 upward: 65536 is 1<<16, so normal adds 1 and anything other than
            // slow or normal adds 2.
            if (curSpeed.equals("slow")) sharedPrefsIntValue += 0;
            else if (curSpeed.equals("normal")) sharedPrefsIntValue += 65536;
            else sharedPrefsIntValue += 131072;
            
            
			//boolean preference controlling whether to enable auto-pan or not
            boolean bAutoPan = prefs.getBoolean("autopan", false);
            // 134217728 is 1<<27, the auto-pan flag bit.
            if(bAutoPan) sharedPrefsIntValue += 134217728;
            
			//selectable preference controlling the number of screens on auto-pan
            int autopanscreens = prefs.getInt("autopanscreens_screens", 5);
            // The screen count fills bits 28..31. E.g. night, hearts, normal, auto-pan on and 5
            // screens pack to 1+256+65536+134217728+1342177280 = 1476460801. Counts of 8 or more
            // make the int negative.
            sharedPrefsIntValue += (autopanscreens << 28);
			
            
            // notify the renderer of the changed preferences
            mRenderer.onPreferencesChanged(sharedPrefsIntValue);
        }        
    }            
}
