package app.milarix.android.checklist.summary;

/**
 * Holds counts set independently by callers; derived values are recomputed on every read.
 */
public final class Summary {
    private int tasksTotal;
    private int tasksComplete;
    private int tasksOverdue;
    private int subtasksTotal;
    private int subtasksComplete;
    private int subtasksOverdue;

    public void setTasksTotal (final int tasksTotal) {
        this.tasksTotal = tasksTotal;
    }
    Integer getTasksTotal() { return tasksTotal; }
    public String getTasksTotalAsString() { return getTasksTotal().toString(); }

    public void setTasksComplete (final int tasksComplete) {
        this.tasksComplete = tasksComplete;
    }
    Integer getTasksComplete () { return tasksComplete; }
    public String getTasksCompleteAsString () { return getTasksComplete().toString(); }
    double getTasksCompleteAsPercent () {
        double value = 0;
        // A zero total yields 0 instead of dividing by zero; e.g. 3 of 8 complete gives 37.5.
        if (getTasksTotal() > 0)
            value = ((double) getTasksComplete() * 100 / (double) getTasksTotal());
        return value;
    }

    /**
     * Overdue items are excluded from uncomplete, e.g. 10 total, 4 complete, 2 overdue gives 4;
     * inconsistent setter values can make this negative.
     */
    private Integer getTasksUncomplete () { return (getTasksTotal() - getTasksComplete() - getTasksOverdue()); }
    String getTasksUncompleteAsString () { return getTasksUncomplete().toString(); }

    public void setTasksOverdue (final int tasksOverdue) {
        this.tasksOverdue = tasksOverdue;
    }

    Integer getTasksOverdue () {
        return this.tasksOverdue;
    }
    String getTasksOverdueAsString () { return getTasksOverdue().toString(); }

    public void setSubtasksTotal (final int subtasksTotal) {
        this.subtasksTotal = subtasksTotal;
    }
    private Integer getSubtasksTotal() { return subtasksTotal; }
    String getSubtasksTotalAsString() { return getSubtasksTotal().toString(); }

    public void setSubtasksComplete (final int subtasksComplete) { this.subtasksComplete = subtasksComplete; }
    private Integer getSubtasksComplete () { return subtasksComplete; }
    String getSubtasksCompleteAsString () { return getSubtasksComplete().toString(); }

    /**
     * Same rule as for tasks: overdue subtasks are not counted as uncomplete.
     */
    private Integer getSubtasksUncomplete () {
        return (getSubtasksTotal() - getSubtasksComplete() - getSubtasksOverdue());
    }
    String getSubtasksUncompleteAsString () { return getSubtasksUncomplete().toString(); }

    public void setSubtasksOverdue (final int subtasksOverdue) { this.subtasksOverdue = subtasksOverdue; }
    Integer getSubtasksOverdue () {
        return this.subtasksOverdue;
    }
    String getSubtasksOverdueAsString () { return getSubtasksOverdue().toString(); }
}
