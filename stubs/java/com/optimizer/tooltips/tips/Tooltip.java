// Stand-in for the "com.optimizer.tooltips" library (no artifact exists): one tooltip view, its anchor and its placement.
package com.optimizer.tooltips.tips;

import android.view.View;

import com.optimizer.tooltips.animations.AnimationComposer;
import com.optimizer.tooltips.position.TipHorizontalGravity;
import com.optimizer.tooltips.position.TipVerticalGravity;

public final class Tooltip {
    private final View tooltipView;
    private final View anchorView;
    private final AnimationComposer<?> enterAnimation;
    private final AnimationComposer<?> exitAnimation;
    private final TipVerticalGravity verticalGravity;
    private final TipHorizontalGravity horizontalGravity;

    private Tooltip(Builder builder) {
        tooltipView = builder.tooltipView;
        anchorView = builder.anchorView;
        enterAnimation = builder.enterAnimation;
        exitAnimation = builder.exitAnimation;
        verticalGravity = builder.verticalGravity;
        horizontalGravity = builder.horizontalGravity;
    }

    public View getTooltipView() {
        return tooltipView;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public long getEnterDuration() {
        return enterAnimation == null ? 0 : enterAnimation.getDuration();
    }

    public long getExitDuration() {
        return exitAnimation == null ? 0 : exitAnimation.getDuration();
    }

    public TipVerticalGravity getVerticalGravity() {
        return verticalGravity;
    }

    public TipHorizontalGravity getHorizontalGravity() {
        return horizontalGravity;
    }

    public static final class Builder {
        private View tooltipView;
        private View anchorView;
        private AnimationComposer<?> enterAnimation;
        private AnimationComposer<?> exitAnimation;
        private TipVerticalGravity verticalGravity = TipVerticalGravity.BOTTOM;
        private TipHorizontalGravity horizontalGravity = TipHorizontalGravity.CENTER;

        public Builder attachTooltipView(View tooltipView) {
            this.tooltipView = tooltipView;
            return this;
        }

        public Builder withEnterAnimation(AnimationComposer<?> enterAnimation) {
            this.enterAnimation = enterAnimation;
            return this;
        }

        public Builder withExitAnimation(AnimationComposer<?> exitAnimation) {
            this.exitAnimation = exitAnimation;
            return this;
        }

        public Builder withGravity(TipVerticalGravity verticalGravity, TipHorizontalGravity horizontalGravity) {
            this.verticalGravity = verticalGravity;
            this.horizontalGravity = horizontalGravity;
            return this;
        }

        public Builder withAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
