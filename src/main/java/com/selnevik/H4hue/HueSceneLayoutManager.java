/*
 * Lays out RecyclerView items in a fixed number of equal-size spans: columns when scrolling
 * vertically, rows when horizontally. Each new item goes into the span whose edge lags furthest
 * behind in the fill direction, and that choice is remembered per adapter position in
 * LazySpanLookup. onLayoutChildren picks an anchor (a pending scroll target, restored SavedState
 * or the current first/last child), fills from it toward both ends through fill, then closes empty
 * gaps at the edges; scrollBy fills in the scroll direction, recycles views that left the screen
 * and offsets children. Each Span caches its start and end lines, and the offsetChildren overrides
 * shift them so they stay in step with the moved views. SavedState carries span offsets relative
 * to the padded edges, plus the span lookup, across recreation, while static helpers scale and
 * translate the first seven children for a selection animation and toggle a static flag, shared by
 * every instance, that gates vertical scrolling.
 */
package com.selnevik.H4hue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.concurrent.Callable;

public class HueSceneLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Sentinels for a coordinate or span line that is not set; both equal Integer.MIN_VALUE, so a
     * real coordinate of that value cannot be told apart from unset.
     */
    private static final int INVALID_OFFSET = Integer.MIN_VALUE;
    private static final int INVALID_LINE = Integer.MIN_VALUE;

    public final int MAX_POWER_OF_TWO = 1 << 30; //1073741824
    /**
     * Static, so one value is shared by every instance of this class; runStartAnimation sets it
     * false, runStopAnimation sets it back, and only canScrollVertically reads it.
     */
    private  static boolean isScrollEnabled = true;//用于控制是否允许滑动，默认能滑动，动画时为false 禁止滑动
    /**
     * Measures along the scroll axis, while secondaryOrientationHelper measures across it; both
     * are created together, with layoutState, in ensureOrientationHelpers and stay null before
     * that.
     */
    OrientationHelper orientationHelper;

    OrientationHelper secondaryOrientationHelper;
    private LayoutState layoutState;
    /**
     * Indexed by Span.index; fill places a view's cross-axis start at span.index * spanSize past
     * the padded start.
     */
    private Span[] spans;
    /**
     * Set to all-open at the start of each fill; a bit is cleared once that span has reached the
     * target line, and fill stops when no bit remains.
     */
    private BitSet availableSpans; //标记哪些span还需要继续填充
    private int spanCount = -1; //分成多少列
    private boolean reverseLayout = false;  //默认reverseLayout为false
    private SavedState pendingSavedState;
    private int orientation;//方向。0：横，1：竖  HORIZONTAL=0;VERTICAL=1;
    private int spanSize; //每列的尺寸
    private int spanMeasureSpec;// 列方向的MeasureSpec
    private int unspecifiedMeasureSpec;//传相反值
    /**
     * Direction and RTL state of the previous completed layout; onLayoutChildren compares them
     * with the new anchor and drops all span assignments if either changed. scrollBy also sets
     * lastAnchorFromEnd to shouldReverseLayout.
     */
    private boolean lastAnchorFromEnd;
    private boolean lastLayoutRtl;
    private boolean scrollOffsetsEnabled = true;
    boolean shouldReverseLayout = false;
    /**
     * Adapter position requested by scrollToPosition or restored state; the next real
     * (non-pre-layout) onLayoutChildren uses it and then resets it together with
     * pendingScrollOffset.
     */
    int pendingScrollPosition = RecyclerView.NO_POSITION;
    int pendingScrollOffset = INVALID_OFFSET;

    /**
     * Yields a view that recycleFromStart and recycleFromEnd never recycle and whose position can
     * widen findFirstPosition and findLastPosition; it is read through getExtraView on each use.
     */
    private Callable<View> extraViewSupplier = null;
    /**
     * Maps adapter position to span index; -1 means unassigned, in which case fill picks a span
     * with findNextSpan and records it here.
     */
    LazySpanLookup spanLookup = new LazySpanLookup();

    /**
     * Scratch rect reused by every measureChildWithDecorations call; its contents hold only until
     * the next call.
     */
    private final Rect decorInsets = new Rect();
    /**
     * One instance reused for every layout pass; onLayoutChildren resets it before resolving the
     * anchor.
     */
    private final AnchorInfo anchorInfo = new AnchorInfo();

    /**
     * The orientation is stored directly, without the validation setOrientation performs; the
     * orientation helpers are created lazily on the first layout or scroll.
     */
    public HueSceneLayoutManager(int spanCount, int orientation) {
        this.orientation = orientation;
        setSpanCount(spanCount);
    }

    /**
     * Used when the manager is named in XML. setOrientation returns early when the value equals
     * the field's default of 0, and since no helpers exist yet there is nothing to swap in either
     * case.
     */
    public HueSceneLayoutManager(@NonNull Context context, AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        Properties properties = getProperties(context, attrs, defStyleAttr, defStyleRes); // 创造Properties类，里面存orientation、spanCount、reverseLayout三个变量
        setOrientation(properties.orientation); //存储方向 0：水平 1：垂直
        setSpanCount(properties.spanCount);     //存储列数
        setReverseLayout(properties.reverseLayout);
    }

    /**
     * 外部设置是否禁止滚动
     * @param enable
     */
    public void setScrollEnabled(boolean enable) {
        // Writes the static flag, so the setting applies to every instance at once, and only
        // vertical scrolling reads it.
        isScrollEnabled = enable;
    }

    /**
     * 外部设置额外view
     * @param supplier
     */
    public void setExtraViewSupplier(Callable<View> supplier) {
        this.extraViewSupplier = supplier;
    }



    /**
     * 清空各span中的view
     *
     * @param view
     * @param recycler
     */
    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        // Empties each span's view list and cached lines; the next onLayoutChildren refills the
        // spans from the views it lays out.
        for (int i = 0; i < spanCount; i++) {
            spans[i].clearViews();
        }
    }

    /**
     * Only checks while there is no pending saved state.
     */
    @Override
    public void assertNotInLayoutOrScroll(String message) {
        // applyPendingSavedState calls setReverseLayout during a layout pass while
        // pendingSavedState is still set; skipping the check then keeps that call from tripping
        // RecyclerView's in-layout assertion.
        if (pendingSavedState == null) {
            super.assertNotInLayoutOrScroll(message);
        }
    }

    /**
     * Sets the number of spans for the layout. This will invalidate all of the span assignments for
     * Views.
     * <p>
     * Calling this method will automatically result in a new layout request unless the spanCount
     * parameter is equal to current span count.
     *
     * @param spanCount Number of spans to layout  new span count.
     */
    public void setSpanCount(int spanCount) {
        // An unchanged count returns without touching anything. A new count builds fresh, empty
        // Span objects and a new availableSpans bitset; the lookup is cleared first because its
        // stored indices refer to the old span set.
        assertNotInLayoutOrScroll(null);
        if (spanCount != this.spanCount) {
            invalidateSpanAssignments();
            this.spanCount = spanCount;
            availableSpans = new BitSet(this.spanCount);
            spans = new Span[this.spanCount];
            for (int i = 0; i < spanCount; i++) {
                spans[i] = new Span(this, i);
            }
            requestLayout();
        }
    }

    /**
     * Clears all prior Span->ItemPosition mappings and requests re-layout.
     */
    public void invalidateSpanAssignments() {
        // Every position becomes unassigned, so the next fill chooses spans afresh through
        // findNextSpan.
        spanLookup.clear();
        requestLayout();
    }

    private void ensureOrientationHelpers() {
        // Runs once: helpers and layoutState are created together on first use. 1 - orientation
        // picks the other axis because HORIZONTAL is 0 and VERTICAL is 1; afterwards
        // setOrientation swaps the two helpers instead of recreating them.
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createOrientationHelper(this, orientation);
            secondaryOrientationHelper =
                    OrientationHelper.createOrientationHelper(this, 1 - orientation);
            layoutState = new LayoutState(this);
        }
    }

    private void resolveShouldReverseLayout() {
        // Vertical lists, and horizontal left-to-right ones, keep reverseLayout as is; a
        // horizontal right-to-left list inverts it, so reverseLayout=false with RTL gives
        // shouldReverseLayout=true.
        if (orientation == OrientationHelper.VERTICAL || !isLayoutRtl()) {
            shouldReverseLayout = reverseLayout;
        } else {
            shouldReverseLayout = !reverseLayout;
        }
    }

    boolean isLayoutRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public void setReverseLayout(boolean reverseLayout) {
        assertNotInLayoutOrScroll(null);
        // A pending restore reapplies its saved flag in applyPendingSavedState, which would undo
        // this call, so the saved copy is updated as well.
        if (pendingSavedState != null && pendingSavedState.reverseLayout != reverseLayout) {
            pendingSavedState.reverseLayout = reverseLayout;
        }
        this.reverseLayout = reverseLayout;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
        // Helpers must exist before the anchor is resolved, since anchor coordinates are read from
        // orientationHelper.
        ensureOrientationHelpers();
        final AnchorInfo anchorInfo = this.anchorInfo;
        anchorInfo.reset();
        // A pending restore decides the direction and may pre-set span lines and
        // pendingScrollPosition; otherwise the direction follows shouldReverseLayout.
        if (pendingSavedState != null) {
            applyPendingSavedState(anchorInfo);
        } else {
            resolveShouldReverseLayout();  // shouldReverseLayout = reverseLayout
            anchorInfo.layoutFromEnd = shouldReverseLayout;
        }
        // Picks the anchor position and coordinate, preferring a pending scroll target over the
        // current first or last child.
        updateAnchorInfo(state, anchorInfo);  //给定AnchorInfo值

        // If the layout direction changed since the last layout, the span assignments are dropped.
        if (pendingSavedState == null
                && (anchorInfo.layoutFromEnd != lastAnchorFromEnd
                || isLayoutRtl() != lastLayoutRtl)) {
            // Marking the anchor valid makes the block below empty every span, since lines
            // computed for the old direction no longer apply.
            spanLookup.clear();
            anchorInfo.valid = true;
        }

        // Span lines are rebuilt from existing children only when a restore has not already set
        // them from saved offsets (saved spanCount of 1 or more).
        if (getChildCount() > 0 && (pendingSavedState == null
                || pendingSavedState.spanCount < 1)) {
            // A valid anchor empties every span and, when a coordinate is known, puts both lines
            // of each span at it, so fill starts all spans from one common line.
            if (anchorInfo.valid) {
                for (int i = 0; i < spanCount; i++) {
                    spans[i].clearViews();
                    if (anchorInfo.coordinate != INVALID_OFFSET) {
                        spans[i].setLines(anchorInfo.coordinate);
                    }
                }
            } else {
                // Otherwise each span keeps its own edge shifted by the anchor coordinate, as
                // setLineWithGap decides; with coordinate -70, a span whose first view started at
                // -20 restarts at -90.
                for (int i = 0; i < spanCount; i++) {
                    spans[i].setLineWithGap(shouldReverseLayout, anchorInfo.coordinate);
                }
            }
        }
        // All children are scrapped before refilling; fill gets them back through the recycler's
        // getViewForPosition, which returns scrapped views for unchanged positions.
        detachAndScrapAttachedViews(recycler);
        // Measure specs depend on the current cross-axis size and spanCount, so they are
        // recomputed on every layout.
        updateMeasureSpecs();
        // Puts layoutState.currentPosition on the anchor and sets the fill limits one total space
        // beyond each padded edge.
        updateLayoutState(anchorInfo.position, state);
        // The first fill starts at the anchor item itself and the second starts one step away on
        // the other side. For anchor 10 without reversal, the end pass lays out 10, 11 and so on,
        // then the start pass begins at 9 because its itemDirection is -1.
        if (anchorInfo.layoutFromEnd) {
            // fill towards start
            setLayoutStateDirection(LayoutState.LAYOUT_START);
            fill(recycler, layoutState, state);
            setLayoutStateDirection(LayoutState.LAYOUT_END);
            layoutState.currentPosition = anchorInfo.position + layoutState.itemDirection;
            fill(recycler, layoutState, state);
        } else {
            // fill towards end
            setLayoutStateDirection(LayoutState.LAYOUT_END);
            fill(recycler, layoutState, state);
            setLayoutStateDirection(LayoutState.LAYOUT_START);
            layoutState.currentPosition = anchorInfo.position + layoutState.itemDirection;
            fill(recycler, layoutState, state);
        }

        // Closes empty space left at either edge; only the first of the two calls may also shift
        // children by the part that scrollBy could not fill.
        if (getChildCount() > 0) { //子view有值
            if (shouldReverseLayout) {
                fixEndGap(recycler, state, true);
                fixStartGap(recycler, state, false);
            } else {
                fixStartGap(recycler, state, true);
                fixEndGap(recycler, state, false);
            }
        }

        // During pre-layout the pending target is kept, so the real pass that follows still
        // applies it.
        if (!state.isPreLayout()) {
            pendingScrollOffset = INVALID_OFFSET;
            pendingScrollPosition = RecyclerView.NO_POSITION;
        }

        // Recorded for the next pass's direction-change check and for onSaveInstanceState.
        lastAnchorFromEnd = anchorInfo.layoutFromEnd;
        lastLayoutRtl = isLayoutRtl();
        // Clearing this re-enables the layout-pass assertion and predictive item animations, both
        // of which check it.
        pendingSavedState = null; // no longer needed
    }

    /**
     * Content ending short of the padded end leaves an empty gap, which is closed by scrolling
     * toward the start so that more items fill in there. Example: padded end 1000 and highest span
     * end 800 give gap 200; if scrollBy(-200) moves only 50, the other 150 is applied through
     * offsetChildren when allowed.
     */
    private void fixEndGap(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state,
                           boolean canOffsetChildren) {
        final int maxEnd = findMaxEnd(Integer.MIN_VALUE); //各span结束线的最大值
        if (maxEnd == Integer.MIN_VALUE) {//没有可用的结束线，跳出
            return;
        }
        int gap = orientationHelper.getEndAfterPadding() - maxEnd;

        if (gap > 0) {//当最大的结束线小于容器的结束坐标时
            int fixOffset = gap - (-scrollBy(-gap, recycler, state));
            if (canOffsetChildren && fixOffset > 0) {
                orientationHelper.offsetChildren(fixOffset);
            }
        }
    }

    /**
     * Mirror of fixEndGap: a gap between the padded start and the lowest span start is closed by
     * scrolling forward, and whatever scrollBy(gap) cannot move is applied as
     * offsetChildren(-fixOffset). Example: gap 120 fully consumed by the scroll leaves fixOffset
     * 0, so nothing extra moves.
     */
    private void fixStartGap(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state,
                             boolean canOffsetChildren) {
        final int minStart = findMinStart(Integer.MAX_VALUE);
        if (minStart == Integer.MAX_VALUE) { //起始线的最小值
            return;
        }

        int gap = minStart - orientationHelper.getStartAfterPadding();
        if (gap > 0) {
            int fixOffset = gap - scrollBy(gap, recycler, state);
            if (canOffsetChildren && fixOffset > 0) {
                orientationHelper.offsetChildren(-fixOffset);
            }
        }
    }

    private void applyPendingSavedState(@NonNull AnchorInfo anchorInfo) {
        if (pendingSavedState.spanCount > 0) {
            if (pendingSavedState.spanCount == spanCount) {
                for (int i = 0; i < spanCount; i++) {
                    spans[i].clearViews();
                    int line = pendingSavedState.spanOffsets[i];
                    if (line != INVALID_OFFSET) {
                        if (pendingSavedState.anchorLayoutFromEnd) {
                            line += orientationHelper.getEndAfterPadding();
                        } else {
                            line += orientationHelper.getStartAfterPadding();
                        }
                    }
                    spans[i].setLines(line);
                }
            } else {
                // When Span count is different, the saved offsets cannot be used directly;
                // the visible position becomes the anchor position.
                pendingSavedState.invalidateSpanInfo();
                pendingSavedState.anchorPosition = pendingSavedState.visiblePosition;
            }
        }
        lastLayoutRtl = pendingSavedState.lastRtl;

        // setReverseLayout also requests another layout; its assertion is skipped here because
        // pendingSavedState is still set.
        setReverseLayout(pendingSavedState.reverseLayout);
        resolveShouldReverseLayout();

        // A saved anchor becomes the pending scroll target, which updateAnchorFromPendingState
        // then turns into the anchor position.
        if (pendingSavedState.anchorPosition != RecyclerView.NO_POSITION) {
            pendingScrollPosition = pendingSavedState.anchorPosition;
            anchorInfo.layoutFromEnd = pendingSavedState.anchorLayoutFromEnd;
        } else {
            anchorInfo.layoutFromEnd = shouldReverseLayout;
        }
        // Restores the saved position-to-span table by reference; a saved table of size 0 or 1
        // leaves the current lookup in place.
        if (pendingSavedState.lookupSize > 1) {
            spanLookup.spanIndices = pendingSavedState.lookupSpans;
        }
    }


    /**
     * Resolution order: a pending scroll target first, then the current first or last attached
     * child.
     */
    void updateAnchorInfo(@NonNull RecyclerView.State state, @NonNull AnchorInfo anchorInfo) {
        //给定anchorInfo的属性赋值
        if (updateAnchorFromPendingState(state, anchorInfo)) {
            return;
        }
        if (updateDefaultAnchor(state, anchorInfo)) {
            return;
        }
        anchorInfo.assignCoordinateFromPadding();
        anchorInfo.position = 0;
    }

    /**
     * Anchors on the smallest attached adapter position, or on the largest when the last layout
     * was from the end, with coordinate unset so the spans keep their current edges through
     * setLineWithGap.
     */
    private boolean updateDefaultAnchor(@NonNull RecyclerView.State state, @NonNull AnchorInfo anchorInfo) {
        anchorInfo.position = lastAnchorFromEnd
                ? findLastPosition(state.getItemCount()) //找出最后一个view的position值
                : findFirstPosition(state.getItemCount());//找出第一个view的position值
        anchorInfo.coordinate = INVALID_OFFSET;
        return true;
    }


    //给定anchorInfo赋值
    boolean updateAnchorFromPendingState(@NonNull RecyclerView.State state, @NonNull AnchorInfo anchorInfo) {
        // Pre-layout ignores the target and leaves it to the real pass; false is returned only
        // when there is no usable target.
        if (state.isPreLayout() || pendingScrollPosition == RecyclerView.NO_POSITION) { //pendingScrollPosition初始值是-1
            return false;
        }
        //在条目长度内
        if (pendingScrollPosition < 0 || pendingScrollPosition >= state.getItemCount()) {
            // An out-of-range target is dropped entirely, so later layouts do not retry it.
            pendingScrollPosition = RecyclerView.NO_POSITION;
            pendingScrollOffset = INVALID_OFFSET;
            return false;
        }

        // Without a restored anchor the target is resolved against the attached children; with
        // one, the restored anchor is used as is.
        if (pendingSavedState == null
                || pendingSavedState.anchorPosition == RecyclerView.NO_POSITION
                || pendingSavedState.spanCount < 1) {
            // When the target is attached, the anchor stays on the current first child (last, when
            // reversed) and only the coordinate changes, so the existing span lines are shifted
            // rather than rebuilt.
            final View child = findViewByPosition(pendingScrollPosition);
            if (child != null) {
                anchorInfo.position = shouldReverseLayout ? getLastChildPosition() : getFirstChildPosition();
                if (pendingScrollOffset != INVALID_OFFSET) {
                    if (anchorInfo.layoutFromEnd) {
                        // With an explicit offset, the coordinate is the shift that puts the
                        // child's edge at that distance from the padded edge. Example: start
                        // padding 0, offset 50 and a child starting at 120 give 0 + 50 - 120 =
                        // -70, moving every span line by -70.
                        anchorInfo.coordinate =
                                orientationHelper.getEndAfterPadding() - pendingScrollOffset
                                        - orientationHelper.getDecoratedEnd(child);
                    } else {
                        anchorInfo.coordinate =
                                orientationHelper.getStartAfterPadding() + pendingScrollOffset
                                        - orientationHelper.getDecoratedStart(child);
                    }
                    return true;
                }
                // A child longer than the whole space is anchored at the padded edge of the layout
                // direction.
                final int childSize = orientationHelper.getDecoratedMeasurement(child);
                if (childSize > orientationHelper.getTotalSpace()) {
                    // Item can't fit the layout.
                    anchorInfo.coordinate = anchorInfo.layoutFromEnd
                            ? orientationHelper.getEndAfterPadding()
                            : orientationHelper.getStartAfterPadding();
                    return true;
                }
                // A child cut off at the start gives a positive coordinate equal to the overhang:
                // starting at -40 yields 40, pushing lines forward so the child's start reaches
                // the padded start.
                final int startGap = orientationHelper.getDecoratedStart(child)
                        - orientationHelper.getStartAfterPadding();
                if (startGap < 0) {
                    anchorInfo.coordinate = -startGap;
                    return true;
                }
                final int endGap = orientationHelper.getEndAfterPadding()
                        - orientationHelper.getDecoratedEnd(child);
                // A child cut off at the end gives a negative coordinate: ending 30 past the
                // padded end yields -30.
                if (endGap < 0) {
                    anchorInfo.coordinate = endGap;
                    return true;
                }
                // A fully visible target needs no shift.
                anchorInfo.coordinate = INVALID_OFFSET;
            } else {
                // When the target is not attached it becomes the anchor position itself. Without
                // an offset, the direction comes from where the target lies relative to the first
                // child, so a target after the shown items is laid out from the end, with the
                // coordinate at that direction's padded edge.
                anchorInfo.position = pendingScrollPosition;
                if (pendingScrollOffset == INVALID_OFFSET) {
                    final int direction = computeDirection(anchorInfo.position);
                    anchorInfo.layoutFromEnd = direction == LayoutState.LAYOUT_END;
                    anchorInfo.assignCoordinateFromPadding();
                } else {
                    // An explicit offset is measured inward from the padded edge: offset 50 with
                    // start padding 16 gives coordinate 66.
                    anchorInfo.setCoordinateWithOffset(pendingScrollOffset);
                }
                // valid makes onLayoutChildren empty every span and start them all at the
                // coordinate.
                anchorInfo.valid = true;
            }
        } else {
            // A restored anchor keeps the span lines set by applyPendingSavedState, so no
            // coordinate is applied.
            anchorInfo.coordinate = INVALID_OFFSET;
            anchorInfo.position = pendingScrollPosition;
        }
        return true;
    }

    /**
     * spanSize uses integer division, so leftover pixels go unused: 1000 / 3 = 333 leaves 1.
     * spanCount must be at least 1.
     */
    @SuppressLint("WrongConstant")
    void updateMeasureSpecs() {
        // In both orientations children get EXACTLY spanSize across the scroll axis and
        // UNSPECIFIED along it. For horizontal lists the two fields hold the swapped specs, and
        // measureChild passes them in swapped argument positions, so the result matches.
        spanSize = secondaryOrientationHelper.getTotalSpace() / spanCount; //每个span的尺寸
        if (orientation == OrientationHelper.VERTICAL) {
            spanMeasureSpec =
                    View.MeasureSpec.makeMeasureSpec(spanSize, View.MeasureSpec.EXACTLY);
            unspecifiedMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        } else {
            unspecifiedMeasureSpec = View.MeasureSpec.makeMeasureSpec(spanSize, View.MeasureSpec.EXACTLY);
            spanMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Predictive animations are off while a restored state has not yet been applied.
        return pendingSavedState == null;
    }

    @Override
    public int computeHorizontalScrollOffset(@NonNull RecyclerView.State state) {
        return computeScrollOffset(state);
    }

    // 有子view时固定返回100
    private int computeScrollOffset(@NonNull RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        ensureOrientationHelpers();
        final OrientationHelper orientationHelper = this.orientationHelper;
        final boolean smallValuesInsteadOfPx = !scrollOffsetsEnabled;
        findFirstVisibleChild(smallValuesInsteadOfPx, true);
        return 100;
    }

    @Override
    public int computeVerticalScrollOffset(@NonNull RecyclerView.State state) {
        return computeScrollOffset(state);
    }

    @Override
    public int computeHorizontalScrollExtent(@NonNull RecyclerView.State state) {
        return computeScrollExtent(state);
    }

    // 有子view时固定返回100
    private int computeScrollExtent(@NonNull RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        ensureOrientationHelpers();
        final OrientationHelper orientationHelper = this.orientationHelper;
        final boolean smallValuesInsteadOfPx = !scrollOffsetsEnabled;
        findFirstVisibleChild(smallValuesInsteadOfPx, true);
        return 100;
    }

    @Override
    public int computeVerticalScrollExtent(@NonNull RecyclerView.State state) {
        return computeScrollExtent(state);
    }

    @Override
    public int computeHorizontalScrollRange(@NonNull RecyclerView.State state) {
        return computeScrollRange(state);
    }

    // 有子view时固定返回100
    private int computeScrollRange(@NonNull RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        ensureOrientationHelpers();
        final OrientationHelper orientationHelper = this.orientationHelper;
        final boolean smallValuesInsteadOfPx = !scrollOffsetsEnabled;
        findFirstVisibleChild(smallValuesInsteadOfPx, true);
        return 100;
    }

    @Override
    public int computeVerticalScrollRange(@NonNull RecyclerView.State state) {
        return computeScrollRange(state);
    }

    /**
     * Only the scroll-axis dimension honours a fixed size from the layout params; the cross-axis
     * dimension is always the span size, whatever width (vertical) or height (horizontal) the item
     * asks for.
     */
    private void measureChild(@NonNull View child, @NonNull SpanLayoutParams
            layoutParams) {  //测量子View

        if (orientation == OrientationHelper.VERTICAL) {
            measureChildWithDecorations(child, spanMeasureSpec,
                    makeSpecOrDefault(layoutParams.height, unspecifiedMeasureSpec));
        } else {
            measureChildWithDecorations(child,
                    makeSpecOrDefault(layoutParams.width, spanMeasureSpec),
                    unspecifiedMeasureSpec);
        }
    }

    @SuppressLint("WrongConstant")
    private int makeSpecOrDefault(int viewLayoutParamSize, int defaultMeasureSpec) {
        // Non-negative sizes are fixed pixel sizes, while MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // are negative and fall back to the default spec: a 120 px item height gives EXACTLY 120,
        // and wrap_content gives UNSPECIFIED.
        if (viewLayoutParamSize >= 0) {
            return View.MeasureSpec.makeMeasureSpec(
                    viewLayoutParamSize, View.MeasureSpec.EXACTLY);
        }
        return defaultMeasureSpec;
    }

    private void measureChildWithDecorations(@NonNull View child, int parentWidthMeasureSpec,
                                             int parentHeightMeasureSpec) {
        // Decoration insets and margins are subtracted from the parent specs, so the view's own
        // content fits inside its span slot.
        calculateItemDecorationsForChild(child, decorInsets);
        final SpanLayoutParams lp = (SpanLayoutParams) child.getLayoutParams();
        child.measure(
                adjustMeasureSpec(parentWidthMeasureSpec, lp.leftMargin + decorInsets.left,
                        lp.rightMargin + decorInsets.right),
                adjustMeasureSpec(parentHeightMeasureSpec, lp.topMargin + decorInsets.top,
                        lp.bottomMargin + decorInsets.bottom));
    }

    private int adjustMeasureSpec(int spec, int startInset, int endInset) {
        int padding = startInset + endInset;
        if (padding == 0) {
            return spec;
        }
        // UNSPECIFIED specs carry no size to shrink and pass through unchanged. Example: EXACTLY
        // 333 with margins 8 + 8 and insets 2 + 2 becomes EXACTLY 313.
        int mode = View.MeasureSpec.getMode(spec);
        if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY) {
            return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(spec) - padding, mode);
        }
        return spec;
    }

    /**
     * Position-based scrollbar estimates from a start and an end child; each helper returns 0 when
     * either child is null or there are no children or items.
     */
    static class LayoutUtils {

        /**
         * Without pixel mode the offset is the count of items before the visible range. In pixel
         * mode that count is scaled by the average size per visible item and corrected by how far
         * the start child sits past the padded start: positions 10 to 15 spanning -40 to 560
         * average 600 / 6 = 100, giving 10 * 100 + (0 - (-40)) = 1040.
         */
        static int computeScrollOffsetWithFactor(@NonNull RecyclerView.State state,
                                                 @NonNull OrientationHelper orientation, @Nullable View startChild, @Nullable
                                                         View endChild, @NonNull RecyclerView.LayoutManager lm, boolean
                                                         smallValuesInsteadOfPx, boolean reverse) {
            if (lm.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null
                    || endChild == null) {
                return 0;
            }
            final int minPosition = Math.min(lm.getPosition(startChild), lm.getPosition(endChild));
            final int maxPosition = Math.max(lm.getPosition(startChild), lm.getPosition(endChild));
            // When reversed, items after the largest visible position count as before: 50 items
            // with maximum position 15 give 34.
            final int itemsBefore = reverse ? Math.max(0, state.getItemCount() - maxPosition - 1)
                    : Math.max(0, minPosition);
            if (!smallValuesInsteadOfPx) {
                return itemsBefore;
            }

            final float avgSizePerRow = (float) Math.abs(orientation.getDecoratedEnd(endChild)
                    - orientation.getDecoratedStart(startChild))
                    / (Math.abs(lm.getPosition(startChild) - lm.getPosition(endChild)) + 1);
            return Math.round(itemsBefore * avgSizePerRow
                    + (orientation.getStartAfterPadding() - orientation.getDecoratedStart(startChild)));
        }

        /**
         * The extent is the number of visible positions or, in pixel mode, the covered length
         * capped at the total space.
         */
        static int computeScrollExtentValue(@NonNull RecyclerView.State state,
                                            @NonNull OrientationHelper orientation, @Nullable View startChild, @Nullable
                                                    View endChild, @NonNull RecyclerView.LayoutManager lm, boolean
                                                    smallValuesInsteadOfPx) {
            if (lm.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null
                    || endChild == null) {
                return 0;
            }
            if (!smallValuesInsteadOfPx) {
                return Math.abs(lm.getPosition(startChild) - lm.getPosition(endChild)) + 1;
            }
            final int extend = orientation.getDecoratedEnd(endChild)
                    - orientation.getDecoratedStart(startChild);
            return Math.min(orientation.getTotalSpace(), extend);
        }

        static int computeScrollRangeValue(@NonNull RecyclerView.State state,
                                           @NonNull OrientationHelper orientation, @Nullable View startChild, @Nullable
                                                   View endChild, @NonNull RecyclerView.LayoutManager lm, boolean smallValuesInsteadOfPx) {
            if (lm.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null
                    || endChild == null) {
                return 0;
            }
            if (!smallValuesInsteadOfPx) {
                return state.getItemCount();
            }
            // In pixel mode the range estimates the whole list as average size per visible item
            // times item count: 100 px per item and 50 items give 5000.
            return (int) ((float) (orientation.getDecoratedEnd(endChild) - orientation
                    .getDecoratedStart(startChild)) / (Math.abs(
                    lm.getPosition(startChild) - lm.getPosition(endChild)) + 1) * state.getItemCount());
        }
    }

    /**
     * Grows on demand and never shrinks; positions past the array end read as -1, the same as
     * unassigned.
     */
    static class LazySpanLookup {

        static final int SPACE_INVALID = -1;

        int[] spanIndices;  // index为position，value为span索引

        /**
         * Doubles from the current length until the size exceeds minSize: length 11 and minSize 30
         * go to 22, then 44.
         */
        int sizeForPosition(int minSize) {
            int size = spanIndices.length;
            while (size <= minSize) {
                size *= 2;
            }
            return size;
        }

        /**
         * A first allocation holds at least 11 entries (position 3 gives max(3, 10) + 1 = 11), all
         * -1; growth copies the old entries and marks the new tail -1.
         */
        void ensureCapacity(int position) {
            if (spanIndices == null) {
                spanIndices = new int[Math.max(position, 10) + 1];
                Arrays.fill(spanIndices, -1);          //给spanIndices所有位赋值为-1
            } else if (position >= spanIndices.length) {
                int[] old = spanIndices;
                spanIndices = new int[sizeForPosition(position)];
                System.arraycopy(old, 0, spanIndices, 0,
                        old.length);// 从old第0位 复制到spanIndices的第0位
                Arrays.fill(spanIndices, old.length, spanIndices.length, -1);//从old.length往后的所有元素都赋值为-1
            }
        }

        /**
         * 清空spanIndices数值
         */
        void clear() {
            if (spanIndices != null) {
                Arrays.fill(spanIndices, -1);
            }
        }

        /**
         * 赋值spanIndices
         *
         * @param start
         * @param end
         */
        void fillModulo(int start, int end, int count) {
            // start and end only size the array; every entry is then set to position % count, so
            // with 3 spans positions 0 to 5 get 0, 1, 2, 0, 1, 2.
            ensureCapacity(Math.max(start, end));
            for (int i = 0; i < spanIndices.length; i++) {
                spanIndices[i] = i % count;
            }
        }

        /**
         * Shifts the entries after the removed block down by itemCount and marks the freed tail
         * -1. Example: length 11, removing 3 at 2 copies entries 5..10 to 2..7 and fills 8..10
         * with -1. A start at or past the array end has nothing stored to shift.
         */
        void removeSpanRange(int positionStart, int itemCount) {
            if (spanIndices == null || positionStart >= spanIndices.length) {
                return;
            }
            ensureCapacity(positionStart + itemCount);
            //sourceArray, sourcePos, destinationArray, destinationPos, numToCpoy
            System.arraycopy(spanIndices, positionStart + itemCount, spanIndices, positionStart,
                    spanIndices.length - positionStart - itemCount);
            //itemCount是几就把原数组中最后的几个值赋值为-1
            Arrays.fill(spanIndices, spanIndices.length - itemCount, spanIndices.length, -1);
        }

        /**
         * @param positionStart 从第几个开始
         * @param itemCount     赋值几个
         */
        void insertSpanRange(int positionStart, int itemCount) {
            // Shifts entries from positionStart right by itemCount, dropping the last itemCount
            // entries off the end, then marks the inserted block -1. Example: length 11, inserting
            // 2 at 4 moves 4..8 to 6..10 and sets 4..5 to -1.
            if (spanIndices == null || positionStart >= spanIndices.length) { //如果当前为null或者不在范围内
                return;
            }
            ensureCapacity(positionStart + itemCount);

            System.arraycopy(spanIndices, positionStart, spanIndices,
                    positionStart + itemCount, spanIndices.length - positionStart - itemCount);
            Arrays.fill(spanIndices, positionStart, positionStart + itemCount, -1);
        }


        int getSpanIndex(int position) {
            if (spanIndices == null || position >= spanIndices.length) {
                return -1;
            }
            return spanIndices[position];
        }

        /**
         * Marks every entry from position on as unassigned and returns the array length, or
         * returns -1 when nothing is stored at or past position.
         */
        int clearFrom(int position) {
            if (spanIndices == null || position >= spanIndices.length) {
                return -1;
            }
            Arrays.fill(spanIndices, position, spanIndices.length, -1);
            return spanIndices.length;
        }

        /**
         * Grows the array first when needed, so any non-negative position can be stored.
         */
        void setSpan(int position, @NonNull Span span) {
            ensureCapacity(position);
            spanIndices[position] = span.index; //记录position所在span的index
        }
    }

    @Nullable
    private Span findNextSpan(@NonNull LayoutState layoutState) {
        Span nextSpan = null;
        int startIndex, endIndex, diff;
        // isLayoutDirectionMatch sets the scan order and so decides which span wins a tie.
        if (isLayoutDirectionMatch(layoutState.layoutDirection)) {
            startIndex = spanCount - 1;
            endIndex = -1;
            diff = -1;
        } else {
            startIndex = 0;
            endIndex = spanCount;
            diff = 1;
        }
        if (layoutState.layoutDirection == LayoutState.LAYOUT_END) {
            int minEnd = Integer.MAX_VALUE;
            int min = orientationHelper.getStartAfterPadding();
            for (int i = startIndex; i != endIndex; i += diff) {
                final Span other = spans[i]; //获取span
                int otherEnd = other.getEndLineOrDefault(min);//span的结束线，span为空时取min
                if (otherEnd < minEnd) {  //取结束线最小的span
                    minEnd = otherEnd;
                    nextSpan = other;
                }
            }
        } else {
            int maxStart = Integer.MIN_VALUE;
            final int maxLine = orientationHelper.getEndAfterPadding();
            for (int i = startIndex; i != endIndex; i += diff) {
                final Span other = spans[i];
                int otherStart = other.getStartLineOrDefault(maxLine);
                if (otherStart > maxStart) {
                    maxStart = otherStart;
                    nextSpan = other;
                }
            }
        }
        return nextSpan;
    }

    /**
     * @param layoutDir
     * @return
     */
    private boolean isLayoutDirectionMatch(int layoutDir) {
        // For a vertical, left-to-right, unreversed list, a start fill returns true (scan from the
        // last span) and an end fill false (scan from span 0); reversal flips the result, and so
        // does RTL in vertical mode.
        boolean layoutDirIsStart = layoutDir == LayoutState.LAYOUT_START;

        if (orientation == OrientationHelper.HORIZONTAL) {  //水平时：layoutDir是LAYOUT_START与shouldReverseLayout不同则为true
            return layoutDirIsStart != shouldReverseLayout;
        } else {
            //ltr（从左向右）布局,rtl（从右到左）布局
            boolean isLayoutRtl = isLayoutRtl();
            return layoutDirIsStart != shouldReverseLayout != isLayoutRtl;
        }
    }

    /**
     * @return
     */
    @Override
    public boolean canScrollVertically() {
        // Returning false makes RecyclerView treat the list as not vertically scrollable, so no
        // scrollVerticallyBy call arrives while the flag is off.
        return isScrollEnabled && orientation == OrientationHelper.VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Horizontal scrolling does not consult the static flag.
        return orientation == OrientationHelper.HORIZONTAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, @NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, @NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    /**
     *
     * @param position 目标位置
     * @return 滚动方向
     */
    private int computeDirection(int position) { //滚动方向
        // Returns -1 (toward the start) or 1 (toward the end), never 0. With no children the
        // result is 1 only when reversed; otherwise a target before the first child gives -1
        // unless reversed, so first child 10 and target 4 without reversal give -1.
        if (getChildCount() == 0) {
            return shouldReverseLayout ? 1 : -1;//判断是否翻转
        }
        // 目标位置在第一个子view之前时，方向取决于是否翻转
        final int firstChildPosition = getFirstChildPosition();
        return (position < firstChildPosition) != shouldReverseLayout ? -1 : 1;
    }

    @Override
    public void smoothScrollToPosition(@NonNull RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // The vector points along the scroll axis with the sign from computeDirection;
        // LinearSmoothScroller uses it to keep moving until the target view is laid out.
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        int direction = computeDirection(targetPosition);
                        if (direction == 0) {
                            return null;
                        }
                        if (orientation == OrientationHelper.HORIZONTAL) {
                            return new PointF(direction, 0);
                        } else {
                            return new PointF(0, direction);
                        }
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public void scrollToPosition(int position) {
        // A saved anchor that differs from the new target would take over on the next layout, so
        // it is cleared and the target anchors through updateAnchorFromPendingState.
        if (pendingSavedState != null && pendingSavedState.anchorPosition != position) {
            pendingSavedState.invalidateAnchorPosition();
        }
        pendingScrollPosition = position;
        pendingScrollOffset = INVALID_OFFSET; // 默认值
        requestLayout();
    }

    //执行滚动功能
    int scrollBy(int dt, @NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
        // Fills in the scroll direction, starting beside the outermost child on that side with
        // available set to the scroll distance, then moves every child by what fill could cover.
        // fill returns at most available, so the result is always the signed consumed distance: dt
        // 300 with only 120 of content past the edge returns 120 and offsets children by -120, and
        // at the end of the list nothing moves.
        ensureOrientationHelpers();
        final int referencePosition;
        final int absDelta = Math.abs(dt);
        final int direction;
        if (dt > 0) {
            direction = LayoutState.LAYOUT_END;
            referencePosition = getLastChildPosition();//如果getChildCount() == 0，则referencePosition=0，否则返回最后一个view的position
        } else {
            direction = LayoutState.LAYOUT_START;
            referencePosition = getFirstChildPosition();//如果getChildCount() == 0，则referencePosition=0，否则返回第一个view的position
        }

        updateLayoutState(referencePosition, state);  //对layoutState构建
        setLayoutStateDirection(direction); //对layoutState的layoutDirection，itemDirection赋值
        // Filling starts one item past the reference child: a last child at 20 scrolling toward
        // the end starts at 21 when itemDirection is 1.
        layoutState.currentPosition = referencePosition + layoutState.itemDirection;
        layoutState.available = absDelta;
        int consumed = fill(recycler, layoutState, state);
        // 可填充的距离不足时只滚动实际填充的距离
        if (absDelta >= consumed) {
            dt = (dt < 0) ? -consumed : consumed;
        }
        // OrientationHelper.offsetChildren goes through offsetChildrenHorizontal or
        // offsetChildrenVertical, which also shift the cached span lines.
        orientationHelper.offsetChildren(-dt);
        // Records the current reversal as the last anchor direction, which updateDefaultAnchor and
        // onSaveInstanceState read.
        lastAnchorFromEnd = shouldReverseLayout;
        return dt;
    }

    /**
     * 设置布局方向
     * @param direction LAYOUT_START(-1)  LAYOUT_END(1)
     */
    private void setLayoutStateDirection(int direction) {
        // itemDirection walks adapter positions: without reversal an end fill goes +1 and a start
        // fill -1, and reversal flips both.
        layoutState.layoutDirection = direction;
        layoutState.itemDirection =
                // true==1      false ==-1
                shouldReverseLayout == (direction == LayoutState.LAYOUT_START) ? 1 : -1;
    }

    // 重置layoutState的可用空间、位置以及起止线
    private void updateLayoutState(int anchorPosition, @NonNull RecyclerView.State state) {
        // available is zeroed so a layout pass fills only up to these limits; scrollBy sets it
        // afterwards. Both extras are one total space, putting the limits a full viewport beyond
        // each padded edge: height 1000 with padding 16 on each side (total space 968) gives lines
        // -952 and 1952 when clipping to padding.
        layoutState.available = 0;
        layoutState.currentPosition = anchorPosition;
        int startExtra = orientationHelper.getTotalSpace();
        int endExtra = orientationHelper.getTotalSpace();
        if (isSmoothScrolling()) {
            final int targetPosition = state.getTargetScrollPosition();
            if (targetPosition != RecyclerView.NO_POSITION) {
                if (shouldReverseLayout == (targetPosition < anchorPosition)) {
                    endExtra = orientationHelper.getTotalSpace();
                } else {
                    startExtra = orientationHelper.getTotalSpace();
                }
            }
        }
        if (getClipToPadding()) {
            layoutState.lineStart = orientationHelper.getStartAfterPadding() - startExtra;
            layoutState.lineEnd = orientationHelper.getEndAfterPadding() + endExtra;
        } else {
            // Without clipToPadding the limits are measured from 0 and from the full end rather
            // than from the padded edges.
            layoutState.lineEnd = orientationHelper.getEnd() + endExtra;
            layoutState.lineStart = -startExtra;
        }
    }

    /**
     * Child order follows fill order, because start fills insert at index 0 and end fills append,
     * so the last child is the one laid out furthest toward the layout end; with no children this
     * returns 0.
     */
    private int getLastChildPosition() {
        int childCount = getChildCount();
        return childCount == 0 ? 0 : getPosition(getChildAt(childCount - 1));
    }

    private int getFirstChildPosition() {
        return getChildCount() == 0 ? 0 : getPosition(getChildAt(0));
    }

    @Override
    public void offsetChildrenHorizontal(int dx) {
        super.offsetChildrenHorizontal(dx);
        // Keeps each span's cached lines in step with the moved children; lines not yet cached are
        // later recomputed from the views, which have already moved.
        for (int i = 0; i < spanCount; i++) {
            spans[i].shiftLines(dx);
        }
    }

    @Override
    public void offsetChildrenVertical(int dy) {
        super.offsetChildrenVertical(dy);
        for (int i = 0; i < spanCount; i++) {
            spans[i].shiftLines(dy);
        }
    }


    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        // Command codes passed to handleItemRangeChange: 0 add, 1 remove, 2 update, 3 move.
        handleItemRangeChange(positionStart, itemCount, 1);
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        handleItemRangeChange(positionStart, itemCount, 0);
    }

    /**
     * 列表的数据发生变化时清空span分配并重新布局
     * @param recyclerView
     */
    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        spanLookup.clear();
        requestLayout();
    }

    /**
     * Starts from itemCount and keeps the smallest non-negative child position, so children at 4,
     * 5 and 3 give 3. With no children it returns 0 without consulting the extra view; otherwise
     * the extra view's position can lower the result.
     */
    private int findFirstPosition(int itemCount) {
        int firstPosition = 0;
        int childCount = getChildCount();
        if (childCount != 0) {
            firstPosition = itemCount;
            for (int i = 0; i < childCount; i ++ ) {
                View child = getChildAt(i);
                int position = getPosition(child);
                if (position < 0 || firstPosition <= position) {
                    continue;
                } else {
                    firstPosition = position;
                }
            }
            View extraView = this.getExtraView();
            if (extraView != null) {
                int extraViewPos = getPosition(extraView);
                if (extraViewPos < firstPosition) {
                    firstPosition = extraViewPos;
                }
            }
        }
        return firstPosition;
    }

    /**
     * Keeps the largest child position within [0, itemCount), starting from 0: children at 4, 5
     * and 3 with 50 items give 5. The extra view is consulted even with no children, and its
     * position is compared without the itemCount bound.
     */
    private int findLastPosition(int itemCount) {
        int lastPosition = 0;
        int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position >= 0 && position < itemCount && lastPosition < position) {
                lastPosition = position;
            }
        }
        View extraView = this.getExtraView();
        if (extraView != null) {
            int extraViewPos = getPosition(extraView);
            if (extraViewPos > lastPosition) {
                lastPosition = extraViewPos;
            }
        }
        return lastPosition;
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        // Updates clear span assignments from positionStart on without shifting the lookup.
        handleItemRangeChange(positionStart, itemCount, 2);
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        // A move passes the destination position in the slot the other commands use for an item
        // count.
        handleItemRangeChange(from, to, 3);
    }

    /**
     * Clears span assignments from the lowest affected position, adjusts the lookup for adds,
     * removes and moves, then requests layout only when the affected range reaches the attached
     * children. Example: adding 3 items at 2 while children show 10 to 20 gives a maximum of 5,
     * which is at or before 10, so no layout is requested.
     */
    private void handleItemRangeChange(int positionStart, int itemCountOrToPosition,
                                       int cmd) {
        int firstPos;
        if (shouldReverseLayout) {
            firstPos = getLastChildPosition();
        } else {
            firstPos = getFirstChildPosition();
        }
        int minPosition = positionStart;
        int maxPosition;
        // For a move the range covers both endpoints: from 7 to 3 gives minimum 3 and maximum 8,
        // and so does from 3 to 7.
        if (cmd != 3) {
            maxPosition = positionStart + itemCountOrToPosition;
        } else if (positionStart < itemCountOrToPosition) {
            maxPosition = itemCountOrToPosition + 1;
        } else {
            maxPosition = positionStart + 1;
            minPosition = itemCountOrToPosition;
        }

        // Because clearFrom runs first, the later insert or remove shifts only -1 entries at and
        // after minPosition, so every position from there on is reassigned on the next fill; a
        // move then overwrites the whole table through fillModulo.
        spanLookup.clearFrom(minPosition);
        switch (cmd) {
            case 0:
                spanLookup.insertSpanRange(positionStart, itemCountOrToPosition);
                break;
            case 1:
                spanLookup.removeSpanRange(positionStart, itemCountOrToPosition);
                break;
            case 3:
                spanLookup.fillModulo(positionStart, itemCountOrToPosition, spanCount);
                break;
        }
        // A change ending at or before the first attached position (the last one, when reversed)
        // does not reach the shown items.
        if (maxPosition <= firstPos) {
            return;
        }

        int lastPos;
        if (shouldReverseLayout) {
            lastPos = getFirstChildPosition();
        } else {
            lastPos = getLastChildPosition();
        }
        // Only a range starting at or before the far-end child requests layout; ranges wholly
        // beyond it are laid out when scrolling reaches them.
        if (minPosition <= lastPos) {
            requestLayout();
        }
    }

    /**
     * Lays out items from layoutState.currentPosition in layoutState.layoutDirection until the
     * adapter runs out or every span has reached the target line, then returns how far content
     * reaches past the padded edge in that direction, capped at available. Example end fill:
     * padded end 1000, highest span end 1150 and available 100 give min(100, 150) = 100; a highest
     * end of 980 gives 0.
     */
    private int fill(@NonNull RecyclerView.Recycler recycler, @NonNull LayoutState layoutState,
                     @NonNull RecyclerView.State state) {
        int targetLine;
        boolean isUpdated = false;
        // All spans start open, and updateAllRemainingSpans closes those already past the target
        // before any view is added.
        availableSpans.set(0, spanCount, true);
        // The target line we want to scroll to.
        if (layoutState.layoutDirection == LayoutState.LAYOUT_END) {  //  end
            // lineEnd 1952 with available 300 targets 2252; a layout pass has available 0, so the
            // target is the limit itself.
            targetLine = layoutState.lineEnd + layoutState.available;
        } else {// While scrolling towards start.
            targetLine = layoutState.lineStart - layoutState.available;
        }

        updateAllRemainingSpans(layoutState.layoutDirection, targetLine);

        // An empty span without a line starts at the padded start, or at the padded end when
        // reversed.
        final int defaultLine =
                shouldReverseLayout ? orientationHelper.getEndAfterPadding()
                        : orientationHelper.getStartAfterPadding();
        while (layoutState.hasMore(state) && !availableSpans.isEmpty()) {
            View view = layoutState.nextView(recycler);

            final SpanLayoutParams lp = (SpanLayoutParams) view.getLayoutParams(); //获取layoutParams

            final int position = lp.getViewLayoutPosition();//获取position
            // A position keeps its span until the lookup is cleared, so scrolling back places an
            // item in the same span as before; only unassigned positions choose through
            // findNextSpan.
            final int spanIndex = spanLookup.getSpanIndex(position);//获取当前view所在span的index
            final Span span;
            if (spanIndex == LazySpanLookup.SPACE_INVALID) {
                span = findNextSpan(layoutState);
                spanLookup.setSpan(position, span);
            } else {
                span = spans[spanIndex];
            }
            lp.span = span;

            // Start fills insert at child index 0, so child order matches on-screen order, which
            // getFirstChildPosition, getLastChildPosition and the recycle methods depend on.
            if (layoutState.layoutDirection == LayoutState.LAYOUT_END) {
                addView(view);
            } else {
                addView(view, 0);
            }

            measureChild(view, lp);

            // The view is stacked against the chosen span's edge: an end fill puts its start at
            // the span's end line (320 with a 150 px view gives 320 to 470), and a start fill puts
            // its end at the span's start line.
            int spanStartLine;
            int endLine;
            if (layoutState.layoutDirection == LayoutState.LAYOUT_END) {
                spanStartLine = span.getEndLineOrDefault(defaultLine);
                endLine = spanStartLine + orientationHelper.getDecoratedMeasurement(view);  //结束点为 +条目高度
            } else {
                endLine = span.getStartLineOrDefault(defaultLine);
                spanStartLine = endLine - orientationHelper.getDecoratedMeasurement(view);
            }

            // Attaching invalidates the span's cached line on the side just extended, so the next
            // read recomputes it from the new view.
            attachViewToSpan(view, lp, layoutState);
            // The cross-axis start is the span's slot: start padding 16 and spanSize 333 put span
            // 2 at 682, and the end adds the view's measured cross size.
            final int otherStart = secondaryOrientationHelper.getStartAfterPadding() + span.index * spanSize;
            final int otherEnd = otherStart + secondaryOrientationHelper.getDecoratedMeasurement(view);

            if (orientation == OrientationHelper.VERTICAL) { //垂直
                layoutDecoratedWithMargins(view, otherStart, spanStartLine, otherEnd,
                        endLine);
            } else {
                layoutDecoratedWithMargins(view, spanStartLine, otherStart, endLine,
                        otherEnd);
            }

            // Closes this span once its new edge passes the target line.
            updateRemainingSpans(span, layoutState.layoutDirection, targetLine);

            // Recycling runs after every added view and removes at most one off-screen child from
            // the opposite edge per call.
            recycleByLayoutState(recycler, layoutState);
            isUpdated = true;
        }

        // When no view was added, recycling still runs once.
        if(!isUpdated)
            recycleByLayoutState(recycler, layoutState);
        final int scrolled;
        if (layoutState.layoutDirection == LayoutState.LAYOUT_START) {
            final int minStart = findMinStart(this.orientationHelper.getStartAfterPadding());
            scrolled = this.orientationHelper.getStartAfterPadding() - minStart;
        } else {
            final int maxEnd = findMaxEnd(this.orientationHelper.getEndAfterPadding());
            scrolled = maxEnd - this.orientationHelper.getEndAfterPadding();
        }
        return scrolled > 0 ? Math.min(layoutState.available, scrolled) : 0;
    }

    /**
     * 把当前的view添加到相应的span队列中
     * @param view
     * @param lp
     * @param layoutState
     */
    private void attachViewToSpan(@NonNull View view, @NonNull SpanLayoutParams lp,
                                  @NonNull LayoutState layoutState) {
        if (layoutState.layoutDirection == LayoutState.LAYOUT_END) {
            lp.span.appendView(view);
        } else {
            lp.span.prependView(view);
        }
    }

    /**
     * 根据layoutState回收view
     * @param recycler
     * @param layoutState
     */
    private void recycleByLayoutState(@NonNull RecyclerView.Recycler recycler,
                                      @NonNull LayoutState layoutState) {
        // During scrolling (available non-zero) the recycle edge on the trailing side moves inward
        // by how far the spans reach past the old limit, capped at available. End fill example:
        // lineStart -952, lineEnd 1952, smallest span end 2052 and available 300 give correction
        // 100, so a start child ending at or before -852 may be recycled; a negative correction
        // keeps the edge at lineStart.
        if (layoutState.available != 0) {
            if (layoutState.layoutDirection == LayoutState.LAYOUT_START) {//反向
                // Start-fill mirror: the correction is lineStart minus the largest span start, and
                // the end edge moves inward by it.
                final int maxStart = findMaxStart(layoutState.lineStart);
                int correction = layoutState.lineStart - maxStart;//修正数据
                final int recycleOverEdge = correction < 0 ? layoutState.lineEnd
                        : layoutState.lineEnd - Math.min(correction,
                        layoutState.available);
                recycleFromEnd(recycler, recycleOverEdge);
            } else {// end
                int correction = findMinEnd(layoutState.lineEnd) - layoutState.lineEnd;
                final int recycleOverEdge = correction < 0 ? layoutState.lineStart : Math.min(
                        correction, layoutState.available) + layoutState.lineStart;
                recycleFromStart(recycler, recycleOverEdge);
            }
        } else {
            // A layout pass (available 0) recycles against the plain limits.
            if (layoutState.layoutDirection == LayoutState.LAYOUT_START) {
                recycleFromEnd(recycler, layoutState.lineEnd);
            } else {
                recycleFromStart(recycler, layoutState.lineStart);
            }
        }
    }

    /**
     * 检查第一个子view，超出targetLine时回收
     * @param recycler
     * @param targetLine
     */
    private void recycleFromStart(RecyclerView.Recycler recycler, int targetLine) {
        // Looks only at child 0, so one call recycles at most one view; the extra view is never
        // recycled here.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (orientationHelper.getDecoratedEnd(child) <= targetLine && child != getExtraView()) { // 判断child的尾部是不是比targetLine小
                SpanLayoutParams lp = (SpanLayoutParams) child.getLayoutParams();
                // Should not recycle since it is the only view in the span.
                if (lp.span.views.size() != 1) {
                    lp.span.removeFirstView();
                    removeAndRecycleView(child, recycler);
                }
            }
        }
    }

    /**
     * 检查最后一个子view，超出targetLine时回收
     * @param recycler
     * @param targetLine
     */
    private void recycleFromEnd(RecyclerView.Recycler recycler, int targetLine) {
        // Mirror of recycleFromStart for the last child, taking the view off the end of its span's
        // list.
        int i = getChildCount() - 1;
        if (i >= 0) {
            View child = getChildAt(i);
            if (orientationHelper.getDecoratedStart(child) >= targetLine && child != getExtraView()) {
                SpanLayoutParams lp = (SpanLayoutParams) child.getLayoutParams();
                if (lp.span.views.size() != 1) {
                    lp.span.removeLastView();
                    removeAndRecycleView(child, recycler);
                }
            }
        }
    }

    private View getExtraView() {
        View view = null;
        try {
            // Any exception from the supplier yields null, and with no supplier set the call
            // raises NullPointerException, which is caught the same way, so null stands for no
            // extra view.
            view = extraViewSupplier.call();
        } catch (Exception e) {}
        return view;
    }

    private void updateAllRemainingSpans(int layoutDirection, int targetLine) {
        for (int i = 0; i < spanCount; i++) {
            // Empty spans are skipped and stay open; getStartLine and getEndLine need a view or a
            // set line to read.
            if (!spans[i].views.isEmpty()) {
                updateRemainingSpans(spans[i], layoutDirection, targetLine);
            }
        }
    }

    /**
     * 针对Line更新
     *
     * @param span
     * @param layoutDirection
     * @param targetLine
     */
    private void updateRemainingSpans(Span span, int layoutDirection, int targetLine) {
        // Space held by removed or changed items (deletedSize) does not count toward reaching the
        // target. Start example: target -800, start line -790 and deletedSize 20 give -770, which
        // is above -800, so the span stays open; a start line of -830 gives -810 and closes it.
        int deletedSize = span.getDeletedSize();
        if (layoutDirection == LayoutState.LAYOUT_START) {
            final int line = span.getStartLine();
            if (line + deletedSize <= targetLine) {
                availableSpans.set(span.index, false);
            }
        } else {
            final int line = span.getEndLine();
            if (line - deletedSize >= targetLine) {
                availableSpans.set(span.index, false);
            }
        }
    }

    /**
     * In all four find methods, an empty span without a line counts as defaultLine, so
     * findMaxEnd(Integer.MIN_VALUE) returns that sentinel only when no span has an end line. Each
     * reads spans[0], so at least one span must exist.
     */
    private int findMaxStart(int defaultLine) {
        int maxLine = spans[0].getStartLineOrDefault(defaultLine);
        for (int i = 1; i < spanCount; i++) {
            final Span span = spans[i];
            final int spanLine = span.getStartLineOrDefault(defaultLine);
            if (spanLine > maxLine) {
                maxLine = spanLine;
            }
        }
        return maxLine;
    }

    private int findMinStart(int defaultLine) {
        // minLine holds the smallest line found here.
        int minLine = spans[0].getStartLineOrDefault(defaultLine);
        for (int i = 1; i < spanCount; i++) {
            final Span span = spans[i];
            final int spanLine = span.getStartLineOrDefault(defaultLine);
            if (spanLine < minLine) {
                minLine = spanLine;
            }
        }
        return minLine;
    }

    private int findMaxEnd(int defaultLine) {
        int maxLine = spans[0].getEndLineOrDefault(defaultLine);
        for (int i = 1; i < spanCount; i++) {
            final Span span = spans[i];
            final int spanLine = span.getEndLineOrDefault(defaultLine);
            if (spanLine > maxLine) {
                maxLine = spanLine;
            }
        }
        return maxLine;
    }

    private int findMinEnd(int defaultLine) {
        int minLine = spans[0].getEndLineOrDefault(defaultLine);
        for (int i = 1; i < spanCount; i++) {
            final Span span = spans[i];
            final int spanLine = span.getEndLineOrDefault(defaultLine);
            if (spanLine < minLine) {
                minLine = spanLine;
            }
        }
        return minLine;
    }

    /**
     * Holds the views placed in one span, in child order, plus cached start and end lines along
     * the scroll axis. INVALID_LINE means not cached, and the getters then recompute from the
     * first or last view or return a default when empty. A line set by setLines or setLineWithGap
     * stands for the span's edge while it has no views, which is how fill starts every span from
     * an anchor.
     */
    class Span {

        /**
         * Position in the spans array, and also the span's slot number across the scroll axis.
         */
        final int index;

        private ArrayList<View> views = new ArrayList<>();
        @SuppressWarnings("WeakerAccess") /* synthetic access */
        int startLine = INVALID_LINE;
        @SuppressWarnings("WeakerAccess") /* synthetic access */
        int endLine = INVALID_LINE;
        /**
         * Total scroll-axis size of this span's views whose items are removed or changed; the add
         * and remove methods keep it current and clearViews resets it.
         */
        int deletedSize = 0;
        final HueSceneLayoutManager owner;

        private Span(HueSceneLayoutManager layoutManager, int index) {
            owner = layoutManager;
            this.index = index;
        }

        /**
         * Needs either a cached line or at least one view, since cacheStartLine reads
         * views.get(0), which throws on an empty list.
         */
        int getStartLine() {
            if (startLine != INVALID_LINE) {
                return startLine;
            }
            cacheStartLine();
            return startLine;
        }

        void cacheStartLine() {
            final View startView = views.get(0);
            startLine = owner.orientationHelper.getDecoratedStart(startView);
        }

        /**
         * An empty span without a line returns defaultLine. A line set through setLines is returned
         * even with no views.
         */
        int getStartLineOrDefault(int defaultLine) {
            if (startLine != INVALID_LINE) {
                return startLine;
            } else if (views.size() == 0) {
                return defaultLine;
            }
            cacheStartLine();
            return startLine;
        }

        int getEndLine() {
            if (endLine != INVALID_LINE) {
                return endLine;
            }
            cacheEndLine();
            return endLine;
        }

        int getEndLineOrDefault(int defaultLine) {
            if (endLine != INVALID_LINE) {
                return endLine;
            } else if (views.size() == 0) {
                return defaultLine;
            }
            cacheEndLine();
            return endLine;
        }

        void cacheEndLine() {
            final View endView = views.get(views.size() - 1);
            endLine = owner.orientationHelper.getDecoratedEnd(endView);
        }

        void prependView(@NonNull View view) {
            final SpanLayoutParams lp = getSpanLayoutParams(view);
            lp.span = this;
            views.add(0, view);
            // Prepending moves only the start edge; when this is the first view, the end line is
            // dropped as well, because a line set by setLines no longer matches the view.
            startLine = INVALID_LINE;
            if (views.size() == 1) {
                endLine = INVALID_LINE;
            }
            if (lp.isItemRemoved() || lp.isItemChanged()) {
                deletedSize += owner.orientationHelper.getDecoratedMeasurement(view);
            }
        }

        /**
         * Mirror of prependView for the end edge.
         */
        void appendView(@NonNull View view) {
            final SpanLayoutParams lp = getSpanLayoutParams(view);
            lp.span = this;
            views.add(view);
            endLine = INVALID_LINE;
            if (views.size() == 1) {
                startLine = INVALID_LINE;
            }
            if (lp.isItemRemoved() || lp.isItemChanged()) {
                deletedSize += owner.orientationHelper.getDecoratedMeasurement(view);
            }
        }

        /**
         * Reads the span's current edge (end line when reverse, else start line) before clearing
         * its views, and keeps it only when it lies at or before the padded start (not reversed)
         * or at or after the padded end (reversed). Not reversed with padded start 0, a start of
         * -20 is kept while a start of 40 leaves the span empty and unset; a kept edge is shifted
         * by offset when one is given and used as both lines.
         */
        void setLineWithGap(boolean reverse, int offset) {
            int reference;
            if (reverse) {
                reference = getEndLineOrDefault(INVALID_LINE);
            } else {
                reference = getStartLineOrDefault(INVALID_LINE);
            }
            clearViews();
            // An empty span with no line stays unset, and fill then starts it at the default line.
            if (reference == INVALID_LINE) {
                return;
            }
            if ((reverse && reference < owner.orientationHelper.getEndAfterPadding()) //当倒排时候小于右侧
                    || (!reverse && reference > owner.orientationHelper.getStartAfterPadding())) {//顺序时候取大于左侧
                return;
            }
            if (offset != INVALID_OFFSET) {
                reference = reference + offset;
            }
            endLine = startLine = reference;
        }

        /**
         * Only the list is emptied and deletedSize zeroed; the views themselves are not detached
         * here.
         */
        void clearViews() {
            views.clear();
            resetLines();
            deletedSize = 0;
        }

        void resetLines() {
            startLine = INVALID_LINE;
            endLine = INVALID_LINE;
        }

        /**
         * Sets both lines to one coordinate, describing an empty edge at that position.
         */
        void setLines(int startLine) {
            endLine = startLine;
            this.startLine = startLine;
        }

        /**
         * Clears the view's span link, subtracts its size from deletedSize when counted, and
         * invalidates the end line, plus the start line when the span becomes empty; the span must
         * hold at least one view.
         */
        void removeLastView() {
            int size = views.size();
            final View last = views.remove(size - 1);
            final SpanLayoutParams lp = getSpanLayoutParams(last);
            lp.span = null;
            if (lp.isItemRemoved() || lp.isItemChanged()) {
                deletedSize -= owner.orientationHelper.getDecoratedMeasurement(last);
            }
            if (size == 1) {
                startLine = INVALID_LINE;
            }
            endLine = INVALID_LINE;
        }

        void removeFirstView() {
            final View first = views.remove(0);
            final SpanLayoutParams lp = getSpanLayoutParams(first);
            lp.span = null;
            if (views.size() == 0) {
                endLine = INVALID_LINE;
            }
            if (lp.isItemRemoved() || lp.isItemChanged()) {
                deletedSize -= owner.orientationHelper.getDecoratedMeasurement(first);
            }
            startLine = INVALID_LINE;
        }

        public int getDeletedSize() {
            return deletedSize;
        }

        @SuppressWarnings("WeakerAccess") /* synthetic access */
        @NonNull
        SpanLayoutParams getSpanLayoutParams(@NonNull View view) {
            return (SpanLayoutParams) view.getLayoutParams();
        }

        void shiftLines(int dt) {
            if (startLine != INVALID_LINE) {
                startLine += dt;
            }
            if (endLine != INVALID_LINE) {
                endLine += dt;
            }
        }
    }

    /**
     * 辅助类：记录快照参数
     */

    static class SavedState implements Parcelable {

        /**
         * Required by Parcelable; createFromParcel reads fields in the exact order writeToParcel
         * writes them.
         */
        public static final Parcelable.Creator<HueSceneLayoutManager.SavedState> CREATOR = new Parcelable.Creator<HueSceneLayoutManager.SavedState>() {
            @NonNull
            @Override
            public HueSceneLayoutManager.SavedState createFromParcel(@NonNull Parcel parcel) {
                return new HueSceneLayoutManager.SavedState(parcel);
            }

            @NonNull
            @Override
            public HueSceneLayoutManager.SavedState[] newArray(int size) {
                return new HueSceneLayoutManager.SavedState[size];
            }
        };

        /**
         * anchorPosition is the first child's position, or the last child's when the last anchor
         * was from the end; visiblePosition is the first completely visible child, else a
         * partially visible one, and replaces the anchor when the restored span count differs.
         */
        int anchorPosition;
        int visiblePosition;

        int spanCount; // 列数
        int[] spanOffsets; //各列相对padding的偏移
        int lookupSize; // lookupSpans的长度
        int[] lookupSpans; // 每个position对应的span索引
        boolean reverseLayout;
        boolean anchorLayoutFromEnd;
        boolean lastRtl;

        /**
         * Array lengths are taken from spanCount and lookupSize, so those counts must equal the
         * lengths of the written arrays; Parcel.readIntArray rejects a length mismatch.
         */
        SavedState(@NonNull Parcel in) {
            anchorPosition = in.readInt();
            visiblePosition = in.readInt();
            spanCount = in.readInt();
            if (spanCount > 0) {
                spanOffsets = new int[spanCount];
                in.readIntArray(spanOffsets);
            }
            lookupSize = in.readInt();
            if (lookupSize > 0) {
                lookupSpans = new int[lookupSize];
                in.readIntArray(lookupSpans);
            }
            // Booleans travel as ints, 1 meaning true.
            reverseLayout = in.readInt() == 1;
            anchorLayoutFromEnd = in.readInt() == 1;
            lastRtl = in.readInt() == 1;
        }

        /**
         * Copies field by field; the two arrays are shared with other rather than duplicated.
         */
        public SavedState(@NonNull HueSceneLayoutManager.SavedState other) {
            spanCount = other.spanCount;
            anchorPosition = other.anchorPosition;
            visiblePosition = other.visiblePosition;
            spanOffsets = other.spanOffsets;
            lookupSize = other.lookupSize;
            lookupSpans = other.lookupSpans;
            reverseLayout = other.reverseLayout;
            anchorLayoutFromEnd = other.anchorLayoutFromEnd;
            lastRtl = other.lastRtl;
        }

        public SavedState() {
        }

        /**
         * spanCount 0 makes onLayoutChildren rebuild span lines from the children, and lookupSize
         * 0 keeps the current lookup.
         */
        void invalidateSpanInfo() {
            spanOffsets = null;
            spanCount = 0;
            lookupSize = 0;
            lookupSpans = null;
        }

        /**
         * Clears both positions and the span offsets but keeps the lookup, so the saved anchor no
         * longer overrides a new scrollToPosition target.
         */
        void invalidateAnchorPosition() {
            spanOffsets = null;
            spanCount = 0;
            anchorPosition = RecyclerView.NO_POSITION;
            visiblePosition = RecyclerView.NO_POSITION;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeInt(anchorPosition);
            dest.writeInt(visiblePosition);
            dest.writeInt(spanCount);
            if (spanCount > 0) {
                dest.writeIntArray(spanOffsets);
            }
            dest.writeInt(lookupSize);
            if (lookupSize > 0) {
                dest.writeIntArray(lookupSpans);
            }
            dest.writeInt(reverseLayout ? 1 : 0);
            dest.writeInt(anchorLayoutFromEnd ? 1 : 0);
            dest.writeInt(lastRtl ? 1 : 0);
        }
    }



    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only this class's SavedState is accepted; it is applied on the next onLayoutChildren.
        if (state instanceof HueSceneLayoutManager.SavedState) {
            pendingSavedState = (HueSceneLayoutManager.SavedState) state;
            requestLayout();
        }
    }

    /**
     * 记录滚动的position
     * @return
     */
    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        final HueSceneLayoutManager.SavedState state;
        // A restore not yet laid out is saved again as is, so saving twice before a layout loses
        // nothing.
        if (pendingSavedState != null) {
            state = new HueSceneLayoutManager.SavedState(pendingSavedState);
        } else {
            state = new HueSceneLayoutManager.SavedState();
            state.reverseLayout = reverseLayout;
            state.anchorLayoutFromEnd = lastAnchorFromEnd;
            state.lastRtl = lastLayoutRtl;
            // The lookup array is stored by reference together with its full length.
            if (spanLookup != null && spanLookup.spanIndices != null) {
                state.lookupSpans = spanLookup.spanIndices;
                state.lookupSize = state.lookupSpans.length;
            } else {
                state.lookupSize = 0;
            }

            // Span offsets are stored relative to the padded edge of the last anchor direction, so
            // a start line of 136 with start padding 16 is saved as 120; spans without a line keep
            // INVALID_LINE.
            if (getChildCount() > 0) {
                ensureOrientationHelpers();
                state.anchorPosition = lastAnchorFromEnd ? getLastChildPosition() : getFirstChildPosition();

                state.visiblePosition = getSavedAnchorPosition();
                state.spanCount = spanCount;
                state.spanOffsets = new int[spanCount];
                for (int i = 0; i < spanCount; i++) {
                    int coordinate;
                    if (lastAnchorFromEnd) {
                        coordinate = spans[i].getEndLineOrDefault(INVALID_LINE);
                        if (coordinate != INVALID_LINE) {
                            coordinate =
                                    coordinate - orientationHelper.getEndAfterPadding();
                        }
                    } else {
                        coordinate = spans[i].getStartLineOrDefault(INVALID_LINE);
                        if (coordinate != INVALID_LINE) {
                            coordinate =
                                    coordinate - orientationHelper.getStartAfterPadding();
                        }
                    }
                    state.spanOffsets[i] = coordinate;
                }
            } else {
                // With no children nothing positional is saved, and spanCount 0 makes the restore
                // skip span offsets.
                state.anchorPosition = RecyclerView.NO_POSITION;
                state.visiblePosition = RecyclerView.NO_POSITION;
                state.spanCount = 0;
            }
        }
        return state;
    }

    @Override
    public void onInitializeAccessibilityNodeInfoForItem(RecyclerView.Recycler recycler,
                                                         RecyclerView.State state,
                                                         @NonNull View host,
                                                         @NonNull AccessibilityNodeInfoCompat info) {
        final ViewGroup.LayoutParams lp = host.getLayoutParams();
        if (!(lp instanceof HueSceneLayoutManager.SpanLayoutParams)) {
            // Super implementation takes care of the Android framework provided LayoutParams.
            super.onInitializeAccessibilityNodeInfoForItem(recycler, state, host, info);
            return;
        }
        HueSceneLayoutManager.SpanLayoutParams sglp = (HueSceneLayoutManager.SpanLayoutParams) lp;
        // Horizontal lists report the span as the row index and vertical lists as the column
        // index, with -1 for the unknown other index and a span of one cell.
        if (orientation == OrientationHelper.HORIZONTAL) {
            info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                    sglp.getSpanIndex(), 1, -1, -1, false, false));
        } else {
            info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                    -1, -1, sglp.getSpanIndex(), 1, false, false));
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        if (getChildCount() > 0) {
            final AccessibilityRecordCompat record= AccessibilityEventCompat.asRecord(event);
            final View start = findFirstVisibleChild(false, true);
            final View end = findLastVisibleChild(false, true);
            if (start == null || end == null) {
                return;
            }
            final int startPos = getPosition(start);
            final int endPos = getPosition(end);
            // Indices are ordered here because in a reversed layout the first visible child can
            // hold the larger position.
            if (startPos < endPos) {
                record.setFromIndex(startPos);
                record.setToIndex(endPos);
            } else {
                record.setFromIndex(endPos);
                record.setToIndex(startPos);
            }
        }
    }

    int getSavedAnchorPosition() {
        // Prefers a completely visible child and falls back to the first partially visible one;
        // the result becomes the restore anchor when span counts differ.
        View visibleView = shouldReverseLayout? findLastVisibleChild(true, true) : findFirstVisibleChild(true, true);
        return visibleView == null ? RecyclerView.NO_POSITION : getPosition(visibleView);
    }

    @Override
    public int getRowCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The span count is the row count for horizontal lists and the column count for vertical
        // ones; the other dimension falls back to the framework default.
        return orientation == OrientationHelper.HORIZONTAL ? spanCount :
                super.getRowCountForAccessibility(recycler, state);
    }

    @Override
    public int getColumnCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == OrientationHelper.VERTICAL ? spanCount :
                super.getColumnCountForAccessibility(recycler, state);
    }

    /**
     * Scans children in order and skips any wholly outside the padded range. With
     * completelyVisible a child qualifies only if its start is at or after the padded start (its
     * end is not checked); without it, any overlapping child is returned at once. When nothing
     * qualifies and acceptPartiallyVisible is set, the first overlapping child is returned.
     */
    @Nullable
    View findFirstVisibleChild(boolean completelyVisible, boolean acceptPartiallyVisible) {
        ensureOrientationHelpers();
        View partiallyVisible = null;
        int start = orientationHelper.getStartAfterPadding();
        int end = orientationHelper.getEndAfterPadding();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childStart = orientationHelper.getDecoratedStart(child);
            int childEnd = orientationHelper.getDecoratedEnd(child);
            if (childEnd <= start || childStart >= end) {
                continue;
            }
            if (childStart >= start || !completelyVisible) {
                return child;
            }
            if (acceptPartiallyVisible && partiallyVisible == null) {
                partiallyVisible = child;
            }
        }
        return partiallyVisible;
    }

    @Nullable
    View findLastVisibleChild(boolean completelyVisible, boolean acceptPartiallyVisible) {
        ensureOrientationHelpers();
        View partiallyVisible = null;
        int start = orientationHelper.getStartAfterPadding();
        int end = orientationHelper.getEndAfterPadding();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int childStart = orientationHelper.getDecoratedStart(child);
            int childEnd = orientationHelper.getDecoratedEnd(child);
            if (childEnd <= start || childStart >= end) {
                continue;
            }
            // Scanning from the last child, a complete child here is one whose end lies at or
            // before the padded end; its start is not checked.
            if (childEnd <= end || !completelyVisible) {
                return child;
            }
            if (acceptPartiallyVisible && partiallyVisible == null) {
                partiallyVisible = child;
            }
        }
        return partiallyVisible;
    }

    @Override
    @NonNull
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children default to wrap_content in both dimensions; measureChild replaces the
        // cross-axis size with the span size.
        return new HueSceneLayoutManager.SpanLayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    @NonNull
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new HueSceneLayoutManager.SpanLayoutParams(context, attrs);
    }

    @Override
    @NonNull
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Margin params keep their margins, which measureChildWithDecorations subtracts from the
        // span size.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new HueSceneLayoutManager.SpanLayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else {
            return new HueSceneLayoutManager.SpanLayoutParams(lp);
        }
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Any other params type makes RecyclerView regenerate the params through
        // generateLayoutParams; fill casts every child's params to SpanLayoutParams.
        return lp instanceof HueSceneLayoutManager.SpanLayoutParams;
    }

    /**
     * 更换方向
     */
    public void setOrientation(int orientation) {
        // Values other than HORIZONTAL (0) and VERTICAL (1) throw. Swapping the existing helpers
        // is enough because each was built for one fixed axis, and requestLayout then rebuilds the
        // layout on the new axis.
        if (orientation != OrientationHelper.HORIZONTAL && orientation != OrientationHelper.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation.");
        }
        assertNotInLayoutOrScroll(null);
        if (orientation == this.orientation) {
            return;
        }
        this.orientation = orientation;
        if (orientationHelper != null && secondaryOrientationHelper != null) {
            OrientationHelper tmp = orientationHelper;
            orientationHelper = secondaryOrientationHelper;
            secondaryOrientationHelper = tmp;
        }
        requestLayout();
    }


    /**
     * Mutable cursor shared by onLayoutChildren, scrollBy and fill: updateLayoutState sets the
     * limits and position, setLayoutStateDirection sets the directions, and fill consumes
     * positions through nextView.
     */
    class LayoutState {
        static final int LAYOUT_START = -1;
        static final int LAYOUT_END = 1;

        final HueSceneLayoutManager owner;
        /**
         * 剩余可用空间
         */
        int available;
        /**
         * 布局方向，LAYOUT_START或LAYOUT_END
         */
        int layoutDirection;
        /**
         * 遍历adapter位置的方向
         */
        int itemDirection;
        /**
         * 当前的adapter位置
         */
        int currentPosition;

        /**
         * 布局起始线
         */
        int lineStart = 0;
        /**
         * 布局结束线
         */
        int lineEnd = 0;

        LayoutState(HueSceneLayoutManager layoutManager) {
            owner = layoutManager;
        }

        /**
         * False once currentPosition steps below 0 or reaches the item count, which ends fill in
         * that direction.
         */
        boolean hasMore(@NonNull RecyclerView.State state) {
            return currentPosition >= 0 && currentPosition < state.getItemCount();
        }

        /**
         * Returns the view for the current position and advances by itemDirection, so each call
         * consumes one adapter position.
         */
        View nextView(@NonNull RecyclerView.Recycler recycler) {
            View view = recycler.getViewForPosition(currentPosition);
            currentPosition += itemDirection;
            return view;
        }
    }

    /**
     * 用于创建记录锚点位置
     */
    private class AnchorInfo {

        /**
         * Adapter position the layout starts from; NO_POSITION after reset.
         */
        int position;
        /**
         * When valid, an absolute line at which every span starts; otherwise an offset added to
         * each span's kept edge. INVALID_OFFSET means neither.
         */
        int coordinate;
        boolean layoutFromEnd;
        /**
         * When true, onLayoutChildren empties every span and, given a coordinate, starts them all
         * there; when false, spans keep their own edges shifted by the coordinate.
         */
        boolean valid;

        public AnchorInfo() {
        }

        void reset() {
            position = RecyclerView.NO_POSITION; //默认值-1
            coordinate = INVALID_OFFSET;  //坐标值默认-2147483648
            layoutFromEnd = false;
            valid = false;
        }

        /**
         * 给定AnchorInfo的坐标值
         */
        void assignCoordinateFromPadding() {
            coordinate = layoutFromEnd
                    ? orientationHelper.getEndAfterPadding()
                    : orientationHelper.getStartAfterPadding();
        }

        /**
         * 给定AnchorInfo的坐标值
         * @param offset 相对padding的偏移
         */
        void setCoordinateWithOffset(int offset) {
            // Offset 50 from the end with padded end 984 gives 934.
            if (layoutFromEnd) {
                coordinate = orientationHelper.getEndAfterPadding() - offset;
            } else {
                coordinate = orientationHelper.getStartAfterPadding() + offset;
            }
        }
    }

    /**
     * 存放children信息的类
     */
    public static class SpanLayoutParams extends RecyclerView.LayoutParams {

        /**
         * Span this view was placed in; appendView and prependView set it, and removing the view
         * from the span clears it to null.
         */
        HueSceneLayoutManager.Span span;

        public SpanLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public SpanLayoutParams(int width, int height) {
            super(width, height);
        }

        public SpanLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public SpanLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * Returns the index of the Span to which the View associated with this LayoutParams is
         * assigned.
         *
         * @return The index of the Span occupied by the View associated with this LayoutParams.
         */
        public final int getSpanIndex() {
            if (span == null) {
                return RecyclerView.NO_POSITION;
            }
            return span.index;
        }
    }



    /**
     * Scales view according to its on-screen Y against the height High over 800 ms: full size in
     * the middle band, 0.95 near either edge, and smaller beyond. The bounds are strict, so y of
     * exactly 500 falls to the last branch; with High 2000, y 1000 gives 1, y 300 and y 1700 give
     * 0.95, and y 1900 gives 0.90 by 0.92.
     */
    public static void ScrollAnimation(final View view, int High,int with) {

        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = location[1];
        if (500< y && y<High-500) {
            view.animate().scaleX(1).scaleY(1).setDuration(800).start();
        }else if (200< y && y<500) {
            view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(800).start();
        }else if (High-500< y && y<High-200) {
            view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(800).start();
        }else {
            view.animate().scaleX(0.90f).scaleY(0.92f).setDuration(800).start();
        }
    }

    public static int dip2px(Context context, float dpValue) {//因为不同device的dpi数值不同，所以不能直接使用dp，应将dp换算成px
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 55 dp at
        // density 2.75 is 151.25 and gives 151, while at density 3 it gives 165.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * num picks one of seven branches. Any other value still turns vertical scrolling off and
     * animates nothing. Every branch uses children 0 to 6, so with fewer than seven attached it does
     * nothing.
     */
    public static void runStartAnimation(Context context,RecyclerView mRecyclerView,View view, int num,int length, int mHLLen, int mWLLen) {//动画主逻辑方法

        if (context == null) {//做个简单的错误判断，真实情况一般不会发生。
            return;
        }
        if (mRecyclerView == null) {//做个简单的错误判断，真实情况一般不会发生。
            return;
        }
        if (view == null) {//做个简单的错误判断，真实情况一般不会发生。
            return;
        }
        if (length>7 || length<0) {//做个简单的错误判断，真实情况一般不会发生。
            return;
        }
        if (mHLLen==0|| mWLLen==0) {
            return;
        }
        if (mRecyclerView.getChildCount() < 7) {
            return;
        }
        //获取RecyclerView中的前7个子View
        final View mview0 = mRecyclerView.getChildAt(0);
        final View mview1 = mRecyclerView.getChildAt(1);
        final View mview2 = mRecyclerView.getChildAt(2);
        final View mview3 = mRecyclerView.getChildAt(3);
        final View mview4 = mRecyclerView.getChildAt(4);
        final View mview5 = mRecyclerView.getChildAt(5);
        final View mview6 = mRecyclerView.getChildAt(6);

        // Disabled before a branch is chosen, so scrolling stays off until runStopAnimation runs.
        isScrollEnabled = false;
        int[] location = new int[2];

        // Branch 0: the selected view moves right by a quarter of mWLLen and grows to 1.5;
        // children 1, 3 and 5 shrink to 0.8 and move right, and children 2, 4 and 6 shrink and
        // move left, all by vertical offsets computed from child 1's screen Y (index 1 of
        // getLocationOnScreen).
        if (num == 0){
            view.getLocationOnScreen(location);
            int x = location[0]; int y = location[1];
            // vY shifts the selected view relative to mid-height: with mHLLen 2000, y 700 and
            // density 2, 1000 - 700 + 110 - 230 = 180 px down; the 230 dp term is halved with
            // integer division after conversion.
            int vY = mHLLen/2 - y + dip2px(context,55) - dip2px(context,230)/2 ;
            // The horizontal shift is a quarter of mWLLen, so 1080 gives 270; the sign in each
            // call picks right (+) or left (-).
            int vL = mWLLen /4;
            //第一个 选中图标移动  设置动画以及动画持续时间
            view.animate().translationY(vY).translationX(vL).scaleX(1.5F).scaleY(1.5F)
                    .setDuration(700).start();
            // 跟随动画
            int xt1[] = new int[2]; mview1.getLocationOnScreen(xt1);
            int x1 = xt1[0]; int y1 = xt1[1];
            // With mHLLen 2000, child 1 at y 900 and density 2, ty1 is 1100 - 400 = 700 px;
            // children moved by one shared offset keep their spacing while child 1 lands at mHLLen
            // minus 200 dp.
            int ty1 = (mHLLen-y1) - dip2px(context,200) ;
            mview1.animate().translationY(ty1).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview3.animate().translationY(ty1).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

            mview5.animate().translationY(ty1).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

            int xt2[] = new int[2]; mview2.getLocationOnScreen(xt2);
            int x2 = xt2[0]; int x3 = xt2[1];
            // Same base as ty1 minus half the converted 230 dp: with the numbers above, 2000 - 230
            // - 900 - 400 = 470.
            int ty2 = (mHLLen-dip2px(context,230)/2-y1) - dip2px(context,200) ;
            mview2.animate().translationY(ty2).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview4.animate().translationY(ty2).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview6.animate().translationY(ty2).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
        }else if (num == 1) {
            view.getLocationOnScreen(location);
            int x = location[0]; int y = location[1];
            int vY = mHLLen/2 - y + dip2px(context,55) - dip2px(context,230)/2 ;
            int vL = mWLLen /4;
            //第一个 选中图标移动  设置动画以及动画持续时间
            view.animate().translationY(vY).translationX(-vL).scaleX(1.5F).scaleY(1.5F)
                    .setDuration(700).start();
            int xt0[] = new int[2]; mview0.getLocationOnScreen(xt0);
            int x1 = xt0[1]; int y1 = xt0[0];
            // ty0 is a target minus the current Y, so child 0, starting untranslated, ends at 160
            // dp minus half of 230 dp on screen: 320 - 230 = 90 px at density 2.
            int ty0 = -dip2px(context,230)/2-x1+dip2px(context,160);
            mview0.animate().translationY(ty0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

            int xt2[] = new int[2]; mview3.getLocationOnScreen(xt2);
            int x2 = xt2[0]; int x3 = xt2[1];
            // Children 3 and 5 share one offset, keeping their spacing while child 3 lands at
            // mHLLen minus 200 dp.
            int ty2 = (mHLLen-x3) - dip2px(context,200) ;
            mview3.animate().translationY(ty2).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview5.animate().translationY(ty2).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

            int xt3[] = new int[2]; mview2.getLocationOnScreen(xt3);
            int x4 = xt3[0]; int x5 = xt3[1];
            // Children 2, 4 and 6 follow the same rule with child 2 as the reference.
            int ty22 = (mHLLen-x5) - dip2px(context,200) ;
            mview2.animate().translationY(ty22).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

            mview4.animate().translationY(ty22).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

            mview6.animate().translationY(ty22).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
        }else if (num == 2) {
            view.getLocationOnScreen(location);
            int x = location[0]; int y = location[1];
            int vY = mHLLen/2 - y + dip2px(context,55) - dip2px(context,230)/2 ;
            int vL = mWLLen /4;
            //第一个 选中图标移动  设置动画以及动画持续时间
            view.animate().translationY(vY).translationX(vL).scaleX(1.5F).scaleY(1.5F)
                    .setDuration(700).start();

            int xt0[] = new int[2]; mview0.getLocationOnScreen(xt0);
            int x1 = xt0[1]; int y1 = xt0[0];
            // At density 2 the reference child ends at 360 - 230 = 130 px on screen when it starts
            // untranslated.
            int vY0 = -dip2px(context,230)/2-x1+dip2px(context,180);
            mview0.animate().translationY(vY0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            int xt1[] = new int[2]; mview1.getLocationOnScreen(xt1);
            int x2 = xt1[1]; int y2 = xt1[0];
            vY0 = -dip2px(context,230)/2-x2+dip2px(context,180);
            mview1.animate().translationY(vY0).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            int xt2[] = new int[2]; mview3.getLocationOnScreen(xt2);
            int x3 = xt2[0]; int x4 = xt2[1];
            int ty2 = (mHLLen-x4) - dip2px(context,200) ;
            mview3.animate().translationY(ty2).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview5.animate().translationY(ty2).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            int xt22[] = new int[2]; mview4.getLocationOnScreen(xt22);
            int x33 = xt22[0]; int x11 = xt22[1];
            int ty22 = (mHLLen-x11) - dip2px(context,200) ;

            mview4.animate().translationY(ty22).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview6.animate().translationY(ty22).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
        }else if (num == 3) {
            view.getLocationOnScreen(location);
            int x = location[0]; int y = location[1];
            int vY = mHLLen/2 - y + dip2px(context,55) - dip2px(context,230)/2 ;
            int vL = mWLLen /4;
            //第一个 选中图标移动  设置动画以及动画持续时间
            view.animate().translationY(vY).translationX(-vL).scaleX(1.5F).scaleY(1.5F)
                    .setDuration(700).start();

            int xt1[] = new int[2]; mview1.getLocationOnScreen(xt1);
            int x2 = xt1[1]; int y2 = xt1[0];
            int vY0 = -dip2px(context,230)/2-x2+dip2px(context,180);
            mview1.animate().translationY(vY0).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            int xt2[] = new int[2]; mview2.getLocationOnScreen(xt2);
            int x3 = xt2[1]; int y3 = xt2[0];
            vY0 = -dip2px(context,230)/2-x3+dip2px(context,180);
            mview2.animate().translationY(vY0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview0.animate().translationY(vY0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

            int xt5[] = new int[2]; mview5.getLocationOnScreen(xt5);
            int x66 = xt5[0]; int x22 = xt5[1];
            int ty2 = (mHLLen-x22) - dip2px(context,200) ;

            mview5.animate().translationY(ty2).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

            int xt4[] = new int[2]; mview4.getLocationOnScreen(xt4);
            int x88 = xt4[0]; int x7 = xt4[1];
            int ty22 = (mHLLen-x7) - dip2px(context,200) ;

            mview4.animate().translationY(ty22).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview6.animate().translationY(ty22).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
        }else if (num == 4) {
            view.getLocationOnScreen(location);
            int x = location[0]; int y = location[1];
            int vY = mHLLen/2 - y + dip2px(context,55) - dip2px(context,230)/2 ;
            int vL = mWLLen /4;
            //第一个 选中图标移动  设置动画以及动画持续时间
            view.animate().translationY(vY).translationX(vL).scaleX(1.5F).scaleY(1.5F)
                    .setDuration(700).start();
            int xt2[] = new int[2]; mview2.getLocationOnScreen(xt2);
            int x3 = xt2[1]; int y3 = xt2[0];
            int vY0 = -dip2px(context,230)/2-x3+dip2px(context,180);
            mview2.animate().translationY(vY0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview0.animate().translationY(vY0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            int xt3[] = new int[2]; mview3.getLocationOnScreen(xt3);
            int x33 = xt3[1]; int y33 = xt3[0];
            vY0 = -dip2px(context,230)/2-x33+dip2px(context,180);
            mview3.animate().translationY(vY0).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

            mview1.animate().translationY(vY0).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

            int xt5[] = new int[2]; mview5.getLocationOnScreen(xt5);
            int x88 = xt5[0]; int x22 = xt5[1];
            int ty2 = (mHLLen-x22) - dip2px(context,200) ;

            mview5.animate().translationY(ty2).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            int Y7[] = new int[2]; mview6.getLocationOnScreen(Y7);
            int x77 = Y7[0]; int x7 = Y7[1];
            int ty22 = (mHLLen-x7) - dip2px(context,200) ;

            mview6.animate().translationY(ty22).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
        }else if (num == 5) {
            view.getLocationOnScreen(location);
            int x = location[0]; int y = location[1];
            int vY = mHLLen/2 - y + dip2px(context,55) - dip2px(context,230)/2 ;
            int vL = mWLLen /4;
            //第一个 选中图标移动  设置动画以及动画持续时间
            view.animate().translationY(vY).translationX(-vL).scaleX(1.5F).scaleY(1.5F)
                    .setDuration(700).start();
            int xt3[] = new int[2]; mview3.getLocationOnScreen(xt3);
            int x33 = xt3[1]; int y33 = xt3[0];
            int vY0 = -dip2px(context,230)/2-x33+dip2px(context,180);
            mview3.animate().translationY(vY0).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview1.animate().translationY(vY0).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

            int xt5[] = new int[2]; mview4.getLocationOnScreen(xt5);
            int x77 = xt5[1]; int y77 = xt5[0];
            vY0 = -dip2px(context,230)/2-x77+dip2px(context,180);
            mview4.animate().translationY(vY0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview0.animate().translationY(vY0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview2.animate().translationY(vY0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            //下一排
            int xt6[] = new int[2]; mview6.getLocationOnScreen(xt6);
            int x66 = xt6[0]; int x22 = xt6[1];
            int ty2 = (mHLLen-x22) - dip2px(context,200) ;
            mview6.animate().translationY(ty2).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();

        }else if (num == 6) {
            view.getLocationOnScreen(location);
            int x = location[0]; int y = location[1];
            int vY = mHLLen/2 - y + dip2px(context,55) - dip2px(context,230)/2 ;
            int vL = mWLLen /4;
            //第一个 选中图标移动  设置动画以及动画持续时间
            view.animate().translationY(vY).translationX(vL).scaleX(1.5F).scaleY(1.5F)
                    .setDuration(700).start();

            int xt4[] = new int[2]; mview4.getLocationOnScreen(xt4);
            int x77 = xt4[1]; int y77 = xt4[0];
            int vY0 = -dip2px(context,230)/2-x77+dip2px(context,180);
            mview4.animate().translationY(vY0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview2.animate().translationY(vY0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview0.animate().translationY(vY0).translationX(-vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            //第二列
            int xt5[] = new int[2]; mview5.getLocationOnScreen(xt5);
            int x33 = xt5[1]; int y33 = xt5[0];
            vY0 = -dip2px(context,230)/2-x33+dip2px(context,180);
            mview5.animate().translationY(vY0).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview3.animate().translationY(vY0).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
            mview1.animate().translationY(vY0).translationX(vL).scaleX(0.8F).scaleY(0.8F)
                    .setDuration(700).start();
        }
    }

    /**
     * Returns children 0 to 6 to no translation and scale 1 over 700 ms, and turns vertical
     * scrolling back on. With fewer than seven children attached it only turns scrolling back on.
     */
    public static void runStopAnimation(RecyclerView mRecyclerView,int length) {//动画复位
        if (mRecyclerView == null) {//做个简单的错误判断，真实情况一般不会发生。
            return;
        }
        if (length>7 || length<0) {//做个简单的错误判断，真实情况一般不会发生。
            return;
        }
        /**
         * 同上（view赋值）
         */
        final View mview0 = mRecyclerView.getChildAt(0);
        final View mview1 = mRecyclerView.getChildAt(1);
        final View mview2 = mRecyclerView.getChildAt(2);
        final View mview3 = mRecyclerView.getChildAt(3);
        final View mview4 = mRecyclerView.getChildAt(4);
        final View mview5 = mRecyclerView.getChildAt(5);
        final View mview6 = mRecyclerView.getChildAt(6);
        // getChildAt returns null for indices past the child count, so the reads above do not
        // throw, and the count check below stops before any of them is used.
        isScrollEnabled = true;
        if (mRecyclerView.getChildCount() < 7) {
            return;
        }

        // Each child returns to translation 0 and scale 1 over the same 700 ms used by
        // runStartAnimation, undoing whichever branch ran.
        mview0.animate().translationY(0).translationX(0)
                .scaleX(1.0F).scaleY(1.0F)
                .setDuration(700).start();

        mview1.animate().translationY(0).translationX(0)
                .scaleX(1.0F).scaleY(1.0F)
                .setDuration(700).start();

        mview2.animate().translationY(0).translationX(0)
                .scaleX(1.0F).scaleY(1.0F)
                .setDuration(700).start();

        mview3.animate().translationY(0).translationX(0)
                .scaleX(1.0F).scaleY(1.0F)
                .setDuration(700).start();

        mview4.animate().translationY(0).translationX(0)
                .scaleX(1.0F).scaleY(1.0F)
                .setDuration(700).start();

        mview5.animate().translationY(0).translationX(0)
                .scaleX(1.0F).scaleY(1.0F)
                .setDuration(700).start();

        mview6.animate().translationY(0).translationX(0)
                .scaleX(1.0F).scaleY(1.0F)
                .setDuration(700).start();
    }
}
