/*
 * Base activity that builds its screen in onCreate: it sets the layout id a subclass gives, binds
 * views with ButterKnife, styles the status bar, and adds a custom bar only when the chosen type
 * is DEFAULT. The bar is a BaseActionBar inflated into the window's decor view, and the title,
 * navigation and right-button methods all act on it and on the views it creates. Subclasses change
 * its look by overriding the size, color and background hooks. Methods that touch mActionbar,
 * mTvTitle or mRightTextBtn without a null check need those views to exist first.
 */
package com.torsano.cbase.ui;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torsano.cbase.R;
import com.torsano.lib.helper.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class ActionBarActivity extends BaseActivity{

	public static final String FLAG_KEY = "flag_key";
	public static final String COMM_KEY = "comm_key";

	public static enum ActionBarType {
		NONE, DEFAULT
	}

	protected BaseActionBar mActionbar;
	protected TextView mTvTitle;
	protected TextView mRightTextBtn;
	protected ImageView mIvNavigationBtn;
	/**
	 * Starts as NONE and is replaced in onCreate by getDefaultActionBarType, then by any
	 * setActionBarType call.
	 */
	protected ActionBarType mActionBarType = ActionBarType.NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before binding and before setupActionBar looks up the decor
		// view's first child.
		setContentView(getContentViewId());
		ButterKnife.bind(this);
		setTranslucentStatus();
		// The type is read from the hook before setupActionBar, which only acts on this field.
		mActionBarType = getDefaultActionBarType();
		setupActionBar();
	}


	protected abstract int getContentViewId();

	/**
	 * Subclasses return DEFAULT here to get the bar; with NONE, mActionbar stays null and the bar
	 * methods without a null check fail.
	 */
	protected ActionBarType getDefaultActionBarType() {
		return ActionBarType.NONE;
	}


	/**
	 * NONE matches no case and adds nothing.
	 */
	private void setupActionBar() {
		switch (mActionBarType) {
			case DEFAULT:
				final ViewGroup decorChild = (ViewGroup) ((ViewGroup) getWindow()
						.getDecorView()).getChildAt(0);
				initActionBar(decorChild);
				// Index 1 places the bar after the child already at index 0 in the decor view's
				// first child.
				decorChild.addView(mActionbar, 1);
				// The divider starts hidden; setActionBarDividerVisible can show it again.
				mActionbar.setLineVisible(View.GONE);
				break;
		}
	}

	protected void setActionBarDividerVisible(int v) {
		mActionbar.setLineVisible(v);
	}

	protected void setActionBarVisible(int v) {
		mActionbar.setVisibility(v);
	}

	protected void setActionBarType(ActionBarType type) {
		// A bar already on screen goes before the new type is set up.
		if (mActionbar != null && mActionbar.getParent() != null) {
			((ViewGroup) mActionbar.getParent()).removeView(mActionbar);
		}
		// With NONE the old bar is detached but mActionbar still points at it; with DEFAULT a new
		// bar is inflated and replaces it.
		mActionBarType = type;
		setupActionBar();
	}

	public void addRightTextBtn(int txtId, View.OnClickListener onClick) {
		// Each call makes a new TextView and overwrites mRightTextBtn, so updateRightTextBtn and
		// getRightText reach only the latest one.
		mRightTextBtn = new TextView(this);
		mRightTextBtn.setText(txtId);
		mRightTextBtn.setGravity(Gravity.CENTER_VERTICAL);
		mActionbar.addRightItem(mRightTextBtn, onClick);
		mRightTextBtn.setTextColor(getResources().getColor(getRightBtnTextColorResId()));
		// TextView.setTextSize with one argument uses sp, so 16 means 16sp.
		mRightTextBtn.setTextSize(getRightBtnTextSize());
	}

	public void addRightFreeView(View viewLayout, View.OnClickListener onClick) {
		mActionbar.addRightItem(viewLayout, onClick);
	}


	protected int getRightBtnTextSize() {
		return 16;
	}


	protected int getRightBtnTextColorResId() {
		return R.color.font_special;
	}

	public void addSpeRBtn(int text_id,
			View.OnClickListener click_listener) {
		addRightTextBtn(text_id,click_listener);
		// This color is set after addRightTextBtn applies getRightBtnTextColorResId, so it wins
		// over an override of that hook.
		mRightTextBtn.setTextColor(getResources().getColor(R.color.font_special));
	}

	public void addSpeRImgBtn(int text_id,int img_id,
							   View.OnClickListener click_listener)
	{
		addSpeRBtn(text_id,click_listener);
		// The image goes in the right-hand compound slot, after the text.
		mRightTextBtn.setCompoundDrawablesWithIntrinsicBounds(0,0,img_id,0);
	}

	public void updateRightTextBtn(int text_id)
	{
		// Needs an earlier addRightTextBtn, addSpeRBtn or addSpeRImgBtn call, or mRightTextBtn is
		// null.
		mRightTextBtn.setText(text_id);
	}

	public TextView getRightText()
	{
		return mRightTextBtn;
	}

	public void addRightImgBtn(int img,
			View.OnClickListener click_listener) {
		ImageView img_btn =new ImageView(this);
		img_btn.setImageResource(img);
		mActionbar.addRightItem(img_btn, click_listener);
	}

	public void addRightPopImgBtn(int img_id, View view) {
		// The given view becomes the popup content, shown and hidden by clicks on the new icon.
		mActionbar.addRightPopItem(this, new ImageView(this), img_id, view);
	}


	private void initActionBar(ViewGroup container) {
		// Passing the container with attachToRoot false gives the bar layout params from it
		// without adding it; setupActionBar adds it afterwards.
		mActionbar = (BaseActionBar)LayoutInflater.from(this).inflate(
				R.layout.view_actionbar_custom, container, false);
		setActionBarBackground();
		mTvTitle = (TextView) mActionbar.findViewById(R.id.tv_title);
		// The title starts as the activity's own title until setBarTitle changes it.
		mTvTitle.setText(getTitle());
		mTvTitle.setTextSize(getTitleTextSize());
		mTvTitle.setTextColor(getResources().getColor(getTitleTextColor()));
		setBarIvNavigationBtn();
		if(Utils.isBelowStatusBar()){
			// Uses the same check as setTranslucentStatus, which lays content out behind the
			// status bar, so this top padding keeps the bar's items below it.
			mActionbar.setPadding(0, Utils.getStatusBarHeight(getResources()),0, 0);
		}
	}

	protected void setActionBarBackground()
	{
		mActionbar.setBackgroundResource(R.color.background_actionbar_bg);
	}

	protected int getTitleTextSize(){
		return 18;
	}


	protected int getTitleTextColor() {
		return R.color.font_primary;
	}


	protected void setBarIvNavigationBtn()
	{
		mIvNavigationBtn = new ImageView(this);
		// The back icon's click runs onBackPressed; override this method to change or drop the
		// left button.
		mActionbar.addLeftItem(mIvNavigationBtn, R.mipmap.iv_return, new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}


	public TextView getBarTitleView(){
		return mTvTitle;
	}

	public ImageView getNavIcon(){
		return mIvNavigationBtn;
	}

	protected void setBarTitle(String title) {
		mTvTitle.setText(title);
	}

	protected void setBarTitle(int titleId) {
		mTvTitle.setText(getString(titleId));
	}

	public void setBarBg(int resId){
		mActionbar.setBackgroundResource(resId);
	}

	/**
	 * Only the left group, right group and title get the new height, not the bar itself; nothing
	 * happens when no bar was built.
	 */
	protected void setActionBarHeight(int height){
		if(mActionbar!=null){
			ViewGroup.LayoutParams vlp = mActionbar.getRightLayout().getLayoutParams();
			vlp.height = height;
			mActionbar.getRightLayout().setLayoutParams(vlp);
			vlp = mActionbar.getLeftLayout().getLayoutParams();
			vlp.height = height;
			mActionbar.getLeftLayout().setLayoutParams(vlp);
			vlp = mTvTitle.getLayoutParams();
			vlp.height = height;
			mTvTitle.setLayoutParams(vlp);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void setTranslucentStatus() {
		if (Utils.isBelowStatusBar()) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.setStatusBarColor(getResources().getColor(getStatusBarColor()));

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.TRANSPARENT);
		}
	}

	protected int getStatusBarColor(){
		return R.color.background_half_black;
	}

	public void showMsg(int resId) {
		showMsg(getString(resId));
	}

	public void showMsg(String msg) {
		Utils.showMsg(ActionBarActivity.this, msg);
	}

	public void clearRightMenu() {
		// Safe to call on a NONE activity, where no bar exists.
		if (mActionbar != null)
			mActionbar.clearAllRightBtn();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
