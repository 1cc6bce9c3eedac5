package response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import com.rentebex.vo.VO;

/**
 * A server reply: {"code":1,"message":"…",…} (some replies name the code "status"; either key sets
 * both fields). parse fills every public field of the subclass from the key of the same name:
 * lists and objects of VOs, numbers and strings. A body that is no JSON (no server, an error page)
 * leaves code 0 with a message to show.
 */
public class BaseResponse {
	public int code;
	public int status;
	public String message;

	public void parse(String text) {
		try {
			JSONObject json = new JSONObject(text);
			fill(this, json);
			code = status = json.has("code") ? json.optInt("code") : json.optInt("status");
		} catch (Exception e) {
			code = status = 0;
			message = "网络连接失败";
		}
	}

	/** Sets each public field of target from the key of the same name in json. */
	public static void fill(Object target, JSONObject json) {
		for (Field field : target.getClass().getFields()) {
			Object value = json.opt(field.getName());
			if (value == null || value == JSONObject.NULL || Modifier.isStatic(field.getModifiers()))
				continue;
			try {
				if (value instanceof JSONArray) {
					Class<?> type = (Class<?>) ((ParameterizedType) field.getGenericType())
							.getActualTypeArguments()[0];
					field.set(target, list((JSONArray) value, type));
				} else if (value instanceof JSONObject) {
					field.set(target, item((JSONObject) value, field.getType()));
				} else if (field.getType() == String.class) {
					// Set as is, so an empty string arrives empty and not null (VO.setFieldValue skips "").
					field.set(target, value.toString());
				} else if (target instanceof VO) {
					((VO) target).setFieldValue(field.getName(), value instanceof Double ? value.toString() : value);
				} else if (field.getType() == int.class) {
					field.setInt(target, Integer.parseInt(value.toString()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static <T> T item(JSONObject json, Class<T> type) throws Exception {
		T item = type.newInstance();
		fill(item, json);
		return item;
	}

	public static <T> List<T> list(JSONArray array, Class<T> type) throws Exception {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			list.add(value instanceof JSONObject ? item((JSONObject) value, type) : type.cast(value));
		}
		return list;
	}
}
