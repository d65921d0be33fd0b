/*
 * Vertical picker that draws adapter item views centered on currentItem, with neighbours stacked
 * above and below at a fixed item height. Item views come from the adapter once per index and stay
 * in itemViews until the adapter is replaced, and the item height is measured lazily from item 0.
 * A drag adds to scrollOffset, and each half item crossed steps currentItem through
 * setCurrentItem, which notifies change listeners. Lifting the finger drops the remaining offset,
 * so the current item snaps back to the center without animation.
 */
package com.torritro.shop.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 显示当前项及上下各visibleItems/2项, 上下拖动切换当前项.
 */
public class WheelView extends View {
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private int itemHeight = 0;
    /**
     * Pixel shift of all items during a drag, kept within plus or minus half an item height.
     */
    private float scrollOffset = 0;
    private float lastTouchY;
    private final SparseArray<View> itemViews = new SparseArray<View>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // onMeasure's height depends on this count.
        requestLayout();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        adapter = viewAdapter;
        // The cached views and height belong to the old adapter, so they are rebuilt from the new
        // one.
        itemViews.clear();
        itemHeight = 0;
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            // Clamped directly, with no change callbacks. A current index of 30 with a new 28-item
            // adapter becomes 27, and an empty adapter gives 0.
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter != null) {
            // With 12 items, 20 becomes 11. With no items the upper bound is -1, and the next line
            // lifts the index to 0.
            index = Math.min(index, adapter.getItemsCount() - 1);
        }
        index = Math.max(index, 0);
        // Listeners are told only about real changes, with the old value first.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            // No convertView or parent is passed, so each index is inflated once and then reused
            // from the cache.
            view = adapter.getItem(index, null, null);
            itemViews.put(index, view);
        }
        return view;
    }

    private int getItemHeight() {
        if (itemHeight == 0) {
            if (adapter != null && adapter.getItemsCount() > 0) {
                View view = getItemView(0);
                // Before layout, getWidth() is 0, so the width bound is kept at 1 or more; the
                // height is left for the item to choose.
                view.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
            if (itemHeight == 0) {
                // Used when there are no items or item 0 measures 0 tall; at density 2 this gives
                // 80 px.
                itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, 80 px items with 5 visible give 400 px, unless the parent fixes the height
        // exactly.
        int height = getItemHeight() * visibleItems;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int h = getItemHeight();
        // Top of the centered slot: with a height of 400 and h of 80 it is 160.
        int centerTop = (getHeight() - h) / 2;
        // One extra item on each side is drawn so items sliding in during a drag appear. With 5
        // visible and current item 7, indices 4 to 10 are drawn.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= adapter.getItemsCount()) {
                continue;
            }
            View view = getItemView(i);
            // Each item is forced to the wheel's width and the item height before it is drawn.
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, getWidth(), h);
            canvas.save();
            // Item i sits (i - currentItem) slots from the center. With the numbers above, item 6
            // is drawn at 80 px plus the offset.
            canvas.translate(0, centerTop + (i - currentItem) * h + scrollOffset);
            view.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled wheel or one without an adapter pass touches on.
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                scrollOffset = 0;
                if (getParent() != null) {
                    // Keeps a parent scroll container from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // With h of 80, an offset of 100 passes 40, so the previous item becomes current
                // and the offset drops to 20. Dragging down gives a positive offset, which moves
                // toward index 0.
                int h = getItemHeight();
                // 拖过半项即切换, 到两端后不再移动
                while (scrollOffset > h / 2f && currentItem > 0) {
                    scrollOffset -= h;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset < -h / 2f && currentItem < adapter.getItemsCount() - 1) {
                    scrollOffset += h;
                    setCurrentItem(currentItem + 1);
                }
                // At either end the loops stop, so this caps the overshoot at half an item.
                scrollOffset = Math.max(-h / 2f, Math.min(h / 2f, scrollOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no fling or settle animation, so the wheel rests exactly on
                // currentItem.
                scrollOffset = 0;
                invalidate();
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what makes this view receive the MOVE and UP events that
        // follow.
        return true;
    }
}
