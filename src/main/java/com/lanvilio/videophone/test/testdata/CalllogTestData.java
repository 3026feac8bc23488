/*
 * Builds in-memory lists of Calllog records for tests and demos, without reading or writing any
 * storage. Each of the two static methods creates a new ArrayList and a new Calendar, reuses that
 * Calendar to stamp twenty-four records one after another, and returns the list. Nothing is shared
 * between calls, so a caller may change the returned list or its records without affecting later
 * calls. getData fills only protocol, name and creation time. getData2 uses the same timestamps in
 * the same order, adds a type to every record, and fills duration and number on the first records.
 */
package com.lanvilio.videophone.test.testdata;

import com.lanvilio.common.data.Calllog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalllogTestData {

	public static List<Calllog> getData() {
		List<Calllog> mList = new ArrayList<Calllog>();
		// Calendar.getInstance() uses the default time zone, so the same field values give
		// different epoch milliseconds on machines set to different zones.
		Calendar c = Calendar.getInstance();
		// Month index 5 is the sixth month, because Calendar counts months from 0.
		c.set(2015, 5, 25, 20, 0, 0);
		// The six-argument set never touches MILLISECOND, so clearing it once here keeps every
		// later createTime on a whole second. Without it, each value would carry the milliseconds
		// of the moment getInstance ran.
		c.set(Calendar.MILLISECOND, 0);

		Calllog mCalllog1 = new Calllog();
		mCalllog1.protocol = 1;
		mCalllog1.setName("demo_user");
		// Each record reuses the same Calendar. set replaces year through second, and getTime
		// reads the result at once, before the next record changes the fields again.
		c.set(2015, 5, 26, 8, 0, 0);
		// createTime holds epoch milliseconds taken from the Date. Because milliseconds were
		// cleared, a time of 08:00:00 in the default zone yields a value ending in 000.
		mCalllog1.createTime = c.getTime().getTime();
		mList.add(mCalllog1);

		Calllog mCalllog2 = new Calllog();
		mCalllog2.protocol = 1;
		mCalllog2.setName("demo_user");
		c.set(2015, 5, 26, 9, 0, 0);
		mCalllog2.createTime = c.getTime().getTime();
		mList.add(mCalllog2);

		Calllog mCalllog3 = new Calllog();
		mCalllog3.protocol = 2;
		mCalllog3.setName("demo_user");
		c.set(2015, 5, 26, 10, 0, 0);
		mCalllog3.createTime = c.getTime().getTime();
		mList.add(mCalllog3);

		Calllog mCalllog4 = new Calllog();
		mCalllog4.protocol = 2;
		mCalllog4.setName("demo_user");
		c.set(2015, 5, 26, 11, 0, 0);
		mCalllog4.createTime = c.getTime().getTime();
		mList.add(mCalllog4);

		Calllog mCalllog5 = new Calllog();
		mCalllog5.protocol = 1;
		mCalllog5.setName("demo_user");
		c.set(2015, 5, 26, 12, 0, 0);
		mCalllog5.createTime = c.getTime().getTime();
		mList.add(mCalllog5);

		Calllog mCalllog6 = new Calllog();
		mCalllog6.protocol = 2;
		mCalllog6.setName("demo_user");
		c.set(2015, 5, 26, 14, 0, 0);
		mCalllog6.createTime = c.getTime().getTime();
		mList.add(mCalllog6);

		// Records 1 to 6 fall on the latest day with hours 8, 9, 10, 11, 12 and 14. From here the
		// day steps back by one, six records per day. The list is therefore grouped by day from
		// newest to oldest, but it is not strictly sorted by time.
		Calllog mCalllog7 = new Calllog();
		mCalllog7.protocol = 1;
		mCalllog7.setName("demo_user");
		c.set(2015, 5, 25, 8, 0, 0);
		mCalllog7.createTime = c.getTime().getTime();
		mList.add(mCalllog7);

		Calllog mCalllog8 = new Calllog();
		mCalllog8.protocol = 1;
		mCalllog8.setName("demo_user");
		c.set(2015, 5, 25, 9, 0, 0);
		mCalllog8.createTime = c.getTime().getTime();
		mList.add(mCalllog8);

		Calllog mCalllog9 = new Calllog();
		mCalllog9.protocol = 2;
		mCalllog9.setName("demo_user");
		c.set(2015, 5, 25, 10, 0, 0);
		mCalllog9.createTime = c.getTime().getTime();
		mList.add(mCalllog9);

		Calllog mCalllog10 = new Calllog();
		mCalllog10.protocol = 1;
		mCalllog10.setName("demo_user");
		c.set(2015, 5, 25, 11, 0, 0);
		mCalllog10.createTime = c.getTime().getTime();
		mList.add(mCalllog10);

		Calllog mCalllog11 = new Calllog();
		mCalllog11.protocol = 2;
		mCalllog11.setName("demo_user");
		// This record has the same timestamp as record 10 but a different protocol, so any sort or
		// grouping by createTime meets a tie here.
		c.set(2015, 5, 25, 11, 0, 0);
		mCalllog11.createTime = c.getTime().getTime();
		mList.add(mCalllog11);

		Calllog mCalllog12 = new Calllog();
		mCalllog12.protocol = 1;
		mCalllog12.setName("demo_user");
		c.set(2015, 5, 25, 12, 0, 0);
		mCalllog12.createTime = c.getTime().getTime();
		mList.add(mCalllog12);

		Calllog mCalllog13 = new Calllog();
		mCalllog13.protocol = 2;
		mCalllog13.setName("demo_user");
		// On this day the hours fall (16, 15, 14, 13, 12, 11), while the two days before it in the
		// list had rising hours. Code that orders by time sees both directions within a day.
		c.set(2015, 5, 24, 16, 0, 0);
		mCalllog13.createTime = c.getTime().getTime();
		mList.add(mCalllog13);

		Calllog mCalllog14 = new Calllog();
		mCalllog14.protocol = 1;
		mCalllog14.setName("demo_user");
		c.set(2015, 5, 24, 15, 0, 0);
		mCalllog14.createTime = c.getTime().getTime();
		mList.add(mCalllog14);

		Calllog mCalllog15 = new Calllog();
		mCalllog15.protocol = 1;
		mCalllog15.setName("demo_user");
		c.set(2015, 5, 24, 14, 0, 0);
		mCalllog15.createTime = c.getTime().getTime();
		mList.add(mCalllog15);

		Calllog mCalllog16 = new Calllog();
		mCalllog16.protocol = 2;
		mCalllog16.setName("demo_user");
		c.set(2015, 5, 24, 13, 0, 0);
		mCalllog16.createTime = c.getTime().getTime();
		mList.add(mCalllog16);

		Calllog mCalllog17 = new Calllog();
		mCalllog17.protocol = 1;
		mCalllog17.setName("demo_user");
		c.set(2015, 5, 24, 12, 0, 0);
		mCalllog17.createTime = c.getTime().getTime();
		mList.add(mCalllog17);

		Calllog mCalllog18 = new Calllog();
		mCalllog18.protocol = 2;
		mCalllog18.setName("demo_user");
		c.set(2015, 5, 24, 11, 0, 0);
		mCalllog18.createTime = c.getTime().getTime();
		mList.add(mCalllog18);


		Calllog mCalllog19 = new Calllog();
		mCalllog19.protocol = 2;
		mCalllog19.setName("demo_user");
		// The oldest day has hours 20, 19, 18, 15, 14 and 10, with uneven gaps rather than
		// one-hour steps.
		c.set(2015, 5, 23, 20, 0, 0);
		mCalllog19.createTime = c.getTime().getTime();
		mList.add(mCalllog19);


		Calllog mCalllog20 = new Calllog();
		mCalllog20.protocol = 1;
		mCalllog20.setName("demo_user");
		c.set(2015, 5, 23, 19, 0, 0);
		mCalllog20.createTime = c.getTime().getTime();
		mList.add(mCalllog20);


		Calllog mCalllog21 = new Calllog();
		mCalllog21.protocol = 2;
		mCalllog21.setName("demo_user");
		c.set(2015, 5, 23, 18, 0, 0);
		mCalllog21.createTime = c.getTime().getTime();
		mList.add(mCalllog21);

		Calllog mCalllog22 = new Calllog();
		mCalllog22.protocol = 1;
		mCalllog22.setName("demo_user");
		c.set(2015, 5, 23, 15, 0, 0);
		mCalllog22.createTime = c.getTime().getTime();
		mList.add(mCalllog22);

		Calllog mCalllog23 = new Calllog();
		mCalllog23.protocol = 2;
		mCalllog23.setName("demo_user");
		c.set(2015, 5, 23, 14, 0, 0);
		mCalllog23.createTime = c.getTime().getTime();
		mList.add(mCalllog23);

		Calllog mCalllog24 = new Calllog();
		mCalllog24.protocol = 1;
		mCalllog24.setName("demo_user");
		c.set(2015, 5, 23, 10, 0, 0);
		mCalllog24.createTime = c.getTime().getTime();
		mList.add(mCalllog24);
		// The returned list holds 24 records: 13 with protocol 1 and 11 with protocol 2.
		return mList;

	}
	
	
	/**
	 * Builds records with the same 24 timestamps in the same order as getData, so the two lists
	 * can be compared record by record. Protocols match getData except for records 2, 3 and 7.
	 * This method also sets a type on every record.
	 */
	public static List<Calllog> getData2() {
		List<Calllog> mList = new ArrayList<Calllog>();
		Calendar c = Calendar.getInstance();
		c.set(2015, 5, 25, 20, 0, 0);
		c.set(Calendar.MILLISECOND, 0);

		// Only the first two records set duration, and only the first sets number. Every other
		// record leaves those fields at Calllog's own defaults, so the list mixes records with and
		// without these details.
		Calllog mCalllog1 = new Calllog();
		mCalllog1.type = 1;
		mCalllog1.duration= 4223;
		mCalllog1.number= "10.3.12.182";
		mCalllog1.protocol = 1;
		mCalllog1.setName("demo_user");
		c.set(2015, 5, 26, 8, 0, 0);
		mCalllog1.createTime = c.getTime().getTime();
		mList.add(mCalllog1);

		Calllog mCalllog2 = new Calllog();
		mCalllog2.type = 1;
		mCalllog2.duration= 2560;
		mCalllog2.protocol = 2;
		mCalllog2.setName("demo_user");
		c.set(2015, 5, 26, 9, 0, 0);
		mCalllog2.createTime = c.getTime().getTime();
		mList.add(mCalllog2);

		// The first six records pair each type value 1, 2 and 4 with protocol 1 and then protocol
		// 2. Each type/protocol combination therefore appears once on the latest day.
		Calllog mCalllog3 = new Calllog();
		mCalllog3.type = 2;
		mCalllog3.protocol = 1;
		mCalllog3.setName("demo_user");
		c.set(2015, 5, 26, 10, 0, 0);
		mCalllog3.createTime = c.getTime().getTime();
		mList.add(mCalllog3);

		Calllog mCalllog4 = new Calllog();
		mCalllog4.type = 2;
		mCalllog4.protocol = 2;
		mCalllog4.setName("demo_user");
		c.set(2015, 5, 26, 11, 0, 0);
		mCalllog4.createTime = c.getTime().getTime();
		mList.add(mCalllog4);

		Calllog mCalllog5 = new Calllog();
		mCalllog5.type = 4;
		mCalllog5.protocol = 1;
		mCalllog5.setName("demo_user");
		c.set(2015, 5, 26, 12, 0, 0);
		mCalllog5.createTime = c.getTime().getTime();
		mList.add(mCalllog5);

		Calllog mCalllog6 = new Calllog();
		mCalllog6.type = 4;
		mCalllog6.protocol = 2;
		mCalllog6.setName("demo_user");
		c.set(2015, 5, 26, 14, 0, 0);
		mCalllog6.createTime = c.getTime().getTime();
		mList.add(mCalllog6);

		Calllog mCalllog7 = new Calllog();
		mCalllog7.type = 2;
		mCalllog7.protocol = 2;
		mCalllog7.setName("demo_user");
		c.set(2015, 5, 25, 8, 0, 0);
		mCalllog7.createTime = c.getTime().getTime();
		mList.add(mCalllog7);

		Calllog mCalllog8 = new Calllog();
		mCalllog8.type = 4;
		mCalllog8.protocol = 1;
		mCalllog8.setName("demo_user");
		c.set(2015, 5, 25, 9, 0, 0);
		mCalllog8.createTime = c.getTime().getTime();
		mList.add(mCalllog8);

		Calllog mCalllog9 = new Calllog();
		mCalllog9.type = 1;
		mCalllog9.protocol = 2;
		mCalllog9.setName("demo_user");
		c.set(2015, 5, 25, 10, 0, 0);
		mCalllog9.createTime = c.getTime().getTime();
		mList.add(mCalllog9);

		Calllog mCalllog10 = new Calllog();
		mCalllog10.type = 1;
		mCalllog10.protocol = 1;
		mCalllog10.setName("demo_user");
		c.set(2015, 5, 25, 11, 0, 0);
		mCalllog10.createTime = c.getTime().getTime();
		mList.add(mCalllog10);

		Calllog mCalllog11 = new Calllog();
		mCalllog11.type = 4;
		mCalllog11.protocol = 2;
		mCalllog11.setName("demo_user");
		// This record ties with record 10's timestamp, as in getData, but carries type 4 while
		// record 10 has type 1.
		c.set(2015, 5, 25, 11, 0, 0);
		mCalllog11.createTime = c.getTime().getTime();
		mList.add(mCalllog11);

		Calllog mCalllog12 = new Calllog();
		mCalllog12.type = 4;
		mCalllog12.protocol = 1;
		mCalllog12.setName("demo_user");
		c.set(2015, 5, 25, 12, 0, 0);
		mCalllog12.createTime = c.getTime().getTime();
		mList.add(mCalllog12);

		Calllog mCalllog13 = new Calllog();
		mCalllog13.type = 1;
		mCalllog13.protocol = 2;
		mCalllog13.setName("demo_user");
		c.set(2015, 5, 24, 16, 0, 0);
		mCalllog13.createTime = c.getTime().getTime();
		mList.add(mCalllog13);

		Calllog mCalllog14 = new Calllog();
		mCalllog14.type = 1;
		mCalllog14.protocol = 1;
		mCalllog14.setName("demo_user");
		c.set(2015, 5, 24, 15, 0, 0);
		mCalllog14.createTime = c.getTime().getTime();
		mList.add(mCalllog14);

		Calllog mCalllog15 = new Calllog();
		mCalllog15.type = 2;
		mCalllog15.protocol = 1;
		mCalllog15.setName("demo_user");
		c.set(2015, 5, 24, 14, 0, 0);
		mCalllog15.createTime = c.getTime().getTime();
		mList.add(mCalllog15);

		Calllog mCalllog16 = new Calllog();
		mCalllog16.type = 2;
		mCalllog16.protocol = 2;
		mCalllog16.setName("demo_user");
		c.set(2015, 5, 24, 13, 0, 0);
		mCalllog16.createTime = c.getTime().getTime();
		mList.add(mCalllog16);

		Calllog mCalllog17 = new Calllog();
		mCalllog17.type = 4;
		mCalllog17.protocol = 1;
		mCalllog17.setName("demo_user");
		c.set(2015, 5, 24, 12, 0, 0);
		mCalllog17.createTime = c.getTime().getTime();
		mList.add(mCalllog17);


		Calllog mCalllog18 = new Calllog();
		mCalllog18.type = 4;
		mCalllog18.protocol = 2;
		mCalllog18.setName("demo_user");
		c.set(2015, 5, 24, 11, 0, 0);
		mCalllog18.createTime = c.getTime().getTime();
		mList.add(mCalllog18);


		Calllog mCalllog19 = new Calllog();
		mCalllog19.type = 2;
		mCalllog19.protocol = 2;
		mCalllog19.setName("demo_user");
		c.set(2015, 5, 23, 20, 0, 0);
		mCalllog19.createTime = c.getTime().getTime();
		mList.add(mCalllog19);


		Calllog mCalllog20 = new Calllog();
		mCalllog20.type = 2;
		mCalllog20.protocol = 1;
		mCalllog20.setName("demo_user");
		c.set(2015, 5, 23, 19, 0, 0);
		mCalllog20.createTime = c.getTime().getTime();
		mList.add(mCalllog20);


		Calllog mCalllog21 = new Calllog();
		mCalllog21.type = 1;
		mCalllog21.protocol = 2;
		mCalllog21.setName("demo_user");
		c.set(2015, 5, 23, 18, 0, 0);
		mCalllog21.createTime = c.getTime().getTime();
		mList.add(mCalllog21);

		Calllog mCalllog22 = new Calllog();
		mCalllog22.type = 4;
		mCalllog22.protocol = 1;
		mCalllog22.setName("demo_user");
		c.set(2015, 5, 23, 15, 0, 0);
		mCalllog22.createTime = c.getTime().getTime();
		mList.add(mCalllog22);

		Calllog mCalllog23 = new Calllog();
		mCalllog23.type = 2;
		mCalllog23.protocol = 2;
		mCalllog23.setName("demo_user");
		c.set(2015, 5, 23, 14, 0, 0);
		mCalllog23.createTime = c.getTime().getTime();
		mList.add(mCalllog23);

		Calllog mCalllog24 = new Calllog();
		mCalllog24.type = 1;
		mCalllog24.protocol = 1;
		mCalllog24.setName("demo_user");
		c.set(2015, 5, 23, 10, 0, 0);
		mCalllog24.createTime = c.getTime().getTime();
		mList.add(mCalllog24);
		// Across the 24 records there are 8 each of type 1, 2 and 4, and 12 each of protocol 1 and
		// 2.
		return mList;

	}
}
