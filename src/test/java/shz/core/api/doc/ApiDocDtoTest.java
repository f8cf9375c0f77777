/*
 * Checks that ApiDocDto.of builds a field tree for a class. Its handler maps Java types to doc
 * types, marks only fields named title required, and describes each field as class.field. Generic
 * fields resolve through the declared type, so Page<User>'s data expands to User's fields. A type
 * already on the path from the root is not expanded again.
 */
package shz.core.api.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ApiDocDtoTest {
    static class Item {
        String code;
    }

    static class User {
        String name;
        Map<String, Object> extra;
    }

    static class Page<T> {
        /**
         * A static field, expected to be left out of the properties.
         */
        static final int LIMIT = 10;
        String title;
        Integer total;
        List<Item> items;
        T data;
        Page<T> next;
    }

    static class UserPage extends Page<User> {
        boolean last;
    }

    /**
     * Only the primitive boolean becomes bool; Integer is a number through Number, any Collection
     * is an array, and anything else, Map included, is an object.
     */
    static final ApiDocDtoHandler HANDLER = new ApiDocDtoHandler() {
        @Override
        public ApiDocType type(Class<?> cls) {
            if (cls == String.class) return ApiDocType.string;
            if (cls == boolean.class) return ApiDocType.bool;
            if (Number.class.isAssignableFrom(cls)) return ApiDocType.number;
            if (Collection.class.isAssignableFrom(cls)) return ApiDocType.array;
            return ApiDocType.object;
        }

        @Override
        public boolean required(Class<?> cls, Field field) {
            return field.getName().equals("title");
        }

        @Override
        public String description(Class<?> cls, Field field) {
            return cls.getSimpleName() + "." + field.getName();
        }
    };

    static Map<String, ApiDocDto> byField(List<ApiDocDto> dtos) {
        // toMap throws on a duplicate key, so each level must list a field name once.
        return dtos.stream().collect(Collectors.toMap(ApiDocDto::getField, d -> d));
    }

    @Test
    void buildsTheTreeOfAGenericDto() {
        // UserPage's own field last and the inherited ones appear together, and data resolves to
        // User through the extends clause.
        ApiDocDto dto = ApiDocDto.of(HANDLER, UserPage.class, UserPage.class, true, "page", "body", null);
        assertEquals("object", dto.getType());
        Map<String, ApiDocDto> fields = byField(dto.getProperties());
        assertEquals(List.of("data", "items", "last", "next", "title", "total"), fields.keySet().stream().sorted().collect(Collectors.toList()));

        assertEquals("string", fields.get("title").getType());
        assertEquals(true, fields.get("title").getRequired());
        // The description uses the class passed in, UserPage, not the declaring Page.
        assertEquals("UserPage.total", fields.get("total").getDescription());
        assertEquals("number", fields.get("total").getType());
        assertEquals("bool", fields.get("last").getType());

        ApiDocDto items = fields.get("items");
        assertEquals("array", items.getType());
        // An array's single element node holds the item type's fields, here Item's code.
        assertEquals("string", byField(items.getProperties().get(0).getProperties()).get("code").getType());

        Map<String, ApiDocDto> user = byField(fields.get("data").getProperties());
        assertEquals("string", user.get("name").getType());
        // extra is a Map, typed object, but gets no expanded properties.
        assertNull(user.get("extra").getProperties());
    }

    @Test
    void resolvesTheTypeArgumentOfAParameterizedType() throws NoSuchFieldException {
        // The raw class List together with the generic type List<User> lets the element resolve to
        // User.
        ApiDocDto list = ApiDocDto.of(HANDLER, List.class, Holder.class.getDeclaredField("users").getGenericType(), null, null, "users", null);
        assertEquals("name", list.getProperties().get(0).getProperties().get(0).getField());

        ApiDocDto page = ApiDocDto.of(HANDLER, Page.class, Holder.class.getDeclaredField("page").getGenericType(), null, null, "page", null);
        // Page<User>'s data is User, with its two fields name and extra.
        assertEquals(2, byField(page.getProperties()).get("data").getProperties().size());
    }

    static class Holder {
        List<User> users;
        Page<User> page;
        Page<Page<User>> pages;
    }

    static class Author {
        String name;
        Book book;
    }

    static class Book {
        List<Author> authors;
        Author editor;
    }

    @Test
    void stopsAtATypeAlreadyOnTheReferencePath() throws NoSuchFieldException {
        ApiDocDto author = ApiDocDto.of(HANDLER, Author.class, Author.class, null, null, "author", null);
        Map<String, ApiDocDto> book = byField(byField(author.getProperties()).get("book").getProperties());
        // Under Author's book, editor is an Author again, already on the path, so it keeps the
        // object type but gets no properties; the same holds for each element of authors.
        assertEquals("object", book.get("editor").getType());
        assertNull(book.get("editor").getProperties());
        assertNull(book.get("authors").getProperties().get(0).getProperties());

        ApiDocDto nested = ApiDocDto.of(HANDLER, Page.class, Holder.class.getDeclaredField("pages").getGenericType(), null, null, "pages", null);
        // Page appears twice on this path, yet the inner one still expands, down to User's name.
        assertEquals("name", byField(byField(byField(nested.getProperties()).get("data").getProperties()).get("data").getProperties()).get("name").getField());
    }
}
