/*
 * Holds one user's read date for a wedding's chat, on top of the ids and flags in WeddingClass;
 * the date is kept as a Date and converted to and from text through Helper for storage.
 */
package app.milarix.android.messages.conversation;

import android.content.Context;

import app.milarix.android.WeddingClass;
import app.milarix.android.helpers.Helper;

import java.util.Date;

/**
 * The chat of a wedding (row of "conversations"); date_read is the date of the newest message
 * read on this device.
 */
public class Conversation extends WeddingClass {

    private Date date_read;

    public Conversation(Context context) {
        super(context);
    }

    public Date getDateRead() {
        return date_read;
    }

    public String getDateReadAsString() {
        return Helper.getStringFromDate(date_read);
    }

    public void setDateRead(Date date_read) {
        this.date_read = date_read;
    }
}
