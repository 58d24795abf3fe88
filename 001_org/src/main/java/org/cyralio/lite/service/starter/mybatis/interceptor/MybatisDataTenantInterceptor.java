/*
 * Rewrites SELECT SQL before MyBatis runs it, so that each table with the tenant column is
 * filtered to the current tenant. beforeQuery decides whether to rewrite, using the
 * DataTenantContext ignore flag and the handler's ignored statements and mappers. It then hands
 * the SQL to the inherited parser, which calls processSelect. buildTableExpression builds the
 * condition for each table, and builderExpression merges these conditions into the existing WHERE.
 * The tenant value comes from DataTenantContext first and the injected DataTenantHandler second;
 * the handler also supplies the column name and the ignore lists. The insert, update and delete
 * hooks leave SQL unchanged.
 */
package org.cyralio.lite.service.starter.mybatis.interceptor;

import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.PluginUtils;
import com.baomidou.mybatisplus.extension.plugins.inner.BaseMultiTableInnerInterceptor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.update.Update;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.service.auth.DataTenantHandler;
import org.cyralio.lite.service.context.DataTenantContext;
import org.cyralio.lite.service.tablemeta.TableMetaData;
import org.cyralio.lite.service.tablemeta.TableMetaDataManager;

/**
 * 多租户插件<br>
 * 注意：<br>
 * 1.only support: where table.dataTenant = ... or where table.dataTenant in (...)<br>
 *
 */
public class MybatisDataTenantInterceptor extends BaseMultiTableInnerInterceptor {

    /**
     * Supplies the tenant filter added to SELECT statements. Inserts, updates and deletes pass through
     * unchanged.
     */
    @Autowired
    protected DataTenantHandler dataTenantHandler;

    /**
     * parserSingle receives null as its extra argument, so the whereSegment reaching processSelect
     * and buildTableExpression is null.
     */
    @Override
    public void beforeQuery(Executor executor, MappedStatement ms, Object parameter, RowBounds rowBounds, ResultHandler resultHandler, BoundSql boundSql) {
        try {
            if (!DataTenantContext.isIgnoreTenant() && !ignoreMappedStatement(ms)) {
                PluginUtils.MPBoundSql mpBs = PluginUtils.mpBoundSql(boundSql);
                mpBs.sql(parserSingle(mpBs.sql(), null));
            }
        } finally {
            // Inside finally, reset runs after every query pass, whether the SQL was rewritten,
            // skipped or failed mid-parse. Context set before one query should not be expected to
            // carry over to the next.
            DataTenantContext.reset();
        }
    }

