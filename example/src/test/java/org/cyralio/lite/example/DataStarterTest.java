/*
 * Integration tests that run GoodsService, GoodsMapper and JdbcTemplate against the database to
 * check encrypted columns, type-handler round trips, tenant filtering of SELECTs, printed SQL, and
 * routing to a second data source named "test2", including a rollback that spans both. Before each
 * test a mock user of ORG is logged in through AuthContext.mock, and after it the earlier
 * authentication is put back. Raw rows are read with JdbcTemplate so the stored column values can
 * be compared with what the service returns. After all tests the rows of both organizations are
 * deleted from the default source, and the ORG rows from "test2".
 */
package org.cyralio.lite.example;

import static org.cyralio.lite.example.GoodsServiceTest.goods;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.cyralio.lite.common.util.NoneConstants;
import org.cyralio.lite.example.goods.GoodsDto;
import org.cyralio.lite.example.goods.GoodsMapper;
import org.cyralio.lite.example.goods.GoodsService;
import org.cyralio.lite.service.auth.AuthContext;
import org.cyralio.lite.service.auth.Authentication;
import org.cyralio.lite.service.context.DataTenantContext;
import org.cyralio.lite.service.starter.ds.DynamicDataSourceHelper;
import org.cyralio.lite.util.CryptUtil;

