// Stand-in for the Facebook Android SDK (not served here): an error from the sign-in flow.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Only this constructor exists here; the SDK class also takes a cause or format arguments.
     */
    public FacebookException(String message) {
        super(message);
    }
}
