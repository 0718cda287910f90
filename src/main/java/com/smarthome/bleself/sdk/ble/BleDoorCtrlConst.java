/*
 * Constants shared by the door-lock Bluetooth code: the packet types and states that drive the
 * queue loop in BleDoorCtrlService, the AT text of the login step, the 0xAA start byte of every
 * accepted frame, and the one-byte command codes.
 */
package com.smarthome.bleself.sdk.ble;

/**
 * 常量定义类.
 * 
 * @desc:注意：发送数据为被动发送,即请求和回发，需要记录指令和参数
 **/
public class BleDoorCtrlConst {
    /** 预期回发 **/
    // 发送
	public static final int Can_Direct_Send = 0;
	// 被动回发
	public static final int Can_Direct_Echo = 1;

    /** 数据状态 */
    public static final int Can_State_None = 1;       
	/**
	 * Can_Direct_Send packets go from Can_State_None to Can_State_Sended once written, to
	 * Can_State_Echoed on a matching reply with status 0, then to Can_State_Finish;
	 * Can_Direct_Echo packets go straight from Can_State_None to Can_State_Finish.
	 */
	public static final int Can_State_Sending = 2;    
	public static final int Can_State_Sended = 3;      
	public static final int Can_State_Echoed = 4;      
	public static final int Can_State_Finish = 5; 	
	
	/** 是否预期回发 **/
	public static final int Can_Echo_Success = 1;  // 不需预期回发或预期回发成功
	public static final int Can_Echo_Faile = 2;    // 预期回发数据错误
	public static final int Can_Echo_Timeout = 3;  // 预期回发超时
    
    /** 协议指令 */
    
    public static final String Comm_AT_Login = "AT+PWD"; 
    /**
     * Login replies are cut at the first line feed, decoded as GB2312 and compared exactly;
     * OK+PWD:Y starts the queue loop, and the two failure replies disconnect and report "2010".
     */
    public static final String Comm_AT_Login_OK = "OK+PWD:Y";   // 校验通过             
    public static final String Comm_AT_Login_Fail = "OK+PWD:N"; // 校验失败         
    public static final String Comm_AT_Error_Param = "ERR+PARA";// 校验参数有误   
    public static final String Comm_AT_DISCONNECT = "AT+DISC";  // 断开连接 
    
    /** 明文加密密钥 */
    public static final String Public_Key_4_Lock = "LOCK_KEY";

    /** 起始码 */
    public static final byte Can_Start = (byte)0xAA;

    /** 开门方式. */
    public static final byte Unlock_Type_Key = 0;//钥匙
    public static final byte Unlock_Type_Password = 1;//虚提密码
    public static final byte Unlock_Type_Card = 2;//卡
    public static final byte Unlock_Type_Finger = 3;//指纹
    public static final byte Unlock_Type_Face = 4;//人脸
    public static final byte Unlock_Type_Caller = 6;//电话 
    public static final byte Unlock_Type_Monitor = 7;//键盘 
    public static final byte Unlock_Type_Mobile = 8;//手机  
    public static final byte Unlock_Type_Temporary = 9; //临时用户  
    /** 发送命令 */
    public static final byte Comm_Trans_Unlock = 0x01;         //开门指令
    public static final byte Comm_Trans_AuthUnlock = 0x02;     //认证开门指令
    public static final byte Comm_Trans_SetDoorOpen = 0x03;    //设置常开指令
    public static final byte Comm_Trans_CancelDoorOpen = 0x04;  //取消常开指令
    public static final byte Comm_Trans_GetRecordInfo = 0x05;   //查询记录关键信息指令
    public static final byte Comm_Trans_GetRecords = 0x06;      //查询记录指令
    public static final byte Comm_Trans_Ringing = 0x07;         //呼铃回应指令
    public static final byte Comm_Trans_GetDevInfo = 0x11;      // 查询设备信息
    public static final byte Comm_Trans_DelDev = 0x12;          // 删除设备
    public static final byte Comm_Trans_SecValid = 0x13;        // 密码认证指令
    public static final byte Comm_Trans_AddDev = 0x21;          // Android添加用户id
    public static final byte Comm_Trans_GetUersPin = 0x22;      // 查询用户密码
    public static final byte Comm_Trans_SetUersPin = 0x23;      // 设置用户密码
    public static final byte Comm_Trans_Reset = 0x24;           // 复位
    public static final byte Comm_Trans_SetTime = 0x25;         // 设置时间
    public static final byte Comm_Trans_QryLockInfo = 0x16;     // 查询锁信息
    public static final byte Comm_Trans_SetActionDur = 0x27;    // 设置动作持续时间
    
}
