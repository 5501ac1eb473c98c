/*
 * Lets the user pick guests for one event, whose id comes in the launching intent, and returns the
 * chosen guest ids to the caller. onCreate loads the event and fills the list through refreshData.
 * refreshData reads every guest, the event's attendees and the groups from the databases, and
 * carries earlier selections over by guest id into the static guests list. The adapter and the
 * GuestInterface getters share that list. The search field filters the adapter, refresh reloads
 * everything but keeps the search text, and the save button packs the selected ids into the
 * result. Guests are added by hand or from contacts, which runs through the permission request,
 * the contacts picker and onActivityResult in that order.
 */
package app.milarix.android.helpers.pickers.guests;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.event.Event;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.guests.event.attendee.AttendeeDatabase;
import app.milarix.android.guests.group.Group;
import app.milarix.android.guests.group.GroupDatabase;
import app.milarix.android.guests.group.GroupInterface;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestDatabase;
import app.milarix.android.guests.guest.GuestDialogFragment;
import app.milarix.android.guests.guest.GuestDialogListener;
import app.milarix.android.guests.guest.GuestInterface;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Permission;
import app.milarix.android.helpers.fastscroll.FastScrollDecoration;
import app.milarix.android.helpers.fastscroll.FastScrollRecyclerView;
import app.milarix.android.helpers.pickers.contacts.Contact;
import app.milarix.android.helpers.pickers.contacts.ContactsPickerActivity;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements GuestInterface and GroupInterface by handing out its own databases and lists, so
 * guest and group code given this activity works on the same data the picker shows.
 */
public class GuestsPickerActivity extends BaseActivity implements GuestInterface, GroupInterface {

    /**
     * Loaded from the intent id in onCreate and read again in refresh, which closes the screen if
     * the event is gone.
     */
    private Event event = null;

    private EventDatabase db_event;
    private GuestDatabase db_guest;
    private AttendeeDatabase db_attendee;
    private GroupDatabase db_group;

    /**
     * Static, so it outlives one instance: refreshData reads it to restore earlier selections
     * before replacing it, and onBackPressed resets it to an empty list. The adapter holds the
     * same Guest objects, so a selection toggled there is seen here.
     */
    private static List<Guest> guests = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();

    protected FastScrollRecyclerView recyclerView;
    private TextView noneView;
    private EditText searchField;

