// SCAFFOLD shell: replaced by P4
package app.milarix.android.checklist.task;

public class Task {}
