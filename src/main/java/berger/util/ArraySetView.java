package berger.util;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * A Set implemented via a sorted array of unique elements, 
 * that can be treated like a TreeSet
 * Not modifyiable! For creation of immutable sorted sets
 * from arrays.
 * Elements are compared by their natural ordering, so they
 * must implement Comparable.
 */
public class ArraySetView<T> extends AbstractSet<T> implements SortedSet<T> {
	/**
	 * The view covers elem[begin..end) of a shared array that is never copied here, so later
	 * writes to the array show through every view built on it.
	 */
	final T[] elem;
	final int begin;
	final int end;
	
	// always null: elements are compared by their natural ordering
	// (object must be Comparable)
	Comparator<? super T> comp = null;

	/**
	 * Creates an instance that is a view of the entire array
	 * WARNING: This does NOT copy the elements or sort them!  This should
	 * only be used if you know that the array is sorted!
	 */
	public ArraySetView(T[] elements) {
		elem=elements;
		begin=0; end=elements.length;
	}
	/* creates a view of the entire array, optionally copying
	 * and/or sorting it first
	 */
	public ArraySetView(T[] elements, boolean copy, boolean sort) {
		// Without copy, sorting rearranges the caller's own array in place; with a null
		// comparator, Arrays.sort uses natural ordering.
		elem=copy?elements.clone():elements;
		if (sort) Arrays.sort(elem, comp);
		begin=0; end=elements.length;
	}
	
