/*
 * The Builder keeps only the anchor, the content view and the modal flag; build() puts that
 * content in a PopupWindow that show() always drops below the anchor, whatever gravity was asked
 * for.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Stand-in for the tooltip library of this package, which no registry serves: only the Builder
 * calls the app makes. show() puts the content view in a popup under the anchor view; a modal one
 * takes the touches and is closed by a touch outside it. Text, arrow, gravity and animation are
 * accepted and not drawn.
 */
public class SimpleTooltip {
    private final PopupWindow popupWindow;
    private final View anchorView;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        popupWindow = new PopupWindow(builder.contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.modal);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    public void show() {
        popupWindow.showAsDropDown(anchorView);
    }

    public static class Builder {
        private View anchorView;
        private View contentView;
        private boolean modal;

        public Builder(Context context) {
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            return this;
        }

        public Builder gravity(int gravity) {
            return this;
        }

        public Builder showArrow(boolean showArrow) {
            return this;
        }

        public Builder animated(boolean animated) {
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            return this;
        }

        public Builder contentView(View contentView, int textViewId) {
            this.contentView = contentView;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
