/*
 * Splash screen that asks an update server for bundle information on a worker thread, then chooses
 * between opening the React screen, updating in the background, prompting the user or rolling
 * back. The worker thread writes infoObj and posts a message to the main-thread handler, which
 * reads that field to decide. When an update finishes, a result arrives as a broadcast to
 * UpdateReceiver, which may show a toast, opens the React screen for some update types, hides the
 * progress overlay and unregisters itself. The receiver must be registered before the request
 * starts so that no result broadcast is missed.
 */
package talnonix.com.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.reactnative.modules.update.MD5Util;
import cn.reactnative.modules.update.PlatformSetting;
import cn.reactnative.modules.update.UpdateContext;

import com.yundu.YaLiMaino3403oApp.R;

import talnonix.com.commonutil.CommonUtil;

import util.HttpClientUtil;
import util.InfoObj;
import util.UpdateSharedPreferences;

public class YLWelcomeActivity extends Activity {
    private InfoObj infoObj;
    private UpdateReceiver updateReceiver;
    /**
     * Prefixed to CommonUtil.appId to build the id sent to the server, so an appId "A" gives "2A".
     */
    private String BundleType = "2";
    private UpdateSharedPreferences sp;
    private RelativeLayout updateProgre;
    private final static int ANIMATION_TIME = 3500;
    public YLWelcomeActivity() {
        // Holds an empty InfoObj until the worker thread replaces it with the server response.
        infoObj = new InfoObj();
    }


    /**
     * Handles the result of an update started by the handler or by the prompt dialog, keyed by the
     * "Tag" extra.
     */
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Stays -1 when the update type is neither "1" nor "3", so neither case of the next
            // switch runs. Type "2" has already opened the React screen in the handler, so a later
            // broadcast for it does not open a second one.
            int selector = -1;
            Bundle bundle = intent.getExtras();
            String Tag = bundle.getString("Tag");
            // "0": update succeeded, "1": update failed
            if (Tag.equals("0")) {
                // Type "1" updated silently and goes straight on, while type "3" followed a user
                // prompt and so also reports the outcome in a toast.
                String updateType = infoObj.getWebObj().getUpdateType();
                switch (updateType) {
                    case "1":
                        selector = 0;
                        break;
                    case "3":
                        selector = 1;
                        break;
                }
                switch (selector) {
                    case 0:
                        IntentReact();
                        break;
                    case 1:
                        Toast.makeText(YLWelcomeActivity.this, YLWelcomeActivity.this.getString(R.string.update_success), Toast.LENGTH_LONG).show();
                        IntentReact();
                        break;
                }
            } else if (Tag.equals("1")) {
                String updateType = infoObj.getWebObj().getUpdateType();
                switch (updateType) {
                    case "1":
                        selector = 0;
                        break;
                    case "3":
                        selector = 1;
                        break;
                }
                switch (selector) {
                    case 0:
                        IntentReact();
                        break;
                    case 1:
                        Toast.makeText(YLWelcomeActivity.this, YLWelcomeActivity.this.getString(R.string.update_failed), Toast.LENGTH_LONG).show();
                        IntentReact();
                        break;

                }
            } else {
                IntentReact();
            }
            // Hides the overlay that the prompt's confirm button made visible.
            updateProgre.setVisibility(RelativeLayout.GONE);
            // Unregisters after the first result and clears the field, so onDestroy does not
            // unregister a second time, which Android rejects with an IllegalArgumentException.
            if (updateReceiver != null) {
                context.unregisterReceiver(updateReceiver);
                updateReceiver = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);
        updateProgre = findViewById(R.id.updateProgre);
        // Alpha 180 out of 255 makes the overlay background about 71% opaque.
        updateProgre.getBackground().setAlpha(180);
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.update");
        // Registered before the network request starts so that an update result cannot arrive
        // unheard.
        registerReceiver(updateReceiver, filter);

