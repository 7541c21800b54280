/*
 * Builds and places a popup menu of action items. show closes any popup still open, builds a fresh
 * scroll view of rows through buildContent, measures it against the visible display frame, then
 * picks a side, height and position. Each row's click handler calls the listener and then dismiss,
 * which drops the PopupWindow reference so the next show starts anew. Items and listener are kept
 * across shows, and every size is converted from dp with the screen density.
 */
package it.brasabex.mobipos_order.quckaction3d;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup anchored to a view that lists icon and title items, in the order they were added. A tap
 * on an item calls the listener with this popup, the item's 0-based position and its action id,
 * then closes the popup. The same QuickAction can be shown again; its views are built on each
 * show. Items are always listed vertically, whatever orientation value is passed.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private Context mContext;
    private ArrayList<ActionItem> actionItems = new ArrayList<>();
    private OnActionItemClickListener mListener;
    /**
     * Set by show and cleared by dismiss; after a touch outside it can still hold a popup that is
     * no longer showing, which dismiss handles through isShowing.
     */
    private PopupWindow popup;

    public QuickAction(Context context, int orientation) {
        mContext = context;
    }

    public void addActionItem(ActionItem item) {
        actionItems.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Accepts any value. The popup always opens with the platform's popup animation.
     */
    public void setAnimStyle(int style) {
    }

    /**
     * Shows the items below the anchor, or above it when there is more room there; a list taller
     * than that room scrolls. A null anchor centres the popup on the activity's window. Nothing is
     * shown when there are no items or no window to show on.
     */
    public void show(View anchor) {
        // Closes a popup left open by an earlier show, so this object has at most one PopupWindow
        // on screen.
        dismiss();
        if (actionItems.isEmpty()) {
            return;
        }

        boolean centred = false;
        if (anchor == null) {
            // Without an anchor, an Activity's decor view stands in; any other context has no
            // window to centre on.
            if (!(mContext instanceof Activity)) {
                return;
            }
            anchor = ((Activity) mContext).getWindow().getDecorView();
            centred = true;
        }
        // A popup needs the anchor's window token, which a view not attached to a window lacks, so
        // nothing is shown then.
        if (anchor.getWindowToken() == null) {
            return;
        }

        ScrollView content = buildContent();

        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        // An empty frame falls back to the full display size, so the width cap and the room above
        // and below are never zero from the frame alone.
        if (frame.isEmpty()) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            frame.set(0, 0, dm.widthPixels, dm.heightPixels);
        }

        popup = new PopupWindow(mContext);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(dp(1), Color.LTGRAY);
        background.setCornerRadius(dp(6));
        popup.setBackgroundDrawable(background);
        popup.setContentView(content);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setElevation(dp(8));

        // Width is capped at the frame width while height is left free, so the whole list height
        // is known before a side is chosen.
        content.measure(View.MeasureSpec.makeMeasureSpec(frame.width(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.min(content.getMeasuredWidth(), frame.width());
        int height = content.getMeasuredHeight();
        popup.setWidth(width);

        if (centred) {
            popup.setHeight(Math.min(height, frame.height()));
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            return;
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorTop = location[1];
        int anchorBottom = location[1] + anchor.getHeight();
        int spaceAbove = Math.max(anchorTop - frame.top, 0);
        int spaceBelow = Math.max(frame.bottom - anchorBottom, 0);

        // Example: list 600 px, room 400 below and 300 above; 600 does not fit below, but 400 >=
        // 300, so it goes below, is cut to 400 and scrolls.
        boolean below = height <= spaceBelow || spaceBelow >= spaceAbove;
        if (below) {
            // Zero room below only wins when there is also zero room above; the frame height is
            // then used so the popup is not zero tall.
            height = Math.min(height, spaceBelow > 0 ? spaceBelow : frame.height());
        } else {
            height = Math.min(height, spaceAbove);
        }
        popup.setHeight(height);

        int x = location[0];
        // Example: frame right 1080, width 400, anchor x 900 gives x 680, keeping the right edge
        // inside the frame.
        if (x + width > frame.right) {
            x = frame.right - width;
        }
        if (x < frame.left) {
            x = frame.left;
        }
        // Above the anchor, the popup's bottom edge meets the anchor's top, which is why the
        // clipped height is known before y is derived.
        int y = below ? anchorBottom : anchorTop - height;
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Cleared even when the popup had already closed on its own, so show always makes a new
        // window.
        popup = null;
    }

    private ScrollView buildContent() {
        ScrollView scroll = new ScrollView(mContext);
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, dp(4), 0, dp(4));
        scroll.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The theme's selectable background gives rows pressed feedback; when it resolves to no
        // resource, rows keep no background.
        TypedValue pressed = new TypedValue();
        boolean hasPressed = mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, pressed, true);

        for (int i = 0; i < actionItems.size(); i++) {
            // Copies for the click lambda, so each row reports its own position and item.
            final int pos = i;
            final ActionItem item = actionItems.get(i);

            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(8), dp(16), dp(8));
            row.setMinimumWidth(dp(180));
            row.setClickable(true);
            if (hasPressed && pressed.resourceId != 0) {
                row.setBackgroundResource(pressed.resourceId);
            }

            ImageView icon = new ImageView(mContext);
            icon.setImageDrawable(item.getIcon());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));

            TextView title = new TextView(mContext);
            title.setText(item.getTitle());
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.leftMargin = dp(12);
            row.addView(title, titleParams);

            // The listener is optional; the popup closes on every tap either way.
            row.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(QuickAction.this, pos, item.getActionId());
                }
                dismiss();
            });

            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return scroll;
    }

    /**
     * Converts dp to whole pixels with the current density, rounded to nearest: 8 dp at density
     * 2.0 gives 16.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics()));
    }
}
