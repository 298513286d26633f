/*
 * Dialog-style screen offering five share targets for one show: QQ, Qzone, Weixin, Weixin friends
 * and Sina. initShareData must run before initViews. It initialises the three share helpers with
 * this activity and reads the title, text, thumbnail file and link from the intent. initViews then
 * wires each button to onClick, which passes those same four values to the matching helper, and
 * the close button finishes the screen.
 */
package me.evtatia.app.ui.activity.game;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.calmetro.evtatia.R;

import me.evtatia.app.helper.share.QqShareHelper;
import me.evtatia.app.helper.share.ShareController;
import me.evtatia.app.helper.share.ShareTracker;

/**
 * 演出分享Activity
 */
public class DialogShareGameShowActivity extends FragmentActivity implements View.OnClickListener {

    private Button closeButton;
    private ImageButton shareSinaButton;
    private ImageButton shareQqButton;
    private ImageButton shareQzoneButton;
    private ImageButton shareWeixinButton;
    private ImageButton shareWeixinFriendButton;

    /**
     * The helpers come from getInstance, so each is shared beyond this screen and is initialised
     * again with this activity on every onCreate.
     */
    private ShareController weixinShareHelper;
    private QqShareHelper qqShareHelper;
    private ShareTracker sinaShareHelper;
    
    private String shareTitle;
    private String shareInfo;
    private String shareUrl;
    private String thumbFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_share_game_show);
        initShareData();
        initViews();
    }

    private void initShareData() {
        weixinShareHelper = ShareController.getInstance();
        weixinShareHelper.init(this);
        
        qqShareHelper = QqShareHelper.getInstance();
        qqShareHelper.init(this);

        // init sina share
        sinaShareHelper = ShareTracker.getInstance();
        sinaShareHelper.init((Context) this);

        // The extras are read once; a missing key leaves its field null, and that null goes into
        // every share call.
        shareTitle = getIntent().getStringExtra("title");
        shareInfo = getIntent().getStringExtra("infor");
        thumbFile = getIntent().getStringExtra("thumb_file");
        shareUrl = getIntent().getStringExtra("shareUrl");
    }

    private void initViews() {
        closeButton = (Button) findViewById(R.id.close_btn);

        shareQqButton = (ImageButton) findViewById(R.id.share_qq_btn);
        shareQzoneButton = (ImageButton) findViewById(R.id.share_qq_zone_btn);
        shareWeixinButton = (ImageButton) findViewById(R.id.share_weixin_btn);
        shareWeixinFriendButton = (ImageButton) findViewById(R.id.share_weixin_friend_btn);
        shareSinaButton = (ImageButton)findViewById(R.id.share_sina_btn);

        closeButton.setOnClickListener(this);
        shareQqButton.setOnClickListener(this);
        shareQzoneButton.setOnClickListener(this);
        shareWeixinButton.setOnClickListener(this);
        shareWeixinFriendButton.setOnClickListener(this);
        shareSinaButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        } else if (v == shareQqButton) {
            // QQ and Qzone each take a new callback object bound to this activity on every click.
            qqShareHelper.shareToQq(shareTitle, shareInfo, shareUrl, thumbFile, this, new QqShareCallback(this));
        } else if (v == shareQzoneButton) {
            qqShareHelper.shareToQzone(shareTitle, shareInfo, shareUrl, thumbFile, this, new QzoneShareCallback(this));
        } else if (v == shareWeixinButton) {
            // Both Weixin buttons use the same share call and differ only in the last flag: false
            // for the Weixin button, true for the friend button.
            weixinShareHelper.share(thumbFile, shareUrl, shareTitle, shareInfo, false);
        } else if (v == shareWeixinFriendButton) {
            weixinShareHelper.share(thumbFile, shareUrl, shareTitle, shareInfo, true);
        } else if (v == shareSinaButton) {
            // The Sina call takes the thumbnail before the link, an argument order unlike the
            // Weixin call.
            sinaShareHelper.share(shareTitle, shareInfo, thumbFile, shareUrl,this);
        }
    }

}
