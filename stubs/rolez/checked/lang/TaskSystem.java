// Stand-in for the checked task runtime (the runtime can't be had), written from its callers.
package rolez.checked.lang;

/**
 * Starts each task on a thread of its own. A running task has a bit of its own among the 64 of a
 * long; when none is free, the task runs at once on the starting thread under the starter's idBits.
 */
public class TaskSystem {
  private static final TaskSystem DEFAULT = new TaskSystem();
  private static final ThreadLocal<Long> currentIdBits = ThreadLocal.withInitial(() -> 0L);
  /** The bits of the running tasks; changed under Checked.lock. */
  private static long usedBits;

  public static TaskSystem getDefault() {
    return DEFAULT;
  }

  /** Guards the task's read-write refs, starts it and returns it. */
  public <V> Task<V> start(Task<V> task) {
    long parentIdBits = currentIdBits.get();
    long bit;
    synchronized (Checked.lock) {
      bit = Long.lowestOneBit(~usedBits);
      usedBits |= bit;
      task.idBits = parentIdBits | bit;
      Checked.guardAll(task.readWriteRefs, bit, true);
    }
    if (bit == 0) {
      task.execute(bit);
    } else {
      new Thread(() -> {
        currentIdBits.set(task.idBits);
        task.execute(bit);
      }).start();
    }
    return task;
  }

  /** Starts the task and waits for it. */
  public <V> V run(Task<V> task) {
    return start(task).get();
  }

  static void end(Task<?> task, long bit) {
    synchronized (Checked.lock) {
      Checked.guardAll(task.readWriteRefs, bit, false);
      usedBits &= ~bit;
      Checked.lock.notifyAll();
    }
  }

  /** Waits on monitor, which the caller holds, until it is notified. */
  static void await(Object monitor) {
    try {
      monitor.wait();
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }
}
