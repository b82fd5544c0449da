// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves.
package com.umeng.message;

/**
 * Result of {@link PushAgent#register(IUmengRegisterCallback)}.
 */
public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
