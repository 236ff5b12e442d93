package com.jalrazo.android.aaamapsv2.controlsv2.rd.animation.data;

/**
 * 动画属性值接口，如 WormAnimationValue 实现此接口
 */

public interface Value {

}
