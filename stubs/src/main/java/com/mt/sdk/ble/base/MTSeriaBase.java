package com.mt.sdk.ble.base;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.mt.sdk.ble.MTBLEManager;
import com.mt.sdk.ble.model.BLEBaseAction;
import com.mt.sdk.ble.model.ErroCode;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stubs.lock.DoorLockStandIn;

/**
 * Stand-in for the lock vendor's BLE serial link. In place of a radio it reaches the
 * DoorLockStandIn placed at the address. Every event reaches the CallBack or the action on the
 * link's own thread, after the call that caused it has returned.
 */
public class MTSeriaBase {

    /** How long a lock takes to answer a data frame. */
    private static final int REPLY_DELAY_MS = 200;

    private final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "MTSeriaBase events");
        thread.setDaemon(true);
        return thread;
    });
    private volatile DoorLockStandIn.Session link;
    private volatile CallBack callBack;

    public MTSeriaBase(Context context, MTBLEManager manager) {
    }

    /**
     * Opens a link to the lock at mac; with none there every retry fails and onConnect gets 1004.
     * The stand-in does not reconnect a lost link.
     */
    public void connect(String mac, int retryTimes, boolean autoReconnect, CallBack callBack) {
        this.callBack = callBack;
        DoorLockStandIn lock = DoorLockStandIn.at(mac);
        events.execute(() -> {
            if (lock == null) {
                for (int left = retryTimes - 1; left >= 0; left--) {
                    callBack.reTryConnect(left);
                }
                callBack.onConnect(new ErroCode(ErroCode.CONNECT_TIMEOUT));
                return;
            }
            DoorLockStandIn.Session session = lock.open();
            link = session;
            callBack.onConnect(new ErroCode(ErroCode.SUCCESS));
            callBack.onDatasRecive(null, session.challenge());
        });
    }

    public boolean isConnected() {
        return link != null;
    }

    public void disConnect() {
        link = null;
        events.execute(() -> callBack.onManualDisConnect(new ErroCode(ErroCode.SUCCESS)));
    }

    /** An AT command; the lock's answer, if any, comes back to the action. */
    public void addWriteCmdsAction(BLEBaseAction action) {
        events.execute(() -> {
            DoorLockStandIn.Session session = linkOrFail(action);
            if (session == null) {
                return;
            }
            byte[] answer = session.command(action.getDatas());
            if (answer != null) {
                action.onReciveDatas(null, answer);
            }
        });
    }

    /** A data frame; the lock's answer, if any, comes back through CallBack.onDatasRecive. */
    public void addWriteDatasAction(BLEBaseAction action) {
        events.execute(() -> {
            DoorLockStandIn.Session session = linkOrFail(action);
            if (session == null) {
                return;
            }
            action.setStatues(BLEBaseAction.ActionStatues.DONE);
            byte[] answer = session.data(action.getDatas());
            if (answer != null) {
                events.schedule(() -> {
                    if (link == session) {
                        callBack.onDatasRecive(null, answer);
                    }
                }, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        });
    }

    /** The open link, or null once the action has been failed for want of one. */
    private DoorLockStandIn.Session linkOrFail(BLEBaseAction action) {
        DoorLockStandIn.Session session = link;
        if (session == null) {
            action.onFail(new ErroCode(ErroCode.NOT_CONNECTED));
        }
        return session;
    }

    public abstract static class CallBack {
        public abstract void onConnect(ErroCode errocode);

        public abstract void onDisConnect(ErroCode errocode);

        public abstract void onManualDisConnect(ErroCode errocode);

        public abstract void onDatasRecive(BluetoothGattCharacteristic rxdCharact, byte[] datas);

        public abstract void reTryConnect(int lasttimes);
    }
}
