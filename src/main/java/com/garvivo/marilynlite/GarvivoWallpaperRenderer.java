/*
 * Draws the wallpaper with OpenGL ES through a MarilynScene and turns gestures into a horizontal
 * scroll offset. UI-thread callbacks only store pending offset, preference and touch values in
 * volatile fields. onDrawFrame compares those with its current copies and passes any changes to
 * the scene before updating and drawing it. On a size change, the first call loads the texture and
 * sprite set whose base height is closest to the longer screen side, and every such call rebuilds
 * the scene. With auto-pan on, launcher offsets are ignored and swipes snap to one of N evenly
 * spaced screens.
 */
package com.garvivo.marilynlite;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.zenvero.engine2d.Time;
import com.zenvero.engine2d.graphics.Texture;
import com.zenvero.engine2d.graphics.drawable.Drawable;
import com.zenvero.engine2d.graphics.drawable.Sprite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.xmlpull.v1.XmlPullParser;

public class GarvivoWallpaperRenderer implements GLWallpaperService.Renderer 
{
	private static final int MIN_LENGTH_FOR_FLING = 25;
	/**
	 * This is in density-independent pixels per second, scaled by screen density in the
	 * constructor; e.g. density 2 gives a 1000 px/s threshold.
	 */
	private static final int FLING_THRESHOLD_VELOCITY = 500;

	private Context mContext;
	private MarilynScene mScene;
	
	private boolean mAutoPan;
	private boolean mAutoPanGestureStarted;
	private int mAutoPanScreens;
	private float mAutoPanOriginX;
	private float mAutoPanOriginOffset;
	private int mAutoPanCurrentScreen;
	private VelocityTracker mVelocityTracker; // Used to track fling velocity.	
	private int mFlingThresholdVelocity;
	private int mMaximumVelocity;
	
	
	private int mResXML;
	private int mResPNG;
	private int mResBaseHeight;
	private List<Texture> mTexture;
	private List<Sprite> mSprite;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private float mCurrentOffset;
	/**
	 * It starts at 0.5 while the current copy is 0, so the first frame with a scene sends
	 * onOffsetsChanged(0.5) and the view opens centred.
	 */
	private volatile float mNewOffset;
	private int mCurrentPreferencesValue;
	private volatile int mNewPreferencesValue;
	private volatile float mTouchX;
	private volatile float mTouchY;
	/**
	 * Set by a down event and cleared once a frame has passed the point to the scene, so at most
	 * one tap per frame is delivered, using the latest coordinates.
	 */
	private volatile boolean mTouching;
	
	public GarvivoWallpaperRenderer(Context context)
	{	
		mContext = context;
		
		mResXML = 0;
		mResPNG = 0;
		mTexture = new ArrayList<Texture>();
		mSprite = new ArrayList<Sprite>();
		mSurfaceWidth = 0;
		mSurfaceHeight = 0;
		mCurrentOffset = 0;
		mNewOffset = 0.5f;
		mCurrentPreferencesValue = 0;
		mNewPreferencesValue = 0;
		mScene = null;
		mAutoPan = false;
		mAutoPanScreens = 5;		
		mAutoPanGestureStarted = false;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        
        float density = context.getResources().getDisplayMetrics().density;
        mFlingThresholdVelocity = (int) (FLING_THRESHOLD_VELOCITY * density);
        
	}		
		
	
	public void onDrawFrame(GL10 gl) 
	{
		float elapsedTime = Time.StartFrame();
		// Clamps the step to 0.005..0.05 s, so a long stall such as 0.2 s after a resume advances
		// the scene by only 0.05 s.
		if(elapsedTime< 0.005f) elapsedTime = 0.005f;
		else if(elapsedTime> 0.05f) elapsedTime = 0.05f;		
		
		//Clear the screen
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT );
		
