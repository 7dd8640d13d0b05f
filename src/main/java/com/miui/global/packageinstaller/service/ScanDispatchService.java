/*
 * Bound service that runs an install-interception check for one package and reports the outcome to
 * the binding client over Messenger IPC. onBind reads the package, installer, replace flag and
 * firstGoogleTime from the intent, copies them into a ScanTask and a SecurityHandler, and returns
 * the handler's binder. The client first sends message 4097 carrying its replyTo messenger, which
 * stores the reply channel and starts the task on TaskExecutor. The task waits a remotely
 * configured delay, runs ScanInterceptorChain and answers with 4098 (kill dialog) or 4099 (block
 * type). Message 4100 then launches the scan screen or risk dialog and answers with 4101.
 */
package com.miui.global.packageinstaller.service;

import app.analytics.TrackUtils;

import app.config.RemoteSettings;

import app.helper.TaskExecutor;
import app.helper.InstallReceiverUtils;
import app.helper.MarketIntents;

import app.scan.interrupt.ScanInterceptorChain;

import android.app.Service;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.miui.global.packageinstaller.ScanApp;

import app.prefs.AppSettings;

import java.lang.ref.SoftReference;

public class ScanDispatchService extends Service {
    private static final String TAG = "PI-ScanDispatch";
    /**
     * Shared by the service and its ScanTask; the task's results reach the client only through
     * this handler's send methods.
     */
    private SecurityHandler handler;
    private Messenger messenger;
    private ScanTask scanTask;

    /**
     * Filled by readIntentExtras and then copied into ScanTask and SecurityHandler, so later
     * changes to these fields do not reach either of them.
     */
    private String pkgName;
    private String installer;
    private boolean replaced;
    private long firstGoogleTime;

    /**
     * readIntentExtras has to run first because setParams and the SecurityHandler constructor copy
     * the field values at that moment; each bind builds a fresh task and handler.
     */
    @Override
    public IBinder onBind(Intent intent) {
        //读取拦截操作需要的参数
        readIntentExtras(intent);

        //拦截序列的后台任务
        scanTask = new ScanTask(this);
        scanTask.setParams(pkgName, installer, replaced, firstGoogleTime);

        handler = new SecurityHandler(scanTask, installer, pkgName, replaced);
        messenger = new Messenger(handler);
        return messenger.getBinder();
    }

    private void readIntentExtras(Intent intent) {
        pkgName = intent.getStringExtra("pkgName");

        installer = intent.getStringExtra("installer");
        // A missing or empty installer extra becomes "unknown", so everything below, including
        // tracking and the interceptor chain, gets a non-empty installer.
        if (TextUtils.isEmpty(installer)) {
            installer = "unknown";
        }

        replaced = intent.getBooleanExtra("isReplaced", false);
        firstGoogleTime = intent.getLongExtra("firstGoogleTime", 0);

        ScanApp.getInstance().setInstallerPkgName(installer);

        InstallReceiverUtils.handleReplacedExtra(intent);

        Log.i(TAG, "service bind, pkgName = " + pkgName + ", installer = " + installer + ", isReplace = " + replaced + ", firstGoogleTime = " + firstGoogleTime);
    }

    /**
     * Called from ScanTask on a TaskExecutor thread; the handler's send methods call
     * replyMessenger.send directly rather than posting to the handler.
     */
    private void killInstallDialog() {
        handler.sendKillDialog();
    }

    private void sendBlockResult(int blockType) {
        handler.sendInterruptResult(blockType);
    }

    /**
     * Background job that performs the interception; it holds the service only through a
     * SoftReference, so if the service object has been reclaimed the result is dropped without
     * being sent.
     */
    private static class ScanTask implements Runnable {
        private SoftReference serviceRef;

        private String pkgName;
        private String installer;
        private boolean replaced;
        private long firstGoogleTime;

        public ScanTask(ScanDispatchService service) {
            serviceRef = new SoftReference<ScanDispatchService>(service);
        }

        private void killInstallDialog() {
            ScanDispatchService service = ((ScanDispatchService) serviceRef.get());
            if (service != null) {
                service.killInstallDialog();
            }
        }

        private void sendBlockResult(int blockType) {
            ScanDispatchService service = (ScanDispatchService) ((ScanDispatchService) serviceRef.get());
            if (service != null) {
                service.sendBlockResult(blockType);
            }
        }

        public void setParams(String pkgName, String installer, boolean replaced, long firstGoogleTime) {
            this.pkgName = pkgName;
            this.installer = installer;
            this.replaced = replaced;
            this.firstGoogleTime = firstGoogleTime;
        }

