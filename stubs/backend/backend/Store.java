/*
 * Part of the backend replacement (test scope, not the app's server): the in-memory data, seeded
 * from seed.json, and what each ashx handler and asmx method does with it. Replies are the texts
 * the app's callers parse: "true|<json>", "false|<message>", bare JSON or a bare "true".
 * Image paths are kept relative ("upload/x.png") and given out as full URLs on the request's host.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Store {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** every key the login reply carries (LoginActivity reads each one) */
	private static final String[] USER_FIELDS = { "InnerID", "UserID", "UserName", "Password", "Telephone", "Email",
			"Description", "JobName", "Birthday", "NavigationUrl", "DistrictID", "LastLogin", "Add_Time", "Update_Time",
			"IsLocked", "IsChangePwd", "ReceivePush", "PushUserID", "PushChannelID", "PushTag" };

	private final Map<String, List<JsonObject>> data = new HashMap<String, List<JsonObject>>();
	private final JsonObject weather;
	private final JsonObject version;
	/** uploaded images by lower-case file name */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** user@district -> Seq of the last chat message that user fetched there */
	private final Map<String, Integer> fetched = new HashMap<String, Integer>();
	private final Set<String> installs = new HashSet<String>();
	private int nextId = 1000;
	private int nextSeq = 0;
	/** "http://host:port" of the request being answered */
	private String base = "";

	Store(String seedJson) {
		JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (e.getValue().isJsonArray()) {
				List<JsonObject> list = list(e.getKey());
				for (JsonElement x : e.getValue().getAsJsonArray()) {
					list.add(x.getAsJsonObject());
				}
			}
		}
		weather = seed.getAsJsonObject("weather");
		version = seed.getAsJsonObject("version");
		for (JsonObject m : list("messages")) {
			m.addProperty("Seq", ++nextSeq);
		}
	}

	// ------------------------------------------------------------------ ashx handlers

	/** name: the handler path in lower case without "/handlers/" and ".ashx"; null = no such handler */
	String handle(String name, List<String> p, String base) {
		this.base = base;
		switch (name) {
		case "security/mobileloginhandler":
			return login(p(p, 0), p(p, 1));
		case "security/registerhandler":
			return register(p(p, 0), p(p, 1));
		case "security/findpassword":
			return byPhone(p(p, 0)) == null ? "false|手机号码不存在" : "true|帐号与密码已发送到手机";
		case "security/installcounthandler":
			installs.add(p(p, 0));
			return "true|" + installs.size();
		case "version/getlastestversionhandler":
			return ok(urls(version, "DownloadUrl"));
		case "advertisement/getadvertisementhandler":
			return ok(rows(list("ads"), x -> true, x -> urls(x, "Src", "Url")));
		case "weather/getlatestweatherhandler":
			return weather == null || !p(p, 0).equals(s(weather, "CityCode")) ? "false|没有天气数据" : ok(weather);
		case "article/getarticlelistbytaghandler":
			return articlesByTag(p(p, 0), p(p, 1), p(p, 2), p(p, 3));
		case "article/getarticlelisthandler":
			return ok(rows(list("articles"), x -> s(x, "ClassID").equalsIgnoreCase(p(p, 0)), x -> urls(x, "CutPath")));
		case "class/gettopicclasslisthandlerbytype":
			return ok(page(rows(list("topicClasses"), x -> s(x, "Type").equals(p(p, 2)), x -> urls(x, "Icon", "Src", "Url")),
					p(p, 0), p(p, 1)));
		case "class/getalbumclasslisthandler":
			return ok(rows(list("albumClasses"), x -> true, x -> urls(x, "Src")));
		case "album/getalbumlisthandler":
			return json(rows(newestFirst(list("albums"), "OccurTime"),
					x -> p(p, 0).isEmpty() || p(p, 0).equals("0") || s(x, "ClassID").equals(p(p, 0)), this::album));
		case "album/getalbumimagehandler":
			return json(rows(pictures(p(p, 0)), x -> true, x -> urls(x, "PicSrc")));
		case "album/getalbumtopicdiscuzhandler":
			return ok(rows(list("albumComments"), x -> s(x, "AlbumID").equals(p(p, 0)), this::comment));
		case "album/getalbumtopicadmirehandler":
			return ok(rows(list("albumAdmires"), x -> s(x, "AlbumID").equals(p(p, 0)), this::admire));
		case "album/admirealbumtopichandler":
			return admire("albumAdmires", "AlbumID", find("albums", p(p, 0)), p(p, 1));
		case "album/deletealbumtopichandler":
			return list("albumComments").remove(find("albumComments", p(p, 0))) ? "true" : "false";
		case "district/getdistricthandler":
			return district(find("districts", p(p, 0)));
		case "district/getuserdistricthandler":
			if (user(p(p, 0)) == null) {
				return "false|用户不存在";
			}
			return userDistrict(p(p, 0)) == null ? "false|用户未加入社区" : district(userDistrict(p(p, 0)));
		case "district/getdistrictservicelisthandler":
			return ofUserDistrict(p(p, 0), "services");
		case "district/getdistrictforecastlisthandler":
			return ofUserDistrict(p(p, 0), "forecasts");
		case "district/getdistricttopiclisthandler":
			if (find("districts", p(p, 0)) == null) {
				return "false|社区不存在";
			}
			return topics(x -> s(x, "DistrictID").equals(p(p, 0)), "");
		case "district/getdistricttopicdetailhandler":
			JsonObject t = find("topics", p(p, 1));
			return t == null ? "false|话题不存在" : ok(topic(t, p(p, 0)));
		case "district/getdistricttopicdiscuzhandler":
			return ok(rows(list("topicComments"), x -> s(x, "TopicID").equals(p(p, 0)), this::comment));
		case "district/getdistricttopicadmirehandler":
			return ok(rows(list("topicAdmires"), x -> s(x, "TopicID").equals(p(p, 0)), this::admire));
		case "district/admiredistricttopichandler":
			return admire("topicAdmires", "TopicID", find("topics", p(p, 0)), p(p, 1));
		case "district/deletedistricttopichandler":
			return deleteTopicOrComment(p(p, 0));
		case "district/addfavouritetopichandler":
			return favourite(p(p, 0), p(p, 1), true);
		case "district/deletefavouritetopichandler":
			return favourite(p(p, 0), p(p, 1), false);
		case "district/getmytopiclisthandler":
			return user(p(p, 0)) == null ? "false|用户不存在" : topics(x -> s(x, "UserID").equals(p(p, 0)), p(p, 0));
		case "district/getreplytopiclisthandler":
			return user(p(p, 0)) == null ? "false|用户不存在"
					: topics(x -> any("topicComments", c -> s(c, "TopicID").equals(s(x, "InnerID"))
							&& s(c, "UserID").equals(p(p, 0))), p(p, 0));
		case "district/getfavouritetopiclisthandler":
			return user(p(p, 0)) == null ? "false|用户不存在" : topics(x -> isFavourite(p(p, 0), s(x, "InnerID")), p(p, 0));
		case "baidu/getreceivepushhandler":
			JsonObject u = user(p(p, 0));
			return u == null ? "false|用户不存在" : "true|" + s(u, "ReceivePush");
		case "baidu/updatereceivepushhandler":
			return set(user(p(p, 0)), "ReceivePush", p(p, 1).equals("0") ? "0" : "1");
		case "baidu/useraccountsynchandler":
			JsonObject pu = user(p(p, 0));
			set(pu, "PushUserID", p(p, 1));
			set(pu, "PushChannelID", p(p, 2));
			return set(pu, "PushTag", p(p, 3));
		case "baidu/messageunicastpushhandler":
			return sendMessage(p(p, 0), p(p, 1), p(p, 2));
		case "baidu/messagedownloadhandler":
			return downloadMessages(p(p, 0), p(p, 1));
		default:
			return null;
		}
	}

	private String login(String phone, String password) {
		JsonObject u = byPhone(phone);
		if (u == null || password.isEmpty() || !s(u, "Password").equals(password)) {
			return "false|手机号或密码错误";
		}
		u.addProperty("LastLogin", now());
		JsonObject v = urls(u, "NavigationUrl");
		JsonObject d = find("districts", s(u, "DistrictID"));
		v.addProperty("DistrictName", d == null ? "" : s(d, "DistrictName"));
		JsonArray a = new JsonArray();
		a.add(v);
		return ok(a);
	}

	private String register(String phone, String password) {
		if (phone.isEmpty() || password.isEmpty()) {
			return "false|手机号和密码不能为空";
		}
		if (byPhone(phone) != null) {
			return "false|该手机号已注册";
		}
		JsonObject u = new JsonObject();
		for (String f : USER_FIELDS) {
			u.addProperty(f, "");
		}
		String id = newId("U");
		u.addProperty("InnerID", id);
		u.addProperty("UserID", phone);
		u.addProperty("UserName", phone);
		u.addProperty("Telephone", phone);
		u.addProperty("Password", password);
		u.addProperty("NavigationUrl", "upload/avatar_" + id.toLowerCase(Locale.ROOT) + ".png");
		u.addProperty("Add_Time", now());
		u.addProperty("Update_Time", now());
		u.addProperty("IsLocked", "0");
		u.addProperty("IsChangePwd", "0");
		u.addProperty("ReceivePush", "1");
		list("users").add(u);
		return "true|注册成功";
	}

	/** tag "" lists the communities (each as an article row: SheQuListActivity) */
	private String articlesByTag(String tag, String keyword, String size, String page) {
		List<JsonObject> rows;
		if (tag.isEmpty()) {
			rows = rows(list("districts"), x -> true, d -> {
				JsonObject a = new JsonObject();
				a.addProperty("InnerID", s(d, "InnerID"));
				a.addProperty("Title", s(d, "DistrictName"));
				a.addProperty("ClassID", "district");
				a.addProperty("ClassName", "社区");
				a.addProperty("CutPath", url(s(d, "CutPath")));
				a.addProperty("PublishTime", s(d, "PublishTime"));
				a.addProperty("TopMost", "0");
				a.addProperty("HitCounter", "0");
				a.addProperty("AllowDiscuss", "0");
				a.addProperty("ArticleContent", s(d, "Description"));
				return a;
			});
		} else {
			rows = rows(list("articles"), x -> s(x, "Tag").equals(tag) && s(x, "Title").contains(keyword),
					x -> urls(x, "CutPath"));
		}
		return ok(page(rows, size, page));
	}

	/** [[district], [notices]] (GetDistrictHandler, GetUserDistrictHandler) */
	private String district(JsonObject d) {
		if (d == null) {
			return "false|社区不存在";
		}
		JsonArray both = new JsonArray();
		JsonArray ds = new JsonArray();
		ds.add(urls(d, "CutPath"));
		both.add(ds);
		both.add(array(rows(newestFirst(list("notices"), "PublishTime"),
				x -> s(x, "DistrictID").equals(s(d, "InnerID")), x -> urls(x, "CutPath"))));
		return "true|" + json(both);
	}

	private JsonObject userDistrict(String userId) {
		JsonObject u = user(userId);
		return u == null ? null : find("districts", s(u, "DistrictID"));
	}

	private String ofUserDistrict(String userId, String coll) {
		JsonObject d = userDistrict(userId);
		if (d == null) {
			return "false|用户未加入社区";
		}
		return ok(rows(newestFirst(list(coll), "PublishTime"), x -> s(x, "DistrictID").equals(s(d, "InnerID")),
				x -> urls(x, "CutPath")));
	}

	private String topics(Predicate<JsonObject> which, String userId) {
		return ok(rows(newestFirst(list("topics"), "OccurTime"), which, x -> topic(x, userId)));
	}

	private String admire(String coll, String key, JsonObject target, String userId) {
		if (target == null || user(userId) == null) {
			return "false|参数错误";
		}
		String id = s(target, "InnerID");
		if (any(coll, a -> s(a, key).equals(id) && s(a, "UserID").equals(userId))) {
			return "false|已经赞过了";
		}
		JsonObject a = new JsonObject();
		a.addProperty("InnerID", newId("Z"));
		a.addProperty(key, id);
		a.addProperty("UserID", userId);
		a.addProperty("OccurTime", now());
		list(coll).add(a);
		return "true|" + rows(list(coll), x -> s(x, key).equals(id), x -> x).size();
	}

	/** the id may name a topic (with its comments, likes and favourites) or a topic comment */
	private String deleteTopicOrComment(String id) {
		JsonObject t = find("topics", id);
		if (t != null) {
			list("topics").remove(t);
			list("topicComments").removeIf(x -> s(x, "TopicID").equals(id));
			list("topicAdmires").removeIf(x -> s(x, "TopicID").equals(id));
			list("favourites").removeIf(x -> s(x, "TopicID").equals(id));
			return "true";
		}
		return list("topicComments").remove(find("topicComments", id)) ? "true" : "false";
	}

	private String favourite(String userId, String topicId, boolean add) {
		if (user(userId) == null || find("topics", topicId) == null) {
			return "false|参数错误";
		}
		boolean had = list("favourites").removeIf(x -> s(x, "UserID").equals(userId) && s(x, "TopicID").equals(topicId));
		if (add) {
			JsonObject f = new JsonObject();
			f.addProperty("UserID", userId);
			f.addProperty("TopicID", topicId);
			list("favourites").add(f);
			return "true";
		}
		return had ? "true" : "false|没有收藏";
	}

	private boolean isFavourite(String userId, String topicId) {
		return any("favourites", x -> s(x, "UserID").equals(userId) && s(x, "TopicID").equals(topicId));
	}

	/** replies true|n: n = members of the district a push would reach (push id set, push switched on) */
	private String sendMessage(String userId, String districtId, String content) {
		if (user(userId) == null || find("districts", districtId) == null || content.trim().isEmpty()) {
			return "false|参数错误";
		}
		JsonObject m = new JsonObject();
		m.addProperty("InnerID", newId("MSG"));
		m.addProperty("DistrictID", districtId);
		m.addProperty("SourceUserID", userId);
		m.addProperty("Content", content);
		m.addProperty("OccurTime", now());
		m.addProperty("Seq", ++nextSeq);
		list("messages").add(m);
		int pushed = rows(list("users"), x -> s(x, "DistrictID").equals(districtId) && !s(x, "InnerID").equals(userId)
				&& !s(x, "PushChannelID").isEmpty() && s(x, "ReceivePush").equals("1"), x -> x).size();
		return "true|" + pushed;
	}

	/** the district's messages this user has not fetched yet (own ones included) */
	private String downloadMessages(String userId, String districtId) {
		if (user(userId) == null || find("districts", districtId) == null) {
			return "false|参数错误";
		}
		String key = userId + "@" + districtId;
		int last = fetched.getOrDefault(key, 0);
		JsonObject d = find("districts", districtId);
		List<JsonObject> rows = rows(list("messages"), x -> s(x, "DistrictID").equals(districtId)
				&& x.get("Seq").getAsInt() > last, m -> {
					JsonObject u = user(s(m, "SourceUserID"));
					JsonObject v = new JsonObject();
					v.addProperty("SourceUserID", s(m, "SourceUserID"));
					v.addProperty("SourceUserName", u == null ? "" : s(u, "UserName"));
					v.addProperty("SourceNavigationUrl", u == null ? "" : url(s(u, "NavigationUrl")));
					v.addProperty("TargetUserName", s(d, "DistrictName"));
					v.addProperty("TargetNavigationUrl", url(s(d, "CutPath")));
					v.addProperty("Content", s(m, "Content"));
					v.addProperty("OccurTime", s(m, "OccurTime"));
					return v;
				});
		fetched.put(key, nextSeq);
		return ok(rows);
	}

	// ------------------------------------------------------------------ asmx methods

	/** the method's result text; null = no such method */
	String soap(String method, Map<String, String> a, String base) {
		this.base = base;
		switch (method) {
		case "PublishDistrictTopic": {
			if (user(arg(a, "userID")) == null || find("districts", arg(a, "districtID")) == null) {
				return "false|参数错误";
			}
			JsonObject t = new JsonObject();
			t.addProperty("InnerID", newId("T"));
			t.addProperty("DistrictID", arg(a, "districtID"));
			t.addProperty("UserID", arg(a, "userID"));
			t.addProperty("Topic", text(arg(a, "topic_content")));
			t.addProperty("OccurTime", now());
			JsonArray images = new JsonArray();
			for (String path : saveImages(arg(a, "base64_image"), "")) {
				JsonObject i = new JsonObject();
				i.addProperty("InnerID", newId("TP"));
				i.addProperty("PicSrc", path);
				images.add(i);
			}
			t.add("Images", images);
			list("topics").add(t);
			return "true";
		}
		case "PublishDistrictForecast": {
			if (user(arg(a, "userID")) == null || find("districts", arg(a, "districtID")) == null) {
				return "false|参数错误";
			}
			List<String> images = saveImages(arg(a, "base64_image"), "");
			JsonObject f = new JsonObject();
			f.addProperty("InnerID", newId("F"));
			f.addProperty("DistrictID", arg(a, "districtID"));
			f.addProperty("UserID", arg(a, "userID"));
			f.addProperty("Title", text(arg(a, "title")));
			f.addProperty("ArticleContent", text(arg(a, "topic_content")));
			f.addProperty("CutPath", images.isEmpty() ? "" : images.get(0));
			f.addProperty("PublishTime", now());
			f.addProperty("Remark", text(arg(a, "address")));
			f.addProperty("Description", text(arg(a, "starttime")) + "#" + text(arg(a, "endtime")));
			list("forecasts").add(f);
			return "true";
		}
		case "DiscussDistrictTopic":
			return comment("topicComments", "TopicID", find("topics", arg(a, "upper_topicId")), arg(a, "userID"),
					text(arg(a, "topic_comment")));
		case "DiscussAlbumTopic":
			return comment("albumComments", "AlbumID", find("albums", arg(a, "albumId")), arg(a, "userID"),
					text(arg(a, "topic_comment")));
		case "DiscussArticle":
			return comment("articleComments", "ArticleID", find("articles", arg(a, "articleId")), arg(a, "userID"),
					BackendServer.decode(arg(a, "discuzContent")));
		case "PublishAlbum": {
			String classId = arg(a, "classId");
			if (find("albumClasses", classId) == null) {
				if (!classId.isEmpty() && !classId.equals("0") || list("albumClasses").isEmpty()) {
					return "false|分类不存在";
				}
				classId = s(list("albumClasses").get(0), "InnerID");
			}
			JsonObject al = new JsonObject();
			String id = newId("AL");
			al.addProperty("InnerID", id);
			al.addProperty("ClassID", classId);
			al.addProperty("Title", text(arg(a, "title")));
			al.addProperty("OccurTime", now());
			list("albums").add(al);
			int n = 0;
			for (String path : saveImages(arg(a, "base64_image"), "")) {
				JsonObject pic = new JsonObject();
				pic.addProperty("InnerID", newId("P"));
				pic.addProperty("AlbumID", id);
				pic.addProperty("PicSrc", path);
				pic.addProperty("OrderIndex", String.valueOf(++n));
				list("albumPictures").add(pic);
			}
			return "true";
		}
		case "UserInfoSync":
			return userInfoSync(arg(a, "json_user"), arg(a, "base64_image"), arg(a, "ext_image"), arg(a, "userID"));
		default:
			return null;
		}
	}

	private String comment(String coll, String key, JsonObject target, String userId, String content) {
		if (target == null || user(userId) == null || content.trim().isEmpty()) {
			return "false|参数错误";
		}
		JsonObject c = new JsonObject();
		c.addProperty("InnerID", newId("C"));
		c.addProperty(key, s(target, "InnerID"));
		c.addProperty("UserID", userId);
		c.addProperty("Comment", content);
		c.addProperty("OccurTime", now());
		list(coll).add(c);
		return "true";
	}

	/** json_user: the fields to change (e.g. {"UserName":..} or {"DistrictID":..}); base64_image "0" = none */
	private String userInfoSync(String jsonUser, String image, String ext, String userId) {
		JsonObject u = user(userId);
		if (u == null) {
			return "false|用户不存在";
		}
		JsonObject changes;
		try {
			changes = JsonParser.parseString(jsonUser).getAsJsonObject();
		} catch (Exception e) {
			return "false|json_user 格式错误";
		}
		for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
			String k = e.getKey();
			String v = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
			if (k.isEmpty() || k.equals("InnerID")) {
				continue;
			}
			if (k.equals("DistrictID") && !v.isEmpty() && find("districts", v) == null) {
				return "false|社区不存在";
			}
			u.addProperty(k, v);
		}
		List<String> images = saveImages(image, ext);
		if (!images.isEmpty()) {
			u.addProperty("NavigationUrl", images.get(0));
		}
		u.addProperty("Update_Time", now());
		JsonObject d = find("districts", s(u, "DistrictID"));
		JsonObject r = new JsonObject();
		r.addProperty("DistrictID", s(u, "DistrictID"));
		r.addProperty("DistrictName", d == null ? "" : s(d, "DistrictName"));
		r.addProperty("NavigationUrl", url(s(u, "NavigationUrl")));
		JsonArray arr = new JsonArray();
		arr.add(r);
		return ok(arr);
	}

	/** base64 images, several may be joined by ','; "", "0" or undecodable = none. Returns upload paths. */
	private List<String> saveImages(String b64, String ext) {
		List<String> paths = new ArrayList<String>();
		if (b64 == null) {
			return paths;
		}
		for (String part : b64.split(",")) {
			byte[] bytes;
			try {
				bytes = Base64.getMimeDecoder().decode(part.trim());
			} catch (IllegalArgumentException e) {
				continue;
			}
			if (bytes.length < 8) {
				continue;
			}
			String x = ext == null ? "" : ext.replace(".", "").trim().toLowerCase(Locale.ROOT);
			if (x.isEmpty()) {
				x = bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "png" : bytes[0] == 'G' ? "gif" : "jpg";
			}
			String name = newId("up").toLowerCase(Locale.ROOT) + "." + x;
			uploads.put(name, bytes);
			paths.add("upload/" + name);
		}
		return paths;
	}

	// ------------------------------------------------------------------ views

	private JsonObject topic(JsonObject t, String userId) {
		String id = s(t, "InnerID");
		JsonObject u = user(s(t, "UserID"));
		JsonObject v = new JsonObject();
		v.addProperty("InnerID", id);
		v.addProperty("DistrictID", s(t, "DistrictID"));
		v.addProperty("UserID", s(t, "UserID"));
		v.addProperty("UserName", u == null ? "" : s(u, "UserName"));
		v.addProperty("NavigationUrl", u == null ? "" : url(s(u, "NavigationUrl")));
		v.addProperty("OccurTime", s(t, "OccurTime"));
		v.addProperty("Topic", s(t, "Topic"));
		v.addProperty("Favourite", isFavourite(userId, id) ? "1" : "0");
		v.addProperty("AdmireCount", String.valueOf(rows(list("topicAdmires"), x -> s(x, "TopicID").equals(id), x -> x).size()));
		v.addProperty("CommentCount", String.valueOf(rows(list("topicComments"), x -> s(x, "TopicID").equals(id), x -> x).size()));
		JsonArray images = new JsonArray();
		if (t.has("Images")) { // a topic kept without the field is given without it
			for (JsonElement i : t.getAsJsonArray("Images")) {
				images.add(urls(i.getAsJsonObject(), "PicSrc"));
			}
			v.add("Images", images);
		}
		return v;
	}

	private JsonObject comment(JsonObject c) {
		JsonObject u = user(s(c, "UserID"));
		JsonObject v = new JsonObject();
		v.addProperty("InnerID", s(c, "InnerID"));
		v.addProperty("UserID", s(c, "UserID"));
		v.addProperty("UserName", u == null ? "" : s(u, "UserName"));
		v.addProperty("NavigationUrl", u == null ? "" : url(s(u, "NavigationUrl")));
		v.addProperty("OccurTime", s(c, "OccurTime"));
		v.addProperty("Comment", s(c, "Comment"));
		return v;
	}

	private JsonObject admire(JsonObject a) {
		JsonObject u = user(s(a, "UserID"));
		JsonObject v = new JsonObject();
		v.addProperty("InnerID", s(a, "InnerID"));
		v.addProperty("UserID", s(a, "UserID"));
		v.addProperty("UserName", u == null ? "" : s(u, "UserName"));
		v.addProperty("OccurTime", s(a, "OccurTime"));
		return v;
	}

	/** EntityPic; the cover is the album's first picture */
	private JsonObject album(JsonObject al) {
		List<JsonObject> pics = pictures(s(al, "InnerID"));
		JsonObject v = new JsonObject();
		v.addProperty("InnerID", s(al, "InnerID"));
		v.addProperty("ClassID", s(al, "ClassID"));
		v.addProperty("Title", s(al, "Title"));
		v.addProperty("OccurTime", s(al, "OccurTime"));
		v.addProperty("CoverSrc", url(pics.isEmpty() ? "upload/album_" + s(al, "InnerID").toLowerCase(Locale.ROOT) + ".png"
				: s(pics.get(0), "PicSrc")));
		return v;
	}

	private List<JsonObject> pictures(String albumId) {
		List<JsonObject> pics = rows(list("albumPictures"), x -> s(x, "AlbumID").equals(albumId), x -> x);
		pics.sort(Comparator.comparingInt(x -> num(s(x, "OrderIndex"), 0)));
		return pics;
	}

	/** a copy of o whose named path fields are full URLs */
	private JsonObject urls(JsonObject o, String... keys) {
		JsonObject v = o.deepCopy();
		for (String k : keys) {
			if (v.has(k)) {
				v.addProperty(k, url(s(v, k)));
			}
		}
		return v;
	}

	// ------------------------------------------------------------------ lookups and helpers

	/** an HTML page for client/*.aspx?articleId=...: the item with that id (any collection), or null */
	String[] item(String articleId) {
		for (String coll : new String[] { "articles", "notices", "services", "forecasts", "districts", "topicClasses" }) {
			JsonObject x = find(coll, articleId);
			if (x != null) {
				String title = s(x, x.has("Title") ? "Title" : x.has("DistrictName") ? "DistrictName" : "ClassName");
				return new String[] { title, s(x, x.has("ArticleContent") ? "ArticleContent" : "Description") };
			}
		}
		return null;
	}

	/** titles and ids of the articles of a tag or class (client list pages) */
	List<String[]> articleLinks(String tag, String classId) {
		List<String[]> links = new ArrayList<String[]>();
		for (JsonObject a : list("articles")) {
			if (s(a, "Tag").equalsIgnoreCase(tag) || s(a, "ClassID").equalsIgnoreCase(classId)) {
				links.add(new String[] { s(a, "InnerID"), s(a, "Title") });
			}
		}
		return links;
	}

	List<String> articleComments(String articleId) {
		List<String> out = new ArrayList<String>();
		for (JsonObject c : rows(list("articleComments"), x -> s(x, "ArticleID").equals(articleId), this::comment)) {
			out.add(s(c, "UserName") + "：" + s(c, "Comment"));
		}
		return out;
	}

	private List<JsonObject> list(String name) {
		return data.computeIfAbsent(name, k -> new ArrayList<JsonObject>());
	}

	private JsonObject find(String coll, String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		for (JsonObject x : list(coll)) {
			if (s(x, "InnerID").equalsIgnoreCase(id)) {
				return x;
			}
		}
		return null;
	}

	private JsonObject user(String id) {
		return find("users", id);
	}

	private JsonObject byPhone(String phone) {
		for (JsonObject u : list("users")) {
			if (!phone.isEmpty() && (s(u, "UserID").equals(phone) || s(u, "Telephone").equals(phone))) {
				return u;
			}
		}
		return null;
	}

	private boolean any(String coll, Predicate<JsonObject> p) {
		return list(coll).stream().anyMatch(p);
	}

	private static List<JsonObject> rows(List<JsonObject> from, Predicate<JsonObject> which,
			java.util.function.Function<JsonObject, JsonObject> view) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject x : from) {
			if (which.test(x)) {
				out.add(view.apply(x));
			}
		}
		return out;
	}

	/** newest first; among equal times the later added first */
	private static List<JsonObject> newestFirst(List<JsonObject> from, String timeKey) {
		List<JsonObject> out = new ArrayList<JsonObject>(from);
		Collections.reverse(out);
		out.sort((a, b) -> s(b, timeKey).compareTo(s(a, timeKey)));
		return out;
	}

	/** size <= 0 or not a number: all rows */
	private static List<JsonObject> page(List<JsonObject> rows, String size, String page) {
		int n = num(size, -1);
		if (n <= 0) {
			return rows;
		}
		int from = Math.max(0, (num(page, 1) - 1) * n);
		return from >= rows.size() ? new ArrayList<JsonObject>() : rows.subList(from, Math.min(rows.size(), from + n));
	}

	private String set(JsonObject o, String key, String value) {
		if (o == null) {
			return "false|用户不存在";
		}
		o.addProperty(key, value);
		return "true";
	}

	private String url(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
			return path == null ? "" : path;
		}
		return base + "/" + (path.startsWith("/") ? path.substring(1) : path);
	}

	/** SOAP text fields: decoded when a caller sent them URL-encoded (a %XX escape and no white space) */
	private static String text(String s) {
		if (s == null) {
			return "";
		}
		return s.matches("(?s).*%[0-9A-Fa-f]{2}.*") && !s.matches("(?s).*\\s.*") ? BackendServer.decode(s) : s;
	}

	private String ok(Object o) {
		return "true|" + json(o);
	}

	/** JSON text */
	private static String json(Object o) {
		JsonElement e = o instanceof JsonElement ? (JsonElement) o : array((List<?>) o);
		return GSON.toJson(e);
	}

	private static JsonArray array(List<?> rows) {
		JsonArray a = new JsonArray();
		for (Object r : rows) {
			a.add((JsonElement) r);
		}
		return a;
	}

	private static String arg(Map<String, String> a, String key) {
		String v = a.get(key);
		return v == null ? "" : v;
	}

	private static String p(List<String> p, int i) {
		return i < p.size() ? p.get(i) : "";
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private String newId(String prefix) {
		return prefix + (++nextId);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
