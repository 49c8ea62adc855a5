package com.crm.log;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;

/**
 * Starts the audit-log service: it takes the log messages of queue LOG.NEW and saves them in sys_log.
 */
@SpringBootApplication
@EntityScan("com.crm.rely.backend.core.pojo.table")
public class LogApplication {

    public static void main(String[] args) {
        SpringApplication.run(LogApplication.class, args);
    }

}
