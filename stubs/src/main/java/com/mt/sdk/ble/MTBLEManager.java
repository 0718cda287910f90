package com.mt.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Stand-in for the lock vendor's BLE SDK manager, which no registry serves: one for the process,
 * answering the phone's Bluetooth adapter state.
 */
public class MTBLEManager {

    private static MTBLEManager instance;
    private Context context;

    private MTBLEManager() {
    }

    public static synchronized MTBLEManager getInstance(Context context) {
        if (instance == null) {
            instance = new MTBLEManager();
        }
        instance.context = context;
        return instance;
    }

    public boolean isEnable() {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