        sp = new UpdateSharedPreferences(YLWelcomeActivity.this);
        // The checksum is computed with true on the first launch, and with false on later launches
        // only if the first-time-OK flag is set. Otherwise md5 is left empty.
        String md5 = "";
        if (sp.getFirstTime()) {
            md5 = MD5Util.getMD5Checksum(YLWelcomeActivity.this, true);
        } else {
            if (!sp.getFirstTime() && sp.getFirstTimeOK()) {
                md5 = MD5Util.getMD5Checksum(YLWelcomeActivity.this, false);
            }
        }
        loadCodePushData(BundleType + CommonUtil.appId, md5);
    }

    private void loadCodePushData(final String appWebId, final String md5) {
        // The request runs off the main thread, and its result is passed back through handler
        // messages 0 (data usable) and 1 (fall back).
        Thread loadDataThread = new Thread() {
            @Override
            public void run() {
                HttpClientUtil httpTool = new HttpClientUtil();
                infoObj = httpTool.getInfo(PlatformSetting.InfoUrl, appWebId, md5);
                // An error or a response without patch data skips every update path and just opens
                // the React screen.
                if (infoObj.getError() || infoObj.getPatchObj() == null) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    handler.obtainMessage(0, infoObj).sendToTarget();
                }

            }
        };
        loadDataThread.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the main thread and
     * may touch views and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The worker thread can finish after the user has left, so late results are dropped
            // instead of launching screens or dialogs.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    int selector = -1;
                    // Update handling runs only when the stored bundle is flagged as new or no
                    // bundle path is stored. Any other stored bundle is rolled back.
                    if (sp.getNewBundleType() || sp.getBundlePath().equals("")) {
                        String updateType = infoObj.getWebObj().getUpdateType();
                        // "0" opens React, "1" updates and waits for the broadcast, "2" updates
                        // and opens React at once, and "3" asks the user first. Any other value
                        // leaves selector at -1 and nothing happens.
                        switch (updateType) {
                            case "0":
                                selector = 0;
                                break;
                            case "1":
                                selector = 1;
                                break;
                            case "2":
                                selector = 2;
                                break;
                            case "3":
                                selector = 3;
                                break;
                        }
                        switch (selector) {
                            case 0:
                                IntentReact();
                                break;
                            case 1: {
                                UpdateContext updateContext = new UpdateContext();
                                updateContext.setData(infoObj);
                                updateContext.checkUpdate(YLWelcomeActivity.this);
                                break;
                            }
                            case 2: {
                                UpdateContext updateContext = new UpdateContext();
                                updateContext.setData(infoObj);
                                updateContext.checkUpdate(YLWelcomeActivity.this);
                                // The React screen opens without waiting for the update started
                                // just above.
                                IntentReact();
                                break;
                            }
                            case 3:
                                UPshowDialog(infoObj);//升级
                                break;
                        }
                    } else {
                        // a downloaded bundle exists but is not marked as new: roll it back
                        UpdateContext updateContext = new UpdateContext();
                        updateContext.Rollback(YLWelcomeActivity.this, true);
                    }
                    break;
                case 1:
                    IntentReact();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Does not finish this activity, so it remains on the back stack beneath the React screen.
     */
    public void IntentReact() {
        Intent intent = new Intent();
        intent.setClass(YLWelcomeActivity.this, ReactMainActivity.class);
        startActivity(intent);
    }

    private void startImageAnim() {
        ImageView loadingImg = findViewById(R.id.welcome_main_loading_img);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when the receiver has already unregistered itself after a result.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * The dialog cannot be dismissed without a choice. Confirm shows the overlay and starts the
     * update, whose outcome UpdateReceiver handles, while cancel opens the React screen without
     * updating.
     */
    public void UPshowDialog(final InfoObj obj) {
        AlertDialog.Builder alert = new AlertDialog.Builder(YLWelcomeActivity.this);
        alert.setMessage(YLWelcomeActivity.this.getString(R.string.update_prompt))
                .setCancelable(false)
                .setPositiveButton(YLWelcomeActivity.this.getString(R.string.update_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        updateProgre.setVisibility(RelativeLayout.VISIBLE);
                        UpdateContext updateContext = new UpdateContext();
                        updateContext.setData(obj);
                        updateContext.checkUpdate(YLWelcomeActivity.this);
                    }
                })
                .setNegativeButton(YLWelcomeActivity.this.getString(cn.sharesdk.onekeyshare.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentReact();
                    }
                });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

}
