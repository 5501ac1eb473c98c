/*
 * Three choices: email, phone, or no contact column.
 */
package app.milarix.android.helpers.pickers.contact;

public enum ContactColumn {
    EMAIL,
    PHONE,
    NONE
}
