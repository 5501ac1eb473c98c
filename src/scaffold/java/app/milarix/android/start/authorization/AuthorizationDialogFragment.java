// SCAFFOLD shell: replaced by P14
package app.milarix.android.start.authorization;

import app.milarix.android.helpers.Callback;

public class AuthorizationDialogFragment extends androidx.fragment.app.DialogFragment {
    public AuthorizationDialogFragment(String track) {}
    public AuthorizationDialogFragment(String track, int description) {}
    public AuthorizationDialogFragment(String track, int description, Callback onAuth) {}
}
