/*
 * Holds bytes in a fixed array used as a circular FIFO queue. store appends at tail, while read
 * and removeCurrentHead consume from head, and both indexes wrap to 0 at the array end. One slot
 * always stays empty so that head == tail means empty, which leaves room for number - 1 bytes.
 */
package com.quanevio.nakamichi.caradio;

public class RingArray {
    private int head;
    private int tail;
    private byte[] data;

    /**
     * 构造方法
     * 
     * @param number 数组容量
     */
    public RingArray(Integer number) {
        data = new byte[number];
        head = 0;
        tail = 0;
    }

    /**
     * 向队列中添加元素
     * 
     * @param newElem
     * @return boolean true--success；false--failure
     */
    public boolean store(byte newElem) {
        if (!this.bufferFull()) {
            data[tail++] = newElem;
            // Tail wraps right after the write, so getLength never sees it at data.length.
            if (tail >= data.length) {
                tail = 0;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 读取一个元素
     */
    private byte read() {
        byte bt = data[head++];
        if (head == data.length) {
            head = 0;
        }
        return bt;
    }

    /**
     * 读取元素，元素不足时返回null
     * 
     * @param bufLen
     */
    public byte[] read(int bufLen) {
        // All-or-nothing: when fewer than bufLen bytes are queued, nothing is consumed and null is
        // returned.
        if (this.getLength() >= bufLen) {
            byte[] _buf = new byte[bufLen];
            for (int i = 0; i < bufLen; i++) {
                _buf[i] = this.read();
            }
            return _buf;
        } else {
            return null;
        }
    }

    /**
     * 判断数组新加元素后是否缓冲溢出
     * 
     * @return boolean true--队列满了；false--队列没满
     */
    private boolean bufferFull() {
        // The queue is full when tail sits just behind head, counting the wrap. For example, with
        // length 4 and head 0, three stores bring tail to 3 and the fourth store returns false.
        return (tail + 1 == head ? true : (tail == (data.length - 1) && head == 0 ? true
                : (tail == data.length && head == 1)));
    }

    /**
     * 队列中元素的个数
     */
    public int getLength() {
        // The wrapped case adds the array length: with length 4, head 3 and tail 1 this gives 1 +
        // 4 - 3 = 2 bytes.
        return (tail >= head ? (tail - head) : (tail + data.length - head));
    }

    public int getHeadPos() {
        return head;
    }

    public int getTailPos() {
        return tail;
    }

    public byte indexOf(int pos) {
        // pos is a raw array index, not an offset from head. Negative values are shifted by only
        // one array length, so pos must be at least -data.length.
        return (pos < 0 ? data[pos + data.length] : data[pos % data.length]);
    }

    /**
     * 删除第一个元素
     */
    public boolean removeCurrentHead() {
        if (head == tail) {
            return false;
        } else {
            head++;
            if (head == data.length) {
                head = 0;
            }
            return true;
        }
    }
}
