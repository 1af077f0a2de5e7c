/*
 * Runs the full-screen portrait credits shop: a DrawView renders it on a timer, and a
 * DalbeLioBilling instance talks to the market. The lifecycle callbacks forward to both of these.
 * Billing callbacks come back here as purchaseCancel, purchaseFailed or sendToServer. sendToServer
 * starts SendInapToServerTask, and the server's verdict arrives in reqFromServer, which shows the
 * result in the view. The activity result starts as NORELOAD_PAGE and becomes RELOAD_PAGE when the
 * user leaves with the back key.
 */
package com.dalbelio.icyclash.bank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.flurry.android.FlurryAgent;
import com.dalbelio.icyclash.Debug;
import com.dalbelio.icyclash.R;
import com.dalbelio.icyclash.SendInapToServerTask;
import com.dalbelio.icyclash.Utils;
import com.dalbelio.icyclash.VikingsActivity;
import com.dalbelio.icyclash.billing.DalbeLioBilling;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

public class LayoutBuyCredits extends Activity {
    static final String TAPJOY_APPID = "YOUR_TAPJOY_APP_ID";
    static final String TAPJOY_SECRETKEY = "YOUR_TAPJOY_SECRET_KEY";

    public DrawView m_drawView;
    /**
     * Starts at -1 and is set to VikingsActivity.RELOAD_PAGE only when reqFromServer gets a
     * confirmed purchase.
     */
    int m_returnCode = -1;

    DalbeLioBilling m_billing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView adds content, and
        // it throws if they are requested after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.bank);
        m_drawView = (DrawView) findViewById(R.id.bank_view);
        m_drawView.setActivity(this);

        m_billing = new DalbeLioBilling(this);
        // One try block covers both the market connection and the Tapjoy setup. If either fails,
        // the log says "Connect to market: error" and the rest is skipped. m_billing stays
        // assigned, so the lifecycle forwarding still reaches it.
        try {
            m_billing.connectToMarket();
            Debug.i("Connect to market: ok");

            //init tapjoy
            TapjoyLog.enableLogging(true);
            TapjoyConnect.requestTapjoyConnect(this, TAPJOY_APPID,
                    TAPJOY_SECRETKEY);
            //set user id
            String id = Utils.getUserId(this);
            // "-1" is the value that means no user id is known, so Tapjoy only ever receives a
            // real id.
            if (id.compareTo("-1") != 0) {
                TapjoyConnect.getTapjoyConnectInstance().setUserID(id);
            }

            Debug.i("Init Tapjoy: ok");
            Debug.i("Set tapjoy user id: " + id);
        } catch (Exception e) {
            Debug.i("Connect to market: error");
            e.printStackTrace();
        }

        // This is the default result. The caller reloads only if the back-key path later replaces
        // it with RELOAD_PAGE.
        setResult(VikingsActivity.NORELOAD_PAGE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Debug.i("LayoutBuyCredits:onStart()");

        if (m_billing != null) {
            m_billing.onStart();
        }

        if (m_drawView != null) {
            // The timer is started here and stopped in onStop, so the view only animates while the
            // activity is visible.
            m_drawView.startTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Debug.i("LayoutBuyCredits:onStop()");

        if (m_drawView != null) {
            m_drawView.stopTimer();
        }

        if (m_billing != null) {
            m_billing.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        Debug.i("LayoutBuyCredits:onDestroy()");
        super.onDestroy();
        FlurryAgent.onEndSession(this);

        if (m_billing != null) {
            m_billing.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outsate) {
        Debug.i("LayoutBuyCredits:onSaveInstanceState()");
        super.onSaveInstanceState(outsate);

        if (m_billing != null) {
            m_billing.onSaveInstanceState();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (m_billing != null) {
            m_billing.onRestoreInstanceState();
        }
    }

    public DalbeLioBilling getBillingService() {
        return m_billing;
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Id 2 is the dialog that DalbeLioPurchaseObserver requests when billing is unsupported.
        // Any other id falls through and returns null.
        switch (id) {
            // cannot connect
            case 1:
                dialog = createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;

            // billing not supported
            case 2:
                dialog = createDialog(R.string.billing_not_supported_title,
                        R.string.billing_not_supported_message);
                break;

            default:
                break;
        }

        return dialog;
    }

    /**
     * Builds an alert that cannot be dismissed by back or outside taps. OK just closes it, and
     * "learn more" opens the help URL after m_billing fills in the language and region. This
     * relies on m_billing having been created in onCreate.
     */
    private Dialog createDialog(int titleId, int messageId) {
        String helpUrl = m_billing.replaceLanguageAndRegion(getString(R.string.help_url));
        if (Debug.debugEnable) {
            Debug.i(helpUrl);
        }
        // Declared final so the anonymous click listener below can capture it.
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });

        return builder.create();
    }

    public void sendToServer(String signature, String data) {
        // The task receives the signed data first and the signature second, which is the reverse
        // of this method's parameter order.
        new SendInapToServerTask(this).execute(data, signature);
    }

    public String getCookie() {
        return CookieManager.getInstance().getCookie("http://game.example/");
    }

    public void HideDlg() {
        if (m_drawView != null) {
            m_drawView.HideDlg();
        }
    }

    /**
     * Called with the server's raw reply. Only the exact text "true" counts as success, so "TRUE"
     * or "true\n" are treated as failure. On success the return code is marked for reload, and in
     * both cases the view shows the outcome.
     */
    public void reqFromServer(byte[] get, int respCode) {
        String serverResponse = Utils.byte2String(get);
        Debug.i(serverResponse);


        boolean isComplete = false;
        if (serverResponse.compareTo("true") == 0) {
            isComplete = true;
        }

        if (isComplete) {
            m_returnCode = VikingsActivity.RELOAD_PAGE;
        }

        if (m_drawView != null) {
            m_drawView.showDlg(isComplete);
        }
    }


    /**
     * A cancellation only hides the view's dialog and shows no message.
     */
    public void purchaseCancel() {
        if (m_drawView != null) {
            m_drawView.HideDlg();
        }
    }

    public void purchaseFailed() {
        if (m_drawView != null) {
            m_drawView.showDlg("Purchase failed", false);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always stops the timer and finishes with RELOAD_PAGE, whether or not anything was
        // bought. Other keys return false without being handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            m_drawView.stopTimer();
            setResult(VikingsActivity.RELOAD_PAGE);
            finish();
            return true;
        }

        return false;
    }


}
