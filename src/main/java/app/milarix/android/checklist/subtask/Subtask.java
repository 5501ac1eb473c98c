/*
 * One checklist step under a task: the owning task's id, a name shown through the locale lookup of
 * WeddingClass, and a done flag that starts false. SubtaskDatabase reads and writes these fields.
 */
package app.milarix.android.checklist.subtask;

import android.content.Context;

import app.milarix.android.WeddingClass;

public class Subtask extends WeddingClass {

    private int id_task;
    private String name;
    private boolean complete = false;

    public Subtask(Context context) {
        super(context);
    }

    public int getIdTask() {
        return id_task;
    }

    public void setIdTask(int id_task) {
        this.id_task = id_task;
    }

    public String getName() {
        return name;
    }

    public String getLocaleName() {
        return getLocaleValue(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
