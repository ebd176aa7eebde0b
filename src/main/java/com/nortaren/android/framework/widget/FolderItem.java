/*
 * Draws a folder icon as a 2×2 grid holding at most four item views, each sized to half of the
 * inner area minus a 2-pixel gap. onLayout recomputes the four cell origins plus a fifth, off-grid
 * point; the animation code uses that fifth point as the slot for views pushed out of the grid. A
 * drop of selected items first shrinks and fades the drag view toward this icon. The dropped views
 * then scale into the first slots while the existing views slide down or out, and localViewList is
 * trimmed back to four. The shared flag enableTrans and the lists comViewList and localViewList
 * carry state between onDragEvent, refreshView and setAnimation, so the calls must run in that
 * order.
 */
package com.nortaren.android.framework.widget;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * FolderItem layout implement of folder   itemview
 */
public class FolderItem extends ViewGroup {

    private static final int ICONCOUNT = 4;
    private static final int PADDING = 2;
    /**
     * Default durations in milliseconds: sliding existing views between slots, scaling newly
     * dropped views in, and shrinking the drag view.
     */
    private long transPosAniDuration = 400;
    private long comAniDuration = 800;
    private long dragAniDuration = 400;

    /**
     * Number of dropped views being merged, set at the start of refreshView.
     */
    private int comCount;
    private int childHeight;
    private int childWidth;
    /**
     * Number of views actually attached and laid out, always min(localViewList size, ICONCOUNT).
     */
    private int displayViewCount;
    private int localViewCount;

    /**
     * Holds views copied from the drag agent on a drop until refreshView merges them into the
     * front of localViewList.
     */
    private ArrayList<View> comViewList = new ArrayList<View>();
    private ArrayList<View> localViewList = new ArrayList<View>();
    /**
     * Cell origins rebuilt on every layout: indices 0 to 3 are the grid cells and index 4 is the
     * parking point for views pushed out.
     */
    private ArrayList<Point> mPoint = new ArrayList<Point>();


    private final String dragLable = "mDragevent";

    /**
     * Chooses the mode of the next setAnimation call (slide an existing view or scale in a new
     * one); callers set it right before each call.
     */
    boolean enableTrans = true;
    public FolderItemAnimation mFolderItemAnimationListen = null;

    public FolderItem(Context context) {
        super(context);
        setBackgroundDrawable(LoadResource.getResources(context).getDrawable(R.drawable.widgetres_new_foldergg));

    }

    public FolderItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * @param bitmap using for set background
     */
    public void setBackGround(BitmapDrawable bitmap) {
        this.setBackgroundDrawable(bitmap);
    }

    /**
     * @param list using for add itemview for display
     */
    public void addLocalViewList(List<View> list) {
        for (int i = 0; i < list.size(); i++) {
            View child = list.get(i);
            localViewList.add(child);
        }
        // the first views are shown already: add them again from the start
        removeAllViews();

        DisplayView();
    }

