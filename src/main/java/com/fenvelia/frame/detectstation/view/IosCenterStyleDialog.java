package com.fenvelia.frame.detectstation.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A centred dialog without a title that shows the given layout. initView runs when the dialog is
 * first shown, after the subclass constructor has set its fields.
 */
public abstract class IosCenterStyleDialog extends Dialog {

    /**
     * Inflated in the constructor, so it exists before the dialog has a window.
     */
    protected View view;

    public IosCenterStyleDialog(Context context, int layout) {
        super(context);
        // Inflated against a parent so that the layout's own width and height are kept.
        view = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing the inflated LayoutParams keeps the layout's own width and height.
        setContentView(view, view.getLayoutParams());
        // A transparent window background lets the layout's own shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    public abstract void initView();
}
