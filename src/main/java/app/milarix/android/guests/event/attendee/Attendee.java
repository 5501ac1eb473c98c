/*
 * Holds one guest's entry at one event. The foreign ids are Integer, so a missing link stays null
 * rather than 0. Status starts as "pending" and setStatus never stores null, so isStatus can call
 * equals on it without a null check. The guest object is not among the values AttendeeDatabase
 * writes; it is filled only by a query that joins guests.
 */
package app.milarix.android.guests.event.attendee;

import android.content.Context;

import app.milarix.android.WeddingClass;
import app.milarix.android.guests.guest.Guest;

/**
 * A guest at one event: the answer (accepted, pending or denied), whether the invitation was
 * sent, and the table, menu and list there.
 */
public class Attendee extends WeddingClass {

    private Integer id_event;
    private Integer id_guest;
    private Integer id_table;
    private Integer id_menu;
    private Integer id_list;
    /**
     * Applies to attendees built in code before any setStatus call.
     */
    private String status = "pending";
    /**
     * Stored by AttendeeDatabase as 1 or 0 and read back as true for any value above 0.
     */
    private boolean invitation;

    private Guest guest;

    public Attendee(Context context) {
        super(context);
    }

    public Integer getIdEvent() {
        return id_event;
    }

    public void setIdEvent(Integer id_event) {
        this.id_event = id_event;
    }

    public Integer getIdGuest() {
        return id_guest;
    }

    public void setIdGuest(Integer id_guest) {
        this.id_guest = id_guest;
    }

    public Integer getIdTable() {
        return id_table;
    }

    public void setIdTable(Integer id_table) {
        this.id_table = id_table;
    }

    public Integer getIdMenu() {
        return id_menu;
    }

    public void setIdMenu(Integer id_menu) {
        this.id_menu = id_menu;
    }

    public Integer getIdList() {
        return id_list;
    }

    public void setIdList(Integer id_list) {
        this.id_list = id_list;
    }

    public String getStatus() {
        return status;
    }

    // A stored NULL stays "pending": the lists switch on it
    public void setStatus(String status) {
        this.status = status != null ? status : "pending";
    }

    public boolean isStatus(String status) {
        // A null argument simply gives false, since the field itself is never null.
        return this.status.equals(status);
    }

    public boolean getInvitation() {
        return invitation;
    }

    public void setInvitation(boolean invitation) {
        this.invitation = invitation;
    }

    /**
     * The guest of this attendee, or null when it is not loaded or gone.
     */
    public Guest getGuest() {
        return guest;
    }

    public void setGuest(Guest guest) {
        this.guest = guest;
    }
}
