/*
 * Stand-in for the android-wheel picker (kankan.wheel.widget.WheelView): a scroll wheel (built on
 * the platform NumberPicker) that shows its adapter's items, starts at item 0 and reports every change
 * of the current item to its changing listeners, on the main thread.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The library's WheelView extends View, draws its own items and offers setCurrentItem and
 * getCurrentItem; this one extends NumberPicker and has neither method.
 */
public class WheelView extends NumberPicker {

    private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mListeners)) {
                    listener.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = adapter.getItemText(i).toString();
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, count - 1));
        setDisplayedValues(count > 0 ? texts : null);
        setValue(0);
        setWrapSelectorWheel(false);
    }
}
