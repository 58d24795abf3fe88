/*
 * Implements the generic single-table service methods on top of one MyBatis-Plus mapper. Reads and
 * deletes by id short-circuit on empty input before any query runs. Wrapper-based calls resolve
 * each property to a column through TableMetaData, looked up by entityType, and fail on an unknown
 * property. Every write copies DATA to an ENTITY and passes it through EntityFillHandler:
 * insertFill for inserts, updateFill for updates. The insert path copies the stored entity back
 * onto the caller's object. The batch methods loop over the single-row methods under
 * @Transactional, except batchInsertSomeColumn, which sends one statement through its own
 * SqlSession.
 */
package org.cyralio.lite.service;

import com.baomidou.mybatisplus.core.conditions.AbstractWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionUtils;
import org.slf4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.cyralio.lite.common.data.result.ListPage;
import org.cyralio.lite.common.util.BeanUtil;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.common.util.NumUtil;
import org.cyralio.lite.common.util.ObjUtil;
import org.cyralio.lite.common.util.PropertyUtil;
import org.cyralio.lite.service.cache.CacheHelper;
import org.cyralio.lite.service.data.request.wrapper.PropCondition;
import org.cyralio.lite.service.data.request.wrapper.SQueryWrapper;
import org.cyralio.lite.service.data.request.wrapper.SUpdateWrapper;
import org.cyralio.lite.service.data.request.wrapper.UpdateField;
import org.cyralio.lite.service.tablemeta.TableMetaData;
import org.cyralio.lite.service.tablemeta.TableMetaDataManager;
import org.cyralio.lite.spring.SpringBean;
import org.cyralio.lite.spring.SpringUtil;
import org.cyralio.lite.util.ErrUtil;

/**
 * BaseService 的实现基类: DTO(DATA) 与实体(ENTITY) 按属性名互转, SQueryWrapper/SUpdateWrapper 经
 * TableMetaData(属性 -> 列) 转为 MyBatis-Plus 的 wrapper, 值都以参数传入.
 *
 * @param <DATA>   DTO类型
 * @param <ENTITY> 实体类型
 * @param <M>      实体的 mapper
 */
