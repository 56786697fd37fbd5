/*
 * Runs a screen stack inside one container view by calling FragmentUI lifecycle methods directly.
 * startFragment builds a screen (attach, create, view, activity-created), pauses and hides the one
 * below, pushes it with its entry animation code and starts it only as far as Main's lifecycle
 * allows. back, backToFragment and removeFragment pop screens through destroy, then reveal the new
 * top. mStack and mAnimations are parallel lists of equal length, so each index pairs a screen
 * with the code it entered with.
 */
package com.brivatia.sunlogin.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen stack of Main: creates each FragmentUI, builds its view into the container and runs
 * the lifecycle that Main forwards. The covered screen is paused and hidden, the revealed one
 * shown and resumed.
 */
public class LocalManager {
    /**
     * Milliseconds for the built-in slides only; an animation a screen supplies itself keeps its
     * own duration.
     */
    private static final long ANIMATION_DURATION = 300;

    private final Main mActivity;
    private final ViewGroup mContainer;
    private final List<FragmentUI> mStack = new ArrayList<>();
    /**
     * Entry animation code of each screen, at the same index as in mStack; backFragment reverses
     * it for the exit.
     */
    private final List<Integer> mAnimations = new ArrayList<>();

    /**
     * The container must already be in the activity's layout, so build this after setContentView;
     * otherwise findViewById gives null and every addView fails.
     */
    public LocalManager(Main activity, int containerId) {
        mActivity = activity;
        mContainer = activity.findViewById(containerId);
    }

    public FragmentUI getCurrentUI() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    public int getFragmentUiCount() {
        return mStack.size();
    }

    public void startFragment(Class<? extends FragmentUI> pClass, Bundle bundle, FragmentUI source, boolean skip) {
        // Pushes with no animation.
        startFragment(pClass, bundle, FragmentUI.ANIMATION_NONE, source, skip);
    }

