/*
 * Lists recommended channels the user does not follow yet. setData reads the followed channels
 * (PindaoInfo) and the recommendations (NativePindaoInfo) from the given database. It copies each
 * recommendation into a PindaoInfo and keeps only those not in the followed list. It then gives
 * them to a PublicSectionAdapter together with the followed list, and hides the whole layout when
 * none remain. Tapping a row opens that channel's SectionMainActivity.
 */
package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.adapter.PublicSectionAdapter;
import com.eltevio.dgc.entity.NativePindaoInfo;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.util.SkinPackageManager;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.exception.DbException;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道推荐: the recommended channels (the NativePindaoInfo table that SectionController keeps) that
 * are not followed yet, each with a follow button; hidden when there are none.
 */
public class SectionRecommendFootLayout extends LinearLayout {

    private TextView titleTv;
    private ListView listView;

    public SectionRecommendFootLayout(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.section_recommend_layout, this, true);
        titleTv = (TextView) findViewById(R.id.section_recommend_title_tv);
        listView = (ListView) findViewById(R.id.section_recommend_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's PindaoInfo is sent whole, together with its id and a "from" marker
                // that names this section screen.
                PindaoInfo info = (PindaoInfo) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, SectionMainActivity.class);
                intent.putExtra("from", "_section_fragment");
                intent.putExtra("kind_id", info.getId());
                intent.putExtra("data", info);
                context.startActivity(intent);
            }
        });
    }

    /** Reads the recommended and the followed channels from the user's database. */
    public void setData(DbUtils dbUtils) {
        List<PindaoInfo> followList = null;
        List<NativePindaoInfo> recommended = null;
        // If the first query throws, both lists stay null. If the second throws, only the
        // recommendations do. Either way no row is built and the layout hides below.
        try {
            followList = dbUtils.findAll(PindaoInfo.class);
            recommended = dbUtils.findAll(NativePindaoInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (followList == null) {
            followList = new ArrayList<>();
        }
        List<PindaoInfo> list = new ArrayList<>();
        // The null check in the loop condition lets a failed or empty recommendation query give an
        // empty list.
        for (int i = 0; recommended != null && i < recommended.size(); i++) {
            NativePindaoInfo n = recommended.get(i);
            // The copy turns a recommendation into the same type as the followed channels, so that
            // contains() below can compare them through PindaoInfo's equals.
            PindaoInfo info = new PindaoInfo();
            info.setId(n.getId());
            info.setKind(n.getKind());
            info.setTitle(n.getTitle());
            info.setDesc(n.getDesc());
            info.setImg_id(n.getImg_id());
            info.setUser_num(n.getUser_num());
            info.setPost_num(n.getPost_num());
            if (!followList.contains(info)) {
                list.add(info);
            }
        }
        // from 3: rows show the summary, and a follow is synced at once
        PublicSectionAdapter adapter = new PublicSectionAdapter(getContext(), 3, dbUtils, followList);
        adapter.clearData(list);
        listView.setAdapter(adapter);
        // With nothing left to recommend, the whole footer hides. For example, if 4 channels are
        // recommended and all 4 are followed, the list is empty and the layout is GONE.
        setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void changeUI() {
        // Takes the current skin's theme colour for the title.
        titleTv.setTextColor(SkinPackageManager.getDIYColor("oc_theme_color"));
    }
}
