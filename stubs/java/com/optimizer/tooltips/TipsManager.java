// Stand-in for the "com.optimizer.tooltips" library (no artifact exists): shows queued tooltips one by one over a dimmed overlay.
package com.optimizer.tooltips;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.optimizer.tooltips.position.TipHorizontalGravity;
import com.optimizer.tooltips.position.TipVerticalGravity;
import com.optimizer.tooltips.tips.Tooltip;

import java.util.Queue;

public final class TipsManager {

    /** Builds the tooltips to show, in order. */
    public interface TipsProvider {
        Queue<Tooltip> getTips();
    }

    private TipsManager() {
    }

    public static void showTips(ViewGroup root, int overlayColor, TipsProvider provider) {
        if (root == null || provider == null)
            return;
        Queue<Tooltip> tips = provider.getTips();
        if (tips != null)
            showNext(root, overlayColor, tips);
    }

    private static void showNext(ViewGroup root, int overlayColor, Queue<Tooltip> tips) {
        Tooltip tip = tips.poll();
        if (tip == null)
            return;
        View tipView = tip.getTooltipView();
        if (tipView == null) {
            showNext(root, overlayColor, tips);
            return;
        }
        ViewParent oldParent = tipView.getParent();
        if (oldParent instanceof ViewGroup)
            ((ViewGroup) oldParent).removeView(tipView);

        FrameLayout overlay = new FrameLayout(root.getContext());
        overlay.setBackgroundColor(overlayColor);
        overlay.setClickable(true);
        // Drawn above children that have an elevation of their own, without a shadow.
        overlay.setElevation(1000f);
        overlay.setOutlineProvider(null);
        overlay.setAlpha(0f);
        overlay.addView(tipView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Placed once the overlay and the tooltip view have been laid out and have sizes.
        overlay.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                overlay.removeOnLayoutChangeListener(this);
                place(overlay, tipView, tip);
                overlay.animate().alpha(1f).setDuration(tip.getEnterDuration()).start();
            }
        });

        overlay.setOnClickListener(view -> {
            overlay.setOnClickListener(null);
            overlay.setClickable(false);
            overlay.animate().cancel();
            overlay.animate().alpha(0f).setDuration(tip.getExitDuration()).withEndAction(() -> {
                overlay.removeView(tipView);
                root.removeView(overlay);
                showNext(root, overlayColor, tips);
            }).start();
        });
    }

    private static void place(FrameLayout overlay, View tipView, Tooltip tip) {
        View anchor = tip.getAnchorView();
        if (anchor == null)
            return;
        int[] overlayLocation = new int[2];
        int[] anchorLocation = new int[2];
        overlay.getLocationInWindow(overlayLocation);
        anchor.getLocationInWindow(anchorLocation);
        int anchorLeft = anchorLocation[0] - overlayLocation[0];
        int anchorTop = anchorLocation[1] - overlayLocation[1];

        int width = tipView.getWidth();
        int height = tipView.getHeight();

        int x = tip.getHorizontalGravity() == TipHorizontalGravity.RIGHT
                ? anchorLeft + anchor.getWidth() - width
                : anchorLeft + (anchor.getWidth() - width) / 2;
        int y = tip.getVerticalGravity() == TipVerticalGravity.TOP
                ? anchorTop - height
                : anchorTop + anchor.getHeight();

        // Kept inside the overlay.
        x = Math.max(0, Math.min(x, overlay.getWidth() - width));
        y = Math.max(0, Math.min(y, overlay.getHeight() - height));
        tipView.setX(x);
        tipView.setY(y);
    }
}