        /**
         * The sleep length comes from RemoteSettings in milliseconds; an interrupt is rethrown as
         * RuntimeException, ending the task without tracking or sending anything.
         */
        public void run() {
            try {
                Thread.sleep(RemoteSettings.INSTANCE.getDelayKillDialog());
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            //上报拦截事件
            TrackUtils.trackSecurityTrigger(this.installer, this.pkgName);
            //直接进行拦截序列拦截
            int flag = ScanInterceptorChain.interceptInstall(this.installer, this.pkgName, this.replaced, this.firstGoogleTime);
            Log.d(TAG, "interruptCode = " + flag);
            // A flag of 0 sends the kill-dialog message 4098; any other value, for example 3, is
            // sent as blockType 3 in message 4099.
            if (flag == 0) {
                this.killInstallDialog();
            } else {
                this.sendBlockResult(flag);
            }
        }
    }

    /**
     * Created in onBind with the no-argument Handler constructor, so it processes messages on the
     * thread that called onBind, the main thread for a service.
     */
    private static class SecurityHandler extends Handler {
        private final String installer;
        private final String pkgName;
        private final boolean replaced;

        private ScanTask scanTask;
        /**
         * Set only by message 4097; until then every send method does nothing, so results produced
         * before registration are lost.
         */
        private Messenger replyMessenger;

        SecurityHandler(ScanTask scanTask, String installer, String pkgName, boolean replaced) {
            this.scanTask = scanTask;
            this.installer = installer;
            this.pkgName = pkgName;
            this.replaced = replaced;
        }

        private void startSecurityCheck() {
            String from = "security_center_new";
            // The full scan activity opens when the remote scan-check switch is off or the local
            // scan-check setting is on; only remote on with local off shows the risk dialog
            // instead.
            if (!RemoteSettings.INSTANCE.isEnableScanCheck()
                    || AppSettings.getInstance().isScanCheckEnabled()) {
                MarketIntents.startScanActivity(ScanApp.getContext(), installer, pkgName, false, from, replaced);
            } else {
                MarketIntents.startRiskDialog(ScanApp.getContext(), installer, pkgName, from, replaced);
            }
        }

        /**
         * The exception message may be null or empty; it is then not logged but is still passed to
         * trackDevError.
         */
        private void handleSendError(RemoteException exception) {
            String errorMsg = exception.getMessage();
            if (!TextUtils.isEmpty(errorMsg)) {
                Log.e(TAG, errorMsg);
            }
            TrackUtils.trackDevError("securityDeadException", errorMsg);
        }

        public void sendKillDialog() {
            if (replyMessenger != null) {
                int type = 4098;
                Message msg = Message.obtain(null, type);
                try {
                    Log.d(TAG, "send msg to security: kill install dialog");
                    replyMessenger.send(msg);
                } catch (RemoteException exception) {
                    handleSendError(exception);
                }
            }
        }

        public void sendInterruptResult(int blockType) {
            if (replyMessenger != null) {
                Message msg = Message.obtain(null, 4099);
                Bundle data = new Bundle();
                data.putInt("blockType", blockType);
                msg.setData(data);
                try {
                    Log.d(TAG, "send msg to security, the interrupt result：" + blockType);
                    replyMessenger.send(msg);
                } catch (RemoteException exception) {
                    handleSendError(exception);
                }
            }
        }

        public void sendUnbind() {
            if (replyMessenger != null) {
                Message msg = Message.obtain(null, 4101);
                try {
                    Log.d(TAG, "send msg to security, unbind service");
                    replyMessenger.send(msg);
                } catch (RemoteException exception) {
                    handleSendError(exception);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Only 4097 and 4100 are handled; other codes are ignored.
            switch (msg.what) {
                case 4097:
                    replyMessenger = msg.replyTo;
                    Log.d(TAG, "receive security msg：" + " send client messenger");
                    // The task sleeps, so it runs on TaskExecutor instead of this handler's
                    // thread.
                    TaskExecutor.execute(this.scanTask);
                    break;
                case 4100:
                    BaseBundle d = msg.getData();
                    int gpDialogStatus;
                    // The status falls back to -1 when no data bundle is returned.
                    if (d != null) {
                        gpDialogStatus = d.getInt("gpDialogStatus");
                    } else {
                        gpDialogStatus = -1;
                    }
                    Log.d(TAG, "receive security msg：" + "install dialog status： " + gpDialogStatus);
                    TrackUtils.trackKillInstallDialog(gpDialogStatus, RemoteSettings.INSTANCE.getDelayKillDialog(), installer, pkgName);
                    // The security check is launched before the client is told to unbind with
                    // 4101.
                    startSecurityCheck();
                    sendUnbind();
                    break;
            }
        }
    }
}
