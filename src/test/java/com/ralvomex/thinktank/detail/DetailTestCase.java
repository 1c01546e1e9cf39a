/*
 * Shared helpers for the detail-screen tests: they start NewsDetailActivity or VideoDetailActivity
 * with a news_id extra, find the pull-to-refresh list by one of two ids, unwrap its adapter and
 * build each row view to read its texts. openArticle must run before webView or rows are used on
 * an article. Row 0 of the article adapter holds the WebView and exists only once the adapter has
 * rows. pullUp and field reach private state by reflection. send and postComments push the app's
 * own requests through RequestManager before later assertions read the result.
 */
package com.ralvomex.thinktank.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.AppTestCase;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.channel.NewsDetailActivity;
import com.ralvomex.thinktank.activity.channel.VideoDetailActivity;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.request.users.NewsCommentRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Opens the detail screens as the lists do and reads their rows. */
abstract class DetailTestCase extends AppTestCase {

	/**
	 * Walks from the runtime class up through each superclass, so a private field declared on a
	 * library base class is still found. The first class that declares the name wins, so a
	 * subclass field hides a same-named one above it. When no class declares it,
	 * NoSuchFieldException is thrown with the name.
	 */
	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// next superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Builds the same explicit intent the lists send: the target class, with the id under the
	 * news_id extra.
	 */
	static Intent detailIntent(Class<?> type, String newsId) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("news_id", newsId);
	}

	/** Opens the article as the news lists do and lets the page, comments and ads load. */
	static NewsDetailActivity openArticle(String newsId) throws Exception {
		// setup() runs create, start and resume. waitUntil then blocks until the adapter holds at
		// least the article row, so webView below has a row 0 to build.
		final NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class,
				detailIntent(NewsDetailActivity.class, newsId)).setup().get();
		waitUntil(() -> adapter(a).getCount() > 0);
		WebView web = webView(a);
		// Robolectric's WebView does not run page loads. The client's onPageFinished is therefore
		// called directly, with a null url, to run what the screen does once the page is ready.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		settle();
		return a;
	}

	static WebView webView(NewsDetailActivity a) {
		// Builds row 0 again with no convertView or parent and finds the WebView inside it. This
		// only has meaning on the article screen, whose row 0 is the article.
		return (WebView) adapter(a).getView(0, null, null).findViewById(R.id.wv_news_info);
	}

	static PullToRefreshListView list(Activity a) {
		View v = a.findViewById(R.id.listview);
		// The two screens use different list ids: R.id.listview is tried first and R.id.lv_content
		// is the fallback. If neither exists, null is returned.
		return (PullToRefreshListView) (v != null ? v : a.findViewById(R.id.lv_content));
	}

	static BaseAdapter adapter(Activity a) {
		ListAdapter ad = list(a).getRefreshableView().getAdapter();
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter.
		// Unwrapping gives the screen's own BaseAdapter, so positions count its rows with no
		// header offset.
		return (BaseAdapter) (ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad);
	}

	/** The rows whose texts hold the text (the article row left out), built as the list would. */
	static List<View> rows(Activity a, String text) {
		List<View> out = new ArrayList<View>();
		BaseAdapter ad = adapter(a);
		// The article screen's row 0 is the article with its WebView, so the search starts at 1
		// there and at 0 on the video screen. Each row is built fresh with the list as parent, and
		// a null view is skipped. Texts are joined with |, so a search text may run from one
		// TextView into the next.
		for (int i = a instanceof NewsDetailActivity ? 1 : 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, list(a).getRefreshableView());
			if (v != null && String.join("|", texts(v)).contains(text)) {
				out.add(v);
			}
		}
		return out;
	}

	static View row(Activity a, String text) {
		// Throws IndexOutOfBoundsException when no row matches, so the test fails at the lookup
		// itself.
		return rows(a, text).get(0);
	}

	/** The texts of every row after the article, joined. */
	static String rowTexts(Activity a) {
		StringBuilder sb = new StringBuilder();
		BaseAdapter ad = adapter(a);
		for (int i = a instanceof NewsDetailActivity ? 1 : 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, list(a).getRefreshableView());
			// Every row ends with a newline, and a null row still adds an empty line, so row count
			// and order stay visible in the string.
			sb.append(v == null ? "" : String.join("|", texts(v))).append('\n');
		}
		return sb.toString();
	}

	/** What the list's pull-up gesture does once released. */
	@SuppressWarnings("unchecked")
	static void pullUp(Activity a) throws Exception {
		// Calls the private mOnRefreshListener the screen registered straight away, skipping the
		// touch gesture. field searches superclasses, so the field declared on PullToRefreshBase
		// is found.
		PullToRefreshListView l = list(a);
		((PullToRefreshBase.OnRefreshListener<android.widget.ListView>) field(l, "mOnRefreshListener")).onRefresh(l);
	}

	static String str(int id, Object... args) {
		// Formats the app's string resource with args, so tests compare against the same text the
		// screen shows.
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	static VideoDetailActivity openVideo(String newsId) {
		// Unlike openArticle, this neither waits on the adapter nor calls a page callback; only
		// settle runs after setup.
		VideoDetailActivity v = Robolectric.buildActivity(VideoDetailActivity.class,
				detailIntent(VideoDetailActivity.class, newsId)).setup().get();
		settle();
		return v;
	}

	/** Sends the app's own requests, as the logged-in user, and lets them finish. */
	static void send(RequestBase... requests) {
		// Requests go out in array order through the shared RequestManager instance. settle runs
		// once after all of them, not after each one.
		for (RequestBase r : requests) {
			RequestManager.getInstance().sendRequest(r);
		}
		settle();
	}

	static void postComments(String newsId, int n) {
		// Each request is built with a null argument and gets only its news id and content.
		// Contents are numbered from 0, so n = 3 posts 评论0, 评论1 and 评论2.
		NewsCommentRequest[] comments = new NewsCommentRequest[n];
		for (int i = 0; i < n; i++) {
			comments[i] = new NewsCommentRequest(null);
			comments[i].reqNewsId = newsId;
			comments[i].reqContent = "评论" + i;
		}
		send(comments);
	}
}
