/*
 * Shows categories as a horizontal tab strip over a ViewPager with one page per category.
 * onCreateView reads the category array cached under "hyf023", turns each entry into an id/name
 * map in hzList, then builds the strip adapter, the page-change listener and the pages in that
 * order. A strip click and a page swipe both move the adapter's selection, which keeps the strip
 * and the pager in step. in_type picks the starting tab and page, and must be set through
 * setViewpagerItem before the view is built. The swipe-refresh layout is configured but stays
 * disabled.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import hyf.wonengkeji.com.Adapter.InformationFragment_HzListViewAdapter;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.view.HorizontalListView;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends Fragment {
    private View view;
    private HorizontalListView hzListView;
    private RelativeLayout rlManegementCategoty;
    private InformationFragment_HzListViewAdapter adapter;
    private List<Map<String, Object>> hzList = new ArrayList<>();
    private ViewPager viewpager;
    private ArrayList<Fragment> fragments;
    private int in_type = 0;
    private SwipeRefreshLayout refrushSwipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_information, container, false);
        setViews();
        GoogleRefresh();

        JSONArray jaArray = ACache.get(getActivity()).getAsJSONArray("hyf023");

        // A rebuilt view lists the categories afresh instead of adding them again.
        hzList = new ArrayList<>();
        setHttpResult(jaArray);
        // With only one category, the strip, the category-management entry and the refresh layout
        // are hidden.
        if (jaArray.length() == 1) {
            hzListView.setVisibility(View.GONE);
            rlManegementCategoty.setVisibility(View.GONE);
            refrushSwipe.setVisibility(View.GONE);
        }

        return view;
    }

    private void setViews() {
        rlManegementCategoty = (RelativeLayout) view.findViewById(R.id.rlManegementCategoty);

        rlManegementCategoty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ManagementCategoryActivity.class));
            }
        });

        hzListView = (HorizontalListView) view.findViewById(R.id.hzListView);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);

    }

    /**
     * 解析分类数据并设置列表和页面
     */
    protected void setHttpResult(JSONArray ja) {
        try {
            // If any entry lacks "id" or "name", getString throws; the loop stops with the earlier
            // entries already kept, and the strip and pager are not built.
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jb = ja.getJSONObject(i);
                String id = jb.getString("id");
                String name = jb.getString("name");

                Map<String, Object> map = new HashMap<>();
                map.put("id", id);
                map.put("name", name);
                hzList.add(map);
            }

            // The strip adapter must exist before setViewPager, because setCurrentItem there can
            // fire onPageSelected, which calls adapter.
            setHzListView(in_type);
            setlistener();

            setViewPager(in_type);

        } catch (JSONException e) {
            e.printStackTrace();
            HyfToast.showToast(getActivity(), "网络异常  稍后再试");
        }

    }

    /**
     * Only stores the index, so it affects the view only if it is called before onCreateView.
     */
    public void setViewpagerItem(int in) {
        in_type = in;

    }

    private void setHzListView(int in) {
        adapter = new InformationFragment_HzListViewAdapter(getActivity(), hzList, in);
        hzListView.setAdapter(adapter);

        hzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Strip positions equal page indices because both come from hzList in the same
                // order.
                adapter.setSeclection(position);
                adapter.notifyDataSetChanged();
                viewpager.setCurrentItem(position);
            }
        });
    }

    private void setlistener() {
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                adapter.setSeclection(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private void setViewPager(int in) {
        fragments = new ArrayList<>();
        for (int i = 0; i < hzList.size(); i++) {
            Bundle args = new Bundle();
            // Each page gets the category id plus one as text, e.g. id "3" gives "4"; ids must
            // parse as integers.
            args.putString("text", "" + (Integer.valueOf(hzList.get(i).get("id") + "") + 1));
            fragments.add(InformationListViewFragment.newInstance(args));
        }

        FragmentManager fs = getChildFragmentManager();
        MyPagerAdapter adapter = new MyPagerAdapter(fs);

        viewpager.setAdapter(adapter);
        //  设置缓存数
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setCurrentItem(in);

    }

    /**
     * The pages come from the fragments list built in setViewPager, held by the child fragment
     * manager.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        private MyPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);

        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void GoogleRefresh() {
        refrushSwipe = (SwipeRefreshLayout) view.findViewById(R.id.refrushSwipe);
        refrushSwipe.setProgressViewOffset(true, -20, 100);
        // 设置下拉进度的主题颜色
        refrushSwipe.setColorSchemeColors(0xff517efd);
        // Disabled, so a pull-down gesture does not start a refresh.
        refrushSwipe.setEnabled(false);


    }
}
