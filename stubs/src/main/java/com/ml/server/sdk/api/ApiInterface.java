package com.ml.server.sdk.api;

/**
 * Stand-in for the cloud server SDK's listener types.
 */
public interface ApiInterface {

    interface IRequestListener<T> {
        void onFailure(String error);

        void onSuccess(T data);
    }
}
