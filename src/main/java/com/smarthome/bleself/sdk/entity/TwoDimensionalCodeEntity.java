package com.smarthome.bleself.sdk.entity;

/**
 * 二维码解析结果: the device's MAC, as read from a scanned code, in both of its forms.
 */
public class TwoDimensionalCodeEntity {
	private String Mac1;    //MAC地址,无冒号 AABBCCDDEEFF
	private String Mac2;    //MAC地址,带冒号 AA:BB:CC:DD:EE:FF

    /**
     * @return the mac1
     */
    public String getMac1() {
        return Mac1;
    }

    /**
     * @param _Mac1 the mac1 to set
     */
    public void setMac1(String _Mac1) {
    	Mac1 = _Mac1;
    }

    /**
     * @return the mac2
     */
    public String getMac2() {
        return Mac2;
    }

    /**
     * @param _Mac2 the mac2 to set
     */
    public void setMac2(String _Mac2) {
    	Mac2 = _Mac2;
    }

}
