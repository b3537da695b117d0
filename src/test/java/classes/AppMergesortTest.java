/*
 * Tests AppMergesort by running each check inside a task started through TaskSystem, so every call
 * gets the idBits of a running task. The tests cover what main prints, that shuffledInts gives a
 * permutation, that sort works for several maxLevel values and lengths, and that merge writes only
 * inside its range.
 */
package classes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Random;
import java.util.function.LongConsumer;

import org.junit.jupiter.api.Test;

import rolez.checked.lang.CheckedArray;
import rolez.checked.lang.Task;
import rolez.checked.lang.TaskSystem;

class AppMergesortTest {
  /** Runs body inside a task started with TaskSystem, as MainTask's calls run, with its idBits. */
  private static void inTask(LongConsumer body) {
    // The task guards no refs, and run waits for it. Task.get rethrows an Error from the body, so
    // a failed assertion still fails the test.
    TaskSystem.getDefault().run(new Task<Void>(new Object[0], new Object[0], new Object[0]) {
      protected Void runRolez() {
        body.accept(idBits());
        return null;
      }
    });
  }

  /**
   * Reads each element through getInt into a plain int[] that the assertions can compare.
   */
  private static int[] values(CheckedArray<int[]> arr) {
    int[] values = new int[arr.arrayLength()];
    for (int i = 0; i < values.length; ++i)
      values[i] = arr.getInt(i);
    return values;
  }

  @Test
  void mainSortsEveryRound() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush makes everything main prints reach the buffer; the finally block restores
    // System.out even if main throws.
    System.setOut(new PrintStream(printed, true));
    try {
      AppMergesort.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertEquals("NO ERROR FOUND!", printed.toString().strip());
  }

  @Test
  void shuffledIntsIsAPermutationOutOfOrder() {
    inTask(idBits -> {
      int[] values = values(new AppMergesort(idBits).shuffledInts(1000, new Random(1), idBits));
      int[] sorted = values.clone();
      Arrays.sort(sorted);
      for (int i = 0; i < sorted.length; ++i)
        assertEquals(i, sorted[i]);
      // Sorted equal to 0..999 proves a permutation; this check proves the fixed seed 1 did not
      // leave it in order.
      assertFalse(Arrays.equals(sorted, values));
    });
  }

  @Test
  void sortOrdersWithAndWithoutTasks() {
    inTask(idBits -> {
      for (int maxLevel : new int[] {0, 3, 8}) {
        AppMergesort mergesort = new AppMergesort(maxLevel, idBits);
        // Lengths 0, 1 and 2 are edge cases, and 100001 is large and odd; seeding Random with the
        // length makes each case repeatable.
        for (int length : new int[] {0, 1, 2, 100001}) {
          CheckedArray<int[]> arr = mergesort.shuffledInts(length, new Random(length), idBits);
          mergesort.sort(arr, idBits);
          int[] values = values(arr);
          for (int i = 0; i < length; ++i)
            assertEquals(i, values[i], "maxLevel " + maxLevel + ", length " + length);
        }
      }
    });
  }

  @Test
  void mergeIsStableAndKeepsToItsRange() {
    inTask(idBits -> {
      AppMergesort mergesort = new AppMergesort(idBits);
      CheckedArray<int[]> dst = new CheckedArray<int[]>(new int[4]);
      mergesort.merge(new CheckedArray<int[]>(new int[] {1, 4, 2, 3}), dst, 0, 2, 4, idBits);
      assertArrayEquals(new int[] {1, 2, 3, 4}, values(dst));

      dst = new CheckedArray<int[]>(new int[] {7, 7, 7, 7, 7, 7});
      // Runs [1,3) = {2,5} and [3,5) = {2,3} merge to 2,2,3,5 in dst[1..4]; dst[0] and dst[5] keep
      // 7.
      mergesort.merge(new CheckedArray<int[]>(new int[] {9, 2, 5, 2, 3, 9}), dst, 1, 3, 5, idBits);
      assertArrayEquals(new int[] {7, 2, 2, 3, 5, 7}, values(dst));
    });
  }
}
