/*
 * Stand-in for the android-wheel listener (kankan.wheel.widget.OnWheelChangedListener).
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
