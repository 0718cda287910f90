/*
 * Parses a lock's reply packets for one sent command and reports each decoded result through the
 * callback. rev_Trans_Dis_Datas walks the received packets in order and cuts each packet's body
 * out using its length byte. It then picks a decoder by the command byte that was sent. Unlock,
 * set-pin, reset and set-duration replies become a status code string, and a lock-info reply
 * becomes a version string built from BCD bytes with BCDToInt.
 */
package com.smarthome.bleself.sdk.ble;

import com.smarthome.bleself.sdk.IBluetoothApiInterface;

import java.util.ArrayList;

public class BleDoorDataAnaly {

    /**
     * Reads two bytes at i as a big-endian signed short, e.g. {0x01, 0x2C} gives 300; if fewer
     * than two bytes remain from i it returns 0 instead of throwing.
     */
    private short bytes2short(byte[] b, int i){
        short s = 0;
        if(b.length - i >= 2){
            s = (short) (((b[i + 0] & 0xff) << 8) | ( b[i + 1] & 0xff ));
        }
        return s;
    }

    /**
     * Decodes one packed BCD byte as tens nibble times ten plus units nibble, e.g. 0x25 gives 25;
     * the mask after the shift drops the sign bits that byte promotion adds for bytes at or above
     * 0x80, so 0x99 gives 99 rather than a negative value.
     */
    private int BCDToInt(byte byteBcd) {
        return ((byteBcd >> 4) & 0x0F) * 10 + (byteBcd & 0x0F);
    }

