/*
 * Lets the user pick a place from the device's current location and returns it to the caller. The
 * list starts with only the no-show entry. initData starts a location client whose callback keeps
 * the newest fix and replaces every row after the first with up to three distinct, non-empty names
 * from it. A tap builds the result. The first row, or any row tapped before a fix, returns an
 * empty address with "0.0" coordinates. onDestroy stops the client.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import java.util.ArrayList;
import java.util.List;

import selnotia.ixoshop.R;

/**
 * Choose the place to show (extra "activity" names the caller): "don't show the place", then the
 * device's address, street and point of interest. The choice returns with result code 88 and
 * the String extras address, gps_lat and gps_lng.
 */
public class SelectAddressActivity extends BaseFragmentActivity {

	private OCTitleLayout titleLayout;
	private ListView listView;
	/**
	 * Backs the adapter directly; index 0 always holds the no-show entry.
	 */
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private BDLocation location;
	private LocationClient client;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_address);
	}

	@Override
	protected void initViews() {
		titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		listView = (ListView) findViewById(R.id.address_lv);
		titleLayout.setTitleText(getString(R.string.oc_select_address_title));
		names.add(getString(R.string.oc_select_address_no_show));
		adapter = new ArrayAdapter<String>(this, R.layout.addr_item, R.id.addr_item_tv, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// E.g. tapping row 2 after a fix returns that name with the fix's latitude and
				// longitude as text; row 0 gives "" and "0.0", since 0d + "" is "0.0".
				boolean placed = position > 0 && location != null;
				data.putExtra("address", placed ? names.get(position) : "");
				data.putExtra("gps_lat", (placed ? location.getLatitude() : 0d) + "");
				data.putExtra("gps_lng", (placed ? location.getLongitude() : 0d) + "");
				setResult(88, data);
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		client = new LocationClient(getApplicationContext());
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				if (bdLocation == null) {
					return;
				}
				location = bdLocation;
				// Each fix drops the earlier names but keeps row 0, so repeated fixes do not pile
				// up rows.
				names.subList(1, names.size()).clear();
				for (String name : new String[] { bdLocation.getAddrStr(), bdLocation.getStreet(), bdLocation.getPoi() }) {
					// Skips empty names and repeats, so a street equal to the address appears
					// once.
					if (!TextUtils.isEmpty(name) && !names.contains(name)) {
						names.add(name);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		// Requests WGS-84 latitude and longitude, so the returned gps values are in that system.
		option.setCoorType("wgs84ll");
		client.setLocOption(option);
		client.start();
	}

	@Override
	protected void onDestroy() {
		client.stop();
		super.onDestroy();
	}
}
