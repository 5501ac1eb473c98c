// SCAFFOLD shell: replaced by P13
package app.milarix.android.helpers.synchronize;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;

public class Synchronize {
    public interface Callback { void run(Object result); }

    public Synchronize(BaseActivity activity) {}
    public void checkUser(User user, Callback callback) {}
    public void signUp(User user, Callback callback) {}
    public void logIn(User user, Callback callback) {}
    public void sendPassword(User user, Callback callback) {}
    public void checkWedding(Wedding wedding, Callback callback) {}
    public void synchronize(Callback callback) {}

    public static void synchronize(BaseActivity activity, app.milarix.android.helpers.Callback callback, boolean progress) {}
    public static void purchases(BaseActivity activity) {}
    public static void export(BaseActivity activity, Wedding wedding, app.milarix.android.helpers.Callback callback) {}
    public static void join(BaseActivity activity, Wedding wedding, app.milarix.android.helpers.Callback callback) {}
}
