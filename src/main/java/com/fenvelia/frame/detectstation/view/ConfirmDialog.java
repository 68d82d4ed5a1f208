/*
 * A centred dialog that fills its title, message and confirm button from a TipInfo when it is
 * first shown. Only a tap on confirm is reported to the listener, and both buttons close the
 * dialog.
 */
package com.fenvelia.frame.detectstation.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvelia.frame.detectstation.R;
import com.fenvelia.frame.detectstation.entity.TipInfo;

/**
 * Asks to confirm what the TipInfo says; an empty title or button text keeps the layout's own.
 */
public class ConfirmDialog extends IosCenterStyleDialog implements View.OnClickListener {
    /**
     * May stay null; the taps then only close the dialog.
     */
    private OnDismisListener onDismisListener;
    private final TipInfo tipInfo;

    public ConfirmDialog(Context context, TipInfo tipInfo) {
        super(context, R.layout.popup_tip_layout);
        this.tipInfo = tipInfo;
    }

    @Override
    public void initView() {
        TextView title = view.findViewById(R.id.tv_work_tip_title);
        TextView okBtn = view.findViewById(R.id.tv_confirm);
        if (!TextUtils.isEmpty(tipInfo.getTitle())) {
            title.setText(tipInfo.getTitle());
        }
        if (!TextUtils.isEmpty(tipInfo.getBtn())) {
            okBtn.setText(tipInfo.getBtn());
        }
        ((TextView) view.findViewById(R.id.tv_work_type_content)).setText(tipInfo.getContent());
        okBtn.setOnClickListener(this);
        view.findViewById(R.id.iv_work_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button reaches the listener, and it does so before the dismiss below.
        // The cancel icon and a confirm tap with no listener just close the dialog.
        if (v.getId() == R.id.tv_confirm && onDismisListener != null) {
            onDismisListener.onOkClicked();
        }
        dismiss();
    }

    public void setOnDismisListener(OnDismisListener onDismisListener) {
        this.onDismisListener = onDismisListener;
    }

    public interface OnDismisListener {
        void onDismised();

        void onOkClicked();
    }
}
