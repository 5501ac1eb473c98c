/*
 * Holds one collaborator row: the joined user's id, a free-text role and one access string per
 * area of the app. Every hasAccess method goes through the one private hasAccess, so all areas
 * follow the same read/write rule. The access getters and setters are package-private, so only
 * code in this package can read or change the raw strings.
 */
package app.milarix.android.collaborators.collaborator;

import android.content.Context;
import android.text.TextUtils;

import app.milarix.android.R;
import app.milarix.android.WeddingClass;

/**
 * A user who joined someone else's wedding (row of "collaborators"): id_user is the owner,
 * id_collaborator the joined user. Each access is null (none), "read" or "write".
 */
public class Collaborator extends WeddingClass {

    public static final String ACCESS_READ = "read";
    public static final String ACCESS_WRITE = "write";

    /**
     * Stays 0 until set; CollaboratorsActivity looks the joined user up by this id.
     */
    private int id_collaborator = 0;
    /**
     * Null or empty shows the default role text through getRoleWithDefault.
     */
    private String role;
    /**
     * Any value other than "read" or "write" counts as no access in hasAccess.
     */
    private String access_checklist;
    private String access_budget;
    private String access_guests;
    private String access_vendors;
    private String access_schedule;
    private String access_collaborators;
    private String access_conversations;
    private String access_settings;

    public Collaborator(Context context) {
        super(context);
    }

    /**
     * "read" is granted by read or write access, "write" only by write access.
     */
    private static boolean hasAccess(String access, String mode) {
        if (access == null) return false;
        // "write" passes both modes, and "read" passes only mode "read"; any other string, such as
        // "none", fails. && binds tighter than ||, so the read case needs both of its tests to
        // hold.
        return ACCESS_WRITE.equals(access) || ACCESS_READ.equals(mode) && ACCESS_READ.equals(access);
    }

    public boolean hasAccessChecklist(String mode) {
        return hasAccess(access_checklist, mode);
    }

    public boolean hasAccessBudget(String mode) {
        return hasAccess(access_budget, mode);
    }

    public boolean hasAccessGuests(String mode) {
        return hasAccess(access_guests, mode);
    }

    public boolean hasAccessVendors(String mode) {
        return hasAccess(access_vendors, mode);
    }

    public boolean hasAccessSchedule(String mode) {
        return hasAccess(access_schedule, mode);
    }

    /**
     * CollaboratorsActivity asks this with ACCESS_WRITE to decide whether the remove buttons are
     * shown.
     */
    public boolean hasAccessCollaborators(String mode) {
        return hasAccess(access_collaborators, mode);
    }

    public boolean hasAccessConversations(String mode) {
        return hasAccess(access_conversations, mode);
    }

    public boolean hasAccessSettings(String mode) {
        return hasAccess(access_settings, mode);
    }

    public String getRoleWithDefault() {
        // An empty role counts as missing, like null, so a blank role also shows the default text.
        return !TextUtils.isEmpty(role) ? role : context.getString(R.string.collaborator_role_default);
    }

    public int getIdCollaborator() {
        return id_collaborator;
    }

    public void setIdCollaborator(int id_collaborator) {
        this.id_collaborator = id_collaborator;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    String getAccessChecklist() {
        return access_checklist;
    }

    void setAccessChecklist(String access) {
        this.access_checklist = access;
    }

    String getAccessBudget() {
        return access_budget;
    }

    void setAccessBudget(String access) {
        this.access_budget = access;
    }

    String getAccessGuests() {
        return access_guests;
    }

    void setAccessGuests(String access) {
        this.access_guests = access;
    }

    String getAccessVendors() {
        return access_vendors;
    }

    void setAccessVendors(String access) {
        this.access_vendors = access;
    }

    String getAccessSchedule() {
        return access_schedule;
    }

    void setAccessSchedule(String access) {
        this.access_schedule = access;
    }

    String getAccessCollaborators() {
        return access_collaborators;
    }

    void setAccessCollaborators(String access) {
        this.access_collaborators = access;
    }

    String getAccessConversations() {
        return access_conversations;
    }

    void setAccessConversations(String access) {
        this.access_conversations = access;
    }

    String getAccessSettings() {
        return access_settings;
    }

    void setAccessSettings(String access) {
        this.access_settings = access;
    }
}
