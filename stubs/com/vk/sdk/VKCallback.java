// Stand-in for the VK Android SDK 1.6 (com.vk.sdk.VKCallback).
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {
    void onResult(RESULT res);

    void onError(VKError error);
}
