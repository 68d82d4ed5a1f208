/*
 * A centred dialog that asks for a free-text reason and chooses its title by type: 0 uses the
 * end-run title, and any other value uses the logout title. Confirm hands the typed text to the
 * listener, cancel drops it, and both close the dialog.
 */
package com.fenvelia.frame.detectstation.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvelia.frame.detectstation.R;

/**
 * Asks for the reason of ending something: type 0 ends a patrol run, any other type logs out.
 */
public class QuitWithReasonDialog extends IosCenterStyleDialog implements View.OnClickListener {
    private OnDismisListener onDismisListener;
    /**
     * Read only in initView, which runs when the dialog is first shown, so the constructor must
     * set it first.
     */
    private final int type;

    public QuitWithReasonDialog(Context context, int type) {
        super(context, R.layout.popup_reason_layout);
        this.type = type;
    }

    @Override
    public void initView() {
        ((TextView) view.findViewById(R.id.tv_work_tip_title))
                .setText(type == 0 ? R.string.end_run_reason : R.string.logout_reason);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.iv_work_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm && onDismisListener != null) {
            // The text is read at the moment of the tap and may be empty; it is passed on without
            // any check.
            onDismisListener.onOkClicked(((EditText) view.findViewById(R.id.et_reason)).getText().toString());
        }
        dismiss();
    }

    public void setOnDismisListener(OnDismisListener onDismisListener) {
        this.onDismisListener = onDismisListener;
    }

    public interface OnDismisListener {
        void onDismised();

        void onOkClicked(String reason);
    }
}
