/*
 * Drives door-lock commands through BleDoorDataControl under Robolectric, against a lock set up by
 * DoorLockStandIn.place at MAC with PIN. It checks what each command's callback answers: the
 * result code 1000, the firmware versions, or "failure" with a code when the adapter is off, no
 * lock is found, the PIN is wrong or a packet goes unanswered. Further down, reply bytes go
 * straight to BleDoorDataAnaly, and BleSecurityTEA and BleSecurityVeri are checked on fixed bytes
 * with no Bluetooth at all.
 */
package com.smarthome.bleself.sdk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.smarthome.bleself.sdk.IBluetoothApiInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.lock.DoorLockStandIn;

@RunWith(RobolectricTestRunner.class)
public class BleDoorDataControlTest {

    private static final String MAC = "00:11:22:AA:BB:CC";
    private static final String PIN = "13572468";

    private Context context;
    private BluetoothAdapter adapter;
    private BleDoorDataControl control;

    /**
     * Runs before each test: the adapter is on, the lock is placed again at MAC with PIN, and a
     * new control is created.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        adapter.enable();
        DoorLockStandIn.place(MAC, PIN);
        control = new BleDoorDataControl(context);
    }

    /** Waits on a callback for its first result: the data, or "failure " and the code. */
    private static class Result implements IBluetoothApiInterface.IBluetoothApiCallback<Object> {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile String result;

        @Override
        public void onSuccess(Object data) {
            finish(String.valueOf(data));
        }

        @Override
        public void onFailure(String error) {
            finish("failure " + error);
        }

        /**
         * Only the first result is kept, so a later callback, such as a failure after a success,
         * cannot replace the one under test.
         */
        private synchronized void finish(String value) {
            if (result == null) {
                result = value;
            }
            done.countDown();
        }

        String await() throws InterruptedException {
            // Waits up to fifteen seconds; if nothing arrives the test fails with "no result".
            assertTrue("no result", done.await(15, TimeUnit.SECONDS));
            return result;
        }
    }

    @Test
    public void unlockGivesResultCode() throws Exception {
        Result result = new Result();
        control.send_Comm_Unlock(MAC, PIN, (byte) 1, (short) 12, BleDoorCtrlConst.Unlock_Type_Mobile, true, true, result);
        assertEquals("1000", result.await());
    }

    @Test
    public void setUserPinGivesResultCode() throws Exception {
        Result result = new Result();
        control.send_Comm_SetUersPin(MAC, PIN, (byte) 1, "24681357", true, true, result);
        assertEquals("1000", result.await());
    }

    @Test
    public void resetGivesResultCode() throws Exception {
        Result result = new Result();
        control.send_Comm_Reset(MAC, PIN, (byte) 1, true, true, result);
        assertEquals("1000", result.await());
    }

    @Test
    public void queryLockInfoGivesFirmwareVersions() throws Exception {
        Result result = new Result();
        control.send_Comm_QryLockInfo(MAC, PIN, (byte) 1, true, true, result);
        // The lock-info answer is two versions joined by a dash.
        assertEquals("v1.2-v3.4", result.await());
    }

    @Test
    public void setActionDurationGivesResultCode() throws Exception {
        Result result = new Result();
        control.send_Comm_SetActionDur(MAC, PIN, (byte) 1, (byte) 5, true, true, result);
        assertEquals("1000", result.await());
    }

    @Test
    public void sessionKeptOpenCarriesTheNextCommand() throws Exception {
        Result unlocked = new Result();
        // The last flag is false here, and the query that follows on the same MAC must still
        // succeed.
        control.send_Comm_Unlock(MAC, PIN, (byte) 1, (short) 12, BleDoorCtrlConst.Unlock_Type_Mobile, true, false, unlocked);
        assertEquals("1000", unlocked.await());
        Result info = new Result();
        control.send_Comm_QryLockInfo(MAC, PIN, (byte) 1, true, true, info);
        assertEquals("v1.2-v3.4", info.await());
    }

