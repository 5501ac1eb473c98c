// SCAFFOLD shell: replaced by P14
package app.milarix.android.start.authorization;

import app.milarix.android.helpers.Callback;
import app.milarix.android.helpers.synchronize.Synchronize;

public class AuthorizationDialogFragment extends androidx.fragment.app.DialogFragment {
    public AuthorizationDialogFragment() {}
    public AuthorizationDialogFragment(String track) {}
    public AuthorizationDialogFragment(String track, int description) {}
    public AuthorizationDialogFragment(String track, int description, Callback onAuth) {}
    public void show(androidx.fragment.app.FragmentManager manager, String tag, Synchronize.Callback callback, int message) {}
}
