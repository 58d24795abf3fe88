package org.cyralio.lite.example.goods;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface GoodsMapper extends BaseMapper<Goods> {

    /**
     * 与指定商品同类的商品ID: both tables in FROM are filtered by the data tenant.
     */
    @Select("SELECT b.id FROM example_goods a, example_goods b WHERE a.id = #{id} AND b.category = a.category")
    List<String> selectSameCategoryIds(@Param("id") String id);
}
