/*
 * A chat message in a wedding: a conversation id, the text, and a date, on top of the ids in
 * WeddingClass. The date is converted through Helper for storage and for display in the device
 * locale, and getUser looks up the author on every call.
 */
package app.milarix.android.messages.message;

import android.content.Context;

import app.milarix.android.WeddingClass;
import app.milarix.android.helpers.Helper;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;

import java.util.Date;

/**
 * A chat message (row of "messages") written by id_user in a conversation.
 */
public class Message extends WeddingClass {

    /**
     * Stays 0 until a conversation id is set; MessagesActivity.send sets it before adding a new
     * message.
     */
    private int id_conversation = 0;
    private String message;
    private Date date;

    public Message(Context context) {
        super(context);
    }

    /**
     * The author; an unsaved user when the row is not on this device.
     */
    public User getUser() {
        // Each call opens a UserDatabase and queries it. Falling back to a new User lets callers
        // such as notifyNewMessages call getLocaleName without a null check.
        User user = new UserDatabase(context).getOne(getIdUser(), null, null);
        return user != null ? user : new User(context);
    }

    public int getIdConversation() {
        return id_conversation;
    }

    public void setIdConversation(int id_conversation) {
        this.id_conversation = id_conversation;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public String getDateAsString() {
        return Helper.getStringFromDate(date);
    }

    public String getDateAsLocale() {
        return Helper.getDateAsLocale(context, date);
    }

    public String getTimeAsLocale() {
        return Helper.getTimeAsLocale(context, date);
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