public abstract class BaseServiceImpl<DATA, ENTITY, M extends BaseMapper<ENTITY>> extends LogBean
        implements BaseService<DATA>, BeanFactoryAware, BeanNameAware {

    /**
     * Static, so it is shared by every subclass; getCache asks it for the CacheHelper bean on each
     * call.
     */
    private static final SpringBean<CacheHelper> CACHE_HELPER_BEAN = SpringBean.of(CacheHelper.class);

    @Autowired
    protected M baseMapper;

    protected final Class<DATA> dataType;
    protected final Class<ENTITY> entityType;
    private final Class<?> mapperType;

    private BeanFactory beanFactory;
    private String beanName;

    @SuppressWarnings("unchecked")
    protected BaseServiceImpl() {
        // Indexes 0, 1 and 2 follow the order of BaseServiceImpl's type parameters DATA, ENTITY
        // and M, resolved against the concrete subclass.
        this.dataType = (Class<DATA>) SpringUtil.getGenericType(getClass(), BaseServiceImpl.class, 0);
        this.entityType = (Class<ENTITY>) SpringUtil.getGenericType(getClass(), BaseServiceImpl.class, 1);
        this.mapperType = SpringUtil.getGenericType(getClass(), BaseServiceImpl.class, 2);
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    @Override
    public void setBeanName(String name) {
        this.beanName = name;
    }

    /**
     * The bean of this name in the container is the Spring proxy (when there is one), so calls
     * through it keep @Transactional; outside a container it is this object.
     */
    @Override
    @SuppressWarnings("unchecked")
    public BaseService<DATA> proxyThis() {
        return beanFactory == null ? this : (BaseService<DATA>) beanFactory.getBean(beanName);
    }

    @Override
    public Logger logger() {
        return log;
    }

    protected TableMetaData tableMetaData() {
        // Looked up on every call by the entity class rather than kept in a field.
        return TableMetaDataManager.get(entityType);
    }

    /**
     * 经容器中的 CacheHelper bean 缓存, key 为 CACHE:表名:id
     */
    @Override
    public DATA getCache(String id) {
        // The table name in the key keeps equal ids of different tables apart. On a miss the
        // helper calls get(id), as the cache test shows with its own loader.
        return CACHE_HELPER_BEAN.get().get("CACHE:" + tableMetaData().tableName() + ":" + id, id, this::get);
    }

    @Override
    public DATA get(String id) {
        // A null or empty id returns null without touching the database.
        return StringUtils.isEmpty(id) ? null : BeanUtil.toBean(baseMapper.selectById(id), dataType);
    }

    @Override
    public List<DATA> getByIds(Collection<String> ids) {
        // An empty or null collection returns an empty list without running a query.
        return CollUtil.isEmpty(ids) ? Collections.emptyList() : BeanUtil.copyToList(baseMapper.selectByIds(ids), dataType);
    }

    /**
     * The first row from the wrapper's offset on (one row is read).
     */
    @Override
    public DATA getOne(SQueryWrapper<DATA> wrapper) {
        // Size 1 at the wrapper's offset: with offset 40 the 41st matching row is read, and a null
        // offset becomes OFFSET 0 in toSelectWrapper.
        List<ENTITY> list = baseMapper.selectList(toSelectWrapper(wrapper, wrapper.getLimitOffset(), 1));
        return list.isEmpty() ? null : BeanUtil.toBean(list.get(0), dataType);
    }

    @Override
    public List<DATA> query(SQueryWrapper<DATA> wrapper) {
        // A null size adds no LIMIT, and then the offset is ignored as well.
        return BeanUtil.copyToList(baseMapper.selectList(toSelectWrapper(wrapper, wrapper.getLimitOffset(), wrapper.getLimitSize())), dataType);
    }

    /**
     * Page numbers start at 1 (null or below counts as 1); a null or non-positive page size reads
     * every row as one page. The wrapper's own limit is not used.
     */
    @Override
    public ListPage<DATA> pageQuery(SQueryWrapper<DATA> wrapper, Integer pageNum, Integer pageSize) {
        if (!NumUtil.gtZero(pageSize)) {
            return ListPage.of(BeanUtil.copyToList(baseMapper.selectList(toSelectWrapper(wrapper, null, null)), dataType));
        }
        int pageNumber = NumUtil.gtZero(pageNum) ? pageNum : 1;
        // Page 3 with size 20 gives offset (3 - 1) * 20 = 40.
        int offset = (pageNumber - 1) * pageSize;
        // The count uses only the conditions, with no select list, order, limit or lock.
        int totalCount = selectCount(wrapper);
        // The row query is skipped when the page starts at or past the end: with 40 rows, page 3
        // of size 20 has offset 40, so the list is empty.
        List<ENTITY> list = totalCount > offset ? baseMapper.selectList(toSelectWrapper(wrapper, offset, pageSize)) : Collections.emptyList();
        return ListPage.of(BeanUtil.copyToList(list, dataType), pageNumber, pageSize, totalCount);
    }

    @Override
    public int selectCount(SQueryWrapper<DATA> sQueryWrapper) {
        // The mapper's long count is narrowed to int.
        return baseMapper.selectCount(toQueryWrapper(sQueryWrapper, tableMetaData())).intValue();
    }

    @Override
    public boolean exists(SQueryWrapper<DATA> sQueryWrapper) {
        return baseMapper.exists(toQueryWrapper(sQueryWrapper, tableMetaData()));
    }

    @Override
    public boolean delete(String id) {
        // An empty id returns false with no statement sent.
        return StringUtils.isNotEmpty(id) && baseMapper.deleteById(id) > 0;
    }

    @Override
    public int delete(Collection<String> idCollection) {
        // Returns 0 for a null or empty collection, so no delete with an empty id list is issued.
        return CollUtil.isEmpty(idCollection) ? 0 : baseMapper.deleteByIds(idCollection);
    }

    @Override
    public int delete(SQueryWrapper<DATA> sQueryWrapper) {
        // Only the wrapper's conditions are used; its select, order, limit and lock play no part
        // here.
        return baseMapper.delete(toQueryWrapper(sQueryWrapper, tableMetaData()));
    }

    /**
     * Null properties of the DTO are left as they are (MyBatis-Plus updates non-null fields).
     */
    @Override
    public boolean updateById(DATA data) {
        return baseMapper.updateById(toUpdateEntity(data)) > 0;
    }

    @Override
    public int updateByIds(DATA data, Collection<String> idCollection) {
        if (CollUtil.isEmpty(idCollection)) {
            return 0;
        }
        // Returns early on an empty collection, so no IN with no ids is built. Rows are matched on
        // the key column named by the table metadata.
        return baseMapper.update(toUpdateEntity(data), new QueryWrapper<ENTITY>().in(tableMetaData().keyColumnName(), idCollection));
    }

    @Override
    public int update(DATA data, SQueryWrapper<DATA> sQueryWrapper) {
        // The same non-null field rule as updateById applies, but rows are matched by the
        // wrapper's conditions.
        return baseMapper.update(toUpdateEntity(data), toQueryWrapper(sQueryWrapper, tableMetaData()));
    }

    /**
     * The wrapper's fields are set as its UpdateMode says; the audit fields come from updateFill.
     */
    @Override
    public int update(SUpdateWrapper<DATA> sUpdateWrapper) {
        TableMetaData tableMetaData = tableMetaData();
        UpdateWrapper<ENTITY> updateWrapper = new UpdateWrapper<>();
        // Conditions are added before the SET clauses. Each update field's property is resolved to
        // a column, and an unknown property fails before any SQL runs.
        addConditions(updateWrapper, sUpdateWrapper.getConditions(), tableMetaData);
        for (Map.Entry<String, UpdateField> entry : CollUtil.entries(sUpdateWrapper.getUpdateFields())) {
            addUpdateField(updateWrapper, column(tableMetaData, entry.getKey()), entry.getValue());
        }
        // A blank entity carries only what updateFill sets, so the mapper adds those audit columns
        // to SET next to the wrapper's own clauses.
        ENTITY entity = tableMetaData.newInstance();
        EntityFillHandler.updateFill(entity);
        return baseMapper.update(entity, updateWrapper);
    }

    /**
     * The stored row (key, audit fields, tenant) is copied back onto data, which is returned.
     */
    @Override
    public DATA add(DATA data) {
        // The null key leaves whatever key generation applies.
        insert(data, null);
        return data;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int batchAdd(Collection<? extends DATA> dataList) {
        // A null list gives 0. @Transactional only takes effect when this method is reached
        // through the Spring proxy, not by a direct call on this object.
        int count = 0;
        if (dataList != null) {
            for (DATA data : dataList) {
                count += insert(data, null);
            }
        }
        return count;
    }

    /**
     * One multi-row INSERT of every column through the insertBatchSomeColumn statement that the
     * starter injects into each mapper; unset properties get their type defaults.
     */
    @Override
    public int batchInsertSomeColumn(Collection<? extends DATA> dataList) {
        // An empty result (for example from a null or empty input) returns 0 before any session is
        // opened.
        List<ENTITY> entityList = EntityFillHandler.toInsertEntities(dataList, tableMetaData(), entityType);
        if (entityList.isEmpty()) {
            return 0;
        }
        // The session comes from the entity's SqlSessionFactory. SqlSessionUtils.closeSqlSession
        // only releases a session bound to a running Spring transaction and closes it otherwise.
        SqlSession sqlSession = SqlHelper.sqlSession(entityType);
        try {
            // The statement id is the mapper interface's fully qualified name plus
            // ".insertBatchSomeColumn".
            return sqlSession.insert(mapperType.getName() + ".insertBatchSomeColumn", entityList);
        } finally {
            SqlSessionUtils.closeSqlSession(sqlSession, SqlHelper.sqlSessionFactory(entityType));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchUpdate(Collection<? extends DATA> dataList) {
        // The boolean each updateById returns is ignored, so a row that no longer exists is
        // skipped silently.
        CollUtil.foreach(dataList, this::updateById);
    }

    /**
     * 没有主键值时新增, 否则按主键更新
     */
    @Override
    public boolean addUpdate(DATA data) {
        // When the key has a value and no row matches it, updateById returns false and nothing is
        // inserted; upsert covers that case.
        if (ObjUtil.isEmpty(PropertyUtil.getProperty(data, tableMetaData().keyPropertyName()))) {
            return insert(data, null) > 0;
        }
        return updateById(data);
    }

    /**
     * 按主键: 行存在则更新, 不存在则以该主键新增; 没有主键值时新增
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean upsert(DATA data) {
        Object key = PropertyUtil.getProperty(data, tableMetaData().keyPropertyName());
        // The update is tried first, and an insert follows only if it matched no row. For example,
        // key 42 with no stored row is inserted with key 42 kept.
        if (ObjUtil.isNotEmpty(key) && updateById(data)) {
            return true;
        }
        return insert(data, key) > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchAddUpdate(Collection<? extends DATA> dataList) {
        // The results of addUpdate are not collected.
        CollUtil.foreach(dataList, this::addUpdate);
    }

    /**
     * Inserts one row filled by insertFill; an empty key keeps the generated one.
     */
    private int insert(DATA data, Object key) {
        TableMetaData tableMetaData = tableMetaData();
        // insertFill runs before writeKey, so a non-empty key passed in replaces any key value set
        // by then.
        ENTITY entity = BeanUtil.toBean(data, entityType);
        EntityFillHandler.insertFill(entity, tableMetaData);
        if (ObjUtil.isNotEmpty(key)) {
            tableMetaData.writeKey(entity, key);
        }
        int count = baseMapper.insert(entity);
        // Copies the key and the filled values back onto the caller's DATA, which add returns.
        BeanUtils.copyProperties(entity, data);
        return count;
    }

    private ENTITY toUpdateEntity(DATA data) {
        ENTITY entity = BeanUtil.toBean(data, entityType);
        EntityFillHandler.updateFill(entity);
        return entity;
    }

    private static String column(TableMetaData tableMetaData, String propertyName) {
        // A property with no mapped column throws a failure that names the property.
        String column = tableMetaData.propertyToColumnName(propertyName);
        if (column == null) {
            throw ErrUtil.failure("未知的属性: " + propertyName);
        }
        return column;
    }

    private static <E> QueryWrapper<E> toQueryWrapper(SQueryWrapper<?> wrapper, TableMetaData tableMetaData) {
        QueryWrapper<E> queryWrapper = new QueryWrapper<>();
        addConditions(queryWrapper, wrapper.getConditions(), tableMetaData);
        return queryWrapper;
    }

    /**
     * Conditions plus select, order and lock; a null size means no limit. Offset and size are
     * ints, the only values written into the SQL text. forceMaster changes nothing: the data
     * sources here have no primary/replica split.
     */
    private QueryWrapper<ENTITY> toSelectWrapper(SQueryWrapper<DATA> wrapper, Integer offset, Integer size) {
        TableMetaData tableMetaData = tableMetaData();
        QueryWrapper<ENTITY> queryWrapper = toQueryWrapper(wrapper, tableMetaData);
        if (CollUtil.isNotEmpty(wrapper.getSelects())) {
            // Each selected property is mapped to its column, and an unknown one throws.
            queryWrapper.select(CollUtil.toList(wrapper.getSelects(), p -> column(tableMetaData, p)));
        }
        for (Map.Entry<String, Boolean> entry : CollUtil.entries(wrapper.getOrders())) {
            // The value is the ascending flag (true = ASC), and the map's iteration order sets the
            // ORDER BY order.
            queryWrapper.orderBy(true, entry.getValue(), column(tableMetaData, entry.getKey()));
        }
        // Size 20 with offset 40 gives "LIMIT 20 OFFSET 40". A null offset becomes 0. A null size
        // gives no LIMIT even when an offset is set.
        String last = size == null ? "" : "LIMIT " + size.intValue() + " OFFSET " + (offset == null ? 0 : offset.intValue());
        if (wrapper.isForUpdate()) {
            // The lock is added even with no LIMIT, giving " FOR UPDATE" with a leading space.
            last += " FOR UPDATE";
        }
        // last appends its text as is to the end of the SQL, so it is only applied when there is
        // something to add.
        queryWrapper.last(!last.isEmpty(), last);
        return queryWrapper;
    }

    /**
     * An empty IN matches no row, an empty NOT IN every row.
     */
    private static void addConditions(AbstractWrapper<?, String, ?> wrapper, List<PropCondition> conditions, TableMetaData tableMetaData) {
        for (PropCondition c : CollUtil.def(conditions)) {
            String column = column(tableMetaData, c.getName());
            // GTE and LTE map to MyBatis-Plus ge and le. LIKE matches %v%, LIKE_RIGHT v% and
            // LIKE_LEFT %v.
            switch (c.getMode()) {
                case EQ -> wrapper.eq(column, c.getValue1());
                case NE -> wrapper.ne(column, c.getValue1());
                case IS_NULL -> wrapper.isNull(column);
                case IS_NOT_NULL -> wrapper.isNotNull(column);
                case IN -> {
                    // A constant false predicate makes an empty IN match nothing instead of
                    // producing "IN ()".
                    if (CollUtil.isEmpty(c.getValues())) wrapper.apply("1 = 0");
                    else wrapper.in(column, c.getValues());
                }
                // With a false condition flag the clause is left out entirely, so an empty NOT IN
                // filters nothing.
                case NOT_IN -> wrapper.notIn(CollUtil.isNotEmpty(c.getValues()), column, c.getValues());
                case GT -> wrapper.gt(column, c.getValue1());
                case LT -> wrapper.lt(column, c.getValue1());
                case GTE -> wrapper.ge(column, c.getValue1());
                case LTE -> wrapper.le(column, c.getValue1());
                case LIKE -> wrapper.like(column, c.getValue1());
                case LIKE_RIGHT -> wrapper.likeRight(column, c.getValue1());
                case LIKE_LEFT -> wrapper.likeLeft(column, c.getValue1());
                case NOT_LIKE -> wrapper.notLike(column, c.getValue1());
                case BETWEEN -> wrapper.between(column, c.getValue1(), c.getValue2());
                case NOT_BETWEEN -> wrapper.notBetween(column, c.getValue1(), c.getValue2());
            }
        }
    }

    /**
     * NX/XX test the column for NULL, SNX/SXX for NULL or ''; MIN/MAX keep the smaller/larger
     * value; INC/DEC add/subtract. {0} is the value, bound as a parameter.
     */
    private static void addUpdateField(UpdateWrapper<?> wrapper, String column, UpdateField field) {
        Object value = field.getValue();
        switch (field.getMode()) {
            case SET -> wrapper.set(column, value);
            // NX with 5 on age writes "age = COALESCE(age, {0})": an existing non-null age is
            // kept, and only a NULL becomes 5.
            case NX -> wrapper.setSql(column + " = COALESCE(" + column + ", {0})", value);
            case SNX -> wrapper.setSql(column + " = COALESCE(NULLIF(" + column + ", ''), {0})", value);
            // Only rows where the column already has a value receive the new value; NULL stays
            // NULL.
            case XX -> wrapper.setSql(column + " = CASE WHEN " + column + " IS NULL THEN NULL ELSE {0} END", value);
            // A NULL or '' column is written back as itself, and any other value is replaced.
            case SXX -> wrapper.setSql(column + " = CASE WHEN " + column + " IS NULL OR " + column + " = '' THEN "
                    + column + " ELSE {0} END", value);
            case MIN -> wrapper.setSql(column + " = LEAST(" + column + ", {0})", value);
            case MAX -> wrapper.setSql(column + " = GREATEST(" + column + ", {0})", value);
            // INC 3 on age writes "age = age + 3". In SQL arithmetic a NULL column stays NULL, and
            // DEC behaves the same way.
            case INC -> wrapper.setSql(column + " = " + column + " + {0}", value);
            case DEC -> wrapper.setSql(column + " = " + column + " - {0}", value);
        }
    }
}
