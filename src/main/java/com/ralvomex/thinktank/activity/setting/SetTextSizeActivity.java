/*
 * Lets the user pick one of five text scales, saved as the float preference text_size. onCreate
 * reads the saved scale and puts the marker icon on the matching row, then wires all five rows to
 * onClick. onClick clears every icon, marks the tapped row and writes its scale back. The stored
 * preference is the only state this screen changes.
 */
package com.ralvomex.thinktank.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_set_textsize)
public class SetTextSizeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.header_title)
    private TextView mTvTitle;

    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;

    @ViewInject(R.id.tv_size_1)
    private TextView mTvSize1;

    @ViewInject(R.id.tv_size_2)
    private TextView mTvSize2;

    @ViewInject(R.id.tv_size_3)
    private TextView mTvSize3;

    @ViewInject(R.id.tv_size_4)
    private TextView mTvSize4;

    @ViewInject(R.id.tv_size_5)
    private TextView mTvSize5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvTitle.setText(R.string.set_main_textsize);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

        // With nothing stored, the default 1f marks the second row.
        float size = Utils.getFloatPreference("text_size", 1f);
        // Exact float equality works because the stored values are written from these same
        // literals in onClick; a stored value outside the five leaves every row unmarked.
        if (size == 0.7f) {
            // The icon goes in the right-hand drawable slot, so it shows at the end of the row.
            mTvSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_v_n, 0);
        } else if (size == 1.0f) {
            mTvSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_v_n, 0);
        } else if (size == 1.2f) {
            mTvSize3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_v_n, 0);
        } else if (size == 1.5f) {
            mTvSize4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_v_n, 0);
        } else if (size == 2f) {
            mTvSize5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_v_n, 0);
        }
        mTvSize1.setOnClickListener(this);
        mTvSize2.setOnClickListener(this);
        mTvSize3.setOnClickListener(this);
        mTvSize4.setOnClickListener(this);
        mTvSize5.setOnClickListener(this);
    }

    @OnClick(R.id.left_btn)
    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // All five icons are cleared first, so only the tapped row ends up marked, whatever was
        // marked before.
        mTvSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTvSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTvSize3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTvSize4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTvSize5.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Starts at 1, so an unmatched id falls through the default branch and saves the normal
        // scale.
        float size = 1;
        switch (v.getId()) {
            case R.id.tv_size_1:
                // Rows 1 to 5 map to scales 0.7, 1, 1.2, 1.5 and 2; these must match the checks in
                // onCreate.
                size = 0.7f;
                mTvSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_v_n, 0);
                break;
            case R.id.tv_size_2:
                size = 1f;
                mTvSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_v_n, 0);
                break;
            case R.id.tv_size_3:
                size = 1.2f;
                mTvSize3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_v_n, 0);
                break;
            case R.id.tv_size_4:
                size = 1.5f;
                mTvSize4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_v_n, 0);
                break;
            case R.id.tv_size_5:
                size = 2f;
                mTvSize5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_v_n, 0);
                break;
            default:
                break;
        }
        // Saved on every tap, so the choice applies without a confirm step, and leaving through
        // the back button keeps it.
        Utils.setFloatPreferences("text_size", size);
    }
}
