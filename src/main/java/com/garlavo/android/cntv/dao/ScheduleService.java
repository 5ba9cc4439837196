/*
 * Downloads an XML program feed and turns its program elements into Schedule objects of EPG
 * entries, either grouped by the feed's channels or all under one channel the caller chooses.
 * Callers set the public fields first. Both loaders call prepare, parse each entry's times and
 * duration, and skip invalid entries. fill then derives the end time, horizontal position, display
 * text and an alert for each entry. setChannel keeps mChannelId and the alert builder in step, and
 * both fill and convert read the current channel, so it must be set before either runs.
 */
package com.garlavo.android.cntv.dao;

import com.garlavo.android.cntv.application.database.AlertDatabase;
import com.garlavo.android.cntv.bean.tvlive.Schedule;
import com.garlavo.android.cntv.bean.tvlive.Schedule.EPG;
import com.garlavo.android.cntv.util.CommonUtil;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 赛程相关的服务。
 */
public class ScheduleService {

	public String feed;
	/**
	 * Epoch-ms origin of the horizontal layout, which generatePosition measures from; the loop
	 * locals of the same name are per-entry start times.
	 */
	public long startTime;
	/**
	 * Passed to the alert builder in prepare.
	 */
	public int day;
	/**
	 * Width that one day of 86,400,000 ms spans in generatePosition.
	 */
	public int width;
	/**
	 * Zone used to parse programTime and format HH:mm; the GMT fields always use GMT.
	 */
	public TimeZone timeZone;

	/**
	 * Channel of the entries being built, read by fill and convert.
	 */
	private String mChannelId;

	/**
	 * Reused across entries; each build takes the builder's current settings.
	 */
	private AlertDatabase.Alert.Builder mBuilder;
	private DateFormat mDateParser;
	private DateFormat mTimeFormat;
	private DateFormat mDateGTMParser;

	public Schedule[] loadSchedules() throws ConnectionException, NotFoundException, ParserException {
		// 解析数据得到Schedule
		Document doc = DOMParser.parseFromUrl(feed);

		// Rebuilt on every load, so changes to day or timeZone take effect.
		prepare();

		ArrayList<Schedule> schedules = new ArrayList<Schedule>();
		// LinkedHashMap keeps channels in the order they first appear in the feed.
		Map<String, ArrayList<EPG>> grouped = new LinkedHashMap<String, ArrayList<EPG>>();

		NodeList nodes = doc.getElementsByTagName("program");
		int size = nodes.getLength();
		for (int i = 0; i < size; i++) {
			Element component = getElement(nodes, i);
			if (component != null) {// not null
				String channelId = getNoteValue(component, "channelId");
				
				if (channelId == null)
					continue;
				// Set before fill, so computedChannelId and the alert carry this entry's channel.
				setChannel(channelId);
				long startTime = parseTime(getNoteValue(component, "programTime"));
				// Drops both a failed parse (-1) and any genuine pre-1970 time.
				if (startTime < 0)
					continue;
				long startTimeGMT = parseGMTTime(getNoteValue(component, "programTimeGMT"));
				if (startTimeGMT < 0)
					continue;
				// Not validated, so an unparsable end time stays -1 on the entry.
				long endTimeGMT = parseGMTTime(getNoteValue(component, "programEndTimeGMT"));
				long duration = parseDuration(getNoteValue(component, "programDuration"));
				// A duration of zero minutes, or the -1 fallback (-60,000 ms), drops the entry.
				if (duration <= 0)
					continue;
				EPG epg = new EPG();
				epg.startTime = startTime;
				epg.startTimeGMT = startTimeGMT;
				epg.endTimeGMT = endTimeGMT;
				epg.duration = duration;

				// 画面数据
				epg.textT = null;
				epg.textE = getNoteValue(component, "programName");
				epg.textED = epg.textE;
				epg.programId = getNoteValue(component, "progId");

				fill(epg);
				ArrayList<EPG> epgs = grouped.get(channelId);
				if (epgs == null) {
					epgs = new ArrayList<EPG>();
					grouped.put(channelId, epgs);
				}
				epgs.add(epg);
			}
		}

		for (Map.Entry<String, ArrayList<EPG>> entry : grouped.entrySet()) {
			// Resets the channel per group, because after the first loop mChannelId holds the last
			// entry's channel, and convert reads it.
			setChannel(entry.getKey());
			Schedule schedule = convert(entry.getValue());
			if (schedule != null) {
				schedules.add(schedule);
			}
		}

		Schedule[] baseSchedules = CommonUtil.toArray(schedules, Schedule.class);
		if (baseSchedules != null) {// not NULL
			for (Schedule sc : baseSchedules) {
				// Each schedule's related field gets the whole array, itself included.
				sc.related = baseSchedules;
			}
		}

		return baseSchedules;
	}