    /**
     * @param list using for set itemview for display
     */
    public void setLocalViewList(List<View> list) {
        // Old views are detached only when there were some; the new list may be null or empty, and
        // then the icon shows nothing.
        if (localViewList != null && localViewList.size() != 0) {
            localViewList.clear();
            removeAllViews();
        }
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                View child = list.get(i);
                localViewList.add(child);
            }
        }

        DisplayView();
    }

    /**
     * @param (durationMillis) using for set translate animation duration
     */
    public void setTransPosnAniDuration(long durationMillis) {
        transPosAniDuration = durationMillis;
    }

    /**
     * @param (durationMillis) using for set drag animation duration
     */
    public void setDragAniDuration(long durationMillis) {
        dragAniDuration = durationMillis;
    }

    /*
    *   @param (durationMillis) using for set scale and translate animation duration
    * */
    public void setComAniDuration(long durationMillis) {
        comAniDuration = durationMillis;

    }

    /**
     * remove view from Folderview  not in layoutPosition
     */
    private void removeLocalView() {

        localViewCount = localViewList.size();

        // Index stays fixed at ICONCOUNT while the list shrinks; with six views, entries at index
        // 4 are removed twice until exactly four remain.
        if (localViewCount > ICONCOUNT) {
            int i = ICONCOUNT;
            do {
                View view = localViewList.get(i);
                localViewList.remove(i);
                localViewCount = localViewList.size();
                removeView(view);
            } while (i < localViewCount);
        }

    }

    /**
     * @FolderItemAnimation is used for listening for the change of the animation status
     */
    public void setFolderItemAnimationListen(FolderItemAnimation listen) {
        this.mFolderItemAnimationListen = listen;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Cell size and origins depend on this layout's bounds, so they are recomputed before any
        // child is placed.
        intViewPosition(l, t, r, b);
        final int height = this.childHeight;
        final int cellWidth = this.childWidth;


        // Each child may take up to one cell; AT_MOST lets it be smaller but never larger than the
        // cell.
        int childheightSpec = ViewGroup.getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), 0,
                height);
        int childwidthSpec = ViewGroup.getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST), 0,
                cellWidth);
        // Only the first displayViewCount views are placed, so only slots 0 to 3 are used here.
        for (int i = 0; i < displayViewCount; i++) {
            View child = localViewList.get(i);
            child.measure(childwidthSpec, childheightSpec);
            child.layout(mPoint.get(i).x, mPoint.get(i).y, mPoint.get(i).x
                    + childWidth, mPoint.get(i).y + childHeight);
        }
    }


    /**
     * display the views , every folderItem will display four view at most
     */
    private void DisplayView() {
        localViewCount = localViewList.size();
        displayViewCount = Math.min(localViewCount, ICONCOUNT);
        for (int i = 0; i < displayViewCount; i++) {
            View child = localViewList.get(i);

            // Each child is given this FolderItem's own layout params instead of params of its
            // own.
            child.setLayoutParams(getLayoutParams());
            addView(child);

        }

    }

    /**
     * get the render position  of itemview  in local ViewList
     */
    private void intViewPosition(int l, int t, int r, int b) {
        if (mPoint.size() != 0) {
            mPoint.clear();
        }
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();

        int mRight = r - l;
        int mBottom = b - t;
        // Two cells plus one gap fill the inner width; for a 100-pixel-wide view without padding,
        // childWidth = (100 - 2 - 0 - 0) / 2 = 49.
        childWidth = (mRight - PADDING - paddingLeft - paddingRight) / 2;
        childHeight = (mBottom - PADDING - paddingTop - paddingBottom) / 2;

        // With 49-pixel cells and no padding, the origins are (0,0), (51,0), (0,51), (51,51).
        Point point = new Point(paddingLeft, paddingTop);
        mPoint.add(point);

        point = new Point(paddingLeft + childWidth + PADDING, paddingTop);
        mPoint.add(point);

        point = new Point(paddingLeft, paddingTop + childHeight + PADDING);
        mPoint.add(point);

        point = new Point(paddingLeft + childWidth + PADDING, paddingTop
                + childHeight + PADDING);
        mPoint.add(point);

        // The fifth point is the bottom-right corner of the grid, (100,100) in the example above,
        // where views leaving the grid are moved and hidden.
        point = new Point(paddingLeft + childWidth + PADDING + childWidth,
                paddingTop + childHeight + PADDING + childHeight);
        mPoint.add(point);
    }

    /**
     * Returns copies of only the four grid origins; it needs onLayout to have run first, since
     * mPoint is empty until then.
     */
    public ArrayList<Point> getViewPostion() {
        ArrayList<Point> viewPostion = new ArrayList<Point>();
        for (int i = 0; i < ICONCOUNT; i++) {
            viewPostion.add(i, mPoint.get(i));
        }
        return viewPostion;

    }

    public int getViewWidth() {
        return childWidth;
    }

    public int getViewHeight() {
        return childHeight;
    }

    /**
     * init  list for animation use
     */
    private void initComViewList(List<View> list) {
        for (int i = 0; i < list.size(); i++) {
            View child = list.get(i);
            comViewList.add(child);

        }


    }

    /**
     * update local views  arraylist
     */
    private void updateLocalList() {
        for (int i = 0; i < comCount; i++) {
            View comView = comViewList.get(i);
            // Dropped views are inserted at the front in their drag order, pushing the existing
            // views toward the end of the list.
            localViewList.add(i, comView);

        }
    }

    /**
     * @param event  receive draged event from other folderview
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        Folder parentView = null;
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // A drop is taken only when this icon sits inside a Folder whose own parent is a
                // CheckedViewGroup wrapper.
                parentView = (Folder) getParent();

                if (parentView == null) return false;
                if (!CheckedViewGroup.class.isInstance(parentView
                        .getParent()))
                    return false;

                InteractiveInfoAgent dragControll = (InteractiveInfoAgent) event
                        .getLocalState();
                DragView drag = (DragView) dragControll.getDragView();

                // The selected views are copied into comViewList here and are consumed later by
                // refreshView once the drag-view animation ends.
                dragControll.getSelectViewsCopy(comViewList);
                if (comViewList.size() != 0) {
                    ArrayList<View> list = new ArrayList<View>();
                    ArrayList<Integer> outlist = new ArrayList<Integer>();
                    dragControll.getSelectedViewInfo(list, outlist);

                    // Drops are refused when the enclosing Folder is hidden, or when that Folder
                    // is itself among the dragged items, so a folder cannot be dropped into
                    // itself.
                    if (((View) getParent()).getVisibility()
                            != View.VISIBLE)
                        return false;

                    for (int i = 0; i < list.size(); i++) {
                        if (((CheckedViewGroup) list.get(i))
                                .getContentView() == (View) getParent()) {
                            return false;
                        }
                    }
                }
                // setDragViewAnimation only starts the animation, so the agent's AnimationEnd runs
                // right after it begins and before the shrink completes.
                dragControll.AnimationStart();
                setDragViewAnimation(drag);
                dragControll.AnimationEnd();
                if (parentView != null) {
                    // The selected items are moved into the enclosing Folder.
                    dragControll.moveItemsBetweenFolder(true,null,parentView);
                }

                break;
            case DragEvent.ACTION_DRAG_ENTERED:

                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            case DragEvent.ACTION_DRAG_STARTED:
            // Returning true for these actions keeps this view registered for the rest of the
            // drag, including the drop.
            case DragEvent.ACTION_DRAG_ENDED:

                break;
            case DragEvent.ACTION_DRAG_EXITED:

                break;
            default:
                return false;
        }

        return true;

    }

    /**
     * @param event checks whether the drop carries the folder drag label
     */
    private boolean processDrop(DragEvent event) {
        ClipData data = event.getClipData();

        data.getItemCount();
        data.getItemAt(0);

        ClipDescription desc = data.getDescription();

        return dragLable.equals(desc.getLabel().toString());
    }

    /**
     * @param dragView this view will do animation
     */
    private void setDragViewAnimation(final DragView dragView) {
        AnimationSet animationSet = new AnimationSet(true);
        // The drag view shrinks to nothing and fades out, while the translation below carries it
        // toward this icon's parent.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f,
                0.0f);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(alphaAnimation);
        int[] globalPos = new int[2];
        ((View) getParent()).getLocationOnScreen(globalPos);
        int left = globalPos[0];
        int top = globalPos[1];
        int[] dragPos = new int[2];
        dragView.getLocationOnScreen(dragPos);
        int dragleft = dragPos[0];
        int dragtop = dragPos[1];
        // The offset is the drag view's screen position minus the parent Folder's; for a drag view
        // at (300,500) and a Folder at (100,200), it moves by (-200,-300).
        int xDelta = dragleft - left;
        int yDelta = dragtop - top;
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f,
                -xDelta, 0.0f, -yDelta);
        animationSet.addAnimation(translateAnimation);

        animationSet.setDuration(dragAniDuration);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (mFolderItemAnimationListen != null) {
                    mFolderItemAnimationListen.AnimationStart();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The drag view is hidden once it has shrunk, and only then are the dropped views
                // merged into the grid.
                dragView.setVisibility(DragView.GONE);
                refreshView();

            }
        });
        dragView.startAnimation(animationSet);
    }

    /**
     * refresh  views in this folderItem
     */
    private void refreshView() {
        comCount = comViewList.size();
        int localCount = localViewList.size();
        // With four or more dropped views, every existing view slides to the parking slot and only
        // the first four dropped views take slots 0 to 3.
        if (comCount >= ICONCOUNT) {
            int transcount = Math.min(ICONCOUNT, localViewList.size());
            //move local view from up to down
            for (int i = 0; i < transcount; i++) {
                enableTrans = true;
                if (localCount != 0) {
                    View localView = localViewList.get(i);
                    setAnimation(localView, ICONCOUNT);
                }
            }
            for (int i = 0; i < comCount; i++) {
                View comChild = comViewList.get(i);
                if (i < ICONCOUNT) {
                    enableTrans = false;
                    setAnimation(comChild, i);
                }
            }
        } else if (comCount > 0) {
            // Free cells left after the dropped views take the first slots; with 1 dropped view
            // and 4 existing, indexcount is 3.
            int indexcount = ICONCOUNT - comCount;
            // When everything fits, each existing view shifts down by comCount; for 1 dropped and
            // 2 existing views, they move to slots 1 and 2.
            if (comCount + localCount <= ICONCOUNT) {
                int transcount = Math.min(indexcount, localViewList.size());
                if (indexcount == localViewList.size()) {
                    transcount = indexcount;
                }
                for (int i = 0; i < transcount; i++) {
                    enableTrans = true;
                    if (localCount != 0) {
                        View localView = localViewList.get(i);
                        setAnimation(localView, comCount + i);
                    }
                }
                for (int i = 0; i < comCount; i++) {
                    View comChild = comViewList.get(i);
                    enableTrans = false;
                    setAnimation(comChild, i);
                }
            } else {
                // When there is overflow, existing views that still fit shift by comCount and the
                // rest go to the parking slot; with 1 dropped and 4 existing views, three move to
                // slots 1 to 3 and the last is parked.
                int transcount = Math.min(localViewList.size(), ICONCOUNT);
                for (int i = 0; i < transcount; i++) {
                    enableTrans = true;
                    if (localCount != 0) {
                        View localView = localViewList.get(i);
                        if (i < indexcount) {
                            setAnimation(localView, comCount + i);
                        } else {
                            setAnimation(localView, ICONCOUNT);
                        }
                    }
                }
                for (int i = 0; i < comCount; i++) {
                    View comChild = comViewList.get(i);
                    enableTrans = false;
                    setAnimation(comChild, i);
                }

            }

        }

        // The lists are merged, the drop buffer is emptied for the next drop, and the list is
        // trimmed so that only four views remain.
        updateLocalList();

        comViewList.clear();

        removeLocalView();


    }

    /**
     * @param animation animate  the view for translate or scale
     */

    private void setAnimation(final View v, final int index) {
        // Slides a view already in the grid from its current bounds to slot index.
        if (enableTrans) {

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0, mPoint.get(index).x - v.getLeft(), 0, mPoint.get(index).y
                    - v.getTop());
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation only moved the drawing, so the real bounds are set afterwards;
                    // a view sent to slot ICONCOUNT is also made invisible there.
                    v.clearAnimation();
                    if (index == ICONCOUNT) {
                        v.setVisibility(View.INVISIBLE);
                    }
                    v.setLeft(mPoint.get(index).x);
                    v.setRight(mPoint.get(index).x + childWidth);

                    v.setTop(mPoint.get(index).y);
                    v.setBottom(mPoint.get(index).y + childHeight);
                }
            });
            translateAnimation.setDuration(transPosAniDuration);
            v.startAnimation(translateAnimation);


        } else {
            // A newly dropped view has not been measured by this grid, so it is measured to cell
            // size before being laid out.
            int childheightSpec = ViewGroup.getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST),
                    0, childHeight);
            int childwidthSpec = ViewGroup.getChildMeasureSpec(MeasureSpec
                    .makeMeasureSpec(childWidth, MeasureSpec.AT_MOST), 0, childWidth);

            v.measure(childwidthSpec, childheightSpec);

            // The view grows from zero size at its own top-left corner while moving in from this
            // icon's origin, so it appears to expand out of the top-left of the icon.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f,
                    0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    -mPoint.get(index).x, 0, -mPoint.get(index).y, 0);
            animationSet.addAnimation(translateAnimation);

            animationSet.setDuration(comAniDuration);
            animationSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {


                    if (mFolderItemAnimationListen != null) {

                        // The listener's AnimationEnd fires once for each dropped view that scales
                        // in, not once for the whole drop.
                        mFolderItemAnimationListen.AnimationEnd();
                    }

                }
            });

            translateAnimation.setFillEnabled(true);
            translateAnimation.setFillAfter(true);
            // Dropped views become children here and are laid out directly in their target cell,
            // so the next onLayout finds them already attached.
            addView(v);
            v.layout(mPoint.get(index).x, mPoint.get(index).y, mPoint.get(index).x
                    + childWidth, mPoint.get(index).y + childHeight);
            v.startAnimation(animationSet);


        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

    }

    public interface FolderItemAnimation {
        /**
         * called when the animation ends
         */
        public void AnimationEnd();

        /**
         * called when the animation starts
         */
        public void AnimationStart();

    }
}
