/*
 * Converts Java primitives, arrays of them and strings to byte streams for Data, and back again.
 * The static block helpers split a value into bytes, least significant byte first, and rebuild a
 * value by ORing one byte at a time into a running value. Float and double go through their raw
 * IEEE bit patterns. Each nested class reports its byte count from init, and next returns byte
 * index() while Data.stream and Data.getByte advance the index. build reads the bytes back in the
 * same order.
 */
package cbge.data;

import java.util.Iterator;

/**
 * <h2>Field Serialisation of primitive types.</h2> 
 * <p>The name "Primitive" can be misleading. As there is a "primitive"-DField in 
 * every primitive Java type. However "primitive" in this case is referring to the fact 
 * that the maximum nesting for a single field is 1. Fields holding multiple other 
 * fields ar named [type of elements in the Field]Array. </p>
 *
 */
public class DPrimitives
{
    /**
     * Byte i counts from the least significant end: for (short)0x1234, i=0 gives 0x34 and i=1
     * gives 0x12. The cast keeps only the low 8 bits of the shifted value, so >>> versus >> makes
     * no difference here.
     */
    public static byte block (short value, int i) {return (byte)(value >>> (i*8));}
    public static byte block (int value, int i) {return (byte)(value >>> (i*8));}
    public static byte block (long value, int i) {return (byte)(value >>> (i*8));}
    public static byte block (float value, int i) 
    {
	return (byte)(Float.floatToIntBits (value) >>> (i*8));
    }
    public static byte block (double value, int i) 
    {
	return (byte)(Double.doubleToLongBits (value) >>> (i*8));
    }
    
    /**
     * Takes bit j of the byte and moves it to bit i*8+j of the result. The byte is sign-extended
     * to int before >>>, but for j from 0 to 7 the & 0x01 still yields the original bit j.
     */
    private static int bit (byte block, int i,int j)
    {
	    return  (((block >>> j) & 0x01	)<< (i*8+j));
    }
    // shifted as long so that bytes 4 to 7 reach the upper half
    private static long bitL (byte block, int i,int j)
    {
	    return  (((long)((block >>> j) & 0x01	))<< (i*8+j));
    }
    /**
     * ORs the byte into position i and never clears bits. The caller must start from 0, or from a
     * value whose bits at that position are still zero. Example: 0 with (byte)0x34 at i=0, then
     * 0x12 at i=1, gives 0x1234.
     */
    public static short block (short value, byte block, int i)
    {
	for (int j = 0; j<8; j++)
	{
       		value |= bit(block, i,j);
	}
	return value;
    }
    public static int block (int value, byte block, int i)
    {
	for (int j = 0; j<8; j++)
	{
       		value |= bit(block, i,j);
	}
	return value;
    }
    public static long block (long value, byte block, int i)
    {
	for (int j = 0; j<8; j++)
	{
       		value |= bitL(block, i,j);
	}
	return value;
    }
    /**
     * Works on the int bit pattern, so a float started at 0 (bits all zero) rebuilds exactly, even
     * for NaN or negative values.
     */
    public static float block (float value ,byte block, int i) 
    {
        return Float.intBitsToFloat(block (Float.floatToIntBits(value),block,
	i));
    }
    public static double block (double value ,byte block, int i) 
    {
        return Double.longBitsToDouble(block (Double.doubleToLongBits(value),block ,i));
    }
    
