/*
 * Lets up to a fixed number of distinct threads hold a resource together in shared mode, or one
 * thread hold it exclusively, with both modes reentrant. Holders sit in the parallel arrays owners
 * and counts: slot 0 is the exclusive holder, and slots 1 to size-1 are shared holders packed at
 * the front. lock and lockExclusive wait on the monitor until their try method succeeds. unlock
 * releases one level and calls notifyAll when a slot empties, so waiters retry; each entry needs
 * one unlock from the same thread.
 */
package com.obvora.sync;

public class ReentrantGate {
    private Thread[] owners;
    private int[] counts;
    private int size; // slot 0 holds the exclusive owner

    public ReentrantGate (int numGates) {
        if (numGates < 1)
            throw new IllegalArgumentException();

        // One extra slot holds the exclusive holder; with numGates 2 the arrays have length 3, so
        // a third distinct thread's tryEnter returns false until a shared holder leaves.
        this.owners = new Thread[numGates + 1];
        this.counts = new int[numGates + 1];
        this.size = 1;
    }

    public synchronized void lock () {
        while (!tryEnter())
            try {
                // Interrupts are swallowed and the loop keeps waiting, so lock returns only once
                // entry succeeds.
                wait();
            } catch (InterruptedException e) {}
    }

    public synchronized boolean tryEnter () {
        Thread thr = Thread.currentThread();
        Thread owner = owners[0];
        if (owner == null || owner == thr) {
            for (int i = 1; i < this.size; i ++)
                if (owners[i] == thr) {
                    this.counts[i] ++;
                    // The exclusive holder entering shared mode raises both counts, so its later
                    // unlock, which decrements both, leaves each level balanced.
                    if (owner == thr)
                        this.counts[0] ++;
                    return true;
                }

            if (this.size < this.owners.length) {
                this.owners[this.size] = thr;
                this.counts[this.size ++] = 1;
                if (owner == thr)
                    this.counts[0] ++;
                return true;
            }
        }

        return false;
    }

    public synchronized void lockExclusive () {
        while (!tryLockExclusive())
            try {
                wait();
            } catch (InterruptedException e) {}
    }

    public synchronized boolean tryLockExclusive () {
        Thread thr = Thread.currentThread();

        if (this.owners[0] == null) {
            // Exclusive access is granted only when every shared slot belongs to the caller, which
            // lets a lone shared holder upgrade.
            for (int i = 1; i < this.size; i ++)
                if (this.owners[i] != thr)
                    return false;
            this.owners[0] = thr;
        } else if (this.owners[0] != thr)
            return false;

        // Raises counts[0] and also the caller's shared slot if it has one, matching the two
        // decrements in unlock.
        for (int i = 0; i < this.size; i ++)
            if (this.owners[i] == thr)
                ++ this.counts[i];
        return true;
    }

    public synchronized void unlock () {
        Thread thr = Thread.currentThread();

        if (this.owners[0] == thr && -- this.counts[0] == 0) {
            this.owners[0] = null;
            notifyAll();
        }

        for (int i = 1; i < this.size; i ++)
            if (this.owners[i] == thr) {
                if (-- this.counts[i] == 0) {
                    // The last occupied slot moves into the freed one, keeping shared holders
                    // packed below size.
                    this.owners[i] = this.owners[-- this.size];
                    this.counts[i] = this.counts[this.size];
                    this.owners[this.size] = null;
                    notifyAll();
                }
                break;
            }
    }
}
