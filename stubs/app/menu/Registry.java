package app.menu;

import androidx.fragment.app.u_2;

import java.util.HashMap;
import java.util.LinkedList;

import events.Event;

/** Stand-in for an AndroidX registry: lists by name (DispatchTask case 4) and a queue of events (case 6). */
public class Registry {
    public final HashMap<String, LinkedList<Object>> entries = new HashMap<String, LinkedList<Object>>();
    public final LinkedList<Event> queue = new LinkedList<Event>();
    public final int capacity;

    public Registry(int capacity) {
        this.capacity = capacity;
    }

    public static void deliver(LinkedList<Object> list, u_2 item) {
        list.add(item);
    }

    public synchronized Event take() {
        return queue.poll();
    }
}
