package in.zalnetra.notesremindersandalarms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar used as a slider: letting go of the thumb at the end calls handleSlide(), letting go
 * short of it puts the thumb back at the start.
 */
public class SlideButton extends SeekBar {
    private SlideButtonListener listener;

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideButtonListener(SlideButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (getProgress() >= getMax() && listener != null) {
                listener.handleSlide();
            } else {
                setProgress(0);
            }
        }
        return handled;
    }

    public interface SlideButtonListener {
        void handleSlide();
    }
}
