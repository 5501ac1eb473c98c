/*
 * Shows one guest as a card above a two-page pager holding details and companions, and reloads
 * everything from the databases on refresh. onCreate loads the guest by id. refreshData then fills
 * the events, groups and companions with their attendees before the pager is built, because the
 * pages read them back through getGuest, getGroups and getGuests. The add button and the card tap
 * open GuestDialogListener only for users who may write guests. The dialog's dismissal calls
 * refresh, which rereads the guest, closes the screen if it is gone, and rebuilds the pages.
 */
package app.milarix.android.guests.guest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.event.Event;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.event.attendee.AttendeeDatabase;
import app.milarix.android.guests.group.Group;
import app.milarix.android.guests.group.GroupDatabase;
import app.milarix.android.guests.guest.companion.CompanionFragment;
import app.milarix.android.guests.guest.invitation.InvitationActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.TabLayout;
import app.milarix.android.helpers.UserIcon;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One guest (extra_id): the card (a tap edits the guest), a details page with the way to the
 * invitations, and the companions page (show_companion_fragment opens it), where companions are
 * added, edited, moved and deleted.
 */
public class GuestActivity extends BaseNavigationActivity implements GuestInterface {

    /**
     * Opened once in onCreate and kept for the activity's life; GuestDialogFragment reuses
     * db_guest through getDbGuest.
     */
    private GuestDatabase db_guest;
    private EventDatabase db_event;
    private AttendeeDatabase db_attendee;
    private GroupDatabase db_group;

    private Guest guest;
    /**
     * Holds the companions of this guest only, not the guest itself, each carrying its attendees
     * after refreshData.
     */
    private List<Guest> companions = new ArrayList<>();
    private List<Event> events = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();