    /**
     * 判断是否忽略SQL
     *
     * @param ms 执行语句对象
     * @return 是否忽略
     */
    protected boolean ignoreMappedStatement(MappedStatement ms) {
        String msId = ms.getId();
        // The handler's per-statement check runs first; if it already ignores the statement id,
        // the mapper list is not consulted.
        if (dataTenantHandler.ignoreMappedStatement(ms.getId())) {
            return true;
        }
        Class<?>[] ignoreMappers;
        // A null or empty mapper list ignores nothing.
        if ((ignoreMappers = dataTenantHandler.ignoreMappers()) != null && ignoreMappers.length > 0) {
            for (Class<?> m : ignoreMappers) {
                // Statement ids begin with the mapper interface's fully qualified name, so listing
                // a mapper class skips the filter for all of its statements.
                if (msId.startsWith(m.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void processSelect(Select select, int index, String sql, Object obj) {
        String whereSegment = (String) obj;
        processSelectBody(select, whereSegment);
        // Common table expressions get the same tenant processing as the main body, so a filtered
        // table used inside a WITH clause is not read unfiltered.
        List<WithItem<?>> withItemsList = select.getWithItemsList();
        if (!CollectionUtils.isEmpty(withItemsList)) {
            withItemsList.forEach(withItem -> processSelectBody(withItem.getSelect(), whereSegment));
        }
    }

    /**
     * Writes are passed through as-is; only reads are tenant-filtered.
     */
    @Override
    protected void processInsert(Insert insert, int index, String sql, Object obj) {
    }

    @Override
    protected void processDelete(Delete delete, int index, String sql, Object obj) {
    }

    @Override
    protected void processUpdate(Update update, int index, String sql, Object obj) {
    }

    /**
     * With no tables or no tenant condition, the existing WHERE is returned untouched. Every table
     * that yields a condition is filtered, the conditions joined with AND.
     */
    protected Expression builderExpression(Expression currentExpression, List<Table> tables, String whereSegment) {
        // A null or empty table list means there is nothing to filter, so the WHERE clause is kept
        // unchanged.
        if (CollUtil.isEmpty(tables)) {
            return currentExpression;
        }
        // 依次尝试各表，以 AND 拼接每个可构建的租户条件
        Expression injectExpression = null;
        for (Table table : tables) {
            Expression tableExpression = buildTableExpression(table, currentExpression, whereSegment);
            if (tableExpression != null) {
                // Conditions accumulate left to right: for tables a and b, the result is
                // a.tenant_id = '1' AND b.tenant_id = '1'.
                injectExpression = injectExpression == null ? tableExpression : new AndExpression(injectExpression, tableExpression);
            }
        }
        // If every table was ignored or lacks the column, no condition was built and the original
        // WHERE stands, possibly null.
        if (injectExpression == null) {
            return currentExpression;
        }
        if (currentExpression == null) {
            return injectExpression;
        }
        // AND binds tighter than OR, so "x = 1 OR y = 2" becomes "(x = 1 OR y = 2) AND tenant".
        // Without the parentheses, rows matching x = 1 would skip the tenant check.
        if (currentExpression instanceof OrExpression) {
            return new AndExpression(new ParenthesedExpressionList<>(currentExpression), injectExpression);
        } else {
            return new AndExpression(currentExpression, injectExpression);
        }
    }

    /**
     * 判断表名表达式
     *
     * @param table         表对象
     * @param where         表达式
     * @param whereSegment  mappedStatement where子句
     * @return 过滤后表达式
     */
    public Expression buildTableExpression(Table table, Expression where, String whereSegment) {
        if (ignoreTable(table.getName())) {
            return null;
        }
        if (!hasTenantColumn(table.getName())) {
            return null;
        }
        Column column = getAliasColumn(table);
        Object tenant = this.getTenantId();
        // A null tenant, an empty collection and an empty array all produce an equality against
        // buildValue's placeholder text, so a filter is still added instead of being dropped.
        if (tenant == null) {
            return new EqualsTo(column, buildValue(null));
        }
        // Example with the collection [7]: the result is tenant_id = '7'. With [7, 8], it is
        // tenant_id IN ('7', '8').
        if (tenant instanceof Collection<?> tenantIds) {
            if (CollUtil.isEmpty(tenantIds)) {
                return new EqualsTo(column, buildValue(null));
            }
            if (tenantIds.size() == 1) {
                return new EqualsTo(column, buildValue(CollUtil.getFirst(tenantIds)));
            }
            return new InExpression(column, new ParenthesedExpressionList<>(CollUtil.toList(tenantIds, MybatisDataTenantInterceptor::buildValue)));
        }
        // Arrays, including primitive ones, are read through java.lang.reflect.Array and follow
        // the same empty, single and multiple rules as collections.
        if (tenant.getClass().isArray()) {
            int length = Array.getLength(tenant);
            if (length == 0) {
                return new EqualsTo(column, buildValue(null));
            }
            if (length == 1) {
                return new EqualsTo(column, buildValue(Array.get(tenant, 0)));
            }
            List<Expression> expressions = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                expressions.add(buildValue(Array.get(tenant, i)));
            }
            return new InExpression(column, new ParenthesedExpressionList<>(expressions));
        }
        // Any other object is a single tenant, compared by its toString value.
        return new EqualsTo(column, buildValue(tenant));
    }

    /**
     * 构建值
     *
     * @param value 值
     * @return 表达式
     */
    private static Expression buildValue(Object value) {
        // Every value is emitted as a quoted string literal, so the numeric id 7 becomes '7' and
        // is compared as text.
        return new StringValue(value == null ? "_null_" : value.toString());
    }

    /**
     * 获取租户ID
     *
     * @return 租户ID
     */
    protected Object getTenantId() {
        // A tenant set in DataTenantContext overrides the handler's tenant; the handler is asked
        // only when the context holds null.
        Object value = DataTenantContext.tenantId();
        if (value != null) {
            return value;
        }
        return dataTenantHandler.getTenantId();
    }

    /**
     * 这些表无需拼接租户过滤条件，适用于一些独立性现状的表，如系统配置表
     *
     * @param tableName 要判断的表名
     * @return 是否无需租户过滤条件
     */
    protected boolean ignoreTable(String tableName) {
        // A null set means no table is exempt.
        Set<String> ignoreTables = dataTenantHandler.ignoreTables();
        return ignoreTables != null && ignoreTables.contains(tableName);
    }

    /**
     * 是否有租户字段
     *
     * @param tableName 表名
     * @return 如果有租户字段返回 true
     */
    protected boolean hasTenantColumn(String tableName) {
        // 不存在的表则视为有租户字段
        TableMetaData tableMetaData = TableMetaDataManager.get(tableName);
        // Unknown tables are filtered as if they had the column, so a table missing from the
        // metadata cache still gets the condition.
        if (tableMetaData == null) {
            return true;
        }
        // 判断是否包含租户字段
        return tableMetaData.hasColumn(dataTenantHandler.getTenantColumn());
    }

    /**
     * 租户字段别名设置
     * <p>tenant_id或者形如a.tenant_id</p>
     *
     * @param table 表对象
     * @return 租户字段
     */
    protected Column getAliasColumn(Table table) {
        // With alias u, the column becomes u.tenant_id; without an alias it is the bare column
        // name. This keeps the condition valid in joins where the table is referenced by alias.
        StringBuilder column = new StringBuilder();
        if (table.getAlias() != null) {
            column.append(table.getAlias().getName()).append(".");
        }
        column.append(dataTenantHandler.getTenantColumn());
        return new Column(column.toString());
    }

    @Override
    public boolean equals(final Object o) {
        // Equality depends only on the injected handler: two instances holding equal handlers (or
        // both null) are equal.
        if (o == this) {
            return true;
        }
        if (!(o instanceof MybatisDataTenantInterceptor)) {
            return false;
        }
        final MybatisDataTenantInterceptor other = (MybatisDataTenantInterceptor) o;
        // canEqual lets a subclass that overrides it refuse equality with this class, keeping
        // equals symmetric across the hierarchy.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$dataTenantHandler = this.dataTenantHandler;
        final Object other$dataTenantHandler = other.dataTenantHandler;
        if (this$dataTenantHandler == null ? other$dataTenantHandler != null : !this$dataTenantHandler.equals(other$dataTenantHandler)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MybatisDataTenantInterceptor;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1 and adds the handler's hash times 59, or 43 when the handler is
        // null. With no handler the result is 1 * 59 + 43 = 102.
        int PRIME = 59;
        int result = 1;
        final Object $dataTenantHandler = this.dataTenantHandler;
        result = result * PRIME + ($dataTenantHandler == null ? 43 : $dataTenantHandler.hashCode());
        return result;
    }
}
