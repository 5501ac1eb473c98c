/*
 * Holds one guest in memory. The identity, contact, age and gender fields come from storage, while
 * the attendees, the selection flag and the companion count are filled in by the screens. A guest
 * with id_guest set counts as a companion. The display helpers build a localized full name and
 * note, falling back to string resources. Of the per-event fields kept from before, only status
 * has a setter; invitation, table, menu and place are read-only.
 */
package app.milarix.android.guests.guest;

import android.content.Context;
import android.text.TextUtils;

import app.milarix.android.R;
import app.milarix.android.WeddingClass;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * A guest of the wedding, or a companion of one (id_guest is the guest it belongs to). Status,
 * invitation and the table/menu/place are per event on Attendee now; the old fields stay here
 * unsaved for the old pages.
 */
public class Guest extends WeddingClass {

    /**
     * Id of the guest this one accompanies; it is null for a main guest, and isCompanion reads
     * nothing but this field.
     */
    private Integer id_guest;
    private Integer id_group;
    private String name;
    private String surname;
    private String gender;
    /**
     * Starts as "adult" so a new unsaved guest already has an age.
     */
    private String age = "adult";
    private String note;
    private String phone;
    private String email;
    private String address;
    private boolean couple;

    private int companions;
    private boolean selected;
    /**
     * Final and never replaced, so callers fill or clear this same list through getAttendees.
     */
    private final List<Attendee> attendees = new ArrayList<>();

    // Old fields, not stored
    private String status;
    private Boolean invitation;
    private Integer id_table;
    private Integer id_menu;
    private Integer id_place;

    public Guest(Context context) {
        super(context);
    }

    public Integer getIdGuest() {
        return id_guest;
    }

    public void setIdGuest(Integer id_guest) {
        this.id_guest = id_guest;
    }

    public boolean isCompanion() {
        return id_guest != null;
    }

    public Integer getIdGroup() {
        return id_group;
    }

    public void setIdGroup(Integer id_group) {
        this.id_group = id_group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public String getLocaleSurname() {
        return getLocaleValue(surname);
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * "name surname", never empty: a guest without either shows the unnamed text.
     */
    public String getLocaleFullName() {
        // Both parts pass through getLocaleValue and nonEmpty first, so a blank part drops out
        // along with its space. If they give "Ana" and a blank surname, the result is "Ana", not
        // "Ana ". Two blank parts give an empty join and the fallback string.
        String full = TextUtils.join(" ", nonEmpty(getLocaleValue(name), getLocaleSurname()));
        return !TextUtils.isEmpty(full) ? full : context.getString(R.string.user_name_null);
    }

    /**
     * Keeps only values that still have text after trimming, and returns them trimmed. Null, ""
     * and "  " are all skipped, so the result may be empty.
     */
    private static List<String> nonEmpty(String... values) {
        List<String> list = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) list.add(value.trim());
        }
        return list;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    // A stored NULL keeps "adult": the analytics switch on it
    public void setAge(String age) {
        // Empty and null input both store "adult", so getAge never returns null or empty.
        this.age = !TextUtils.isEmpty(age) ? age : "adult";
    }

    public String getNote() {
        return note;
    }

    public String getLocaleNote(int resId) {
        return getStringWithDefault(getLocaleValue(note), resId);
    }

    public void setNote(String note) {
        this.note = note;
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

    /**
     * Same value as isCouple; both read the one couple field.
     */
    public boolean getCouple() {
        return couple;
    }

    public boolean isCouple() {
        return couple;
    }

    public void setCouple(boolean couple) {
        this.couple = couple;
    }

    public int getCompanions() {
        return companions;
    }

    public void setCompanions(int companions) {
        this.companions = companions;
    }

    /**
     * Not stored: recomputed from getId on every call.
     */
    public int getColor() {
        return Helper.getColor(getId());
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * This guest's attendees, filled by GuestsActivity.groupAttendees.
     */
    public List<Attendee> getAttendees() {
        return attendees;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // No status counts as confirmed
    public boolean isStatus(String status) {
        // The argument is the receiver of equals, so it must not be null. With no status set,
        // isStatus("confirmed") is true and every other value is false.
        return status.equals(this.status != null ? this.status : "confirmed");
    }

    /**
     * Boxed, so it may be null as well as true or false; nothing in this class sets it.
     */
    public Boolean getInvitation() {
        return invitation;
    }

    public Integer getIdTable() {
        return id_table;
    }

    public Integer getIdMenu() {
        return id_menu;
    }

    public Integer getIdPlace() {
        return id_place;
    }
}
