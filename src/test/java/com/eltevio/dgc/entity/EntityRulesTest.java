/*
 * Checks PindaoInfo equality through List.contains and List.remove, the calls a stored follow list
 * relies on. Two channels with the same id match whatever their titles. Channels that Gson parses
 * with only kind_id are told apart by that field.
 */
package com.eltevio.dgc.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityRulesTest {

	/**
	 * Builds a channel with only its id and title set.
	 */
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

		// Same id but a different title, and it is still found, so the title takes no part in the
		// match.
		PindaoInfo copy = pindao("9", "null");
		assertTrue(follows.contains(copy));
		assertFalse(follows.contains(pindao("10", "美食")));
		// An empty channel matches neither entry, so a channel with no id doesn't match one that
		// has an id.
		assertFalse(follows.contains(new PindaoInfo()));

		follows.remove(copy);
		assertEquals(1, follows.size());
		assertEquals("7", follows.get(0).getId());
	}

	@Test
	public void followListTellsApartChannelsThatCameWithKindIdAlone() {
		// Some lists send each channel's kind_id and no id.
		Gson gson = new Gson();
		List<PindaoInfo> follows = new ArrayList<>();
		follows.add(gson.fromJson("{\"kind_id\":\"7\",\"title\":\"旅游\"}", PindaoInfo.class));
		follows.add(gson.fromJson("{\"kind_id\":\"9\",\"title\":\"美食\"}", PindaoInfo.class));

		assertFalse(follows.contains(gson.fromJson("{\"kind_id\":\"10\"}", PindaoInfo.class)));
		// remove takes out only the kind_id 9 entry and leaves the other.
		follows.remove(gson.fromJson("{\"kind_id\":\"9\"}", PindaoInfo.class));
		assertEquals(1, follows.size());
		assertEquals("旅游", follows.get(0).getTitle());
	}
}
