/*
 * Holds one recording's name, start time, length (keep) and flag, either parsed from a hex string
 * or given directly.
 */
package com.selnevik.custom.view;

public class  RecordInfo {
	public  String name;
	long starttime;
	int keep;
	int flag;
	public RecordInfo(String pName,String content)
	{
		name=pName;
		// 前8位为小端序的十六进制开始时间
		String byte0=content.substring(0, 2);
		String byte1=content.substring(2, 4);
		String byte2=content.substring(4, 6);
		String byte3=content.substring(6, 8);
		// Reverses the byte pairs. For example, "0A000000" becomes "0000000A", so starttime is 10.
		// Characters 8 to 11 then give one hex byte each for keep and flag, so content needs at
		// least 12 characters.
		String startHex=byte3+byte2+byte1+byte0;
		starttime=Long.parseLong(startHex, 16);
		String strkeep=content.substring(8,10);
		keep= Integer.parseInt(strkeep, 16);
		
		String strflag=content.substring(10,12);
		flag= Integer.parseInt(strflag, 16);
		
	}
	public RecordInfo(String pName,long pStarttime, int pKeep, int pFlag) 
	{
		 name=pName;
		 starttime=pStarttime;
		 // Zero or negative lengths are raised to 1.
		 if(pKeep <=0)
			 keep=1;
		 else
		      keep=pKeep;
	     flag=pFlag;
	}
	
}
