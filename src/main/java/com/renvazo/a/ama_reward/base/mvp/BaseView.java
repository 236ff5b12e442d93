/*
 * Callbacks a presenter drives during a request, each given the request type and mode: offline,
 * error, loading start and finish.
 */
package com.renvazo.a.ama_reward.base.mvp;

public interface BaseView {
	
	void showNoConnectedNetwork(String type, BasePresenter.RequestMode mode);

	void showNetError(String type, String href, BasePresenter.RequestMode mode, String erroMessage);

	void showLoading(String type, BasePresenter.RequestMode mode);

	void refreshView(String type, BasePresenter.RequestMode mode);

}
