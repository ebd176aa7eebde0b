/*
 * Drives page-turn animations over an ordered list of page units, both for finger drags and for
 * flips of several pages started in code. A drag comes in through userFlipPage, which picks a
 * direction and the current and adjacent page views, turns drag distance into a completion rate
 * from 0 to 1 and steps the StepAnimations. userFlipEnd then hands over to the handleAutoRestore
 * loop, which either finishes the turn or rolls it back. startAutoFlipPage instead runs the
 * handleAutoFlip state machine one page at a time. Both paths share mCompletionRate, the page view
 * fields and mFlipState, and finish through shiftNextToCurrntTask or shiftPreToCurrntTask, which
 * move the current page or unit and notify OnFlipPageListener. While an animation holds FREEZING,
 * new drags are ignored.
 */
package com.nortaren.android.framework.widget;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.nortaren.android.framework.widget.Animation.StepAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面翻转管理器 用户管理翻页效果，一次翻页过程只有一个进行操作
 * 
 * 
 */
public class FlipPageManager {

	/** 翻页至上一页 */
	public static final int FLIP_TO_PRE = 2;
	/** 翻页至下一页 */
	public static final int FLIP_TO_NEXT = 1;

	/** 无翻页状况，处于静止状态 */
	public static final int FLIP_STATE_IDLE = 1;
	/** 翻页开始 */
	public static final int FLIP_STATE_ING = 2;
	/** 翻页结束 */
	public static final int FLIP_STATE_END = 3;
	/** 翻页重新开始 */
	public static final int FLIP_STATE_RE_ING = 4;
	/** 翻页冻结状态 */
	public static final int FLIP_STATE_FREEZING = 5;

	/** 用户翻页结束 */
	static final int USER_FLIP_END = 2;
	/** 用户翻页开始未进行流程操作 **/
	static final int USER_FLIP_START = 1;

	/** 正常翻页移动 */
	public static final int MOVE_PAGE_NORMAL = 1;
	/** 移动超出首尾范围 */
	public static final int MOVE_PAGE_OVER = 2;

	/** 自动翻页开始 */
	static final int AUTO_FLIP_START = 2;
	/** 自动翻页进行 */
	static final int AUTO_FLIP_ING = 3;
	/** 自动翻页翻到某个页面 */
	static final int AUTO_FLIP_SHIFT_PAGE = 4;
	/** 自动翻页结束 */
	static final int AUTO_FLIP_END = 5;
	/** 自动翻页尚未开始状态 */
	static final int AUTO_FLIP_IDLE = 1;

	/** 当前的翻页状态 */
	int mFlipState = FLIP_STATE_IDLE;
	/** 当前翻页方向 */
	int mFlipDirec = FLIP_TO_NEXT;
	/** 当前页移动长度与页已抬起快移动之区别 */
	int mMovePageState = MOVE_PAGE_NORMAL;
	/** 初始完成率 */
	float mCompletionRate = 0;
	/** 最大长度 */
	int mFullLength = 200;
	/** 越过的最大长度 */
	int mOverFullLength = 50;
	/**  当前页*/
	View currentPage = null;
	/** 下一页 */
	View nextPage = null;
	/** 上一页 */
	View prePage = null;

	/** 上一页到当前的动画 */
	StepAnimation mPreToCurrentAnmn = null;
	/** 当前到下一页动画 */
	StepAnimation mCurrentToNextAnmn = null;
	/** 下一页到当前动画 */
	StepAnimation mNextToCurrentAnmn = null;
	/** 当前页到上一页动画 */
	StepAnimation mCurrentToPreAnmn = null;
	/** 翻到开始的动画 */
	StepAnimation mStartOverAnmn = null;
	/** 翻动到结尾的动画 */
	StepAnimation mEndOverAnmn = null;

	/**
	 * Supplies the StepAnimation pairs chosen in the setup methods. It must be set through
	 * setFlipAnimation or setFlipMode before any flip, because those methods call it without a
	 * null check.
	 */
	FlipPageAnimation mFlipAnimation = null;

	/** 记录最后一次起始位置 */
	float lastStartX = 0;
	/** 进度步的记录 */
	float step = 0;

	/** 用户点下触屏前纪录 */
	int userFlipState = USER_FLIP_END;

	/** 自动恢复的标识 */
	boolean isAutoRestore = false;

	/** 恢复页面进度的步进速度 */
	float autoStep = 0.1f;
	/** 恢复页面的间隔时间 */
	int autoInterval = 30;
	/** 越过最大范围恢复的步进速度 */
	float mAutoStep = 0.2f;
	/** 越过最大范围恢复页面的间隔 */
	int mAutoInterval = 10;
	/** 自动切换的界限值 */
	float autoSwitchValue = 0.6f;

	/** 自动翻页方向 */
	int mAutoFlipDirec = FLIP_TO_NEXT;
	/** 自动翻页跳过多少页的数据 */
	int mAutoFlipPageNum = 0;
	/** 自动翻页时的步进速度 */
	float mAutoFlipStepRate = 0.1f;
	/** 自动翻页间隔的时间 */
	long mAutoFlipInterval = 20;
	/** 标识是否在自动翻页中 */
	boolean isAutoFlip = false;
	/** 翻转状态 */
	int mAutoFlipState = AUTO_FLIP_IDLE;

	/** 当前页面单元 */
	FlipPageUnit mCurrentPageUnit = null;
	/** 下一个页面单元 */
	FlipPageUnit mNextPagePageUnit = null;

	/** 监听自动翻页完成的回调 */
	OnAutoFlipListener mCurAutoFlipListener = null;
	/** 监听用户翻页完成 */
	OnUserFlipListener mCurUserFlipListener = null;
	/** 翻页状态监听器 */
	OnFlipPageListener mFlipListener = null;

	/**
	 * Ordered page units. Flipping past the last page of one unit lands on page 0 of the next
	 * unit, and flipping before page 0 lands on the last page of the previous unit. Membership is
	 * checked by reference.
	 */
	List<FlipPageUnit> unitList = new ArrayList<FlipPageUnit>();

	/**
	 * List index of the current unit. The shift tasks recompute it and pass it to listeners, cast
	 * to int, as the from-unit.
	 */
	long currentPageUnitPosition = 0;

	/** 翻页是否切换页面单元 */
	boolean flipToNextUnit = false;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the manager. Every runnable here is posted to it, which keeps all flip state on
	 * that one thread.
	 */
	public Handler mH = new Handler();

	/**
	 * 获取页面单元数量
	 * @return 页面单元数量
	 */
	public int getPageUnitCount() {
		return unitList.size();
	}

