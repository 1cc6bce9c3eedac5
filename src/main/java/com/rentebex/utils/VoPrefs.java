package com.rentebex.utils;

import android.content.SharedPreferences;

import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.VO;

/**
 * 配合VO使用保存/读取VO数据
 *
 */
public abstract class VoPrefs {

	/**
	 * restore specified fields from preferences for the vo
	 * 
	 * @param fields field names joined by comma
	 * @return true/false
	 */
	public static boolean restoreFields(String fields, VO vo) {
		if (RootApplication.preferences == null) return false;
		// fields must not be null. Names are split on commas and trimmed, so "a, b" restores a and
		// b.
		return restoreFieldsFromArray(fields.split(","), vo);
	}

	/**
	 * restore specified fields from preferences for the vo
	 * 
	 * @param fields field names
	 * @return if success return true and other false
	 */
	public static boolean restoreFieldsFromArray(String[] fields, VO vo) {
		if (RootApplication.preferences == null) return false;
		boolean ok = true;
		for (int i = 0; i < fields.length; i++) {
			try {
				String fld = fields[i].trim();
				// A missing key reads as "", so an absent field is set to an empty string rather
				// than left unchanged.
				vo.setFieldValue(fld, RootApplication.preferences.getString(fld, ""));
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			}
		}
		return ok;
	}

	public static boolean savePreference(String name, Object value) {
		if (RootApplication.preferences == null) return false;
		try {
			SharedPreferences.Editor editor = RootApplication.preferences
					.edit();
			// Values are stored as String.valueOf, so null is stored as the text "null".
			editor.putString(name, String.valueOf(value));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 只保存'fields'指定的字段到SharedPreferences
	 * 
	 * @param vo
	 *            VO for saving
	 * @param fields
	 *            只保存的字段, 中间用逗号隔开
	 * @return if success return true and other false
	 */
	public static boolean saveFields(VO vo, String fields) {
		if (RootApplication.preferences == null) return false;
		return saveFieldsFromArray(vo, fields.split(","));
	}

	/**
	 * 只保存'fields'指定的字段到SharedPreferences
	 * 
	 * @param vo
	 *            VO for saving
	 * @param fields
	 *            只保存的字段
	 * @return if success return true and other false
	 */
	public static boolean saveFieldsFromArray(VO vo, String[] fields) {
		if (RootApplication.preferences == null) return false;
		SharedPreferences.Editor editor = RootApplication.preferences
				.edit();
		boolean ok = true;
		for (int i = 0; i < fields.length; i++) {
			try {
				String fld = fields[i].trim();
				editor.putString(fld, String.valueOf(vo.getFieldValue(fld)));
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			}
		}
		// All fields are written in one synchronous commit.
		if (!editor.commit()) ok = false;
		return ok;
	}
}
