/*
 * Runs mapper calls over an iterator in committed batches and returns the committed row count.
 */
package com.el.edp.dam.support;

import java.util.Iterator;
import java.util.function.BiConsumer;

public interface EdpDamBatchService {

  <M, R> int runBatch(Iterator<R> dataSource, int batchSize, Class<M> mapperClass,
      BiConsumer<M, R> runPiece);
}
