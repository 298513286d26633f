/*
 * Shows a share panel and sends share text to one of several targets (QqHelper, WeChatHelper,
 * WeiboHelper or an SMS intent) when a button is tapped. The dialog creates a ShareController,
 * which starts a request for a Start object as soon as the dialog is constructed, binds the
 * buttons in onCreate, and holds the title, description, URL and placeholder values set through
 * setShareContent. On a click, the controller asks its ShareType for the texts, which come from
 * the server's Start data or from the type's defaults. It then fills in the placeholders and
 * passes the result to the chosen target. Because the texts are built only at click time, content
 * and the Start reply may arrive in either order before the user taps.
 */
package me.evtatia.app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.calmetro.evtatia.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.regex.Matcher;

import me.evtatia.app.helper.config.QqHelper;
import me.evtatia.app.helper.config.WeChatHelper;
import me.evtatia.app.helper.config.WeiboHelper;
import me.evtatia.app.model.Start;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.MessageObj;

public class ShareDialog extends Dialog {
    /**
     * Holds the shared state and routes clicks; any button field left unbound stays null, and
     * v.equals(null) is false, so that branch can never match.
     */
    public static class ShareController implements View.OnClickListener {
        private String title;
        private String description;
        private String url;
        private String[] placeholderValues;
        private ShareDialog dialog;
        private Activity activity;
        private ShareType shareType;
        private View weiboButton;
        private View qzoneButton;
        private View qqButton;
        private View wxButton;
        private View pyqButton;
        private View phoneButton;
        private View closeButton;
        private Start start;

        public ShareController(Activity activity, ShareDialog dialog, ShareType shareType) {
            this.activity = activity;
            this.dialog = dialog;
            this.shareType = shareType;
        }

