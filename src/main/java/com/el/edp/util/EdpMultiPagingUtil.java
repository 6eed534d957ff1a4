package com.el.edp.util;

import java.util.ArrayList;
import java.util.List;

import lombok.ToString;
import lombok.Value;

public abstract class EdpMultiPagingUtil {

  @Value(staticConstructor = "of")
  @ToString(includeFieldNames = false)
  public static class Spec {

    /**
     * Index into the counts array, then the limit and offset to use inside that list.
     */
    private final int index;

    private final int limit;

    private final int offset;
  }

  /**
   * Paging the given 'counts' for 'limit', 'offset' request.
   *
   * @param counts sizes of the lists to page over
   * @param limit  limit of request the slice
   * @param offset offset of request the slice
   * @return the specs that expect the same 'limit' and 'offset' API call
   */
  public static List<Spec> paging(final int[] counts, final int limit, final int offset) {
    final List<Spec> specs = new ArrayList<>();
    int countToSkip = offset;
    int countToCollect = limit;
    // Walks the lists in order until the limit is used up. Lists lying wholly inside the offset
    // are skipped. E.g. counts {3, 5}, limit 4, offset 2 gives (0, 1, 2) and (1, 3, 0).
    for (int i = 0, n = counts.length; i < n && countToCollect > 0; i += 1) {
      final int count = counts[i];
      int countToSlice = count - countToSkip;
      if (countToSlice > 0) {
        countToSlice = (countToSlice > countToCollect) ? countToCollect : countToSlice;
        specs.add(EdpMultiPagingUtil.Spec.of(i, countToSlice, countToSkip));
        // Only the first list that gets sliced takes an offset. Every later list starts at 0.
        countToSkip = 0;
        countToCollect -= countToSlice;
      } else {
        countToSkip -= count;
      }
    }
    return specs;
  }


}
