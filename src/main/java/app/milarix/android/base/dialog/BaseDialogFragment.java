/*
 * Runs a dialog that steps through a list of items one at a time. onStart picks the first item
 * whose process flag is unset. setNextItem marks the current item processed and moves on,
 * dismissing the dialog when none remain. A toolbar progress view's layout weight follows that
 * walk. Lifecycle events and each shown item go out as analytics events under the class's simple
 * name, and on destroy the target fragment gets onActivityResult with RESULT_OK.
 */
package app.milarix.android.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseApplication;
import app.milarix.android.base.BaseClass;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.interfaces.RefreshInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialogFragment<T extends BaseClass> extends DialogFragment implements RefreshInterface {

    protected BaseActivity context;
    protected Fragment fragment;

    protected T item;
    /**
     * Starts empty with the no-argument constructor; the other constructor keeps the caller's list
     * as given, and its items' process flags change in place as the dialog advances.
     */
    protected List<T> items = new ArrayList<>();

    private View progress;
    private String name;

    protected BaseDialogFragment(){

    }

    protected BaseDialogFragment(List<T> items){
        this.items = items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.context = (BaseActivity) getActivity();
        this.fragment = getTargetFragment();
        this.name = this.getClass().getSimpleName();
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_Vertical);

        // A second after creation the window animation switches to the exit animation matching the
        // current theme; if the dialog or its window does not exist yet, setWindowAnimations
        // leaves it unchanged.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {

            if(this.getTheme() == R.style.AppTheme_Dialog_Horizontal) {

                this.setWindowAnimations(R.style.AppTheme_Animation_Fragment_Horizontal_Exit);

            } else if(this.getTheme() == R.style.AppTheme_Dialog_Vertical) {

                this.setWindowAnimations(R.style.AppTheme_Animation_Fragment_Vertical_Exit);
            }

        }, 1000);

        this.setRetainInstance(true);
        BaseActivity.incAdsCounter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Read again because setRetainInstance keeps this fragment across activity recreation, so
        // the activity captured in onCreate can be stale.
        this.context = (BaseActivity) getActivity();

        View view = getView();
        if(view == null) {
            return;
        }

        this.progress = view.findViewById(R.id.toolbar_progress);

        view = view.findViewById(R.id.toolbar_close);
        if(view != null) {
            view.setOnClickListener(v -> dismissAllowingStateLoss());
        }

        Helper.setAnalyticsEvent(this.context, "dialog", this.name, "start");
    }

    @Override
    public void onStart() {
        super.onStart();
        this.setFirstItem();
    }

    @Override
    public void onStop() {
        super.onStop();
        Helper.setAnalyticsEvent(this.context, "dialog", this.name, "stop");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        BaseClass.resetProcess(this.items);
        if(this.fragment != null) {
            // The target fragment captured in onCreate gets the result directly, with the
            // activity's own intent as data and always RESULT_OK.
            this.fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, context.getIntent());
        }
    }

    @Override
    public void show(FragmentManager manager, String tag){

        try{

            // Adding only when no fragment holds the tag stops repeated calls from stacking
            // copies; the state-loss commit and the catch log a late call instead of crashing.
            if(manager.findFragmentByTag(tag) == null){
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
            }

        } catch(IllegalStateException e){
            Helper.logException(e);
            Log.e("IllegalStateException", "BaseDialogFragment -> show (activity is destroyed): " + e.getMessage());
        }
    }

    @Override
    public void refresh(){
        this.onResume();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(intent.getAction() != null) {
            BaseApplication.setAppInForeground(true);
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the first unprocessed item, or null for an empty or fully processed list, and sets
     * the progress weight on the way. size is one plus the processed items ahead: with four items
     * and two processed it is 3, a weight of 75; with all four processed it reaches 5, a weight of
     * 125.
     */
    private T getNextItem(){

        if(this.items.size() == 0){
            return null;
        }

        int size = 1;

        BaseClass item = null;
        for(BaseClass i : this.items){
            if(!i.getProcess()){
                item = i;
                break;
            }
            size++;
        }

        if(this.progress != null && this.items.size() > 1){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.progress.getLayoutParams();
            lp.weight = size * 100F / this.items.size();
            this.progress.setLayoutParams(lp);
        }

        return (T) item;
    }

    protected void setItem(T item) {

        this.item = item;
        if(item != null) {
            Helper.setAnalyticsEvent(this.context, "dialog", this.name, item.getIdUnique());
        }
    }

    public T getItem() {
        return this.item;
    }

    private void setFirstItem() {
        T item = this.getNextItem();
        // Keeping an existing item means a second onStart does not move past the item already on
        // screen.
        if(this.item == null && item != null) {
            this.setItem(item);
        }
    }

    protected void setNextItem() {

        // Marking the current item processed first is what makes getNextItem skip it.
        if(this.item != null) {
            this.item.setProcess(true);
        }

        T item = this.getNextItem();
        if(item != null) {

            this.setItem(item);

        } else {

            this.dismissAllowingStateLoss();
        }
    }

    protected void setWindowAnimations(int animations){
        Dialog dialog = this.getDialog();
        if(dialog != null){
            Window window = dialog.getWindow();
            if(window != null){
                window.setWindowAnimations(animations);
            }
        }
    }
}
