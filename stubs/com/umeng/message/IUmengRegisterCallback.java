// Stand-in for the Umeng SDK; no push service behind it.
package com.umeng.message;

/** The answer to PushAgent.register, on the main thread. */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
