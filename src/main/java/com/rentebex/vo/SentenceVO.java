package com.rentebex.vo;

public class SentenceVO extends VO {
	public int s;//pos
	public int sc;//小句数量
	public int l; //英文长度
	public String e;//英文
	public String c;//中文
	public int lc;//中文长度
}
