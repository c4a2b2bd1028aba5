/*
 * Runs a fixed 90-second training timer that updates a progress bar and an elapsed-seconds label
 * once a second. onSupportCreate sets the bar's maximum, keeps the screen on and starts the timer.
 * The running timer is kept in an AtomicReference, so starting a new one or destroying the screen
 * can cancel it.
 */
package com.renberia.app.module;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 训练模块
 */
public class TrainActivity extends BaseActivity {

    ProgressBar trainProgress;
    TextView timeView;
    TextView destTimeView;

    /**
     * Holds the timer currently running, or null when none has been started or it has been
     * stopped.
     */
    AtomicReference<CountDownTimer> reference = new AtomicReference<>();

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(v -> back());
        titleBar.setTitle("训练");
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        getTitleBar();

        trainProgress.setMax(getMaxProgress());

        // Keeps the display awake while this layout is shown, so the timer stays visible during
        // training.
        getRootView().setKeepScreenOn(true);

        startNewCountDown();
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();

        stopCountDown();
    }

    private void startNewCountDown() {
        try {
            // On the first start the reference is empty, so cancel on null throws
            // NullPointerException, and the catch ignores it.
            reference.getAndSet(null).cancel();
        } catch (RuntimeException e) {
            // do nothing
        }

        // The timer lasts 90 × 1000 = 90000 ms and ticks every 1000 ms.
        CountDownTimer newTimer = new CountDownTimer(getMaxProgress() * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed seconds are the maximum minus the whole seconds left; for example, 59500
                // ms left truncates to 59 and gives 31.
                trainProgress.setProgress(getMaxProgress() - (int) (millisUntilFinished / 1000L));
                timeView.setText("" + (getMaxProgress() - (int) (millisUntilFinished / 1000L)));
            }

            @Override
            public void onFinish() {
                // do nothing
            }
        };
        newTimer.start();
        reference.set(newTimer);
    }

    private void stopCountDown() {
        try {
            reference.getAndSet(null).cancel();
        } catch (RuntimeException e) {
            // do nothing
        }
    }

    private int getMaxProgress() {
        // The length of the session in seconds, used both as the bar maximum and as the timer
        // length.
        return 90;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_train;
    }
}
