package com.smarthome.bleself.sdk.ble;

import java.util.ArrayList;

/**
 * One queued command. It holds the chunks to write, the command byte that replies are matched
 * against, and its progress through the Can_State_* values, which BleDoorCtrlService advances.
 */
public class BleDataSendPacket {
	/**
	 * Each entry goes out as its own BLE write, 80 ms after the previous one.
	 */
	private ArrayList<byte[]> SendList = new ArrayList<byte[]>();                               //发送数据队列
	private byte Command;    //命令
	/**
	 * Can_Direct_Send waits for a reply when IsEcho is set; Can_Direct_Echo is written once and
	 * finished.
	 */
	private int Type;
	/**
	 * Milliseconds still allowed for the reply. The queue loop subtracts 500 per pass and times
	 * out once 500 or less is left; e.g. 1200 becomes 700, then 200, then times out on the third
	 * pass.
	 */
	private int IsEchoTimeOut;  //默认500毫秒为一个检测时间单位
	private int State;
	private boolean IsEcho;  //命令是否需要回发
	private boolean IsDiscon; //是否需要断开连接
	/**
	 * Reply frames added by the receive thread, handed to the parser once the state reaches
	 * Can_State_Echoed.
	 */
	private ArrayList<byte[]> RevList = new ArrayList<byte[]>(); 
	private int NextEchoTimeOut;    //最近一条命令超时时间
	private int NextIsEchoTimeOut;  //最近一条命令是否需要回发

    /**
     * @return the sendList
     */
    public ArrayList<byte[]> getSendList() {
        return SendList;
    }

    /**
     * @param _SendList to set
     */
    public void setSendList(ArrayList<byte[]> _SendList) {
    	SendList = _SendList;
    }
    
    /**
     * @return the command
     */
    public byte getCommand() {
        return Command;
    }

    /**
     * @param _Command the command to set
     */
    public void setCommand(byte _Command) {
    	Command = _Command;
    }
    
    /**
     * @return the type
     */
    public int getType() {
        return Type;
    }

    /**
     * @param _Type the type to set
     */
    public void setType(int _Type) {
    	Type = _Type;
    }
    
    /**
     * @return the isTimeOut
     */
    public int getIsEchoTimeOut() {
        return IsEchoTimeOut;
    }

    /**
     * @param _IsEchoTimeOut the isTimeOut to set
     */
    public void setIsTimeOut(int _IsEchoTimeOut) {
    	// Writes IsEchoTimeOut; the queue loop also uses it to store the remaining wait.
    	IsEchoTimeOut = _IsEchoTimeOut;
    }
    
    /**
     * @return the state
     */
    public int getState() {
        return State;
    }

    /**
     * @param _State the state to set
     */
    public void setState(int _State) {
    	State = _State;
    }
    
    /**
     * @return the isEcho
     */
    public boolean getIsEcho() {
        return IsEcho;
    }

    /**
     * @param _IsEcho the isEcho to set
     */
    public void setIsEcho(boolean _IsEcho) {
    	IsEcho = _IsEcho;
    }
    
    /**
     * @return the isDiscon
     */
    public boolean getIsDiscon() {
        return IsDiscon;
    }

    /**
     * @param _IsDiscon the isDiscon to set
     */
    public void setIsDiscon(boolean _IsDiscon) {
    	IsDiscon = _IsDiscon;
    }
    
    /**
     * @return the revList
     */
    public ArrayList<byte[]> getRevList() {
        return RevList;
    }

    /**
     * @param _RevList to add
     */
    public void setRevList(byte[] _RevList) {
    	// Appends one frame; earlier frames stay until cleanRevList.
    	RevList.add(_RevList);
    }
    
    /**
     * @return the NextEchoTimeOut
     */
    public int getNextEchoTimeOut() {
        return NextEchoTimeOut;
    }

    /**
     * @param _NextEchoTimeOut to set
     */
    public void setNextEchoTimeOut(int _NextEchoTimeOut) {
    	NextEchoTimeOut = _NextEchoTimeOut;
    }
    
    /**
     * @return the NextIsEchoTimeOut
     */
    public int getNextIsEchoTimeOut() {
        return NextIsEchoTimeOut;
    }

    /**
     * @param _NextIsEchoTimeOut to set
     */
    public void setNextIsEchoTimeOut(int _NextIsEchoTimeOut) {
    	NextIsEchoTimeOut = _NextIsEchoTimeOut;
    }

    /**
     * Clean Send List.
     */
    public void cleanSendList() {
    	// Empties the list in place, so anyone holding the same list sees it cleared.
    	SendList.removeAll(SendList);
	}
    
    /**
     * Clean Rev List.
     */
    public void cleanRevList() {
    	RevList.removeAll(RevList);
	}

}
