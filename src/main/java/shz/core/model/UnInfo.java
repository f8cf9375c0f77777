/*
 * Splits incoming records against an existing dataset into records to insert, update and delete,
 * matching them by a composite key built from the classifier functions. The factory fills two
 * Uniquer indexes, one for the dataset and one for the sources. It then matches each first-seen
 * source against the dataset and copies the stored id onto that source. Finally it collects the
 * dataset records that no source matched. The three lists start as immutable empty lists and get
 * fresh mutable lists only when both inputs are non-empty.
 */
package shz.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import shz.core.NullHelp;

/**
 * 增删改数据信息
 */
public final class UnInfo<E> {

    /**
     * 新增数据
     */
    private List<E> insert = Collections.emptyList();

    /**
     * 更新数据
     */
    private List<E> update = Collections.emptyList();

    /**
     * 删除数据
     */
    private List<E> delete = Collections.emptyList();

    @SafeVarargs
    public static <E, ID> UnInfo<E> of(List<E> sources, List<E> dataset, Function<E, ID> idGetter, BiConsumer<E, ID> idSetter, Function<E, ?>... classifiers) {
        UnInfo<E> unInfo = new UnInfo<>();
        // With no sources, every existing record counts as a delete: the dataset list itself is
        // stored (no copy), and insert and update stay empty.
        if (NullHelp.isEmpty(sources)) {if (dataset != null) unInfo.delete = dataset; return unInfo;}
        // With no existing data, the sources list itself becomes the insert list, so duplicate
        // keys among the sources are not filtered on this path.
        if (NullHelp.isEmpty(dataset)) {unInfo.insert = sources; return unInfo;}
        unInfo.insert = new ArrayList<>();
        unInfo.update = new ArrayList<>();
        unInfo.delete = new ArrayList<>();

        Uniquer<E> datasetUniquer = Uniquer.normal(classifiers);
        Uniquer<E> sourcesUniquer = Uniquer.normal(classifiers);
        dataset.forEach(datasetUniquer::putIfAbsent);
        // putIfAbsent returns false for a repeated key, so only the first source per key is
        // matched; with keys (a,1),(a,1),(b,2) the second (a,1) is dropped from all three lists.
        sources .stream().filter(sourcesUniquer::putIfAbsent)
                .forEach(s -> {
                    // On a key match the source takes the stored record's id through idSetter, so
                    // the update carries the existing id rather than whatever the source had.
                    E e = datasetUniquer.get(s);
                    if (e == null) {unInfo.insert.add(s);}
                    else {idSetter.accept(s, idGetter.apply(e)); unInfo.update.add(s);}
                });
        // Uses the sources index, which also holds the dropped duplicates, so a dataset record is
        // deleted only when no source at all shares its key.
        dataset.stream().filter(e -> !sourcesUniquer.contains(e)).forEach(unInfo.delete::add);
        return unInfo;
    }

    public List<E> getInsert() {
        return insert;
    }

    public void setInsert(List<E> insert) {
        this.insert = insert;
    }

    public List<E> getUpdate() {
        return update;
    }

    public void setUpdate(List<E> update) {
        this.update = update;
    }

    public List<E> getDelete() {
        return delete;
    }

    public void setDelete(List<E> delete) {
        this.delete = delete;
    }

    @Override
    public String toString() {
        return "UnInfo{" +
                "insert=" + insert +
                ", update=" + update +
                ", delete=" + delete +
                '}';
    }
}
