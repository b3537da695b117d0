// Stand-in for the checked task runtime (the runtime can't be had), written from its callers.
package rolez.checked.lang;

import java.util.List;

/**
 * An object that running tasks can hold. guardBits has the bits of the running tasks that hold it;
 * a task may use it once every holder is that task or one of its ancestors.
 */
public class Checked {
  /** Guards change and waiters wait under this lock. */
  static final Object lock = new Object();

  volatile long guardBits;

  public static <T extends Checked> T checkLegalRead(T obj, long idBits) {
    return checkLegal(obj, idBits);
  }

  public static <T extends Checked> T checkLegalWrite(T obj, long idBits) {
    return checkLegal(obj, idBits);
  }

  private static <T extends Checked> T checkLegal(T obj, long idBits) {
    // The common case, where nothing stops the caller, takes no lock.
    if ((obj.guardBits & ~idBits) != 0) {
      synchronized (lock) {
        while ((obj.guardBits & ~idBits) != 0)
          TaskSystem.await(lock);
      }
    }
    return obj;
  }

  /** The objects that are guarded together with this one. */
  protected Iterable guardedRefs() {
    return List.of();
  }

  /** Sets (on) or clears the given task bit here and on the guarded refs; called under lock. */
  void guard(long bit, boolean on) {
    guardBits = on ? guardBits | bit : guardBits & ~bit;
    guardAll(guardedRefs(), bit, on);
  }

  /** guard on each checked object among refs; called under lock. */
  static void guardAll(Iterable<?> refs, long bit, boolean on) {
    for (Object ref : refs)
      if (ref instanceof Checked)
        ((Checked) ref).guard(bit, on);
  }
}
