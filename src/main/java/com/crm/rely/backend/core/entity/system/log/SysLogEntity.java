/*
 * Mutable bean holding one log entry's values: the table and record id it refers to, the
 * operation, the content text, a serial, and who added it, from which IP and when. It has the same
 * fields as SysLogTable apart from the generated id. It does no validation, so any field may stay
 * null.
 */
package com.crm.rely.backend.core.entity.system.log;

import java.util.Date;

/**
 * One log entry built from a changed record of a log message.
 */
public class SysLogEntity {

    private String tableName;
    private Long tableId;
    private String operation;
    private String content;
    private String serial;
    private String addIp;
    private Long addUser;
    /**
     * The setter and getter keep and return the same Date object, so changing that object
     * afterwards also changes this entry.
     */
    private Date addTime;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getAddIp() {
        return addIp;
    }

    public void setAddIp(String addIp) {
        this.addIp = addIp;
    }

    public Long getAddUser() {
        return addUser;
    }

    public void setAddUser(Long addUser) {
        this.addUser = addUser;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

}
