/*
 * Maps /goods onto GoodsService, with results wrapped by RestModel under module goods. add,
 * update, get, cached get and delete each delegate to one service call. page builds its query with
 * the chain the service provides, using the DTO's getters as column references.
 */
package org.cyralio.lite.example.web;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.cyralio.lite.common.data.result.ListPage;
import org.cyralio.lite.example.goods.GoodsDto;
import org.cyralio.lite.example.goods.GoodsService;
import org.cyralio.lite.service.annotation.RestModel;

/**
 * 商品接口: the user's organization is the data tenant; ExampleAuthenticateService gives every
 * token the organization "example", so all users see the same goods.
 */
@RestController
@RequestMapping("/goods")
@RestModel(module = "goods")
public class GoodsController {

    private final GoodsService goodsService;

    public GoodsController(GoodsService goodsService) {
        this.goodsService = goodsService;
    }

    @PostMapping
    public GoodsDto add(@RequestBody GoodsDto goods) {
        return goodsService.add(goods);
    }

    @PutMapping
    public boolean update(@RequestBody GoodsDto goods) {
        // The body's id picks the row, and the boolean is the service's answer for the update by
        // id.
        return goodsService.updateById(goods);
    }

    @GetMapping("/{id}")
    public GoodsDto get(@PathVariable String id) {
        return goodsService.get(id);
    }

    @GetMapping("/{id}/cache")
    public GoodsDto getCache(@PathVariable String id) {
        // Does the same lookup as get, but reads it through the service's cache.
        return goodsService.getCache(id);
    }

    @DeleteMapping("/{id}")
    public boolean delete(@PathVariable String id) {
        return goodsService.delete(id);
    }

    /**
     * Empty filters are left out; newest first.
     */
    @GetMapping
    public ListPage<GoodsDto> page(@RequestParam(required = false) String name, @RequestParam(required = false) String category,
                                   @RequestParam(required = false) Integer pageNumber, @RequestParam(required = false) Integer pageSize) {
        // With ignoreEmpty, a null or empty name or category adds no condition. likeRight matches
        // names that start with the value, so name=ph finds "phone" but not "iphone". Ordering by
        // id after createTime keeps rows with equal times in a fixed order across pages.
        return goodsService.queryChain().ignoreEmpty()
                .likeRight(GoodsDto::getName, name)
                .eq(GoodsDto::getCategory, category)
                .orderByDesc(GoodsDto::getCreateTime, GoodsDto::getId)
                .page(pageNumber, pageSize);
    }
}
