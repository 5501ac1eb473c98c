// Stand-in for the Facebook Android SDK (not served here): a sign-in token, which this build never gets.
package com.facebook;

/**
 * Empty here; the SDK token carries the token string, user id and permissions.
 */
public final class AccessToken {
}
