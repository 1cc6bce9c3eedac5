package com.rentebex.vo;

public class Sentence1VO extends VO {
	public int e_id; //句子id
	public String e_english; //英文
	public String e_chinese; //中文
	public String e_reference; //翻译依据
	public int e_flag; //是否是大/小句  1：大   0：小
	public int e_index; //小句索引
	public int e_length; //英语语法大句子起始位置间的字符数
	
	public int c_index; //小句索引
	public int c_length; //英语语法大句子起始位置间的字符数
}
