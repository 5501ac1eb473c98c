package app.milarix.android.users.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.database.BaseDatabase;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;

public class UserDatabase extends BaseDatabase {

    public static final String TABLE = "users";

    public UserDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    /**
     * A user that is not saved yet is inserted and becomes the current user.
     */
    @Override
    public <T extends BaseClass> void update(T item) {
        if (item.isSaved()) {
            super.update(item);
        } else {
            User.setCurrentId(context, add(item));
            refreshIds();
        }
    }

    /**
     * Inserts the user as it is (not sent as changed) and makes it the current user.
     */
    @Override
    public int addWithoutSync(BaseClass item) {
        int id = super.addWithoutSync(item);
        User.setCurrentId(context, id);
        refreshIds();
        return id;
    }

    /**
     * The user with this _id, id_unique or token (the given ones must all match); null if none is
     * given or found.
     */
    public User getOne(Integer id, String idUnique, String token) {
        if (id == null && idUnique == null && token == null) return null;
        StringBuilder query = new StringBuilder("SELECT * FROM " + TABLE + " WHERE 1 = 1 ");
        List<String> args = new ArrayList<>();
        if (id != null) {
            query.append("AND _id = ? ");
            args.add(String.valueOf(id));
        }
        if (idUnique != null) {
            query.append("AND id_unique = ? ");
            args.add(idUnique);
        }
        if (token != null) {
            query.append("AND token = ? ");
            args.add(token);
        }
        query.append("ORDER BY _id DESC LIMIT 1");
        return (User) getFirst(query.toString(), args);
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        User user = (User) item;
        ContentValues values = new ContentValues();
        values.put("name", user.getName());
        values.put("gender", user.getGender());
        values.put("email", user.getEmail());
        values.put("password", user.getPassword());
        values.put("token", user.getToken());
        values.put("id_google", user.getIdGoogle());
        values.put("id_apple", user.getIdApple());
        values.put("id_facebook", user.getIdFacebook());
        values.put("partner_name", user.getPartnerName());
        values.put("partner_gender", user.getPartnerGender());
        values.put("partner_email", user.getPartnerEmail());
        values.put("mode_checklist", user.getModeChecklist());
        values.put("mode_guests", user.getModeGuests());
        values.put("mode_vendors", user.getModeVendors());
        values.put("mode_schedule", user.getModeSchedule());
        values.put("language", user.getLanguage());
        values.put("notification_messages", user.getNotificationMessages());
        values.put("notification_tasks", user.getNotificationTasks());
        values.put("notification_payments", user.getNotificationPayments());
        values.put("cellular", user.getCellular());
        return addDefaultContentValues(values, user);
    }

    @Override
    protected User getItemByCursor(Cursor cursor) {
        User item = new User(context);
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setName(cursor.getString(2));
        item.setGender(cursor.getString(3));
        item.setEmail(cursor.getString(4));
        item.setPassword(cursor.getString(5));
        item.setToken(cursor.getString(6));
        item.setIdGoogle(cursor.getString(7));
        item.setIdApple(cursor.getString(8));
        item.setIdFacebook(cursor.getString(9));
        item.setPartnerName(cursor.getString(10));
        item.setPartnerGender(cursor.getString(11));
        item.setPartnerEmail(cursor.getString(12));
        item.setModeChecklist(cursor.getString(13));
        item.setModeGuests(cursor.getString(14));
        item.setModeVendors(cursor.getString(15));
        item.setModeSchedule(cursor.getString(16));
        item.setLanguage(cursor.getString(17));
        item.setNotificationMessages(cursor.getInt(18) > 0);
        item.setNotificationTasks(cursor.getInt(19) > 0);
        item.setNotificationPayments(cursor.getInt(20) > 0);
        item.setCellular(cursor.getInt(21) > 0);
        item.setUpdate(Helper.getDateFromString(cursor.getString(22)));
        item.setActive(cursor.getInt(23) > 0);
        return item;
    }
}