    public void startFragment(Class<? extends FragmentUI> pClass, Bundle bundle, int animationType,
                              FragmentUI source, boolean skip) {
        FragmentUI ui;
        try {
            // Needs a public no-argument constructor. Any failure, including one thrown by that
            // constructor, becomes IllegalArgumentException before the stack is touched.
            ui = pClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + pClass, e);
        }
        // Read before the push, so onFragmentChanged gets the screen that was on top; null for the
        // first screen.
        FragmentUI old = getCurrentUI();
        ui.setArguments(bundle);
        ui.onAttach(mActivity);
        // Saved state is always null, since this stack never restores screens from a bundle.
        ui.onCreate(null);
        View view = ui.prepareView(mActivity.getLayoutInflater(), mContainer, null);
        // A screen with no view still goes on the stack; it is simply never shown, hidden or
        // animated.
        if (view != null) {
            mContainer.addView(view);
            ui.onViewCreated(view, null);
        }
        ui.onActivityCreated(null);
        // The new screen is not pushed yet, so this is the previous top, the same screen as old.
        FragmentUI covered = getCurrentUI();
        if (covered != null) {
            // The covered screen is paused before the new one starts, so at most one screen is
            // resumed at a time.
            pauseAndStop(covered);
            setVisible(covered, false);
        }
        mStack.add(ui);
        mAnimations.add(animationType);
        startAndResume(ui);
        animate(ui, animationType, true);
        // With skip, the source screen is dropped without animation once the new one is up, so
        // going back from the new screen passes it by. Example: with stack A,B, B starts C with
        // skip, leaving A,C. The source must still be on the stack and must not be the new screen.
        if (skip && source != null && source != ui && mStack.contains(source)) {
            destroy(source, FragmentUI.ANIMATION_NONE);
        }
        mActivity.onFragmentChanged(old, ui);
    }

    public void backFragment(Bundle bundle, FragmentUI ui) {
        int index = mStack.indexOf(ui);
        // The exit mirrors the screen's entry code: a screen pushed in from the right leaves to
        // the right, and one brought up from the bottom leaves downward. A screen that is not on
        // the stack gets no animation, and back then does nothing. The bundle reaches the revealed
        // screen.
        back(ui, index < 0 ? FragmentUI.ANIMATION_NONE : reverse(mAnimations.get(index)), bundle);
    }

    public void backFragment(int animationType, FragmentUI ui) {
        // Here the caller picks the exit animation, and the revealed screen gets no result bundle.
        back(ui, animationType, null);
    }

    public void backToFragment(Class<? extends FragmentUI> pClass, Bundle bundle, FragmentUI ui) {
        backToFragment(pClass, bundle, FragmentUI.ANIMATION_NONE, ui);
    }

    public void backToFragment(Class<? extends FragmentUI> pClass, Bundle bundle, int animationType, FragmentUI ui) {
        int target = -1;
        // Searches from the top, so the nearest screen of exactly that class wins; subclasses do
        // not match.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).getClass() == pClass) {
                target = i;
                break;
            }
        }
        if (target < 0) {
            // No such screen: one is started instead, and ui, if it is on the stack, is dropped as
            // with skip.
            startFragment(pClass, bundle, animationType, ui, true);
            return;
        }
        FragmentUI old = getCurrentUI();
        // Pops every screen above the target, and only the last pop, the one directly above it,
        // plays animationType. Example: for stack A,B,C,D with target A at index 0, D and C go
        // without animation and B goes with animationType.
        while (mStack.size() - 1 > target) {
            destroy(getCurrentUI(), mStack.size() - 2 == target ? animationType : FragmentUI.ANIMATION_NONE);
        }
        // If the target was already on top, old is still current, so reveal does nothing and the
        // bundle is not delivered.
        reveal(old, bundle);
    }

    /**
     * Clears the stack. A screen that calls this while it is being started stays, since it is not
     * on the stack yet.
     */
    public void removeFragment() {
        // Pops top first with no animation and reveals nothing, so onFragmentChanged is not
        // called.
        while (!mStack.isEmpty()) {
            destroy(getCurrentUI(), FragmentUI.ANIMATION_NONE);
        }
    }

    private void back(FragmentUI ui, int animationType, Bundle bundle) {
        // At least two screens are needed, so back never pops the last one, and ui must be on the
        // stack.
        if (mStack.size() < 2 || !mStack.contains(ui)) {
            return;
        }
        // ui need not be the top; popping a lower screen leaves the top unchanged, so reveal sees
        // the same screen and stops.
        FragmentUI old = getCurrentUI();
        destroy(ui, animationType);
        reveal(old, bundle);
    }

    private void reveal(FragmentUI old, Bundle bundle) {
        FragmentUI current = getCurrentUI();
        // Acts only when the top actually changed.
        if (current == null || current == old) {
            return;
        }
        setVisible(current, true);
        if (bundle != null) {
            // The result arrives before the screen starts, as request code 0 with RESULT_OK.
            current.onActivityResult(0, Activity.RESULT_OK, bundle);
        }
        startAndResume(current);
        mActivity.onFragmentChanged(old, current);
    }

    private void destroy(FragmentUI ui, int animationType) {
        // Only the top screen is running; covered screens were paused and stopped when they were
        // hidden. ui must be on the stack, or indexOf gives -1 and remove throws.
        boolean top = ui == getCurrentUI();
        int index = mStack.indexOf(ui);
        // Both lists lose the same index, so screens and entry codes stay paired.
        mStack.remove(index);
        mAnimations.remove(index);
        if (top) {
            pauseAndStop(ui);
        }
        animate(ui, animationType, false);
        if (ui.getView() != null) {
            mContainer.removeView(ui.getView());
        }
        ui.onDestroyView();
        ui.onDestroy();
    }

    private void startAndResume(FragmentUI ui) {
        // Brings a screen only as far as Main is: while Main is stopped, a pushed screen gets
        // neither onStart nor onResume here.
        if (isAtLeast(Lifecycle.State.STARTED)) {
            ui.onStart();
        }
        if (isAtLeast(Lifecycle.State.RESUMED)) {
            ui.onResume();
        }
    }

    private void pauseAndStop(FragmentUI ui) {
        // Mirror of startAndResume: a screen is paused or stopped only if Main's state says it was
        // resumed or started.
        if (isAtLeast(Lifecycle.State.RESUMED)) {
            ui.onPause();
        }
        if (isAtLeast(Lifecycle.State.STARTED)) {
            ui.onStop();
        }
    }

    private boolean isAtLeast(Lifecycle.State state) {
        return mActivity.getLifecycle().getCurrentState().isAtLeast(state);
    }

    private static void setVisible(FragmentUI ui, boolean visible) {
        if (ui.getView() != null) {
            // GONE rather than INVISIBLE, so a covered screen takes no layout space.
            ui.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any other code, including bottom-out, maps to no animation.
     */
    private static int reverse(int animationType) {
        switch (animationType) {
            case FragmentUI.ANIMATION_PUSH_IN_RIGHT:
                return FragmentUI.ANIMATION_PUSH_IN_LEFT;
            case FragmentUI.ANIMATION_PUSH_IN_LEFT:
                return FragmentUI.ANIMATION_PUSH_IN_RIGHT;
            case FragmentUI.ANIMATION_OVERLAP_IN_BOTTOM:
                return FragmentUI.ANIMATION_OVERLAP_OUT_BOTTOM;
            default:
                return FragmentUI.ANIMATION_NONE;
        }
    }

    /**
     * Codes 0 and 1 slide the screen in from the right or the left (or out to the other side),
     * 2 brings it up from the bottom, 3 takes it down to the bottom, 4 plays nothing. A screen's own
     * onCreateAnimation wins.
     */
    private static void animate(FragmentUI ui, int animationType, boolean enter) {
        View view = ui.getView();
        if (view == null) {
            return;
        }
        // The screen is asked first, with transit 0 and the code as the third argument; a non-null
        // answer plays as is.
        Animation animation = ui.onCreateAnimation(0, enter, animationType);
        if (animation == null) {
            float from = 0f;
            float to = 0f;
            boolean vertical = false;
            switch (animationType) {
                case FragmentUI.ANIMATION_PUSH_IN_RIGHT:
                    // Example: on entry this runs from x = +1 (one view width to the right) to 0;
                    // on exit it runs from 0 to -1, off to the left.
                    from = enter ? 1f : 0f;
                    to = enter ? 0f : -1f;
                    break;
                case FragmentUI.ANIMATION_PUSH_IN_LEFT:
                    from = enter ? -1f : 0f;
                    to = enter ? 0f : 1f;
                    break;
                // Moves only on entry, from one view height below to 0; on exit both ends are 0.
                case FragmentUI.ANIMATION_OVERLAP_IN_BOTTOM:
                    from = enter ? 1f : 0f;
                    vertical = true;
                    break;
                case FragmentUI.ANIMATION_OVERLAP_OUT_BOTTOM:
                    // Moves only on exit, from 0 down one view height; on entry both ends are 0.
                    to = enter ? 0f : 1f;
                    vertical = true;
                    break;
                default:
                    return;
            }
            // Equal ends mean no movement, so nothing is played.
            if (from == to) {
                return;
            }
            animation = vertical
                    ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to)
                    : new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(ANIMATION_DURATION);
        }
        view.startAnimation(animation);
    }
}
