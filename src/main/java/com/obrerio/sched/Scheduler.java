package com.obrerio.sched;

import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.SchedEvent;
import com.obrerio.entity.SysLog;
import com.obrerio.util.ServerProps;
import com.obrerio.util.Utility;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Thread to run scheduled events
 */
public class Scheduler extends Thread {
	/**
	 * Events reloaded from the database by calcSchedTimes on every pass; the run loop treats index
	 * 0 as the event due soonest, so the array must stay ordered by nextSchedTime.
	 */
	DBEntity[] schedEvents;
	
	/**
	 * The sleep between passes is clamped to this range, so an event can start up to about 10
	 * seconds late, and a far-off or missing next event still triggers a rescan every 15 minutes.
	 */
	private final static long MINIMUM_WAIT=10000; // minimum wait 10 seconds
	private final static long MAXIMUM_WAIT=900000; //  max wait  15 minutes

	long _waitTime;
	Date _now;

	/**
	 * Constructor
	 */
	public Scheduler() {
		try {
			_now=new Date();
			SchedEvent obj=new SchedEvent();
			// Events flagged runAtStart are started once at construction, before the normal
			// schedule is worked out.
			Vector schedEvent=obj.find(new Criteria("runAtStart",new Boolean(true)),null);
			int size=schedEvent.size();
			for (int i=0;i<size;i++){
			   SchedEvent evnt=(SchedEvent) schedEvent.elementAt(i);
			   startEvent(evnt);
			}
			
			calcSchedTimes();
			setWaitTime();
		} catch (EntityException x) {
		}
		// A daemon thread, so the scheduler does not keep the JVM alive at shutdown.
		setDaemon(true);
	}

	public void run() {
		while (true){
			try {
				sleep(_waitTime);
			} catch (InterruptedException ex){
				
			}
			_now=new Date();
			try {
				calcSchedTimes();
				if (schedEvents!=null && schedEvents.length!=0) {
					// Starts every event whose time has passed; startEvent moves that event's next
					// time forward, and the loop below bubbles it back into sorted position before
					// index 0 is checked again.
					while (((SchedEvent)schedEvents[0]).getNextSchedTime().before(_now)){
					   SchedEvent event= (SchedEvent)schedEvents[0];
					   startEvent(event);
					   // With a single event nothing needs reordering; the loop condition is
					   // checked again against its updated time.
					   if (schedEvents.length==1)continue;
					   for (int i=1;i<schedEvents.length;i++){
					      if (event.getNextSchedTime().after(((SchedEvent)schedEvents[i]).getNextSchedTime())){
					         schedEvents[i-1]=schedEvents[i];schedEvents[i]=event;
					      } else break;
					   }
					}
				}
			} catch (EntityException x){
				
			}
			
			setWaitTime();
		}
	}
	
	private void startEvent(SchedEvent event_) throws EntityException {
		if (ServerProps.getDebugLevel()>0)
			Utility.log(new java.util.Date().toString()+": **** Starting event "+event_.getName());
		EventThread evntThread=new EventThread(event_);
		evntThread.start();
		// Each run advances nextSchedTime from the event's start and the current time and saves
		// it, so the same occurrence does not fire twice. A run-at-start event without a start
		// has no next time; calcSchedTimes passes it over.
		if (event_.getStartDateTime()!=null)
			calcNextSched(event_,event_.getStartDateTime(),_now);
	}
	
	private void setWaitTime(){
		_waitTime=0;
		if (schedEvents.length>0){
			// Milliseconds until the earliest event; this is negative when that event is already
			// overdue, and the floor below then applies.
			_waitTime=((SchedEvent)schedEvents[0]).getNextSchedTime().getTime()-(new java.util.Date()).getTime();
		}
		if (_waitTime<MINIMUM_WAIT) _waitTime=MINIMUM_WAIT;
		if (_waitTime>MAXIMUM_WAIT) _waitTime=MAXIMUM_WAIT;
	}
	
