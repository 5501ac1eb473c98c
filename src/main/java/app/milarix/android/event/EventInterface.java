/*
 * Lets the event dialog reuse its screen's events database.
 */
package app.milarix.android.event;

/**
 * A screen that holds the events database.
 */
public interface EventInterface {

    EventDatabase getDbEvent();
}
