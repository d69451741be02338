/*
 * Moves a grouped header and body panel vertically between a top and a bottom limit, either under
 * the finger through ViewDragHelper or with ValueAnimator-driven moves. Every position change goes
 * through handlePositionChanged, which updates the calc helper's current top, lets the group and
 * resizable helpers reposition, and notifies the drag listener. Attributes are read once in init,
 * helpers bind their views on attach, children are added in the first onMeasure, and the first
 * onLayout applies the start mode. The integer mode changes dragging: in mode 0 the panel follows
 * the finger's absolute top, otherwise dy accumulates onto the current top and maximize/minimize
 * swap their target limits.
 */
package com.elravo.android.draggable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import com.elravo.android.draggable.helper.BodyHelper
import com.elravo.android.draggable.helper.CalcHelper
import com.elravo.android.draggable.helper.GroupHelper
import com.elravo.android.draggable.helper.HeaderHelper
import com.elravo.android.draggable.helper.IndicatorHelper
import com.elravo.android.draggable.helper.ResizableHelper
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor takes a non-null AttributeSet, so the styled attributes are always read in init.
 */
class DraggableLayout(mContext: Context, attrs: AttributeSet) : ViewGroup(mContext, attrs) {
  private val calcHelper = CalcHelper(this)
  private val groupHelper = GroupHelper(this)

  /**
   * Read from the mode attribute (default 0); any value other than 0 selects the second behaviour
   * in every branch below.
   */
  var mode = 0
    private set
  /**
   * These helpers are assigned in fetchVariables during init, so they exist before any callback
   * can reach them.
   */
  private lateinit var indicatorHelper: IndicatorHelper
  private lateinit var headerHelper: HeaderHelper
  private lateinit var bodyHelper: BodyHelper
  private lateinit var resizableHelper: ResizableHelper

  /**
   * Makes the start-mode handling in onLayout run on the first layout pass only.
   */
  private var layoutComplete = false
  private val mDragHelper: ViewDragHelper

  /** ViewDragHelper callback to custom behaviors.  */
  private inner class DragHelperCallback : ViewDragHelper.Callback() {
    override fun tryCaptureView(child: View, pointerId: Int): Boolean {
      // Only the grouper layout can be captured, and nothing is captured while movement is
      // blocked.
      return !blockedMovement && child == groupHelper.mGrouperLayout
    }

    override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
      if (mode == 0) {
        handlePositionChanged(top)
      } else {
        // For example, with currentTop 300 and dy -20 the panel is moved to 280, whatever top
        // ViewDragHelper proposed.
        handlePositionChanged(currentTop + dy)
      }
    }

    override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
      // Records the release position so that restore() returns here.
      calcHelper.lastHeight = calcHelper.currentTop