	/**
	 * Calculate the next schedule times for events with a next schedule time of null
	 *  (e.g. first time)
	 */
	private void calcSchedTimes() throws EntityException {
	   boolean sortList=false;
	   try {
		   // The list is reread on every pass, so changes made in the database take effect without
		   // a restart.
		   schedEvents=new SchedEvent().getList();
	   } catch (EntityException x){
		   System.out.println(new java.util.Date().toString()+": Error reading events,"+x);
		   schedEvents=new SchedEvent[0];
	   }
	   for (int i=0;i<schedEvents.length;i++) {
		   SchedEvent event=(SchedEvent)schedEvents[i];
		   if (event.getNextSchedTime()==null) {
			  sortList=true;
			  // Kept in memory only: an event skipped below gets a time that never comes, so it
			  // sorts last instead of stopping the run loop with no time.
			  event.setNextSchedTime(new Date(99999999999999L));
			  Date start=event.getStartDateTime();
			  if (start==null){
				  try {
				     new SysLog(new Date(),"Error:Scheduler","System","Invalif scheduled event "+event.getName()).save();
				  } catch (Exception x){}
				  continue;
			  }
			  switch(event.getEventType()){
			     // Unknown event types are skipped with the time that never comes.
			     default: continue;
			     case SchedEvent.TYPE_ONCE:
			        calcNextSched(event,start,_now);
			        break;
			     case SchedEvent.TYPE_BYMINUTE:
                 case SchedEvent.TYPE_DAILY:
			        calcNextSched(event,start,_now);
                    break;
			     case SchedEvent.TYPE_WEEKLY:
	            	 Calendar calStart=Calendar.getInstance();  
	                 calStart.setTime(start);
	                 int dayOfWeek=calStart.get(Calendar.DAY_OF_WEEK);
	                 int offSet=event.getOffsetDays();  
	                 if (dayOfWeek > offSet){
	                   // Moves the start forward to the chosen weekday in the following week. For
	                   // example, day 5 with offset 2 gives 2-5+1+6=4 days, which lands on day 2.
	                   calStart.add(Calendar.DAY_OF_MONTH, offSet-dayOfWeek+1+6); // add remaining days then to next week
	                 } else {
	                   calStart.add(Calendar.DAY_OF_MONTH, offSet-dayOfWeek);
	                 }
			         event.setStartDateTime(calStart.getTime()); 
			         calcNextSched(event,event.getStartDateTime(),_now);
			         break;
			     case SchedEvent.TYPE_MONTHLY:
			        Calendar cal=Calendar.getInstance();  
	                cal.setTime(start);
	                int dayOfMonth=cal.get(Calendar.DAY_OF_MONTH);
	                // Offset days count from zero, while DAY_OF_MONTH counts from 1.
	                offSet=event.getOffsetDays()+1;
	                
	                if (dayOfMonth > offSet){
	                  cal.add(Calendar.MONTH, 1);
	                  cal.set(Calendar.DAY_OF_MONTH,offSet);
	                } else {
	                  cal.add(Calendar.DAY_OF_MONTH, offSet-dayOfMonth);
	                }
	                event.setStartDateTime(cal.getTime()); 
	                calcNextSched(event,event.getStartDateTime(),_now);
			        break;
			     case SchedEvent.TYPE_YEARLY:
			    	calcNextSched(event,start,_now);
			        break;
			  }
		   }
	   }
	   // Sorting is done only when some time was newly set, because the run loop needs the array
	   // ordered soonest first.
	   if (sortList) DBEntity.sort(schedEvents,"nextSchedTime",true);
	}
	
