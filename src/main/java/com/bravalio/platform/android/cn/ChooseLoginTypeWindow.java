/*
 * Builds a login chooser entirely in code (a white rounded panel with a logo and two gradient
 * buttons) and floats it over the activity through its WindowManager as a dimmed attached dialog.
 * showWindow fixes the orientation if none was requested, gets the panel from createWindow and
 * adds it. createWindow builds the view once and caches it in mWindow, so later calls reuse it.
 * Either button removes the panel and then starts Yyb.login with its own type code. Every size is
 * a design value passed through zoom and then dp2px, so the layout scales by one factor and by
 * screen density.
 */
package com.bravalio.platform.android.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydUtils;

public class ChooseLoginTypeWindow {

    /**
     * Type codes passed to Yyb.login by the button listeners: QQ sends 0 and Weixin sends 1.
     */
    private final static int QQ = 0;
    private final static int Weixin = 1;

    private static String TAG = "ChooseLoginTypeWindow";

    /**
     * Scale that zoom applies to every design size before dp conversion; for example the panel
     * width 490 becomes about 373.3 dp.
     */
    private static final float ZOOM_RATE = 0.7619048f;

    private RelativeLayout QQButton;
    private RelativeLayout WeixinButton;

    /**
     * Cached root view from createWindow. It is set once built and never cleared, so removeWindow
     * can find it and a later showWindow re-adds the same instance.
     */
    private View mWindow;

    /**
     * Host activity that supplies the WindowManager, the UI thread, the density used by dp2px and
     * the drawables.
     */
    private Activity mActivity;

    /**
     * Only stores the activity; nothing is built until showWindow or createWindow runs.
     */
    public ChooseLoginTypeWindow(Activity activity) {
        mActivity = activity;
    }

    // 打开界面
    public void showWindow(boolean isLandscape) {

        Log.i(TAG, "--显示登录界面--");

        // 未指定屏幕方向时按横竖屏设置
        if (mActivity.getRequestedOrientation() < 0) {
            // getRequestedOrientation is negative when no orientation was requested, so an
            // orientation the activity already asked for is left alone and isLandscape is applied
            // only otherwise.
            int orientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mActivity.setRequestedOrientation(orientation);
        }

        try {
            View window = createWindow();

            // The panel is 490 by 370 design units, about 373.3 by 281.9 dp after zoom, converted
            // to pixels for the current density.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(

                    dp2px(zoom(490.0f)), dp2px(zoom(370.0f)),
                    // 设置窗口类型
                    WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                    // 背景变暗并保持屏幕常亮
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.dimAmount = 0.4f;// 背景透明度
            // addView runs on the caller's thread, unlike removeWindow, which posts. Any failure
            // here, such as adding a view that is still attached, ends in the catch below and the
            // panel does not appear.
            mActivity.getWindowManager().addView(window, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeWindow() {
        Log.i(TAG, "---移除登录界面---");

        // There is nothing to remove if createWindow never ran. The removal is posted so that
        // callers on any thread end up removing the view on the activity's UI thread.
        if (mWindow != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // Removing a view that is not attached throws; the catch means a second
                        // removal only prints a stack trace.
                        mActivity.getWindowManager().removeView(mWindow);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Builds the panel tree, wires both buttons and caches the result; the lint annotation
     * suppresses new-API warnings for calls in this method.
     */
    @SuppressLint("NewApi")
    public View createWindow() {

        Log.i(TAG, "--创建登录界面--");

        // Returns the cached panel so repeated showWindow calls do not rebuild it; the button
        // fields keep pointing at the first build.
        if (mWindow != null) {
            return mWindow;
        }

        // Root panel. Children are placed by RelativeLayout rules against its top edge, so
        // vertical positions come only from top margins.
        RelativeLayout window = new RelativeLayout(mActivity);

        {//window
            // 设置drawable背景
            GradientDrawable windowDrawable = new GradientDrawable();
            // 设置颜色
            windowDrawable.setColor(Color.rgb(255, 255, 255));
            // 设置圆角
            windowDrawable.setCornerRadii(new float[]{dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10))});
            // 设置背景
            window.setBackgroundDrawable(windowDrawable);
        }

        {//logo

            ImageView logoView = new ImageView(mActivity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    dp2px(zoom(228.0f)), dp2px(zoom(120.0f)));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The logo occupies design rows 45 to 165 of the 370-unit panel, above the first
            // button.
            layoutParams.setMargins(0, dp2px(zoom(45.0f)), 0, 0);
            window.addView(logoView, layoutParams);
            logoView.setBackgroundDrawable(getDrawableFromResource("game_logo"));
        }

        {// Weixin Login Button

            WeixinButton = new RelativeLayout(mActivity);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    dp2px(zoom(430)), dp2px(zoom(60)));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // A top margin of 188 with a height of 60 puts this button at rows 188 to 248, leaving
            // a 20-unit gap before the QQ button at 268.
            layoutParams.setMargins(0, dp2px(zoom(188)), 0, 0);

            WeixinButton.setLayoutParams(layoutParams);
            // Centres the single text child, which carries both the icon and the label.
            WeixinButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            {
                TextView WeixinButtonText = new TextView(mActivity);
                WeixinButton.addView(WeixinButtonText);

                WeixinButtonText.setText("微信登录");
                WeixinButtonText.setTextColor(Color.rgb(255, 255, 255));
                // The size is given in pixels from the same zoom and dp2px chain, so the label
                // scales with the panel rather than with the user's font-scale setting.
                WeixinButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(zoom(24.0f)));
                WeixinButtonText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                Drawable WeixinButtonImage = getDrawableFromResource("yyb_weixin_icon");
                WeixinButtonImage.setBounds(0, 0, dp2px(zoom(37.0f)), dp2px(zoom(30.0f)));//必须设置图片大小，否则不显示

                // The icon sits left of the label with a 15-unit gap, and the whole icon-and-text
                // block is centred by the gravity set above.
                WeixinButtonText.setCompoundDrawables(WeixinButtonImage, null, null, null); // 设置左边] 上边] 右边] 下边
                WeixinButtonText.setCompoundDrawablePadding(dp2px(zoom(15.0f)));
                WeixinButtonText.setPadding(0, 0, 0, 0);
                WeixinButtonText.setIncludeFontPadding(false);//设置该属性为false解决了文字偏上的问题
            }

            {// background
                // A left-to-right two-colour gradient with 3-unit corners; the eight radii below
                // are x and y pairs for the four corners.
                GradientDrawable windowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.rgb(44, 217, 104), Color.rgb(80, 182, 116)});
                // 设置圆角
                windowDrawable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
                // 设置背景
                WeixinButton.setBackgroundDrawable(windowDrawable);
            }

        }

