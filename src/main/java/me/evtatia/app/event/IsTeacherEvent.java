/*
 * Plain holder of one flag; it does not extend BusEvent, so BusMessager never routes it.
 */
package me.evtatia.app.event;

public class IsTeacherEvent{
	 public boolean isTeacher =false;
}
