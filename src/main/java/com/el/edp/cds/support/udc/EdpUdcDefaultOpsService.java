/*
 * Admin operations on UDC definitions and values, reading through EdpUdcMapper and writing through
 * EdpUdcOpsMapper. Each write publishes an EdpUdcSourceChangeEvent that carries the definition
 * code. EdpUdcDefaultSourceLoader handles the event by evicting the cached values under that code,
 * so later reads load fresh rows.
 */
package com.el.edp.cds.support.udc;

import com.el.core.domain.PagingResult;
import com.el.edp.cds.api.java.EdpUdcOpsQuery;
import com.el.edp.cds.api.java.EdpUdcOpsService;
import com.el.edp.cds.api.java.EdpUdcValPayload;
import com.el.edp.cds.api.java.event.EdpUdcSourceChangeEvent;
import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.cds.spi.java.udc.EdpUdcItem;
import com.el.edp.cds.support.udc.mapper.EdpUdcMapper;
import com.el.edp.cds.support.udc.mapper.EdpUdcOpsMapper;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcDef;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcVal;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@RequiredArgsConstructor
public class EdpUdcDefaultOpsService implements EdpUdcOpsService {

    private static final Logger log = LoggerFactory.getLogger(EdpUdcDefaultOpsService.class);

    private final ApplicationEventPublisher eventPublisher;

    private final EdpUdcMapper udcMapper;

    private final EdpUdcOpsMapper udcOpsMapper;

    @Override
    public PagingResult<? extends EdpCdsDef> findUdcDefs(EdpUdcOpsQuery query) {
        List<EdpUdcDef> rows = udcOpsMapper.findUdcDefs(query);
        // The total is read from the query after the find, not counted from rows.
        return PagingResult.of(rows, query.getTotal());
    }

    @Override
    @Transactional
    public void saveUdcName(EdpCdsDef udcDef) {
        udcOpsMapper.updateUdcDefName(udcDef);
        // The event carries the definition code, which is the key the loader's cache uses.
        eventPublisher.publishEvent(new EdpUdcSourceChangeEvent(udcDef.getCode()));
    }

    @Override
    public List<? extends EdpUdcItem> loadUdcVals(String udcDefId) {
        // Reads straight from the mapper, without the edp.udc cache the loader uses.
        return udcMapper.getUdcVals(udcDefId);
    }

    @Override
    @Transactional
    public void saveUdcVals(String udcDefId, List<EdpUdcValPayload> udcVals) {
        // An empty list returns before the delete, so it never clears a definition's values and
        // publishes no event.
        if (udcVals.isEmpty()) {
            return;
        }

        // Values are replaced as a whole: all rows of the definition are deleted, then the
        // payloads are inserted in list order.
        this.udcOpsMapper.deleteUdcVals(udcDefId);
        // Sequence numbers start at 1 and follow list position, so three payloads get 1, 2 and 3.
        int udcSeq = 0;
        for (EdpUdcValPayload udcVal : udcVals) {
            udcOpsMapper.addUdcVal(EdpUdcVal.of(udcVal, udcDefId, ++udcSeq));
        }

        // Evicts the cached values after the commit, so that a read before it cannot cache the old ones again.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            // afterCommit runs only if the transaction commits; on a rollback no event is sent and
            // the cached values stay.
            @Override
            public void afterCommit() {
                eventPublisher.publishEvent(new EdpUdcSourceChangeEvent(udcDefId));
            }
        });
    }
}
