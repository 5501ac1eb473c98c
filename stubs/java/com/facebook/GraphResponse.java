// Stand-in for the Facebook Android SDK (not served here): a Graph response, always an error here.
package com.facebook;

public final class GraphResponse {
    /**
     * Holds only an error text; the SDK response also carries the JSON body.
     */
    private final String errorMessage;

    GraphResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "GraphResponse(error: " + errorMessage + ")";
    }
}
