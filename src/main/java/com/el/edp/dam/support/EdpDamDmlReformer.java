/*
 * Rewrites an SQL string for a mapper id. It resolves the statement's nested blocks from an
 * upper-cased copy, and the parser for each block's DML type records pins. It then rebuilds the
 * text from the original SQL, letting injectors write SQL at each pin. Per-call state lives in a
 * thread-local context, so getBuf, getMid and getSqlPart depend on reform having set it on the
 * same thread.
 */
package com.el.edp.dam.support;

import com.el.edp.dam.support.cursor.EdpDamDmlBlock;
import com.el.edp.dam.support.cursor.EdpDamSqlBlock;
import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;
import com.el.edp.dam.support.cursor.EdpDamSqlFragment;
import com.el.edp.dam.support.injector.EdpDamDmlPinInjector;
import com.el.edp.dam.support.parser.EdpDamDmlDeleteParser;
import com.el.edp.dam.support.parser.EdpDamDmlInsertParser;
import com.el.edp.dam.support.parser.EdpDamDmlParser;
import com.el.edp.dam.support.parser.EdpDamDmlSelectParser;
import com.el.edp.dam.support.parser.EdpDamDmlType;
import com.el.edp.dam.support.parser.EdpDamDmlUpdateParser;
import com.el.edp.dam.support.parser.EdpDamSqlBlockParser;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.concurrent.ThreadSafe;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
@RequiredArgsConstructor
public class EdpDamDmlReformer implements EdpDamSqlReformer, EdpDamSqlBuildContext {

  private static final Logger log = LoggerFactory.getLogger(EdpDamDmlReformer.class);

  /**
   * Holds one parser per DML type. A block whose type has no parser is left unparsed, but its
   * sub-blocks are still visited.
   */
  private static final Map<EdpDamDmlType, EdpDamSqlBlockParser> parsers = Stream.of(
      new EdpDamDmlSelectParser(),
      new EdpDamDmlUpdateParser(),
      new EdpDamDmlInsertParser(),
      new EdpDamDmlDeleteParser())
      .collect(Collectors.toMap(EdpDamDmlParser::getType, Function.identity()));

  private final List<EdpDamDmlPinInjector> injectors;

  /**
   * Holds the context of the reform running on this thread; reform sets it first and removes it
   * just before returning.
   */
  private ThreadLocal<EdpDamDmlReformContext> context = new ThreadLocal<>();

  private static Optional<EdpDamSqlBlockParser> getBlockParser(EdpDamDmlBlock block) {

    return Optional.ofNullable(parsers.get(block.getDmlType()));
  }

  public void enableDebug() {

    context.get().enableDebug();
  }

  @Override
  public String getMid() {

    return context.get().getMid();
  }

  @Override
  public StringBuilder getBuf() {

    return context.get().getBuf();
  }

  @Override
  public String getSqlPart(int base, int from, int to) {

    return context.get().getSqlPart(base, from, to);
  }

  @Override
  public String reform(String sql, String mid) {

    log.debug("[EDP-DAM] reform sql: {}", sql);

    context.set(EdpDamDmlReformContext.of(sql, mid));

    // Block positions come from the upper-cased copy but text is cut from the original SQL, so
    // both must keep the same length: each char is upper-cased alone, whatever the default locale.
    char[] upper = sql.toCharArray();
    for (int i = 0; i < upper.length; i++) {
      upper[i] = Character.toUpperCase(upper[i]);
    }
    EdpDamDmlBlock block = EdpDamDmlBlock.resolve(new String(upper));

    // The whole tree is parsed before any building starts, since the pins the parsers record
    // decide where injectors write.
    parseBlock(block);

    StringBuilder buf = getBuf();

    buf.setLength(0);

    buildBlock(block);

    context.remove();

    return buf.toString();
  }

  private void parseBlock(EdpDamDmlBlock block) {

    EdpDamSqlBlockCursor cursor = context.get().getCursor();

    getBlockParser(block).ifPresent(parser -> parser.parse(cursor.bind(block)));

    for (EdpDamSqlBlock sub : block.getSubBlocks()) {

      parseBlock((EdpDamDmlBlock) sub);
    }

    if (cursor.isDebug()) {

      if (block.rootBlock()) {

        block.debug("");
      }
    }
  }

  private void buildBlock(EdpDamSqlBlock block) {

    Iterator<EdpDamSqlFragment> fi = block.getFragments().iterator();

    // The iterator is advanced once for the opening fragment and once after each sub-block. So a
    // block with k sub-blocks must have k+1 fragments: one starting at the block's open position,
    // then one at each sub-block's close position.
    buildFlagment(block.getOpenAt(), fi.next());

    for (EdpDamSqlBlock sub : block.getSubBlocks()) {
      buildBlock(sub);
      buildFlagment(sub.getCloseAt(), fi.next());
    }
  }

  private void buildFlagment(int origin, EdpDamSqlFragment fragment) {

    StringBuilder buf = getBuf();

    int offset = 0;

    for (EdpDamDmlPin pin : fragment.getPins()) {

      // Pin positions are offsets within the fragment. Text up to each pin is copied, then the
      // injectors' output goes in. For example, origin 20 with a pin at 7 copies SQL characters 20
      // to 26, then injects.
      buf.append(getSqlPart(origin, offset, pin.getAt()));

      buildFlagmentPin(pin);

      offset = pin.getAt();
    }

    buf.append(getSqlPart(origin, offset, fragment.end()));
  }

  private void buildFlagmentPin(EdpDamDmlPin pin) {

    // Each non-null injector that supports the pin for the current mapper id writes into the
    // buffer, in list order.
    injectors.stream()
        .filter(injector -> injector != null && injector.supports(pin, getMid()))
        .forEach(injector -> injector.buildSql(this, pin));
  }
}
