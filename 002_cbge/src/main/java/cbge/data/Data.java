package cbge.data;

import cbge.Log;

import java.util.Iterator;

/** <h2>Data Serialisation</h2>
 * <p>
 * Each Datatype requires a unique Id. Ids from 0 to 127 are intended for user
 * defined DFields. Ids from -1 to -128 are reserved for fields and should only be
 * added to <code>Data</code> using <strong>Data.addType(...)</strong> and never be added to
 * <code>types</code> directly.
 * </p>
 *
 */
public abstract class Data
{
    
/**
 * Adds a new type of DField with given id.
 * 
 * @param id
 *            of the class, DFields of this class shall have when returned by
 *            <code>getId</code> or extracting the content of the bits with the
 *            static decoder. The first read byte while an interpretation of a
 *            DField is required indicates the type of field and has the value
 *            of the field-id.
 * @param type
 *            the actual Class-Type of the DField.
 */
public static void addType(byte id, Class<? extends Data> type)
{
    // Maps a byte id in -128..127 to a slot in 0..255. The table grows only as far as the highest
    // id registered so far.
    int index = id + 128;
    if (index >= types.length)
    {
	Class<?>[] types2 = new Class<?>[index + 1];
	for (int i = 0; i < types.length; i++)
	    types2[i] = types[i];
	types = types2;
    }
    // A duplicate id is logged, and Log.error ends the process.
    if (types[index] != null)
	Log.error("Id " + id + " is already occupied by \"" + types[index].getName() + "\".");
    types[index] = type;
}

/**
 * Starts with seven slots. The static block below grows it by one slot for each of the later ids.
 */
private static Class<?>[] types =
{ null, null, null, null, null, null, null };

/**
 * Gets the registered class of the given Id.
 * 
 * @param id
 *            that is registered to belong to the type.
 * @return the class whose objects shall have this Id.
 */
@SuppressWarnings("unchecked")
public static Class<? extends Data> getType(byte id)
{
    int index = id + 128;
    // An id outside the table is logged, and Log.error ends the process.
    if (index >= types.length || types[index] == null)
	Log.error("Invalid id " + id + ".");
    return (Class<? extends Data>) types[index];
}

/**
 * Provides the id for the field-type.
 * 
 * @param type
 *            <code>Class</code> to look for.
 * @return an Id for the Class that was registered before, or -1 if it was not.
 */
public static byte getId(Class<? extends Data> type)
{
    // Linear search by class identity. It returns the lowest id when a class is registered twice.
    for (int i = 0; i < types.length; i++)
	if (types[i] == type)
	    return (byte) (i - 128);
    Log.error("Data class \"" + type.getName() + "\" has not been added yet.");
    return -1;
}

// prepares the stream and returns its size in bytes
protected abstract int init();

// next byte
protected abstract byte next();

// removes unecessary data
protected void clean()
{
}

/**
 * Creates a new DField of with the content of the iterator
 * 
 * @param size count of bytes in the iterator 
 */
public abstract void build(Iterator<Byte> stream, int size);

// holds values for stream index and size
class Streaming
{
    int size;
    int index;
}

private Streaming streaming = null;

// built-in types occupy the lowest ids
static
{
    addType((byte) -0x80, DPrimitives.DByte.class);
    addType((byte) -0x7f, DPrimitives.DShort.class);
    addType((byte) -0x7e, DPrimitives.DInt.class);
    addType((byte) -0x7d, DPrimitives.DLong.class);
    addType((byte) -0x7c, DPrimitives.DFloat.class);
    addType((byte) -0x7b, DPrimitives.DDouble.class);
    addType((byte) -0x7a, DPrimitives.DByteArray.class);
    addType((byte) -0x79, DPrimitives.DShortArray.class);
    addType((byte) -0x78, DPrimitives.DIntArray.class);
    addType((byte) -0x77, DPrimitives.DLongArray.class);
    addType((byte) -0x76, DPrimitives.DFloatArray.class);
    addType((byte) -0x75, DPrimitives.DDoubleArray.class);
    addType((byte) -0x74, DPrimitives.DString.class);
    addType((byte) -0x73, DObject.class);
    addType((byte) -0x72, DArray.class);
    addType((byte) -0x71, DList.class);
}

/**
 * To determine the count of bytes that are required by the Field to represent
 * its entity.
 * 
 * @return the count of bytes of the streamed DField, or -1 when not streaming
 */
public int size()
{
    if (streaming == null)
    {
	Log.error("This data is currently not streaming or stream of size \" + streaming.size + \" is exhausted.");
	return -1;
    }
    return streaming.size;
}

/**
 * To determine the current index for the byte-stream of the field.
 * 
 * @return a number in
 *         <p>
 *         <code>[0, <i>size</i>-1]</code>
 *         </p>
 *         , where <i>size</i> is the size of the stream returned by the
 *         method <code>size()</code> or an value less than 0 when the stream
 *         is exhausted or was never provoked.
 */
public int index()
{
    if (streaming == null)
    {
	Log.error("This data is currently not streaming or stream of size \" + streaming.size + \" is exhausted.");
	return -1;
    }
    return streaming.index;
}

/**
 * Starts streaming the bytes that represent the entity.
 * 
 * @return itself
 */
public Data stream()
{
    // Restarting while a stream is still running is logged, and Log.error ends the process; a
    // stream of 0 bytes is exhausted at once.
    if (!isEmpty())
    {
	Log.error("This data is still streaming.");
    }
    streaming = new Streaming();
    // init() runs before index is set, so it must not call index().
    streaming.size = init();
    streaming.index = 0;
    return this;
}

/**
 * Indicates whether the stream is exhausted.
 * 
 * @return whether no further byte can be returned.
 */
public boolean isEmpty()
{
    // Exhausted and never-started streams both count as empty.
    return streaming == null || streaming.index >= streaming.size;
}

/**
 * Returns a byte in the stream of the entity represented by this field.
 * 
 * @return the next byte of the stream
 */
public byte getByte()
{
    if (streaming == null)
	Log.error("This data is currently not streaming or stream of size \" + streaming.size + \" is exhausted.");
    // next() is called while index still points at the byte to emit, and only then is index
    // advanced.
    byte b = next();
    // After the last byte the state is cleared, so a later size() or index() reports -1 and
    // stream() may be called again.
    if (++streaming.index == streaming.size)
    {
	streaming = null;
	clean();
    }
    return b;
}
}