      // ViewDragHelper reports velocity in pixels per second. With yvel -1500 in mode 0 the panel
      // maximizes. With yvel 500 neither branch fires, and the panel stays where it was dropped.
      if (calcHelper.canMove() && yvel < -minimumVelocity) {
        if (mode == 0) {
          maximize()
        } else {
          minimize()
        }
      } else if (calcHelper.canMove() && yvel > minimumVelocity) {
        if (mode == 0) {
          minimize()
        } else {
          maximize()
        }
      } else {
        indicatorHelper.updateLayout()
      }
    }

    /**
     * mDragRange is recomputed on every onLayout.
     */
    override fun getViewVerticalDragRange(child: View): Int {
      return mDragRange
    }

    override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
      // With limitTop 100 and limitBottom 800, a proposed top of 50 becomes 100 and a proposed top
      // of 900 becomes 800.
      if (mode == 0) {
        val topBound = max(top, calcHelper.getLimitTop())
        return min(topBound, calcHelper.getLimitBottom())
      } else {
        // Reaching the bottom limit, or sitting above the top limit, returns limitTop. Any other
        // proposed top is passed through unchanged.
        if (currentTop + dy >= calcHelper.getLimitBottom()) {
          return calcHelper.getLimitTop()
        }
        if (currentTop < calcHelper.getLimitTop()) {
          return calcHelper.getLimitTop()
        }
      }
      return top
    }
  }

  fun maximize(listener: DraggableAnimationListener?, animate: Boolean) {
    // A GONE layout ignores move requests; show() goes around this check.
    if (visibility == View.GONE) {
      return
    }

    if (mode == 0) {
      animatePosition(calcHelper.currentTop, calcHelper.getLimitTop(), listener, animate)
    } else {
      animatePosition(calcHelper.currentTop, calcHelper.getLimitBottom(), listener, animate)
    }
  }

  fun minimize(listener: DraggableAnimationListener?, animate: Boolean) {
    if (visibility == View.GONE) {
      return
    }
    if (mode == 0) {
      animatePosition(calcHelper.currentTop, calcHelper.getLimitBottom(), listener, animate)
    } else {
      animatePosition(calcHelper.currentTop, calcHelper.getLimitTop(), listener, animate)
    }
  }

  fun restore(listener: DraggableAnimationListener?, animate: Boolean) {
    if (visibility == View.GONE) {
      return
    }
    // lastHeight is set on release, by resetLastHeight, or by an earlier drag.
    animatePosition(calcHelper.currentTop, calcHelper.lastHeight, listener, animate)
  }

  fun moveToInitialPosition(listener: DraggableAnimationListener?, animate: Boolean) {
    // -1 means the default_height attribute was not given, so the initial position falls back to
    // minimized.
    if (defaultHeight == -1) {
      minimize(listener, animate)
      return
    }
    resetLastHeight()
    restore(listener, animate)
  }

  private fun resetLastHeight() {
    // Mode 0 stores the top as the distance from the bottom. With measuredHeight 1000 and
    // defaultHeight 300 this gives 700; the other mode uses 300 directly.
    calcHelper.lastHeight = if (mode == 0) measuredHeight - defaultHeight else defaultHeight
  }

  private fun animatePosition(begin: Int, end: Int, listener: DraggableAnimationListener?, animate: Boolean) {
    val anim = ValueAnimator.ofInt(begin, end)

    // Each animated frame goes through the same path as a finger drag.
    anim.addUpdateListener { valueAnimator -> handlePositionChanged(valueAnimator.animatedValue as Int) }

    anim.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        // Cancelling also reports an end, so hide() and show() finish their visibility and limit
        // changes either way.
        listener?.onAnimationEnded()
      }

      override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        listener?.onAnimationStarted()
      }

      override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Applying end again pins the exact final value. requestLayout then lets onLayout place
        // the children for the new currentTop.
        handlePositionChanged(end)
        indicatorHelper.updateLayout()
        requestLayout()
        listener?.onAnimationEnded()
      }
    })

    // A zero duration still runs the start and end callbacks, so the position and listeners are
    // applied without animating.
    anim.duration = if (animate) 500L else 0L
    anim.start()
  }

  private fun doAnimation(begin: Int, end: Int, listener: DraggableAnimationListener?) {
  }

  private fun handlePositionChanged(top: Int) {
    // While blocked, animated frames are dropped too; the animation still completes and calls its
    // listener.
    if (blockedMovement) {
      return
    }

    // The helpers read calcHelper.currentTop after the update rather than the raw top passed in.
    calcHelper.updateCurrentTop(top)
    groupHelper.onPositionChanged(calcHelper.currentTop)
    resizableHelper.onPositionChanged(calcHelper.currentTop)

    sendPositionToListener()
  }

  private fun sendPositionToListener() {
    if (dragListener == null) {
      return
    }
    // Top takes priority over bottom, and onMove is sent only between the two.
    if (calcHelper.isOnTop()) {
      dragListener!!.onTop()
    } else if (calcHelper.isOnBottom()) {
      dragListener!!.onBottom()
    } else {
      dragListener!!.onMove(calcHelper.currentTop)
    }
  }

  var dragListener: DraggableListener? = null
    set(dragListener) {
      field = dragListener
      // A newly set listener immediately receives the current position.
      sendPositionToListener()
    }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    // In mode 0 the range is the free space: height 1000 with a 200-high panel gives 800. The
    // grouper must already be added, because of the !!.
    mDragRange = if (mode == 0) height - groupHelper.mGrouperLayout!!.height else groupHelper.mGrouperLayout!!.height
    if (!layoutComplete) {
      layoutComplete = true
      calcHelper.updateSizes()
      // Start mode 2 maximizes and 1 minimizes. In both cases lastHeight is then reset, so a later
      // restore() goes to the default height. The early return skips positioning in this pass, and
      // the animation's end requests another layout.
      if (startMode == 2) {
        maximize(animateOnStart)
        resetLastHeight()
        return
      } else if (startMode == 1) {
        minimize(animateOnStart)
        resetLastHeight()
        return
      } else {
        moveToInitialPosition(animateOnStart)
      }
    }
    // The child bounds come from the calc helper, based on the parent's top and bottom.
    val topPosition = calcHelper.getTopPosition(t)
    val bottomPosition = calcHelper.getBottomPosition(b)

    groupHelper.onLayout(0, topPosition, r, bottomPosition)
    // The resizable area spans 0 to currentTop in mode 0, and currentTop to height otherwise.
    resizableHelper.onLayout(if (mode == 0) 0 else currentTop, if (mode == 0) currentTop else height)
    indicatorHelper.updateLayout()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Helpers look up their views here, before the first onMeasure adds them as children.
    groupHelper.fetchView()
    resizableHelper.fetchView()
    indicatorHelper.fetchView()
    headerHelper.fetchView()
    bodyHelper.fetchView()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Children are measured first; this layout then takes the full size its parent offers.
    measureChildren(widthMeasureSpec, heightMeasureSpec)

    val maxWidth = MeasureSpec.getSize(widthMeasureSpec)
    val maxHeight = MeasureSpec.getSize(heightMeasureSpec)

    setMeasuredDimension(
        View.resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
        View.resolveSizeAndState(maxHeight, heightMeasureSpec, 0)
    )

    // Runs only while there are no children, so the views are added once.
    if (childCount == 0) {
      addItemsToView()
    }
  }

  private fun addItemsToView() {
    // The grouper is added directly, and the body and header are added through it. The indicator
    // views are added only when their helpers report them valid.
    addView(groupHelper.mGrouperLayout)
    groupHelper.addBody(bodyHelper)
    groupHelper.addHeader(headerHelper)
    if (indicatorHelper.isValid()) {
      addView(indicatorHelper.getView())
    }
    if (indicatorHelper.isMirroredValid()) {
      addView(indicatorHelper.mirroredContent)
    }
  }

  private fun fetchVariables(typedArray: TypedArray) {
    // The finally block recycles the TypedArray even if reading it throws.
    try {
      mode = typedArray.getInt(R.styleable.DraggableLayout_mode, 0)

      headerHelper = HeaderHelper(this, typedArray.getResourceId(R.styleable.DraggableLayout_header_view, 0))
      bodyHelper = BodyHelper(this, typedArray.getResourceId(R.styleable.DraggableLayout_body_view, 0))
      resizableHelper = ResizableHelper(this, typedArray.getResourceId(R.styleable.DraggableLayout_resizable_view, 0))

      val idIndicator = typedArray.getResourceId(R.styleable.DraggableLayout_indicator_view, 0)
      val idIndicatorMirrored = typedArray.getResourceId(R.styleable.DraggableLayout_indicator_view, 0)

      indicatorHelper = IndicatorHelper(this, idIndicator, idIndicatorMirrored)

      // Only attributes present in XML are visited, so the calc helper's limits keep their own
      // defaults when absent.
      for (i in 0 until typedArray.indexCount) {
        val attr = typedArray.getIndex(i)

        if (attr == R.styleable.DraggableLayout_limit_top) {
          calcHelper.updateLimitTop(typedArray.getDimensionPixelSize(R.styleable.DraggableLayout_limit_top, 0))
        } else if (attr == R.styleable.DraggableLayout_limit_bottom) {
          calcHelper.updateLimitBottom(typedArray.getDimensionPixelSize(R.styleable.DraggableLayout_limit_bottom, 0))
        } else if (attr == R.styleable.DraggableLayout_default_height) {
          defaultHeight = typedArray.getDimensionPixelSize(R.styleable.DraggableLayout_default_height, -1)
        } else if (attr == R.styleable.DraggableLayout_indicator_show_option) {
          indicatorHelper.showOption = typedArray.getInt(R.styleable.DraggableLayout_indicator_show_option, 0)
        } else if (attr == R.styleable.DraggableLayout_indicator_mirrored) {
          indicatorHelper.mirror = typedArray.getBoolean(R.styleable.DraggableLayout_indicator_mirrored, false)
        } else if (attr == R.styleable.DraggableLayout_start_mode) {
          startMode = typedArray.getInt(R.styleable.DraggableLayout_start_mode, 0)
        } else if (attr == R.styleable.DraggableLayout_animate_on_start) {
          animateOnStart = typedArray.getBoolean(R.styleable.DraggableLayout_animate_on_start, true)
        }
      }
    } finally {
      typedArray.recycle()
    }
  }

  override fun computeScroll() {
    // Schedules another frame for as long as ViewDragHelper reports that it is still settling.
    if (mDragHelper.continueSettling(true)) {
      ViewCompat.postInvalidateOnAnimation(this)
    }
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    val action = ev.actionMasked

    // Up or cancel ends any drag and never intercepts.
    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
      mDragHelper.cancel()
      return false
    }

    when (action) {
      MotionEvent.ACTION_DOWN -> {
        // Sizes are refreshed at each touch down, before the decision to intercept.
        calcHelper.updateSizes()
        return mDragHelper.shouldInterceptTouchEvent(ev)
      }
      else -> {
        mDragHelper.cancel()
        return super.onInterceptTouchEvent(ev)
      }
    }
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    // Every event is fed to the drag helper. Claiming the event only for touches on the panel
    // keeps the rest of the gesture going to other views.
    mDragHelper.processTouchEvent(ev)

    val x = ev.x
    val y = ev.y
    return mDragHelper.isViewUnder(groupHelper.mGrouperLayout, x.toInt(), y.toInt()) && isViewHit(groupHelper.mGrouperLayout!!, x.toInt(), y.toInt())
  }

  /**
   * Turns local touch coordinates into screen coordinates by adding this layout's screen offset,
   * then tests against the view's screen rectangle with an exclusive right and bottom edge. For a
   * parent at (0,100), a touch at (10,50) checks screen point (10,150).
   */
  private fun isViewHit(view: View, x: Int, y: Int): Boolean {
    val viewLocation = IntArray(2)
    view.getLocationOnScreen(viewLocation)
    val parentLocation = IntArray(2)
    this.getLocationOnScreen(parentLocation)
    val screenX = parentLocation[0] + x
    val screenY = parentLocation[1] + y
    return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.width &&
        screenY >= viewLocation[1] && screenY < viewLocation[1] + view.height
  }


  /**
   * These overloads pass no listener and animate unless told otherwise.
   */
  fun maximize() {
    maximize(null, true)
  }

  fun maximize(animate: Boolean) {
    maximize(null, animate)
  }

  fun minimize() {
    minimize(null, true)
  }

  fun minimize(animate: Boolean) {
    minimize(null, animate)
  }

  fun restore() {
    restore(null, true)
  }

  fun restore(animate: Boolean) {
    restore(null, animate)
  }

  fun moveToInitialPosition() {
    moveToInitialPosition(null, true)
  }

  fun moveToInitialPosition(animate: Boolean) {
    moveToInitialPosition(null, animate)
  }

  fun hideIndicator() {
    indicatorHelper.hide()
  }

  fun showIndicator() {
    indicatorHelper.show()
  }

  fun hide() {
    // The ignoreLimits flag stays on until show() finishes, and visibility becomes GONE once the
    // minimize animation ends or is cancelled.
    calcHelper.ignoreLimits = true
    minimize(object : DraggableAnimationListener {
      override fun onAnimationStarted() = Unit

      override fun onAnimationEnded() {
        visibility = View.GONE
      }
    }, true)
  }

  fun show() {
    // Calls animatePosition directly because the public move methods return early while the view
    // is GONE. Visibility is restored when the animation starts.
    animatePosition(calcHelper.currentTop, calcHelper.lastHeight, object : DraggableAnimationListener {
      override fun onAnimationStarted() {
        visibility = View.VISIBLE
      }

      override fun onAnimationEnded() {
        // Limits apply again only once the panel is back at lastHeight.
        calcHelper.ignoreLimits = false
      }
    }, true)
  }

  fun blockMovement() {
    // While blocked, touches cannot capture the panel and position changes are discarded.
    blockedMovement = true
  }

  fun unblockMovement() {
    blockedMovement = false
  }

  var blockedMovement = false
  val currentTop: Int
    get() {
      return calcHelper.currentTop
    }

  fun isOnTop(): Boolean {
    return calcHelper.isOnTop()
  }

  fun isOnBottom(): Boolean {
    return calcHelper.isOnBottom()
  }

  /**
   * -1 stays as the marker for a missing default_height attribute.
   */
  private var defaultHeight = -1
  /**
   * 2 starts maximized, 1 starts minimized, and any other value uses moveToInitialPosition.
   */
  private var startMode = 0
  private var animateOnStart = true

  val bodyView: View
    get() {
      return bodyHelper.getView()
    }

  val indicatorView: View
    get() {
      return indicatorHelper.getView()
    }

  val headerView: View
    get() {
      return headerHelper.getView()
    }

  fun deactivateResize() {
    resizableHelper.canResize = false
  }

  fun activateResize() {
    resizableHelper.canResize = true
  }

  fun updateResizableView(width: Int, height: Int) {
    resizableHelper.updateSize(width, height)
    // The new size takes effect on the next layout pass.
    requestLayout()
  }

  val heightHeader: Int
    get() {
      return groupHelper.getHeightHeader()
    }

  fun getHeightDraggable(): Int {
    // Uses the grouper's measured height, so it is meaningful only after measuring.
    return groupHelper.mGrouperLayout!!.measuredHeight
  }

  private var mDragRange = 0
  /**
   * The fling threshold in pixels per second, used by onViewReleased.
   */
  private var minimumVelocity = 1000

  init {
    // Properties declared above this block, such as defaultHeight and startMode, are initialized
    // first, so the values fetchVariables writes are not overwritten.
    val array = context.obtainStyledAttributes(attrs, R.styleable.DraggableLayout)
    fetchVariables(array)

    // A sensitivity of 1f keeps ViewDragHelper's default touch slop.
    mDragHelper = ViewDragHelper.create(this, 1f, DragHelperCallback())
  }
}
