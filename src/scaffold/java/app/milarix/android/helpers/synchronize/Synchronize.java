// SCAFFOLD shell: replaced by P13
package app.milarix.android.helpers.synchronize;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Callback;
import app.milarix.android.weddings.wedding.Wedding;

public class Synchronize {
    public static void synchronize(BaseActivity activity, Callback callback, boolean progress) {}
    public static void purchases(BaseActivity activity) {}
    public static void export(BaseActivity activity, Wedding wedding, Callback callback) {}
}
