/*
 * Integration tests of GoodsService: adding and updating with tenant and audit fields filled in,
 * reads and paging, transactions through proxyThis, batch inserts with defaults, updates and
 * deletes, upserts, query and update chains, the Redis-backed getCache, table metadata lookups and
 * the REST endpoints over HTTP. Each test logs in a mock user of ORG before it runs and restores
 * the earlier authentication afterwards. Tests keep apart by giving their rows different category
 * values and then query only their own categories. The static goods factory is shared with
 * DataStarterTest, and all ORG rows are deleted after the last test.
 */
package org.cyralio.lite.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.cyralio.lite.common.data.result.ListPage;
import org.cyralio.lite.common.util.PropertyUtil;
import org.cyralio.lite.example.goods.Goods;
import org.cyralio.lite.example.goods.GoodsDto;
import org.cyralio.lite.example.goods.GoodsService;
import org.cyralio.lite.service.auth.AuthContext;
import org.cyralio.lite.service.auth.Authentication;
import org.cyralio.lite.service.data.request.chain.ServiceQueryChain;
import org.cyralio.lite.service.data.request.chain.ServiceUpdateChain;
import org.cyralio.lite.service.tablemeta.DefaultTableMetaDataFactory;
import org.cyralio.lite.service.tablemeta.TableMetaData;
import org.cyralio.lite.service.tablemeta.TableMetaDataManager;

