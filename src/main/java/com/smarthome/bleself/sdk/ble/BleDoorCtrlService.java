/*
 * Drives a Bluetooth door lock over a serial-style link: sendData queues a BleDataSendPacket and,
 * when idle, starts a connect; the link callback moves bleState from connecting to connected, a
 * frame carrying Comm_Trans_SecValid triggers an AT+PWD login, and an OK+PWD:Y reply starts the
 * queue loop. The queue loop writes each packet's frames on 500 ms passes, counts down reply
 * timeouts and hands matched replies to BleDoorDataAnaly. Incoming frames are filtered in the
 * callback and matched to queued packets on a fresh ReceiveThread. Each read or change of
 * rSendPacket in this class holds lock, and failed connects and logins disconnect, empty the queue
 * and report a code through callback.
 */
package com.smarthome.bleself.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.mt.sdk.ble.MTBLEManager;
import com.mt.sdk.ble.base.MTSeriaBase;
import com.mt.sdk.ble.model.BLEBaseAction;
import com.mt.sdk.ble.model.ErroCode;
import com.mt.sdk.ble.model.WriteCharactAction;
import com.mt.sdk.ble.model.WriteCharactWithAckAction;
import com.smarthome.bleself.sdk.IBluetoothApiInterface;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BleDoorCtrlService {

	private final static String TAG = "BleDoorCtrlService";
	private MTSeriaBase mBle; //对象
	private MTBLEManager mMTBLEManager; //对象
    private BleDoorDataAnaly bleAnaly; //对象
    private BleSecurityVeri bleSecu ; // 安全验证对象
    private IBluetoothApiInterface.IBluetoothApiCallback<Object> callback;
    public ArrayList<BleDataSendPacket> rSendPacket; //数据队列
    private String devMac = ""; //mac地址
    private String devPin = "13572468"; //PIN码
    /**
     * 0 idle, 1 connecting, 2 connected, 3 login sent, 4 logged in; it is written from the
     * connect, login, callback and queue threads, and each disconnect or queue clear puts it back
     * to 0 so the next sendData reconnects.
     */
    private int bleState = 0; //状态
    private ConnectThread mConnectThread; //链接线程
	private LoginThread mLoginThread; //验证线程
	private ReceiveThread mReceiveThread; //解析线程
	private DatadealThread mDatadealThread; //队列处理线程
	private Lock lock; 

	public BleDoorCtrlService(Context _context) {
		mMTBLEManager = MTBLEManager.getInstance(_context);
		mBle = new MTSeriaBase(_context, mMTBLEManager);
		bleAnaly = new BleDoorDataAnaly();
		bleSecu = new BleSecurityVeri();
		lock = new ReentrantLock();
		rSendPacket = new ArrayList<BleDataSendPacket>(); //数据队列
	 }

	// 发送数据 sendData
	public void sendData(String destMac, String destPin,BleDataSendPacket _sendPacket,IBluetoothApiInterface.IBluetoothApiCallback<Object> _callback) {
		// The callback is kept in one field, so replies, timeouts and link failures for all queued
		// packets go to the callback of the latest sendData call.
		this.callback = _callback;
		
		if (!mMTBLEManager.isEnable()) {
			this.callback.onFailure("2000");
			return;
		}

		lock.lock();
		try {
			this.rSendPacket.add(_sendPacket);
			// A packet sent while a connection is under way or live is only queued for the running
			// connect or queue loop, and its destMac and destPin are not used.
			if (this.bleState == 0) {
				this.devMac = destMac;
				this.devPin = destPin;
				connBledev();
			}
		} finally {
			lock.unlock();
		}
	}

	// 发起连接设备 connBledev
	private void connBledev() {
		try {
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}

			mConnectThread = new ConnectThread();
			mConnectThread.setMac(this.devMac);
			mConnectThread.start();
		} catch (Exception e) {
			Log.e("==========连接", "e=" + e);
		}
	}

	// 连接设备 ConnectThread
	private class ConnectThread extends Thread {

		private String mac = "";

		public ConnectThread() {
		}

		public void setMac(String _mac) {
			this.mac = _mac;
		}

		@Override
		public void run() {
			try {
				if (mBle.isConnected() || bleState > 0) {
					return;
				}

				String _mac = "";
				// A 12-character address gets colons inserted from the end so earlier positions do
				// not shift, e.g. A1B2C3D4E5F6 becomes A1:B2:C3:D4:E5:F6; a 17-character one is
				// used as is, and any other length passes an empty address.
				if (this.mac.length() == 12) {
					StringBuffer temp = new StringBuffer(this.mac);
					for (int j = 10; j > 0; j -= 2) {
						temp.insert(j, ":");
					}

					_mac = temp.toString();
				} else if (this.mac.length() == 17) {
					_mac = this.mac;
				}

				bleState = 1;
				mBle.connect(_mac, 3, true, blecallback);
			} catch (Exception e) {
				Log.e(TAG, "ConnectThread stopped", e);
			}
		}

		public void cancel() {
		}
	}

	// 发起验证 loginBledev
	private void loginBledev(String _cmdAT) {
		try {
			if (mLoginThread != null) {
				mLoginThread.cancel();
				mLoginThread = null;
			}

			mLoginThread = new LoginThread();
			mLoginThread.setDevPwd(_cmdAT);
			mLoginThread.start();
		} catch (Exception e) {
			Log.e("==========验证(登录)", "e=" + e);
		}
	}

	// 登录
	private class LoginThread extends Thread {

		private String devPwd = "";

		public LoginThread() {
		}

		public void setDevPwd(String _devPwd) {
			this.devPwd = _devPwd;
		}

		@Override
		public void run() {
			try {
				// Login runs only right after a connect (state 2); moving to 3 first lets onFail
				// tell a failed login write apart from later failures.
				if (bleState == 2) {
					bleState = 3;
					Log.i("===========setBleLogin==========", "send login command");
					byte[] data = this.devPwd.getBytes();
					mBle.addWriteCmdsAction(new WriteCharactWithAckAction(null,
							null, data, new BLEBaseAction.Option(1000)) {
						@Override
						public void onReciveDatas(
								BluetoothGattCharacteristic characteristic,
								byte[] datas) {
							super.onReciveDatas(characteristic, datas);
							setStatues(BLEBaseAction.ActionStatues.DONE);

							try {
    							String sRet = bytesToString(datas);
    							// The reply is cut at the first line feed and decoded as GB2312
    							// before comparing; a reply matching none of these strings leaves
    							// the state at 3.
    							if (sRet.equals(BleDoorCtrlConst.Comm_AT_Login_OK)) {
    								bleState = 4;

    								// 先结束数据处理线程,再新建处理线程
    								if (mDatadealThread != null) {
    									mDatadealThread.cancel();
    									mDatadealThread = null;
    								}
    								
    								mDatadealThread = new DatadealThread();
    								mDatadealThread.start();
    							} else if (sRet.equals(BleDoorCtrlConst.Comm_AT_Login_Fail) 
    									|| sRet.equals(BleDoorCtrlConst.Comm_AT_Error_Param)
    									) {
    								disconnBledev();
    								cleanDataQueue();
    								callback.onFailure("2010");
    							} else if (sRet.equals(BleDoorCtrlConst.Comm_AT_DISCONNECT)) {
    								disconnBledev();
    								cleanDataQueue();
    							}
							}  catch  (Exception e) {
                            }
						}

						@Override
						public void onFail(ErroCode erro) {
							super.onFail(erro);
							if (bleState == 3) { // 登录指令发送失败或无应答
								disconnBledev();
								cleanDataQueue();
								callback.onFailure("2002");
							}
						}
					});
				}
			} catch (Exception e) {
				Log.e(TAG, "LoginThread stopped", e);
			}
		}

		public void cancel() {
		}
	}

	// 断开连接设备 disconnBledev
	private void disconnBledev() {
		try {
			String cmd = BleDoorCtrlConst.Comm_AT_DISCONNECT;
			Log.i(TAG, "Disconnect device");
			byte[] data = cmd.getBytes();
			mBle.addWriteCmdsAction(new WriteCharactWithAckAction(null, null,
					data, new BLEBaseAction.Option(1000)));
			mBle.disConnect();
			bleState = 0;
		} catch (Exception e) {
			Log.e("==========断开连接", "e=" + e);
		}
	}

	// 清空数据处理队列 cleanDataQueue
	private void cleanDataQueue() {
		lock.lock();
		try {
			// Also called from inside the queue loop; lock is reentrant, so the loop thread can
			// clear the queue while it already holds the lock.
			bleState = 0;
			if (mDatadealThread != null) {
				mDatadealThread.cancel();
				mDatadealThread = null;
			}

			// Empties the shared queue in place, under the queue lock; the queue loop sees it as
			// empty on its next index check.
			rSendPacket.removeAll(rSendPacket);
		} catch (Exception e) {
			Log.e("==========清空数据队列", "e=" + e);
		} finally {
			lock.unlock();
		}
	}

	// 数据处理线程 DatadealThread
	private class DatadealThread extends Thread {
		private volatile Boolean isDatadealStop = false;

		public DatadealThread() {
		}

		@Override
		public void run() {
			try {
				// 循环发送,注意发送的时候有一定时间间隔
				while (!this.isDatadealStop) {
					// One pass every 500 ms; this interval is also the unit that reply timeouts
					// count down in.
					Thread.sleep(500);
					
					// Each pass holds the queue lock, so no other thread adds to or clears the queue
					// while it runs.
					lock.lock();
					try {
						// Packets are never removed here, only marked Can_State_Finish and skipped
						// on later passes, so the list keeps growing until cleanDataQueue empties
						// it.
						for (int i = 0; i < rSendPacket.size(); i++) {
							if (rSendPacket.get(i).getState() != BleDoorCtrlConst.Can_State_Finish) {
								if (rSendPacket.get(i).getType() == BleDoorCtrlConst.Can_Direct_Send) { // 主动发送
									if (rSendPacket.get(i).getState() == BleDoorCtrlConst.Can_State_None) { // 未发送
										ArrayList<byte[]> rSend = rSendPacket.get(i).getSendList();

										for (int j = 0; j < rSend.size(); j++) {
											// 注意发送的时候有一定时间间隔
											mBle.addWriteDatasAction(new WriteCharactAction(null,rSend.get(j), new BLEBaseAction.Option(1000)));
											// 把数据拨到发送队列中，每字符串间隔80ms
											if (j < (rSend.size() - 1)) {
												Thread.sleep(80);
											}
										}// 前数据组发送
										rSendPacket.get(i).setState(BleDoorCtrlConst.Can_State_Sended);
									} else if (rSendPacket.get(i).getState() == BleDoorCtrlConst.Can_State_Sended 
											&& !rSendPacket.get(i).getIsEcho()) { 
										// 发送完毕,不需回复
										rSendPacket.get(i).setState(BleDoorCtrlConst.Can_State_Finish);// 命令执行完毕
										if(rSendPacket.get(i).getIsDiscon()) { // 是否断开连接
											disconnBledev();
											cleanDataQueue();
										}
									} else if (rSendPacket.get(i).getState() == BleDoorCtrlConst.Can_State_Sended 
											&& rSendPacket.get(i).getIsEcho()) { 
										// 发送完毕,需要回复
										int time = rSendPacket.get(i).getIsEchoTimeOut();
										// Each pass takes 500 from the remaining time, e.g. 1500
										// becomes 1000, then 500, then 0 on the third pass, which
										// counts as a timeout and reports "2020"; a reply with
										// status 0 must move the packet to Can_State_Echoed before
										// that.
										if ((time - 500) <= 0) { // 回发超时
											rSendPacket.get(i).setState(BleDoorCtrlConst.Can_State_Finish);// 命令执行完成
											if(rSendPacket.get(i).getIsDiscon()) { // 是否断开连接
												disconnBledev();
												cleanDataQueue();
											}
											callback.onFailure("2020");
										} else { // 没有超时,则减少时间
											rSendPacket.get(i).setIsTimeOut(time - 500);
										}
									} else if (rSendPacket.get(i).getState() == BleDoorCtrlConst.Can_State_Echoed) { // 回发直接解析一次
										rSendPacket.get(i).setState(BleDoorCtrlConst.Can_State_Finish);// 命令执行完成

										// The command and reply list are read before
										// cleanDataQueue can empty the queue, so the parse below
										// still gets them after a disconnect.
										byte echo_cmd = rSendPacket.get(i).getCommand();
										ArrayList<byte[]> echo_data = rSendPacket.get(i).getRevList();
									
	    								if(rSendPacket.get(i).getIsDiscon()) { // 是否断开连接
	    									disconnBledev();
	    									cleanDataQueue();
	    								}
										bleAnaly.rev_Trans_Dis_Datas(echo_cmd, echo_data,callback);
									}
								} else if (rSendPacket.get(i).getType() == BleDoorCtrlConst.Can_Direct_Echo) { // 只是被动发送
									if (rSendPacket.get(i).getState() == BleDoorCtrlConst.Can_State_None) { // 未发送
										ArrayList<byte[]> rSend = rSendPacket.get(i).getSendList();

										for (int j = 0; j < rSend.size(); j++) {
											// 注意发送的时候有一定时间间隔
											mBle.addWriteDatasAction(new WriteCharactAction(null,rSend.get(j), new BLEBaseAction.Option(1000)));
											// 把数据拨到发送队列中，每字符串间隔80ms
											if (j < (rSend.size() - 1)) {
												Thread.sleep(80);
											}
										}// 后组数据发送
										// Can_Direct_Echo packets wait for no reply, so they
										// finish as soon as their frames are written.
										rSendPacket.get(i).setState(BleDoorCtrlConst.Can_State_Finish); // 命令执行完毕(不需要等待回复)
										if(rSendPacket.get(i).getIsDiscon()) { // 是否断开连接
											disconnBledev();
											cleanDataQueue();
										}
									}
								}
							}
						} // 前后组数据处理
					} finally {
						lock.unlock();
					}
				} // 循环发送
			} catch (Exception e) {
			}
		}// run结束

		/**
		 * The flag is read only at the top of the loop, so a cancelled thread may still finish its
		 * current sleep and pass; any exception also ends the loop.
		 */
		public void cancel() {
			this.isDatadealStop = true;
		}
	}

	// 数据解析 ReceiveThread
	private class ReceiveThread extends Thread {

		private byte[] revData = null;

		public ReceiveThread() {
		}

		public void setRevData(byte[] _revData) {
			this.revData = _revData;
		}

		@Override
		public void run() {
			try {
				// Frames arrive here already checked for start byte, length and checksum; byte 2
				// holds the status and byte 3 the command.
				if (this.revData != null && this.revData.length > 4) {
					int status = this.revData[2];

					byte Command = this.revData[3]; // 命令
					
					if(Command != BleDoorCtrlConst.Comm_Trans_SecValid) {
						// Reply matching holds the queue lock that guards every use of rSendPacket.
						lock.lock();
						try {
				        // A reply matches a packet in Can_State_Sended whose command XOR 0x80
				        // equals byte 3, e.g. request 0x01 matches reply 0x81; each matching
				        // packet gets the frame added.
				        for (int i=0;i<rSendPacket.size();i++) {
				        	// 命令执行到回复阶段，且命令和回复一致
					        if(rSendPacket.get(i).getState() == BleDoorCtrlConst.Can_State_Sended 
					        		&& Command == (byte)(rSendPacket.get(i).getCommand() ^ 0x80)) {
					        	rSendPacket.get(i).setRevList(this.revData);
					        	// A nonzero status keeps the packet in Can_State_Sended, so it
					        	// later ends through the reply timeout.
					        	if(status == 0) {
					        		rSendPacket.get(i).setState(BleDoorCtrlConst.Can_State_Echoed);
					        	}
					        }
				        }
						} finally {
							lock.unlock();
						}
						this.revData = null;
						return;
					} else { // 密码认证指令  进行直接解析,并且密码登录
						 // The challenge frame and the stored PIN go to BleSecurityVeri, and its
						 // result is wrapped as AT+PWD[...] for LoginThread to write.
						 String cmdAT = BleDoorCtrlConst.Comm_AT_Login + "[" + bleSecu.Trans_SecValid(this.revData,devPin) + "]";
						 loginBledev(cmdAT);
					}
				} 
			} catch (Exception e) {
				Log.e(TAG, "ReceiveThread stopped", e);
			}
		}

		public void cancel() {
		}
	}

	// 获取校验码
	private byte getCalcVerify(byte[] df) {
		byte verify = 0;
		// Sums every byte between the start byte and the last byte with byte wraparound; e.g.
		// frame AA 01 02 03 06 sums 1+2+3 = 6, which matches its last byte.
		for (int i = 1; i < df.length - 1; i++) {
			verify += df[i];
		}
		verify = (byte) (verify & 0xFF);
		return verify;
	}

	private String bytesToString(byte[] b) {
		String str = "";

		int i = 0;
		// Only the bytes before the first 0x0A are decoded, or the whole array if there is none;
		// an empty array or a leading 0x0A gives an empty string.
		for (i = 0; i < b.length; i++) {
			if (b[i] == 0x0A)
				break;
		}
		if (i != 0) {
			byte[] bb = new byte[i]; // 0x0A之前的字符
			for (int j = 0; j < i; j++) {
				bb[j] = b[j];
			}

			try {
				str = new String(bb, "GB2312");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return str;
	}
	
	//blecallback
	private MTSeriaBase.CallBack blecallback = new MTSeriaBase.CallBack() {
		@Override
		public void onDisConnect(ErroCode arg) {
			Log.e(TAG, "被动断开设备连接");
			// Failure is reported only while connecting or logging in; a drop after login (state
			// 4) reports nothing, and the queue is cleared either way after a one-second pause.
			if(bleState == 1    //正在连接
					|| bleState == 2 //连接完成
					|| bleState == 3 //正在验证
					)
			callback.onFailure("2002");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			cleanDataQueue();
		}

		@Override
		public void onDatasRecive(BluetoothGattCharacteristic rxdCharact, byte[] datas) {
			// Frames must start with 0xAA, be at least 5 bytes and end in the checksum of the
			// bytes between; any other frame is dropped without notice.
			if (datas[0] != BleDoorCtrlConst.Can_Start) { // 起始字符不对
				return;
			}
            
			if (datas.length < 5) {  //长度小于5
				return;
			}
			
			byte verify = getCalcVerify(datas);
			if (verify != datas[datas.length - 1]) {  //校验码不对
				return;
			}
			
			if(mReceiveThread != null) { //先结束解析线程,再新建解析线程
				mReceiveThread.cancel();
				mReceiveThread = null;
			}

			mReceiveThread = new ReceiveThread();
			mReceiveThread.setRevData(datas);
			mReceiveThread.start();
		}

		@Override
		public void onConnect(ErroCode arg) {
			Log.e(TAG, "ConnectState = " + arg);
			// Connect results are ignored unless a connect is pending; code 0 only sets state 2
			// and login then waits for the lock's challenge frame, code 1004 reports "2001" and
			// any other code "2002".
			if (bleState != 1) // 连接状态不是正在连接
				return;
			
			if (arg.getCode() == 0) { // 连接成功
				bleState = 2; // 连接完成
			} else if (arg.getCode() == 1004) { // 连接超时
				disconnBledev(); 
				cleanDataQueue();
				callback.onFailure("2001");
			} else { // 连接失败
				disconnBledev(); 
				cleanDataQueue();
				callback.onFailure("2002");
			}
		}

		@Override
		public void onManualDisConnect(ErroCode errocode) {
			Log.e(TAG, "主动断开设备连接");
		}

		@Override
		public void reTryConnect(int lasttimes) {
			Log.e(TAG, "reTryConnect time= " + lasttimes);
		}
	};
}
