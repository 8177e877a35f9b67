/*
 * Fixed-length array of Data members of one type that serializes to bytes and rebuilds from them.
 * The layout is one type-id byte, then the shared member size in base-255 digits ended by 127,
 * then each member's bytes in order. init checks the members, computes the total size and queues
 * the header, after which next hands out the header bytes followed by each member's bytes, and
 * clean drops the cursor state. build reads the same layout, derives the member count from the
 * remaining size, and fills or reuses members.
 */
package cbge.data;

import cbge.Log;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class DArray<T extends Data> extends Data {
    
    /**
     * 256 cannot come from a byte id, so it marks "type not yet known"; the first non-null put, or
     * a build with members, sets it.
     */
    private int t_id = 0b100000000;
    
    private Data[] datas;
    
    private int index;
    private Data data;
    private Queue<Byte> buffer;
    
    public DArray(int length) {
        this.datas = new Data[length];
    }
    
    public DArray() {
        
    }
    
    public int length() {
        return datas.length;
    }
    
    public DArray<T> put(int index, T data) {
        // Throws rather than growing; length is fixed at construction or by build.
        if(index < 0 || index >= datas.length) throw new ArrayIndexOutOfBoundsException(index);
        datas[index] = data;
        if(t_id == 0b100000000 && data != null) {
            t_id = Data.getId(data.getClass());
        }
        return this;
    }
    
    public T get(int index) {
        if(index < 0 || index >= datas.length) throw new ArrayIndexOutOfBoundsException(index);
        return (T) datas[index];
    }
    
    public boolean exists(Predicate<T> p) {
        if(find(p) != null) return true;
        return false;
    }
    
    /**
     * Null slots are skipped, so a null result means no non-null member matched.
     */
    public T find(Predicate<T> p) {
        for(int i = 0; i < datas.length; i++) {
            if(datas[i] != null && p.test((T)datas[i])) return (T)datas[i];
        }
        return null;
    }
    
    public void foreach(Consumer<T> c) {
        for(int i = 0; i < datas.length; i++) {
            if(datas[i] != null) c.accept((T)datas[i]);
        }
    }
    
    @Override
    protected int init() {
        // -1 means no member has been measured yet; every later member must match the first one's
        // size.
        int dataSize = -1;
        
        for(int i = 0; i < datas.length; i++) {
            if(datas[i] == null) {
                // Log.error ends the process, so a null slot stops serialization before any byte
                // is written.
                Log.error("No null values are allowed.");
                return -1;
            }
            int sizei = datas[i].stream().size();
            if(dataSize == -1) {
                dataSize = sizei;
            } else if(dataSize != sizei) {
                Log.error("Each member needs to have the same size.");
                return -1;
            }
        }

        // An array without members has member size 0.
        dataSize = Math.max(dataSize, 0);
        int size = dataSize * datas.length;
        
        index = 0;
        this.data = null;
        buffer = new ArrayDeque<>();
        buffer.add((byte)t_id);
        size += 1;
        
        // member size in base-255 digits, terminated by 127
        do {
            // Digits 0..254 map to bytes -128..126, leaving 127 free as the end mark; 300 is
            // written as -83 (45), -127 (1), 127.
            buffer.add((byte)((dataSize % 255) - 128));
            size += 1;
        } while((dataSize /= 255) > 0);
        
        buffer.add((byte)127);
        size += 1;
        
        return size;
    }
    
    @Override
    protected byte next() {
        if(buffer.isEmpty()) {
            // The header queued in init drains first; after that, the next member is taken once
            // the current one reports isEmpty.
            if(data != null && data.isEmpty()) data = null;
            if(data == null)
                data = datas[index++];
            buffer.add(data.getByte());
        }
        return buffer.poll();
    }
    
    @Override
    protected void clean() {
        data = null;
        buffer = null;
    }
    
    @Override
    public void build(Iterator<Byte> stream, int size) {
        byte id = stream.next();
        size -= 1;
        
        // size drops by one for each header byte read: for 3 members of 4 bytes, 15 minus the id
        // and two size bytes leaves 12, so length is 3.
        int dataSize = 0;
        // fac is the place value of the next digit; the terminator 127, which is 255 after adding
        // 128, ends the loop.
        int fac = 1;
        while(fac > 0) {
            byte size_b = stream.next();
            int res = size_b + 128;
            size -= 1;
            if(res < 255) {
                dataSize += res * fac;
                fac *= 255;
            } else {
                fac = 0;
            }
        }
        
        // The header is already subtracted, so the remainder divided by the shared member size
        // gives the count; member size 0 marks an empty array.
        int length = dataSize == 0 ? 0 : size / dataSize;
        
        // An empty array names no registered type, so the id is looked up only for members.
        Class<? extends Data> type = length > 0 ? getType(id) : null;
        if(type != null) t_id = id;
        
        // Existing members are reused when the length matches, so a rebuild updates them in place.
        if(datas == null || datas.length != length) datas = new Data[length];
        
        for(int i = 0; i < length; i++) {
            Data data = datas[i];
            
            if(data == null) {
                try {
                    // Needs a public no-argument constructor; on failure the trace is printed and
                    // the slot's bytes are skipped.
                    data = type.getConstructor().newInstance();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
            if(data == null) {
                for(int j = 0; j < dataSize; j++) stream.next();
            } else {
                // A counting iterator limits the member to exactly dataSize bytes of the shared
                // stream, so the next member starts right after it.
                data.build(new Iterator<Byte> () {
                    
                    private int size = 0;
                    
                    public Iterator<Byte> size(int size) {
                        this.size = size;
                        return this;
                    }
                    
                    @Override
                    public boolean hasNext() {
                        if(size > 0) return true;
                        else return false;
                    }
                    @Override
                    public Byte next() {
                        size--;
                        return stream.next();
                    }
                    
                }.size(dataSize), dataSize);
            }
            
            datas[i] = data;
        }
    }
    
}
