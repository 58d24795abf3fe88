/*
 * Generates time-based sort numbers and moves one sorted object to a list position by rewriting
 * sort numbers through three caller-supplied callbacks. The callbacks are a paged query over the
 * list in display order, a single-object update and a range shift. A move first reads the
 * neighbours around the target index. It then inserts the object midway into a gap when one
 * exists, swaps sort numbers with an adjacent neighbour, or shifts a range by one to make room.
 * The asc flag says whether display order is ascending or descending by sort number.
 */
package org.cyralio.lite.service.util;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.service.data.SortObj;
import org.cyralio.lite.service.data.request.MoveRequest;

/**
 * 排序号工具类：生成基于时间的排序号，并支持把排序对象移动到指定位置。
 */
public class SortNumUtil {

    private static final long OFFSET = 1682000000000L;

    public static long nextSortNum() {
        // Subtracting OFFSET and shifting left by 15 multiplies the elapsed milliseconds by 32768,
        // leaving 32767 unused numbers between values from consecutive milliseconds; for example,
        // an elapsed 1000 gives 32,768,000.
        return (System.currentTimeMillis() - OFFSET) << 15;
    }

    public static MoveCommand moveCommand(boolean asc) {
        return new MoveCommand(asc);
    }

    /**
     * All three callbacks must be set before move is called; move uses them without null checks.
     */
    public static class MoveCommand {

        private final boolean asc;

        private SortObjQuery sortObjQuery;

        private SortObjUpdater sortObjUpdater;

        private BatchMoveUpdater batchMoveUpdater;

        MoveCommand(boolean asc) {
            this.asc = asc;
        }

        public boolean move(String id, long sort, MoveRequest request) {
            return move(SortNumUtil.of(id, sort), request.realTargetIndex());
        }

        public boolean move(SortObj obj, MoveRequest request) {
            return move(obj, request.realTargetIndex());
        }

        public boolean move(String id, long sort, int targetIdx) {
            return move(SortNumUtil.of(id, sort), targetIdx);
        }

        /**
         * An index below 1 means move to the top; otherwise targetIdx is used as the zero-based
         * query offset of the position to take.
         */
        public boolean move(SortObj obj, int targetIdx) {
            if (targetIdx < 1) {
                return moveTop(obj);
            } else {
                return moveToTarget(obj, targetIdx);
            }
        }

        private boolean moveTop(SortObj obj) {
            // Only the current first item is needed; if the list is empty or obj is already first,
            // nothing changes.
            List<? extends SortObj> list = sortObjQuery.query(0, 1);
            SortObj first = CollUtil.getFirst(list);
            if (first != null && !StringUtils.equals(first.id(), obj.id())) {
                // In ascending order obj goes one below the first item's number, e.g. first 500
                // gives 499. In descending order obj gets a fresh nextSortNum, which sorts ahead
                // of numbers nextSortNum issued earlier.
                return sortObjUpdater.update(obj.id(), asc ? first.sort() - 1 : nextSortNum());
            }
            return false;
        }

        private boolean moveToTarget(SortObj obj, int targetIdx) {
            // Fetches the item before the target position, the item at it and the one after; for
            // example, targetIdx 5 reads offsets 4, 5 and 6.
            List<? extends SortObj> list = sortObjQuery.query(targetIdx - 1, 3);
            SortObj before = CollUtil.get(list, 0);
            SortObj target = CollUtil.get(list, 1);
            SortObj after = CollUtil.get(list, 2);
            // Near the end of the list, obj is placed one step past the item at the target offset,
            // or past the last item when that offset lies beyond the list. If there is no item
            // even at the offset before, nothing changes.
            if (target == null || after == null) {
                if (before == null) {
                    return false;
                }
                long beforeSort = target == null ? before.sort() : target.sort();
                return sortObjUpdater.update(obj.id(), asc ? beforeSort + 1 : beforeSort - 1);
            }
            // obj already sits at the target position.
            if (StringUtils.equals(target.id(), obj.id())) {
                return false;
            }
            // When obj is directly next to the target, the two exchange sort numbers instead of
            // searching for a gap.
            if (StringUtils.equals(before.id(), obj.id())) {
                sortObjUpdater.update(target.id(), before.sort());
                return sortObjUpdater.update(before.id(), target.sort());
            }
            if (StringUtils.equals(after.id(), obj.id())) {
                sortObjUpdater.update(target.id(), after.sort());
                return sortObjUpdater.update(after.id(), target.sort());
            }

            return asc ? moveAsc(obj, before, target, after) : moveDesc(obj, before, target, after);
        }

