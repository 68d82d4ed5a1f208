/*
 * A centred dialog with two actions, opening the location settings or going off work. Each action
 * is passed to the listener before the dialog closes, and the clicked view's id alone decides
 * which one a tap means.
 */
package com.fenvelia.frame.detectstation.view;

import android.content.Context;
import android.view.View;

import com.fenvelia.frame.detectstation.R;

/**
 * Tells that GPS is off during a run and offers to open the location settings or to go off work.
 */
public class NeedGPSConfirmDialog extends IosCenterStyleDialog implements View.OnClickListener {
    private OnDismisListener onDismisListener;

    public NeedGPSConfirmDialog(Context context) {
        super(context, R.layout.popup_gps_layout);
    }

    @Override
    public void initView() {
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.tv_off_work).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than tv_confirm counts as the off-work button, which is the only other
        // view initView gives this listener. With no listener, both taps just close the dialog.
        if (onDismisListener != null) {
            if (v.getId() == R.id.tv_confirm) {
                onDismisListener.onOkClicked();
            } else {
                onDismisListener.onOffWorkClicked();
            }
        }
        dismiss();
    }

    public void setOnDismisListener(OnDismisListener onDismisListener) {
        this.onDismisListener = onDismisListener;
    }

    public interface OnDismisListener {
        void onDismised();

        void onOkClicked();

        void onOffWorkClicked();
    }
}
