/*
 * Extends MyBatis-Plus's default SQL injector so that every mapper also gets the
 * InsertBatchSomeColumn method, which inserts a list of entities in one statement.
 */
package org.cyralio.lite.service.starter.mybatis;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.DefaultSqlInjector;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.extension.injector.methods.InsertBatchSomeColumn;

import java.util.List;

import org.apache.ibatis.session.Configuration;

/**
 * MyBatis-Plus的默认方法, 加上批量插入(insertBatchSomeColumn)
 */
public class DefaultSqlInjectorPlus extends DefaultSqlInjector {

    @Override
    public List<AbstractMethod> getMethodList(Configuration configuration, Class<?> mapperClass, TableInfo tableInfo) {
        // Appends to the list the superclass returns, so all default methods are kept. This needs
        // that list to be mutable.
        List<AbstractMethod> methodList = super.getMethodList(configuration, mapperClass, tableInfo);
        methodList.add(new InsertBatchSomeColumn());
        return methodList;
    }
}
