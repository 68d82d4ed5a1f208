/*
 * Shows a centered dialog that asks the user to start or stop work, picking its icon, title and
 * text from the type given at construction. initView wires the confirm button and the close icon
 * to one click handler. Confirming passes the type to a registered listener, and either click
 * dismisses the dialog.
 */
package com.fenvelia.frame.detectstation.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvelia.frame.detectstation.R;

public class WorkConfirmDialog extends IosCenterStyleDialog implements View.OnClickListener {
    /**
     * Volatile, so a listener set on any thread is visible to onClick; it may stay null, and then
     * confirming only closes the dialog.
     */
    private volatile OnDismisListener onDismisListener;
    // 0 shows the start-work prompt, any other value the stop-work prompt
    private int type = 0;
    private TextView okBtn;
    private ImageView imageTitle;
    private TextView title;
    private TextView content;
    private ImageView close;

    public WorkConfirmDialog(Context context) {
        super(context, R.layout.popup_tip_layout);
    }

    public WorkConfirmDialog(Context context, int type) {
        super(context, R.layout.popup_work_tip_layout);
        this.type = type;
    }

    @Override
    public void initView() {
        okBtn = view.findViewById(R.id.tv_confirm);
        title = view.findViewById(R.id.tv_work_tip_title);
        content = view.findViewById(R.id.tv_work_type_content);

        imageTitle = view.findViewById(R.id.iv_work_type);
        close = view.findViewById(R.id.iv_work_cancel);
        okBtn.setOnClickListener(this);
        close.setOnClickListener(this);

        if (type == 0) {
            imageTitle.setImageResource(R.mipmap.start_work);
            title.setText(R.string.start_work);
            content.setText(R.string.start_work_tip);
        } else {
            imageTitle.setImageResource(R.mipmap.stop_work);
            title.setText(R.string.stop_work);
            content.setText(R.string.stop_work_tip);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button reports the choice, passing back the stored type, for example 1
        // for a stop-work dialog; the close icon skips this.
        if (v.getId() == R.id.tv_confirm && onDismisListener != null) {
            onDismisListener.onOkClicked(type);
        }
        // Runs for both buttons after any listener call, so the dialog closes whether or not a
        // listener is set.
        dismiss();

    }

    public void setOnDismisListener(OnDismisListener onDismisListener) {
        this.onDismisListener = onDismisListener;
    }

    public interface OnDismisListener {
        void onDismised();

        void onOkClicked(int type);
    }
}
