/*
 * Turns an 8-byte encrypted challenge from the lock into a login password string. Trans_SecValid
 * stores the pin, then decrypts the challenge with BleSecurityTEA using a key woven from the pin
 * and a fixed public key. getLoginPwd then adds a one-byte checksum in hex, and it reads the
 * stored pin, so the pin must be set first. Any failure returns an empty string.
 */
package com.smarthome.bleself.sdk.ble;

import android.util.Log;

public class BleSecurityVeri {

    /**
     * Overwritten by every Trans_SecValid call before getLoginPwd reads it.
     */
    private String pin = "<DEFAULT_PIN>";

    //处理校验
    public String Trans_SecValid(byte[] data,String _pin) {
        String ret = "";
        try {
            pin = _pin;
            //截取收到包的8个字节密文
            byte[] temp = new byte[8];
            // The ciphertext sits at offset 4, right after a frame's start, length, position and
            // command bytes; data shorter than 12 bytes throws, and an empty string is returned.
            System.arraycopy(data, 4, temp, 0, 8);
            //约定的公钥
            String PublicKey = BleDoorCtrlConst.Public_Key_4_Lock;
            //加密对象
            BleSecurityTEA tea = new BleSecurityTEA();
            Log.i("===========Trans_SecValid==========", "BleDoorCtrlConst.pin set");
            //解密并取得解密后数据
            byte[] ran_pwd = tea.decrypt(temp, getPrivateKey(pin, PublicKey));

            ret = getLoginPwd(ran_pwd);
        } catch (Exception ex) {
            Log.d("===========Trans_SecValid==========", "Trans_SecValid");
            ret = "";
        }

        return ret;
    }

    //取得登录密码
    private String getLoginPwd(byte[] _ranPwd) {
        String pwd = "";
        //获取ran
        byte[] b_pwd = new byte[6];
        // Decrypted bytes 1 to 6 become the password text through the platform default charset;
        // bytes 0 and 7 only enter the checksum.
        System.arraycopy(_ranPwd, 1, b_pwd, 0, 6);
        pwd = new String(b_pwd);

        //校验和
        byte[] temp = new byte[16];
        // The checksum covers the first 8 bytes of the pin followed by all 8 decrypted bytes, so a
        // pin shorter than 8 bytes throws here.
        System.arraycopy(pin.getBytes(), 0, temp, 0, 8);
        System.arraycopy(_ranPwd, 0, temp, 8, 8);
        byte[] last = getVerify(temp);
        //添加校验和
        pwd += bytesToHexString(last);

        return pwd;
    }

    //获取秘钥
    private byte[] getPrivateKey(String _pin, String _publicKey) {
        // Interleaves 4-byte halves: pin bytes 0-3, public key bytes 0-3, pin bytes 4-7, then
        // public key bytes 4-7. Both strings need at least 8 bytes, and bytes past the eighth are
        // ignored.
        byte[] priKey = new byte[16];
        byte[] b_pin = _pin.getBytes();
        byte[] b_publicKey = _publicKey.getBytes();
        System.arraycopy(b_pin, 0, priKey, 0, 4);
        System.arraycopy(b_publicKey, 0, priKey, 4, 4);
        System.arraycopy(b_pin, 4, priKey, 8, 4);
        System.arraycopy(b_publicKey, 4, priKey, 12, 4);
        return priKey;
    }

    //获取校验值
    private byte[] getVerify(byte[] data)
    {
        //用于存放校验和
        byte[] temp= new byte[1];
        // Sums in a byte so the total wraps modulo 256, e.g. a sum of 300 is stored as 44 (0x2C).
        byte verify = 0x00;
        for(int i=0;i<data.length;i++){
            verify += data[i];
        }
        temp[0] = (byte)(verify&0xFF);
        return temp;
    }

    //把bytes转成HexString
    private String bytesToHexString(byte[] bArray)
    {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++)
        {
            // Masking with 0xFF keeps negative bytes positive, and single-digit results get a
            // leading zero, so 0x0A becomes "0A" and each byte yields two uppercase characters.
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }
}
