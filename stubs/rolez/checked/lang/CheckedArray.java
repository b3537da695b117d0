// Stand-in for the checked task runtime (the runtime can't be had), written from its callers.
package rolez.checked.lang;

/** A whole array: the slice that all its slices are cut from. */
public class CheckedArray<A> extends CheckedSlice<A> {
  public CheckedArray(A data) {
    super(data, null);
  }

  public int arrayLength() {
    return ((int[]) data).length;
  }

  /** A CheckedArray over a copy of the array. */
  @Override
  @SuppressWarnings("unchecked")
  public CheckedArray<A> clone() {
    return new CheckedArray<A>((A) ((int[]) data).clone());
  }
}
