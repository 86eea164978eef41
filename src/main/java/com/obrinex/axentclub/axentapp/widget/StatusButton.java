/*
 * A padded TextView used as a three-state toggle. A click moves the status between 0 and 1 and
 * only then calls the listener, so the listener sees the new status. Status 3 disables the view,
 * which stops clicks. The value the button stands for is kept apart from its text, in showText.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;

import app.util.ScreenUtils;

/**
 * 规格值选择按钮
 * status:0、可选 1、已选 3、不可选
 */
public class StatusButton extends TextView {

    private StatusListener listener;
    private int status;
    /**
     * Null until setShowText is called; DiffValueView matches available values against it.
     */
    private String showText;

    public StatusButton(Context context, StatusListener listener) {
        super(context);
        this.listener = listener;
        int horizontalPadding = ScreenUtils.dpToPx(context, 10);
        int verticalPadding = ScreenUtils.dpToPx(context, 5);
        this.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other status does nothing on click; there is no selectable flag here, so
                // tapping a selected button always clears it.
                switch (status) {
                    case 0 :
                        applyStatus(1);
                        if (StatusButton.this.listener != null)
                            StatusButton.this.listener.onSelect(StatusButton.this);
                        break;
                    case 1 :
                        applyStatus(0);
                        if (StatusButton.this.listener != null)
                            StatusButton.this.listener.onDeselect(StatusButton.this);
                        break;
                }
            }
        });
    }
    /**
     * applyStatus:改变状态 0、可选 1、已选 3、不可选
     */
    public void applyStatus(int status) {
        this.status = status;
        // Only statuses 0 and 3 set alpha; any value other than 0, 1 or 3 is stored without
        // changing the look.
        switch (status) {
            case 0 :
                this.setTextColor(getResources().getColor(R.color.cl_black));
                this.setBackgroundResource(R.drawable.btn_status_info_normal);
                this.setAlpha(1.0f);
                setEnabled(true);
                break;
            case 1 :
                this.setTextColor(getResources().getColor(R.color.cl_blue_dark));
                this.setBackgroundResource(R.drawable.btn_status_info_selected);
                setEnabled(true);
                break;
            case 3 :
                this.setTextColor(getResources().getColor(R.color.cl_black));
                this.setBackgroundResource(R.drawable.btn_status_info_normal);
                this.setAlpha(0.2f);
                setEnabled(false);
                break;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Stores the value only, without changing colors, background or enabled state; applyStatus
        // makes the visible change.
        this.status = status;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    /**
     * 按钮选中/取消选中的回调
     */
    public interface StatusListener {
        void onSelect(StatusButton statusButton);

        void onDeselect(StatusButton statusButton);
    }
}
