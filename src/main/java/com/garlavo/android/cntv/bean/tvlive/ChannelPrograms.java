/*
 * Parsed XML program guide for one channel, filled by CommonParser from epg/programs and then
 * prepared in two steps. initialize turns each program's start and end strings into Dates, day,
 * date, weekday and hour labels and a first live flag. resetProgramsLiveState later recomputes the
 * flags from those stored Dates and records the live program and its position, so it must run
 * after initialize. The merging constructor lets two guides be shown as one list. Fields marked
 * ignore are left to these methods, not the parser.
 */
package com.garlavo.android.cntv.bean.tvlive;

import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.DateUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * One channel's programs; live state is server time plus the uptime elapsed since this object (for
 * a merged one, its first part) was created.
 */
public class ChannelPrograms implements CommonParser.IXMLObject, Serializable {
    private String serverDate;
    /**
     * Filled from program elements nested under epg and then programs.
     */
    @AutoFill(key = "program", path = {"epg", "programs"})
    private ChannelProgram[] programs;

    @AutoFill(ignore = true)
    private ChannelProgram liveProgram;
    @AutoFill(ignore = true)
    private int liveIndex;
    /**
     * Taken from uptime, not wall-clock time, so the estimated current time does not shift when
     * the device clock is changed.
     */
    @AutoFill(ignore = true)
    private long timeStamp = SystemClock.uptimeMillis();

    public ChannelPrograms() {
    }

    /**
     * Joins both lists, cp1 first, and keeps cp1's serverDate. If either object or either list is
     * null, the result has no programs. The uptime stamp is copied from cp1 along with serverDate.
     */
    public ChannelPrograms(ChannelPrograms cp1, ChannelPrograms cp2) {
        if (cp1 != null && cp2 != null) {
            this.setServerDate(cp1.getServerDate());
            this.timeStamp = cp1.timeStamp;
            ChannelProgram[] cps1 = cp1.getPrograms();
            ChannelProgram[] cps2 = cp2.getPrograms();
            if (cps1 != null && cps2 != null) {
                // Example: 3 programs from cp1 and 4 from cp2 give a 7-slot array, with cp2's
                // entries at indices 3 to 6.
                ChannelProgram[] cps = new ChannelProgram[cps1.length + cps2.length];
                System.arraycopy(cps1, 0, cps, 0, cps1.length);
                System.arraycopy(cps2, 0, cps, cps1.length, cps2.length);
                this.setPrograms(cps);
            }
        }
    }

    public void initialize(boolean isToday) {
        if (programs != null) {
            // Unlike resetProgramsLiveState, this path does not test serverDate for emptiness
            // before parsing it.
            Date serverTime = DateUtil.parse(serverDate, "yyyy-MM-dd'T'HH:mm:ss.SSS");

            // Example: a serverDate of 20:00:00.000 and 90000 ms of uptime since timeStamp give a
            // current time of 20:01:30.
            long current = serverTime.getTime() + (SystemClock.uptimeMillis() - timeStamp);

            for (ChannelProgram cp : programs) {
                Date startTime = DateUtil.parse(cp.getProgramTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS");
                Date endTime = DateUtil.parse(cp.getProgramEndTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS");

                cp.setToday(isToday);
                cp.setStartTime(startTime);
                cp.setEndTime(endTime);
                // Packs year, month and day into one int, so a later day always compares larger.
                cp.setDay(Integer.parseInt(DateUtil.format(startTime, "yyyyMMdd")));
                cp.setYear(DateUtil.format(startTime, "yyyy-MM-dd"));
                // The weekday name uses the configured timezone and the device locale, while the
                // other labels use DateUtil's plain format call.
                cp.setWeek(DateUtil.format(startTime, "EEEE", ConfigManager.getValue("timezone"), Locale.getDefault()));
                // H:mm gives an unpadded hour, for example 9:05 or 21:30.
                cp.setHour(DateUtil.format(startTime, "H:mm"));

                // Live means start <= current < end, so back-to-back programs are not both live at
                // their shared boundary. Only the per-program flag is set here; liveProgram and
                // liveIndex are left to resetProgramsLiveState.
                cp.setLive((current < startTime.getTime() || current >= endTime.getTime()) ? false : true);
            }
        }
    }

    public void resetProgramsLiveState() {
        // Requires a non-empty serverDate and list; the start and end Dates read below come from
        // initialize, which must have run first.
        if (!TextUtils.isEmpty(serverDate) && programs != null && programs.length != 0) {
            Date serverTime = DateUtil.parse(serverDate, "yyyy-MM-dd'T'HH:mm:ss.SSS");

            long current = serverTime.getTime() + (SystemClock.uptimeMillis() - timeStamp);

            int index = 0;
            for (ChannelProgram cp : programs) {
                Date startTime = cp.getStartTime();
                Date endTime = cp.getEndTime();

                cp.setLive((current < startTime.getTime() || current >= endTime.getTime()) ? false : true);
                // If several programs cover the current time, the last one in list order wins; if
                // none does, liveProgram and liveIndex keep their earlier values.
                if (cp.isLive()) {
                    this.liveProgram = cp;
                    this.liveIndex = index;
                }
                index += 1;
            }
        }
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public String getServerDate() {
        return this.serverDate;
    }

    public ChannelProgram[] getPrograms() {
        return programs;
    }

    public void setPrograms(ChannelProgram[] programs) {
        this.programs = programs;
    }

    public ChannelProgram getLiveProgram() {
        return liveProgram;
    }

    public int getLiveIndex() {
        return liveIndex;
    }

    /**
     * One guide entry: the parser fills the id, time strings, duration and name, and every field
     * marked ignore is derived by initialize or resetProgramsLiveState.
     */
    public static class ChannelProgram implements CommonParser.IXMLObject, Serializable {
        private String channelId;
        @AutoFill(ignore = true)
        private int day;
        private String programTime;
        private String programEndTime;
        private int programDuration;
        private String programName;

        @AutoFill(ignore = true)
        private Date startTime;
        @AutoFill(ignore = true)
        private Date endTime;
        @AutoFill(ignore = true)
        private String week;
        @AutoFill(ignore = true)
        private String year;
        @AutoFill(ignore = true)
        private String hour;
        @AutoFill(ignore = true)
        private boolean isLive;
        @AutoFill(ignore = true)
        private boolean isToday;

        public String getChannelId() {
            return this.channelId;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public String getName() {
            return programName;
        }

        public String getProgramTime() {
            return programTime;
        }

        public int getProgramDuration() {
            return programDuration;
        }

        public String getProgramEndTime() {
            return programEndTime;
        }

        public Date getEndTime() {
            return endTime;
        }

        public void setEndTime(Date endTIme) {
            this.endTime = endTIme;
        }

        public Date getStartTime() {
            return startTime;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public boolean isLive() {
            return isLive;
        }

        public void setLive(boolean isLive) {
            this.isLive = isLive;
        }

        public boolean isToday() {
            return isToday;
        }

        public void setToday(boolean today) {
            isToday = today;
        }
    }
}
