package com.mt.sdk.ble.model;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Stand-in for the BLE SDK's write whose reply comes back to this action's onReciveDatas.
 */
public class WriteCharactWithAckAction extends BLEBaseAction {

    public WriteCharactWithAckAction(BluetoothGattCharacteristic txdCharact,
            BluetoothGattCharacteristic rxdCharact, byte[] datas, Option option) {
        super(datas);
    }
}
