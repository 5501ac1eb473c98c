// SCAFFOLD shell: replaced by P3
package app.milarix.android.start.authorization;

public class AuthorizationGuestFragment extends androidx.fragment.app.Fragment {}
