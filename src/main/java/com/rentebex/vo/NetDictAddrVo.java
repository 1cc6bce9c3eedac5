/*
 * Describes a downloadable dictionary: its address, size and version, and the local file path. A
 * state code and an isInit flag start at 0 and false.
 */
package com.rentebex.vo;

public class NetDictAddrVo extends VO {
	public  int nd_id;
	public int nd_type;
	public String nd_name;
	public String nd_code;
	/**
	 * Defaults to an empty string rather than null, as does update_time.
	 */
	public String nd_version="";
	public String update_time="";
	public String nd_addr;
	public int nd_size;
	public String old_version; //字典开放申请里专用  
	//1:(已安装)   2:(等待安装中)   3:(解压安装中)   4:（更新增量包中）  5:（更新全量包中）  6:(全量转增量中)  0(可下载)，1(排队下载中)，2(下载完成)，3(等待暂停中)，4(暂停)
	public int state=0;
	public String filePath;
	public boolean isInit=false;
}
