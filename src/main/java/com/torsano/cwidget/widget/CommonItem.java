/*
 * Builds a settings-style row by inflating the common_item layout into this RelativeLayout and
 * finding its name, left icon, right icon, badge, right-hand hint text and divider children. Each
 * constructor runs setupViews, which fills the child fields and then applies the CommonItem XML
 * attributes in one pass. Children with no attribute value keep the layout's own state, except the
 * left icon and the badge, which are hidden when absent. The public setters later change the same
 * children that the attributes filled.
 */
package com.torsano.cwidget.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.cwidget.R;
import com.readystatesoftware.viewbadger.BadgeView;

public class CommonItem extends RelativeLayout {

    private TextView mTvName;
    private ImageView mIvIcon;
    private ImageView mIvRight;
    private BadgeView mTvBadge;
    private TextView mTvRightTitle;
    private View mVDivider;

    public CommonItem(Context context) {
        // Passes null attrs, so the row is built with no XML attribute values.
        this(context, null);

    }

    public CommonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    @TargetApi(11)
    public CommonItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context, attrs);
    }

    public TextView getRightView() {
        return mTvRightTitle;
    }

    public TextView getBadgeView() {
        return mTvBadge;
    }

    /**
     * Every child field is null until findViewById fills it here, so this must finish before any
     * setter or getter runs. The TypedArray is recycled at the end, so no attribute is read after
     * that.
     */
    private void setupViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.common_item, this);
        mTvName = (TextView) findViewById(R.id.tvName);
        mIvIcon = (ImageView) findViewById(R.id.ivIcon);
        mIvRight = (ImageView) findViewById(R.id.ivRight);
        mTvBadge = (BadgeView) findViewById(R.id.tvBadge);
        mTvRightTitle = (TextView) findViewById(R.id.tvHint);
        mVDivider = findViewById(R.id.vDivder);
        // obtainStyledAttributes返回的是一个TypedArray型的数组 。
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CommonItem);

        String name = mTypedArray
                .getString(R.styleable.CommonItem_commonItemName);
        if (!TextUtils.isEmpty(name))
            setName(name);
        Drawable icon = mTypedArray
                .getDrawable(R.styleable.CommonItem_commonItemIcon);
        // With no icon attribute, the left ImageView is removed from the layout (GONE) rather than
        // left blank.
        if (icon != null)
            setIcon(icon);
        else mIvIcon.setVisibility(View.GONE);
        Drawable right = mTypedArray
                .getDrawable(R.styleable.CommonItem_commonItemRightIcon);
        if (right != null)
            setRightIcon(right);
        Drawable badge = mTypedArray
                .getDrawable(R.styleable.CommonItem_commonItemBadge);
        if (badge != null)
            setBadge(badge);
        String rightText = mTypedArray
                .getString(R.styleable.CommonItem_commonItemRightText);
        if (!TextUtils.isEmpty(rightText)) {
            mTvRightTitle.setText(rightText);
        }
        int msgCount = mTypedArray.getInt(
                R.styleable.CommonItem_commonItemMsgCount, 0);
        // A count of 0 or less, including the default 0 when the attribute is absent, hides the
        // badge.
        if (msgCount > 0)
            setMsgCount(msgCount);
        else mTvBadge.hide();
        // The divider is shown by default; only an explicit false hides it.
        boolean showDivider = mTypedArray.getBoolean(
                R.styleable.CommonItem_commonItemShowDivider, true);
        if (showDivider) {
            mVDivider.setVisibility(View.VISIBLE);
        } else mVDivider.setVisibility(View.GONE);
        mTypedArray.recycle();
    }

    public CharSequence getText() {
        return mTvName.getText();
    }

    private void setRightIcon(Drawable right) {
        // Icons here are set as the view background, not as the image source.
        mIvRight.setBackgroundDrawable(right);
    }

    public void setBadge(Drawable badge) {
        mTvBadge.setBackgroundDrawable(badge);
    }

    /**
     * Makes the badge visible and shows the decimal count, e.g. 12 gives "12". A count of 0 passed
     * here shows "0", because only setupViews hides the badge.
     */
    public void setMsgCount(int count) {
        mTvBadge.setVisibility(View.VISIBLE);
        mTvBadge.setText(String.valueOf(count));
    }

    public void setName(String title) {
        mTvName.setText(title);
    }

    public void setIcon(Drawable icon) {
        mIvIcon.setBackgroundDrawable(icon);
    }

    @Override
    @TargetApi(14)
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports CommonItem rather than RelativeLayout as the class name to accessibility
        // services; node info below does the same.
        event.setClassName(CommonItem.class.getName());
    }

    @Override
    @TargetApi(14)
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CommonItem.class.getName());
    }
}