        {// QQ Login

            QQButton = new RelativeLayout(mActivity);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    dp2px(zoom(430)), dp2px(zoom(60)));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Rows 268 to 328, leaving 42 design units below this button inside the 370-unit
            // panel.
            layoutParams.setMargins(0, dp2px(zoom(268)), 0, 0);

            QQButton.setLayoutParams(layoutParams);
            QQButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            {
                TextView QQButtonText = new TextView(mActivity);
                QQButton.addView(QQButtonText);

                QQButtonText.setText("QQ登录");
                QQButtonText.setTextColor(Color.rgb(255, 255, 255));
                QQButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(zoom(24.0f)));
                QQButtonText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                Drawable QQButtonImage = getDrawableFromResource("yyb_qq_icon");
                QQButtonImage.setBounds(0, 0, dp2px(zoom(34.0f)), dp2px(zoom(35.0f)));//必须设置图片大小，否则不显示

                QQButtonText.setCompoundDrawables(QQButtonImage, null, null, null); // 设置左边] 上边] 右边] 下边
                QQButtonText.setCompoundDrawablePadding(dp2px(zoom(15.0f)));
                QQButtonText.setPadding(0, 0, 0, 0);
                QQButtonText.setIncludeFontPadding(false);//设置该属性为false解决了文字偏上的问题
            }

            {// background
                GradientDrawable windowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.rgb(17, 158, 238), Color.rgb(32, 124, 223)});
                // 设置圆角
                windowDrawable.setCornerRadii(new float[]{dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3)), dp2px(zoom(3))});
                // 设置背景
                QQButton.setBackgroundDrawable(windowDrawable);
            }

        }

        // Both buttons already carry their layout params from setLayoutParams, so a plain addView
        // keeps their size and position rules.
        window.addView(WeixinButton);
        window.addView(QQButton);

        QQButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel is removed before the login call. Because removeWindow posts to the UI
                // thread, the view actually goes away after this handler returns.
                removeWindow();
                Yyb.login(QQ);
            }
        });

        WeixinButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same order as the QQ button, with type code 1.
                removeWindow();
                Yyb.login(Weixin);
            }
        });

        // The panel is cached only after the listeners are attached, so a reused panel is always
        // fully wired.
        mWindow = window;

        return mWindow;
    }

    // 界面跟据分辨率大小来缩放像素
    public int dp2px(float dp) {
        // Converts a dp value to whole pixels with the activity's display metrics through the
        // shared utility.
        return XinydUtils.dip2px(mActivity, dp);
    }

    // 像素转换为dp
    public int px2dp(float px) {
        return XinydUtils.px2dip(mActivity, px);
    }

    // 界面跟据设计图来缩放尺寸
    public float zoom(float src) {
        // A linear scale only; for example zoom(10) gives about 7.62, which the panel uses as its
        // corner radius in dp.
        return ZOOM_RATE * src;
    }

    public Drawable getDrawableFromResource(String path) {
        // Looks up a drawable by name, such as "game_logo", through the shared picture utility
        // using the host activity.
        return XinydPictureUtils.getDrawableFromResource(mActivity, path);
    }
}