    public static class DByte extends Data
    {
	public byte v;
	public DByte (byte value) {v=value;}
	public DByte () {}
	protected int init ()
	{
	    return 1;
	}
	/**
	 * Data.getByte calls next once per stream index, so the single byte is returned once and the
	 * stream ends.
	 */
	protected byte next ()
	{
	    return v;
	}
	/**
	 * Always reads exactly one byte, whatever size says.
	 */
	public void build(Iterator<Byte> stream, int size)
	{
	    v=stream.next ();
	}
    }
    public static class DShort extends Data
    {
	public short v;
	public DShort (short value) {v=value;}
	public DShort () {}
	protected int init ()
	{
	    return 2;
	}
	/**
	 * index() runs 0 and then 1, so the low byte is written first, matching the order build
	 * expects.
	 */
	protected byte next ()
	{
	    return block(v,index ());
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    // Reset is needed because block only ORs bits in, and any earlier value would mix with the
	    // new bytes.
	    v = 0;
	    for (int i=0; i<size;i++)
	    {
		v = block (v , stream.next (), i);
	    }
	}
    }
    public static class DInt extends Data
    {
	public int v;
	public DInt (int value) {v=value;}
	public DInt () {}
	protected int init ()
	{
	    return 4;
	}
	protected byte next ()
	{
	    return block(v,index ());
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    v = 0;
	    for (int i=0; i<size;i++)
	    {
		v = block (v , stream.next (), i);
	    }
	}
    }
    public static class DLong extends Data
    {
	public long v;
	public DLong (long value) {v=value;}
	public DLong () {}
	protected int init ()
	{
	    return 8;
	}
	protected byte next ()
	{
	    return block(v,index ());
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    v = 0;
	    for (int i=0; i<size;i++)
	    {
		v = block (v , stream.next (), i);
	    }
	}
    }
    public static class DFloat extends Data
    {
	public float v;
	public DFloat (float value) {v=value;}
	public DFloat () {}
	protected int init ()
	{
	    return 4;
	}
	protected byte next ()
	{
	    return block(v,index ());
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    // 0f has an all-zero bit pattern, so ORing in the bytes rebuilds the streamed bits.
	    v = 0;
	    for (int i=0; i<size;i++)
	    {
		v = block (v , stream.next (), i);
	    }
	}
    }
    public static class DDouble extends Data
    {
	public double v;
	public DDouble (double value) {v=value;}
	public DDouble () {}
	protected int init ()
	{
	    return 8;
	}
	protected byte next ()
	{
	    return block(v,index ());
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    v = 0;
	    for (int i=0; i<size;i++)
	    {
		v = block (v , stream.next (), i);
	    }
	}
    }
    
