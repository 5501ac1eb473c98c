/*
 * A plain holder for one device contact's details, filled field by field through setters and
 * passed between activities as a Parcelable. Parceling writes and reads the five strings in a
 * fixed order. The selected flag is not written, so a contact rebuilt from a parcel is always
 * unselected.
 */
package app.milarix.android.helpers.pickers.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact of the device picked for the guests: name, surname, phone, e-mail and address (each
 * may be null). Parcelable, so the picker returns the list in its result intent.
 */
public class Contact implements Parcelable {

    private String name;
    private String surname;
    private String phone;
    private String email;
    private String address;
    /**
     * Picker-only state, flipped by taps in the list and never parceled.
     */
    private boolean selected;

    public Contact() { }

    /**
     * Reads in the same order writeToParcel writes. Swapping any two reads would move values into
     * the wrong fields.
     */
    private Contact(Parcel in) {
        name = in.readString();
        surname = in.readString();
        phone = in.readString();
        email = in.readString();
        address = in.readString();
    }

    /**
     * Lets Android rebuild contacts from a parcel, for example from an ArrayList extra in an
     * intent.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * "name surname" of the parts the contact has.
     */
    public String getFullName() {
        // Examples: Ann and Lee give "Ann Lee", only Lee gives "Lee", and neither gives "".
        // Callers treat the empty string as no name.
        StringBuilder full = new StringBuilder(name != null ? name : "");
        if (surname != null) full.append(full.length() > 0 ? " " : "").append(surname);
        return full.toString();
    }

    @Override
    public int describeContents() {
        // The parcel holds only strings, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // read back in the same order by Contact(Parcel)
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(address);
    }
}
