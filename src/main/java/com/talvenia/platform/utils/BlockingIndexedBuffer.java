/*
 * Collects values by integer index in a SparseArray, and every access happens under one lock. put
 * stores a value and wakes every thread waiting in remove. remove blocks until at least one entry
 * exists, then returns all entries as index-value pairs and empties the store.
 */
package com.talvenia.platform.utils;

import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class BlockingIndexedBuffer<E>{

        private final Lock l = new ReentrantLock();
        private final Condition awaitingRead = l.newCondition();
        private final SparseArray<E> buffer;

        public BlockingIndexedBuffer(int bufSize) {
            this.buffer = new SparseArray<E>(bufSize);
        }

        public void put(int index, E data)  {
            if(data==null){
                throw new IllegalArgumentException("Cannot store null");
            }
            try{
                l.lock();
                buffer.put(index, data);
                // Wakes all waiters; the first to take the lock gets the batch, and the others
                // find the store empty and wait again.
                awaitingRead.signalAll();
            }finally{
                l.unlock();
            }
        }

        public SortedSet<Integer> getIndices() {
            try {
                l.lock();
                return buffer.getKeys();
            }finally{
                l.unlock();
            }
        }

        public E get(int index) {
            try{
                l.lock();
                return buffer.get(index);
            }finally{
                l.unlock();
            }
        }

        public List<Object> get() {
            try{
                l.lock();
                // Arrays.asList gives a fixed-size list over the array returned by getValues.
                return Arrays.asList(buffer.getValues());
            }finally{
                l.unlock();
            }
        }


        /**
         * True while entries are waiting to be removed.
         */
        public boolean modified() {
            try{
                l.lock();
                return buffer.size()!=0;
            }finally{
                l.unlock();
            }
        }

        public List<OrderedPair<Integer,E>> remove() throws InterruptedException {
            try{
                l.lock();
                while (buffer.size() == 0) {
                   awaitingRead.await();
                }
                // Slicing and clearing under the same lock means no put can land between them and
                // be lost.
                List<OrderedPair<Integer,E>> ret =  buffer.slice();
                buffer.clear();
                return ret;
            } finally{
                l.unlock();
            }
        }

        public static void main(String[] args) {
        }

    }
