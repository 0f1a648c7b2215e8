/*
 * Stand-in for the android-wheel array adapter (kankan.wheel.widget.adapters.ArrayWheelAdapter): the
 * items a wheel shows, as text.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /**
     * A bad index throws here; the library's adapter returns null instead.
     */
    public CharSequence getItemText(int index) {
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
