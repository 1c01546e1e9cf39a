/*
 * A small working replacement of the app's backend server, which can't be had here.
 *
 * It speaks the app's protocol (see the request classes in com.ralvomex.thinktank.request): every
 * request is a POST of {header:{userid,token}, body:{...}} and every reply is {header:{code,msg},
 * body:{...}} in UTF-8. It answers by request path only (the Host is ignored), so the app's
 * HttpClient can be routed here whatever host its URLs name. The fixed content (channels, news,
 * topics, ads, tags, seed users and comments) comes from data.json beside this file; everything
 * the app changes (users, tokens, SMS codes, channel lists, comments, praise, favourites, reports,
 * feedback, avatars) is kept in memory for the life of the server. The SMS gateway is a log line
 * (System.out) plus lastSmsCode(); WeChat's token address answers an openid derived from the code.
 * Images are solid-colour placeholder PNGs drawn at run time and served at absolute
 * http://127.0.0.1:<port>/ThinkTank/... addresses (named https:// after useHttpsImages()).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {
	private static final String API = "/ThinkTank/api/v1/";
	private static final int PAGE = 15;
	private static final long SMS_INTERVAL = 60000L, SMS_VALID = 600000L;
	/** Endpoints that act for the header's user: a stale token gets code -100 there. */
	private static final Set<String> SESSION = Set.of("auth/send_comment", "auth/send_second_comment", "auth/praise",
			"auth/change_pass", "auth/get_user_info", "auth/change_user_info", "auth/change_user_cover",
			"auth/my_comment_list", "auth/memberlist", "favorite/change", "favorite/whether", "favorite/list",
			"favorite/guesslist", "news/accusation", "user/saveChannellist", "setting/feedback");
	/** Placeholder image kinds: width, height, colour. */
	private static final Map<String, int[]> KINDS = Map.of("news", new int[] {160, 100, 0x4A90D9},
			"banner", new int[] {320, 160, 0x3FA34D}, "topic", new int[] {160, 100, 0x8E44AD},
			"ad", new int[] {160, 100, 0xE67E22}, "adtag", new int[] {32, 16, 0xF1C40F},
			"start", new int[] {90, 160, 0xC0392B}, "video", new int[] {160, 90, 0x34495E},
			"body", new int[] {300, 180, 0x95A5A6});

	private static class News {
		String id, title, tag = "", author = "", text = "", des = "";
		int layout, member, index;
		boolean adTag;
		long time, duration;
		List<String> channels = new ArrayList<>();
		Set<Integer> tags = new LinkedHashSet<>();
		JSONArray sections;
	}

	private static class User {
		String id, phone, password, nickname = "", image = "", token = "";
		int member;
		long endtime;
	}

	private static class Comment {
		String id, newsId, parent, userId, content;
		long time;
		int seedPraise;
		Set<String> praisedBy = new HashSet<>();
	}

	private static class Sms {
		String code;
		long time;
	}

	private static class Call {
		JSONObject body;
		String headerUser;
		User me;
	}

	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private interface Api {
		JSONObject call(Call c) throws Exception;
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(8);
	private final String base;
	private final long started = System.currentTimeMillis();
	private final Random random = new Random();
	private final Map<String, Api> apis = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();

	private final JSONObject data;
	private final long channelTime;
	private final List<JSONObject> channels = new ArrayList<>();
	private final Map<String, JSONObject> channelById = new HashMap<>();
	private final Map<String, JSONArray> subcolumns = new HashMap<>();
	private final List<String> defaultChannels = new ArrayList<>();
	private final Map<Integer, String> tagNames = new HashMap<>();
	private final Map<String, News> news = new LinkedHashMap<>();

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> bindings = new HashMap<>();
	private final Map<String, Sms> sms = new HashMap<>();
	private final Map<String, String> lastSms = new HashMap<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final Set<String> usedWeChatCodes = new HashSet<>();
	private final Map<String, List<String>> myChannels = new HashMap<>();
	private final Map<String, Long> myChannelTime = new HashMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final Map<String, Comment> commentById = new HashMap<>();
	private final Map<String, LinkedHashMap<String, Long>> favourites = new HashMap<>();
	private final Map<String, Set<String>> dismissed = new HashMap<>();
	private final List<JSONObject> feedback = new ArrayList<>();
	private final List<JSONObject> accusations = new ArrayList<>();
	private final List<JSONObject> reports = new ArrayList<>();
	private int userSeq = 1000, commentSeq = 0, avatarSeq = 0;
	private int upgradeCode;
	private String upgradeName = "", upgradeUrl = "", upgradeDes = "";
	private boolean httpsImages;

	/** Binds 127.0.0.1:port (0 takes a free port) and loads data.json; start() begins serving. */
	public BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			channelTime = data.getLong("channeltime");
			load();
		} catch (JSONException e) {
			throw new IOException("bad data.json", e);
		}
		register();
	}

	public BackendServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "127.0.0.1:port", the value of the app's thinktank.server property. */
	public String address() {
		return "127.0.0.1:" + getPort();
	}

	/** The code last texted to a phone (any reason), or null. */
	public synchronized String lastSmsCode(String phone) {
		return lastSms.get(phone);
	}

	/** Offers an update to clients whose versioncode is below versionCode (0 offers none). */
	public synchronized void setUpgrade(int versionCode, String versionName, String downloadUrl, String des) {
		upgradeCode = versionCode;
		upgradeName = versionName;
		upgradeUrl = downloadUrl;
		upgradeDes = des;
	}

	/** Makes the user with this phone a member until endtime (epoch ms). */
	public synchronized void setMember(String phone, long endtime) {
		User u = byPhone(phone);
		u.member = 1;
		u.endtime = endtime;
	}

	/** Binds a third-party open id (type 1 WeChat, 2 Weibo, 3 QQ) to the user with this phone. */
	public synchronized void bind(String phone, int type, String openId) {
		bindings.put(type + ":" + openId, byPhone(phone).id);
	}

	/** Publishes a news item in data.json's format; without "ago" it is the newest. */
	public synchronized void addNews(JSONObject item) throws JSONException {
		News n = toNews(item);
		if (!item.has("ago")) {
			n.time = System.currentTimeMillis();
			for (News o : news.values()) {
				n.time = Math.max(n.time, o.time + 1);
			}
		}
		news.put(n.id, n);
	}

	/** Sets a channel's banners to these news ids (none clears them). */
	public synchronized void setBanners(String channelId, String... newsIds) throws JSONException {
		data.getJSONObject("banners").put(channelId, new JSONArray(newsIds));
	}

	/** Names its images by https addresses from now on (same paths; the app's server setting reaches them over http). */
	public synchronized void useHttpsImages() {
		httpsImages = true;
	}

	/** The user with this phone: userid, phone, nickname, image, member, endtime, token; or null. */
	public synchronized JSONObject user(String phone) throws JSONException {
		User u = byPhone(phone);
		return u == null ? null : obj("userid", u.id, "phone", u.phone, "nickname", u.nickname, "image", u.image,
				"member", u.member, "endtime", u.endtime, "token", u.token);
	}

	/** Every comment and reply: commentid, newsid, parent ("" for a comment), userid, content, time, praiseNum. */
	public synchronized List<JSONObject> comments() throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (Comment m : comments) {
			out.add(obj("commentid", m.id, "newsid", m.newsId, "parent", m.parent == null ? "" : m.parent,
					"userid", m.userId, "content", m.content, "time", m.time, "praiseNum", praise(m)));
		}
		return out;
	}

	/** A user's favourite news ids, newest first. */
	public synchronized List<String> favourites(String userId) {
		List<String> ids = new ArrayList<>(favs(userId).keySet());
		Collections.reverse(ids);
		return ids;
	}

	/** Accusations kept: userid, newsid, reason, time. */
	public synchronized List<JSONObject> accusations() {
		return new ArrayList<>(accusations);
	}

	/** Feedback kept: userid, feedback, time. */
	public synchronized List<JSONObject> feedbacks() {
		return new ArrayList<>(feedback);
	}

	/** Usage report bodies kept (deviceid, client_name, client_os, data). */
	public synchronized List<JSONObject> reports() {
		return new ArrayList<>(reports);
	}

	/**
	 * The openid WeChat's token address answers for an auth code. The WeChat stand-in's codes are
	 * "wx<account>_<count>": the count makes each code new, so it is left out and the openid stays
	 * the same for the same account.
	 */
	public static String weChatOpenId(String code) {
		return "wx_" + md5(code.replaceAll("_\\d+$", "")).substring(0, 16);
	}

	// ---- content ----------------------------------------------------------------------------

	private void load() throws JSONException {
		JSONArray a = data.getJSONArray("channels");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			JSONObject row = obj("itemid", c.getString("itemid"), "item", c.getString("item"), "fixed",
					c.optInt("fixed"), "type", c.optInt("type"), "img", "", "summary", c.optString("summary"));
			channels.add(row);
			channelById.put(row.getString("itemid"), row);
			if (c.has("sub")) {
				subcolumns.put(row.getString("itemid"), c.getJSONArray("sub"));
			}
		}
		for (String id : strings(data.getJSONArray("mychannels"))) {
			defaultChannels.add(id);
		}
		JSONArray groups = data.getJSONArray("tags");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray leaves = groups.getJSONObject(i).getJSONArray("tags");
			for (int j = 0; j < leaves.length(); j++) {
				tagNames.put(leaves.getJSONObject(j).getInt("tagid"), leaves.getJSONObject(j).getString("tagname"));
			}
		}
		a = data.getJSONArray("news");
		for (int i = 0; i < a.length(); i++) {
			News n = toNews(a.getJSONObject(i));
			news.put(n.id, n);
		}
		a = data.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			newUser(o.getString("phone"), md5(o.getString("password")), o.optString("nickname"));
		}
		a = data.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Comment m = newComment(o.getString("news"), null, byPhone(o.getString("by")).id, o.getString("text"),
					started - o.getLong("ago") * 60000L);
			m.seedPraise = o.optInt("praise");
			JSONArray re = o.optJSONArray("re");
			for (int j = 0; re != null && j < re.length(); j++) {
				JSONObject r = re.getJSONObject(j);
				newComment(m.newsId, m.id, byPhone(r.getString("by")).id, r.getString("text"),
						started - r.getLong("ago") * 60000L);
			}
		}
	}

	private News toNews(JSONObject o) throws JSONException {
		News n = new News();
		n.id = o.getString("id");
		n.title = o.getString("t");
		n.layout = o.optInt("l");
		n.time = started - o.optLong("ago") * 60000L;
		n.tag = o.optString("tag");
		n.member = o.optInt("m");
		n.duration = o.optLong("d");
		n.author = o.optString("by");
		n.text = o.optString("txt");
		n.des = o.optString("des");
		n.index = o.optInt("index");
		n.adTag = o.optInt("adtag") != 0;
		n.sections = o.optJSONArray("sections");
		JSONArray a = o.optJSONArray("ch");
		for (int i = 0; a != null && i < a.length(); i++) {
			n.channels.add(a.getString(i));
		}
		a = o.optJSONArray("tags");
		for (int i = 0; a != null && i < a.length(); i++) {
			n.tags.add(a.getInt(i));
		}
		return n;
	}

	private String img(String kind, String name) {
		return (httpsImages ? "https" + base.substring(4) : base) + "/ThinkTank/img/" + kind + "/" + name + ".png";
	}

	private String page(String id) {
		return base + "/ThinkTank/page/" + id;
	}

	private News find(String id) {
		News n = news.get(id);
		if (n == null) {
			throw new Fail(3, "内容不存在");
		}
		return n;
	}

	/** Plain news (layouts 0-3), newest first. */
	private List<News> regular() {
		List<News> out = new ArrayList<>();
		for (News n : news.values()) {
			if (n.layout <= 3) {
				out.add(n);
			}
		}
		out.sort(Comparator.comparingLong((News n) -> -n.time).thenComparing(n -> n.id));
		return out;
	}

	private JSONObject ns(News n) throws JSONException {
		int count = n.layout == 2 ? 3 : n.layout == 0 || n.layout == 5 ? 0 : 1;
		String kind = n.layout == 3 ? "video" : n.layout == 4 ? "topic" : n.layout == 6 ? "ad" : "news";
		JSONArray imgs = new JSONArray();
		for (int i = 0; i < count; i++) {
			imgs.put(img(kind, count == 1 ? n.id : n.id + "_" + (i + 1)));
		}
		JSONObject o = obj("newsid", n.id, "title", n.title, "imgs", imgs, "tag", n.tag, "member", n.member,
				"time", String.valueOf(n.time), "layout", n.layout);
		if (n.layout == 3) {
			o.put("duration", n.duration);
		}
		if (n.adTag) {
			o.put("adtagimg", img("adtag", n.id));
		}
		if (n.layout >= 4) {
			o.put("index", n.index);
		}
		return o;
	}

	private JSONArray nsList(List<News> list) throws JSONException {
		JSONArray a = new JSONArray();
		for (News n : list) {
			a.put(ns(n));
		}
		return a;
	}

	/** The article as an HTML fragment: its paragraphs, with a picture after the first. */
	private String html(News n) {
		StringBuilder sb = new StringBuilder();
		String[] paras = (n.layout == 4 ? n.des : n.text).split("\n");
		for (int i = 0; i < paras.length; i++) {
			sb.append("<p>").append(paras[i]).append("</p>");
			if (i == 0 && n.layout != 5) {
				sb.append("<p><img src=\"").append(img("body", n.id)).append("\"/></p>");
			}
		}
		return sb.toString();
	}

	/**
	 * One page of a newest-first list. An empty cursor gives the first page; max<0 gives up to -max
	 * items older than the cursor; max>0 gives the newest max items newer than it, and left[0] is set
	 * to the newer items not returned.
	 */
	private static <T> List<T> page(List<T> all, Function<T, String> id, String cursor, int max, int[] left) {
		int n = max == 0 ? PAGE : Math.abs(max), at = -1;
		for (int i = 0; cursor != null && i < all.size(); i++) {
			if (id.apply(all.get(i)).equals(cursor)) {
				at = i;
				break;
			}
		}
		if (cursor == null || cursor.isEmpty() || (at < 0 && max > 0)) {
			return new ArrayList<>(all.subList(0, Math.min(n, all.size())));
		}
		if (at < 0) {
			return new ArrayList<>();
		}
		if (max > 0) {
			left[0] = Math.max(0, at - n);
			return new ArrayList<>(all.subList(0, Math.min(n, at)));
		}
		return new ArrayList<>(all.subList(at + 1, Math.min(at + 1 + n, all.size())));
	}

	private JSONObject newsPage(List<News> all, JSONObject body) throws JSONException {
		int[] left = {0};
		List<News> p = page(all, n -> n.id, body.optString("newsid"), body.optInt("max"), left);
		return obj("newslist", nsList(p), "leftcount", left[0]);
	}

	// ---- users, sessions, SMS ---------------------------------------------------------------

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private User newUser(String phone, String password, String nickname) {
		User u = new User();
		u.id = "u" + (++userSeq);
		u.phone = phone;
		u.password = password;
		u.nickname = nickname;
		users.put(u.id, u);
		return u;
	}

	/** A new token for the user; the old one goes stale. */
	private JSONObject session(User u) throws JSONException {
		u.token = md5(u.id + random.nextLong() + System.nanoTime());
		return obj("result", 0, "userid", u.id, "token", u.token);
	}

	private User me(Call c) {
		if (c.me == null) {
			throw new Fail(3, "请先登录");
		}
		return c.me;
	}

	private static boolean validPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	/** Uses up the code texted to this phone for this reason, if it matches and is fresh. */
	private boolean takeCode(String phone, int reason, String code) {
		Sms s = sms.get(phone + "/" + reason);
		if (s == null || s.code == null || !s.code.equals(code) || System.currentTimeMillis() - s.time > SMS_VALID) {
			return false;
		}
		s.code = null;
		return true;
	}

	private LinkedHashMap<String, Long> favs(String userId) {
		return favourites.computeIfAbsent(userId, k -> new LinkedHashMap<>());
	}

	// ---- comments ---------------------------------------------------------------------------

	private Comment newComment(String newsId, String parent, String userId, String content, long time) {
		Comment m = new Comment();
		m.id = "m" + (++commentSeq);
		m.newsId = newsId;
		m.parent = parent;
		m.userId = userId;
		m.content = content;
		m.time = time;
		comments.add(m);
		commentById.put(m.id, m);
		return m;
	}

	private static int praise(Comment m) {
		return m.seedPraise + m.praisedBy.size();
	}

	/** Comments on a news item (parent null) or replies to a comment, newest first. */
	private List<Comment> thread(String newsId, String parent) {
		List<Comment> out = new ArrayList<>();
		for (Comment m : comments) {
			if (parent == null ? m.parent == null && m.newsId.equals(newsId) : parent.equals(m.parent)) {
				out.add(m);
			}
		}
		out.sort(Comparator.comparingLong((Comment m) -> -m.time).thenComparing(m -> m.id));
		return out;
	}

	private JSONObject ci(Comment m, Call c) throws JSONException {
		User a = users.get(m.userId);
		return obj("commentid", m.id, "name", a.nickname, "header", a.image, "content", m.content,
				"time", String.valueOf(m.time), "replayNum", thread(null, m.id).size(), "praiseNum", praise(m),
				"ispraise", m.praisedBy.contains(c.me == null ? "" : c.me.id) ? 1 : 0, "userid", a.id);
	}

	private JSONArray ciList(List<Comment> list, Call c) throws JSONException {
		JSONArray a = new JSONArray();
		for (Comment m : list) {
			a.put(ci(m, c));
		}
		return a;
	}

	// ---- endpoints --------------------------------------------------------------------------

	private void register() {
		apis.put("setting/config", c -> obj("stockupdatetime", channelTime, "channelupldatetime", channelTime,
				"mychannelupdatetime", myChannelTime.getOrDefault(c.headerUser, channelTime)));
		apis.put("init/ad", c -> {
			JSONObject ad = data.getJSONObject("startad");
			News n = find(ad.getString("id"));
			return obj("img", img("start", n.id), "title", n.title, "newsid", n.id, "url", page(n.id),
					"dwelltime", ad.getDouble("dwelltime"), "adtype", ad.optInt("adtype"),
					"animationtype", ad.optInt("animationtype"));
		});
		apis.put("init/sensitive_word", c -> obj("words", data.getJSONArray("sensitive")));
		apis.put("news/allChannel", c -> obj("updatetime", channelTime, "channellist", new JSONArray(channels)));
		apis.put("news/channellist", c -> {
			JSONArray a = new JSONArray();
			for (String id : myChannels.getOrDefault(c.body.optString("userid"), defaultChannels)) {
				if (channelById.containsKey(id)) {
					a.put(channelById.get(id));
				}
			}
			return obj("channellist", a);
		});
		apis.put("user/saveChannellist", c -> {
			if (c.me == null) {
				return obj("timestamp", channelTime);
			}
			List<String> ids = new ArrayList<>();
			for (String id : strings(c.body.optJSONArray("channellist"))) {
				if (channelById.containsKey(id) && !ids.contains(id)) {
					ids.add(id);
				}
			}
			long time = Math.max(System.currentTimeMillis(), myChannelTime.getOrDefault(c.me.id, channelTime) + 1);
			myChannels.put(c.me.id, ids);
			myChannelTime.put(c.me.id, time);
			return obj("timestamp", time);
		});
		apis.put("setting/update", c -> {
			boolean offer = upgradeCode > c.body.optInt("versioncode");
			return obj("needupdate", offer ? 0 : 1, "newversioncode", upgradeCode, "versionname", offer ? upgradeName : "",
					"downloadurl", offer ? upgradeUrl : "", "des", offer ? upgradeDes : "");
		});
		apis.put("setting/feedback", c -> {
			feedback.add(obj("userid", c.me == null ? "" : c.me.id, "feedback", c.body.optString("feedback"),
					"time", System.currentTimeMillis()));
			return obj("result", 0);
		});
		apis.put("news/list", this::newsList);
		apis.put("news/banner", c -> {
			JSONArray a = new JSONArray();
			JSONObject all = data.getJSONObject("banners");
			for (String id : strings(all.optJSONArray(c.body.optString("channelid")))) {
				News n = find(id);
				a.put(obj("newid", n.id, "img", img("banner", n.id), "title", n.title, "layout", n.layout));
			}
			return obj("bannerlist", a);
		});
		apis.put("news/ad_topic_list", c -> {
			List<News> list = new ArrayList<>();
			for (News n : news.values()) {
				if (n.layout >= 4 && n.channels.contains(c.body.optString("channelid"))) {
					list.add(n);
				}
			}
			list.sort(Comparator.comparingInt(n -> n.index));
			return obj("newslist", nsList(list));
		});
		apis.put("news/item", c -> ns(find(c.body.optString("newsid"))));
		apis.put("news/search", this::search);
		apis.put("news/search_keyword", c -> {
			JSONArray a = new JSONArray();
			for (String k : strings(data.getJSONArray("keywords"))) {
				a.put(obj("tagname", k));
			}
			return obj("keywordlist", a);
		});
		apis.put("news/taglist", c -> obj("taglist", data.getJSONArray("tags")));
		apis.put("news/topicdetail", this::topicDetail);
		apis.put("news/detail", c -> detail(find(c.body.optString("newsid"))));
		apis.put("news/recommend_list", this::recommend);
		apis.put("news/infoAd", c -> {
			List<String> ids = strings(data.getJSONArray("infoad"));
			return obj("infoad1", ns(find(ids.get(0))), "infoad2", ns(find(ids.get(1))));
		});
		apis.put("news/comment_list", c -> {
			List<Comment> all = thread(c.body.optString("newsid"), null), hot = new ArrayList<>();
			for (Comment m : all) {
				if (praise(m) > 0) {
					hot.add(m);
				}
			}
			hot.sort(Comparator.comparingInt((Comment m) -> -praise(m)));
			return obj("hotcomment", ciList(hot.subList(0, Math.min(3, hot.size())), c),
					"newcomment", ciList(all.subList(0, Math.min(PAGE, all.size())), c), "total", all.size());
		});
		apis.put("news/all_comment_list", c -> {
			List<Comment> all = thread(c.body.optString("newsid"), null);
			return obj("newcomment", ciList(page(all, m -> m.id, c.body.optString("commentid"), c.body.optInt("max"),
					new int[1]), c), "total", all.size());
		});
		apis.put("news/cclist", c -> obj("newcomment", ciList(page(thread(null, c.body.optString("commentid")),
				m -> m.id, c.body.optString("ccid"), c.body.optInt("max"), new int[1]), c)));
		apis.put("auth/send_comment", c -> {
			News n = find(c.body.optString("newsid"));
			return obj("result", 0, "commentid", newComment(n.id, null, me(c).id, text(c, "content"),
					System.currentTimeMillis()).id);
		});
		apis.put("auth/send_second_comment", c -> {
			Comment p = commentById.get(c.body.optString("commentid"));
			if (p == null) {
				throw new Fail(3, "评论不存在");
			}
			return obj("result", 0, "commentid", newComment(p.newsId, p.id, me(c).id, text(c, "content"),
					System.currentTimeMillis()).id);
		});
		apis.put("auth/praise", c -> {
			Comment m = commentById.get(c.body.optString("commentid"));
			if (m == null) {
				throw new Fail(3, "评论不存在");
			}
			return obj("result", m.praisedBy.add(c.me == null ? "" : c.me.id) ? 0 : 1);
		});
		apis.put("news/accusation", c -> {
			accusations.add(obj("userid", c.me == null ? "" : c.me.id, "newsid", find(c.body.optString("newsid")).id,
					"reason", c.body.optString("reason"), "time", System.currentTimeMillis()));
			return obj("result", 0);
		});
		apis.put("favorite/change", c -> {
			String id = find(c.body.optString("newsid")).id;
			LinkedHashMap<String, Long> f = favs(me(c).id);
			f.remove(id);
			if (c.body.optInt("opt") == 1) {
				f.put(id, System.currentTimeMillis());
			} else {
				dismissed.computeIfAbsent(c.me.id, k -> new HashSet<>()).add(id);
			}
			return obj("result", 0);
		});
		apis.put("favorite/whether", c ->
				obj("result", c.me != null && favs(c.me.id).containsKey(c.body.optString("newsid")) ? 0 : 1));
		apis.put("favorite/list", c -> {
			List<News> list = new ArrayList<>();
			for (String id : favourites(me(c).id)) {
				list.add(news.get(id));
			}
			return newsPage(list, c.body);
		});
		apis.put("favorite/guesslist", c -> newsPage(guess(c.me), c.body));
		apis.put("auth/memberlist", c -> {
			List<News> list = new ArrayList<>();
			for (News n : regular()) {
				if (n.member != 0) {
					list.add(n);
				}
			}
			return newsPage(list, c.body);
		});
		apis.put("auth/my_comment_list", c -> {
			Map<String, Long> latest = new HashMap<>();
			for (Comment m : comments) {
				if (m.userId.equals(me(c).id)) {
					latest.merge(m.newsId, m.time, Math::max);
				}
			}
			List<String> ids = new ArrayList<>(latest.keySet());
			ids.sort(Comparator.comparingLong((String id) -> -latest.get(id)).thenComparing(id -> id));
			JSONArray a = new JSONArray();
			for (String id : page(ids, id -> id, c.body.optString("newsid"), c.body.optInt("max"), new int[1])) {
				News n = news.get(id);
				a.put(obj("newsid", id, "title", n.title, "time", latest.get(id), "layout", n.layout));
			}
			return obj("commentlist", a, "leftcount", 0);
		});
		apis.put("auth/login", this::login);
		apis.put("auth/smscode", this::smsCode);
		apis.put("auth/register", c -> {
			String phone = c.body.optString("phone");
			if (!validPhone(phone)) {
				throw new Fail(3, "手机号码格式错误");
			}
			if (byPhone(phone) != null) {
				throw new Fail(1, "该手机号已注册");
			}
			if (!takeCode(phone, 1, c.body.optString("verify"))) {
				throw new Fail(2, "验证码错误");
			}
			return session(newUser(phone, text(c, "password"), c.body.optString("nickname")));
		});
		apis.put("auth/findpass", c -> {
			User u = byPhone(c.body.optString("phone"));
			if (u == null) {
				throw new Fail(2, "用户不存在");
			}
			if (!takeCode(u.phone, 2, c.body.optString("yzm"))) {
				throw new Fail(1, "验证码错误");
			}
			u.password = text(c, "passwd");
			return obj("result", 0);
		});
		apis.put("auth/change_pass", c -> {
			if (!me(c).password.equalsIgnoreCase(c.body.optString("oldpas"))) {
				throw new Fail(1, "原密码错误");
			}
			c.me.password = text(c, "newpass");
			return obj("result", 0);
		});
		apis.put("auth/bind", this::bind);
		apis.put("auth/get_user_info", c -> {
			User u = users.get(c.body.optString("user_id", c.headerUser));
			if (u == null) {
				throw new Fail(3, "用户不存在");
			}
			boolean member = u.member != 0 && u.endtime > System.currentTimeMillis();
			return obj("userinfo", obj("phone", u.phone, "nickname", u.nickname, "image", u.image,
					"member", member ? u.member : 0, "endtime", u.endtime, "level", 0));
		});
		apis.put("auth/change_user_info", c -> {
			me(c).nickname = text(c, "nickname");
			return obj("result", 0);
		});
		apis.put("auth/change_user_cover", c -> {
			byte[] png = Base64.getMimeDecoder().decode(text(c, "image"));
			String name = me(c).id + "_" + (++avatarSeq);
			avatars.put(name, png);
			c.me.image = base + "/ThinkTank/avatar/" + name + ".png";
			return obj("imageurl", c.me.image);
		});
	}

	private static String text(Call c, String key) {
		String s = c.body.optString(key).trim();
		if (s.isEmpty()) {
			throw new Fail(3, "内容不能为空");
		}
		return s;
	}

	private JSONObject newsList(Call c) throws JSONException {
		String ch = c.body.optString("channelid");
		JSONObject info = channelById.get(ch);
		int type = info == null ? 1 : info.optInt("type");
		if (subcolumns.containsKey(ch)) {
			JSONArray subs = new JSONArray();
			for (int i = 0; i < subcolumns.get(ch).length(); i++) {
				JSONObject s = subcolumns.get(ch).getJSONObject(i);
				List<News> list = inChannel(s.getString("channelid"));
				if (!list.isEmpty()) {
					subs.put(obj("channelid", s.getString("channelid"), "subtitle", s.getString("subtitle"),
							"news", ns(list.get(0))));
				}
			}
			return obj("type", type, "leftcount", 0, "newslist", new JSONArray(), "subcloum", subs);
		}
		JSONObject out = newsPage(type == 5 ? regular() : inChannel(ch), c.body);
		return out.put("type", type);
	}

	private List<News> inChannel(String ch) {
		List<News> out = new ArrayList<>();
		for (News n : regular()) {
			if (n.channels.contains(ch)) {
				out.add(n);
			}
		}
		return out;
	}

	/** Keyword on title, text, labels and tag names; type 0 headlines (with tag filters), type 1 topics. */
	private JSONObject search(Call c) throws JSONException {
		String kw = c.body.optString("keyword").trim();
		int type = c.body.optInt("type");
		JSONArray groups = c.body.optJSONArray("tags");
		List<News> all = new ArrayList<>(news.values()), hits = new ArrayList<>();
		all.sort(Comparator.comparingLong((News n) -> -n.time).thenComparing(n -> n.id));
		for (News n : all) {
			if ((type == 1 ? n.layout == 4 : n.layout <= 3) && matches(n, kw) && (type == 1 || tagged(n, groups))) {
				hits.add(n);
			}
		}
		return newsPage(hits, c.body).put("total", hits.size()).put("channelid", "");
	}

	private boolean matches(News n, String kw) {
		StringBuilder sb = new StringBuilder(n.title).append('\n').append(n.text).append('\n').append(n.des)
				.append('\n').append(n.tag);
		for (int t : n.tags) {
			sb.append('\n').append(tagNames.get(t));
		}
		return sb.toString().toLowerCase().contains(kw.toLowerCase());
	}

	/** Every group of the filter that names tags must share one with the news. */
	private static boolean tagged(News n, JSONArray groups) throws JSONException {
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONArray t = groups.getJSONObject(i).optJSONArray("tags");
			boolean any = t == null || t.length() == 0;
			for (int j = 0; t != null && j < t.length(); j++) {
				any |= n.tags.contains(t.getJSONObject(j).optInt("tagid"));
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	private JSONObject topicDetail(Call c) throws JSONException {
		News s = find(c.body.optString("newsid"));
		if (s.layout != 4 || s.sections == null) {
			throw new Fail(3, "专题不存在");
		}
		StringBuilder tags = new StringBuilder();
		JSONArray list = new JSONArray();
		for (int i = 0; i < s.sections.length(); i++) {
			JSONObject sec = s.sections.getJSONObject(i);
			List<News> items = new ArrayList<>();
			for (String id : strings(sec.getJSONArray("news"))) {
				items.add(find(id));
			}
			tags.append(i == 0 ? "" : "\r\n").append(sec.optString("tag"));
			list.put(obj("tag", sec.optString("tag"), "newslist", nsList(items)));
		}
		return obj("detail", obj("newsid", s.id, "title", s.title, "img", img("topic", s.id), "des", s.des,
				"tags", tags.toString(), "taglist", list));
	}

	private JSONObject detail(News n) throws JSONException {
		JSONObject o = obj("newsid", n.id, "newid", n.id, "title", n.title, "tag", n.tag, "memtype", n.member,
				"time", String.valueOf(n.time), "url", page(n.id), "layout", n.layout,
				"metaDescription", n.layout == 4 ? n.des : n.text.split("\n")[0], "fAuthor", n.author,
				"fSource", data.optString("source"), "fEditor", data.optString("editor"));
		if (n.layout == 3) {
			o.put("content", base + "/ThinkTank/video/" + n.id + ".mp4").put("videoimg", img("video", n.id))
					.put("fVideoTime", n.duration);
		} else {
			o.put("content", html(n));
		}
		return o;
	}

	/** Recommended: newest news of the same channels; related: newest news sharing a tag. */
	private JSONObject recommend(Call c) throws JSONException {
		News n = news.get(c.body.optString("newsid"));
		List<News> rec = new ArrayList<>(), rel = new ArrayList<>();
		for (News o : regular()) {
			if (n == null || o == n) {
				continue;
			}
			if (rec.size() < 4 && !Collections.disjoint(o.channels, n.channels)) {
				rec.add(o);
			} else if (rel.size() < 4 && !Collections.disjoint(o.tags, n.tags)) {
				rel.add(o);
			}
		}
		return obj("recommendedlist", nsList(rec), "relatedlist", nsList(rel));
	}

	/**
	 * "Guess you like": news sharing a channel or tag with what the user favoured or commented on,
	 * minus those and the ones removed; the latest news when there is nothing to go by.
	 */
	private List<News> guess(User u) {
		Set<String> seen = new HashSet<>(), chans = new HashSet<>();
		Set<Integer> tags = new HashSet<>();
		if (u != null) {
			seen.addAll(favs(u.id).keySet());
			for (Comment m : comments) {
				if (m.userId.equals(u.id)) {
					seen.add(m.newsId);
				}
			}
			for (String id : seen) {
				chans.addAll(news.get(id).channels);
				tags.addAll(news.get(id).tags);
			}
			seen.addAll(dismissed.getOrDefault(u.id, Set.of()));
		}
		List<News> out = new ArrayList<>();
		for (News n : regular()) {
			if (!seen.contains(n.id) && (chans.isEmpty() && tags.isEmpty()
					|| !Collections.disjoint(n.channels, chans) || !Collections.disjoint(n.tags, tags))) {
				out.add(n);
			}
		}
		return out;
	}

	private JSONObject login(Call c) throws JSONException {
		int type = c.body.optInt("type");
		User u;
		if (type == 0) {
			u = byPhone(c.body.optString("phone"));
			if (u == null) {
				throw new Fail(2, "用户不存在");
			}
			if (u.password.isEmpty() || !u.password.equalsIgnoreCase(c.body.optString("password"))) {
				throw new Fail(1, "密码错误");
			}
		} else {
			String open = c.body.optString("openstr");
			if (type > 3 || open.isEmpty()) {
				throw new Fail(3, "授权登录失败");
			}
			u = users.get(bindings.get(type + ":" + open));
			if (u == null) {
				return obj("result", 0, "userid", "", "token", "");
			}
		}
		return session(u);
	}

	private JSONObject smsCode(Call c) throws JSONException {
		String phone = c.body.optString("phone");
		int reason = c.body.optInt("reason");
		if (reason < 1 || reason > 3) {
			throw new Fail(3, "参数错误");
		}
		if (!validPhone(phone)) {
			throw new Fail(reason == 3 ? 2 : 3, "手机号码格式错误");
		}
		Sms s = sms.get(phone + "/" + reason);
		long now = System.currentTimeMillis();
		if (s != null && now - s.time < SMS_INTERVAL) {
			throw new Fail(1, "请60秒后再试");
		}
		if (reason == 1 && byPhone(phone) != null) {
			throw new Fail(2, "该手机号已注册");
		}
		if (reason == 2 && byPhone(phone) == null) {
			throw new Fail(3, "该手机号未注册");
		}
		s = new Sms();
		s.code = String.format("%06d", random.nextInt(1000000));
		s.time = now;
		sms.put(phone + "/" + reason, s);
		lastSms.put(phone, s.code);
		System.out.println("[BackendServer] SMS to " + phone + " (reason " + reason + "): code " + s.code);
		return obj("result", 0);
	}

	/** Binds a third-party id to the phone's account (made if missing) and logs it in. */
	private JSONObject bind(Call c) throws JSONException {
		String phone = c.body.optString("phone"), open = c.body.optString("openstr");
		int type = c.body.optInt("type");
		if (type < 1 || type > 3 || open.isEmpty()) {
			throw new Fail(3, "参数错误");
		}
		if (!takeCode(phone, 3, c.body.optString("verify"))) {
			return obj("result", 1);
		}
		User u = byPhone(phone);
		if (u != null) {
			for (Map.Entry<String, String> b : bindings.entrySet()) {
				if (b.getValue().equals(u.id) && b.getKey().startsWith(type + ":") && !b.getKey().equals(type + ":" + open)) {
					return obj("result", 2);
				}
			}
		} else {
			u = newUser(phone, "", "");
		}
		bindings.put(type + ":" + open, u.id);
		return session(u);
	}

	// ---- HTTP -------------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] parts = path.split("/");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith(API) && apis.containsKey(path.substring(API.length()))) {
				send(ex, 200, "application/json; charset=utf-8", api(path.substring(API.length()), body));
			} else if (path.equals("/ThinkTank/base/reportdata")) {
				send(ex, 200, "application/json; charset=utf-8", api(null, body));
			} else if (path.equals("/sns/oauth2/access_token")) {
				send(ex, 200, "application/json; charset=utf-8", weChatToken(ex.getRequestURI().getRawQuery()));
			} else if (path.startsWith("/ThinkTank/img/") && parts.length == 5 && KINDS.containsKey(parts[3])) {
				send(ex, 200, "image/png", image(parts[3]));
			} else if (path.startsWith("/ThinkTank/avatar/") && avatar(path) != null) {
				send(ex, 200, "image/png", avatar(path));
			} else if (path.startsWith("/ThinkTank/page/") && pageHtml(path) != null) {
				send(ex, 200, "text/html; charset=utf-8", pageHtml(path));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	/** Runs one endpoint (null: the usage report) and wraps its answer in {header, body}. */
	private synchronized byte[] api(String name, byte[] raw) throws JSONException {
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		JSONObject req = text.isEmpty() ? new JSONObject() : new JSONObject(text);
		JSONObject header = req.optJSONObject("header") == null ? new JSONObject() : req.getJSONObject("header");
		Call c = new Call();
		c.body = req.optJSONObject("body") == null ? new JSONObject() : req.getJSONObject("body");
		c.headerUser = header.optString("userid");
		User u = users.get(c.headerUser);
		// An empty token is no session, like a stale one.
		boolean stale = !c.headerUser.isEmpty()
				&& (u == null || u.token.isEmpty() || !header.optString("token").equals(u.token));
		c.me = stale ? null : u;
		JSONObject out = new JSONObject();
		try {
			if (stale && name != null && SESSION.contains(name)) {
				throw new Fail(-100, "帐号已在其他设备登录");
			}
			if (name == null) {
				reports.add(c.body);
				out.put("body", obj("result", 0));
			} else {
				out.put("body", apis.get(name).call(c));
			}
			out.put("header", obj("code", 0, "msg", ""));
		} catch (Fail f) {
			out.put("header", obj("code", f.code, "msg", f.getMessage()));
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** WeChat's code-for-token exchange: each code works once; the openid is a fixed function of it. */
	private synchronized byte[] weChatToken(String query) throws JSONException {
		// Only the code parameter is read: the appid, secret and grant_type that WeChat's token
		// endpoint requires are ignored, and the answer carries no refresh_token, unlike WeChat's.
		String code = "";
		for (String kv : (query == null ? "" : query).split("&")) {
			if (kv.startsWith("code=")) {
				code = URLDecoder.decode(kv.substring(5), StandardCharsets.UTF_8);
			}
		}
		JSONObject o = code.isEmpty() ? obj("errcode", 40029, "errmsg", "invalid code")
				: !usedWeChatCodes.add(code) ? obj("errcode", 40163, "errmsg", "code been used")
				: obj("access_token", "at_" + md5(code), "expires_in", 7200, "openid", weChatOpenId(code),
						"scope", "snsapi_userinfo");
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	private synchronized byte[] avatar(String path) {
		return avatars.get(path.substring("/ThinkTank/avatar/".length()).replace(".png", ""));
	}

	private synchronized byte[] pageHtml(String path) {
		News n = news.get(path.substring("/ThinkTank/page/".length()));
		if (n == null) {
			return null;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n.title + "</title></head><body><h3>"
				+ n.title + "</h3>" + html(n) + "</body></html>";
		return html.getBytes(StandardCharsets.UTF_8);
	}

	private synchronized byte[] image(String kind) throws IOException {
		if (!images.containsKey(kind)) {
			int[] k = KINDS.get(kind);
			images.put(kind, png(k[0], k[1], k[2]));
		}
		return images.get(kind);
	}

	/** A solid-colour RGB PNG. */
	private static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream rows = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			rows.write(0);
			for (int x = 0; x < w; x++) {
				rows.write(rgb >> 16);
				rows.write(rgb >> 8);
				rows.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			rows.writeTo(d);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- small helpers ----------------------------------------------------------------------

	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.getString(i));
		}
		return out;
	}

	/** Lower-case hex MD5 of a UTF-8 string. */
	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
