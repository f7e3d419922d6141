package com.brivivel.android.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brivivel.android.app.model.features.items.Booth;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.List;

/**
 * The map image with its booths drawn over it; the picked and the fixed booth stand out. A single
 * tap picks the booth under it, or cancels the selection where there is none.
 */
public class InteractiveMapView extends SubsamplingScaleImageView {

    public interface BoothSelectionListener {
        void onBoothClick(Booth booth);

        void onCancelSelection();
    }

    private final Paint mBoothPaint = new Paint();
    private final Paint mPickedPaint = new Paint();
    private final GestureDetector mTapDetector;

    private List<Booth> mBooths;
    private BoothSelectionListener mListener;
    private String mFixedBoothId;
    private String mPickedBoothId;
    private Booth mCenteredBooth;
    private int mVisibleBottom;
    private boolean mKeepFocus;

    public InteractiveMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // lets a booth near the image edge still be moved to the middle of the visible part
        setPanLimit(PAN_LIMIT_CENTER);
        mBoothPaint.setColor(0x553F51B5);
        mPickedPaint.setColor(0x99FF9800);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!isReady()) return false;
                Booth booth = boothAt(viewToSourceCoord(e.getX(), e.getY()));
                mPickedBoothId = booth == null ? null : booth.id;
                invalidate();
                if (booth == null) {
                    // no booth is held, so a resize while the panel hides picks none again
                    mCenteredBooth = null;
                    mListener.onCancelSelection();
                } else {
                    mListener.onBoothClick(booth);
                }
                return true;
            }
        });
    }

    public void setBooths(List<Booth> booths) {
        mBooths = booths;
        invalidate();
    }

    public void setBoothSelectionListener(BoothSelectionListener listener) {
        mListener = listener;
    }

    /**
     * That booth stays highlighted as picked.
     */
    public void setFixedBooth(String boothId) {
        mFixedBoothId = boothId;
        invalidate();
    }

    /**
     * Moves the booth's centre, at the current scale, to the middle of the part of the view that
     * shows above visibleBottom, and picks it. A null booth does nothing.
     */
    public void centerOnBooth(Booth booth, int visibleBottom) {
        if (booth == null) return;
        mCenteredBooth = booth;
        mVisibleBottom = visibleBottom;
        mPickedBoothId = booth.id;
        if (!isReady()) return;

        // visibleBottom is in the sliding layout's coordinates, where the panel's parallax moves
        // this view's parent: the part shown runs from max(0, -top) to visibleBottom - top
        View parent = (View) getParent();
        float top = getTop() + parent.getTop() + parent.getTranslationY();
        float middle = (Math.max(0, -top) + visibleBottom - top) / 2;
        float scale = getScale();
        setScaleAndCenter(scale, new PointF(booth.x + booth.width / 2f,
                booth.y + booth.height / 2f + (getHeight() / 2f - middle) / scale));
    }

    /**
     * While set, size changes re-centre the booth last centred.
     */
    public void setKeepFocusOnBooth() {
        mKeepFocus = true;
    }

    public void clearKeepFocusOnBooth() {
        mKeepFocus = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mKeepFocus) centerOnBooth(mCenteredBooth, mVisibleBottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady() || mBooths == null) return;

        for (Booth booth : mBooths) {
            PointF topLeft = sourceToViewCoord(booth.x, booth.y);
            PointF bottomRight = sourceToViewCoord(booth.x + booth.width, booth.y + booth.height);
            boolean picked = booth.id.equals(mPickedBoothId) || booth.id.equals(mFixedBoothId);
            canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y,
                    picked ? mPickedPaint : mBoothPaint);
        }
    }

    private Booth boothAt(PointF point) {
        if (mBooths != null) {
            for (Booth booth : mBooths) {
                if (point.x >= booth.x && point.x < booth.x + booth.width
                        && point.y >= booth.y && point.y < booth.y + booth.height) {
                    return booth;
                }
            }
        }
        return null;
    }
}
