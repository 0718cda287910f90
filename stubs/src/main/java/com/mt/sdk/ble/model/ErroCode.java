package com.mt.sdk.ble.model;

/**
 * Stand-in for the BLE SDK's result code. 0 and 1004 are the codes BleDoorCtrlService tells apart;
 * 1005 is the stand-in's own, for a write with no link.
 */
public class ErroCode {

    public static final int SUCCESS = 0;
    public static final int CONNECT_TIMEOUT = 1004;
    public static final int NOT_CONNECTED = 1005;

    private final int code;

    public ErroCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ErroCode(" + code + ")";
    }
}
