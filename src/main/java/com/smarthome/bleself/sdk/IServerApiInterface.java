package com.smarthome.bleself.sdk;

/**
 * 服务端接口: the app that calls ServerApiAction hands in a callback, which receives the server's answer.
 */
public interface IServerApiInterface {

    interface IServerApiCallback<T> {
        /**
         * 请求成功,返回服务端数据.
         */
        void onSuccess(T data);

        /**
         * 请求失败,返回错误信息.
         */
        void onFailure(String error);
    }
}