/**
 * The service layer's database jobs on GoodsService (BaseServiceImpl) against MariaDB. Each run
 * writes under its own organization, so the tenant filter hides rows of earlier runs.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "village.log.enabled-sql=true")
@ExtendWith(OutputCaptureExtension.class)
class GoodsServiceTest {

    /**
     * Built from the class-load time so each run has its own organization.
     */
    static final String ORG = "svc" + System.currentTimeMillis();

    @Autowired
    private GoodsService goodsService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private PlatformTransactionManager transactionManager;
    /**
     * The random port chosen by the RANDOM_PORT web environment, used by call.
     */
    @LocalServerPort
    private int port;

    private Authentication previous;

    @BeforeEach
    void login() {
        previous = AuthContext.mock("u1", "User One", ORG);
    }

    @AfterEach
    void logout() {
        AuthContext.set(previous);
    }

    @AfterAll
    static void clean(@Autowired JdbcTemplate jdbc) {
        jdbc.update("DELETE FROM example_goods WHERE org_code = ?", ORG);
    }

    /**
     * Fills only name, category and stock; the rest stays null so the service's defaults and fills
     * can be checked.
     */
    static GoodsDto goods(String name, String category, Integer stock) {
        GoodsDto goods = new GoodsDto();
        goods.setName(name);
        goods.setCategory(category);
        goods.setStock(stock);
        return goods;
    }

    private static List<String> names(List<GoodsDto> list) {
        return list.stream().map(GoodsDto::getName).toList();
    }

    /**
     * Rows of one category sorted by name, so tests can compare fixed lists.
     */
    private List<GoodsDto> category(String category) {
        return goodsService.query(goodsService.queryWrapper().eq(GoodsDto::getCategory, category).orderByAsc(GoodsDto::getName));
    }

    @Test
    void addFillsKeyTenantAndAuditFields() {
        GoodsDto dto = goods("apple", "add", 5);
        // A preset id is not kept: add assigns its own and writes it back into the same object it
        // returns.
        dto.setId("given");
        GoodsDto added = goodsService.add(dto);
        assertSame(dto, added);
        assertNotEquals("given", added.getId());
        GoodsDto stored = goodsService.get(added.getId());
        assertEquals("apple", stored.getName());
        assertEquals(ORG, stored.getOrgCode());
        assertEquals("u1", stored.getCreateUser());
        assertEquals("User One", stored.getCreateUserName());
        assertEquals("u1", stored.getUpdateUser());
        assertNotNull(stored.getCreateTime());
        // On insert the create and update times are the same value.
        assertEquals(stored.getCreateTime(), stored.getUpdateTime());
    }

    @Test
    void updateByIdFillsAuditFieldsAndKeepsTenant() {
        String id = goodsService.add(goods("pear", "upd1", 5)).getId();
        // The update is made by a user of another organization; the test expects it still to match
        // the row by id, to record u2 as updater and to leave the stored orgCode as ORG despite
        // the value in the change.
        AuthContext.mock("u2", "User Two", "elsewhere");
        GoodsDto change = new GoodsDto();
        change.setId(id);
        change.setStock(9);
        change.setOrgCode("elsewhere");
        assertTrue(goodsService.updateById(change));
        AuthContext.mock("u1", "User One", ORG);
        GoodsDto stored = goodsService.get(id);
        assertEquals(9, stored.getStock());
        assertEquals("pear", stored.getName());
        assertEquals(ORG, stored.getOrgCode());
        assertEquals("u1", stored.getCreateUser());
        assertEquals("u2", stored.getUpdateUser());
        assertEquals("User Two", stored.getUpdateUserName());
        assertFalse(stored.getUpdateTime().isBefore(stored.getCreateTime()));
        // A DTO without an id updates nothing and gives false.
        assertFalse(goodsService.updateById(goods("none", "upd1", 1)));
    }

    @Test
    void batchAddAndReads() {
        assertEquals(3, goodsService.batchAdd(List.of(goods("a", "reads", 1), goods("b", "reads", 2), goods("c", "reads", 3))));
        List<GoodsDto> all = goodsService.query(goodsService.queryWrapper().eq(GoodsDto::getCategory, "reads").orderByAsc(GoodsDto::getStock));
        assertEquals(List.of("a", "b", "c"), names(all));
        assertEquals("b", goodsService.get(all.get(1).getId()).getName());
        // The order of getByIds is not asserted, so the names are sorted before comparing.
        assertEquals(List.of("a", "c"), names(goodsService.getByIds(List.of(all.get(0).getId(), all.get(2).getId())))
                .stream().sorted().toList());
        // An empty id list gives an empty list.
        assertEquals(List.of(), goodsService.getByIds(List.of()));
        assertNull(goodsService.get("missing"));
        assertEquals("b", goodsService.getOne(goodsService.queryWrapper().eq(GoodsDto::getCategory, "reads").gte(GoodsDto::getStock, 2)
                .orderByAsc(GoodsDto::getStock)).getName());
        // Page 2 of size 2 over the three rows sorted by stock holds only "c"; total pages is 3
        // rows over size 2, rounded up, which is 2.
        ListPage<GoodsDto> page = goodsService.pageQuery(goodsService.queryWrapper().eq(GoodsDto::getCategory, "reads")
                .orderByAsc(GoodsDto::getStock), 2, 2);
        assertEquals(List.of("c"), names(page.getList()));
        assertEquals(3, page.getTotalCount());
        assertEquals(2, page.getTotalPage());
        assertEquals(3, goodsService.selectCount(goodsService.queryWrapper().eq(GoodsDto::getCategory, "reads")));
        assertTrue(goodsService.exists(goodsService.queryWrapper().eq(GoodsDto::getName, "c").eq(GoodsDto::getCategory, "reads")));
        assertFalse(goodsService.exists(goodsService.queryWrapper().eq(GoodsDto::getName, "d").eq(GoodsDto::getCategory, "reads")));
    }

    /**
     * proxyThis is the transactional proxy, so a failing batch leaves no row behind.
     */
    @Test
    void proxyThisKeepsTransactions() {
        // The bean injected into the test is the object proxyThis returns.
        assertSame(goodsService, goodsService.proxyThis());
        // A 100-character name is expected to be too long for its column, so the second insert of
        // the batch fails with a DataAccessException.
        GoodsDto tooLong = goods("x".repeat(100), "tx", 2);
        assertThrows(DataAccessException.class, () -> goodsService.proxyThis().batchAdd(List.of(goods("ok", "tx", 1), tooLong)));
        // The count of 0 shows the "ok" row of the failed batch was rolled back too.
        assertEquals(0, goodsService.queryChain().eq(GoodsDto::getCategory, "tx").count());
    }

    @Test
    void batchInsertSomeColumnFillsDefaults() {
        // The row with a null stock is expected back with stock 0, remark "" and an empty tag
        // list, as well as with id, organization and creator filled in.
        assertEquals(2, goodsService.batchInsertSomeColumn(List.of(goods("bulk1", "bulk", null), goods("bulk2", "bulk", 4))));
        List<GoodsDto> rows = category("bulk");
        assertEquals(List.of("bulk1", "bulk2"), names(rows));
        GoodsDto first = rows.get(0);
        assertNotNull(first.getId());
        assertEquals(ORG, first.getOrgCode());
        assertEquals("u1", first.getCreateUser());
        assertEquals("", first.getRemark());
        assertEquals(0, first.getStock());
        assertEquals(List.of(), first.getTags());
        assertEquals(4, rows.get(1).getStock());
    }

    @Test
    void updatesByIdsDtoWrapperAndBatch() {
        goodsService.batchAdd(List.of(goods("u1", "upd", 1), goods("u2", "upd", 2), goods("u3", "upd", 3)));
        List<GoodsDto> rows = category("upd");
        GoodsDto remark = new GoodsDto();
        remark.setRemark("x");
        // The first two rows get remark "x"; updateByIds returns the count of rows changed.
        assertEquals(2, goodsService.updateByIds(remark, List.of(rows.get(0).getId(), rows.get(1).getId())));
        remark.setRemark("y");
        // Only u3 has stock above 2, so one row gets "y".
        assertEquals(1, goodsService.update(remark, goodsService.queryWrapper().eq(GoodsDto::getCategory, "upd").gt(GoodsDto::getStock, 2)));
        GoodsDto s1 = new GoodsDto();
        s1.setId(rows.get(0).getId());
        s1.setStock(10);
        GoodsDto s2 = new GoodsDto();
        s2.setId(rows.get(1).getId());
        s2.setStock(20);
        goodsService.batchUpdate(List.of(s1, s2));
        rows = category("upd");
        // The rows are sorted by name u1, u2, u3, so the remarks are x, x, y and the stocks 10 and
        // 20 from batchUpdate then the untouched 3.
        assertEquals(List.of("x", "x", "y"), rows.stream().map(GoodsDto::getRemark).toList());
        assertEquals(List.of(10, 20, 3), rows.stream().map(GoodsDto::getStock).toList());
    }

    @Test
    void deletesByIdIdsAndChain() {
        goodsService.batchAdd(List.of(goods("d1", "del", 1), goods("d2", "del", 2), goods("d3", "del", 3), goods("d4", "del", 4)));
        List<GoodsDto> rows = category("del");
        assertTrue(goodsService.delete(rows.get(0).getId()));
        // A second delete of the same id finds nothing and gives false.
        assertFalse(goodsService.delete(rows.get(0).getId()));
        // Of the two ids only the second still exists, so the count is 1.
        assertEquals(1, goodsService.delete(List.of(rows.get(0).getId(), rows.get(1).getId())));
        // Only d4 has stock above 3, which leaves d3 after d1 and d2 are gone.
        assertEquals(1, goodsService.deleteChain().eq(GoodsDto::getCategory, "del").gt(GoodsDto::getStock, 3).delete());
        assertEquals(List.of("d3"), names(category("del")));
    }

    @Test
    void addUpdateUpsertAndBatchAddUpdate() {
        GoodsDto a = goods("au", "au", 1);
        // With no id addUpdate inserts and sets the id on the object; called again with that id it
        // updates.
        assertTrue(goodsService.addUpdate(a));
        String id = a.getId();
        assertNotNull(id);
        a.setStock(2);
        assertTrue(goodsService.addUpdate(a));
        assertEquals(2, goodsService.get(id).getStock());

        GoodsDto u = goods("up", "au", 5);
        u.setId("up" + ORG);
        // upsert with a fixed id inserts the first time and updates on the second call.
        assertTrue(goodsService.upsert(u));
        assertEquals(5, goodsService.get("up" + ORG).getStock());
        u.setStock(6);
        assertTrue(goodsService.upsert(u));
        assertEquals(6, goodsService.get("up" + ORG).getStock());

        a.setStock(3);
        // a now has an id and is updated to stock 3, while the new DTO without one is inserted.
        goodsService.batchAddUpdate(List.of(a, goods("new", "au", 7)));
        assertEquals(List.of("au", "new", "up"), names(category("au")));
        assertEquals(3, goodsService.get(id).getStock());
    }

    @Test
    void queryChainConditions() {
        GoodsDto p1 = goods("p1", "qc1", 1);
        GoodsDto p2 = goods("p2", "qc1", 2);
        p2.setRemark("r");
        GoodsDto p3 = goods("p3", "qc2", 3);
        p3.setRemark("r");
        goodsService.batchAdd(List.of(p1, p2, p3, goods("q4", "qc2", 4)));
        // chain orders by stock, so results come in the order p1, p2, p3, q4 (stocks 1 to 4).
        assertEquals(List.of("p1"), names(chain().eq(GoodsDto::getName, "p1").list()));
        assertEquals(List.of("p2", "p3", "q4"), names(chain().ne(GoodsDto::getName, "p1").list()));
        assertEquals(List.of("p1", "q4"), names(chain().isNull(GoodsDto::getRemark).list()));
        assertEquals(List.of("p2", "p3"), names(chain().isNotNull(GoodsDto::getRemark).list()));
        // An int array passed as one Object is expected to act as the two values 1 and 3.
        assertEquals(List.of("p1", "p3"), names(chain().in(GoodsDto::getStock, (Object) new int[]{1, 3}).list()));
        assertEquals(List.of("p2", "q4"), names(chain().notIn(GoodsDto::getStock, List.of(1, 3)).list()));
        // An empty IN list matches no row.
        assertEquals(List.of(), names(chain().in(GoodsDto::getStock, List.of()).list()));
        assertEquals(List.of("p1", "p2"), names(chain().eqIn(GoodsDto::getName, List.of("p1", "p2")).list()));
        assertEquals(List.of("p3", "q4"), names(chain().gt(GoodsDto::getStock, 2).list()));
        assertEquals(List.of("p1"), names(chain().lt(GoodsDto::getStock, 2).list()));
        assertEquals(List.of("p3", "q4"), names(chain().gte(GoodsDto::getStock, 3).list()));
        assertEquals(List.of("p1", "p2"), names(chain().lte(GoodsDto::getStock, 2).list()));
        assertEquals(List.of("p1", "p2", "p3"), names(chain().like(GoodsDto::getName, "p").list()));
        assertEquals(List.of("q4"), names(chain().likeRight(GoodsDto::getName, "q").list()));
        assertEquals(List.of("q4"), names(chain().likeLeft(GoodsDto::getName, "4").list()));
        assertEquals(List.of("q4"), names(chain().notLike(GoodsDto::getName, "p").list()));
        // between includes both ends: stocks 2 and 3 give p2 and p3.
        assertEquals(List.of("p2", "p3"), names(chain().between(GoodsDto::getStock, 2, 3).list()));
        assertEquals(List.of("p1", "q4"), names(chain().notBetween(GoodsDto::getStock, 2, 3).list()));
        // ignoreEmpty drops the null and "" conditions; without it eq(name, null) matches nothing
        assertEquals(4, chain().ignoreEmpty().eq(GoodsDto::getName, null).eq(GoodsDto::getRemark, "").list().size());
        assertEquals(0, chain().eq(GoodsDto::getName, null).list().size());
    }

    private ServiceQueryChain<GoodsDto> chain() {
        // Limits every chain to the two categories of queryChainConditions and orders by stock.
        return goodsService.queryChain().in(GoodsDto::getCategory, "qc1", "qc2").orderByAsc(GoodsDto::getStock);
    }

    @Test
    void queryChainShapesAndTerminals(CapturedOutput output) {
        goodsService.batchAdd(List.of(goods("s1", "qs1", 1), goods("s2", "qs1", 2), goods("s3", "qs2", 3), goods("s4", "qs2", 4)));
        // select loads only name and stock, so the other fields come back null.
        GoodsDto selected = goodsService.queryChain().eq(GoodsDto::getName, "s1").select(GoodsDto::getName, GoodsDto::getStock).one();
        assertEquals(1, selected.getStock());
        assertNull(selected.getId());
        assertNull(selected.getCategory());
        assertEquals(List.of("s4", "s3", "s2", "s1"), names(shapes().orderByDesc(GoodsDto::getStock).list()));
        // The expected names hold if the false flag sorts category descending: s3, s4, s1, s2;
        // limit(2, 2) then skips two rows and takes two, giving s1, s2.
        assertEquals(List.of("s1", "s2"), names(shapes().orderBy(false, GoodsDto::getCategory).orderByAsc(GoodsDto::getStock).limit(2, 2).list()));
        assertEquals(List.of("s3", "s4"), names(shapes().orderByAsc(GoodsDto::getStock).limitPage(2, 2).list()));
        // limit(1, 5) skips one row by stock, so one() returns s2.
        assertEquals("s2", shapes().orderByAsc(GoodsDto::getStock).limit(1, 5).one().getName());
        assertTrue(shapes().eq(GoodsDto::getName, "none").oneOpt().isEmpty());
        assertEquals(2, shapes().eq(GoodsDto::getCategory, "qs1").count());
        assertTrue(shapes().eq(GoodsDto::getName, "s4").exists());
        assertTrue(shapes().eq(GoodsDto::getName, "s5").notExists());
        assertEquals(Map.of("s1", 1, "s2", 2), mapValues(shapes().eq(GoodsDto::getCategory, "qs1").listToMap(GoodsDto::getName)));
        Map<String, List<GoodsDto>> groups = shapes().orderByAsc(GoodsDto::getStock).listGroupBy(GoodsDto::getCategory);
        assertEquals(List.of("s3", "s4"), names(groups.get("qs2")));
        // Rows are grouped by category and folded by adding stock into the first row of each
        // group: qs1 gives 1+2=3, qs2 gives 3+4=7.
        Map<String, GoodsDto> sums = shapes().listMapReduce(GoodsDto::getCategory, (sum, g) -> sum.setStock(sum.getStock() + g.getStock()));
        assertEquals(3, sums.get("qs1").getStock());
        assertEquals(7, sums.get("qs2").getStock());
        // a locking read inside a transaction
        GoodsDto locked = new TransactionTemplate(transactionManager).execute(s -> shapes().eq(GoodsDto::getName, "s3").selectForUpdate().one());
        assertEquals("s3", locked.getName());
        // one() adds LIMIT 1 OFFSET 0, and the lock clause follows it in the printed SQL.
        assertTrue(output.getOut().contains("LIMIT 1 OFFSET 0 FOR UPDATE"), "FOR UPDATE in the printed SQL");
    }

    private ServiceQueryChain<GoodsDto> shapes() {
        return goodsService.queryChain().in(GoodsDto::getCategory, "qs1", "qs2");
    }

    private static Map<String, Integer> mapValues(Map<String, GoodsDto> map) {
        return map.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getStock()));
    }

    @Test
    void updateChainModes() {
        GoodsDto a = goods("a", "um", 5);
        // b has an empty name and remark and a non-null views, while a keeps remark and views
        // null, so each "absent" and "present" mode changes a different row.
        GoodsDto b = goods("", "um", 5);
        b.setRemark("");
        b.setViews(1L);
        goodsService.batchAdd(List.of(a, b));
        // NX: set only where NULL ('' is a value)
        assertEquals(2, um().setIfAbsent(GoodsDto::getRemark, (Object) "nx").update());
        assertEquals(List.of("nx", ""), um("remark"));
        // SNX: NULL or '' count as absent
        um().setIfAbsent(GoodsDto::getRemark, "snx").update();
        assertEquals(List.of("nx", "snx"), um("remark"));
        // XX: only where NOT NULL
        um().setIfPresent(GoodsDto::getViews, 9L).update();
        assertEquals(Arrays.asList(null, 9L), um("views"));
        // SXX: only where neither NULL nor ''
        um().setIfPresent(GoodsDto::getName, "sxx").update();
        assertEquals(List.of("sxx", ""), um("name"));
        // Both stocks are 5, so min with 3 sets both to 3.
        um().min(GoodsDto::getStock, 3).update();
        assertEquals(List.of(3, 3), um("stock"));
        // Only a is matched: max of 3 and 4 gives 4, and b stays 3.
        um().eq(GoodsDto::getId, a.getId()).max(GoodsDto::getStock, 4).update();
        assertEquals(List.of(4, 3), um("stock"));
        um().increase(GoodsDto::getStock, 10).update();
        assertEquals(List.of(14, 13), um("stock"));
        // After decreasing 14 and 13 by 4 the rows move to "um2", so "um" is empty and "um2" holds
        // 10 and 9.
        um().decrease(GoodsDto::getStock, 4).set(GoodsDto::getCategory, "um2").update();
        assertEquals(List.of(), um("stock"));
        assertEquals(List.of(10, 9), category("um2").stream().map(GoodsDto::getStock).sorted(Comparator.reverseOrder()).toList());
    }

    private ServiceUpdateChain<GoodsDto> um() {
        // Update chain over the rows of updateChainModes.
        return goodsService.updateChain().eq(GoodsDto::getCategory, "um");
    }

    /**
     * One column of the "um" rows, "a" (views NULL) first.
     */
    private List<Object> um(String property) {
        return goodsService.queryChain().eq(GoodsDto::getCategory, "um").orderByAsc(GoodsDto::getViews).list()
                .stream().map(g -> PropertyUtil.getProperty(g, property)).toList();
    }

    @Test
    void getCacheAnswersFromRedisOnSecondCall(@Autowired StringRedisTemplate redis) {
        String id = goodsService.add(goods("cached", "cache", 1)).getId();
        // Cache key of one goods row; it is deleted first so the first getCache reads the database
        // and fills Redis.
        String key = "CACHE:example_goods:" + id;
        redis.delete(key);
        assertEquals("cached", goodsService.getCache(id).getName());
        assertNotNull(redis.opsForValue().get(key));
        // A direct JDBC change leaves the Redis entry alone, so getCache still returns "cached"
        // while get reads "changed".
        jdbc.update("UPDATE example_goods SET name = ? WHERE id = ?", "changed", id);
        assertEquals("cached", goodsService.getCache(id).getName());
        assertEquals("changed", goodsService.get(id).getName());
        redis.delete(key);
    }

    @Test
    void tableMetaDataForEntityAndTable() {
        TableMetaData meta = TableMetaDataManager.get(Goods.class);
        // Lookup by table name ignores case and returns the same metadata object as the entity
        // class.
        assertSame(meta, TableMetaDataManager.get("EXAMPLE_GOODS"));
        assertEquals("example_goods", meta.tableName());
        assertEquals("id", meta.keyPropertyName());
        assertEquals("sale_time", meta.propertyToColumnName("saleTime"));
        assertEquals("orgCode", meta.columnToPropertyName("ORG_CODE"));
        // GoodsDto has no registered metadata, so both lookups give null.
        assertNull(TableMetaDataManager.get(GoodsDto.class));
        assertNull(TableMetaDataManager.get("no_such_table"));
        // without a table annotation the name comes from the class name
        assertEquals("goods_dto", new DefaultTableMetaDataFactory().get(GoodsDto.class).tableName());
    }

    @Test
    void restEndpoints() throws Exception {
        String token = "token=rest";
        // The token query parameter authenticates every request.
        String auth = "?" + token;
        // the example's users belong to organization "example"; this run's goods are told apart by category
        String category = "rest" + ORG;
        JsonNode added = call("POST", "/goods" + auth, "{\"name\":\"r1\",\"category\":\"" + category + "\",\"stock\":1}");
        String id = added.get("id").asText();
        assertEquals("example", added.get("orgCode").asText());
        assertEquals(true, call("PUT", "/goods" + auth, "{\"id\":\"" + id + "\",\"stock\":2}").asBoolean());
        assertEquals(2, call("GET", "/goods/" + id + auth, null).get("stock").asInt());
        assertEquals("r1", call("GET", "/goods/" + id + "/cache" + auth, null).get("name").asText());
        // An empty name parameter is sent along with the category; exactly one row is expected.
        JsonNode page = call("GET", "/goods" + auth + "&name=&category=" + category + "&pageNumber=1&pageSize=10", null);
        assertEquals(1, page.get("totalCount").asInt());
        assertEquals(id, page.get("list").get(0).get("id").asText());
        assertEquals(true, call("DELETE", "/goods/" + id + auth, null).asBoolean());
        // After the delete, the data of the GET is JSON null.
        assertTrue(call("GET", "/goods/" + id + auth, null).isNull());
    }

    /**
     * Sends a JSON request with or without a body, checks the success flag of the reply and
     * returns its data node.
     */
    private JsonNode call(String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Content-Type", "application/json")
                .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body)).build();
        JsonNode result = new ObjectMapper().readTree(HttpClient.newHttpClient().send(request, BodyHandlers.ofString()).body());
        assertTrue(result.get("success").asBoolean(), result.toString());
        return result.path("data");
    }
}
