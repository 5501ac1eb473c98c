/*
 * Holds one contact for the picker: name, starred flag, photo and thumbnail URIs, emails, phone
 * numbers, a selection flag, and a background color from Helper.getColor chosen at construction.
 * Equality and hash use only the id, while compareTo orders by display name, so two contacts can
 * compare as 0 without being equal. The email and phone getters return the live lists, which
 * callers fill directly.
 */
package app.milarix.android.helpers.pickers.contact;

import android.net.Uri;

import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;

public class Contact implements Comparable<Contact> {

    private final long id;
    private String displayName;
    private boolean starred;
    private Uri photo;
    private Uri thumbnail;
    /**
     * Start empty and are never replaced, so callers add to the instances the getters return.
     */
    private List<String> emails = new ArrayList<>();
    private List<ContactPhoneNumber> phoneNumbers = new ArrayList<>();
    private boolean isSelected;
    private int backgroundColor;

    Contact(long id) {
        this.id = id;
        this.backgroundColor = Helper.getColor();
    }

    public long getId() {
        return this.id;
    }

    String getDisplayName() {
        return this.displayName;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    boolean isStarred() {
        return this.starred;
    }

    void setStarred(boolean starred) {
        this.starred = starred;
    }

    public Uri getPhoto() {
        return this.photo;
    }

    public void setPhoto(Uri photo) {
        this.photo = photo;
    }

    Uri getThumbnail() {
        return thumbnail;
    }

    void setThumbnail(Uri thumbnail) {
        this.thumbnail = thumbnail;
    }

    List<String> getEmails() {
        return emails;
    }

    List<ContactPhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Orders by display name, while equality uses the id. Contacts without a name come first.
     */
    @Override
    public int compareTo(Contact another) {
        if (this.displayName != null && another.displayName != null) {
            return this.displayName.compareTo(another.displayName);
        } else {
            // One side has no name, e.g. this null and another named gives 0-1=-1, so this sorts
            // first; two nulls give 0.
            return (this.displayName == null ? 0 : 1) - (another.displayName == null ? 0 : 1);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;
        return id == contact.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its halves, matching equals on id.
        return (int) (id ^ (id >>> 32));
    }
}
