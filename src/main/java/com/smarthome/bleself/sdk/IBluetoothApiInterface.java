package com.smarthome.bleself.sdk;

/**
 * 蓝牙接口: the app that calls the SDK hands in a callback, which receives one result per command.
 */
public interface IBluetoothApiInterface {

    interface IBluetoothApiCallback<T> {
        /**
         * 指令执行成功,返回解析后的结果.
         */
        void onSuccess(T data);

        /**
         * 指令执行失败,返回错误码.
         */
        void onFailure(String error);
    }
}