    public static class DByteArray extends Data
    {
	private byte[] value;
	public byte[] v (){return value;}
	public int length () {return value.length;}
	public DByteArray (int length) {value = new byte[length];}
	/**
	 * Keeps the given array itself, so changes made through v() show up in later streams.
	 */
	public DByteArray (byte[] array) {value = array;}
	public DByteArray () {}
	protected int init ()
	{
	    return 1*value.length;
	}
	protected byte next ()
	{
	    return value[index()];
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    // An array of the right length is reused and overwritten in place. Otherwise a new one is
	    // allocated, which covers a DByteArray made with the no-argument constructor.
	    if (value == null || value.length != size)
	    {
		value = new byte[size];
	    }
	    for (int i=0; i<size;i++)
	    {
		value[i] = stream.next ();
	    }
	}
    }
    public static class DShortArray extends Data
    {
	private short[] value;
	public short[] v (){return value;}
	public int length () {return value.length;}
	public DShortArray (int length) {value = new short[length];}
	public DShortArray (short[] array) {value = array;}
	public DShortArray () {}
	protected int init ()
	{
	    return 2*value.length;
	}
	protected byte next ()
	{
	    // Stream index 3 maps to element 1, byte 1 (its high byte). Each element's bytes are
	    // emitted low byte first before moving to the next element.
	    return block(value[index()/2],index ()%2);
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    // The element count is size/2, so a size of 6 restores three shorts.
	    if (value == null || value.length != size/2)
	    {
		value = new short[size/2];
	    }
	    for (int i=0; i<size/2;i++)
	    {
		// Clearing each element first matters when the array is reused, because block only ORs
		// bits in.
		value[i] = 0;
		for (int j=0; j<2;j++)
		{
		    value[i] = block (value[i] , stream.next (), j);
		}
	    }
	}
    }
    public static class DIntArray extends Data
    {
	private int[] value;
	public int[] v (){return value;}
	public int length () {return value.length;}
	public DIntArray (int length) {value = new int[length];}
	public DIntArray (int[] array) {value = array;}
	public DIntArray () {}
	protected int init ()
	{
	    return 4*value.length;
	}
	protected byte next ()
	{
	    // With 4 bytes per element, index 6 is element 1, byte 2.
	    return block(value[index()/4],index ()%4);
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    if (value == null || value.length != size/4)
	    {
		value = new int[size/4];
	    }
	    for (int i=0; i<size/4;i++)
	    {
		value[i] = 0;
		for (int j=0; j<4;j++)
		{
		    value[i] = block (value[i] , stream.next (), j);
		}
	    }
	}
    }
    public static class DLongArray extends Data
    {
	private long[] value;
	public long[] v (){return value;}
	public int length () {return value.length;}
	public DLongArray (int length) {value = new long[length];}
	public DLongArray (long[] array) {value = array;}
	public DLongArray () {}
	protected int init ()
	{
	    return 8*value.length;
	}
	protected byte next ()
	{
	    // With 8 bytes per element, stream index 17 is element 2, byte 1.
	    return block(value[index()/8],index ()%8);
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    if (value == null || value.length != size/8)
	    {
		value = new long[size/8];
	    }
	    for (int i=0; i<size/8;i++)
	    {
		value[i] = 0;
		for (int j=0; j<8;j++)
		{
		    value[i] = block (value[i] , stream.next (), j);
		}
	    }
	}
    }
    public static class DFloatArray extends Data
    {
	private float[] value;
	public float[] v (){return value;}
	public int length () {return value.length;}
	public DFloatArray (int length) {value = new float[length];}
	public DFloatArray (float[] array) {value = array;}
	public DFloatArray () {}
	protected int init ()
	{
	    return 4*value.length;
	}
	protected byte next ()
	{
	    return block(value[index()/4],index ()%4);
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    if (value == null || value.length != size/4)
	    {
		value = new float[size/4];
	    }
	    for (int i=0; i<size/4;i++)
	    {
		// Setting 0 gives an all-zero bit pattern before the four bytes of element i are ORed in,
		// least significant first.
		value[i] = 0;
		for (int j=0; j<4;j++)
		{
		    value[i] = block (value[i] , stream.next (), j);
		}
	    }
	}
    }
    public static class DDoubleArray extends Data
    {
	private double[] value;
	public double[] v (){return value;}
	public int length () {return value.length;}
	public DDoubleArray (int length) {value = new double[length];}
	public DDoubleArray (double[] array) {value = array;}
	public DDoubleArray () {}
	protected int init ()
	{
	    return 8*value.length;
	}
	protected byte next ()
	{
	    // Each double is streamed as its 8-byte IEEE pattern, index()/8 choosing the element and
	    // index()%8 the byte.
	    return block(value[index()/8],index ()%8);
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    if (value == null || value.length != size/8)
	    {
		value = new double[size/8];
	    }
	    for (int i=0; i<size/8;i++)
	    {
		// Zeroing is needed because a reused array still holds old bit patterns.
		value[i] = 0;
		for (int j=0; j<8;j++)
		{
		    value[i] = block (value[i] , stream.next (), j);
		}
	    }
	}
    }    
    
    public static class DString extends Data
    {
	private String value;
	/**
	 * Holds the encoded form only while streaming, so next can index it without re-encoding each
	 * time.
	 */
	private byte[] bytes;
	
	public String v () {return value;}
	public DString (String value) {this.value = value;}
	public DString () {}
	protected int init ()
	{
	    // Encodes with the platform default charset. The length of the encoding, not the character
	    // count, becomes the stream size.
	    bytes = value.getBytes();
	    return bytes.length;
	}
	protected byte next ()
	{
	    return bytes[index()];
	}
	/**
	 * Data.getByte calls this after the last byte, dropping the cached encoding until the next
	 * stream call.
	 */
	protected void clean ()
	{
	    bytes = null;
	}
	public void build(Iterator<Byte> stream, int size)
	{
	    // This local array shadows the field, so the cached encoding is left untouched while the
	    // string is rebuilt.
	    byte[] bytes = new byte[size];
	    for (int i=0; i<size;i++) {bytes[i] = stream.next ();}
	    // Decodes with the platform default charset, the same one init encodes with.
	    value = new String (bytes);
	}
    }    
}
