/*
 * Shows the current wedding's chat in a list that starts at the bottom, and lets the user write a
 * new message or edit one handed in through setItem. onCreate loads or creates the user's
 * conversation row, reads all messages, hides the compose area for collaborators without write
 * access, and starts a conversations sync. refresh reloads the list from the database whenever the
 * base activity calls it. send writes to MessageDatabase, refreshes, and then syncs. The static
 * notifyNewMessages turns message ids brought by a sync into notifications.
 */
package app.milarix.android.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.helpers.utils.NotificationUtils;
import app.milarix.android.image.ImageDatabase;
import app.milarix.android.messages.conversation.Conversation;
import app.milarix.android.messages.conversation.ConversationDatabase;
import app.milarix.android.messages.message.Message;
import app.milarix.android.messages.message.MessageDatabase;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The chat of the current wedding: its messages, oldest first, and a box to write a new one or
 * edit an own one. Each change is sent with a conversations sync.
 */
public class MessagesActivity extends BaseNavigationActivity {

    /**
     * The three database helpers are created once in onCreate and are exposed through getters for
     * other code that works with this activity.
     */
    private ConversationDatabase db_conversation;
    private MessageDatabase db_message;
    private ImageDatabase db_image;

    private Conversation conversation;
    /**
     * On each refresh this list is replaced by the fresh one from getAll, and the same list object
     * is handed to the adapter.
     */
    private List<Message> messages = new ArrayList<>();
    // The own message being edited, or null for a new one
    private Message item;

    private RecyclerView recyclerView;
    private MessagesRecyclerAdapter adapter;
    private TextView noneView;
    private EditText editView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        db_conversation = new ConversationDatabase(this);
        db_message = new MessageDatabase(this);
        db_image = new ImageDatabase(this);

        // The current user's conversation holds the read date; it is made on the first visit
        conversation = db_conversation.getOne();
        // New messages copy this conversation's id in send, so the row has to exist before
        // anything can be sent.
        if (conversation == null) {
            conversation = new Conversation(this);
            db_conversation.add(conversation);
        }
        messages = db_message.getAll();

        setTitle(R.string.activity_messages_title);

        recyclerView = findViewById(R.id.messages_list);
        noneView = findViewById(R.id.messages_list_none);
        editView = findViewById(R.id.messages_edit);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // stackFromEnd keeps the end of the oldest-first list in view, so the newest messages show
        // when the list is taller than the screen.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessagesRecyclerAdapter(this, messages);
        recyclerView.setAdapter(adapter);
        // The empty-state view is shown only while there are no messages, and refresh repeats this
        // check.
        noneView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);

        // Without conversations write access nothing can be written
        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        // A null collaborator keeps the compose area; only a collaborator who lacks conversations
        // write access loses it.
        if (collaborator != null && !collaborator.hasAccessConversations(Collaborator.ACCESS_WRITE)) {
            findViewById(R.id.messages_compose).setVisibility(View.GONE);
        }
        findViewById(R.id.messages_send).setOnClickListener(view -> send());

        // Messages written elsewhere come in with the conversations sync
        Synchronize.conversations(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // itemMode is a static field on BaseActionMode; finishing it before state is saved keeps
        // an item action mode from staying open across recreation.
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // A refresh that arrives while the activity is finishing returns before touching the list
        // or its views.
        if (isFinishing()) return;

        messages = db_message.getAll();
        // getAll returns a new list, so the adapter must be given it again before
        // notifyDataSetChanged redraws every row.
        adapter.setMessages(messages);
        adapter.notifyDataSetChanged();
        noneView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        // Scrolls to the last index, so the newest message shows after every reload, including
        // after a send; for example, with 5 messages it scrolls to position 4.
        if (!messages.isEmpty()) recyclerView.scrollToPosition(messages.size() - 1);
        configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));
    }

    /**
     * Saves the text of the box as a new message, or into the message being edited, then syncs.
     */
    private void send() {
        // The text is trimmed, so a box holding only spaces sends nothing and keeps any message
        // that is being edited.
        String text = editView.getText().toString().trim();
        if (text.isEmpty()) return;

        Message message = item != null ? item : new Message(this);
        message.setMessage(text);
        // An edited message is already saved, so it keeps its conversation and date and only its
        // text changes. A new message gets the conversation id and the current date before it is
        // added.
        if (message.isSaved()) {
            db_message.update(message);
        } else {
            message.setIdConversation(conversation.getId());
            message.setDate(Helper.getCurrentDate());
            db_message.add(message);
        }

        // The edit state and the box are cleared before refresh, so the next send creates a new
        // message.
        item = null;
        editView.setText("");
        refresh();
        // The sync runs after the local write, so the change is already in the database when the
        // sync collects changed rows.
        Synchronize.conversations(this);
    }

    /**
     * Puts an own message into the box for editing; sending saves it in place.
     */
    public void setItem(Message message) {
        item = message;
        editView.setText(message.getMessage());
        // Moves the cursor to the end of the loaded text, so the user continues typing after it.
        editView.setSelection(editView.getText().length());
        editView.requestFocus();
    }

    public Conversation getConversation() {
        return conversation;
    }

    public ConversationDatabase getDbConversation() {
        return db_conversation;
    }

    public MessageDatabase getDbMessage() {
        return db_message;
    }

    public ImageDatabase getDbImage() {
        return db_image;
    }

    /**
     * The time of the last conversations sync, or null before the first one.
     */
    public Date getSynchronize() {
        // Reads the "time_conversations" preference, which is the same key that getConversations
        // in both database classes uses to pick changed rows.
        return Helper.getDateFromString(getPreferences().getString("time_conversations", null));
    }

    /**
     * Posts a notification for each message a sync brought (by id_unique) that another user wrote
     * in the current wedding after the current user's read date, unless the user turned them off.
     * The notification id is the message id, which the chat cancels when it shows the message.
     */
    public static void notifyNewMessages(Context context, Collection<String> idUniques) {
        User user = Settings.getUser(context);
        // Returns before any database work when there are no ids to check or the user has turned
        // message notifications off.
        if (idUniques.isEmpty() || !user.getNotificationMessages()) return;

        MessageDatabase dbMessage = new MessageDatabase(context);
        Conversation conversation = new ConversationDatabase(context).getOne();
        // Without a conversation there is no read date, so every message that passes the other
        // checks counts as unread.
        Date read = conversation != null ? conversation.getDateRead() : null;
        int idWedding = Settings.getWedding(context).getId();

        for (String idUnique : idUniques) {
            Message message = dbMessage.getOne(idUnique);
            // Skips messages that are missing, inactive, written by the current user, from another
            // wedding, or undated. With a read date it also skips messages not strictly after it:
            // for a read time of 10:00, a message at 10:00 is skipped and one at 10:01 is
            // notified.
            if (message == null || !message.getActive() || message.getIdUser() == user.getId()
                    || message.getIdWedding() != idWedding || message.getDate() == null
                    || (read != null && !message.getDate().after(read))) continue;

            // The message id is used both as the notification id and as the intent extra, so a
            // later sync that brings the same message replaces its notification instead of adding
            // a second one.
            new NotificationUtils(context, NotificationUtils.CHANNEL_MESSAGES)
                    .setIntent(MessagesActivity.class, null, message.getId())
                    .setContent(message.getUser().getLocaleName(R.string.user_name_null), message.getMessage())
                    .send(message.getId());
        }
    }
}
