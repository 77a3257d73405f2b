package com.obvora.bgmon;

/**
 * A queue of snapshots.
 */
public class SnapshotQueue
{
    private final Queue queue;
    
    public SnapshotQueue()
    {
	queue = new Queue(4);
    }
    
    public Queue getQueue()
    {
	return queue;
    }
    
    /**
     * Pushes a new snapshot into queue.
     */
    public void post(Snapshot snapshot)
    {
	queue.push(snapshot);
    }

    /**
     * Clears the snapshot queue.
     */
    public void clear()
    {
	queue.clear();
    }
}
