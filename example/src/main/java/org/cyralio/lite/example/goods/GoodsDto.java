/*
 * Carries goods data across the service boundary. Its property names match Goods one for one, so
 * values copy by name.
 */
package org.cyralio.lite.example.goods;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 商品 DTO: what GoodsService takes and returns, copied to and from Goods by property name.
 */
@Getter
@Setter
public class GoodsDto {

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
    /**
     * The encryption mark sits on Goods.secret only, and renaming either field breaks the copy
     * between them.
     */
    private String secret;
    private String orgCode;
    private LocalDateTime createTime;
    private String createUser;
    private String createUserName;
    private LocalDateTime updateTime;
    private String updateUser;
    private String updateUserName;
}
