/*
 * A list of timed items with filters that each return a new list and leave this one unchanged,
 * plus lookups over the distinct days the items fall on. Several lookups walk the list in stored
 * order and take the first match, so their results follow the list's current order. Day positions
 * come from getDays, which collects the distinct days and sorts them. getDateAt and getDayIndex
 * both index into that sorted list.
 */
package io.aida.plato.model;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.collection.CollectionUtils;
import io.aida.plato.util.collection.Filter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings("serial")
public class TimedList<T extends TimedItem> extends ArrayList<T> {
	
	public TimedList() {
		super();
	}
	
	public TimedList(Collection<? extends T> collection){
		super(collection);
	}
	
	public TimedList<T> copy(){
		return new TimedList<>(this);
	}
	
	public TimedList<T> filterByDay(Date date){
		TimedList<T> ret = new TimedList<T>();
		for (T item : this){
			// Date.equals compares exact milliseconds, so an item matches only if its day is the
			// very same instant as the argument.
			if (date.equals(item.getDay()))
				ret.add(item);
		}
		return ret;
	}
	
	public boolean hasDay(Date date){
		return filterByDay(date).size() > 0;
	}
	
	public Date getNextDate(){
		// Starts from the current time and returns the first item day after it in list order,
		// which need not be the earliest. With no such item it returns the current time itself.
		Date nextDate = new Date();
		for (T item : this){
			if (item.getDay().after(nextDate)){
				nextDate = item.getDay();
				break;
			}
		}
		return nextDate;
	}
	
	public LocationList getLocations() {
		LocationList locList = new LocationList();
		for (T item : this){
			Location loc = item.getLocation();
			// Skips null locations and those with an empty name. Duplicates are dropped through
			// contains, which relies on Location equality.
			if (loc != null && StringUtils.isNotEmpty(loc.getName()) && !locList.contains(loc))
				locList.add(loc);
		}
		return locList;
	}

	public Date getDateAt(int position){
		// The position indexes the sorted distinct days, and a position past the last day throws
		// IndexOutOfBoundsException.
		return getDays().get(position);
	}

	public ArrayList<Date> getDays(){
		ArrayList<Date> dateList = new ArrayList<>();

		for (T item : this){
			Date day = item.getDay();
			// Example: items on days D2, D1 and D2 give [D1, D2] after sorting.
			if (!dateList.contains(day)){
				dateList.add(day);
			}
		}

		Collections.sort(dateList);

		return dateList;
	}

	public int getDayIndex(int position){
		// With items on D2, D1 and D2, position 0 gives 1, since D2 is second among the sorted
		// days.
		T item = this.get(position);
		int i = 0;
		for (Date day: getDays()){
			if (item.getDay().equals(day)){
				return i;
			}
			i++;
		}
		return -1;
	}
	
	public TimedList<T> filterByLocation(final LocationList locations){
		List<T> list = CollectionUtils.filter(this, new Filter<T>() {
			@Override
			public boolean accept(T e) {
				return locations.contains(e.getLocation());
			}
		});
		return new TimedList<>(list); 
	}
	
	public TimedList<T> filterByAudience(final AudienceSet audiences){
		List<T> list = CollectionUtils.filter(this, new Filter<T>() {
			@Override
			public boolean accept(T e) {
				return audiences.contains(e.getAudience());
			}
		});
		return new TimedList<>(list); 
	}
	
	public TimedList<T> filterByText(final String text) {
		List<T> list = CollectionUtils.filter(this, new Filter<T>(){
			@Override
			public boolean accept(T e) {
				// Matching is a case-insensitive substring test on the description, and a null
				// description throws.
				return e.getDescription().toLowerCase().contains(text.toLowerCase());
			}
		});
		return new TimedList<>(list);
	}
	
	public TimedList<T> filterByTags(final TagList requiredTags) {
		List<T> list = CollectionUtils.filter(this, new Filter<T>(){
			@Override
			public boolean accept(T e) {
				// An item passes when it has at least one of the required tags, so an empty
				// required list passes nothing.
				for (Tag tag : requiredTags){
					if (e.getTags().contains(tag)){
						return true;
					}
				}
				return false;
			}
		});
		return new TimedList<>(list);
	}
	
	public TimedList filterByMonth(String month) {
		TimedList<T> ret = new TimedList<T>();
		for (T item : this){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(item.getStartTime());
			// Each start time is formatted with the pattern "MMM - y" in the default locale, and
			// the month argument must equal that text exactly.
			if (month.equals(new SimpleDateFormat("MMM - y").format(calendar.getTime())))
				ret.add(item);
		}
		return ret;
	}
	
	public int positionOf(TimedItem item) {
		for (int i = 0; i < this.size(); i++){
			if (this.get(i).equals(item))
				return i;
		}
		return -1;
	}

	public TimedList getNextDayItems(Date now) {
		Date nextDate = getNextDateAfter(now);
		// Returns null, not an empty list, when no item starts after now.
		return nextDate != null ? filterDayAfter(nextDate, now) : null;
	}
	
	public Date getNextDateAfter(Date now) {
		for (T item : this){
			// Takes the day of the first item in list order whose start time is after now.
			if (item.getStartTime().after(now)){
				return item.getDay();
			}
		}
		return null;
	}

	private TimedList filterDayAfter(Date day, Date now) {
		TimedList<T> ret = new TimedList<T>();
		for (T item : this){
			// Items on that day that started before now are dropped, so only the day's remaining
			// items are kept.
			if (item.getDay().equals(day) && item.getStartTime().after(now))
				ret.add(item);
		}
		return ret;
	}
}
