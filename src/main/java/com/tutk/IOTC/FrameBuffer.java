package com.tutk.IOTC;

import java.util.LinkedList;

class FrameBuffer {
    private volatile LinkedList<AVFrame> frames = new LinkedList<AVFrame>();
    /**
     * Mirrors the list size; each add or remove adjusts it inside the same synchronized method.
     */
    private volatile int count = 0;
    private volatile int capacity = 1500;
    
    public FrameBuffer() {
        
    }
    
    public synchronized void setCapacity(int capacity) {
        this.capacity = capacity;
    }
    
    public synchronized int getSize() {
        return count;
    }
        
    // When over capacity, drop the oldest frame and then every P frame up to the next I frame
    public synchronized void enqueue(AVFrame frame) {
        // The test is strictly greater, so with capacity 1500 trimming starts only once 1501
        // frames are held, and the new frame is appended after trimming either way.
        if(count > capacity) {
            int tmpCount = 0;
            while(!frames.isEmpty()) {
                AVFrame ff = frames.get(0);
                if(tmpCount == 0) {
                    if(ff.isIFrame()) {
                        System.out.println("drop I frame");
                    } else {
                        System.out.println("drop p frame");
                    }
                    frames.removeFirst();
                    count--;
                } else {
                    if(ff.isIFrame()) {
                        break;
                    } else {
                        System.out.println("drop p frame");
                        frames.removeFirst();
                        count--;
                    }
                }
                tmpCount++;
            }
        }
        frames.addLast(frame);
        count++;
    }
    
    public synchronized AVFrame dequeue() {
        if(count == 0)
            return null;
        AVFrame frame = frames.removeFirst();
        count--;
        return frame;
    }
    
    public synchronized void clear() {
        if(!frames.isEmpty())
            frames.clear();
        count = 0;
    }
}
