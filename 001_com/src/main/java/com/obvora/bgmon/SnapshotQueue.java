package com.obvora.bgmon;

/**
 * A queue of snapshots.
 */
public class SnapshotQueue
{
    private final SlotStack queue;
    
    public SnapshotQueue()
    {
	queue = new SlotStack(4);
    }
    
    public SlotStack getQueue()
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
