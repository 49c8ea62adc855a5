package com.crm.rely.backend.core.exception;

/**
 * Checked exception of the service layer.
 */
public class ServiceException extends Exception {
}
