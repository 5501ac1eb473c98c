// Stand-in for the "com.optimizer.tooltips" library (no artifact exists): an animation and its duration.
package com.optimizer.tooltips.animations;

public class AnimationComposer<T> {
    private final T animator;
    private long duration;

    public AnimationComposer(T animator) {
        this.animator = animator;
    }

    public AnimationComposer<T> duration(long duration) {
        this.duration = Math.max(0, duration);
        return this;
    }

    public T getAnimator() {
        return animator;
    }

    public long getDuration() {
        return duration;
    }
}
