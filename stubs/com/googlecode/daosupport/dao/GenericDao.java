// Stand-in for the daosupport library's generic DAO (no registry serves daosupport).
// Keeps beans in memory by class and id; saves made between begin() and commit() are stored at commit.
package com.googlecode.daosupport.dao;

import com.googlecode.daosupport.models.EntityBean;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GenericDao {

    private final Map<Class<?>, Map<Serializable, Object>> stored = new ConcurrentHashMap<>();

    private final AtomicLong lastId = new AtomicLong();

    private final ThreadLocal<List<EntityBean<?>>> unitOfWork = new ThreadLocal<>();

    void begin() {
        unitOfWork.set(new ArrayList<>());
    }

    void commit() {
        for (EntityBean<?> bean : unitOfWork.get()) {
            stored.computeIfAbsent(bean.getClass(), c -> new ConcurrentHashMap<>()).put(bean.getId(), bean);
        }
        unitOfWork.remove();
    }

    void rollback() {
        unitOfWork.remove();
    }

    public <T> T findById(Class<T> beanClass, Serializable id) {
        Map<Serializable, Object> beans = stored.get(beanClass);
        return beans == null ? null : beanClass.cast(beans.get(id));
    }

    public void save(EntityBean<Long> bean) {
        if (unitOfWork.get() == null) {
            throw new IllegalStateException("save outside begin() and commit()");
        }
        if (bean.getId() == null) {
            try {
                // the id is set on the bean's "id" field, as an ORM with field access does
                Field id = bean.getClass().getDeclaredField("id");
                id.setAccessible(true);
                id.set(bean, lastId.incrementAndGet());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(bean.getClass() + " has no Long field \"id\"", e);
            }
        }
        unitOfWork.get().add(bean);
    }
}
