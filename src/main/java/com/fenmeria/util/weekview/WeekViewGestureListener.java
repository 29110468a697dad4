/*
 * Turns touch gestures on a WeekView into view changes and reservation actions, reading and
 * writing the view's fields directly. A scroll locks onto one direction and moves mCurrentOrigin.
 * A fling starts the view's scroller in the direction that scroll locked onto, within the
 * content's vertical bounds. A long press on an event deletes its reservation, frees its table and
 * reloads the list. A tap on the empty grid becomes a day and time and opens a date picker preset
 * to that day. Both actions assume the view's listeners are TableRezervationWeekViewListener
 * instances that hold a TableRezervationFragment.
 */
package com.fenmeria.util.weekview;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.bupos.R;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.fenmeria.activity.general.TableRezervationFragment;
import com.fenmeria.activity.general.TableRezervationWeekViewListener;
import com.fenmeria.activity.general.TableRezervationFragment$$ExternalSyntheticLambda3;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Rezervation;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.TableService;
import com.fenmeria.services.TableServiceImpl;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

public final class WeekViewGestureListener extends GestureDetector.SimpleOnGestureListener {
  public final WeekView weekView;

  public WeekViewGestureListener(final WeekView weekView) {
    super();
    this.weekView = weekView;
  }

  @Override
  public final boolean onDown(final MotionEvent e) {
    // Runs on every touch down, before any scroll or fling. Returning true keeps GestureDetector
    // delivering the rest of the gesture.
    this.weekView.goToNearestOrigin();
    return true;
  }

