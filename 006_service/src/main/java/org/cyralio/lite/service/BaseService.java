/*
 * Declares the generic data-service contract for one DTO type: lookups by id or query wrapper,
 * paging, counting, deletes, updates and inserts. The default chain factories pass proxyThis() to
 * the chain builders rather than this, so chained calls go back through whatever object
 * proxyThis() returns. The wrapper factories make fresh wrappers that callers fill in and then
 * pass to the query, count, delete and update methods.
 */
package org.cyralio.lite.service;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.cyralio.lite.common.data.result.ListPage;
import org.cyralio.lite.service.data.request.chain.ServiceDeleteChain;
import org.cyralio.lite.service.data.request.chain.ServiceQueryChain;
import org.cyralio.lite.service.data.request.chain.ServiceUpdateChain;
import org.cyralio.lite.service.data.request.wrapper.SQueryWrapper;
import org.cyralio.lite.service.data.request.wrapper.SUpdateWrapper;

/**
 * 服务基类.
 *
 * @param <DATA> DTO类型
 */
public interface BaseService<DATA> {

    /**
     * 查询操作链
     *
     * @return chain
     */
    default ServiceQueryChain<DATA> queryChain() {
        // Each call builds a new chain around the proxyThis() reference, not around the raw
        // instance.
        return ServiceQueryChain.of(this.proxyThis());
    }

    /**
     * 更新操作链
     *
     * @return chain
     */
    default ServiceUpdateChain<DATA> updateChain() {
        return ServiceUpdateChain.of(this.proxyThis());
    }

    /**
     * 删除操作链
     *
     * @return chain
     */
    default ServiceDeleteChain<DATA> deleteChain() {
        return ServiceDeleteChain.of(this.proxyThis());
    }

    /**
     * Every call returns a new wrapper, so conditions added to one never leak into another.
     */
    default SQueryWrapper<DATA> queryWrapper() {
        return new SQueryWrapper<>();
    }

    /**
     * The flag is handed to the new wrapper unchanged; what it does with empty values is decided
     * inside SQueryWrapper.
     */
    default SQueryWrapper<DATA> queryWrapper(boolean ignoreEmpty) {
        return new SQueryWrapper<DATA>().ignoreEmpty(ignoreEmpty);
    }

    default SUpdateWrapper<DATA> updateWrapper() {
        return new SUpdateWrapper<>();
    }

    /**
     * All three chain factories above depend on this reference; each implementation decides what
     * to return.
     */
    BaseService<DATA> proxyThis();

    Logger logger();

    DATA getCache(String id);

    DATA get(String id);

    List<DATA> getByIds(Collection<String> ids);

    DATA getOne(SQueryWrapper<DATA> wrapper);

    List<DATA> query(SQueryWrapper<DATA> wrapper);

    ListPage<DATA> pageQuery(SQueryWrapper<DATA> wrapper, Integer pageNum, Integer pageSize);

    int selectCount(SQueryWrapper<DATA> sQueryWrapper);

    boolean exists(SQueryWrapper<DATA> sQueryWrapper);

    boolean delete(String id);

    int delete(Collection<String> idCollection);

    int delete(SQueryWrapper<DATA> sQueryWrapper);

    boolean updateById(DATA data);

    int updateByIds(DATA data, Collection<String> idCollection);

    int update(DATA data, SQueryWrapper<DATA> sQueryWrapper);

    int update(SUpdateWrapper<DATA> sUpdateWrapper);

    DATA add(DATA data);

    int batchAdd(Collection<? extends DATA> dataList);

    int batchInsertSomeColumn(Collection<? extends DATA> dataList);

    void batchUpdate(Collection<? extends DATA> dataList);

    boolean addUpdate(DATA data);

    boolean upsert(DATA data);

    void batchAddUpdate(Collection<? extends DATA> dataList);

}
