/*
 * Flags the adapter reads to colour and enable each spinner entry.
 */
package app.milarix.android.helpers.spinner;

public interface SpinnerInterface {

    boolean isExecuted();

    boolean isEnabled();

}
