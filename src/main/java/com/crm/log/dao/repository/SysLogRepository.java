/*
 * Spring repository for SysLogTable rows; the log service hands it whole lists to save.
 */
package com.crm.log.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysLogTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface SysLogRepository extends BaseRepository<SysLogTable> {
}
