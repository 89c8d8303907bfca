/*
 * Runs one fixed pass over a hardware key through the NTTimeLib singleton: find keys, read the
 * hardware ID, log in, read the clock and expiry time, write and read back data, read and
 * decrement a count, make a request code, then register two codes. Every call after the find uses
 * the first handle, nKeyhandles[0]. Each call returns an int that is tested against 0 for success;
 * a failure only prints a message and the next step still runs.
 */
package com.it;

import java.util.Arrays;

import org.melsaria.NTTime.NTTimeLib;

public class Test {

	public static void main(String[] args) {

		NTTimeLib nt = NTTimeLib.getInstance();
		// Both arrays are out parameters for the find call; nKeyNum has one slot so the library
		// can write a single value back.
		int[] nKeyhandles = new int[8];
		int[] nKeyNum =  new int[1];
		int rtn;
		//查找加密狗
		rtn = nt.NTTimeFind("1234567890ABCDEF",nKeyhandles,nKeyNum);
		if(rtn == 0)
			System.out.println("查找成功");
		else
			System.out.println("查找失败"+rtn);
		//获取硬件Id
		byte[] UID = new byte[64];
		rtn = nt.NTTimeGetUid(nKeyhandles[0], UID);
		if (rtn == 0) 
			System.out.println("获取硬件ID成功");
		else{
			System.out.println("获取硬件ID失败"); 
			 System.out.println(rtn); 
		}

		//登录
		String loginKey = "YOUR_LOGIN_KEY";
		rtn = nt.NTTimeLogin(nKeyhandles[0], loginKey);
		if (rtn == 0) 
			System.out.println("登录成功");
		else
			System.out.println(rtn+"登录失败"); 
		
		//获取时间
		byte[] ucDataTime = new byte[32]; 
		// The expiry call below reuses this 32-byte buffer and overwrites the time read here.
		rtn = nt.NTTimeGetTimer(nKeyhandles[0],ucDataTime);
		if (rtn == 0) 
			System.out.println("获取时间成功");
		else
			System.out.println("获取时间失败"); 
		
		//获取到期时间
		rtn = nt.NTTimeGetExpirationTimer(nKeyhandles[0],ucDataTime);
		if (rtn == 0) 
			System.out.println("到期时间获取成功");
		else
			System.out.println("到期时间获取失败"); 
		//写数据
		String s = "123456";
		// padded with zeros to the 32 bytes written, so the call reads only this array
		byte[] pBuffer = Arrays.copyOf(s.getBytes(), 32);
		rtn = nt.NTTimeWriteFile(nKeyhandles[0],0,32,pBuffer);
		if (rtn == 0) 
			System.out.println("写入数据成功");
		else
			System.out.println("写入数据失败"); 
		//读取数据
		byte[] pBuffer1 = new byte[32];
		// Reads the same region just written, 32 bytes from offset 0, into a separate buffer.
		rtn = nt.NTTimeReadFile(nKeyhandles[0],0,32,pBuffer1);
		if (rtn == 0) 
			System.out.println("读取数据成功");
		else
			System.out.println("读取数据失败"); 
		//取次数
		byte[] countValue = new byte[8];
		// The count is read before the decrement below, so countValue holds the value before it.
		rtn = nt.NTTimeGetCount(nKeyhandles[0],countValue);
		if (rtn == 0) 
			System.out.println("获取次数成功");
		else
			System.out.println("获取次数失败"); 
		//减一
		rtn = nt.NTTimeCountOnce(nKeyhandles[0]);
		if (rtn == 0) 
			System.out.println("减一成功");
		else
			System.out.println("减一失败"); 
		//生成请求码
		byte[] request = new byte[16];
		rtn = nt.NTTimeRequest(nKeyhandles[0],request);
		if (rtn == 0) { 
			System.out.println("生成请求码成功");
			// Decodes all 16 bytes with the platform default charset.
			System.out.println(new String(request)+"\n"); 
		}

		else
			System.out.println("生成请求码失败"); 

		//注册码
		String registerCode = "YOUR_REGISTER_CODE";	
		rtn = nt.NTTimeRegister(nKeyhandles[0],registerCode);
		if (rtn == 0) 
			System.out.println("注册成功");
		else
			System.out.println("注册失败"); 
		//注册次数
		String countRegisterCode = "YOUR_COUNT_REGISTER_CODE";	
		rtn = nt.NTTimeCountRegister(nKeyhandles[0],countRegisterCode);
		if (rtn == 0) 
			System.out.println("次数注册成功");
		else
			System.out.println("注册失败");
	}

}
