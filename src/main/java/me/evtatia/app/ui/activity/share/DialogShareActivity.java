/*
 * Shows a share dialog whose five share buttons, add-to-black, report and cancel controls each get
 * their own listener object, each built with this activity. onCreate inflates the layout, looks up
 * the views, attaches the listeners and then initialises the ShareController, QqShareHelper and
 * ShareTracker singletons. The view lookup has to come before the listener step, or the fields are
 * still null. onActivityResult forwards every result to QqShareHelper, and onStop releases the
 * ShareController.
 */
package me.evtatia.app.ui.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.platform.share.QqShareHelper;
import me.evtatia.app.platform.share.ShareController;
import me.evtatia.app.platform.share.ShareTracker;
import me.evtatia.app.ui.activity.base.BaseUmengActivity;

public class DialogShareActivity extends BaseUmengActivity {
	private ImageButton weixinFriendButton;
	private ImageButton weixinButton;
	private ImageButton qqButton;
	private ImageButton qqZoneButton;
	private ImageButton sinaButton;
	private TextView addToBlackButton;
	private TextView reportButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_share);
		initLayoutExtras();
		// Views must be bound before bindClickListeners dereferences every field; an id missing
		// from the layout makes findViewById return null and that step throw.
		bindViews();
		bindClickListeners();
		// Init runs only in onCreate, but release runs in onStop, so a dialog that stops and is
		// shown again without being recreated does not run init again.
		initShareModules();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded unfiltered, whatever its request code.
		QqShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseShareResources();
	}

	/**
	 * 释放分享相关资源
	 */
	private void releaseShareResources() {
		ShareController.getInstance().release();
	}

	/**
	 * 初始化分享模块
	 */
	private void initShareModules() {
		ShareController.getInstance().init();
		QqShareHelper.getInstance().init();
		ShareTracker.getInstance().init();
	}

	/**
	 * 设置页面按钮（或其他View）的单击事件
	 */
	private void bindClickListeners() {
		// Each listener receives this activity; what a click does is decided by the listener
		// classes.
		weixinFriendButton.setOnClickListener(new WeixinFriendClickListener(this));

		weixinButton.setOnClickListener(new WeixinClickListener(this));

		qqButton.setOnClickListener(new QqClickListener(this));

		qqZoneButton.setOnClickListener(new QqZoneClickListener(this));

		sinaButton.setOnClickListener(new SinaClickListener(this));

		addToBlackButton.setOnClickListener(new AddToBlackClickListener(this));

		reportButton.setOnClickListener(new ReportClickListener(this));

		cancelButton.setOnClickListener(new CancelClickListener(this));
	}

	/**
	 * 初始化布局
	 */
	private void bindViews() {
		weixinFriendButton = (ImageButton) findViewById(R.id.share_weixin_friend_btn);
		weixinButton = (ImageButton) findViewById(R.id.share_weixin_btn);
		qqButton = (ImageButton) findViewById(R.id.share_qq_btn);
		qqZoneButton = (ImageButton) findViewById(R.id.share_qq_zone_btn);
		sinaButton = (ImageButton) findViewById(R.id.share_sina_btn);
		addToBlackButton = (TextView) findViewById(R.id.add_to_black_btn);
		reportButton = (TextView) findViewById(R.id.report_btn);
		cancelButton = (Button) findViewById(R.id.cancle_btn);

	}

	private void initLayoutExtras() {
	}
}
