/*
 * Describes a remotely listed book: its code, English and Chinese names, author names, image,
 * address, version, translation flag and prize count.
 */
package com.rentebex.vo;

public class NetBookVo extends VO {
		public int b_id;
	    public int auth_id;
	    public int bt_id;
	    public String b_code;
	    public String b_chname;
	    public String b_enname;
	    public String b_desc;
	    public String b_image;
	    public String b_addr;
	    public int has_translate;
	    public int b_version;
	    public String auth_chname;
	    public String auth_enname;
		public int prize_count;
}
