// Stand-in for the "com.optimizer.tooltips" library (no artifact exists): how a tooltip lines up with its anchor.
package com.optimizer.tooltips.position;

public enum TipHorizontalGravity {
    CENTER,
    RIGHT
}
