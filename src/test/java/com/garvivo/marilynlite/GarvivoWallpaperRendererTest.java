/*
 * Checks three things the wallpaper renderer computes from its inputs: the packed preferences
 * value it derives from the shared preferences, the resource base height it picks from the surface
 * size, and the sprite list it reads from its atlas. Renderers are built either through the
 * service's engine, so preference changes reach them, or directly with the application context.
 * The directly built ones are given a surface through onSurfaceChanged with a GL10 proxy whose
 * calls do nothing. Private state is read with WallpaperStart.field.
 */
package com.garvivo.marilynlite;

import static com.garvivo.marilynlite.WallpaperStart.field;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;

import com.zenvero.engine2d.graphics.drawable.Sprite;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GarvivoWallpaperRendererTest {
    /**
     * Every GL call goes to a handler that returns null and draws nothing, so the renderer runs
     * without a GL context.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

    @Test
    public void everyPreferenceValuePacksIntoItsBits() throws Exception {
        GarvivoWallpaperService service = Robolectric.setupService(GarvivoWallpaperService.class);
        SharedPreferences prefs = service.getSharedPreferences(GarvivoWallpaperService.SHARED_PREFS_NAME, 0);
        WallpaperService.Engine engine = service.onCreateEngine();
        GarvivoWallpaperRenderer renderer = ((GarvivoWallpaperService.GarvivoWallpaperEngine) engine).mRenderer;
        // Each pair is a preference key and the resource array of its allowed values. The value at
        // index i must come out as i in byte k of the packed int: bg in bits 0-7, particles in
        // 8-15, speed in 16-23.
        String[][] keys = { { "bg", "bgValues" }, { "particles", "particleValues" }, { "speed", "speedValues" } };
        for (int k = 0; k < keys.length; k++) {
            int id = service.getResources().getIdentifier(keys[k][1], "array", service.getPackageName());
            String[] values = service.getResources().getStringArray(id);
            for (int i = 0; i < values.length; i++) {
                // Clearing first leaves the other keys at their defaults. The field is read
                // straight after commit with no looper idle, so the update happens within the
                // commit.
                prefs.edit().clear().putString(keys[k][0], values[i]).commit();
                int packed = (Integer) field(renderer, "mNewPreferencesValue");
                assertEquals(keys[k][0] + "=" + values[i], i, (packed >> (8 * k)) & 0xFF);
            }
        }
        prefs.edit().clear().putString("bg", "unknown").putString("particles", "unknown").commit();
        // Unknown strings fall back to defaults: bg 5, particles 2 (512 = 2 << 8), speed 1 (65536
        // = 1 << 16), plus 5 << 28 in the top bits, which no value set here changes.
        assertEquals(5 + 512 + 65536 + (5 << 28), field(renderer, "mNewPreferencesValue"));

        // Autopan and its screen count go into their own fields rather than the packed value.
        prefs.edit().putBoolean("autopan", true).putInt("autopanscreens_screens", 9).commit();
        assertEquals(true, field(renderer, "mAutoPan"));
        assertEquals(9, field(renderer, "mAutoPanScreens"));
        prefs.edit().putBoolean("autopan", false).commit();
        assertEquals(false, field(renderer, "mAutoPan"));
        engine.onDestroy();
    }

    @Test
    public void resourceSetIsTheNearestBaseHeightOfTheLongerSide() throws Exception {
        // Each case is width, height and expected base height, chosen by the longer side. 400
        // gives 320 while 401 gives 480, so the midpoint goes to the lower base; 854 and 975 both
        // give 800, and 1920 gives 1150.
        int[][] cases = { { 240, 400, 320 }, { 240, 401, 480 }, { 854, 480, 800 }, { 600, 975, 800 }, { 1080, 1920, 1150 } };
        for (int[] c : cases) {
            // Each case gets a new renderer, released afterwards, so no size from an earlier case
            // carries over.
            GarvivoWallpaperRenderer renderer = new GarvivoWallpaperRenderer(RuntimeEnvironment.getApplication());
            renderer.onSurfaceChanged(GL, c[0], c[1]);
            assertEquals(c[0] + "x" + c[1], c[2], field(renderer, "mResBaseHeight"));
            renderer.release();
        }
    }

    @Test
    public void spriteListIsReadFromTheAtlasXml() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GarvivoWallpaperRenderer renderer = new GarvivoWallpaperRenderer(context);
        renderer.onSurfaceChanged(GL, 240, 320);
        List<Sprite> sprites = (List<Sprite>) field(renderer, "mSprite");
        // The list keeps atlas order: the first and last entries are checked by name and the third
        // by its size.
        assertEquals(21, sprites.size());
        assertEquals("Capa1A", sprites.get(0).name);
        assertEquals("Particula3", sprites.get(20).name);
        Sprite capa2 = sprites.get(2);
        assertEquals("Capa2 200x200", capa2.name + " " + (int) capa2.width + "x" + (int) capa2.height);
        // Logo is stored rotated as 30x100 in the atlas, so it is 100 wide and 30 high.
        Sprite logo = sprites.get(7);
        assertEquals("Logo 100x30", logo.name + " " + (int) logo.width + "x" + (int) logo.height);
        // The texture width is that of the whole atlas page, not of the sprite.
        assertEquals(880, logo.texture.width);
        renderer.release();
    }
}
