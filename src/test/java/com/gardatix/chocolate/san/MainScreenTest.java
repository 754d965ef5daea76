/*
 * Exercises the main screen the way a user would: the first-run lock choice, the All, Links and
 * Calls tabs and their lists, and adding, editing, deleting and sharing entries through the row
 * menu. It also covers paging through older entries, the header buttons, and leaving with back.
 * Results from the editor are handed back directly, in Android's order where a test needs it. The
 * main looper is drained after each action, so posted updates show.
 */
package com.gardatix.chocolate.san;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardatix.chocolate.san.activity.EditorActivity;
import com.gardatix.chocolate.san.activity.MainActivity;
import com.gardatix.chocolate.san.util.DiaryDatabase;
import com.gardatix.chocolate.san.util.DiaryUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class MainScreenTest extends AppTestSupport {

    private RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private static String text(View view, int id) {
        // Reads a text view by id inside a row or a screen.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void add(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.text_edit_box)).setText(text);
        // Types the text, then taps save; idle lets any posted list updates run.
        main.findViewById(R.id.text_save_box).performClick();
        idle();
    }

    @Test
    public void firstStartShowsTheLockChoiceOverTheStarterEntries() {
        MainActivity main = startMain().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Unlike the settings dialog, the first-run choice cannot be cancelled, so a lock type has
        // to be picked.
        assertFalse(shadowOf(dialog).isCancelable());
        // The six starter entries, in the order the list shows them.
        assertEquals(Arrays.asList("https://play.google.com/store/apps/details?id=com.gardatix.chocolate.nm",
                "contact@mail.example", "And many more coming soon", "Long click on item to edit/delete/share",
                "Share phone numbers/links into this app", "Write diary"), rows(list(main, R.id.recycler_view_data)));
    }

    @Test
    public void tabsAndPagesFollowEachOtherAndFilterTheirEntries() {
        // Skips the lock dialog and the lock screen, so the tabs can be used straight away.
        noLock();
        store("note", "https://example.org", "mail@example.org", "555 0100");
        MainActivity main = startMain().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals("All Links Calls", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());

        // Selecting a tab moves the pager to the matching page.
        tabs.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        // Calls holds both the phone number and the mail address, newest first.
        assertEquals(Arrays.asList("555 0100", "mail@example.org"), rows(list(main, R.id.recycler_view_data_calls)));

        // Moving the pager in turn selects the matching tab.
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView links = list(main, R.id.recycler_view_data_link);
        assertEquals(Collections.singletonList("https://example.org"), rows(links));
        // Rows show their time, and in All their date too.
        long time = new DiaryDatabase(app).getEntries(0, 1).get(0).getTimestamp();
        assertEquals(DiaryUtils.formatTime(time), text(row(links, 0), R.id.item_time));
        // The date is hidden in Links but shown in All, where the link is row 2, after the phone
        // and mail entries.
        assertEquals(View.GONE, row(links, 0).findViewById(R.id.item_date).getVisibility());
        View allRow = row(list(main, R.id.recycler_view_data), 2);
        assertEquals(View.VISIBLE, allRow.findViewById(R.id.item_date).getVisibility());
        assertEquals(DiaryUtils.formatDate(time), text(allRow, R.id.item_date));

        // The row menu there edits through the editor, and the result comes back to this tab.
        tapRow(links, 0);
        // Tapping a row opens its menu, and the edit item starts the editor for a result.
        chooseMenuItem(R.id.item_menu_edit);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit.intent).setup().get();
        editor.editText.setText("https://example.org/changed");
        editor.saveView.performClick();
        // The result is handed back directly, and both the Links list and the database then show
        // the new text.
        shadowOf(main).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        assertEquals(Collections.singletonList("https://example.org/changed"), rows(links));
        assertEquals(Collections.singletonList("https://example.org/changed"), stored(1));
    }

    @Test
    public void addedEntriesShowFirstAndCanBeDeletedAtOnce() {
        noLock();
        MainActivity main = startMain().get();
        RecyclerView all = list(main, R.id.recycler_view_data);

        add(main, "first note");
        add(main, "https://example.org");
        // Saving an empty text stores nothing.
        add(main, "");
        assertEquals(Arrays.asList("https://example.org", "first note"), rows(all));
        // The box is emptied after a save.
        assertEquals("", ((EditText) main.findViewById(R.id.text_edit_box)).getText().toString());
        assertEquals(Arrays.asList("https://example.org", "first note"), stored(0));

        // The added entry carries its row id, so deleting it before any reload removes its row.
        tapRow(all, 1);
        // Row 1 is the older entry, first note, because new entries show first.
        chooseMenuItem(R.id.item_menu_delete);
        assertEquals(Collections.singletonList("https://example.org"), rows(all));
        assertEquals(Collections.singletonList("https://example.org"), stored(0));
    }

    @Test
    public void editingAnEntryStoresItAndShowsItInItsRow() {
        noLock();
        store("first note", "second note");
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        RecyclerView all = list(main, R.id.recycler_view_data);

        tapRow(all, 1);
        chooseMenuItem(R.id.item_menu_edit);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1005, edit.requestCode);
        // The main screen stops while the editor covers it, then restarts before the result
        // arrives and resumes after it, in Android's order.
        controller.pause().stop();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit.intent).setup().get();
        // The editor opens with the tapped row's text, the older note.
        assertEquals("first note", editor.editText.getText().toString());

        editor.editText.setText("");
        editor.saveView.performClick();
        // An empty text is refused, and the editor stays open.
        assertFalse(editor.isFinishing());

        editor.editText.setText("changed note");
        editor.saveView.performClick();
        assertTrue(editor.isFinishing());
        controller.restart().start();
        shadowOf(main).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.resume();
        idle();
        // The edited entry keeps its place below the newer one, both in the list and in storage.
        assertEquals(Arrays.asList("second note", "changed note"), rows(all));
        assertEquals(Arrays.asList("second note", "changed note"), stored(0));
    }

    @Test
    public void sharingAnEntrySendsItsTextThroughAChooser() {
        noLock();
        store("555 0100");
        MainActivity main = startMain().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle();

        // On the Calls tab, the stored number is the only row.
        tapRow(list(main, R.id.recycler_view_data_calls), 0);
        chooseMenuItem(R.id.item_menu_share);
        // Share starts a chooser that wraps the share intent, and that intent's text is the
        // entry's text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("555 0100", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theAllTabShowsTwentyEntriesThenTheNextPageOnScrolling() {
        noLock();
        String[] texts = new String[25];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "entry " + i;
        }
        store(texts);
        MainActivity main = startMain().get();
        RecyclerView all = list(main, R.id.recycler_view_data);
        // Only the first page of 20 entries is loaded at the start.
        assertEquals(20, all.getAdapter().getItemCount());

        // The long scroll makes the list load the remaining five entries.
        all.scrollBy(0, -100000);
        idle();
        assertEquals(25, all.getAdapter().getItemCount());
        // The oldest entry comes last.
        assertEquals("entry 0", rows(all).get(24));
    }

    @Test
    public void headerButtonsOpenTheStoreAndBackTwiceLeaves() {
        noLock();
        MainActivity main = startMain().get();

        // Sharing the app sends a chooser whose text ends with this package's details link.
        main.findViewById(R.id.share_app).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.gardatix.chocolate.san"));
        // Rating opens the app's page directly, with no chooser.
        main.findViewById(R.id.rate_app).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.gardatix.chocolate.san", rate.getDataString());
        // This button opens the page of another package.
        main.findViewById(R.id.nbubble_link).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.gardatix.chocolate.nm.premium",
                shadowOf(main).getNextStartedActivity().getDataString());

        // The first back only shows a toast.
        main.onBackPressed();
        assertEquals("Press Back Again to Exit.", ShadowToast.getTextOfLatestToast());
        // After 3.1 seconds the first press no longer counts, so the next back shows the toast
        // again instead of leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A back within that time leaves: the screen finishes, and the home screen is started.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Nothing else was started after that.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
