/*
 * ApiDocDto calls this handler to classify a class, list its fields and supply each field's
 * required flag, description and sample value. By default static fields are excluded and no sample
 * value is given.
 */
package shz.core.api.doc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import shz.core.AccessibleHelp;

/**
 * DTO参数
 */
public interface ApiDocDtoHandler {

    /**
     * 类型
     */
    ApiDocType type(Class<?> cls);

    /**
     * 字段
     */
    default List<Field> fields(Class<?> cls) {
        return AccessibleHelp.fields(cls, f -> !Modifier.isStatic(f.getModifiers()));
    }

    /**
     * 是否必填
     */
    boolean required(Class<?> cls, Field field);

    /**
     * 字段说明
     */
    String description(Class<?> cls, Field field);

    /**
     * 字段值
     */
    default Object value(Class<?> cls, Field field) {
        return null;
    }
}