		//Select the modelview matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	
		//Enable the vertex and texture buffers
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);			

		//Set the texture coordinate arrays
		Drawable.SetGLArrays(gl);

		if(mScene!=null)
		{
			//update the scene state depending on what changed, if nothing changed, normal execution
			if(mNewPreferencesValue!=mCurrentPreferencesValue) {
				mCurrentPreferencesValue = mNewPreferencesValue;
				mScene.onPreferencesChanged(mCurrentPreferencesValue);
			}
			if(mNewOffset!=mCurrentOffset) {
				mCurrentOffset = mNewOffset;
				mScene.onOffsetsChanged(mCurrentOffset);
			}
			if(mTouching) {
				mScene.onTouchEvent(mTouchX, mTouchY);
				mTouching = false;
			}
			//update the state, to include elapsed time
			mScene.update(elapsedTime);
			//draw the state with the changes
			mScene.draw(gl);
		}
	}


	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		//Use glViewport to set the correct aspect ratio
		gl.glViewport(0, 0, width, height);
		
		//Go to Projection Matrix mode
		gl.glMatrixMode(GL10.GL_PROJECTION);
		//Reset the current matrix
		gl.glLoadIdentity();
		//Set up our projection matrix
		gl.glOrthof(0, width, 0, height, 0.0f, 1.0f);
		
		// The scene is rebuilt only when the size really changes; resources load once because
		// mResXML stays non-zero after the first load.
		if(width!=mSurfaceWidth || height!=mSurfaceHeight)
		{
			if(mResXML==0) {
				loadResources(gl, width, height);
			}
			
			if(mScene!=null) {
				mScene.release();
			}
			mScene = new MarilynScene(mSprite, gl, mResBaseHeight, width, height, mNewPreferencesValue);
			// Reapplies the current offset to the new scene, so a rebuild keeps the scroll
			// position.
			mScene.setOffsetsPosition(mCurrentOffset);
			mSurfaceWidth  = width;
			mSurfaceHeight = height;
		}
		// set the TimeStep class start for this surface
		Time.Reset();
	}

	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
	    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
	
		//Set the shading model
		gl.glShadeModel(GL10.GL_FLAT);
		
		//Z-Buffering off
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);	
		
		//Enable 2D textures
		gl.glEnable(GL10.GL_TEXTURE_2D);
		//Enable Blending
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//Default Color
		gl.glColor4f(1, 1, 1, 1);	

		//Prepare backbuffer
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
	


	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
            					float yOffsetStep, int xPixelOffset, int yPixelOffset) 
	{
		// With auto-pan on, only updateAutoPan moves the offset, so launcher scrolling has no
		// effect.
		if(!mAutoPan) 
			mNewOffset = xOffset;
	}	
	
	public void onTouchEvent(MotionEvent event) 
	{
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			mTouchX = event.getX();
			// Flips Y because the orthographic projection puts the origin at the bottom left,
			// while touch coordinates start at the top.
			mTouchY = mSurfaceHeight - event.getY();
			mTouching = true;
		}
		// Needs more than one screen because the screen maths divides by mAutoPanScreens-1.
		if(mAutoPan && mAutoPanScreens>1) 
			updateAutoPan(event);
	}

	public void updateAutoPan(MotionEvent event) 
	{
        // Create a VelocityTracker if we haven't already
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				mAutoPanGestureStarted = true;
				mAutoPanOriginX = event.getX();
				mAutoPanOriginOffset = mCurrentOffset;
				// The screen index is the offset scaled to 0..N-1 and truncated; e.g. N=5 and
				// offset 0.5 give screen 2.
				mAutoPanCurrentScreen = (int) ( mNewOffset * (mAutoPanScreens-1) );
				
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				if(mAutoPanGestureStarted) 
				{
					int nextScreen = mAutoPanCurrentScreen;
					// A positive dX means the finger moved left, which advances to the next
					// screen.
					float dX = mAutoPanOriginX - event.getX();
					
		            final VelocityTracker velocityTracker = mVelocityTracker;
		            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
		            
		            int xVelocity = (int) velocityTracker.getXVelocity();
		            
		            // A fling needs both more than 25 px of travel and a speed above the scaled
		            // threshold; it moves exactly one screen in the drag's direction.
		            boolean isFling = (Math.abs(dX) > MIN_LENGTH_FOR_FLING)  && (Math.abs(xVelocity) > mFlingThresholdVelocity);
		            if(isFling) {
		            	if(dX>0) nextScreen++;
		            	else nextScreen--;
		            }
		            else 
		            {
		            	// Without a fling, the drag must cover at least half the surface width;
		            	// e.g. width 480 and dX 250 give 0.52, one screen forward.
		            	float dXRatio = dX / mSurfaceWidth;
						if(dXRatio>=0.5f) nextScreen++;
						else if(dXRatio<=(-0.5f)) nextScreen--;
		            }
		            
					// Clamps the target to 0..N-1 and normalises it; e.g. with N=5, screen 3 gives
					// 0.75, and an overshoot to 5 becomes 4, i.e. 1.0.
					mNewOffset = (float)com.zenvero.math.Math.Clamp(0, mAutoPanScreens-1, nextScreen) / (mAutoPanScreens-1);
				}
				mAutoPanGestureStarted = false;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if(mAutoPanGestureStarted)
				{
					float dX = mAutoPanOriginX - event.getX();
					// Dragging one full surface width moves one screen, which is 1/(N-1) of the
					// offset range; e.g. width 480, N=5 and dX 240 give 240/1920 = 0.125.
					float dO = ( dX ) / ( mSurfaceWidth*(mAutoPanScreens-1) );
		
					mNewOffset = mAutoPanOriginOffset + dO;
					mNewOffset = com.zenvero.math.Math.Clamp(0.0f, 1.0f, mNewOffset);
				}
				break;
			}
		}
	}
	
	public void onPreferencesChanged(int sharedPrefsIntValue) 
	{
		//bits 0-7   = bg
		//bits 8-15  = particles
		//bits 16-23 = speed
		//bit 27     = autopan
		//bits 28-31 = autopan screens
		
		mNewPreferencesValue = sharedPrefsIntValue;
		
		mAutoPan = ((mNewPreferencesValue&0x08000000)>>27)==1;
		// The unsigned shift keeps the top four bits as 0..15 even when the packed int is
		// negative, as it is for 8 or more screens.
		mAutoPanScreens = (mNewPreferencesValue&0xF0000000)>>>28;
	}

	public void release()
	{
		mContext = null;
		
		if(mScene!=null) {
			mScene.release();
			mScene = null;
		}
		if(mVelocityTracker!=null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		unloadResources();
	}
	
	
	// Private methods for internal use
	private void loadSpriteData(int dataFile, Texture atlas)
	{
		Sprite sprData;
		try (XmlResourceParser xml = mContext.getResources().getXml(dataFile)) {
			xml.next();
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				// Each sprite tag is read by attribute position: attribute 0 is the name, and
				// attributes 1 and 2 are passed as given.
				if (eventType == XmlPullParser.START_TAG && xml.getName().equalsIgnoreCase("sprite"))
				{
					//read all the xml attributes for the sprite data and
					//create the sprite
					if(xml.getAttributeBooleanValue(5, false))
					{
						// When attribute 5 is true, attributes 3 and 4 are passed in swapped order
						// and the last argument is true.
						sprData = new Sprite(xml.getAttributeValue(0),
								atlas, //atlas
								xml.getAttributeIntValue(1, 0),
								xml.getAttributeIntValue(2, 0),
								xml.getAttributeIntValue(4, 0),
								xml.getAttributeIntValue(3, 0),
								true
						);
					} else {
						sprData = new Sprite(xml.getAttributeValue(0),
								atlas, //atlas
								xml.getAttributeIntValue(1, 0),
								xml.getAttributeIntValue(2, 0),
								xml.getAttributeIntValue(3, 0),
								xml.getAttributeIntValue(4, 0),
								false
						);
					}
					mSprite.add(sprData);
				}
				eventType = xml.next();
			}
        } catch (Exception e) {
        	// A parse failure is only logged; sprites added before it stay in the list.
        	e.printStackTrace();
        }
	}

	private void loadResources(GL10 gl, int surfaceWidth, int surfaceHeight)
	{
		// This must run first, because it sets the resource ids and base height used by the
		// texture, the sprite parse and the scene.
		selectBestMatchingResourcesPackage(surfaceWidth, surfaceHeight);
		Texture tex = new Texture(gl, mContext, mResPNG, "main_texture");
		mTexture.add(tex);
		
		loadSpriteData(mResXML, tex);
		
		Runtime.getRuntime().gc();
	}

	private void unloadResources()
	{
		if(mSprite!=null) {
			Iterator<Sprite> itSprite = mSprite.iterator();
			while(itSprite.hasNext())
				itSprite.next().release();
			mSprite.clear();
			mSprite = null;
		}

		if(mTexture!=null) {
			mTexture.clear();
			mTexture = null;
		}
	}

	private void selectBestMatchingResourcesPackage(int surfaceWidth, int surfaceHeight)
	{
		// Using the longer side makes the choice the same in portrait and landscape.
		int windowHeight = surfaceHeight < surfaceWidth ? surfaceWidth : surfaceHeight;
		mResBaseHeight = 320;
		mResPNG = R.drawable.res_small;
		mResXML = R.xml.res_small;
		// Squared distances pick the nearest of 320, 480, 800 and 1150; e.g. 854 is 54 from 800
		// and selects the large set. Strict comparisons keep the smaller height on a tie, so 400
		// stays at 320.
		int minHeightDifference = (windowHeight - mResBaseHeight)*(windowHeight - mResBaseHeight);
		
		int heightDifference = (windowHeight - 480)*(windowHeight - 480);
		if ( heightDifference < minHeightDifference )
		{
			mResBaseHeight = 480;
			mResPNG = R.drawable.res_normal;
			mResXML = R.xml.res_normal;
			minHeightDifference = heightDifference;
		}
		
		heightDifference = (windowHeight - 800)*(windowHeight - 800); 
		if ( heightDifference < minHeightDifference )
		{
			mResBaseHeight = 800;
			mResPNG = R.drawable.res_large;
			mResXML = R.xml.res_large;
			minHeightDifference = heightDifference;
		}

		heightDifference = (windowHeight - 1150)*(windowHeight - 1150); 
		if ( heightDifference < minHeightDifference )
		{
			mResBaseHeight = 1150;
			mResPNG = R.drawable.res_xlarge;
			mResXML = R.xml.res_xlarge;
		}
	}
}
