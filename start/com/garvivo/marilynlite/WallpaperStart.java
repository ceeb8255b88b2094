/*
 * Starts the wallpaper with Robolectric as its host and prints what each job does. It does the
 * host's part only: it makes the real GarvivoWallpaperService, takes its engine from
 * onCreateEngine, gives the engine the connection the system's attach would give it (the system's
 * own attach path does not run under Robolectric 4.18.1 on SDK 35), then passes it a surface,
 * visibility, launcher offsets, a tap and swipes, and writes a preference. It also opens the
 * settings screen. Run it with the start command in README.md; it is no test.
 */
package com.garvivo.marilynlite;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.zenvero.engine2d.graphics.drawable.Sprite;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import sun.misc.Unsafe;

/**
 * Runs as a JUnit test so that Robolectric provides Android. It asserts nothing; its output is the
 * printed lines.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

    @Test
    public void start() throws Exception {
        GarvivoWallpaperService service = Robolectric.setupService(GarvivoWallpaperService.class);
        // Home is 480x800 and the preview 1080x1920, so the two pick different resource sets.
        WallpaperService.Engine home = run(service, false, 480, 800);
        WallpaperService.Engine preview = run(service, true, 1080, 1920);
        GarvivoWallpaperRenderer renderer = ((GarvivoWallpaperService.GarvivoWallpaperEngine) home).mRenderer;

        // Both get the same launcher offset: the home renderer follows it and the preview does
        // not.
        home.onOffsetsChanged(0.25f, 0, 0.25f, 0, -120, 0);
        preview.onOffsetsChanged(0.25f, 0, 0.25f, 0, -120, 0);
        frames();
        System.out.println("offsets 0.25: home scrolls to " + field(renderer, "mCurrentOffset")
                + ", preview stays at " + field(((GarvivoWallpaperService.GarvivoWallpaperEngine) preview).mRenderer, "mCurrentOffset"));

        touch(home, MotionEvent.ACTION_DOWN, 200);
        // Prints the negation of the renderer's own mTouching flag after the down event.
        System.out.println("tap at 200,300 handed to the scene: " + !(Boolean) field(renderer, "mTouching"));
        touch(home, MotionEvent.ACTION_UP, 200);

        SharedPreferences prefs = service.getSharedPreferences(GarvivoWallpaperService.SHARED_PREFS_NAME, 0);
        // One commit sets three keys; frames() lets the change and a frame run before the packed
        // value is read.
        prefs.edit().putBoolean("autopan", true).putInt("autopanscreens_screens", 3).putString("bg", "night").commit();
        frames();
        System.out.println("preferences bg=night, autopan, 3 screens reach the renderer as "
                + field(renderer, "mCurrentPreferencesValue"));
        // Autopan is now on, so this offset is ignored, and the swipe that follows moves between 3
        // screens instead.
        home.onOffsetsChanged(1f, 0, 0.25f, 0, -480, 0);
        frames();
        System.out.println("launcher offset 1.0 with auto-pan on is ignored: " + field(renderer, "mCurrentOffset"));
        touch(home, MotionEvent.ACTION_DOWN, 400);
        touch(home, MotionEvent.ACTION_MOVE, 300);
        touch(home, MotionEvent.ACTION_UP, 100);
        frames();
        System.out.println("swipe left over 300 px snaps to " + field(renderer, "mCurrentOffset"));

        // Hiding stops continuous drawing before both engines are destroyed.
        home.onVisibilityChanged(false);
        home.onDestroy();
        preview.onDestroy();

        // The settings screen opens with whatever the writes above left in the preferences.
        PreferenceActivity settings = Robolectric.buildActivity(GarvivoPreferencesActivity.class).setup().get();
        ListPreference bg = (ListPreference) settings.findPreference("bg");
        System.out.println("settings open: bg = " + bg.getValue() + ", enabled " + bg.isEnabled());
    }

    /**
     * Creates and attaches one engine, waits for frames, then prints its base height, packed
     * preferences, whether a scene exists and each sprite with its size.
     */
    private static WallpaperService.Engine run(GarvivoWallpaperService service, boolean preview, int width, int height) throws Exception {
        WallpaperService.Engine engine = service.onCreateEngine();
        GarvivoWallpaperRenderer renderer = attach(engine, preview, width, height);
        frames();
        StringBuilder sprites = new StringBuilder();
        for (Sprite sprite : (List<Sprite>) field(renderer, "mSprite")) {
            sprites.append(' ').append(sprite.name).append('(').append((int) sprite.width).append('x').append((int) sprite.height).append(')');
        }
        System.out.println((preview ? "preview " : "home ") + width + "x" + height + ": resource set for base height "
                + field(renderer, "mResBaseHeight") + ", preferences " + field(renderer, "mCurrentPreferencesValue")
                + ", scene " + (field(renderer, "mScene") != null) + ", sprites" + sprites);
        return engine;
    }

    /** Does what the system's attach does for the engine, then gives it a surface and shows it. */
    static GarvivoWallpaperRenderer attach(WallpaperService.Engine engine, boolean preview, int width, int height) throws Exception {
        Field connection = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
        Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // Unsafe.allocateInstance makes the connection object without running its constructor, so
        // the preview flag set next is its only field given a value.
        Object wrapper = ((Unsafe) unsafe.get(null)).allocateInstance(connection.getType());
        Field isPreview = connection.getType().getDeclaredField("mIsPreview");
        isPreview.setAccessible(true);
        isPreview.setBoolean(wrapper, preview);
        connection.setAccessible(true);
        connection.set(engine, wrapper);
        SurfaceHolder holder = engine.getSurfaceHolder();
        // The callbacks run in order: create, surface created, surface changed, then visible. The
        // render thread needs a sized, visible surface before it draws.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
        engine.onVisibilityChanged(true);
        return ((GarvivoWallpaperService.GarvivoWallpaperEngine) engine).mRenderer;
    }

    private static void touch(WallpaperService.Engine engine, int action, float x) throws Exception {
        // Each event uses the current uptime as both its down time and its event time.
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
        frames();
    }

    private static void frames() throws InterruptedException {
        // Idling runs posted main-looper work, and the sleep gives the render thread, which draws
        // about every 16 ms while visible, time for several frames.
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
    }

    static Object field(Object owner, String name) throws Exception {
        // Only fields declared on the object's own class are found, not inherited ones; an unknown
        // name throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
