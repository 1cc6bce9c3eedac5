/*
 * Tracks one downloadable voice file. freshState reconciles the state saved in preferences with
 * whether the file at path exists.
 */
package com.rentebex.vo;

import android.content.SharedPreferences;

import java.io.File;

public class DownVoiceVo extends VO {
	public String url;
	public String path;
	public String num;
	public int state=0;//下载状态  0(可下载)，1(排队等待中)，2(下载完成)，3(等待暂停中)，4(暂停)
	/**
	 * Reads key "downvoice_state_"+num (default 0). If the file exists, 0 becomes 2. If the file
	 * is missing, 2 becomes 0 and 4 becomes 5. Other values pass through. The result is kept in
	 * state and returned, but not written back to preferences.
	 */
	public int freshState(SharedPreferences pf){
		state=pf.getInt("downvoice_state_"+num, 0);
		File file=new File(path);
		if (file.exists()) {
			
			if (state==0) {
				state=2;//下载完成
			}
		}else{
			
			if (state==2) {//如果之前是下载完成了，但现在没文件了
				state=0;
			}
			if (state==4) {//如果之前暂停了，但现在没文件了
				state=5;//文件不存在
			}
		}
		return state;
	}
}