        /**
         * 正序移动（后位置）
         */
        private boolean moveAsc(SortObj obj, SortObj before, SortObj target, SortObj after) {
            long sort = obj.sort();
            long targetSort = target.sort();
            if (sort < targetSort) {
                // 原位置在 target 前面（OID -- Target）
                long afterSort = after.sort();
                // Midpoint of the target-after gap: target 100 and after 110 give 105. If after is
                // 101, integer halving gives 100, no room is left, and a range shift is used
                // instead.
                long newSort = targetSort + (afterSort - targetSort) / 2;
                if (newSort > targetSort) {
                    // target - after 还有空间
                    return sortObjUpdater.update(obj.id(), newSort);
                }
                // target++（中间数据迁移）
                batchMoveUpdater.update(-1, sort, targetSort + 1);
                // After every number from obj's old sort to targetSort+1 is lowered by one, obj
                // takes the target's former number.
                return sortObjUpdater.update(obj.id(), targetSort);
            }
            // 原位置在 target 后面（Target -- old）
            long beforeSort = before.sort();
            // obj currently comes after the target, so it goes into the before-target gap; for
            // example, before 80 and target 100 give 90.
            long newSort = beforeSort + (targetSort - beforeSort) / 2;
            if (newSort > beforeSort) {
                // before - target 有空间，那么就插入到中间去
                return sortObjUpdater.update(obj.id(), newSort);
            }
            // target--（中间数据迁移）
            batchMoveUpdater.update(1, targetSort - 1, sort);
            // With no gap, numbers from targetSort-1 to obj's old sort are raised by one, and obj
            // takes the target's former number.
            return sortObjUpdater.update(obj.id(), targetSort);
        }

        /**
         * Mirror of moveAsc for descending order, where larger numbers come first and gaps are
         * halved downward.
         */
        private boolean moveDesc(SortObj obj, SortObj before, SortObj target, SortObj after) {
            long sort = obj.sort();
            long targetSort = target.sort();
            if (sort > targetSort) {
                // 原位置在 target 前面（OID -- Target）
                long afterSort = after.sort();
                // For example, target 100 and after 90 give 95, while after 99 gives 100 and
                // leaves no room.
                long newSort = targetSort - (targetSort - afterSort) / 2;
                if (newSort < targetSort) {
                    // target - after 还有空间
                    return sortObjUpdater.update(obj.id(), newSort);
                }
                // target--（中间数据迁移）
                batchMoveUpdater.update(1, targetSort - 1, sort);
                return sortObjUpdater.update(obj.id(), targetSort);
            }
            // 原位置在 target 后面（Target -- old）
            long beforeSort = before.sort();
            // For example, before 120 and target 100 give 110.
            long newSort = beforeSort - (beforeSort - targetSort) / 2;
            if (newSort < beforeSort) {
                // before - target 有空间，那么就插入到中间去
                return sortObjUpdater.update(obj.id(), newSort);
            }
            // target++（中间数据迁移）
            batchMoveUpdater.update(-1, sort, targetSort + 1);
            return sortObjUpdater.update(obj.id(), targetSort);
        }

        public MoveCommand setSortObjQuery(SortObjQuery sortObjQuery) {
            this.sortObjQuery = sortObjQuery;
            return this;
        }

        public MoveCommand setSortObjUpdater(SortObjUpdater sortObjUpdater) {
            this.sortObjUpdater = sortObjUpdater;
            return this;
        }

        public MoveCommand setBatchMoveUpdater(BatchMoveUpdater batchMoveUpdater) {
            this.batchMoveUpdater = batchMoveUpdater;
            return this;
        }
    }

    public interface SortObjQuery {

        /**
         * 根据偏移量+limit查询排序对象列表。
         *
         * @param offset 偏移量
         * @param limit  限制数量
         * @return 排序对象列表
         */
        List<? extends SortObj> query(int offset, int limit);
    }

    public interface SortObjUpdater {

        /**
         * 更新一个对象。
         *
         * @param id   对象id
         * @param sort 排序号
         * @return 是否更新成功
         */
        boolean update(String id, long sort);

    }

    /**
     * The move methods always pass delta as +1 or -1, with minSort below maxSort.
     */
    public interface BatchMoveUpdater {

        /**
         * 批量更新一个区间的排序号。
         *
         * @param delta   增减量（正负1）
         * @param minSort 最小排序号
         * @param maxSort 最大排序号
         */
        void update(int delta, long minSort, long maxSort);
    }

    /**
     * Wraps an id and a sort number as a SortObj for the move overloads that take them separately.
     */
    public static SortObj of(String id, long sort) {
        return new DefSortObj(id, sort);
    }

    private record DefSortObj(String id, long sort) implements SortObj {
    }
}
