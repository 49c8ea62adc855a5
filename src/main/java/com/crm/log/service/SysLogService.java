/*
 * Contract for storing a parsed change-log map, keyed by table name, record id and action name, to
 * the database.
 */
package com.crm.log.service;

import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.exception.ServiceException;

import java.util.Map;

public interface SysLogService {

    /**
     * 日志保存数据库
     */
    void save(Map<String, Map<Long, Map<String, JSONObject>>> logMap) throws ServiceException;

}
