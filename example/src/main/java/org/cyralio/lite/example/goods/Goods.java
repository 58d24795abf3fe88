package org.cyralio.lite.example.goods;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import org.cyralio.lite.service.starter.mybatis.CryptField;

/**
 * 商品表 example_goods (schema.sql). tags and attrs are stored as JSON by the starter's type
 * handlers, secret encrypted; orgCode is the data tenant.
 */
@Getter
@Setter
@TableName("example_goods")
public class Goods {

    @TableId
    private String id;
    private String name;
    private String category;
    private String remark;
    private Integer stock;
    private Long views;
    private BigDecimal price;
    private Date saleTime;
    private List<String> tags;
    private JSONObject attrs;
    @CryptField
    private String secret;
    private String orgCode;
    private LocalDateTime createTime;
    private String createUser;
    private String createUserName;
    private LocalDateTime updateTime;
    private String updateUser;
    private String updateUserName;
}
