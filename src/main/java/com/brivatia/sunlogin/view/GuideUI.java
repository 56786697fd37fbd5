/*
 * Shows a three-page onboarding pager and clears the first_start flag as soon as the view is
 * built. The adapter inflates one layout for each entry in layoutIds. A page listener switches
 * between two indicator views on pages 0 and 1. On the last page it hides the indicator and shows
 * the start button, which opens UnLoginTipsUI and sends two analytics events.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class GuideUI extends FragmentUI {
    private View mView;
    private int[] layoutIds = {R.layout.guide_layout1, R.layout.guide_layout2, R.layout.guide_layout3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.guide_layout, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        // The flag is cleared when the guide is first built, not when start is pressed, so it is
        // already false if the user leaves before pressing start.
        SPUtils.putBoolean("first_start", false, getActivity());
        ViewPager viewPage = mView.findViewById(R.id.guide_viewpager);
        FrameLayout ll_point = mView.findViewById(R.id.ll_point);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Two indicator views are stacked in ll_point and toggled by visibility; firstView starts
        // visible to match page 0.
        View firstView = inflater.inflate(R.layout.splash_first_selector_view, null);
        View secondView = inflater.inflate(R.layout.splash_second_selector_view, null);
        // start is looked up with the auth module's R id; the code here changes its visibility
        // only on page changes.
        View start = mView.findViewById(com.brivatia.auth.R.id.start);
        ll_point.addView(firstView);
        ll_point.addView(secondView);
        firstView.setVisibility(View.VISIBLE);
        secondView.setVisibility(View.GONE);
        viewPage.setAdapter(new SplashAdapter());
        viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page indices are hard-coded, with 2 being the last of the three layouts, so
                // adding a page to layoutIds also requires changing these checks.
                ll_point.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
                firstView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                secondView.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                start.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        start.setOnClickListener(v -> {
            startFragment(UnLoginTipsUI.class, null, true);
            StatisticUtil.sendSensorEvent("安装", "安装_启动页进入登录页");
            TruckMessageUtils.onEvent(getActivity(), "_guide_skip");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Inner class so it can read layoutIds and getActivity(); each page view is both the child
     * added to the container and the key returned to the pager, which isViewFromObject relies on.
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
            // Pages are not cached: a page that is removed here is inflated again by
            // instantiateItem when the pager needs it.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(layoutIds[position], null);
            container.addView(view);
            return view;
        }
    }

}
