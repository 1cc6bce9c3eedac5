/*
 * Holds a user account record. Every field is public and also has a getter and setter that read or
 * write it directly, with no checks. The five-argument constructor fills login name, password,
 * type, real name and gender. It leaves id, status, avatar, mobile, bcode and both dates at their
 * defaults.
 */
package com.rentebex.vo;

import java.util.Date;

public class GlbUserItem extends VO {

	public int gu_id;
	
	public String gu_login_name; 
	
	public String gu_password; 
	
	public int gu_type;
	
	public String gu_real_name; 
	
	public String  gu_status; 
	
	public String gu_avatar;
	
	public String gu_mobile;
	
	/**
	 * Stored as an int; the constructor parses it from a string.
	 */
	public int gu_gender; 
	
	public String gu_bcode;
	
	/**
	 * The date fields hold the reference given to the setter; no copy is made.
	 */
	public Date update_time;
	
	public Date create_time;
	
	/**
	 * gender must be a decimal integer string such as "1". Otherwise, null included,
	 * Integer.valueOf throws NumberFormatException.
	 */
	public GlbUserItem(String loginName,String password,int type,String realName,String gender){
		this.gu_login_name = loginName;
		this.gu_password = password;
		this.gu_type = type;
		this.gu_gender = Integer.valueOf(gender);
		this.gu_real_name = realName;
	}
	
	
	/**
	 * Leaves every field at its Java default, null or 0.
	 */
	public GlbUserItem() {
		super();
	}


	public Date getCreate_time() {
		return create_time;
	}


	public String getGu_avatar() {
		return gu_avatar;
	}


	public String getGu_bcode() {
		return gu_bcode;
	}


	public int getGu_gender() {
		return gu_gender;
	}


	public int getGu_id() {
		return gu_id;
	}


	public String getGu_login_name() {
		return gu_login_name;
	}


	public String getGu_mobile() {
		return gu_mobile;
	}


	public String getGu_password() {
		return gu_password;
	}


	public String getGu_real_name() {
		return gu_real_name;
	}


	public String getGu_status() {
		return gu_status;
	}


	public int getGu_type() {
		return gu_type;
	}


	public Date getUpdate_time() {
		return update_time;
	}


	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}


	public void setGu_avatar(String gu_avatar) {
		this.gu_avatar = gu_avatar;
	}


	public void setGu_bcode(String gu_bcode) {
		this.gu_bcode = gu_bcode;
	}


	public void setGu_gender(int gu_gender) {
		this.gu_gender = gu_gender;
	}


	public void setGu_id(int gu_id) {
		this.gu_id = gu_id;
	}


	public void setGu_login_name(String gu_login_name) {
		this.gu_login_name = gu_login_name;
	}


	public void setGu_mobile(String gu_mobile) {
		this.gu_mobile = gu_mobile;
	}


	public void setGu_password(String gu_password) {
		this.gu_password = gu_password;
	}


	public void setGu_real_name(String gu_real_name) {
		this.gu_real_name = gu_real_name;
	}


	public void setGu_status(String gu_status) {
		this.gu_status = gu_status;
	}


	public void setGu_type(int gu_type) {
		this.gu_type = gu_type;
	}


	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	} 
	
	
}
