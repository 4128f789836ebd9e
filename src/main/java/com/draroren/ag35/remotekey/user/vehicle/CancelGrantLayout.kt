/*
 * A LinearLayout that lets a CancelGrantItem child slide left by up to 78dp and snap open or shut,
 * using ViewDragHelper. Touches pass through onInterceptTouchEvent and onTouchEvent to the helper.
 * Its callback clamps the position, records currentOffset and picks a settle target on release.
 * computeScroll then drives the settle animation frame by frame. Nothing can be captured until
 * enableSwipe is called.
 */
package com.draroren.ag35.remotekey.user.vehicle

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.customview.widget.ViewDragHelper

class CancelGrantLayout(context: Context?,attrs: AttributeSet?):LinearLayout(context,attrs){
    private val dragCallback=object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return swipeEnabled&&child is CancelGrantItem
        }

        // For example, at density 2 maxOffset is 156px, so left -200 becomes -156, left 10 becomes
        // 0, and -80 is kept.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return when{
                -left>maxOffset->-maxOffset
                left>0->0
                else->left
            }
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Returns the current top, so the item never moves vertically.
            return child.getTop()
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            // A nonzero range lets the helper capture horizontal drags that start on clickable
            // children.
            return 1
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            currentOffset=left
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            when{
                xvel>0->dragHelper.settleCapturedViewAt(0,releasedChild.getTop())
                xvel<0->dragHelper.settleCapturedViewAt(-maxOffset,releasedChild.getTop())
                // With zero velocity the half-way point decides: offset -50 > -78 snaps shut,
                // while -100 snaps open to -156.
                currentOffset>-maxOffset/2->dragHelper.settleCapturedViewAt(0,releasedChild.getTop())
                else->dragHelper.settleCapturedViewAt(-maxOffset,releasedChild.getTop())
            }
            invalidate()
        }
    }
    private val dragHelper:ViewDragHelper = ViewDragHelper.create(this, 1.0f, dragCallback)
    private var currentOffset=0
    private var maxOffset=0
    private var swipeEnabled=false
    init {
        maxOffset=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,78.0f,resources.displayMetrics).toInt()
    }
    fun enableSwipe(){
        swipeEnabled=true
    }
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(ev)
    }
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (swipeEnabled){
            when(event.action){
                // Stops the grandparent from intercepting while a swipe is in progress, and
                // releases it on up or cancel.
                MotionEvent.ACTION_DOWN ->parent.parent.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL->parent.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        dragHelper.processTouchEvent(event)
        // Always returning true keeps the rest of the gesture coming here.
        return true
    }
    override fun computeScroll() {
        super.computeScroll()
        // Each call advances the settle animation one step, and invalidate schedules the next
        // until it finishes.
        if (dragHelper.continueSettling(true)){
            invalidate()
        }
    }
}
