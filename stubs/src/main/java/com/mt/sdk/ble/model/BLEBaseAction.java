package com.mt.sdk.ble.model;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Stand-in for the BLE SDK's queued GATT write: the bytes to write, and the hooks through which
 * MTSeriaBase reports the peer's reply or a failure.
 */
public abstract class BLEBaseAction {

    public enum ActionStatues {
        DONE, FAIL
    }

    /**
     * How long the real SDK waits on the action; the stand-in's peers answer at once or not at all.
     */
    public static class Option {
        private final int timeout;

        public Option(int timeout) {
            this.timeout = timeout;
        }
    }

    private final byte[] datas;
    private volatile ActionStatues statues;

    protected BLEBaseAction(byte[] datas) {
        this.datas = datas;
    }

    public byte[] getDatas() {
        return datas;
    }

    public void setStatues(ActionStatues statues) {
        this.statues = statues;
    }

    public void onReciveDatas(BluetoothGattCharacteristic characteristic, byte[] datas) {
    }

    public void onFail(ErroCode erro) {
        setStatues(ActionStatues.FAIL);
    }
}
