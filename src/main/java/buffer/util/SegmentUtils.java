/*
 * Finds which segment of an okio SegmentedByteString holds a byte offset, by binary search over
 * the segment directory.
 */
package buffer.util;

import okio.SegmentedByteString;

import kotlin.jvm.internal.Intrinsics;

public final class SegmentUtils {
    /**
     * Binary search over the sorted range fromIndex to toIndex-1. A miss returns
     * -(insertionPoint+1); for example, searching for 8 in {3,7,10} returns -3.
     */
    public static final int binarySearchInts(int[] $this$binarySearch, int element, int fromIndex, int toIndex) {
    Intrinsics.checkParameterIsNotNull($this$binarySearch, "$this$binarySearch");
    int low = fromIndex;
    int high = toIndex - 1;

    while (low <= high) {
      int mid = (low + high) >>>1;
      int midVal = $this$binarySearch[mid];
      if (midVal < element) {
        low = mid + 1;
        continue;
      } else if (midVal > element) {
        high = mid - 1;
        continue;
      } else {
        return mid; // key found
      }
    }
    return -(low + 1); // key not found
  }

    public static final int segmentIndexFor(SegmentedByteString $this$segment, int pos) {
    Intrinsics.checkParameterIsNotNull($this$segment, "$this$segment");
    // The search key pos+1 finds the first segment whose end lies past pos. With ends {3,7,10},
    // pos 6 finds index 1, and pos 7 misses with -3, which ~ turns into 2.
    int indexOrInsertionPoint = binarySearchInts($this$segment.getDirectory$okio(), pos + 1, 0, $this$segment.getSegments$okio().length);
    return indexOrInsertionPoint < 0 ? ~indexOrInsertionPoint : indexOrInsertionPoint;
  }
}
