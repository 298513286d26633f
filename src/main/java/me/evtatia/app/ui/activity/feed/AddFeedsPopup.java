/*
 * A full-screen overlay that offers four ways to start a feed post: video, picture, local works
 * and audio. Each choice opens an activity, but only after a login check. show() makes the view
 * visible, and onVisibilityChanged then slides the children up one after another.
 * setDismissed()/hide() set it GONE, and when the dismissed flag is false the exit slide and fade
 * play. processBackground() blurs a supplied bitmap on a worker thread and hands the result back
 * through weakHandler, and WrhHandleMessage installs it as the background.
 */
package me.evtatia.app.ui.activity.feed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmetro.evtatia.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.model.KickBackAnimator;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.LocalWorksListActivity;
import me.evtatia.app.ui.activity.RecordAudioActivity;
import me.evtatia.app.ui.activity.RecordVideoActivity;

public class AddFeedsPopup extends LinearLayout implements View.OnClickListener ,MessageListener{

    protected Animation enterAnimation;

    protected Animation exitAnimation;

    protected Animation fadeAnimation;

    private RelativeLayout rootContainer;

    private LinearLayout containerLayout;

    private Context context;

    /**
     * Weak so the blurred bitmap can still be collected; applyBackground returns without changes
     * once it has been.
     */
    private WeakReference<Bitmap> bitmapRef;

    /**
     * Target of the message BackgroundThread sends; this class reads messages with what == 1 in
     * WrhHandleMessage.
     */
    private WeakHandler<AddFeedsPopup> weakHandler = new WeakHandler<AddFeedsPopup>(this);

