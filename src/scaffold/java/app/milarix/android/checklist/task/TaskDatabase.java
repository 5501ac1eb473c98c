// SCAFFOLD shell: replaced by P4
package app.milarix.android.checklist.task;

public class TaskDatabase {
    public TaskDatabase(android.content.Context context) {}
    public void shiftDates(long days) {}
}
