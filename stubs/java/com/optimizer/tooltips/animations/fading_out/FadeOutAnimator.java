// Stand-in for the "com.optimizer.tooltips" library (no artifact exists): marks a fade-out (alpha to 0).
package com.optimizer.tooltips.animations.fading_out;

public class FadeOutAnimator {
}
