/*
 * Models a channel's program guide: a channel id, an array of EPG entries and related schedules.
 * EPG carries raw program text and times plus computed fields, and serves ScheduleView as a cell
 * through its computed left and right bounds. EPGLayout caches a StaticLayout of an entry's
 * computed title and description for a given EPG and paint.
 */
package com.garlavo.android.cntv.bean.tvlive;

import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.garlavo.android.cntv.application.database.AlertDatabase;
import com.garlavo.android.cntv.util.CommonUtil;
import com.garlavo.android.cntv.widget.ScheduleView;

import java.io.Serializable;
import java.util.Arrays;

public class Schedule {

    public String channelId;

    public EPG epgs[];

    public Schedule[] related;

    /**
     * Two schedules are equal when their EPG arrays match; channelId and related play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Schedule)) {
            return false;
        }
        final Schedule cast = (Schedule)o;
        // Arrays.equals treats two null arrays as equal and otherwise compares lengths, then
        // elements in order using EPG.equals.
        return Arrays.equals(this.epgs, cast.epgs);
    }

    public static class EPG implements Serializable, ScheduleView.Cell {
        private static final long serialVersionUID = 1138154956994059763L;
        public String textT;
        public String textE;
        public String textED;
        public String programId;

        public long startTime;
        public long endTime;
        public long duration;

        public long startTimeGMT;
        public long endTimeGMT;

        public String computedSchedulTime;
        public AlertDatabase.Alert computedAlert;

        public int computedLeft;
        public int computedRight;
        public String computedTitle;
        public String computedDescription;
        public String computedDetails;
        public String computedChannelId;
        public String computedText;

        public EPGLayout layout;

        @Override
        public int getLeft() {
            return computedLeft;
        }

        @Override
        public int getRight() {
            return computedRight;
        }

        /**
         * Compares only the local start and end times, duration and the three text fields;
         * programId, the GMT times and every computed field are left out, so entries differing
         * only in those count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof EPG)) {
                return false;
            }
            final EPG cast = (EPG)o;
            if (this.startTime != cast.startTime) {
                return false;
            }
            if (this.endTime != cast.endTime) {
                return false;
            }
            if (this.duration != cast.duration) {
                return false;
            }
            if (!CommonUtil.isSame(this.textT, cast.textT)) {
                return false;
            }
            if (!CommonUtil.isSame(this.textE, cast.textE)) {
                return false;
            }
            if (!CommonUtil.isSame(this.textED, cast.textED)) {
                return false;
            }
            return true;
        }

        public static class EPGLayout {

            private EPG epg;
            private Paint mPaint;
            public StaticLayout staticLayout;

            // Rebuilds the text layout only when the EPG or the paint changed.
            public void build(EPG epg, int w, Paint mPaint) {
                // The check compares references and leaves out width, so a call with the same EPG
                // and paint but a new w keeps the old layout.
                if (!isSame(epg, mPaint)) {
                    this.epg = epg;
                    this.mPaint = mPaint;
                    String epgSource = getEPGSource(this.epg);

                    // Wraps the text at width w with normal alignment, spacing multiplier 1, no
                    // extra spacing and includepad false; TextPaint is built as a copy of the
                    // given paint.
                    staticLayout = new StaticLayout(epgSource, new TextPaint(this.mPaint), w, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                    // Stores this layout on the EPG so it can be reached from the entry
                    // afterwards.
                    epg.layout = this;
                }
            }

            private boolean isSame(EPG epg, Paint mPaint) {
                return this.epg == epg && this.mPaint == mPaint;
            }

            /**
             * Title and description are joined with no separator, e.g. News and Today give
             * NewsToday; a null title with a description produces the text null before it, and
             * with no description the result is computedTitle as it is.
             */
            private String getEPGSource(EPG epg) {
                String result = "";
                if (epg != null) {
                    if (epg.computedDescription != null) {
                        result = epg.computedTitle + epg.computedDescription;
                    } else {
                        result = epg.computedTitle;
                    }
                }
                return result;
            }
        }

    }
}
