/*
 * Opens the record dialog from a click, first ending any open item action mode so the selection
 * does not stay active behind the dialog.
 */
package app.milarix.android.schedule.record;

import android.view.View;

import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseListener;

import java.util.List;

/**
 * Opens the record dialog for the given records; an empty list adds a record.
 */
public class RecordDialogListener extends BaseListener implements View.OnClickListener {

    private final List<Record> records;

    public RecordDialogListener(List<Record> records) {
        this.records = records;
    }

    @Override
    public void onClick(View view) {
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }

        BaseActivity activity = getActivity(view);
        // No dialog is shown when the view has no BaseActivity behind it.
        if (activity != null) {
            new RecordDialogFragment(records).show(activity.getSupportFragmentManager(), "RecordDialogFragment");
        }
    }
}
