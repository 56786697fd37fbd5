/*
 * Shows a three-page usage guide in a ViewPager with a dot indicator. Each page inflates its own
 * layout and picks an illustration from the arrays by the current app language. The first page
 * also has a button that copies a fixed address to the clipboard. A header with a tutorial link is
 * hidden when input-agent IPC is unsupported or the app has root permission.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LanguageUtils;
import com.brivatia.sunlogin.util.LogManageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class UseGuideUI extends FragmentUI {

    /**
     * The page count comes from this array's length. The illustration arrays and the three
     * indicator views assume exactly three pages.
     */
    private static final int[] layoutIds = {
            R.layout.use_guide_first, R.layout.use_guide_second, R.layout.use_guide_third
    };
    private View mView;
    /**
     * Columns in the illustration arrays line up with the entries of lang: index 0 is zh_CN,
     * through index 5 for zh_TW.
     */
    private static final int[] img_first = {
            R.drawable.illustration_01, R.drawable.illustration_01_en, R.drawable.illustration_01_ko,
            R.drawable.illustration_01_vi, R.drawable.illustration_01_jp, R.drawable.illustration_01_tw
    };

    private static final int[] img_second = {
            R.drawable.illustration_02, R.drawable.illustration_02_en, R.drawable.illustration_02_ko,
            R.drawable.illustration_02_vi, R.drawable.illustration_02_jp, R.drawable.illustration_02_tw
    };

    private static final int[] img_third = {
            R.drawable.illustration_03, R.drawable.illustration_03_en, R.drawable.illustration_03_ko,
            R.drawable.illustration_03_vi, R.drawable.illustration_03_jp, R.drawable.illustration_03_tw
    };

    /**
     * Static, so it is shared by all instances, and it is filled in initView. indexOf returns the
     * first match, so the order set there fixes each language's column.
     */
    private static final ArrayList<String> lang = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once and then reused on later onCreateView calls, so
        // listeners are not added twice.
        if (mView == null) {
            mView = inflater.inflate(R.layout.use_illstration_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        mView.findViewById(R.id.cancel).setOnClickListener(view -> {
            backFragment();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        View headerView = mView.findViewById(R.id.header_view);
        if (!InputAgentManager.isSupportIpc(getApplication()) || SunloginApplication.isRootPermission()) {
            headerView.setVisibility(View.GONE);
        }
        mView.findViewById(R.id.root_tutorial).setOnClickListener(view -> {
            UIUtils.redirectURL("http://service.vendor.example/question/7778.html", getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        final FrameLayout layout = mView.findViewById(R.id.ll_point);
        // The three indicator views are stacked in one FrameLayout. Only the one for the current
        // page is visible, starting with the first.
        final View firstSelectedView = LayoutInflater.from(getActivity()).inflate(R.layout.splash_selected_view_first, null);
        final View secondSelectedView = LayoutInflater.from(getActivity()).inflate(R.layout.splash_selected_view_second, null);
        final View thirdSelectedView = LayoutInflater.from(getActivity()).inflate(R.layout.splash_selected_view_third, null);
        layout.addView(firstSelectedView);
        layout.addView(secondSelectedView);
        layout.addView(thirdSelectedView);
        firstSelectedView.setVisibility(View.VISIBLE);
        secondSelectedView.setVisibility(View.GONE);
        thirdSelectedView.setVisibility(View.GONE);
        lang.add("zh_CN");
        lang.add("en");
        lang.add("ko");
        lang.add("vi");
        lang.add("ja");
        lang.add("zh_TW");
        // onPageSelected switches the indicator; the scroll callbacks do nothing.
        ViewPager vp_splash = mView.findViewById(R.id.view_pager);
        vp_splash.setAdapter(new SplashAdapter());
        vp_splash.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                firstSelectedView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                secondSelectedView.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                thirdSelectedView.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * Creates pages on demand. Each page's view is itself the key returned from instantiateItem,
     * which is why isViewFromObject compares by identity and destroyItem casts the key back to a
     * View.
     */
    class SplashAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with a null root and then added to the container below, since the pager
            // expects the item to be attached by the time it is returned.
            View view = LayoutInflater.from(getActivity()).inflate(layoutIds[position], null);
            if (position == 0) {
                // Only the first page layout has the copy-link button.
                view.findViewById(R.id.copy_link).setOnClickListener(v -> {
                    LogManageUtils.CopyClip("d.remoteapp.example", getActivity());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }
            ImageView imageView = view.findViewById(R.id.illustration_img);
            // A language without its own illustrations gets the first ones.
            int index = Math.max(0, lang.indexOf(LanguageUtils.getLang()));
            // Example: position 1 with language en gives index 1, which selects img_second[1], the
            // _en drawable of the second set.
            imageView.setImageResource(position == 0 ? img_first[index] : position == 1 ? img_second[index] : img_third[index]);
            container.addView(view);
            return view;
        }

    }
}