	private static Element getElement(NodeList nodeList, int index) {
		Node node = nodeList.item(index);
		return (Element) (node instanceof Element ? node : null);
	}

	private static String getNoteValue(Element element, String name) {
		// Searches all descendants, not just direct children, and uses the first match in document
		// order.
		NodeList nodeList = element.getElementsByTagName(name);
		String value = null;

		if (nodeList.getLength() > 0) {
			value = nodeList.item(0).getTextContent();
		}

		// Returns trimmed text, or null when the tag is absent, which makes the parsers below
		// fail.
		return (value != null ? value.trim() : null);
	}

	/**
	 * 从Schedule的feed中加载EPG，并归入指定的channelId。
	 * 
	 * @see #feed
	 */
	public Schedule loadSchedule(String channelId) throws ConnectionException, NotFoundException, ParserException {
		return loadSchedule(channelId, feed);
	}

	/**
	 * 从指定feed中加载EPG，并归入指定的channelId。
	 */
	public Schedule loadSchedule(String channelId, String feed) throws ConnectionException, NotFoundException, ParserException {
		// 解析数据得到Schedule
		Document doc = DOMParser.parseFromUrl(feed);

		prepare();
		// Every entry goes to the given channel; channelId tags in the feed are ignored here.
		setChannel(channelId);
		ArrayList<EPG> epgs = new ArrayList<EPG>();
		NodeList nodes = doc.getElementsByTagName("program");
		int size = nodes.getLength();
		for (int i = 0; i < size; i++) {
			Element component = getElement(nodes, i);
			if (component != null) {// not null

				long startTime = parseTime(getNoteValue(component, "programTime"));
				if (startTime < 0)
					continue;
				long startTimeGMT = parseGMTTime(getNoteValue(component, "programTimeGMT"));
				if (startTimeGMT < 0)
					continue;
				long endTimeGMT = parseGMTTime(getNoteValue(component, "programEndTimeGMT"));
				long duration = parseDuration(getNoteValue(component, "programDuration"));
				if (duration <= 0)
					continue;
				EPG epg = new EPG();
				epg.startTime = startTime;
				epg.startTimeGMT = startTimeGMT;
				epg.endTimeGMT = endTimeGMT;
				epg.duration = duration;

				// 画面数据
				epg.textT = null;
				epg.textE = getNoteValue(component, "programName");
				epg.textED = epg.textE;
				epg.programId = getNoteValue(component, "progId");

				fill(epg);
				epgs.add(epg);

			}
		}

		return convert(epgs);
	}