    /**
     * Inflates the layout into this view, so the ids looked up in initViews must exist in
     * add_feed_popup.
     */
    public AddFeedsPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.add_feed_popup, this);
        initViews();
    }

    @Override
    public void WrhHandleMessage(Message msg) {
        // Code 1 is the only message handled, and it is the code BackgroundThread sends. A null
        // result from blurring falls back to a translucent dark color.
        if(msg.what==1){
            if(msg.obj==null){
                this.setBackgroundColor(Color.parseColor("#99222222"));
            }else {
                setBitmapWeakReference((Bitmap)msg.obj);
            }
        }
    }
    /**
     * Blurs the bitmap twice, passing this view's left/top offsets to ImageLoader.blurBitmap each
     * time, then posts the result as message 1. A null input returns before anything is sent, so
     * the background stays as it was.
     */
    public class BackgroundThread extends Thread{
        Bitmap bitmap;
        public BackgroundThread(Bitmap bitmap){
            this.bitmap = bitmap;
        }
        @Override
        public void run() {
            super.run();
            if(bitmap==null){
                return;
            }
            Message msg = Message.obtain();
            msg.what =1;
            Bitmap b = ImageLoader.blurBitmap(ImageLoader.blurBitmap(bitmap,getLeft(),getTop()),getLeft(),getTop());
            msg.obj = b;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is only logged; the message is still sent afterwards.
                e.printStackTrace();
            }
            weakHandler.sendMessage(msg);
        }
    }

    private void initViews() {
        findViewById(R.id.rl_audio).setOnClickListener(this);
        findViewById(R.id.rl_locale).setOnClickListener(this);
        findViewById(R.id.rl_pic).setOnClickListener(this);
        findViewById(R.id.rl_video).setOnClickListener(this);

        findViewById(R.id.imv_close).setOnClickListener(this);

        rootContainer = (RelativeLayout) findViewById(R.id.rl_container);
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        rootContainer.setOnClickListener(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires when an ancestor changes, so only this view's own changes
        // trigger animations.
        if (this == changedView) {
            if(visibility == View.VISIBLE){
                animateIn();
            }else{
                // When dismissed is true, hiding skips the exit animation and the popup vanishes
                // at once.
                if(!dismissed){
                    animateOut();
                }

            }
        }
    }

    /**
     * The translate is built once and reused. It would slide the view up from one full own height
     * below.
     */
    protected void animateIn() {
        if (enterAnimation == null) {
            enterAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            enterAnimation.setDuration(240);
        }

        if (rootContainer != null && containerLayout != null) {
            // The children are hidden and revealed by staggered runnables before the container
            // itself is shown.
            animateChildrenIn(rootContainer);
            containerLayout.setVisibility(View.VISIBLE);
        }

        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private boolean dismissed =false;

    /**
     * The container slides down its own height over 360 ms, the whole popup fades from alpha 1 to
     * 0 over 240 ms, and the children drop in reverse order.
     */
    protected void animateOut() {
        if (exitAnimation == null) {
            exitAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            exitAnimation.setDuration(360);
        }
        if (rootContainer != null && containerLayout != null) {
            containerLayout.startAnimation(exitAnimation);
            animateChildrenOut(rootContainer);
        }
        if(fadeAnimation==null){
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeAnimation.setDuration(240);
        }
        this.startAnimation(fadeAnimation);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reflects only the visibility flag, not whether an animation is still running.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void processBackground(Bitmap bitmap){
        new BackgroundThread(bitmap).start();
    }


    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Same as setDismissed(false), so the exit animation runs.
     */
    public void hide() {
        setDismissed(false);
    }

    /**
     * The flag is set before setVisibility because onVisibilityChanged reads it during that
     * visibility change.
     */
    public void setDismissed(boolean dismissed) {
        this.dismissed =dismissed;
        setVisibility(View.GONE);

    }

    /**
     * Every child except view_c is made clickable, hidden, and then revealed 32 ms × index later.
     * For example, index 0 starts at 0 ms and index 3 at 96 ms. The skipped view_c still uses up
     * an index.
     */
    private void animateChildrenIn(ViewGroup viewGroup) {
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            final View child = viewGroup.getChildAt(index);
            if (child.getId() == R.id.view_c) {
                continue;
            }

            child.setOnClickListener(this);
            child.setVisibility(View.INVISIBLE);
            // stagger each child's entrance
            handler.postDelayed(new TimerRunnable(child), (32 * index));
        }
    }

    /**
     * Makes the child visible and animates translationY from 600 px below to 0 over 300 ms, using
     * KickBackAnimator as the evaluator.
     */
    private class TimerRunnable implements Runnable {
        private View child;

        public TimerRunnable(View child) {
            this.child = child;
        }

        @Override
        public void run() {
            this.child.setVisibility(View.VISIBLE);
            ValueAnimator anim = ObjectAnimator.ofFloat(this.child, "translationY", 600, 0);

            // 设置动画时长
            anim.setDuration(300);

            KickBackAnimator kickAnimator = new KickBackAnimator();
            kickAnimator.setDuration(160);

            anim.setEvaluator(kickAnimator);

            anim.start();
        }
    }

    /**
     * Created on the constructing thread, so the posted runnables run on that thread's looper,
     * where the view animations must start.
     */
    private Handler handler = new Handler();

    /**
     * The delays run in reverse, 30 ms × (count − index − 1). With four children the last starts
     * at 0 ms and the first at 90 ms, so they drop away from the bottom up. Each one animates
     * translationY from 0 to 600 over 200 ms.
     */
    private void animateChildrenOut(ViewGroup viewGroup) {
        for (int index = 0; index < viewGroup.getChildCount(); index++) {

            final View child = viewGroup.getChildAt(index);

            if (child.getId() == R.id.view_c) {
                continue;
            }
            child.setOnClickListener(this);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);

                    ValueAnimator anim = ObjectAnimator.ofFloat(child, "translationY", 0, 600);

                    // 设置动画时长
                    anim.setDuration(200);

                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(100);

                    anim.setEvaluator(kickAnimator);

                    anim.start();

                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }, (30*( viewGroup.getChildCount()-index-1 )));
        }
    }

    /**
     * Every click hides the popup first, including on the close icon, the backdrop and the
     * children. Navigation happens only if requireLogin returns true, and clicks on ids not listed
     * here do nothing else. An analytics event is logged after each activity is launched.
     */
    @Override
    public void onClick(View v) {
        setDismissed(false);
        if (EvtaTiaApplication.getInstance().requireLogin(context)) {
            switch (v.getId()) {
                case R.id.rl_video:// 录制
                    context.startActivity(new Intent(context, RecordVideoActivity.class));
                    MobclickAgent.onEvent(context,"feed_video");
                    break;
                case R.id.rl_pic:
                    context.startActivity(AddFeedActivity.getNewFeedIntent(context));
                    MobclickAgent.onEvent(context,"feed_pic");

                    break;
                case R.id.rl_locale:
                    context.startActivity(new Intent(context,LocalWorksListActivity.class));
                    MobclickAgent.onEvent(context,"local_works");
                    break;
                case R.id.rl_audio:
                    context.startActivity(new Intent(context, RecordAudioActivity.class));
                    MobclickAgent.onEvent(context, "feed_audio");
                    break;

            }
        }
    }

    /**
     * Wraps the bitmap weakly and applies it straight away.
     */
    public void setBitmapWeakReference(Bitmap b){
        bitmapRef = new WeakReference<Bitmap>(b);
        applyBackground();
    }

    public void applyBackground(){
        if(bitmapRef==null)return;
        if(bitmapRef.get()==null)return;
        // setBackground exists only from API 16. Older versions use setBackgroundDrawable with a
        // BitmapDrawable built without resources, so no density scaling is applied.
        if(Build.VERSION.SDK_INT>15){
            this.setBackground(new BitmapDrawable(this.getResources(),bitmapRef.get()));
        }else{
            this.setBackgroundDrawable(new BitmapDrawable(bitmapRef.get()));
        }


    }
}
