/*
 * Holds a list of Event records grouped as one block of data.
 */
package com.mitaren;

import java.util.List;

public class DataBlock {
    public List<Event> events;

}
