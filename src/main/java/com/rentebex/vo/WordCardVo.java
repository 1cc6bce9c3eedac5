package com.rentebex.vo;

public class WordCardVo extends VO {
	public int wc_id; // int 记忆卡id
	public int type_id; // int 分类id 没有为－1 0的上一级
	public String wc_word; // string 标题
	public String wc_meaning; // string 内容
	public String wc_phone; // string 记忆音标
	public int remember_times;//记忆次数
	public int t_count;//总次数
	public int e_count;//错误次数
	public int r_count;//记起次数
	public int user_id; // int 使用者id
	public int wc_status; // int 状态 删除为－1 正常是0 已经记住1
	/**
	 * These dates are long values, so Long values are set as they are, with no Date conversion.
	 */
	public long rem_date; // Date 记忆时间
	public long err_date; // Date 十次没有记住的时间
	public long next_date; // 下一次提醒 记住时间合计小于100 1200 2400 4800 9600 (毫秒*100)
	public int today_count; // 每天累计记忆次数 ，大于10 今天不需要再记了
	public String today_date; // 今天的日期
	public int today_rcount; // 今天记起的次数
	public int today_ecount; // 今天忘记的次数
	public int word_pos;
}
