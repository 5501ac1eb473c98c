// SCAFFOLD shell: replaced by P4
package app.milarix.android.checklist.subtask;

public class Subtask {}
