// Stand-in for the checked task runtime (the runtime can't be had), written from its callers.
package rolez.checked.lang;

import java.util.List;

/**
 * A view of a range of an array that keeps the array's indices. Guards go by slice objects: a
 * slice guards the slices it was cut from, so a task holding it also holds them.
 */
public class CheckedSlice<A> extends Checked {
  final A data;
  private final CheckedSlice<A> cutFrom;

  CheckedSlice(A data, CheckedSlice<A> cutFrom) {
    this.data = data;
    this.cutFrom = cutFrom;
  }

  public int getInt(int index) {
    return ((int[]) data)[index];
  }

  public void setInt(int index, int value) {
    ((int[]) data)[index] = value;
  }

  /** The view of [from, to); it still takes the array's indices. */
  public CheckedSlice<A> slice(int from, int to) {
    return new CheckedSlice<A>(data, this);
  }

  @Override
  protected Iterable guardedRefs() {
    return cutFrom == null ? List.of() : List.of(cutFrom);
  }
}
