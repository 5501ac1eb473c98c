/*
 * Pairs a phone number with its type label and implements Parcelable so instances can be passed in
 * Android parcels. The parcel holds the label and then the number. The private constructor reads
 * the fields back in that same order, so changing either side alone swaps the values.
 */
package app.milarix.android.helpers.pickers.contact;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactPhoneNumber implements Parcelable {

    private String typeLabel;
    private String number;

    ContactPhoneNumber(String typeLabel, String number) {
        this.typeLabel = typeLabel;
        this.number = number;
    }

    private ContactPhoneNumber(Parcel in) {
        this.typeLabel = in.readString();
        this.number = in.readString();
    }

    public static final Creator<ContactPhoneNumber> CREATOR = new Creator<ContactPhoneNumber>() {
        @Override
        public ContactPhoneNumber createFromParcel(Parcel in) {
            return new ContactPhoneNumber(in);
        }

        @Override
        public ContactPhoneNumber[] newArray(int size) {
            return new ContactPhoneNumber[size];
        }
    };

    String getNumber() {
        return number;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeLabel);
        dest.writeString(number);
    }
}
