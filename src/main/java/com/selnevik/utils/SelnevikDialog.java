package com.selnevik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;

/**
 * The app's shared dialogs, shown over the current activity (SystemUtility.activity): a one-button
 * message, and one busy indicator (showUploading) that callers open before a request and close
 * when its reply comes, with an optional time limit after which it closes by itself.
 */
public class SelnevikDialog {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static final Uploading showUploading = new Uploading();

    public static void showMessageDialog(int resId) {
        Context ctx = SystemUtility.activity;
        if (ctx != null) {
            showMessageDialog(ctx.getString(resId));
        }
    }

    /**
     * Shows msg with an OK button that closes the dialog.
     */
    public static void showMessageDialog(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context ctx = SystemUtility.activity;
                if (!canShow(ctx)) {
                    return;
                }
                final Dialog build = new Dialog(ctx, R.style.dialog);
                build.show();
                Window window = build.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setContentView(R.layout.selnevik_tips);
                build.setCanceledOnTouchOutside(true);
                TextView tips = (TextView) build.findViewById(R.id.tips_tv);
                tips.setText(msg);
                Button okBtn = (Button) build.findViewById(R.id.selnevik_tips_btn);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        build.dismiss();
                    }
                });
            }
        });
    }

    private static boolean canShow(Context ctx) {
        if (ctx == null) {
            return false;
        }
        return !(ctx instanceof Activity) || !((Activity) ctx).isFinishing();
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * The busy indicator. Only one is open at a time: a second show keeps the open one and
     * restarts its time limit.
     */
    public static class Uploading {
        private Dialog mDialog;
        private Context mOwner;
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };

        /** Opens the indicator until close() is called. */
        public void show() {
            show(0);
        }

        /** Opens the indicator; it closes by itself after ms milliseconds (0 = no limit). */
        public void show(final int ms) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(timeout);
                    Context ctx = SystemUtility.activity;
                    if (mDialog != null && (!mDialog.isShowing() || mOwner != ctx)) {
                        dismiss();
                    }
                    if (mDialog == null && canShow(ctx)) {
                        mOwner = ctx;
                        mDialog = new Dialog(ctx, R.style.dialog);
                        mDialog.setContentView(new ProgressBar(ctx));
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.show();
                    }
                    if (ms > 0) {
                        handler.postDelayed(timeout, ms);
                    }
                }
            });
        }

        /** The cloud screens' form of show(): open until close(). */
        public void selnevik_cloud_show() {
            show(0);
        }

        /**
         * Shows nothing; an indicator still open is closed after ms milliseconds.
         */
        public void showNoDialog(final int ms) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(timeout);
                    handler.postDelayed(timeout, ms);
                }
            });
        }

        /** Closes the indicator if it is open; safe to call from any thread and more than once. */
        public void close() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(timeout);
                    dismiss();
                }
            });
        }

        private void dismiss() {
            if (mDialog != null) {
                try {
                    mDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the window's activity is already gone
                }
                mDialog = null;
                mOwner = null;
            }
        }
    }
}
