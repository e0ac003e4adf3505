/*
 * Contract for a view that shows empty, error, network-error and loading states, with a click
 * callback.
 */
package com.jallanex.libcore.view.loading;

public interface LoadingInterface {
    void showEmpty();

    void showError();

    void showNetworkError();

    void showLoading();

    void dismissLoading();

    interface OnClickListener {
        void onClick();
    }
}
