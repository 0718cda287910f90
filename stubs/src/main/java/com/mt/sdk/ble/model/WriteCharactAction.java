package com.mt.sdk.ble.model;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Stand-in for the BLE SDK's plain write: the peer answers, if at all, through
 * MTSeriaBase.CallBack.onDatasRecive.
 */
public class WriteCharactAction extends BLEBaseAction {

    public WriteCharactAction(BluetoothGattCharacteristic charact, byte[] datas, Option option) {
        super(datas);
    }
}
