/*
 * Checks DatabaseManager's favourites table: a row stored with an int type is found and deleted
 * when that type is passed as text, and without a time nothing is saved, found or deleted.
 */
package general;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void aFavouriteStoredWithATypeIsFoundAndDeletedByThatTypeAsText() {
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        // Two rows at the same time but with types 20 and 1. The counts below show that lookup and
        // delete filter by type: one match before, none after, and one row left.
        db.createFavorite(20, "2024-05-01 10:00:00");
        db.createFavorite(1, "2024-05-01 10:00:00");

        assertEquals(1, count(db.fetchFavoriteWithCondition("20", "2024-05-01 10:00:00")));
        db.delFavorite(String.valueOf(20), "2024-05-01 10:00:00");
        assertEquals(0, count(db.fetchFavoriteWithCondition("20", "2024-05-01 10:00:00")));
        assertEquals(1, count(db.fetchFavorite()));
        db.close();
    }

    @Test
    public void withNoTimeNoFavouriteIsSavedFoundOrDeleted() {
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        // -1 means no row was inserted.
        assertEquals(-1, db.createFavorite(20, null));
        db.delFavorite("20", null);
        assertEquals(0, count(db.fetchFavoriteWithCondition("20", null)));
        assertEquals(0, count(db.fetchFavorite()));
        db.close();
    }

    /**
     * Closes each cursor after counting it, so none is left open.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