    /**
     * Returns false when the list is empty or when any exception occurs while parsing (a packet
     * shorter than its length byte claims, or an exception from the callback), and true otherwise,
     * including for commands with no decoder here. onSuccess runs once per packet that has a body,
     * so a multi-packet reply yields several calls, and calls made before a failure are not
     * undone.
     */
    public boolean rev_Trans_Dis_Datas(byte _cmd,ArrayList<byte[]> _revData,IBluetoothApiInterface.IBluetoothApiCallback<Object> _callback){
        try{
            if(_revData.size() == 0){
                return false;
            }
            for (int i=0;i<_revData.size();i++) {
                byte[] revData = _revData.get(i);
                //获取正文的长度
                int len = revData[1] - 3;
                // Byte 1 counts the body plus three (length byte, position and command), matching
                // what BleDoorDataControl.getCanBytes writes; e.g. a packet with a 5-byte body is
                // 10 bytes long, byte 1 is 8, and len is 5. Packets with no body are skipped
                // without a callback.
                if (len > 0) {
                    //获取正文内容
                    byte[] echo = new byte[len];
                    // The body starts after the start, length, position and command bytes, so it
                    // spans offsets 4 to 3+len; the trailing checksum is neither copied nor
                    // checked here.
                    System.arraycopy(revData, 4, echo, 0, len);

                    //分响应数据
                    switch (_cmd) {
                        case BleDoorCtrlConst.Comm_Trans_Unlock:
                        {
                            // Bit 7 chooses between the 2024/2023/1022/1021/1020 set (clear) and
                            // the 1004 to 1000 set (set); within each set bits 3, 2, 1 and 0 are
                            // tested in that order, so the highest set bit wins. E.g. 0x84 gives
                            // "1003", 0x06 gives "2023", and 0x80 gives "1000".
                            byte arg0_Unlock = echo[0];
                            String sRet_Unlock = "1020";
                            if((byte)(arg0_Unlock & 0x80) == 0x00) {
                                if ((byte) (arg0_Unlock & 0x08) == 0x08) {
                                    sRet_Unlock = "2024";
                                } else if ((byte) (arg0_Unlock & 0x04) == 0x04) {
                                    sRet_Unlock = "2023";
                                } else if ((byte) (arg0_Unlock & 0x02) == 0x02) {
                                    sRet_Unlock = "1022";
                                } else if ((byte) (arg0_Unlock & 0x01) == 0x01) {
                                    sRet_Unlock = "1021";
                                } else {
                                    sRet_Unlock = "1020";
                                }
                            }else if((byte)(arg0_Unlock & 0x80) == (byte) 0x80) {
                                if ((byte) (arg0_Unlock & 0x08) == 0x08) {
                                    sRet_Unlock = "1004";
                                } else if ((byte) (arg0_Unlock & 0x04) == 0x04) {
                                    sRet_Unlock = "1003";
                                } else if ((byte) (arg0_Unlock & 0x02) == 0x02) {
                                    sRet_Unlock = "1002";
                                } else if ((byte) (arg0_Unlock & 0x01) == 0x01) {
                                    sRet_Unlock = "1001";
                                } else {
                                    sRet_Unlock = "1000";
                                }
                            }
                            _callback.onSuccess(sRet_Unlock);
                            break;
                        }
                        case BleDoorCtrlConst.Comm_Trans_QryLockInfo:
                        {
                            //版本号为BCD码
                            byte arg1_QryLockInfo = (byte) BCDToInt(echo[2]);
                            byte arg2_QryLockInfo = (byte) BCDToInt(echo[3]);
                            byte arg3_QryLockInfo = (byte) BCDToInt(echo[4]);
                            byte arg4_QryLockInfo = (byte) BCDToInt(echo[5]);

                            // Body bytes 2 to 5 are four BCD version fields, e.g. 0x01, 0x02,
                            // 0x03, 0x10 yields "v1.2-v3.10"; bytes 0 and 1 are not read, a body
                            // shorter than six bytes throws so the method returns false, and a
                            // nibble above 9 can push a field past 127 so the byte cast wraps it
                            // negative (0xFF gives -91).
                            String sRet_QryLockInfo = "v" + arg1_QryLockInfo + "." + arg2_QryLockInfo + "-v" + arg3_QryLockInfo + "." + arg4_QryLockInfo;
                            _callback.onSuccess(sRet_QryLockInfo);
                            break;
                        }

                        case BleDoorCtrlConst.Comm_Trans_SetUersPin:
                        {
                            // Decoded with the same bit rules as the unlock reply, so one status
                            // byte maps to the same code string for each of these commands.
                            byte arg0_SetUersPin = echo[0];
                            String sRet_SetUersPin = "1020";
                            if((byte)(arg0_SetUersPin & 0x80) == 0x00) {
                                if ((byte) (arg0_SetUersPin & 0x08) == 0x08) {
                                    sRet_SetUersPin = "2024";
                                } else if ((byte) (arg0_SetUersPin & 0x04) == 0x04) {
                                    sRet_SetUersPin = "2023";
                                } else if ((byte) (arg0_SetUersPin & 0x02) == 0x02) {
                                    sRet_SetUersPin = "1022";
                                } else if ((byte) (arg0_SetUersPin & 0x01) == 0x01) {
                                    sRet_SetUersPin = "1021";
                                } else {
                                    sRet_SetUersPin = "1020";
                                }
                            }else if((byte)(arg0_SetUersPin & 0x80) == (byte) 0x80) {
                                if ((byte) (arg0_SetUersPin & 0x08) == 0x08) {
                                    sRet_SetUersPin = "1004";
                                } else if ((byte) (arg0_SetUersPin & 0x04) == 0x04) {
                                    sRet_SetUersPin = "1003";
                                } else if ((byte) (arg0_SetUersPin & 0x02) == 0x02) {
                                    sRet_SetUersPin = "1002";
                                } else if ((byte) (arg0_SetUersPin & 0x01) == 0x01) {
                                    sRet_SetUersPin = "1001";
                                } else {
                                    sRet_SetUersPin = "1000";
                                }
                            }
                            _callback.onSuccess(sRet_SetUersPin);
                            break;
                        }
                        case BleDoorCtrlConst.Comm_Trans_Reset:
                        {
                            // Same status-bit mapping as the unlock reply.
                            byte arg0_Reset = echo[0];
                            String sRet_Reset = "1020";
                            if((byte)(arg0_Reset & 0x80) == 0x00) {
                                if ((byte) (arg0_Reset & 0x08) == 0x08) {
                                    sRet_Reset = "2024";
                                } else if ((byte) (arg0_Reset & 0x04) == 0x04) {
                                    sRet_Reset = "2023";
                                } else if ((byte) (arg0_Reset & 0x02) == 0x02) {
                                    sRet_Reset = "1022";
                                } else if ((byte) (arg0_Reset & 0x01) == 0x01) {
                                    sRet_Reset = "1021";
                                } else {
                                    sRet_Reset = "1020";
                                }
                            }else if((byte)(arg0_Reset & 0x80) == (byte) 0x80) {
                                if ((byte) (arg0_Reset & 0x08) == 0x08) {
                                    sRet_Reset = "1004";
                                } else if ((byte) (arg0_Reset & 0x04) == 0x04) {
                                    sRet_Reset = "1003";
                                } else if ((byte) (arg0_Reset & 0x02) == 0x02) {
                                    sRet_Reset = "1002";
                                } else if ((byte) (arg0_Reset & 0x01) == 0x01) {
                                    sRet_Reset = "1001";
                                } else {
                                    sRet_Reset = "1000";
                                }
                            }
                            _callback.onSuccess(sRet_Reset);
                            break;
                        }

                        case BleDoorCtrlConst.Comm_Trans_SetActionDur:
                        {
                            // Same status-bit mapping as the unlock reply.
                            byte arg0_SetActionDur = echo[0];
                            String sRet_SetActionDur = "1020";
                            if((byte)(arg0_SetActionDur & 0x80) == 0x00) {
                                if ((byte) (arg0_SetActionDur & 0x08) == 0x08) {
                                    sRet_SetActionDur = "2024";
                                } else if ((byte) (arg0_SetActionDur & 0x04) == 0x04) {
                                    sRet_SetActionDur = "2023";
                                } else if ((byte) (arg0_SetActionDur & 0x02) == 0x02) {
                                    sRet_SetActionDur = "1022";
                                } else if ((byte) (arg0_SetActionDur & 0x01) == 0x01) {
                                    sRet_SetActionDur = "1021";
                                } else {
                                    sRet_SetActionDur = "1020";
                                }
                            }else if((byte)(arg0_SetActionDur & 0x80) == (byte) 0x80) {
                                if ((byte) (arg0_SetActionDur & 0x08) == 0x08) {
                                    sRet_SetActionDur = "1004";
                                } else if ((byte) (arg0_SetActionDur & 0x04) == 0x04) {
                                    sRet_SetActionDur = "1003";
                                } else if ((byte) (arg0_SetActionDur & 0x02) == 0x02) {
                                    sRet_SetActionDur = "1002";
                                } else if ((byte) (arg0_SetActionDur & 0x01) == 0x01) {
                                    sRet_SetActionDur = "1001";
                                } else {
                                    sRet_SetActionDur = "1000";
                                }
                            }
                            _callback.onSuccess(sRet_SetActionDur);
                            break;
                        }
                        // Commands without a decoder produce no callback but still let the method
                        // return true.
                        default:break;
                    }

                }
            }
        }catch (Exception ex){
            // An exception ends the whole loop, so packets after the failing one are not
            // processed.
            return false;
        }
        return true;
    }
}
