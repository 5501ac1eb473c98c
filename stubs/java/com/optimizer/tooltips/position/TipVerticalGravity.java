// Stand-in for the "com.optimizer.tooltips" library (no artifact exists): where a tooltip sits above or below its anchor.
package com.optimizer.tooltips.position;

public enum TipVerticalGravity {
    TOP,
    BOTTOM
}
