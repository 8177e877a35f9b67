/*
 * Map from names to Data members of any registered type, serialized to bytes and rebuilt by name.
 * Each member is written as its type-id byte, a name length byte, the name bytes, the member size
 * in base-255 digits ended by 127, then the member's bytes; the object itself has no header. init
 * totals these and starts an iterator over the names, and next emits the members one after
 * another. build reads entries until the stream ends, filling an existing member of the same name
 * or creating a new one.
 */
package cbge.data;

import cbge.Log;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class DObject extends Data {
    
    /**
     * HashMap iteration order decides the write order; build matches members by name, so that
     * order does not matter for reading.
     */
    private Map<String, Data> datas = new HashMap<>();
    
    private Iterator<String> names;
    private Data data;
    private Queue<Byte> buffer;
    
    public boolean contains(String name) {
        return datas.containsKey(name);
    }
    
    /**
     * Log.error ends the process on a duplicate name, so add cannot overwrite; replace does that.
     */
    public DObject add(String name, Data data) {
        if(datas.containsKey(name)) Log.error("A member with name \"" + name + "\" already exists in this object.");
        datas.put(name, data);
        return this;
    }
    
    public DObject replace(String name, Data data) {
        if(!datas.containsKey(name)) Log.error("A member with name \"" + name + "\" does not exist in this object.");
        datas.replace(name, data);
        return this;
    }
    
    public DObject remove(String name) {
        if(!datas.containsKey(name)) Log.error("A member with name \"" + name + "\" does not exist in this object.");
        datas.remove(name);
        return this;
    }
    
    public boolean has(String name) {
        return datas.containsKey(name);
    }
    
    public Set<String> content() {
        return datas.keySet();
    }
    
    /**
     * A missing name ends the process through Log.error; the cast to T is unchecked, so a wrong T
     * fails where the caller uses the result.
     */
    public <T extends Data> T get(String name) {
        Data data = datas.get(name);
        if(data == null) {
            Log.error("A member with name \"" + name + "\" does not exist in this object.");
            return null;
        }
        return (T) data;
    }
    
    @Override
    protected int init() {
        int size = 0;
        
        for(String name : datas.keySet()) {
            Data data = datas.get(name);
            
            // One byte for the type id.
            size += 1;
            
            // Name length byte plus the name bytes in the platform default charset.
            size += 1 + name.getBytes().length;
            
            int dataSize = data.stream().size();
            
            // Size digits, then the terminator byte.
            do {
                size += 1;
            } while((dataSize /= 255) > 0);
            size += 1;
            
            size += data.size();
        }
        
        // A fresh iterator on each init makes next walk the names from the start.
        names = datas.keySet().iterator();
        this.data = null;
        buffer = new ArrayDeque<>();
        
        return size;
    }
    
    @Override
    protected byte next() {
        if(buffer.isEmpty()) {
            if(data != null && data.isEmpty()) data = null;
            if(data == null) {
                String name = names.next();
                data = datas.get(name);
                
                buffer.add(getId(data.getClass()));
                
                byte[] nameBytes = name.getBytes();
                
                // Lengths 0..255 shift into -128..127 and build restores them by adding 128; a
                // 5-byte name writes -123.
                buffer.add((byte)(nameBytes.length - 128));
                for(byte b : nameBytes) {
                    buffer.add(b);
                }
                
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
        names = null;
        data = null;
        buffer = null;
    }
    
    @Override
    public void build(Iterator<Byte> stream, int size) {
        while(stream.hasNext()) {
            byte id = stream.next();
            
            // The type comes from the stored id, not from any existing member.
            Class<? extends Data> type = Data.getType(id);
            
            // Decoding uses the default charset, matching the getBytes call that wrote the name.
            byte[] nameBytes = new byte[stream.next() + 128];
            for(int i = 0; i < nameBytes.length; i++) {
                nameBytes[i] = stream.next();
            }
            String name = new String(nameBytes);
            
            Data data = datas.get(name);
            // Log.error ends the process, so an existing member is reused only when its class
            // matches the stored type exactly.
            if(data != null && data.getClass() != type) {
                Log.error("Member \"" + name + "\" has wrong type.");
            }
            
            // fac grows by a factor of 255 per digit; a 127 byte becomes 255 and ends the loop.
            int dataSize = 0;
            int fac = 1;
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
            
            // New members need a public no-argument constructor.
            if(data == null) {
                try {
                    data = type.getConstructor().newInstance();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
            // Limits the member to its own dataSize bytes, so the next entry starts where it ends.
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
            
            // Existing members were rebuilt in place, so only new ones are stored.
            if(!datas.containsKey(name)) {
                datas.put(name, data);
            }
        }
    }
    
}
