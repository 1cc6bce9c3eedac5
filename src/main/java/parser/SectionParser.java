/*
 * Parses an article's JSON text into its title and a list of English and Chinese section pairs,
 * and each parse call replaces both fields.
 */
package parser;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import com.rentebex.vo.EcSectionVo;

/** A daily-reading article: {"title":…,"sections":[{"english_section":…,"chinese_section":…}]}. */
public class SectionParser {
	public String title;
	public List<EcSectionVo> sections;

	public void parse(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		title = json.optString("title");
		sections = new ArrayList<EcSectionVo>();
		JSONArray array = json.optJSONArray("sections");
		// A missing "sections" key leaves an empty list rather than null, and optString turns an
		// absent section field into an empty string.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			EcSectionVo vo = new EcSectionVo();
			vo.english_section = item.optString("english_section");
			vo.chinese_section = item.optString("chinese_section");
			sections.add(vo);
		}
	}
}
