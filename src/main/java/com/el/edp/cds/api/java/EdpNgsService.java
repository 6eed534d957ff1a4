package com.el.edp.cds.api.java;

import com.el.edp.cds.support.ngs.model.EdpNgsSeqDef;

import java.util.Collection;
import java.util.List;

/**
 * 发号服务。
 *
 */
public interface EdpNgsService {

  /**
   * 获取发号器清单。
   *
   * @return 发号器清单。
   */
  Collection<EdpNgsSeqDef> getSeqDefs();

  /**
   * 申请一个号码。
   *
   * @param seqName 号码序列号定义名。
   * @param input 输入的参数。
   * @return 申请到的号码。
   */
  String nextSeq(final String seqName, final Object input);

  /**
   * 批量申请一组号码。
   *
   * @param seqName 号码序列号定义名。
   * @param count 申请的数量。
   * @param input 输入的参数。
   * @return 申请到的号码。
   */
  List<String> nextSeqs(final String seqName, final int count, final Object input);
}
