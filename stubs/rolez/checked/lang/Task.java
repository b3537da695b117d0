// Stand-in for the checked task runtime (the runtime can't be had), written from its callers.
package rolez.checked.lang;

import java.util.Arrays;
import java.util.List;

/**
 * A unit of work that TaskSystem runs. Its read-write refs are guarded while it runs; read-only
 * refs are not used by the callers, and pure refs are never guarded.
 */
public abstract class Task<V> {
  final List<Object> readWriteRefs;
  long idBits;
  private boolean done;
  private V result;
  private Throwable error;

  public Task(Object[] readWriteRefs, Object[] readOnlyRefs, Object[] pureRefs) {
    this.readWriteRefs = Arrays.asList(readWriteRefs);
  }

  protected abstract V runRolez();

  /** This task's own bit plus the idBits of the task that started it. */
  public long idBits() {
    return idBits;
  }

  /** Runs the task, then frees its bit and guards and wakes whoever waits for them or for it. */
  void execute(long bit) {
    try {
      result = runRolez();
    } catch (RuntimeException | Error e) {
      error = e;
    } finally {
      TaskSystem.end(this, bit);
      synchronized (this) {
        done = true;
        notifyAll();
      }
    }
  }

  /** Waits for the task's end and gives its result, or throws what it threw. */
  public synchronized V get() {
    while (!done)
      TaskSystem.await(this);
    if (error instanceof Error)
      throw (Error) error;
    if (error != null)
      throw (RuntimeException) error;
    return result;
  }
}
