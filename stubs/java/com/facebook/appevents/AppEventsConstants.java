// Stand-in for the Facebook Android SDK (not served here): names of app events and their parameters.
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_SUBSCRIBE = "Subscribe";
    public static final String EVENT_PARAM_ORDER_ID = "fb_order_id";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";

    private AppEventsConstants() {
    }
}