	private void prepare() {
		mBuilder = new AlertDatabase.Alert.Builder().setDay(day);
		// The milliseconds are required, so a time such as T08:30:00 without .SSS fails to parse.
		mDateParser = generateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		mTimeFormat = generateFormat("HH:mm");
		mDateGTMParser = generateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("GMT"));
	}

	private long parseTime(String text) {
		try {
			Date date = mDateParser.parse(text);
			return date.getTime();
		} catch (Throwable th) {
			th.printStackTrace();
		}

		return -1;
	}

	private long parseGMTTime(String text) {

		try {
			Date date = mDateGTMParser.parse(text);
			return date.getTime();
		} catch (Exception e) {

		}
		return -1;
	}

	private long parseDuration(String text) {
		// Falls back to -1 on text ParseUtil cannot read, which becomes -60,000 ms.
		long min = ParseUtil.parseLong(text, -1L);

		return parseDuration(min);
	}

	private long parseDuration(long min) {
		// Converts minutes to ms: 90 minutes gives 5,400,000.
		return 1000L * 60L * min;
	}

	private void setChannel(String channelId) {
		mBuilder.setChannel(channelId);
		mChannelId = channelId;
	}

	private void fill(EPG epg) {
		// The end time comes from start plus duration, not from programEndTimeGMT.
		epg.endTime = epg.startTime + epg.duration;
		epg.computedLeft = generatePosition(epg.startTime);
		epg.computedRight = generatePosition(epg.endTime);
		epg.computedChannelId = mChannelId;

		boolean isAll = true;
		// A separate title is used only when textT is set and differs from textE, ignoring case.
		if (epg.textT != null && !epg.textT.equalsIgnoreCase(epg.textE))
			isAll = false;

		if (isAll) {
			epg.computedTitle = epg.textE;
			epg.computedDescription = null;

			epg.computedText = epg.computedTitle;
		} else {
			// Example: textT "News" and textE "Evening" give title "News: " and text "News:
			// Evening".
			epg.computedDescription = epg.textE;
			if (epg.computedDescription != null) {
				epg.computedTitle = epg.textT + ": ";
				epg.computedText = epg.computedTitle + epg.computedDescription;
			} else {
				epg.computedTitle = epg.textT;
				epg.computedText = epg.computedTitle;
			}
		}

		mBuilder.setStartTime(epg.startTime);
		mBuilder.setEndTime(epg.endTime);
		// Gets textT, which is null for entries built by the loaders here.
		mBuilder.setTitle(epg.textT);
		mBuilder.setDescription(epg.computedText);
		mBuilder.setAlertMessage(epg.computedText);

		epg.computedAlert = mBuilder.build();
		epg.computedSchedulTime = cumputeTime(epg.startTime);

		StringBuilder sb = new StringBuilder();
		if (!isAll) {
			sb.append(epg.textT);
			sb.append(" : ");
		}

		// Example: isAll, textED "Weather", start 19:30 gives "Weather : 19:30".
		sb.append(epg.textED);
		sb.append(" : ");
		sb.append(epg.computedSchedulTime);
		epg.computedDetails = sb.toString();
	}

	private Schedule convert(ArrayList<EPG> epgs) {

		EPG[] eps = CommonUtil.toArray(epgs, EPG.class);

		Schedule result = null;
		// A null array yields a null Schedule, which loadSchedules leaves out.
		if (eps != null) {// NOT null
			result = new Schedule();
			result.channelId = mChannelId;
			result.epgs = eps;
		}
		return result;
	}

	private DateFormat generateFormat(String f) {
		return generateFormat(f, timeZone);
	}

	private DateFormat generateFormat(String f, TimeZone timeZone) {
		// A fixed locale keeps parsing and formatting independent of the device locale.
		DateFormat format = new SimpleDateFormat(f, Locale.CHINA);
		format.setTimeZone(timeZone);
		return format;
	}

	private int generatePosition(long time) {
		return generatePosition(time, startTime, width);
	}

	private int generatePosition(long time, long startTime, int width) {
		// 一天的毫秒数对应整个宽度
		int left = (int) (((time - startTime) / 1.0D / 8.64E07) * width);
		// Times before startTime clamp to 0; there is no right-hand clamp, so times beyond one day
		// exceed width.
		if (left <= 0)
			return 0;

		return left;
	}

	private String cumputeTime(long lTime) {
		String sTime = mTimeFormat.format(new Date(lTime));
		return sTime.toLowerCase(Locale.CHINA);
	}
}
