/*
 * A single-method callback that reports a status code and a result object.
 */
package app.milarix.android.helpers;

/**
 * Result of an asynchronous step: status 2 means success.
 */
public interface Callback {
    void run(int status, Object data);
}
