/*
 * Opens the start screen through AuthorizationActivity's show, as AuthorizationDialogFragment does
 * after a log-in with no wedding.
 */
package app.milarix.android.start;

import android.content.Context;

import app.milarix.android.start.authorization.AuthorizationActivity;

/**
 * The start screen (create, join or log in), shown when there is no current wedding.
 */
public class StartActivity extends AuthorizationActivity {

    public static void present(Context context) {
        show(context);
    }
}
