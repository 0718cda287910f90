package com.smarthome.bleself.sdk.ble;

/**
 * One method per outcome of a send: four failures before or during transfer, then one per command
 * reply, with the reply fields passed as bytes.
 */
public interface  BleDataSendCallback {

    /**
     * 系统蓝牙未开启.
     **/
	int OnBleDisEnable();
	
	 /**
     * 设备未绑定或不再设备旁边.
     **/
	int OnBleDevUnavailable();
	
	 /**
     * 蓝牙连接超时.
     **/
	int OnBleDevConnectTimeout();
	
	 /**
     * 蓝牙验证超时.
     **/
	int OnBleDevLoginTimeout();
	
	/**
	 * 蓝牙发送数据超时.
	 **/
	int OnDataSendDealTimeout(byte command);
	
	/**
	 * unlock 回调
	 **/
	int OnCommTransUnlock(byte UserID ,short date);
	
	/**
	 * set Powerd 回调
	 **/
	int OnCommTransSetUersPin(byte UserID);
	
	 /**
		 * reset 回调
		 **/
	int OnCommTransReset(byte Type);
	/**
	 * QryLockInfo 回调
	 **/
	int OnCommTransQryLockInfo(byte data0,byte data1,byte data2,byte data3,byte data4,byte data5);
	
	/**
     * SetActionDur 回调.
     **/
	int OnCommTransSetActionDur(byte type);
	
}
