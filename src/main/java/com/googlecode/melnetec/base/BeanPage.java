/*
 * Edit page base for entity beans with Long ids: it loads the bean by the first context value
 * through the DAO manager and saves it inside one transaction when the form succeeds.
 */
package com.googlecode.melnetec.base;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.models.EntityBean;

import javax.annotation.Resource;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;

public abstract class BeanPage<T extends EntityBean<Long>> extends BeanActivationPage<T> {

    /**
     * Flash persistence keeps the message for the next request only, so it survives the redirect
     * after saving.
     */
    @Persist("flash")
    private String message;

    @Resource
    private DaoManager daoManager;

    protected void beforeSave(){}

    protected void afterSave(){}

    @Override
    protected T findBean(EventContext ec) {
        // Only the first context value is read; e.g. context 42 loads the bean with id 42.
        long id = ec.get(long.class, 0);
        return (T) daoManager.getGenericDao().findById(getBeanClass(), id);
    }


    @Override
    protected Object getIdent(){
        return getBean().getId();
    }

    /**
     * Handles the success event of the component with id BeanEdit. Hooks, save and message all run
     * inside the transaction; a RuntimeException rolls it back and is rethrown.
     */
    public Object onSuccessFromBeanEdit()
    {
        getDaoManager().begin();
        try {
            beforeSave();
            daoManager.getGenericDao().save(getBean());
            afterSave();
            setMessage();
            getDaoManager().commit();
        } catch (RuntimeException e) {
            getDaoManager().rollback();
            throw e;
        }
        return getReturnPage();
    }


    protected Object getReturnPage() {
        // Null keeps the user on the current page.
        return null;
    }


    protected void setMessage()
    {
        setMessage("Информация сохранена");
    }

    public void setDaoManager(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    public DaoManager getDaoManager() {
        return daoManager;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

}
