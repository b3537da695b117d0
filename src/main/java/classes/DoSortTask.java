/*
 * Runs one forked half of the merge sort as a Rolez task, with the same steps as
 * AppMergesort.doSort but reading its range and depth from fields. It gets idBits from the task
 * itself and calls back into the shared AppMergesort for inline halves, merging and further forks.
 * Tasks it starts are joined in its finally block.
 */
package classes;

import rolez.checked.internal.Tasks;
import rolez.checked.lang.Checked;
import rolez.checked.lang.CheckedSlice;
import rolez.checked.lang.Task;
import rolez.checked.lang.TaskSystem;

class DoSortTask extends Task {
  final AppMergesort mergesort;
  private final CheckedSlice<int[]> src;
  private final CheckedSlice<int[]> dst;
  private final int from;
  private final int to;
  private final int depth;
  private final boolean toSrc;

  /**
   * readWriteRefs, readOnlyRefs and pureRefs go to the Task constructor; the other arguments fix
   * the range, buffers and depth this task sorts.
   */
  DoSortTask(AppMergesort mergesort, Object[] readWriteRefs, Object[] readOnlyRefs, Object[] pureRefs,
      CheckedSlice<int[]> src, CheckedSlice<int[]> dst,
      int from, int to, int depth, boolean toSrc) {
    super(readWriteRefs, readOnlyRefs, pureRefs);
    this.mergesort = mergesort;
    this.src = src;
    this.dst = dst;
    this.from = from;
    this.to = to;
    this.depth = depth;
    this.toSrc = toSrc;
  }

  protected Void runRolez() {
    Tasks tasks = new Tasks();
    TaskSystem system = TaskSystem.getDefault();

    try {
      // This task's own idBits are used for every access check in its subtree, both inline calls
      // and merging.
      long idBits = idBits();

      int size = to - from;
      if (size < 2)
        return null;

      if (size == 2) {
        if (Checked.checkLegalRead(src, idBits).getInt(from) > src.getInt(from + 1)) {
          int second = src.getInt(from + 1);
          Checked.checkLegalWrite(dst, idBits).setInt(from, second);
          dst.setInt(from + 1, src.getInt(from));
        }
        return null;
      }

      int mid = (from + to) / 2;

      // Depth is compared with maxLevel of the shared instance, so a task forked at depth 2 with
      // maxLevel 3 still forks once more.
      if (depth < mergesort.maxLevel) {
        CheckedSlice<int[]> dstHalf = dst.slice(from, mid);
        CheckedSlice<int[]> srcHalf = src.slice(from, mid);

        if (true)
          tasks.addInline(system.start(mergesort.$doSortTask(dstHalf, srcHalf, from, mid, depth + 1, true)));
        else
          mergesort.doSort(dstHalf, srcHalf, from, mid, depth + 1, true, idBits);

        dstHalf = dst.slice(mid, to);
        srcHalf = src.slice(mid, to);

        if (false)
          tasks.addInline(system.start(mergesort.$doSortTask(dstHalf, srcHalf, mid, to, depth + 1, false)));
        else
          mergesort.doSort(dstHalf, srcHalf, mid, to, depth + 1, false, idBits);
      } else {
        if (false)
          tasks.addInline(system.start(mergesort.$doSortTask(dst, src, from, mid, depth + 1, false)));
        else
          mergesort.doSort(dst, src, from, mid, depth + 1, false, idBits);

        if (false)
          tasks.addInline(system.start(mergesort.$doSortTask(dst, src, mid, to, depth + 1, false)));
        else
          mergesort.doSort(dst, src, mid, to, depth + 1, false, idBits);
      }

      mergesort.merge(src, dst, from, mid, to, idBits);
    } finally {
      tasks.joinAll();
    }
    return null;
  }
}
