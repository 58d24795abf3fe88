package org.cyralio.lite.example.goods;

import org.springframework.stereotype.Service;
import org.cyralio.lite.service.BaseServiceImpl;

/**
 * 商品服务: every CRUD job, chain and cache comes from BaseServiceImpl.
 */
@Service
public class GoodsService extends BaseServiceImpl<GoodsDto, Goods, GoodsMapper> {
}
