/*
 * Lets click listeners reach the hosting BaseActivity from any view by walking the view's context
 * chain.
 */
package app.milarix.android.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Base of click listeners that open a dialog on the screen the clicked view belongs to.
 */
public abstract class BaseListener {

    /**
     * Unwraps the view's context (a view may be inflated with a themed wrapper) down to the
     * activity; null when the view does not belong to a BaseActivity.
     */
    protected BaseActivity getActivity(View v) {
        Context context = v.getContext();
        // An activity is itself a ContextWrapper, so it is tested inside the loop; the walk ends
        // at the first context that wraps nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof BaseActivity) {
                return (BaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
