package stubs.lock;

import com.smarthome.bleself.sdk.ble.BleDoorCtrlConst;
import com.smarthome.bleself.sdk.ble.BleSecurityTEA;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a BLE door lock, a device that can't be had here. A caller places it at a MAC
 * address with its 8-character PIN; MTSeriaBase's stand-in then reaches it there, and it plays the
 * lock's side of the protocol: the 0x13 login challenge, the AT+PWD check and the command replies.
 */
public class DoorLockStandIn {

    private static final Map<String, DoorLockStandIn> PLACED = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    /** Status byte of a command that was carried out. */
    private static final byte DONE = (byte) 0x80;
    /** Firmware versions 1.2 and 3.4, in BCD. */
    private static final byte[] FIRMWARE = {0x01, 0x02, 0x03, 0x04};

    private final String pin;

    private DoorLockStandIn(String pin) {
        this.pin = pin;
    }

    /** Places a lock at mac ("00:11:22:AA:BB:CC"), in place of any lock there before. */
    public static void place(String mac, String pin) {
        PLACED.put(mac, new DoorLockStandIn(pin));
    }

    /** The lock placed at mac, or null. */
    public static DoorLockStandIn at(String mac) {
        return PLACED.get(mac);
    }

    public Session open() {
        return new Session();
    }

    /** One connection: its own random login digits, then the commands of a logged-in phone. */
    public class Session {
        private final byte[] digits = new byte[8];
        private volatile boolean loggedIn;

        private Session() {
            for (int i = 0; i < digits.length; i++) {
                digits[i] = (byte) ('0' + RANDOM.nextInt(10));
            }
        }

        /** AA, length, 00, 0x13, the digits encrypted under the PIN and public key, checksum. */
        public byte[] challenge() {
            String key = pin.substring(0, 4) + BleDoorCtrlConst.Public_Key_4_Lock.substring(0, 4)
                    + pin.substring(4, 8) + BleDoorCtrlConst.Public_Key_4_Lock.substring(4, 8);
            return frame(BleDoorCtrlConst.Comm_Trans_SecValid, new BleSecurityTEA().encrypt(digits, key.getBytes()));
        }

        /** Answers an AT command: the login's verdict, or nothing for AT+DISC; disConnect() closes the link. */
        public byte[] command(byte[] at) {
            String text = new String(at);
            if (text.equals(BleDoorCtrlConst.Comm_AT_DISCONNECT)) {
                return null;
            }
            if (!text.startsWith(BleDoorCtrlConst.Comm_AT_Login)) {
                return BleDoorCtrlConst.Comm_AT_Error_Param.getBytes();
            }
            int sum = 0;
            for (byte b : (pin + new String(digits)).getBytes()) {
                sum += b;
            }
            String login = String.format("%s[%s%02X]", BleDoorCtrlConst.Comm_AT_Login, new String(digits, 1, 6), sum & 0xFF);
            loggedIn = Arrays.equals(at, login.getBytes());
            return (loggedIn ? BleDoorCtrlConst.Comm_AT_Login_OK : BleDoorCtrlConst.Comm_AT_Login_Fail).getBytes();
        }

        /** Answers a well-formed command frame after login; null for anything it ignores. */
        public byte[] data(byte[] frame) {
            if (!loggedIn || frame.length < 5 || frame[0] != BleDoorCtrlConst.Can_Start
                    || checksum(frame) != frame[frame.length - 1]) {
                return null;
            }
            byte command = frame[3];
            byte reply = (byte) (command | 0x80);
            switch (command) {
                case BleDoorCtrlConst.Comm_Trans_QryLockInfo:
                    return frame(reply, new byte[]{DONE, frame[4], FIRMWARE[0], FIRMWARE[1], FIRMWARE[2], FIRMWARE[3]});
                case BleDoorCtrlConst.Comm_Trans_Unlock:
                case BleDoorCtrlConst.Comm_Trans_SetUersPin:
                case BleDoorCtrlConst.Comm_Trans_Reset:
                case BleDoorCtrlConst.Comm_Trans_SetActionDur:
                    return frame(reply, new byte[]{DONE});
                default:
                    return null;
            }
        }
    }

    private static byte[] frame(byte command, byte[] payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = BleDoorCtrlConst.Can_Start;
        frame[1] = (byte) (payload.length + 3);
        frame[3] = command;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        frame[frame.length - 1] = checksum(frame);
        return frame;
    }

    /** The 8-bit sum of every byte between the start byte and the checksum. */
    private static byte checksum(byte[] frame) {
        byte sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        return sum;
    }
}
