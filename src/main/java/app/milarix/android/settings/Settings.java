/*
 * Caches the current user and wedding in static fields. The getters compare the cached item's id
 * with the current id from User or Wedding and reload through the refresh methods on a mismatch.
 * The refresh methods can also be called directly after an edit to replace a stale copy.
 */
package app.milarix.android.settings;

import android.content.Context;

import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.Objects;

/**
 * The current user and wedding, read once and kept until they are refreshed or the current id
 * changes. Neither is ever null: with no current one, a new unsaved item is given.
 */
public final class Settings {

    private static User user;
    private static Wedding wedding;

    private Settings() {}

    public static User getUser(Context context) {
        // idOf maps the unsaved id 0 to null, matching a null current id, so a new placeholder
        // user is not re-read on each call; a change of current id from none to 7 makes the ids
        // differ and triggers a reload.
        if (user == null || !Objects.equals(idOf(user.getId()), User.getCurrentId(context))) refreshUser(context);
        return user;
    }

    public static Wedding getWedding(Context context) {
        if (wedding == null || !Objects.equals(idOf(wedding.getId()), Wedding.getCurrentId(context))) refreshWedding(context);
        return wedding;
    }

    public static void refreshUser(Context context) {
        Integer id = User.getCurrentId(context);
        User current = id != null ? new UserDatabase(context).getOne(id, null, null) : null;
        user = current != null ? current : new User(context);
    }

    /**
     * Read through WeddingDatabase.getOne, so that premium follows the purchases table.
     */
    public static void refreshWedding(Context context) {
        Integer id = Wedding.getCurrentId(context);
        Wedding current = id != null ? new WeddingDatabase(context).getOne(id, null, null, null) : null;
        wedding = current != null ? current : new Wedding(context);
    }

    private static Integer idOf(int id) {
        return id > 0 ? id : null;
    }
}
