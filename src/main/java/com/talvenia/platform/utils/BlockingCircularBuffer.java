/*
 * A fixed-size ring shared by writer and reader threads under one lock. write never blocks: when
 * the ring is full, it overwrites the oldest unread item and moves the read position past it. read
 * blocks on a condition until the slot at the read position holds a value, then clears that slot,
 * so a null slot marks free space. The unread count tracks how many stored items remain.
 */
package com.talvenia.platform.utils;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class BlockingCircularBuffer<E> {

        private int insert;
        private int read;
        private int unreadCount;

        private final Lock l = new ReentrantLock();
        private final Condition awaitingRead = l.newCondition();
        private final Object[] ring;

        public BlockingCircularBuffer(int size) {
            this.ring = new Object[size];
        }

        public void write(E w)  {
            if(w==null){
                throw new IllegalArgumentException("Cannot store null");
            }
            try{
                l.lock();
                // A full ring has insert at read, so read moves past the overwritten oldest item.
                if(ring[insert] != null){
                    read = ++read % ring.length;
                    --unreadCount;
                }
                // Example with size 3: after writing a, b and c, insert and read are both 0;
                // writing d finds a in slot 0, moves read to 1 and stores d, so the next read
                // returns b.
                ring[insert] = w;
                // Wakes one reader blocked in read, which resumes only after unlock, by which time
                // insert and the count are updated.
                awaitingRead.signal();
                insert = ++insert % ring.length;
                ++unreadCount;
            }finally{
                l.unlock();
            }
        }

        @SuppressWarnings("unchecked")
        public E read() throws InterruptedException {
            try{
                l.lock();
                // The while loop rechecks the slot after each wakeup, because await can return
                // spuriously.
                while (ring[read] == null) {
                   awaitingRead.await();
                }
                E val =  (E) ring[read];
                // Clearing the slot lets write tell free slots from unread ones.
                ring[read] = null;
                read = ++read % ring.length;
                --unreadCount;
                // Keeps the count from going below zero.
                if(unreadCount==-1) {
                    unreadCount = 0;
                }
                return val;
            } finally{
                l.unlock();
            }
        }


        public int getUnreadCount() {
            try{
                l.lock();
                return unreadCount;
            }finally{
                l.unlock();
            }
        }

        public static void main(String[] arg) {
            final BlockingCircularBuffer<String> buf = new BlockingCircularBuffer<String>(100);
            Runnable reader = new Runnable() { public void run() { while(true) {
                try {
                    long interval = (long)(1000*Math.random());
                    Thread.sleep(interval);
                    System.out.println("Reading: " + buf.read());
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            } } };
            Runnable writer = new Runnable() { public void run() { while(true) {
                try {
                    long interval = (long) (1000 * Math.random());
                    Thread.sleep(interval);
                    String time = String.valueOf(System.currentTimeMillis());
                    System.out.println("Writing: " + time);
                    buf.write(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } } };
            new Thread(writer).start();
            new Thread(reader).start();
        }


    }
