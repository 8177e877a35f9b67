/*
 * Round-trips the DObject tree through its byte form. bytes() drains a value's stream byte by
 * byte, and build() reads those bytes back from an iterator given their count. The first test
 * covers every primitive and array type, lists, fixed arrays, empty containers, a nested object, a
 * 240-character name and a non-ASCII string. The second builds into an object that already holds
 * members.
 */
package cbge.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import cbge.data.DPrimitives.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataTest {
	
	private static List<Byte> bytes(Data data) {
		List<Byte> bytes = new ArrayList<>();
		int size = data.stream().size();
		for(int i = 0; i < size; i++) bytes.add(data.getByte());
		return bytes;
	}
	
	@Test
	void objectStreamsAndBuildsBackWithSameValuesAndTypes() {
		String longName = "member".repeat(40);
		float[] floats = new float[100];
		// Values run from -7 upward in steps of 0.5, ending at 42.5.
		for(int i = 0; i < floats.length; i++) floats[i] = i * 0.5f - 7;
		DObject object = new DObject()
				.add("byte", new DByte((byte)-5)).add("short", new DShort((short)-300)).add("int", new DInt(70000))
				.add("long", new DLong(-(1L << 40))).add("float", new DFloat(1.5f)).add("double", new DDouble(-2.25))
				.add("string", new DString("Grüße")).add("empty", new DString(""))
				.add(longName, new DFloatArray(floats))
				.add("bytes", new DByteArray(new byte[] {1, -128, 127})).add("shorts", new DShortArray(new short[] {-1, 4000}))
				.add("ints", new DIntArray(new int[] {1, -2, 1 << 30})).add("longs", new DLongArray(new long[] {Long.MIN_VALUE, 3}))
				.add("doubles", new DDoubleArray(new double[] {Math.PI, -0.0}))
				.add("list", new DList<DString>().add(new DString("a")).add(new DString("bc")))
				.add("array", new DArray<DInt>(2).put(0, new DInt(8)).put(1, new DInt(-9)))
				.add("no list", new DList<DInt>()).add("no array", new DArray<DInt>(0))
				.add("nested", new DObject().add("inner", new DLong(42)));
		
		List<Byte> bytes = bytes(object);
		DObject back = new DObject();
		// The byte count is passed along with the iterator.
		back.build(bytes.iterator(), bytes.size());
		
		// Comparing content() checks the whole structure; the typed gets below also confirm that
		// each member came back as its original class.
		assertEquals(object.content(), back.content());
		assertEquals(-5, back.<DByte>get("byte").v);
		assertEquals(-300, back.<DShort>get("short").v);
		assertEquals(70000, back.<DInt>get("int").v);
		assertEquals(-(1L << 40), back.<DLong>get("long").v);
		assertEquals(1.5f, back.<DFloat>get("float").v);
		assertEquals(-2.25, back.<DDouble>get("double").v);
		assertEquals("Grüße", back.<DString>get("string").v());
		assertArrayEquals(floats, back.<DFloatArray>get(longName).v());
		assertArrayEquals(new byte[] {1, -128, 127}, back.<DByteArray>get("bytes").v());
		assertArrayEquals(new short[] {-1, 4000}, back.<DShortArray>get("shorts").v());
		assertArrayEquals(new int[] {1, -2, 1 << 30}, back.<DIntArray>get("ints").v());
		assertArrayEquals(new long[] {Long.MIN_VALUE, 3}, back.<DLongArray>get("longs").v());
		// JUnit compares doubles by their bit patterns here, so -0.0 must keep its sign.
		assertArrayEquals(new double[] {Math.PI, -0.0}, back.<DDoubleArray>get("doubles").v());
		DList<DString> list = back.get("list");
		assertEquals(2, list.length());
		assertEquals("bc", list.get(1).v());
		DArray<DInt> array = back.get("array");
		assertEquals(-9, array.get(1).v);
		assertEquals(42, back.<DObject>get("nested").<DLong>get("inner").v);
		// Empty lists and zero-length arrays must also survive the round trip.
		assertEquals(0, back.<DList<DInt>>get("no list").length());
		assertEquals(0, back.<DArray<DInt>>get("no array").length());
		// the stream can be started again once it is exhausted, and what was built streams the same
		assertEquals(bytes, bytes(object));
		assertEquals(bytes, bytes(back));
	}
	
	@Test
	void buildingIntoExistingDataRebuildsMembersInPlaceAndDropsSurplusListEntries() {
		// The source has an int and a one-entry list; the target has the same names with different
		// contents plus a member the source lacks.
		DObject source = new DObject().add("n", new DInt(7)).add("list", new DList<DInt>().add(new DInt(1)));
		DInt kept = new DInt(0);
		DList<DInt> list = new DList<DInt>().add(new DInt(5)).add(new DInt(6)).add(new DInt(7));
		DObject target = new DObject().add("n", kept).add("list", list).add("other", new DString("stays"));
		
		List<Byte> bytes = bytes(source);
		target.build(bytes.iterator(), bytes.size());
		
		// Existing members are updated in place, not replaced, so outside references such as kept
		// see the new value.
		assertSame(kept, target.get("n"));
		assertEquals(7, kept.v);
		assertSame(list, target.get("list"));
		// The target list had three entries; entries beyond the source's one are dropped.
		assertEquals(1, list.length());
		assertEquals(1, list.get(0).v);
		// Members missing from the stream are left untouched.
		assertEquals("stays", target.<DString>get("other").v());
	}
	
}
