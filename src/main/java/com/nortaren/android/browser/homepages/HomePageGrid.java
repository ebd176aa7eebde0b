/*
 * A GridView of home-page tiles in which a long press picks up a tile and dragging it reorders the
 * grid, with neighbouring tiles sliding aside and the adapter told of each move. A long click
 * starts a drag through the DragController and hides the pressed tile. onDragOver maps the drag
 * view's centre to a child position and arms a short alarm whose handler, realReplace, slides the
 * tiles between the old and new destination and commits the shift to QuickAccessPageAdapter when
 * the slide ends. Dragging near the top or bottom edge starts a self-reposting smooth scroll.
 * Positions queued in mDeletePositon are animated into their new slots on the next layout pass
 * when mDodeleteAnimation is set, and setDragController must run before any long click because
 * onItemLongClick starts the drag through it.
 */
package com.nortaren.android.browser.homepages;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both drag source and drop target, so a drag both starts and ends inside this grid.
 */
public class HomePageGrid extends GridView
        implements DropTarget, DragSource, DragController.DragListener,
        AdapterView.OnItemLongClickListener {

    private static String TAG = "HomePageGrid";
    /**
     * Column counts are chosen from the current orientation in the constructor and again in
     * onConfigurationChanged.
     */
    public static final int COLUMN_COUNT_PORT = 4;
    public static final int COLUMN_COUNT_LAND = 6;
    private Context mContext;
    private boolean mEditMode = false;
    private DragController mDragController;
    /**
     * Holds the drag view's visual centre in grid-local pixels, not a row and column index.
     */
    private int[] mTargetCell = new int[2];
    /**
     * Reset to -1,-1 on drag enter and set to the centre point each time the target position
     * changes.
     */
    private int[] mPreviousTargetCell = new int[2];
    private int[] mLocation = new int[2];
    /**
     * Adapter position of the dragged item's data after the last committed reorder; onAnimationEnd
     * in realReplace moves it to mDragPostionDes.
     */
    public int mDragPostionSrc = INVALID_POSITION;
    /**
     * Slot the dragged item currently occupies on screen; realReplace moves it to the newest
     * target before the adapter is updated.
     */
    public int mDragPostionDes = INVALID_POSITION;
    /**
     * Position under the drag centre most recently seen by onDragOver, consumed by realReplace
     * when the alarm fires.
     */
    int mDragPostionLast = INVALID_POSITION;// this is for reorder
    boolean mDragging;
    private Rect mTempRect = new Rect();
    /**
     * While true, updateScroll keeps scrolling and reposting itself; onDragEnd and the stop checks
     * clear it.
     */
    private boolean mAutoScroll = false;
    private boolean mAutoScrollUp;
    /**
     * Marks that onDragOver started an auto-scroll session, so it only checks whether to stop
     * rather than start another.
     */
    private boolean mDoAutoScroll = false;
    /**
     * Set while a reorder or delete slide runs; it blocks new targets in onDragOver and new long
     * clicks.
     */
    boolean mDoAnimation = false;
    /**
     * Set by onDrop; it stops target tracking, and the adapter refresh runs when the running slide
     * ends.
     */
    boolean mDoDrop = false;
    View mDragView;
    /**
     * Adapter positions whose removal should be animated; doDeleteAnimation drains it smallest
     * first.
     */
    List<Integer> mDeletePositon = new ArrayList<Integer>();
    List<Integer> mMovePositions = new ArrayList<Integer>();
    boolean mUpdating = false;
    /**
     * When true, the next layoutChildren clears it and runs doDeleteAnimation once.
     */
    public boolean mDodeleteAnimation = false;
    /**
     * Filled lazily from getAdapter() on first use, so the adapter must be a
     * QuickAccessPageAdapter.
     */
    private QuickAccessPageAdapter mBrowserHomepagesAdapter;

    // animation
    private int mStart;
    /**
     * With mStart, the inclusive range of positions that shifted by one slot, passed with
     * mMoveForward to updatePosition when the slide ends.
     */
    private int mEnd;
    private boolean mMoveForward;
    private final static int ANIMATION_DURATION = 200;

    /**
     * Milliseconds per scroll step and between reposts; with AUTOSTEP this scrolls about 10 px
     * every 30 ms.
     */
    private final static int AUTOTIME = 30;
    private final static int AUTOSTEP = 10;

    /**
     * Pixel band at the top and bottom of the grid within which a drag triggers auto-scroll.
     */
    private final static int AUTODISTANCE = 100;

    /**
     * Each new target cancels and re-arms this alarm, so realReplace runs only once the drag rests
     * 50 ms on one slot.
     */
    private Alarm mReorderAlarm = new Alarm();
    boolean mDoGesture = false;
    Alarm.OnAlarmListener mReorderAlarmListener = new Alarm.OnAlarmListener() {

        @Override
        public void onAlarm(Alarm alarm) {
            realReplace();
        }

    };

    /**
     * Repeats through updateScroll, which posts this runnable again after AUTOTIME while scrolling
     * continues.
     */
    Runnable mUpdateScroll = new Runnable() {
        @Override
        public void run() {
            updateScroll();
        }

    };

    /**
     * Sizes cells from density and centres the columns with equal side padding; e.g. density 2 and
     * 1080 px portrait give 160 px cells, 4 × 160 = 640, and padding (1080 − 640) / 2 = 220.
     */
    public HomePageGrid(Context context) {
        super(context);
        mContext = context;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        float width = metrics.widthPixels;

        int widthCell = (int) (80 * density);
        int heightCell = (int) (84 * density);

        setColumnWidth(widthCell);

        int paddingx = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setNumColumns(COLUMN_COUNT_LAND);
            paddingx = (int) (width - widthCell * COLUMN_COUNT_LAND) / 2;
        } else {
            setNumColumns(COLUMN_COUNT_PORT);
            paddingx = (int) (width - widthCell * COLUMN_COUNT_PORT) / 2;
        }

        setPadding(paddingx, 0, paddingx, 0);

        setFocusable(true);
        setFocusableInTouchMode(true);
        // A fully transparent selector, so pressed or focused tiles show no highlight.
        setSelector(new ColorDrawable(0));
        setVerticalFadingEdgeEnabled(true);
        setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        setScrollBarStyle(GridView.SCROLLBARS_INSIDE_INSET);
        setDrawSelectorOnTop(true);

        // Long click is the only entry into dragging.
        setOnItemLongClickListener(this);

    }

    /**
     * Reapplies the column count and padding for the new orientation; an orientation that is
     * neither landscape nor portrait gets 4 columns and zero padding.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Fill-after translations would otherwise leave tiles drawn at offsets taken from the old
        // layout.
        if (mEditMode) {
            // when screen rotation cancel all item animation before
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.clearAnimation();
            }
        }

        int orientation = newConfig.orientation;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float width = metrics.widthPixels;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int widthCell = (int) (80 * density);

        int paddingx = 0;
        int column = COLUMN_COUNT_PORT;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            column = COLUMN_COUNT_LAND;
            paddingx = (int) (width - widthCell * column) / 2;

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            paddingx = (int) (width - widthCell * column) / 2;

        }
        setNumColumns(column);
        setPadding(paddingx, 0, paddingx, 0);

    }

    public void setEditMode(boolean editMode) {

        mEditMode = editMode;
    }

    public boolean getEditMode() {

        return mEditMode;
    }

    /**
     * Registers this grid with the controller both as a drop target and as a drag listener.
     */
    public void setDragController(DragController dragger) {
        mDragController = dragger;
        mDragController.addDropTarget(this);
        mDragController.addDragListener(this);

    }

    /**
     * Slides every tile between the current destination and the newest target one slot toward the
     * vacated slot, then moves the destination to the target. E.g. destination 2 and target 5:
     * tiles 3..5 slide back one slot, mStart=3, mEnd=5, mMoveForward=false, destination becomes 5.
     */
    public void realReplace() {

        mReorderAlarm.cancelAlarm();

        mMovePositions.clear();

        getLocationOnScreen(mLocation);

        // do animations
        int pos = mDragPostionLast;

        // INVALID_POSITION is -1, so this returns while no target has been recorded.
        if (pos < 0 || pos > getAdapter().getCount()) {
            return;
        }

        // One-slot holder through which setAnimation hands back the last animation it built; only
        // that one gets the listener, so the end callback fires once per batch.
        TranslateAnimation[] outAnimation = new TranslateAnimation[1];

        if (pos < mDragPostionDes) {
            // if drag to next pocion, theprevious postion child do
            // translate animation to previous position
            for (int i = pos; i < mDragPostionDes; i++) {

                setAnimation(i, i + 1, outAnimation);
            }
            mStart = pos;
            mEnd = mDragPostionDes - 1;
            mMoveForward = true;
            mDragPostionDes = pos;// change the destination position to cur
                                  // position

        } else if (pos > mDragPostionDes) {
            // if drag to pre pocion, theprevious postion child do
            // translate animation to next position
            for (int i = mDragPostionDes + 1; i <= pos; i++) {

                setAnimation(i, i - 1, outAnimation);

            }
            mStart = mDragPostionDes + 1;
            mEnd = pos;
            mMoveForward = false;
            mDragPostionDes = pos;// change the destination position to cur
                                  // position
        }

        Log.i(TAG, "mStart = " + mStart + ",mEnd = " + mEnd);

        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mDoAnimation = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Log.i(TAG, "onAnimationEnd,mStart = " + mStart + ",mEnd = "
                        + mEnd);

                // Skips the adapter update when the destination is back at the source, so a drag
                // that returns home changes no data.
                if (mDragPostionSrc != mDragPostionDes) {
                    ((QuickAccessPageAdapter) getAdapter()).updatePosition(
                            mStart, mEnd, mMoveForward);
                }

                mDragPostionSrc = mDragPostionDes;

                mDoAnimation = false;

                // A drop that came in during the slide triggers the data refresh here instead.
                if (mDoDrop) {
                    mDoDrop = false;
                    ((QuickAccessPageAdapter) getAdapter())
                            .notifyDataSetChanged();
                }

            }

        };

        // When none of the affected tiles is on screen, no listener is attached and this call does
        // not update the adapter.
        if (outAnimation[0] != null) {
            outAnimation[0].setAnimationListener(listener);
        }

    }

    // do animation when reorder
    private void setAnimation(int outPosition, int inPositon,
            TranslateAnimation[] outAnimation) {

        // Converts adapter positions to child indexes; positions outside the visible range give
        // null and are skipped.
        View outView = getChildAt(outPosition - getFirstVisiblePosition());
        View inView = getChildAt(inPositon - getFirstVisiblePosition());

        if (outView != null && inView != null) {

            int length_x = inView.getLeft() - outView.getLeft();
            int length_y = inView.getTop() - outView.getTop();
            // Moves the tile from its own slot by the offset to its neighbour; fill-after keeps it
            // drawn there until the adapter refresh lays the grid out again.
            outAnimation[0] = new TranslateAnimation(0, length_x, 0, length_y);

            outAnimation[0].setDuration(ANIMATION_DURATION);
            outAnimation[0].setFillAfter(true);

            outView.startAnimation(outAnimation[0]);

        }
        if (mBrowserHomepagesAdapter == null) {
            mBrowserHomepagesAdapter = (QuickAccessPageAdapter) getAdapter();
        }

    }

    // do animation when reorder
    private void setAnimationSrc(int outPosition, int inPositon) {

        View outView = getChildAt(outPosition - getFirstVisiblePosition());
        View inView = getChildAt(inPositon - getFirstVisiblePosition());

        if (outView != null && inView != null) {

            int length_x = inView.getLeft() - outView.getLeft();
            int length_y = inView.getTop() - outView.getTop();

        }

    }

    /**
     * Animates the tiles that closed up after removals from their old slots. minus counts removals
     * passed so far. E.g. removals {2,5}: tiles 2..3 come from 3..4 (shift 1), then tiles from 4
     * to the last visible come from two slots later (shift 2).
     */
    public void doDeleteAnimation() {

        Log.i(TAG, "doDeleteAnimation");

        if (mDeletePositon.size() > 0) {

            TranslateAnimation[] outAnimation = new TranslateAnimation[1];

            int ref = getMinDeletePositon();
            int minus = 0;

            int cur, next;
            do {
                cur = ref - minus;

                // Fetches the next removal before the range is drawn; -1 means none remain and the
                // range runs to the last visible child.
                ref = getMinDeletePositon();
                if (ref >= 0) {
                    next = ref - minus - 1;
                } else {
                    // last one
                    next = getChildCount() + getFirstVisiblePosition();
                }

                minus++;

                for (int i = cur; i < next; i++) {
                    setAnimationDel(i, i + minus, outAnimation);
                }

            } while (ref >= 0);

            mDeletePositon.clear();

            Animation.AnimationListener listener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mDoAnimation = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mDoAnimation = false;
                    mDodeleteAnimation = false;
                }

            };

            if (outAnimation[0] != null) {
                outAnimation[0].setAnimationListener(listener);
            }

        }

    }

    // do animation when delete
    private void setAnimationDel(int outPosition, int inPositon,
            TranslateAnimation[] outAnimation) {

        // Starts the tile at its old slot and slides it to its current one. The offset is the row
        // and column difference times the tile size plus 10; with 4 columns, slot 3 coming from
        // slot 4 starts one row down and three columns left.
        View outView = getChildAt(outPosition - getFirstVisiblePosition());

        if (outView != null) {

            int wei = outView.getWidth() + 10;
            int hei = outView.getHeight() + 10;

            int row = (inPositon - getFirstVisiblePosition()) / getNumColumns()
                    - (outPosition - getFirstVisiblePosition()) / getNumColumns();

            int colunm = (inPositon - getFirstVisiblePosition()) % getNumColumns()
                    - (outPosition - getFirstVisiblePosition()) % getNumColumns();

            int length_x = wei * colunm;
            int length_y = hei * row;

            outAnimation[0] = new TranslateAnimation(length_x, 0, length_y, 0);

            outAnimation[0].setDuration(ANIMATION_DURATION);
            outAnimation[0].setFillAfter(true);

            outView.startAnimation(outAnimation[0]);

        }

    }

    /**
     * Removes and returns the smallest queued position, or -1 when the list is empty; duplicate
     * values come back one at a time.
     */
    private int getMinDeletePositon() {

        int min = -1;
        int size = mDeletePositon.size();
        int postion = -1;

        for (int i = 0; i < size; i++) {
            if (min == -1
                || mDeletePositon.get(i) < min) {

                min = mDeletePositon.get(i);
                postion = i;
            }
        }

        if (postion >= 0) {
            mDeletePositon.remove(postion);
        }

        return min;
    }

    /**
     * Stops when scrolling up and the first item sits at screen top, or when scrolling down and
     * the last or second-to-last item is visible with its bottom plus bottom padding at the grid's
     * height. Otherwise it takes one step and reposts itself; it reads child 0, so the grid must
     * have children.
     */
    private void updateScroll() {
        int[] top = new int[2];
        getChildAt(0).getLocationOnScreen(top);

        if ((mAutoScrollUp
                && getFirstVisiblePosition() == 0 && top[1] == 0)
                || (!mAutoScrollUp && (getAdapter().getCount() - 1 == getLastVisiblePosition() || getAdapter()
                .getCount() - 2 == getLastVisiblePosition())
                && getPaddingBottom() + getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() == getHeight())) {
            mAutoScroll = false;
        }

        if (mAutoScroll) {

            if (mAutoScrollUp) {
                smoothScrollBy(-AUTOSTEP, AUTOTIME);
            } else {
                smoothScrollBy(AUTOSTEP, AUTOTIME);
            }

            postDelayed(mUpdateScroll, AUTOTIME);
        }

    }

    /**
     * Both flags are set, so the loop runs and onDragOver switches to watching for the stop
     * condition.
     */
    private void doUpdateScroll(boolean up) {

        mAutoScroll = true;
        mDoAutoScroll = true;
        mAutoScrollUp = up;

        updateScroll();
    }

    /**
     * Runs the delete slide after the superclass layout, so the tiles already stand in their new
     * slots and animate in from their old ones.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        if (mDodeleteAnimation) {
            mDodeleteAnimation = false;
            doDeleteAnimation();
        }

    }

    /**
     * Replaces the parent's height limit with a very large AT_MOST spec, so GridView measures a
     * height covering all of its rows.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeightSize = (1 << 29) - 1;

        int measureMode = MeasureSpec.AT_MOST;

        int measureSpec = MeasureSpec.makeMeasureSpec(measuredHeightSize,
                measureMode);

        super.onMeasure(widthMeasureSpec, measureSpec);

    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean success) {

    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    /**
     * Cancels any pending reorder, ends the scroll session, and shows the tile hidden at drag
     * start again.
     */
    @Override
    public void onDrop(DragObject dragObject) {

        mReorderAlarm.cancelAlarm();

        mDoAutoScroll = false;

        if (mDragView != null) {
            mDragView.setVisibility(View.VISIBLE);
            mDragView = null;
        }

        mDoDrop = true;

    }

    @Override
    public void onDragEnter(DragObject dragObject) {

        mPreviousTargetCell[0] = -1;
        mPreviousTargetCell[1] = -1;

    }

    /**
     * y is the drag view's top relative to the grid. Auto-scroll starts upward when content is
     * scrolled past the top padding and y ≤ 100, and downward when within 100 px of the bottom
     * (height 1000 and y 950 give 50). It stops once the top is reached or the drag leaves both
     * bands.
     */
    @Override
    public void onDragOver(DragObject d) {
        getLocationOnScreen(mLocation);

        int[] bottom = new int[2];
        int[] top = new int[2];
        int[] dragViewLoc = new int[2];

        d.dragView.getLocationOnScreen(dragViewLoc);
        int y = dragViewLoc[1] - mLocation[1];
        int paddingTop = getPaddingTop();

        getChildAt(0).getLocationOnScreen(top);
        getChildAt(getChildCount() - 1).getLocationOnScreen(bottom);

        if (mDoAutoScroll) {
            if (top[1] >= mLocation[1] + paddingTop
                    || (y > AUTODISTANCE && (getHeight() + mLocation[1] - y) > AUTODISTANCE)) {
                mAutoScroll = false;
                mDoAutoScroll = false;
            }
        } else {

            if (top[1] < mLocation[1] + paddingTop && y <= AUTODISTANCE) {
                doUpdateScroll(true);
            } else if (getHeight() - y <= AUTODISTANCE) {
                doUpdateScroll(false);
            }

        }

        // Targets are tracked only while no scroll, slide or drop is in progress, so the slots
        // under the finger are stable.
        if (!mAutoScroll && !mDoAnimation && !mDoDrop) {

            // Passing the grid's screen location as the offset makes the centre grid-local, the
            // same space getHitRect uses.
            float[] r = getDragViewVisualCenter(dragViewLoc[0], dragViewLoc[1],
                    mLocation[0], mLocation[1], d.dragView, null);

            mTargetCell[0] = (int) r[0];
            mTargetCell[1] = (int) r[1];

            getLocationOnScreen(mLocation);

            int position = getItemForPosition(mTargetCell[0], mTargetCell[1]);
            Log.i(TAG, "onDragOver:" + position);

            // A centre over the gaps between tiles gives -1 and leaves the last target unchanged.
            if (position >= 0) {

                if (mDragPostionLast != position) {

                    mDragPostionLast = position;

                    mReorderAlarm.cancelAlarm();
                    // do reorder, update gridview and data
                    mReorderAlarm.setOnAlarmListener(mReorderAlarmListener);
                    mReorderAlarm.setAlarm(50);

                    mPreviousTargetCell[0] = mTargetCell[0];
                    mPreviousTargetCell[1] = mTargetCell[1];

                }

            }

        }

    }

    /**
     * Hit rects are in this grid's coordinates; returns the adapter position of the hit child, or
     * -1.
     */
    private int getItemForPosition(int x, int y) {
        final Rect frame = mTempRect;
        final int count = getChildCount();
        // Take the last previously visible Views and see if they contain the
        // touch point.
        for (int i = count - 1; i >= 0; i--) {
            final View view = getChildAt(i);

            view.getHitRect(frame);

            if (frame.contains(x, y)) {
                return getFirstVisiblePosition() + i;
            }

        }
        return -1;
    }

    /**
     * Reuses recycle when one is given; the centre is the offset corner shifted by half the drag
     * region's size.
     */
    private float[] getDragViewVisualCenter(int x, int y, int xOffset,
            int yOffset, DragView dragView, float[] recycle) {
        float res[];
        if (recycle == null) {
            res = new float[2];
        } else {
            res = recycle;
        }

        int left = x - xOffset;
        int top = y - yOffset;

        // In order to find the visual center, we shift by half the dragRect
        res[0] = left + dragView.getDragRegion().width() / 2;
        res[1] = top + dragView.getDragRegion().height() / 2;

        return res;
    }

    /**
     * Adds the descendant's offset and each ancestor's offset less its scroll, up to this grid or
     * the first non-View parent, rounding into coord; the returned scale is always 1.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {

        float scale = 1.0f;
        float[] pt = { coord[0], coord[1] };

        pt[0] += descendant.getLeft();
        pt[1] += descendant.getTop();

        ViewParent viewParent = descendant.getParent();
        while (viewParent instanceof View && viewParent != this) {
            final View view = (View) viewParent;

            pt[0] += (view.getLeft() - view.getScrollX());
            pt[1] += (view.getTop() - view.getScrollY());

            viewParent = view.getParent();
        }

        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    @Override
    public void onDragExit(DragObject dragObject) {

    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        return null;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return true;
    }

    /**
     * Passes this grid as its own descendant, so the loop never meets it and sums offsets up to
     * the root of the hierarchy.
     */
    @Override
    public void getLocationInDragLayer(int[] loc) {
        loc[0] = 0;
        loc[1] = 0;
        getDescendantCoordRelativeToSelf(this, loc);

    }

    /**
     * Starts a drag only in quick-access mode, with no slide running and a valid position; all
     * three positions begin at the pressed slot, and returning true consumes the long click.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
            long arg3) {

        boolean result = false;
        if (((QuickAccessPageAdapter) getAdapter()).mQuickAccess) {

            if (!mDoAnimation && position >= 0
                    && position <= getAdapter().getCount() - 1) {

                mDoAnimation = false;
                mDoDrop = false;

                mDragPostionLast = position;
                mDragPostionDes = position;
                mDragPostionSrc = position;

                mDragController.startDrag(view, this, null, DragController.DRAG_ACTION_COPY);

                view.clearAnimation();

                // The real tile is hidden while the drag view stands in for it; onDrop shows it
                // again through mDragView.
                view.setVisibility(INVISIBLE);
                mDragView = view;

                result = true;

            }
        }

        return result;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        mDragging = true;
    }

    /**
     * The adapter refresh rebinds every tile, which also clears the fill-after offsets left by the
     * slides.
     */
    @Override
    public void onDragEnd() {

        mDragging = false;
        mAutoScroll = false;

        if (mBrowserHomepagesAdapter == null) {
            mBrowserHomepagesAdapter = (QuickAccessPageAdapter) getAdapter();
        }
        mBrowserHomepagesAdapter.notifyDataSetChanged();

        // otherwise positions are reset when the animation finishes
        if (!mDoAnimation) {
            mDragPostionDes = INVALID_POSITION;
            mDragPostionSrc = INVALID_POSITION;
        }

    }
}
