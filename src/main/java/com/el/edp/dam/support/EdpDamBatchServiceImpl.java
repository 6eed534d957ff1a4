/*
 * Feeds each item of an iterator to a callback, together with a mapper from a BATCH-mode MyBatis
 * session. It commits after every batchSize items and after the last one. The count returned
 * covers rows committed before any failure. Errors inside the loop are logged and rolled back
 * rather than thrown.
 */
package com.el.edp.dam.support;

import java.sql.Connection;
import java.util.Iterator;
import java.util.function.BiConsumer;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class EdpDamBatchServiceImpl implements EdpDamBatchService {

  private static final Logger log = LoggerFactory.getLogger(EdpDamBatchServiceImpl.class);

  private final SqlSessionFactory sessionFactory;

  @Override
  @SneakyThrows
  public <M, R> int runBatch(Iterator<R> dataSource, int batchSize, Class<M> mapperClass,
      BiConsumer<M, R> runPiece) {

    int committedCount = 0;

    SqlSession session = sessionFactory.openSession(ExecutorType.BATCH);
    // Pooled connections auto-commit, and the Spring-managed transaction then neither commits nor
    // rolls back: the batch turns auto-commit off and commits or rolls back the connection itself.
    Connection connection = session.getConnection();

    try {
      connection.setAutoCommit(false);
      M mapper = session.getMapper(mapperClass);

      log.info("[EDP-ORM] BATCH running...");

      // commit after every batchSize rows and once more after the last row
      for (int n = 1; dataSource.hasNext(); n++) {

        runPiece.accept(mapper, dataSource.next());

        // If batchSize is zero or below, n never equals it, so everything commits once after the
        // last item.
        if (n == batchSize || !dataSource.hasNext()) {

          session.commit();
          connection.commit();
          committedCount += n;
          log.info("[EDP-ORM] BATCH COMMITTED: {} rows", committedCount);
          session.clearCache();
          // n restarts at 0 and the loop's n++ makes it 1 for the next item. For example,
          // batchSize 2 over 5 items commits after items 2, 4 and 5, adding 2, 2 and 1.
          n = 0;
        }
      }

      log.info("[EDP-ORM] BATCH COMPLETED.");

    } catch (Throwable e) {
      log.error("[EDP-ORM] BATCH FAILED.", e);
      session.rollback();
      connection.rollback();
      // Items after the last commit are rolled back, so only earlier batches are counted.
      return committedCount;
    } finally {
      connection.setAutoCommit(true);
      session.close();
    }

    return committedCount;
  }
}
