/*
 * Base class for the app's Robolectric tests. Each test starts from a process with no app
 * singletons, then uses these helpers to store entries, start the main screen and act on its lists
 * and row menu. Stored entries get rising timestamps from one counter per test. Every action ends
 * by draining the main looper, so posted work has run before the test asserts.
 */
package com.gardatix.chocolate.san;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatix.chocolate.san.activity.MainActivity;
import com.gardatix.chocolate.san.activity.authontication.AuthBaseActivity;
import com.gardatix.chocolate.san.model.DiaryEntry;
import com.gardatix.chocolate.san.util.AppPrefs;
import com.gardatix.chocolate.san.util.DiaryDatabase;
import com.gardatix.chocolate.san.util.DiaryUtils;
import com.gardatix.chocolate.san.util.MainThreadBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the app's tests share: a fresh process state for each test, and a user's actions. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected Application app;
    protected AppPrefs prefs;
    /**
     * Starts 1000 seconds in the past, and each stored entry adds one second, so every entry is
     * strictly newer than the one before.
     */
    private long time = System.currentTimeMillis() - 1000000;

    @Before
    public void freshProcess() throws Exception {
        // The app's singletons and statics outlive one Robolectric test, as they would outlive
        // one start of the app; each test is a new install.
        for (Class<?> type : new Class<?>[]{AppPrefs.class, MainThreadBus.class}) {
            // The field must be a static named instance, or getDeclaredField or set throws and
            // every test fails in setup.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Cleared as well, so an unlock in one test cannot spare the next test its lock screen.
        AuthBaseActivity.lastAuthTime = 0L;
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
    }

    /** Past the first run, with no lock chosen: the main screen opens straight away. */
    protected void noLock() {
        prefs.putBoolean("isNotFirstTime", true);
        DiaryUtils.setLockType(prefs, "LOCKTYPE_NONE");
    }

    /** Stores the texts as entries, each newer than the one before. */
    protected void store(String... texts) {
        DiaryDatabase db = new DiaryDatabase(app);
        for (String text : texts) {
            DiaryEntry entry = new DiaryEntry();
            entry.setText(text);
            // Advanced before use: the first entry is one second past the start, the next two
            // seconds past it, and so on.
            entry.setTimestamp(time += 1000);
            db.insertEntry(entry);
        }
    }

    protected static List<String> texts(List<DiaryEntry> entries) {
        List<String> texts = new ArrayList<>();
        for (DiaryEntry entry : entries) {
            texts.add(entry.getText());
        }
        return texts;
    }

    /**
     * The texts the database returns for a flag; DiaryRulesTest shows 0 returning all entries and
     * 1 returning links.
     */
    protected List<String> stored(int flag) {
        return texts(new DiaryDatabase(app).getEntries(0, flag));
    }

    protected ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains the main looper, so anything the start posted has run before the test looks.
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row of a list, as its adapter binds it. */
    protected static View row(RecyclerView list, int position) {
        // A fresh holder rather than the one on screen, so any position can be read, even one that
        // is not laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of a list's rows in order. */
    protected static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Goes over every adapter item, not just the rows that are laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(R.id.item_text)).getText().toString());
        }
        return texts;
    }

    /** Taps a shown row. */
    protected static void tapRow(RecyclerView list, int position) {
        // The row must be laid out, because findViewByPosition returns null for a row that is not,
        // and the click then throws.
        list.getLayoutManager().findViewByPosition(position).performClick();
        idle();
    }

    /** Picks an item of the row menu that is showing. */
    protected void chooseMenuItem(int id) {
        // The menu is the latest popup window's content; if no item has the id, nothing is clicked
        // and the looper is still drained.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) {
                menu.performItemClick(null, i, 0);
            }
        }
        idle();
    }
}
