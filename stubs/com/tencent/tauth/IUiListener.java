// Stand-in for the QQ open SDK's IUiListener (Java, so overrides may take UiError or UiError?).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
