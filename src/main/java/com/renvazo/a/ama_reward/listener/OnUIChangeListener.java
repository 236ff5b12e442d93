package com.renvazo.a.ama_reward.listener;

/**
 * Handles UI changes posted as integer messages from a handler.
 */
public interface OnUIChangeListener {
    /**
     * pass message whitch will changed.
     *
     * @param message changed message
     * @return if message has been changed return true,
     * otherwise if no changed and wrong input, return false
     */
    boolean onUiChangeFromHandle(final int message);
}
