/*
 * Shows the device's contacts as a tappable list and returns the chosen ones. onCreate reads all
 * contacts once into contacts, which the adapter both shows and changes: a tap flips a contact's
 * selected flag and rebinds that row. Save gathers the flagged contacts, in list order, into the
 * result intent and finishes the activity.
 */
package app.milarix.android.helpers.pickers.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.UserIcon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's contacts (READ_CONTACTS is granted by the caller); the ones tapped are
 * returned on save as "extra_value", an ArrayList of Contact.
 */
public class ContactsPickerActivity extends BaseActivity {

    /**
     * Shared by the adapter and the save button. It is filled once in onCreate and never reloaded.
     */
    private final List<Contact> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker_contacts);
        setTitle(R.string.activity_picker_contacts_title);

        contacts.addAll(readContacts());
        // The empty hint shows only when no contact was read, which includes a query that returns
        // no cursor.
        findViewById(R.id.contacts_list_none).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = findViewById(R.id.contacts_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ContactsAdapter());

        findViewById(R.id.toolbar_save).setOnClickListener(v -> {
            ArrayList<Contact> selected = new ArrayList<>();
            for (Contact contact : contacts) {
                if (contact.getSelected()) selected.add(contact);
            }
            // Stored under Helper.EXTRA_VALUE. If nothing was tapped, an empty list is still
            // returned with RESULT_OK.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Helper.EXTRA_VALUE, selected));
            finish();
        });
    }

    /**
     * One pass over the contacts' data rows: the structured name, the first phone, e-mail and
     * postal address of each contact, in the order of the display names.
     */
    private List<Contact> readContacts() {
        // Keyed by contact id in first-seen order. Because rows arrive sorted by display name,
        // contacts come out in that order, and the several rows of one contact merge into one
        // Contact.
        Map<Long, Contact> map = new LinkedHashMap<>();
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3};
        // The four placeholders are bound to the four MIME types in args, so no other data kinds
        // are fetched.
        String selection = ContactsContract.Data.MIMETYPE + " IN (?, ?, ?, ?)";
        String[] args = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
        // try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, args,
                ContactsContract.Data.DISPLAY_NAME + " ASC")) {
            // A null cursor gives an empty list instead of failing.
            if (cursor == null) return new ArrayList<>();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Contact contact = map.get(id);
                if (contact == null) {
                    contact = new Contact();
                    map.put(id, contact);
                }
                String type = cursor.getString(1);
                String data = cursor.getString(2);
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                    // data2 is the given name, data3 the family name
                    contact.setName(cursor.getString(3));
                    contact.setSurname(cursor.getString(4));
                    // Falls back to DATA1, the display name, when neither name part is set.
                    if (contact.getName() == null && contact.getSurname() == null) contact.setName(data);
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
                    // Only the first row of each kind is kept. Later phones, e-mails and addresses
                    // of the same contact are ignored.
                    if (contact.getPhone() == null) contact.setPhone(data);
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
                    if (contact.getEmail() == null) contact.setEmail(data);
                } else if (contact.getAddress() == null) {
                    contact.setAddress(data);
                }
            }
        }
        return new ArrayList<>(map.values());
    }

    private class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_guest_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Contact contact = contacts.get(position);
            // The shown name falls back from the full name to the phone, then to a string
            // resource.
            String name = contact.getFullName().isEmpty() ? (contact.getPhone() != null ? contact.getPhone() : getString(R.string.user_name_null)) : contact.getFullName();
            holder.name.setText(name);
            // The icon shows the shown name's first character in upper case.
            holder.icon.setTitleText(name.substring(0, 1).toUpperCase());
            // The icon colour depends only on the row position, not on the contact.
            holder.icon.setBackgroundColor(Helper.getColor(position));
            holder.itemView.setBackgroundColor(ContextCompat.getColor(ContactsPickerActivity.this,
                    contact.getSelected() ? R.color.windowBackgroundColorGroup : R.color.backgroundWhite));
            // INVISIBLE keeps the indicator's space, so a row's layout does not shift when it is
            // toggled.
            holder.indicator.setVisibility(contact.getSelected() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final UserIcon icon;
            private final TextView name;
            private final View indicator;

            ViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.guest_card_icon);
                name = view.findViewById(R.id.guest_card_name);
                indicator = view.findViewById(R.id.guest_card_indicator);
                // A tap flips the flag on the shared list entry and rebinds only that row. A
                // holder with no adapter position, as during layout changes, drops the tap.
                view.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    contacts.get(position).setSelected(!contacts.get(position).getSelected());
                    notifyItemChanged(position);
                });
            }
        }
    }
}
