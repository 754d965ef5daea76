/*
 * Checks the storage and paging rules that sit below the screens: how entries are typed, how
 * search matches, and when the endless scroll listener asks for pages.
 */
package com.gardatix.chocolate.san;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.gardatix.chocolate.san.model.DiaryEntry;
import com.gardatix.chocolate.san.util.DiaryDatabase;
import com.gardatix.chocolate.san.util.EndlessRecyclerOnScrollListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiaryRulesTest extends AppTestSupport {

    @Test
    public void entriesAreTypedWhenStoredAndAgainWhenEdited() {
        store("note", "https://example.org", "Mail@Example.org", "+1 555 0100");
        DiaryDatabase db = new DiaryDatabase(app);
        List<DiaryEntry> all = db.getEntries(0, 0);
        // Lists run newest first, so the phone number comes first with type 3 and the plain note
        // last with 0. Flag 1 then returns only the link, and flag 5 returns the phone and mail
        // entries.
        assertEquals(Arrays.asList(3, 2, 1, 0), Arrays.asList(all.get(0).getType(), all.get(1).getType(),
                all.get(2).getType(), all.get(3).getType()));
        assertEquals(Arrays.asList("https://example.org"), stored(1));
        assertEquals(Arrays.asList("+1 555 0100", "Mail@Example.org"), stored(5));

        // all.get(3) is the oldest entry, the note. Editing it into a link retypes it, and it
        // comes after the other link because the order still follows the timestamp.
        db.updateEntry("https://example.com", all.get(3).getId());
        assertEquals(Arrays.asList("https://example.org", "https://example.com"), stored(1));
    }

    @Test
    public void searchTakesTheQueryLiterallyAndKeepsToTheLimit() {
        store("100% sure", "100 percent", "it's here");
        DiaryDatabase db = new DiaryDatabase(app);
        // The percent sign and the apostrophe are matched as plain characters, not as patterns or
        // quotes.
        assertEquals(Arrays.asList("100% sure"), texts(db.search("0%", 10)));
        assertEquals(Arrays.asList("it's here"), texts(db.search("it's", 10)));
        // Both entries contain 100, and the limit of one keeps only the newer of them.
        assertEquals(Arrays.asList("100 percent"), texts(db.search("100", 1)));
    }

    @Test
    public void theScrollListenerAsksForEachPageOnceAndStartsOverWhenTheListShrinks() {
        // The last visible item is always five before the end, so each scroll is seen as near the
        // bottom.
        final int[] items = {20};
        LinearLayoutManager manager = new LinearLayoutManager(app) {
            @Override
            public int getItemCount() {
                return items[0];
            }

            @Override
            public int findLastVisibleItemPosition() {
                return items[0] - 5;
            }
        };
        final List<Integer> pages = new ArrayList<>();
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                pages.add(page);
            }
        };

        // A second scroll at the same count asks for nothing, and growing to 40 asks for page 2.
        // The shrink to 6 and the growth to 26 together bring exactly one more request, for page 1
        // again.
        listener.onScrolled(null, 0, 0);
        listener.onScrolled(null, 0, 0);
        items[0] = 40;
        listener.onScrolled(null, 0, 0);
        items[0] = 6;
        listener.onScrolled(null, 0, 0);
        items[0] = 26;
        listener.onScrolled(null, 0, 0);
        assertEquals(Arrays.asList(1, 2, 1), pages);
    }
}
