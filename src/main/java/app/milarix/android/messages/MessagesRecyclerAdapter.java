/*
 * Shows a conversation's messages in a RecyclerView and lets the user act on a selection of them.
 * Binding a row also advances and stores the conversation's read date, cancels that message's
 * notification, picks the row colour, sets a pending or overdue status icon against the last sync
 * time, and lists attached images, downloading any whose local file is stale. A long press adds to
 * or replaces the static selection in BaseActionMode.positions and starts, refreshes or ends the
 * shared action mode. That mode's menu depends on counts over the selection, and its send and
 * delete actions write to the local database without syncing, then call Synchronize.conversations.
 */
package app.milarix.android.messages;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.Callback;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.image.Image;
import app.milarix.android.image.ImageActivity;
import app.milarix.android.messages.conversation.Conversation;
import app.milarix.android.messages.message.Message;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;

import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessagesRecyclerAdapter extends RecyclerView.Adapter<MessagesRecyclerAdapter.ViewHolder> {

    /**
     * Fifteen seconds in milliseconds. It is the window after a message's update time during which
     * the icon is pending rather than overdue, and also the delay of the timer that switches the
     * icon.
     */
    private final static int PENDING_TIME = 15000;

    /**
     * Used on every bind to cancel the notification whose id is the shown message's id.
     */
    private final NotificationManager notificationManager;

    /**
     * Selection positions in BaseActionMode index into this list, so they refer to whatever list
     * is current.
     */
    private List<Message> messages;

    private final MessagesActivity activity;

    /**
     * Constructor of the adapter
     *
     * @param activity The activity that calls the adapter
     * @param messages The array to be shown
     */
    public MessagesRecyclerAdapter(final MessagesActivity activity, final List<Message> messages) {
        this.activity = activity;
        this.notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        this.setMessages(messages);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.message_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final Conversation conversation = this.activity.getConversation();
        final Message message = this.messages.get(position);
        final User user = message.getUser();
        // A message counts as sent when its author's id matches the logged-in user stored in
        // Settings.
        final boolean sent = user.getId() == Settings.getUser(this.activity).getId();
        // Images are looked up by message id plus the lower-cased simple class name of the
        // message, so a plain Message instance uses the key "message".
        final List<Image> images = this.activity.getDbImage().getAll(message.getId(), message.getClass().getSimpleName().toLowerCase());
        final Date messageDate = message.getDate();
        final Date conversationDate = conversation.getDateRead();

        // The read date only moves forward. Binding a message newer than the stored date advances
        // it and saves it, while binding an older one leaves it unchanged.
        if (conversationDate == null || messageDate.after(conversationDate)) {
            conversation.setDateRead(messageDate);
            this.activity.getDbConversation().setDateRead(conversation);
        }

        this.notificationManager.cancel(message.getId());

        // Background
        int background = R.color.backgroundWhite;

        // The selection colour takes precedence over the colour for sent messages. Received,
        // unselected rows keep white.
        if (BaseActionMode.positions.contains(position)) {
            background = R.color.windowBackgroundColorSelected;
        } else if (sent) {
            background = R.color.windowBackgroundColorGroup;
        }

        final int backgroundColor = ContextCompat.getColor(viewHolder.item.getContext(), background);
        viewHolder.item.setBackgroundColor(backgroundColor);

        // Image
        final Uri imageUri = FileUtils.getUri(this.activity, user);
        final Bitmap image = ImageUtils.getBitmap(imageUri, 6);

        // If no bitmap can be decoded from the user's image URI, the default cover drawable is
        // shown.
        if (image != null) {
            viewHolder.image.setImageBitmap(image);
        } else {
            viewHolder.image.setImageResource(R.drawable.ic_cover_man);
        }

        // Texts
        viewHolder.name.setText(user.getLocaleName(R.string.user_name_null));
        viewHolder.message.setText(message.getMessage());
        String dateTime = this.activity.getString(R.string.format_date_time, message.getDateAsLocale(), message.getTimeAsLocale());

        // Messages from today show only the time. Older ones use format_date_time with both the
        // locale date and the time.
        if (DateUtils.isToday(message.getDate().getTime())) {
            dateTime = message.getTimeAsLocale();
        }

        viewHolder.date.setText(dateTime);

        // Pending
        final Date synchronize = this.activity.getSynchronize();
        Long pendingSync = null;

        if (synchronize != null) {
            pendingSync = synchronize.getTime();
        }

        final long pendingDate = message.getUpdate().getTime();
        final long currentDate = Helper.getCurrentDate().getTime();

        // The tag records which message this holder last bound, so the delayed callback below can
        // tell whether the holder was recycled.
        viewHolder.status.setTag(message);

        // The status is hidden for received messages, when no sync has happened, or when the
        // update is at most 10 s after the last sync. For example, a sync at 100000 ms and an
        // update at 105000 ms give 110000 >= 105000, so it is hidden, while an update at 120000 ms
        // shows a status.
        if (!sent || (pendingSync == null)
                || (pendingSync + 10000L) >= pendingDate) {
            viewHolder.status.setVisibility(View.GONE);
        } else if (pendingDate > (currentDate - PENDING_TIME)) {
            viewHolder.status.setImageResource(R.drawable.ic_list_pending);
            viewHolder.status.setVisibility(View.VISIBLE);

            // The delayed change targets this holder's status view, so it applies only while the
            // holder still shows this message (the tag set above).
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                if (viewHolder.status.getTag() == message) {
                    viewHolder.status.setImageResource(R.drawable.ic_list_overdue);
                }
            }, PENDING_TIME);
        } else {
            viewHolder.status.setImageResource(R.drawable.ic_list_overdue);
            viewHolder.status.setVisibility(View.VISIBLE);
        }

        // Images
        viewHolder.images.removeAllViews();
        viewHolder.images.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);

        if (!images.isEmpty()) {
            for (final Image item : images) {
                final File file = item.getFile();
                final View view = View.inflate(this.activity, R.layout.image_list_item, null);
                final ImageView card = view.findViewById(R.id.image_card_image);
                final ProgressBar progress = view.findViewById(R.id.image_card_progress);

                // A local file older than the image's update time counts as stale. A missing file
                // has a lastModified of 0, so it is always fetched.
                if (file.lastModified() < item.getUpdate().getTime()) {
                    final Callback callback = (response, data) -> {
                        // The callback ignores the response and data. It only re-decodes the
                        // downloaded file and hides the spinner.
                        final Bitmap bitmap = ImageUtils.getBitmap(file, 8);
                        card.setImageBitmap(bitmap);
                        progress.setVisibility(View.GONE);
                    };

                    final boolean isDownloading = Synchronize.download(this.activity, item, callback);
                    // The spinner shows only when download reports that a transfer was started.
                    progress.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
                }

                // The current local file is shown straight away, even a stale one, until the
                // callback replaces it.
                card.setImageBitmap(ImageUtils.getBitmap(file, 8));
                card.setOnClickListener(v -> {
                    final Intent intent = new Intent(activity, ImageActivity.class);
                    intent.putExtra(Helper.EXTRA_ID, item.getId());
                    activity.startActivity(intent);
                });

                viewHolder.images.addView(view);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }


    /**
     * Change the list contents
     *
     * @param messages The array to be shown
     */
    public void setMessages(final List<Message> messages) {
        // Only the reference is swapped. The caller must notify the adapter for the rows to
        // refresh.
        this.messages = messages;
    }

    /**
     * Holds the row's views. The activity is cast from the inflating context, so rows must be
     * created within a MessagesActivity.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout item;
        private final ImageView image;
        private final TextView name;
        private final TextView message;
        private final TextView date;
        private final ImageView status;
        private final FlexboxLayout images;
        private final MessagesActivity activity;

        /**
         * This field initializer runs after super(view), so itemView is already set. The callback
         * reads ViewHolder.this.activity only when invoked, after the constructor has assigned it.
         */
        private final ActionMode.Callback ActionModeCallback = new BaseActionMode(this.itemView.getContext(), MessagesRecyclerAdapter.this, R.menu.action_mode_message) {
            @Override
            public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
                // Select-all clears the selection and adds only the logged-in user's messages. It
                // then refreshes every row and invalidates the mode so the menu is recomputed.
                this.select.setOnClickListener(view -> {
                    positions.clear();

                    for (int i = 0; i < MessagesRecyclerAdapter.this.getItemCount(); i++) {
                        if (messages.get(i).getIdUser() == Settings.getUser(ViewHolder.this.activity).getId()) {
                            positions.add(i);
                        }
                    }

                    MessagesRecyclerAdapter.this.notifyDataSetChanged();
                    mode.invalidate();
                });

                mode.setCustomView(this.layout);

                ViewHolder.this.activity.getMenuInflater().inflate(R.menu.action_mode_message, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
                super.onPrepareActionMode(mode, menu);

                // A null collaborator means no access restriction, so writing is allowed.
                final Collaborator collaborator = Settings.getUser(ViewHolder.this.activity).getCollaborator();
                final long currentTimestamp = Helper.getCurrentDate().getTime();
                // sizeSent counts own, writable messages less than a day old. sizePending counts
                // messages updated more than 15 s after the last sync. sizeEditable counts own,
                // writable messages of any age.
                int sizeSent = 0;
                int sizePending = 0;
                int sizeEditable = 0;

                final Date synchronize = ViewHolder.this.activity.getSynchronize();
                Long pendingSync = null;

                if (synchronize != null) {
                    pendingSync = synchronize.getTime();
                }

                for (final Integer position : positions) {
                    final Message message = messages.get(position);
                    final boolean sent = (message.getIdUser() == Settings.getUser(ViewHolder.this.activity).getId());
                    final long timestamp = message.getDate().getTime();
                    final long pendingDate = message.getUpdate().getTime();

                    boolean canWriteConversation = true;

                    if (collaborator != null) {
                        canWriteConversation = collaborator.hasAccessConversations(Collaborator.ACCESS_WRITE);
                    }

                    // For example, a sync at 100000 ms and an update at 120000 ms give 100000 <
                    // 105000, so the message counts as pending.
                    if ((pendingSync != null)
                            && (pendingSync < (pendingDate - PENDING_TIME))) {
                        sizePending++;
                    }

                    if (sent) {
                        if (canWriteConversation) {
                            // Messages stay editable for one day
                            if (timestamp > (currentTimestamp - DateUtils.DAY_IN_MILLIS)) {
                                sizeSent++;
                            }

                            sizeEditable++;
                        }
                    }
                }

                // All items in group 0 start hidden and are then shown by rule. For example, one
                // own message sent two hours ago with write access and no pending update shows
                // copy, edit and delete.
                menu.setGroupVisible(0, false);

                if (positions.size() == 1) {
                    menu.findItem(R.id.action_message_copy).setVisible(true);
                    menu.findItem(R.id.action_edit).setVisible((sizeSent > 0));
                }

                // When every selected message is pending, send replaces copy.
                if (positions.size() == sizePending) {
                    menu.findItem(R.id.action_message_copy).setVisible(false);
                    menu.findItem(R.id.action_messages_send).setVisible(true);
                }

                if (positions.size() == sizeEditable) {
                    menu.findItem(R.id.action_delete).setVisible(true);
                }

                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                // The long-click rules keep the selection to either one received message or only
                // the user's own messages.
                final List<Message> selectedMessages = new ArrayList<>();

                for (final Integer position : positions) {
                    selectedMessages.add(messages.get(position));
                }

                // This is the first selected message, used by copy and edit, which act on one
                // message. The null checks cover the case where none is returned.
                final Message message = Helper.getValue(selectedMessages, 0);
                // A throwaway view only satisfies the OnClickListener signature. The listeners do
                // not read it.
                final View view = new View(ViewHolder.this.activity);
                final int itemId = item.getItemId();

                if (itemId == R.id.action_message_copy && message != null) {
                    final ClipboardManager clipboard = (ClipboardManager) ViewHolder.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);

                    if (clipboard != null) {
                        final ClipData clip = ClipData.newPlainText("message", message.getMessage());
                        clipboard.setPrimaryClip(clip);

                        Helper.showToast(ViewHolder.this.activity, R.string.menu_action_message_copy_success, Toast.LENGTH_LONG);
                    }
                } else if (itemId == R.id.action_messages_send) {
                    new SendButtonListener(selectedMessages).onClick(view);
                } else if (itemId == R.id.action_edit && message != null) {
                    ViewHolder.this.activity.setItem(message);
                } else if (itemId == R.id.action_delete) {
                    new DeleteButtonListener(selectedMessages).onClick(view);
                } else {
                    // Unknown items return false and leave the mode open. Handled items close it
                    // below.
                    return false;
                }

                mode.finish();
                return true;
            }
        };

        /**
         * Constructor of the Holder
         *
         * @param view The view to be represented
         */
        ViewHolder(final View view) {
            super(view);

            this.activity = (MessagesActivity) view.getContext();
            this.item = view.findViewById(R.id.message_card_item);
            this.image = view.findViewById(R.id.message_card_image);
            this.name = view.findViewById(R.id.message_card_name);
            this.message = view.findViewById(R.id.message_card_message);
            this.date = view.findViewById(R.id.message_card_date);
            this.status = view.findViewById(R.id.message_card_status);
            this.images = view.findViewById(R.id.message_card_images);

            final View.OnLongClickListener longClickListener = v -> {
                // NO_POSITION occurs while the holder is being removed or the layout is pending,
                // so the press is ignored.
                final int position = getAdapterPosition();

                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }

                final User user = Settings.getUser(this.activity);
                final boolean sent = (messages.get(position).getIdUser() == user.getId());

                // A selected row is toggled off. If the new row is received, or the current
                // selection is received, the selection is replaced by this row alone. Otherwise
                // the row is added, so only own messages accumulate.
                if (BaseActionMode.positions.contains(position)) {
                    BaseActionMode.positions.remove(position);
                } else if (((!BaseActionMode.positions.isEmpty())
                        && (!sent
                        || (messages.get(BaseActionMode.positions.first()).getIdUser() != user.getId())))) {
                    BaseActionMode.positions.clear();
                    BaseActionMode.positions.add(position);
                } else {
                    BaseActionMode.positions.add(position);
                }

                MessagesRecyclerAdapter.this.notifyDataSetChanged();

                // The first selection starts the shared action mode. Emptying the selection
                // finishes it, and any other change invalidates it so onPrepareActionMode
                // recounts.
                if (BaseActionMode.itemMode == null) {
                    BaseActionMode.itemMode = this.activity.startSupportActionMode(this.ActionModeCallback);
                } else if (BaseActionMode.positions.isEmpty()) {
                    BaseActionMode.itemMode.finish();
                } else {
                    BaseActionMode.itemMode.invalidate();
                }

                final Vibrator vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);

                if (vibrator != null) {
                    // A 50 ms vibration confirms the long press.
                    vibrator.vibrate(50);
                }

                return true;
            };

            view.setOnLongClickListener(longClickListener);
            // The same listener also goes on the message text, so a long press on the text selects
            // the row too.
            this.message.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Runs for the send menu action on the selected messages.
     */
    private class SendButtonListener implements View.OnClickListener {

        private final List<Message> messages;

        SendButtonListener(final List<Message> messages) {
            this.messages = messages;
        }

        @Override
        public void onClick(final View view) {
            // Each selected message is written back to the local database without a sync. The rows
            // are refreshed, then one conversation sync is requested for the whole batch.
            for (final Message message : this.messages) {
                activity.getDbMessage().updateWithoutSync(message);
            }

            MessagesRecyclerAdapter.this.notifyDataSetChanged();

            Synchronize.conversations(activity);
        }
    }

    /**
     * Deletes each selected message locally without a sync, then requests a conversation sync.
     * Unlike sending, it does not refresh the adapter itself.
     */
    private class DeleteButtonListener implements View.OnClickListener {

        private final List<Message> messages;

        DeleteButtonListener(final List<Message> messages) {
            this.messages = messages;
        }

        @Override
        public void onClick(final View view) {
            for (final Message message : this.messages) {
                activity.getDbMessage().deleteWithoutSync(message);
            }

            Synchronize.conversations(activity);
        }
    }
}
