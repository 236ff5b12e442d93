/*
 * Mutable pair of ints carried as a Value. Both fields start at zero and change only through the
 * setters, with no check that rectStart is below rectEnd.
 */
package com.jalrazo.android.aaamapsv2.controlsv2.rd.animation.data.type;

import com.jalrazo.android.aaamapsv2.controlsv2.rd.animation.data.Value;

/**
 * worm 动画属性值，表示一个方块的属性值：
 * start 和 end
 */

public class WormAnimationValue implements Value {

    private int rectStart;
    private int rectEnd;

    public int getRectStart() {
        return rectStart;
    }

    public void setRectStart(int rectStart) {
        this.rectStart = rectStart;
    }

    public int getRectEnd() {
        return rectEnd;
    }

    public void setRectEnd(int rectEnd) {
        this.rectEnd = rectEnd;
    }

}
