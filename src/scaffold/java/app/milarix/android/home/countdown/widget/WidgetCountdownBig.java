// SCAFFOLD shell: replaced by P16
package app.milarix.android.home.countdown.widget;

public class WidgetCountdownBig {
    public static void refreshWidgetsFromActivity(android.content.Context context) {}
}