	/**
	 * Creates an instance that is a "view" of a subset of the super set
	 * @param elements the superset
	 * @param from starting index (inclusive)
	 * @param to ending index (exclusive)
	 */
	public ArraySetView(T[] elements, int from, int to) {
		this.elem=elements;
		this.begin=from; this.end=to;
	}

	
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			int i=begin;
			public boolean hasNext() { if (i<end) return true;
				else return false;
			}
			public T next() { if (i<end) return elem[i++];
				else throw new NoSuchElementException();
			}
			public void remove() {
				throw new UnsupportedOperationException();
			}

		};
	}
	
	public int size() {
		// An empty view has begin == end. A from/to pair clamped by headIndex and tailIndex never
		// gives a negative size.
		return end-begin;
	}
	
	// interface SortedSet

	public Comparator<? super T> comparator() {
		return comp;
	}

	public T first() {
		if (end==begin) 
			throw new NoSuchElementException();
		else 
			return elem[begin];
	}

	public T last() {
		if (end==begin)
			throw new NoSuchElementException();
		else
			return elem[end-1];
	}

	public SortedSet<T> headSet(T toElement) {
		return new ArraySetView<T>(elem, begin, headIndex(toElement));
	}

	public SortedSet<T> subSet(T fromElement, T toElement) {
		int from=tailIndex(fromElement), to=headIndex(toElement);
		if (from>to) throw new IllegalArgumentException("fromElement > toElement");
		return new ArraySetView<T>(elem, from, to);
	}

	public SortedSet<T> tailSet(T fromElement) {
		return new ArraySetView<T>(elem, tailIndex(fromElement), end);
	}

	/**
	 * Searches the whole backing array, then clamps the insertion point into [begin, end]. With
	 * the demo array, "d" is absent and gives -4, so the index is 3 and "g" is the first excluded
	 * element.
	 */
	private int headIndex(T toElement) {
		int index=Arrays.binarySearch(elem,toElement,comp);
		if (index<0) index=-index-1;
		if (index<begin) index=begin;
		if (index>end) index=end;
		return index;
	}
	/**
	 * Same search as headIndex, but the returned index is inclusive. A found element starts the
	 * tail; an absent one starts at its insertion point.
	 */
	private int tailIndex(T fromElement) {
		int index=Arrays.binarySearch(elem,fromElement,comp);
		if (index<0) index=-index-1;
		if (index<begin) index=begin;
		if (index>end) index=end;
		return index;
	}
	
	
	// methods that aren't supported
	public boolean add(T e) {
		throw new UnsupportedOperationException();
	}
	public boolean addAll(Collection<? extends T> c) {
		throw new UnsupportedOperationException();
	}
	public void clear() {
		throw new UnsupportedOperationException();
	}

	
	// these CAN be done easily
	@SuppressWarnings("unchecked")public boolean contains(Object o) {
		// The search spans the whole array, so a match outside [begin, end) counts as absent.
		// Negative results are always below begin.
		int i= Arrays.binarySearch(elem, (T)o, comp);
		if (i>=begin && i<end) return true;
		else return false;
	}

	public boolean containsAll(Collection<?> c) {
		Iterator iterator=c.iterator();
		Object o;
		while(iterator.hasNext()) {
			o=iterator.next();
			if (!contains(o)) return false;
		}
		return true;
	}
	
	public boolean isEmpty() {
		if (begin==end) return true;
		else return false;
	}

	public boolean remove(Object o) {
		throw new UnsupportedOperationException();
	}
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}
	

	/**
	 * returns the index of o in the view
	 * @return index i (relative to the view) if found in superset and in view;
	 * -1 if found before the view, -end-1+begin if found after the view; otherwise
	 * for N=insertion point of o in the superset:
	 * 		if (N<=begin) return -1
	 * 		if (N>=end) return -end-1+begin
	 * 		else return -N-1+begin
	 */
	public int indexOf(T o) {
		// With the demo's subSet("d","t") view (begin 3, end 8): "h" gives 1, "j" has insertion
		// point 6 and gives -4, "a" gives -1, and "z" gives -6.
		int i= Arrays.binarySearch(elem, o, comp);
		
		if (i>=0) {
			if (i<begin) return -1;
			if (i >= end) return -end-1+begin;
			else return i-begin;
		} else {
			i=-i-1; // i is now the insertion point in the superset;
				// clamp it to the bounds of the view
			if (i<=begin) return -1;
			if (i >= end) return -end-1+begin;
			else return -i-1+begin;
		}
	}
	
	/**
	 * Demo of views on a sorted array, including nested subSet and indexOf results relative to the
	 * view.
	 */
	public static void main(String[] argv) {
		String[] arr= {"a","b","c","g","h","i","r","s","t","x","y","z"};
		ArraySetView<String> a1=new ArraySetView<String>(arr);
		System.out.println(a1);
		System.out.println(a1.subSet("b","t"));
		System.out.println(a1.subSet("c","t"));
		System.out.println(a1.subSet("d","t"));
		System.out.println(a1.subSet("b","u"));
		System.out.println(a1.subSet("d","t").subSet("a","z"));
		System.out.println(a1.subSet("d","t").containsAll(a1));
		System.out.println(a1.containsAll(a1.subSet("d","t")));
		System.out.println(a1.subSet("d","t"));
		System.out.println(((ArraySetView<String>)a1.subSet("d","t")).indexOf("a"));
		System.out.println(((ArraySetView<String>)a1.subSet("d","t")).indexOf("c"));
		System.out.println(((ArraySetView<String>)a1.subSet("d","t")).indexOf("d"));
		System.out.println(((ArraySetView<String>)a1.subSet("d","t")).indexOf("g"));
		System.out.println(((ArraySetView<String>)a1.subSet("d","t")).indexOf("h"));
		System.out.println(((ArraySetView<String>)a1.subSet("d","t")).indexOf("j"));
		System.out.println(((ArraySetView<String>)a1.subSet("d","t")).indexOf("s"));
		System.out.println(((ArraySetView<String>)a1.subSet("d","t")).indexOf("t"));
		System.out.println(((ArraySetView<String>)a1.subSet("d","t")).indexOf("u"));
		System.out.println(((ArraySetView<String>)a1.subSet("d","t")).indexOf("z"));
	}
}