	/**
	 * 获取某一页面单元
	 * @param index 页面单元序列
	 * @return  页面单元
	 */
	public FlipPageUnit getPageUnit(int index) {
		// Out-of-range indexes, including -1 from getPageUnitPosition, return null instead of
		// throwing. removePageUnit relies on this when its only unit is removed.
		if (index >= 0 && index < unitList.size()) {
			return unitList.get(index);
		}
		return null;
	}


	/**
	 * 获取某一页面单元的序列
	 * @param pageUnit 页面单元
	 * @return 页面单元序列
	 */
	public int getPageUnitPosition(FlipPageUnit pageUnit) {
		// Linear search by reference, not equals, so two equal but distinct units count as
		// different. Returns -1 when the unit is absent.
		for (int i = 0; i < unitList.size(); i++) {
			if (getPageUnit(i) == pageUnit) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 是否处于翻页中状态
	 * @return true，表示处于翻页中
	 */
	public boolean isInFliping() {
		// Only the dragging state counts. FREEZING during an auto flip, a restore or a committed
		// shift returns false.
		return mFlipState == FLIP_STATE_ING;
	}

	/**
	 * 设置翻转的步进单位
	 * @param fullLength 最大进度
	 */
	public void setFullLength(int fullLength) {
		// Drag distance, in touch x units, that maps to a full page turn. With 200, a 50-unit drag
		// gives a completion rate of 0.25.
		mFullLength = fullLength;
	}

	/**
	 * 设置翻页到最后或最开始的最大范围
	 * @param overlength 最大范围值
	 */
	public void setOverFullLength(int overlength) {
		// Drag distance at which the edge overscroll animation reaches rate 1. With 50, an 80-unit
		// drag is capped at 1.
		mOverFullLength = overlength;
	}

	/**
	 * 自动翻页到某个自定义页面
	 * @return 当前是否有可翻页的页面 true：有，false：没有
	 */
	protected boolean autoShiftPage() {
		// A target unit that differs from the current one means the flip crosses a unit boundary.
		// initAutoFlipPara sets this up when the current page is the first or last page of its
		// unit.
		boolean crossUnit = mNextPagePageUnit != mCurrentPageUnit;
		if (crossUnit) {
			// the shift tasks move into the next or previous page unit and tell the listener
			(mAutoFlipDirec == FLIP_TO_NEXT ? shiftNextToCurrntTask : shiftPreToCurrntTask).run();
			// The shift task sets the state to IDLE. Forcing FREEZING again keeps user drags out
			// while more pages are still queued.
			mFlipState = FLIP_STATE_FREEZING;
		} else if (mAutoFlipDirec == FLIP_TO_NEXT) {
			// Within one unit, the unit advances its own current page, and every page except the
			// new current one is hidden.
			mCurrentPageUnit.shiftNextToCurrent();
			mCurrentPageUnit.inVisiblePageBesidesCur();

		} else if (mAutoFlipDirec == FLIP_TO_PRE) {
			mCurrentPageUnit.shiftPreToCurrent();
			mCurrentPageUnit.inVisiblePageBesidesCur();
		}
		// Cross-unit shifts were already reported inside the shift task, so only same-unit shifts
		// report here. A forward flip landing on page 3 reports fromPage 2; a backward flip
		// landing on page 3 reports fromPage 4.
		if (mFlipListener != null && !crossUnit) {
			int nextIndex = mCurrentPageUnit.getCurrentPageNum();
			mFlipListener.onFlipPage((int) currentPageUnitPosition,
					getPageUnitPosition(mNextPagePageUnit), mAutoFlipDirec == FLIP_TO_PRE ? nextIndex + 1
							: nextIndex > 0 ? nextIndex - 1 : 0, nextIndex);

		}
		// Counts down once per finished page. With pageNum 3, the third call brings it to 0 and
		// returns false, which ends the sequence.
		mAutoFlipPageNum--;
		if (mAutoFlipPageNum != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 自动翻页
	 * @param flipDirec 翻页方向
	 * @param pageNum 翻页页数
	 * @return
	 */
	public boolean startAutoFlipPage(int flipDirec, int pageNum) {
		// Starts only when no auto flip is running, no drag or restore holds the state, and at
		// least one page is requested. Any other direction value returns false and changes
		// nothing.
		if (mAutoFlipState == AUTO_FLIP_IDLE && FLIP_STATE_IDLE == mFlipState
				&& pageNum > 0) {
			if (FLIP_TO_NEXT == flipDirec) {
				mAutoFlipDirec = FLIP_TO_NEXT;
				mAutoFlipPageNum = pageNum;
			} else if (FLIP_TO_PRE == flipDirec) {
				mAutoFlipDirec = FLIP_TO_PRE;
				mAutoFlipPageNum = pageNum;
			} else {
				return false;
			}
			// FREEZING makes userFlipPage ignore touches until endAutoFlip sets the state back to
			// IDLE.
			mFlipState = FLIP_STATE_FREEZING;
			initAutoFlipPara();
			// The first tick (AUTO_FLIP_START) runs later on the handler thread, not inside this
			// call.
			mH.post(handleAutoFlip);
			return true;
		}
		return false;
	}

	/**
	 * 自动翻页 
	 * @param flipDirec 翻页方向
	 * @param pageNum 翻页页数
	 * @param stepRate 翻页的进度率
	 * @param stepInterval 翻页速度
	 * @return true，表示可以进行翻页
	 */
	public boolean startAutoFlipPage(int flipDirec, int pageNum,
			float stepRate, int stepInterval) {

		// Same checks as the two-argument version, plus the step rate must lie in (0, 1] and the
		// interval must not be negative. The accepted values stay in the fields for later auto
		// flips, because endAutoFlip does not reset them.
		if (mAutoFlipState == AUTO_FLIP_IDLE && FLIP_STATE_IDLE == mFlipState
				&& pageNum > 0 && !(stepRate > 1) && !(stepRate <= 0)
				&& stepInterval >= 0) {
			if (FLIP_TO_NEXT == flipDirec) {
				mAutoFlipDirec = FLIP_TO_NEXT;
				mAutoFlipPageNum = pageNum;
				mAutoFlipStepRate = stepRate;
				mAutoFlipInterval = stepInterval;
			} else if (FLIP_TO_PRE == flipDirec) {
				mAutoFlipDirec = FLIP_TO_PRE;
				mAutoFlipPageNum = pageNum;
				mAutoFlipStepRate = stepRate;
				mAutoFlipInterval = stepInterval;
			} else {
				return false;
			}
			mFlipState = FLIP_STATE_FREEZING;
			initAutoFlipPara();
			mH.post(handleAutoFlip);
			return true;
		}
		return false;
	}

	/**
	 * 翻页参数的初始化
	 */
	protected void initAutoFlipPara() {
		/** 翻至下页或上页并设置范围 */
		if (mAutoFlipDirec == FLIP_TO_NEXT) {

			/** 当前是页面单元最后一页且翻动到最后一个页面单元 则翻到底部 */
			if (mCurrentPageUnit.isCurrentPageIsEnd()
					&& (getPageUnitPosition(mCurrentPageUnit) == -1 || getPageUnitPosition(mCurrentPageUnit) >= unitList
							.size() - 1)) {
				// No page follows, and a unit missing from the list (position -1) counts as the
				// last one. Only the end overscroll runs on the current page, and a null nextPage
				// sends handleAutoFlip down that branch.
				currentPage = mCurrentPageUnit.getCurrentPage();
				mEndOverAnmn = mFlipAnimation.getEndOver();
				nextPage = null;
				mNextPagePageUnit = mCurrentPageUnit;
				mMovePageState = MOVE_PAGE_OVER;
			} else {
				/** 页面单元的最后一页则翻到下一个页面单元的第一页 */
				currentPage = mCurrentPageUnit.getCurrentPage();
				// On the unit's last page, the target is the next unit in the list and its page 0
				// becomes nextPage. Otherwise the target stays the current unit and uses its own
				// next page.
				mNextPagePageUnit = mCurrentPageUnit.isCurrentPageIsEnd() ? unitList
						.get(getPageUnitPosition(mCurrentPageUnit) + 1) : mCurrentPageUnit;
				nextPage = mNextPagePageUnit != mCurrentPageUnit ? mNextPagePageUnit
						.getPageAt(0) : mCurrentPageUnit.getNextPage();
				mCurrentToPreAnmn = mFlipAnimation.getCurrentToPre();
				mNextToCurrentAnmn = mFlipAnimation.getNextToCurrent();
				mMovePageState = MOVE_PAGE_NORMAL;
			}
		} else if (mAutoFlipDirec == FLIP_TO_PRE) {

			/** 当前是页面单元第一页且不存在上一个页面单元 则翻到开头 */
			if (mCurrentPageUnit.isCurrentPageIsFirst()
					&& getPageUnitPosition(mCurrentPageUnit) <= 0) {
				// Mirror of the end case: position 0, or a unit missing from the list, means
				// nothing comes before it, so only the start overscroll runs.
				currentPage = mCurrentPageUnit.getCurrentPage();
				mStartOverAnmn = mFlipAnimation.getStartOver();
				prePage = null;
				mNextPagePageUnit = mCurrentPageUnit;
				mMovePageState = MOVE_PAGE_OVER;
			} else {
				/** 页面单元的第一页则翻到上一个页面单元的最后一页 */
				currentPage = mCurrentPageUnit.getCurrentPage();
				// Crossing backward takes the previous unit's last page, at index
				// getTotalPageCount() - 1.
				mNextPagePageUnit = mCurrentPageUnit.isCurrentPageIsFirst() ? unitList
						.get(getPageUnitPosition(mCurrentPageUnit) - 1) : mCurrentPageUnit;
				prePage = mNextPagePageUnit != mCurrentPageUnit ? mNextPagePageUnit
						.getPageAt(mNextPagePageUnit.getTotalPageCount() - 1) : mCurrentPageUnit.getPrePage();
				mCurrentToNextAnmn = mFlipAnimation.getCurrentToNext();
				mPreToCurrentAnmn = mFlipAnimation.getPreToCurrent();
				mMovePageState = MOVE_PAGE_NORMAL;
			}
		}

		// Each page of a multi-page auto flip restarts from rate 0 in the START state.
		// AUTO_FLIP_SHIFT_PAGE calls this method again for every further page.
		mCompletionRate = 0;
		mAutoFlipState = AUTO_FLIP_START;
		isAutoFlip = true;
	}

	/**
	 * 结束自动翻页
	 */
	protected void endAutoFlip() {
		// Returns every state to idle and cancels any queued tick so a new flip can start. The
		// auto-flip listener is notified last.
		mFlipState = FLIP_STATE_IDLE;
		mAutoFlipState = AUTO_FLIP_IDLE;
		isAutoFlip = false;
		mCompletionRate = 0;
		mCurrentPageUnit.inVisiblePageBesidesCur();
		// 主要处理动画的消除
		mH.removeCallbacks(handleAutoFlip);
		if (mCurAutoFlipListener != null) {
			mCurAutoFlipListener.onEndFlip();
		}
	}

	/**
	 * 处理自动翻页的过程
	 */
	Runnable handleAutoFlip = new Runnable() {
		@Override
		public void run() {
			// If isAutoFlip is already false, the tick only tears down.
			if (!isAutoFlip) {
				endAutoFlip();
				return;
			}
			// START draws the first step, ING advances the rate on each tick, SHIFT_PAGE commits
			// the page and then either sets up the next page or moves to END, and END tears down.
			// Every case except END reposts this runnable after mAutoFlipInterval.
			switch (mAutoFlipState) {
			case AUTO_FLIP_END:
				endAutoFlip();
				break;

			case AUTO_FLIP_ING:

				/** 从当前页移动到某页或移动到头尾两端 */
				/** 第一次滑动到指定位置前，先把所有的页面进行隐藏 */
				if (mCompletionRate == mAutoFlipStepRate) {
					// The first ING tick finds the rate still equal to the value START set. It
					// hides pages other than the current and target ones and advances without
					// drawing. With a rate of 0.1, frames are drawn at 0.1, then 0.2, 0.3 and so
					// on.
					initAutoFlipActionPara2();
					mCompletionRate += mAutoFlipStepRate;
					mH.postDelayed(handleAutoFlip, mAutoFlipInterval);
					break;
				}
				// Once the accumulated rate reaches 1 it is clamped, so the last frame is drawn
				// exactly at 1 and the next tick commits the page.
				if (mCompletionRate >= 1) {
					mCompletionRate = 1;
					mAutoFlipState = AUTO_FLIP_SHIFT_PAGE;
				}

				if (mAutoFlipDirec == FLIP_TO_NEXT) {
					if (nextPage != null) {
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage,
								mCurrentToPreAnmn);
						StepAnimationController.stepAnimation(
								mCompletionRate, nextPage, mNextToCurrentAnmn);
					} else {
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage, mEndOverAnmn);
					}
				} else if (mAutoFlipDirec == FLIP_TO_PRE) {
					if (prePage != null) {
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage,
								mCurrentToNextAnmn);
						StepAnimationController.stepAnimation(
								mCompletionRate, prePage, mPreToCurrentAnmn);
					} else {
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage, mStartOverAnmn);
					}
				}
				// At 1 the rate is left unchanged, because the state has already moved to
				// SHIFT_PAGE.
				if (mCompletionRate != 1) {
					mCompletionRate += mAutoFlipStepRate;
				}
				mH.postDelayed(handleAutoFlip, mAutoFlipInterval);
				break;

			case AUTO_FLIP_START:
				// The first frame is drawn at one step instead of at 0. The equality test in the
				// ING case depends on this value.
				mCompletionRate = mAutoFlipStepRate;
				/** 开始翻页进行动 */

				if (mAutoFlipDirec == FLIP_TO_NEXT) {
					if (nextPage != null) {
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage,
								mCurrentToPreAnmn);
						StepAnimationController.stepAnimation(
								mCompletionRate, nextPage, mNextToCurrentAnmn);
					} else {
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage, mEndOverAnmn);
					}
				} else if (mAutoFlipDirec == FLIP_TO_PRE) {
					if (prePage != null) {
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage,
								mCurrentToNextAnmn);
						StepAnimationController.stepAnimation(
								mCompletionRate, prePage, mPreToCurrentAnmn);
					} else {
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage, mStartOverAnmn);
					}
				}
				mAutoFlipState = AUTO_FLIP_ING;
				mH.postDelayed(handleAutoFlip, mAutoFlipInterval);

				break;

			case AUTO_FLIP_SHIFT_PAGE:

				// autoShiftPage commits the finished page. It returns false once the requested
				// count is used up, and this branch then schedules the END tick.
				if (!autoShiftPage()) {
					// 没有更多页面可以跳了

					mAutoFlipState = AUTO_FLIP_END;
					mH.postDelayed(handleAutoFlip, mAutoFlipInterval);
				} else {

					// More pages remain, so the next current and target pages are picked from the
					// unit's new position and the flip restarts at rate 0.
					initAutoFlipPara();
					mH.postDelayed(handleAutoFlip, mAutoFlipInterval);
				}

				break;
			}
		}
	};

	/**
	 * 处理用户翻页，通过手指触屏操作来更新翻页动画
	 * @param startX 第一次触屏时的x坐标
	 * @param currentX 当前触屏的x坐标
	 * @return
	 */
	public boolean userFlipPage(float startX, float currentX) {

		// Called for each move of a drag with the gesture's first x and the latest x. States other
		// than IDLE, ING and END, such as FREEZING, match no case and are ignored, but true is
		// still returned.
		switch (mFlipState) {
		// 无翻页状况
		case FLIP_STATE_IDLE:
			// First move of a drag: choose the direction, target pages and animations, and draw
			// the first frame.
			initUserFlipActionPara(startX, currentX);
			// 开始翻页
			mFlipState = FLIP_STATE_ING;
			break;
		// 处于翻页中（手指离开前）
		case FLIP_STATE_ING:
			if (FLIP_TO_NEXT == mFlipDirec) {
				// step is measured from lastStartX. That is the gesture's start x or, after a page
				// was completed during the same drag, the x where it completed, so a continued
				// drag turns another page.
				step = lastStartX - currentX;
				// 尝试向右翻 
				if (step < 0) {
					// The drag has gone back past its origin. Running the setup again switches
					// mFlipDirec to the other direction with a fresh rate.
					initUserFlipActionPara(startX, currentX);
					break;
				}
				// 当前页是否是最后一页 向后翻
				if (nextPage != null) {
					// 当前步进小于每页的最大步进
					if (step < mFullLength) {
						// Example: with mFullLength 200 and a 150-unit drag, the rate is 0.75 for
						// both the outgoing and the incoming page.
						mCompletionRate = step / mFullLength;
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage,
								mCurrentToPreAnmn);
						StepAnimationController.stepAnimation(
								mCompletionRate, nextPage, mNextToCurrentAnmn);

					} else {

						// A full length was dragged. Draw the finished frame, move lastStartX here
						// so further dragging starts a new page, and commit the shift 40 ms later
						// while FREEZING blocks further moves.
						StepAnimationController
								.stepAnimation(1, currentPage,
										mCurrentToPreAnmn);
						StepAnimationController.stepAnimation(1,
								nextPage, mNextToCurrentAnmn);
						lastStartX = currentX;
						// 设置翻页已完成，还可以继续翻页
						mFlipState = FLIP_STATE_FREEZING;
						mH.postDelayed(shiftNextToCurrntTask, 40);
					}

				} else {
					// 步进超过溢出的最大进度
					mCompletionRate = step / mOverFullLength;
					if (mCompletionRate > 1.0) {
						mCompletionRate = 1;
					}
					StepAnimationController.stepAnimation(
							mCompletionRate, currentPage, mEndOverAnmn);
				}

			} else {
				// Backward drags measure with the opposite sign, so a move to the right gives a
				// positive step.
				step = currentX - lastStartX;

				// 尝试向左翻 
				if (step < 0) {
					initUserFlipActionPara(startX, currentX);
					break;
				}

				// 当前页是否是第一页 向前翻
				if (prePage != null) {
					// 当前步进小于每页的最大步进
					if (step < mFullLength) {
						mCompletionRate = step / mFullLength;
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage,
								mCurrentToNextAnmn);
						StepAnimationController.stepAnimation(
								mCompletionRate, prePage, mPreToCurrentAnmn);

					} else {

						StepAnimationController
								.stepAnimation(1, currentPage,
										mCurrentToNextAnmn);
						StepAnimationController.stepAnimation(1,
								prePage, mPreToCurrentAnmn);
						lastStartX = currentX;
						// 设置翻页已完成，还可以继续翻页
						mFlipState = FLIP_STATE_FREEZING;
						mH.postDelayed(shiftPreToCurrntTask, 40);
					}

				} else {
					// 步进超过溢出的最大进度
					mCompletionRate = step / mOverFullLength;
					if (mCompletionRate > 1.0) {
						mCompletionRate = 1;
					}
					StepAnimationController.stepAnimation(
							mCompletionRate, currentPage, mStartOverAnmn);
				}
			}
			break;
		// 处于翻页完成
		case FLIP_STATE_END:
			// The step field still holds the last ING measurement, because initUserFlipActionPara
			// only sets a local variable with the same name. Above a full length the state becomes
			// RE_ING, which has no case in this switch.
			initUserFlipActionPara(startX, currentX);

			if (Math.abs(step) > mFullLength) {
				mFlipState = FLIP_STATE_RE_ING;
			}

			break;
		}
		return true;
	}

	/**
	 * 翻页方向的检测设置
	 * @param startX 开始触摸的坐标
	 * @param currentX 当前触屏的坐标
	 */
	private void initUserFlipActionPara(float startX, float currentX) {
		// lastStartX is captured once per gesture. userFlipEnd resets userFlipState, so the next
		// touch takes a new start.
		if (userFlipState == USER_FLIP_END) {

			lastStartX = startX;
			userFlipState = USER_FLIP_START;
		}

		// A positive value means the finger moved left, which turns to the next page. Zero or a
		// negative value takes the previous-page branch.
		float step = lastStartX - currentX;

		// 从右至左翻 向后翻
		if (step > 0) {
			mFlipDirec = FLIP_TO_NEXT;
			mCompletionRate = step / mFullLength;

			// 当前页是最后一页
			if (mCurrentPageUnit.isCurrentPageIsEnd()) {
				/** 页面单元的最后一页 */
				mNextPagePageUnit = mCurrentPageUnit;
				// 不是最后一页
				if (getPageUnitPosition(mCurrentPageUnit) != -1
						&& getPageUnitPosition(mCurrentPageUnit) < unitList
								.size() - 1) {
					// The unit's last page with a later unit in the list: the incoming page is
					// page 0 of that unit.
					currentPage = mCurrentPageUnit.getCurrentPage();
					mNextPagePageUnit = unitList
							.get(getPageUnitPosition(mCurrentPageUnit) + 1);
					nextPage = mNextPagePageUnit.getPageAt(0);
					mCurrentToPreAnmn = mFlipAnimation.getCurrentToPre();
					mNextToCurrentAnmn = mFlipAnimation.getNextToCurrent();
					mMovePageState = MOVE_PAGE_NORMAL;
					StepAnimationController
							.stepAnimation(mCompletionRate, currentPage,
									mCurrentToPreAnmn);
					StepAnimationController.stepAnimation(
							mCompletionRate, nextPage, mNextToCurrentAnmn);
				} else {
					// Last page of the last unit, or of a unit absent from the list: only the
					// overscroll runs. nextPage is set to null so later moves take the overscroll
					// path.
					currentPage = mCurrentPageUnit.getCurrentPage();
					mEndOverAnmn = mFlipAnimation.getEndOver();
					nextPage = null;
					mMovePageState = MOVE_PAGE_OVER;
					StepAnimationController.stepAnimation(mCompletionRate,
							currentPage, mEndOverAnmn);
				}
			} else {
				// Inside a unit the target unit stays the same. The shift task later detects this
				// by comparing list positions.
				mNextPagePageUnit = mCurrentPageUnit;

				currentPage = mCurrentPageUnit.getCurrentPage();
				nextPage = mCurrentPageUnit.getNextPage();
				mCurrentToPreAnmn = mFlipAnimation.getCurrentToPre();
				mNextToCurrentAnmn = mFlipAnimation.getNextToCurrent();
				mMovePageState = MOVE_PAGE_NORMAL;
				StepAnimationController.stepAnimation(mCompletionRate,
						currentPage, mCurrentToPreAnmn);
				StepAnimationController.stepAnimation(mCompletionRate,
						nextPage, mNextToCurrentAnmn);
			}

		} else {
			// 从左至右翻 向前翻
			mFlipDirec = FLIP_TO_PRE;
			mNextPagePageUnit = mCurrentPageUnit;
			// Negated so the rate is positive for a drag to the right. For example, a 60-unit move
			// right with length 200 gives 0.3.
			mCompletionRate = -step / mFullLength;

			// 当前页是第一页
			if (mCurrentPageUnit.isCurrentPageIsFirst()) {
				/** 当前页单元的第一页 */
				if (getPageUnitPosition(mCurrentPageUnit) != -1
						&& getPageUnitPosition(mCurrentPageUnit) > 0) {
					// Crossing back to the previous unit uses that unit's last page as prePage.
					currentPage = mCurrentPageUnit.getCurrentPage();
					mNextPagePageUnit = unitList
							.get(getPageUnitPosition(mCurrentPageUnit) - 1);

					prePage = mNextPagePageUnit.getPageAt(mNextPagePageUnit
							.getTotalPageCount() - 1);
					mCurrentToNextAnmn = mFlipAnimation.getCurrentToNext();
					mPreToCurrentAnmn = mFlipAnimation.getPreToCurrent();
					mMovePageState = MOVE_PAGE_NORMAL;
					StepAnimationController.stepAnimation(mCompletionRate,
							currentPage, mCurrentToNextAnmn);
					StepAnimationController.stepAnimation(mCompletionRate,
							prePage, mPreToCurrentAnmn);
				} else {
					currentPage = mCurrentPageUnit.getCurrentPage();
					mStartOverAnmn = mFlipAnimation.getStartOver();
					prePage = null;
					mMovePageState = MOVE_PAGE_OVER;
					StepAnimationController
							.stepAnimation(mCompletionRate, currentPage,
									mStartOverAnmn);
				}
			} else {
				currentPage = mCurrentPageUnit.getCurrentPage();
				prePage = mCurrentPageUnit.getPrePage();
				mCurrentToNextAnmn = mFlipAnimation.getCurrentToNext();
				mPreToCurrentAnmn = mFlipAnimation.getPreToCurrent();
				mMovePageState = MOVE_PAGE_NORMAL;
				StepAnimationController.stepAnimation(mCompletionRate,
						currentPage, mCurrentToNextAnmn);
				StepAnimationController.stepAnimation(mCompletionRate,
						prePage, mPreToCurrentAnmn);
			}
		}
		// Hiding the pages other than the current and target is postponed by 20 ms, until after
		// this first frame has been set.
		mH.postDelayed(initFlipPhase2, 20);
	}

	/**
	 * 把页面单元中过多的页面设置为不可见
	 */
	private void initAutoFlipActionPara2() {

		// For auto flips, on a unit's last page only the current page stays visible; otherwise the
		// current and next pages stay visible.
		if (mAutoFlipDirec == FLIP_TO_NEXT) {
			/** 从当前位置到最后或最后的之前的一页 */
			if (mCurrentPageUnit.isCurrentPageIsEnd()) {
				mCurrentPageUnit.inVisiblePageBesidesCur();
			} else {
				mCurrentPageUnit.inVisiblePageBesides(FlipPageUnit.PAGE_INDEX_CUR, FlipPageUnit.PAGE_INDEX_NEXT);
			}
		} else if (mAutoFlipDirec == FLIP_TO_PRE) {
			/** 从当前切换至开头或开头的之后 */
			if (mCurrentPageUnit.isCurrentPageIsFirst()
					&& getPageUnitPosition(mCurrentPageUnit) != -1
					&& getPageUnitPosition(mCurrentPageUnit) > 0) {
				// Going backward from the first page when a previous unit exists, only the current
				// page stays visible, because the incoming page belongs to the other unit.
				// Otherwise the current and previous pages stay visible.
				mCurrentPageUnit.inVisiblePageBesidesCur();
			} else {
				mCurrentPageUnit.inVisiblePageBesides(FlipPageUnit.PAGE_INDEX_CUR, FlipPageUnit.PAGE_INDEX_PRE);
			}
		}
	}

	/**
	 * 把页面单元中过多的页面设置为不可见
	 */
	Runnable initFlipPhase2 = new Runnable() {
		@Override
		public void run() {
			initFlipActionPara2();
		}
	};

	/**
	 * 把页面单元中过多的页面设置为不可见
	 */
	private void initFlipActionPara2() {

		// Flipping forward from the very last page of the last unit keeps only the current page
		// visible. Otherwise the unit's current and next pages stay visible.
		if (mFlipDirec == FLIP_TO_NEXT) {
			// 当前页是最后一页
			/** 从当前位置到最后或最后的之前的一页 */
			if (mCurrentPageUnit.isCurrentPageIsEnd()
					&& (getPageUnitPosition(mCurrentPageUnit) == -1 || getPageUnitPosition(mCurrentPageUnit) >= unitList
							.size() - 1)) {
				mCurrentPageUnit.inVisiblePageBesidesCur();
			} else {
				mCurrentPageUnit.inVisiblePageBesides(FlipPageUnit.PAGE_INDEX_CUR, FlipPageUnit.PAGE_INDEX_NEXT);
			}
		} else if (mFlipDirec == FLIP_TO_PRE) {
			/** 从当前切换至开头或开头的之后 */
			if (mCurrentPageUnit.isCurrentPageIsFirst()
					&& getPageUnitPosition(mCurrentPageUnit) != -1
					&& getPageUnitPosition(mCurrentPageUnit) > 0) {
				// On the first page with a previous unit in the list, the incoming page lies in
				// that other unit, so this unit keeps only its current page.
				mCurrentPageUnit.inVisiblePageBesidesCur();
			} else {
				mCurrentPageUnit.inVisiblePageBesides(FlipPageUnit.PAGE_INDEX_CUR, FlipPageUnit.PAGE_INDEX_PRE);
			}
		}

	}

	/**
	 * 用户触屏翻页后松开手指，页面进行自动恢复
	 */
	public void userFlipEnd() {

		// A restore runs only if a drag moved the state out of IDLE and no committed shift or
		// other animation holds FREEZING.
		userFlipState = USER_FLIP_END;
		if (mFlipState != FLIP_STATE_IDLE && mFlipState != FLIP_STATE_FREEZING) {
			beginAutoRestor();
		}
	}

	/**
	 * 开始自动恢复
	 */
	public void beginAutoRestor() {
		/** 开始自动恢复，自动恢复过程中阻止用户操作 */
		mFlipState = FLIP_STATE_FREEZING;
		isAutoRestore = true;

		// A normal flip completes if released past autoSwitchValue and rolls back otherwise.
		// Released at 0.7, it climbs to 1 in steps of 0.1 every 30 ms; released at 0.4, it falls
		// to 0. An overscroll always springs back.
		if (mMovePageState == MOVE_PAGE_NORMAL) {
			if (mCompletionRate > autoSwitchValue) {
				autoStep = Math.abs(autoStep);
			} else {
				autoStep = -Math.abs(autoStep);
			}
		} else if (mMovePageState == MOVE_PAGE_OVER) {
			mAutoStep = -Math.abs(mAutoStep);
		}
		mH.post(handleAutoRestore);
	}

	/**
	 * 结束自动恢复
	 */
	public void endAutoRestor() {
		/** 让当前页面处于可操作状态 */
		mFlipState = FLIP_STATE_IDLE;
		// Reached from the restore tick once isAutoRestore is false. It cancels pending ticks,
		// hides pages other than the current one and notifies the user-flip listener.
		isAutoRestore = false;
		mCurrentPageUnit.inVisiblePageBesidesCur();
		// 主要处理动画的消除
		mH.removeCallbacks(handleAutoRestore);
		if (mCurUserFlipListener != null) {
			mCurUserFlipListener.onEndFlip();
		}

	}

	/**
	 * 用户翻页恢复动画的处理
	 */
	Runnable handleAutoRestore = new Runnable() {

		@Override
		public void run() {

			// Each branch below clears isAutoRestore on the final frame but still reposts. The
			// following tick then lands here and ends the restore.
			if (!isAutoRestore) {
				endAutoRestor();
				return;
			}

			switch (mFlipDirec) {
			// 从左至右翻 向前翻
			case FLIP_TO_PRE:
				if (mMovePageState == MOVE_PAGE_NORMAL) {
					// A rate already at exactly 0 or 1 only redraws that frame and stops. At 1 the
					// page is also committed.
					if (mCompletionRate == 0
							|| mCompletionRate == 1) {
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage,
								mCurrentToNextAnmn);
						StepAnimationController.stepAnimation(
						mCompletionRate, prePage, mPreToCurrentAnmn);
						
						if(mCompletionRate == 1){
							// 此时翻页完成
							mH.post(shiftPreToCurrntTask);
						}
						isAutoRestore = false;
						
					} else {
						// Moves toward the side chosen in beginAutoRestor. On reaching 1, the
						// shift task is posted ahead of the next delayed tick, so the page
						// switches before endAutoRestor runs.
						mCompletionRate += autoStep;
						if (mCompletionRate <= 0) {
							mCompletionRate = 0;
							isAutoRestore = false;
						} else if (mCompletionRate >= 1) {
							mCompletionRate = 1;
							// 此时翻页完成
							mH.post(shiftPreToCurrntTask);
							isAutoRestore = false;
						}
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage,
								mCurrentToNextAnmn);
						StepAnimationController.stepAnimation(
								mCompletionRate, prePage, mPreToCurrentAnmn);
					}

					mH.postDelayed(handleAutoRestore, autoInterval);
				} else if (mMovePageState == MOVE_PAGE_OVER) {

					// An overscroll only unwinds: mAutoStep was made negative, and the rate is
					// clamped at 0.
					if (mCompletionRate == 0) {
						mCompletionRate = 0;
						isAutoRestore = false;
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage, mStartOverAnmn);
					} else {
						mCompletionRate += mAutoStep;
						if (mCompletionRate <= 0) {
							mCompletionRate = 0;
							isAutoRestore = false;
						}
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage, mStartOverAnmn);
					}

					mH.postDelayed(handleAutoRestore, mAutoInterval);
				}
				break;
			// 从右至左翻 向后翻
			case FLIP_TO_NEXT:
				if (mMovePageState == MOVE_PAGE_NORMAL) {
					if (mCompletionRate == 0
							|| mCompletionRate == 1) {
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage, mCurrentToPreAnmn);
						StepAnimationController.stepAnimation(
								mCompletionRate, nextPage, mNextToCurrentAnmn);
						if(mCompletionRate == 1){
							// 此时翻页完成
							mH.post(shiftNextToCurrntTask);
						}
						isAutoRestore = false;
					} else {
						mCompletionRate += autoStep;
						if (mCompletionRate <= 0) {
							mCompletionRate = 0;
							isAutoRestore = false;
						} else if (mCompletionRate >= 1) {
							mCompletionRate = 1;
							// 此时翻页完成
							mH.post(shiftNextToCurrntTask);
							isAutoRestore = false;
						}
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage, mCurrentToPreAnmn);
						StepAnimationController.stepAnimation(
								mCompletionRate, nextPage, mNextToCurrentAnmn);
					}
					mH.postDelayed(handleAutoRestore, autoInterval);
				} else if (mMovePageState == MOVE_PAGE_OVER) {

					if (mCompletionRate == 0) {
						mCompletionRate = 0;
						isAutoRestore = false;
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage, mEndOverAnmn);
					} else {
						mCompletionRate += mAutoStep;
						if (mCompletionRate <= 0) {
							mCompletionRate = 0;
							isAutoRestore = false;
						}
						StepAnimationController.stepAnimation(
								mCompletionRate, currentPage, mEndOverAnmn);
					}
					mH.postDelayed(handleAutoRestore, mAutoInterval);
				}
				break;
			// An unknown direction only logs, and no further tick is posted.
			default:
				Log.i("TAG", " handleUserEndFlip error direc,mFlipDirec ="
						+ mFlipDirec);
			}

		}
	};

	/**
	 * 设置页面的翻页动画
	 * @param flipAnimation 页面的翻页动画
	 */
	public void setFlipAnimation(FlipPageAnimation flipAnimation) {
		// Only later setups pick up the new source. Animation pairs already chosen for a flip in
		// progress stay in their fields.
		mFlipAnimation = flipAnimation;
	}
	
	/**
	 * 设置页面的翻页动画效果
	 * @param mode 页面的翻页动画对应值
	 */
	public void setFlipMode(int mode){
		// Picks the animation for a mode value through FlipPageAnimationFactory.
		mFlipAnimation = FlipPageAnimationFactory.getAnimation(mode);
	}

	/**
	 * 设置当前的页面单元
	 * @param pageUnit 页面单元
	 */
	public void setCurrentPageUnit(FlipPageUnit pageUnit) {
		// A null unit is ignored and the previous current unit is kept.
		if (pageUnit != null) {
			mCurrentPageUnit = pageUnit;
		}
	}

	/**
	 * 获取当前的页面单元
	 * @return 当前的页面单元
	 */
	public FlipPageUnit getCurrentPageUnit() {
		return mCurrentPageUnit;
	}

	
	/**
	 * Sets both completion listeners at once. Either may be null, since every call site checks for
	 * null before calling.
	 */
	public void setAutoListener(OnAutoFlipListener listener,OnUserFlipListener userFlipLstn){
		mCurAutoFlipListener = listener;
		mCurUserFlipListener = userFlipLstn;
	}
	
	/**
	 * 添加新的页面单元
	 * @param pageUnit 页面单元
	 * @return true，表示添加成功
	 */
	public boolean addPageUnit(FlipPageUnit pageUnit) {
		// Units already in the list by reference are rejected. The first unit added when none is
		// current becomes current.
		if (getPageUnitPosition(pageUnit) == -1) {
			unitList.add(pageUnit);
			if (mCurrentPageUnit == null)
				mCurrentPageUnit = getPageUnit(0);
			return true;
		}
		return false;
	}

	/**
	 * 添加新的页面单元
	 * @param pageUnit 页面单元
	 * @param unitIndex 页面插入的序列位置
	 * @return
	 */
	public boolean addPageUnit(FlipPageUnit pageUnit, int unitIndex) {
		if (getPageUnitPosition(pageUnit) == -1) {
			// ArrayList requires unitIndex to be between 0 and the size, or it throws
			// IndexOutOfBoundsException. When no unit was current, whatever sits at index 0 after
			// the insert becomes current.
			unitList.add(unitIndex, pageUnit);
			if (mCurrentPageUnit == null)
				mCurrentPageUnit = getPageUnit(0);
			return true;
		}
		return false;
	}

	/**
	 * 移除页面单元
	 * @param pageUnit 页面单元
	 * @return true，表示移除成功
	 */
	public boolean removePageUnit(FlipPageUnit pageUnit) {
		if (pageUnit == null) {
			return false;
		} else {
			// Removing the current unit first moves current to a neighbour: the previous unit if
			// it was last, otherwise the following one. Removing the only unit leaves current
			// null.
			if (pageUnit == mCurrentPageUnit) {
				if (getPageUnitPosition(pageUnit) == unitList.size() - 1) {
					mCurrentPageUnit = getPageUnit(unitList.size() - 2);
					unitList.remove(pageUnit);
					return true;
				} else {
					mCurrentPageUnit = getPageUnit(getPageUnitPosition(pageUnit) + 1);
					unitList.remove(pageUnit);
					return true;
				}
			}
			return unitList.remove(pageUnit);
		}
	}

	/**
	 * 设置当前页面单元
	 * @param pageUnit 页面单元
	 * @param listener 自动翻页监听器
	 * @param userFlipLstn 用户翻页监听器
	 */
	public void setCurrentPageUnit(FlipPageUnit pageUnit,
			OnAutoFlipListener listener, OnUserFlipListener userFlipLstn) {
		// Unlike the one-argument setter, a unit not yet in the list is appended.
		if (getPageUnitPosition(pageUnit) == -1)
			unitList.add(pageUnit);
		mCurrentPageUnit = pageUnit;
		mCurAutoFlipListener = listener;
		mCurUserFlipListener = userFlipLstn;

	}

	/**
	 * 设置自动翻页监听器
	 * @param listener 自动翻页监听器
	 */
	protected void setAutoFlipListener(OnAutoFlipListener listener) {
		mCurAutoFlipListener = listener;
	}

	/**
	 * 设置用户翻页监听器
	 * @param userFlipLstn 用户翻页监听器
	 */
	protected void setUserFlipListener(OnUserFlipListener userFlipLstn) {
		mCurUserFlipListener = userFlipLstn;
	}

	/**
	 * 注册翻页状态监听器
	 * @param listener 翻页状态监听器
	 */
	public void registerFlipListener(OnFlipPageListener listener) {
		mFlipListener = listener;
	}

	/**
	 * 取消注册翻页状态监听器
	 * @param listener 翻页状态监听器
	 * @return true，表示取消成功
	 */
	public boolean unRegisterFlipListener(OnFlipPageListener listener) {
		// Only the registered listener itself unregisters. Any other instance returns false and
		// changes nothing.
		if (mFlipListener == listener) {
			mFlipListener = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The shift tasks call this before switching units. It calls inVisibleAll on the given unit
	 * once for each other list position, so with a single unit it hides nothing.
	 */
	public void inVisibleAll(FlipPageUnit pageUnit) {
		if (unitList.size() > 0) {
			for (int i = 0; i < unitList.size(); i++) {
				if (i == getPageUnitPosition(pageUnit)) {
					continue;
				} else {
					pageUnit.inVisibleAll();
				}
			}
		}
	}

	Runnable shiftNextToCurrntTask = new Runnable() {

		@Override
		public void run() {
			// The same target position means a page change inside the unit; otherwise the flip
			// crosses into the next unit.
			currentPageUnitPosition = getPageUnitPosition(mCurrentPageUnit);
			if (currentPageUnitPosition == getPageUnitPosition(mNextPagePageUnit)) {
				mCurrentPageUnit.shiftNextToCurrent();
				mCurrentPageUnit.inVisiblePageBesidesCur();
				mFlipState = FLIP_STATE_IDLE;
				// fromPage is taken as one before the new index, floored at 0.
				int nextIndex = mCurrentPageUnit.getCurrentPageNum();
				if (mFlipListener != null) {
					mFlipListener.onFlipPage(
							(int) currentPageUnitPosition,
							getPageUnitPosition(mNextPagePageUnit),
							nextIndex > 0 ? nextIndex - 1 : 0, nextIndex);
				}
			} else {
				// Crossing forward reports the old unit's last page as fromPage and page 0 as
				// toPage, then makes the target unit current.
				if (mCurrentPageUnit != null && mNextPagePageUnit != null) {
					inVisibleAll(mCurrentPageUnit);
					mFlipState = FLIP_STATE_IDLE;
					if (mFlipListener != null) {
						mFlipListener.onFlipPage(
								(int) currentPageUnitPosition,
								getPageUnitPosition(mNextPagePageUnit),
								mCurrentPageUnit.getTotalPageCount() - 1, 0);
					}
					mCurrentPageUnit = mNextPagePageUnit;
					currentPageUnitPosition = getPageUnitPosition(mCurrentPageUnit);
					mCurrentPageUnit.inVisiblePageBesidesCur();
				}
			}
		}
	};

	Runnable shiftPreToCurrntTask  = new Runnable() {

		@Override
		public void run() {
			currentPageUnitPosition = getPageUnitPosition(mCurrentPageUnit);
			// The same position means a backward page change inside the unit, reported from the
			// new index plus one.
			if (currentPageUnitPosition == getPageUnitPosition(mNextPagePageUnit)) {
				mCurrentPageUnit.shiftPreToCurrent();
				mCurrentPageUnit.inVisiblePageBesidesCur();
				mFlipState = FLIP_STATE_IDLE;
				if (mFlipListener != null) {
					mFlipListener.onFlipPage(
							(int) currentPageUnitPosition,
							getPageUnitPosition(mNextPagePageUnit),
							mCurrentPageUnit.getCurrentPageNum() + 1,
							mCurrentPageUnit.getCurrentPageNum());
				}
			} else {
				// Crossing backward reports page 0 of the old unit and the last page of the new
				// unit, then makes the target unit current.
				inVisibleAll(mCurrentPageUnit);
				mFlipState = FLIP_STATE_IDLE;
				if (mFlipListener != null) {
					mFlipListener.onFlipPage(
							(int) currentPageUnitPosition,
							getPageUnitPosition(mNextPagePageUnit), 0,
							mNextPagePageUnit.getTotalPageCount() - 1);
				}
				mCurrentPageUnit = mNextPagePageUnit;
				currentPageUnitPosition = getPageUnitPosition(mCurrentPageUnit);
				mCurrentPageUnit.inVisiblePageBesidesCur();
			}
		}
	};

	/**
	 * 设置自动翻页间隔
	 * @param autoFlipInterval 自动翻页间隔
	 */
	public void setAutoFlipInterval(long autoFlipInterval) {
		// Unlike the four-argument startAutoFlipPage, this setter accepts any value.
		mAutoFlipInterval = autoFlipInterval;
	}

	/**
	 * 设置翻页进度率
	 * @param autoFlipStepRate 翻页进度率
	 */
	public void setAutoFlipStepRate(float autoFlipStepRate) {
		// Used as the per-tick increment of the auto-flip rate. With 0.25, each page takes four
		// ticks to reach 1.
		mAutoFlipStepRate = autoFlipStepRate;
	}

	/**
	 * 接口 OnAutoFlipListener。自动翻页监听器
	 * 
	 * 
	 */
	public interface OnAutoFlipListener {
		/**
		 * Called from endAutoFlip once an auto-flip sequence finishes.
		 */
		public void onEndFlip();
	}

	/**
	 * 接口 OnFlipPage。翻页时候的回调接口
	 * 
	 * 接口回调可以获得最新的页面单元和页面 由第一（int）序列至第二序列
	 */
	public interface OnFlipPageListener {
		/**
		 * Unit arguments are list positions and page arguments are page indexes within the units.
		 * For example, crossing forward from a 5-page unit reports fromPage 4 and toPage 0.
		 */
		public void onFlipPage(int fromPageUnit, int toPageUnit,
				int fromPage, int toPage);
	}

	/**
	 * Forwards the page indexes together with the cached unit position and the target unit's list
	 * position.
	 */
	public void onFlipPage(int from, int to) {
		if (mFlipListener != null) {
			mFlipListener.onFlipPage((int) currentPageUnitPosition,
					getPageUnitPosition(mNextPagePageUnit), from, to);
		}
	}

	/**
	 * 接口 OnUserFlipListener。用户翻页监听器
	 * 
	 * 翻页结束后的回调
	 */
	public interface OnUserFlipListener {
		/**
		 * Called from endAutoRestor after a released drag has settled, whether the page turned or
		 * rolled back.
		 */
		public void onEndFlip();
	}

	/**越过最大范围恢复页面的间隔*/
	public void setmAutoInterval(int mautoInterval) {
		// Milliseconds between ticks of the overscroll spring-back in handleAutoRestore.
		mAutoInterval = mautoInterval;
	}

	/**越过最大范围恢复的步进速度*/
	public void setmAutoStep(float mautoStep) {
		// beginAutoRestor makes this value negative, so only its size matters; for example, 0.5
		// unwinds a full overscroll in two ticks.
		mAutoStep = mautoStep;
	}
}
