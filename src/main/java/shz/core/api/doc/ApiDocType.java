package shz.core.api.doc;

import shz.core.enums.NameCodeEnum;

/**
 * 接口文档类型
 * @see NameCodeEnum
 * @see ApiDocDto
 */
public enum ApiDocType implements NameCodeEnum<String> {

    /** 字符串 */
    string("字符串"),
    /** 布尔 */
    bool("布尔"),
    /** 整数 */
    integer("整数"),
    /** 数字 */
    number("数字"),
    /** 日期 */
    date("日期"),
    /** 文件 */
    file("文件"),
    /** 数组 */
    array("数组"),
    /** 对象 */
    object("对象");

    /**
     * This is a display label. ApiDocDto.type takes getCode(), not this value.
     */
    private final String value;
    ApiDocType(String value) {
        this.value = value;
    }

    @Override
    public String getValue() { return value; }

}
