package net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A word-book backup as the upload sends it: {"types":[{"wb_type_type":0|1,"wb_type_name":…,
 * "wb_words":"w1,w2"}]}. words maps each group's name to its words; the system group (type 0) is
 * under "0".
 */
public class WordBackup {
	public Map<String, List<String>> words = new LinkedHashMap<String, List<String>>();

	public void parse(String text) throws JSONException {
		JSONArray types = new JSONObject(text).getJSONArray("types");
		for (int i = 0; i < types.length(); i++) {
			JSONObject type = types.getJSONObject(i);
			String name = type.optInt("wb_type_type") == 0 ? "0" : type.optString("wb_type_name");
			String list = type.optString("wb_words");
			words.put(name, list.length() == 0 ? new ArrayList<String>()
					: new ArrayList<String>(Arrays.asList(list.split(","))));
		}
	}
}
