package com.talvirio.sdk.network.callback;

import com.talvirio.sdk.network.response.ApiResponse;

/**
 * The result of one SDK server request, delivered on the main thread.
 */
public interface ApiCallback<T> {

    /**
     * A failed request still delivers an ApiResponse of the same type.
     */
    void onSuccess(ApiResponse<T> response);

    void onFailure(ApiResponse<T> response);
}
