/*
 * Builds a tree of API documentation entries for a type. Each entry holds a type code, a required
 * flag, a description, a field name, a sample value and child entries. of asks the handler which
 * kind a class is, and properties builds the children recursively: the single element type for
 * arrays, one entry per field for objects, and none for other kinds. A set of the types now being
 * expanded is shared through the recursion, so a type met again on its own path is not expanded
 * again.
 */
package shz.core.api.doc;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import shz.core.AccessibleHelp;
import shz.core.ToList;

/**
 * 接口DTO
 * @see ApiDocType
 */
public final class ApiDocDto {

    /**
     * 类型
     * @see ApiDocType#getCode
     */
    private String type;
    /**
     * 是否必须
     */
    private Boolean required;
    /**
     * 描述
     */
    private String description;
    /**
     * 字段
     */
    private String field;
    /**
     * 值
     */
    private Object value;
    /**
     * 属性
     */
    private List<ApiDocDto> properties;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public Boolean getRequired() { return required; }
    public void setRequired(Boolean required) { this.required = required; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getField() { return field; }
    public void setField(String field) { this.field = field; }

    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }

    public List<ApiDocDto> getProperties() { return properties; }
    public void setProperties(List<ApiDocDto> properties) { this.properties = properties; }

    @Override
    public String toString() {
        return "ApiDocDto{" + "type='" + type + '\'' +
                ", required=" + required +
                ", description='" + description + '\'' +
                ", field='" + field + '\'' +
                ", value=" + value +
                ", properties=" + properties +
                '}';
    }

    /**
     * 根据一系列参数获取文档DTO
     * @param handler 参数
     * @param cls 类型
     * @param type 泛型
     * @param required 是否必须
     * @param description 描述
     * @param field 字段名
     * @param value 值
     * @return 文档DTO
     */
    public static ApiDocDto of(
            ApiDocDtoHandler handler, Class<?> cls, Type type,
            Boolean required, String description, String field, Object value) {
        // Each public call starts with a new, empty expansion path.
        return of(handler, cls, type, required, description, field, value, new HashSet<>());
    }

    /**
     * @param path 引用路径上正在展开的类型
     */
    private static ApiDocDto of(
            ApiDocDtoHandler handler, Class<?> cls, Type type,
            Boolean required, String description, String field, Object value, Set<Type> path) {
        ApiDocDto dto = new ApiDocDto();
        // The handler's kind supplies the stored type code and also chooses how properties are
        // built.
        ApiDocType apiDocType = handler.type(cls);
        dto.type = apiDocType.getCode();
        dto.required = required;
        dto.description = description;
        dto.field = field;
        dto.value = value;
        dto.properties = properties(handler, cls, type, apiDocType, path);
        return dto;
    }
    /**
     * 根据字段反射生成属性列表,引用路径上已在展开的类型不再展开
     */
    private static List<ApiDocDto> properties(ApiDocDtoHandler handler, Class<?> cls, Type type, ApiDocType apiDocType, Set<Type> path) {
        // 集合
        if (apiDocType == ApiDocType.array) {
            Type[] types = AccessibleHelp.getTypes(type);
            // An element entry is built only when getTypes yields exactly one type; otherwise the
            // array has no properties.
            if (types.length != 1) return null;

            // The element entry carries only its type and children; required, description, field
            // and value stay null.
            return Collections.singletonList(of(handler, AccessibleHelp.typeToClass(types[0]), types[0], null, null, null, null, path));
        }
        // 对象
        if (apiDocType == ApiDocType.object) {
            // map跳过
            if (Map.class.isAssignableFrom(cls)) return null;
            // 循环引用跳过
            if (!path.add(type)) return null;
            // 获取所有字段
            List<Field> fields = handler.fields(cls);
            // fieldTypeMap gives a Type for each field, taken from cls and its generic type. When
            // a field has no entry, or its entry maps to no class, the declared type is used
            // instead.
            Map<Field, Type> fieldTypeMap = AccessibleHelp.fieldType(cls, type);
            List<ApiDocDto> dtos = ToList.explicitCollect(fields.stream()
                    .map(f -> {
                        // Array-kind fields are built here rather than through of. Their metadata
                        // comes from the handler, and their element type comes from the field
                        // declaration, not from fieldTypeMap.
                        ApiDocType docType = handler.type(f.getType());
                        if (docType == ApiDocType.array) {
                            // 集合元素
                            ApiDocDto dto = new ApiDocDto();
                            dto.type = ApiDocType.array.getCode();
                            dto.required = handler.required(cls, f);
                            dto.description = handler.description(cls, f);
                            dto.field = f.getName();
                            dto.value = handler.value(cls, f);
                            Type[] types = AccessibleHelp.getTypes(f);
                            if (types.length == 1) {
                                // 列表元素类型
                                Class<?> fieldTypeCls = AccessibleHelp.typeToClass(types[0]);
                                // An element type equal to the enclosing class is not expanded,
                                // and a null class leaves properties null.
                                if (fieldTypeCls != null && fieldTypeCls != cls)
                                    dto.properties = Collections.singletonList(of(handler, fieldTypeCls, types[0], null, null, null, null, path));
                            }
                            return dto;
                        } else if (docType == ApiDocType.object) {
                            if (f.getType() == cls) { // 自引用字段跳过
                                // The nonNull filter below removes this null, so the field does
                                // not appear in the list.
                                return null;
                            }
                        }
                        Type fieldType = fieldTypeMap.get(f);
                        Class<?> fieldTypeCls;
                        if (fieldType == null) fieldTypeCls = f.getType();
                        else {
                            fieldTypeCls = AccessibleHelp.typeToClass(fieldType);
                            if (fieldTypeCls == null) fieldTypeCls = f.getType();
                        }

                        // Other fields recurse through of with the shared path, so nested objects
                        // get their own properties.
                        return ApiDocDto.of(handler,
                                fieldTypeCls,
                                fieldType == null ? f.getGenericType() : fieldType,
                                handler.required(cls, f),
                                handler.description(cls, f),
                                f.getName(),
                                handler.value(cls, f),
                                path
                        );
                    })
                    .filter(Objects::nonNull),
                    fields.size());
            // Removing the type once its fields are done limits the cycle check to the current
            // path. As a result, two sibling fields of the same type are both expanded.
            path.remove(type);
            return dtos;
        }
        // Kinds such as string or integer have no children, so their properties stay null.
        return null;
    }

}
