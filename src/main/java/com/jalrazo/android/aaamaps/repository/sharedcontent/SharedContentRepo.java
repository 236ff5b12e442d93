/*
 * Holds one process-wide singleton, created eagerly, with a FIFO queue of shared-content events;
 * producers push events and a consumer takes them one at a time in arrival order.
 */
package com.jalrazo.android.aaamaps.repository.sharedcontent;

import com.jalrazo.android.aaamaps.model.SharedContentEvent;

import java.util.LinkedList;
import java.util.Queue;

public class SharedContentRepo
{
    private static SharedContentRepo ourInstance = new SharedContentRepo();

    private Queue<SharedContentEvent> sharedContentEvents;

    private SharedContentRepo()
    {
        this.sharedContentEvents = new LinkedList<>();
    }

    public static SharedContentRepo getInstance()
    {
        return ourInstance;
    }

    public void pushEvent(SharedContentEvent event)
    {
        if(event != null)
        {
            sharedContentEvents.add(event);
        }
    }

    /**
     * Removes and returns the earliest pushed event, not the newest, or null when the queue is
     * empty.
     */
    public SharedContentEvent popLatestEvent()
    {
        return sharedContentEvents.poll();
    }
}