    @Test
    public void sessionFailsWithItsCode() throws Exception {
        // With the adapter off the command fails with 2000. The adapter is switched back on before
        // the next cases.
        adapter.disable();
        Result off = new Result();
        control.send_Comm_Unlock(MAC, PIN, (byte) 1, (short) 12, BleDoorCtrlConst.Unlock_Type_Mobile, true, true, off);
        assertEquals("failure 2000", off.await());
        adapter.enable();

        // A MAC where no lock was placed and a MAC too short to be one both give 2001.
        for (String mac : new String[]{"00:11:22:AA:BB:CD", "0011"}) {
            Result noLock = new Result();
            control.send_Comm_Unlock(mac, PIN, (byte) 1, (short) 12, BleDoorCtrlConst.Unlock_Type_Mobile, true, true, noLock);
            assertEquals(mac, "failure 2001", noLock.await());
        }

        Result wrongPin = new Result();
        // A PIN other than the one placed with the lock gives 2010.
        control.send_Comm_Unlock(MAC, "24681357", (byte) 1, (short) 12, BleDoorCtrlConst.Unlock_Type_Mobile, true, true, wrongPin);
        assertEquals("failure 2010", wrongPin.await());
    }

    @Test
    public void unansweredPacketTimesOut() throws Exception {
        // A packet built by hand with a 1000 timeout. The test expects it to go unanswered and end
        // in failure 2020.
        BleDataSendPacket packet = new BleDataSendPacket();
        packet.setSendList(new ArrayList<>(Arrays.asList(new byte[]{(byte) 0xAA, 0x03, 0x00, 0x05, 0x08})));
        packet.setCommand(BleDoorCtrlConst.Comm_Trans_GetRecordInfo);
        packet.setType(BleDoorCtrlConst.Can_Direct_Send);
        packet.setIsTimeOut(1000);
        packet.setState(BleDoorCtrlConst.Can_State_None);
        packet.setIsEcho(true);
        packet.setIsDiscon(true);
        Result result = new Result();
        // Sent through BleDoorCtrlService directly, not through BleDoorDataControl.
        new BleDoorCtrlService(context).sendData(MAC, PIN, packet, result);
        assertEquals("failure 2020", result.await());
    }

    @Test
    public void replyStatusBitsGiveResultCodes() {
        // For each of the four commands, the reply's command byte is the command with its top bit
        // set. Status bytes 0x88, 0x81, 0x04 and 0x00 must give 1004, 1001, 2023 and 1020 in that
        // order, all through onSuccess.
        for (byte command : new byte[]{0x01, 0x23, 0x24, 0x27}) {
            ArrayList<byte[]> replies = new ArrayList<>();
            for (int status : new int[]{0x88, 0x81, 0x04, 0x00}) {
                replies.add(new byte[]{(byte) 0xAA, 0x04, 0x00, (byte) (command | 0x80), (byte) status, 0x00});
            }
            List<Object> results = new ArrayList<>();
            // The assertion right after the call needs the callbacks to have run before
            // rev_Trans_Dis_Datas returns, because nothing here waits.
            new BleDoorDataAnaly().rev_Trans_Dis_Datas(command, replies, new IBluetoothApiInterface.IBluetoothApiCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    results.add(data);
                }

                @Override
                public void onFailure(String error) {
                    results.add("failure " + error);
                }
            });
            assertEquals("command " + command, Arrays.asList("1004", "1001", "2023", "1020"), results);
        }
    }

    @Test
    public void loginAnswersTheEncryptedChallenge() {
        byte[] cipher = {(byte) 0xD2, (byte) 0x80, 0x03, (byte) 0x8F, (byte) 0xAA, 0x45, 0x15, (byte) 0xD3};
        // Fixed check: encrypting these eight bytes with this sixteen-byte key must give exactly
        // the cipher bytes above.
        assertArrayEquals(cipher, new BleSecurityTEA().encrypt("12345678".getBytes(), "1357LOCK2468_KEY".getBytes()));

        // A thirteen-byte challenge holding the cipher at offsets 4 to 11. Trans_SecValid must
        // answer 23456748 for it with PIN.
        byte[] challenge = new byte[13];
        System.arraycopy(cipher, 0, challenge, 4, 8);
        assertEquals("23456748", new BleSecurityVeri().Trans_SecValid(challenge, PIN));
    }
}
