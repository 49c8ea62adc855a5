package com.crm.rely.backend.dao.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Base of the repositories, keyed by a Long id.
 */
@NoRepositoryBean
public interface BaseRepository<T> extends JpaRepository<T, Long> {

    /**
     * 批量保存
     */
    default <S extends T> List<S> save(Iterable<S> entities) {
        return saveAll(entities);
    }

}
