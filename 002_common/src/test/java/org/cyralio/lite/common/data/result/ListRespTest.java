package org.cyralio.lite.common.data.result;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListRespTest {

    public static class Row {
        private String name;

        public String getName() {
            return name;
        }

        public Row setName(String name) {
            this.name = name;
            return this;
        }
    }

    public static class RowView {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    void pagedResponseConvertsRowsAndKeepsPaging() {
        ListResp<Row> resp = ListResp.of(List.of(new Row().setName("a"), new Row().setName("b")), 3, 2, 25)
                .sumValue("amount", BigDecimal.TEN)
                .setMsg("{} of {}", 2, 25);
        assertTrue(resp.isSuccess());
        assertEquals(200, resp.getStatus());
        assertEquals("2 of 25", resp.getMsg());
        assertEquals(13, resp.getData().getTotalPage());

        ListResp<RowView> views = resp.asListResp(RowView.class);
        assertEquals(List.of("a", "b"), views.list().stream().map(RowView::getName).toList());
        assertEquals(3, views.pageNumber());
        assertEquals(2, views.pageSize());
        assertEquals(25, views.totalCount());
        assertTrue(views.getData().getSumValues().isEmpty());

        ListResp<String> names = resp.asListResp(Row::getName);
        assertEquals(List.of("a", "b"), names.list());
        assertEquals(25, names.totalCount());
    }

    @Test
    void pagingEdgeCases() {
        ListResp<String> whole = ListResp.of(List.of("x", "y", "z"));
        assertEquals(1, whole.pageNumber());
        assertEquals(3, whole.pageSize());
        assertEquals(1, whole.getData().getTotalPage());

        ListResp<String> empty = ListResp.ofEmpty();
        assertTrue(empty.list().isEmpty());
        assertEquals(0, empty.getData().getTotalPage());
        assertEquals(0, ListPage.of(List.of()).getTotalPage());

        // A source without data resets the paging instead of copying it.
        whole.page(new ListResp<String>().setData(null));
        assertEquals(0, whole.pageNumber());
        assertEquals(0, whole.totalCount());

        ListPage<Integer> page = ListPage.of(List.of("1", "22"), 2, 10, 20).asPage(String::length);
        assertEquals(List.of(1, 2), page.getList());
        assertEquals(2, page.getTotalPage());
        assertNull(ListPage.<String>of(null, page).asPage(String::length).list);
    }
}
