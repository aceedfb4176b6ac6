package com.eltevio.dgc.activity;

import android.widget.TextView;

import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import selnotia.ixoshop.R;

/**
 * A post's place (extras loc_addr, gps_lng, gps_lat). No map engine can be had here, so the map
 * area is a plain panel that names the place and its coordinates.
 */
public class BaiduMapOverlayActivity extends BaseFragmentActivity {

	private OCTitleLayout titleLayout;
	private TextView addrText;
	private TextView gpsText;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_baidu_loc);
	}

	@Override
	protected void initViews() {
		titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		addrText = (TextView) findViewById(R.id.loc_addr);
		gpsText = (TextView) findViewById(R.id.loc_gps);
	}

	@Override
	protected void initData() {
		titleLayout.setTitleText(getString(R.string.oc_map_title));
		String addr = getIntent().getStringExtra("loc_addr");
		double lng = getIntent().getDoubleExtra("gps_lng", 0);
		double lat = getIntent().getDoubleExtra("gps_lat", 0);
		addrText.setText(addr);
		gpsText.setText(getString(R.string.oc_map_gps, lng, lat));
	}
}
