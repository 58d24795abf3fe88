package org.cyralio.lite.service.data.request.wrapper;

/**
 * SNX and SXX are chosen by the string-property overloads, NX and XX by the general ones.
 */
public enum UpdateMode {
    /**
     * 直接设置字段值
     */
    SET,
    /**
     * 命令等同于 set mode=nx 参数，请参考 set if absent
     */
    NX,
    /**
     * 命令等同于 set mode=nx 参数，请参考 set if absent，用于字符串属性
     */
    SNX,
    /**
     * 命令等同于 set mode=xx 参数，请参考 set if exists
     */
    XX,
    /**
     * 命令等同于 set mode=xx 参数，请参考 set if exists，用于字符串属性
     */
    SXX,
    /**
     * min，值比较大的时候才会更新
     **/
    MIN,
    /**
     * max，值比较小的时候才会更新
     **/
    MAX,
    /**
     * 增加值
     */
    INC,
    /**
     * 减少值
     */
    DEC

}
