/*
 * Builds single-packet command frames for a door lock and hands them to BleDoorCtrlService for
 * sending. Each public send_Comm_ method packs its arguments into a body, with the device number
 * and ids in BCD and, for unlock, the current time. getCanBytes wraps that body with start,
 * length, position, command and checksum bytes. baseSend puts the frame in a BleDataSendPacket
 * with the shared timeout settings and passes it, with the caller's callback, to the service. If
 * building fails, the exception is caught inside the send method and nothing is sent.
 */
package com.smarthome.bleself.sdk.ble;

import android.content.Context;
import android.util.Log;

import com.smarthome.bleself.sdk.IBluetoothApiInterface;

import java.util.ArrayList;
import java.util.Calendar;

public class BleDoorDataControl {

    //蓝牙通讯服务
    private BleDoorCtrlService bcs;

    //应答超时时间
    private final int IsTimeOut = 3*1000;
    //后续应答超时时间
    private final int NextEchoTimeOut = 500;

    /**
     * Creates the BleDoorCtrlService that every send from this instance goes through.
     */
    public BleDoorDataControl(Context _context){
        bcs = new BleDoorCtrlService(_context);
    }

    //获取分包数据
    private byte[] getCanBytes(int pos,byte cmd,byte[] data){
        // Frame layout is [start, len-2, pos, cmd, body..., checksum]. A null body gives a 5-byte
        // frame and an n-byte body gives n+5, so at most 15 body bytes fit the 20-byte limit;
        // larger bodies return null and the callers then send nothing. E.g. the 1-byte reset body
        // yields a 6-byte frame with byte 1 equal to 4.
        try {
            //获取包的长度
            int len = 0;
            if (data == null) {
                len = 5;
            } else {
                len = 4 + data.length + 1;
            }
            if(len > 20){
                return null;
            }
            byte[] temp = new byte[len];
            temp[0] = BleDoorCtrlConst.Can_Start;
            // The length byte counts itself, the position, the command and the body but not the
            // start byte or checksum, which is why BleDoorDataAnaly subtracts 3 to get the body
            // length.
            temp[1] = (byte)(len - 1 - 1);
            temp[2] = (byte) pos;
            temp[3] = cmd;
            //判断是否有包数据
            if (data != null) {
                // The body must be in place before the checksum is computed, because the checksum
                // covers bytes 1 through len-2.
                System.arraycopy(data, 0, temp, 4, data.length);
            }
            //获取校验和
            temp[len - 1] = getCalcVerify(temp);
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取校验和
    private byte getCalcVerify(byte[] data) {
        // Adds bytes 1 to length-2 in a byte so the total wraps modulo 256, leaving out the start
        // byte and the final checksum slot; e.g. 0xF0 plus 0x20 gives 0x10.
        byte verify = 0;
        for (int i = 1; i < data.length - 1; i++) {
            verify += data[i];
        }
        return (byte) (verify & 0xff);
    }

    //把byte值转成BCD码
    private int intToBCD(int nInt)
    {
        // Packs tens into the high nibble and units into the low one, e.g. 45 gives 0x45; only 0
        // to 99 encode as two decimal digits, since the tens value is masked to four bits (123
        // gives 0xC3).
        int high = ((nInt / 10) << 4) & 0xF0;
        int low = (nInt % 10) & 0x0F;
        return (high | low);
    }

    /**
     * Splits a short big-endian, high byte first; e.g. 300 gives {0x01, 0x2C}.
     */
    private byte[] shortToByte(short value){
        byte[] bs = new byte[2];

        bs[0] = (byte)((value >> 8)&0xFF);
        bs[1] = (byte)(value & 0xFF);

        return bs;
    }

    private byte getDevNoToBytes(byte value){
        // Masking with 0xFF reads the device number as 0 to 255 before encoding, so (byte)200 is
        // encoded from 200 rather than -56; only 0 to 99 give two valid BCD digits.
        value = (byte)intToBCD(value&0xFF);
        return value;
    }

    private byte[] getUserIdToBytes(short value){
        // Zero-pads to four digits and encodes each pair as one BCD byte, e.g. 1234 gives {0x12,
        // 0x34} and 7 gives {0x00, 0x07}; a five-digit id keeps only its first four digits.
        String str = String.format("%04d",value);
        String str1 = str.substring(0,2);
        String str2 = str.substring(2, 4);
        byte[] id = new byte[2];
        id[0] = (byte)intToBCD(Integer.valueOf(str1));
        id[1] = (byte)intToBCD(Integer.valueOf(str2));
        return id;
    }

    private byte[] getDateTime(){
        byte[] now = new byte[6];
        // Uses the current time in the default time zone; the year is sent as years since 2000,
        // and the month gets one added because Calendar months start at 0, so month index 2 goes
        // out as 0x03.
        final Calendar c = Calendar.getInstance();
        now[0] = (byte)intToBCD(c.get(Calendar.YEAR)-2000);
        now[1] = (byte)intToBCD(c.get(Calendar.MONTH) + 1);
        now[2] = (byte)intToBCD(c.get(Calendar.DAY_OF_MONTH));
        now[3] = (byte)intToBCD(c.get(Calendar.HOUR_OF_DAY));
        now[4] = (byte)intToBCD(c.get(Calendar.MINUTE));
        now[5] = (byte)intToBCD(c.get(Calendar.SECOND));

        return now;
    }

    private void baseSend(String destMac ,String destPin ,ArrayList<byte[]> _list, byte _cmd,int _type,boolean _isEcho,boolean _isDiscon,IBluetoothApiInterface.IBluetoothApiCallback<Object> callback){
        // Every packet gets the fixed 3*1000 reply timeout, the 500 follow-up timeout for both
        // next-echo settings, and the initial state Can_State_None.
        BleDataSendPacket sendPacket = new BleDataSendPacket();
        sendPacket.setSendList(_list);
        sendPacket.setCommand(_cmd);
        sendPacket.setType(_type);
        sendPacket.setIsTimeOut(IsTimeOut);
        sendPacket.setState(BleDoorCtrlConst.Can_State_None);
        sendPacket.setIsEcho(_isEcho);
        sendPacket.setIsDiscon(_isDiscon);
        sendPacket.setNextEchoTimeOut(NextEchoTimeOut);
        sendPacket.setNextIsEchoTimeOut(NextEchoTimeOut);
        //开始发包
        bcs.sendData(destMac, destPin, sendPacket, callback);
    }

    //0X01控制开锁
    public void send_Comm_Unlock(String destMac ,String destPin,byte devNo,short userId,byte type,boolean _isEcho,boolean _isDiscon,IBluetoothApiInterface.IBluetoothApiCallback<Object> callback)
    {
        try {
            // Body layout is device number, two user-id bytes, unlock type, then six time bytes:
            // 10 bytes in all, giving a 15-byte frame.
            ArrayList<byte[]> list = new ArrayList<byte[]>();
            //获取正文长度
            int len = 10;
            byte[] data = new byte[len];
            //设备号
            data[0] = getDevNoToBytes(devNo);
            //用户号
            byte[] fBytes = getUserIdToBytes(userId);
            System.arraycopy(fBytes, 0, data, 1, fBytes.length);
            //开锁方式
            data[3] = type;
            //时间
            byte[] time = getDateTime();
            System.arraycopy(time, 0, data, 4, time.length);
            //分包
            byte[] pCan = getCanBytes(0, BleDoorCtrlConst.Comm_Trans_Unlock, data);
            if (pCan != null) {
                list.add(pCan);
                //开始发包
                baseSend(destMac,destPin,list,BleDoorCtrlConst.Comm_Trans_Unlock,BleDoorCtrlConst.Can_Direct_Send,_isEcho,_isDiscon,callback);
            }
        }catch (Exception e){
            // Only this command logs a build failure; the other send methods discard exceptions
            // without logging.
            Log.e("==========开锁", "e="+e);
        }
    }

    //0X23设置用户密码
    public void send_Comm_SetUersPin(String destMac ,String destPin,byte devNo,String pin,boolean _isEcho,boolean _isDiscon,IBluetoothApiInterface.IBluetoothApiCallback<Object> callback)
    {
        try {
            ArrayList<byte[]> list = new ArrayList<byte[]>();
            //获取正文长度
            int len = 9;
            byte[] data = new byte[len];
            //设备号
            data[0] = getDevNoToBytes(devNo);
            //pin
            byte[] fBytes = pin.getBytes();
            // The pin's bytes in the platform default charset fill offsets 1 to 8; a shorter pin
            // leaves the rest zero, and one longer than eight bytes makes arraycopy throw, so
            // nothing is sent.
            System.arraycopy(fBytes, 0, data, 1, fBytes.length);
            //分包
            byte[] pCan = getCanBytes(0, BleDoorCtrlConst.Comm_Trans_SetUersPin, data);
            if (pCan != null) {
                list.add(pCan);
                //开始发包
                baseSend(destMac,destPin,list,BleDoorCtrlConst.Comm_Trans_SetUersPin,BleDoorCtrlConst.Can_Direct_Send,_isEcho,_isDiscon,callback);
            }
        }catch (Exception ex){}
    }

    //0X24恢复出厂设置
    public void send_Comm_Reset(String destMac ,String destPin,byte devNo,boolean _isEcho,boolean _isDiscon,IBluetoothApiInterface.IBluetoothApiCallback<Object> callback)
    {
        // The body is only the BCD device number, giving a 6-byte frame.
        try {
            ArrayList<byte[]> list = new ArrayList<byte[]>();
            //获取正文长度
            int len = 1;
            byte[] data = new byte[len];
            //设备号
            data[0] = getDevNoToBytes(devNo);
            //分包
            byte[] pCan = getCanBytes(0, BleDoorCtrlConst.Comm_Trans_Reset, data);
            if (pCan != null) {
                list.add(pCan);
                //开始发包
                baseSend(destMac,destPin,list,BleDoorCtrlConst.Comm_Trans_Reset,BleDoorCtrlConst.Can_Direct_Send,_isEcho,_isDiscon,callback);
            }
        }catch (Exception ex){}
    }

    //0X16查询锁信息
    public void send_Comm_QryLockInfo(String destMac ,String destPin,byte devNo,boolean _isEcho,boolean _isDiscon,IBluetoothApiInterface.IBluetoothApiCallback<Object> callback)
    {
        // Same one-byte body as reset; the matching reply case in BleDoorDataAnaly reads four
        // version bytes.
        try {
            ArrayList<byte[]> list = new ArrayList<byte[]>();
            //获取正文长度
            int len = 1;
            byte[] data = new byte[len];
            //设备号
            data[0] = getDevNoToBytes(devNo);
            //分包
            byte[] pCan = getCanBytes(0, BleDoorCtrlConst.Comm_Trans_QryLockInfo, data);
            if (pCan != null) {
                list.add(pCan);
                //开始发包
                baseSend(destMac,destPin,list,BleDoorCtrlConst.Comm_Trans_QryLockInfo,BleDoorCtrlConst.Can_Direct_Send,_isEcho,_isDiscon,callback);
            }
        }catch (Exception ex){}
    }

    //0X27设置上锁时间
    public void send_Comm_SetActionDur(String destMac ,String destPin,byte devNo,byte time,boolean _isEcho,boolean _isDiscon,IBluetoothApiInterface.IBluetoothApiCallback<Object> callback)
    {
        try {
            ArrayList<byte[]> list = new ArrayList<byte[]>();
            //获取正文长度
            int len = 2;
            // The device number is BCD-encoded, but the duration byte is sent as-is, so 30 goes
            // out as 0x1E.
            byte[] data = new byte[len];
            //设备号
            data[0] = getDevNoToBytes(devNo);
            //上锁时间
            data[1] = time;
            //分包
            byte[] pCan = getCanBytes(0, BleDoorCtrlConst.Comm_Trans_SetActionDur, data);
            if (pCan != null) {
                list.add(pCan);
                //开始发包
                baseSend(destMac,destPin,list,BleDoorCtrlConst.Comm_Trans_SetActionDur,BleDoorCtrlConst.Can_Direct_Send,_isEcho,_isDiscon,callback);
            }
        }catch (Exception ex){}
    }
}