    private Drawable searchClearIcon;
    private TextView addButton;
    /**
     * Kept so onResume can remove the listener added on the previous resume before it adds a new
     * one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code matches showContactsPicker. Each returned contact becomes a new Guest
        // that is not yet stored, and the dialog gets the whole batch.
        if (requestCode == Helper.RESULT_CONTACT && resultCode == RESULT_OK && data != null) {
            ArrayList<Contact> contacts = data.getParcelableArrayListExtra(Helper.EXTRA_VALUE);
            if (contacts != null) {
                // A local list that shadows the static guests field; it is only handed to the
                // dialog.
                List<Guest> guests = new ArrayList<>();
                for (Contact contact : contacts) {
                    Guest guest = new Guest(this);
                    guest.setName(contact.getName());
                    guest.setSurname(contact.getSurname());
                    guest.setPhone(contact.getPhone());
                    guest.setEmail(contact.getEmail());
                    guest.setAddress(contact.getAddress());
                    guests.add(guest);
                }

                if (!guests.isEmpty()) {
                    // show dialog
                    FragmentManager fm = getSupportFragmentManager();
                    GuestDialogFragment guestDialogFragment = new GuestDialogFragment(guests);
                    guestDialogFragment.show(fm, "GuestDialogFragment");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picker_guests);

        // databases
        db_event = new EventDatabase(this);
        db_guest = new GuestDatabase(this);
        db_attendee = new AttendeeDatabase(this);
        db_group = new GroupDatabase(this);

        // layout elements
        recyclerView = findViewById(R.id.guests_list);
        searchField = findViewById(R.id.guests_filters_search);
        noneView = findViewById(R.id.guests_list_none);
        ImageButton saveButton = findViewById(R.id.toolbar_save);
        addButton = findViewById(R.id.button_add);

        // get bundles
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // set selected event
            int eventId = extras.getInt(Helper.EXTRA_ID, -1);
            if (eventId != -1) event = this.db_event.getOne(eventId);

            if (event == null) {
                // Returns right away so no view or list setup runs without an event.
                onBackPressed();
                return;
            }
        }
        else {
            onBackPressed();
            return;
        }

        // set init data
        this.refreshData();
        this.setTitle(R.string.activity_picker_guests_title);

        GuestsPickerRecyclerAdapter adapter = new GuestsPickerRecyclerAdapter(this, guests);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ImageUtils.getDrawable(this, R.drawable.divider_horizontal));
        recyclerView.addItemDecoration(divider);
        recyclerView.refresh();

        // refresh the fast scroller when the adapter data changes
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                recyclerView.refresh();
            }
        });

        // add fast scroll headers and indicator
        recyclerView.addItemDecoration(new FastScrollDecoration(this));

        // search and clear box
        this.configureSearchField();

        // save button click listener
        saveButton.setOnClickListener(v -> {
            // Comes from the adapter's unfiltered list, so selected guests hidden by the current
            // search still count.
            List<Guest> guests = adapter.getSelectedGuests();

            List<Integer> ids = new ArrayList<>();
            for (Guest guest : guests)
                ids.add(guest.getId());

            // Unboxed into an int array for the result extra; an empty selection still returns
            // RESULT_OK with a zero-length array.
            int[] intValues = new int[ids.size()];
            for(int i = 0; i < ids.size(); i++)
                intValues[i] = ids.get(i);


            Intent resultIntent = new Intent();
            resultIntent.putExtra(Helper.EXTRA_VALUE, intValues);
            setResult(RESULT_OK, resultIntent);
            // Finishes the screen and clears the static list, so the next picker starts with
            // nothing selected.
            onBackPressed();

            if (!ids.isEmpty()) {
                // Zero animation ids turn off the exit transition when guests were picked.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // add_button visibility listener
        final View rootView = findViewById(android.R.id.content);
        // One listener: the one of the last resume is replaced.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        // Treats any positive gap between the root height and the visible frame plus status and
        // action bars as an open keyboard. Example: root 2000 px, status bar 60, action bar 150
        // and visible frame 1790 give 0, so the add button shows; with the keyboard up the frame
        // is 1000, the gap is 790 and the button is hidden.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = () -> {

            final Rect frame = new Rect();
            final Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(frame);

            // status bar
            int statusBarHeight = frame.top - window.findViewById(android.R.id.content).getTop();

            // action bar
            TypedValue tv = new TypedValue();
            // The theme's actionBarSize in pixels, or 0 when the theme does not resolve it.
            int actionBarHeight = this.getTheme().resolveAttribute(
                    android.R.attr.actionBarSize, tv, true
            ) ? TypedValue.complexToDimensionPixelSize(
                    tv.data, getResources().getDisplayMetrics()
            ) : 0;

            final Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int heightDiff = rootView.getRootView().getHeight() - statusBarHeight - actionBarHeight - (r.bottom - r.top);
            // Hiding happens at once; showing is posted to the main looper, so it runs after the
            // current layout pass.
            if (heightDiff > 0) addButton.setVisibility(View.GONE);
            else new Handler(Looper.getMainLooper()).post(() -> addButton.setVisibility(View.VISIBLE));
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super, which finishes the activity; dropping the static list keeps a later
        // picker from restoring these selections.
        GuestsPickerActivity.guests = new ArrayList<>();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1 is the request code that clickAddGuest passes to Permission.requestPermission; only
        // the first grant result is checked.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.showContactsPicker();
            } else {
                Helper.showToast(this, R.string.app_permission_deny, Toast.LENGTH_LONG);
            }
        }
    }

    private void showContactsPicker() {
        Intent addIntent = new Intent(this, ContactsPickerActivity.class);
        addIntent.putExtra(BaseNavigationActivity.ACTIVITY_NAME, "GuestsActivity");
        // The result comes back in onActivityResult under Helper.RESULT_CONTACT.
        startActivityForResult(addIntent, Helper.RESULT_CONTACT);
    }

    /**
     * Configure search field
     */
    private void configureSearchField() {

        // extract drawable "clear icon" from search field
        searchClearIcon = searchField.getCompoundDrawables()[2];

        // Index 2 of getCompoundDrawables is the right-hand drawable. It was saved above so it can
        // be put back, and removing it here means an empty field starts without it.
        this.toggleSearchFieldIcon(false);

        // set search field listener
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while there is text and filters the adapter again on
                // every change; trimming means spaces at either end don't affect matches.
                toggleSearchFieldIcon(s.length() > 0);

                // search
                GuestsPickerRecyclerAdapter adapter = (GuestsPickerRecyclerAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.search(s.toString().trim());
                }
            }
        });

        // set listener for "clear icon" click
        searchField.setOnTouchListener((v, event) -> {
            // A tap counts as hitting the clear icon when its raw x is at or past the field's
            // right edge minus its right padding minus the icon width. The null check means taps
            // do nothing while the icon is hidden.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Drawable clearIcon = searchField.getCompoundDrawables()[2];
                if (clearIcon != null) {
                    int clearIconStart = (searchField.getRight() - searchField.getPaddingRight() - clearIcon.getBounds().width());
                    if (event.getRawX() >= clearIconStart) {
                        // Setting empty text also fires afterTextChanged, which searches with an
                        // empty string and restores the full list.
                        searchField.setText("");
                        toggleSearchFieldIcon(false);
                        // Long click is turned off after clearing and turned back on by the focus
                        // listener below.
                        searchField.setLongClickable(false);
                        Helper.hideKeyboard(this, searchField);
                        // Returning true consumes the tap, so the field does not handle it as
                        // well.
                        return true;
                    }
                }
            }
            return false;
        });

        // set listener for focus
        searchField.setOnFocusChangeListener((v, hasFocus) -> searchField.setLongClickable(true));
    }

    /**
     * Set/unset "clear icon" to search field
     */
    private void toggleSearchFieldIcon(boolean enabled) {
        // Passing null removes the right drawable; the left, top and bottom drawables are passed
        // back unchanged.
        Drawable icon = enabled ? searchClearIcon : null;

        searchField.setCompoundDrawables(searchField.getCompoundDrawables()[0], searchField.getCompoundDrawables()[1], icon, searchField.getCompoundDrawables()[3]);
    }

    @Override
    public void refresh() {
        super.refresh();

        // A finishing activity may already have cleared the static list, so nothing is reloaded.
        if (isFinishing()) return;

        // refresh set list
        event = this.db_event.getOne(event.getId());
        if (event == null) {
            onBackPressed();
            return;
        }

        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        // A collaborator without write access to guests cannot pick, so the picker closes; a user
        // with no collaborator has no such limit.
        if (collaborator != null && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE)) {
            onBackPressed();
            return;
        }

        // refresh data
        this.refreshData();

        // reload data to adapter
        GuestsPickerRecyclerAdapter adapter = (GuestsPickerRecyclerAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // Passing the current search text keeps the reloaded list filtered the same way.
            adapter.setGuests(guests, searchField.getText().toString());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refresh data
     */
    public void refreshData() {

        // refresh data
        List<Guest> current_guests = this.db_guest.getAll();
        List<Attendee> attendees = this.db_attendee.getAll(event.getId(), null, true);
        this.groups = this.db_group.getAll();

        // group attendees and guests
        GuestsActivity.groupAttendees(current_guests, attendees);

        // select previous selected guests
        for (Guest g : current_guests) {
            // A selection is restored only when the same id was selected in the old static list
            // and the guest has no attendees, so a guest who has become an attendee loses the
            // selection.
            for (Guest previous : guests) {
                List<Attendee> guest_attendees = g.getAttendees();

                if (g.getId() == previous.getId() && previous.getSelected() && guest_attendees.isEmpty()) {
                    g.setSelected(true);
                }
            }
        }

        // Replaces the shared list; the adapter keeps the old one until refresh passes this one to
        // setGuests.
        GuestsPickerActivity.guests = current_guests;

        // set visibility
        noneView.setVisibility(current_guests.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Click "add contact"
     */
    public void clickAddGuest(View view) {
        // which is the index of the chosen item in contact_add_options: 0 adds a guest by hand and
        // 1 imports from contacts.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch(which) {
                case 0:
                    new GuestDialogListener().onClick(new View(this));
                    break;

                case 1:
                    // Companions are left out of the count, so the free limit is 20 main guests;
                    // at 20 or more, a non-premium wedding gets the premium prompt and no import.
                    List<Guest> guests = GuestsActivity.getGuestsWithoutCompanions(GuestsPickerActivity.guests);
                    if (!Settings.getWedding(this).isPremium() && guests.size() >= 20) {
                        premiumGeneral("limit");
                        break;
                    }

                    // check permissions
                    String[] permissions = Permission.PERMISSIONS_CONTACT;
                    // When the permission is already granted the picker opens at once; otherwise
                    // onRequestPermissionsResult opens it after the user answers.
                    if (Permission.requestPermission(this, permissions, 1)) {
                        showContactsPicker();
                    }
                    break;
            }

            // Runs for both options, including after the limit check breaks out.
            dialog.dismiss();
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.contact_add_options, listener).show();
    }

    @Override
    public GuestDatabase getDbGuest() {
        return this.db_guest;
    }

    @Override
    public GroupDatabase getDbGroup() {
        return this.db_group;
    }

    @Override
    public List<Guest> getGuests() {
        // Returns the static list, so callers see whatever refreshData last loaded.
        return GuestsPickerActivity.guests;
    }

    @Override
    public List<Group> getGroups() {
        return this.groups;
    }
}
