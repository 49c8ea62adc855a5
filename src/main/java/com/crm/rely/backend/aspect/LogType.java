package com.crm.rely.backend.aspect;

/**
 * Actions of a log message: the record was inserted, updated or deleted; FIND holds its old values.
 */
public enum LogType {
    INSERT, UPDATE, DELETE, FIND
}
