/*
 * Gives BaseMapper's generic CRUD over AsyncTaskEntity rows and adds no queries of its own.
 */
package org.cyralio.lite.sdk.asynctask.domain.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.cyralio.lite.sdk.asynctask.domain.entity.AsyncTaskEntity;

public interface AsyncTaskMapper extends BaseMapper<AsyncTaskEntity> {
}
