/*
 * Holds task and subtask counts. Callers set the total, complete and overdue counts, and the
 * getters derive the uncomplete count, the completion percent and the string forms from whatever
 * is set when they are read. Nothing checks that the counts agree with each other, and all of them
 * start at zero.
 */
package app.milarix.android.checklist.analytics;

/**
 * Holds counts set independently by callers; derived values are recomputed on every read.
 */
public final class ChecklistAnalytics {
    /**
     * Raw counts exactly as set; no setter checks or clamps its value, and setting one count never
     * changes another.
     */
    private int tasksTotal;
    private int tasksComplete;
    private int tasksOverdue;
    private int subtasksTotal;
    private int subtasksComplete;
    private int subtasksOverdue;

    public void setTasksTotal (final int tasksTotal) {
        this.tasksTotal = tasksTotal;
    }
    /**
     * The int is boxed as an Integer so the AsString methods can call toString on it; the result
     * is never null.
     */
    public Integer getTasksTotal() { return tasksTotal; }
    public String getTasksTotalAsString() { return getTasksTotal().toString(); }

    public void setTasksComplete (final int tasksComplete) {
        this.tasksComplete = tasksComplete;
    }
    public Integer getTasksComplete () { return tasksComplete; }
    public String getTasksCompleteAsString () { return getTasksComplete().toString(); }
    public double getTasksCompleteAsPercent () {
        double value = 0;
        // A zero total yields 0 instead of dividing by zero; e.g. 3 of 8 complete gives 37.5.
        if (getTasksTotal() > 0)
            value = ((double) getTasksComplete() * 100 / getTasksTotal());
        return value;
    }

    /**
     * Overdue items are excluded from uncomplete, e.g. 10 total, 4 complete, 2 overdue gives 4;
     * inconsistent setter values can make this negative.
     */
    public Integer getTasksUncomplete () { return (getTasksTotal() - getTasksComplete() - getTasksOverdue()); }
    public String getTasksUncompleteAsString () { return getTasksUncomplete().toString(); }

    public void setTasksOverdue (final int tasksOverdue) {
        this.tasksOverdue = tasksOverdue;
    }

    public Integer getTasksOverdue () {
        return this.tasksOverdue;
    }
    public String getTasksOverdueAsString () { return getTasksOverdue().toString(); }

    public void setSubtasksTotal (final int subtasksTotal) {
        this.subtasksTotal = subtasksTotal;
    }
    /**
     * Subtasks have no percent getter; only total, complete, overdue and the derived uncomplete
     * count exist for them.
     */
    public Integer getSubtasksTotal() { return subtasksTotal; }
    public String getSubtasksTotalAsString() { return getSubtasksTotal().toString(); }

    public void setSubtasksComplete (final int subtasksComplete) { this.subtasksComplete = subtasksComplete; }
    public Integer getSubtasksComplete () { return subtasksComplete; }
    public String getSubtasksCompleteAsString () { return getSubtasksComplete().toString(); }

    /**
     * Same rule as for tasks: overdue subtasks are not counted as uncomplete.
     */
    public Integer getSubtasksUncomplete () {
        // For example, 6 total, 5 complete and 3 overdue gives -2, because nothing ties the three
        // setters together.
        return (getSubtasksTotal() - getSubtasksComplete() - getSubtasksOverdue());
    }
    public String getSubtasksUncompleteAsString () { return getSubtasksUncomplete().toString(); }

    public void setSubtasksOverdue (final int subtasksOverdue) { this.subtasksOverdue = subtasksOverdue; }
    public Integer getSubtasksOverdue () {
        return this.subtasksOverdue;
    }
    public String getSubtasksOverdueAsString () { return getSubtasksOverdue().toString(); }
}
