/*
 * End-to-end Robolectric tests of the More tab's pages, each opened by tapping its entry in the
 * running app against a mall back end reset before each test. The first group follows one job per
 * test; the second pins down rules and edge cases, such as vote limits, failing or slow replies, a
 * lost session and row reuse. Tests also call the back end directly through HttpProxy, to seed
 * favourites, sessions or votes and to check what the app stored. The helpers share one order:
 * AppDriver.start must run before more(), and the pages that more() returns are then driven by
 * view ids and awaited with waitFor.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import static cn.ixritia.mmi.online.apk1590.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.CompanyInfoModel;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.ui.dialog.CleanCacheDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.LoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.ModuleLoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.TabLoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.main.TabMore;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import com.baidu.mapapi.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.mall.MallServer;

/** The More tab's functions: search, favourites, votes, about, settings and update. */
@RunWith(RobolectricTestRunner.class)
public class MoreFunctionsTest {

	/**
	 * The back end is kept in a field so that tests can change its replies: the update version, a
	 * fixed reply, company fields or a delay.
	 */
	private MallServer server;

	@Before
	public void backEnd() {
		// Reset gives every test the seeded data, including vote counts and favourites.
		server = MallServer.startDefault();
		server.reset();
	}

	// ------------------------------------------------------------------ one test a job

