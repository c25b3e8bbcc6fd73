/*
 * Draws one calendar week as seven day cells, each a number between a left and a right connector
 * strip. It paints the selected range (sStart to sEnd) and any earlier ranges (pStarts/pEnds) as
 * rounded backgrounds joined by coloured connectors. bindData first resets every cell through
 * DayViewHolder.setDate, which sets the date, number and today/weekend colour and clears
 * backgrounds, then _bindDayInWeek paints the ranges on top. The model is kept so setSelectedDate
 * can rebind. Slots map to weekdays through _firstDayOfWeek (1 for Sunday to 7 for Saturday), and
 * taps on a number reach the day-click callback through _onTextClick.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.timeOff.model.WeekUIModel;

import rx.functions.Action1;
import rx.functions.Action2;

public class WeekTextView extends LinearLayout {
    private WeekUIModel _model;

    /**
     * Cells in screen order from the first slot to the seventh; the names do not fix a weekday,
     * since _getDate picks each slot's date from _firstDayOfWeek.
     */
    private final DayViewHolder _monHolder;
    private final DayViewHolder _tueHolder;
    private final DayViewHolder _wedHolder;
    private final DayViewHolder _thuHolder;
    private final DayViewHolder _friHolder;
    private final DayViewHolder _satHolder;
    private final DayViewHolder _sunHolder;

    private Action1<Date> _clickAction;

    /**
     * Range colours: _mSelectColor joins days of the selection only, _mPreviousColor days of an
     * earlier range only, and _mOverColor days covered by both.
     */
    private final int _mSelectColor;
    private final int _mPreviousColor;
    private final int _mOverColor;

    /**
     * 1 = Sunday up to 7 = Saturday, matching the cases in _getDate; it must stay in 1..7 because
     * _getDate subtracts 7 only once.
     */
    private int _firstDayOfWeek = 1;

    /**
     * Text colours: _textColor for range start and end cells, _currentColor for today,
     * _darkGrayColor for weekdays and _grayColor for weekend days.
     */
    private final int _textColor;
    private final int _currentColor;
    private final int _grayColor;
    private final int _darkGrayColor;

    public WeekTextView(Context context) {
        this(context, null);
    }

    public WeekTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View rootView = LayoutInflater.from(context).inflate(R.layout.week_text_view, this);
        // _onTextClick is declared further down, but as an instance field initializer it runs
        // before this constructor body, so each holder gets a non-null listener.
        _monHolder = new DayViewHolder(rootView.findViewById(R.id.monView), _onTextClick);
        _tueHolder = new DayViewHolder(rootView.findViewById(R.id.tueView), _onTextClick);
        _wedHolder = new DayViewHolder(rootView.findViewById(R.id.wedView), _onTextClick);
        _thuHolder = new DayViewHolder(rootView.findViewById(R.id.thuView), _onTextClick);
        _friHolder = new DayViewHolder(rootView.findViewById(R.id.friView), _onTextClick);
        _satHolder = new DayViewHolder(rootView.findViewById(R.id.satView), _onTextClick);
        _sunHolder = new DayViewHolder(rootView.findViewById(R.id.sunView), _onTextClick);

        _textColor = getResources().getColor(R.color.white);
        _currentColor = getResources().getColor(R.color.warning_color);
        _grayColor = getResources().getColor(R.color.text_second_color);
        _darkGrayColor = getResources().getColor(R.color.text_primary_color);

        _mSelectColor = getResources().getColor(R.color.bg_time_off_in_color);
        _mPreviousColor = getResources().getColor(R.color.line_separate_color);
        _mOverColor = getResources().getColor(R.color.bg_time_off_over_in_color);
    }

    private void _bindDayInWeek(WeekUIModel model) {
        // Slots are bound in order; only the first is START and only the last END, which keeps
        // connectors from being drawn past the row's outer edges.
        int firstDay = _firstDayOfWeek;

        Date day1 = _getDate(model, firstDay);

        _bindDay(_monHolder, day1, model, DayType.START);

        day1 = _getDate(model, firstDay + 1);
        _bindDay(_tueHolder, day1, model, DayType.NONE);


        day1 = _getDate(model, firstDay + 2);
        _bindDay(_wedHolder, day1, model, DayType.NONE);

        day1 = _getDate(model, firstDay + 3);
        _bindDay(_thuHolder, day1, model, DayType.NONE);

        day1 = _getDate(model, firstDay + 4);
        _bindDay(_friHolder, day1, model, DayType.NONE);

        day1 = _getDate(model, firstDay + 5);
        _bindDay(_satHolder, day1, model, DayType.NONE);

        day1 = _getDate(model, firstDay + 6);
        _bindDay(_sunHolder, day1, model, DayType.END);
    }

    private void _bindDay(DayViewHolder holder, Date date, WeekUIModel model, DayType kind) {
        // -1 means not in range. A day counts as inside a range when its start comparison is >= 0
        // and its end comparison <= 0, so the defaults leave the day untouched when there is no
        // selection or no earlier range.
        int pStartCmp = -1;
        int pEndCmp = -1;
        int selStartCmp = -1;
        int selEndCmp = -1;

        // sEnd is read whenever sStart is set, so the two are expected to be set together.
        if (model.sStart != null) {
            selStartCmp = DateTimeHelper.compareDate(date, model.sStart);
            selEndCmp = DateTimeHelper.compareDate(date, model.sEnd);
        }

        // Earlier ranges are used only when both lists exist with equal length. The loop stops at
        // the first range containing the day, so that range's comparisons are the ones left after
        // the loop.
        if (model.pStarts != null && model.pEnds != null && model.pStarts.size() == model.pEnds.size()) {
            for (int i = 0; i < model.pStarts.size(); i++) {
                Date eDate = model.pEnds.get(i);
                Date sDate = model.pStarts.get(i);

                pEndCmp = DateTimeHelper.compareDate(date, eDate);
                pStartCmp = DateTimeHelper.compareDate(date, sDate);

                if (pStartCmp >= 0 && pEndCmp <= 0) {
                    break;
                }
            }
        }

        // A day in both an earlier range and the selection gets overlay styling. A day in an
        // earlier range only gets _mPreviousColor, keeps its current text colour and uses one
        // round drawable for both single and inner shapes. A day in the selection only gets
        // _mSelectColor with _textColor, and a day in neither keeps the cleared look from setDate.
        if (pStartCmp >= 0 && pEndCmp <= 0) {
            if (selStartCmp >= 0 && selEndCmp <= 0) {
                _bindOverlay(holder, date, selStartCmp, selEndCmp, pStartCmp, pEndCmp, kind);
            } else {
                _bindSelect(holder, date, pStartCmp, pEndCmp, kind, _mPreviousColor, holder.getTextColor(),
                        R.drawable.bg_time_off_leave_prev_round, R.drawable.bg_time_off_leave_prev_round, R.drawable.bg_time_off_leave_prev_left_round, R.drawable.bg_time_off_leave_prev_right_round);
            }
        } else if (selStartCmp >= 0 && selEndCmp <= 0) {
            _bindSelect(holder, date, selStartCmp, selEndCmp, kind, _mSelectColor, _textColor,
                    R.drawable.bg_time_off_leave_round, R.drawable.bg_time_off_leave_in_round, R.drawable.bg_time_off_leave_left_round, R.drawable.bg_time_off_leave_right_round);
        }
    }

    private void _bindOverlay(DayViewHolder holder, Date date, int viewStartCmp, int viewEndCmp
            , int pStartCmp, int pEndCmp, DayType kind) {
        // Month bounds matter because connectors are never drawn past the month's first or last
        // day; there a rounded or inner drawable closes the range instead.
        int day = DateTimeHelper.getNumberDay(date);
        int minDay = DateTimeHelper.getMinDayOfMonth(date);
        int maxDay = DateTimeHelper.getMaxDayOfMonth(date);

        // Case order: an earlier range starts here; else the selection starts here; else both
        // started earlier and the earlier range goes on; else the earlier range ends here.
        // Connector colours follow the neighbour: select colour toward a selection-only day,
        // previous colour toward an earlier-range-only day, over colour toward a day in both.
        if (pStartCmp == 0) {
            holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);

            if (kind != DayType.END && day < maxDay) {
                if (viewEndCmp != 0) {
                    // If the earlier range also ends here, the right neighbour is selection-only;
                    // otherwise both ranges continue into it.
                    holder.setRightColor(pEndCmp == 0 ? _mSelectColor : _mOverColor);
                } else if (pEndCmp < 0) {
                    //end view
                    holder.setRightColor(_mPreviousColor);
                }
            }

            // The selection started earlier, so the left neighbour is selection-only.
            if (kind != DayType.START && viewStartCmp > 0) {
                if (day > minDay) {
                    holder.setLeftColor(_mSelectColor);
                }
            }
        } else if (viewStartCmp == 0) {
            holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);
            if (kind != DayType.START) {
                if (day > minDay) {
                    // The earlier range started before this day, so the left neighbour belongs to
                    // it alone.
                    holder.setLeftColor(_mPreviousColor);
                }
            }

            if (kind != DayType.END && day < maxDay) {
                if (pEndCmp < 0) {
                    holder.setRightColor(viewEndCmp < 0 ? _mOverColor : _mPreviousColor);
                } else if (viewEndCmp < 0) {
                    holder.setRightColor(_mSelectColor);
                }
            }
        } else if (pEndCmp < 0) {
            if (kind == DayType.NONE) {
                // Left edge: on the month's first day the cell takes a left-rounded drawable
                // instead of a connector.
                _selectMinLeft(day, minDay, holder, R.drawable.bg_time_off_leave_over_left_round, _mOverColor);

                if (viewEndCmp == 0) {
                    //last
                    holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);
                    if(day < maxDay) {
                        holder.setRightColor(_mPreviousColor);
                    }
                } else {
                    _selectMaxRight(day, maxDay, holder, R.drawable.bg_time_off_leave_over_right_round, _mOverColor);
                }
            } else if (kind == DayType.START) {
                if (viewEndCmp == 0) {
                    //last
                    holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);
                    if(day < maxDay) {
                        holder.setRightColor(_mPreviousColor);
                    }
                } else {
                    // First slot with both ranges running on: rounded on the left, unless the day
                    // is the month's last, which uses the inner drawable.
                    if(day == maxDay) {
                        holder.selectDate(R.drawable.bg_time_off_leave_over_in_round);
                    } else {
                        holder.setRightColor(_mOverColor);
                        holder.selectDate(R.drawable.bg_time_off_leave_over_left_round);
                    }
                }
            } else if (kind == DayType.END) {
                if (viewEndCmp == 0) {
                    //last
                    holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);
                    if (day > minDay) {
                        holder.setLeftColor(_mOverColor);
                    }
                } else {
                    if(day == minDay) {
                        holder.selectDate(R.drawable.bg_time_off_leave_over_in_round);
                    } else {
                        holder.setLeftColor(_mOverColor);
                        holder.selectDate(R.drawable.bg_time_off_leave_over_right_round);
                    }
                }
            }
        } else if (pEndCmp == 0) {
            // The earlier range ends here and the selection started before, so the left neighbour
            // is in both ranges; the right one, if the selection goes on, is selection-only.
            holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);
            if (kind != DayType.START && day > minDay) {
                holder.setLeftColor(_mOverColor);
            }
            if (viewEndCmp < 0) {
                if (kind != DayType.END && day < maxDay) {
                    holder.setRightColor(_mSelectColor);
                }
            }
        }
    }

    private void _bindSelect(DayViewHolder holder, Date date, int viewStartCmp, int viewEndCmp
            , DayType kind, int color, int textColor, int singleRound, int inner, int leftRound, int rightRound) {
        // Example: selection 10 to 12 in a 31-day month. Day 11 in a middle slot has start
        // comparison > 0 and end < 0, so both connectors take the colour and the background is
        // untouched. Day 10 gets singleRound plus a right connector, and day 12 gets singleRound
        // plus a left connector.
        int day = DateTimeHelper.getNumberDay(date);
        int minDay = DateTimeHelper.getMinDayOfMonth(date);
        int maxDay = DateTimeHelper.getMaxDayOfMonth(date);
        // Range start: a one-day range (start equals end) gets the round drawable and no
        // connector.
        if (viewStartCmp == 0) {
            holder.selectDate(singleRound, textColor);
            if (viewEndCmp < 0 && day != maxDay && kind != DayType.END) {
                holder.setRightColor(color);
            }
        } else if (viewStartCmp > 0) {
            if (viewEndCmp < 0) {
                if (kind == DayType.NONE) {
                    _selectMinLeft(day, minDay, holder, leftRound, color);
                    _selectMaxRight(day, maxDay, holder, rightRound, color);
                } else if (kind == DayType.START) {
                    if(day == maxDay) {
                        holder.selectDate(inner);
                    } else {
                        holder.setRightColor(color);
                        holder.selectDate(leftRound);
                    }
                } else if (kind == DayType.END) {
                    if(day == minDay) {
                        holder.selectDate(inner);
                    } else {
                        holder.setLeftColor(color);
                        holder.selectDate(rightRound);
                    }
                }
            } else if (viewEndCmp == 0) {
                //last
                holder.selectDate(singleRound, textColor);
                if (day != minDay && kind != DayType.START) {
                    holder.setLeftColor(color);
                }
            }
        }
    }

    /**
     * On the month's first day the cell itself is rounded on the left; otherwise the left
     * connector carries the range colour.
     */
    private void _selectMinLeft(int day, int minDay, DayViewHolder holder, int left, int color) {
        if(day == minDay) {
            holder.selectDate(left);
        } else {
            holder.setLeftColor(color);
        }
    }

    /**
     * Mirror of _selectMinLeft for the month's last day and the right side.
     */
    private void _selectMaxRight(int day, int maxDay, DayViewHolder holder, int right, int color) {
        if(day == maxDay) {
            holder.selectDate(right);
        } else {
            holder.setRightColor(color);
        }
    }

    private Date _getDate(WeekUIModel model, int firstDayOfWeek) {
        // Wraps slot numbers 8..13, which come from adding up to 6 to _firstDayOfWeek, back to
        // 1..6. With first day 2, the seventh slot is 8, which becomes 1 and returns sun.
        if (firstDayOfWeek > 7) {
            firstDayOfWeek -= 7;
        }
        switch (firstDayOfWeek) {
            case 2:
                return model.mon;
            case 3:
                return model.tue;
            case 4:
                return model.wed;
            case 5:
                return model.thu;
            case 6:
                return model.fri;
            case 7:
                return model.sat;
            case 1:
                return model.sun;
        }
        // Any value still outside 1..7 after the wrap falls back to sun.
        return model.sun;
    }

    /**
     * The colour only lasts until the next bindData, since setDate recolours every cell.
     */
    public void setColor(int color) {
        _monHolder.setTextColor(color);
        _tueHolder.setTextColor(color);
        _wedHolder.setTextColor(color);
        _thuHolder.setTextColor(color);
        _friHolder.setTextColor(color);
        _satHolder.setTextColor(color);
        _sunHolder.setTextColor(color);
    }

    /**
     * Replaces the selection with a single day and rebinds. This changes the fields of the model
     * object passed to bindData, and does nothing before the first bindData.
     */
    public void setSelectedDate(Date date) {
        if (_model == null) {
            return;
        }
        _model.sStart = date;
        _model.sEnd = date;
        bindData(_model);
    }

    /**
     * Missing list entries clear the cell text. bindData writes day numbers over these labels, so
     * whichever of the two calls comes last wins.
     */
    public void setText(List<String> labels) {
        int count = labels == null ? 0 : labels.size();
        _monHolder.setText(count > 0 ? labels.get(0) : null);
        _tueHolder.setText(count > 1 ? labels.get(1) : null);
        _wedHolder.setText(count > 2 ? labels.get(2) : null);
        _thuHolder.setText(count > 3 ? labels.get(3) : null);
        _friHolder.setText(count > 4 ? labels.get(4) : null);
        _satHolder.setText(count > 5 ? labels.get(5) : null);
        _sunHolder.setText(count > 6 ? labels.get(6) : null);
    }

    public void bindData(WeekUIModel model) {
        int firstDay = _firstDayOfWeek;

        // Today with its time part removed, compared against each cell's date to pick the today
        // colour.
        Date today = DateTimeHelper.getDateWithoutTime(new Date());

        Date day1 = _getDate(model, firstDay);
        _monHolder.setDate(day1, DateTimeHelper.compareDate(day1,today) == 0, firstDay, _currentColor, _darkGrayColor, _grayColor);

        // firstDay is passed unwrapped (up to 13); both _getDate and setDate subtract 7 when it is
        // above 7.
        firstDay = firstDay + 1;
        day1 = _getDate(model, firstDay);
        _tueHolder.setDate(day1, DateTimeHelper.compareDate(day1,today) == 0, firstDay, _currentColor, _darkGrayColor, _grayColor);

        firstDay = firstDay + 1;
        day1 = _getDate(model, firstDay);
        _wedHolder.setDate(day1, DateTimeHelper.compareDate(day1,today) == 0, firstDay, _currentColor, _darkGrayColor, _grayColor);

        firstDay = firstDay + 1;
        day1 = _getDate(model, firstDay);
        _thuHolder.setDate(day1, DateTimeHelper.compareDate(day1,today) == 0, firstDay, _currentColor, _darkGrayColor, _grayColor);

        firstDay = firstDay + 1;
        day1 = _getDate(model, firstDay);
        _friHolder.setDate(day1, DateTimeHelper.compareDate(day1,today) == 0, firstDay, _currentColor, _darkGrayColor, _grayColor);

        firstDay = firstDay + 1;
        day1 = _getDate(model, firstDay);
        _satHolder.setDate(day1, DateTimeHelper.compareDate(day1,today) == 0, firstDay, _currentColor, _darkGrayColor, _grayColor);

        firstDay = firstDay + 1;
        day1 = _getDate(model, firstDay);
        _sunHolder.setDate(day1, DateTimeHelper.compareDate(day1,today) == 0, firstDay, _currentColor, _darkGrayColor, _grayColor);

        // Must follow the setDate calls, which clear the backgrounds and connectors that range
        // painting then draws on.
        _bindDayInWeek(model);
        _model = model;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this._firstDayOfWeek = firstDayOfWeek;
    }

    public void setDayClickAction(Action1<Date> clickAction) {
        this._clickAction = clickAction;
    }

    /**
     * Wraps one day cell: a number TextView between left and right connector views, found by the
     * ids txtView, leftView and rightView, plus the date to report on click.
     */
    private static class DayViewHolder {
        private final View _leftView;
        private final View _rightView;
        private final TextView _txtView;

        private Date _date;

        public DayViewHolder(View view, final Action2<View, Date> onClickListener) {
            _txtView = (TextView) view.findViewById(R.id.txtView);
            _leftView = view.findViewById(R.id.leftView);
            _rightView = view.findViewById(R.id.rightView);
            _txtView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        // Passes the date from the last setDate; before that it is null, which
                        // _onTextClick ignores.
                        onClickListener.call(v, _date);
                    }
                }
            });
        }

        public int getTextColor() {
            return _txtView.getCurrentTextColor();
        }

        public void setTextColor(int color) {
            _txtView.setTextColor(color);
        }

        public void setText(String text) {
            _txtView.setText(text);
        }

        public void selectDate(int background) {
            _txtView.setBackgroundResource(background);
        }

        public void selectDate(int background, int textColor) {
            _txtView.setTextColor(textColor);
            _txtView.setBackgroundResource(background);
        }

        public void setDate(Date date, boolean isCurrent, int firstDay, int isCurrentColor, int textColor, int grayColor) {
            _date = date;
            _txtView.setBackground(null);
            _leftView.setBackground(null);
            _rightView.setBackground(null);
            int day = firstDay;
            if (day > 7) {
                day -= 7;
            }

            // Slots 1 and 7 (Sunday and Saturday) count as weekend and use the gray colour;
            // today's colour overrides both.
            boolean isWeekDay = !(day == 1 || day == 7);
            _txtView.setTextColor(isCurrent ? isCurrentColor : isWeekDay ? textColor : grayColor);

            day = DateTimeHelper.getNumberDay(date);
            // A non-positive day number leaves the cell blank.
            _txtView.setText(day > 0 ? String.valueOf(day) : null);
            _txtView.setTag(date);
        }

        public void setLeftColor(int color) {
            _leftView.setBackgroundColor(color);
        }

        public void setRightColor(int color) {
            _rightView.setBackgroundColor(color);
        }
    }

    /**
     * A cell's position in the row: START for the first slot, END for the last, NONE between; edge
     * cells never draw a connector on their outer side.
     */
    private enum DayType {
        NONE,
        START,
        END
    }

    private final Action2<View, Date> _onTextClick = new Action2<View, Date>() {
        @Override
        public void call(View view, Date date) {
            // Clicks on cells without a date are dropped, as are all clicks while no day-click
            // callback is set.
            if (date != null) {
                if (_clickAction != null) {
                    _clickAction.call(date);
                }
            }
        }
    };
}
