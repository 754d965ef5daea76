/*
 * Drives the lock flows from start to finish. These cover choosing a lock type in the main
 * screen's dialog, setting a PIN or pattern in its set-up screen, and opening the PIN, pattern and
 * fingerprint lock screens. Helpers type digits, draw patterns with touch events, and build each
 * started activity from its recorded intent, because Robolectric records a start without running
 * it. setUp reproduces the pause, result and resume order of a real return from a set-up screen.
 * Lock timing is steered by moving AuthBaseActivity.lastAuthTime back.
 */
package com.gardatix.chocolate.san;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardatix.chocolate.san.activity.MainActivity;
import com.gardatix.chocolate.san.activity.authontication.AuthBaseActivity;
import com.gardatix.chocolate.san.activity.authontication.lock_activities.FingerPINActivity;
import com.gardatix.chocolate.san.activity.authontication.lock_activities.LockInitiateActivity;
import com.gardatix.chocolate.san.activity.authontication.pattern_activities.FingerPatternActivity;
import com.gardatix.chocolate.san.activity.authontication.pattern_activities.InitiatePattern;
import com.gardatix.chocolate.san.util.DiaryDatabase;
import com.gardatix.chocolate.san.util.DiaryUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.function.Consumer;

import androidkeystore.AndroidKeyStoreProvider;

public class LockTest extends AppTestSupport {
    /**
     * Indexed by digit value, so DIGITS[3] is the button for 3.
     */
    private static final int[] DIGITS = {R.id.but_0, R.id.but_1, R.id.but_2, R.id.but_3, R.id.but_4,
            R.id.but_5, R.id.but_6, R.id.but_7, R.id.but_8, R.id.but_9};

    private static void press(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // Only the characters 0 to 9 map to a button; any other character indexes outside the
            // array and throws.
            screen.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    /** Draws a gesture over the pattern view's nodes, numbered 1-9 row by row. */
    private static void draw(Activity screen, int... nodes) {
        View view = screen.findViewById(R.id.lock_9_view);
        // The pattern view is treated as a square grid three cells a side, sized by its shorter
        // edge.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long now = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < nodes.length; i++) {
            // Node 6, for example, is column (6-1)%3 = 2 and row (6-1)/3 = 1, so it is touched at
            // 2.5 cells across and 1.5 cells down.
            x = ((nodes[i] - 1) % 3 + 0.5f) * cell;
            y = ((nodes[i] - 1) / 3 + 0.5f) * cell;
            // A down event on the first node, then a move over each node after it, all stamped
            // with the same time.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at the last node's point ends the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T startRequested(Class<T> screen) {
        // The requested screen is built here from that same intent, after checking that the intent
        // names the expected class.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return started;
    }

    /**
     * Picks a lock type in the dialog and runs its set-up screen, the main screen stopped behind
     * it; then the main screen comes back and takes the result, in Android's order.
     */
    private <T extends Activity> T setUp(ActivityController<MainActivity> main, int choice, Class<T> screen,
                                         Consumer<T> input) {
        // Takes the latest dialog shown, which these tests expect to be the lock choice.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        // This also removes the intent from the application's list of started activities, so a
        // later assertNull sees only starts made after the set-up.
        assertSame(request.intent, shadowOf(app).getNextStartedActivity());
        // The main screen is stopped behind the set-up screen, as it would be when that screen
        // covers it.
        main.pause().stop();
        T setUp = Robolectric.buildActivity(screen, request.intent).setup().get();
        idle();
        input.accept(setUp);
        main.restart().start();
        // The result is delivered after restart and start but before resume, the order in which
        // Android hands back a result.
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(setUp).getResultCode(),
                shadowOf(setUp).getResultIntent());
        main.resume();
        idle();
        return setUp;
    }