        /**
         * The reply arrives later on a Handler tied to the constructing thread's looper; until
         * then start is null and pickTexts falls back to the default texts.
         */
        public void loadStart() {
            Api.getInstance().start("1", 0.0, 0.0, "", true, MessageObj.obtain(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Stores whatever Api.isHttpResponseSuccess returns, cast to Start.
                    start = (Start) Api.isHttpResponseSuccess(activity, Start.class, msg);
                }
            }, false));
        }

        /**
         * Must run after the content view exists; the InviteFriends type looks its buttons up in
         * the activity's own layout rather than in the dialog, and binds the phone button instead
         * of the pyq and qzone ones.
         */
        public void bindViews() {
            if (shareType == ShareType.InviteFriends) {
                closeButton = activity.findViewById(R.id.actionbar_back);
                closeButton.setOnClickListener(this);
                phoneButton = activity.findViewById(R.id.phone);
                phoneButton.setOnClickListener(this);
                wxButton = activity.findViewById(R.id.wx);
                wxButton.setOnClickListener(this);
                qqButton = activity.findViewById(R.id.qq);
                qqButton.setOnClickListener(this);
                weiboButton = activity.findViewById(R.id.sina);
                weiboButton.setOnClickListener(this);
                // Presets the link with empty title and description and null placeholder values,
                // so InviteFriends texts are used without substitution.
                setShareContent("", "", "http://share.example/index.html", null);
            } else {
                closeButton = dialog.findViewById(com.hyphenate.easeui.R.id.close);
                closeButton.setOnClickListener(this);
                pyqButton = dialog.findViewById(R.id.share_pyq);
                pyqButton.setOnClickListener(this);
                wxButton = dialog.findViewById(R.id.share_wx);
                wxButton.setOnClickListener(this);
                qqButton = dialog.findViewById(R.id.share_qq);
                qqButton.setOnClickListener(this);
                qzoneButton = dialog.findViewById(R.id.share_qzone);
                qzoneButton.setOnClickListener(this);
                weiboButton = dialog.findViewById(R.id.share_weibo);
                weiboButton.setOnClickListener(this);
            }

        }

        /**
         * The fields are read only inside shareTo, so this may be called before or after the
         * dialog is shown.
         */
        public void setShareContent(String title, String description, String url, String[] placeholderValues) {
            this.title = title;
            this.description = description;
            this.url = url;
            this.placeholderValues = placeholderValues;
        }

        @Override
        public void onClick(View v) {
            if (v.equals(weiboButton)) {
                shareType.shareTo(this, "weibo");
            } else if (v.equals(wxButton)) {
                shareType.shareTo(this, "wx");
            } else if (v.equals(pyqButton)) {
                shareType.shareTo(this, "pyq");
            } else if (v.equals(qzoneButton)) {
                shareType.shareTo(this, "qzone");
            } else if (v.equals(qqButton)) {
                shareType.shareTo(this, "qq");
            } else if (v.equals(phoneButton)) {
                shareType.shareTo(this, "phone");
            } else if (v.equals(closeButton)) {
                // The InviteFriends close button belongs to the activity layout, so it goes back
                // through the activity; other types close only this dialog.
                if (shareType == ShareType.InviteFriends) {
                    if (activity != null)
                        activity.onBackPressed();
                } else {
                    if (dialog != null)
                        dialog.dismiss();
                }
            }
        }

        /**
         * Passed to QqHelper for both the qq and qzone targets; each outcome only shows a toast.
         */
        private IUiListener qqListener = new IUiListener() {

            @Override
            public void onComplete(Object result) {
                EvtaTiaUtils.toast(activity, "成功");
            }

            @Override
            public void onError(UiError error) {
                EvtaTiaUtils.toast(activity, error.errorMessage);
            }

            @Override
            public void onCancel() {
                EvtaTiaUtils.toast(activity, "已取消");
            }
        };
    }

    /**
     * Each constant pairs regex placeholders (with the dollar signs escaped) with two default
     * texts, used as share title and body, and chooses which server-supplied array in Start may
     * override them.
     */
    public enum ShareType {
        MyWorks(new String[]{"\\$nickname\\$", "\\$worksname\\$"},
                new String[]{"来听我的《$worksname$》",
                        "这是我在“爱玩吉他”里录制的作品，快来给我点赞吧！你也来玩吧！"}) {
            @Override
            String[] pickTexts(Start start) {
                // Falls back to the defaults when there is no Start yet, no share-text block, or
                // the server array is null or empty.
                String[] texts = start == null || start.getShare_text() == null ? defaultTexts : start.getShare_text().getShare_my_works();
                return texts == null || texts.length == 0 ? defaultTexts : texts;
            }
        },
        HisWorks(new String[]{"\\$nickname\\$", "\\$worksname\\$"},
                new String[]{"来听听$nickname$的作品《$worksname$》-“爱玩吉他”推荐!",
                        "哎呦不错哦！我觉得很赞，推荐你听听！"}) {
            @Override
            String[] pickTexts(Start start) {
                String[] texts = start == null || start.getShare_text() == null ? defaultTexts : start.getShare_text().getShare_his_works();
                return texts == null || texts.length == 0 ? defaultTexts : texts;
            }
        },
        SharePost(new String[]{"\\$nickname\\$", "\\$postscontent\\$"},
                new String[]{"分享$nickname$的帖子$postscontent$ -“爱玩吉他”精彩内容！",
                        "众多大神来演绎同一首歌，不同的版本，总有你最喜欢的一款！"}) {
            @Override
            String[] pickTexts(Start start) {
                String[] texts = start == null || start.getShare_text() == null ? defaultTexts : start.getShare_text().getShare_posts();
                return texts == null || texts.length == 0 ? defaultTexts : texts;
            }
        },
        InviteFriends(new String[]{"\\$nickname\\$"},
                new String[]{"一款非常棒的吉他APP！",
                        "不用识谱就能轻松学会弹吉他的app，海量吉他谱一定会有你想要的，数十万琴友随时互动交流！"}) {
            @Override
            String[] pickTexts(Start start) {
                String[] texts = start == null || start.getShare_text() == null ? defaultTexts : start.getShare_text().getInvite_friends();
                return texts == null || texts.length == 0 ? defaultTexts : texts;
            }
        },
        ShareChallenge(new String[]{"\\$nickname\\$", "\\$chlname\\$"},
                new String[]{"《$chlname$》挑战赛，不服来战-“爱玩吉他”擂台赛火热进行中！",
                        "众多大神来演绎同一首歌，不同的版本，总有你最喜欢的一款！"}) {
            @Override
            String[] pickTexts(Start start) {
                String[] texts = start == null || start.getShare_text() == null ? defaultTexts : start.getShare_text().getShare_challenge();
                return texts == null || texts.length == 0 ? defaultTexts : texts;
            }
        },
        InviateChallenge(new String[]{"\\$nickname\\$", "\\$chlname\\$"},
                new String[]{"$nickname$邀请您来挑战《$chlname$》-“爱玩吉他”擂台赛你敢来应战吗？",
                        "该你上场了，秀出你的精彩！快去下载“爱玩吉他”APP参赛赢取大奖哦！"}) {
            @Override
            String[] pickTexts(Start start) {
                String[] texts = start == null || start.getShare_text() == null ? defaultTexts : start.getShare_text().getInvite_challenge();
                return texts == null || texts.length == 0 ? defaultTexts : texts;
            }
        },
        /**
         * Both this constant and DanTeng ignore Start entirely, so their texts are always the
         * defaults with placeholders filled in.
         */
        ShareWebUrl(new String[]{"\\$content\\$"},
                new String[]{"$content$", ""}) {
            @Override
            String[] pickTexts(Start start) {
                return defaultTexts;
            }
        },
        DanTeng(new String[]{"\\$title\\$", "\\$content\\$"},
                new String[]{"$title$", "$content$"}) {
            @Override
            String[] pickTexts(Start start) {
                return defaultTexts;
            }
        };

        String[] placeholders;
        String[] defaultTexts;

        ShareType(String[] placeholders, String[] defaultTexts) {
            this.placeholders = placeholders;
            this.defaultTexts = defaultTexts;
        }

        /**
         * Pairs placeholders and values by index: with placeholders {"\$title\$","\$content\$"}
         * and values {"Hi","Body"}, the text "$title$: $content$" becomes "Hi: Body". Values
         * beyond the number of placeholders are ignored, and placeholders without a value stay in
         * the text.
         */
        public String[] replacePlaceholders(String[] texts, String... values) {
            if (placeholders == null || texts == null || values == null) {
                // With null values, as InviteFriends passes, the original array is returned
                // unchanged, placeholders and all.
                return texts;
            }
            // 在副本上替换，避免改写默认文案
            texts = texts.clone();
            for (int i = 0; i < texts.length; i++) {
                for (int j = 0; j < values.length && j < placeholders.length; j++) {
                    String text = texts[i];
                    String value = values[j];
                    String placeholder = placeholders[j];
                    if (text != null && value != null && placeholder != null) {
                        // quoteReplacement makes a value containing $ or \ appear literally
                        // instead of being read as a group reference.
                        texts[i] = text.replaceAll(placeholder, Matcher.quoteReplacement(value));
                    }
                }
            }
            return texts;
        }

        abstract String[] pickTexts(Start start);

        /**
         * Reads texts[0] as the share title and texts[1] as the body, so the selected array needs
         * at least two entries. Every target except phone also receives the controller's title, or
         * its description when the title is empty, along with the URL where that target takes it.
         */
        public void shareTo(ShareController controller, String name) {
            String[] texts = replacePlaceholders(pickTexts(controller.start), controller.placeholderValues);
            if ("qq".equals(name) || "qzone".equals(name)) {
                QqHelper.shareToQq(texts[0], texts[1], controller.url, TextUtils.isEmpty(controller.title) ? controller.description : controller.title, controller.activity,
                        controller.qqListener);
            } else if ("wx".equals(name) || "pyq".equals(name)) {
                // The last argument is true only for "pyq", so the wx and pyq buttons share one
                // WeChatHelper call.
                WeChatHelper.shareWebpage(controller.activity, texts[0], texts[1], TextUtils.isEmpty(controller.title) ? controller.description : controller.title, controller.url,
                        "pyq".equals(name));
            } else if ("weibo".equals(name)) {
                WeiboHelper.getInstance().share(WeiboHelper.createSsoHandler(controller.activity), WeiboHelper.createShareHandler(controller.activity), texts[0], texts[1],
                        TextUtils.isEmpty(controller.title) ? controller.description : controller.title, controller.url, controller.activity);
            } else if ("phone".equals(name)) {
                // An empty smsto: URI opens a messaging app with no recipient filled in; the
                // subject and body extras carry the two texts.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
                intent.putExtra("android.intent.extra.SUBJECT", texts[0]);
                intent.putExtra("sms_body", texts[1]);
                controller.activity.startActivity(intent);
            }

        }
    }

    private ShareController controller;

    /**
     * Starting loadStart here gives the request time to finish before the user can tap a target.
     */
    public ShareDialog(Activity context, ShareType st) {
        super(context, R.style.Theme_EvtaTia_Dialog);

        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Writes the window attributes back unchanged.
        getWindow().setAttributes(lp);
        controller = new ShareController(context, this, st);
        controller.loadStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        controller.bindViews();
    }

    /**
     * Returns the dialog so the call can be chained with show().
     */
    public ShareDialog setShareContent(String title, String description, String url, String[] placeholderValues) {
        controller.setShareContent(title, description, url, placeholderValues);
        return this;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses a dialog that is still marked showing when its window is detached.
        if (getWindow() != null) {
            if (isShowing())
                dismiss();// 强制取消dialog
        }
    }
}
