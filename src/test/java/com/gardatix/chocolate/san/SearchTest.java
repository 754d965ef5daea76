/*
 * Tests SearchActivity under Robolectric against a diary seeded with four contact-like entries and
 * twelve plain notes. Typing in the search field filters the result list, tapping a row starts an
 * intent chosen by the kind of text in it, and each row's long-press menu can edit, delete or
 * share that entry. The setup saves the entries before building the activity, so the first query
 * already sees all of them. The helpers from AppTestSupport store entries, settle pending work and
 * read the texts of the visible rows.
 */
package com.gardatix.chocolate.san;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gardatix.chocolate.san.activity.EditorActivity;
import com.gardatix.chocolate.san.activity.SearchActivity;
import com.gardatix.chocolate.san.util.DiaryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

public class SearchTest extends AppTestSupport {
    private ActivityController<SearchActivity> controller;
    private EditText input;
    private RecyclerView results;

    @Before
    public void openSearch() {
        // A number inside other text, a bare number, a mail address and a web address, each later
        // reached by a different query.
        store("call 555 0100", "555 0100", "mail@example.org", "https://example.org/a");
        String[] notes = new String[12];
        for (int i = 0; i < notes.length; i++) {
            notes[i] = "note " + i;
        }
        // Twelve notes, "note 0" to "note 11", so that more entries match "note" than the list
        // shows.
        store(notes);
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        idle();
        input = (EditText) controller.get().findViewById(R.id.search_input);
        results = (RecyclerView) controller.get().findViewById(R.id.recycler_view_data);
    }

    private void type(String text) {
        input.setText(text);
        idle();
    }

    private int position(String text) {
        // Rows are found by their text because their order depends on when entries were stored;
        // the result is -1 if no row has exactly this text.
        return rows(results).indexOf(text);
    }

    @Test
    public void typingListsTheMatchesNewestFirst() {
        type("note");
        // Twelve notes match but only ten rows appear, with "note 11", the last one stored, at the
        // top: the results are capped and come newest first.
        assertEquals(10, rows(results).size());
        assertEquals("note 11", rows(results).get(0));
        type("555");
        // "555 0100" was stored after "call 555 0100", so it comes first.
        assertEquals(Arrays.asList("555 0100", "call 555 0100"), rows(results));
        type("");
        // An empty query keeps the two previous rows instead of clearing the list or listing every
        // entry.
        assertEquals(2, rows(results).size());
        type("zzz");
        assertEquals(Collections.emptyList(), rows(results));

        // Replaces "zzz" with "555" in place and sends the search action from the keyboard.
        input.getText().replace(0, 3, "555");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // This entry is stored after that search, so it can only appear if the button click
        // queries the database again.
        store("555 0199");
        controller.get().findViewById(R.id.search_button).performClick();
        assertEquals(Arrays.asList("555 0199", "555 0100", "call 555 0100"), rows(results));
    }

    @Test
    public void tappingAResultOpensItByItsType() {
        type("example");
        tapRow(results, position("mail@example.org"));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("mail@example.org", mail.getData().getSchemeSpecificPart());
        tapRow(results, position("https://example.org/a"));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/a", link.getDataString());

        type("555");
        tapRow(results, position("555 0100"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The raw text, space included, becomes the tel: data.
        assertEquals("tel:555 0100", dial.getData().toString());
        tapRow(results, position("call 555 0100"));
        // Plain text that merely contains a number starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theRowMenuEditsDeletesAndSharesAResult() {
        type("555");
        results.getLayoutManager().findViewByPosition(position("555 0100")).performLongClick();
        idle();
        chooseMenuItem(R.id.item_menu_edit);
        ShadowActivity.IntentForResult edit = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The search screen is stopped while the editor runs, and its restart below must reload
        // the results to show the edit.
        controller.pause().stop();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit.intent).setup().get();
        editor.editText.setText("555 0199");
        editor.saveView.performClick();
        controller.restart().start().resume();
        idle();
        // The edited entry keeps its place ahead of "call 555 0100".
        assertEquals(Arrays.asList("555 0199", "call 555 0100"), rows(results));

        results.getLayoutManager().findViewByPosition(position("call 555 0100")).performLongClick();
        idle();
        chooseMenuItem(R.id.item_menu_delete);
        assertEquals(Collections.singletonList("555 0199"), rows(results));
        // A new database handle confirms that the delete reached storage, not just the list.
        assertEquals(Collections.emptyList(), new DiaryDatabase(app).search("call", 10));

        // After the delete, position 0 holds the only remaining row.
        results.getLayoutManager().findViewByPosition(0).performLongClick();
        idle();
        chooseMenuItem(R.id.item_menu_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, and the entry's text rides in the wrapped
        // intent's EXTRA_TEXT.
        assertEquals("555 0199", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
