// SCAFFOLD shell: replaced by P4
package app.milarix.android.checklist.widget;

public class WidgetChecklist {
    public static void refreshWidgetsFromActivity(android.content.Context context) {}
}
