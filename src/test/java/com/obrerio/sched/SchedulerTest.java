package com.obrerio.sched;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrerio.TestServer;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.SchedEvent;
import com.obrerio.servlet.Initialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 20: a SchedEvent's class and method run at its times by the scheduler. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SchedulerTest {
    /**
     * Synchronized because scheduler threads add to it while the test thread reads it.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** The events' class: each method records its call. */
    public static class Calls {
        public static void first() { calls.add("first"); }
        public static void second() { calls.add("second"); }
        public static void atStart() { calls.add("atStart"); }
        public static void atStartOnly() { calls.add("atStartOnly"); }
    }

    @BeforeClass
    public static void database() throws Exception {
        TestServer.database();
    }

    /**
     * name serves as both the event name and the method called on Calls; a null start leaves the
     * event without a time of its own.
     */
    static void save(String name, int type, int skip, Date start, boolean runAtStart) throws Exception {
        new SchedEvent(name, "admin", type, skip, 0, start, Calls.class.getName(), name, null, runAtStart, null).save();
    }

    /**
     * Reads the stored event back by name and returns the next run time the scheduler wrote for
     * it.
     */
    static Date next(String name) throws Exception {
        return ((SchedEvent) new SchedEvent().find(new Criteria("name", name), null).get(0)).getNextSchedTime();
    }

    @Test
    public void a_eventsRunInTheirOrderByTheSchedulerInitializeStarts() throws Exception {
        long now = System.currentTimeMillis();
        // second is saved first but falls due 12 seconds after first, so the expected order shows
        // that runs follow the times and not the order of saving.
        save("second", SchedEvent.TYPE_ONCE, 0, new Date(now + 14000), false);
        save("first", SchedEvent.TYPE_ONCE, 0, new Date(now + 2000), false);
        save("noStart", SchedEvent.TYPE_ONCE, 0, null, false); // logged and passed over
        Initialize.startScheduler();
        // a scheduler that the start of the webapp began rescans now rather than after its wait
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof Scheduler) {
                thread.interrupt();
            }
        }
        // Polls up to 300 times at 100 ms, 30 seconds in all, and stops once both calls are in;
        // the later event is due after 14 seconds.
        for (int i = 0; i < 300 && calls.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("first", "second"), calls);
    }

    @Test
    public void b_runAtStartEventRunsWhenTheSchedulerStarts() throws Exception {
        // A daily event not due until tomorrow is still expected to run now, because runAtStart is
        // set.
        save("atStart", SchedEvent.TYPE_DAILY, 0, new Date(System.currentTimeMillis() + 86400000L), true);
        save("atStartOnly", SchedEvent.TYPE_DAILY, 0, null, true); // no time of its own
        new Scheduler();
        // Waits up to 5 seconds, 50 polls of 100 ms, for both run-at-start calls after the new
        // Scheduler is created.
        for (int i = 0; i < 50 && !(calls.contains("atStart") && calls.contains("atStartOnly")); i++) {
            Thread.sleep(100);
        }
        assertTrue(calls.contains("atStart") && calls.contains("atStartOnly"));
    }

    @Test
    public void c_nextTimesOfPastStartsKeepTheCalendar() throws Exception {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        // month is now midnight on the first of the current month, twelve months back.
        month.add(Calendar.MONTH, -12);
        save("monthly", SchedEvent.TYPE_MONTHLY, 0, month.getTime(), false);
        // every other year, on the day after tomorrow: this year's turn, then one after this year
        Calendar thisTurn = Calendar.getInstance();
        thisTurn.set(Calendar.MILLISECOND, 0);
        thisTurn.add(Calendar.DAY_OF_MONTH, 2);
        thisTurn.add(Calendar.YEAR, -2);
        Calendar nextTurn = (Calendar) thisTurn.clone();
        nextTurn.add(Calendar.YEAR, -1);
        save("thisTurn", SchedEvent.TYPE_YEARLY, 1, thisTurn.getTime(), false);
        save("nextTurn", SchedEvent.TYPE_YEARLY, 1, nextTurn.getTime(), false);
        new Scheduler();
        // The expected next time is 13 months after that start, the first of next month: the first
        // of this month has already passed, and the day and hour of the start are kept.
        month.add(Calendar.MONTH, 13);
        assertEquals(month.getTime(), next("monthly"));
        thisTurn.add(Calendar.YEAR, 2);
        // thisTurn began two years back; skip 1 gives it every other year, so its turn this year,
        // two days from now, is the start plus two years.
        assertEquals(thisTurn.getTime(), next("thisTurn"));
        // nextTurn began three years back, so its turns fell three years and one year ago, and the
        // next is one year ahead: the start plus four years.
        nextTurn.add(Calendar.YEAR, 4);
        assertEquals(nextTurn.getTime(), next("nextTurn"));
    }
}
