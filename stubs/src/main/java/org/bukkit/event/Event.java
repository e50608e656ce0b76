// Stand-in for the Paper server API: something that happened, handed to the listeners of its type.
package org.bukkit.event;

public class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
