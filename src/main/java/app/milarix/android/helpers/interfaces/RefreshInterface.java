/*
 * Declares one no-argument refresh callback for implementers.
 */
package app.milarix.android.helpers.interfaces;

public interface RefreshInterface {
    void refresh();
}
