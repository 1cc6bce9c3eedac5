package parser;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.rentebex.vo.RememberVo;

/**
 * The memory aids of a word: &lt;list&gt;&lt;item&gt;&lt;user_id&gt;…&lt;/user_id&gt;&lt;link_id&gt;…
 * &lt;/item&gt;…&lt;/list&gt;. Each item becomes a RememberVo; its child elements set the fields of
 * the same name. Returns null when the text is no such XML.
 */
public class XmlParser {

	public static List parse(String xml) {
		List<RememberVo> list = new ArrayList<RememberVo>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			RememberVo item = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				if ("item".equals(parser.getName()))
					list.add(item = new RememberVo());
				else if (item != null && parser.getDepth() == 3) {
					String name = parser.getName();
					try {
						item.setFieldValue(name, parser.nextText());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
}
