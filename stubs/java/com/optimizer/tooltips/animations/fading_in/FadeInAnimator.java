// Stand-in for the "com.optimizer.tooltips" library (no artifact exists): marks a fade-in (alpha 0 to 1).
package com.optimizer.tooltips.animations.fading_in;

public class FadeInAnimator {
}
