/*
 * Growable list of Data members of one type that serializes to bytes and rebuilds from them. The
 * layout is one type-id byte, then for each member its size in base-255 digits ended by 127,
 * followed by its bytes, so members may differ in size. init computes the total and queues the
 * type byte, and next emits it and then each member's size header and bytes. build reads members
 * until the stream ends, reusing existing ones by position and dropping any extras.
 */
package cbge.data;

import cbge.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class DList<T extends Data> extends Data {
    
    /**
     * 256 cannot be a byte id, so it marks an unknown type until the first non-null add or a build
     * with members.
     */
    private int t_id = 0b100000000;
    
    private ArrayList<T> datas = new ArrayList<>();
    
    private int index;
    private Data data;
    private Queue<Byte> buffer;
    
    public int length() {
        return datas.size();
    }
    
    public DList<T> add(T data) {
        datas.add(data);
        if(t_id == 0b100000000 && data != null) {
            t_id = Data.getId(data.getClass());
        }
        return this;
    }
    
    /**
     * Removes the last member and does nothing on an empty list.
     */
    public DList<T> remove() {
        if(datas.size() > 0) datas.remove(datas.size() - 1);
        return this;
    }
    
    public T get(int index) {
        if(index < 0 || index >= datas.size()) throw new ArrayIndexOutOfBoundsException(index);
        return datas.get(index);
    }
    
    public boolean exists(Predicate<T> p) {
        if(find(p) != null) return true;
        return false;
    }
    
    public T find(Predicate<T> p) {
        for(int i = 0; i < datas.size(); i++) {
            if(datas.get(i) != null && p.test(datas.get(i))) return datas.get(i);
        }
        return null;
    }
    
    public void foreach(Consumer<T> c) {
        for(int i = 0; i < datas.size(); i++) {
            if(datas.get(i) != null) c.accept(datas.get(i));
        }
    }
    
    @Override
    protected int init() {
        int size = 0;
        
        // One byte for the type id.
        size += 1;
        
        for(T data : datas) {
            
            int dataSize = data.stream().size();
            
            // One byte per base-255 digit of the member size, e.g. 2 for sizes 255 to 65024, then
            // one more for the 127 terminator.
            do {
                size += 1;
            } while((dataSize /= 255) > 0);
            size += 1;
            
            size += data.size();
        }
        
        index = 0;
        this.data = null;
        buffer = new ArrayDeque<>();
        buffer.add((byte)t_id);
        
        return size;
    }
    
    @Override
    protected byte next() {
        if(buffer.isEmpty()) {
            // Once the current member is spent, the call starts the next member by queuing its
            // size header instead of data bytes.
            if(data != null && data.isEmpty()) data = null;
            if(data == null) {
                data = datas.get(index++);
                // member size in base-255 digits, terminated by 127
                int size = data.size();
                do {
                    buffer.add((byte)((size % 255) - 128));
                } while((size /= 255) > 0);
                buffer.add((byte)127);
            } else {
                buffer.add(data.getByte());
            }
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
        // The loop ends when stream.hasNext is false, so the caller's iterator has to stop at the
        // list's last byte; size is not read.
        byte id = stream.next();
        
        // An empty list names no registered type, so the id is looked up only for members.
        Class<? extends Data> type = stream.hasNext() ? Data.getType(id) : null;
        if(type != null) t_id = id;
        
        index = 0;
        while(stream.hasNext()) {
            T data = datas.size() > index ? datas.get(index) : null;
            // Log.error ends the process, so a member reused by position must be exactly the
            // stored type.
            if(data != null && data.getClass() != type) {
                Log.error("Member \"" + index + "\" has wrong type.");
            }
            
            int dataSize = 0;
            int fac = 1;
            // Reads digits up to the 127 terminator: bytes -83, -127, 127 give 45 + 1*255 = 300.
            while(fac > 0) {
                byte size_b = stream.next();
                int res = size_b + 128;
                if(res < 255) {
                    dataSize += res * fac;
                    fac *= 255;
                } else {
                    fac = 0;
                }
            }
            
            if(data == null) {
                try {
                    // Needs a public no-argument constructor on the member type.
                    data = (T) type.getConstructor().newInstance();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
            // Bounded view, so the member reads only its own dataSize bytes.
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
            
            if(!(datas.size() > index) || datas.get(index) == null) {
                datas.add(index, data);
            }
            
            index++;
        }
        
        // Members beyond those read are dropped, so the list ends with the stored count.
        while(datas.size() > index) {
            datas.remove(datas.size() - 1);
        }
    }
    
}