    @Test
    public void choosingNoneClosesTheDialogAndLaterStartsShowNoLock() {
        MainActivity main = startMain().get();
        Dialog choice = ShadowDialog.getLatestDialog();
        // Picking none closes the dialog at once, with no set-up screen.
        choice.findViewById(R.id.lock_type_none).performClick();
        assertFalse(choice.isShowing());

        // The settings button reopens the choice, which is now cancelable and has none marked.
        main.findViewById(R.id.settings_app).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertTrue(((RadioButton) settings.findViewById(R.id.lock_type_none)).isChecked());
        assertTrue(shadowOf(settings).isCancelable());
        settings.cancel();

        MainActivity again = startMain().get();
        // A second start shows no new dialog and requests no lock screen.
        assertSame(settings, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Still the six starter entries of the first run, so they are not added a second time.
        assertEquals(6, new DiaryDatabase(app).getEntries(0, 0).size());
    }

    @Test
    public void pinSetUpOnFirstRunLeavesNoDialogAndNoLockScreen() {
        ActivityController<MainActivity> main = startMain();
        Dialog choice = ShadowDialog.getLatestDialog();

        LockInitiateActivity setUp = setUp(main, R.id.lock_type_pin, LockInitiateActivity.class,
                screen -> press(screen, "12341234"));

        assertEquals(Activity.RESULT_OK, shadowOf(setUp).getResultCode());
        assertEquals("LOCKTYPE_PIN", DiaryUtils.getLockType(prefs));
        assertEquals("1234", DiaryUtils.getPin(prefs));
        // The same dialog instance, closed by the result rather than replaced by a new one.
        assertSame(choice, ShadowDialog.getLatestDialog());
        assertFalse(choice.isShowing());
        // Nothing was started after the set-up, so no lock screen asks for the PIN just chosen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backingOutOfTheSetUpKeepsTheOneDialogOpen() {
        ActivityController<MainActivity> main = startMain();
        Dialog choice = ShadowDialog.getLatestDialog();

        setUp(main, R.id.lock_type_pin, LockInitiateActivity.class, Activity::onBackPressed);

        assertSame(choice, ShadowDialog.getLatestDialog());
        // Backing out brings no lock type back, so the same dialog is still showing and still has
        // to be answered.
        assertTrue(choice.isShowing());
        assertEquals("LOCKTYPE_SET_NONE", DiaryUtils.getLockType(prefs));
        choice.findViewById(R.id.lock_type_none).performClick();
        assertFalse(choice.isShowing());
    }

    @Test
    public void pinSetUpAsksTwiceAndStartsOverOnAMismatch() {
        LockInitiateActivity setUp = Robolectric.buildActivity(LockInitiateActivity.class).setup().get();
        press(setUp, "123");
        // The back key deletes the last digit, leaving 12.
        setUp.findViewById(R.id.popup_back).performClick();
        assertEquals("12", text(setUp, R.id.popup_edit_text));
        press(setUp, "34");
        // Four digits complete the first entry, and the screen then asks for the PIN again.
        assertEquals(app.getString(R.string.re_set_pin), text(setUp, R.id.status_info));
        press(setUp, "9999");
        // A mismatch shows the error and keeps the screen open. The eight digits that follow show
        // that both entries must then be typed again.
        assertEquals(app.getString(R.string.pin_error), text(setUp, R.id.status_info));
        assertFalse(setUp.isFinishing());

        press(setUp, "56785678");
        assertTrue(setUp.isFinishing());
        // Only the PIN typed twice after the mismatch is kept.
        assertEquals("5678", DiaryUtils.getPin(prefs));
        assertTrue(AuthBaseActivity.lastAuthTime > 0); // the screen below is not locked at once
    }

    @Test
    public void patternSetUpFromTheLockButtonAsksTwiceAndLeavesNoLockScreen() {
        prefs.putBoolean("isNotFirstTime", true);
        DiaryUtils.setLockType(prefs, "LOCKTYPE_PIN");
        // Counts as just unlocked, so starting the main screen requests no lock screen.
        AuthBaseActivity.lastAuthTime = System.currentTimeMillis();
        ActivityController<MainActivity> main = startMain();
        AuthBaseActivity.lastAuthTime -= 61 * 1000; // unlocked a minute ago
        main.get().findViewById(R.id.settings_app).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // The dialog marks the lock type already in use.
        assertTrue(((RadioButton) choice.findViewById(R.id.lock_type_pin)).isChecked());

        setUp(main, R.id.lock_type_pattern, InitiatePattern.class, screen -> {
            // Three nodes, 1, 2 and 5, complete the first drawing, and the hint then asks for the
            // pattern again.
            draw(screen, 1, 2, 5);
            assertEquals(app.getString(R.string.re_drawpattern), text(screen, R.id.hint_pattern_text));
            // Clearing goes back to the first drawing.
            screen.findViewById(R.id.clear_pattern).performClick();
            assertEquals(app.getString(R.string.set_pattern), text(screen, R.id.hint_pattern_text));
            draw(screen, 1, 2, 3, 6);
            // A second drawing that differs from the first one fails, after which the pattern is
            // drawn twice from the start.
            draw(screen, 1, 2, 3);
            assertEquals(app.getString(R.string.pattern_fail), text(screen, R.id.hint_pattern_text));
            draw(screen, 1, 2, 3, 6);
            draw(screen, 1, 2, 3, 6);
        });

        assertEquals("LOCKTYPE_PATTERN", DiaryUtils.getLockType(prefs));
        // Stored as the node numbers in the order they were drawn.
        assertEquals("1236", DiaryUtils.getPatternLock(prefs));
        assertFalse(choice.isShowing());
        // No lock screen is started, even though the last unlock is over a minute old.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void thePinUnlocksAndTheLockComesBackAfterAMinute() {
        prefs.putBoolean("isNotFirstTime", true);
        DiaryUtils.setLockType(prefs, "LOCKTYPE_PIN");
        DiaryUtils.setPin(prefs, "1234");
        ActivityController<MainActivity> main = startMain();
        // The main screen requests the PIN lock at once, because a lock type is set and
        // lastAuthTime was reset to zero.
        FingerPINActivity lock = startRequested(FingerPINActivity.class);
        // In this test, with none of the fingerprint set-up used in
        // aMatchingFingerUnlocksEitherLockScreen, the finger option is marked off and its icon is
        // hidden.
        assertTrue(DiaryUtils.isFingerprintDisabled(prefs));
        assertEquals(View.GONE, lock.findViewById(R.id.finger_check_icon).getVisibility());

        press(lock, "9999");
        assertEquals(app.getString(R.string.wrong_pin), text(lock, R.id.status_info));
        // A wrong PIN also clears the digits typed so far.
        assertEquals("", ((EditText) lock.findViewById(R.id.popup_edit_text)).getText().toString());
        press(lock, "1234");
        assertTrue(lock.isFinishing());

        // Coming back to the front within the minute requests no lock.
        main.pause().stop().restart().start().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        AuthBaseActivity.lastAuthTime -= 61 * 1000; // a minute later
        main.pause().stop().restart().start().resume();
        // After the minute has passed, coming back to the front requests the lock again.
        FingerPINActivity again = startRequested(FingerPINActivity.class);

        // Backing out of the lock finishes it and starts the home screen.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void thePatternUnlocks() {
        prefs.putBoolean("isNotFirstTime", true);
        DiaryUtils.setLockType(prefs, "LOCKTYPE_PATTERN");
        DiaryUtils.setPatternLock(prefs, "1236");
        startMain();
        FingerPatternActivity lock = startRequested(FingerPatternActivity.class);

        // A wrong pattern shows its hint and keeps the lock open.
        draw(lock, 1, 4, 7);
        assertEquals(app.getString(R.string.wrong_pattern), text(lock, R.id.hint_pattern_text_unlock));
        assertFalse(lock.isFinishing());
        draw(lock, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aDeviceWithNoFingerprintServiceOpensThePinLockWithoutTheFinger() {
        // Makes the fingerprint service unavailable for the whole test.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        prefs.putBoolean("isNotFirstTime", true);
        DiaryUtils.setLockType(prefs, "LOCKTYPE_PIN");
        startMain();
        FingerPINActivity lock = startRequested(FingerPINActivity.class);
        assertTrue(DiaryUtils.isFingerprintDisabled(prefs));
        assertEquals(View.GONE, lock.findViewById(R.id.finger_check_icon).getVisibility());
    }

    @Test
    public void aMatchingFingerUnlocksEitherLockScreen() {
        // The key store provider, the detected hardware, one enrolled finger, a secure keyguard
        // and the permission are all set up before either lock screen opens, and the test expects
        // the finger icon on both.
        AndroidKeyStoreProvider.install();
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        prefs.putBoolean("isNotFirstTime", true);

        DiaryUtils.setLockType(prefs, "LOCKTYPE_PIN");
        fingerUnlocks(FingerPINActivity.class, R.id.finger_check_icon);
        AuthBaseActivity.lastAuthTime -= 61 * 1000; // a minute later
        DiaryUtils.setLockType(prefs, "LOCKTYPE_PATTERN");
        fingerUnlocks(FingerPatternActivity.class, R.id.finger_check_icon_pattern);
    }

    private ShadowFingerprintManager fingerprints() {
        // The shadow behind the fingerprint service, through which the test enrols fingerprints
        // and reports a match.
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private void fingerUnlocks(Class<? extends Activity> screen, int iconId) {
        startMain();
        Activity lock = startRequested(screen);
        ImageView icon = (ImageView) lock.findViewById(iconId);
        // The finger icon shows only with this set-up; the earlier tests, which lack it, find the
        // icon gone.
        assertEquals(View.VISIBLE, icon.getVisibility());

        fingerprints().authenticationSucceeds();
        // A match first swaps the icon to the submit image while the lock stays open.
        assertEquals(R.drawable.submit, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(lock.isFinishing());
        // Running 300 ms of main-looper time lets the delayed finish happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(lock.isFinishing());
    }
}
