/*
 * Shows full-screen images passed in the "image" extra, one page per map, taking each page's
 * source from the map's "map_img" value. It starts at the zero-based index in_type, shows an
 * "n/total" counter that updates on each page change, and shows the "content" caption below.
 * setListArray must run before setViewPager and setPhotoPosition because they read list, in_type
 * and content. Every page fragment is built up front and all of them are kept offscreen.
 */
package hyf.wonengkeji.com.Project_PublicActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查看大图
 */
public class LookPhoto extends FragmentActivity {
    private RelativeLayout rlTop, rlContent;
    private TextView tv01, tv02;
    private ViewPager viewpager;
    private ArrayList<Fragment> fragments;
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Zero-based start page; with in_type 2 and five images the counter reads "3/5".
     */
    private int in_type;
    /**
     * Must be present in the extras: getString returns null when the key is missing, and
     * content.equals would then throw.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_photo);
        setListArray();
        setViews();
        setlistener();
        setViewPager(in_type);
        setPhotoPosition(in_type + 1, list.size());
        tv02.setText(content);
        //文本框为空，不显示
        if (content.equals("")) {
            rlContent.setVisibility(View.GONE);
        }
        // Tapping the caption hides or shows the top bar and the caption together. The caption is
        // only made transparent, so it can still be tapped to show them again.
        tv02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rlTop.getVisibility() == View.VISIBLE) {
                    rlTop.setVisibility(View.GONE);
                    rlContent.setAlpha(0);
                } else {
                    rlTop.setVisibility(View.VISIBLE);
                    rlContent.setAlpha(1);
                }
            }
        });
    }

    /**
     * 设置图片位置
     */
    private void setPhotoPosition(int position, int listSize) {
        // position is one-based here; callers add 1 to the pager's zero-based index.
        tv01.setText(position + "/" + listSize);
    }

    /**
     * 设置图片数组
     */
    private void setListArray() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        List_implements li = (List_implements) bundle.get("image");
        // The "image" extra must be present; a null li throws here.
        list = li.getListMap();
        in_type = bundle.getInt("in_type");// 指定选中
        content = bundle.getString("content");// 文本框信息
    }

    /**
     * 设置控件并绑定
     */
    private void setViews() {
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        tv01 = (TextView) findViewById(R.id.tv01);
        tv02 = (TextView) findViewById(R.id.tv02);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    private void setlistener() {
        //页面滚动监听
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager reports zero-based positions, so page 0 shows as "1/total".
                setPhotoPosition(position + 1, list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 适配
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Serves the fragments built in setViewPager by index, so page count always equals the
         * list size.
         */
        private MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * //加入所有页面
     *
     * @param position
     */
    private void setViewPager(int position) {
        fragments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Bundle bundle = new Bundle();
            // String concatenation turns a missing "map_img" key into the text "null" rather than
            // a null argument.
            bundle.putString("img", list.get(i).get("map_img") + "");
            fragments.add(LookPhotoFragment.newInstance(bundle));
        }

        FragmentManager fs = getSupportFragmentManager();
        MyPagerAdapter adapter = new MyPagerAdapter(fs);
        viewpager.setAdapter(adapter);
        //设置缓存页面的个数
        viewpager.setOffscreenPageLimit(fragments.size());
        //设置显示的item
        viewpager.setCurrentItem(position);
    }
}
