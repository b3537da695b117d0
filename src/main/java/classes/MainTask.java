/*
 * Runs five rounds with maxLevel 1 to 5. Each round sorts three shuffled arrays of 6,000,000 ints,
 * timing the sorts with a StopWatch. It then checks that every index holds its own value, and
 * prints whether any mismatch was seen.
 */
package classes;

import java.util.Random;

import rolez.checked.lang.Checked;
import rolez.checked.lang.CheckedArray;
import rolez.checked.lang.Task;
import rolez.checked.util.StopWatch;

class MainTask extends Task {
  final AppMergesort mergesort;

  MainTask(AppMergesort mergesort, Object[] readWriteRefs, Object[] readOnlyRefs, Object[] pureRefs) {
    super(readWriteRefs, readOnlyRefs, pureRefs);
    this.mergesort = mergesort;
  }

  protected Void runRolez() {
    long idBits = idBits();
    boolean errorFound = false;

    for (int i = 1; i <= 5; ++i) {
      AppMergesort mergesort = new AppMergesort(i, idBits);

      CheckedArray<int[]> arr1 = mergesort.shuffledInts(6000000, new Random(), idBits);
      CheckedArray<int[]> arr2 = mergesort.shuffledInts(6000000, new Random(), idBits);
      CheckedArray<int[]> arr3 = mergesort.shuffledInts(6000000, new Random(), idBits);

      StopWatch watch = new StopWatch();
      watch.go();

      mergesort.sort(arr1, idBits);
      mergesort.sort(arr2, idBits);
      mergesort.sort(arr3, idBits);

      // The arrays are permutations of 0..n-1, so sorted means each value equals its index. A
      // mismatch stops only this round's check.
      for (int j = 0; j < arr1.arrayLength(); ++j) {
        if (Checked.checkLegalRead(arr1, idBits).getInt(j) != j
            || Checked.checkLegalRead(arr2, idBits).getInt(j) != j
            || Checked.checkLegalRead(arr3, idBits).getInt(j) != j) {
          System.out.println("ERROR!");
          errorFound = true;
          break;
        }
      }
    }

    if (!errorFound)
      System.out.println("NO ERROR FOUND!");

    return null;
  }
}
