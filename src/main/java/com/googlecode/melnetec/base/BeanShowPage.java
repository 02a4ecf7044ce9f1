/*
 * Read-only counterpart of BeanPage: it resolves the bean from the first activation context value
 * as a Long id through the DAO manager and passivates with that id, with no save handling.
 */
package com.googlecode.melnetec.base;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.models.EntityBean;

import javax.annotation.Resource;

import org.apache.tapestry5.EventContext;

public abstract class BeanShowPage<T extends EntityBean<Long>> extends BeanActivationPage<T> {

    @Resource
    private DaoManager daoManager;


    @Override
    protected T findBean(EventContext ec) {
        long id = ec.get(long.class, 0);
        return (T) daoManager.getGenericDao().findById(getBeanClass(), id);
    }

    @Override
    protected Object getIdent()
    {
        return getBean().getId();
    }


    public void setDaoManager(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    public DaoManager getDaoManager() {
        return daoManager;
    }

}