	@Test
	public void searchFindsGoodsAndCouponsByAWordAndOpensAResult() {
		AppDriver.start();
		// More entry 3 opens the search page.
		SearchActivity search = (SearchActivity) more(3);
		// An empty search only shows a toast, and no result page is started.
		search.findViewById(R.id.search).performClick();
		assertEquals(search.getString(R.string.search_input), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		SearchResultActivity goods = search(search, "phone");
		// The title holds the search word and the number of hits, here 3 goods.
		assertEquals("“phone”的搜索结果(3)", text(goods, R.id.title));
		ListView list = (ListView) goods.findViewById(R.id.listView1);
		// A result row opens Goods_Detial, passing the chosen goods as the parcelable extra
		// "model".
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(goods).getNextStartedActivity();
		assertEquals(Goods_Detial.class.getName(), detail.getComponent().getClassName());
		assertEquals("Phone Mini", ((GoodsModel) detail.getParcelableExtra("model")).name);

		// The coupon tab makes the next search look for coupons. Their rows open Coupon_Detial,
		// still with a GoodsModel extra.
		search.findViewById(R.id.tab_coupon).performClick();
		SearchResultActivity coupons = search(search, "tea");
		((ListView) coupons.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		detail = shadowOf(coupons).getNextStartedActivity();
		assertEquals(Coupon_Detial.class.getName(), detail.getComponent().getClassName());
		assertEquals("Tea Shop one free", ((GoodsModel) detail.getParcelableExtra("model")).name);
	}

	@Test
	public void favouritesListWhatTheDetailStoredAndDeleteOne() throws Exception {
		AppDriver.start();
		// The detail page is built directly from the back end's JSON for goods id 5, passed in the
		// same "model" extra.
		Goods_Detial goods = open(Goods_Detial.class, GoodsModel.jsonToModel(new JSONObject(get("/product/detail.view?id=5"))));
		// While logged out, the store button only asks for a login, so the store is repeated after
		// it.
		goods.findViewById(R.id.store).performClick();
		waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof ModuleLoginDialog);
		login(ShadowDialog.getLatestDialog());
		store(goods, R.id.store);
		store(open(Coupon_Detial.class, GoodsModel.jsonToModelCoupon(new JSONObject(get("/coupon/detail.view?id=2")))),
				R.id.coupon_detial_store);

		// The favourites page shows goods first, and its right button switches to coupons.
		MyFavouritesActivity favourites = (MyFavouritesActivity) more(11);
		ListView list = (ListView) favourites.findViewById(R.id.listView1);
		waitFor("the stored goods", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Pocket Camera", row(list, 0));
		favourites.findViewById(R.id.btn_right).performClick();
		waitFor("the stored coupon", () -> "Tea Shop one free".equals(row(list, 0)));

		// The long-press listener is called directly, and the alert's positive button confirms the
		// delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the delete", () -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.no_content).getVisibility());
		// The back end's favourites of type 2, the coupons, are empty after the delete.
		assertEquals("[]", get("/collect/info.view?type=2&page=0&sessionid=" + PropertyManager.getInstance().getSessionID()));

		// back on the goods: a row opens its detail
		favourites.findViewById(R.id.btn_right).performClick();
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(favourites).getNextStartedActivity();
		assertEquals(Goods_Detial.class.getName(), detail.getComponent().getClassName());
		assertEquals(5, ((GoodsModel) detail.getParcelableExtra("model")).id);
	}

	@Test
	public void aVoteCountsTheBallotAndTheTopicThenOnlyShowsItsResults() {
		AppDriver.start();
		VoteActivity votes = topics();
		// The first topic counts 4 participants before this ballot.
		assertEquals("4人参与", text(((ViewGroup) votes.findViewById(R.id.container)).getChildAt(0), R.id.vote_count));

		VoteActivity2 vote = vote(votes, 0);
		// The choice check boxes have ids from 256 upward, so 256 is the first choice.
		vote.findViewById(256).performClick();
		// Submitting while logged out opens a LoginDialog instead of sending the ballot, so it is
		// submitted again after the login.
		vote.findViewById(R.id.btn_vote_submit).performClick();
		// logged out: the ballot asks for the login, then goes in
		waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
		login(ShadowDialog.getLatestDialog());
		vote.findViewById(R.id.btn_vote_submit).performClick();
		waitFor("the ballot", () -> vote.getString(R.string.vote_submit_success).equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the results", () -> vote.findViewById(R.id.vote_submit).getVisibility() == View.GONE);
		// Phones shows 4 votes after the ballot. The joined row text is also the failure message.
		assertTrue(voteRow(vote, 0), voteRow(vote, 0).contains("Phones4票"));
		assertTrue(voteRow(vote, 1).contains("Clothing1票"));
		assertEquals(vote.getString(R.string.vote_description_3), text(vote, R.id.vote_description));
		assertEquals(View.GONE, vote.findViewById(R.id.vote_submit).getVisibility());

		// a second time the topic shows its results only, and the list the new count
		VoteActivity2 again = vote(votes, 0);
		assertEquals(again.getString(R.string.vote_description_3), text(again, R.id.vote_description));
		assertEquals(View.GONE, again.findViewById(R.id.vote_submit).getVisibility());
		assertNull(again.findViewById(256));
		votes = topics();
		// The count is 5: the earlier 4 plus this ballot.
		assertEquals("5人参与", text(((ViewGroup) votes.findViewById(R.id.container)).getChildAt(0), R.id.vote_count));
	}

	@Test
	public void aboutPagesShowTheCompanyFromTheBackEndAndTheApp() {
		AppDriver.start();
		AboutComActivity company = (AboutComActivity) more(5);
		// The company rows are built only once the reply arrives, so the test waits for row 32.
		waitFor("the company", () -> company.findViewById(32) != null);
		assertEquals("Ixritia Mall Co., Ltd.", text(company.findViewById(32), R.id.title));
		assertEquals("An online mall with branches in Beijing and Shanghai.", text(company.findViewById(32), R.id.content));
		// Without a weibo, the web row is 33, address 34, telephone 35 and email 37. A later test
		// shows each id moves up by one when a weibo is set.
		assertEquals("http://www.mall.test", text(company.findViewById(33), R.id.content));
		assertEquals("1 Mall Road, Dongcheng, Beijing", text(company.findViewById(34), R.id.content));
		assertEquals("service@mall.test", text(company.findViewById(37), R.id.content));
		// The gallery holds the company's 2 logos.
		assertEquals(2, ((Gallery) company.findViewById(1)).getAdapter().getCount());
		company.findViewById(35).performClick();
		Intent dial = shadowOf(company).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65550000", dial.getDataString());
		company.findViewById(34).performClick();
		assertEquals(MyMapActivity.class.getName(), shadowOf(company).getNextStartedActivity().getComponent().getClassName());

		AboutAppActivity app = (AboutAppActivity) more(12);
		assertEquals("Mall 版本 1.0", text(app, R.id.app_info));
		View about = app.findViewById(130);
		// A click on row 130 expands it and reveals its text.
		about.performClick();
		assertEquals(View.VISIBLE, about.findViewById(R.id.expand).getVisibility());
		assertTrue(text(about, R.id.textView1).startsWith("Mall "));
	}

	@Test
	public void settingsKeepNotificationsOffClearTheCacheAndInstallANewerVersion() throws Exception {
		AppDriver.start();
		SettingsActivity settings = (SettingsActivity) more(4);
		((ListView) settings.findViewById(R.id.function_list)).performItemClick(null, 1, 1);
		AppDriver.start();
		settings = (SettingsActivity) more(4);
		ListView list = (ListView) settings.findViewById(R.id.function_list);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.toggle_btn_close,
				shadowOf(((ImageView) row.findViewById(R.id.img_right)).getDrawable()).getCreatedFromResId());
		assertFalse(PropertyManager.getInstance().showMsgNotification());

		// An empty file is placed in the list image cache so the clean has something to delete.
		File cached = new File(Contact.getListImgSavePath(), "goods_1.png");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		list.performItemClick(null, 0, 0);
		CleanCacheDialog dialog = (CleanCacheDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.text_pos).performClick();
		waitFor("the cache cleared", () -> string(R.string.clean_cache_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());

		// The back end now offers version 2, newer than the installed one.
		server.setUpdate(2);
		AboutAppActivity app = (AboutAppActivity) more(12);
		app.findViewById(128).performClick();
		waitFor("the update offer", MoreFunctionsTest::updateOffered);
		// Accepting the offer downloads the package. The install intent is started from the main
		// activity, not the about page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity main = AppContext.getInstance().mainActivity;
		// Peek leaves the intent in place for the get that follows.
		waitFor("the installer", () -> shadowOf(main).peekNextStartedActivity() != null
				&& Intent.ACTION_VIEW.equals(shadowOf(main).peekNextStartedActivity().getAction()));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded package is a zip whose version.txt reads "2".
		try (ZipFile apk = new ZipFile(install.getData().getPath())) {
			assertEquals("2", new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), "UTF-8"));
		}
	}

	// ------------------------------------------------------------------ the rules they rest on

	@Test
	public void aTopicTakesAtMostItsChoicesAndAnEndedOneOnlyShowsItsResults() {
		AppDriver.start();
		VoteActivity votes = topics();
		VoteActivity2 vote = vote(votes, 0);
		CheckBox first = (CheckBox) vote.findViewById(256), second = (CheckBox) vote.findViewById(257),
				third = (CheckBox) vote.findViewById(258);
		first.performClick();
		second.performClick();
		// With two choices checked, the third can no longer be clicked, and the description
		// reports 0 choices left.
		assertFalse(third.isClickable());
		assertTrue(text(vote, R.id.vote_description).endsWith("还可选0项"));
		second.performClick();
		// Unchecking one choice makes the third clickable again.
		assertTrue(third.isClickable());

		View ended = ((ViewGroup) votes.findViewById(R.id.container)).getChildAt(1);
		// The second topic has ended, and the list marks it as expired.
		assertEquals(View.VISIBLE, ended.findViewById(R.id.vote_expired).getVisibility());
		VoteActivity2 over = vote(votes, 1);
		// An ended topic opens with its results only: description 2, no submit button and no check
		// boxes.
		assertEquals(over.getString(R.string.vote_description_2), text(over, R.id.vote_description));
		assertEquals(View.GONE, over.findViewById(R.id.vote_submit).getVisibility());
		assertNull(over.findViewById(256));
		assertTrue(voteRow(over, 0).contains("Dongcheng5票"));
	}

	@Test
	public void aVoterWhoVotedBeforeIsToldSoWhenTheBallotAsksForTheLogin() throws Exception {
		// The seeded user logs in and votes for item 12 of topic 1 directly on the back end, which
		// answers "1", before the app starts.
		String session = new JSONObject(get("/user/login.view?site_id=1590&name=demo@mall.test&pwd=123456")).getString("sessionid");
		assertEquals("1", get("/vote/action.view?vote_id=1&item_id=12&sessionid=" + session));

		AppDriver.start();
		VoteActivity2 vote = vote(topics(), 0);
		vote.findViewById(257).performClick();
		vote.findViewById(R.id.btn_vote_submit).performClick();
		waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
		// After the login the app learns that this user already voted. It shows the vote_already
		// toast and then the results.
		login(ShadowDialog.getLatestDialog());
		waitFor("the results", () -> vote.findViewById(R.id.vote_submit).getVisibility() == View.GONE);
		assertEquals(vote.getString(R.string.vote_already), ShadowToast.getTextOfLatestToast());
		// Clothing has 2 votes, the seeded one plus the direct vote, so the app's ballot is not
		// added.
		assertTrue(voteRow(vote, 1).contains("Clothing2票"));
		assertEquals(View.GONE, vote.findViewById(R.id.vote_submit).getVisibility());
	}

	@Test
	public void checkForUpdateSaysLatestWhenTheStoredVersionIsNotNewer() {
		AppDriver.start();
		AboutAppActivity app = (AboutAppActivity) more(12);
		app.findViewById(128).performClick();
		// With no newer version stored, only the latest-version toast appears.
		waitFor("the answer", () -> app.getString(R.string.lastest_version).equals(ShadowToast.getTextOfLatestToast()));
		// No update dialog is shown.
		assertFalse(updateOffered());
	}

	@Test
	public void aSearchForWordsWithASpaceFindsThem() {
		AppDriver.start();
		SearchResultActivity goods = search((SearchActivity) more(3), "phone mini");
		// The two-word query is sent whole and finds exactly 1 goods.
		assertEquals("“phone mini”的搜索结果(1)", text(goods, R.id.title));
	}

	@Test
	public void aFavouriteDeleteAnsweredWithAPageThatIsNoNumberFailsAndKeepsTheRow() throws Exception {
		ListView list = (ListView) favourites("1&obj_id=5").findViewById(R.id.listView1);
		// The delete is answered with an HTML page instead of a number.
		server.setReply("/collect/del.view", "<html>Service busy</html>");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The app treats that reply as a failed delete: it shows del_error and keeps the row.
		waitFor("the failure", () -> string(R.string.del_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void theCompanyHandedToTheMapKeepsItsLogosAndWeibo() {
		AppDriver.start();
		AboutComActivity company = (AboutComActivity) more(5);
		waitFor("the company", () -> company.findViewById(34) != null);
		company.findViewById(34).performClick();
		// The map intent is written to a Parcel and read back, so the extra must survive
		// parcelling.
		Parcel parcel = Parcel.obtain();
		shadowOf(company).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		CompanyInfoModel model = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("baseModel");
		// Both logos survive, and a missing weibo comes back as an empty string.
		assertEquals(2, model.logos.length);
		assertEquals("", model.weiboUrl);
	}

	@Test
	public void aLostSessionOnTheCouponFavouritesLogsInAgainAndShowsTheCoupons() throws Exception {
		MyFavouritesActivity favourites = favourites("1&obj_id=5", "2&obj_id=2");
		ListView list = (ListView) favourites.findViewById(R.id.listView1);
		// A session id the back end does not know replaces the valid one, while the app still
		// counts as logged in.
		PropertyManager.getInstance().storeSessionID("lost", "Demo", 1001);
		favourites.findViewById(R.id.btn_right).performClick();
		// Switching to coupons with the lost session brings up a TabLoginDialog. After the login
		// the coupons are listed.
		waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof TabLoginDialog);
		login(ShadowDialog.getLatestDialog());
		waitFor("the favourites", () -> list.getAdapter().getCount() > 0);
		assertEquals("Tea Shop one free", row(list, 0));
	}

	@Test
	public void aGoodsRowDrawnOnTheRowOfAnExpiredCouponShowsBothPricesAndNoExpiredMark() throws Exception {
		MyFavouritesActivity favourites = favourites("1&obj_id=5", "2&obj_id=3");
		ListView list = (ListView) favourites.findViewById(R.id.listView1);
		favourites.findViewById(R.id.btn_right).performClick();
		waitFor("the expired coupon", () -> "Old dumpling coupon".equals(row(list, 0)));
		// The expired coupon's row view is created here and reused for the goods row below.
		View coupon = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, coupon.findViewById(R.id.end_time_icon).getVisibility());
		favourites.findViewById(R.id.btn_right).performClick();
		// The goods row is drawn into the coupon's view. It must show both price views again and
		// hide the expired icon.
		View goods = list.getAdapter().getView(0, coupon, list);
		assertEquals("Pocket Camera", text(goods, R.id.item_text));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.first_price_text).getVisibility());
		assertEquals(View.VISIBLE, goods.findViewById(R.id.first_price_value).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.end_time_icon).getVisibility());
	}

	@Test
	public void aLongPressOnAFavouriteOnlyAsksToDeleteIt() throws Exception {
		MyFavouritesActivity favourites = favourites("1&obj_id=5");
		// A long press must only open the delete alert; no detail page may start.
		AppDriver.longPress((ListView) favourites.findViewById(R.id.listView1), 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(favourites).getNextStartedActivity());
	}

	@Test
	public void onASlowBackEndSearchResultsAndAVoteOpenAtOnceAndFillInWhenTheReplyComes() throws Exception {
		AppDriver.start();
		SearchActivity search = (SearchActivity) more(3);
		((EditText) search.findViewById(R.id.editText1)).setText("phone");
		search.findViewById(R.id.search).performClick();
		Intent searched = shadowOf(search).getNextStartedActivity();
		// The delay is set after the click, so only the result page's own request is slow.
		AppDriver.slowBackEnd(server, 3000);
		// The page opens at once, with a dialog showing and no adapter, and fills in when the
		// delayed reply arrives.
		SearchResultActivity goods = Robolectric.buildActivity(SearchResultActivity.class, searched).setup().get();
		ListView list = (ListView) goods.findViewById(R.id.listView1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(list.getAdapter());
		waitFor("the results", () -> list.getAdapter() != null);
		assertEquals("“phone”的搜索结果(3)", text(goods, R.id.title));

		VoteActivity votes = topics();
		votes.findViewById(32).performClick();
		Intent topic = shadowOf(votes).getNextStartedActivity();
		AppDriver.slowBackEnd(server, 3000);
		VoteActivity2 vote = Robolectric.buildActivity(VoteActivity2.class, topic).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The vote page opens before its rows exist, so row 128 is still missing.
		assertNull(vote.findViewById(128));
		waitFor("the choices", () -> vote.findViewById(256) != null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the map measures the address with the font's own widths
	public void companyRowsAfterAWeiboKeepTheirActionsAndTheMapWrapsALongAddress() {
		// The address is long enough that the map must wrap it over several lines.
		String address = "北京市东城区王府井大街一号商城大厦十八层一八零八室东侧入口";
		server.setCompany("weibo", "weibo.com/mall");
		server.setCompany("company_address", address);
		AppDriver.start();
		AboutComActivity company = (AboutComActivity) more(5);
		// With a weibo set, the email row is 38, the last row.
		waitFor("the company", () -> company.findViewById(38) != null);
		// below the description: weibo 33, web 34, address 35, telephone 36, mobile 37, email 38
		company.findViewById(33).performClick();
		assertEquals("http://weibo.com/mall", shadowOf(company).getNextStartedActivity().getDataString());
		company.findViewById(34).performClick();
		assertEquals("http://www.mall.test", shadowOf(company).getNextStartedActivity().getDataString());
		company.findViewById(37).performClick();
		assertEquals("tel:13800000000", shadowOf(company).getNextStartedActivity().getDataString());
		company.findViewById(38).performClick();
		// The email row opens a chooser instead of sending directly.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(company).getNextStartedActivity().getAction());

		company.findViewById(35).performClick();
		MyMapActivity map = Robolectric.buildActivity(MyMapActivity.class, shadowOf(company).getNextStartedActivity())
				.setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.bmapsView);
		List<String> lines = new ArrayList<String>();
		// Only the text draws are recorded, in drawing order.
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				lines.add(text);
			}
		});
		// the name on one line, then the address in pieces
		assertEquals("Ixritia Mall Co., Ltd.", lines.get(0));
		// The wrapped pieces joined back together equal the address, so wrapping loses no
		// characters.
		assertEquals(address, String.join("", lines.subList(1, lines.size())));
	}

	@Test
	public void theSettingsPageIsTitledAsItsMoreEntry() {
		AppDriver.start();
		assertEquals("Settings", text(more(4), R.id.title));
	}

	// ------------------------------------------------------------------ helpers

	/** The favourites page of the seeded user, logged in, holding these favourites ("type&obj_id=id"), once its goods are listed. */
	private static MyFavouritesActivity favourites(String... stored) throws Exception {
		// The seeded user logs in over HTTP. The session is stored and the app is marked logged in
		// without any dialog.
		AppDriver.start();
		String sid = new JSONObject(get("/user/login.view?site_id=1590&name=demo@mall.test&pwd=123456")).getString("sessionid");
		PropertyManager.getInstance().storeSessionID(sid, "Demo", 1001);
		AppContext.getInstance().setLogin(true);
		// Each argument is appended after type=, for example "1&obj_id=5".
		for (String favourite : stored) {
			get("/collect/add.view?sessionid=" + sid + "&type=" + favourite);
		}
		MyFavouritesActivity favourites = (MyFavouritesActivity) more(11);
		ListView list = (ListView) favourites.findViewById(R.id.listView1);
		// The wait expects exactly 1 goods row, so callers must store exactly one goods favourite.
		waitFor("the stored goods", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		return favourites;
	}

	/** Opens the More tab's entry of this module type id, as a tap on it does, and returns its page. */
	private static Activity more(int typeId) {
		// The More tab is shown first, since its list holds the entries.
		AppContext.getInstance().mainActivity.findViewById(R.id.channel5).performClick();
		TabMore more = AppContext.getInstance().tabMore;
		ListView functions = (ListView) more.findViewById(R.id.function_list);
		waitFor("the More list", () -> functions.getAdapter() != null);
		// The current top activity is remembered so the wait below needs a new page, not an
		// earlier page of the same class.
		Activity before = AppDriver.top(4);
		for (int i = 0; i < functions.getAdapter().getCount(); i++) {
			PageModel entry = (PageModel) functions.getAdapter().getItem(i);
			if (entry.moduleTypeId == typeId) {
				functions.performItemClick(null, i, i);
				// TabMore maps the entry to the activity class it starts, and the wait ends when a
				// new instance of that class is on top.
				Class<?> page = more.getClassByIndex(entry);
				waitFor(page.getSimpleName(), () -> AppDriver.top(4) != before && page.isInstance(AppDriver.top(4)));
				return AppDriver.top(4);
			}
		}
		// An id with no entry fails the test.
		throw new AssertionError("no More entry " + typeId);
	}

	private static SearchResultActivity search(SearchActivity search, String word) {
		((EditText) search.findViewById(R.id.editText1)).setText(word);
		search.findViewById(R.id.search).performClick();
		// The search click only records an intent, and the result page is built from it.
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		waitFor("the results", () -> ((ListView) result.findViewById(R.id.listView1)).getAdapter() != null);
		return result;
	}

	private static VoteActivity topics() {
		VoteActivity votes = (VoteActivity) more(8);
		// The seeded back end has 2 topics, so a full list has 2 children.
		waitFor("the topics", () -> ((LinearLayout) votes.findViewById(R.id.container)).getChildCount() == 2);
		return votes;
	}

	/** Taps the topic at this position and opens the vote page that it starts. */
	private static VoteActivity2 vote(VoteActivity votes, int position) {
		// Topic views have ids from 32 upward, one per position.
		votes.findViewById(32 + position).performClick();
		VoteActivity2 vote = Robolectric.buildActivity(VoteActivity2.class, shadowOf(votes).getNextStartedActivity()).setup().get();
		// The vote page is ready once its first row, 128, exists.
		waitFor("the vote", () -> vote.findViewById(128) != null);
		return vote;
	}

	/** The texts of a vote page's row (128 + position), run together. */
	private static String voteRow(VoteActivity2 vote, int position) {
		ViewGroup row = (ViewGroup) vote.findViewById(128 + position);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			// CheckBox is a TextView subclass, so it is excluded on its own; only plain texts are
			// joined.
			if (row.getChildAt(i) instanceof TextView && !(row.getChildAt(i) instanceof CheckBox)) {
				texts.append(((TextView) row.getChildAt(i)).getText());
			}
		}
		// Every ". " is removed, so checks such as "Phones4票" match the joined texts.
		return texts.toString().replace(". ", "");
	}

	private static <T extends Activity> T open(Class<T> screen, GoodsModel model) {
		// The detail page is opened directly with a model extra, without going through a list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("model", model);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void store(Activity detail, int button) {
		// Clearing earlier toasts stops an old success toast from ending the wait.
		ShadowToast.reset();
		detail.findViewById(button).performClick();
		waitFor("the favourite", () -> detail.getString(R.string.store_page_stroe_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in as the seeded user in a login dialog that the app shows. */
	private static void login(Dialog dialog) {
		((EditText) dialog.findViewById(R.id.name_field)).setText("demo@mall.test");
		((EditText) dialog.findViewById(R.id.pass_field)).setText("123456");
		dialog.findViewById(R.id.btn_login).performClick();
		// The helper returns once the app counts as logged in.
		waitFor("the login", () -> AppContext.getInstance().isLogin());
	}

	private static String row(ListView list, int position) {
		// The helper returns null while the list has too few rows, so wait predicates can call it
		// before the list fills.
		return list.getAdapter().getCount() <= position ? null
				: text(list.getAdapter().getView(position, null, list), R.id.item_text);
	}

	private static boolean updateOffered() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An offer is a showing alert whose message is exactly the update text.
		return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
				&& string(R.string.update_dialog_content).equals(shadowOf(dialog).getMessage().toString());
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String get(String path) throws Exception {
		// Paths go to the back end through the app's own HttpProxy, as a POST.
		return new HttpProxy().httpPostContent(path);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