/**
 * The starter's database jobs (crypt interceptor, type handlers, data tenant, dynamic data
 * source, SQL log) through GoodsService and MariaDB.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "village.log.enabled-sql=true")
@ExtendWith(OutputCaptureExtension.class)
class DataStarterTest {

    /**
     * Both organization codes carry the class-load time, so each run writes under fresh
     * organizations and the tenant filter hides rows of earlier runs; the two prefixes keep them
     * distinct even when the millisecond is the same.
     */
    static final String ORG = "st" + System.currentTimeMillis();
    static final String OTHER_ORG = "ot" + System.currentTimeMillis();

    @Autowired
    private GoodsService goodsService;
    @Autowired
    private GoodsMapper goodsMapper;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Holds whatever AuthContext.mock replaced, so logout can restore it.
     */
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
    static void clean(@Autowired JdbcTemplate jdbc) throws Exception {
        jdbc.update("DELETE FROM example_goods WHERE org_code IN (?, ?)", ORG, OTHER_ORG);
        // The Closeable returned by useDataSource switches routing back when closed, so only this
        // delete runs on "test2"; only ORG rows are ever written there.
        try (Closeable ignored = DynamicDataSourceHelper.useDataSource("test2")) {
            jdbc.update("DELETE FROM example_goods WHERE org_code = ?", ORG);
        }
    }

    /**
     * Reads a row straight through JdbcTemplate by id, so the result shows stored values such as
     * the encrypted secret and the JSON text of tags.
     */
    private Map<String, Object> row(String id) {
        return jdbc.queryForMap("SELECT * FROM example_goods WHERE id = ?", id);
    }

    @Test
    void cryptFieldStoredEncryptedAndReadPlain() {
        GoodsDto dto = goods("crypt", "crypt", 1);
        dto.setSecret("s3cret");
        String id = goodsService.add(dto).getId();
        // add must not replace the plain value on the caller's object with the encrypted one.
        assertEquals("s3cret", dto.getSecret());
        String stored = (String) row(id).get("secret");
        assertNotEquals("s3cret", stored);
        assertEquals("s3cret", CryptUtil.decrypt(stored));
        assertEquals("s3cret", goodsService.get(id).getSecret());
    }

    @Test
    void typeHandlersRoundTrip() {
        GoodsDto dto = goods("types", "types", 7);
        dto.setViews(1_234_567_890_123L);
        dto.setPrice(new BigDecimal("12.34"));
        dto.setSaleTime(new Date(1_700_000_000_123L));
        dto.setTags(List.of("a", "b"));
        dto.setAttrs(new JSONObject().fluentPut("k", 1));
        String id = goodsService.add(dto).getId();
        GoodsDto read = goodsService.get(id);
        assertEquals(7, read.getStock());
        assertEquals(1_234_567_890_123L, read.getViews());
        assertEquals(new BigDecimal("12.34"), read.getPrice());
        assertEquals(new Date(1_700_000_000_123L), read.getSaleTime());
        assertEquals(List.of("a", "b"), read.getTags());
        assertEquals(1, read.getAttrs().getIntValue("k"));
        // The list column is stored as JSON array text.
        assertEquals("[\"a\",\"b\"]", row(id).get("tags"));
        // "none" values are written as NULL
        GoodsDto none = goods("none", "types", NoneConstants.NONE_INT);
        none.setViews(NoneConstants.NONE_LONG);
        none.setPrice(BigDecimal.valueOf(NoneConstants.NONE_LONG));
        none.setSaleTime(new Date(NoneConstants.NONE_LONG));
        Map<String, Object> row = row(goodsService.add(none).getId());
        assertNull(row.get("stock"));
        assertNull(row.get("views"));
        assertNull(row.get("price"));
        assertNull(row.get("sale_time"));
    }

    @Test
    void tenantFiltersSelectsAndSqlIsPrinted(CapturedOutput output) {
        String mine = goodsService.add(goods("mine", "tenant", 1)).getId();
        // Switches to a user of OTHER_ORG only to write a row under that organization, then
        // switches back.
        AuthContext.mock("u2", "User Two", OTHER_ORG);
        String theirs = goodsService.add(goods("theirs", "tenant", 2)).getId();
        AuthContext.mock("u1", "User One", ORG);

        assertEquals(List.of(mine), ids(goodsService.queryChain().eq(GoodsDto::getCategory, "tenant").list()));
        assertNull(goodsService.get(theirs));
        // The SQL log is switched on by the village.log.enabled-sql property on this class; the
        // printed SELECT carries the tenant condition.
        assertTrue(output.getOut().contains("org_code = '" + ORG + "'"), "the rewritten SELECT is printed");
        // two tables in FROM: each one is filtered
        assertEquals(List.of(mine), goodsMapper.selectSameCategoryIds(mine));
        // ignoreStatement: the next statement only
        DataTenantContext.ignoreStatement();
        // The lookup is limited to the two ids so rows of other tests do not count: with the
        // filter skipped both rows match (2), and on the next statement the filter is back, so
        // only "mine" matches (1).
        assertEquals(2, goodsService.queryChain().eq(GoodsDto::getCategory, "tenant").in(GoodsDto::getId, mine, theirs).count());
        assertEquals(1, goodsService.queryChain().eq(GoodsDto::getCategory, "tenant").count());
        // tenantId: another organization's rows instead
        DataTenantContext.tenantId(OTHER_ORG);
        try {
            // The organization set here replaces the logged-in one, so of the two ids only
            // "theirs" is returned.
            assertEquals(List.of(theirs), ids(goodsService.queryChain().eq(GoodsDto::getCategory, "tenant").in(GoodsDto::getId, mine, theirs).list()));
            // several organizations: IN ('a', 'b')
            DataTenantContext.tenantIds(List.of(ORG, OTHER_ORG));
            assertEquals(2, goodsService.queryChain().eq(GoodsDto::getCategory, "tenant").in(GoodsDto::getId, mine, theirs).count());
        } finally {
            // Resets the override in finally so later tests filter by the logged-in organization
            // again.
            DataTenantContext.tenantId(null);
        }
    }

    private static List<String> ids(List<GoodsDto> list) {
        return list.stream().map(GoodsDto::getId).toList();
    }

    @Test
    void dynamicDataSourceRoutesAndRollsBackBoth(@Autowired DataSource dataSource,
                                                  @Autowired PlatformTransactionManager transactionManager) throws Exception {
        String id;
        try (Closeable ignored = DynamicDataSourceHelper.useDataSource("test2")) {
            // Runs the schema script while "test2" is active, so the goods table exists in the
            // second database.
            new ResourceDatabasePopulator(new ClassPathResource("schema.sql")).execute(dataSource);
            id = goodsService.add(goods("second", "ds", 1)).getId();
            assertEquals("second", goodsService.get(id).getName());
        }
        // Routing is back on the default source after the block, where this row was never written.
        assertNull(goodsService.get(id));

        GoodsDto first = goods("rolled1", "ds", 1);
        GoodsDto second = goods("rolled2", "ds", 2);
        assertThrows(IllegalStateException.class, () -> new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
            goodsService.add(first);
            // Here the switch is undone by pollDataSource in finally instead of
            // try-with-resources, and the transaction covers both sources.
            DynamicDataSourceHelper.useDataSource("test2");
            try {
                goodsService.add(second);
            } finally {
                DynamicDataSourceHelper.pollDataSource();
            }
            throw new IllegalStateException("rollback");
        }));
        assertNull(goodsService.get(first.getId()));
        try (Closeable ignored = DynamicDataSourceHelper.useDataSource("test2")) {
            assertNull(goodsService.get(second.getId()));
            // The only "ds" row left on "test2" is the one added in the first block.
            assertEquals(1, goodsService.queryChain().eq(GoodsDto::getCategory, "ds").count());
        }
    }
}
