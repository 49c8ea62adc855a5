/*
 * JPA entity for one row of sys_log. Each row records one changed record of a log message: the
 * tests read content back as JSON and find operation labels such as 修改, 添加 and 删除.
 */
package com.crm.rely.backend.core.pojo.table;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Row of the sys_log table.
 */
@Entity
@Table(name = "sys_log")
public class SysLogTable {

    /**
     * The database's identity column fills this in on insert, so new rows are saved with it left
     * null.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String tableName;
    private Long tableId;
    private String operation;
    /**
     * Mapped as a large object so that long JSON content, such as an update's before and after
     * values, is not limited to an ordinary column length.
     */
    @Lob
    private String content;
    /**
     * All rows written from one message share the same serial, as the first test checks.
     */
    private String serial;
    private String addIp;
    private Long addUser;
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
