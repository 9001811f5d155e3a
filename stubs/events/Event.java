package events;

/** Stand-in for the event that DispatchTask case 6 posts on the bus. */
public class Event {
}
