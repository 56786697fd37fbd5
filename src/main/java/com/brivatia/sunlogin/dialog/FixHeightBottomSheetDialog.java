/*
 * Shows a bottom-anchored popup menu with a top row, three middle rows and a bottom row. The
 * constructor sizes it to full width and content height, inflates the layout, looks up the rows
 * and their four labels, and routes every row click to onClick. Chained setters fill the labels,
 * hide middle rows and mark one label in red. A click on one of the four labelled rows reports a
 * fixed index from 0 to 3 to OnSelectorListener and then dismisses; the bottom row only dismisses.
 * show(View) sets the animation and places the popup at the bottom of that view's window.
 */
package com.brivatia.sunlogin.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class FixHeightBottomSheetDialog extends PopupWindow implements View.OnClickListener {
    /**
     * Kept to resolve the colors in setNormalColor and setSelectorColor.
     */
    private Context mContext;
    private View mView;

    /**
     * Clickable row containers; their ids select the branch in onClick.
     */
    private View bottom_sheet_dialog_top;
    private View bottom_sheet_dialog_center_first;
    private View bottom_sheet_dialog_center_second;
    private View bottom_sheet_dialog_center_third;
    private View bottom_sheet_dialog_bottom;

    /**
     * Labels inside the top and middle rows; the bottom row has no label here and is never
     * colored.
     */
    private TextView bottom_sheet_dialog_top_text;
    private TextView bottom_sheet_dialog_center_first_text;
    private TextView bottom_sheet_dialog_center_second_text;
    private TextView bottom_sheet_dialog_center_third_text;

    private OnSelectorListener mListener;

    public FixHeightBottomSheetDialog(Context context) {
        this.mContext = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));

        LayoutInflater inflater = LayoutInflater.from(context);
        mView = inflater.inflate(R.layout.dialog_bottom_sheet_dialog, null);

        bottom_sheet_dialog_top = mView.findViewById(R.id.bottom_sheet_dialog_top);
        bottom_sheet_dialog_center_first = mView.findViewById(R.id.bottom_sheet_dialog_center_first);
        bottom_sheet_dialog_center_second = mView.findViewById(R.id.bottom_sheet_dialog_center_second);
        bottom_sheet_dialog_center_third = mView.findViewById(R.id.bottom_sheet_dialog_center_third);
        bottom_sheet_dialog_bottom = mView.findViewById(R.id.bottom_sheet_dialog_bottom);

        bottom_sheet_dialog_top_text = (TextView) mView.findViewById(R.id.bottom_sheet_dialog_top_text);
        bottom_sheet_dialog_center_first_text = (TextView) mView.findViewById(R.id.bottom_sheet_dialog_center_first_text);
        bottom_sheet_dialog_center_second_text = (TextView) mView.findViewById(R.id.bottom_sheet_dialog_center_second_text);
        bottom_sheet_dialog_center_third_text = (TextView) mView.findViewById(R.id.bottom_sheet_dialog_center_third_text);

        bottom_sheet_dialog_top.setOnClickListener(this);
        bottom_sheet_dialog_center_first.setOnClickListener(this);
        bottom_sheet_dialog_center_second.setOnClickListener(this);
        bottom_sheet_dialog_center_third.setOnClickListener(this);
        bottom_sheet_dialog_bottom.setOnClickListener(this);
        setContentView(mView);
    }

    /**
     * Every selector resets all four labels to dark before coloring one, so at most one label is
     * red; calling setTopTextSelector and then setSecondTextSelector leaves only the second label
     * red.
     */
    public FixHeightBottomSheetDialog setTopTextSelector() {
        setNormalColor();
        setSelectorColor(bottom_sheet_dialog_top_text);
        return this;
    }

    public FixHeightBottomSheetDialog setFirstTextSelector() {
        setNormalColor();
        setSelectorColor(bottom_sheet_dialog_center_first_text);
        return this;
    }

    public FixHeightBottomSheetDialog setSecondTextSelector() {
        setNormalColor();
        setSelectorColor(bottom_sheet_dialog_center_second_text);
        return this;
    }

    public FixHeightBottomSheetDialog setThirdTextSelector() {
        setNormalColor();
        setSelectorColor(bottom_sheet_dialog_center_third_text);
        return this;
    }

    /**
     * Text setters return this, so they chain with the selectors and hide calls before show.
     */
    public FixHeightBottomSheetDialog setTopText(String text) {
        bottom_sheet_dialog_top_text.setText(text);
        return this;
    }

    public FixHeightBottomSheetDialog setFirstText(String text) {
        bottom_sheet_dialog_center_first_text.setText(text);
        return this;
    }

    public FixHeightBottomSheetDialog setSecondText(String text) {
        bottom_sheet_dialog_center_second_text.setText(text);
        return this;
    }

    public FixHeightBottomSheetDialog setThirdText(String text) {
        bottom_sheet_dialog_center_third_text.setText(text);
        return this;
    }

    /**
     * GONE removes the row from the layout, so the sheet gets shorter; passing false brings it
     * back. The top and bottom rows have no hide method.
     */
    public FixHeightBottomSheetDialog hideFirstView(boolean hide) {
        bottom_sheet_dialog_center_first.setVisibility(hide ? View.GONE : View.VISIBLE);
        return this;
    }

    public FixHeightBottomSheetDialog hideSecondView(boolean hide) {
        bottom_sheet_dialog_center_second.setVisibility(hide ? View.GONE : View.VISIBLE);
        return this;
    }

    public FixHeightBottomSheetDialog hideThirdView(boolean hide) {
        bottom_sheet_dialog_center_third.setVisibility(hide ? View.GONE : View.VISIBLE);
        return this;
    }

    public FixHeightBottomSheetDialog setOnSelectorListener(OnSelectorListener listener) {
        mListener = listener;
        return this;
    }

    private void setNormalColor() {
        // Dark is the unselected color for all four labels.
        bottom_sheet_dialog_top_text.setTextColor(mContext.getResources().getColor(R.color.dark));
        bottom_sheet_dialog_center_first_text.setTextColor(mContext.getResources().getColor(R.color.dark));
        bottom_sheet_dialog_center_second_text.setTextColor(mContext.getResources().getColor(R.color.dark));
        bottom_sheet_dialog_center_third_text.setTextColor(mContext.getResources().getColor(R.color.dark));
    }

    private void setSelectorColor(TextView textView) {
        // Only the color changes; the selection is not stored and does not affect which index a
        // click reports.
        textView.setTextColor(mContext.getResources().getColor(R.color.g_normal_red));
    }

    @Override
    public void onClick(View v) {
        // Rows map to indexes as top 0, first 1, second 2 and third 3. The listener runs before
        // dismiss(), and with no listener set the row still dismisses.
        switch (v.getId()) {
            case R.id.bottom_sheet_dialog_top:
                if (mListener != null) {
                    mListener.onSelector(0);
                }
                dismiss();
                break;
            case R.id.bottom_sheet_dialog_center_first:
                if (mListener != null) {
                    mListener.onSelector(1);
                }
                dismiss();
                break;
            case R.id.bottom_sheet_dialog_center_second:
                if (mListener != null) {
                    mListener.onSelector(2);
                }
                dismiss();
                break;
            case R.id.bottom_sheet_dialog_center_third:
                if (mListener != null) {
                    mListener.onSelector(3);
                }
                dismiss();
                break;
            case R.id.bottom_sheet_dialog_bottom:
                // The bottom row closes the popup without notifying the listener.
                dismiss();
                break;
            default:
                break;
        }
        // Tracking runs for every click, including unmatched ids, after any dismiss.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void show(View view) {
        // The animation style is set before showAtLocation so it applies to this showing; offsets
        // of 0,0 place the popup flush with the bottom edge.
        setAnimationStyle(R.style.anim_popup_dir);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Receives the index of the chosen row; it is called at most once per click, before the popup
     * closes.
     */
    public interface OnSelectorListener {
        /**
         * A row index from 0 to 3, not a view id.
         */
        void onSelector(int index);
    }
}
