package com.renvazo.a.ama_reward.core.view;

public interface NearMeView {
}
