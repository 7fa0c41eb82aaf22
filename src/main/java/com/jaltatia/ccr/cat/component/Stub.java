/*
 * Placeholder component with no rank or criteria that reports nothing: getInfo returns null and
 * its event has an empty title.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.subscriber.Event;

public class Stub extends Component {

    private String name;

    public Stub(String name) {
        super(null, null, "");
        // Keeps only the text after the last dot, e.g. a.b.Disk gives Disk; a name without a dot
        // is kept whole.
        this.name = name.substring(name.lastIndexOf(".") + 1);
    }

    protected Event getEvent() {
        Event event = new Event("");
        event.setComponentName(getClass().getSimpleName());
        return event;
    }

    public String getName() {
        return name;
    }

    protected String getInfo() {
        return null;
    }
}