  @Override
  public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
    final PointF origin = this.weekView.mCurrentOrigin;
    // The fling goes ahead unless the view is zooming or the previous fling direction is one whose
    // fling is turned off.
    if (!this.weekView.mIsZooming && (!this.weekView.mCurrentFlingDirection.equals(WeekView.Direction.LEFT) || this.weekView.mHorizontalFlingEnabled)
        && (!this.weekView.mCurrentFlingDirection.equals(WeekView.Direction.RIGHT) || this.weekView.mHorizontalFlingEnabled)
        && (!this.weekView.mCurrentFlingDirection.equals(WeekView.Direction.VERTICAL) || this.weekView.mVerticalFlingEnabled)) {
      // Stops any running fling so the new one starts from the current origin.
      this.weekView.mScroller.forceFinished(true);
      // The fling follows the direction onScroll locked onto, not the fling velocities.
      this.weekView.mCurrentFlingDirection = this.weekView.mCurrentScrollDirection;
      switch (this.weekView.mCurrentFlingDirection) {
        case VERTICAL:
          // Vertical fling: x is unbounded and y runs from minus (content height minus view
          // height) to 0. With mTimeTextHeight 20, mHourHeight 50, header 40, padding 5, margin 0
          // and view height 800, the lower bound is -(10 + 1250 - 800) = -460.
          this.weekView.mScroller.fling((int) origin.x, (int) origin.y, 0, (int) velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
              (int) -(this.weekView.mTimeTextHeight / 2.0F + (this.weekView.mHourHeight * 24 + this.weekView.mHeaderHeight
                  + this.weekView.mHeaderRowPadding * 2 + this.weekView.mHeaderMarginBottom) - this.weekView.getHeight()),
              0);
          break;
        default:
          break;
        case LEFT:
        case RIGHT:
          // Horizontal velocity is scaled by mXScrollingSpeed and vertical velocity is zero, so
          // the fling stays horizontal.
          this.weekView.mScroller.fling((int) origin.x, (int) origin.y, (int) (this.weekView.mXScrollingSpeed * velocityX), 0, Integer.MIN_VALUE, Integer.MAX_VALUE,
              (int) -(this.weekView.mTimeTextHeight / 2.0F + (this.weekView.mHourHeight * 24 + this.weekView.mHeaderHeight
                  + this.weekView.mHeaderRowPadding * 2 + this.weekView.mHeaderMarginBottom) - this.weekView.getHeight()), 0);
          break;
      }

      ViewCompat.postInvalidateOnAnimation(this.weekView);
      return true;
    } else {
      // Both branches report the fling as consumed, even when it was ignored.
      return true;
    }
  }

  /**
   * A long press on an event removes the reservation it shows.
   */
  @Override
  public final void onLongPress(final MotionEvent event) {
    super.onLongPress(event);
    if (this.weekView.mEventLongPressListener != null && this.weekView.mEventRects != null) {
      // This is the view's own list, not a copy, so reverse reorders it in place and entries later
      // in the list are hit-tested first.
      final ArrayList<WeekView$EventRect> reversedEventRects = this.weekView.mEventRects;
      Collections.reverse(reversedEventRects);
      for (final WeekView$EventRect eventRect : reversedEventRects) {
        // The bounds use strict inequalities, so a press exactly on an edge misses the rect.
        if (eventRect.rectF != null && event.getX() > eventRect.rectF.left && event.getX() < eventRect.rectF.right && event.getY() > eventRect.rectF.top
            && event.getY() < eventRect.rectF.bottom) {
          final WeekViewEvent originalEvent = eventRect.originalEvent;
          // The cast sits outside the try, so a listener of another type throws instead of being
          // logged.
          final TableRezervationFragment fragment = ((TableRezervationWeekViewListener) this.weekView.mEventLongPressListener).fragment;
          TableRezervationFragment.log.info("CashRegisterCarWashOrder->  mWeekView.setEventLongPressListener ");
          try {
            fragment.event = originalEvent;
            // Every reservation whose id matches is handled, so duplicate ids are all removed.
            for (Rezervation rezervation : fragment.rezervationService.getRezervationList()) {
              final Calendar start = Calendar.getInstance();
              final Date date = rezervation.getDate();
              // A reservation without a date throws here; the catch below then skips the rest,
              // including the reload.
              Objects.requireNonNull(date);
              start.setTime(date);
              // The event carries its reservation's id, so another table's reservation at the
              // same time stays.
              if (fragment.event.mId == rezervation.getId()) {
                final TableService tableService = fragment.tableService;
                final long tableHistoryId = rezervation.getTableHistoryId();
                final long tableId = ((TableServiceImpl) tableService).getTableHistoryWithHID(tableHistoryId).getTableId();
                final TableModel table = ((TableServiceImpl) tableService).getTable(tableId);
                // When no table is found, the reservation is still deleted, but no table status is
                // reset.
                if (table != null) {
                  table.setRezervationStatus(0);
                  ((TableServiceImpl) fragment.tableService).update(table, Constants.DataOperationAction.LOCALDB.getAction());
                }
                fragment.rezervationService.delete(rezervation.getId(), Constants.DataOperationAction.LOCALDB.getAction());
                final WeekView fragmentWeekView = fragment.mWeekView;
                // Flags the view to refresh its events and requests a redraw.
                fragmentWeekView.mRefreshEvents = true;
                fragmentWeekView.invalidate();
              }
            }
            // Reloaded once after the reservation is removed.
            fragment.initRezervations();
          } catch (Throwable e) {
            // Any failure is logged and swallowed, and the haptic feedback below still runs.
            TableRezervationFragment.logger.recordException("onCreateView", Util.getErrorMsg(e), e);
          }
          this.weekView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
          // Only the first rect hit is handled; a press that hits no rect does nothing.
          return;
        }
      }

    }
  }

  @Override
  public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
    final PointF origin = this.weekView.mCurrentOrigin;
    // While zooming, scrolls change nothing but are still reported as consumed.
    if (!this.weekView.mIsZooming) {
      // Locks the direction. From NONE, the dominant axis wins, and a positive distanceX means
      // LEFT. LEFT and RIGHT switch only on a mainly horizontal move past the touch slop the other
      // way: with slop 8, distanceX -10 and distanceY 2 turn LEFT into RIGHT. VERTICAL never
      // changes here.
      switch (this.weekView.mCurrentScrollDirection) {
        case NONE:
          if (Math.abs(distanceX) > Math.abs(distanceY)) {
            if (distanceX > 0.0F) {
              this.weekView.mCurrentScrollDirection = WeekView.Direction.LEFT;
            } else {
              this.weekView.mCurrentScrollDirection = WeekView.Direction.RIGHT;
            }
          } else {
            this.weekView.mCurrentScrollDirection = WeekView.Direction.VERTICAL;
          }
          break;
        case LEFT:
          if (Math.abs(distanceX) > Math.abs(distanceY) && distanceX < -this.weekView.mScaledTouchSlop) {
            this.weekView.mCurrentScrollDirection = WeekView.Direction.RIGHT;
          }
          break;
        case RIGHT:
          if (Math.abs(distanceX) > Math.abs(distanceY) && distanceX > this.weekView.mScaledTouchSlop) {
            this.weekView.mCurrentScrollDirection = WeekView.Direction.LEFT;
          }
          break;
        default:
          break;
      }

      switch (this.weekView.mCurrentScrollDirection) {
        case VERTICAL:
          // distanceY is the previous position minus the current one, so dragging up lowers
          // origin.y and moves the content up.
          origin.y -= distanceY;
          ViewCompat.postInvalidateOnAnimation(this.weekView);
          return true;
        case LEFT:
        case RIGHT:
          // Horizontal drags move the origin by distanceX scaled by mXScrollingSpeed.
          origin.x -= distanceX * this.weekView.mXScrollingSpeed;
          ViewCompat.postInvalidateOnAnimation(this.weekView);
          return true;
        default:
      }
      return true;
    }
    return true;
  }

  @Override
  public final boolean onSingleTapConfirmed(final MotionEvent e) {
    // Only taps right of the time column and below the header area count as empty-grid taps.
    if (this.weekView.mEmptyViewClickListener != null && e.getX() > this.weekView.mHeaderColumnWidth
        && e.getY() > this.weekView.mHeaderHeight + this.weekView.mHeaderRowPadding * 2 + this.weekView.mHeaderMarginBottom) {
      final float mx = e.getX();
      final float my = e.getY();
      final PointF origin = this.weekView.mCurrentOrigin;
      // Counts the day columns scrolled off to the left. With mWidthPerDay 100, mColumnGap 10 and
      // origin.x -250, this gives -ceil(-2.27) = 2. With mHeaderColumnWidth 50, startFromPixel is
      // -250 + 220 + 50 = 20.
      int leftDaysWithGaps = (int) -Math.ceil(origin.x / (this.weekView.mWidthPerDay + this.weekView.mColumnGap));
      float startFromPixel = origin.x + (this.weekView.mWidthPerDay + this.weekView.mColumnGap) * leftDaysWithGaps + this.weekView.mHeaderColumnWidth;
      int dayNumber;
      Calendar day = null;
      for (dayNumber = leftDaysWithGaps + 1; dayNumber <= leftDaysWithGaps + this.weekView.mNumberOfVisibleDays + 1; ++dayNumber) {
        // A column partly under the time column counts only its visible part. In the example,
        // start = max(20, 50) = 50 and end = 120, so a tap at x 80 gives dayNumber 3.
        final float start = Math.max(startFromPixel, this.weekView.mHeaderColumnWidth);
        final float end = startFromPixel + this.weekView.mWidthPerDay;
        // A column fully hidden gives end - start <= 0 and is skipped. A tap in a column gap
        // matches no column.
        if (end - start > 0.0F && mx > start && mx < end) {
          final Calendar tappedDay = Calendar.getInstance();
          // Today at midnight, then shifted by whole days.
          tappedDay.set(Calendar.HOUR_OF_DAY, 0);
          tappedDay.set(Calendar.MINUTE, 0);
          tappedDay.set(Calendar.SECOND, 0);
          tappedDay.set(Calendar.MILLISECOND, 0);
          // dayNumber 1 is today, so dayNumber 3 gives the day after tomorrow.
          tappedDay.add(Calendar.DAY_OF_MONTH, dayNumber - 1);
          // Turn the vertical tap position into hour and minute of the day
          final float pixelsFromZero = my - origin.y - this.weekView.mHeaderHeight - this.weekView.mHeaderRowPadding * 2
              - this.weekView.mTimeTextHeight / 2.0F - this.weekView.mHeaderMarginBottom;
          final int hourHeight = this.weekView.mHourHeight;
          // Whole hours from the top of the grid, with the remainder turned into minutes. With
          // mHourHeight 60 and pixelsFromZero 150, hour is 2 and minute is (150 - 120) * 60 / 60 =
          // 30, i.e. 02:30.
          final int hour = (int) (pixelsFromZero / hourHeight);
          tappedDay.add(Calendar.HOUR, hour);
          tappedDay.set(Calendar.MINUTE, (int) ((pixelsFromZero - hourHeight * hour) * 60.0F / hourHeight));
          day = tappedDay;
          break;
        }

        startFromPixel += this.weekView.mWidthPerDay + this.weekView.mColumnGap;
      }

      // day stays null when the tap fell between columns, and then nothing opens.
      if (day != null) {
        this.weekView.playSoundEffect(SoundEffectConstants.CLICK);
        final TableRezervationFragment fragment = ((TableRezervationWeekViewListener) this.weekView.mEmptyViewClickListener).fragment;
        TableRezervationFragment.log.info("CashRegisterCarWashOrder->  mWeekView.setEmptyViewClickListener");
        // Clears any earlier picked date before the picker opens.
        fragment.rezervationDate = null;
        CalendarDatePickerDialogFragment ft = new CalendarDatePickerDialogFragment();
        ft.mStyleResId = R.style.BetterPickersRadialTimePickerDialog_Light;
        int year = day.get(Calendar.YEAR);
        int monthOfYear = day.get(Calendar.MONTH);
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        // Presets the picker to the tapped day's date; the tapped time is kept only in day.
        Calendar mCalendar = ft.mCalendar;
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The picker's callback receives the fragment and the full tapped day, including its time.
        ft.mCallBack = new TableRezervationFragment$$ExternalSyntheticLambda3(0, fragment, day);
        ft.show(fragment.getFragmentManager(), "");
        Toast.makeText(fragment.getContext(), TableRezervationFragment.getEventTitle(day), Toast.LENGTH_SHORT).show();
      }
    }

    // The superclass result, false for SimpleOnGestureListener, is returned whether or not a
    // picker opened.
    return super.onSingleTapConfirmed(e);
  }

}
