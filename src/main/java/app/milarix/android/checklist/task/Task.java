/*
 * Holds one checklist task for the database and the screens: category, name, note, date and the
 * done flag, plus two subtask counts. TaskDatabase fills those counts from its query when it reads
 * a task and never writes them back. Name and date each have a raw form that is stored and a
 * display form: getLocaleValue for the name, Helper.getDateAsLocale for the date.
 */
package app.milarix.android.checklist.task;

import android.content.Context;

import app.milarix.android.WeddingClass;
import app.milarix.android.helpers.Helper;

import java.util.Date;

/**
 * A checklist task; the subtask counts are read with it and are not stored.
 */
public class Task extends WeddingClass {

    /**
     * Null means no category; TaskActivity stores null when the first spinner entry (id 0) is
     * chosen.
     */
    private Integer id_category;
    private String name;
    private String note;
    private Date date;
    private boolean complete = false;
    private int subtasksTotal = 0;
    private int subtasksComplete = 0;

    public Task(Context context) {
        super(context);
    }

    public Integer getIdCategory() {
        return id_category;
    }

    public void setIdCategory(Integer id_category) {
        this.id_category = id_category;
    }

    public String getName() {
        return name;
    }

    /**
     * Display text only; the raw name field is what getValues writes, so showing this never
     * changes what is stored.
     */
    public String getLocaleName() {
        return getLocaleValue(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateAsString() {
        return getDateAsString(date);
    }

    public String getDateAsLocale() {
        return Helper.getDateAsLocale(context, date);
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getSubtasksTotal() {
        return subtasksTotal;
    }

    public int getSubtasksComplete() {
        return subtasksComplete;
    }

    /**
     * Both counts are set together; they stay 0 unless the task came from a query that counts
     * subtasks.
     */
    public void setSubtasks(int total, int complete) {
        this.subtasksTotal = total;
        this.subtasksComplete = complete;
    }
}
