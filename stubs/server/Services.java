// Part of the stand-in for the app's server (the real one can't be had): the calls the app makes
// (accounts, feedback, notices, image upload, notes, word-book backup, points, question bank) and
// the content it reads from the data folder (grammar, sentences, books, articles, daily reading,
// textbooks, dictionary packages, voice packs, pages, pictures, mp3s). Users, notes, feedback,
// backups, uploads, points and exam records are kept in memory while the server runs.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Services {

	private final File data;
	private final Map<String, Object> content;
	private final Books books;

	private final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
	private final List<Map<String, Object>> feedbacks = new ArrayList<>();
	private final List<Map<String, Object>> notes = new ArrayList<>();
	private final Map<String, String> backups = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> prizes = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> examRecords = new HashMap<>();
	private int nextId = 1;

	public Services(File data) throws IOException {
		this.data = data;
		this.content = (Map<String, Object>) Json.parse(read("content.json"));
		this.books = new Books(data);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	// ---- replies

	static Map<String, Object> fail(String message) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("code", 0);
		map.put("message", message);
		return map;
	}

	private static Map<String, Object> ok(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("code", 1);
		map.put("message", "");
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	/** The replies of the callers that read "status" instead of "code". */
	private static Map<String, Object> status(Map<String, Object> reply) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("status", reply.remove("code"));
		map.putAll(reply);
		return map;
	}

	private static String param(Map<String, String> p, String name) {
		String value = p.get(name);
		return value == null || value.equals("null") ? "" : value.trim();
	}

	private static int number(Map<String, String> p, String name, int fallback) {
		try {
			return Integer.parseInt(param(p, name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The items start..end-1 as the app pages them (all of them when it sends no start/end). */
	private static <T> List<T> page(List<T> items, Map<String, String> p) {
		int start = Math.max(0, number(p, "start", 0));
		int end = Math.min(items.size(), number(p, "end", items.size()));
		return start >= end ? new ArrayList<>() : new ArrayList<>(items.subList(start, end));
	}

	private static Map<String, Object> copy(Map<String, Object> map, String... keys) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String key : keys)
			if (map.containsKey(key))
				out.put(key, map.get(key));
		return out;
	}

	private static <T> List<T> newestFirst(List<T> items) {
		List<T> out = new ArrayList<>(items);
		java.util.Collections.reverse(out);
		return out;
	}

	private List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) content.get(name);
	}

	private static int num(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private Map<String, Object> user(Map<String, String> p, String name) {
		return users.get(number(p, name, 0));
	}

	/** Awards the points that content.json's "prizes" gives for an action. */
	private void award(Object userId, String action) {
		Map<String, Object> rule = ((Map<String, Map<String, Object>>) content.get("prizes")).get(action);
		if (rule == null)
			return;
		Map<String, Object> prize = copy(rule, "u_prize", "pd_type", "pd_title");
		prize.put("update_time", now());
		prizes.computeIfAbsent(String.valueOf(userId), k -> new ArrayList<>()).add(prize);
	}

	// ---- calls

	/** Answers the call Module/Action, or null when there is none of that name. */
	public synchronized Object call(String action, Map<String, String> p, String base) {
		switch (action) {
		case "UserCenter/Register": return register(p);
		case "UserCenter/Login": return login(p);
		case "UserCenter/ChangePassword": return changePassword(p);
		case "UserCenter/SetAvatar": return setAvatar(p);
		case "UserCenter/DeleteUser": return deleteUser(p);
		case "UserCenter/PostFeedBack": return postFeedBack(p);
		case "UserCenter/GetFeedBacks": return getFeedBacks(p);
		case "Resource/UploadImage": return uploadImage(p, base);
		case "Cms/GetNotices": return getNotices(p, base);
		case "Cms/GetNewses": return getNewses(p, base);
		case "Dict/GetNotes": return getNotes(p);
		case "Dict/GetSysNotesByUser": return getSysNotesByUser(p);
		case "Dict/PostNote": return postNote(p);
		case "Dict/DeleteNote": return deleteNote(p);
		case "Dict/GetBooksCountByWord": return getBooksCountByWord(p);
		case "Dict/UpLoadUserWords": return upLoadUserWords(p);
		case "Dict/DownLoadUserWords": return downLoadUserWords(p);
		case "Dict/GetGrammers": return getGrammers();
		case "Dict/GetSentences": return getSentences(p);
		case "Dict/GetBooks": return getBooks(p, base);
		case "Dict/GetBookDetail": return getBookDetail(p, base);
		case "Dict/GetBooksByWord": return getBooksByWord(p);
		case "Dict/GetWordList": return getWordList(p);
		case "Dict/GetWxArticleAccount": return getWxArticleAccount(p);
		case "Dict/GetWxArticles": return getWxArticles(p, base, -1);
		case "Dict/GetWxArticlesByAccount": return getWxArticles(p, base, number(p, "ac_id", 0));
		case "Dict/GetModules": return getModules(p);
		case "Dict/GetNetDictAddr": return getNetDictAddr(base);
		case "Dict/GetWordRemembers": return getWordRemembers(p, base);
		case "Prize/GetPrizesByUser": return getPrizesByUser(p);
		case "Qdb/GetExams": return getExams(p);
		case "Qdb/GetPassage": return getPassage(p, false);
		case "Qdb/GetPassageBlank": return getPassage(p, true);
		case "Qdb/PostResult": return postResult(p);
		case "Qdb/GetMyExams": return getMyExams(p, false);
		case "Qdb/GetMyErrorExams": return getMyExams(p, true);
		default: return null;
		}
	}

	// ---- accounts

	private Map<String, Object> findUser(String name) {
		for (Map<String, Object> u : users.values())
			if (name.equals(u.get("gu_login_name")) || name.equals(u.get("gu_mobile")))
				return u;
		return null;
	}

	private Object register(Map<String, String> p) {
		String name = param(p, "loginName");
		String password = param(p, "password");
		if (name.isEmpty() || password.isEmpty())
			return fail("用户名和密码不能为空");
		if (findUser(name) != null)
			return fail("用户已存在");
		Map<String, Object> u = new LinkedHashMap<>();
		int id = nextId++;
		u.put("gu_id", id);
		u.put("gu_type", number(p, "userType", 0) == 1 ? 1 : 0);
		u.put("gu_login_name", name);
		u.put("gu_real_name", param(p, "realName").isEmpty() ? name : param(p, "realName"));
		u.put("gu_mobile", name.matches("\\d+") ? name : "");
		u.put("gu_gender", number(p, "sex", 0));
		u.put("gu_avatar", "");
		u.put("gu_bcode", "");
		u.put("password", password);
		users.put(id, u);
		award(id, "register");
		return ok();
	}

	private Object login(Map<String, String> p) {
		Map<String, Object> u = findUser(param(p, "userId"));
		if (u == null)
			return fail("用户不存在");
		if (!u.get("password").equals(param(p, "password")))
			return fail("密码错误");
		return ok("data", copy(u, "gu_id", "gu_type", "gu_avatar", "gu_login_name", "gu_real_name", "gu_bcode",
				"gu_mobile", "gu_gender"));
	}

	private Object changePassword(Map<String, String> p) {
		Map<String, Object> u = user(p, "userId");
		if (u == null)
			return fail("用户不存在");
		if (!u.get("password").equals(param(p, "currentPwd")))
			return fail("原密码错误");
		if (param(p, "newPwd").isEmpty())
			return fail("新密码不能为空");
		u.put("password", param(p, "newPwd"));
		return ok();
	}

	private Object setAvatar(Map<String, String> p) {
		Map<String, Object> u = user(p, "userId");
		if (u == null)
			return fail("用户不存在");
		u.put("gu_avatar", param(p, "avatarAddress"));
		return ok();
	}

	private Object deleteUser(Map<String, String> p) {
		Map<String, Object> u = users.remove(number(p, "user_id", 0));
		if (u == null)
			return fail("用户不存在");
		Object id = u.get("gu_id");
		notes.removeIf(n -> id.equals(n.get("user_id")));
		feedbacks.removeIf(f -> id.equals(f.get("user_id")));
		backups.remove(String.valueOf(id));
		return ok();
	}

	// ---- feedback

	private Object postFeedBack(Map<String, String> p) {
		if (param(p, "title").isEmpty())
			return fail("内容不能为空");
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("fb_id", nextId++);
		f.put("user_id", number(p, "userId", 0));
		f.put("fb_type", number(p, "type", 0));
		f.put("fb_title", param(p, "title"));
		// The stand-in's staff answer each kind of feedback with the reply that content.json gives for it.
		Object reply = ((Map<String, Object>) content.get("feedbackReplies")).get(param(p, "type"));
		f.put("fb_result", reply != null ? reply : "");
		f.put("user_name", param(p, "userName"));
		f.put("update_time", (int) (System.currentTimeMillis() / 1000));
		f.put("sound_length", 0);
		feedbacks.add(f);
		award(f.get("user_id"), "feedback");
		return ok();
	}

	private Object getFeedBacks(Map<String, String> p) {
		int userId = number(p, "userId", 0);
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> f : newestFirst(feedbacks))
			if (num(f.get("user_id")) == userId)
				mine.add(f);
		return ok("list", page(mine, p));
	}

	// ---- image upload

	private Object uploadImage(Map<String, String> p, String base) {
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(param(p, "image"));
		} catch (IllegalArgumentException e) {
			return fail("图片格式错误");
		}
		if (image.length == 0)
			return fail("没有图片");
		String path = "/upload/" + number(p, "userId", 0) + "_" + (nextId++) + ".jpg";
		uploads.put(path, image);
		return ok("host", base, "baseUrl", base, "path", path);
	}

	// ---- notices and daily reading

	private Object getNotices(Map<String, String> p, String base) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> n : list("notices")) {
			Map<String, Object> item = copy(n, "nt_id", "nt_type", "nt_title", "nt_content", "nt_sound_length");
			if (num(n.get("nt_type")) == 4 && String.valueOf(n.get("nt_content")).startsWith("/"))
				item.put("nt_content", base + n.get("nt_content"));
			item.put("update_date", parseDate((String) n.get("date")));
			items.add(item);
		}
		items.sort((a, b) -> num(b.get("nt_id")) - num(a.get("nt_id")));
		return status(ok("notices", page(items, p)));
	}

	private static long parseDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private Object getNewses(Map<String, String> p, String base) {
		int type = number(p, "typeId", -1);
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> n : list("news")) {
			if (type != -1 && type != num(n.get("gnt_id")))
				continue;
			Map<String, Object> item = copy(n, "gn_id", "gn_title", "gn_update_time", "gnt_id");
			item.put("gn_url", base + "/news/" + n.get("gn_id") + ".json");
			items.add(item);
		}
		return status(ok("list", page(newestFirst(items), p)));
	}

	// ---- notes

	private static boolean isPublic(Map<String, Object> note) {
		return Boolean.TRUE.equals(note.get("public"));
	}

	private static Map<String, Object> noteItem(Map<String, Object> n) {
		return copy(n, "nb_id", "nb_title", "nb_url", "nb_type", "user_id", "user_name", "user_avatar", "word", "word_id");
	}

	private Object notesReply(List<Map<String, Object>> found, Map<String, String> p) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> n : page(newestFirst(found), p))
			items.add(noteItem(n));
		return ok("list", items);
	}

	private Object getNotes(Map<String, String> p) {
		String wordId = param(p, "wordId").isEmpty() ? param(p, "wordId ") : param(p, "wordId");
		int userId = number(p, "userId", 0);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> n : notes) {
			boolean mine = userId > 0 && num(n.get("user_id")) == userId;
			if (!wordId.isEmpty() && !wordId.equals(String.valueOf(n.get("word_id"))))
				continue;
			if (userId > 0 ? mine : isPublic(n))
				found.add(n);
		}
		return notesReply(found, p);
	}

	private Object getSysNotesByUser(Map<String, String> p) {
		int userId = number(p, "userId", 0);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> n : notes)
			if (num(n.get("user_id")) == userId && isPublic(n))
				found.add(n);
		return notesReply(found, p);
	}

	private Object postNote(Map<String, String> p) {
		Map<String, Object> u = user(p, "userId");
		if (u == null)
			return fail("请先登录");
		if (param(p, "content").isEmpty() && param(p, "url").isEmpty())
			return fail("笔记内容不能为空");
		if (number(p, "wordId", 0) <= 0)
			return fail("没有这个单词");
		Map<String, Object> n = new LinkedHashMap<>();
		n.put("nb_id", nextId++);
		n.put("nb_title", param(p, "content"));
		n.put("nb_url", param(p, "url"));
		n.put("nb_type", param(p, "url").isEmpty() ? 1 : 2);
		n.put("user_id", u.get("gu_id"));
		n.put("user_name", param(p, "userName").isEmpty() ? u.get("gu_login_name") : param(p, "userName"));
		n.put("user_avatar", param(p, "userAvatar"));
		n.put("word", param(p, "word"));
		n.put("word_id", number(p, "wordId", 0));
		// The app sends isPublic "0" when its "public" box is ticked.
		n.put("public", "0".equals(param(p, "isPublic")));
		notes.add(n);
		award(u.get("gu_id"), "note");
		return ok("noteId", n.get("nb_id"));
	}

	private Object deleteNote(Map<String, String> p) {
		int id = number(p, "nb_id", 0);
		if (!notes.removeIf(n -> num(n.get("nb_id")) == id))
			return fail("笔记不存在");
		return ok();
	}

	private Object getBooksCountByWord(Map<String, String> p) {
		// The app sends the 0-based entry id here and the 1-based one with the notes.
		int wordId = number(p, "wordId", -1) + 1;
		int userId = number(p, "userId", 0);
		int count = 0;
		Map<String, Object> mine = null;
		for (Map<String, Object> n : notes) {
			if (num(n.get("word_id")) != wordId)
				continue;
			if (isPublic(n))
				count++;
			if (userId > 0 && num(n.get("user_id")) == userId)
				mine = copy(n, "nb_id", "nb_title");
		}
		Map<String, Object> reply = ok("bookCount", books.booksWith(param(p, "word")).size(), "noteCount", count);
		if (mine != null)
			reply.put("note", mine);
		return reply;
	}

	// ---- word-book backup

	private Object upLoadUserWords(Map<String, String> p) {
		if (user(p, "userId") == null)
			return fail("请先登录");
		String datas = param(p, "datas");
		try {
			if (!(Json.parse(datas) instanceof Map))
				return fail("备份数据错误");
		} catch (RuntimeException e) {
			return fail("备份数据错误");
		}
		backups.put(param(p, "userId"), datas);
		return ok();
	}

	private Object downLoadUserWords(Map<String, String> p) {
		if (user(p, "userId") == null)
			return fail("请先登录");
		String datas = backups.get(param(p, "userId"));
		return ok("body", datas != null ? datas : "{\"types\":[]}");
	}

	// ---- grammar, sentences, books by word

	private Object getGrammers() {
		List<Map<String, Object>> top = new ArrayList<>();
		for (Map<String, Object> g : list("grammar")) {
			if (num(g.get("parent_id")) != 0)
				continue;
			Map<String, Object> group = grammarItem(g);
			List<Map<String, Object>> children = new ArrayList<>();
			for (Map<String, Object> c : list("grammar"))
				if (num(c.get("parent_id")) == num(g.get("g_id")))
					children.add(grammarItem(c));
			group.put("subMenus", children);
			top.add(group);
		}
		return ok("grammers", top);
	}

	private static Map<String, Object> grammarItem(Map<String, Object> g) {
		Map<String, Object> item = copy(g, "g_id", "g_title", "parent_id");
		item.put("g_html", "/grammar/" + g.get("g_id") + ".html");
		return item;
	}

	private Object getSentences(Map<String, String> p) {
		String word = param(p, "word");
		if (word.isEmpty())
			return fail("没有单词");
		List<Map<String, Object>> found = new ArrayList<>();
		int id = 0;
		for (Map<String, Object> s : list("sentences")) {
			id++;
			String en = (String) s.get("en");
			int[] at = Books.find(en, word, 0);
			if (at == null)
				continue;
			String zh = (String) s.get("zh");
			Map<String, Object> gloss = (Map<String, Object>) s.get("gloss");
			String zhWord = gloss != null && gloss.get(word.toLowerCase()) != null ? (String) gloss.get(word.toLowerCase()) : "";
			int c = zhWord.isEmpty() ? -1 : zh.indexOf(zhWord);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("e_id", id);
			item.put("e_english", en);
			item.put("e_chinese", zh);
			item.put("e_reference", s.containsKey("ref") ? s.get("ref") : "");
			item.put("e_flag", 1);
			item.put("e_index", at[0]);
			item.put("e_length", at[1]);
			item.put("c_index", Math.max(c, 0));
			item.put("c_length", c < 0 ? 0 : zhWord.length());
			found.add(item);
		}
		return ok("sentences", page(found, p));
	}

	// ---- online books

	private Object getBooks(Map<String, String> p, String base) {
		int type = number(p, "type_id", 0);
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> b : books.all())
			if (type == 0 || num(b.get("bt_id")) == type)
				items.add(books.item(b, base));
		return ok("data", page(items, p));
	}

	private Object getBookDetail(Map<String, String> p, String base) {
		Map<String, Object> b = books.byId(number(p, "book_id", 0));
		if (b == null)
			return fail("没有这本书");
		return ok("data", books.item(b, base));
	}

	private Object getBooksByWord(Map<String, String> p) {
		String word = param(p, "word");
		if (word.isEmpty())
			return fail("没有单词");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> b : books.booksWith(word)) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("bookId", String.valueOf(b.get("b_id")));
			item.put("bookName", b.get("b_chname") + " <small>" + b.get("b_enname") + "</small>");
			found.add(item);
		}
		return ok("books", found);
	}

	private Object getWordList(Map<String, String> p) {
		Map<String, Object> b = books.byId(number(p, "bookId", 0));
		if (b == null)
			return fail("没有这本书");
		return ok("words", books.positions(b, param(p, "word")));
	}

	// ---- WeChat-style articles

	private Object getWxArticleAccount(Map<String, String> p) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> a : list("accounts"))
			items.add(copy(a, "ac_id", "ac_title", "ac_desc", "ac_code", "ac_bcode"));
		return status(ok("items", page(items, p)));
	}

	private Object getWxArticles(Map<String, String> p, String base, int account) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> a : newestFirst(list("articles"))) {
			if (account > 0 && num(a.get("ac_id")) != account)
				continue;
			Map<String, Object> item = copy(a, "a_id", "ac_id", "a_title", "a_words", "a_date", "a_desc");
			item.put("a_jpg", base + a.get("a_jpg"));
			item.put("a_url", base + "/articles/" + a.get("a_id") + ".html");
			items.add(item);
		}
		return status(ok("items", page(items, p)));
	}

	// ---- textbooks

	private Object getModules(Map<String, String> p) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> m : list("textbooks")) {
			Map<String, Object> item = copy(m, "wwb_id", "wwb_name");
			item.put("wwb_total", ((List<Object>) m.get("lessons")).size());
			items.add(item);
		}
		return ok("lessons", page(items, p));
	}

	// ---- memory aids (the one reply in XML: <list><item><field>value</field>...</item>...</list>)

	private Object getWordRemembers(Map<String, String> p, String base) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><list>");
		for (Map<String, Object> r : list("remembers")) {
			if (num(r.get("word_id")) != number(p, "wordId", 0))
				continue;
			xml.append("<item>");
			for (String key : new String[] { "user_id", "link_id", "word_id", "word_meaning", "word_type", "update_date" }) {
				String value = String.valueOf(r.get(key));
				if (key.equals("link_id") || key.equals("word_meaning") && num(r.get("word_type")) == 3)
					value = base + value;
				xml.append('<').append(key).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;"))
						.append("</").append(key).append('>');
			}
			xml.append("</item>");
		}
		return xml.append("</list>").toString();
	}

	// ---- dictionary packages

	private Object getNetDictAddr(String base) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> d : list("dicts")) {
			Map<String, Object> item = copy(d, "nd_type", "nd_name", "nd_code", "nd_version", "update_time");
			item.put("nd_id", items.size() + 1);
			item.put("nd_addr", base + "/dicts/" + d.get("nd_code") + ".zip");
			item.put("nd_size", (dictZip(d).length + 1023) / 1024);
			items.add(item);
		}
		return status(ok("addresses", items));
	}

	private byte[] dictZip(Map<String, Object> d) {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		for (Object file : (List<Object>) d.get("files"))
			entries.put((String) file, readBytes("dicts/" + file));
		return Books.zip(entries);
	}

	// ---- points

	private Object getPrizesByUser(Map<String, String> p) {
		List<Map<String, Object>> mine = prizes.getOrDefault(param(p, "userId"), new ArrayList<>());
		int total = 0;
		for (Map<String, Object> prize : mine)
			total += num(prize.get("u_prize"));
		return ok("total", total, "items", page(newestFirst(mine), p));
	}

	// ---- question bank

	private Map<String, Object> passage(int id) {
		for (Map<String, Object> e : list("exams"))
			for (Map<String, Object> passage : (List<Map<String, Object>>) e.get("passages"))
				if (num(passage.get("p_id")) == id)
					return passage;
		return null;
	}

	private Object getExams(Map<String, String> p) {
		int type = number(p, "e_type", 0);
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> e : list("exams")) {
			if (type != 0 && num(e.get("e_type")) != type)
				continue;
			Map<String, Object> item = copy(e, "e_id", "e_title");
			List<Map<String, Object>> passages = new ArrayList<>();
			for (Map<String, Object> passage : (List<Map<String, Object>>) e.get("passages"))
				passages.add(copy(passage, "p_id", "p_title", "p_type"));
			item.put("passages", passages);
			items.add(item);
		}
		return ok("exams", page(items, p));
	}

	private Object getPassage(Map<String, String> p, boolean blank) {
		Map<String, Object> passage = passage(number(p, "p_id", 0));
		if (passage == null)
			return fail("没有这篇文章");
		Map<String, Object> item = copy(passage, "p_id", "p_title", "p_content", "p_type");
		List<Map<String, Object>> questions = new ArrayList<>();
		for (Map<String, Object> q : (List<Map<String, Object>>) passage.get("questions"))
			questions.add(blank ? copy(q, "q_id", "q_title", "q_answer", "q_analysis")
					: copy(q, "q_id", "q_title", "options", "q_answer", "q_analysis"));
		item.put("questions", questions);
		return blank ? ok("passage", item, "options", passage.get("options")) : ok("passage", item);
	}

	private Object postResult(Map<String, String> p) {
		if (user(p, "user_id") == null)
			return fail("请先登录");
		if (passage(number(p, "passage_id", 0)) == null)
			return fail("没有这篇文章");
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("passage_id", number(p, "passage_id", 0));
		r.put("passage_title", param(p, "passage_title"));
		r.put("over_time", now());
		r.put("passage_type", number(p, "passage_type", 0));
		r.put("er_result", param(p, "er_result"));
		r.put("er_result_flag", number(p, "er_result_flag", 0));
		r.put("er_seconds", number(p, "er_seconds", 0));
		examRecords.computeIfAbsent(param(p, "user_id"), k -> new ArrayList<>()).add(r);
		award(param(p, "user_id"), "exam");
		return ok();
	}

	private Object getMyExams(Map<String, String> p, boolean mistakes) {
		if (user(p, "user_id") == null)
			return fail("请先登录");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> r : newestFirst(examRecords.getOrDefault(param(p, "user_id"), new ArrayList<>())))
			if (!mistakes || num(r.get("er_result_flag")) > 0)
				found.add(r);
		return ok("records", page(found, p));
	}

	// ---- files

	private byte[] readBytes(String name) {
		File file = new File(data, name);
		try {
			return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** The file at path, made from the data or found under data/www; null when there is none. */
	public synchronized byte[] file(String path, Map<String, String> p, String base) {
		if (path.contains(".."))
			return null;
		String[] parts = path.substring(1).split("/");
		String name = parts[parts.length - 1];
		String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		if (uploads.containsKey(path))
			return uploads.get(path);
		if (path.startsWith("/news/")) {
			for (Map<String, Object> n : list("news"))
				if (stem.equals(String.valueOf(n.get("gn_id"))))
					return utf8(Json.write(copy(n, "title", "sections")));
			return null;
		}
		if (path.startsWith("/articles/")) {
			for (Map<String, Object> a : list("articles"))
				if (stem.equals(String.valueOf(a.get("a_id"))))
					return page((String) a.get("a_title"), (String) a.get("body"));
			return null;
		}
		if (path.startsWith("/grammar/")) {
			for (Map<String, Object> g : list("grammar"))
				if (stem.equals(String.valueOf(g.get("g_id"))))
					return page((String) g.get("g_title"), (String) g.get("body"));
			return null;
		}
		if (path.startsWith("/textword/") && parts.length == 3)
			return lessonPage(parts[1], stem);
		if (path.startsWith("/dicts/")) {
			for (Map<String, Object> d : list("dicts"))
				if (stem.equals(d.get("nd_code")))
					return dictZip(d);
			return null;
		}
		if (path.startsWith("/books/"))
			return books.file(name);
		if (path.startsWith("/book_paragraph/") && parts.length == 4)
			return books.paragraph(parts[1], parts[2], stem, param(p, "pos"));
		if (path.startsWith("/etymonytree/")) {
			// The app names a word's tree md5("TREE_SALT" + word); the data names it by the word.
			File[] trees = new File(data, "trees").listFiles();
			for (File tree : trees != null ? trees : new File[0]) {
				String word = tree.getName().replace(".png", "");
				if (name.equals(md5("TREE_SALT" + word) + ".png"))
					return readBytes("trees/" + tree.getName());
			}
			return null;
		}
		if (path.startsWith("/mp3/all") && path.endsWith(".zip"))
			return voicePack(stem.substring(3));
		return readBytes("www" + path);
	}

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] page(String title, String body) {
		return utf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
	}

	/** A textbook lesson page: /textword/<wwb_id>/<md5(lesson + "dict20160202")><en|ch|wr>[wx].html */
	private byte[] lessonPage(String book, String stem) {
		for (Map<String, Object> m : list("textbooks")) {
			if (!book.equals(String.valueOf(m.get("wwb_id"))))
				continue;
			List<List<Map<String, Object>>> lessons = (List<List<Map<String, Object>>>) m.get("lessons");
			for (int i = 0; i < lessons.size(); i++) {
				String md5 = md5((i + 1) + "dict20160202");
				if (!stem.startsWith(md5))
					continue;
				String type = stem.substring(md5.length()).replace("wx", "");
				StringBuilder sb = new StringBuilder("<table>");
				for (Map<String, Object> w : lessons.get(i)) {
					String question = type.equals("ch") ? (String) w.get("meaning") : (String) w.get("word");
					String answer = type.equals("ch") ? (String) w.get("word") : (String) w.get("meaning");
					if (type.equals("wr"))
						sb.append("<tr><td>").append(w.get("meaning")).append("</td><td><input type=\"text\" data-answer=\"")
								.append(w.get("word")).append("\"></td></tr>");
					else
						sb.append("<tr><td>").append(question).append("</td><td><details><summary>?</summary>")
								.append(answer).append("</details></td></tr>");
				}
				sb.append("</table>");
				return page(m.get("wwb_name") + " 第" + (i + 1) + "课", sb.toString());
			}
		}
		return null;
	}

	/** Voice pack n: the mp3s under data/www/dictmp3 whose word falls in the pack's letters. */
	private byte[] voicePack(String n) {
		Map<String, Object> packs = (Map<String, Object>) content.get("voicePacks");
		String letters = (String) packs.get(n);
		if (letters == null)
			return null;
		String urlPattern = (String) packs.get("url");
		Map<String, byte[]> entries = new LinkedHashMap<>();
		File[] dirs = new File(data, "www/dictmp3").listFiles();
		for (File dir : dirs != null ? dirs : new File[0]) {
			if (!letters.contains(dir.getName()))
				continue;
			for (File mp3 : dir.listFiles()) {
				String word = mp3.getName().replace(".mp3", "");
				// The app looks an mp3 up as md5 of the URL it would fetch it from.
				String url = urlPattern.replace("{l}", dir.getName()).replace("{word}", word);
				entries.put(md5(url), readBytes("www/dictmp3/" + dir.getName() + "/" + mp3.getName()));
			}
		}
		return Books.zip(entries);
	}
}