    private ViewPager viewPager;
    private View addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest);
        loadAds();

        db_guest = new GuestDatabase(this);
        db_event = new EventDatabase(this);
        db_attendee = new AttendeeDatabase(this);
        db_group = new GroupDatabase(this);

        // With no extra the id is -1. Whatever getOne returns, a null guest leaves the screen and
        // stops onCreate before anything reads it.
        guest = db_guest.getOne(getIntent().getIntExtra(Helper.EXTRA_ID, -1));
        if (guest == null) {
            onBackPressed();
            return;
        }
        // Must run before the adapter is set, because the pages ask the activity for groups and
        // companions when they are created.
        refreshData();

        viewPager = findViewById(R.id.guest_pager);
        TabLayout tabLayout = findViewById(R.id.guest_tabs);
        viewPager.setAdapter(new GuestPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Page 1 is the companions page; false skips the scroll animation.
        if (getIntent().getBooleanExtra(CompanionFragment.SHOW_COMPANION_FRAGMENT, false)) viewPager.setCurrentItem(1, false);

        // Companions are added on their page, by whoever may write guests
        addButton = findViewById(R.id.button_add);
        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        // No collaborator means no restriction here, while a collaborator needs guests write
        // access. The value is fixed for the life of the screen because the lambdas below capture
        // it.
        boolean write = collaborator == null || collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                addButton.setVisibility(write && position == 1 ? View.VISIBLE : View.GONE);
            }
        });
        // Also set once by hand, since the listener fires only on a later page change, not for the
        // page chosen above.
        addButton.setVisibility(write && viewPager.getCurrentItem() == 1 ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(v -> {
            // An unsaved guest of this guest: the dialog adds it as a companion
            Guest companion = new Guest(this);
            // Setting id_guest makes it a companion, so the dialog's save skips the free-wedding
            // limit. The surname and group are only starting values the user can change.
            companion.setIdGuest(guest.getId());
            companion.setSurname(guest.getSurname());
            companion.setIdGroup(guest.getIdGroup());
            // A fresh list holding one unsaved guest, so the dialog adds it rather than editing.
            new GuestDialogListener(new ArrayList<>(Collections.singletonList(companion))).onClick(v);
        });

        findViewById(R.id.guest_card).setOnClickListener(v -> {
            // Without write access the card ignores taps; with it, the dialog edits this saved
            // guest.
            if (write) new GuestDialogListener(Collections.singletonList(guest)).onClick(v);
        });
        configureCard();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called once after creation and again on every refresh with the same name.
        configureNavigationBar("GuestsActivity");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ends any open selection mode before the state is saved; refresh ends it as well.
        if (BaseActionMode.itemMode != null) BaseActionMode.itemMode.finish();
    }

    private void configureCard() {
        setTitle(guest.getLocaleFullName());
        UserIcon icon = findViewById(R.id.guest_card_image);
        icon.setBackgroundColor(guest.getColor());
        StringBuilder initials = new StringBuilder();
        // Takes the first letters of the first two non-empty words: "Ana Maria Lopez" gives "AM"
        // and "Ana" gives "A". Double spaces make empty pieces, which are skipped.
        for (String s : guest.getLocaleFullName().split(" ")) {
            if (s.isEmpty()) continue;
            initials.append(s.charAt(0));
            if (initials.length() > 1) break;
        }
        // Uppercased after the loop, so "ana lopez" shows "AL".
        icon.setTitleText(initials.toString().toUpperCase());
        ((TextView) findViewById(R.id.guest_card_name)).setText(guest.getLocaleFullName());
        ((TextView) findViewById(R.id.guest_card_note)).setText(guest.getLocaleNote(R.string.invitation_guest_note_null));
    }

    @Override
    public void refresh() {
        super.refresh();
        // refresh may arrive after the screen has started closing or before the guest has loaded;
        // in both cases only the base refresh runs.
        if (isFinishing() || guest == null) return;
        if (BaseActionMode.itemMode != null) BaseActionMode.itemMode.finish();

        // The guest may be gone meanwhile: the screen closes
        guest = db_guest.getOne(guest.getId());
        if (guest == null) {
            onBackPressed();
            return;
        }
        refreshData();
        configureCard();
        // Because getItemPosition returns POSITION_NONE, this drops both pages and builds them
        // again from the new data.
        if (viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
        configureNavigationBar("GuestsActivity");
    }

    private void refreshData() {
        // Everything is reloaded, not patched: all events, all groups and this guest's companions.
        events = db_event.getAll();
        groups = db_group.getAll();
        companions = db_guest.getCompanionsById(guest.getId());
        // All attendees are fetched and handed to GuestsActivity.groupAttendees along with the
        // companions, so each companion gets its attendee list.
        GuestsActivity.groupAttendees(companions, db_attendee.getAll(null, null, true));
    }

    /**
     * The invitations of this guest, one per event.
     */
    public void clickInvitation(View view) {
        Intent intent = new Intent(this, InvitationActivity.class);
        // If an InvitationActivity is already in the task, the activities above it are closed
        // instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Helper.EXTRA_ID, guest.getId());
        startActivity(intent);
    }

    /**
     * Package-private, so it is read only from this package, as DetailsFragment does.
     */
    Guest getGuest() {
        return guest;
    }

    public List<Event> getEvents() {
        return events;
    }

    /**
     * The companions of this guest, each with its attendees.
     */
    @Override
    public List<Guest> getGuests() {
        return companions;
    }

    @Override
    public List<Group> getGroups() {
        return groups;
    }

    @Override
    public GuestDatabase getDbGuest() {
        return db_guest;
    }

    /**
     * The details page: contacts, age, gender, group, note, and the invitations button.
     */
    public static class DetailsFragment extends Fragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Relies on being hosted by GuestActivity; the cast fails in any other activity.
            GuestActivity activity = (GuestActivity) requireActivity();
            Guest guest = activity.getGuest();
            View view = inflater.inflate(R.layout.fragment_guest_details, container, false);

            List<String> ages = Arrays.asList(getResources().getStringArray(R.array.guest_dialog_age_values));
            List<String> genders = Arrays.asList(getResources().getStringArray(R.array.guest_dialog_gender_values));
            // indexOf gives -1 for a value outside the array, and Math.max turns that into entry
            // 0, so an unknown age shows the first entry.
            int age = Math.max(ages.indexOf(guest.getAge()), 0);
            // A null gender is looked up as the empty string; a value that is not found also lands
            // on 0.
            int gender = Math.max(genders.indexOf(guest.getGender() != null ? guest.getGender() : ""), 0);
            Group group = BaseClass.findObjectInListById(activity.getGroups(), guest.getIdGroup());

            setText(view, R.id.guest_details_age, getResources().getStringArray(R.array.guest_dialog_age_entries)[age]);
            // Index 0 passes null, which hides the gender line, so a guest on the first gender
            // entry shows no gender.
            setText(view, R.id.guest_details_gender, gender > 0 ? getResources().getStringArray(R.array.guest_dialog_gender_entries)[gender] : null);
            // No group id, or one missing from the loaded list, shows the unassigned text rather
            // than hiding the line.
            setText(view, R.id.guest_details_group, group != null ? group.getLocaleName() : getString(R.string.invitation_card_group_unassigned));
            setText(view, R.id.guest_details_phone, guest.getPhone());
            setText(view, R.id.guest_details_email, guest.getEmail());
            setText(view, R.id.guest_details_address, guest.getAddress());
            // The button calls back into the activity, which opens the invitations of the current
            // guest.
            view.findViewById(R.id.guest_details_invitations).setOnClickListener(activity::clickInvitation);
            return view;
        }

        // An empty value hides its line
        private static void setText(View view, int id, String text) {
            TextView textView = view.findViewById(id);
            textView.setText(text);
            // Null and an empty string both hide the line.
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private class GuestPagerAdapter extends FragmentStatePagerAdapter {

        GuestPagerAdapter(FragmentManager manager) {
            // Only the visible page reaches the resumed state; the other is held at started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment each time; the pages take no arguments and read everything
            // from the activity.
            return position == 0 ? new DetailsFragment() : new CompanionFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.guest_tab_details : R.string.guest_tab_companions);
        }

        // Pages are rebuilt on every refresh, so edits show at once
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
