package com.jalrazo.android.aaamapsv2.controlsv2.rd.animation.type;

/**
 *  动画效果枚举
 */

public enum  AnimationType {

    // 无动画
    NONE,

    /*颜色*/
    COLOR,

    /*缩放*/
    SCALE,

    /*蠕虫蠕动*/
    WORM,

    /*滑动*/
    SLIDE,

    /*填充*/
    FILL,

    /*薄薄的蠕虫爬动*/
    THIN_WORM,

    /*水滴滴下*/
    DROP,

    /*点互换位置*/
    SWAP,

}
