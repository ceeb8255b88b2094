/*
 * Runs the wallpaper through its engine and render thread. show() creates an engine, attaches it
 * with WallpaperStart.attach and waits for the thread to build the scene. It then hides the
 * engine, so the test can call onDrawFrame itself without racing the thread. Frames are drawn with
 * a recording GL10 proxy that logs each call name, keeps the colour buffer and remembers the first
 * vertex of the first draw, so draw counts and colours can be checked. Touches go to the first
 * engine made in a test, on a test clock that moves forward for each swipe; tearDown hides and
 * destroys every engine.
 */
package com.garvivo.marilynlite;

import static com.garvivo.marilynlite.WallpaperStart.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.zenvero.engine2d.graphics.Color;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
    private GarvivoWallpaperService mService;
    private SharedPreferences mPrefs;
    /**
     * Engines made in the current test, in creation order; touch() always uses index 0.
     */
    private final List<WallpaperService.Engine> mEngines = new ArrayList<>();
    /**
     * Draw calls in the current frame; frame() sets it back to zero.
     */
    private int mDraws;
    /**
     * First-vertex argument of the frame's first glDrawArrays.
     */
    private int mFirstVertex;
    /**
     * Buffer from the latest glColorPointer call.
     */
    private ByteBuffer mColors;
    private final List<String> mCalls = new ArrayList<>();
    /**
     * Event time in ms, owned by the test and moved on 10 s per swipe so gestures never overlap in
     * time.
     */
    private long mClock;

    @Before
    public void setUp() {
        mService = Robolectric.setupService(GarvivoWallpaperService.class);
        mPrefs = mService.getSharedPreferences(GarvivoWallpaperService.SHARED_PREFS_NAME, 0);
    }

    @After
    public void tearDown() {
        for (WallpaperService.Engine engine : mEngines) {
            // Hiding first stops the host's continuous drawing; destroying then ends the engine's
            // thread.
            engine.onVisibilityChanged(false);
            engine.onDestroy();
        }
    }

    @Test
    public void serviceStartMakesEngineWithRendererAndStoredPreferences() throws Exception {
        // Stored before the engine exists, so the renderer must read them when it is created.
        mPrefs.edit().putString("bg", "gold").putString("speed", "fast").commit();
        WallpaperService.Engine engine = mService.onCreateEngine();
        mEngines.add(engine);
        GarvivoWallpaperRenderer renderer = ((GarvivoWallpaperService.GarvivoWallpaperEngine) engine).mRenderer;
        assertNotNull(renderer);
        // gold gives bg 3 and fast gives speed 2 (131072 = 2 << 16). Particles is unset and adds
        // nothing, and the top bits hold 5 << 28.
        assertEquals(3 + 131072 + (5 << 28), field(renderer, "mNewPreferencesValue"));
    }

    @Test
    public void framesRenderWithResourceSetChosenFromSurface() throws Exception {
        GarvivoWallpaperRenderer renderer = show(false, 480, 800);
        GLWallpaperService.Renderer host = renderer;
        // Calling onSurfaceCreated directly with the recorder shows which GL state the renderer
        // sets up.
        host.onSurfaceCreated(recorder(), null);
        assertTrue(mCalls.containsAll(List.of("glEnable", "glBlendFunc", "glDisable", "glClearColor")));
        assertEquals(800, field(renderer, "mResBaseHeight"));
        assertEquals(21, ((List<?>) field(renderer, "mSprite")).size());
        frame(renderer);
        // Gradient, 4 + 1 background sprites, 5 objects behind, Marilyn, 5 objects in front,
        // 20 particles, foreground and logo.
        assertEquals(39, mDraws);
        // With 16 bytes per vertex, offset 32 + 8 reads the colour at byte 8 of the third vertex
        // of the first draw, the gradient, for the default background.
        assertEquals(Color.Argb(255, 173, 220, 229), mColors.getInt(mFirstVertex * 16 + 32 + 8));
    }

    @Test
    public void launcherOffsetsScrollButNotInPreviewOrWithAutoPan() throws Exception {
        GarvivoWallpaperRenderer home = show(false, 480, 800);
        // Index 0 of mEngines is the home engine and index 1 is the preview.
        GarvivoWallpaperRenderer preview = show(true, 480, 800);
        Object layer = field(field(home, "mScene"), "mLayer1");
        float centred = (Float) field(layer, "mTargetPosX");
        // Both engines get the same launcher offset. Home follows it to 0.25 while the preview
        // stays at 0.5, and the first layer's target moves right of where it sat when centred.
        mEngines.get(0).onOffsetsChanged(0.25f, 0, 0.25f, 0, -120, 0);
        mEngines.get(1).onOffsetsChanged(0.25f, 0, 0.25f, 0, -120, 0);
        frame(home);
        frame(preview);
        assertEquals(0.25f, field(home, "mCurrentOffset"));
        assertEquals(0.5f, field(preview, "mCurrentOffset"));
        assertTrue((Float) field(layer, "mTargetPosX") > centred);

        // Written after the engine exists, so it reaches the renderer through the preference
        // change. With autopan on, the launcher's 1.0 is ignored and home keeps 0.25.
        mPrefs.edit().putBoolean("autopan", true).commit();
        mEngines.get(0).onOffsetsChanged(1f, 0, 0.25f, 0, -480, 0);
        frame(home);
        assertEquals(0.25f, field(home, "mCurrentOffset"));
    }

    @Test
    public void tapReachesSceneLayers() throws Exception {
        GarvivoWallpaperRenderer renderer = show(false, 480, 800);
        // The tap at 200,300 on an 800-high surface reaches the front layer as 200,500, which is
        // 800 - 300 on y.
        touch(MotionEvent.ACTION_DOWN, 0, 200, 300);
        frame(renderer);
        Object scene = field(renderer, "mScene");
        Object front = field(scene, "mLayer4B");
        assertEquals(true, field(front, "mTouching"));
        assertEquals(200f, field(front, "mTouchX"));
        assertEquals(500f, field(front, "mTouchY"));
        // Layers 4B and 5A take the tap; 4A does not.
        assertEquals(true, field(field(scene, "mLayer5A"), "mTouching"));
        assertEquals(false, field(field(scene, "mLayer4A"), "mTouching"));
    }

    @Test
    public void autoPanSwipesSnapBetweenScreens() throws Exception {
        mPrefs.edit().putBoolean("autopan", true).commit();
        GarvivoWallpaperRenderer renderer = show(false, 480, 800);
        // A slow drag over more than half the width moves one screen on: 5 screens, from 0.5.
        swipe(400, 100, 2000);
        frame(renderer);
        // With 5 screens one screen is 0.25 of the offset range, so one screen on from 0.5 gives
        // 0.75.
        assertEquals(0.75f, field(renderer, "mCurrentOffset"));
        // A slow short drag snaps back; a fast short one is a fling to the next screen.
        swipe(100, 300, 2000);
        // mNewOffset is the target the swipe sets, read without drawing a frame.
        assertEquals(0.75f, field(renderer, "mNewOffset"));
        // 60 px in 40 ms is a fling. The drag is to the right, so it goes back one screen to 0.5.
        swipe(100, 160, 40);
        assertEquals(0.5f, field(renderer, "mNewOffset"));

        // With 3 screens the step is 0.5. The first left swipe from 0.5 reaches 1 and the second
        // leaves it there, the last screen.
        mPrefs.edit().putInt("autopanscreens_screens", 3).commit();
        swipe(400, 100, 2000);
        swipe(400, 100, 2000);
        assertEquals(1f, field(renderer, "mNewOffset"));
    }

    @Test
    public void preferenceChangeReachesRendererAndScene() throws Exception {
        GarvivoWallpaperRenderer renderer = show(false, 480, 800);
        // Written after the engine starts, so the change travels through the preference change;
        // idling lets it run before the frame.
        mPrefs.edit().putString("bg", "night").putString("particles", "hearts").commit();
        ShadowLooper.idleMainLooper();
        frame(renderer);
        // night is bg 1, hearts is particles 1 (256), speed defaults to 1 (65536), and the top
        // bits hold 5 << 28. The frame copies the new value into the current value and into the
        // scene.
        int packed = 1 + 256 + 65536 + (5 << 28);
        assertEquals(packed, field(renderer, "mCurrentPreferencesValue"));
        assertEquals(packed, field(field(renderer, "mScene"), "mPreferencesValue"));
        // The gradient colour differs from the default checked in framesRender, so the scene
        // redrew with the new background.
        assertEquals(Color.Argb(255, 46, 93, 102), mColors.getInt(mFirstVertex * 16 + 32 + 8));
    }

    private GarvivoWallpaperRenderer show(boolean preview, int width, int height) throws Exception {
        WallpaperService.Engine engine = mService.onCreateEngine();
        mEngines.add(engine);
        GarvivoWallpaperRenderer renderer = WallpaperStart.attach(engine, preview, width, height);
        // The scene is built on the render thread, so this polls for up to about 5 s (500 x 10
        // ms).
        for (int i = 0; i < 500 && field(renderer, "mScene") == null; i++) {
            Thread.sleep(10);
        }
        // Hidden, the host draws no more frames, so the test draws them itself, starting with the
        // first one, which centres the view, whether or not the host drew it before the hide.
        engine.onVisibilityChanged(false);
        assertNotNull(field(renderer, "mScene"));
        frame(renderer);
        // Calls from set-up frames are dropped, so each test sees only its own.
        mCalls.clear();
        return renderer;
    }

    private void frame(GarvivoWallpaperRenderer renderer) {
        // Zeroed so the draw count and mFirstVertex describe this frame only.
        mDraws = 0;
        renderer.onDrawFrame(recorder());
    }

    private GL10 recorder() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    mCalls.add(method.getName());
                    if (method.getName().equals("glColorPointer")) {
                        // args[3] is the pointer argument of glColorPointer(size, type, stride,
                        // pointer).
                        mColors = (ByteBuffer) args[3];
                    } else if (method.getName().equals("glDrawArrays") && mDraws++ == 0) {
                        mFirstVertex = (Integer) args[1];
                    }
                    return null;
                });
    }

    private void touch(int action, long time, float x, float y) {
        // Down time is the gesture's start and event time adds the offset, so the renderer sees
        // how long the gesture took.
        mEngines.get(0).onTouchEvent(MotionEvent.obtain(mClock, mClock + time, action, x, y, 0));
    }

    private void swipe(float fromX, float toX, long millis) {
        mClock += 10000;
        touch(MotionEvent.ACTION_DOWN, 0, fromX, 300);
        // The move lands halfway in both place and time between down and up.
        touch(MotionEvent.ACTION_MOVE, millis / 2, (fromX + toX) / 2, 300);
        touch(MotionEvent.ACTION_UP, millis, toX, 300);
    }
}
