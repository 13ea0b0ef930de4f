/*
 * Runs one channel end to end from a single Activity. onCreate fills the shared Constant fields,
 * then sets up and signs in through the channel named by the "channel" system property. The
 * channel answers through the XydLoginListener methods here, and onComplete then starts a payment
 * and, for Oppo, UC and Vivo, a role report. Permission results go on to Xinyd and back presses to
 * the channel's exit flow. Lifecycle events go to Yyb, and partly to Uc, whatever the channel is.
 */
package com.bravalio.platform.android.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.cn.CNUtils;
import com.bravalio.platform.android.cn.Miui;
import com.bravalio.platform.android.cn.Oppo;
import com.bravalio.platform.android.cn.Uc;
import com.bravalio.platform.android.cn.Vivo;
import com.bravalio.platform.android.cn.Yyb;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;

/**
 * A game's part: it sets Constant, hands on its permission results and lifecycle, and for the
 * channel named by the setting "channel" calls set-up and sign-in; once signed in, the payment
 * (settings "server" and "amount") and the role report; back pressed, the exit.
 */
public class ExampleActivity extends Activity implements Xinyd.XydLoginListener {
    /**
     * These instance fields read the system properties when the Activity is constructed, so the
     * properties must be set before it is built. With none set, this runs the Oppo channel on
     * server "1" for amount "6.00".
     */
    private final String channel = System.getProperty("channel", CNUtils.CNCHANNEL_OPPO);
    private final String server = System.getProperty("server", "1");
    private final String amount = System.getProperty("amount", "6.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Xinyd.requestPermission and XinydUtils.selfPermissionGranted read Constant.activity, so
        // it is filled before any channel call below. platformURL stays null when its property is
        // unset.
        Constant.activity = this;
        Constant.packageName = getPackageName();
        Constant.platformURL = System.getProperty("platformURL");
        Constant.channel = channel;
        Constant.channelID = 1;
        // Uc's onCreate is called for every channel, not only UC, and before the switch.
        Uc.getInstance().onCreate(savedInstanceState);
        // Start-up is marked finished before any channel call. CNUtilsTest shows that in this
        // state CNUtils.waitStartUpFinish runs its task at once, with no loading dialog.
        Constant.isStartUpFinished = true;
        // There is no default branch: a name that matches none of the five constants skips set-up
        // and sign-in, so no listener method here is called.
        switch (channel) {
            case CNUtils.CNCHANNEL_OPPO:
                Oppo.getInstance().setAppSecret("example-secret");
                Oppo.getInstance().init(this);
                Oppo.getInstance().login(this, this);
                break;
            case CNUtils.CNCHANNEL_UC:
                Uc.getInstance().setGameId("1001");
                Uc.getInstance().init(this);
                Uc.getInstance().login(this, this);
                break;
            case CNUtils.CNCHANNEL_VIVO:
                Vivo.getInstance().init(this);
                Vivo.getInstance().login(this, this);
                break;
            case CNUtils.CNCHANNEL_MIUI:
                Miui.getInstance().ApplicationInit(this, "2882303761", "example-key");
                Miui.getInstance().login(this, this);
                break;
            case CNUtils.CNCHANNEL_YYB:
                Yyb.getInstance().init(this);
                Yyb.getInstance().login(this);
                break;
        }
    }

    /**
     * The channel fixed at construction decides which SDK gets the payment and the role report;
     * Miui and YYB get no role report.
     */
    @Override
    public void onComplete(XinydResponse response, XinydUser user) {
        System.out.println("signed in: platform uid " + user.getUserId());
        switch (channel) {
            case CNUtils.CNCHANNEL_OPPO:
                // Per OppoTest, the Oppo SDK receives "6.00" as 600 hundredths.
                Oppo.getInstance().pay(this, server, amount, "", "");
                // Per OppoTest, the last argument reaches the Oppo SDK as the role's combatValue.
                Oppo.upPlayerInfo(this, "role1", "Hero", 10, server, "Zone " + server, "chapter 1", 1000);
                break;
            case CNUtils.CNCHANNEL_UC:
                Uc.getInstance().pay(this, server, amount, "", "");
                // This argument is the current time in whole seconds, so 5,999 ms divides down to
                // 5.
                Uc.upPlayerInfo(this, "role1", "Hero", 10, System.currentTimeMillis() / 1000, server, "Zone " + server);
                break;
            case CNUtils.CNCHANNEL_VIVO:
                Vivo.getInstance().pay(this, server, amount, "", "");
                // Vivo takes the level as the string "10", where Oppo and UC take an int.
                Vivo.getInstance().upPlayerInfo(this, "role1", "Hero", "10", server, "Zone " + server);
                break;
            case CNUtils.CNCHANNEL_MIUI:
                Miui.getInstance().pay(this, server, amount, "", "");
                break;
            case CNUtils.CNCHANNEL_YYB:
                Yyb.getInstance().pay(server, amount, "", "");
                break;
        }
    }

    @Override
    public void onFail(int code, String message) {
        System.out.println("sign-in failed: " + code + " " + message);
    }

    @Override
    public void onException(XinydLoginException e) {
        System.out.println("sign-in error: " + e.getMessage());
    }

    /**
     * The four named channels run their own exit flow instead of super.onBackPressed. OppoTest
     * shows the Activity finishes only once that exit is confirmed. YYB and unknown channels fall
     * to the default branch and finish at once.
     */
    @Override
    public void onBackPressed() {
        switch (channel) {
            case CNUtils.CNCHANNEL_OPPO:
                Oppo.getInstance().onBackPressed();
                break;
            case CNUtils.CNCHANNEL_UC:
                Uc.getInstance().onBackPressed();
                break;
            case CNUtils.CNCHANNEL_VIVO:
                Vivo.getInstance().onBackPressed();
                break;
            case CNUtils.CNCHANNEL_MIUI:
                Miui.getInstance().exit();
                break;
            default:
                super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this hand-off, the listeners registered by Xinyd.requestPermission are never
        // answered.
        Xinyd.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Yyb.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Yyb.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Yyb.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Yyb.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        // UC and YYB are torn down before super.onDestroy.
        Uc.getInstance().onDestroy();
        Yyb.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Yyb.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Yyb.getInstance().onNewIntent(intent);
    }
}
