/*
 * Integration tests of the audit-log path. One test posts a JSON message on LOG.NEW, polls sys_log
 * until the asynchronous consumer has written its rows, and checks how each action maps to a row.
 * The other test calls the service and its static handlerLog directly. The database is shared
 * between runs, so rows are picked out by fresh record ids.
 */
package com.crm.log.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.log.dao.repository.SysLogRepository;
import com.crm.log.service.SysLogService;
import com.crm.rely.backend.core.pojo.table.SysLogTable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jms.core.JmsTemplate;

/**
 * Runs against the MariaDB and ActiveMQ that services.sh starts.
 */
@SpringBootTest
class SysLogServiceImplTest {

    @Autowired
    private JmsTemplate jmsTemplate;

    @Autowired
    private SysLogRepository sysLogRepository;

    @Autowired
    private SysLogService sysLogService;

    @Test
    void messageOnQueueIsSavedAsOneRowPerChangedRecord() throws Exception {
        // Ten times the clock in ms leaves room for id to id+3 without overlapping a later run: at
        // 1000 ms the ids are 10000 to 10003, and at 1001 ms they start at 10010.
        long id = System.currentTimeMillis() * 10;
        // The message is nested as table, then record id, then action, then field values. Record
        // id+2 has only FIND, so it must produce no row.
        jmsTemplate.convertAndSend("LOG.NEW", """
                {"crm_customer": {
                  "%d": {"FIND": {"name": "Old"}, "UPDATE": {"name": "New", "modifyUser": 7,
                         "modifyIp": "127.0.0.7", "modifyTime": "2026-12-01 10:00:00"}},
                  "%d": {"INSERT": {"name": "Added", "addUser": 8, "addIp": "127.0.0.8",
                         "addTime": "2026-12-01 11:00:00"}},
                  "%d": {"FIND": {"name": "Seen"}}},
                 "crm_contact": {
                  "%d": {"FIND": {"name": "Gone"}, "DELETE": {"modifyUser": 9, "modifyIp": "127.0.0.9"}}}}
                """.formatted(id, id + 1, id + 2, id + 3));
        Set<Long> ids = Set.of(id, id + 1, id + 2, id + 3);
        Map<Long, SysLogTable> rows = new HashMap<>();
        // Polls every 100 ms for up to about 30 s and stops once three matching rows exist.
        for (int i = 0; i < 300 && rows.size() < 3; i++) {
            Thread.sleep(100);
            // toMap throws IllegalStateException on a repeated tableId, so a duplicate row fails
            // the test.
            rows = sysLogRepository.findAll().stream().filter(row -> ids.contains(row.getTableId()))
                    .collect(Collectors.toMap(SysLogTable::getTableId, Function.identity()));
        }
        assertEquals(Set.of(id, id + 1, id + 3), rows.keySet());

        SysLogTable update = rows.get(id);
        assertEquals("crm_customer", update.getTableName());
        assertEquals("修改", update.getOperation());
        JSONObject content = JSON.parseObject(update.getContent());
        // An UPDATE row nests the FIND values under 更新前 and the UPDATE values under 更新后.
        assertEquals("Old", content.getJSONObject("更新前").getString("name"));
        assertEquals("New", content.getJSONObject("更新后").getString("name"));
        // For UPDATE and DELETE, the add user and IP are taken from modifyUser and modifyIp.
        assertEquals(7L, update.getAddUser());
        assertEquals("127.0.0.7", update.getAddIp());
        assertNotNull(update.getAddTime());

        SysLogTable insert = rows.get(id + 1);
        assertEquals("添加", insert.getOperation());
        // An INSERT row's content is the INSERT values themselves, not nested.
        assertEquals("Added", JSON.parseObject(insert.getContent()).getString("name"));
        assertEquals(8L, insert.getAddUser());
        assertEquals("127.0.0.8", insert.getAddIp());

        SysLogTable delete = rows.get(id + 3);
        assertEquals("crm_contact", delete.getTableName());
        assertEquals("删除", delete.getOperation());
        // A DELETE row's content is the FIND values. Comparing parsed objects ignores key order
        // and spacing.
        assertEquals(JSON.parseObject("{\"name\": \"Gone\"}"), JSON.parseObject(delete.getContent()));
        assertEquals(9L, delete.getAddUser());
        assertEquals("127.0.0.9", delete.getAddIp());
        assertNotNull(delete.getAddTime());

        assertEquals(1, rows.values().stream().map(SysLogTable::getSerial).distinct().count());
    }

    @Test
    @SuppressWarnings("unchecked")
    void recordsWithoutChangeOrWithBadIdsAreNotSaved() throws Exception {
        long before = sysLogRepository.count();
        // A FIND-only record is no change, so the count must not move. This assumes no other
        // writer is active at the same time.
        sysLogService.save((Map) JSON.parseObject("{\"crm_customer\": {\"1\": {\"FIND\": {\"name\": \"Seen\"}}}}"));
        assertEquals(before, sysLogRepository.count());

        // An empty message yields null.
        assertNull(SysLogServiceImpl.handlerLog(Map.of()));

        // Record ids must parse as numbers, so the key x1 makes handlerLog throw
        // NumberFormatException.
        Map badId = JSON.parseObject("{\"crm_customer\": {\"x1\": {\"INSERT\": {\"name\": \"Added\"}}}}");
        assertThrows(NumberFormatException.class, () -> SysLogServiceImpl.handlerLog(badId));
    }

}
