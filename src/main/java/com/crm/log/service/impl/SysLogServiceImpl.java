/*
 * Receives change-log messages from the LOG.NEW JMS queue and stores one SysLogTable row per
 * logged record. getActiveMqLog parses the message text into a nested map (table name, then record
 * id, then action name, then JSON snapshot) and passes it to save. save calls handlerLog, copies
 * each resulting entity into a table object and writes the whole list through the repository
 * inside one transaction. handlerLog takes user, IP and time from the UPDATE, INSERT or DELETE
 * snapshot and pairs it with any FIND snapshot as before and after content. It also stamps every
 * row built in one call with the same serial, and getHead turns the action name into the stored
 * operation label.
 */
package com.crm.log.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.crm.log.dao.repository.SysLogRepository;
import com.crm.log.service.SysLogService;
import com.crm.rely.backend.aspect.LogType;
import com.crm.rely.backend.core.entity.system.log.SysLogEntity;
import com.crm.rely.backend.core.exception.ServiceException;
import com.crm.rely.backend.core.pojo.table.SysLogTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysLogServiceImpl implements SysLogService {

    Logger logger = LoggerFactory.getLogger(SysLogServiceImpl.class);

    @Autowired
    private SysLogRepository sysLogRepository;

    /**
     * 获取消息队列的消息（日志报文）
     *
     * @param msg 日志报文
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    @JmsListener(destination = "LOG.NEW")
    public void getActiveMqLog(String msg) throws Exception {
        // Logs the raw text before parsing, so a message that fails to parse still appears in the
        // log before the exception rolls the transaction back.
        logger.info(msg);
        //转换map
        // The cast is unchecked, so the declared key and value types are not verified at runtime.
        Map<String, Map<Long, Map<String, JSONObject>>> logMap = (Map<String, Map<Long, Map<String, JSONObject>>>) JSON.parseObject(msg, Object.class, Feature.DisableSpecialKeyDetect);
        //保存数据库
        save(logMap);
    }

    /**
     * 日志保存数据库
     *
     * @param logMap
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(Map<String, Map<Long, Map<String, JSONObject>>> logMap) throws ServiceException {
        // handlerLog returns null rather than an empty list when no record carries an UPDATE,
        // INSERT or DELETE action, which is why both null and size are checked.
        List<SysLogEntity> sysLogEntities = handlerLog(logMap);
        if (sysLogEntities != null && sysLogEntities.size() > 0) {
            List<SysLogTable> list = new ArrayList<>(sysLogEntities.size());
            for (SysLogEntity sysLogEntity : sysLogEntities) {
                SysLogTable sysLogTable = new SysLogTable();
                // Copies properties by matching name, so any SysLogTable property with no
                // counterpart in SysLogEntity keeps its default value.
                BeanUtils.copyProperties(sysLogEntity, sysLogTable);
                list.add(sysLogTable);
            }
            // All rows of one message are written in a single call inside the transaction, so an
            // exception here rolls back every row of that message.
            sysLogRepository.save(list);
        }
    }

    /**
     * 日志处理
     *
     * @param logMap 日志Map
     * @return 待保存的日志对象
     */
    public static List<SysLogEntity> handlerLog(Map<String, Map<Long, Map<String, JSONObject>>> logMap) throws ServiceException {

        List<SysLogEntity> listLog = new ArrayList<>();

        //生成json字符流水
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Random random = new Random();
        // The serial is the 14-digit timestamp followed by an unpadded random number from 0 to
        // 9998, so its length varies: a random 7 gives 15 characters and 9998 gives 18.
        String serial = sdf.format(new Date()) + random.nextInt(9999);

        for (Map.Entry<String, Map<Long, Map<String, JSONObject>>> tableEntry : logMap.entrySet()) {
            //拿到主表名
            String tableName = tableEntry.getKey();
            Map<Long, Map<String, JSONObject>> mainRecordMap = tableEntry.getValue();
            for (Map.Entry<Long, Map<String, JSONObject>> recordEntry : mainRecordMap.entrySet()) {
                //判断这条记录是否需要打印，根据有UPDATE,INSERT,DELETE属性进行判断
                Date addTime = null;
                String addIp = null;
                Long addUser = null;
                boolean isPrint = false;
                // Only the first UPDATE, INSERT or DELETE key in the map's iteration order
                // supplies time, IP and user; FIND and unrecognised keys are passed over, and a
                // record with none of the three is skipped below.
                for (Map.Entry<String, JSONObject> mapAction : recordEntry.getValue().entrySet()) {
                    if (LogType.UPDATE.name().equals(mapAction.getKey())) {
                        isPrint = true;
                        // Updates and deletes read the modify fields, while inserts read the add
                        // fields; a missing key leaves the value null.
                        addTime = mapAction.getValue().getTimestamp("modifyTime");
                        addIp = mapAction.getValue().getString("modifyIp");
                        addUser = mapAction.getValue().getLong("modifyUser");
                        break;
                    } else if (LogType.INSERT.name().equals(mapAction.getKey())) {
                        isPrint = true;
                        addTime = mapAction.getValue().getTimestamp("addTime");
                        addIp = mapAction.getValue().getString("addIp");
                        addUser = mapAction.getValue().getLong("addUser");
                        break;
                    } else if (LogType.DELETE.name().equals(mapAction.getKey())) {
                        isPrint = true;
                        addTime = mapAction.getValue().getTimestamp("modifyTime");
                        addIp = mapAction.getValue().getString("modifyIp");
                        addUser = mapAction.getValue().getLong("modifyUser");
                        //删除时若无修改时间则取当前时间
                        if (addTime == null) {
                            addTime = new Date();
                        }
                        break;
                    }
                }
                if (!isPrint) {
                    continue;
                }
                //保存的实体类
                SysLogEntity sysLogEntity = new SysLogEntity();
                sysLogEntity.setTableName(tableName);
                // The key is turned into text and then parsed, so this works whether the runtime
                // key is a Long or the String that JSON parsing produces; non-numeric text throws
                // NumberFormatException.
                sysLogEntity.setTableId(Long.parseLong(recordEntry.getKey() + ""));
                //新值
                JSONObject newMap = null;
                JSONObject oldMap = null;
                //准备序列化的类型以及map
                for (Map.Entry<String, JSONObject> action : recordEntry.getValue().entrySet()) {
                    if (LogType.FIND.name().equals(action.getKey())) {
                        oldMap = action.getValue();
                    } else {
                        sysLogEntity.setOperation(getHead(action.getKey()));
                        if (LogType.DELETE.name().equals(action.getKey())) {
                            newMap = null;
                        } else {
                            newMap = action.getValue();
                        }
                    }
                }
                Object obj = null;
                // A lone snapshot is stored as it is. When both snapshots exist, or neither does,
                // they are wrapped in a map, so an UPDATE with a FIND gives {"更新前": old, "更新后":
                // new}.
                if (newMap == null && oldMap != null) {
                    obj = oldMap;
                } else if (newMap != null && oldMap == null) {
                    obj = newMap;
                } else {
                    Map<String, Object> temp = new HashMap<>(2);
                    temp.put("更新前", oldMap);
                    temp.put("更新后", newMap);
                    obj = temp;
                }
                if (obj == null) {
                    break;
                }
                //转换json
                String content = JSON.toJSONString(obj, SerializerFeature.WriteDateUseDateFormat);
                sysLogEntity.setContent(content);
                //同一条的截取流水设为相同
                sysLogEntity.setSerial(serial);
                sysLogEntity.setAddUser(addUser);
                sysLogEntity.setAddTime(addTime);
                sysLogEntity.setAddIp(addIp);
                listLog.add(sysLogEntity);
            }
        }
        // Returns null for no rows, so callers must null-check rather than only test for
        // emptiness.
        if (listLog.size() > 0) {
            return listLog;
        } else {
            return null;
        }
    }

    /**
     * Maps an action name to its stored label; any other name gives the label 未知类型: instead of
     * throwing an exception.
     */
    private static String getHead(String action) {
        String head = "";
        if (LogType.DELETE.name().equals(action)) {
            head = "删除";
        } else if (LogType.UPDATE.name().equals(action)) {
            head = "修改";
        } else if (LogType.INSERT.name().equals(action)) {
            head = "添加";
        } else {
            head = "未知类型:";
        }
        return head;
    }

}