	/**
	 * Calculate the next scheduled time, and update the event
	 * @param event the event to calculate the next time for
	 * @param start the start time of the event
	 * @param current the current time
	 * @throws EntityException on error
	 */
	private void calcNextSched(SchedEvent event,Date start,Date current) 
	      throws EntityException {
	   int type=event.getEventType();
	   if (type==SchedEvent.TYPE_ONCE){
		   if (start.after(current)) event.setNextSchedTime(start);
		   else event.setNextSchedTime(new Date(99999999999999L));
	   } else {
	      long startMin = start.getTime() / (1000*60); // minutes since epoch
	      long nowMin = current.getTime() / (1000*60);
	   
	      if (startMin > nowMin) {
	         event.setNextSchedTime(new Date(startMin*(1000*60)));
	      } else {
	         long diff=nowMin-startMin;
	         long interval=event.getSkipPeriod()+1;
	         long nextMin;
	         Calendar startCal;
	         int dayOfMon;
	         Calendar nextCal;
	         switch (type) {
	            case SchedEvent.TYPE_BYMINUTE:
	               // Rounds up to the next multiple of the interval counted from the start. For
	               // example, start 0, now 7 and interval 5 give 7+5-2=10. An exact multiple moves
	               // a full interval ahead rather than firing now.
	               nextMin=nowMin+interval-(diff % interval); 	               
	               event.setNextSchedTime(new Date(nextMin*(1000*60)));
	               break;
	            case SchedEvent.TYPE_DAILY:
	            	interval=interval*24*60;
	            	nextMin=nowMin+interval-(diff % interval);
	            	event.setNextSchedTime(new Date(nextMin*(1000*60)));
	            	break;
	            case SchedEvent.TYPE_WEEKLY:
	               interval=interval*24*60*7;
	               nextMin=nowMin+interval-(diff % interval); 	               
	               event.setNextSchedTime(new Date(nextMin*(1000*60)));
	               break;
	            case SchedEvent.TYPE_MONTHLY:
	            	// Whole months counted from the start, so the start's day and time are kept (a
	            	// day past a month's end falls on its last day).
	            	nextCal=Calendar.getInstance();
	            	for (long months=interval;;months+=interval) {
	            		nextCal.setTime(start);
	            		nextCal.add(Calendar.MONTH,(int)months);
	            		if (nextCal.getTime().after(current)) break;
	            	}
	            	event.setNextSchedTime(nextCal.getTime());
	            	break;
	            case SchedEvent.TYPE_YEARLY:
	            	startCal=Calendar.getInstance();  
	            	startCal.setTime(start);
	            	dayOfMon=startCal.get(Calendar.DAY_OF_MONTH);
	                int month=startCal.get(Calendar.MONTH);
	            	int startYear=startCal.get(Calendar.YEAR);
	            	Calendar nowCal=Calendar.getInstance();
	            	nowCal.setTime(current);
	            	long thisYear=nowCal.get(Calendar.YEAR);
	            	// The last year of the interval up to the current one, or the next when its date
	            	// has passed. For example, startYear 2020, thisYear 2024 and interval 3 give
	            	// 2023, which has passed, so 2026.
	            	long nextYear=thisYear-(thisYear-startYear) % interval;
	            	nextCal = startCal;
	            	nextCal.set(Calendar.MONTH,month);
	            	nextCal.set(Calendar.DAY_OF_MONTH,dayOfMon);
	            	nextCal.set(Calendar.YEAR,(int)nextYear);
	            	if (!nextCal.getTime().after(current)) nextCal.add(Calendar.YEAR,(int)interval);
	            	event.setNextSchedTime(nextCal.getTime());
	               break;
	         }
	      }
	   }
	   // Persists the new next time, which every path through this method has set.
	   event.updateEvent();
	}
	
	private class EventThread extends java.lang.Thread {
	  private SchedEvent _event;
   
	  public EventThread(SchedEvent event_){
	     _event=event_;
	  }
	  
	  public void run() {
		try {
			String className=_event.getClassName();
			// Events with no class are ignored silently.
			if (className==null || className.trim().length()==0){
				return; // missing field;
			}
			String methodName=_event.getMethodName();
			Class evntClass=Class.forName(className);
			// The class needs a public no-argument constructor, and the method must be public and
			// take no arguments.
			Object object= evntClass.newInstance();
			try {
				Method method=evntClass.getMethod(methodName,null);
				method.invoke(object,null);
			} catch(Exception e){
				System.out.println(" Exception, event "+_event.getName()+" "+e+methodName);
			}
			
		} catch (Exception ex){
			System.out.println(" Exception, event "+_event.getName()+" "+ex+_event.getClassName());
		}
	  }
	}
}
