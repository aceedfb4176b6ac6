/*
 * Builds the main screen's pages from a list of tab descriptors, mapping each tab id to a page
 * fragment. Pages go into fragmentList, while the pager is served from zerofragmentList, which
 * holds the real fragment only for the first tab and posting tabs and a ZeroFragment placeholder
 * everywhere else. selected() swaps a placeholder for its real fragment and asks the pager to
 * rebuild. Because getItemPosition returns POSITION_NONE, every rebuild re-fetches all pages from
 * zerofragmentList.
 */
package com.eltevio.dgc.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.eltevio.dgc.ZeroFragment;
import com.eltevio.dgc.entity.TabsInfo;
import com.eltevio.dgc.fragment.HomeFragment;
import com.eltevio.dgc.fragment.MeFragment;
import com.eltevio.dgc.fragment.PostingFragment;
import com.eltevio.dgc.fragment.SectionFragment;
import com.eltevio.dgc.fragment.ShopFragment;
import com.eltevio.dgc.fragment.SuperLinkFragment;
import com.eltevio.dgc.fragment.WaterFallFlowFragment;
import com.ixmerel.tools.adapter.FragmentPagerAdapter;
import com.ixmerel.tools.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面Fragment 适配器
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    private List<Fragment> zerofragmentList;
    private FragmentManager fm;
    /**
     * Positions of posting tabs (tab id 3), exposed through getNoPageList.
     */
    private List<Integer> noPageList = new ArrayList<>();

    private MainFragmentAdapter(FragmentManager fm, List<TabsInfo> tabsList,
                        List<Fragment> fragmentList) {
        super(fm);
        this.fm = fm;
        if (fragmentList == null) {
            this.fragmentList = new ArrayList<Fragment>();
            zerofragmentList = new ArrayList<Fragment>();

            // Tab ids 0 to 6 pick a page type, with ids 4 and 5 reading their arguments from the
            // tab's page map; any other id gets a ZeroFragment. For tab ids [0, 1, 3],
            // fragmentList becomes [Home, Section, Posting], zerofragmentList becomes [Home,
            // placeholder, Posting] and noPageList becomes [2].
            for (int i = 0; i < tabsList.size(); i++) {

                int category_id = tabsList.get(i).getId();
                switch (category_id) {
                    case 0:
                        this.fragmentList.add(new HomeFragment());
                        break;
                    case 1:
                        this.fragmentList.add(new SectionFragment());
                        break;
                    case 2:
                        this.fragmentList.add(new MeFragment());
                        break;
                    case 3:
                        this.fragmentList.add(new PostingFragment());
                        break;
                    case 4:
                        String kind_id = (String) tabsList.get(i).getPage()
                                .get("kind_id");
                        this.fragmentList.add(WaterFallFlowFragment
                                .newInstance(kind_id));
                        break;
                    case 6:
                        this.fragmentList.add(new ShopFragment());
                        break;
                    case 5:
                        String url = (String) tabsList.get(i).getPage().get("url");
                        String isShowTitle = (String) tabsList.get(i).getPage().get("isShowTitle");
                        String isShowBall = (String) tabsList.get(i).getPage().get("isShowBall");
                        LogUtils.e("link:"+url+"showTitle:"+isShowTitle+"showBall:"+isShowBall);
                        this.fragmentList.add(SuperLinkFragment.newInstance(url,isShowTitle,isShowBall));
                        break;
                    default:
                        this.fragmentList.add(new ZeroFragment());
                        break;
                }

                // 首个页面和发帖页直接放入真实 Fragment，其余先用占位
                if (i==0||category_id == 3) {
                    zerofragmentList.add(this.fragmentList.get(i));
                } else {
                    zerofragmentList.add(new ZeroFragment());
                }

                // The first tab and posting tabs are the only positions that never hold a
                // placeholder.
                if (category_id == 3){
                    noPageList.add(i);
                }

            }
        } else {
            // With a supplied list, the fragments are used as given and zerofragmentList is not
            // built.
            this.fragmentList = fragmentList;
        }
    }

    /**
     * 构造
     */
    public MainFragmentAdapter(FragmentManager fm, List<TabsInfo> tabsList) {
        this(fm, tabsList, null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Class<?> getCls() {

        return ZeroFragment.class;
    }

    @Override
    public Fragment getItem(int i) {
        // The pager always receives the zerofragmentList entry, so an unselected tab shows its
        // placeholder until selected() replaces it.
        return zerofragmentList.get(i);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }


    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so each notifyDataSetChanged makes the pager drop its pages
        // and call getItem again, which picks up swapped-in real fragments.
        return PagerAdapter.POSITION_NONE;
    }

    Handler handler = new Handler();

    public void selected(final int position) {
        Fragment fragment = fragmentList.get(position);
        LogUtils.e("------position:" + position + "fragment.isAdded()"
                + fragment.isAdded());

        // On the first selection of a placeholder position, the real fragment is put in its slot
        // and the refresh is posted 300 ms later on this Handler; any exception thrown by
        // notifyDataSetChanged there is swallowed.
        if (zerofragmentList.get(position) instanceof ZeroFragment) {
            zerofragmentList.set(position, fragment);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                    }

                }
            }, 300);
        } else {
            // An already swapped-in page only triggers a refresh when its fragment is not
            // currently attached.
            if (!fragment.isAdded()) {
                notifyDataSetChanged();
            }
        }
    }

    public void unSelected(int position) {
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }

    public List<Fragment> getZeroFragmentList() {
        return zerofragmentList;
    }

    public List<Integer> getNoPageList() {
        return noPageList;
    }
}
