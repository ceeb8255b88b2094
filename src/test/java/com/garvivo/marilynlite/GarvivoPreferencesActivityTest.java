/*
 * Drives the wallpaper's settings activity under Robolectric and checks what it does through the
 * shared preferences file that the wallpaper service also reads. Each test builds a fresh activity
 * with open() and clicks preferences with click(), which also runs the main looper so posted work
 * and started activities settle. It then reads enabled states, started intents, dialogs or stored
 * values. The preferences file lasts across activities within one test, so a later open() sees
 * what an earlier one wrote, and the unlock and first-launch checks rely on that.
 */
package com.garvivo.marilynlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.SeekBar;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GarvivoPreferencesActivityTest {
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        // Mode 0 is private mode. The name must match the service's so the tests read the same
        // file the activity writes.
        mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(GarvivoWallpaperService.SHARED_PREFS_NAME, 0);
    }

    @Test
    public void linksStartTheirPagesAndUnlockEnablesOptions() {
        // getNextStartedActivity takes intents from the shadow's queue in order, so each check
        // reads only the intent started by the click just before it.
        PreferenceActivity settings = open();
        click(settings, "web");
        assertEquals("http://www.examplestudio.example", shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings, "gplay");
        assertEquals("market://search?q=pub:ExampleStudio", shadowOf(settings).getNextStartedActivity().getDataString());

        // Options start disabled. Clicking fb starts its page and enables them later: after 29 s
        // of idling speed is still disabled, and one more second enables all three, so the unlock
        // runs at 30 s on the main looper.
        assertFalse(settings.findPreference("bg").isEnabled());
        click(settings, "fb");
        assertEquals("http://www.examplestudio.example/subscribe", shadowOf(settings).getNextStartedActivity().getDataString());
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(settings.findPreference("speed").isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(settings.findPreference("bg").isEnabled());
        assertTrue(settings.findPreference("particles").isEnabled());
        assertTrue(settings.findPreference("speed").isEnabled());

        // A new activity starts with speed enabled, so the unlock was stored, not kept only in the
        // first activity.
        assertTrue(open().findPreference("speed").isEnabled());
    }

    @Test
    public void firstLaunchNoticeShowsUntilClosed() {
        // Closing the notice with dismiss() records nothing, so it shows again on the next open.
        open();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.dismiss();
        open();
        notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Only the positive button writes FIRST_LAUNCH as false. Idling lets the click's handling
        // finish before the checks.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(notice.isShowing());
        assertFalse(mPrefs.getBoolean("FIRST_LAUNCH", true));

        // reset() clears the shadow's record of dialogs, so a null latest dialog means the third
        // open showed none.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void autoPanScreensDialogKeepsTextAndSeekBarInStep() {
        // With FIRST_LAUNCH already false no notice opens, as the previous test shows, so the
        // latest dialog is the screens dialog.
        mPrefs.edit().putBoolean("FIRST_LAUNCH", false).commit();
        PreferenceActivity settings = open();
        AlertDialog dialog = openScreensDialog(settings);
        EditText text = dialog.findViewById(R.id.screensText);
        SeekBar seekBar = dialog.findViewById(R.id.seekBar1);
        // The text holds the screen count and the seek bar holds the count minus one: 5 screens
        // show as progress 4, and progress 2 shows as 3.
        assertEquals("5", text.getText().toString());
        assertEquals(4, seekBar.getProgress());

        seekBar.setProgress(2);
        assertEquals("3", text.getText().toString());
        // Typed text moves the bar the other way. 12 gives progress 8, so the bar stops at 8 (9
        // screens); both "0" and empty text give 0.
        text.setText("12");
        assertEquals(8, seekBar.getProgress());
        text.setText("0");
        assertEquals(0, seekBar.getProgress());
        text.setText("");
        assertEquals(0, seekBar.getProgress());
        // The default button puts both views back to 5 screens and progress 4.
        dialog.findViewById(R.id.defaultButton).performClick();
        assertEquals("5", text.getText().toString());
        assertEquals(4, seekBar.getProgress());

        // Cancelling after moving the bar writes nothing, so the key stays absent.
        seekBar.setProgress(6);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(mPrefs.contains("autopanscreens_screens"));

        // The cancelled dialog is closed, so it is opened again; confirming progress 6 stores 7
        // screens.
        dialog = openScreensDialog(settings);
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(7, mPrefs.getInt("autopanscreens_screens", 5));
    }

    private static PreferenceActivity open() {
        // setup() runs create, start, resume and visible, so dialogs shown during start-up are
        // showing before the test looks.
        return Robolectric.buildActivity(GarvivoPreferencesActivity.class).setup().get();
    }

    private static void click(PreferenceActivity settings, String key) {
        // The preference is clicked with its screen as the list would click it, and the looper is
        // idled so work the click posts runs before the caller checks.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog openScreensDialog(PreferenceActivity settings) {
        click(settings, "autopanscreens");
        // The dialog is fetched from the preference itself and must be showing after the click.
        Dialog dialog = ((AutoPanScreensDialog) settings.findPreference("autopanscreens")).getDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }
}
