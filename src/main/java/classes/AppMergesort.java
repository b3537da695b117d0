/*
 * Sorts int arrays with a top-down merge sort that alternates between the array and a clone of it.
 * sort clones the input and calls doSort, which sorts each half from dst into src and then merges
 * src back into dst, so the result lands in the caller's array. While the depth is below maxLevel,
 * the first half of each split is started as a DoSortTask and joined in a finally block.
 */
package classes;

import java.util.Arrays;
import java.util.Random;

import rolez.annotation.Checked;
import rolez.checked.internal.Tasks;
import rolez.checked.lang.CheckedArray;
import rolez.checked.lang.CheckedSlice;
import rolez.checked.lang.Task;
import rolez.checked.lang.TaskSystem;

@Checked
public class AppMergesort extends rolez.checked.lang.Checked {
  /**
   * Depth below which doSort forks its first half; with 3, depths 0, 1 and 2 fork, so up to 8
   * branches are started.
   */
  public int maxLevel;

  public AppMergesort(long idBits) {
    this(3, idBits);
  }

  public AppMergesort(int maxLevel, long idBits) {
    rolez.checked.lang.Checked.checkLegalWrite(this, idBits).maxLevel = maxLevel;
  }

  private AppMergesort() {}

  /**
   * Fills 0..length-1 in order, then does a Fisher–Yates shuffle: each i from the end down to 1
   * swaps with a random index in [0, i], giving a permutation of 0..length-1.
   */
  public CheckedArray<int[]> shuffledInts(int length, Random rnd, long idBits) {
    CheckedArray<int[]> ret = new CheckedArray<int[]>(new int[length]);

    for (int i = 0; i < length; ++i)
      rolez.checked.lang.Checked.checkLegalWrite(ret, idBits).setInt(i, i);

    for (int i = length - 1; i > 0; --i) {
      int src = rnd.nextInt(i + 1);
      int tmp = rolez.checked.lang.Checked.checkLegalRead(ret, idBits).getInt(src);
      int value = ret.getInt(i);
      rolez.checked.lang.Checked.checkLegalWrite(ret, idBits).setInt(src, value);
      ret.setInt(i, tmp);
    }

    return ret;
  }

  public void sort(CheckedArray<int[]> arr, long idBits) {
    Tasks tasks = new Tasks();
    TaskSystem system = TaskSystem.getDefault();

    try {
      // The clone is a second buffer holding the same values; arr is passed as dst so the merged
      // output ends up in it.
      CheckedArray<int[]> tmp = arr.clone();
      int length = arr.arrayLength();

      if (false)
        tasks.addInline(system.start(this.$doSortTask(tmp, arr, 0, length, 0, false)));
      else
        doSort(tmp, arr, 0, length, 0, false, idBits);
    } finally {
      tasks.joinAll();
    }
  }

  /**
   * Requires src and dst to hold equal values over [from, to); sort sets this up by cloning, and
   * recursive calls keep it because sibling halves write disjoint ranges. That is why size 2
   * writes only when it swaps and size 1 writes nothing.
   */
  @rolez.annotation.Task
  public void doSort(CheckedSlice<int[]> src, CheckedSlice<int[]> dst, int from, int to, int depth, boolean toSrc, long idBits) {
    Tasks tasks = new Tasks();
    TaskSystem system = TaskSystem.getDefault();

    try {
      int size = to - from;
      if (size < 2)
        return;

      if (size == 2) {
        if (rolez.checked.lang.Checked.checkLegalRead(src, idBits).getInt(from) > src.getInt(from + 1)) {
          int second = src.getInt(from + 1);
          rolez.checked.lang.Checked.checkLegalWrite(dst, idBits).setInt(from, second);
          dst.setInt(from + 1, src.getInt(from));
        }
        return;
      }

      // mid rounds down: from 0, to 5 gives halves [0,2) and [2,5).
      int mid = (from + to) / 2;

      // The halves are sorted with src and dst swapped, then merged from src into dst
      if (depth < maxLevel) {
        CheckedSlice<int[]> dstHalf = dst.slice(from, mid);
        CheckedSlice<int[]> srcHalf = src.slice(from, mid);

        // The first half is started as a task and tracked in tasks; the second half runs inline on
        // this thread.
        if (true)
          tasks.addInline(system.start(this.$doSortTask(dstHalf, srcHalf, from, mid, depth + 1, true)));
        else
          doSort(dstHalf, srcHalf, from, mid, depth + 1, true, idBits);

        dstHalf = dst.slice(mid, to);
        srcHalf = src.slice(mid, to);

        if (false)
          tasks.addInline(system.start(this.$doSortTask(dstHalf, srcHalf, mid, to, depth + 1, false)));
        else
          doSort(dstHalf, srcHalf, mid, to, depth + 1, false, idBits);
      } else {
        if (false)
          tasks.addInline(system.start(this.$doSortTask(dst, src, from, mid, depth + 1, false)));
        else
          doSort(dst, src, from, mid, depth + 1, false, idBits);

        if (false)
          tasks.addInline(system.start(this.$doSortTask(dst, src, mid, to, depth + 1, false)));
        else
          doSort(dst, src, mid, to, depth + 1, false, idBits);
      }

      merge(src, dst, from, mid, to, idBits);
    } finally {
      tasks.joinAll();
    }
  }

  /**
   * Stable merge of src[from,mid) and src[mid,to) into dst[from,to); ties take the left value, and
   * the left run is used once the right is exhausted. Left 1,4 and right 2,3 give 1,2,3,4.
   */
  public void merge(CheckedSlice<int[]> src, CheckedSlice<int[]> dst, int from, int mid, int to, long idBits) {
    int iLeft = from;
    int iRight = mid;
    for (int i = from; i < to; ++i) {
      if (iLeft < mid && (iRight >= to || rolez.checked.lang.Checked.checkLegalRead(src, idBits).getInt(iLeft) <= src.getInt(iRight))) {
        int value = rolez.checked.lang.Checked.checkLegalRead(src, idBits).getInt(iLeft);
        rolez.checked.lang.Checked.checkLegalWrite(dst, idBits).setInt(i, value);
        iLeft++;
      } else {
        int value = rolez.checked.lang.Checked.checkLegalRead(src, idBits).getInt(iRight);
        rolez.checked.lang.Checked.checkLegalWrite(dst, idBits).setInt(i, value);
        iRight++;
      }
    }
  }

  /**
   * src and dst are declared read-write for the task, and this is declared pure.
   */
  public Task $doSortTask(CheckedSlice<int[]> src, CheckedSlice<int[]> dst, int from, int to, int depth, boolean toSrc) {
    return new DoSortTask(this, new Object[]{src, dst}, new Object[0], new Object[]{this}, src, dst, from, to, depth, toSrc);
  }

  Task $mainTask() {
    return new MainTask(this, new Object[]{this}, new Object[0], new Object[0]);
  }

  protected Iterable guardedRefs() {
    return Arrays.asList(new rolez.checked.lang.Checked[0]);
  }

  public static void main(String[] args) {
    TaskSystem.getDefault().run(new AppMergesort().$mainTask());
  }
}
