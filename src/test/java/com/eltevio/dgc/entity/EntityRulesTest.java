package com.eltevio.dgc.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.api.SuperLinkCsApi;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.superlink.entity.SuperLinkApi;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityRulesTest {

	private static PindaoInfo pindao(String id, String title) {
		PindaoInfo info = new PindaoInfo();
		info.setId(id);
		info.setTitle(title);
		return info;
	}

	@Test
	public void followListFindsAndRemovesAChannelByIdAlone() {
		// FollowPresenter builds a fresh copy of the channel and asks the stored list about it.
		List<PindaoInfo> follows = new ArrayList<>();
		follows.add(pindao("7", "旅游"));
		follows.add(pindao("9", "美食"));

		PindaoInfo copy = pindao("9", "null");
		assertTrue(follows.contains(copy));
		assertFalse(follows.contains(pindao("10", "美食")));
		assertFalse(follows.contains(new PindaoInfo()));

		follows.remove(copy);
		assertEquals(1, follows.size());
		assertEquals("7", follows.get(0).getId());
	}

	@Test
	public void httpCacheKeyTellsRequestsApartByUrlAndParams() {
		String feed = "http://localhost/hot_posts";
		String first = HttpCacheEntity.setHttpKey(feed, "[begin=0, len=20]u1");
		assertEquals(first, HttpCacheEntity.setHttpKey(feed, "[begin=0, len=20]u1"));
		assertNotEquals(first, HttpCacheEntity.setHttpKey(feed, "[begin=20, len=20]u1"));
		assertNotEquals(first, HttpCacheEntity.setHttpKey(feed, "[begin=0, len=20]u2"));
		assertNotEquals(first, HttpCacheEntity.setHttpKey("http://localhost/new_posts", "[begin=0, len=20]u1"));
	}

	@Test
	public void gpsJsonCarriesTheStoredLocation() throws Exception {
		SharedPrefUtils.init(RuntimeEnvironment.getApplication());
		SharedPrefUtils.getInstance().putLongitude("116.39");
		SharedPrefUtils.getInstance().putLatitude("39.91");
		SharedPrefUtils.getInstance().putAddress("北京市\"东城区\"");

		JSONObject gps = new JSONObject(SuperLinkCsApi.getGPSJSon());
		assertEquals("116.39", gps.getString("gps_lng"));
		assertEquals("39.91", gps.getString("gps_lat"));
		assertEquals("北京市\"东城区\"", gps.getString("addr"));
	}

	@Test
	public void feedPostParsedFromJsonSurvivesTheIntentToThePostPage() {
		String answer = "{\"ret\":true,\"not_have\":false,\"list\":[{\"post_id\":\"31\",\"uid\":\"5\","
				+ "\"subject\":\"周末去哪\",\"reply_num\":2,\"subr_num\":1,\"praise_num\":\"4\","
				+ "\"create_time\":1500000000,\"post_flag\":1,\"img_list\":[\"12\"],"
				+ "\"img_wh\":{\"w12\":\"100\",\"h12\":\"80\"}}],"
				+ "\"act_flag\":[{\"post_id\":\"31\",\"praise\":true,\"collect\":false,\"report\":false}]}";
		PostsCollectionApi api = new Gson().fromJson(answer, PostsCollectionApi.class);
		assertTrue(api.isRet());
		assertTrue(api.getAct_flag().get(0).isPraise());

		// The lists hand the row to LbbsPostViewActivity as the Serializable extra "simpleInfo".
		Intent intent = new Intent();
		intent.putExtra("simpleInfo", api.getList().get(0));
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		PostsSimpleInfo info = (PostsSimpleInfo) received.getSerializableExtra("simpleInfo");
		assertEquals("31", info.getPost_id());
		assertEquals(3, info.getReply_num() + info.getSubr_num());
		assertEquals(1500000000L, info.getCreate_time());
		assertEquals("80", info.getImg_wh().get("h12"));
		assertEquals("12", info.getImg_list().get(0));
	}

	@Test
	public void superLinkNextPageUrlIsReadFromTheNextvalueText() {
		String answer = "{\"ret\":true,\"nextview\":\"html\","
				+ "\"nextvalue\":\"{\\\"url\\\":\\\"http://localhost/page?id=3\\\"}\",\"nextpm\":\"cache\"}";
		SuperLinkApi api = new Gson().fromJson(answer, SuperLinkApi.class);
		assertEquals("http://localhost/page?id=3", api.getNextvalueToMap().get("url"));
		assertTrue(new Gson().fromJson("{\"ret\":false}", SuperLinkApi.class).getNextvalueToMap().isEmpty());
	}
}
